/*
 * Feedback form screen where the user writes text and an optional contact, attaches one photo and
 * submits through FeedBackEditViewModel. Tapping the image opens a bottom dialog whose listeners
 * either launch the picker, clear the photo or cancel. The picker's result comes back through
 * onActivityResult and is handed to the view model for upload. The view model then reports through
 * its observed data: action 1 shows the uploaded image and stores its URL in imageUrl, and action
 * 2 leaves the screen. imageUrl is the state shared by the dialog, the clear listener and the
 * submit button.
 */
package com.zm.module.mine.component

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.loader.ImageLoader
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.module.mine.R
import com.zm.module.mine.viewmodel.FeedBackEditViewModel

import configs.loadImage

import java.io.File

@Route(path = "/module_mine/index/feedback_send")
class SendFeedBackFragment: BaseFragment() {

    private lateinit var imagePicker: ImagePicker

    private lateinit var viewModel: FeedBackEditViewModel

    /**
     * An empty value means no photo is attached. It is set on upload, cleared by
     * ClearPhotoListener, and passed unchanged to submit.
     */
    var imageUrl = ""

    /**
     * Configures the shared picker singleton for one uncropped image with a camera tile. It must
     * run before PickPhotoListener opens ImageGridActivity.
     */
    private fun initImagePicker(){
        imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())   //设置图片加载器
        imagePicker.setMultiMode(false)
        imagePicker.setCrop(false)
        imagePicker.setShowCamera(true)
        imagePicker.setSaveRectangle(false)
    }

    private fun initViewModel(){
        viewModel = ViewModelProviders.of(this).get(FeedBackEditViewModel::class.java)
        // Only actions 1 and 2 are handled. Any other value is ignored.
        viewModel.feedBackEditData().observe(this, Observer {
            if (it.action == 1) {
                // The local path is used for display, while the URL is kept for submit.
                requireView().findViewById<ImageView>(R.id.image).loadImage(it.imgpath)
                imageUrl = it.imgUrl
            } else if (it.action == 2) {
                router.back()
            }
        })
    }

    /**
     * Does nothing when the fragment has no context.
     */
    fun showImageDialog() {
        context?.let {
            val dialog = Dialog(it)
            val inflate = LayoutInflater.from(it).inflate(R.layout.dialog_feedback_pic, null)
            dialog.setContentView(inflate)
            val window = dialog.window //得到dialog的window
            // When the window is null, fresh params are filled in, but the safe-call assignment
            // below never applies them.
            val params = window?.attributes ?: WindowManager.LayoutParams() //得到params
            params.width = ViewGroup.LayoutParams.MATCH_PARENT //设置宽
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT //设置高
            params.gravity = Gravity.BOTTOM //设置底部显示
            window?.attributes = params

            // The delete option stays hidden unless a photo has been attached.
            if (!TextUtils.isEmpty(imageUrl)) {
                inflate.findViewById<TextView>(R.id.delete_photo).apply {
                    visibility = View.VISIBLE
                    setOnClickListener(ClearPhotoListener(dialog,this@SendFeedBackFragment))
                }
            }

            inflate.findViewById<TextView>(R.id.choose_photo).setOnClickListener(PickPhotoListener(dialog,this))
            inflate.findViewById<TextView>(R.id.cancel).setOnClickListener(CancelListener(dialog))
            dialog.show()
        }
    }

    /**
     * The view model and picker are set up here. requireView is usable because onCreateView has
     * already returned the layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewModel()
        initImagePicker()

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            router.back()
        }

        requireView().findViewById<ImageView>(R.id.image).setOnClickListener {
            showImageDialog()
        }

        requireView().findViewById<TextView>(R.id.name_send).setOnClickListener {
            // Only the content field is required. Contact and imageUrl may be empty.
            if (requireView().findViewById<EditText>(R.id.content).text.isNotEmpty()){
                viewModel.submit(requireView().findViewById<EditText>(R.id.content).text.toString(),
                    requireView().findViewById<EditText>(R.id.contact).text.toString(),imageUrl)
            }else{
                showToast("您还未填写意见反馈内容")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_send_feedback, container, false)
    }

    /**
     * Loader the picker uses to draw thumbnails. Each path is loaded as a local file, with
     * default_image shown while loading and on error.
     */
    class GlideImageLoader : ImageLoader {
        override fun displayImagePreview(activity: Activity?, path: String?, imageView: ImageView?, width: Int, height: Int) {
            TODO("not implemented")
        }

        override fun displayImage(activity: Activity, path: String, imageView: ImageView, width: Int, height: Int) {
            val options = RequestOptions()
            options.error(R.drawable.default_image)
                .placeholder(R.drawable.default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(activity).load(Uri.fromFile(File(path))).apply(options).into(imageView)
        }

        override fun clearMemoryCache() {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results count only when the picker returns its item code. Other result codes, such as a
        // cancel, are silently ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 20) {
                try {
                    val images: ArrayList<ImageItem> =
                        (data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>)
                    // Multi mode is off, so only the first item is uploaded. A failed cast or an
                    // empty list is caught and logged.
                    viewModel.uploadImage(images[0])
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            } else {
                // Shown when data is null or the request code is not 20.
                Toast.makeText(BaseApplication.app, "没有数据", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
