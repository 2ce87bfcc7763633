/*
 * Entry activity for launches from outside the app, such as pushes. While it lives it listens for
 * system-dialog-close broadcasts. It records the launch source in Constants.fromPage and saves the
 * ad scene for the given type unless one is already saved. It then forwards the push route to
 * mRouter2, or finishes if there is no route. onDestroy unregisters the receiver and clears
 * fromPage.
 */
package com.zm.clean

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import app.MyApplication
import com.zm.clean.receiver.HomeReceiver
import com.zm.clean.viewmodule.MainViewModel
import com.zm.common.BaseActivity2
import configs.Constants
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import utils.AdSceneMapper

class OutEnterActivity : BaseActivity2() {

    private val homeReceiver = HomeReceiver()

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        registerReceiver(homeReceiver, filter)
        val push = intent?.getStringExtra("push") ?: ""
        // -1 marks a missing type or index; only a non-negative type makes navigate carry type and
        // index as route arguments.
        val type = intent?.getIntExtra("type", -1) ?: -1
        val index = intent?.getIntExtra("index", -1) ?: -1
        if (!Constants.isSceneSaved) {
            // GlobalScope is not tied to this activity's lifecycle, so the save keeps running even
            // if the activity finishes right away.
            GlobalScope.launch {
                viewModel.saveScenes(listOf(AdSceneMapper.sceneOf(type)))
            }
        }

        Constants.fromPage = intent?.getStringExtra("from").orEmpty()

        // Only a push path containing "/module" is routed; an empty or other push closes the
        // activity immediately.
        if (push.contains("/module")) {
            mRouter2.setDelay(0L)
            if (type >= 0) {
                mRouter2.navigate(push, mapOf("type" to type, "index" to index))
            } else {
                mRouter2.navigate(push)
            }
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in onCreate, so the receiver lives exactly as long
        // as the activity.
        unregisterReceiver(homeReceiver)
        Constants.fromPage = ""
    }
}
