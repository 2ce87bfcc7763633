/*
 * Shows a full-screen dialog fragment with a title, a content text, two buttons that dismiss it
 * and one button that runs a caller-supplied action. Callers set title, content and clickCallback
 * before showing it, and onViewCreated copies them into the views once. The match-parent window
 * size and the immersive system-UI flags are applied in onCreate, onCreateView and onStart, each
 * guarded by a dialog null check. Most other lifecycle overrides only log under one Timber tag.
 */
package component

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zm.libSettings.R
import kotlinx.android.synthetic.main.dialog_text_tips.*
import timber.log.Timber

class TextTipsDialog : DialogFragment() {
    /**
     * Private log tag for the Timber calls in this class; in show() the parameter named tag hides
     * it, so that method writes this.tag.
     */
    private val tag = "TextTipsDialog"


    /**
     * Read only in onViewCreated, so changing it while the dialog is showing does not update the
     * text.
     */
    var title: String = ""
    var content: String = ""
    /**
     * Run by the repair button only; it does not dismiss the dialog, so the caller must do that if
     * needed.
     */
    var clickCallback: () -> Unit = {}

    /**
     * Both the close icon and the cancel button end up here, so this log line marks either way of
     * closing.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        Timber.tag(tag).d("dismissAllowingStateLoss")
    }

    override fun getTheme(): Int {
        return R.style.NoBackGroundDialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.tag(tag).d("onActivityCreated")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.tag(tag).d("onAttach")
    }

    /**
     * The dialog may not exist yet during onCreate, so the window block below can be skipped; the
     * same block runs again in onCreateView and onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(tag).d("onCreate")

        //注： 没有此设置是不能实现全屏效果的

        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.NoBackGroundDialog
        )


        if (dialog != null) {
            //注： 全屏


            dialog?.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            ) //注： 以下内容配置 Dialog 窗口，达到全屏效果


            // ORs the flags into the current value so any flags already set on the decor view are
            // kept.
            dialog?.window?.decorView?.let {
                it.systemUiVisibility = (it.systemUiVisibility
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.tag(tag).d("onCreateView")
        if (dialog != null) {
            //注： 全屏


            dialog?.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            ) //注： 以下内容配置 Dialog 窗口，达到全屏效果


            dialog?.window?.decorView?.let {
                it.systemUiVisibility = (it.systemUiVisibility
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
            }
        }
        // attachToRoot is false because DialogFragment places the returned view into its dialog
        // itself.
        return inflater.inflate(R.layout.dialog_text_tips, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(tag).d("onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.tag(tag).d("onDestroyView")

    }

    override fun onDetach() {
        super.onDetach()
        Timber.tag(tag).d("onDetach")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(tag).d("onPause")
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(tag).d("onResume")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(tag).d("onStart")
        // By onStart the dialog has been created and is being shown, so this pass reaches its
        // window even if the earlier ones were skipped.
        if (dialog != null) {
            //注： 全屏


            dialog?.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            ) //注： 以下内容配置 Dialog 窗口，达到全屏效果


            dialog?.window?.decorView?.let {
                it.systemUiVisibility = (it.systemUiVisibility
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(tag).d("onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These synthetic view references resolve against the view returned by onCreateView, so
        // they work only from onViewCreated onward.
        tv_title.text = title

        tv_content.text = content

        img_close.setOnClickListener {
            dismissAllowingStateLoss()
        }
        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        tv_repair.setOnClickListener {
            clickCallback.invoke()
        }
    }

    /**
     * super.show commits a fragment transaction, which throws IllegalStateException once the host
     * state is saved; the catch repeats the add with commitAllowingStateLoss so the dialog is
     * still shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (ex: IllegalStateException) {
            Timber.tag(this.tag).e(ex)
            val ft = manager.beginTransaction()
            ft.add(this, tag) //DialogFragment类型的实例
            ft.commitAllowingStateLoss()
        }
        Timber.tag(this.tag).d("show")

    }

    companion object {
        /**
         * Uses no arguments bundle, so title, content and the callback are plain fields and return
         * to their defaults if the system recreates the fragment.
         */
        fun newInstance(): TextTipsDialog {

            return TextTipsDialog()
        }
    }
}
