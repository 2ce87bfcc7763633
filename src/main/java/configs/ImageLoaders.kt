package configs

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File

/** Shows the picture at [url] in [view], at [size] pixels square, with [placeholder] while loading and [error] on failure. */
fun loadUrlImage(view: ImageView, url: String?, placeholder: Drawable?, error: Drawable?, size: Int) {
    Glide.with(view).load(url)
        .apply(RequestOptions().override(size, size).placeholder(placeholder).error(error))
        .into(view)
}

/** Shows the drawable [resId] in [view]. */
fun loadResImage(view: ImageView, resId: Int) {
    Glide.with(view).load(resId).into(view)
}

/** Shows the picture at [path]: a file on the device or a web address. */
fun ImageView.loadImage(path: String) {
    Glide.with(this).load(if (path.startsWith("http")) path else File(path)).into(this)
}
