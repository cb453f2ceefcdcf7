/*
 * Binds plain String menu entries into the bl_widget_menu_item row. It shows the string as the
 * label and passes the same string to the listener on tap; unlike CustomMenuViewBinder it never
 * sets a text color.
 */
package com.sellelor.common.baselib.widget

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.sellelor.common.baselib.R

import me.drakeet.multitype.ItemViewBinder

class MenuViewBinder(val listener: OnItemClickListener) : ItemViewBinder<String, MenuViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.bl_widget_menu_item))
    }

    override fun onBindViewHolder(holder: ViewHolder, menu: String) {
        holder.setContent(menu, listener)
    }

    /**
     * A member extension, usable only in this binder; attachToRoot is false because the
     * RecyclerView adds the row itself.
     */
    fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rv_menu_area = itemView.findViewById<RelativeLayout>(R.id.area)!!
        val tv_menu_name = itemView.findViewById<TextView>(R.id.name)!!

        fun setContent(menu: String, listener: OnItemClickListener) {
            // The click listener is set again on every bind, replacing the one left from the row's
            // previous item.
            rv_menu_area.setOnClickListener { listener.onItemClick(menu) }
            tv_menu_name.text = menu
        }
    }

    interface OnItemClickListener {
        fun onItemClick(menu: String)
    }
}
