/*
 * WorkManager worker that calls EventTracker.reportData on its background thread and returns
 * success once it finishes, so WorkManager does not retry.
 */
package repository

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import reporting.EventTracker

class DataReportWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        EventTracker.reportData()
        return Result.success()
    }

}
