// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout
// fragment_album_child.xml (used by AlbumChildFragment). As with the plugin, each one looks the view up in the
// fragment's view, is null while the fragment has no view, and has a platform type (from
// Class.cast), so callers may use it with or without a safe call.
package kotlinx.android.synthetic.main.fragment_album_child

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jy.cleanswift.R

val Fragment.advice_layout get() = NestedScrollView::class.java.cast(view?.findViewById<View>(R.id.advice_layout))
val Fragment.album_recyclerView get() = RecyclerView::class.java.cast(view?.findViewById<View>(R.id.album_recyclerView))
val Fragment.old_img1 get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.old_img1))
val Fragment.old_img2 get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.old_img2))
val Fragment.old_img3 get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.old_img3))
val Fragment.old_img4 get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.old_img4))
val Fragment.old_layout get() = LinearLayout::class.java.cast(view?.findViewById<View>(R.id.old_layout))
val Fragment.old_size get() = TextView::class.java.cast(view?.findViewById<View>(R.id.old_size))
val Fragment.old_text4 get() = TextView::class.java.cast(view?.findViewById<View>(R.id.old_text4))
val Fragment.screenshot_content get() = TextView::class.java.cast(view?.findViewById<View>(R.id.screenshot_content))
val Fragment.screenshot_img1 get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.screenshot_img1))
val Fragment.screenshot_img2 get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.screenshot_img2))
val Fragment.screenshot_img3 get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.screenshot_img3))
val Fragment.screenshot_img4 get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.screenshot_img4))
val Fragment.screenshot_layout get() = LinearLayout::class.java.cast(view?.findViewById<View>(R.id.screenshot_layout))
val Fragment.screenshot_size get() = TextView::class.java.cast(view?.findViewById<View>(R.id.screenshot_size))
val Fragment.screenshot_text4 get() = TextView::class.java.cast(view?.findViewById<View>(R.id.screenshot_text4))
