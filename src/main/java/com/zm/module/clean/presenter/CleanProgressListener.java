/*
 * Callbacks for when a clean finishes and when the select-all state changes.
 */
package com.zm.module.clean.presenter;

public interface CleanProgressListener {
    // 清理完成
    void onCleanFinished();

    // 用户选中的状态变化
    void onCheckedChanged(boolean checkAll);
}
