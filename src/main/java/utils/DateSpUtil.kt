package utils

import com.zm.common.Kue
import configs.preferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateSpUtil {
    /** True when the day stored under [key] (yyyy-MM-dd) is not today. */
    fun isNewDay(key: String): Boolean =
        Kue.kue.preferences().getString(key, "") != SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
}
