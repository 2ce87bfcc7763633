package utils

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.zm.module.clean.component.WidgetProvider

/** Redraws the home-screen widgets placed by the user from the stored state (what WidgetProvider.onUpdate draws). */
object AppWidgetUpdater {
    @JvmStatic
    fun update(context: Context) {
        val manager = AppWidgetManager.getInstance(context) ?: return
        val ids = manager.getAppWidgetIds(ComponentName(context, WidgetProvider::class.java))
        if (ids == null || ids.isEmpty()) return
        WidgetProvider().onUpdate(context, manager, ids)
    }
}
