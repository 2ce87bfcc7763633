/*
 * Sets token validity from a refresh response: only response code 0 counts as valid, and the same
 * boolean is posted to TokenLiveData.
 */
package livedata

import com.zm.common.repository.http.okhttp.HttpResponse
import configs.Constants
import configs.responseCode

object RefreshResponseHandler : (HttpResponse) -> Unit {
    override fun invoke(it: HttpResponse) {
        Constants.appSettings.setTokenValid(responseCode(it) == 0)
        TokenLiveData.liveData.postValue(responseCode(it) == 0)
    }

}
