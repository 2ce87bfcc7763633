// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout
// fragment_garbagedetail.xml (used by GarbageDetailFragment). As with the plugin, each one looks the view up in the
// fragment's view, is null while the fragment has no view, and has a platform type (from
// Class.cast), so callers may use it with or without a safe call.
package kotlinx.android.synthetic.main.fragment_garbagedetail

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.jy.cleanswift.R

val Fragment.fl_content get() = FrameLayout::class.java.cast(view?.findViewById<View>(R.id.fl_content))
val Fragment.toolbar get() = Toolbar::class.java.cast(view?.findViewById<View>(R.id.toolbar))
val Fragment.tv_doClean get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_doClean))
