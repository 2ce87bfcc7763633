package repository

import com.zm.common.util.LogUtils2

/**
 * Ads by scene. No ad SDK is linked in this build (a stand-in): every load finds no ad.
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
