/*
 * Builds the video page's tabs. The number of titles sets the tab count, position 0 gets the
 * shooting list, and every other position gets the download list, so any extra title also shows
 * downloads.
 */
package com.zm.module.clean.component.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zm.module.clean.component.VideoDetailFragment

/** The video page's tabs: videos shot with the camera, then downloaded videos. */
class ViewPageVideoAdapter(fm: FragmentManager, private val titles: ArrayList<String>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment =
        VideoDetailFragment.newInstance(if (position == 0) VideoDetailFragment.SHOOT_TYPE else VideoDetailFragment.DOWNLOAD_TYPE)

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
