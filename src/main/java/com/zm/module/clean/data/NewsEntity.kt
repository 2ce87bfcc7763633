package com.zm.module.clean.data

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A page of the news list (/news/getNewsList): its items and the request of the next page. */
class NewsEntity {
    var list: List<NewsListEntity>? = null
    var post_body: PostBody? = null
}

/** A row of the news list: a news item or an ad place. */
interface NewsAdBaseEntity : MultiItemEntity

/** A news item: its title, where it comes from and the address of its page. */
class NewsListEntity : NewsAdBaseEntity {
    var title: String = ""
    var source: String = ""
    var url: String = ""

    override val itemType: Int
        get() = TYPE

    companion object {
        const val TYPE = 0
    }
}

/** An ad place between news items. */
class AdViewEntity : NewsAdBaseEntity {
    override val itemType: Int
        get() = TYPE

    companion object {
        const val TYPE = 1
    }
}

/** The request of the next page as the server gives it: the channel (qid), its column, the page and its size. */
class PostBody {
    var qid: String = ""
    var column: String = ""
    var page: String = ""
    var size: String = ""
}
