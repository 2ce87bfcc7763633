/*
 * Handles the results of a calendar permission request. If any result is a denial, it logs whether
 * the permission can be asked again and stops. Otherwise it checks again that both calendar
 * permissions are granted, not revoked and need no rationale on the current activity, and only
 * then shows the calendar toasts. Its only state is the RxPermissions it is given, which it uses
 * for that check.
 */
package com.zm.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import utils.AppPermissionUtils

class CalendarPermissionResultHandler(private val permissions: RxPermissions) : (List<Permission>) -> Unit {
    override fun invoke(list: List<Permission>) {
        list.forEach {
            // A denial that can be asked again ends the handler at the first such result, so later
            // results in the list are never looked at.
            if (!it.granted && it.shouldShowRequestPermissionRationale) {
                listOf(it.name).forEach { v ->
                    Timber.tag("Calendar").d("requestPermission onFailure$v")
                }
                Timber.tag("Permissions").d("requestPermission onFailure")
                return
            } else if (!it.granted && !it.shouldShowRequestPermissionRationale) {
                // A denial with no rationale means the user chose not to be asked again; this also
                // returns at once.
                listOf(it.name).forEach { v ->
                    Timber.tag("Calendar").d("requestPermission onFailureWithNeverAsk$v")
                }
                Timber.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                return
            }
        }
        // Reached only when every result in the list was granted, and also when the list is empty.
        Timber.tag("Calendar").d("requestPermission onSuccess")
        when {
            // Both permissions are checked again rather than trusting the list. Nothing happens
            // when there is no current activity or any check fails.
            permissions.isGranted(Manifest.permission.WRITE_CALENDAR)
                    && permissions.isGranted(Manifest.permission.READ_CALENDAR) -> {
                BaseActivity.currentActivity()?.apply {
                    when {
                        AppPermissionUtils.hasPermission(
                            this,
                            AppPermissionUtils.readCalendarPermission()
                        ) && AppPermissionUtils.hasPermission(
                            this,
                            AppPermissionUtils.writeCalendarPermission()
                        ) && !permissions.isRevoked(Manifest.permission.READ_CALENDAR)
                                && !permissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.READ_CALENDAR
                        ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.WRITE_CALENDAR
                        ) -> {
                            // GlobalScope keeps this launch independent of the activity's
                            // lifecycle, and Dispatchers.Main runs the toasts on the main thread.
                            GlobalScope.launch(Dispatchers.Main) {
                                showCalendarToasts()
                            }
                        }
                    }
                }
            }
        }
    }

}
