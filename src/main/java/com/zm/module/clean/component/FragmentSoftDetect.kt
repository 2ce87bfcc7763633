/*
 * Shows a software detection page. lazyLoad wires the back button, records in preferences that the
 * page has been opened, and makes the optimization button open the account route with the software
 * index.
 */
package com.zm.module.clean.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.module.clean.R
import configs.preferences

@Route(path = "/module_security/main/soft_first")
class FragmentSoftDetect : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_soft_detect, container, false)
    }

    override fun lazyLoad() {
        super.lazyLoad()
        requireView().findViewById<Toolbar>(R.id.top_toolbar).setNavigationOnClickListener {
            router.back()
        }
        // Sets OPEN_KEY to true on every lazyLoad. If the preference write throws, the message is
        // shown as a short toast and the rest of the setup still runs.
        kotlin.runCatching {
            val editor = Kue.kue.preferences().edit()
            editor.putBoolean(OPEN_KEY, true)
            editor.apply()
        }.onFailure {
            ToastUtils.showShort("软件检测 error = ${it.message}")
        }
        requireView().findViewById<AppCompatTextView>(R.id.mb_optimization_soft).setOnClickListener {
            // The index comes from FragmentAccountOrPay.TYPE_SOFTWARE, so this caller and the
            // target page share one constant.
            router.navigate(
                "/module_security/main/account",
                mapOf("index" to FragmentAccountOrPay.TYPE_SOFTWARE)
            )
        }
    }

    companion object {
        const val OPEN_KEY = "isOpen"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
