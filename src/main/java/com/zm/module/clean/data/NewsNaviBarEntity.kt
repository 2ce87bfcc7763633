package com.zm.module.clean.data

/** A channel of the news menu (/news/getMenu). */
class NewsNaviBarEntity
