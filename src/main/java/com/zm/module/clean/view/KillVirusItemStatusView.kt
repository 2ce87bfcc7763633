/*
 * Shows up to four result rows, each bound to fixed view ids in the inflated layout and made of a
 * text, a status icon and a white spinner. initViews collects the rows into three parallel lists
 * that share an index, and resetViews blanks them. setData fills rows from the list and shows the
 * spinners, then after 300 ms swaps every spinner for its icon. The delayed swap runs on mHandler
 * and is cancelled by a new setData call or on detach.
 */
package com.zm.module.clean.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zm.module.clean.R
import com.zm.module.clean.data.KillVirusItemEntity

/**
 * 病毒样本有4条
 */
class KillVirusItemStatusView : LinearLayout {

    private val descTexts: MutableList<TextView> = ArrayList()
    private val descImages: MutableList<ImageView> = ArrayList()
    private val descProgressBars: MutableList<ProgressBar> = ArrayList()

    /**
     * Created lazily, bound to the looper of the thread that first touches it.
     */
    private val mHandler: Handler by lazy {
        Handler()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_view_killvirusitemstatus, this, true)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        initViews()
    }


    /**
     * 样本共4条
     */
    private fun initViews() {
        descTexts.clear()
        descTexts.add(findViewById(R.id.tv_desc_1))
        descTexts.add(findViewById(R.id.tv_desc_2))
        descTexts.add(findViewById(R.id.tv_desc_3))
        descTexts.add(findViewById(R.id.tv_desc_4))

        descImages.clear()
        descImages.add(findViewById(R.id.iv_desc_1))
        descImages.add(findViewById(R.id.iv_desc_2))
        descImages.add(findViewById(R.id.iv_desc_3))
        descImages.add(findViewById(R.id.iv_desc_4))

        descProgressBars.clear()
        descProgressBars.add(findViewById(R.id.pBar_desc_1))
        descProgressBars.add(findViewById(R.id.pBar_desc_2))
        descProgressBars.add(findViewById(R.id.pBar_desc_3))
        descProgressBars.add(findViewById(R.id.pBar_desc_4))

        descProgressBars.forEach {
            // setTint needs API 21; older versions tint through a colour filter instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.indeterminateDrawable.setTint(Color.WHITE)
            } else {
                it.indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            }
        }
        resetViews()
    }

    private fun resetViews() {
        descTexts.forEach { it.text = "" }
        descImages.forEach {
            // Icons start hidden with the default image, so rows without data stay blank until the
            // delayed reveal.
            it.visibility = View.INVISIBLE
            it.setImageResource(R.drawable.ic_virusitem_default)
        }
        descProgressBars.forEach { it.visibility = View.INVISIBLE }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the pending reveal so it does not run on a detached view.
        mHandler.removeCallbacksAndMessages(null)
    }

    fun setData(list: List<KillVirusItemEntity>?) {
        resetViews()
        if(list == null) return
        list.forEachIndexed { index, killVirusItemEntity ->
            if (index < descTexts.size && index < descImages.size && index < descProgressBars.size) {
                descTexts[index].text = killVirusItemEntity.desc
                // The icon is set now but kept hidden while the spinner runs.
                descImages[index].visibility = View.INVISIBLE
                descImages[index].setImageResource(
                    if (killVirusItemEntity.isOK) R.drawable.ic_virus_yes
                    else R.drawable.ic_virus_no
                )
                descProgressBars[index].visibility = View.VISIBLE
            }
        }

        // Drops any pending reveal from an earlier call, so only the latest data triggers the
        // swap.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed({
            // 显示选中图标，并隐藏进度条
            descImages.forEach { it.visibility = View.VISIBLE }
            descProgressBars.forEach { it.visibility = View.INVISIBLE }
        }, 300L)
    }

}
