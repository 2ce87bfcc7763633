/*
 * Click handler for the feedback photo dialog that resets the fragment's image view to the camera
 * icon, empties its stored image URL and closes the dialog.
 */
package com.zm.module.mine.component

import android.app.Dialog
import android.view.View
import android.widget.ImageView

import com.zm.module.mine.R

class ClearPhotoListener(private val dialog: Dialog,private val fragment:SendFeedBackFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.requireView().findViewById<ImageView>(R.id.image).setImageResource(R.drawable.icon_camera)
        // With the URL empty, the next showImageDialog hides the delete option and a submit sends
        // no image.
        fragment.imageUrl = ""
        dialog.dismiss()
    }
}
