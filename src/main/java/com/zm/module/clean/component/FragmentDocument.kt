/*
 * Shows a document browser with five file-type tabs. lazyLoad sets the toolbar's back action and
 * title, then binds a ViewPager to a ViewPage2Adapter built from the tab titles and binds a
 * SlidingTabLayout to that pager. A hosting BaseActivity has its immersion bar turned on at attach
 * and off when the view is destroyed, matching the album screen's handling.
 */
package com.zm.module.clean.component

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.tablayout.SlidingTabLayout
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.component.adapter.ViewPage2Adapter

@Route(path = "/module_clean/slimming/document")
class FragmentDocument : BaseFragment() {
    private val tabTitles = listOf("DOC", "PDF", "PPT", "XLS", "TXT")

    /**
     * Built on the first lazyLoad and reused afterwards, so a rebuilt ViewPager gets the same
     * adapter instance over the child fragment manager.
     */
    private var pageAdapter: ViewPage2Adapter? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
    }

    private fun setupToolbar() {
        val toolbar = requireView().findViewById<Toolbar?>(R.id.top_toolbar)
        // The toolbar lookup is typed as nullable, so a layout without top_toolbar skips the back
        // action and still has its title set below.
        if (toolbar != null)
            toolbar.setNavigationOnClickListener {
                router.back()
            }
        val textView = requireView().findViewById<TextView>(R.id.top_name_toolbar)
        textView.text = "文档"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_document, container, false)
    }


    override fun lazyLoad() {
        super.lazyLoad()
        setupToolbar()
        // The !! turns a missing viewPager id into an immediate exception before any adapter work.
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)!!
        if (pageAdapter == null) {
            pageAdapter = ViewPage2Adapter(childFragmentManager, tabTitles)
        }
        viewPager.adapter = pageAdapter
        val tabLayout = requireView().findViewById<SlidingTabLayout>(R.id.tl_main)
        tabLayout.setViewPager(viewPager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.let {
            if (it is BaseActivity) {
                it.initImmersionBar(false)
            }
        }
    }
}
