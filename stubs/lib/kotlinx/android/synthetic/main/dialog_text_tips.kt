// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout
// dialog_text_tips.xml (used by TextTipsDialog). As with the plugin, each one looks the view up in the
// fragment's view, is null while the fragment has no view, and has a platform type (from
// Class.cast), so callers may use it with or without a safe call.
package kotlinx.android.synthetic.main.dialog_text_tips

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jy.cleanswift.R

val Fragment.img_close get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.img_close))
val Fragment.tv_cancel get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_cancel))
val Fragment.tv_content get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_content))
val Fragment.tv_repair get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_repair))
val Fragment.tv_title get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_title))
