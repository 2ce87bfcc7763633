package configs

import com.jy.cleanswift.R
import com.zm.common.BaseApplication

/**
 * Where the app's server is: the setting api_base_url (res/values/config.xml).
 */
object ApiConfig {
    fun baseUrl(): String = BaseApplication.app.getString(R.string.api_base_url)
}
