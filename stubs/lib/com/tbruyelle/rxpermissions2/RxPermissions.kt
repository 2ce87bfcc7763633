// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (RxPermissions 2 is not served on Maven Central).
// Only the members the app calls: the FragmentActivity/Fragment constructors, setLogging, isGranted,
// isRevoked, requestEach and requestEachCombined. Requests go to the system through a headless fragment
// (RxPermissionsFragment) whose onRequestPermissionsResult answers the Observables.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable

class RxPermissions private constructor(
    private val activity: () -> FragmentActivity,
    private val fragmentManager: () -> FragmentManager
) {
    constructor(activity: FragmentActivity) : this({ activity }, { activity.supportFragmentManager })

    /** Works through the fragment's child fragment manager, so the fragment must be attached when asking. */
    constructor(fragment: Fragment) : this({ fragment.requireActivity() }, { fragment.childFragmentManager })

    private var logging = false

    fun setLogging(logging: Boolean) {
        this.logging = logging
    }

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity(), permission) == PackageManager.PERMISSION_GRANTED

    /** True when a device policy took the permission away, so asking cannot grant it. */
    fun isRevoked(permission: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val activity = activity()
        return activity.packageManager.isPermissionRevokedByPolicy(permission, activity.packageName)
    }

    /**
     * Emits one Permission per name, in the order given, then completes. Granted and revoked names are
     * answered at once; the others are asked in one system request.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.defer {
        val holder = holder()
        val asked = ArrayList<String>()
        val answers = permissions.map { name ->
            when {
                isGranted(name) -> Observable.just(Permission(name, true))
                isRevoked(name) -> Observable.just(Permission(name, false))
                else -> holder.answerFor(name) { asked.add(name) }.toObservable()
            }
        }
        if (asked.isNotEmpty()) {
            log("requesting " + asked.joinToString())
            holder.requestPermissions(asked.toTypedArray(), RxPermissionsFragment.REQUEST_CODE)
        }
        Observable.concat(answers)
    }

    /**
     * Emits a single Permission for all names: granted only when every one is; otherwise it carries the
     * rationale flag when at least one denial may still be asked again.
     */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList().toObservable().map { list ->
            Permission(
                list.joinToString { it.name },
                list.all { it.granted },
                list.any { !it.granted && it.shouldShowRequestPermissionRationale }
            )
        }

    private fun holder(): RxPermissionsFragment {
        val manager = fragmentManager()
        (manager.findFragmentByTag(TAG) as? RxPermissionsFragment)?.let { return it }
        val fragment = RxPermissionsFragment()
        manager.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }

    private fun log(message: String) {
        if (logging) Log.d(TAG, message)
    }

    companion object {
        const val TAG = "RxPermissions"
    }
}
