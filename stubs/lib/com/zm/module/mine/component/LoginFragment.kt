// Stand-in for the sign-in page (/module_mine/index/login): the sign-in service is not rebuilt here.
// The page says so and leaves the user a visitor; its back arrow, like the back key, leaves it.
package com.zm.module.mine.component

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment

@Route(path = "/module_mine/index/login")
class LoginFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val toolbar = Toolbar(context).apply {
            title = "登录"
            setBackgroundColor(0xFFFFFFFF.toInt())
            setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            setNavigationOnClickListener { router.back() }
        }
        val message = TextView(context).apply {
            id = android.R.id.message
            text = "此处无法登录，您仍以游客身份使用"
            gravity = Gravity.CENTER
            setPadding(48, 96, 48, 96)
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFF5F5F5.toInt())
            addView(toolbar)
            addView(message)
        }
    }
}
