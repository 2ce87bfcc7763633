package data

/** The user of this device as the server describes it (/user/info); a visitor has no user_id and member 0. */
data class UserInfoEntity(
    val user_id: String = "",
    val user_name: String? = null,
    val head_img: String? = null,
    val gender: Int = 0,
    val member: Int = 0,
    val phone: String? = null,
    val wx_bind: Int = 0,
    val need_bind_phone: Boolean = false
)
