package com.zm.common.router

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * A service found by its route path (ARouter provider).
 */
interface KueRouterService : IProvider
