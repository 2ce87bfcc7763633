/*
 * Wraps the app's HTTP calls for the cleaning module and turns responses into entities through the
 * configs helpers on Kue.kue.http. The ad-scene strategy call returns nothing: it logs request
 * events to ActionLogSender and BigDataReportV2, then writes either the server's strategy or a
 * local fallback list into adSp. The news menu and widget check calls return a LiveData at once
 * and post the parsed entity into it later, or null on failure. The activity and task calls set
 * synch = true and hand back the parsed list directly.
 */
package com.zm.module.clean.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.Kue
import com.zm.module.clean.data.NewsNaviBarEntity
import com.zm.module.clean.data.TaskEntity
import com.zm.module.clean.data.WidgetCheckEntity
import configs.responseCode
import configs.http
import configs.adSp
import configs.toEntity
import configs.toEntityList
import data.ActivityEntity
import data.AdStrategyEntity
import data.Strategy
import reporting.EventTracker.ActionLogSender
import utils.AdSceneMapper

object CleanRepository {

    /**
     * The result is cached in adSp under the scene string itself. A non-zero code or a parse
     * exception stores the getAdStrategy(times) fallback instead, so every handled response leaves
     * a strategy under that key.
     */
    fun getAdSceneStrategy(scene: String, times: Int) {
        // Both trackers get a request event before the call is sent, each under its own name
        // derived from the scene.
        ActionLogSender.send("user_action", listOf(AdSceneMapper.eventName(scene), "request","null","null"))
        BigDataReportV2.report(AdSceneMapper.reportName(scene), "rq")
        Kue.kue.http.request {
            url = "/ad_action/strategy"
            // The same times value goes out as cnt and also picks the fallback list if the
            // response is rejected or can't be parsed.
            data = mapOf("sence" to scene, "cnt" to times)
            synch = false
            // Only a success callback is registered, so adSp is written only from inside it.
            onSuccess {
                try {
                    if (it.responseCode != 0) {
                        ActionLogSender.send("user_action", listOf(AdSceneMapper.eventName(scene), "request_fail","null","null"))
                        BigDataReportV2.report(AdSceneMapper.reportName(scene), "rq_f")
                        val edit = Kue.kue.adSp.edit()
                        edit.putString(scene, Gson().toJson(getAdStrategy(times)))
                        edit.apply()
                    } else {
                        val entity: AdStrategyEntity = it.toEntity(AdStrategyEntity::class.java)
                        val edit = Kue.kue.adSp.edit()
                        edit.putString(scene, Gson().toJson(entity))
                        edit.apply()
                        ActionLogSender.send("user_action", listOf(AdSceneMapper.eventName(scene), "request_success","null","null"))
                        BigDataReportV2.report(AdSceneMapper.reportName(scene), "rq_s")
                    }
                } catch (th: Exception) {
                    ActionLogSender.send("user_action", listOf(AdSceneMapper.eventName(scene), "request_fail","null","null"))
                    BigDataReportV2.report(AdSceneMapper.reportName(scene), "rq_f")
                    th.printStackTrace()
                    val edit = Kue.kue.adSp.edit()
                    edit.putString(scene, Gson().toJson(getAdStrategy(times)))
                    edit.apply()
                }
            }
        }
    }

    // Local fallback strategy stored when the server request fails
    private fun getAdStrategy(times: Int): AdStrategyEntity {
        val list: MutableList<Strategy>
        // For times = 2, the fallback holds two entries, ("ql_sjss_chaping", 3, 100) and
        // ("ql_sjss_dialog", 1, 100). Any value other than 1, 2 or 3, such as 0, falls through to
        // an empty list.
        when (times) {
            1 -> {
                val arrayList = ArrayList<Strategy>()
                arrayList.add(Strategy("ql_sjss_video", 6, 100))
                return AdStrategyEntity(arrayList, "1.0.0")
            }
            2 -> {
                val arrayList = ArrayList<Strategy>()
                arrayList.add(Strategy("ql_sjss_chaping", 3, 100))
                arrayList.add(Strategy("ql_sjss_dialog", 1, 100))
                return AdStrategyEntity(arrayList, "1.0.0")
            }
            3 -> {
                return AdStrategyEntity(arrayListOf(
                    Strategy("ql_sjss_qp_video", 2, 100),
                    Strategy("ql_sjss_dialog", 1, 100),
                    Strategy("ql_sjss_chaping", 3, 100)
                ), "1.0.0")
            }
            else -> list = ArrayList<Strategy>()
        }
        // This is reached only from the else branch, so it always stores an empty strategy list
        // with version "1.0.0".
        return AdStrategyEntity(list, "1.0.0")
    }

    fun getNewsNavi(qid: String): LiveData<List<NewsNaviBarEntity>> {
        // The LiveData is returned before the request finishes. Observers get the menu list later,
        // or null if parsing fails or onError fires, even though the type parameter is non-null.
        val liveData = MutableLiveData<List<NewsNaviBarEntity>>()
        Kue.kue.http.request {
            url = "/news/getMenu"
            onSuccess {
                try {
                    liveData.postValue(it.toEntityList<NewsNaviBarEntity>(NewsNaviBarEntity::class.java))
                } catch (th: Exception) {
                    liveData.postValue(null)
                }
            }
            onError {
                liveData.postValue(null)
            }
        }
        return liveData
    }

    /**
     * Any parse exception is swallowed, so a null result means either no response or a response
     * that could not be read as a list.
     */
    fun getActivityList(): MutableList<ActivityEntity>? {
        val response = Kue.kue.http.execute {
            url = "/homePage/getActivityList"
            synch = true
        }
        if (response != null) {
            try {
                return response.toEntityList<ActivityEntity>(ActivityEntity::class.java)
            } catch (e: Exception) {
            }
        }
        return null
    }

    /**
     * This works like getNewsNavi: the value arrives later by postValue, and both failure paths
     * post null.
     */
    fun getWidgetCheck(): LiveData<WidgetCheckEntity> {
        val liveData = MutableLiveData<WidgetCheckEntity>()
        Kue.kue.http.request {
            url = "/appwidgt"
            onSuccess {
                try {
                    liveData.postValue(it.toEntity<WidgetCheckEntity>(WidgetCheckEntity::class.java))
                } catch (th: Exception) {
                    liveData.postValue(null)
                }
            }
            onError {
                liveData.postValue(null)
            }
        }
        return liveData
    }

    /**
     * The safe call gives null when the request returns null. Unlike getActivityList, parse
     * exceptions are not caught here and reach the caller.
     */
    fun getTasks(): MutableList<TaskEntity>? {
        return Kue.kue.http.request {
            url = "/bddTask/getTasks"
            synch = true
        }?.toEntityList<TaskEntity>(TaskEntity::class.java)
    }


}
