package livedata

import androidx.lifecycle.MutableLiveData

/** Posted true when the user leaves the agreement page. */
object UserAgreementLiveData : MutableLiveData<Boolean>()
