// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout
// fragment_news.xml (used by NewsFragment). As with the plugin, each one looks the view up in the
// fragment's view, is null while the fragment has no view, and has a platform type (from
// Class.cast), so callers may use it with or without a safe call.
package kotlinx.android.synthetic.main.fragment_news

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jy.cleanswift.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

val Fragment.ic_back get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.ic_back))
val Fragment.recyclerView get() = RecyclerView::class.java.cast(view?.findViewById<View>(R.id.recyclerView))
val Fragment.refreshView get() = SmartRefreshLayout::class.java.cast(view?.findViewById<View>(R.id.refreshView))
val Fragment.title get() = TextView::class.java.cast(view?.findViewById<View>(R.id.title))
val Fragment.tv_countDown get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_countDown))
