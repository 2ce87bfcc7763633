package service

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

/**
 * The notification listener the notification clean reads (bound by the system once the user grants
 * notification access): keeps the clearable notifications other apps show, and itself while bound so
 * the clean can cancel them.
 */
class NotifiListenerService : NotificationListenerService() {

    override fun onListenerConnected() {
        super.onListenerConnected()
        listenerInstance = this
        notifyList.clear()
        activeNotifications?.filter { isOthers(it) }?.let { notifyList.addAll(it) }
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        if (listenerInstance === this) listenerInstance = null
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        if (sbn == null || !isOthers(sbn)) return
        // An update of a shown notification keeps its key: it replaces the old one.
        notifyList.removeAll { it.key == sbn.key }
        notifyList.add(sbn)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        if (sbn == null) return
        notifyList.removeAll { it.key == sbn.key }
    }

    private fun isOthers(sbn: StatusBarNotification): Boolean = sbn.packageName != packageName && sbn.isClearable

    companion object {
        /** The notifications of other apps shown now, in the order they came. */
        val notifyList: MutableList<StatusBarNotification> = ArrayList()

        /** The bound listener, through which notifications are cancelled; null while not bound. */
        var listenerInstance: NotificationListenerService? = null
    }
}
