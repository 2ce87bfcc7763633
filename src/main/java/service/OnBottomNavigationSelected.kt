/*
 * Router service that finds or creates the Fragment for a navigation path, and may return null for
 * either.
 */
package service

import androidx.fragment.app.Fragment
import com.zm.common.router.KueRouterService

interface OnBottomNavigationSelected : KueRouterService {
    fun findFragment(path: String): Fragment?
    fun createFragment(path: String): Fragment?
}
