/*
 * Binds a fixed list of MinelistEntity rows to item_mine_menu views. Each row shows its title, an
 * optional right text and an optional right image loaded from a URL. A tap first tells the
 * listener set through setOnItemClickListener, then opens the row's route with its params through
 * the given Router.
 */
package com.zm.module.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zm.common.adapter.OnItemClickListener
import com.zm.common.router.Router
import com.zm.common.util.ScreenUtils
import com.zm.module.mine.R
import com.zm.module.mine.model.MinelistEntity
import configs.loadUrlImage

/** A list of mine-module rows; a tap tells the listener and opens the row's page, if it has one. */
class MinelistAdapter(
    private val items: List<MinelistEntity>,
    private val router: Router
) : RecyclerView.Adapter<MinelistAdapter.Holder>() {

    /**
     * Null until setOnItemClickListener is called; taps still open the row's route without it.
     */
    private var listener: OnItemClickListener<MinelistEntity>? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_menu_title)
        val rightText: TextView = view.findViewById(R.id.tv_menu_right)
        val rightImg: ImageView = view.findViewById(R.id.iv_menu_right)
    }

    fun setOnItemClickListener(listener: OnItemClickListener<MinelistEntity>) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_mine_menu, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.rightText.text = item.rightText
        // Each bind sets visibility in both cases because recycled holders keep the state of the
        // row they showed before; null or empty text hides the view.
        holder.rightText.visibility = if (item.rightText.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (item.rightImg.isNullOrEmpty()) {
            holder.rightImg.visibility = View.GONE
        } else {
            holder.rightImg.visibility = View.VISIBLE
            loadUrlImage(holder.rightImg, item.rightImg, null, null, ScreenUtils.dpToPx(36F))
        }
        holder.itemView.setOnClickListener {
            // adapterPosition is read when the tap happens, so it gives the row's current place
            // rather than the one it was bound at, and it can be RecyclerView.NO_POSITION while
            // the row is being removed.
            listener?.onItemClick(item, it, holder.adapterPosition)
            item.route?.let { route -> router.navigate(route, item.params) }
        }
    }
}
