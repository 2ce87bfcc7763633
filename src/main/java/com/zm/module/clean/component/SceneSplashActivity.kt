package com.zm.module.clean.component

import android.app.Activity
import android.os.Bundle
import repository.AdRepository

/**
 * The full-screen splash ad of a result-page strategy step (extra sspName). No ad SDK is linked
 * (AdRepository finds no ad), so it closes at once and the result page goes on to the next step.
 */
class SceneSplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sspName = intent.getStringExtra("sspName") ?: ""
        if (!AdRepository.loadAd(sspName)) {
            AdRepository.closeAd(sspName)
            setResult(RESULT_OK)
            finish()
        }
    }
}
