/*
 * When a token refresh fails, marks the stored token invalid and posts false.
 */
package livedata

import configs.Constants

object RefreshErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Constants.appSettings.setTokenValid(false)
        TokenLiveData.liveData.postValue(false)
    }

}
