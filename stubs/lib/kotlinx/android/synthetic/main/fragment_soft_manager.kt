// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout
// fragment_soft_manager.xml (used by SoftManagerFragment). As with the plugin, each one looks the view up in the
// fragment's view, is null while the fragment has no view, and has a platform type (from
// Class.cast), so callers may use it with or without a safe call.
package kotlinx.android.synthetic.main.fragment_soft_manager

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jy.cleanswift.R

val Fragment.delete_btn get() = TextView::class.java.cast(view?.findViewById<View>(R.id.delete_btn))
val Fragment.ic_back get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.ic_back))
val Fragment.recyclerView get() = RecyclerView::class.java.cast(view?.findViewById<View>(R.id.recyclerView))
val Fragment.tv_available_space get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_available_space))
val Fragment.tv_used_space get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_used_space))
