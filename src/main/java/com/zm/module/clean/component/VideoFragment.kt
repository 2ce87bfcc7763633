/*
 * Shows a two-tab video page: a toolbar with a back action, and a ViewPager filled by a
 * ViewPageVideoAdapter built from tabTitles and linked to the tl_main_video tab strip. All setup
 * runs in lazyLoad. The adapter is kept in a field and created only once, so later lazyLoad calls
 * reuse it.
 */
package com.zm.module.clean.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.ViewPageVideoAdapter
import kotlinx.android.synthetic.main.fragment_video.*

@Route(path = "/module_clean/slimming/video")
class VideoFragment : BaseFragment() {
    private var adapter: ViewPageVideoAdapter? = null
    // The titles are passed to the adapter in tab order.
    private val tabTitles = arrayListOf("拍摄", "下载")

    private fun initToolbar() {
        top_toolbar?.setNavigationOnClickListener {
            router.back()
        }
        top_name_toolbar.text = "视频管理"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun lazyLoad() {
        super.lazyLoad()
        initToolbar()
        if (adapter == null) {
            // Uses childFragmentManager, so the page fragments are nested under this fragment.
            adapter = ViewPageVideoAdapter(childFragmentManager, tabTitles)
        }
        viewPager.adapter = adapter
        // The tab strip is linked only after the pager has its adapter.
        tl_main_video.setViewPager(viewPager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
