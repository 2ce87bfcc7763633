package com.zm.module.clean.component.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zm.module.clean.component.FragmentDoc

/** The document page's tabs, one document type each, in the order of the titles (DOC, PDF, PPT, XLS, TXT). */
class ViewPage2Adapter(fm: FragmentManager, private val titles: List<String>) : FragmentPagerAdapter(fm) {
    private val types = listOf(FragmentDoc.TYPE_DOC, FragmentDoc.TYPE_PDF, FragmentDoc.TYPE_PPT, FragmentDoc.TYPE_XLS, FragmentDoc.TYPE_TXT)

    override fun getItem(position: Int): Fragment = FragmentDoc.newInstance(types[position])

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
