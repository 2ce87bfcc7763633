package com.zm.module.clean.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zm.module.clean.component.AlbumChildFragment

/** The album page's tabs: the cleaning advice (screenshots, old photos), then the other albums. */
class AlbumPageAdapter(fm: FragmentManager, private val titles: List<String>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = AlbumChildFragment.newInstance(position)

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
