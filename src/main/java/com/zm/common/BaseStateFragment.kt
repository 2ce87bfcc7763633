package com.zm.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Wraps the view from createContentView in a BaseStateView. Subclasses switch the shown state
 * through setState.
 */
abstract class BaseStateFragment() : BaseFragment() {
    
    companion object {
        // 定义 loadingState 状态的初始值，默认为 1 (加载中)
        private var loadingState = 1
        
        // 定义 errorState 状态的值，默认为 2 (加载失败)
        private var errorState = 2
        
        // 定义 emptyState 状态的值，默认为 3 (空数据)
        private var emptyState = 3
        
        // 定义 successState 状态的值，默认为 4 (加载成功)
        private var successState = 4
        
        // 定义 noNetworkState 状态的值，默认为 5 (无网络)
        private var noNetworkState = 5
        
        // 获取 successState 变量的值
        fun getSuccessState(): Int = successState
        
        // 获取 errorState 变量的值
        fun getErrorState(): Int = errorState
        
        // 获取 loadingState 变量的值
        fun getLoadingState(): Int = loadingState
        
        // 获取 emptyState 变量的值
        fun getEmptyState(): Int = emptyState
        
        // 获取 noNetworkState 变量的值
        fun getNoTnetworkState(): Int = noNetworkState
        
    }
    
    // 创建 BaseStateView 对象，用于管理不同状态下的视图
    private lateinit var stateView:BaseStateView
    
    // 创建 MutableLiveData 对象，用于监听状态的变化
    protected var stateLiveData: MutableLiveData<Int> = MutableLiveData()
    
    // 设置状态
    fun setState(state: Int) {
        // postValue may be called from any thread. Only the last value posted before dispatch is
        // applied, so rapid calls can skip intermediate states.
        stateLiveData.postValue(state)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置 stateView 的布局参数为 MATCH_PARENT，使其填充整个屏幕
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Built once per fragment instance and needs an attached context. context!! throws if
        // there is none.
        this.stateView = BaseStateView(context!!)
        this.stateView.layoutParams = params
        
        
        stateView.layoutParams = params
        // 监听状态变化，更新 stateView 的显示状态
        stateLiveData.observe(this, Observer<Int> { state  ->
            stateView.currentState = state
            stateView.updateVisibility()
        })
    }
    
    /**
     * 创建 Fragment 的内容视图
     *
     * @param inflater 布局加载器
     * @param container Fragment 的父容器
     * @return 创建的内容视图
     */
    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View
    
    private var successView:View? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A recreated view replaces the content view of the previous one.
        successView?.let { stateView.removeView(it) }
        // 创建 Fragment 的内容视图
        successView = createContentView(inflater, container)
        // 将内容视图设置为成功视图
        stateView.successView = successView
        stateView.updateVisibility()
        // The fragment root is the state view, and the content view is its child.
        return stateView
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Unlike the base class, the load and show run on every view creation, with contentView
        // always set to the state wrapper.
        contentView = stateView
        if (userVisibleHint) {
            if (lazyLoadPending) {
                lazyLoad()
                lazyLoadPending = false
            }
            dispatchVisibilityChanged(true)
            visibleLoaded = true
        }
        // Because contentView is already set, the base onViewCreated skips its own load and show,
        // so they happen once here.
        super.onViewCreated((if (reuseView) contentView else view) ?: view, savedInstanceState)
    }
    
}
