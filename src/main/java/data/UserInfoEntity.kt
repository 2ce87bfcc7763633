package data

/** The signed-in user as the server describes it. */
data class UserInfoEntity(
    val user_id: String,
    val user_name: String?,
    val head_img: String?,
    val gender: Int,
    val member: Int,
    val token: String?
)
