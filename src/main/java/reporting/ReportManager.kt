package reporting

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.http
import configs.responseCode
import org.json.JSONArray
import repository.DataReportWorker
import reporting.cache.ReportCache
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Uploads the cached events to the server (/report/event): when enough have gathered, when asked,
 * and periodically through WorkManager (DataReportWorker). What the server does not take stays
 * cached for the next try.
 */
object ReportManager {
    private const val BATCH = 10
    private val uploading = AtomicBoolean(false)

    fun init() {
        WorkManager.getInstance(BaseApplication.app).enqueueUniquePeriodicWork(
            "report_upload", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(DataReportWorker::class.java, 15, TimeUnit.MINUTES).build()
        )
    }

    fun onEventAdded() {
        if (ReportCache.size() >= BATCH) upload()
    }

    fun upload() {
        val events = ReportCache.snapshot()
        if (events.isEmpty() || !uploading.compareAndSet(false, true)) return
        Kue.kue.http.request {
            url = "/report/event"
            data = mapOf("events" to JSONArray(events))
            onSuccess {
                if (responseCode(it) == 0) ReportCache.remove(events.size)
                uploading.set(false)
            }
            onError { uploading.set(false) }
        }
    }
}
