package com.zm.common.livedata

import android.content.Intent
import androidx.lifecycle.MutableLiveData

/** An activity result as BaseActivity received it. */
data class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)

/** The last activity result of any BaseActivity. */
object OnActivityResultLiveData : MutableLiveData<ActivityResult>()
