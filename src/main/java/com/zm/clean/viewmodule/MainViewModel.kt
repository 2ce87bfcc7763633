package com.zm.clean.viewmodule

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zm.clean.data.NavTabEntity
import com.zm.clean.repository.MainRepository
import com.zm.common.Kue
import configs.Constants
import configs.http
import configs.preferences
import configs.responseCode
import org.json.JSONObject

/**
 * The main screen's data: the bottom tabs, the server switches and the ad scenes of this run.
 */
class MainViewModel : ViewModel() {

    val navTabs = MutableLiveData<List<NavTabEntity>?>()

    /** The store-review switch from the server, kept in Constants.huaweiSwitchState. */
    val huaweiSwitch: LiveData<Boolean> by lazy {
        MainRepository.getJGSwitch().also { it.observeForever { on -> Constants.huaweiSwitchState = on } }
    }

    val tokenSwitch: LiveData<Boolean> by lazy { MainRepository.getToken() }

    /** Loads the tabs from the server; without an answer, the stored (or the app's own) tabs. */
    fun loadNavTabs() {
        Kue.kue.http.request {
            url = "/nav/tabs"
            onSuccess {
                if (responseCode(it) == 0) {
                    Constants.appSettings.saveNavTabJson(JSONObject(it.body()).toString())
                }
                navTabs.postValue(MainRepository.getNavTabs())
            }
            onError { navTabs.postValue(MainRepository.getNavTabs()) }
        }
    }

    /** Sends the push ids kept on this phone to the server. */
    fun initPush() {
        MainRepository.uploadCID()
    }

    /** Each start saves the ad scenes anew. */
    fun resetRepository() {
        Constants.isSceneSaved = false
    }

    /** Keeps the server's list of competing apps. */
    fun loadCompetitorList(activity: Activity) {
        Thread {
            MainRepository.postCompetitor()?.let {
                Kue.kue.preferences().edit().putString("competitor_list", JSONObject(it).toString()).apply()
            }
        }.start()
    }

    /** Asks the server for the ad strategy of each scene (MainRepository keeps it by scene). */
    fun saveScenes(titles: List<String>) {
        titles.forEach { MainRepository.getAdSceneStrategy(it, 1) }
        Constants.isSceneSaved = true
    }
}
