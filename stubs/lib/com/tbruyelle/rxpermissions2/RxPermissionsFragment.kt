// Stand-in part of RxPermissions 2 (not served on Maven Central): the headless fragment that asks the
// system for permissions and hands each answer to the waiting RxPermissions Observable.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import io.reactivex.subjects.SingleSubject

class RxPermissionsFragment : Fragment() {

    private val answers = HashMap<String, SingleSubject<Permission>>()

    /** The pending answer for [name]; [onNew] runs when no request for it is in flight yet. */
    internal fun answerFor(name: String, onNew: () -> Unit): SingleSubject<Permission> =
        answers.getOrPut(name) {
            onNew()
            SingleSubject.create()
        }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        permissions.forEachIndexed { i, name ->
            val granted = i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED
            answers.remove(name)?.onSuccess(
                Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name))
            )
        }
    }

    companion object {
        const val REQUEST_CODE = 42
    }
}
