/*
 * Shows a fixed layout whose toolbar navigation button goes back through the router; lazyLoad
 * wires that button after the view exists, because initToolbar calls requireView().
 */
package com.zm.module.clean.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar

import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.module.clean.R

/**
 * Registered with ARouter under this path.
 */
@Route(path = "/module_clean/net_speed_best")
class NetSpeedBestFragment: BaseFragment() {
    private fun initToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            //返回
            router.back()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_netspeed_best, container, false)
    }

    override fun lazyLoad() {
        super.lazyLoad()

        initToolbar()
    }

    /**
     * Does no cleanup of its own beyond calling super.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
