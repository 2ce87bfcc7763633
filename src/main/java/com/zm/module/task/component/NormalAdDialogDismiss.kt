/*
 * Closes the shared normal ad dialog held by WVJBWebViewHelper.
 */
package com.zm.module.task.component

object NormalAdDialogDismiss: (()->Unit){
    override fun invoke() {
        WVJBWebViewHelper.normalAdDialog.close()
    }
}
