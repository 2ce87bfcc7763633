/*
 * Click listener that only dismisses the dialog it was built with.
 */
package com.zm.module.mine.component

import android.app.Dialog
import android.view.View

class CancelListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
