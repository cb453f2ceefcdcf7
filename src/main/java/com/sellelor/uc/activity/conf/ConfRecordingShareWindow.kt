/*
 * Shows a bottom popup that copies share text for a conference video to the clipboard. Callers run
 * create first, since it stores the anchor, optional mask, encryption flag and type into lateinit
 * fields and inflates the popup. They may then call setVideoInfo, and finally showWindow. Tapping
 * the copy row builds the text from the user and video info, puts it on the clipboard, shows a
 * toast and dismisses. Every dismissal hides the mask through the listener that showWindow
 * installs.
 */
package com.sellelor.uc.activity.conf

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.sellelor.uc.MyApplication
import com.sellelor.uc.R
import com.sellelor.uc.base.log.LogUtil
import com.sellelor.uc.base.util.DialogHelper
import com.sellelor.uc.biz.msgmgr.ConfVideoInfo

class ConfRecordingShareWindow {
    private lateinit var mContext : Context

    private lateinit var bottomPopWindow : PopupWindow

    private lateinit var  anthorView :View

    /**
     * Optional dimming overlay. showWindow shows it and fades it in, and the dismiss listener
     * hides it again.
     */
    private var maskView :View? = null

    private var videoInfo: ConfVideoInfo? = null

    private var encrypted: Boolean = false

    /**
     * A value of 1 picks the recording clipboard strings and any other value picks the
     * broadcasting ones. A value of 5 also switches the title to the live share tip.
     */
    private var type :Int= 1 //recording or broadcasting

    /**
     * Builds a new PopupWindow on each call, so a second call replaces the earlier popup
     * reference.
     */
    fun create(context: Context, anthorView :View, maskView :View?, encrypted :Boolean,type :Int) {
        this.mContext = context
        this.anthorView =  anthorView
        this.maskView = maskView
        this.encrypted = encrypted
        this.type = type
        LogUtil.info(TAG, "create ConfRecordingShareWindow")
        initView()
    }

    /**
     * Read only when the copy row is tapped, so it can be set or changed after create.
     */
    fun setVideoInfo(videoInfo: ConfVideoInfo?) {
        this.videoInfo = videoInfo
    }

    private fun initView() {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.conf_share_bottom_layout, null)
        // The user is captured once here, so the shared name is the one current when the view was
        // built, not when the row is tapped.
        val user = MyApplication.getInstance().getCurrentUser()
        bottomPopWindow = PopupWindow(contentView, MATCH_PARENT, WRAP_CONTENT)

        val title = contentView.findViewById<TextView>(R.id.title_show)!!
        if(type == 5) {
            title.setText(R.string.uc_conf_share_live_tip)
        }
        val share_cancel = contentView.findViewById<Button>(R.id.share_cancel)!!
        share_cancel.setOnClickListener { view -> dismiss() }

        val copy_link_layout = contentView.findViewById<LinearLayout>(R.id.copy_link_layout)!!
        copy_link_layout.setOnClickListener { view ->
            var shareInfoStr :String ?= ""
            // Encrypted shares pass four format arguments in this order: user name, file name,
            // encrypted URL and password.
            if (encrypted) {
                val shareInfoRes = if (type == 1)
                    R.string.uc_conf_recording_clipbroad_content
                else
                    R.string.uc_conf_broadcasting_clipbroad_content
                shareInfoStr = String.format(mContext.getString(shareInfoRes) , user?.name ,
                        videoInfo?.fileName , videoInfo?.encryptedShareUrl , videoInfo?.sharePassword)
            } else {
                // Plain shares pass three arguments: user name, file name and the plain URL.
                val shareInfoRes = if (type == 1)
                    R.string.uc_conf_recording_clipbroad_no_encrypt_content
                else
                    R.string.uc_conf_broadcasting_clipbroad_no_encrypt_content
                shareInfoStr = String.format(mContext.getString(shareInfoRes),user?.name, videoInfo?.fileName, videoInfo?.url)
            }

            //将一段文字复制到剪贴板
            val cm = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("video_share_info", shareInfoStr)
            // 将ClipData内容放到系统剪贴板里。
            cm?.setPrimaryClip(mClipData)

            // The toast appears even if the clipboard service was not found, because a null
            // manager only skips setPrimaryClip.
            DialogHelper.showToast(mContext.getString(R.string.uc_conf_webcasting_copy_succ), true)
            dismiss()
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun showWindow() {
        bottomPopWindow.isFocusable = true
        bottomPopWindow.isOutsideTouchable = true
        bottomPopWindow.animationStyle = R.style.popupwindow_from_bottom_style
        // An empty background, together with focusable and outsideTouchable, lets a tap outside
        // the sheet close it.
        bottomPopWindow.setBackgroundDrawable(BitmapDrawable())

        // Runs on every dismissal, whether from cancel, copy or an outside tap, so the mask never
        // stays visible.
        bottomPopWindow.setOnDismissListener(PopupWindow.OnDismissListener { maskView?.visibility = View.GONE })

        bottomPopWindow.showAtLocation(anthorView, Gravity.BOTTOM, 0, 0)

        maskView?.visibility = View.VISIBLE
        // Fades the mask from transparent to 0.3 alpha over 1000 ms, right after it becomes
        // visible.
        ObjectAnimator.ofFloat(maskView, "alpha", 0f, 0.3f).setDuration(1000).start()
    }

    fun dismiss() {
        bottomPopWindow.dismiss()
    }


    companion object {
        private const val TAG = "ConfRecordingShareWindow"
    }

}
