/*
 * FrameLayout that stacks a loading layout and an optional success view and shows one of them
 * according to currentState. The loading layout is inflated and added in init, and assigning
 * successView adds that view hidden. updateVisibility then shows the loading layout only in state
 * 1 and the success view only in state 4, so it must be called after currentState changes.
 */
package com.zm.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zm.module_common.R

class BaseStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    
    // 定义各种状态的值
    companion object {
        /**
         * The codes match those in BaseStateFragment; only the loading and success states have a
         * view that updateVisibility toggles.
         */
        const val loadingState = 1      // 加载中状态
        private var errorState = 2        // 错误状态
        private var emptyState = 3        // 空数据状态
        private var successState = 4      // 成功状态
        private var noNetworkState = 5    // 无网络状态
        
        fun getSuccessState(): Int = successState
        fun getErrorState(): Int = errorState
        fun getEmptyState(): Int = emptyState
        fun getNoNetworkState(): Int = noNetworkState
    }
    
    private lateinit var loadingLayout: ViewGroup  // 加载视图
    var successView: View? = null                  // 成功视图
        set(value) {
            value?.let {
                // 隐藏视图并添加到视图树中
                it.visibility = View.GONE
                // Each non-null assignment adds that view as a full-size child; assigning null
                // adds nothing and removes nothing.
                addView(it, params)
            }
            field = value
        }
    private var errorView: View? = null            // 错误视图
    private var emptyView: View? = null            // 空数据视图
    private var noNetworkView: View? = null        // 无网络视图
    private lateinit var params: LayoutParams // 布局参数
    
    
    var currentState = loadingState            // 当前状态
    
    init {
        setupViews()
    }
    
    /**
     * Inflated with a null root, so the layout's own root parameters are not applied; setupViews
     * adds it with full-size params.
     */
    private fun inflateLoadingView() {
        // 加载加载视图布局文件
        loadingLayout = LayoutInflater.from(context)
            .inflate(R.layout.include_loading, null, true) as ViewGroup
    }
    private fun showSuccessView() {
        if(getStatusCode() ==200) {
            currentState = successState
            successView?.let { addView(it, params) }
        }
        
    }
    
    
    fun getStatusCode(): Int{
         return 0
    }
    
    /**
     * 配置各种视图
     */
    private fun setupViews() {
        // 创建布局参数
        params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // params has to be set before this point because the add here and the successView setter
        // both read it.
        inflateLoadingView()
        addView(loadingLayout, params)
        // 更新视图可见性
        updateVisibility()
    }
    
    /**
     * 更新视图可见性
     */
    fun updateVisibility() {
        loadingLayout.visibility = if (currentState == loadingState) View.VISIBLE else View.GONE
        // Example: currentState 4 hides loading and shows the success view, and states 2, 3 and 5
        // hide both.
        successView?.let { successView!!.visibility = if (currentState == successState) View.VISIBLE else View.GONE }
    }
}
