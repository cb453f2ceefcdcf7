/*
 * Shows the busy and free times of a conference's participants and its one optional room across a
 * single day, and lets the user change the start date, start time and duration. Selected people
 * and the room come from the launching intent or from saved state, and initData turns them into
 * ConfItem rows: contacters first, then email and phone entries not already present by name, and
 * the room, when set, always last. loadConflicts runs ConferenceManager.queryBusyFree on a thread
 * pool, and updateConflictTimes turns the reply into interval arrays in userTimes, which
 * TimeLineView draws. Time edits from the pickers or the timeline keep startTime and endTime in
 * epoch seconds, and a date change reloads the day. Participants and a room are added through
 * child activities, whose results add rows and trigger a reload.
 */
package com.sellelor.uc.activity.conf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromBusyFree;
import com.sellelor.uc.adapter.ConflictItemAdapter;
import com.sellelor.uc.adapter.ConflictModeAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.CustomTimePickerDialog;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConfItem;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.view.MyScrollView;
import com.sellelor.uc.view.OnScrollChangedListener;
import com.sellelor.uc.view.TimeLineScrollView;
import com.sellelor.uc.view.TimeLineView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 显示与会人及会议室的忙闲时间，并可修改会议时间
 */
public class EditConferTimeActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener,
		View.OnClickListener, View.OnTouchListener, TimeLineView.OnTimeChangedListener {
	
	/**
	 * Its eventId is sent with every busy/free query, and openRoomSelect reads recurrentProperty
	 * without a null check, so it must be set before either runs.
	 */
	private Conference conference;
	private Contacter authorizeUser;
	/**
	 * startTime and endTime are epoch seconds; they are multiplied by 1000 wherever TimeLineView
	 * or Date needs milliseconds.
	 */
	private long startTime;
	private long endTime;
	private boolean isCloud;
	/**
	 * Holds mixed element types; only Contacter entries supply user ids for the query and rows
	 * with an itemId, while other types become name-only rows.
	 */
	private List<Object> contacterList = new ArrayList<Object>();
	private List<ExternalContact> emailList = new ArrayList<ExternalContact>();
	private List<PhoneContacter> phoneList = new ArrayList<PhoneContacter>();
	private Context context;
	/**
	 * Filled from the reply's "user" entry and keyed by user id; each list holds that user's busy
	 * items with start and end in seconds.
	 */
	private HashMap<Integer, List<ConfItem>> userConflictMap;
	private HashMap<Long, List<ConfItem>> roomConflictMap;
	private ConferenceRoomInfo roomInfo;
	
	private TimeLineView timeLineView;
	private TextView startDateTv;
	private TextView startTimeTv;
	private TextView meetingTimeTv;
	private ListView listView;
	private TextView scrollDateTv;
	private TextView conflictModeTv;
	private ListView conflictModeList;
	private ConflictModeAdapter conflictModeAdapter;
	private View listMaskView;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat timeFormat;
	/**
	 * Stays 0 unless an authorizing user was passed in; it is sent with each query and decides
	 * whose id isOtherUser excludes.
	 */
	private int shareId;
	private int currentYear;
	private ImageView optionBtn;
	private PopupWindow addItemPopup;
	private LinearLayout addItemLayout;
	private TextView addParticipantTv;
	private TextView addRoomTv;
	private LinearLayout conflictListLayout;
	private PopupWindow conflictPopup;
	private long dayStart;// 当天开始时间 单位：秒
	private long dayEnd;// 当天结束时间 单位：秒
	/**
	 * Only Contacter entries are put here, keyed by contacterId, so a repeated id keeps just the
	 * last object; it supplies the preselected ids for the contact picker.
	 */
	private Map<Integer, Object> contacterMap = new HashMap<Integer, Object>();// 筛选后剩余的与会人
	/**
	 * Ids sent with each day query; new selections are appended to it.
	 */
	private List<Integer> userIds = new ArrayList<Integer>();
	private int meetingDuration;// 单位：分钟
	/**
	 * One long array per drawn row, holding busy intervals as flattened [start, end] pairs in
	 * milliseconds.
	 */
	private List<long[]> userTimes = new ArrayList<long[]>();
	/**
	 * Index of the selected entry in the mode popup; 0 is the show-all entry, and onActivityResult
	 * resets it to 0.
	 */
	private int conflictMode = 0;
	private int pickerTheme = 5;
	
	private ConflictItemAdapter conflictItemAdapter;
	/**
	 * allConflicts holds every row; the other three are subsets that the mode popup shows, and
	 * timeConflicts is rebuilt on each reply.
	 */
	private List<ConfItem> allConflicts = new ArrayList<ConfItem>();
	private List<ConfItem> timeConflicts = new ArrayList<ConfItem>();
	private List<ConfItem> participantConflicts = new ArrayList<ConfItem>();
	private List<ConfItem> roomConflicts = new ArrayList<ConfItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_confer_time);
		context = this;
		// Views are looked up first because restoreState or readIntentExtras are followed by
		// initData, which writes into them.
		initViews();
		// Saved state wins over the intent so a recreated activity keeps the edits made before it
		// was destroyed.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else {
			readIntentExtras();
		}
		initData();
		bindListeners();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("key_store_conference", conference);
		outState.putSerializable("key_store_authorize_user", authorizeUser);
		outState.putLong("key_store_start_time", startTime);
		outState.putLong("key_store_end_time", endTime);
		outState.putBoolean("key_store_is_cloud", isCloud);
		// The casts rely on the lists being Serializable; the ArrayList field initialisers are,
		// and replacement lists come from deserialisation.
		outState.putSerializable("key_store_contacter_list", (Serializable) contacterList);
		outState.putSerializable("key_store_email_list", (Serializable) emailList);
		outState.putSerializable("key_store_phone_list", (Serializable) phoneList);
		outState.putSerializable("key_store_roominfo", roomInfo);
	}
	
	private void initViews() {
		TextView titleTv = (TextView) this.findViewById(R.id.common_title_tv);
		titleTv.setText(getString(R.string.uc_conf_show_busyfree_title));
		View backLayout = this.findViewById(R.id.common_back_btn);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(this);
		optionBtn = (ImageView) findViewById(R.id.common_option_btn);
		listView = (ListView) findViewById(R.id.add_confer_time_listview);
		scrollDateTv = (TextView) findViewById(R.id.add_confer_time_scroll_date);
		timeLineView = (TimeLineView) findViewById(R.id.timeLineView);
		timeLineView.setTimeChangedListener(this);
		conflictModeTv = (TextView) findViewById(R.id.conflict_mode_tv);
		listMaskView = findViewById(R.id.list_mask_view);
		startDateTv = (TextView) findViewById(R.id.start_date_tv);
		startTimeTv = (TextView) findViewById(R.id.start_time_tv);
		meetingTimeTv = (TextView) findViewById(R.id.mettingtime);
		Drawable icon = getResources().getDrawable(R.drawable.more_calendar);
		// The icon is drawn at half its intrinsic size, to the right of the mode label.
		icon.setBounds(0, 0, icon.getIntrinsicWidth() / 2, icon.getIntrinsicHeight() / 2);
		conflictModeTv.setCompoundDrawables(null, null, icon, null);
	}
	
	private void restoreState(Bundle savedInstanceState) {
		conference = (Conference) savedInstanceState.getSerializable("key_store_conference");
		authorizeUser = (Contacter) savedInstanceState.getSerializable("key_store_authorize_user");
		startTime = savedInstanceState.getLong("key_store_start_time", 0l);
		endTime = savedInstanceState.getLong("key_store_end_time", 0l);
		isCloud = savedInstanceState.getBoolean("key_store_is_cloud", false);
		contacterList = (List<Object>) savedInstanceState.getSerializable("key_store_contacter_list");
		emailList = (List<ExternalContact>) savedInstanceState.getSerializable("key_store_email_list");
		phoneList = (List<PhoneContacter>) savedInstanceState.getSerializable("key_store_phone_list");
		roomInfo = (ConferenceRoomInfo) savedInstanceState.getSerializable("key_store_roominfo");
	}
	
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		conference = (Conference) intent.getSerializableExtra("extra_conference");
		authorizeUser = (Contacter) intent.getSerializableExtra("extra_authorize_user");
		startTime = intent.getLongExtra("extra_conf_startTime", 0l);
		endTime = intent.getLongExtra("extra_conf_endTime", 0l);
		isCloud = intent.getBooleanExtra("extra_gnet_check_status", false);
		contacterList = (List<Object>) intent.getSerializableExtra("extra_contacter_list");// 与会人(已选)
		emailList = (List<ExternalContact>) intent.getSerializableExtra("extra_email_phone_list");
		phoneList = (List<PhoneContacter>) intent.getSerializableExtra("extra_phone_contacter_list");
		roomInfo = (ConferenceRoomInfo) intent.getSerializableExtra("extra_default_conf_rooms");
	}
	
	private void initData() {
		optionBtn.setImageResource(R.drawable.uc_conf_conflict_add_icon);
		optionBtn.setVisibility(View.VISIBLE);
		dateFormat = new SimpleDateFormat(getString(R.string.dateformat_mm_dd));
		timeFormat = new SimpleDateFormat("HH:mm");
		if (authorizeUser != null) {
			shareId = authorizeUser.contacterId;
		}
		Calendar instance = Calendar.getInstance();
		currentYear = instance.get(Calendar.YEAR);
		// Duration in minutes from the two second values, e.g. start 3600 and end 7200 give 3600 /
		// 60 = 60.
		meetingDuration = (int) (endTime - startTime) / 60;
		timeLineView.setConfStartTime(startTime * 1000);
		timeLineView.setMeetingTime(meetingDuration);
		// Must run before getStartTimeMillis, which parses the date and time text this writes into
		// the views.
		refreshTimeViews();
		dayStart = TimeUtil.getDayStart(getStartTimeMillis() / 1000);
		// dayEnd is the last second of the day that begins at dayStart, so the query range is
		// inclusive on both ends.
		dayEnd = TimeUtil.addDays(dayStart, 1) - 1;
		timeLineView.setOriginalTime(dayStart * 1000);
		conflictModeAdapter = new ConflictModeAdapter(context);
		// 获得已选参会人及其id
		userIds.addAll(collectContacterIds(contacterList));
		for (int i = 0; i < contacterList.size(); i++) {
			Object obj = contacterList.get(i);
			if (obj instanceof Contacter) {
				Contacter contacter = (Contacter) obj;
				contacterMap.put(contacter.contacterId, contacter);
			}
		}
		conflictItemAdapter = new ConflictItemAdapter(context);
		// Row order matters: updateConflictTimes treats the last row as the room whenever roomInfo
		// is set.
		allConflicts.addAll(buildContacterItems(contacterList));
		mergeConflictItems(buildEmailItems(emailList));
		mergeConflictItems(buildPhoneItems(phoneList));
		// Copied before the room row is appended, so the participant mode never lists the room.
		participantConflicts.addAll(allConflicts);
		if (roomInfo != null) {
			ConfItem room = new ConfItem();
			room.name = roomInfo.name;
			room.itemId = roomInfo.roomId;
			// itemType 2 marks a room row; collectUserIds skips it and the room branch of
			// updateConflictTimes uses it.
			room.itemType = 2;
			allConflicts.add(room);
			roomConflicts.add(room);
		}
		conflictItemAdapter.setData(allConflicts);
		listView.setAdapter(conflictItemAdapter);
		loadConflicts(dayStart, dayEnd, userIds, roomInfo, false, null);
		// On one manufacturer's devices running Android 7.0 or later, the time pickers switch to
		// the traditional dialog theme.
		if (DeviceUtil2.isManufacturer("xiaomi") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			pickerTheme = AlertDialog.THEME_TRADITIONAL;
		}
	}
	
	private void bindListeners() {
		optionBtn.setOnClickListener(this);
		startDateTv.setOnTouchListener(this);
		startTimeTv.setOnTouchListener(this);
		meetingTimeTv.setOnTouchListener(this);
		conflictModeTv.setOnClickListener(this);
		TimeLineScrollView timeLineScrollView = (TimeLineScrollView) findViewById(R.id.timeline_sc);
		// Mirrors the timeline's horizontal scroll onto the hour header view so both stay aligned.
		timeLineScrollView.setOnScrollChangedListener(new OnScrollChangedListener() {
			TimeLineScrollView timeSc = (TimeLineScrollView) findViewById(R.id.time_sc);
			
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				timeSc.scrollTo(l, 0);
			}
		});
		MyScrollView myScrollView = (MyScrollView) findViewById(R.id.scrollview);
		myScrollView.setOnScrollChangedListener(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Passes the vertical scroll offset to the timeline so it can redraw for the
				// visible rows.
				timeLineView.refreshInEdit(t);
			}
		});
	}
	
	/**
	 * Appends each non-null item only when no existing row has an equal name, so an email entry
	 * whose display name matches a contacter's name is dropped.
	 */
	private void mergeConflictItems(List<ConfItem> itemList) {
		for (int i = 0; i < itemList.size(); i++) {
			ConfItem item = itemList.get(i);
			if (item != null) {
				boolean isExist = false;
				for (int j = 0; j < allConflicts.size(); j++) {
					ConfItem conflictItem = allConflicts.get(j);
					if (conflictItem != null) {
						if (StringUtil2.isEqual(conflictItem.name, item.name)) {
							isExist = true;
							break;
						}
					}
				}
				if (isExist == false) {
					allConflicts.add(item);
				}
			}
		}
	}
	
	/**
	 * Builds one row per element, nulls and unknown types included (those get an empty row); only
	 * Contacter rows get an itemId, and the row for the owner is labelled with the authorizing
	 * user's name or the owner string and flagged isOwner.
	 */
	private List<ConfItem> buildContacterItems(List<Object> objList) {
		List<ConfItem> list = new ArrayList<ConfItem>();
		for (int i = 0; i < objList.size(); i++) {
			Object obj = objList.get(i);
			ConfItem item = new ConfItem();
			if (obj instanceof Contacter) {
				Contacter con = (Contacter) obj;
				int ownerId;
				if (authorizeUser != null) {// 代理用户
					ownerId = authorizeUser.contacterId;
					item.name = authorizeUser.name;
				} else {// 正常登录
					ownerId = MyApplication.getInstance().getAppUserId();
					item.name = getString(R.string.ower);
				}
				if (con.contacterId == ownerId) {
					item.isOwner = true;
				} else {
					item.name = con.name;
				}
				item.itemId = con.contacterId;
			} else if (obj instanceof ExternalContact) {
				ExternalContact exContact = (ExternalContact) obj;
				item.name = exContact.getDisplayName();
			} else if (obj instanceof PhoneContacter) {
				PhoneContacter phoneContacter = (PhoneContacter) obj;
				item.name = phoneContacter.getName();
			}
			list.add(item);
		}
		return list;
	}
	
	private List<ConfItem> buildEmailItems(List<ExternalContact> emailList) {
		List<ConfItem> list = new ArrayList<ConfItem>();
		for (int j = 0; j < emailList.size(); j++) {
			ConfItem item = new ConfItem();
			ExternalContact exContact = emailList.get(j);
			if (exContact != null) {
				item.name = exContact.getDisplayName();
				list.add(item);
			}
		}
		return list;
	}
	
	private List<ConfItem> buildPhoneItems(List<PhoneContacter> phoneList) {
		List<ConfItem> list = new ArrayList<ConfItem>();
		for (int k = 0; k < phoneList.size(); k++) {
			ConfItem item = new ConfItem();
			PhoneContacter phoneContacter = phoneList.get(k);
			if (phoneContacter != null) {
				item.name = phoneContacter.getName();
				list.add(item);
			}
		}
		return list;
	}
	
	/**
	 * Keeps only Contacter ids, in list order; other element types are ignored.
	 */
	private List<Integer> collectContacterIds(List<Object> objList) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < objList.size(); i++) {
			Object obj = objList.get(i);
			if (obj instanceof Contacter) {
				Contacter contacter = (Contacter) obj;
				list.add(contacter.contacterId);
			}
		}
		return list;
	}
	
	/**
	 * Turns non-room rows back into user ids for a query, narrowing itemId to int.
	 */
	private List<Integer> collectUserIds(List<ConfItem> confItems) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < confItems.size(); i++) {
			ConfItem item = confItems.get(i);
			if (item != null) {
				if (item.itemType != 2) {// 非会议室
					list.add((int) item.itemId);
				}
			}
		}
		return list;
	}
	
	@Override
	public void onTimeChanged(long time, int duration) {
		// time arrives in milliseconds and duration in minutes, e.g. duration 30 gives endTime =
		// startTime + 1800.
		startTime = time / 1000;
		this.meetingDuration = duration;
		endTime = startTime + meetingDuration * 60;
		refreshTimeViews();
	}
	
	private void refreshTimeViews() {
		startDateTv.setText(TimeUtil.formatDate(context, startTime, '/'));
		// The date view's tag is the start in seconds, read back by showStartDatePicker; the time
		// view's tag is the formatted string that showStartTimePicker splits on ':'.
		startDateTv.setTag(startTime);
		String strTime = TimeUtil.formatTime(startTime, false, context);
		startTimeTv.setText(strTime);
		startTimeTv.setTag(strTime);
		meetingTimeTv.setText(TimeUtil.formatDuration(context, meetingDuration));
		scrollDateTv.setText(dateFormat.format(new Date(startTime * 1000)));
	}
	
	/**
	 * 显示会议时长选择器，初始值取自时长控件的文字
	 */
	public void showDurationPicker() {
		String duration = meetingTimeTv.getText().toString().trim();
		int[] mduration = TimeUtil.parseDuration(duration);
		// Falls back to 1 hour 0 minutes when the label does not parse into exactly two values.
		int hour =1;
		int minute = 0;
		if (mduration.length==2) {
			hour = mduration[0];
			minute = mduration[1];
		}
		CustomTimePickerDialog summaryPicker = new CustomTimePickerDialog(context,
				AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker numberPicker, int hour, int minute) {
						// Passes a null picker; onDurationSet does not use that argument.
						onDurationSet(null, hour, minute);
					}
				}, hour, minute,
				true, pickerTheme);
		summaryPicker.setTitle(getString(R.string.add_confrence_duration_dialog_title));
		summaryPicker.show();
		ActivityUtil.adjustDialog(summaryPicker);
	}
	
	/**
	 * 显示开始时间选择器，选择后更新startTime、endTime及时间轴
	 */
	public void showStartTimePicker() {
		int hour;
		int minute;
		String time = (String) startTimeTv.getTag();
		// With no tag the picker opens at the current clock time; otherwise a tag such as "9:05"
		// gives hour 9 and minute 5.
		if(TextUtils.isEmpty(time)) {
			Calendar instance = Calendar.getInstance();
			instance.setTimeInMillis(TimeUtil.currentTimeMillis());
			hour = instance.get(Calendar.HOUR_OF_DAY);
			minute = instance.get(Calendar.MINUTE);
		}else {
			String[] time2 = time.split(":");
			hour = Integer.parseInt(time2[0]);
			minute = Integer.parseInt(String.format("%d",Integer.parseInt(time2[1])));
		}
		
		CustomTimePickerDialog picker = new CustomTimePickerDialog(context,
				AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// The label pads minutes to two digits, while the tag stores them unpadded
						// (e.g. "9:5"), which the split and parse above still accept.
						String minuteStr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? String.format(Locale.getDefault(Locale.Category.DISPLAY), "%02d", minute)
								: String.format(Locale.getDefault(), "%02d", minute);
						String startTimeStr = String.format("%s:%s", hour, minuteStr);
						startTimeTv.setText(startTimeStr);
						startTimeTv.setTag(String.format("%s:%s", hour, minute));
						// Keeps the date of the current start and replaces only hour and minute;
						// the day does not change, so no conflict reload is made.
						Calendar instance = Calendar.getInstance();
						instance.setTimeInMillis(startTime*1000l);
						instance.set(Calendar.HOUR_OF_DAY, hour);
						instance.set(Calendar.MINUTE, minute);
						EditConferTimeActivity.this.startTime = instance.getTimeInMillis()/1000;
						endTime = startTime + meetingDuration * 60;
						timeLineView.setConfStartTime(startTime * 1000);
						timeLineView.refresh();
						((TimeLineScrollView) timeLineView.getParent()).scrollTo(
								timeLineView.getStartPosition(), 0);
					}
				}, hour, minute,
				true, pickerTheme);
		picker.setCanceledOnTouchOutside(true);
		picker.setTitle(getString(R.string.add_conference_start_time_dialog_title));
		picker.show();
		ActivityUtil.adjustDialog(picker);
	}
	
	private void showStartDatePicker() {
		Long tag = (Long) startDateTv.getTag();
		Calendar instance = Calendar.getInstance();
		// A missing or zero tag leaves the calendar at the current time.
		if (tag !=null && tag!=0) {
			instance.setTimeInMillis(tag * 1000);
		}
		int bYear = instance.get(Calendar.YEAR);
		int bMonth = instance.get(Calendar.MONTH);
		int bDay = instance.get(Calendar.DAY_OF_MONTH);
		// 日期选择器
		DatePickerDialog dp = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, this, bYear,
				bMonth, bDay);
		if (dp.isShowing()) {
			dp.dismiss();
		}
		dp.show();
		ActivityUtil.adjustDialog(dp);
	}
	
	private long getStartTimeMillis() {
		// Only the first space-separated token of the date text is kept, then joined with the time
		// text and parsed. Both views must already hold text that TimeUtil.parseDisplayDateTime accepts.
		String[] dates = startDateTv.getText().toString().split(" ");
		String startStr = dates[0] + " " + startTimeTv.getText().toString().trim();
		Date date = TimeUtil.parseDisplayDateTime(startStr);
		return date.getTime();
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.common_back_btn: {
				onBackPressed();
				break;
			}
			case R.id.common_option_btn: {
				showAddPopup(v);
				break;
			}
			case R.id.conflict_mode_tv: {
				showConflictPopup(v);
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("extra_conf_startTime", startTime);
		intent.putExtra("extra_conf_endTime", endTime);
		intent.putExtra("extra_contacter_list", (Serializable) contacterList);
		intent.putExtra("extra_email_phone_list", (Serializable) emailList);
		intent.putExtra("extra_phone_contacter_list", (Serializable) phoneList);
		if (roomInfo != null) {
			intent.putExtra("extra_conf_room", roomInfo);
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void loadConflicts(final long startTime, final long endTime, final List<Integer> userIds,
			ConferenceRoomInfo roomInfo, final boolean isTimeConflict,
			final FinishCallback finishCallback) {
		// An empty room id list is sent when roomInfo is null, which is how the participant-only
		// mode leaves the room out.
		final List<Long> roomIds = new ArrayList<>();
		if (roomInfo != null) {
			roomIds.add(roomInfo.roomId);
		}
		new AsyncTask<Long, Integer, ReturnMessage>() {
			@Override
			protected ReturnMessage doInBackground(Long... params) {
				long stime = params[0];
				long etime = params[1];
				// Arguments are epoch seconds in the order start, end; shareId and
				// conference.eventId are read on the worker thread when the task runs.
				return ConferenceManager.getInstance().queryBusyFree(shareId, conference.eventId, stime, etime, userIds,
						roomIds, null);
			}
			
			//doInBackground()执行完成后，onPostExecute()方法将被UI thread调用
			@Override
			protected void onPostExecute(ReturnMessage result) {
				// On a failed or empty reply nothing changes: the old maps and timeline stay and
				// finishCallback is not called.
				if (result != null && result.isSuccess() && result.body != null) {
					HashMap<String, Object> body = (HashMap<String, Object>) result.body;
					userConflictMap = (HashMap<Integer, List<ConfItem>>) body.get("user");
					roomConflictMap = (HashMap<Long, List<ConfItem>>) body.get("room");
					// Must run before the timeline is told about userTimes, since this rebuilds
					// that list.
					updateConflictTimes(isTimeConflict);
					//通知 TimeLineView
					timeLineView.setUserTime(userTimes);
					if (finishCallback != null) {
						finishCallback.onFinish(null);
					}
				}
			}
		}.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, startTime, endTime);
	}
	
	private void showConflictPopup(View addTxt) {
		conflictListLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.conf_conflict_list_layout, null);
		conflictModeList = (ListView) conflictListLayout.findViewById(R.id.conflist_mode_list);
		conflictPopup = new PopupWindow(conflictListLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		conflictPopup.setTouchable(true);
		conflictPopup.setOutsideTouchable(true);
		conflictPopup.setBackgroundDrawable(new ColorDrawable());
		// The room entry is present only when a room is set, so the time mode sits at position 3
		// with a room and 2 without.
		List<String> modes = new ArrayList<String>();
		modes.add(getString(R.string.uc_conf_conflict_show_all));
		modes.add(getString(R.string.uc_conf_conflict_mode_participant));
		if (roomInfo != null) {
			modes.add(getString(R.string.uc_conf_conflict_mode_room));
		}
		modes.add(getString(R.string.uc_conf_conflict_mode_time));
		String message = conflictModeTv.getText().toString();
		// Preselects the entry whose label equals the current mode text.
		for (int i = 0; i < modes.size(); i++) {
			if (message.equals(modes.get(i))) {
				conflictModeAdapter.setSelectedPosition(i);
				break;
			}
		}
		conflictModeAdapter.setData(modes);
		conflictModeList.setAdapter(conflictModeAdapter);
		Animation vbaAnimation = AnimationUtil.loadAnimation(context,
				R.anim.fading_visibility_in);
		listMaskView.setVisibility(View.VISIBLE);
		listMaskView.setAnimation(vbaAnimation);
		conflictPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				listMaskView.setVisibility(View.GONE);
			}
		});
		conflictModeAdapter.setOnModeSelectedListener(new ConflictModeAdapter.OnModeSelectedListener() {
			@Override
			public void onModeSelected(String model, int position) {
				listMaskView.setVisibility(View.GONE);
				if (conflictPopup != null && conflictPopup.isShowing()) {
					conflictPopup.dismiss();
				}
				// Picking the already active position only closes the popup; modes are matched by
				// label text below, not by position.
				if (conflictMode == position) {
					return;
				}
				if (model == null) {
					return;
				}
				conflictMode = position;
				if (model.equals(getString(R.string.uc_conf_conflict_show_all))) {
					conflictItemAdapter.setData(allConflicts);
					loadConflicts(dayStart, dayEnd, userIds, roomInfo, false, null);
				} else if (model.equals(getString(R.string.uc_conf_conflict_mode_participant))) {
					conflictItemAdapter.setData(participantConflicts);
					loadConflicts(dayStart, dayEnd, userIds, null,
							false, null);
				} else if (model.equals(getString(R.string.uc_conf_conflict_mode_room))) {
					conflictItemAdapter.setData(roomConflicts);
					loadConflicts(dayStart, dayEnd, null, roomInfo, false, null);
				} else if (model.equals(getString(R.string.uc_conf_conflict_mode_time))) {
					// Two steps: first query just the meeting's own window to learn who is busy
					// then, filling timeConflicts, then show only those rows and reload the whole
					// day for them.
					loadConflicts(startTime, endTime, userIds, roomInfo, true,
							new FinishCallback() {
						@Override
						public void onFinish(Object obj) {
							conflictItemAdapter.setData(timeConflicts);
							loadConflicts(dayStart, dayEnd, collectUserIds(timeConflicts),
									roomInfo, true, null);
						}
					});
				}
				conflictModeTv.setText(model);
			}
		});
		conflictPopup.showAsDropDown(addTxt, 0, 1);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Pickers open only when the finger is lifted; the down event is kept so the up event arrives.
		if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
			return motionEvent.getAction() == MotionEvent.ACTION_DOWN;
		}
		switch (view.getId()) {
			case R.id.start_date_tv:
				showStartDatePicker();
				break;
			case R.id.start_time_tv:
				showStartTimePicker();
				break;
			case R.id.mettingtime:
				showDurationPicker();
				break;
		}
		return false;
	}
	
	/**
	 * Opens the contact picker with current selections preloaded as joined id strings; its result
	 * comes back under request code 32.
	 */
	private void openContacterSelect() {
		Intent intent = new Intent();
		intent.setClass(this, SelectContacterActivity.class);
		intent.putExtra("extra_select_from", new SelectFromBusyFree(
				EditConferTimeActivity.this.getClass()));
		intent.putExtra("extra_judge_change_title", true);
		intent.putExtra("extra_share_id", shareId);
		// Large-group conferences cap how many members can be picked.
		if (conference != null && conference.isLargeGroup) {
			LogUtil.info("AddConferAndTimeActivity", "startSelectContacter -> big group, set max num: %d", Constants.defaultLimit);
			intent.putExtra("extra_member_count_limit", Constants.defaultLimit);
		}
		List<Integer> userIds = new ArrayList<Integer>(10);
		List<Integer> groupIds = new ArrayList<Integer>(5);
		for (Object obj : contacterMap.values()) {
			if (obj instanceof Contacter) {
				userIds.add(((Contacter) obj).contacterId);
			} else if (obj instanceof Discussion) {
				groupIds.add(((Discussion) obj).groupId);
			}
		}
		if (!ListUtil.isEmpty(userIds)) {
			intent.putExtra("extra_userid_list", StringUtil2.join(userIds));// 已选用户ID
		}
		if (!ListUtil.isEmpty(groupIds)) {
			intent.putExtra("extra_groupid_list", StringUtil2.join(groupIds));// 已群组用户ID
		}
		if (!ListUtil.isEmpty(emailList)) {
			intent.putExtra("extra_email_phone_list", (Serializable) emailList);// 已externalContact
		}
		if (!ListUtil.isEmpty(phoneList)) {
			intent.putExtra("extra_phone_contacter_list", (Serializable) phoneList);// 已phoneContact
		}
		startActivityForResult(intent, 32);
	}
	
	/**
	 * Adds contacters other than the acting user to contacterMap, and appends email and phone
	 * entries that are not already in their lists by equals.
	 */
	private void addParties(List<Object> partyList) {
		if (partyList == null || partyList.size() == 0) {
			LogUtil.warn("AddConferAndTimeActivity", "partyList is null");
			return;
		}
		for (int i = 0; i < partyList.size(); i++) {
			Object obj = partyList.get(i);
			if (obj instanceof Contacter) {
				Contacter contacter = (Contacter) obj;
				if (isOtherUser(contacter.contacterId)) {
					contacterMap.put(contacter.contacterId, contacter);
				}
			} else if (obj instanceof ExternalContact) {
				ExternalContact exContact = (ExternalContact) obj;
				if (!emailList.contains(exContact)) {
					emailList.add(exContact);
				}
			} else if (obj instanceof PhoneContacter) {
				PhoneContacter phoneContacter = (PhoneContacter) obj;
				if (!phoneList.contains(phoneContacter)) {
					phoneList.add(phoneContacter);
				}
			}
		}
	}
	
	/**
	 * Rebuilds userTimes and timeConflicts from the latest maps. In normal mode one array is added
	 * per participant row (empty if that user has no entry), so userTimes lines up with the row
	 * list; in time mode only users with conflicts get arrays, matching timeConflicts.
	 */
	private void updateConflictTimes(boolean isTimeConflict) {
		userTimes.clear();
		timeConflicts.clear();
		if (userConflictMap != null) {
			int count = allConflicts.size();
			if (roomInfo != null) {
				// The last row is the room and is handled separately below.
				count = allConflicts.size() - 1;
			}
			// 获得冲突时间
			for (int i = 0; i < count; i++) {
				ConfItem confItem = allConflicts.get(i);
				if(confItem == null){
					continue;
				}
				long[] times = new long[0];
				for (Map.Entry<Integer, List<ConfItem>> entry : userConflictMap.entrySet()) {
					int userId = entry.getKey();
					if (confItem.itemId != userId) {// 只关心发生冲突的与会者
						continue;
					}
					timeConflicts.add(confItem);
					List<ConfItem> conflictList = entry.getValue();
					// Flattens busy items into pairs and converts seconds to milliseconds, e.g.
					// items 3600–7200 and 10800–12600 give {3600000, 7200000, 10800000, 12600000};
					// a null item leaves its pair as zeros.
					times = new long[conflictList.size() * 2];
					for (int j = 0; j < conflictList.size(); j++) {
						ConfItem userConfItem = conflictList.get(j);
						if (userConfItem!=null) {
							times[j * 2] = userConfItem.startTime * 1000;
							times[j * 2 + 1] = userConfItem.endTime * 1000;
						}
					}
					if (isTimeConflict) {
						userTimes.add(times);
					}
				}
				if (isTimeConflict == false) {
					userTimes.add(times);
				}
			}
		}
		
		if (this.roomInfo != null && roomConflictMap != null) {
			long[] timestamps = new long[0];
			for (Map.Entry<Long, List<ConfItem>> entry : roomConflictMap.entrySet()) {
				long id = entry.getKey();
				if (roomInfo.roomId != id) {
					continue;
				}
				// The room row is taken to be the last element of allConflicts.
				timeConflicts.add(allConflicts.get(allConflicts.size() - 1));
				List<ConfItem> roomConflictList = entry.getValue();
				timestamps = new long[roomConflictList.size() * 2];
				for (int j = 0; j < roomConflictList.size(); j++) {
					ConfItem roomConfItem = roomConflictList.get(j);
					if(roomConfItem == null){
						continue;
					}
					timestamps[j * 2] = roomConfItem.startTime * 1000;
					timestamps[j * 2 + 1] = roomConfItem.endTime * 1000;
				}
				if (isTimeConflict) {
					userTimes.add(timestamps);
				}
			}
			// Outside time mode the room row always gets an array, empty when the reply has no
			// entry for it.
			if (isTimeConflict == false) {
				userTimes.add(timestamps);
			}
		}
	}
	
	private boolean isOtherUser(int userId) {
		// Excludes the authorizing user when acting on someone's behalf, otherwise the logged-in
		// user.
		boolean result = true;
		if (shareId != 0) {// 代理用户
			result = shareId == userId ? false : true;
		} else {
			if (userId == MyApplication.getInstance().getAppUserId()) {
				result = false;
			}
		}
		return result;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent == null) {
			return;
		}
		// Participants delivered through a new intent are merged the same way as a picker result.
		handleNewParties(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any return from a child activity resets the view to show-all mode.
		conflictModeTv.setText(R.string.uc_conf_conflict_show_all);
		if (conflictMode != 0) {
			conflictMode = 0;
			conflictItemAdapter.setData(allConflicts);
			// Reloads here only when no new data arrived, because the branches below reload on
			// their own.
			if (resultCode != RESULT_OK || intent == null) {
				loadConflicts(dayStart, dayEnd, userIds, roomInfo, false, null);
			}
		}
		switch (requestCode) {
			case 32: {
				if (resultCode == RESULT_OK && intent != null) {
					handleNewParties(intent);
				}
				break;
			}
			case 29: {
				if (resultCode == RESULT_OK && intent != null) {
					roomInfo = (ConferenceRoomInfo) intent.getSerializableExtra("extra_conf_room");
					if (roomInfo == null) {
						LogUtil.error("AddConferAndTimeActivity", "no room info!");
						return;
					}
					ConfItem room = new ConfItem();
					room.itemId = roomInfo.roomId;
					room.name = roomInfo.name;
					room.itemType = 2;
					// Appended at the end, which keeps the room row last; the add popup refuses a
					// second room.
					allConflicts.add(room);
					conflictItemAdapter.setData(allConflicts);
					loadConflicts(dayStart, dayEnd, userIds, roomInfo, false, null);
					roomConflicts.clear();
					roomConflicts.add(room);
				}
				break;
			}
		}
	}
	
	private void handleNewParties(Intent intent) {
		List<Object> conList = (List<Object>) intent.getSerializableExtra("extra_contacter_list");
		addParties(conList);
		contacterList.addAll(conList);
		if (roomInfo != null) {
			// Inserts before the room row so the room stays last, as updateConflictTimes requires.
			allConflicts.addAll(allConflicts.size() - 1, buildContacterItems(conList));
		} else {
			allConflicts.addAll(buildContacterItems(conList));
		}
		participantConflicts.addAll(buildContacterItems(conList));
		conflictItemAdapter.setData(allConflicts);
		// Ids are appended without checking for ones already present.
		userIds.addAll(collectContacterIds(conList));
		loadConflicts(dayStart, dayEnd, userIds, roomInfo, false, null);
	}
	
	private void showAddPopup(View addTxt) {
		addItemLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.conf_busyfree_add_item_layout, null);
		addParticipantTv = (TextView) addItemLayout.findViewById(R.id.add_participant_tv);
		addRoomTv = (TextView) addItemLayout.findViewById(R.id.add_room_tv);
		// The add menu is a popup 140 dp wide anchored below the option button.
		addItemPopup = new PopupWindow(addItemLayout, DensityUtil.dpToPx(140),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		addItemPopup.setTouchable(true);
		addItemPopup.setOutsideTouchable(true);
		addItemPopup.setBackgroundDrawable(new ColorDrawable());
		addItemPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		addParticipantTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openContacterSelect();
				if (addItemPopup != null && addItemPopup.isShowing()) {
					addItemPopup.dismiss();
				}
			}
		});
		addRoomTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (roomInfo != null) {
					DialogHelper.showToast(getString(R.string.uc_conf_conflict_on_more_room), false);
				} else {
					openRoomSelect();
				}
				if (addItemPopup != null && addItemPopup.isShowing()) {
					addItemPopup.dismiss();
				}
			}
		});
		addItemPopup.showAsDropDown(addTxt, 0, 0);
	}
	
	private void openRoomSelect() {
		// Recurring conferences cannot book a room, so the picker is not opened for them.
		if (conference.recurrentProperty != null) {
			DialogHelper.showToast(getString(R.string.conf_room_cycle_not_allow_schedule_room), false);
			return;
		}
		// Sends the current meeting window so the room list can reflect it; the result comes back
		// under request code 29.
		Intent intent = new Intent(EditConferTimeActivity.this, ConferenceRoomDeviceActivity.class);
		intent.putExtra("extra_conf_startTime", startTime);
		intent.putExtra("extra_conf_endTime", endTime);
		intent.putExtra("extra_event_id", conference.eventId);
		intent.putExtra("extra_from_busyfree_conflict", true);
		intent.putExtra("extra_gnet_check_status", isCloud);
		startActivityForResult(intent, 29);
	}
	
	/**
	 * 设置会议时长；时长为0时改为15分钟，23:59时改为23:45
	 *
	 * @param picker
	 * @param hour
	 * @param minute
	 */
	public void onDurationSet(DurationPicker picker, int hour, int minute) {
		// Zero duration becomes 15 minutes; 23:59 becomes 23:45, i.e. 1425 minutes.
		if (hour == 0 && minute == 0) {
			Toast.makeText(context, context.getString(R.string.conf_time_no_zero), Toast.LENGTH_SHORT).show();
			minute = 15;
		} else if (hour == 23 && minute == 59) {
			Toast.makeText(context, context.getString(R.string.conf__max_time), Toast.LENGTH_SHORT).show();
			minute = 45;
		}
		meetingTimeTv.setText(TimeUtil.formatDuration(context,hour* 60 + minute));
		meetingDuration = hour * 60 + minute;
		// Same value as startTime + meetingDuration * 60; conflicts are not reloaded since the day
		// is unchanged.
		endTime = startTime + hour * 60 * 60 + minute * 60;
		timeLineView.setMeetingTime(hour * 60 + minute);
		timeLineView.refresh();
	}
	
	@Override
	public void onDateSet(DatePicker dp, int year, int month, int day) {
		// The calendar keeps the current clock time, so this local startTime (which shadows the
		// field) only serves the range checks and the date label.
		Calendar instance = Calendar.getInstance();
		instance.set(Calendar.YEAR, year);
		instance.set(Calendar.MONTH, month);
		instance.set(Calendar.DAY_OF_MONTH, day);
		long startTime = instance.getTimeInMillis() / 1000;
		if (startTime <= 0) {
			DialogHelper.showToast(getString(R.string.common_starttime_too_small_msg), false);
			return;
		} else if (startTime > 2145929460L) {
			DialogHelper.showToast(getString(R.string.common_starttime_too_large_msg), false);
			return;
		}
		startDateTv.setText(TimeUtil.formatDate(context, startTime, '/'));
		startDateTv.setTag(startTime);
		// Day bounds come from parsing the updated date view together with the unchanged time
		// view.
		dayStart = TimeUtil.getDayStart(getStartTimeMillis() / 1000);
		dayEnd = TimeUtil.addDays(dayStart, 1) - 1;
		// 同步startTime
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(this.startTime*1000);//毫秒
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		this.startTime = calendar.getTimeInMillis() / 1000;// 毫秒转换为秒
		endTime = this.startTime + meetingDuration * 60;
		scrollDateTv.setText(dateFormat.format(new Date(this.startTime * 1000)));
		timeLineView.setConfStartTime(this.startTime * 1000);
		timeLineView.setOriginalTime(dayStart * 1000);
		loadConflicts(dayStart, dayEnd, userIds, roomInfo, false, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 禁用滑动关闭手势
	 */
	@Override
	public boolean isEnableSildingFinishLayout() {
		return false;
	}
	
	@Override
	public void onDateChanged(long time) {
	}
	
}
