package com.zm.module.mine.model

/** Whether the user is a member, and whether the back end wants a phone number bound. */
data class MemberStateEntity(val member: Int, val need_bind_phone: Boolean)
