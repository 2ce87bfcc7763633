package com.zm.module.clean.viewmodel

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import com.zm.common.BaseApplication
import com.zm.module.clean.data.KillVirusItemEntity

/**
 * The virus scan's two timed runs (scan, then kill) and what each step of the scan checks: the apps
 * installed on the phone (not the system's, not this one) as the package manager lists them. The
 * privacy phase checks whether an app holds a permission to personal data; the network phase whether
 * an app sends data without encryption (cleartext traffic).
 */
class KillVirusViewModel : ViewModel() {
    private val handler = Handler(Looper.getMainLooper())

    private val apps: List<PackageInfo> by lazy {
        val app = BaseApplication.app
        app.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS).filter {
            it.packageName != app.packageName && it.applicationInfo != null &&
                it.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM == 0
        }
    }

    /** Reports progress 0 to 100, each value once, spread over [duration] ms; then [onDone]. */
    fun startScan(duration: Long, onProgress: (Int) -> Unit, onDone: () -> Unit) = run(duration, onProgress, onDone)

    /** The kill phase, timed like [startScan]. */
    fun startKill(duration: Long, onProgress: (Int) -> Unit, onDone: () -> Unit) = run(duration, onProgress, onDone)

    private fun run(duration: Long, onProgress: (Int) -> Unit, onDone: () -> Unit) {
        cancel()
        for (progress in 0..100) {
            handler.postDelayed({
                onProgress(progress)
                if (progress == 100) onDone()
            }, duration * progress / 100)
        }
    }

    /** Items [step] * [count] to the next [count] of the privacy phase (fewer or none past the last app). */
    fun getPrivacyItems(step: Int, count: Int): List<KillVirusItemEntity>? =
        page(apps, step, count).map { KillVirusItemEntity(label(it), !holdsPersonalData(it)) }

    /** Items of the network phase: the apps that may use the network. */
    fun getNetworkItems(step: Int, count: Int): List<KillVirusItemEntity>? =
        page(apps.filter { it.requestedPermissions?.contains(Manifest.permission.INTERNET) == true }, step, count)
            .map { KillVirusItemEntity(label(it), it.applicationInfo!!.flags and ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC == 0) }

    private fun page(list: List<PackageInfo>, step: Int, count: Int): List<PackageInfo> =
        list.drop(step * count).take(count)

    private fun label(info: PackageInfo): String =
        info.applicationInfo!!.loadLabel(BaseApplication.app.packageManager).toString()

    private fun holdsPersonalData(info: PackageInfo): Boolean {
        val names = info.requestedPermissions ?: return false
        val flags = info.requestedPermissionsFlags ?: return false
        return names.indices.any {
            it < flags.size && names[it] in PERSONAL_DATA && flags[it] and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0
        }
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }

    override fun onCleared() {
        cancel()
    }

    companion object {
        private val PERSONAL_DATA = setOf(
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
        )
    }
}
