/*
 * A view model for a cleaning screen. It fills public LiveData fields from three sources: HTTP
 * requests made through http(Kue.kue).send, calls to CleanRepository, and FileCategoryHelper
 * queries run in GlobalScope coroutines. Results are delivered with postValue, so they can come
 * from background threads. The network loaders turn failures into null, false or -1, which lets
 * observers see a failed request. widgetCheck and naviBars stay empty until triggerWidgetCheck or
 * setNaviRowKey feeds their private trigger.
 */
package com.zm.module.clean.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.chad.library.adapter.base.entity.node.BaseNode
import com.zm.common.Kue
import com.zm.module.clean.data.NewsEntity
import com.zm.module.clean.data.NewsNaviBarEntity
import com.zm.module.clean.data.TaskEntity
import com.zm.module.clean.data.WidgetCheckEntity
import com.zm.module.clean.repository.CleanRepository

import configs.Constants
import configs.responseCode
import configs.http
import configs.toEntity

import data.ActivityEntity
import data.AllFileEntity
import data.CoinInfoEntity

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import utils.file.FileCategoryHelper

class CleanViewModel : ViewModel() {

    val activityData = MutableLiveData<List<ActivityEntity>>()
    val taskData = MutableLiveData<List<TaskEntity>>()
    /**
     * Only the act of setting this value matters, not the value itself. Each set restarts the
     * switchMap below and runs a new widget check.
     */
    private val widgetCheckTrigger = MutableLiveData<Int>()
    /**
     * The latest key is passed to CleanRepository.getNewsNavi to choose which navigation bars to
     * load.
     */
    private val naviRowKey = MutableLiveData<String>()

    val newsData = MutableLiveData<NewsEntity>()
    val finishTaskResult = MutableLiveData<Boolean>()
    val coinData = MutableLiveData<Int>()
    val countData = MutableLiveData<Int>()
    val screenShotData = MutableLiveData<List<AllFileEntity>>()

    val oldFileData = MutableLiveData<List<AllFileEntity>>()
    val albumData = MutableLiveData<MutableList<AllFileEntity>>()
    val imageTimeData = MutableLiveData<MutableList<BaseNode>>()
    val nodeData = MutableLiveData<List<BaseNode>?>()

    /**
     * switchMap observes only the LiveData returned for the newest trigger and drops the previous
     * source.
     */
    val widgetCheck: LiveData<WidgetCheckEntity> =
        Transformations.switchMap(widgetCheckTrigger) { CleanRepository.getWidgetCheck() }
    val naviBars: LiveData<List<NewsNaviBarEntity>> =
        Transformations.switchMap(naviRowKey) { CleanRepository.getNewsNavi(it) }

    /**
     * 首次记载导航下新闻数据
     */
    fun loadNaviNews(qid: String, page: Int, temp: Double, pageSize: Int = 8) {
        // The page size defaults to 8 unless the caller gives another value.
        http(Kue.kue).send {
            url = "/news/getNewsList"
            data = (
                hashMapOf(
                    Pair("qid", qid),
                    Pair("page", page),
                    Pair("size", pageSize),
                    Pair("temp", temp)
                )
            )
            synch = false
            onSuccess { response ->
                try {
                    val entity = toEntity<NewsEntity>(response, NewsEntity::class.java)
                    this@CleanViewModel.newsData.postValue(entity)
                } catch (ex: Exception) {
                    this@CleanViewModel.newsData.postValue(null)
                }
            }
            onError {
                this@CleanViewModel.newsData.postValue(null)
            }
        }
    }

    /**
     * 加载下一页数据
     */
    fun loadNextNews(mData: Map<String, String>) {
        http(Kue.kue).send {
            url = "/news/getNewsList"
            // The caller supplies the whole query map, and it is sent unchanged with no key check
            // here.
            data = mData
            synch = false
            onSuccess { response ->
                try {
                    val entity = toEntity<NewsEntity>(response, NewsEntity::class.java)
                    this@CleanViewModel.newsData.postValue(entity)
                } catch (ex: Exception) {
                    this@CleanViewModel.newsData.postValue(null)
                }
            }
            onError {
                this@CleanViewModel.newsData.postValue(null)
            }
        }
    }

    /**
     * 请求金币
     */
    fun obtainGold(sceneId: Int) {
        http(Kue.kue).send{
            url = "/sence_coin"
            // The scene id is sent under the key sence_id.
            data = mapOf(Pair("sence_id", sceneId))
            onSuccess {
                // Both a parse failure and a request error post -1 to coinData.
                try {
                    val result = toEntity<CoinInfoEntity>(it, CoinInfoEntity::class.java)
                    this@CleanViewModel.coinData.postValue(result.coin)
                } catch (e: Throwable) {
                    this@CleanViewModel.coinData.postValue(-1)
                }
            }
            onError{
                this@CleanViewModel.coinData.postValue(-1)
            }
        }
    }

    fun finishTask(id: Int) {
        http(Kue.kue).send {
            url = "/bddTask/finishTask"
            data = mapOf(Pair("id", id))
            synch = false
            onSuccess { response ->
                val code = responseCode(response)
                // Only response code 0 counts as success. For example, a response with code 1
                // posts false, the same as a network error.
                if (code == 0) {
                    this@CleanViewModel.finishTaskResult.postValue(true)
                } else {
                    this@CleanViewModel.finishTaskResult.postValue(false)
                }
            }
            onError {
                this@CleanViewModel.finishTaskResult.postValue(false)
            }
        }
    }

    fun setNodeData(list: List<BaseNode>) {
        // postValue lets this be called from any thread. If several values are posted before the
        // main thread runs, only the last one is delivered.
        this.nodeData.postValue(list)
    }

    fun loadActivities() {
        GlobalScope.launch {
            val list = CleanRepository.getActivityList()
            // The list is stored in Constants before it is posted, so code that reads Constants
            // already sees it when observers run. This coroutine does not catch exceptions.
            Constants.saveActivities(list)
            this@CleanViewModel.activityData.postValue(list)
        }
    }

    fun recordScene(scene: String, times: Int) {
        // The value returned by the repository is discarded.
        CleanRepository.getAdSceneStrategy(scene, times)
    }

    fun loadAlbumData(fileCategoryHelper: FileCategoryHelper, selection: String) {
        GlobalScope.launch {
            val list = fileCategoryHelper.getAlbumFiles(selection)
            this@CleanViewModel.albumData.postValue(list)
        }
    }

    fun triggerWidgetCheck() {
        // This uses setValue rather than postValue, so it must be called on the main thread.
        this.widgetCheckTrigger.value = 1
    }

    fun loadImageTimeData(fileCategoryHelper: FileCategoryHelper, selection: String) {
        GlobalScope.launch {
            val list = fileCategoryHelper.getImageTimeNodes(selection)
            this@CleanViewModel.imageTimeData.postValue(list)
        }
    }

    fun loadOldData(fileCategoryHelper: FileCategoryHelper, selection: String) {
        GlobalScope.launch {
            // Old files and screenshots use the same getFiles query. They differ only in the
            // selection passed in and the LiveData that receives the result.
            val list = fileCategoryHelper.getFiles(selection)
            this@CleanViewModel.oldFileData.postValue(list)
        }
    }

    fun loadScreenShotData(fileCategoryHelper: FileCategoryHelper, selection: String) {
        GlobalScope.launch {
            val list = fileCategoryHelper.getFiles(selection)
            this@CleanViewModel.screenShotData.postValue(list)
        }
    }

    fun setNaviRowKey(rowKey: String) {
        this.naviRowKey.postValue(rowKey)
    }

    fun loadTasks() {
        GlobalScope.launch {
            try {
                val list: List<TaskEntity>? = CleanRepository.getTasks()
                this@CleanViewModel.taskData.postValue(list)
            } catch (e: Exception) {
                this@CleanViewModel.taskData.postValue(null)
            }
        }
    }
}
