/*
 * Fills SecretsActivity's url from the "url" extra of the intent that started it, when the
 * activity's fields are injected.
 */
package com.zm.module.mine.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SecretsActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as SecretsActivity
        // When the extra is absent, url keeps the value it already had instead of becoming null.
        substitute.url = substitute.intent.getStringExtra("url") ?: substitute.url
    }
}
