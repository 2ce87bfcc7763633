// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout
// fragment_video.xml (used by VideoFragment). As with the plugin, each one looks the view up in the
// fragment's view, is null while the fragment has no view, and has a platform type (from
// Class.cast), so callers may use it with or without a safe call.
package kotlinx.android.synthetic.main.fragment_video

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.jy.cleanswift.R

val Fragment.tl_main_video get() = SlidingTabLayout::class.java.cast(view?.findViewById<View>(R.id.tl_main_video))
val Fragment.top_name_toolbar get() = TextView::class.java.cast(view?.findViewById<View>(R.id.top_name_toolbar))
val Fragment.top_toolbar get() = Toolbar::class.java.cast(view?.findViewById<View>(R.id.top_toolbar))
val Fragment.viewPager get() = ViewPager::class.java.cast(view?.findViewById<View>(R.id.viewPager))
