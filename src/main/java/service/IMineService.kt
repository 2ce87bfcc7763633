/*
 * Router service contract for login state, saving or clearing a UserInfoEntity, and opening a page
 * chosen by a type string.
 */
package service

import com.zm.common.router.KueRouterService
import data.UserInfoEntity

interface IMineService: KueRouterService {
    fun isLoggedIn(): Boolean

    fun saveUserInfo(user: UserInfoEntity)

    fun clearUserInfo()
    fun openPage(type: String)
}
