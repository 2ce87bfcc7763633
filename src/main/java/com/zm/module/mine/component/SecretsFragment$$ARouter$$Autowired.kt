/*
 * Fills SecretsFragment.url from the fragment's arguments under the key "url", and keeps the
 * existing value when that key is absent.
 */
package com.zm.module.mine.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SecretsFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as SecretsFragment
        // arguments!! throws if the fragment was created without an arguments bundle.
        substitute.url = substitute.arguments!!.getString("url") ?: substitute.url
    }
}
