// Stand-in for the private update SDK's listener android.zhanmeng.sdk.updatesdk.liseners.UpdateLisener
// (not served anywhere; the misspellings are the names the app uses). The stand-in UpdateUtils only checks
// and reports, so it calls onCheckResult, onReportResult and onError; the pop-up, download, MD5 and
// install callbacks belong to steps it does not take.
package android.zhanmeng.sdk.updatesdk.liseners

interface UpdateLisener {

    /** Outcome of comparing a downloaded package with its expected MD5. */
    enum class MD5CheckResult

    fun onUpgradePopShow()

    fun onUpgradeNowClick()

    fun onUpgradeCancelClick()

    fun onDownloadStart()

    fun onDownloadProgress(progress: Int)

    fun onDownloadFinish()

    fun onError(e: Throwable)

    fun onMd5Check(result: MD5CheckResult)

    fun onInstallStart()

    fun onReportResult(result: Boolean, url: String)

    fun onCheckResult(result: Boolean, newVersion: String, updateType: Int)
}
