package livedata

import androidx.lifecycle.MutableLiveData
import data.UserInfoEntity

/** The stored user, posted each time it is saved (null once it is cleared). */
object UserLiveData : MutableLiveData<UserInfoEntity?>()
