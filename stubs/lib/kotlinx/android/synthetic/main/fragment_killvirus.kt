// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout
// fragment_killvirus.xml (used by KillVirusFragment). As with the plugin, each one looks the view up in the
// fragment's view, is null while the fragment has no view, and has a platform type (from
// Class.cast), so callers may use it with or without a safe call.
package kotlinx.android.synthetic.main.fragment_killvirus

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.jy.cleanswift.R
import com.zm.module.clean.view.KillVirusItemStatusView

val Fragment.itemStatusView get() = KillVirusItemStatusView::class.java.cast(view?.findViewById<View>(R.id.itemStatusView))
val Fragment.iv_bottom_net get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.iv_bottom_net))
val Fragment.iv_bottom_net_status get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.iv_bottom_net_status))
val Fragment.iv_bottom_private get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.iv_bottom_private))
val Fragment.iv_bottom_private_status get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.iv_bottom_private_status))
val Fragment.iv_bottom_virus get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.iv_bottom_virus))
val Fragment.iv_bottom_virus_status get() = ImageView::class.java.cast(view?.findViewById<View>(R.id.iv_bottom_virus_status))
val Fragment.ll_bottom_net_status get() = LinearLayout::class.java.cast(view?.findViewById<View>(R.id.ll_bottom_net_status))
val Fragment.ll_bottom_private_status get() = LinearLayout::class.java.cast(view?.findViewById<View>(R.id.ll_bottom_private_status))
val Fragment.lottie_scan get() = LottieAnimationView::class.java.cast(view?.findViewById<View>(R.id.lottie_scan))
val Fragment.name_toolbar get() = TextView::class.java.cast(view?.findViewById<View>(R.id.name_toolbar))
val Fragment.root_view get() = LinearLayout::class.java.cast(view?.findViewById<View>(R.id.root_view))
val Fragment.toolbar get() = Toolbar::class.java.cast(view?.findViewById<View>(R.id.toolbar))
val Fragment.tv_bottom_net_status get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_bottom_net_status))
val Fragment.tv_bottom_private_status get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_bottom_private_status))
val Fragment.tv_percent_kill get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_percent_kill))
val Fragment.tv_title_desc get() = TextView::class.java.cast(view?.findViewById<View>(R.id.tv_title_desc))
