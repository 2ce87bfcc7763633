package utils.download

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil

/**
 * Downloads a file the task page names through the system's download manager, which shows its
 * progress in the notifications.
 */
class DownloadEntrance {

    /**
     * Starts the download of [url] into the app's download folder; [type] 1 is an app (APK). An
     * empty [title] or [description] shows the file's name; [id] is the caller's task (0: none).
     * Returns the download manager's id of the download.
     */
    fun download(activity: Activity, type: Int, url: String, title: String, description: String, id: Long): Long {
        val name = URLUtil.guessFileName(url, null, if (type == 1) APK else null)
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(title.ifEmpty { name })
            .setDescription(description.ifEmpty { name })
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, name)
        if (type == 1) request.setMimeType(APK)
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        return manager.enqueue(request)
    }

    private companion object {
        const val APK = "application/vnd.android.package-archive"
    }
}
