package utils.file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File

/** Opens a file in the app the system picks for its type. */
object FileOpener {
    /** Throws (ActivityNotFoundException...) when no app can open it. */
    @JvmStatic
    fun openFile(context: Context, path: String?) {
        val file = File(path ?: "")
        val extension = file.extension.toLowerCase()
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
