/*
 * Shows the details of one conference room passed in through the launching Intent, and lets the
 * user contact the room's managers or the people who booked it. onCreate binds views, reads the
 * Intent extras and then fills every section from roomInfo in loadRoomDetail. Manager and booker
 * names are loaded on COMMON_THREAD_POOL through ContacterLoadTask and RoomHostLoadTask, and their
 * callbacks render clickable names back on the UI thread. picUrls is shared by the image loading,
 * saveDefaultPic and openPicViewer, so its indexes 0 to 2 match the three thumbnails. Leaving the
 * screen returns the adapter's device list to the caller through setResult.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.adapter.DeviceListAdapter;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.conf.ConfItem;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.view.MaxListView;
import com.sellelor.uc.view.NoLineClickableSpan;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ConfRoomDetailActivty extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ConfRoomDetailActivty";
    /**
     * Tells renderContacters which list it is drawing: defaultType marks managers, whose first
     * entry becomes the feedback contact; secondaryType marks the people who booked the room.
     */
    private final int defaultType = 1;
    private final int secondaryType = 2;

    private Contacter manager;
    /**
     * Image sources in display order: the room picture from roomInfo.serverAddress first, then
     * device pictures. saveDefaultPic may replace an entry with a local file path.
     */
    private List<String> picUrls = new ArrayList();
    private Context context;
    private ImageView backBtn;
    private TextView titleTv;
    private TextView optionTv;
    private ImageView roomPic1;
    private ImageView roomPic2;
    private ImageView roomPic3;
    private TextView resCountTv;
    private TextView approveTypeLabel;
    private TextView deviceTv;
    private TextView capacityTv;
    private TextView cityTv;
    private TextView locationTv;
    private TextView managerTv;
    private TextView schedulePeopleTv;
    private LinearLayout roomPicLayout;
    private LinearLayout deviceLabelLayout;
    private LinearLayout capacityLayout;
    private LinearLayout cityLayout;
    private LinearLayout locationLayout;
    private LinearLayout managerLayout;
    private LinearLayout scheduledLayout;
    private LinearLayout selectDeviceLayout;
    private MaxListView deviceListView;
    private DeviceListAdapter deviceAdapter;
    /**
     * Set only from the Intent; when it is null, loadRoomDetail returns at once and the screen
     * keeps its layout defaults.
     */
    private ConferenceRoomInfo roomInfo;
    /**
     * eventId, startTime and endTime are passed unchanged to the schedule query. startTime is also
     * multiplied by 1000 when it is formatted, so it is read as seconds.
     */
    private long eventId;
    private long startTime;
    private long endTime;
    private int shareId;
    private boolean isLoaded = false;
    /**
     * Searched by findRoomById while rendering names. A match's itemId is copied into the span
     * info.
     */
    private List<ConfItem> roomList = new ArrayList<>();
    /**
     * Defaults to true when the extra is absent and is handed straight to DeviceListAdapter.
     */
    private boolean gnetCheckStatus;

    /**
     * Position and identity of one rendered name within the combined names text. The click handler
     * uses it to decide whether to open a contact card or start a chat.
     */
    class ContacterSpanInfo {
        long extraId;
        int startIndex;
        int endIndex;
        int userId;
        String userName;
        int spanType;
        int contactExtra;
    }

    /**
     * Order matters: views must be bound before readIntentExtras fills roomInfo, and
     * loadRoomDetail needs both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_room_detail_layout);

        context = this;

        initViews();
        bindListeners();
        readIntentExtras();

        loadRoomDetail();
    }

    private void initViews() {
        backBtn = (ImageView) this.findViewById(R.id.common_back_btn);
        titleTv = (TextView) this.findViewById(R.id.common_title_tv);
        backBtn.setVisibility(View.VISIBLE);
        optionTv = (TextView) this.findViewById(R.id.common_option_tv);
        // The option text is set here but stays in its layout visibility until the manager
        // callback shows it for users who are not the manager.
        optionTv.setText(getString(R.string.uc_conf_meeting_room_feedback_label));
        selectDeviceLayout = (LinearLayout) findViewById(R.id.conf_select_device_layout);
        deviceListView = (MaxListView) findViewById(R.id.device_list_lv);
        roomPic1 = (ImageView) this.findViewById(R.id.room_pic_1);
        roomPic2 = (ImageView) this.findViewById(R.id.room_pic_2);
        roomPic3 = (ImageView) this.findViewById(R.id.room_pic_3);
        roomPicLayout = (LinearLayout) findViewById(R.id.room_pic_showing_ly);

        deviceLabelLayout = (LinearLayout) findViewById(R.id.device_label_list_layout);
        capacityLayout = (LinearLayout) findViewById(R.id.capacity_num_layout);
        cityLayout = (LinearLayout) findViewById(R.id.room_city_layout);
        locationLayout = (LinearLayout) findViewById(R.id.room_location_layout);
        managerLayout = (LinearLayout) findViewById(R.id.room_manager_layout);
        scheduledLayout = (LinearLayout) findViewById(R.id.conf_room_scheduled_layout);

        approveTypeLabel = (TextView) findViewById(R.id.conf_need_approve_type_label);
        deviceTv = (TextView) findViewById(R.id.conf_room_device_tv);
        capacityTv = (TextView) findViewById(R.id.conf_room_capacity_tv);
        cityTv = (TextView) findViewById(R.id.conf_room_in_city_tv);
        locationTv = (TextView) findViewById(R.id.conf_room_in_location_tv);
        managerTv = (TextView) findViewById(R.id.conf_room_manage_tv);
        schedulePeopleTv = (TextView) findViewById(R.id.conf_room_schedule_people_tv);
        resCountTv = (TextView) findViewById(R.id.room_res_pic_count_tv);
    }

    private void bindListeners() {
        backBtn.setOnClickListener(this);
    }

    /**
     * Missing long and int extras become 0 and a missing check status becomes true, so a bare
     * Intent still leaves every field set.
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }

        roomInfo = (ConferenceRoomInfo) intent.getSerializableExtra("extra_conf_room");
        eventId = intent.getLongExtra("extra_event_id", 0L);
        startTime = intent.getLongExtra("extra_conf_startTime", 0L);
        endTime = intent.getLongExtra("extra_conf_endTime", 0L);
        gnetCheckStatus = intent.getBooleanExtra("extra_gnet_check_status", true);
        shareId = intent.getIntExtra("extra_share_id", 0);
    }

    /**
     * 加载详情列表
     */
    private void loadRoomDetail() {
        if (this.roomInfo == null) {
            return;
        }

        // Caps the device list at 180 dp, converted to pixels for the current screen density.
        deviceListView.setListViewHeight(DensityUtil.dpToPx(180));
        deviceAdapter = new DeviceListAdapter(this, gnetCheckStatus);
        deviceListView.setAdapter(deviceAdapter);

        // The device picker appears only when the room has devices, state is not 1, and at least
        // one device fails isDeviceAvailable. Otherwise the adapter keeps no devices and the
        // section is hidden.
        if (roomInfo.devices.size() > 0 && roomInfo.state != 1 && !allDevicesInvalid(roomInfo)) {
            Collections.sort(roomInfo.devices);
            deviceAdapter.setDevices(roomInfo.devices);
        } else {
            selectDeviceLayout.setVisibility(View.GONE);
        }
        // Runs on both branches, so the list refreshes even when no devices were set.
        deviceAdapter.notifyDataSetChanged();

        titleTv.setText(roomInfo.name);
        //设备信息
        List<String> invalidDev = new ArrayList<String>();
        // Collects the names of devices that fail isDeviceAvailable, skipping empty names. They
        // are joined with '、', for example two names become "A、B", and shown only if the result is
        // non-empty.
        for (int i = 0; i < roomInfo.devices.size(); i++) {
            ConferenceRoomInfo.DeviceInfoBean dev = roomInfo.devices.get(i);
            if (!StringUtil2.isEmpty(dev.deviceName) && !ConferenceRoomInfo.isDeviceAvailable(dev)) {
                invalidDev.add(dev.deviceName);
            }
        }
        String invalidStr = StringUtil2.join(invalidDev, "、");
        if (!StringUtil2.isEmpty(invalidStr)) {
            deviceLabelLayout.setVisibility(View.VISIBLE);
            deviceTv.setText(invalidStr);
        }

        //容纳人数
        if (roomInfo.type > 0) {
            capacityLayout.setVisibility(View.VISIBLE);
            // A type of 1200, for example, first gets the formatted count, which the next check
            // then replaces with the maximum-capacity text because 1200 is at least 1000.
            capacityTv.setText(String.format(getString(R.string.uc_meeting_res_people_capacity_num), roomInfo.type));
            if (roomInfo.type >= 1000) {
                capacityTv.setText(getString(R.string.conf_room_max_capacity_text));
            }
        }
        // 区域
        if (!StringUtil2.isEmpty(roomInfo.description)) {
            // The description field fills the region row, which stays hidden when the description
            // is empty.
            cityLayout.setVisibility(View.VISIBLE);
            cityTv.setText(roomInfo.description);
        }
        // 地址及楼层
        if (!StringUtil2.isEmpty(roomInfo.address)) {
            locationLayout.setVisibility(View.VISIBLE);
            String addressStr = roomInfo.address;
            // A non-zero mode is appended as a floor through the floor template. With mode 3 the
            // text becomes the address, a space, then the template filled with "3".
            if (roomInfo.mode != 0) {
                addressStr = roomInfo.address + " " + String.format(getString(R.string.conf_room_location_floor_txt), String.valueOf(roomInfo.mode));
            }
            locationTv.setText(addressStr);
        }

        // Only the memberCount of zero chooses the no-approval label. Any other value, including a
        // negative one, shows the needs-approval label.
        if (roomInfo.memberCount == 0) {
            approveTypeLabel.setText(getString(R.string.uc_conf_room_no_need_approve_label));
        } else {
            approveTypeLabel.setText(getString(R.string.uc_conf_room_need_approve_label));
        }

        //管理员
        List<Integer> manageIds = new ArrayList<Integer>();
        // Null manager entries are skipped, so manageIds can be shorter than managers. The layout
        // is shown before the names arrive.
        if (roomInfo.managers != null && roomInfo.managers.size() > 0) {
            managerLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < roomInfo.managers.size(); i++) {
                ConferenceRoomInfo.ManagerInfoBean managerBean = roomInfo.managers.get(i);
                if (managerBean != null) {
                    manageIds.add(managerBean.userId);
                }
            }

            // The callback runs after the contacts load. renderContacters sets the manager field,
            // so the check that follows depends on renderContacters running first.
            new ContacterLoadTask(new FinishCallback() {
                @Override
                public void onFinish(Object response) {
                    Contacter user = MyApplication.getInstance().getCurrentUser();
                    renderContacters(managerTv, (List<Contacter>) response, defaultType);

                    // 非会议管理员, 显示[会议室反馈按钮]
                    if (user != null && manager != null && user.contacterId != manager.contacterId) {
                        // The feedback option is shown only when both the current user and the
                        // manager are known and their ids differ. The click listener is attached
                        // only here.
                        optionTv.setVisibility(View.VISIBLE);
                        optionTv.setOnClickListener(ConfRoomDetailActivty.this);
                    }
                }
            }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, manageIds);
        }

        //会议室资源安排人
        List<Long> roomIds = new ArrayList<Long>();
        // The schedule query takes a list, so the single roomId is wrapped in one.
        roomIds.add(roomInfo.roomId);
        // Bookers are looked up only when state is 1, which is also the case where the device
        // picker is hidden.
        if (roomInfo.state == 1) {
            new RoomHostLoadTask(new FinishCallback() {
                @Override
                public void onFinish(Object response) {
                    List<Integer> scheduleIds = new ArrayList<Integer>();
                    // The response is the de-duplicated host id set from handleRoomHosts. Each
                    // long id is converted to an int through its decimal string to match the
                    // contact loader's id type.
                    for (Iterator<Long> iterator = ((HashSet<Long>) response).iterator(); iterator.hasNext(); ) {
                        long iter = iterator.next();
                        scheduleIds.add(Integer.parseInt(String.valueOf(iter)));
                    }

                    if (scheduleIds != null && scheduleIds.size() > 0) {
                        scheduledLayout.setVisibility(View.VISIBLE);
                    }

                    // The second load runs from inside the first callback, so the booker names
                    // render only after the schedule query succeeds.
                    new ContacterLoadTask(new FinishCallback() {
                        @Override
                        public void onFinish(Object response) {
                            renderContacters(schedulePeopleTv, (List<Contacter>) response, secondaryType);
                        }
                    }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, scheduleIds);
                }
            }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, roomIds, eventId, startTime, endTime);
        }

        // Builds the picture list: the room picture first, then the pictures of devices that fail
        // isDeviceAvailable, matching the device names shown above.
        if (!StringUtil2.isEmpty(roomInfo.serverAddress)) {
            picUrls.add(roomInfo.serverAddress);
        }
        for (int i = 0; i < roomInfo.devices.size(); i++) {
            ConferenceRoomInfo.DeviceInfoBean dev = roomInfo.devices.get(i);
            if (!StringUtil2.isEmpty(dev.picUrl) && !ConferenceRoomInfo.isDeviceAvailable(dev)) {
                picUrls.add(dev.picUrl);
            }
        }
        if (!ListUtil.isEmpty(picUrls)) {
            try {
                //图片1
                if (!StringUtil2.isEmpty(picUrls.get(0))) {
                    // Each thumbnail becomes clickable only when its URL is non-empty. When a load
                    // fails, saveDefaultPic replaces that slot's URL so the viewer opens the local
                    // default image.
                    roomPic1.setOnClickListener(this);
                    Glide.with(this).load(picUrls.get(0)).placeholder(R.drawable.uc_conf_room_default_pic)
                            .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(roomPic1) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    saveDefaultPic(0);
                                    LogUtil.e(TAG, "image1 load failed: " + e);
                                }
                            });
                }
                //图片2
                if (!StringUtil2.isEmpty(picUrls.get(1))) {
                    roomPic2.setOnClickListener(this);
                    Glide.with(this).load(picUrls.get(1)).placeholder(R.drawable.uc_conf_room_default_pic)
                            .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(roomPic2) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    saveDefaultPic(1);
                                    LogUtil.e(TAG, "image2 load failed: " + e);
                                }
                            });
                }
                //图片3
                if (!StringUtil2.isEmpty(picUrls.get(2))) {
                    roomPic3.setOnClickListener(this);
                    Glide.with(this).load(picUrls.get(2)).placeholder(R.drawable.uc_conf_room_default_pic)
                            .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(roomPic3) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    saveDefaultPic(2);
                                    LogUtil.e(TAG, "image3 load failed: " + e);
                                }
                            });
                }
                // The count label appears only beyond three pictures. With five URLs it shows the
                // count template filled with "5", and the viewer can page through all five.
                if (picUrls.size() > 3) {
                    resCountTv.setText(String.format(getString(R.string.conf_room_res_count_text), String.valueOf(picUrls.size())));
                    resCountTv.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "get image url invalid: " + e.getMessage());
            }
        } else {
            // With no pictures, a local default copy is saved as picUrls[0] so tapping the
            // placeholder still opens the viewer.
            roomPic1.setOnClickListener(this);
            saveDefaultPic(0);
            Glide.with(this).load(Integer.valueOf(R.drawable.uc_conf_room_default_pic)).into(roomPic1);
        }
    }

    /**
     * Writes the bundled default picture once to a fixed file in the image directory and reuses it
     * afterwards. That path then overwrites picUrls[position] if that index exists, or is appended
     * otherwise. For example, an empty list at position 0 gets it appended. The file path ends in
     * .png while the bitmap is saved through saveBitmapAsJpeg. Failures are only logged and leave
     * picUrls unchanged.
     */
    private void saveDefaultPic(int position) {
        BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.uc_conf_room_default_pic);
        String savePath = DirectoryManager.getImageDir() + "room_default.png";
        File roomPic = new File(savePath);
        if (bd != null) {
            try {
                Bitmap bitmap = bd.getBitmap();
                if (!roomPic.exists()) {
                    MediaUtil.saveBitmapAsJpeg(bitmap, savePath);
                }
                if (picUrls.size() > 0 && picUrls.size() > position) {
                    picUrls.set(position, savePath);
                } else {
                    picUrls.add(savePath);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "saveImage failed: " + e);
            }
        }
    }

    /**
     * Returns false as soon as one non-null device fails isDeviceAvailable, and true for a null
     * room, an empty list or a list where every non-null device passes.
     */
    private boolean allDevicesInvalid(ConferenceRoomInfo roomInfo) {
        if (roomInfo == null) {
            return true;
        }

        for (int i = 0; i < roomInfo.devices.size(); i++) {
            ConferenceRoomInfo.DeviceInfoBean dev = roomInfo.devices.get(i);
            if (dev != null && !ConferenceRoomInfo.isDeviceAvailable(dev)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the contact names into one TextView text and makes each name a separate blue clickable
     * span. A null list returns before anything changes, leaving the text as it was.
     */
    private void renderContacters(TextView textView, List<Contacter> contacters, int spanType) {
        if (contacters == null) {
            return;
        }

        int contactSize = contacters.size();
        // 会议管理员, 用于[反馈]时使用
        if (spanType == defaultType && contactSize > 0) {
            // Only the first manager in the loaded order becomes the feedback contact.
            manager = contacters.get(0);
        }

        StringBuilder allName = new StringBuilder();
        int position = 0;
        if (contactSize <= 0) {
            return;
        }

        List<ContacterSpanInfo> markResult = new ArrayList<ContacterSpanInfo>(contactSize);
        for (int i = 0; i < contactSize; i++) {
            Contacter user = contacters.get(i);
            if (user == null) {
                continue;
            }

            // 分隔符不计入可点击范围
            int separatorLength;
            // Every entry but the last is followed by a one-character '、'. endIndex is moved back
            // by that separator so it is not part of the name's clickable range.
            if (i < contactSize - 1) {
                allName.append(user.name).append('、');
                separatorLength = 1;
            } else {
                allName.append(user.name);
                separatorLength = 0;
            }

            ContacterSpanInfo info = new ContacterSpanInfo();
            info.startIndex = position;
            // For names of 3 and 2 characters the text is 6 long: the first span is 0 to 3,
            // position then moves to 4 past the separator, and the second span is 4 to 6.
            info.endIndex = allName.length() - separatorLength;
            info.userId = user.contacterId;
            info.userName = user.name;
            info.contactExtra = user.siteId;
            info.spanType = spanType;

            // Matches the contact id against creatorId in roomList. When an item matches, its
            // itemId is kept as extraId.
            ConfItem confItem = findRoomById(user.contacterId);
            if (confItem != null) {
                info.extraId = confItem.itemId;
            }

            position = allName.length();
            markResult.add(info);
        }

        //create the spannableString Object with the names String
        SpannableStringBuilder spannableString = new SpannableStringBuilder(allName.toString());
        // Both spans cover the same range, so the clickable part and the blue part match exactly.
        int blueColor = getResources().getColor(R.color.base_text_color_blue);

        //make each name clickable and blue
        for (final ContacterSpanInfo info : markResult) {
            NoLineClickableSpan clickableSpan = new NoLineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (info == null) {
                        LogUtil.d(TAG, "invalid user");
                        return;
                    }

                    Contacter user = MyApplication.getInstance().getCurrentUser();
                    // Manager names, and the current user's own name in either list, open the
                    // contact card. Any other booker name starts a one-to-one chat instead.
                    if (info.spanType == defaultType || (user != null && info.userId == user.contacterId)) {
                        IntentUtil.openContacterCard(ConfRoomDetailActivty.this, info.userId, 0L);
                        return;
                    }
                    // The preset reply is filled with the booker's name, the meeting start time
                    // converted from seconds to milliseconds and formatted with style 3, and the
                    // room name.
                    String recMsg = String.format(getString(R.string.uc_conf_schedule_auto_reply_template), info.userName, TimeUtil.formatDate(new Date(startTime * 1000L), 3), roomInfo.name);
                    ChatSessionHelper.startSingleChatWithReply(context, info.userId, info.userName, 0, info.contactExtra, null, true, recMsg);
                }
            };

            // SPAN_EXCLUSIVE_INCLUSIVE sets the span flags for both the click and the colour span.
            spannableString.setSpan(clickableSpan, info.startIndex, info.endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(blueColor), info.startIndex, info.endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // 要让名字的点击事件生效请一定要设置这个
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // set it to TextView
        textView.setText(spannableString);
    }

    /**
     * Linear scan returning the first non-null item created by the given id, or null when none
     * matches, including when roomList is empty.
     */
    private ConfItem findRoomById(int userId) {
        for (int i = 0; i < roomList.size(); i++) {
            ConfItem confItem = roomList.get(i);
            if (confItem != null && confItem.creatorId == userId) {
                return confItem;
            }
        }
        return null;
    }

    /**
     * The back button also routes here. The result is always RESULT_OK with the detail flag set;
     * the device list and roomId are added only when the adapter and room both exist.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("extra_from_detail_info", true);
        if (deviceAdapter != null && roomInfo != null) {
            intent.putExtra("extra_device_update_data", (Serializable) deviceAdapter.getDevices());
            intent.putExtra("extra_res_room_id", roomInfo.roomId);
        }
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    /**
     * Queries the room's schedules in the background and hands the host ids of the returned
     * bookings to the callback on the UI thread.
     */
    public class RoomHostLoadTask extends AsyncTask<Object, Void, ReturnMessage> {
        private FinishCallback listener;

        public RoomHostLoadTask(FinishCallback listener) {
            this.listener = listener;
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return queryRoomHosts(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleRoomHosts(result);
        }

        /**
         * The params must come in this order: room id list, meeting id, start time, end time.
         * Other types or a different order fail on the casts. shareId is read from the enclosing
         * activity.
         */
        protected ReturnMessage queryRoomHosts(Object... params) {
            List<Long> roomIds = (List<Long>) params[0];
            long meetId = (Long) params[1];
            long stTime = (Long) params[2];
            long eTime = (Long) params[3];
            return ConferenceManager.getInstance().queryRoomSchedules(shareId, meetId, stTime, eTime, null, roomIds, null);
        }

        /**
         * The callback runs only when the query succeeds and its body holds a "room" map.
         * Otherwise nothing happens, so the booker section stays hidden.
         */
        protected void handleRoomHosts(ReturnMessage result) {
            if (result != null && result.isSuccess()) {
                Set<Long> roomHosts = new HashSet<Long>();
                HashMap<String, Object> rtnmsg = (HashMap<String, Object>) result.body;
                HashMap<Long, List<ConfItem>> roomResults = (HashMap<Long, List<ConfItem>>) rtnmsg.get("room");
                if (roomResults == null) {
                    return;
                }

                for (List<ConfItem> confitems : roomResults.values()) {
                    for (int i = 0; i < confitems.size(); i++) {
                        ConfItem confItem = confitems.get(i);
                        if (confItem == null) {
                            continue;
                        }
                        long hostId;
                        // A zero hostId falls back to creatorId. The HashSet keeps one copy of
                        // each id when several bookings share the same host.
                        if (confItem.hostId != 0L) {
                            hostId = confItem.hostId;
                        } else {
                            hostId = confItem.creatorId;
                        }
                        roomHosts.add(hostId);
                        LogUtil.info(TAG, "room hostId: " + hostId);
                    }
                }

                // The listener is cleared after its one call, so a repeated call of this method
                // cannot notify it twice.
                if (listener != null) {
                    listener.onFinish(roomHosts);
                    listener = null;
                }
            }
        }
    }

    /**
     * The view id picks the action. The three thumbnails map to viewer start indexes 0, 1 and 2,
     * which match the picUrls slots.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;

            case R.id.common_option_tv:
                // manager is null until the manager names have rendered, so a tap before then does
                // nothing.
                if (manager != null) {
                    String recMsg = String.format(getString(R.string.uc_conf_feedback_auto_reply_template), manager.name, roomInfo.name);
                    ChatSessionHelper.startSingleChatWithReply(context, manager.contacterId, manager.name, 0, manager.siteId, null, true, recMsg);
                }
                break;

            case R.id.room_pic_1:
                openPicViewer(0);
                break;

            case R.id.room_pic_2:
                openPicViewer(1);
                break;

            case R.id.room_pic_3:
                openPicViewer(2);
                break;
        }
    }

    /**
     * Every entry in picUrls becomes one image item, including those beyond the three thumbnails,
     * so the viewer can page through all of them starting at the tapped index.
     */
    private void openPicViewer(int position) {
        ArrayList<MediaContent> chatMsgRecordList = new ArrayList<MediaContent>();
        for (int i = 0; i < picUrls.size(); i++) {
            MediaContent mediaContent = new MediaContent();
            mediaContent.media_down_url = picUrls.get(i);
            mediaContent.media_type = ChatMediaType.MediaTypeImage;
            chatMsgRecordList.add(mediaContent);
        }

        Intent openIntent = new Intent(context, ViewImageActivity.class);
        openIntent.putExtra("extra_is_show_title", true);
        openIntent.putExtra("extra_current_index", position);
        openIntent.putExtra("extra_clip_Msg_Flag", false);
        openIntent.putExtra("extra_need_data", false);
        openIntent.putExtra("extra_media_content_list", chatMsgRecordList);
        startActivity(openIntent);
    }
}
