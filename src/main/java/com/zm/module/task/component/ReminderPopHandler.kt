/*
 * Answers a web bridge call by scheduling seven reminders through
 * WVJBWebViewHelper.scheduleReminder once calendar read and write access is confirmed. When both
 * permissions are already held, the checks and scheduling run at once; otherwise only the missing
 * permissions are requested through RxPermissions, and the same steps run in the result callback.
 * Scheduling happens in a main-thread coroutine, followed by a toast, an event log and the answer
 * "1". The bridge payload is never read.
 */
package com.zm.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.clean.datareport.BigDataReportKey
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.BaseActivity
import com.zm.common.router.Router
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import reporting.EventTracker.ActionLogSender
import reporting.ToastHelper
import timber.log.Timber
import utils.AppPermissionUtils
import wendu.webviewjavascriptbridge.WVJBWebView

internal class ReminderPopHandler : WVJBWebView.WVJBHandler<Any, Any> {
    companion object{
        /**
         * Single shared instance; the handler holds no state of its own.
         */
        val instance = ReminderPopHandler()
    }

    /**
     * One shared instance serves every call. The web side gets "1" once the reminders are
     * scheduled. Every other path, including no current activity or any failed check,
     * returns without calling handler.
     */
    override fun handler(data: Any, handler: WVJBWebView.WVJBResponseCallback<Any?>) {
        // RxPermissions needs an activity to host the request, so with no foreground activity the
        // call ends before anything is logged.
        val activity = BaseActivity.currentActivity()?: return
        val rxPermissions = RxPermissions(activity)
        // The popup show event is logged on each call, before any permission is checked.
        ActionLogSender.send("user_action", arrayListOf("null", "zz_task_reminderpop_show","null", "null"))
        val perms = arrayOf(Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR)
        // Keeps the order of perms. Example: READ held and WRITE not gives notGranted =
        // [WRITE_CALENDAR], and only that one is requested.
        val notGranted = perms.filter { !rxPermissions.isGranted(it) }
        if (notGranted.isEmpty()) {
            // already granted
            Timber.tag("Permissions").d("requestPermission onSuccess")
            Timber.tag("insertCalendar").d("requestPermission onSuccess")
            val canWrite = rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR)
            val canRead = rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)
            if (!canWrite || !canRead){
                return
            }
            // Second check through AppPermissionUtils, followed by policy revocation and
            // rationale. The first that fails returns silently, so the web side gets no answer.
            val check = AppPermissionUtils.hasPermission(BaseActivity.currentActivity(), AppPermissionUtils.writeCalendarPermission())
                    && AppPermissionUtils.hasPermission(BaseActivity.currentActivity(), AppPermissionUtils.readCalendarPermission())
            if(!check) return
            val isAllRevoke = rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) || rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
            if(isAllRevoke) return
            val isShow = ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity(), Manifest.permission.READ_CALENDAR) || ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity(), Manifest.permission.WRITE_CALENDAR)
            if(isShow) return
            // The toast and the bridge callback run on the main thread, after handler has already
            // returned.
            GlobalScope.launch(Dispatchers.Main) {
                // Calls scheduleReminder once for each of 0 through 6, seven calls in order; the
                // collected results are not read further.
                val insertCalendar = (0..6).map { WVJBWebViewHelper.scheduleReminder(it) }
                // map returns a non-null list, so this block runs whenever all seven calls return
                // without throwing.
                insertCalendar?.let {
                    ToastHelper.show(BaseActivity.currentActivity(), "开启提醒成功")
                    ActionLogSender.send("user_action", arrayListOf("null", "zz_task_reminderpop_show", "","null"))
                    handler.onResult("1")
                }
            }
        } else {
            // Runs for each buffered batch from requestEach. Any denied entry ends the batch
            // without an answer, and an all-granted batch repeats the checks and scheduling of the
            // granted path.
            val resultAction: (List<Permission>) -> Unit = resultAction@{ permissions ->
                for (permission in permissions) {
                    when {
                        permission.granted -> {
                            // `permission.name` is granted.
                        }
                        // Denied but still askable: the denial is logged and reported under the
                        // red packet rain click event and GAME_RED_ENVELOPE key, then the rest of
                        // the batch is skipped.
                        permission.shouldShowRequestPermissionRationale -> {
                            // Denied permission without ask never again
                            for (name in listOf(permission.name)) {
                                Timber.tag("insertCalendar").d("requestPermission onFailure" + name)
                                ActionLogSender.send("user_action", arrayListOf("null", "redpacketrain_rili_click", "","null"))
                                BigDataReportV2.report(BigDataReportKey.GAME_RED_ENVELOPE.value,  "rl_c")
                            }
                            Timber.tag("Permissions").d("requestPermission onFailure")
                            return@resultAction
                        }
                        else -> {
                            // Denied permission with ask never again
                            for (name in listOf(permission.name)) {
                                // Denied with never ask again: only logged, nothing reported, and
                                // the batch ends.
                                Timber.tag("insertCalendar").d("requestPermission onFailureWithNeverAsk" + name)
                            }
                            Timber.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                            return@resultAction
                        }
                    }
                }
                // Reached only when every permission in the batch was granted.
                Timber.tag("insertCalendar renRain").d("requestPermission onSuccess")
                val canWrite = rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR)
                val canRead = rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)
                if (!canWrite || !canRead){
                    return@resultAction
                }

                val check = AppPermissionUtils.hasPermission(BaseActivity.currentActivity(), AppPermissionUtils.writeCalendarPermission())
                        && AppPermissionUtils.hasPermission(BaseActivity.currentActivity(), AppPermissionUtils.readCalendarPermission())
                if(!check) return@resultAction
                val isAllRevoke = rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) || rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                if(isAllRevoke) return@resultAction
                val isShow = ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity(), Manifest.permission.READ_CALENDAR) || ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity(), Manifest.permission.WRITE_CALENDAR)
                if(isShow) return@resultAction
                // Same seven scheduleReminder calls as the granted path, then the toast, the show
                // event and the answer "1".
                GlobalScope.launch(Dispatchers.Main) {
                    val insertCalendar = (0..6).map { WVJBWebViewHelper.scheduleReminder(it) }
                    insertCalendar?.let {
                        ToastHelper.show(BaseActivity.currentActivity(), "开启提醒成功")
                        ActionLogSender.send("user_action", arrayListOf("null", "zz_task_reminderpop_show","null", "null"))
                        handler.onResult("1")
                    }
                }
            }
            // Errors are only logged, so no answer reaches the web side. buffer(2) groups the
            // per-permission results, so a single missing permission arrives as a list of one when
            // the request stream completes.
            val onError: (Throwable) -> Unit = { Timber.tag("Permissions").d("requestPermission onError") }
            // only the permissions not granted yet are requested
            rxPermissions.requestEach(*notGranted.toTypedArray())
                    .buffer(2)
                            .subscribeBy(onError = onError, onNext = resultAction)

        }
    }
}
