package utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The day of a time in milliseconds, as "yyyy-MM-dd": one key (and header) per day.
 */
object DateFormatter {
    fun formatDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(millis))
}
