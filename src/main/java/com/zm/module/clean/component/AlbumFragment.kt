/*
 * Shows a two-tab album screen: a ViewPager filled by an AlbumPageAdapter built from the two
 * titles, with a SlidingTabLayout bound to that pager and a back button that calls router.back().
 * A hosting BaseActivity gets its immersion bar switched on when the fragment attaches and off
 * when the fragment's view is destroyed. The views are wired only in lazyLoad, which reads them
 * through requireView() and so needs the layout that onCreateView inflates.
 */
package com.zm.module.clean.component

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.tablayout.SlidingTabLayout
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.module.clean.R
import com.zm.module.clean.adapter.AlbumPageAdapter

@Route(path = "/module_clean/slimming/album")
class AlbumFragment : BaseFragment() {
    private val titles = listOf("建议清理","其他相册")

    /**
     * Created on the first setupViews call and kept across view recreations, so a ViewPager built
     * for a new view gets the same adapter instance.
     */
    private var pageAdapter: AlbumPageAdapter? = null
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
    }

    private fun setupViews() {
        requireView().findViewById<ImageView>(R.id.ic_back)
            .setOnClickListener {
                router.back()
            }
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        // The null check makes a repeated lazyLoad reuse the adapter, which was built on the child
        // fragment manager, instead of building a second one.
        if(pageAdapter == null) {
            pageAdapter = AlbumPageAdapter(childFragmentManager, titles)
        }
        viewPager.adapter = pageAdapter
        val tabLayout = requireView().findViewById<SlidingTabLayout>(R.id.tab)
        tabLayout.setViewPager(viewPager)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_album, container,false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.let {
            if (it is BaseActivity) {
                it.initImmersionBar(false)
            }
        }
    }

    override fun lazyLoad() {
        super.lazyLoad()
        setupViews()
    }
}
