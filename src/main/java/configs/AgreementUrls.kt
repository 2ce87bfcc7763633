package configs

/**
 * The web pages the app shows: agreement, privacy policy (and the store-review edition of both),
 * task and game pages, all on the app's server.
 */
object AgreementUrls {
    fun baseUrl(): String = ApiConfig.baseUrl()

    fun userAgreementUrl(): String = baseUrl() + "/agreement/user.html"

    fun privacyPolicyUrl(): String = baseUrl() + "/agreement/privacy.html"

    fun alternateUserAgreementUrl(): String = baseUrl() + "/agreement/user_review.html"

    fun alternatePrivacyPolicyUrl(): String = baseUrl() + "/agreement/privacy_review.html"

    fun taskUrl(): String = baseUrl() + Configs.TASK_H5_PAGE_URL + "/index.html"

    fun gamePageUrl(): String = baseUrl() + "/h5/game/index.html"
}
