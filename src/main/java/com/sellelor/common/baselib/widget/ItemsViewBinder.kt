/*
 * Binds DialogHelper.Item rows into bl_widget_items_dialog_item, showing each item's text, text
 * color and optional icon. A tap on the row passes the whole item to the binder's listener
 * property.
 */
package com.sellelor.common.baselib.widget

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.sellelor.common.baselib.R

import me.drakeet.multitype.ItemViewBinder

/**有ico设计*/
class ItemsViewBinder : ItemViewBinder<DialogHelper.Item, ItemsViewBinder.ViewHolder>() {
    /**
     * Read at click time, so it may be set or replaced after rows are bound; while it is null,
     * taps do nothing.
     */
    var listener: ((DialogHelper.Item) -> Unit)? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.bl_widget_items_dialog_item))
    }

    override fun onBindViewHolder(holder: ViewHolder, menu: DialogHelper.Item) {
        holder.setContent(menu)
    }

    fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
    }

    /**
     * Inner so each holder can reach the binder's listener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rv_menu_area = itemView.findViewById<RelativeLayout>(R.id.area)!!
        val tv_name = itemView.findViewById<TextView>(R.id.tv_name)!!
        val iv_ic = itemView.findViewById<ImageView>(R.id.iv_ic)!!

        fun setContent(item: DialogHelper.Item) {
            rv_menu_area.setOnClickListener { listener?.invoke(item) }
            tv_name.text = item.text

            tv_name.setTextColor(ContextCompat.getColor(tv_name.context, item.color))

            // Holders are recycled, so visibility is set on both paths: an icon of 0 hides the
            // image and collapses its space with GONE, and any other value is shown as a drawable
            // resource.
            if (item.icon != 0) {
                iv_ic.visibility = View.VISIBLE
                iv_ic.setImageResource(item.icon)
            } else {
                iv_ic.visibility = View.GONE
            }
        }

    }
}
