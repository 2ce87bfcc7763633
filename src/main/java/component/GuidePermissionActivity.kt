package component

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zm.libSettings.R

/**
 * Shown over the system page where a permission is granted (codes as PermissionChecker: 0 show over
 * other apps, 1 usage access, 2 notification access): tells the user which switch to turn on; a tap
 * closes it.
 */
class GuidePermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide_permission)
        val names = resources.getStringArray(R.array.guide_permission_names)
        val code = intent.getIntExtra(EXTRA_CODE, 0).coerceIn(0, names.size - 1)
        findViewById<TextView>(R.id.tv_guide).text =
            getString(R.string.guide_permission, applicationInfo.loadLabel(packageManager), names[code])
        findViewById<android.view.View>(R.id.layout_guide).setOnClickListener { finish() }
    }

    companion object {
        private const val EXTRA_CODE = "code"

        @JvmStatic
        fun start(activity: Activity?, code: Int) {
            activity?.startActivity(Intent(activity, GuidePermissionActivity::class.java).putExtra(EXTRA_CODE, code))
        }
    }
}
