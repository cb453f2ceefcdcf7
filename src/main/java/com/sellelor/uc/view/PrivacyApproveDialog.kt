/*
 * Shows a privacy agreement dialog in which one phrase of the body text is a tappable link to a
 * privacy page chosen by locale. show wraps a dialog factory in a BaseV4DialogFragment, shows it
 * and returns the fragment. The factory inflates the layout, fills the title and body, and wires
 * two buttons; each button dismisses the dialog and then runs the cancel or confirm callback. The
 * page address is looked up again on each link tap, and setSpanSafely stops a missing highlight
 * phrase from breaking dialog creation.
 */
package com.sellelor.uc.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.sellelor.common.baselib.util.BaseContextHolder
import com.sellelor.common.baselib.util.LogUtil
import com.sellelor.common.baselib.widget.BaseV4DialogFragment
import com.sellelor.uc.R
import com.sellelor.uc.base.util.AppUtil
import com.sellelor.uc.base.util.DeviceUtil2
import com.cydelix.tangmeeting.util.SystemUtils

/**
 * 隐私协议确认框
 */
object PrivacyApproveDialog {

    private const val TAG = "PrivacyApproveDialog"
    private const val TAG_CONFIRM_DIALOG = "$TAG:alert_dialog"

    /**
     * Simplified Chinese devices get the Chinese page, and every other locale gets the English
     * one.
     */
    internal fun getPrivacyUrl(): String {
        val isChinese = DeviceUtil2.isChineseSimplified(BaseContextHolder.context)
        return if (isChinese) {
            "https://www.meeting-app.example/terms/" // 简体中文of隐私声明网址
        } else {
            "https://www.meeting-app.example/terms/en/" // 英文of隐私声明网址
        }
    }

    /**
     * 显示隐私协议确认框
     */
    fun show(fragmentManager: FragmentManager, cancelCallback: () -> Unit, confirmCallback: () -> Unit): BaseV4DialogFragment {
        val dialogFragment = BaseV4DialogFragment.newInstance(object : BaseV4DialogFragment.OnCallDialog {
            override fun getDialog(context: Context): Dialog {
                val dialogView = LayoutInflater.from(context).inflate(R.layout.ws_dialog_approve_privacy, null)
                val tvTitle = dialogView.findViewById<TextView>(R.id.tv_title)!!
                val tvContent = dialogView.findViewById<TextView>(R.id.tv_content)!!
                val tvActionLeft = dialogView.findViewById<TextView>(R.id.tv_action_left)!!
                val tvActionRight = dialogView.findViewById<TextView>(R.id.tv_action_right)!!
                val dialog = AlertDialog.Builder(context, R.style.BL_Base_AlertDialog)
                        .setView(dialogView)
                        .create()

                // 标题
                tvTitle.visibility = View.VISIBLE
                tvTitle.setText(R.string.ws_privacy_dialog_title)

                // 内容
                tvContent.visibility = View.VISIBLE
                tvContent.movementMethod = ScrollingMovementMethod.getInstance()
                // The app label from AppUtil fills the placeholder in the content string.
                val content = context.getString(R.string.ws_privacy_dialog_content, AppUtil.getAppName())
                val highlight = context.getString(R.string.ws_privacy_highlight)
                val spannableString = SpannableStringBuilder()
                spannableString.append(content)
                // indexOf gives -1 when the highlight is absent. setSpan then throws,
                // setSpanSafely logs the error, and the text is shown with no link or color.
                // Example: a highlight found at index 12 with length 8 gives a span from 12 to 20,
                // with the end exclusive.
                val start = content.indexOf(highlight)
                setSpanSafely(spannableString, object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false // 设置不显示下划线
                    }

                    override fun onClick(widget: View) {
                        LogUtil.i(TAG, "openLinkByBrowser -> privacyUrl = ${getPrivacyUrl()}")
                        SystemUtils.goBrowser(context, getPrivacyUrl())
                    }
                }, start, start + highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Uses the same range as the link so that the tappable phrase is also colored. The
                // exclusive flags keep text inserted at either edge outside both spans.
                setSpanSafely(spannableString, ForegroundColorSpan(ContextCompat.getColor(context, R.color.bl_clear_blue)), start, start + highlight.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Replaces the scrolling method set above. LinkMovementMethod extends
                // ScrollingMovementMethod, so the text still scrolls, and taps now reach the
                // ClickableSpan, whose onClick would not fire otherwise.
                tvContent.movementMethod = LinkMovementMethod.getInstance()
                tvContent.text = spannableString

                // 左边操作
                tvActionLeft.visibility = View.VISIBLE
                tvActionLeft.setText(R.string.gnet_cancel)
                tvActionLeft.setOnClickListener {
                    // The dialog is closed before the callback runs, and the same order is used
                    // for the confirm button.
                    dialog.dismiss()
                    cancelCallback.invoke()
                }

                // 右边操作
                tvActionRight.visibility = View.VISIBLE
                tvActionRight.setText(R.string.ws_approve_and_continue)
                tvActionRight.setOnClickListener {
                    dialog.dismiss()
                    confirmCallback.invoke()
                }
                return dialog
            }
        }, false)
        // The tag names this dialog in the fragment manager. Returning the fragment lets the
        // caller dismiss it later.
        dialogFragment.showAllowingStateLoss(fragmentManager, TAG_CONFIRM_DIALOG)
        return dialogFragment
    }

    /**
     * Wraps setSpan so that out-of-range indices, such as a start of -1, are logged as a warning
     * instead of crashing dialog creation.
     */
    internal fun setSpanSafely(spannable: SpannableStringBuilder, what: Any, start: Int, end: Int, flags: Int) {
        try {
            spannable.setSpan(what, start, end, flags)
        } catch (throwable: Throwable) {
            LogUtil.w(TAG, "setSpanSafely -> $throwable")
        }
    }

}
