/*
 * Shows a full-screen install prompt whose layout depends on installType, counts each showing in
 * preferences, and reports show, install and cancel events through EventReporter. Callers get an
 * instance from create(), set installType, then call show(). onCreateView inflates one of two
 * layouts, onViewCreated wires the buttons, and onShow bumps the stored show counter. Both click
 * handlers end in dismissAllowingStateLoss, which clears the add-pool flag that onShow also
 * clears.
 */
package component

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zm.common.Kue
import com.zm.common.util.LogUtils2
import com.zm.libSettings.R
import configs.preferences
import reporting.event.EventReporter
import timber.log.Timber

/**
 * 广点通安装弹窗
 */
class GdtInstallDialog : DialogFragment(), DialogInterface.OnShowListener {
    lateinit var viewInstall: View
    private val logTag = "GdtInstallTag"

    /**
     * 弹窗类型：1/2
     */
    var installType = 2

    companion object {
        fun create() = GdtInstallDialog()
    }

    private fun onCancelClick() {
        LogUtils2.tag(logTag).a("点击取消并上报")
        EventReporter.report("gdtxaz_installpop_cancel_click")
        dismissAllowingStateLoss()
    }

    /**
     * Only logs, reports and dismisses. Nothing else happens in this class on an install click.
     */
    private fun onInstallClick() {
        LogUtils2.tag(logTag).a("点击安装并上报")
        EventReporter.report("gdtxaz_installpop_install_click")
        dismissAllowingStateLoss()
    }

    /**
     * Both click handlers close through this override, so the add-pool flag is reset to false
     * whichever button was used. The superclass dismissal runs before the preference write.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        Kue.kue.preferences().edit().putBoolean("gdksdkdialog_add_pool",false).apply()
    }

    override fun getTheme(): Int {
        return R.style.NoBackGroundDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(logTag).d("onCreate")
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)
        // Window size and immersive flags are applied again in onCreateView and onStart. Each
        // attempt does nothing while dialog or its window is still null.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.decorView?.apply {
            // ORs the flags into the current visibility, keeping bits already set. It hides the
            // navigation and status bars, and IMMERSIVE keeps them hidden until the user swipes
            // from an edge.
            systemUiVisibility = (systemUiVisibility
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Registers this fragment as the show listener, so onShow runs when the dialog window
        // appears.
        dialog.setOnShowListener(this)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.decorView?.apply {
            systemUiVisibility = (systemUiVisibility
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
        viewInstall = if (installType == 1) {
            inflater.inflate(R.layout.dialog_gdtinstall_type1, container, false)
        } else {
            inflater.inflate(R.layout.dialog_gdtinstall_type2, container, false)
        }
        // Kept in viewInstall because onViewCreated finds the buttons through this field rather
        // than its view parameter.
        return viewInstall
    }

    override fun onShow(dialog: DialogInterface?) {
        // Read-modify-write of the show counter: a stored 3 becomes 4, and a missing key counts
        // from 0 to 1. The same edit clears the add-pool flag, and apply() writes asynchronously.
        Kue.kue.preferences().edit().putInt("gdksdkdialog_uv_time", Kue.kue.preferences().getInt("gdksdkdialog_uv_time", 0)+1).putBoolean("gdksdkdialog_add_pool",false).apply()
        EventReporter.report("gdtxaz_installpop_show")
        Timber.tag(logTag).d("安装弹窗弹出 并上报")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(logTag).d("onStart")
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.decorView?.apply {
            systemUiVisibility = (systemUiVisibility
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ?.apply makes the title optional, so a layout without tvDownTitle skips it.
        // tvInstall, and tvCancel or ivCancel for the chosen type, must exist in the inflated
        // layout.
        viewInstall.findViewById<TextView>(R.id.tvDownTitle)?.apply {
            text =
                String.format(getString(R.string.title_install), "安装包")
        }
        viewInstall.findViewById<TextView>(R.id.tvInstall).setOnClickListener { onInstallClick() }
        if (installType == 1) {
            viewInstall.findViewById<TextView>(R.id.tvCancel).setOnClickListener { onCancelClick() }
        } else {
            // In the type-2 layout, a tap anywhere on the root view also counts as cancel and is
            // reported as one.
            this.view?.setOnClickListener { onCancelClick() }
            viewInstall.findViewById<ImageView>(R.id.ivCancel).setOnClickListener { onCancelClick() }
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            Timber.tag(logTag).e(e)
            // If the normal show throws IllegalStateException, the fragment is added with
            // commitAllowingStateLoss instead. The dialog still appears, but that commit may be
            // lost if the host state is restored.
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
        Timber.tag(logTag).d("GdtInstallDialog show")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
