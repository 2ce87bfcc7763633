// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout
// fragment_main.xml (used by MainFragment). As with the plugin, each one looks the view up in the
// fragment's view, is null while the fragment has no view, and has a platform type (from
// Class.cast), so callers may use it with or without a safe call.
package kotlinx.android.synthetic.main.fragment_main

import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jy.cleanswift.R

val Fragment.bottom_navigation get() = BottomNavigationView::class.java.cast(view?.findViewById<View>(R.id.bottom_navigation))
