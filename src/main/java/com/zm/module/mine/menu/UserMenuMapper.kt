package com.zm.module.mine.menu

import com.zm.module.mine.model.MinelistEntity
import data.UserInfoEntity

/** The rows of the personal centre for a user: 0 avatar, 1 name, 2 phone, 3 WeChat binding. */
object UserMenuMapper {
    fun toMenuItems(user: UserInfoEntity): List<MinelistEntity> = listOf(
        MinelistEntity("头像", rightImg = user.head_img),
        MinelistEntity("昵称", rightText = user.user_name),
        MinelistEntity("手机号", rightText = if (user.phone.isNullOrEmpty()) "未绑定" else user.phone),
        MinelistEntity("微信", rightText = if (user.wx_bind == 1) "已绑定" else "未绑定")
    )
}
