/*
 * Maps each tab position to a fragment: 0 goes to the picture list, 1 to the video list, and every
 * later position to the file list, which also receives its position. The number of tabs comes from
 * titles.
 */
package com.zm.module.clean.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zm.module.clean.component.QQWeChatFileChildFragment
import com.zm.module.clean.component.QQWeChatPicChildFragment
import com.zm.module.clean.component.VideoDetailFragment

/**
 * The QQ/WeChat page's tabs: pictures, videos, voice, other files. [type] is 19 for WeChat, else QQ.
 */
class QQWeChatPageAdapter(fm: FragmentManager, private val type: Int, private val titles: List<String>) :
    FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> QQWeChatPicChildFragment.newInstance(type, position)
        // The video fragment has its own constants: type 19 maps to WECHAT_TYPE, and any other
        // value maps to QQ_TYPE.
        1 -> VideoDetailFragment.newInstance(if (type == 19) VideoDetailFragment.WECHAT_TYPE else VideoDetailFragment.QQ_TYPE)
        else -> QQWeChatFileChildFragment.newInstance(type, position)
    }

    /**
     * With 4 titles, positions 2 and 3 both reach QQWeChatFileChildFragment.
     */
    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
