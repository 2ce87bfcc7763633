/*
 * Wraps the app's server calls and the local storage of their results in one singleton. Each call
 * goes through kue.http.request with a url, an optional data map and onSuccess/onError callbacks,
 * and most treat a response code of 0 as success. Results are stored in three places: settings in
 * Constants.appSettings, ad strategies as JSON in kue.adSp keyed by scene, and push IDs in
 * kue.preferences. Callers that need an answer get a LiveData that is filled later through
 * postValue, except postCompetitor, which asks for a synchronous response and parses it in place.
 */
package com.zm.clean.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zm.clean.data.NavTabEntity
import com.zm.clean.datareport.BigDataReportV2
import com.zm.common.Kue.Companion.kue

import configs.Constants
import configs.adSp
import configs.http
import configs.toEntity
import configs.responseCode
import configs.preferences

import reporting.EventTracker

import data.AdStrategyEntity
import data.DefaultConfigEntity
import data.HuaweiSwitchEntity
import data.Strategy

import java.net.NetworkInterface

import org.json.JSONObject

import timber.log.Timber

import utils.AdSceneMapper
import utils.toMap

object MainRepository {


    /**
     * Stores the kaiping delay and laji values only when the response code is 0; parse and request
     * errors are only printed, so the stored settings keep their previous values.
     */
    fun getAppDefaultConfig() {
        kue.http.request {
            url = "/default/app_config"
            synch = false
            onSuccess {
                try {
                    if (responseCode(it) == 0) {
                        val entity =
                            toEntity(it, DefaultConfigEntity::class.java)
                        Constants.appSettings.saveKaipingDelay(entity.kaiping.delay)
                        Constants.appSettings.saveLaji(entity.laji)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            onError {
                it.printStackTrace()
            }
        }

    }




    /**
     * Builds the local strategy used when the server's strategy for a scene cannot be used; times
     * selects the set, e.g. times = 2 yields ql_sjss_chaping and ql_sjss_dialog, all tagged
     * "1.0.0".
     */
    private fun buildStrategy(times: Int): AdStrategyEntity {
        return when (times) {
            1 -> {
                AdStrategyEntity(
                    arrayOf(
                        Strategy("ql_sjss_video", 6, 100),
                    ).toList(), "1.0.0"
                )
            }
            2 -> {
                AdStrategyEntity(
                    arrayOf(
                        Strategy("ql_sjss_chaping", 3, 100),
                        Strategy("ql_sjss_dialog", 1, 100)
                    ).toList(), "1.0.0"
                )
            }
            3 -> {
                AdStrategyEntity(
                    arrayOf(
                        Strategy("ql_sjss_qp_video", 2, 100),
                        Strategy("ql_sjss_dialog", 1, 100),
                        Strategy("ql_sjss_chaping", 3, 100),
                    ).toList(), "1.0.0"
                )
            }
            else -> {
                // Any times outside 1..3, such as 0, gets an empty strategy list, so the scene key
                // is still written but holds no entries.
                AdStrategyEntity(arrayListOf(), "1.0.0")
            }
        }

    }


    // MAC address of wlan0; falls back to the placeholder address when it cannot be read
    private fun getMacAddress(): String {
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            for (nif in networkInterfaces) {
                // Only the wlan0 interface is read; if no interface has that name, the loop ends
                // and the placeholder is returned.
                if (!nif.name.equals("wlan0", ignoreCase = true)) continue
                val macBytes = nif.hardwareAddress ?: return ""
                val builder = StringBuilder()
                for (b in macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon; a negative byte
                    // such as -1 is formatted as FF, so six bytes give 18 characters.
                    builder.append(String.format("%02X:", b))
                }
                if (builder.isNotEmpty()) {
                    // Drops the trailing colon, leaving the usual 17-character form.
                    builder.deleteCharAt(builder.length - 1)
                }
                return builder.toString()
            }
        } catch (e: Exception) {
        }
        return "02:00:00:00:00:00"
    }


    /**
     * Reports a request event for the scene, then fetches that scene's ad strategy and stores it
     * as JSON under the scene name in kue.adSp. A nonzero code or an exception while handling the
     * response writes buildStrategy(times) instead, so a handled response leaves either the server
     * strategy or the local one. No onError is set here, so a failed request leaves the stored
     * value as it was.
     */
    fun getAdSceneStrategy(scene: String, times: Int) {
        EventTracker.ActionLogSender.send(
            "user_action",
            arrayOf(AdSceneMapper.eventName(scene), "request", "null", "null").toList()
        )
        BigDataReportV2.report(AdSceneMapper.reportName(scene), "rq")
        kue.http.request {
            url = "/ad_action/strategy"
            // The request key is spelled sence; cnt sends the same times value that picks the
            // local strategy.
            data = mapOf(
                "sence" to scene,
                "cnt" to times
            )
            synch = false
            onSuccess {
                try {
                    if (responseCode(it) == 0) {
                        val entitys =
                            toEntity(it, AdStrategyEntity::class.java)
                        // The parsed entity is serialised again with Gson rather than storing the
                        // raw body, so readers of kue.adSp get the AdStrategyEntity shape.
                        val editor = kue.adSp.edit()
                        editor.putString(
                            scene,
                            Gson().toJson(entitys)
                        )
                        editor.apply()
                        EventTracker.ActionLogSender.send(
                            "user_action",
                            arrayOf(AdSceneMapper.eventName(scene), "request_success", "null", "null").toList()
                        )
                        BigDataReportV2.report(AdSceneMapper.reportName(scene), "rq_s")
                    } else {
                        EventTracker.ActionLogSender.send(
                            "user_action",
                            arrayOf(AdSceneMapper.eventName(scene), "request_fail", "null", "null").toList()
                        )
                        BigDataReportV2.report(AdSceneMapper.reportName(scene), "rq_f")
                        val editor = kue.adSp.edit()
                        editor.putString(
                            scene,
                            Gson().toJson(buildStrategy(times))
                        )
                        editor.apply()
                    }
                } catch (e: Exception) {
                    // Parse failures are reported as request_fail, the same as a nonzero code, and
                    // are followed by the same local strategy.
                    EventTracker.ActionLogSender.send(
                        "user_action",
                        arrayOf(AdSceneMapper.eventName(scene), "request_fail", "null", "null").toList()
                    )
                    BigDataReportV2.report(AdSceneMapper.reportName(scene), "rq_f")
                    e.printStackTrace()
                    val editor = kue.adSp.edit()
                    editor.putString(
                        scene,
                        Gson().toJson(buildStrategy(times))
                    )
                    editor.apply()
                }
            }
        }
    }



    fun uploadJiGuangCID(jiguang_cid: String) {
        Timber.tag("uploadJiGuangCID").d("jiguang_cid:  $jiguang_cid")
        // A missing entry reads as empty, so any non-empty new ID differs from it and gets
        // uploaded.
        val lastCid = kue.preferences.getString("JG_CID", "") ?: ""
        //对比jcid 如果不相等上报jcid到后台
        if (lastCid != jiguang_cid) {
            kue.http.request {
                url = "/push/JiguangCidUpload"
                data = mapOf(
                    "jiguang_cid" to jiguang_cid,
                )
                onSuccess {
                    val editor = kue.preferences.edit()
                    // JG_CID changes only in onSuccess, so after an error the next call with the
                    // same ID still differs from the stored one and uploads again.
                    editor.putString("JG_CID", jiguang_cid)
                    editor.apply()
                    Timber.tag("uploadJiGuangCID")
                        .d("onReceiveClientId -> Jcid上报成功$jiguang_cid")
                }
                onError {
                    Timber.tag("uploadJiGuangCID")
                        .d("onReceiveClientId -> Jclientid = 为空")
                }
            }
        }
    }

    /**
     * Returns an empty LiveData at once; it later receives true only when the parsed state equals
     * "1", and false on a parse or request error.
     */
    fun getJGSwitch(): LiveData<Boolean> {
        var data = MutableLiveData<Boolean>()
        kue.http.request {
            url = "/push/aurora_state"
            synch = false
            onSuccess {
                try {
                    val entity =
                        toEntity(it, HuaweiSwitchEntity::class.java)
                    data.postValue(entity.state == "1")
                } catch (e: Exception) {
                    data.postValue(false)
                }
            }
            onError {
                data.postValue(false)
            }
        }
        return data
    }
    /**
     * Sends udi together with each vendor push ID found in preferences; IDs that are missing or
     * empty are left out, so with none stored only udi is sent. The outcome is only logged.
     */
    fun uploadCID() {
        val jsonObject = mutableMapOf(
            "udi" to Constants.appSettings.udi(),
        )
        var getuiCID = kue.preferences.getString("GETUI_CID", "") ?: ""
        if (getuiCID.isNotEmpty()) {
            jsonObject.put("getui_cid", getuiCID)
            Timber.tag("uploadCID").d("getui_cid:$getuiCID")
        }
        var OPPOCID = kue.preferences.getString("OPPO_CID", "") ?: ""
        if (OPPOCID.isNotEmpty()) {
            jsonObject.put("oppo_cid", OPPOCID)
            Timber.tag("uploadCID").d("oppo_cid:$OPPOCID")
        }
        var VIVOCID = kue.preferences.getString("VIVO_CID", "") ?: ""
        if (VIVOCID.isNotEmpty()) {
            jsonObject.put("vivo_cid", VIVOCID)
            Timber.tag("uploadCID").d("vivo_cid:$VIVOCID")
        }
        var HUAWEICID = kue.preferences.getString("HUAWEI_CID", "") ?: ""
        if (HUAWEICID.isNotEmpty()) {
            jsonObject.put("huawei_cid", HUAWEICID)
            Timber.tag("uploadCID").d("huawei_cid:$HUAWEICID")
        }
        var XMCID = kue.preferences.getString("XM_CID", "") ?: ""
        if (XMCID.isNotEmpty()) {
            jsonObject.put("xm_cid", XMCID)
            Timber.tag("uploadCID").d("xm_cid:$XMCID")
        }
        kue.http.request {
            url = "/push/cid_upload"
            data = jsonObject
            onSuccess {
                Timber.tag("uploadCID").d("onReceiveClientId -> cid上报成功")
            }
            onError {
                Timber.tag("uploadCID")
                    .d("onReceiveClientId -> clientid = 为空")
            }
        }


    }

    /**
     * Posts true only when the refresh response code is 0; nothing from the response body is read
     * here.
     */
    fun getToken(): LiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        kue.http.request {
            url = "/refresh"
            onSuccess {
                data.postValue(responseCode(it) == 0)
            }
            onError {
                data.postValue(false)
            }
        }
        return data
    }

    /**
     * Reads the cached nav-tab JSON from appSettings; parseNavTabs throws on malformed text or a
     * missing data field, and that exception reaches the caller.
     */
    fun getNavTabs(): List<NavTabEntity>? {
        val kbhy = Constants.appSettings.getNavTabJson()
        return parseNavTabs(kbhy)
    }

    fun parseNavTabs(str: String): List<NavTabEntity> {
        val type = object : TypeToken<List<NavTabEntity>>() {}.type
        // Only the data element becomes the list, e.g. {"data":[{...},{...}]} yields two
        // NavTabEntity objects.
        val data = JSONObject(str).get("data").toString()
        return Gson().fromJson(data, type)
    }

    /**
     * Sends the app version and qid, and returns the data object as a map; the result is null when
     * there is no response, the code is nonzero, data is absent or blank, or parsing fails.
     */
    fun postCompetitor(): Map<String, Any>? {
        val response = kue.http.request {
            url = "/jinpin"
            synch = true
            data = mapOf(
                "ver" to Constants.appVersion,
                "qid" to Constants.appSettings.qid()
            )
        }
        if (response != null && responseCode(response) == 0) {
            try {
                val jsonObject = JSONObject(response.body())
                if (jsonObject.has("data")) {
                    val dataStr = jsonObject.getString("data")
                    if (!dataStr.isNullOrBlank() && dataStr.isNotEmpty()) {
                        // getString returns a nested object as text as well, so the text is parsed
                        // again into a JSONObject before toMap converts it.
                        return toMap(JSONObject(dataStr))
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        return null
    }


}
