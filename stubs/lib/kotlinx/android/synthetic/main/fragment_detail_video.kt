// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout
// fragment_detail_video.xml (used by VideoDetailFragment). As with the plugin, each one looks the view up in the
// fragment's view, is null while the fragment has no view, and has a platform type (from
// Class.cast), so callers may use it with or without a safe call.
package kotlinx.android.synthetic.main.fragment_detail_video

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jy.cleanswift.R

val Fragment.iv_video_icon get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.iv_video_icon))
val Fragment.layout_loading get() = TextView::class.java.cast(view?.findViewById<View>(R.id.layout_loading))
val Fragment.layout_top get() = LinearLayout::class.java.cast(view?.findViewById<View>(R.id.layout_top))
val Fragment.mb_clear get() = TextView::class.java.cast(view?.findViewById<View>(R.id.mb_clear))
val Fragment.recyclerView_multimedia get() = RecyclerView::class.java.cast(view?.findViewById<View>(R.id.recyclerView_multimedia))
val Fragment.tv_filter get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_filter))
