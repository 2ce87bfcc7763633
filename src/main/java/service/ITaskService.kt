/*
 * Router service that binds a Fragment and refreshes it, with forced refresh off by default.
 */
package service

import androidx.fragment.app.Fragment
import com.zm.common.router.KueRouterService

interface ITaskService : KueRouterService {
    fun bindFragment(fragment: Fragment)

    fun refresh(isForceRefresh: Boolean = false)
}
