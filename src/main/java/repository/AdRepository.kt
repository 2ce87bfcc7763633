// Stand-in for the ad SDK, which is not rebuilt here: every load finds no ad, so the flows that wait
// for an ad go on as after a closed one.
package repository

import com.zm.common.util.LogUtils2

/**
 * Ads by scene.
 */
object AdRepository {
    /** Asks for the scene's ad; returns whether one is ready (never, here). */
    fun loadAd(scene: String): Boolean {
        LogUtils2.tag("AdRepository").d("no ad for $scene")
        return false
    }

    fun closeAd(scene: String) {
        LogUtils2.tag("AdRepository").d("close $scene")
    }
}
