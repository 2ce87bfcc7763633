package com.zm.module.clean.component.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import com.zm.module.clean.data.SecurityAccountOrPay

/** One row per safety check: its title, a spinner while it is checked, a mark once it is done. */
class AccountOrPayAdapter : BaseQuickAdapter<SecurityAccountOrPay, BaseViewHolder>(R.layout.item_account_or_pay) {
    override fun convert(holder: BaseViewHolder, item: SecurityAccountOrPay) {
        holder.setText(R.id.tv_check_title, item.title)
        holder.getView<View>(R.id.pb_check_scanning).visibility = if (item.scanState == 1) View.VISIBLE else View.INVISIBLE
        holder.getView<View>(R.id.iv_check_done).visibility = if (item.iconShow) View.VISIBLE else View.INVISIBLE
    }
}
