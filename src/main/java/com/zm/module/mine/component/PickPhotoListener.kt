/*
 * Click handler that opens the image picker's grid screen from the feedback fragment, then closes
 * the dialog.
 */
package com.zm.module.mine.component

import android.app.Dialog
import android.content.Intent
import android.view.View

import com.lzy.imagepicker.ui.ImageGridActivity

class PickPhotoListener(private val dialog: Dialog,private val fragment:SendFeedBackFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(fragment.context, ImageGridActivity::class.java)
        // Request code 20 must match the check in SendFeedBackFragment.onActivityResult, or the
        // picked image is ignored.
        fragment.startActivityForResult(intent, 20)
        dialog.dismiss()
    }
}
