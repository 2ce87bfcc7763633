package com.zm.module.mine.menu

import com.zm.module.mine.model.MinelistEntity
import configs.AgreementUrls

/** The menu of the mine tab: each item opens a page of the mine module. */
object MenuItemsProvider {
    fun createMenuItems(): ArrayList<MinelistEntity> = arrayListOf(
        MinelistEntity("意见反馈", "/module_mine/index/feedback_send"),
        MinelistEntity("白名单", "/module_mine/index/white_list"),
        MinelistEntity("悬浮球", "/module_mine/index/suspend"),
        MinelistEntity("隐私设置", "/module_mine/index/privacy_setting"),
        MinelistEntity("用户协议", "/module_mine/index/secrets", mapOf("url" to AgreementUrls.userAgreementUrl())),
        MinelistEntity("隐私政策", "/module_mine/index/secrets", mapOf("url" to AgreementUrls.privacyPolicyUrl()))
    )
}
