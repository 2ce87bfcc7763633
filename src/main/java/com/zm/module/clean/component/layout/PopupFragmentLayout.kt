package com.zm.module.clean.component.layout

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zm.module.clean.R
import razerdp.basepopup.BasePopupWindow

/**
 * A popup list of [labels] (sort orders, time ranges) with the choice at [selectedIndex] marked;
 * a tap on a label tells the select listener its index.
 */
class PopupFragmentLayout(activity: Activity?, private val selectedIndex: Int, private val labels: List<String>) :
    BasePopupWindow(activity) {
    private var onSelect: (Int) -> Unit = {}

    init {
        setContentView(R.layout.popup_fragment_layout)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        val list = contentView.findViewById<LinearLayout>(R.id.popup_list)
        labels.forEachIndexed { index, label ->
            val item = View.inflate(context, R.layout.item_popup_label, null) as TextView
            item.text = label
            item.setTextColor(if (index == selectedIndex) context.resources.getColor(R.color.colorPrimary) else Color.parseColor("#222222"))
            item.setOnClickListener {
                onSelect(index)
                dismiss()
            }
            list.addView(item)
        }
    }

    fun setOnSelectListener(listener: (Int) -> Unit) {
        onSelect = listener
    }
}
