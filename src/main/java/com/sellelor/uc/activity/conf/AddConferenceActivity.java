/*
 * Runs the screen that creates, edits, restarts or copies a scheduled conference. onCreate binds
 * the views, seeds a blank Conference and starts a settings fetch. parseIntentExtras then fills
 * the form from the launching intent, and only after that are listeners attached. Participants
 * live in shared collections: selectedContacters for internal contacters and discussions, plus
 * externalContacts and phoneContacts. partyList holds the owner first and is sent to the
 * busy-status query whenever the date, time, duration, people or room change. Child screens report
 * back through onActivityResult by request code, and sending copies the form into the Conference
 * before the inner ConferenceTask runs the create or update call on a thread pool.
 */
package com.sellelor.uc.activity.conf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromAddConfPart;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.activity.select.SelectedListActivity;
import com.sellelor.uc.activity.settings.FetchSettingTask;
import com.sellelor.uc.adapter.StringAutoCompleteAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ContactCache;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.AlertDialogUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.AlertDialogHolder;
import com.sellelor.uc.base.widget.CustomTimePickerDialog;
import com.sellelor.uc.biz.conf.CloudFaqBean;
import com.sellelor.uc.biz.conf.ConfAddress;
import com.sellelor.uc.biz.conf.ConfItem;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.conf.HistoryInputLoadTask;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.conf.recurrent.RecurrentHelper;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.service.cloud.CloudFaqService;
import com.sellelor.uc.conf.json.ConferenceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements its listener interfaces itself, so one onClick, one onTouch and one set of picker
 * callbacks serve every view registered in setListeners. The checked-change, focus-change and
 * keyboard callbacks have empty bodies.
 */
public class AddConferenceActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener,
        InputMethodRelativeLayout.KeyboardSlideListener {
    private static final String logTag = "AddConferenceActivity";
    /**
     * History keys requested by loadCloudQuestions. Of the lists that come back, only confsubject
     * and confremark get autocomplete adapters in applyAutoCompleteAdapters; results for the other
     * keys are ignored.
     */
    public static final String[] cloudQuestionKeys = new String[] { "confsubject", "confadress", "confcuntompart", "confremark" };
    private Context context;
    private View rootLayout;
    private View titleBar;
    private ImageView backButton;
    private TextView titleText;
    private Button completeButton;
    private RelativeLayout subjectLayout;
    private AutoCompleteTextView subjectEdit;

    private ImageButton subjectClearButton;
    private TextView cloudStateText;
    private Switch wholeDaySwitch;
    private TextView addressText;
    private RelativeLayout addressLayout;
    private EditText startDateEdit;
    private EditText startTimeEdit;
    private EditText durationEdit;
    private ImageView operationImage;
    private TextView personHeaderText;
    private TextView personTitleText;
    private TextView personListText;
    private TextView memberCountText;
    private Switch importanceSwitch;
    private AutoCompleteTextView remarkEdit;
    private LinearLayout addendersLayout;
    private ImageButton remarksClearButton;
    private RelativeLayout remarksLayout;
    /**
     * Chosen internal participants, keyed by contacterId, or by groupId for discussions, in one
     * shared key space, so a repeated id replaces the earlier entry. The adding methods filter out
     * the owner, who is counted separately as one extra member.
     */
    private Map<Integer, Object> selectedContacters;
    private ProgressDialog progressDialog;
    private BroadcastReceiver deleteReceiver;
    private Conference conference;
    /**
     * Baseline snapshot taken only when a whole recurring series is edited (editType 0).
     * sendConference compares it with the edited conference to decide whether the user must
     * confirm a rule change.
     */
    private Conference originalConference;
    private boolean forResult;
    /**
     * True while a date, time or duration picker is open, so onTouch does not open a second one.
     * Each picker's dismiss listener sets it back to false.
     */
    private boolean pickerShowing;
    private int currentYear;
    private ConferenceRoomInfo roomInfo;
    private Discussion discussion;
    private AlertDialogHolder loadingDialog;
    private boolean isEditMode;
    private Conference restartConference;
    /**
     * Read from the edit_type extra. With 0 a recurring series is edited from its first start;
     * with 1 originalEventId is recorded and the advanced recurrence options are hidden.
     */
    private int editType = 0;
    private boolean isRestartConf;
    private boolean isCopyConf;
    private boolean fromChatRoom;
    /**
     * External and phone participants are kept apart from selectedContacters. In edit, restart or
     * copy mode both lists may be replaced wholesale from the source conference, and elsewhere new
     * entries are deduplicated with contains.
     */
    private List<ExternalContact> externalContacts = new ArrayList<ExternalContact>(0);
    private List<PhoneContacter> phoneContacts = new ArrayList<PhoneContacter>();
    /**
     * While true in create mode, the cloud option, room and conflict screens are told cloud mode
     * is on, whatever conference.isGnetConf holds. It is cleared the first time the cloud option
     * screen opens.
     */
    private boolean cloudCheckFirstTime = true;
    /**
     * On the first opening of the cloud option screen, selects the saved last-used box, hardware
     * and lync flags (or, in edit mode, the conference's own flags) instead of the current
     * conference fields. After that opening it is false.
     */
    private boolean firstAllowSettings = true;
    /**
     * Date-time text whose first space-separated token is the start date read by
     * getStartTimeSeconds. It must be refreshed wherever the start date changes, or the saved
     * start time keeps the old day.
     */
    private String rawDateString = "";
    private boolean roomFromConfMsg = false;
    /**
     * Owner first (shareContacter or the current user), followed by the internal contacters.
     * checkBusyState queries this list, and it is the contacter list handed to the conflict
     * editor.
     */
    private List<Contacter> partyList = new ArrayList<Contacter>();
    /**
     * Minute step of the start-time and duration pickers. initConferenceData lowers it from 5 to 1
     * on some manufacturers' devices running Android N or later.
     */
    private int minuteInterval = 5;

    private LinearLayout advancedSettingLayout;
    private LinearLayout advancedDetailLayout;
    private RelativeLayout timeZoneLayout;
    private RelativeLayout cyclePropertyLayout;
    private RelativeLayout cycleEndDateLayout;
    private RelativeLayout advancedTipsLayout;
    private TextView cyclePropertyText;
    private TextView repeatEndTimeText;
    private TextView timeZoneText;

    /**
     * Id of the user the conference is scheduled for, read from extra_share_id. 0 means the
     * signed-in user acts for themselves, and the owner checks switch on this value.
     */
    private int shareId;
    private Contacter shareContacter;
    private String ownerName;

    /**
     * When true, fillConferenceFromUi leaves conference.isVideoMode untouched. The create result
     * resets it to false whether or not creation succeeded.
     */
    private boolean skipCloudCheck = false;
    /**
     * Becomes true when the settings fetch finishes, successful or not. The send button refuses to
     * go on with a toast until then.
     */
    private boolean loadedServerData = false;
    /**
     * Makes busyCheckWatcher ignore text changes while several time fields are rewritten together,
     * so one explicit busy check replaces three.
     */
    private boolean busyCheckSuspended;
    /**
     * Server settings body, set only after a fetch that succeeds with errorCode 0.
     * isCloudMeetingEnabled reads its two mode values; while it is null, cloud mode is reported as
     * off.
     */
    private ContentValues videoConfSettings;
    private ImageView tipsArrow;
    private RelativeLayout deviceLayout;
    private TextView deviceText;

    private TextView resourceCountText;
    private ImageButton resourceShowButton;
    private LinearLayout conflictLayout;
    private TextView conflictInfoText;
    private RelativeLayout cloudConferenceLayout;
    private ScrollView scrollView;
    /**
     * Latest busy-query results keyed by user id and by room id. Only their key counts and the
     * room ids are used on this screen.
     */
    private HashMap<Integer, List<ConfItem>> userConflictMap;
    private HashMap<Long, List<ConfItem>> roomConflictMap;
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = AddConferenceActivity.this;
        setContentView(R.layout.add_conference_activity);
        findViews();
        initConferenceData();
        parseIntentExtras();
        registerDeleteReceiver();
        setListeners();
        loadCloudQuestions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        int count = intent.getIntExtra("extra_large_data_sync_count", 0);
        handleAttendeeList(ContactCache.getInstance().getList(count));
        refreshParticipantsView();
        partyList.clear();
        partyList.addAll(toContacterList(selectedContacters));
        checkBusyState(partyList, roomInfo);
    }

    /**
     * Builds the owner-first list: shareContacter when scheduling for another user, else the
     * current user when one exists. Every map value follows, cast to Contacter, in map iteration
     * order. A null map yields null rather than an empty list.
     */
    private List<Contacter> toContacterList(Map<Integer, Object> map) {
        Contacter user;
        List<Contacter> list = new ArrayList<Contacter>();
        if (map == null) {
            return null;
        }

        if (shareContacter != null) {
            list.add(shareContacter);
        } else {
            user = MyApplication.getInstance().getCurrentUser();
            if (user != null) {
                list.add(user);
            }
        }

        Map.Entry<Integer, Object> entry;
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
            entry = (Map.Entry<Integer, Object>) iterator.next();
            list.add((Contacter) entry.getValue());
        }
        return list;
    }

    /**
     * findViews
     */
    private void findViews() {
        rootLayout = findViewById(R.id.add_conf_relativelayout);
        contentLayout = (LinearLayout) findViewById(R.id.add_conf_linerlayout);
        scrollView = (ScrollView) findViewById(R.id.add_conf_scrollview);
        titleBar = findViewById(R.id.addor_edit_conf_title);
        backButton = (ImageView) titleBar.findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.head_cancel_black_btn);
        titleText = (TextView) titleBar.findViewById(R.id.common_title_tv);

        // The title bar's complete button serves as the send button. onClick routes it through the
        // member limit and settings-loaded checks before the subject check.
        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setVisibility(View.VISIBLE);
        completeButton.setText(R.string.common_send_btn_title);

        subjectLayout = (RelativeLayout) findViewById(R.id.conf_subject_relative);
        subjectClearButton = (ImageButton) findViewById(R.id.subject_clear_btn);
        subjectEdit = (AutoCompleteTextView) findViewById(R.id.add_conf_subject_et);
        subjectEdit.setDropDownBackgroundResource(R.drawable.menu_dropdown_panel_holo_light);
        cloudStateText = (TextView) findViewById(R.id.cloud_current_state_tv);
        wholeDaySwitch = (Switch) findViewById(R.id.add_conf_whole_day_cb);
        addressText = (TextView) findViewById(R.id.add_conf_address_et);
        addressLayout = (RelativeLayout) findViewById(R.id.address_relative);
        startDateEdit = (EditText) findViewById(R.id.conference_start_date);
        startTimeEdit = (EditText) findViewById(R.id.conference_start_time);
        durationEdit = (EditText) findViewById(R.id.add_conf_duration_et);
        addendersLayout = (LinearLayout) findViewById(R.id.addenders_linearlayout);
        operationImage = (ImageView) findViewById(R.id.add_conf_operation_img);
        personTitleText = (TextView) findViewById(R.id.person_title_text);
        memberCountText = (TextView) findViewById(R.id.conf_detail_member_count);
        personListText = (TextView) findViewById(R.id.person_list_text);
        personHeaderText = (TextView) findViewById(R.id.add_conference_person_title);
        importanceSwitch = (Switch) findViewById(R.id.importance_switch);

        remarkEdit = (AutoCompleteTextView) findViewById(R.id.add_conf_remark);
        remarksClearButton = (ImageButton) findViewById(R.id.remarks_clear_btn);
        remarksLayout = (RelativeLayout) findViewById(R.id.remarks_relative);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.common_waiting_msg));
        progressDialog.setCancelable(false);

        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);

        // findAdvancePropertyView
        cloudConferenceLayout = (RelativeLayout) findViewById(R.id.cloud_conference_layout);
        advancedSettingLayout = (LinearLayout) findViewById(R.id.advanced_setting_ly);
        advancedDetailLayout = (LinearLayout) findViewById(R.id.advanced_setting_detail_ly);
        timeZoneLayout = (RelativeLayout) findViewById(R.id.time_zone_ly);
        timeZoneText = (TextView) findViewById(R.id.time_zone_tv);
        cyclePropertyLayout = (RelativeLayout) findViewById(R.id.cycle_property_ly);
        cyclePropertyText = (TextView) findViewById(R.id.cycle_property_tv);
        cycleEndDateLayout = (RelativeLayout) findViewById(R.id.cycle_property_end_date_ly);
        repeatEndTimeText = (TextView) findViewById(R.id.repeat_end_time_tv);
        advancedTipsLayout = (RelativeLayout) findViewById(R.id.advanced_setting_tips);

        titleText.setText(R.string.add_conference_title);
        cloudStateText.setText(getString(R.string.conf_cloud_start_state_label));
        // Initial values. formatDuration with 1 and 0 gives the one-hour, zero-minute duration
        // that checkBusyState and fillConferenceFromUi later parse back into hours and minutes.
        // parseIntentExtras may overwrite all three fields.
        startTimeEdit.setText(TimeUtil.getDefaultStartTime(context)); // 开始时间
        startDateEdit.setText(TimeUtil.formatDate(context, 0L, '/')); // 开始日期
        durationEdit.setText(TimeUtil.formatDuration(context, 1L, 0L)); // 会议时长

        tipsArrow = (ImageView) findViewById(R.id.tips_arrow);
        deviceLayout = (RelativeLayout) findViewById(R.id.conf_device_ly);
        deviceText = (TextView) findViewById(R.id.conf_device_tv);
        resourceCountText = (TextView) findViewById(R.id.conf_resource_count);
        resourceShowButton = (ImageButton) findViewById(R.id.resource_show_img);

        conflictLayout = (LinearLayout) findViewById(R.id.user_conflict_layout);
        conflictInfoText = (TextView) findViewById(R.id.busy_conflict_info_tv);
    }

    /**
     * Listens for the selectedItemDelete action and removes the named item from whichever
     * collection holds its type. Each removal is followed by a participant view refresh and a new
     * busy check. The receiver is unregistered in onDestroy.
     */
    private void registerDeleteReceiver() {
        deleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.info(logTag, "onReceive->receive broadcast, action = %s", intent.getAction());
                if (context == null) {
                    LogUtil.warn(logTag, "onReceive->this activity has been destroyed");
                    return;
                }

                if ("com.sellelor.uc.action.selectedItemDelete".equals(intent.getAction())) {
                    // 获取删除项
                    Serializable item = intent.getSerializableExtra("extra_deleted_item");
                    if (item instanceof Contacter) {
                        Contacter contacter = (Contacter) item;
                        Iterator<Map.Entry<Integer, Object>> iterator = selectedContacters.entrySet().iterator();
                        Map.Entry<Integer, Object> entry;
                        // Matches by contacterId rather than equals and stops at the first hit.
                        // Contacter ids are the map keys, so at most one entry can match.
                        while (iterator.hasNext()) {
                            entry = iterator.next();
                            if (contacter.contacterId == ((Contacter) entry.getValue()).contacterId) {
                                Log.i(logTag, "delete item id: " + contacter.contacterId);
                                iterator.remove();
                                break;
                            }
                        }
                        // partyList is pruned with the equals-based List.remove, so this step
                        // depends on Contacter equality rather than on the id the map uses.
                        partyList.remove(contacter);
                    } else if (item instanceof ExternalContact) {
                        ExternalContact contact = (ExternalContact) item;
                        externalContacts.remove(contact);
                    } else if (item instanceof PhoneContacter) {
                        PhoneContacter contacter = (PhoneContacter) item;
                        phoneContacts.remove(contacter);
                    }
                    refreshParticipantsView();
                    checkBusyState(partyList, roomInfo);
                }
            }
        };
        BroadcastHelper.registerCustomActionReceiver(deleteReceiver, "com.sellelor.uc.action.selectedItemDelete");
    }

    /**
     * Creates the empty state that parseIntentExtras fills in, and starts the settings fetch whose
     * completion gates sending.
     */
    private void initConferenceData() {
        selectedContacters = new HashMap<Integer, Object>();
        conference = new Conference();
        if ((DeviceUtil2.isManufacturer("xiaomi") || DeviceUtil2.isManufacturer("meizu")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            minuteInterval = 1;
        }
        // Cloud mode starts on. It is turned off, and its row and divider hidden, only when the
        // current user's config says cloud meetings are disabled.
        conference.isGnetConf = true;
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user != null && user.config != null) {
            if (!user.config.isCloudMeetingEnabled()) {
                cloudConferenceLayout.setVisibility(View.GONE);
                findViewById(R.id.line_5).setVisibility(View.GONE);
                conference.isGnetConf = false;
            }
        }

        // shareId is read here, before parseIntentExtras runs, because buildDefaultSubject,
        // isOtherUser and getCreatorUserId depend on it.
        shareId = getIntent().getIntExtra("extra_share_id", 0);
        FetchSettingTask fetchTask = new FetchSettingTask(shareId);
        fetchTask.setListener(new FinishCallback() {
            @Override
            public void onFinish(Object result) {
                // Set before the result is inspected, so a failed fetch still unblocks sending,
                // but with videoConfSettings left null.
                loadedServerData = true;
                ReturnMessage jsonMessage = (ReturnMessage) result;
                if (jsonMessage != null && jsonMessage.isSuccess() && jsonMessage.errorCode == 0) {
                    videoConfSettings = (ContentValues) jsonMessage.body;
                }
            }
        });
        fetchTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
    }

    /**
     * On focus, swaps the subject and remark rows between their highlighted and normal colours.
     * The importance switch is hidden while the subject has focus, and the clear buttons show only
     * for a focused, non-empty field.
     */
    private void setupFocusListeners() {
        subjectEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    subjectLayout.setBackgroundColor(getResources().getColor(R.color.common_text_color));
                    subjectEdit.setTextColor(getResources().getColor(R.color.common_textcolor_normal));
                    updateSubjectClearButton();
                    importanceSwitch.setVisibility(View.GONE);
                } else {
                    subjectLayout.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
                    subjectEdit.setTextColor(getResources().getColor(R.color.common_text_color));
                    subjectClearButton.setVisibility(View.GONE);
                    importanceSwitch.setVisibility(View.VISIBLE);
                }
            }
        });

        remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    remarksLayout.setBackgroundColor(getResources().getColor(R.color.common_text_color));
                    remarkEdit.setTextColor(getResources().getColor(R.color.common_textcolor_normal));
                    remarkEdit.setHintTextColor(getResources().getColor(R.color.base_divider_bg_grey_2));
                    updateRemarkClearButton();
                } else {
                    remarksLayout.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
                    remarkEdit.setTextColor(getResources().getColor(R.color.common_text_color));
                    remarkEdit.setHintTextColor(getResources().getColor(R.color.base_text_hint_grey_color));
                    remarksClearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 显示或隐藏主题清空按钮
     */
    private void updateSubjectClearButton() {
        int visibility = subjectEdit.length() > 0 ? View.VISIBLE : View.GONE;
        subjectClearButton.setVisibility(visibility);
    }

    /**
     * 显示或隐藏备注清空按钮
     */
    private void updateRemarkClearButton() {
        int visibility = remarkEdit.length() > 0 ? View.VISIBLE : View.GONE;
        remarksClearButton.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * True for any id other than the owner's. The owner is the share user when shareId is set,
     * else the signed-in user. For example, shareId 12 makes id 12 the owner even when the app
     * user is 7.
     */
    private boolean isOtherUser(int userId) {
        if (this.shareId != 0) {
            return this.shareId != userId;
        } else {
            return userId != MyApplication.getInstance().getAppUserId();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            LogUtil.warn(logTag, "no data from activity result");
            return;
        }

        // 2: address picker. The address is kept both as an object and as escaped JSON in
        // extraInfo, built by buildAddressJson.
        if (requestCode == 2) {
            ConfAddress confAddress = (ConfAddress) data.getSerializableExtra("extra_conf_address");
            addressText.setText(confAddress.name);
            conference.confAddress = confAddress;
            conference.extraInfo = StringUtil2.escape(conference.buildAddressJson().toString());
        } else if (requestCode == 4) {
            ConferenceRoomInfo conf_room = (ConferenceRoomInfo) data.getSerializableExtra("extra_conf_room");
            roomFromConfMsg = false;
            updateRoomDevices(conf_room);
            roomInfo = conf_room;
            refreshRoomDeviceView();
            checkBusyState(partyList, roomInfo);
        } else if (requestCode == 32) {
            onNewIntent(data);
        } else if (requestCode == 35) {
            conference.recurrentProperty = (RecurrentConfProperty) data.getSerializableExtra("extra_recurrent_conf_property");
            if (conference.recurrentProperty != null) {
                conference.isRecurrent = true;
            } else {
                conference.isRecurrent = false;
            }
            refreshRecurrenceView();
            refreshRepeatEndView();
            clearRoomForRecurrent();
        } else if (requestCode == 36) {
            // 36: repeat end date, applied only when a rule exists. endDate is held in seconds;
            // refreshRepeatEndView multiplies it by 1000 for display.
            if (conference.recurrentProperty != null) {
                conference.recurrentProperty.endDate = data.getLongExtra("extra_repeat_end_time", 0);
                refreshRepeatEndView();
            }
            clearRoomForRecurrent();
        } else if (requestCode == 28) {
            // 28: cloud options screen. Each missing extra defaults its flag to false, and the
            // label is refreshed from isGnetConf.
            conference.isGnetConf = data.getBooleanExtra("extra_gnet_check_status", false);
            conference.isAllowHardware = data.getBooleanExtra("extra_is_allow_hardware_video", false);
            conference.isAllowBox = data.getBooleanExtra("extra_is_allow_box", false);
            conference.isAllowLync = data.getBooleanExtra("extra_is_allow_lync", false);
            refreshCloudState();
        } else if (requestCode == 30) {
            // 30: conflict editor, which returns a new time range, room and participant lists.
            // busyCheckSuspended stops the three setText calls below from each starting a query
            // through busyCheckWatcher; one explicit check with the new list runs instead.
            busyCheckSuspended = true;
            long start = data.getLongExtra("extra_conf_startTime", 0);
            long end = data.getLongExtra("extra_conf_endTime", 0);
            List<Contacter> newPartyList = (List<Contacter>) data.getSerializableExtra("extra_contacter_list");
            List<ExternalContact> contactList = (List<ExternalContact>) data.getSerializableExtra("extra_email_phone_list");
            List<PhoneContacter> phoneList = (List<PhoneContacter>) data.getSerializableExtra("extra_phone_contacter_list");
            ConferenceRoomInfo conf_room = (ConferenceRoomInfo) data.getSerializableExtra("extra_conf_room");
            startDateEdit.setText(TimeUtil.formatDate(context, start, '/'));
            startDateEdit.setTag(start);
            rawDateString = TimeUtil.formatDateTime(context, start, false, false);
            String s = TimeUtil.formatTime(start, false, context);
            startTimeEdit.setText(s);
            startTimeEdit.setTag(s);
            // The duration shown is the difference in seconds between the two times; end - start =
            // 5400, for example, shows one hour thirty minutes.
            durationEdit.setText(TimeUtil.formatDurationSeconds(context, end - start));
            updateRoomDevices(conf_room);
            roomInfo = conf_room;
            refreshRoomDeviceView();
            // The returned contacters are added to the map and replace partyList. Entries already
            // in the map are not removed here, so selectedContacters only grows on this path.
            addContacters(newPartyList);
            partyList.clear();
            partyList.addAll(newPartyList);
            checkBusyState(newPartyList, roomInfo);
            addExternalAndPhoneContacts(contactList, phoneList);
            refreshParticipantsView();
            subjectClearButton.setVisibility(View.GONE);
            busyCheckSuspended = false;
        }
    }

    /**
     * setListeners
     */
    private void setListeners() {
        cloudStateText.setOnClickListener(AddConferenceActivity.this);
        wholeDaySwitch.setOnCheckedChangeListener(AddConferenceActivity.this);
        startTimeEdit.setOnTouchListener(AddConferenceActivity.this);
        startDateEdit.setOnTouchListener(AddConferenceActivity.this);
        durationEdit.setOnTouchListener(AddConferenceActivity.this);
        operationImage.setOnClickListener(AddConferenceActivity.this);
        addendersLayout.setOnClickListener(AddConferenceActivity.this);
        subjectEdit.setOnEditorActionListener(AddConferenceActivity.this);
        addressLayout.setOnClickListener(AddConferenceActivity.this);
        deviceLayout.setOnClickListener(AddConferenceActivity.this);
        remarkEdit.setOnEditorActionListener(AddConferenceActivity.this);
        backButton.setOnClickListener(AddConferenceActivity.this);
        completeButton.setOnClickListener(AddConferenceActivity.this);
        subjectClearButton.setOnClickListener(AddConferenceActivity.this);
        remarksClearButton.setOnClickListener(AddConferenceActivity.this);

        scrollView.setOnTouchListener(this);
        conflictLayout.setOnClickListener(AddConferenceActivity.this);
        subjectEdit.addTextChangedListener(subjectWatcher);
        advancedSettingLayout.setOnClickListener(AddConferenceActivity.this);
        timeZoneLayout.setOnClickListener(AddConferenceActivity.this);
        cyclePropertyLayout.setOnClickListener(AddConferenceActivity.this);

        cycleEndDateLayout.setOnClickListener(AddConferenceActivity.this);

        contentLayout.setOnTouchListener(this);

        startDateEdit.addTextChangedListener(busyCheckWatcher);
        startTimeEdit.addTextChangedListener(busyCheckWatcher);
        durationEdit.addTextChangedListener(busyCheckWatcher);
    }

    /**
     * Fills the form according to the launch mode. Edit, restart and copy each read
     * extra_conference. A missing conference in edit or restart mode returns early, which also
     * skips the focus listeners and view refreshes at the end.
     */
    private void parseIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // buildDefaultSubject runs first because it also sets shareContacter, and the owner choice
        // just below reads that field.
        subjectEdit.setText(buildDefaultSubject());
        forResult = getIntent().getBooleanExtra("extra_for_result", false);
        isEditMode = intent.getBooleanExtra("is_edit_mode", false);
        roomInfo = (ConferenceRoomInfo) intent.getSerializableExtra("extra_conf_room");
        roomFromConfMsg = intent.getBooleanExtra("extra_room_from_conf_msg", false);
        fromChatRoom = intent.getBooleanExtra("extra_from_chat_room", false);

        Contacter authUser = shareContacter != null ? shareContacter : MyApplication.getInstance().getCurrentUser();
        if (authUser != null) {
            partyList.clear();
            partyList.add(authUser);
        }

        // Launch type 3 carries the subject, remark and party ids in extras. Type 2 names a cloud
        // question to load from the server. Any other type uses neither.
        int addFromType = getIntent().getIntExtra("extra_conf_add_from_type", 0);
        if (addFromType == 3) {
            fillFromIntent(getIntent());
        } else if (addFromType == 2) {
            loadCloudQuestionFromIntent(intent);
        }

        List<PhoneContacter> temp = (List<PhoneContacter>) intent.getSerializableExtra("extra_phone_contacter_data");
        if (temp != null) {
            phoneContacts.addAll(temp);
        }

        // In create mode the owner's busy state is checked at once, before any other participants
        // arrive.
        if (isCreateMode()) {
            checkBusyState(partyList, roomInfo);
        }

        /*
         * If is edit mode
         */
        if (isEditMode) {
            editType = intent.getIntExtra("edit_type", 0);
            conference = (Conference) intent.getSerializableExtra("extra_conference");
            if (conference == null) {
                return;
            }
            // Editing a whole series moves the start to the series start and keeps the
            // occurrence's length. For example, an occurrence from 36000 to 39600 with a series
            // start of 32400 becomes 32400 to 36000.
            if (conference.isRecurrent && editType == 0) {
                long duration = conference.endTime - conference.startTime;
                conference.startTime = conference.recurrentProperty.startTime;
                conference.endTime = conference.startTime + duration;
                originalConference = (Conference) conference.clone();
                // The recurrence rule is rebuilt field by field, with new daysOfWeek and daysOfMonth
                // lists, so the baseline holds its own rule object and its own day lists.
                if (conference.recurrentProperty != null) {
                    RecurrentConfProperty temp2 = new RecurrentConfProperty();
                    temp2.recurrentType = conference.recurrentProperty.recurrentType;
                    temp2.interval = conference.recurrentProperty.interval;
                    temp2.dayOfWeek = conference.recurrentProperty.dayOfWeek;
                    temp2.dayOfMonth = conference.recurrentProperty.dayOfMonth;
                    if (conference.recurrentProperty.daysOfWeek != null) {
                        temp2.daysOfWeek = new ArrayList<>();
                        for (int i = 0; i < conference.recurrentProperty.daysOfWeek.size(); i++) {
                            temp2.daysOfWeek.add(conference.recurrentProperty.daysOfWeek.get(i));
                        }
                    }

                    if (conference.recurrentProperty.daysOfMonth != null) {
                        temp2.daysOfMonth = new ArrayList<>();
                        for (int i = 0; i < conference.recurrentProperty.daysOfMonth.size(); i++) {
                            temp2.daysOfMonth.add(conference.recurrentProperty.daysOfMonth.get(i));
                        }
                    }

                    temp2.weekOfMonth = conference.recurrentProperty.weekOfMonth;
                    temp2.monthOfYear = conference.recurrentProperty.monthOfYear;
                    temp2.endDate = conference.recurrentProperty.endDate;
                    temp2.startTime = conference.recurrentProperty.startTime;
                    temp2.repeatCount = conference.recurrentProperty.repeatCount;
                    originalConference.recurrentProperty = temp2;
                }
            } else if (editType == 1) {
                // Editing one occurrence records the event id as originalEventId;
                // refreshRecurrenceView then hides the recurrence options and drops the rule.
                conference.originalEventId = conference.eventId;
            }

            externalContacts = conference.getExternalContacts();
            phoneContacts = conference.getPhoneContacts();
            conference.lastModifyTime = conference.startTime;

            titleText.setText(R.string.edit_confrence_title);
            if (!TextUtils.isEmpty(conference.confName)) {
                subjectEdit.setText(conference.confName);
            } else {
                subjectEdit.setText(buildDefaultSubject());
            }
            refreshCloudState();
            wholeDaySwitch.setChecked(conference.isWholeDayConf);
            refreshTimeColors();
            importanceSwitch.setChecked(conference.isAllowVideo);
            addressText.setText(conference.confAddressText);
            startDateEdit.setText(TimeUtil.formatDate(context, conference.startTime, '/'));
            startDateEdit.setTag(conference.startTime);
            String s = TimeUtil.formatTime(conference.startTime, false, context);
            startTimeEdit.setText(s);
            startTimeEdit.setTag(s);

            durationEdit.setText(TimeUtil.formatDurationSeconds(context, conference.endTime - conference.startTime));
            remarkEdit.setText(conference.confDesc);

            if (!ListUtil.isEmpty(conference.timezone)) {
                if (TimeZone.getTimeZone(conference.timezone) != null) {
                    timeZoneText.setText(TimeZone.getTimeZone(conference.timezone).getDisplayName());
                }
            }

            // 获取会议讨论组的成员列表
            if (conference.relateDiscussionId != 0) {
                // Members of the conference's discussion are loaded in the background by task 4
                // and merged through addPreselectedContacters when it finishes.
                new ConferenceTask(4).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, conference.relateDiscussionId);
            }
        }

        isRestartConf = intent.getBooleanExtra("extra_restart_conf", false);
        // Restart fills a new conference from the old one's subject, place, times, remark and
        // recurrence, plus its discussion members. The title stays the add title, and isCreateMode
        // still treats this as create.
        if (isRestartConf) {
            restartConference = (Conference) intent.getSerializableExtra("extra_conference");
            if (restartConference == null) {
                return;
            }
            externalContacts = restartConference.getExternalContacts();
            phoneContacts = restartConference.getPhoneContacts();
            subjectEdit.setText(restartConference.confName);
            titleText.setText(R.string.add_conference_title);
            importanceSwitch.setChecked(restartConference.isAllowVideo);
            addressText.setText(restartConference.confAddressText);
            conference.confAddress = restartConference.confAddress;
            if (restartConference.isRecurrent) {
                conference.recurrentProperty = restartConference.recurrentProperty;
                conference.isRecurrent = restartConference.isRecurrent;
            }
            startDateEdit.setText(TimeUtil.formatDate(context, restartConference.startTime, '/'));
            startDateEdit.setTag(restartConference.startTime);
            String s = TimeUtil.formatTime(restartConference.startTime, false, context);
            startTimeEdit.setText(s);
            startTimeEdit.setTag(s);
            durationEdit.setText(TimeUtil.formatDurationSeconds(context, restartConference.endTime - restartConference.startTime));
            remarkEdit.setText(restartConference.confDesc);

            if (restartConference != null && selectedContacters != null) {
                new ConferenceTask(4).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, restartConference.relateDiscussionId);
            }
        }

        isCopyConf = intent.getBooleanExtra("extra_copy_conf", false);
        // Copy carries over the participants, place, recurrence and cloud flags. Unlike restart,
        // it keeps the default subject and does not copy the old start time or duration into the
        // fields.
        if (isCopyConf) {
            restartConference = (Conference) intent.getSerializableExtra("extra_conference");
            if (!ListUtil.isEmpty(restartConference.getExternalContacts())) {
                externalContacts = restartConference.getExternalContacts();
            }

            if (!ListUtil.isEmpty(restartConference.getPhoneContacts())) {
                phoneContacts = restartConference.getPhoneContacts();
            }
            if (restartConference != null && selectedContacters != null) {
                new ConferenceTask(4).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, restartConference.relateDiscussionId);
            }
            if (restartConference.isRecurrent) {
                conference.recurrentProperty = restartConference.recurrentProperty;
                conference.isRecurrent = restartConference.isRecurrent;
            }
            addressText.setText(restartConference.confAddressText);
            if (restartConference.isGnetConf) {
                cloudStateText.setText(getString(R.string.conf_cloud_start_state_label));
            } else {
                cloudStateText.setText(getString(R.string.conf_cloud_close_state_label));
            }
            conference.isGnetConf = restartConference.isGnetConf;
            conference.isAllowHardware = restartConference.isAllowHardware;
            conference.isAllowBox = restartConference.isAllowBox;
            conference.isAllowLync = restartConference.isAllowLync;
        }

        // 从讨论组过来
        Serializable discussionInfo = intent.getSerializableExtra("extra_discussion");
        // When launched from a discussion, its members are fetched by task 3. Otherwise a
        // preselected contacter list from the intent, if any, is merged right away.
        if (discussionInfo instanceof Discussion) {
            discussion = (Discussion) discussionInfo;
            if (discussion == null || discussion.members == null || conference == null) {
                LogUtil.warn(logTag, "chatDiscussion or memberis or editConference null");
                return;
            }
            new ConferenceTask(3).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        } else {
            ArrayList<Contacter> contacters = (ArrayList<Contacter>) intent.getSerializableExtra("extra_contacter_list");
            if (!ListUtil.isEmpty(contacters)) {
                addPreselectedContacters(contacters);
            }
        }

        // refresh conference start time
        rawDateString = TimeUtil.formatDateTime(context, isRestartConf ? restartConference.startTime : conference.startTime, false, false);
        setupFocusListeners();
        updateRemarkClearButton();
        refreshRecurrenceView();
        refreshRepeatEndView();
        refreshTimeColors();
        refreshParticipantsView();
        // The room and device JSON in conference.subject is rebuilt only when a room came in with
        // the intent.
        if (roomInfo != null) {
            updateRoomDevices(roomInfo);
        }
    }

    /**
     * Drops the chosen room, its display text and the room JSON when a recurrence rule exists, and
     * shows a toast. Nothing happens unless both a rule and a room are present.
     */
    private void clearRoomForRecurrent() {
        if (conference != null && conference.recurrentProperty != null && roomInfo != null) {
            deviceText.setText("");
            roomInfo = null;
            conference.subject = "";
            DialogHelper.showToast(getString(R.string.conf_room_cycle_not_allow_schedule_room), false);
        }
    }

    /**
     * Merges a mixed list by type. Contacters other than the owner go into the map by id, and
     * discussions by group id. External and phone contacts are appended only if not already
     * present.
     */
    private void addContacters(List<Contacter> partyList) {
        if (ListUtil.isEmpty(partyList)) {
            LogUtil.warn(logTag, "addContacterMap partyList is null");
            return;
        }
        for (int i = 0; i < partyList.size(); i++) {
            Object contacter = partyList.get(i);
            if (contacter instanceof Contacter) {
                Contacter value = (Contacter) contacter;
                if (value != null && isOtherUser(value.contacterId)) {
                    selectedContacters.put(value.contacterId, value);
                } else {
                    LogUtil.warn(logTag, String.format("Exist contacter : %s", value.name));
                }
            } else if (contacter instanceof Discussion) {
                Discussion discussion = (Discussion) contacter;
                selectedContacters.put(discussion.groupId, discussion);
            } else if (contacter instanceof ExternalContact) {
                ExternalContact obj = (ExternalContact) contacter;
                if (obj != null && !this.externalContacts.contains(obj)) {
                    this.externalContacts.add(obj);
                }
            } else if (contacter instanceof PhoneContacter) {
                PhoneContacter obj = (PhoneContacter) contacter;
                if (obj != null && !this.phoneContacts.contains(obj)) {
                    this.phoneContacts.add(obj);
                }
            }
        }
    }

    /**
     * The same merge as addContacters, applied to the untyped selection list read from
     * ContactCache. An empty or null list is logged as an error and ignored.
     */
    private void handleAttendeeList(List<Object> partyList) {
        if (ListUtil.isEmpty(partyList)) {
            LogUtil.error(logTag, "handleAttendeeList partyList is empty");
            return;
        }
        for (int i = 0; i < partyList.size(); i++) {
            Object contacter = partyList.get(i);
            if (contacter instanceof Contacter) {
                Contacter value = (Contacter) contacter;
                if (value != null && isOtherUser(value.contacterId)) {
                    selectedContacters.put(value.contacterId, value);
                } else {
                    LogUtil.info(logTag, String.format("Exist contacter : %s", value.name));
                }
            } else if (contacter instanceof Discussion) {
                Discussion discussion = (Discussion) contacter;
                selectedContacters.put(discussion.groupId, discussion);
            } else if (partyList.get(i) instanceof ExternalContact) {
                ExternalContact obj = (ExternalContact) partyList.get(i);
                if (obj != null && !this.externalContacts.contains(obj)) {
                    this.externalContacts.add(obj);
                }
            } else if (partyList.get(i) instanceof PhoneContacter) {
                PhoneContacter obj = (PhoneContacter) partyList.get(i);
                if (obj != null && !this.phoneContacts.contains(obj)) {
                    this.phoneContacts.add(obj);
                }
            }
        }
    }

    /**
     * Both lists must be non-null, because their sizes are read directly. Each element is appended
     * only when it is not null and not already present.
     */
    private void addExternalAndPhoneContacts(List<ExternalContact> contactList, List<PhoneContacter> phoneList) {
        for (int i = 0; i < contactList.size(); i++) {
            ExternalContact obj = contactList.get(i);
            if (obj != null && !this.externalContacts.contains(obj)) {
                this.externalContacts.add(obj);
            }
        }

        for (int i = 0; i < phoneList.size(); i++) {
            PhoneContacter obj = phoneList.get(i);
            if (obj != null && !this.phoneContacts.contains(obj)) {
                this.phoneContacts.add(obj);
            }
        }
    }

    /**
     * With no participants besides the owner, only the owner label shows. Otherwise the names are
     * joined with the separator, and the count adds 1 for the owner: 2 contacters, 1 external and
     * 0 phone contacts show a count of 4.
     */
    private void refreshParticipantsView() {
        if (ListUtil.isEmpty(selectedContacters) && ListUtil.isEmpty(externalContacts) && ListUtil.isEmpty(phoneContacts)) {
            personHeaderText.setVisibility(View.VISIBLE);
            personTitleText.setText(getString(R.string.ower));
            personListText.setVisibility(View.GONE);
            memberCountText.setVisibility(View.GONE);
            LogUtil.info(logTag, "mapSize less than 1");
            return;
        }
        String separate = "、";
        StringBuilder listPerson = new StringBuilder();
        // Each map value is cast to Contacter to read its name.
        if (!ListUtil.isEmpty(selectedContacters)) {
            Set<Map.Entry<Integer, Object>> entrySet = selectedContacters.entrySet();
            for (Iterator<Map.Entry<Integer, Object>> it = entrySet.iterator(); it.hasNext(); ) {
                Object value = it.next().getValue();
                Contacter contacter = (Contacter) value;
                listPerson.append(contacter.name + separate);
            }
        }

        if (!ListUtil.isEmpty(externalContacts)) {
            for (int i = 0, size = externalContacts.size(); i < size; i++) {
                ExternalContact value = externalContacts.get(i);
                if (value != null) {
                    listPerson.append(value.getDisplayName() + separate);
                }
            }
        }

        if (!ListUtil.isEmpty(phoneContacts)) {
            for (int i = 0, size = phoneContacts.size(); i < size; i++) {
                PhoneContacter phoneContacter = phoneContacts.get(i);
                listPerson.append(phoneContacter.getDisplayName() + separate);
            }
        }

        if (listPerson.length() > 1) {
            listPerson.setLength(listPerson.length() - 1); // 移除末尾的顿号
        }
        LogUtil.info(logTag, "listPerson: " + listPerson);
        personTitleText.setText(getString(R.string.ower_and));
        personHeaderText.setVisibility(View.GONE);
        personListText.setVisibility(View.VISIBLE);
        personListText.setText(listPerson);
        memberCountText.setVisibility(View.VISIBLE);
        memberCountText.setText(String.format(getString(R.string.chatoption_group_member_count), selectedContacters.size() + externalContacts.size() + phoneContacts.size() + 1));
    }

    /**
     * Copies the subject and remark into both the conference and the fields. Party ids, when
     * present, are resolved to contacters by task 5 and merged when it finishes.
     */
    private void fillFromIntent(Intent intent) {
        String subject = intent.getStringExtra("extra_conf_add_conf_name");
        String remark = intent.getStringExtra("extra_conf_add_remark");
        int[] partIds = intent.getIntArrayExtra("extra_conf_add_party_ids");
        long thirdAppId = intent.getLongExtra("extra_conf_add_third_app_id", 0);
        long thirdSubType = intent.getLongExtra("extra_conf_add_third_sub_type", 0);
        long thirdSubId = intent.getLongExtra("extra_conf_add_third_sub_id", 0);

        conference.confName = subject;
        conference.confDesc = remark;
        conference.createTime = thirdAppId;
        conference.modifyTime = thirdSubType;
        conference.serverTime = thirdSubId;
        subjectEdit.setText(subject);
        remarkEdit.setText(remark);

        if (partIds != null && partIds.length > 0) {
            new ConferenceTask(5).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Object[] { partIds });
        }
    }

    private void loadCloudQuestionFromIntent(Intent intent) {
        String questionJson = intent.getStringExtra("extra_conf_cloud_question");
        loadCloudQuestion(questionJson);
    }

    /**
     * Fetches a question by key on the thread pool, then copies its title, location, start and
     * duration into the form and the conference. The copying happens in onPostExecute, on the main
     * thread.
     */
    private void loadCloudQuestion(final String questionKey) {
        AsyncTask getQuestionTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return fetchQuestion((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                applyQuestion((ReturnMessage) o);
            }

            protected ReturnMessage fetchQuestion(Void... voids) {
                return CloudFaqService.getInstance().getQuestion(questionKey);
            }

            protected void applyQuestion(ReturnMessage netMessage) {
                if (netMessage == null || !netMessage.isSuccess()) {
                    LogUtil.error(logTag, "getCloudQMsgToConference request failed");
                    return;
                }

                CloudFaqBean questionData = (CloudFaqBean) netMessage.body;
                if (questionData != null) {
                    // 更新主题
                    if (!StringUtil2.isEmpty(questionData.title)) {
                        subjectEdit.setText(questionData.title);
                        subjectClearButton.setVisibility(View.GONE);
                        conference.confName = questionData.title;
                    }

                    // 更新地址
                    addressText.setText(questionData.location);
                    conference.confAddressText = questionData.location;

                    // 更新开始时刻
                    if (questionData.startTime != 0) {
                        startDateEdit.setText(TimeUtil.formatDate(context, questionData.startTime, '/'));
                        startDateEdit.setTag(questionData.startTime);
                        String s = TimeUtil.formatTime(questionData.startTime, false, context);
                        startTimeEdit.setText(s);
                        startTimeEdit.setTag(s);
                        conference.startTime = questionData.startTime;
                        rawDateString = TimeUtil.formatDateTime(context, conference.startTime, false, false);
                    }

                    // 更新会议时长
                    int hours = questionData.duration / 3600;
                    int leftMinute = questionData.duration - hours * 3600;
                    int minutes = leftMinute / 60;
                    if (questionData.duration <= 0) {
                        hours = 1;
                        minutes = 0;
                        conference.endTime = questionData.startTime + 60 * 60;
                    } else {
                        conference.endTime = questionData.startTime + questionData.duration;
                    }
                    durationEdit.setText(TimeUtil.formatDuration(context, hours, minutes));

                    // 添加参会成员，只处理内部联系人
                    ArrayList<Integer> contacterIds = questionData.userIds;
                    // Ids are turned into an int array because task 5 reads params[0] as int[].
                    if (contacterIds != null && contacterIds.size() > 0) {
                        new ConferenceTask(5).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Object[] { StringUtil2.toIntArray(contacterIds) });
                    }
                }
            }
        };
        getQuestionTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
    }

    /**
     * Stores the room and its chosen devices in conference.subject as a one-element JSON array of
     * {roomId, equipIdList}. For example, device 7 selected with isDeviceAvailable false and
     * device 8 unselected gives equipIdList [7]. A null room empties the text and subject.
     */
    private void updateRoomDevices(ConferenceRoomInfo conf_room) {
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        if (conf_room == null) {
            deviceText.setText("");
            conference.subject = "";
            return;
        }
        try {
            jsonObject.put("roomId", conf_room.roomId); //会议室id
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JSONArray equipIdList = new JSONArray();
        for (int i = 0; i < conf_room.devices.size(); i++) {
            ConferenceRoomInfo.DeviceInfoBean bean = conf_room.devices.get(i);
            // Only devices that are selected and for which isDeviceAvailable returns false are
            // listed.
            if (bean.selected && !ConferenceRoomInfo.isDeviceAvailable(bean)) {
                equipIdList.put(bean.deviceId);
            }
        }

        try {
            jsonObject.put("equipIdList", equipIdList); //会议室下选择的设备的id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(jsonObject);

        LogUtil.debug(logTag, "array:" + array + ", string: " + array.toString());
        conference.subject = array.toString();
    }

    /**
     * Keeps the subject clear button in step with the text after each change.
     */
    private TextWatcher subjectWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubjectClearButton();
        }
    };

    /**
     * Attached to the date, time and duration fields. Each change starts a new busy query with the
     * current partyList and room unless busyCheckSuspended is set.
     */
    private TextWatcher busyCheckWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (busyCheckSuspended) {
                return;
            }
            checkBusyState(partyList, roomInfo);
        }
    };

    /**
     * Queries which participants and which room are already booked over the displayed time range,
     * then updates the room's busy flag and the conflict banner. The request runs on the thread
     * pool, and the result is applied in onPostExecute.
     */
    private void checkBusyState(final List<Contacter> partyList, final ConferenceRoomInfo roomInfo) {

        // Nothing to query when there is neither a member nor a room.
        if ((partyList == null && roomInfo == null) || (partyList != null && 0 == partyList.size() && roomInfo == null)) {
            LogUtil.error(logTag, "no meeting resource to update busy state");
            return;
        }
        // Reads the date from the visible date field, unlike fillConferenceFromUi and onClick,
        // which read rawDateString.
        long start = getStartDateTimeSeconds();
        long end;
        if (wholeDaySwitch.isChecked()) {
            start = TimeUtil.getDayStart(start);
            // Whole-day range: from the day start given by TimeUtil.getDayStart to one second
            // before that start moved forward one day by TimeUtil.addDays.
            end = TimeUtil.addDays(start, 1) - 1;
        } else {
            int[] timeValues = TimeUtil.parseDuration(durationEdit.getText().toString().trim());
            // Hours and minutes become seconds: 1 and 30 give start + 5400.
            end = start + timeValues[0] * 3600 + timeValues[1] * 60;
        }

        final List<Long> roomIds = new ArrayList<Long>();
        if (roomInfo != null) {
            roomIds.add(roomInfo.roomId);
        }

        final List<Integer> memberIds = new ArrayList<Integer>();
        if (partyList != null) {
            for (int i = 0; i < partyList.size(); i++) {
                if (partyList.get(i) instanceof Contacter && partyList.get(i) != null) {
                    memberIds.add(partyList.get(i).contacterId);
                }
            }
        }

        // Start and end travel as task params. The member and room id lists are captured as finals
        // before the task starts.
        AsyncTask getRoomStatusTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return checkRequest(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                applyResult((ReturnMessage) o);
            }

            protected ReturnMessage checkRequest(Object... params) {
                // The params arrive as boxed Long values from executeOnExecutor and are unboxed
                // here.
                long start = (long) params[0];
                long end = (long) params[1];
                return ConferenceManager.getInstance().queryBusyStatus(shareId, conference.eventId, start, end, memberIds, roomIds, null);
            }

            protected void applyResult(ReturnMessage netMessage) {
                // A failed or empty reply leaves the earlier conflict banner and room state as
                // they were.
                if (netMessage == null || !netMessage.isSuccess() || netMessage.body == null) {
                    return;
                }

                HashMap<String, Object> resMap = (HashMap<String, Object>) netMessage.body;
                userConflictMap = (HashMap<Integer, List<ConfItem>>) resMap.get("user");

                // Busy users and rooms are counted as the number of keys in each map. Each room id
                // is also collected so the chosen room can be tested.
                int personBusyCount = 0;
                for (int userId : userConflictMap.keySet()) {
                    personBusyCount += 1;
                }

                roomConflictMap = (HashMap<Long, List<ConfItem>>) resMap.get("room");
                List<Long> roomConflictIds = new ArrayList<Long>();
                int roomBusyCount = 0;
                for (long roomId : roomConflictMap.keySet()) {
                    roomBusyCount += 1;
                    roomConflictIds.add(roomId);
                }

                // The chosen room's busyState is reset to 0, then set to 1 if its id is among the
                // busy rooms. This switches the tag background in refreshRoomDeviceView.
                if (roomInfo != null) {
                    roomInfo.busyState = 0;
                    if (roomConflictIds.contains(roomInfo.roomId)) {
                        roomInfo.busyState = 1;
                    }
                    refreshRoomDeviceView();
                }

                // For example, 2 busy users and 1 busy room show the combined message with 3. Busy
                // users alone show the user message with their own count.
                int busyCount = personBusyCount + roomBusyCount;
                if (busyCount > 0) {
                    conflictLayout.setVisibility(View.VISIBLE);

                    if (personBusyCount > 0 && roomBusyCount > 0) {
                        conflictInfoText.setText(String.format(getString(R.string.uc_conf_res_conflict_tip_info), busyCount));
                    } else if (personBusyCount > 0) {
                        conflictInfoText.setText(String.format(getString(R.string.uc_conf_user_conflict_tip_info), personBusyCount));
                    } else if (roomBusyCount > 0) {
                        conflictInfoText.setText(String.format(getString(R.string.uc_conf_room_conflict_tip_info), roomBusyCount));
                    }
                } else {
                    conflictLayout.setVisibility(View.GONE);
                }
            }
        };
        getRoomStatusTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, start, end);
    }

    /**
     * Draws the chosen room as a tag in the device field. Nothing is drawn without a named room,
     * and the field is left empty when isAvailable reports true for the room.
     */
    private void refreshRoomDeviceView() {
        if (roomInfo == null || StringUtil2.isEmpty(roomInfo.name)) {
            return;
        }

        deviceText.setText("");
        if (ConferenceRoomInfo.isAvailable(roomInfo)) {
            return;
        }

        DeviceTagSpan span;
        if (roomInfo.busyState == 1) {
            span = DeviceTagSpan.create(this, deviceText, roomInfo.name, null, R.drawable.device_edittext_item_busy_bg);
        } else {
            span = DeviceTagSpan.create(this, deviceText, roomInfo.name, null, R.drawable.device_edittext_item_bg);
        }

        // The two-character placeholder is covered by the span, so the room name renders as a
        // single tag with the busy or normal background.
        SpannableString spanStr = new SpannableString("[]");
        spanStr.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        deviceText.append(spanStr);
        deviceText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the started or closed cloud label from conference.isGnetConf.
     */
    private void refreshCloudState() {
        if (conference.isGnetConf) {
            cloudStateText.setText(getString(R.string.conf_cloud_start_state_label));
        } else {
            cloudStateText.setText(getString(R.string.conf_cloud_close_state_label));
        }
    }

    /**
     * Whole-day conferences show the time and duration in the tip colour; onTouch then refuses to
     * open their pickers. The flag read here is the conference's own, which only edit loading and
     * fillConferenceFromUi set.
     */
    private void refreshTimeColors() {
        if (conference.isWholeDayConf) {
            startTimeEdit.setTextColor(context.getResources().getColor(R.color.add_conf_tip_color));
            durationEdit.setTextColor(context.getResources().getColor(R.color.add_conf_tip_color));
        } else {
            startTimeEdit.setTextColor(context.getResources().getColor(R.color.add_conf_context_color));
            durationEdit.setTextColor(context.getResources().getColor(R.color.add_conf_context_color));
        }
    }

    private void refreshRecurrenceView() {

        if (conference == null) {
            return;
        }

        // Fills in the device's default time zone when none is set, because getStartCalendar and
        // the summary below both need one.
        if (ListUtil.isEmpty(conference.timezone)) {
            conference.timezone = TimeZone.getDefault().getID();
        }
        timeZoneText.setText(TimeZone.getTimeZone(conference.timezone).getDisplayName());

        //如果是编辑仅此一次的会议，隐藏高级属性选项
        if ((isEditMode && editType == 1) || conference.originalEventId > 0) {
            // The rule is also set to null here, so a single-occurrence edit never sends a
            // recurrence rule.
            advancedTipsLayout.setVisibility(View.GONE);
            advancedDetailLayout.setVisibility(View.GONE);
            conference.recurrentProperty = null;
        } else {
            advancedTipsLayout.setVisibility(View.VISIBLE);
        }

        // The summary is built from the rule, the start as a Calendar in the conference zone, and
        // whether the device language is English. A null rule gets the hint colour.
        cyclePropertyText.setText(RecurrentHelper.getRecurrentSummary(context, conference.recurrentProperty, getStartCalendar(), DeviceUtil2.isEnglish(this)));
        if (conference.recurrentProperty == null) {
            cyclePropertyText.setTextColor(context.getResources().getColor(R.color.base_text_hint_grey_color));
        } else {
            cyclePropertyText.setTextColor(context.getResources().getColor(R.color.base_bg_dark_blue));
        }
    }

    /**
     * endDate is in seconds. A value of 0, or no rule, shows the no-end-date text in the hint
     * colour.
     */
    private void refreshRepeatEndView() {
        if (conference.recurrentProperty != null && conference.recurrentProperty.endDate > 0) {
            repeatEndTimeText.setTextColor(context.getResources().getColor(R.color.base_bg_dark_blue));
            repeatEndTimeText.setText(TimeUtil.formatTime(conference.recurrentProperty.endDate * 1000, 2));
        } else {
            repeatEndTimeText.setText(context.getString(R.string.add_conference_not_repeat_end_date));
            repeatEndTimeText.setTextColor(context.getResources().getColor(R.color.base_text_hint_grey_color));
        }

    }

    /**
     * Filters the owner out according to launch mode, then rebuilds partyList and re-queries busy
     * state. Edit and copy compare ids with shareId or the app user. Restart asks the old
     * conference which ids are hosts. Chat-room and normal launches compare with the app user id
     * only.
     */
    private void addPreselectedContacters(List<Contacter> contacterList) {
        if (isEditMode) {
            for (Contacter contacter : contacterList) {
                if (contacter == null) {
                    continue;
                }

                int currentId = shareId > 0 ? shareId : MyApplication.getInstance().getAppUserId();
                if (contacter.contacterId != currentId) {
                    selectedContacters.put(contacter.contacterId, contacter);
                }
            }
        }
        // 复制会议
        else if (isCopyConf) {
            for (Contacter contacter : contacterList) {
                if (contacter == null) {
                    continue;
                }

                // 过滤掉当前用户
                int currentId = shareId > 0 ? shareId : MyApplication.getInstance().getAppUserId();
                if (contacter.contacterId != currentId) {
                    selectedContacters.put(contacter.contacterId, contacter);
                }
            }
        }
        // 再次发起会议
        else if (this.isRestartConf) {
            for (Contacter contacter : contacterList) {
                if (contacter == null) {
                    continue;
                }

                if (!restartConference.isHoster(contacter.contacterId)) {
                    selectedContacters.put(contacter.contacterId, contacter);
                }
            }
        }
        // 从聊天窗口中发起
        else if (fromChatRoom) {
            for (Contacter contacter : contacterList) {
                if (contacter.contacterId != MyApplication.getInstance().getAppUserId()) {
                    selectedContacters.put(contacter.contacterId, contacter);
                }
            }
        }
        // 正常方式发起
        else {
            for (Contacter contacter : contacterList) {
                if (contacter.contacterId == MyApplication.getInstance().getAppUserId()) {
                    continue;
                }
                selectedContacters.put(contacter.contacterId, contacter);
            }
        }
        // partyList is rebuilt from the whole map, so it reflects every contacter and not only
        // this batch.
        refreshContacterListView();
        partyList.clear();
        partyList.addAll(toContacterList(selectedContacters));
        checkBusyState(partyList, roomInfo);
    }

    /**
     * Skips the refresh when the activity is already destroyed, or when onDestroy has set the map
     * to null, since background task results can arrive after that.
     */
    private void refreshContacterListView() {
        if (ActivityUtil.isActivityDestroyed((Context) AddConferenceActivity.this)) {
            LogUtil.info(logTag, "current activity isFinishing ..");
            return;
        }

        if (selectedContacters == null) {
            LogUtil.error(logTag, "refreshContacterList -> choosedContacters is empty");
            return;
        }
        refreshParticipantsView();
    }

    private boolean isSubjectNotEmpty() {
        String title = subjectEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        return true;
    }

    /**
     * Stores the box, hardware video and lync flags as JSON under the creator's id in the per-user
     * prefs. The cloud option screen reads them back on its first opening.
     */
    private void saveLastUsedState() {
        int creatorUserId = getCreatorUserId();
        if (conference != null) {
            JSONObject jsObject = new JSONObject();
            try {
                jsObject.put("last_use_box_state", conference.isAllowBox);
                jsObject.put("last_use_hardware_video_state", conference.isAllowHardware);
                jsObject.put("last_use_lync_state", conference.isAllowLync);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String value = jsObject.toString();
            PrefsManager.getUserInstance().putString(String.valueOf(creatorUserId), value);
        }
    }

    /**
     * The creator is the share user when shareId is nonzero, else the app user.
     */
    private int getCreatorUserId() {
        int userId;
        if (shareId == 0) {
            userId = MyApplication.getInstance().getAppUserId();
        } else {
            userId = shareId;
        }
        return userId;
    }

    @Override
    public void onTimeSet(TimePicker arg0, int hour, int minute) {
        String s = String.format("%02d", minute);
        String strTime = String.format("%s:%s", hour, s);

        startTimeEdit.setText(strTime.toString());
        startTimeEdit.setTag(String.format("%s:%s", hour, minute));
    }

    @Override
    public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        LogUtil.info(logTag, "currentYear: " + currentYear + ", arg1: " + year);
        long dateSeconds = calendar.getTimeInMillis() / 1000;
        if (dateSeconds <= 0) {
            DialogHelper.showToast(getString(R.string.common_starttime_too_small_msg), false);
            return;
        } else if (dateSeconds > 2145929460) {
            DialogHelper.showToast(getString(R.string.common_starttime_too_large_msg), false);
            return;
        }

        startDateEdit.setText(TimeUtil.formatDate(context, dateSeconds, '/'));
        // rawDateString is updated with the new day so the saved start time uses it. The tag keeps
        // the seconds for the next date picker.
        rawDateString = TimeUtil.formatDateTime(context, dateSeconds, false, false);
        startDateEdit.setTag(dateSeconds);
    }

    /**
     * A zero duration becomes 0:15, and 23:59 becomes 23:45, each with a toast. Every other choice
     * is shown as picked.
     */
    public void onDurationSet(DurationPicker arg0, int hour, int minute) {

        if (hour == 0 && minute == 0) {
            Toast.makeText(context, context.getString(R.string.conf_time_no_zero), Toast.LENGTH_SHORT).show();
            minute = 15;
        } else if (hour == 23 && minute == 59) {
            Toast.makeText(context, context.getString(R.string.conf__max_time), Toast.LENGTH_SHORT).show();
            minute = 45;
        }
        durationEdit.setText(TimeUtil.formatDuration(context, hour, minute));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        LogUtil.debug(logTag, "onEditorAction -> view.id = %d, actionId = %d", v.getId(), actionId);
        if (actionId == R.id.add_conf_remark || actionId == R.id.add_conf_subject_et) {
            return true;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    }

    /**
     * Puts the seconds from getStartTimeSeconds into a Calendar in the conference's time zone.
     * conference.timezone must already be set, which refreshRecurrenceView ensures.
     */
    private Calendar getStartCalendar() {
        long startTime = getStartTimeSeconds();
        Calendar selectedDate = Calendar.getInstance(TimeZone.getTimeZone(conference.timezone));
        selectedDate.setTimeInMillis(startTime * 1000);
        return selectedDate;
    }

    /**
     * Takes the date token before the first space of rawDateString, appends the start time field's
     * text, and parses the pair with TimeUtil.parseDateTime, dividing the milliseconds by 1000.
     */
    private long getStartTimeSeconds() {
        // 会议开始日期（包含时间）
        String rawDateString = this.rawDateString.trim();
        String dateStrings[] = rawDateString.split(" ");
        String todayDate = dateStrings[0];
        String startTime = startTimeEdit.getText().toString().trim();
        long dstart = TimeUtil.parseDateTime(todayDate + " " + startTime).getTime() / 1000;
        return dstart;
    }

    /**
     * Same as getStartTimeSeconds, except that the date comes from the visible date field and the
     * pair is parsed with parseDisplayDateTime.
     */
    private long getStartDateTimeSeconds() {
        // 会议开始日期（包含时间）
        String rawDateString = this.startDateEdit.getText().toString();
        String dateStrings[] = rawDateString.split(" ");
        String todayDate = dateStrings[0];
        String startTime = startTimeEdit.getText().toString().trim();
        long dstart = TimeUtil.parseDisplayDateTime(todayDate + " " + startTime).getTime() / 1000;
        return dstart;
    }

    /**
     * Copies the form into the conference before any create or update. The start comes from
     * rawDateString and the time field, the end from the duration or the whole-day span, and the
     * owner from shareId.
     */
    private void fillConferenceFromUi() {
        String title = subjectEdit.getText().toString().trim();
        // A subject over 100 characters is cut to its first 100.
        if (title.length() > 100) {
            title = title.substring(0, 100);
        }
        conference.confName = title;
        // 会议地址
        conference.confAddressText = addressText.getText().toString().trim();
        conference.isWholeDayConf = wholeDaySwitch.isChecked();
        conference.startTime = getStartTimeSeconds();
        // 会议截止结束时间
        if (conference.isWholeDayConf) {
            // Whole-day conferences span their day, as in checkBusyState: from the day start to
            // one second before the next day's start.
            conference.startTime = TimeUtil.getDayStart(conference.startTime);
            conference.endTime = TimeUtil.addDays(conference.startTime, 1) - 1;
        } else {
            // 时长（hh:mm）
            int[] timeValues = TimeUtil.parseDuration(durationEdit.getText().toString().trim());
            // For example, a duration of 2 and 15 gives 8100 seconds after the start.
            long duration = timeValues[0] * 3600 + timeValues[1] * 60;
            conference.endTime = conference.startTime + duration;
        }
        // 会议重要性
        conference.isAllowVideo = importanceSwitch.isChecked();
        // 会议开始日期（包含时间）
        String rawDateString = this.rawDateString.trim();
        LogUtil.info(logTag, "startDateTv: " + startDateEdit.getText().toString() + ", length: " + rawDateString.length() + ",rawDateString: " + rawDateString);

        // 备注
        conference.confDesc = remarkEdit.getText().toString().trim();
        // 会议创建者ID以及昵称
        conference.hosterId = shareId == 0 ? MyApplication.getInstance().getAppUserId() : shareId;
        // Falls back to the current user's name when the owner is not in ContacterCache.
        Contacter user = ContacterCache.getInstance().getContacter(conference.hosterId);
        if (user == null) {
            conference.hosterName = MyApplication.getInstance().getCurrentUser().name;
        } else {
            conference.hosterName = user.name;
        }

        if (!skipCloudCheck) {
            conference.isVideoMode = isCloudMeetingEnabled();
        }
    }

    /**
     * Counts participants other than the owner against Constants.defaultLimit. When the count is
     * over the limit, a toast with the limit is shown and false is returned.
     */
    private boolean checkMemberLimit() {
        int memberCount = selectedContacters.size() + externalContacts.size() + phoneContacts.size();
        if (memberCount > Constants.defaultLimit) {
            String s = getString(R.string.uc_conf_contact_member_limit_count_msg);
            DialogHelper.showToast(String.format(s, Constants.defaultLimit), true);
            return false;
        }
        return true;
    }

    /**
     * Outside create mode the conference keeps its existing video mode. In create mode both
     * video_conf_mode and video_conf_mode_set must be 1; without server settings the result is
     * false.
     */
    private boolean isCloudMeetingEnabled() {
        if (!isCreateMode()) {
            if (conference != null) {
                return conference.isVideoMode;
            }
            return false;
        }

        if (videoConfSettings == null) {
            return false;
        }
        int globalCloudState = videoConfSettings.getAsInteger("video_conf_mode");
        int personCloudState = videoConfSettings.getAsInteger("video_conf_mode_set");
        if (globalCloudState == 1 && personCloudState == 1) {
            return true;
        }
        return false;
    }

    /**
     * Also sets ownerName and, for a share user, shareContacter, which later code uses as the
     * owner. A share user missing from the cache leaves shareContacter null and an empty name in
     * the subject.
     */
    private String buildDefaultSubject() {
        if (shareId > 0) {
            Contacter contacter = ContacterCache.getInstance().getContacter(shareId);
            if (contacter != null) {
                ownerName = contacter.name;
            } else {
                ownerName = "";
            }
            shareContacter = contacter;
        } else {
            ownerName = MyApplication.getInstance().getCurrentUser().name;
        }

        String subject = getString(R.string.whos_conferences_subject, ownerName);
        return subject;
    }

    /**
     * Counts every participant plus 1 for the owner; null collections add nothing.
     */
    private int countMembers() {
        int selectedCount = 1;
        if (selectedContacters != null) {
            selectedCount += selectedContacters.size();
        }

        if (externalContacts != null) {
            selectedCount += externalContacts.size();
        }

        if (phoneContacts != null) {
            selectedCount += phoneContacts.size();
        }

        return selectedCount;
    }

    /**
     * Fills the conference from the form, then creates or updates. A new conference with more than
     * 500 members needs confirmation first. An edited recurring series that has excluded
     * occurrences needs confirmation when its core properties differ from originalConference.
     */
    private void sendConference() {
        fillConferenceFromUi();
        if (!isEditMode) {
            int memCount = countMembers();
            if (memCount > 500) {
                LogUtil.info(logTag, "sendConference -> mem_count = %d, alert before create large group", memCount);
                AlertDialogUtil.showAlertDialog(this, 0, R.string.uc_conf_create_big_group_tip, R.string.common_continue_btn_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ConferenceTask(2).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    }
                }, R.string.common_cancel_btn_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // just dismiss dialog
                    }
                });
            } else {
                new ConferenceTask(2).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        } else {
            if (originalConference != null && conference != null && originalConference.isRecurrent && !ListUtil.isEmpty(originalConference.reConfExcludeList)) {
                if (!originalConference.hasSameCoreProperties(conference)) {
                    DialogHelper.showCustomAlertMessage(context.getString(R.string.common_prompt_dialog_title), context.getString(R.string.conf_cycle_role_update_msg), context.getString(R.string.common_confirm_btn_title), context.getString(R.string.common_cancel_btn_title), context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new ConferenceTask(1).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //just dismiss dialog
                        }
                    }, false);
                    return;
                }
            }
            new ConferenceTask(1).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    private void loadCloudQuestions() {
        // Loads previously entered values for the history keys. A successful reply with a non-null
        // body becomes autocomplete suggestions.
        HistoryInputLoadTask getTask = new HistoryInputLoadTask(cloudQuestionKeys, new FinishCallback() {
            @Override
            public void onFinish(Object result) {
                ReturnMessage netMessage = (ReturnMessage) result;
                handleLoadResult(netMessage);
            }

            public void handleLoadResult(ReturnMessage netMessage) {
                if (netMessage.isSuccess() && netMessage.body != null) {
                    applyAutoCompleteAdapters(netMessage);
                }
            }
        });
        getTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
    }

    @SuppressWarnings("unchecked")
    private void applyAutoCompleteAdapters(ReturnMessage netMessage) {
        String bizKey;
        StringAutoCompleteAdapter adapter;
        List<String> wordList;
        HashMap<String, List<String>> completeMap = (HashMap<String, List<String>>) netMessage.body;
        if (ListUtil.isEmpty(completeMap)) {
            return;
        }
        Map.Entry<String, List<String>> item;
        for (Iterator<Map.Entry<String, List<String>>> it = completeMap.entrySet().iterator(); it.hasNext(); ) {
            item = it.next();
            bizKey = item.getKey();
            wordList = item.getValue();
            if (ListUtil.isEmpty(wordList)) {
                continue;
            }

            adapter = new StringAutoCompleteAdapter(this, R.layout.common_autocomplete_item, wordList);
            if (bizKey.equals("confsubject")) {
                subjectEdit.setAdapter(adapter);
            } else if (bizKey.equals("confremark")) {
                remarkEdit.setAdapter(adapter);
            }
        }
    }

    /**
     * An empty subject only prompts; confirming the prompt still sends, so the check warns rather
     * than blocks.
     */
    private void checkSubjectThenSend() {
        if (!isSubjectNotEmpty()) {
            DialogHelper.showShortCustomAlertMessage(null, getString(R.string.add_conference_ui_check), context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendConference();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // just dismiss dialog
                }
            }, false);
        } else {
            sendConference();
        }
    }

    /**
     * 任务类型: 1 编辑会议, 2 创建会议, 3 获取讨论组成员, 4 按会议讨论组获取成员, 5 按用户ID获取联系人
     */
    class ConferenceTask extends AsyncTask {
        /**
         * Exists only for tasks 1 and 2; it is shown in onPreExecute and dismissed in
         * handleResult.
         */
        Dialog waitDialog;
        int taskType;

        @Override
        protected Object doInBackground(Object[] params) {
            return runTask(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((ReturnMessage) result);
        }

        public ConferenceTask(int taskType) {
            this.taskType = taskType;
        }

        /**
         * Flattens the map for sending. Contacters are copied by key, and discussions are expanded
         * into their members through the discussion DAO. It runs inside doInBackground because of
         * that query.
         */
        private Map<Integer, Contacter> collectContacterMap(Map<Integer, Object> values) {
            Map mapInfos = new HashMap<>();
            Object value;
            List<Integer> discussionIds = new ArrayList<Integer>();
            Integer key;
            for (Map.Entry<Integer, Object> entry : values.entrySet()) {
                value = entry.getValue();
                key = entry.getKey();
                if (value instanceof Contacter) {
                    /*
                     * 组成新的contacterMap
                     */
                    if (!mapInfos.containsKey(key)) {
                        mapInfos.put(key, (Contacter) value);
                    }
                } else if (value instanceof Discussion) {
                    // 讨论组ID
                    discussionIds.add(((Discussion) value).groupId);
                }
            }

            if (!ListUtil.isEmpty(discussionIds)) {
                ReturnMessage netMessage = AppFactory.getDiscussionDAO().queryDiscussionMembers(discussionIds);
                if (netMessage.isSuccess() && netMessage.body != null) {
                    Map memberMap = (Map) netMessage.body;
                    if (!ListUtil.isEmpty(memberMap)) { // 合并到新的contacterMap
                        for (Map.Entry item : (Set<Map.Entry>) memberMap.entrySet()) {
                            key = (Integer) item.getKey();
                            // Discussion members who are the owner, or are already direct
                            // participants, are skipped, so direct entries win.
                            if (isOtherUser(key) && !mapInfos.containsKey(key)) {
                                mapInfos.put(key, item.getValue());
                            }
                        }
                    }
                }
            }
            return mapInfos;
        }

        /**
         * Runs in doInBackground and returns a ReturnMessage. It is a default instance for an
         * unknown type, or for task 3 without a discussion.
         */
        protected ReturnMessage runTask(Object... params) {
            ReturnMessage netMessage = new ReturnMessage();
            int appUserId = MyApplication.getInstance().getAppUserId();
            switch (taskType) {
                case 1:
                    netMessage = ConferenceManager2.getInstance().updateConf(appUserId, shareId, conference, collectContacterMap(selectedContacters), externalContacts, phoneContacts, editType);
                    break;
                case 2:
                    netMessage = ConferenceManager2.getInstance().createConf(appUserId, shareId, conference, collectContacterMap(selectedContacters), null, externalContacts, phoneContacts);
                    break;
                case 3:
                    if (discussion != null) {
                        netMessage = DiscussionManager.getInstance().fetchDiscussionMembers(discussion.groupId);
                    }
                    break;
                case 4:
                    // Task 4 takes a discussion id. A successful detail load replaces the
                    // discussion field, but the message returned is the member fetch.
                    int schedule_id = (int) params[0];
                    netMessage = DiscussionManager.getInstance().loadDiscussionDetail(schedule_id, 0);
                    if (netMessage != null && netMessage.isSuccess()) {
                        discussion = (Discussion) netMessage.body;
                    }

                    netMessage = DiscussionManager.getInstance().fetchDiscussionMembers(schedule_id);
                    break;
                case 5:
                    int[] userIds = (int[]) params[0];
                    netMessage = ContacterCache.getInstance().getContacterList(userIds);
                    break;
                default:
                    break;
            }
            return netMessage;
        }

        /**
         * Applies a task result on the main thread. Create and update close their progress dialog
         * and either finish with a result or show an error. The loading tasks merge the contacters
         * they received.
         */
        protected void handleResult(ReturnMessage netMessage) {
            super.onPostExecute(netMessage);
            switch (taskType) {
                case 2:
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        waitDialog = null;
                    }

                    // On success the button is disabled, RESULT_OK is set only for callers that
                    // asked for a result, and the last-used cloud flags are saved before
                    // finishing.
                    if (netMessage.isSuccess()) {
                        disableCompleteButton();
                        Toast.makeText(context, R.string.add_confrence_success, Toast.LENGTH_SHORT).show();
                        if (forResult) {
                            setResult(RESULT_OK);
                        }
                        // 成功后才保存用户上次输入
                        saveLastUsedState();
                        finish();
                    } else {
                        showErrorByCode(netMessage.errorCode, netMessage.body);
                    }
                    skipCloudCheck = false;
                    break;

                case 1:
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        waitDialog = null;
                    }

                    // An update counts as successful only with a Conference body, whose event id
                    // is returned to the caller.
                    if (netMessage.isSuccess() && netMessage.body != null) {
                        Conference conf = (Conference) netMessage.body;
                        Toast.makeText(context, R.string.edit_confrence_success, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("extra_event_id", conf.eventId);
                        if (conf.isRecurrent && editType == 0) {
                            // For a series edit the start time extra is 0 when bit value 4 is set
                            // in propertyFlags, and -1 otherwise. Other edits pass the
                            // conference's start.
                            intent.putExtra("extra_conference_start_time", ((conf.propertyFlags & 4) > 0) ? 0L : -1L);
                        } else {
                            intent.putExtra("extra_conference_start_time", conf.startTime);
                        }
                        disableCompleteButton();
                        setResult(RESULT_OK, intent);
                        // 成功后才保存用户上次输入
                        saveLastUsedState();
                        finish();
                    } else {
                        showErrorByCode(netMessage.errorCode, netMessage.body);
                    }
                    break;

                // The loading tasks expect a contacter list body and merge it through
                // addPreselectedContacters, which also rebuilds partyList and checks busy state.
                case 3:
                case 4:
                case 5:
                    if (netMessage.isSuccess()) {
                        List<Contacter> contacters = (List<Contacter>) netMessage.body;
                        if (selectedContacters != null && contacters != null) {
                            addPreselectedContacters(contacters);
                        }
                    } else {
                        LogUtil.warn(logTag, "query discussion member failure, errorCode: %d", netMessage.errorCode);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            switch (taskType) {
                case 2:
                    waitDialog = DialogHelper.showProgressMessage(context.getString(R.string.conf_creating_msg), context, null);
                    break;
                case 1:
                    waitDialog = DialogHelper.showProgressMessage(context.getString(R.string.conf_updating_msg), context, null);
                    break;
                default:
                    break;
            }
        }

        /**
         * Maps a server error code to a message and a code for DialogHelper. Unlisted codes fall
         * back to the network timeout text, and code 1060 finishes the activity instead of showing
         * a message.
         */
        private void showErrorByCode(int errCode, Object msgObj) {
            LogUtil.info(logTag, "errCode : " + errCode);
            switch (errCode) {
                case 150:
                case 155:
                case 156:
                case 157:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_query_db_fail), 157, null);
                    break;
                case 170:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), 170, null);
                    break;
                case 1051:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.conference_no_perssion), 50505, null);
                    break;
                case 1055:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.conf_cancel_meeting_join_msg), 1055, null);
                    break;
                case 1060:
                    finish();
                    break;
                case 6040:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.conf_add_outcontacter_limit), -1, null);
                    break;
                case 6041:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.conf_cannot_invint_ext_attend), -1, null);
                    break;
                case 6000:
                    // This room message is shown only when a room was chosen; otherwise the code
                    // is just logged.
                    if (roomInfo == null) {
                        LogUtil.info(logTag, "check res failed");
                        return;
                    }
                    DialogHelper.showShortCustomAlertMessage(null, context.getString(R.string.uc_meeting_room_engaged_err), context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //just dismiss dialog
                        }
                    }, null, false);
                    break;
                case 4020: {
                    // When the unusable room is the chosen one, the room message is shown.
                    // Otherwise the names of chosen-room devices whose ids appear in the reply are
                    // listed, joined with a slash. If either device list is null, nothing is
                    // shown.
                    ConferenceRoomInfo unUseRoom = (ConferenceRoomInfo) msgObj;
                    if (unUseRoom == null || (roomInfo == null)) {
                        LogUtil.info(logTag, "check res failed");
                        return;
                    }

                    String tip;
                    if (unUseRoom.roomId == roomInfo.roomId) {
                        tip = context.getString(R.string.uc_meeting_room_disable_err);
                    } else {
                        if ((roomInfo.devices == null) || (unUseRoom.devices == null)) {
                            return;
                        }

                        // Example: chosen devices A with id 1 and B with id 2, and a reply listing
                        // id 2, give the name B.
                        String tipDeviceName = "";
                        for (int i = 0; i < roomInfo.devices.size(); i++) {
                            ConferenceRoomInfo.DeviceInfoBean roomDeviceInfo = roomInfo.devices.get(i);
                            for (int j = 0; roomDeviceInfo != null && j < unUseRoom.devices.size(); j++) {
                                ConferenceRoomInfo.DeviceInfoBean unUseDeviceInfo = unUseRoom.devices.get(j);
                                if (unUseDeviceInfo != null && roomDeviceInfo.deviceId == unUseDeviceInfo.deviceId) {
                                    tipDeviceName += roomDeviceInfo.deviceName + "/";
                                }
                            }
                        }

                        if (tipDeviceName.endsWith("/")) {
                            tipDeviceName = tipDeviceName.substring(0, tipDeviceName.length() - 1);
                        }

                        tip = String.format(context.getString(R.string.uc_meeting_device_disabled_err), tipDeviceName);
                    }
                    DialogHelper.showShortCustomAlertMessage(null, tip, context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // just dismiss dialog
                        }
                    }, null, false);
                    break;
                }
                case 50502:
                case 50803:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_startime_msg), 50502, null);
                    break;
                case 4019:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.uc_meeting_check_ums_failed), -1, null);
                    break;
                case 50505:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.error_end_date_error), 50505, null);
                    break;
                case 50503:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.add_confrence_failed), 50505, null);
                    break;
                case 50311:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.uc_meeting_no_host_permission_err), -1, null);
                    break;
                case 10387:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.conf_part_reach_limit), 50505, null);
                    break;
                case 100000:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.conf_cycle_has_no_event), -1, null);
                    break;
                case 50804:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.conf_is_started), 50505, null);
                    break;
                case 50802:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.conf_out_of_date), 50505, null);
                    break;
                case 50805:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.edit_conf_is_not_exist), 50505, null);
                    break;
                case 50806:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.edit_conf_is_over), 50505, null);
                    break;
                case 50801:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.conf_detail_edit_fail), 50505, null);
                    break;
                case 10443:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_conf_name_too_large), 10443, null);
                    break;

                default:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.login_network_timeout_msg), -1, null);
                    break;
            }
        }
    }

    /**
     * Disabled after a successful create or update, just before finish.
     */
    private void disableCompleteButton() {
        completeButton.setEnabled(false);
    }

    @Override
    public void onClick(View arg0) {
        long start = getStartTimeSeconds();
        int[] timeValues = TimeUtil.parseDuration(durationEdit.getText().toString().trim());
        long end = start + timeValues[0] * 3600 + timeValues[1] * 60;

        boolean isCheck = isCreateMode() && cloudCheckFirstTime ? true : conference.isGnetConf;
        Intent intent;
        switch (arg0.getId()) {
            case R.id.add_conf_operation_img:
                startSelectContacter();
                break;
            case R.id.advanced_setting_ly:
                if (advancedDetailLayout.getVisibility() == View.VISIBLE) {
                    AnimationUtil.startCommonSettingAnimation(context, tipsArrow, R.anim.share_iv_down);
                    advancedDetailLayout.setVisibility(View.GONE);
                } else {
                    AnimationUtil.startCommonSettingAnimation(context, tipsArrow, R.anim.share_iv_up);
                    advancedDetailLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.addenders_linearlayout:
                // Fills SelectedDataStore with every participant and opens the list screen without
                // a request code. Items leave this screen's collections through the delete
                // receiver in registerDeleteReceiver, not through onActivityResult.
                List<Object> contacters = new ArrayList<Object>();
                contacters.addAll(selectedContacters.values());
                contacters.addAll(externalContacts);
                contacters.addAll(phoneContacts);

                if (ListUtil.isEmpty(contacters)) {
                    return;
                }
                intent = new Intent(context, SelectedListActivity.class);
                SelectedDataStore.getInstance().clearAll();
                for (Object contacter : contacters) {
                    SelectedDataStore.getInstance().addSelected(contacter);
                    SelectedDataStore.getInstance().addDisplay(contacter);
                }
                intent.putExtra("extra_is_start_from_select", false);
                intent.putExtra("extra_title", getString(R.string.contact_added_parts));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, 0);
                break;
            case R.id.address_relative: // 地址
                Intent addressIntent = new Intent(this, ConferenceLocationActivity.class);
                if (conference.confAddress != null) {
                    addressIntent.putExtra("extra_conf_address", conference.confAddress);
                }
                startActivityForResult(addressIntent, 2);
                break;
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_complete_btn:
                // The member limit is checked first, then whether the settings fetch has finished,
                // and only then the subject.
                if (checkMemberLimit()) {
                    if (!loadedServerData) {
                        DialogHelper.showToast(getString(R.string.uc_conf_loading_server_data_unfinished), false);
                        return;
                    }

                    checkSubjectThenSend();
                } else {
                    LogUtil.error(logTag, "create conf failed because restrictions");
                }
                break;
            case R.id.conf_device_ly: // 会议室
                // Rooms are refused for recurring conferences. A whole-day conference asks for
                // rooms over its whole day.
                if (conference.recurrentProperty != null) {
                    DialogHelper.showToast(getString(R.string.conf_room_cycle_not_allow_schedule_room), false);
                    return;
                }
                if (wholeDaySwitch.isChecked()) {
                    start = TimeUtil.getDayStart(start);
                    end = TimeUtil.addDays(start, 1) - 1;
                }
                intent = new Intent(this, ConferenceRoomDeviceActivity.class);
                intent.putExtra("extra_conf_startTime", start);
                intent.putExtra("extra_conf_endTime", end);
                intent.putExtra("extra_event_id", conference.eventId);
                // The current room is passed only when isAvailable reports false for it, which is
                // the same test refreshRoomDeviceView applies before drawing the tag.
                if (roomInfo != null && !ConferenceRoomInfo.isAvailable(this.roomInfo)) {
                    intent.putExtra("extra_room_from_conf_msg", roomFromConfMsg);
                    intent.putExtra("extra_default_conf_rooms", roomInfo);
                }
                intent.putExtra("extra_gnet_check_status", isCheck);
                startActivityForResult(intent, 4);
                break;

            // 备注
            case R.id.remarks_clear_btn:
                remarksClearButton.setVisibility(View.GONE);
                remarkEdit.setText("");
                break;
            // 主题
            case R.id.subject_clear_btn:
                subjectClearButton.setVisibility(View.GONE);
                subjectEdit.setText("");
                break;
            // 周期性
            case R.id.cycle_property_ly:
                // The rule screen gets the current rule and the start Calendar. Its result returns
                // as request 35.
                intent = new Intent();
                if (conference != null && conference.recurrentProperty != null) {
                    intent.putExtra("extra_recurrent_conf_property", conference.recurrentProperty);
                }
                intent.putExtra("extra_repeat_start_time", getStartCalendar());
                intent.setClass(context, CycleRoleActivity.class);
                startActivityForResult(intent, 35);
                break;

            // 周期性-结束日期
            case R.id.cycle_property_end_date_ly:
                // Without a rule the end-date row does nothing; the result returns as request 36.
                if (conference.recurrentProperty == null) {
                    return;
                }
                intent = new Intent();
                if (conference != null && conference.recurrentProperty != null) {
                    intent.putExtra("extra_repeat_end_time", conference.recurrentProperty.endDate);
                }
                intent.setClass(context, RepeatEndDateActivity.class);
                startActivityForResult(intent, 36);
                break;

            case R.id.cloud_current_state_tv:
                // Opens the cloud options screen, with its result returning as request 28. In
                // recurring edit mode the conference start is passed as well.
                intent = new Intent(this, ConfAllowMultipleInConfActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("extra_share_id", shareId);
                intent.putExtra("extra_conf_create_mode", isCreateMode());
                intent.putExtra("extra_title", getString(R.string.conf_join_conf_method_title));
                if (isEditMode && conference != null && conference.isRecurrent) {
                    intent.putExtra("extra_is_recurrent", true);
                    intent.putExtra("extra_conf_start_time", conference.startTime);
                }
                //云模式
                if (isCreateMode() && cloudCheckFirstTime) {
                    // The first opening in create mode forces cloud on and clears
                    // cloudCheckFirstTime, so later openings pass the conference's own flag.
                    intent.putExtra("extra_gnet_check_status", true);
                    cloudCheckFirstTime = false;
                } else {
                    intent.putExtra("extra_gnet_check_status", conference.isGnetConf);
                }

                //处理上次选择的配置
                int creatorId = getCreatorUserId();
                String value = PrefsManager.getUserInstance().getString(String.valueOf(creatorId));
                boolean isAllowBox = false;
                boolean isAllowHardwareVideo = false;
                boolean isAllowLync = false;
                if (!StringUtil2.isEmpty(value)) {
                    try {
                        JSONObject jsObject = new JSONObject(value);
                        isAllowBox = jsObject.optBoolean("last_use_box_state");
                        isAllowHardwareVideo = jsObject.optBoolean("last_use_hardware_video_state");
                        isAllowLync = jsObject.optBoolean("last_use_lync_state");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                if (conference != null) {
                    // Recurring conferences pass extra_show_lync as false.
                    if (conference.isRecurrent) {
                        intent.putExtra("extra_show_lync", false);
                    }

                    // Only the first opening uses the saved flags (or, in edit mode, the
                    // conference's own flags). Later openings pass the conference fields, which
                    // request 28 keeps updated.
                    if (firstAllowSettings) {
                        if (isEditMode) {
                            isAllowBox = conference.isAllowBox;
                            isAllowHardwareVideo = conference.isAllowHardware;
                            isAllowLync = conference.isAllowLync;
                        }
                        intent.putExtra("extra_is_allow_box", isAllowBox);
                        intent.putExtra("extra_is_allow_hardware_video", isAllowHardwareVideo);
                        intent.putExtra("extra_is_allow_lync", isAllowLync);
                        firstAllowSettings = false;
                    } else {
                        intent.putExtra("extra_is_allow_box", conference.isAllowBox);
                        intent.putExtra("extra_is_allow_hardware_video", conference.isAllowHardware);
                        intent.putExtra("extra_is_allow_lync", conference.isAllowLync);
                    }
                }
                startActivityForResult(intent, 28);
                break;

            case R.id.user_conflict_layout: // 参会人冲突区域
                // Sends the conference, the time range, the room and all three participant lists
                // to the conflict editor. Its result returns as request 30.
                intent = new Intent(this, EditConferTimeActivity.class);
                intent.putExtra("extra_conference", conference);
                intent.putExtra("extra_conf_startTime", start);
                intent.putExtra("extra_conf_endTime", end);
                intent.putExtra("extra_gnet_check_status", isCheck);
                if (roomInfo != null) {
                    intent.putExtra("extra_default_conf_rooms", roomInfo);
                }
                intent.putExtra("extra_contacter_list", (Serializable) partyList);
                intent.putExtra("extra_email_phone_list", (Serializable) externalContacts);
                intent.putExtra("extra_phone_contacter_list", (Serializable) phoneContacts);
                if (this.shareContacter != null) {
                    intent.putExtra("extra_authorize_user", (Serializable) shareContacter);
                }
                startActivityForResult(intent, 30);
                break;
            default:
                break;
        }
    }

    /**
     * Restart counts as create; only edit and copy do not.
     */
    private boolean isCreateMode() {
        return !isEditMode && !isCopyConf;
    }

    /**
     * Opens participant selection with a member limit and a flag for external contacts, and passes
     * the current selection so it can be shown. The result returns as request 32 and is handled in
     * onNewIntent.
     */
    public void startSelectContacter() {
        Intent intent = new Intent();
        intent.setClass(this, SelectContacterActivity.class);
        boolean isIncludeExternalContacter = true;
        int maxcount = Constants.defaultLimit;
        // When editing, the external flag follows the conference. The limit is
        // Constants.defaultLimit for large groups and 500 otherwise. New conferences take the flag
        // from the share user's rights or the current user's config.
        if (isEditMode && conference != null) {
            isIncludeExternalContacter = conference.isAllowExternal;

            if (conference.isLargeGroup) {
                maxcount = Constants.defaultLimit;
                LogUtil.info(logTag, "startSelectContacter -> edit, conference.isLargeGroup, maxcount = 800");
            } else {
                maxcount = 500;
                LogUtil.info(logTag, "startSelectContacter -> edit, conference.is not LargeGroup, maxcount = 500");
            }
        } else {
            maxcount = Constants.defaultLimit;
            LogUtil.info(logTag, "startSelectContacter -> new conference, maxcount = 800");
            UserInfo user;
            if (shareId > 0 && shareId != MyApplication.getInstance().getAppUserId()) {
                isIncludeExternalContacter = MyApplication.getInstance().getUserExtPartRights(shareId);
            } else {
                user = MyApplication.getInstance().getCurrentUser();
                if (user != null && user.config != null) {
                    isIncludeExternalContacter = user.config.isExtPartEnabled();
                }
            }
        }

        intent.putExtra("extra_member_count_limit", maxcount);
        intent.putExtra("extra_select_from", new SelectFromAddConfPart(this.getClass(), isIncludeExternalContacter));
        intent.putExtra("extra_judge_change_title", true);
        intent.putExtra("extra_share_id", shareId);

        List<Integer> userIds = new ArrayList<Integer>();
        List<Integer> discussionIds = new ArrayList<Integer>();
        // The creator id is first in the id list, followed by the direct contacters. Discussions
        // travel separately as group ids.
        userIds.add(getCreatorUserId());
        Iterator<Object> iterator = selectedContacters.values().iterator();
        Object object;
        while (iterator.hasNext()) {
            object = iterator.next();
            if (object instanceof Contacter) {
                userIds.add(((Contacter) object).contacterId);
            } else if (object instanceof Discussion) {
                discussionIds.add(((Discussion) object).groupId);
            }
        }

        if (!ListUtil.isEmpty(userIds)) {
            intent.putExtra("extra_userid_list", toIntArray(userIds));
        }

        if (!ListUtil.isEmpty(discussionIds)) {
            intent.putExtra("extra_groupid_list", toIntArray(discussionIds));
        }

        if (!ListUtil.isEmpty(externalContacts)) {
            intent.putExtra("extra_email_phone_list", (Serializable) externalContacts);
        }

        if (!ListUtil.isEmpty(phoneContacts)) {
            // Phone contacts are handed over through ContactCache rather than the intent.
            ContactCache.getInstance().setContacts(phoneContacts);
        }

        startActivityForResult(intent, 32);
    }

    @Override
    public void onFocusChange(View arg0, boolean arg1) {

    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        switch (arg0.getId()) {
            // Touching the scroll view hides the keyboard. Touching the content layout makes it
            // focusable and takes focus, so the edit fields lose it.
            case R.id.add_conf_scrollview:
                hideSoftInputPanel(rootLayout);
                break;
            case R.id.add_conf_linerlayout:
                contentLayout.setFocusable(true);
                contentLayout.setFocusableInTouchMode(true);
                contentLayout.requestFocus();
                return false;

            case R.id.conference_start_date:
                // Pickers open only on ACTION_UP and only one at a time. Whole-day conferences
                // block the time and duration pickers.
                if (pickerShowing) {
                    return false;
                }
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    showDatePicker();
                }
                break;
            case R.id.conference_start_time:
                if (conference.isWholeDayConf) {
                    return false;
                }
                if (pickerShowing) {
                    return false;
                }
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    showStartTimePicker();
                }
                break;
            case R.id.add_conf_duration_et:
                if (conference.isWholeDayConf) {
                    return false;
                }
                if (pickerShowing) {
                    return false;
                }
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    showDurationPicker();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Seeds the picker from the duration field and falls back to 1:00 when parsing does not give
     * exactly two values. The chosen values go through onDurationSet.
     */
    public void showDurationPicker() {
        pickerShowing = true;
        String startTag = durationEdit.getText().toString().trim();
        int[] timeValues = TimeUtil.parseDuration(startTag);
        int hour, minute;
        if (timeValues.length == 2) {
            hour = timeValues[0];
            minute = timeValues[1];
        } else {
            hour = 1;
            minute = 0;
        }
        TimePickerDialog timedurationPickerDialog = new CustomTimePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        onDurationSet(null, hourOfDay, minute);
                    }
                }, hour, minute, true, minuteInterval);

        timedurationPickerDialog.setTitle(getString(R.string.add_confrence_duration_dialog_title));
        timedurationPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pickerShowing = false;
            }
        });
        timedurationPickerDialog.show();
        ActivityUtil.adjustDialog(timedurationPickerDialog);
    }

    /**
     * Seeds the picker from the time field's tag, as hours and minutes with or without zero
     * padding, or from the current time when the tag is empty. onTimeSet on this activity receives
     * the choice.
     */
    public void showStartTimePicker() {
        pickerShowing = true;
        String startTag = (String) startTimeEdit.getTag();
        int hour, minute;
        if (TextUtils.isEmpty(startTag)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(TimeUtil.currentTimeMillis());
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        } else {
            String[] temp = startTag.split(":");
            hour = Integer.parseInt(temp[0]);
            minute = Integer.parseInt(String.format("%d", Integer.parseInt(temp[1])));
        }

        TimePickerDialog timetimePickerDialog = new CustomTimePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT,
                this, hour, minute, true, minuteInterval);
        timetimePickerDialog.setCanceledOnTouchOutside(true);
        timetimePickerDialog.setTitle(getString(R.string.add_conference_start_time_dialog_title));
        timetimePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pickerShowing = false;
            }
        });

        timetimePickerDialog.show();
        ActivityUtil.adjustDialog(timetimePickerDialog);
    }

    /**
     * Seeds the picker from the seconds stored in the date field's tag, else from today. onDateSet
     * on this activity receives the choice.
     */
    private void showDatePicker() {
        pickerShowing = true;
        Long seconds = (Long) startDateEdit.getTag();
        Calendar c = Calendar.getInstance();
        if ((seconds != null) && (seconds != 0)) {
            c.setTimeInMillis(seconds * 1000);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, this, year,
                month, day);
        if (datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pickerShowing = false;
            }
        });
        datePickerDialog.show();
        ActivityUtil.adjustDialog(datePickerDialog);
    }

    @Override
    public void onItemClick(final AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Position 0 opens participant selection.
        if (arg2 == 0) { // 点击添加按钮
            startSelectContacter();
        }
    }

    /**
     * Unboxes each Integer in list order.
     */
    private int[] toIntArray(List<Integer> list) {
        int[] ret = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = list.get(i);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(logTag, "onDestroy");
        super.onDestroy();
        BroadcastHelper.unregisterLocalReceiver(deleteReceiver);
        if (selectedContacters != null) {
            selectedContacters.clear();
            selectedContacters = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }

        PrefsManager.getUserInstance().putBoolean("join_meeting_hardware_default", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean isKeyboardVisible, int keyboardHeight, int panelHeight) {

    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }
}
