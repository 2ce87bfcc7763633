/*
 * Injects the "url" argument into a TaskFragment: inject casts its target, reads the fragment's
 * arguments and keeps the fragment's own url when that key is absent.
 */
package com.zm.module.task.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `TaskFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // TaskPageFragment passes this cast as a TaskFragment subclass; any other target throws
        // ClassCastException.
        val substitute = target as com.zm.module.task.component.TaskFragment
        // A missing "url" key keeps the current value.
        substitute.url = substitute.arguments!!.getString("url") ?: substitute.url
    }
}
