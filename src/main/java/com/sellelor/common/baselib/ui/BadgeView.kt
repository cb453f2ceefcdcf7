/*
 * Count badge that inflates its own layout and shows either a numbered pill or a plain round dot.
 * setNumber hides the whole view for counts of zero or less. Otherwise it caps the text at 99+,
 * picks a background and width for one-digit, two-digit or larger counts, and converts that width
 * from dp to pixels.
 */
package com.sellelor.common.baselib.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import com.sellelor.common.baselib.R
import kotlinx.android.synthetic.main.bl_badge_view.view.*

/**
 * 角标控件
 */
class BadgeView @JvmOverloads constructor(context: Context,
                                          attrs: AttributeSet? = null,
                                          defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {


    // Attaches the layout's children to this view, so tv_num exists once construction ends.
    init {
        inflate(context, R.layout.bl_badge_view, this)
    }

    /**
     * 设置角标数字，当为0或负数时隐藏角标
     * @param number 数字
     */
    fun setNumber(showSpecNumber: Boolean, number: Int) {

        if (number <= 0) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE

            if (showSpecNumber) {

                tv_num.visibility = View.VISIBLE

                // Example: 150 shows "99+" and falls to the else branch below, which gives the
                // widest, 27dp background.
                tv_num.text = if (number > 99) "99+" else number.toString()

                // The same params object is changed and then set back, so the new width takes
                // effect.
                val params = tv_num.layoutParams

                when {
                    number in 1..9 -> {
                        tv_num.setBackgroundResource(R.drawable.bl_bage_view_bg_round)
                        params.width = dp2px(18f).toInt()
                    }
                    number in 10..99 -> {
                        tv_num.setBackgroundResource(R.drawable.bl_bage_view_bg_10_99)
                        params.width = dp2px(22f).toInt()
                    }

                    else -> {
                        tv_num.setBackgroundResource(R.drawable.bl_bage_view_bg_99plus)
                        params.width = dp2px(27f).toInt()
                    }
                }

                tv_num.layoutParams = params

            } else {
                // With no number shown, the badge itself takes the round background and acts as a
                // dot.
                tv_num.visibility = View.GONE
                tv_num.text = ""
                setBackgroundResource(R.drawable.bl_bage_view_bg_round)
            }
        }
    }

    // Converts dp to pixels using the current display density.
    private fun dp2px(fDip: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fDip, resources.displayMetrics)
    }
}
