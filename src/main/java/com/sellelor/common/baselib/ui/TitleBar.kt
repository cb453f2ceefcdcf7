package com.sellelor.common.baselib.ui

import android.content.Context
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sellelor.common.baselib.R

/**
 * 标题栏：左侧返回按钮、居中标题、右侧图标按钮。
 * The setters return the bar, so calls can be chained.
 */
class TitleBar @JvmOverloads constructor(context: Context,
                                         attrs: AttributeSet? = null,
                                         defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private val leftView = ImageView(context)
    private val titleView = TextView(context)
    private val rightView = ImageView(context)

    init {
        val size = dp2px(48f)
        val pad = dp2px(12f)

        leftView.setImageResource(R.drawable.common_backbtn)
        leftView.setPadding(pad, pad, pad, pad)
        addView(leftView, LayoutParams(size, size).apply {
            addRule(ALIGN_PARENT_START)
            addRule(CENTER_VERTICAL)
        })

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        titleView.gravity = Gravity.CENTER
        titleView.maxLines = 1
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })

        // Hidden until an icon is set.
        rightView.visibility = View.GONE
        rightView.setPadding(pad, pad, pad, pad)
        addView(rightView, LayoutParams(size, size).apply {
            addRule(ALIGN_PARENT_END)
            addRule(CENTER_VERTICAL)
        })
        minimumHeight = size
    }

    fun setTitle(title: CharSequence?): TitleBar {
        titleView.text = title
        return this
    }

    fun setLeftClickListener(listener: View.OnClickListener?): TitleBar {
        leftView.setOnClickListener(listener)
        return this
    }

    fun setRightIcon(@DrawableRes resId: Int): TitleBar {
        rightView.setImageResource(resId)
        rightView.visibility = View.VISIBLE
        return this
    }

    fun setRightClickListener(listener: View.OnClickListener?): TitleBar {
        rightView.setOnClickListener(listener)
        return this
    }

    private fun dp2px(dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
    }
}
