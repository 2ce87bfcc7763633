package com.zm.module.mine.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.router.Router
import com.zm.module.mine.menu.MenuItemsProvider
import com.zm.module.mine.repository.UserRepository
import data.UserInfoEntity
import service.IMineService

/** The mine module's service: the user of this device and its pages. */
@Route(path = "/mine/service")
class MineService : IMineService {

    override fun init(context: Context?) {
    }

    /**
     * Makes this device known to the back end: fetches and keeps its user (a visitor unless the back
     * end has a user for it). Blocking, so callers run it off the main thread; false when the back end
     * cannot be reached.
     */
    override fun isLoggedIn(): Boolean = UserRepository.instance().fetchUser() != null

    override fun saveUserInfo(user: UserInfoEntity) = UserRepository.instance().saveUser(user)

    override fun clearUserInfo() = UserRepository.instance().clearUser()

    /** Opens a page of the mine module: a route path, or the item of the mine menu at that place (from 1). */
    override fun openPage(type: String) {
        if (type.startsWith("/")) {
            Router.navigate(type)
            return
        }
        val item = MenuItemsProvider.createMenuItems().getOrNull((type.toIntOrNull() ?: return) - 1) ?: return
        Router.navigate(item.route ?: return, item.params)
    }
}
