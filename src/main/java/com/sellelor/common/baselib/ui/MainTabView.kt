/*
 * Main-page tab item holding a label, an icon, a red dot and a BadgeView from its inflated layout.
 * setTab stores a Tab of resource ids and draws the normal state. setChecked then switches the
 * label colour and icon between the normal and checked ids. setBadgeNumber either hides both
 * indicators, shows the dot, or shows a numbered badge.
 */
package com.sellelor.common.baselib.ui

import android.content.Context
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.sellelor.common.baselib.R
import kotlinx.android.synthetic.main.bl_main_tab_view.view.*

/**
 * 主页TabView
 */
class MainTabView @JvmOverloads constructor(context: Context,
                                            attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    // Null until setTab is called, and both state methods do nothing while it is null.
    private var tab: Tab? = null

    init {
        inflate(context, R.layout.bl_main_tab_view, this)
    }

    fun setTab(tab: Tab) {
        this.tab = tab
        setNormalState()
    }

    // Only this state sets the label text, and the checked state leaves it as it was.
    private fun setNormalState() {
        tab?.run {
            tv_name.setText(text)
            tv_name.setColor(textColor)
            iv_icon.setBackgroundResource(drawable)
        }
    }

    private fun setCheckedState() {
        tab?.run {
            tv_name.setColor(CheckedTextColor)
            iv_icon.setBackgroundResource(CheckedDrawable)
        }
    }

    // Turns a colour resource id into a colour value first, because setTextColor expects a colour
    // and not an id.
    private fun TextView.setColor(@ColorRes color: Int) {
        setTextColor(ContextCompat.getColor(context, color))
    }

    fun setChecked(checked: Boolean) {
        if (checked) {
            setCheckedState()
        } else {
            setNormalState()
        }
    }

    // The red dot and the badge are never visible together: (false, 3) shows only the dot, and
    // (true, 3) shows only the badge with 3.
    fun setBadgeNumber(showSpecNumber: Boolean, number: Int) {
        if (number <= 0) {
            red_dot.visibility = View.GONE
            badge_view.visibility = View.GONE
        } else {
            if (showSpecNumber) {
                red_dot.visibility = View.GONE
                badge_view.visibility = View.VISIBLE
                // BadgeView checks the count again and picks its own width and background.
                badge_view.setNumber(showSpecNumber, number)
            } else {
                red_dot.visibility = View.VISIBLE
                badge_view.visibility = View.GONE
            }
        }
    }

    // Every field is a resource id, not a resolved value, and the two Checked fields are used only
    // by setCheckedState.
    data class Tab(@StringRes val text: Int,
                   @ColorRes val textColor: Int,
                   @ColorRes val CheckedTextColor: Int,
                   @DrawableRes val drawable: Int,
                   @DrawableRes val CheckedDrawable: Int)
}
