/*
 * Shows a permission and agreement prompt whose rows and buttons depend on flags the caller sets,
 * and reports outcomes through replaceable lambdas. The caller sets showAgreement and the three
 * granted flags, assigns callbacks, then shows the dialog. onViewCreated hides rows for granted
 * permissions and wires every click. Handlers write the isShowedUserAgreement preference and,
 * depending on Constants.isAgreementRequired(), dismiss, finish the host activity or open the home
 * screen.
 */
package component

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zm.common.Kue
import com.zm.libSettings.R
import configs.Constants
import configs.preferences
import timber.log.Timber

class PermissionDialog : DialogFragment() {
    private var dismissed = false
    var keepAlive = false
    private val logTag = "PermissionDialog"

    /**
     * Read in onViewCreated. True labels the main button for agreeing and shows the disagree
     * button, while false relabels it and hides disagree.
     */
    var showAgreement = false
    /**
     * Each true flag hides its matching permission row. With all three false, every row is shown.
     */
    var storageGranted = false
    var deviceGranted = false
    var locationGranted = false

    /**
     * Default to empty lambdas, so invoking one that was never assigned does nothing.
     */
    var userAgreementCallback = {}
    var privacyPolicyCallback = {}
    var openPermissionCallback = {}
    var closeCallback = {}
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
    }

    companion object {
        fun create() = PermissionDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_permission, container, false)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.tag(logTag).d("onViewCreated")
        dialog?.setCanceledOnTouchOutside(false)
        // A tap on the root view closes the dialog only when the agreement is not required.
        // Otherwise the tap is ignored.
        view.setOnClickListener {
            if(!Constants.isAgreementRequired()) {
                closeCallback.invoke()
                dismissAllowingStateLoss()
            }
        }
        // Together with setCanceledOnTouchOutside(false), this blocks back-press and outside
        // cancellation, so only the handlers below close the dialog.
        this.isCancelable = false
        view.findViewById<View>(R.id.rl_permission_storage).visibility = if (storageGranted) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.rl_permission_device).visibility = if (deviceGranted) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.rl_permission_location).visibility = if (locationGranted) View.GONE else View.VISIBLE
        if(showAgreement) {
            view.findViewById<TextView>(R.id.tv_agree).text = "同意"
            view.findViewById<View>(R.id.tv_disagree).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.tv_agree).text = "立即开启"
            view.findViewById<View>(R.id.tv_disagree).visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            if(openPermissionCallback != {}) {
                openPermissionCallback.invoke()
            }
            // Every press of the main button marks the agreement as shown, then calls
            // closeCallback before dismissing.
            Kue.kue.preferences().edit().putBoolean("isShowedUserAgreement", true).apply()
            closeCallback.invoke()
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            // When the agreement is required, declining stores false and finishes the host
            // activity without calling closeCallback. Otherwise it stores true and dismisses
            // before calling closeCallback, the reverse of the main button's order.
            if(Constants.isAgreementRequired()) {
                Kue.kue.preferences().edit().putBoolean("isShowedUserAgreement", false).apply()
                activity?.finish()
            } else {
                Kue.kue.preferences().edit().putBoolean("isShowedUserAgreement", true).apply()
                dismissAllowingStateLoss()
                closeCallback.invoke()
            }
        }
        view.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            // closeCallback fires before any branch runs, including the branch that leaves the
            // dialog open.
            closeCallback.invoke()
            if(Constants.isAgreementRequired()) {
                // If the agreement is required and shown, closing stores false and starts the home
                // screen through ACTION_MAIN with CATEGORY_HOME, without dismissing. In every
                // other case it only dismisses.
                if(showAgreement) {
                    Kue.kue.preferences().edit().putBoolean("isShowedUserAgreement", false).apply()
                    val i = Intent(Intent.ACTION_MAIN)
                    i.addCategory(Intent.CATEGORY_HOME)
                    startActivity(i)
                } else {
                    dismissAllowingStateLoss()
                }
            } else {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
