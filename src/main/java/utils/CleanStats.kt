package utils

import android.content.Context
import com.zm.common.BaseApplication
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * What the cleans so far say about the phone: today's cleaned size and the checks that are due.
 */
class CleanStats {
    companion object {
        private val globalSp get() = BaseApplication.app.getSharedPreferences("GLOBAL_SP", Context.MODE_PRIVATE)

        fun getCurDateStr(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

        /** Bytes cleaned today (0 before the first clean of the day). */
        fun getTodayCleanedSize(): Long =
            if (globalSp.getString("today_first_clean", "") == getCurDateStr()) globalSp.getLong("today_clean_addup_size", 0) else 0

        /** The phone was cleaned today, so its score is in the high range. */
        fun isHighRange(): Boolean = getTodayCleanedSize() > 0
    }
}
