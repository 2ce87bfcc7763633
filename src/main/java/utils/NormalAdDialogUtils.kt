/*
 * Configures and shows one shared ad dialog, wrapping its button so the caller's callback runs
 * before the dialog is dismissed; the two ad helpers just invoke their callback.
 */
package utils

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import component.NormalAdDialog

object NormalAdDialogUtils {

    /**
     * Created once and reused by every call, so each show overwrites the previous call's settings.
     */
    private var dialog:NormalAdDialog = NormalAdDialog.newInstance()

    fun showNormalAdDialog(
        fragment: Fragment?,
        coin: Int,
        type: Int = 0,
        activityId: String = "",
        buttonText: String = "",
        vedioAdName: String = "",
        dialogAdName: String,
        starNum: Int = 0,
        callback: () -> Unit = {}

    ) {
        // A dialog that is still attached is dismissed first so it can be reconfigured and shown
        // again.
        if (dialog.isAdded) {
            dialog.dismissAllowingStateLoss()
        }
        dialog.setCoin(coin)
        dialog.setType(type)
        dialog.setActivityId(activityId)
        dialog.setButtonText(buttonText)
        dialog.setVideoAdName(vedioAdName)
        dialog.setDialogAdName(dialogAdName)
        dialog.setStarNum(starNum)
        dialog.setOnCloseListener { dialog.close() }
        dialog.buttonCallback ={
            callback()
            if (dialog.isAdded) {
                dialog.dismissAllowingStateLoss()
            }

        }

        dialog.setCancelable(false)

        // A null fragment or fragment manager skips showing, after the setters above have already
        // run.
        fragment?.getFragmentManager()?.let {
            dialog.show(
                    it,
                    "normalad"
            )
        }
    }

    //视频广告
    fun videoAd(fragment: Fragment?, view: ViewGroup, vedioAdName: String, rawCallback: () -> Unit = {}) {
        rawCallback()
    }

    fun chapingAd(fragment: Fragment?, view: ViewGroup, vedioAdName: String, rawCallback: () -> Unit = {}) {
        rawCallback()
    }
}
