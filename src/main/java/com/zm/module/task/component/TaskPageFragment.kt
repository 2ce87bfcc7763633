package com.zm.module.task.component

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * A page of the task centre opened by its address (route parameter "url"), such as a page the task
 * page opens: shown like the task tab, with the same bridge to the app.
 */
@Route(path = "/module_task/page")
class TaskPageFragment : TaskFragment()
