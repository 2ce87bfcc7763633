package utils

import android.content.Context
import android.net.ConnectivityManager
import com.zm.common.BaseApplication

/**
 * Whether the phone is online.
 */
object NetworkUtils {
    fun isNetworkAvailable(): Boolean {
        val manager = BaseApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
