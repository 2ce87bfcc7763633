/*
 * Copies ARouter route arguments into a PreViewPicFragment by reading the int keys index,
 * parentIndex and sceneType from its arguments Bundle.
 */
package com.zm.module.clean.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PreViewPicFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        // The serialization service is looked up, but only int extras are read below.
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The fragment must have its arguments set before inject runs; each !! throws when they
        // are null.
        val substitute = target as PreViewPicFragment
        // A missing key keeps the field's own value (0).
        substitute.index = substitute.arguments!!.getInt("index", substitute.index)
        substitute.parentIndex = substitute.arguments!!.getInt("parentIndex", substitute.parentIndex)
        substitute.sceneType = substitute.arguments!!.getInt("sceneType", substitute.sceneType)
    }
}
