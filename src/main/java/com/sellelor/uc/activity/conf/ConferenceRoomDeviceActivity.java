/*
 * Lets the user pick a conference room, and devices in it, for a meeting from a list fetched from
 * the server. The list can be narrowed by a free-text search and four filters: city, capacity,
 * device type and current status. RoomLoadTask loads the rooms into allRooms, filterRooms keeps
 * the keyword matches in filteredRooms, and applyFilters chains the four filters over that list
 * before handing the sorted result to ConferenceRoomAdapter. Until the user searches, clears the
 * box or asks for all rooms, initIntelligentData picks the city and status filters from the user's
 * office tag or the default room. Checking a row fills the search box and sets selectedRoom, and a
 * row's detail screen returns device choices under request code 27. Back and the complete button
 * both go through finishWithResult, which returns the room to the caller or, for an attendee
 * update, saves it on the server first.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.TaskCallback;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo.DeviceInfoBean;
import com.sellelor.uc.activity.contact.ContacterInfoTask;
import com.sellelor.uc.adapter.ConferenceRoomAdapter;
import com.sellelor.uc.adapter.FilterListAdapter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.DeviceEditText;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.view.MaxListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceRoomDeviceActivity extends BaseActivity implements View.OnClickListener {
    private static String logTag = "ConferenceRoomDeviceActivity";
    private final String deviceTag = "@_UCDEVICETAG_@"; // 会议设备的标识tag
    private DeviceEditText searchEditText;
    private LinearLayout citySelectLayout, capacitySelectLayout, deviceSelectLayout, statusSelectLayout,
            filterNoDataLayout;
    private TextView titleTv, cityFilterTv, deviceFilterTv, statusFilterTv, capacityFilterTv, roomNoDataTipTv;

    private Button completeButton, showAllRoomsButton;
    private ImageView backButton;
    private ImageButton capacityMoreButton, deviceMoreButton, statusMoreButton, subjectClearButton;

    private Context context;
    private ListView roomListView;
    private View listMaskView;
    private ConferenceRoomAdapter roomAdapter;
    /**
     * Full room list from the last successful RoomLoadTask; each reload replaces it as a whole
     * rather than merging into it.
     */
    private List<ConferenceRoomInfo> allRooms = new ArrayList<ConferenceRoomInfo>();
    /**
     * Rooms from allRooms that pass the keyword match in filterRooms. It is the input to
     * applyFilters, buildCityList and countRoomsInCity, and the list searched when a detail result
     * or the final selection is matched back by roomId.
     */
    private List<ConferenceRoomInfo> filteredRooms = new ArrayList<ConferenceRoomInfo>();
    /**
     * Room the caller receives. readIntentExtras overwrites this initializer with defaultRoomInfo,
     * so it may be null; a typed change, the clear button or unchecking a row sets it to null, and
     * checking a row sets it.
     */
    private ConferenceRoomInfo selectedRoom = new ConferenceRoomInfo();
    private List<String> cityNames, deviceTypeNames;
    private String searchKeyword = "";
    /**
     * True from initDefaultCity until onAttachedToWindow. The first onResume runs before the
     * window is attached, so it sees true and does not start a second load.
     */
    private boolean loading = false;
    /**
     * Flags parallel to deviceTypeNames (1 = chosen, 0 = not), taken from the device filter
     * adapter; applyFilters reads them only when deviceSelectedIndex is not 0.
     */
    private List<Integer> deviceSelections = new ArrayList<Integer>();
    private List<Integer> statusSelections = new ArrayList<Integer>();
    /**
     * Index into cityNames, where 0 is the no-limit label that buildCityList puts first.
     */
    private int citySelectedIndex = 0;
    /**
     * Ranges from 0 to 4, matching the five entries of showCapacityFilter and the cases in
     * applyFilters.
     */
    private int capacitySelectedIndex = 0;
    private int deviceSelectedIndex = 0;
    /**
     * 0 shows any status, 1 keeps rooms with status 0, and 2 keeps rooms with status 1. It starts
     * at 1, and initIntelligentData may change it.
     */
    private int statusSelectedIndex = 1;
    private PopupWindow filterPopup;
    private String defaultCity;
    /**
     * Set from the detail screen's result. While it is true, onResume skips the reload, so device
     * flags copied into filteredRooms by onActivityResult are not replaced. Only onActivityResult
     * writes it.
     */
    private boolean fromDetailInfo = false;
    private static long lastClickTime;
    private long startTime, endTime, eventId;
    private int shareId, hostId;
    private boolean checkGnetStatus, textWatchEnabled = true, roomFromConfMsg = false;
    /**
     * defaultRoomInfo is the room passed in by the caller; primaryRoom is the first loaded room
     * marked isDefault, or null when none is.
     */
    private ConferenceRoomInfo defaultRoomInfo, primaryRoom;
    /**
     * Once hasSearchText, searchCleared or showAllClicked is true, filterRooms keeps the user's
     * filter indexes instead of recomputing them. hasSearchText and showAllClicked are never
     * reset; searchCleared returns to false when text appears in the box. attendeeUpdateRoom sends
     * finishWithResult down the server-update path.
     */
    private boolean hasSearchText = false, searchCleared = false, showAllClicked = false, attendeeUpdateRoom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.conference_room_devices_layout);
        searchEditText = (DeviceEditText) findViewById(R.id.input_et);
        titleTv = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        completeButton = (Button) findViewById(R.id.common_complete_btn);
        roomListView = (ListView) findViewById(R.id.conf_devices_listview);
        citySelectLayout = (LinearLayout) findViewById(R.id.city_select_layout);
        capacitySelectLayout = (LinearLayout) findViewById(R.id.capacity_select_layout);
        deviceSelectLayout = (LinearLayout) findViewById(R.id.device_select_layout);
        statusSelectLayout = (LinearLayout) findViewById(R.id.status_select_layout);
        capacityFilterTv = (TextView) findViewById(R.id.filter_capacity_tv);
        deviceFilterTv = (TextView) findViewById(R.id.device_filter_tv);
        statusFilterTv = (TextView) findViewById(R.id.status_filter_tv);
        filterNoDataLayout = (LinearLayout) findViewById(R.id.filter_no_data_ly);
        roomNoDataTipTv = (TextView) findViewById(R.id.room_no_data_tip_tv);
        showAllRoomsButton = (Button) findViewById(R.id.show_all_rooms_btn);
        subjectClearButton = (ImageButton) findViewById(R.id.subject_clear_btn);
        cityFilterTv = (TextView) findViewById(R.id.filter_city_tv);
        statusMoreButton = (ImageButton) findViewById(R.id.current_status_more_ib);
        listMaskView = findViewById(R.id.list_mask_view);

        backButton.setVisibility(View.VISIBLE);
        titleTv.setText(getString(R.string.uc_edit_room_add_device));
        // readIntentExtras must come first: bindListeners builds the adapter from
        // defaultRoomInfo's roomId, and initDefaultCity fills the search box from that same room.
        readIntentExtras();
        bindListeners();
        initDefaultCity();
    }

    /**
     * Copies the launch parameters into fields. Missing extras fall back to 0, false or null,
     * except the extra_gnet_check_status flag, which defaults to true and is only passed on to the
     * detail screen.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        startTime = getIntent().getLongExtra("extra_conf_startTime", 0);
        endTime = getIntent().getLongExtra("extra_conf_endTime", 0);
        eventId = getIntent().getLongExtra("extra_event_id", 0);
        shareId = getIntent().getIntExtra("extra_share_id", 0);
        hostId = getIntent().getIntExtra("extra_conf_host_id", 0);
        checkGnetStatus = getIntent().getBooleanExtra("extra_gnet_check_status", true);
        roomFromConfMsg = getIntent().getBooleanExtra("extra_room_from_conf_msg", false);
        defaultRoomInfo = (ConferenceRoomInfo) getIntent().getSerializableExtra("extra_default_conf_rooms");
        attendeeUpdateRoom = getIntent().getBooleanExtra("extra_attendee_update_room", false);
        selectedRoom = defaultRoomInfo;
    }

    /**
     * Writes the caller's room into the box as "city—name", or just the name when the city is
     * empty, without triggering filtering. Example: city "X" and name "Room 1" show as "X—Room 1".
     * It then looks up the office city of the sharing user, or of the current user when shareId is
     * 0 or less. With no user id, defaultCity stays null and the defaults are set when the first
     * load reaches filterRooms.
     */
    private void initDefaultCity() {
        loading = true;
        if (defaultRoomInfo != null) {
            String roomName = StringUtil2.isEmpty(defaultRoomInfo.city) ? defaultRoomInfo.name : defaultRoomInfo.city + "—" + defaultRoomInfo.name;
            setSearchText(roomName);
        }

        Contacter currentUser = MyApplication.getInstance().getCurrentUser();
        int uId = shareId > 0 ? shareId : currentUser != null ? currentUser.contacterId : 0;
        if (uId != 0) {
            ContacterInfoTask contacterInfoTask = new ContacterInfoTask(null, uId, new TaskCallback<Contacter>() {

                @Override
                public void onResult(Contacter result, Object bindData) {
                    // The office city comes from the profile's tag_u_office custom tag. When the
                    // tag is found, the city and status defaults are computed at once over
                    // whatever filteredRooms holds at that moment, which is still empty if the
                    // rooms have not loaded yet.
                    if (result.detail != null) {
                        CustomTag cTag = result.detail.findCustomTag("tag_u_office");
                        if (cTag != null) {
                            defaultCity = cTag.tagValue;
                            LogUtil.info(logTag, "defaultCity: " + defaultCity);
                            initIntelligentData();
                        }
                    }

                }
            });
            contacterInfoTask.setUseCache(false);
            contacterInfoTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    /**
     * Fetches the rooms for the meeting's time range and event from ConferenceManager on the
     * common pool, showing a progress popup while it runs.
     */
    public class RoomLoadTask extends AsyncTask<Void, Void, ReturnMessage> {
        private PopupWindow loadingPopup;

        @Override
        protected void onPreExecute() {
            if (context != null) {
                loadingPopup = DialogHelper.showProgressPopupFromActivity((Activity) context,
                        getString(R.string.common_waiting_msg));
            }
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            return ConferenceManager.getInstance().queryConfRoomList(shareId, startTime, endTime, eventId);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            super.onPostExecute(result);
            // The popup is only dismissed while the activity is still alive. A null, bodiless or
            // failed result leaves allRooms and the list as they were.
            if (!ActivityUtil.isActivityDestroyed(context) && loadingPopup != null) {
                loadingPopup.dismiss();
            }

            if (result == null || result.body == null || !result.isSuccess()) {
                return;
            }

            // A new load replaces allRooms, refreshes the ConferenceRoomInfo cache and finds the
            // isDefault room. It then resets filteredRooms to all rooms before filterRooms applies
            // the current keyword and filters.
            allRooms = (List<ConferenceRoomInfo>) result.body;
            ConferenceRoomInfo.updateCache(allRooms);
            primaryRoom = findDefaultRoom();
            filteredRooms.clear();
            filteredRooms.addAll(allRooms);
            filterRooms();
        }

    }

    /**
     * Starts the first load once the window is attached. loading is cleared as soon as the task
     * starts, not when it finishes, so every later onResume reloads.
     */
    @Override
    public void onAttachedToWindow() {
        (new RoomLoadTask()).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        loading = false;
    }

    /**
     * Linear scan; the first non-null room with isDefault set wins, and the result is null when no
     * room has it.
     */
    private ConferenceRoomInfo findDefaultRoom() {
        for (int i = 0; i < allRooms.size(); i++) {
            ConferenceRoomInfo roomInfo = allRooms.get(i);
            if (roomInfo != null && roomInfo.isDefault) {
                return roomInfo;
            }
        }

        return null;
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        citySelectLayout.setOnClickListener(this);
        capacitySelectLayout.setOnClickListener(this);
        deviceSelectLayout.setOnClickListener(this);
        statusSelectLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        showAllRoomsButton.setOnClickListener(this);
        subjectClearButton.setOnClickListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows the box text on every change, including text set
                // through setSearchText.
                String newText = s.toString();
                if (newText.length() > 0) {
                    subjectClearButton.setVisibility(View.VISIBLE);
                    searchCleared = false;
                } else {
                    subjectClearButton.setVisibility(View.GONE);
                }

                // Text set through setSearchText stops here, so filling the box from a checked or
                // default room never changes the keyword, the filters or selectedRoom.
                if (!textWatchEnabled) {
                    return;
                }

                searchKeyword = newText;
                if (newText.length() > 0) {
                    hasSearchText = true;
                }

                // An empty box also drops the adapter's highlighted room.
                if (newText.equals("")) {
                    roomAdapter.setCurrentRoomId(0);
                }
                // Each typed change puts all four filters back to their placeholder labels, with
                // the status index at 0 rather than the initial 1. It then re-filters and drops
                // the selected room, because the box no longer names it.
                resetFilters();
                filterRooms();
                selectedRoom = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        if (defaultRoomInfo != null) {
            // 显示列表
            roomAdapter = new ConferenceRoomAdapter(context, defaultRoomInfo.roomId);
        } else {
            // 显示列表
            roomAdapter = new ConferenceRoomAdapter(context, 0);
        }

        roomListView.setAdapter(roomAdapter);
        roomAdapter.setOnRoomCheckListener(new ConferenceRoomAdapter.OnRoomCheckListener() {

            @Override
            public void onRoomCheck(ConferenceRoomInfo roomInfo, int position) {
                // Rooms with status 1 cannot be checked; status 1 is also what status filter index
                // 2 keeps.
                if (roomInfo == null || position < 0) {
                    return;
                }
                if (roomInfo.status == 1) {
                    return;
                }
                // The adapter's selection list is indexed by row position, with 1 for checked and
                // 0 for unchecked. Unchecking clears the box and selectedRoom. Checking writes
                // "city—name" into the box without filtering and makes the room both selectedRoom
                // and the adapter's current room.
                List<Integer> selections = roomAdapter.getSelections();
                if (selections.get(position) == 1) {
                    selections.set(position, 0);
                    setSearchText("");
                    selectedRoom = null;
                } else if (selections.get(position) == 0) {
                    selections.set(position, 1);
                    String roomName = StringUtil2.isEmpty(roomInfo.city) ? roomInfo.name : roomInfo.city + "—" + roomInfo.name;
                    setSearchText(roomName);
                    selectedRoom = roomInfo;
                    roomAdapter.setSelected(position);
                    roomAdapter.setCurrentRoomId(selectedRoom.roomId);
                }
                roomAdapter.notifyDataSetChanged();
            }
        });

        roomAdapter.setOnRoomItemClickListener(new ConferenceRoomAdapter.OnRoomItemClickListener() {

            @Override
            public void onRoomItemClick(int position) {
                // The one-second guard is shared through a static timestamp, so a fast double tap
                // opens the detail screen only once.
                if (isRapidClick(1000)) {
                    return;
                }

                ConferenceRoomInfo roomInfo = (ConferenceRoomInfo) roomAdapter.getItem(position);
                if (roomInfo == null) {
                    return;
                }
                Intent intent = new Intent(context, ConfRoomDetailActivty.class);
                Bundle bundle = new Bundle();
                // For the caller's own room, the detail screen gets one of two objects. When the
                // room came from a conference message, it gets the list's instance with its device
                // choices rebuilt from defaultRoomInfo; otherwise it gets defaultRoomInfo itself.
                // Any other room is passed as listed.
                if (defaultRoomInfo != null && defaultRoomInfo.roomId == roomInfo.roomId) {
                    if (roomFromConfMsg) {
                        if (ListUtil.isEmpty(defaultRoomInfo.devices)
                                || ListUtil.isEmpty(roomInfo.devices)) {
                            return;
                        }
                        // After all flags are cleared, each device in defaultRoomInfo marks the
                        // listed device with the same deviceId as selected; the default's own
                        // flags are not read. Example: default devices 3 and 7 with listed devices
                        // 3, 5 and 7 leave 3 and 7 selected and 5 not. If either device list is
                        // empty, nothing opens.
                        clearDeviceSelection(roomInfo);
                        for (int i = 0; i < defaultRoomInfo.devices.size(); i++) {
                            ConferenceRoomInfo.DeviceInfoBean curDeviceInfo = defaultRoomInfo.devices.get(i);
                            for (int j = 0; j < roomInfo.devices.size(); j++) {
                                ConferenceRoomInfo.DeviceInfoBean deviceInfo = roomInfo.devices.get(j);
                                if (curDeviceInfo != null && deviceInfo != null) {
                                    if (curDeviceInfo.deviceId == deviceInfo.deviceId) {
                                        deviceInfo.selected = true;
                                    }
                                }
                            }
                        }
                        bundle.putSerializable("extra_conf_room", roomInfo);
                    } else {
                        bundle.putSerializable("extra_conf_room", defaultRoomInfo);
                    }
                } else {
                    bundle.putSerializable("extra_conf_room", roomInfo);
                }
                intent.putExtras(bundle);
                intent.putExtra("extra_event_id", eventId);
                intent.putExtra("extra_conf_startTime", startTime);
                intent.putExtra("extra_conf_endTime", endTime);
                intent.putExtra("extra_share_id", shareId);
                intent.putExtra("extra_gnet_check_status", checkGnetStatus);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // onActivityResult handles request code 27. SINGLE_TOP keeps a second detail
                // screen from being stacked when one is already on top.
                startActivityForResult(intent, 27);
            }

        });

        roomAdapter.setOnShowAllListener(new ConferenceRoomAdapter.OnShowAllListener() {
            @Override
            public void onShowAll() {
                showAllRooms();
            }
        });
    }

    /**
     * Sets only the status and city filters to no limit; the capacity and device choices stay.
     * showAllClicked stops filterRooms from recomputing the defaults, and the list then scrolls to
     * its last row.
     */
    private void showAllRooms() {
        showAllClicked = true;
        statusSelectedIndex = 0;
        citySelectedIndex = 0;
        filterRooms();
        roomListView.setSelection(roomAdapter.getCount() - 1);
    }

    /**
     * Clears every device's selected flag in place; the room's devices list must be non-null.
     */
    public static void clearDeviceSelection(ConferenceRoomInfo roomInfo) {
        for (int i = 0; i < roomInfo.devices.size(); i++) {
            ConferenceRoomInfo.DeviceInfoBean deviceInfo = roomInfo.devices.get(i);
            if (deviceInfo != null) {
                deviceInfo.selected = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        switch (requestCode) {

            case 27:
                // Android delivers the result before onResume, so this flag is set in time to stop
                // the next reload from discarding the flags copied below.
                fromDetailInfo = data.getBooleanExtra("extra_from_detail_info", false);
                List<ConferenceRoomInfo.DeviceInfoBean> deviceList = (List<ConferenceRoomInfo.DeviceInfoBean>) data
                        .getSerializableExtra("extra_device_update_data");
                long resId = data.getLongExtra("extra_res_room_id", 0);
                // If no room in filteredRooms has the returned id, roomInfo stays a new, empty
                // ConferenceRoomInfo, and nothing is copied when its device list is empty.
                ConferenceRoomInfo roomInfo = new ConferenceRoomInfo();
                for (int i = 0; i < filteredRooms.size(); i++) {
                    ConferenceRoomInfo item = filteredRooms.get(i);
                    if (item != null && resId == item.roomId) {
                        roomInfo = item;
                        break;
                    }
                }
                if (ListUtil.isEmpty(roomInfo.devices) || ListUtil.isEmpty(deviceList)) {
                    return;
                }
                // Copies each returned device's selected flag onto the listed device with the same
                // deviceId; devices the detail screen did not return keep their flags. These flags
                // later decide equipIdList in finishWithResult.
                for (int i = 0; i < roomInfo.devices.size(); i++) {
                    ConferenceRoomInfo.DeviceInfoBean curDeviceInfo = roomInfo.devices.get(i);
                    for (int j = 0; j < deviceList.size(); j++) {
                        ConferenceRoomInfo.DeviceInfoBean deviceInfo = deviceList.get(j);
                        if (curDeviceInfo != null && deviceInfo != null) {
                            if (curDeviceInfo.deviceId == deviceInfo.deviceId) {
                                curDeviceInfo.selected = deviceInfo.selected;
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sets the box text with the watcher disabled, so only the clear button reacts; searchKeyword
     * keeps its previous value.
     */
    private void setSearchText(String text) {
        textWatchEnabled = false;
        searchEditText.setText(text);
        textWatchEnabled = true;
    }

    /**
     * Keeps, in curList order, each non-null room whose roomId appears in resultList; duplicates
     * in curList are each kept. The cost is the size of curList times the size of resultList.
     */
    private List<ConferenceRoomInfo> intersectRooms(List<ConferenceRoomInfo> curList,
                                                    List<ConferenceRoomInfo> resultList) {
        List<ConferenceRoomInfo> intersect = new ArrayList<ConferenceRoomInfo>();

        for (int i = 0; i < curList.size(); i++) {
            ConferenceRoomInfo arr1 = curList.get(i);
            for (int j = 0; j < resultList.size(); j++) {
                ConferenceRoomInfo arr2 = resultList.get(j);
                if (arr1 != null && arr2 != null) {
                    if (arr1.roomId == arr2.roomId) {
                        intersect.add(arr1);
                        break;
                    }
                }
            }
        }

        return intersect;
    }

    /**
     * Returns the position of defaultCity in cityNames. It returns 0, the no-limit entry, when
     * defaultCity is null or not listed.
     */
    private int findCityIndex(String cityName) {
        int index = 0;
        for (int i = 0; i < cityNames.size(); i++) {
            if (defaultCity == null) {
                continue;
            }
            if (defaultCity.equals(cityNames.get(i))) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Picks a default city and status filter, then runs applyFilters. If the city has more than
     * five rooms of status 0 in filteredRooms, the status index is 1 (show only those rooms),
     * otherwise 0; example: 6 such rooms gives 1, 5 gives 0. The office city is used if it is
     * listed, else primaryRoom's city. With no office city, primaryRoom's city is used, or else
     * the first real city in cityNames. Only the index changes, not statusFilterTv's text.
     */
    private List<ConferenceRoomInfo> initIntelligentData() {

        // cityNames must be rebuilt first, because findCityIndex and getSecondCityName both read
        // it.
        buildCityList();
        if (!StringUtil2.isEmpty(defaultCity)) {
            if (primaryRoom == null) {
                if (countRoomsInCity(defaultCity) > 5) {
                    statusSelectedIndex = 1; // 可用
                } else {
                    statusSelectedIndex = 0; // 全部
                }
            } else {
                // An office city that none of the loaded rooms has yields index 0, so the default
                // room's city is used instead.
                if (findCityIndex(defaultCity) == 0) {
                    defaultCity = primaryRoom.city;
                }

                if (countRoomsInCity(defaultCity) > 5) {
                    statusSelectedIndex = 1; // 可用
                } else {
                    statusSelectedIndex = 0; // 全部
                }
            }
        } else {
            // With no office city and no default room, the first city in sorted order is used;
            // when no city exists at all, the status index stays 1.
            if (primaryRoom == null) {
                defaultCity = getSecondCityName();
                int count = countRoomsInCity(defaultCity);
                if (defaultCity != null) {
                    if (count > 5) {
                        statusSelectedIndex = 1; // 可用
                    } else {
                        statusSelectedIndex = 0; // 全部
                    }
                } else {
                    statusSelectedIndex = 1; // 可用
                }
            } else {
                // A default room with an empty city leaves defaultCity null. In that case the
                // open-room count over all of filteredRooms decides, and since count is then 0,
                // the index is set to 0 whenever that total is 5 or less.
                defaultCity = primaryRoom.city;
                if (StringUtil2.isEmpty(defaultCity)) {
                    defaultCity = null;
                }
                int count = countRoomsInCity(defaultCity);
                if ((defaultCity != null && count > 5)
                        || (defaultCity == null && ConferenceRoomInfo.countOpenRooms(filteredRooms) > 5)) {
                    statusSelectedIndex = 1; // 可用
                } else if (count >= 0 && count <= 5) {
                    statusSelectedIndex = 0; // 全部
                }
            }
        }
        LogUtil.info(logTag, "[initIntelligentData]defaultCity: " + defaultCity);
        selectCity(findCityIndex(defaultCity));
        return applyFilters();
    }

    /**
     * Index 1 holds the first real city because index 0 is the no-limit label; the method returns
     * null when there is no real city.
     */
    private String getSecondCityName() {
        String secondCity = null;
        if (cityNames.size() > 1 && !StringUtil2.isEmpty(cityNames.get(1))) {
            secondCity = cityNames.get(1);
        }

        return secondCity;
    }

    /**
     * Null gives 0, and an empty name counts open rooms across filteredRooms through
     * ConferenceRoomInfo.countOpenRooms. Any other name counts non-null rooms in exactly that city
     * whose status is 0.
     */
    private int countRoomsInCity(String cName) {
        if (cName == null) {
            return 0;
        }
        if (cName.equals("")) {
            return ConferenceRoomInfo.countOpenRooms(filteredRooms);
        }
        int count = 0;
        for (int i = 0; i < filteredRooms.size(); i++) {
            ConferenceRoomInfo roomInfo = filteredRooms.get(i);
            if (roomInfo == null) {
                continue;
            }
            if (cName.equals(roomInfo.city) && roomInfo.status == 0) {
                count++;
            }
        }

        return count;
    }

    /**
     * Rebuilds filteredRooms from allRooms by keyword, then applies either the user's filters or
     * the computed defaults and shows the list or the no-match tip. With no rooms at all, it shows
     * the no-data tip and returns, leaving filteredRooms untouched.
     */
    private void filterRooms() {
        List<ConferenceRoomInfo> list = new ArrayList<ConferenceRoomInfo>();
        boolean intentionRoom = false;
        showAllRoomsButton.setVisibility(View.GONE);
        if (ListUtil.isEmpty(allRooms)) {
            roomListView.setVisibility(View.GONE);
            filterNoDataLayout.setVisibility(View.VISIBLE);
            roomNoDataTipTv.setText(getString(R.string.conf_room_no_room_data_tip));
            return;
        }

        // Rooms for which ConferenceRoomInfo.isAvailable returns true are left out of every list
        // built here.
        for (ConferenceRoomInfo roomInfo : allRooms) {
            if (ConferenceRoomInfo.isAvailable(roomInfo)) {
                continue;
            }
            // With a keyword set, a room matches case-insensitively on its name or city, and both
            // must be non-null. Failing that, it matches on the type name or device name of any
            // device for which isDeviceAvailable is false. Example: keyword "proj" matches a room
            // whose device typeName is "Projector". Each room's devices list must be non-null
            // while a keyword is set.
            if (!StringUtil2.isEmpty(searchKeyword)) {
                String keyword = searchKeyword.toLowerCase();
                if (roomInfo.name != null && roomInfo.city != null
                        && (roomInfo.name.toLowerCase().contains(keyword)
                        || roomInfo.city.toLowerCase().contains(keyword))) {
                    list.add(roomInfo);
                    intentionRoom = true;
                    continue;
                }

                for (int i = 0; i < roomInfo.devices.size(); i++) {
                    ConferenceRoomInfo.DeviceInfoBean deviceInfo = roomInfo.devices.get(i);
                    if (deviceInfo == null || deviceInfo.deviceName == null || deviceInfo.typeName == null) {
                        continue;
                    }
                    if (!ConferenceRoomInfo.isDeviceAvailable(deviceInfo)) {
                        if (deviceInfo.typeName.toLowerCase().contains(keyword)
                                || deviceInfo.deviceName.toLowerCase().contains(keyword)) {
                            list.add(roomInfo);
                            break;
                        }
                    }
                }

                // When a keyword is set, intentionRoom becomes true at the first room and is never
                // reset inside the loop, so rooms that do not match are not added. Without a
                // keyword, every remaining room is added.
                intentionRoom = true;
            }
            if (!intentionRoom) {
                list.add(roomInfo);
            }
        }

        filteredRooms.clear();
        filteredRooms.addAll(list);
        List<ConferenceRoomInfo> resultList = null;
        // The computed defaults in initIntelligentData apply only until the user has searched,
        // typed, cleared the box or chosen to show all rooms. After that, the current filter
        // indexes are kept.
        if (intentionRoom || hasSearchText || searchCleared || showAllClicked) {
            resultList = applyFilters();
        } else {
            resultList = initIntelligentData();
        }
        // resultList is built from filteredRooms, so this intersection only decides whether
        // anything remains to show.
        List<ConferenceRoomInfo> intersect = intersectRooms(filteredRooms, resultList);
        if (intersect.size() > 0) {
            roomListView.setVisibility(View.VISIBLE);
            filterNoDataLayout.setVisibility(View.GONE);
        } else {
            roomListView.setVisibility(View.GONE);
            filterNoDataLayout.setVisibility(View.VISIBLE);
            roomNoDataTipTv.setText(getString(R.string.conf_room_no_expectation_data));
        }
    }

    private void showFilterPopup(View atView, View selectedView, int offX, int offY, FilterListAdapter adapter) {
        showFilterPopupAt(atView, selectedView, offX, offY, adapter, 0);
    }

    /**
     * Builds a fresh popup on each opening, caps its list at 300 dp tall and scrolls the list to
     * position; showFilterPopup always passes 0. The mask view fades in over the room list while
     * the popup is open, and the dismiss listener hides it again.
     */
    private void showFilterPopupAt(View atView, View selectedView, int offX, int offY, FilterListAdapter adapter,
                                   int position) {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.conf_resource_filter_list, null);
        MaxListView listView = (MaxListView) contentView.findViewById(R.id.conf_resource_filter_listview);

        filterPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                listMaskView.setVisibility(View.GONE);
            }
        });

        listView.setListViewHeight(DensityUtil.dpToPx(300));
        listView.setAdapter(adapter);
        listView.setSelection(position);

        Animation animation = AnimationUtil.loadAnimation(context, R.anim.fading_visibility_in);
        listMaskView.setVisibility(View.VISIBLE);
        listMaskView.startAnimation(animation);

        // The background drawable, together with outside-touchable and focusable, lets a touch
        // outside the popup or the back key close it, which then hides the mask.
        filterPopup.setBackgroundDrawable(new BitmapDrawable());
        filterPopup.setOutsideTouchable(true);
        filterPopup.setFocusable(true);
        filterPopup.setContentView(contentView);
        filterPopup.showAsDropDown(atView, offX, offY);
    }

    /**
     * If the box holds text but no room is selected, the screen closes without setting a result,
     * so the caller receives RESULT_CANCELED.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        final String title = searchEditText.getText().toString();
        if (!StringUtil2.isEmpty(title) && selectedRoom == null) {
            finish();
            return;
        }

        // Without the attendee flag, the result stays local. The selected room is swapped for the
        // filteredRooms instance with the same roomId, which carries the device flags from
        // onActivityResult, and returned with RESULT_OK. An empty box returns RESULT_OK with no
        // room extra.
        if (!attendeeUpdateRoom) {
            if (!StringUtil2.isEmpty(title)) {
                for (int i = 0; i < filteredRooms.size(); i++) {
                    ConferenceRoomInfo roomInfo = filteredRooms.get(i);
                    if (roomInfo == null || selectedRoom == null) {
                        continue;
                    }
                    if (roomInfo.roomId == selectedRoom.roomId) {
                        selectedRoom = roomInfo;
                        break;
                    }
                }

                intent.putExtra("extra_conf_room", selectedRoom);
            }
            setResult(RESULT_OK, intent);
            hideInputMethodPanel();
            finish();
        } else {
            // With the attendee flag, the choice is saved through ConferenceManager.updateConfRoom
            // on the common pool before the screen closes.
            new AsyncTask<Void, Void, ReturnMessage>() {
                @Override
                protected ReturnMessage doInBackground(Void... params) {
                    // The payload is a one-element array such as
                    // [{"roomId":12,"equipIdList":[3,7]}], listing the selected devices for which
                    // isDeviceAvailable is false.
                    JSONArray roomArray = new JSONArray();
                    JSONArray deviceArray = new JSONArray();
                    if (selectedRoom != null) {
                        JSONObject roomJson = new JSONObject();
                        try {
                            roomJson.put("roomId", selectedRoom.roomId);
                            for (int i = 0; i < selectedRoom.devices.size(); i++) {
                                DeviceInfoBean deviceItem = selectedRoom.devices
                                        .get(i);
                                if (deviceItem != null && deviceItem.selected && !ConferenceRoomInfo.isDeviceAvailable(deviceItem)) {
                                    deviceArray.put(deviceItem.deviceId);
                                }
                            }
                            roomJson.put("equipIdList", deviceArray);
                            roomArray.put(roomJson);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        return ConferenceManager.getInstance().updateConfRoom(shareId, hostId, eventId, roomArray.toString());

                    } else if (defaultRoomInfo != null && selectedRoom == null) {
                        // When the caller passed a room but none is selected now, an empty string
                        // is sent as the room data. When neither holds, no request is made, and
                        // onPostExecute closes the screen with RESULT_CANCELED.
                        return ConferenceManager.getInstance().updateConfRoom(shareId, hostId, eventId, "");
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ReturnMessage result) {
                    if (result == null) {
                        setResult(RESULT_CANCELED, null);
                        finish();
                        return;
                    }

                    // On a failed update the screen stays open while handleCheckResult reports the
                    // error code; only a successful update returns selectedRoom with RESULT_OK.
                    if (!result.isSuccess()) {
                        handleCheckResult(result.errorCode, result.body);
                        return;
                    }
                    Intent data = new Intent();
                    data.putExtra("extra_conf_room", selectedRoom);
                    setResult(RESULT_OK, data);
                    hideInputMethodPanel();
                    finish();
                }

            }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    /**
     * Back and complete both go through onBackPressed, which calls finishWithResult.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
            case R.id.common_complete_btn:
                onBackPressed();
                break;
            case R.id.city_select_layout:
                showCityFilter();
                break;
            case R.id.capacity_select_layout:
                showCapacityFilter();
                break;
            case R.id.device_select_layout:
                showDeviceFilter();
                break;
            case R.id.status_select_layout:
                showStatusFilter();
                break;
            case R.id.show_all_rooms_btn:
                showAllRooms();
                break;
            // The clear button empties the box with the watcher disabled, so the four filters keep
            // their values. searchCleared stops filterRooms from recomputing the defaults now that
            // it lists all rooms again.
            case R.id.subject_clear_btn:
                setSearchText("");
                searchCleared = true;
                searchKeyword = "";
                selectedRoom = null;
                roomAdapter.setCurrentRoomId(0);
                filterRooms();
                break;
        }
    }

    /**
     * Pre-checks the city named in cityFilterTv, or citySelectedIndex while the label still shows
     * the city placeholder. A pick closes the popup, selects that city and filters again.
     * cityNames must already have been built by initIntelligentData.
     */
    private void showCityFilter() {
        FilterListAdapter adapter = new FilterListAdapter(context, false);

        String selectedCityName = cityFilterTv.getText().toString();
        List<Integer> selection = adapter.getSelectedIndexes();
        if (!selectedCityName.equals(getString(R.string.conf_room_resource_city))) {
            for (int i = 0; i < cityNames.size(); i++) {
                if (selectedCityName.equals(cityNames.get(i))) {
                    selection.add(i);
                    break;
                }
            }
        } else {
            selection.add(citySelectedIndex);
        }
        adapter.setData(cityNames);
        adapter.setOnFilterItemListener(new FilterListAdapter.FilterItemListener() {

            @Override
            public void onItemSelected(int position) {
                if (!ActivityUtil.isActivityDestroyed(context)) {
                    if (filterPopup != null && filterPopup.isShowing()) {
                        filterPopup.dismiss();
                    }
                }
                selectCity(position);
                applyFilters();
            }

        });

        showFilterPopupAt(citySelectLayout, null, 0, 1, adapter, citySelectedIndex);
    }

    /**
     * Moves the city index and shows that name in blue, even for the no-limit entry at 0; each
     * caller runs applyFilters afterwards.
     */
    private void selectCity(int index) {
        citySelectedIndex = index;
        cityFilterTv.setText(cityNames.get(index));
        cityFilterTv.setTextColor(getResources().getColor(R.color.base_text_color_blue));
    }

    /**
     * The five entries line up with applyFilters cases 0 to 4: no limit, below 10, 10 to 20, 21 to
     * 50, and above 50. Example: capacity 20 falls in case 2, 21 and 50 in case 3, and 51 in case
     * 4.
     */
    private void showCapacityFilter() {
        final FilterListAdapter adapter = new FilterListAdapter(context, false);

        final List<String> itemNames = new ArrayList<String>();
        itemNames.add(getString(R.string.conf_room_resource_no_limit));
        itemNames.add(getString(R.string.conf_room_resource_less_10));
        itemNames.add(getString(R.string.conf_room_resource_less_20_more_10));
        itemNames.add(getString(R.string.conf_room_resource_less_50_more_21));
        itemNames.add(getString(R.string.conf_room_resource_more_50));

        String selectedCapacityName = capacityFilterTv.getText().toString();
        List<Integer> selection = adapter.getSelectedIndexes();
        for (int i = 0; i < itemNames.size(); i++) {
            if (selectedCapacityName.equals(itemNames.get(i))) {
                selection.add(i);
            }
        }

        // Index 0 is pre-checked whenever no bucket is chosen, because the placeholder text
        // matches none of the entries.
        if (capacitySelectedIndex == 0) {
            selection.add(0);
        }

        adapter.setData(itemNames);
        adapter.setOnFilterItemListener(new FilterListAdapter.FilterItemListener() {
            @Override
            public void onItemSelected(int position) {
                if (!ActivityUtil.isActivityDestroyed(context)) {
                    if (filterPopup != null && filterPopup.isShowing()) {
                        filterPopup.dismiss();
                    }
                }
                capacitySelectedIndex = position;
                capacityFilterTv.setText(itemNames.get(position));
                capacityFilterTv.setTextColor(getResources().getColor(R.color.base_text_color_blue));
                applyFilters();
            }
        });

        showFilterPopup(capacitySelectLayout, capacityMoreButton, 0, 1, adapter);
    }

    /**
     * Multi-select list with no limit at 0 and five built-in device labels at 1 to 5. After them
     * come custom type names from devices of type 256 in allRooms for which isDeviceAvailable is
     * false. deviceTypeNames is rebuilt on every opening, and applyFilters reads names from it
     * using the indexes in deviceSelections.
     */
    private void showDeviceFilter() {
        final FilterListAdapter adapter = new FilterListAdapter(context, true);

        deviceTypeNames = new ArrayList<String>();
        Set<String> customTypeNames = new HashSet<String>();
        for (int i = 0; i < allRooms.size(); i++) {
            ConferenceRoomInfo roomInfo = allRooms.get(i);
            if (roomInfo == null) {
                continue;
            }
            for (int j = 0; j < roomInfo.devices.size(); j++) {
                ConferenceRoomInfo.DeviceInfoBean deviceInfo = roomInfo.devices.get(j);
                if (deviceInfo == null) {
                    return;
                }
                if (deviceInfo.deviceType == 256) {
                    if (!ConferenceRoomInfo.isDeviceAvailable(deviceInfo)) {
                        customTypeNames.add(deviceInfo.typeName);
                    }
                }
            }
        }

        deviceTypeNames.add(getString(R.string.conf_room_resource_no_limit));
        deviceTypeNames.add(getString(R.string.conf_room_device_box_label));
        deviceTypeNames.add(getString(R.string.conf_room_device_hardware_label));
        deviceTypeNames.add(getString(R.string.conf_room_device_projector_label));
        deviceTypeNames.add(getString(R.string.conf_room_device_tv_touch_label));
        deviceTypeNames.add(getString(R.string.conf_room_device_phone_label));

        // The custom names come out of a HashSet, so their order, and with it their indexes, is
        // not fixed from one opening to the next.
        for (String itemString : customTypeNames) {
            deviceTypeNames.add(itemString);
        }

        // Pre-checks every entry whose name appears in deviceFilterTv's slash-joined text, and the
        // no-limit entry when deviceSelectedIndex is 0.
        List<Integer> selection = adapter.getSelectedIndexes();
        String selectedDeviceTypes = deviceFilterTv.getText().toString();
        String[] selTypeNames = selectedDeviceTypes.split("/");
        for (int i = 0; i < selTypeNames.length; i++) {
            for (int j = 0; j < deviceTypeNames.size(); j++) {
                if (selTypeNames[i].equals(deviceTypeNames.get(j))) {
                    selection.add(j);
                    break;
                }
            }
        }

        if (deviceSelectedIndex == 0) {
            selection.add(0);
        }

        adapter.setData(deviceTypeNames);
        adapter.setOnFilterItemListener(new FilterListAdapter.FilterItemListener() {
            @Override
            public void onItemSelected(int position) {
                deviceSelections = adapter.getSelections();
                if (ListUtil.isEmpty(deviceSelections)) {
                    return;
                }

                String text = null;
                deviceSelectedIndex = position;
                // Picking no limit clears all other flags and closes the popup. Any other pick
                // toggles its own flag, unchecks no limit and leaves the popup open for more
                // choices.
                if (filterPopup != null && filterPopup.isShowing() && position == 0) {
                    for (int i = 1; i < deviceSelections.size(); i++) {
                        deviceSelections.set(i, 0);
                    }
                    deviceSelections.set(0, 1);
                    filterPopup.dismiss();
                    text = getString(R.string.conf_room_resource_no_limit);
                } else {
                    StringBuilder selectedString = new StringBuilder();
                    boolean exist = false;
                    // Example: with entries 3 and 5 checked, the label shows their two names
                    // joined as "a/b"; unchecking both falls back to no limit and index 0.
                    // deviceSelectedIndex holds the last clicked position, and applyFilters only
                    // checks whether it is 0.
                    int sel = deviceSelections.get(position) == 1 ? 0 : 1;
                    deviceSelections.set(position, sel);

                    deviceSelections.set(0, 0);
                    for (int i = 0; i < deviceSelections.size(); i++) {
                        if (deviceSelections.get(i) == 1) {
                            selectedString.append(deviceTypeNames.get(i)).append("/");
                            exist = true;
                        }
                    }

                    text = selectedString.toString();
                    if (!StringUtil2.isEmpty(text) && text.endsWith("/")) {
                        text = text.substring(0, text.length() - 1);
                    }
                    if (!exist) {
                        deviceSelectedIndex = 0;
                        text = getString(R.string.conf_room_resource_no_limit);
                        deviceSelections.set(0, 1);
                        adapter.notifyDataSetChanged();
                    }
                }

                deviceFilterTv.setText(text);
                deviceFilterTv.setTextColor(getResources().getColor(R.color.base_text_color_blue));
                applyFilters();
            }
        });
        showFilterPopup(deviceSelectLayout, deviceMoreButton, 0, 1, adapter);
    }

    /**
     * Single-choice list whose positions match statusSelectedIndex: no limit, rooms of status 0,
     * and rooms of status 1.
     */
    private void showStatusFilter() {
        final FilterListAdapter adapter = new FilterListAdapter(context, false);

        final List<String> itemNames = new ArrayList<String>();
        itemNames.add(getString(R.string.conf_room_resource_no_limit));
        itemNames.add(getString(R.string.conf_room_resource_can_schedule));
        itemNames.add(getString(R.string.conf_room_resource_can_not_schedule));

        String selectedStatusName = statusFilterTv.getText().toString();
        List<Integer> selection = adapter.getSelectedIndexes();
        for (int i = 0; i < itemNames.size(); i++) {
            if (selectedStatusName.equals(itemNames.get(i))) {
                selection.add(i);
            }
        }

        // statusSelectedIndex is always pre-checked, so an index set by initIntelligentData shows
        // in the list even though the label was left unchanged.
        selection.add(statusSelectedIndex);
        statusSelections = adapter.getSelections();
        adapter.setData(itemNames);
        adapter.setOnFilterItemListener(new FilterListAdapter.FilterItemListener() {
            @Override
            public void onItemSelected(int position) {
                if (!ActivityUtil.isActivityDestroyed(context)) {
                    if (filterPopup != null && filterPopup.isShowing()) {
                        filterPopup.dismiss();
                    }
                }
                statusSelectedIndex = position;
                statusFilterTv.setText(itemNames.get(position));
                statusFilterTv.setTextColor(getResources().getColor(R.color.base_text_color_blue));
                applyFilters();
            }
        });

        showFilterPopup(statusSelectLayout, statusMoreButton, 0, 1, adapter);
    }

    /**
     * Sets all four filters to index 0 and restores their placeholder labels in black; the text
     * watcher calls it on each typed change.
     */
    private void resetFilters() {
        resetCityFilter();
        resetCapacityFilter();
        resetDeviceFilter();
        resetStatusFilter();
    }

    private void resetCityFilter() {
        citySelectedIndex = 0;
        resetCityText();
    }

    private void resetCityText() {
        cityFilterTv.setText(getString(R.string.conf_room_resource_city));
        cityFilterTv.setTextColor(getResources().getColor(R.color.black));
    }

    private void resetCapacityFilter() {
        capacitySelectedIndex = 0;
        resetCapacityText();
    }

    private void resetCapacityText() {
        capacityFilterTv.setText(getString(R.string.conf_room_resource_capacity));
        capacityFilterTv.setTextColor(getResources().getColor(R.color.black));
    }

    private void resetDeviceFilter() {
        deviceSelectedIndex = 0;
        resetDeviceText();
    }

    private void resetDeviceText() {
        deviceFilterTv.setText(getString(R.string.conf_room_resource_device));
        deviceFilterTv.setTextColor(getResources().getColor(R.color.black));
    }

    private void resetStatusFilter() {
        statusSelectedIndex = 0;
        resetStatusText();
    }

    private void resetStatusText() {
        statusFilterTv.setText(getString(R.string.conf_room_resource_current_status));
        statusFilterTv.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Reports a failed updateConfRoom. For codes 6000 and 4020, data is the room the server
     * reports, cast to ConferenceRoomInfo, and nothing is shown when it or selectedRoom is null.
     * Any other code shows the generic update-failed toast.
     */
    private void handleCheckResult(final int errCode, final Object data) {
        LogUtil.info(logTag, "errCode : " + errCode);
        switch (errCode) {
            // The engaged message appears only when the reported room is the selected one.
            case 6000:
                ConferenceRoomInfo roomInfo = (ConferenceRoomInfo) data;
                if (roomInfo == null || selectedRoom == null) {
                    LogUtil.info(logTag, "check res failed");
                } else {
                    if (selectedRoom.roomId == roomInfo.roomId) {
                        String message = getString(R.string.uc_meeting_room_engaged_err);
                        DialogHelper.showShortCustomAlertMessage(null, message, context,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                    }

                                }, null, false);
                    }
                }

                break;
            case 4020:
                ConferenceRoomInfo curInfo = (ConferenceRoomInfo) data;
                if (curInfo == null || selectedRoom == null) {
                    LogUtil.info(logTag, "check res failed");
                    return;
                }
                // If the reported room is the selected room, the disabled-room message is shown.
                // If it is another room, the message lists the selected room's devices whose ids
                // appear in the reported room's devices. Example: selected devices 1 "A" and 2 "B"
                // with reported device 2 give "B", formatted into the disabled-device message.
                if (curInfo.roomId == selectedRoom.roomId) {
                    String tipStr = context.getString(R.string.uc_meeting_room_disable_err);
                    DialogHelper.showShortCustomAlertMessage(null, tipStr, context, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            },
                            null, false);
                } else {
                    if (selectedRoom.devices == null || curInfo.devices == null) {
                        return;
                    }
                    String deviceNames = "";
                    for (int i = 0; i < selectedRoom.devices.size(); i++) {
                        DeviceInfoBean deviceInfo = selectedRoom.devices.get(i);
                        for (int j = 0; deviceInfo != null && j < curInfo.devices.size(); j++) {
                            DeviceInfoBean conDeviceInfo = curInfo.devices.get(j);
                            if (conDeviceInfo != null) {
                                if (deviceInfo.deviceId == conDeviceInfo.deviceId) {
                                    deviceNames += deviceInfo.deviceName + "/";
                                }
                            }
                        }
                    }

                    if (deviceNames.endsWith("/")) {
                        deviceNames = deviceNames.substring(0, deviceNames.length() - 1);
                    }
                    String deviceStr = context.getString(R.string.uc_meeting_device_disabled_err);
                    String deviceErrorStr = String.format(deviceStr, deviceNames);
                    DialogHelper.showShortCustomAlertMessage(null, deviceErrorStr, context,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int whichButton) {

                                }
                            }, null, false);
                }
                break;
            default:
                DialogHelper.showToast(getString(R.string.conf_room_update_failed_tip), false);
                break;
        }
    }

    /**
     * Runs four filters in a fixed chain over a copy of filteredRooms: capacity, then device type,
     * then status, then city, each over the previous output. A non-empty result is sorted by
     * ConferenceRoomInfo's natural order and passed to the adapter. An empty result hides the list
     * and shows the no-match tip, leaving the adapter's data as it was. When filteredRooms is
     * empty, it returns an empty list without touching the views.
     */
    private List<ConferenceRoomInfo> applyFilters() {
        List<ConferenceRoomInfo> capacityFilterList = new ArrayList<ConferenceRoomInfo>();
        List<ConferenceRoomInfo> deviceFilterList = new ArrayList<ConferenceRoomInfo>();
        List<ConferenceRoomInfo> statusFilterList = new ArrayList<ConferenceRoomInfo>();
        List<ConferenceRoomInfo> cityFilterList = new ArrayList<ConferenceRoomInfo>();
        if (ListUtil.isEmpty(filteredRooms)) {
            return new ArrayList<ConferenceRoomInfo>();
        }
        List<ConferenceRoomInfo> list = new ArrayList<ConferenceRoomInfo>();
        list.addAll(filteredRooms);

        // capacity filter
        LogUtil.debug(logTag, "capacity filter index: " + capacitySelectedIndex);
        switch (capacitySelectedIndex) {
            case 0:
                capacityFilterList.addAll(list);
                break;
            case 1:
                for (int i = 0; i < list.size(); i++) {
                    ConferenceRoomInfo roomInfo = list.get(i);

                    if (roomInfo != null && roomInfo.capacity < 10) {
                        capacityFilterList.add(roomInfo);
                    }
                }
                break;
            case 2:
                for (int i = 0; i < list.size(); i++) {
                    ConferenceRoomInfo roomInfo = list.get(i);

                    if (roomInfo != null && roomInfo.capacity >= 10
                            && roomInfo.capacity <= 20) {
                        capacityFilterList.add(roomInfo);
                    }
                }
                break;
            case 3:
                for (int i = 0; i < list.size(); i++) {
                    ConferenceRoomInfo roomInfo = list.get(i);

                    if (roomInfo != null && roomInfo.capacity >= 21
                            && roomInfo.capacity <= 50) {
                        capacityFilterList.add(roomInfo);
                    }
                }
                break;
            case 4:
                for (int i = 0; i < list.size(); i++) {
                    ConferenceRoomInfo roomInfo = list.get(i);

                    if (roomInfo != null && roomInfo.capacity > 50) {
                        capacityFilterList.add(roomInfo);
                    }
                }
                break;
        }

        // device filter
        if (deviceSelectedIndex == 0) { // 不限
            deviceFilterList.addAll(capacityFilterList);
        } else {
            // A room is kept when any checked type matches one of its non-null devices that has a
            // typeName and for which isDeviceAvailable is false. The set drops duplicates when a
            // room matches several types but loses order, and the sort below puts the rooms back
            // in order.
            Set<ConferenceRoomInfo> deviceList = new HashSet<ConferenceRoomInfo>();
            for (int j = 0; j < deviceSelections.size(); j++) {
                if (deviceSelections.get(j) == 0) {
                    continue;
                }
                LogUtil.debug(logTag, "device type filter: " + deviceTypeNames.get(j));
                for (int i = 0; i < capacityFilterList.size(); i++) {
                    ConferenceRoomInfo roomInfo = capacityFilterList.get(i);
                    for (int k = 0; roomInfo != null && k < roomInfo.devices.size(); k++) {
                        DeviceInfoBean deviceInfo = roomInfo.devices.get(k);
                        if (deviceInfo == null || deviceInfo.typeName == null) {
                            continue;
                        }
                        if (!ConferenceRoomInfo.isDeviceAvailable(deviceInfo)) {
                            // built-in types match by index, others by type name
                            if ((j <= 5 && j == deviceInfo.deviceType)
                                    || deviceInfo.typeName.equals(deviceTypeNames.get(j))) {
                                deviceList.add(roomInfo);
                                break;
                            }
                        }
                    }
                }
            }
            deviceFilterList.addAll(deviceList);
        }

        LogUtil.debug(logTag, "device use status index: " + statusSelectedIndex);
        // status filter
        switch (statusSelectedIndex) {
            case 0: // no limit
                statusFilterList.addAll(deviceFilterList);
                break;
            case 1: // can use
                for (int i = 0; i < deviceFilterList.size(); i++) {
                    ConferenceRoomInfo roomInfo = deviceFilterList.get(i);
                    if (roomInfo != null && roomInfo.status == 0) {
                        statusFilterList.add(roomInfo);
                    }
                }
                break;
            case 2: // can not use
                for (int i = 0; i < deviceFilterList.size(); i++) {
                    ConferenceRoomInfo roomInfo = deviceFilterList.get(i);
                    if (roomInfo != null && roomInfo.status == 1) {
                        statusFilterList.add(roomInfo);
                    }
                }
                break;
        }

        LogUtil.debug(logTag, "city selected index: " + citySelectedIndex);
        // city filter
        if (citySelectedIndex == 0) {
            cityFilterList.addAll(statusFilterList);
        } else {
            for (int i = 0; i < statusFilterList.size(); i++) {
                ConferenceRoomInfo roomInfo = statusFilterList.get(i);
                if (roomInfo == null || roomInfo.city == null) {
                    continue;
                }
                // The city match is exact and case-sensitive against cityNames at
                // citySelectedIndex, so cityNames must be current.
                if (roomInfo.city.equals(cityNames.get(citySelectedIndex))) {
                    cityFilterList.add(roomInfo);
                }
            }
        }

        if (cityFilterList.size() > 0) {
            roomListView.setVisibility(View.VISIBLE);
            filterNoDataLayout.setVisibility(View.GONE);
            Collections.sort(cityFilterList);
            roomAdapter.setData(cityFilterList, true);
        } else {
            roomListView.setVisibility(View.GONE);
            filterNoDataLayout.setVisibility(View.VISIBLE);
            showAllRoomsButton.setVisibility(View.GONE);
            roomNoDataTipTv.setText(getString(R.string.conf_room_no_expectation_data));
        }

        return cityFilterList;
    }

    /**
     * Collects the distinct non-empty cities in filteredRooms, sorts them case-insensitively on
     * their StringUtil2.normalize form, and puts the no-limit label first, so real cities start at
     * index 1. Every room in filteredRooms must be non-null.
     */
    private void buildCityList() {
        cityNames = new ArrayList<String>();
        Set<String> list = new HashSet<String>();
        for (int i = 0; i < filteredRooms.size(); i++) {
            ConferenceRoomInfo roomInfo = filteredRooms.get(i);
            if (!StringUtil2.isEmpty(roomInfo.city)) {
                list.add(roomInfo.city);
            }
        }
        cityNames.addAll(list);
        Collections.sort(cityNames, new Comparator<String>() {

            @Override
            public int compare(String aStr, String bStr) {
                return compareNames(aStr, bStr);
            }

            public int compareNames(String a, String b) {
                String left = StringUtil2.normalize(a, false);
                String right = StringUtil2.normalize(b, false);
                return left.compareToIgnoreCase(right);
            }
        });

        cityNames.add(0, getString(R.string.conf_room_resource_no_limit));
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the rooms on each later resume. It skips the reload while onAttachedToWindow has
        // not yet started the first load, and once a detail result has arrived.
        if (!loading && !fromDetailInfo) {
            (new RoomLoadTask()).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    // 快速连续点击事件处理
    public static synchronized boolean isRapidClick(int interMillis) {
        // The timestamp is static and is updated only when a click is let through, so all
        // instances share it. Example with 1000 ms: clicks at 0, 600 and 1200 let through the
        // first and the third, since 1200 − 0 is not below 1000.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < interMillis) {
            return true;
        }

        lastClickTime = currentTime;
        return false;
    }

}
