package com.zm.module.clean.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import com.zm.module.clean.data.AdViewEntity
import com.zm.module.clean.data.NewsAdBaseEntity
import com.zm.module.clean.data.NewsListEntity

/** The news list: news items (title and source) and, between them, ad places (empty: no ad SDK is linked). */
class NewsAdapter : BaseMultiItemQuickAdapter<NewsAdBaseEntity, BaseViewHolder>() {
    init {
        addItemType(NewsListEntity.TYPE, R.layout.item_news)
        addItemType(AdViewEntity.TYPE, R.layout.item_news_ad)
    }

    override fun convert(holder: BaseViewHolder, item: NewsAdBaseEntity) {
        if (item is NewsListEntity) {
            holder.setText(R.id.tv_news_title, item.title).setText(R.id.tv_news_source, item.source)
        }
    }
}
