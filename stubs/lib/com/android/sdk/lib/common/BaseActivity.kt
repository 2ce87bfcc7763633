// Stand-in for the private SDK class com.android.sdk.lib.common.BaseActivity (not served anywhere).
// The base of the app's BaseActivity/BaseActivity2: an AppCompatActivity with the toast() they call.
package com.android.sdk.lib.common

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    /** Shows [text]; safe from any thread, the toast is posted to the main thread. */
    fun toast(text: String, duration: Int = Toast.LENGTH_SHORT) {
        runOnUiThread { Toast.makeText(this, text, duration).show() }
    }
}
