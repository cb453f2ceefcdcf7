/*
 * Shows a VideoRoom passed in the intent under "extra_data": its name, room id, valid time range,
 * host and a few participant names. Names are fetched by a ContacterListTask on the common thread
 * pool and filled in when it returns. Buttons copy passwords from a menu, open the full attendee
 * list in UserListActivity, or start the conference through a CloudConfPopupWindow. With no room,
 * the activity finishes at once.
 */
package com.sellelor.uc.activity.conf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.activity.contact.ContacterListTask;
import com.sellelor.uc.activity.contact.UserListActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.CloudConfPopupWindow;
import com.sellelor.uc.biz.conf.VideoRoom;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.event.impl.GetUserId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoRoomDetailActivity extends BaseActivity implements View.OnClickListener {
    private VideoRoom room;
    private TextView nameText;
    private TextView hostNameText;
    private TextView validTimeText;
    private TextView partnerText;
    private TextView remarkText;
    /**
     * True when the room has more than 4 attendees; then only the first 4 names are loaded and the
     * total count is appended.
     */
    private boolean hasMorePartners;

    private View startConfBtn;
    private View mainLayout;
    private View translucentBg;

    private View passwordBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_room_detail);

        initViews();
    }

    private void initViews() {
        room = (VideoRoom) getIntent().getSerializableExtra("extra_data");
        // Without a room, the method returns before any view is looked up or wired.
        if (room == null) {
            finish();
            LogUtil.d("VideoRoomDetailActivity", "VideoRoom detail is null");
            return;
        }

        mainLayout = findViewById(R.id.main_layout);
        translucentBg = findViewById(R.id.translucent_bg_view);

        passwordBtn = findViewById(R.id.conf_password_btn);
        passwordBtn.setVisibility(View.VISIBLE);
        passwordBtn.setOnClickListener(this);

        startConfBtn = findViewById(R.id.video_room_start_conf_button);
        startConfBtn.setOnClickListener(this);

        findViewById(R.id.common_back_btn).setOnClickListener(this);
        findViewById(R.id.video_room_member_layout).setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.video_room_name);
        hostNameText = (TextView) findViewById(R.id.video_room_host_name);
        validTimeText = (TextView) findViewById(R.id.video_room_valid_time);
        partnerText = (TextView) findViewById(R.id.video_room_parter);
        remarkText = (TextView) findViewById(R.id.video_room_remark);

        nameText.setText(Html.fromHtml(room.confName));
        // The remark field displays the room id.
        remarkText.setText(Html.fromHtml(room.roomId));

        SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.date_format));
        // Times are in seconds and are multiplied by 1000 for Date, so startTime 1000 becomes
        // Date(1000000). The range is shown only when both ends are positive.
        if (room.startTime > 0 && room.endTime > 0) {
            validTimeText.setText(formatter.format(new Date(room.startTime * 1000L)) + "  -  " + formatter.format(new Date(room.endTime * 1000L)));
        }

        loadParticipants();
    }

    private void loadParticipants() {
        // The host goes first, then up to 4 attendees, so at most 5 ids are queried. For example,
        // 7 attendees give the host plus attendees 0 to 3, with hasMorePartners true.
        List<Integer> contacterIds = new ArrayList<>(5);
        contacterIds.add(room.hosterId);

        if (room.attendeeIds != null) {
            int cnt = room.attendeeIds.length;
            hasMorePartners = cnt > 4;
            if (hasMorePartners) {
                cnt = 4;
            }
            for (int i = 0; i < cnt; i++) {
                contacterIds.add(room.attendeeIds[i]);
            }
        }

        ContacterListTask task = new ContacterListTask(contacterIds, new FinishCallback<ReturnMessage>() {
            @Override
            public void onFinish(ReturnMessage result) {
                onContactersLoaded(result);
            }

            public void onContactersLoaded(ReturnMessage result) {
                if (result.isSuccess()) {
                    @SuppressWarnings("unchecked")
                    List<Contacter> list = (List<Contacter>) result.body;
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        Contacter contacter = list.get(i);
                        // The host's name fills its own field, and each other name is prefixed
                        // with the separator; replaceFirst later removes the leading one. An
                        // attendee whose id equals the host's appears only as host.
                        if (contacter.contacterId == room.hosterId) {
                            hostNameText.setText(contacter.name);
                        } else {
                            builder.append("、" + contacter.name);
                        }
                    }
                    if (!hasMorePartners) {
                        partnerText.setText(builder.toString().replaceFirst("、", ""));
                    } else {
                        // The appended count uses every attendee, not only the 4 named.
                        partnerText.setText(builder.toString().replaceFirst("、", "") + String.format(getString(R.string.conf_video_room_parter_count), room.attendeeIds.length));
                    }
                } else {
                    LogUtil.d("VideoRoomDetailActivity", "query contacters fail");
                }
            }
        });
        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_back_btn:
            onBackPressed();
            break;

        case R.id.conf_password_btn:
            // Labels and titles line up by index. The host sees both the host and participant
            // passwords, others only the participant one. A cancel entry is added last, with no
            // title.
            List<Integer> labels = new ArrayList<>();
            List<String> msgTitles = new ArrayList<>();
            if (room.hosterId == MyApplication.getInstance().getAppUserId()) {
                labels.add(R.string.conf_msg_host_pwd_label);
                labels.add(R.string.conf_msg_part_pwd_label);
                msgTitles.add("\n" + room.hosterPwd);
                msgTitles.add("\n" + room.confPwd);
            } else {
                labels.add(R.string.conf_msg_part_pwd_label);
                msgTitles.add("\n" + room.confPwd);
            }
            labels.add(R.string.msg_cancel_menu_title);
            DialogHelper.showMsgMenuWithTitles(getString(R.string.conf_msg_copy_tip), labels, msgTitles, this, new CopyPasswordListener(), true);
            break;

        case R.id.video_room_member_layout:
            // A missing or empty attendee list shows a toast instead of opening the list.
            if (room.attendeeIds == null || room.attendeeIds.length <= 0) {
                DialogHelper.showToast(getString(R.string.conf_video_room_no_attent_list), false);
                break;
            }
            Intent intent = new Intent(this, UserListActivity.class);
            intent.putExtra("extra_title", getString(R.string.conf_video_room_attent_list));
            // All attendee ids are passed here, not just the first 4.
            intent.putExtra("extra_getuserids_callback", new GetUserId(room.attendeeIds));
            startActivity(intent);
            break;

        case R.id.video_room_start_conf_button:
            CloudConfPopupWindow ccPopupWindow = new CloudConfPopupWindow(this, mainLayout, translucentBg,
                    R.layout.join_cloud_conf_start, room.toConference(), true);
            ccPopupWindow.setDialEnabled(true);
            ccPopupWindow.show();
            break;

        default:
            break;
        }
    }

    /**
     * Copies the password that matches the chosen label and confirms with a toast. Any other
     * choice, such as cancel, only closes the dialog.
     */
    private class CopyPasswordListener implements ChatDialogListener {
        @Override
        public void onDialogButtonClick(Dialog dialog, int resId) {
            switch (resId) {
            case R.string.conf_msg_host_pwd_label:
                DeviceUtil2.copyToClipboard(room.hosterPwd);
                DialogHelper.showToastWithContext(getString(R.string.common_copy_success_msg), appContext, false);
                break;

            case R.string.conf_msg_part_pwd_label:
                DeviceUtil2.copyToClipboard(room.confPwd);
                DialogHelper.showToastWithContext(getString(R.string.common_copy_success_msg), appContext, false);
                break;

            default:
                break;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
