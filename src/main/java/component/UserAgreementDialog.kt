/*
 * Shows the user agreement layout as a dialog that neither the back key nor an outside touch can
 * cancel, and reports user actions to dialogCallback as integer codes. onCreate sets the layout,
 * binds the click listeners and then watches the agreement checkbox. Tapping the agreement row
 * only ticks the checkbox, and the checkbox listener sends code 3 one second later.
 */
package component

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zm.libSettings.R
import view.SmoothCheckBox

class UserAgreementDialog(context: Context) : Dialog(context, R.style.DialogCommon) {
    private val dialogName = "UserAgreementDialogNew"

    // Codes: 1 user agreement, 2 privacy policy, 3 agreed, 4 not agreed, 5 root clicked
    var dialogCallback: (Int) -> Unit = {}

    /**
     * Must run after setContentView, because findViewById searches the content view; onCreate
     * keeps that order.
     */
    private fun bindClickListeners() {
        findViewById<RelativeLayout>(R.id.root).setOnClickListener {
            dialogCallback.invoke(5)
        }

        findViewById<TextView>(R.id.tv_not_agree_n).setOnClickListener {
            dialogCallback.invoke(4)
        }
        // Ticks the checkbox with animation instead of sending a code, so agreeing is reported
        // only through the checkbox listener.
        findViewById<ConstraintLayout>(R.id.clAgree).setOnClickListener {
            findViewById<SmoothCheckBox>(R.id.scbAgree_n).setChecked(true, true)
        }

        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            dialogCallback.invoke(1)
        }
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            dialogCallback.invoke(2)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_agreement)
        // With both settings off, the dialog closes only when the caller dismisses it in response
        // to a callback code.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        bindClickListeners()

        findViewById<SmoothCheckBox>(R.id.scbAgree_n).setOnCheckedChangeListener(object :
            SmoothCheckBox.OnCheckedChangeListener {
            // Only the first tick reports code 3; unchecking and later ticks do not.
            override fun onCheckedChanged(checkBox: SmoothCheckBox, isChecked: Boolean) {
                val clAgree = findViewById<ConstraintLayout>(R.id.clAgree)
                if (!isChecked || !clAgree.isEnabled) return
                // The disabled row marks that code 3 is on its way.
                clAgree.isEnabled = false
                // Handler() binds to the looper of the calling thread, which is the UI thread in
                // onCreate; the posted callback is never removed, so it still fires if the dialog
                // is dismissed within the second.
                Handler().postDelayed({
                    dialogCallback.invoke(3)
                }, 1000)

            }

        })
    }

    companion object {
        /**
         * Only constructs the dialog; onCreate runs when the caller shows it.
         */
        fun newInstance(context: Context): UserAgreementDialog {
            return UserAgreementDialog(context)
        }
    }
}
