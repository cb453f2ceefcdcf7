/*
 * Shows one conference recording summary: onCreate reads the summary and event id from the
 * launching intent, then initViews builds the screen from them. The title bar's right icon opens a
 * two-item menu through PopupWindowHelper.showCustomMenu; picking share opens a
 * ConfRecordingShareWindow for the video, and picking delete calls ConferenceManager off the main
 * thread and closes the screen on success. Tapping the password line copies the share password to
 * the clipboard. confSummaryInfo and confVideoInfo are lateinit and read by initViews, so they
 * must be set before it runs.
 */
package com.sellelor.uc.activity.conf

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.sellelor.common.baselib.widget.Menu
import com.sellelor.common.baselib.widget.PopupWindowHelper
import com.sellelor.uc.R
import com.sellelor.uc.activity.BaseActivity
import com.sellelor.uc.base.log.LogUtil
import com.sellelor.uc.base.util.DialogHelper
import com.sellelor.uc.biz.conf.ConfSummary
import com.sellelor.uc.biz.msgmgr.ConfVideoInfo
import com.sellelor.uc.conf.json.ConferenceManager
import kotlinx.android.synthetic.main.meeting_encrypt_layout.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MeetingEncryptActivity : BaseActivity() {
    private lateinit var confSummaryInfo: ConfSummary
    private lateinit var confVideoInfo: ConfVideoInfo
    private var eventId: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.info(TAG, "init")
        setContentView(R.layout.meeting_encrypt_layout)
        // The non-nullable cast throws when the extra is absent or of another type, so the caller
        // must put a ConfSummary under this key.
        confSummaryInfo = intent.getSerializableExtra("extra_conf_video_info") as ConfSummary
        // Falls back to 0 when the caller sends no event id.
        eventId = intent.getLongExtra("extra_event_id", 0L)
        confVideoInfo = confSummaryInfo.video
        initViews()
    }

    fun initViews() {
        var title = getString(R.string.chatoption_summary_title)
        // The resource string is used as a format pattern, filled with the video's file name.
        title = String.format(title, confVideoInfo.fileName)

        // The labels double as result keys: onDataResult compares the chosen string against these
        // same resource strings, so a label and its check must change together.
        val menus = arrayListOf<Menu>()
        menus.add(Menu(getString(R.string.uc_conf_share_recording), R.color.bl_black_88))
        menus.add(Menu(getString(R.string.common_del_btn_title), R.color.bl_black_88))

        title_bar.setTitle(title)
            .setLeftClickListener(object :View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }

        })

        title_bar.setRightIcon(R.drawable.title_more_icon).setRightClickListener( object :View.OnClickListener{
            override fun onClick(v: View) {
                // v, the tapped right icon, is the anchor the menu drops down from.
                PopupWindowHelper.showCustomMenu(this@MeetingEncryptActivity, menus, object :
                    PopupWindowHelper.IDialogResultListener<String> {
                    override fun onDataResult(result: String) {
                        if (result == getString(R.string.uc_conf_share_recording)) {
                            var videoShareWin = ConfRecordingShareWindow()
                            videoShareWin.create(this@MeetingEncryptActivity, v, bg_shadow_view, true, confSummaryInfo.contentType)
                            videoShareWin.showWindow()
                            videoShareWin.setVideoInfo(confVideoInfo)

                        } else if (result == getString(R.string.common_del_btn_title)) {
                            // The delete request runs on a background thread; uiThread brings its
                            // result back to the main thread, where the toast and finish need to
                            // run.
                            doAsync {
                                val result = ConferenceManager.getInstance().deleteSummary(
                                    eventId, confSummaryInfo.summaryId, 0)
                                uiThread {
                                    if (result.isSuccess()) {
                                        var toast = Toast.makeText(this@MeetingEncryptActivity,
                                            getString(R.string.meeting_record_delete_succes), Toast.LENGTH_SHORT)
                                        toast.show()
                                        // The screen closes only on success, so after a failure
                                        // the user stays here and can retry.
                                        finish()
                                    } else {
                                        var toast = Toast.makeText(this@MeetingEncryptActivity,
                                            getString(R.string.meeting_record_delete_failure), Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                }
                            }

                        }

                    }

                }, v)
            }
        })

        recording_pwd_tv.text = String.format(getString(R.string.uc_conf_recording_watch_password), confVideoInfo.sharePassword)
        recording_pwd_tv.setOnClickListener {
            val psd = confVideoInfo.sharePassword
            // The as? cast gives null instead of throwing, and then setPrimaryClip is skipped, so
            // nothing is copied.
            val manager = applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val cData = ClipData.newPlainText("video_share_info", psd)
            manager?.setPrimaryClip(cData)
            DialogHelper.showToast(getString(R.string.uc_conf_webcasting_copy_succ), true)
        }
    }

    companion object {
        const val TAG = "MeetingEncryptActivity"
    }
}
