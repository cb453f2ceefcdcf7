/*
 * Binds Menu items into the bl_widget_menu_item row of a MultiType list. Each row shows the menu
 * name in the menu's own text color, and a tap on the row reports that name to the listener given
 * to the constructor.
 */
package com.sellelor.common.baselib.widget

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.sellelor.common.baselib.R

import me.drakeet.multitype.ItemViewBinder

/**可设置文字颜色的菜单项*/
class CustomMenuViewBinder(val listener: OnItemClickListener) : ItemViewBinder<Menu, CustomMenuViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.bl_widget_menu_item))
    }

    override fun onBindViewHolder(holder: ViewHolder, menu: Menu) {
        holder.setContent(menu, listener)
    }

    /**
     * A member extension, so it is usable only inside this binder; attachToRoot stays false
     * because the RecyclerView attaches rows itself.
     */
    fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rv_menu_area = itemView.findViewById<RelativeLayout>(R.id.area)!!
        val tv_menu_name = itemView.findViewById<TextView>(R.id.name)!!

        fun setContent(menu: Menu, listener: OnItemClickListener) {
            // Only the name is reported, so two Menus with the same name look identical to the
            // listener; textColor is a color resource ID resolved against the view's context.
            rv_menu_area.setOnClickListener { listener.onItemClick(menu.name) }
            tv_menu_name.text = menu.name
            tv_menu_name.setTextColor(ContextCompat.getColor(tv_menu_name.context, menu.textColor))
        }
    }

    interface OnItemClickListener {
        fun onItemClick(menu: String)
    }
}
