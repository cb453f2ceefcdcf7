/*
 * Mirrors conference records into the device's Android calendar provider and parses iCalendar text
 * or streams back into Conference objects. On the write side, initCalendar stores the provider
 * URIs, the content resolver and the first calendar's id in static fields that the writers read,
 * so each writer calls it before touching them. isExistConference looks up a row by event id, and
 * modifyConferenceFromCalendar uses that row to choose between an in-place update, a delete
 * followed by a re-add, or a plain add. Rows are written with _ID forced to the conference's
 * eventId and ORIGINAL_INSTANCE_TIME holding its last update time, which the next lookup reads
 * back for comparison. On the read side, parseICalendar turns each VEVENT carrying
 * X-WR-CONFERENCEID into a Conference, expands X-WR-REPEATDATE lists into single occurrences, and
 * flags conference ids that appear more than once as recurrent.
 */
package com.sellelor.uc.base.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import com.sellelor.calendar.VEventWrapper;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.NumberList;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Period;
import net.fortuna.ical4j.model.PeriodList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.WeekDayList;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.parameter.Role;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.RDate;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarUtil {

    private static String TAG = CalendarUtil.class.getSimpleName();

    /**
     * Provider URIs, calendar id and ics path are static state written by initCalendar and read by
     * every insert, update and delete below, so they hold whatever the most recent initCalendar
     * call set.
     */
    private static String calanderURL = null;

    private static String calanderEventURL = null;

    private static String calanderRemiderURL = "";

    private static String calId = null;

    private static String filePath = null;

    /**
     * Created lazily by loadIcsToCalendar and reused on later loads; the parse methods further
     * down build their own local CalendarBuilder instead.
     */
    private static CalendarBuilder calendarBuild = null;

    private static ContentResolver contentResolver = null;

	/**
	 * Runs on the shared calendar thread pool and reconciles each conference in turn; an exception
	 * from one conference is logged and the loop moves on to the next one.
	 */
	public static void syncCalendar(final Context context, final List<Conference> confList){
		ThreadPools.CALENDAR_THREAD_POOL.execute(new Runnable(){

			@Override
			public void run() {
				LogUtil.d(TAG, "syncCalendar->sync thread execute");
				for(Conference conference : confList){
					try {
						modifyConferenceFromCalendar(context, conference);
					} catch (Exception e) {
						LogUtil.e(TAG, "syncCalendar->failure : %s", e.getMessage());
					}
				}
			
			}
		
		});
	}
	
	/**
	 * Queues a direct provider insert on the calendar thread pool, without the existence check
	 * that addConferenceToCalendar performs.
	 */
	public static void addCalendar(final Context context, final Conference conference){
		ThreadPools.CALENDAR_THREAD_POOL.execute(new Runnable(){

			@Override
			public void run() {
				LogUtil.d(TAG, "syncCalendar->sync thread execute");
				addConferenceToCalendarByAPI(context, conference);
			}
		
		});
	}
	
	/**
	 * Add conference info to Calendar of deivce.
	 * 
	 * @param context
	 */
	public static int addConferenceToCalendar(Context context, Conference conference) {
		// Returns 0 both on success and when the event id already has a row, since an existing
		// event is skipped; 1018 is the calendar error code for init, load or file failures.
		int errCode = 0;
		if (null == isExistConference(context, conference.eventId)) {
			if (initCalendar(context)) {
				// When external storage is not mounted, no ics file can be staged, so the
				// conference is written straight through the provider API and 0 is returned.
				if (DeviceUtil2.isExternalStorageMounted()) {
					if (createIcsFile(context, conference)) {
						if (loadIcsToCalendar(conference)) {
							if (delIcsFile()) {
								LogUtil.d(TAG, "Add conference info to Calendar success!");
								return errCode;
							}
							LogUtil.d(TAG, "Delete ics file failure!");
							return 1018;
						}
						LogUtil.d(TAG, "Load ics file failure!");
						return 1018;
					}
				} else {
					addConferenceToCalendarByAPI(context, conference);
					return errCode;
				}
			}
			// calendar error code
			errCode = 1018;
		}
		return errCode;
	}
	
	/**
	 * Modify conference info to Calendar of deivce.
	 * 
	 * @param context
	 */
	public static int modifyConferenceFromCalendar(Context context, Conference conference){
	
		int errCode = 0;
		// A conference whose start equals its end is rejected with -1 and never written; times are
		// in seconds throughout.
		if(conference.startTime == conference.endTime){
			errCode = -1;
			LogUtil.e(TAG, "the information of conference is error,startTime is equals the endtime,confId = %d,startTime&endTime = %d", conference.confId,conference.startTime);
		}
		else{
			// The stored row, if any, carries the last update time that was saved in
			// ORIGINAL_INSTANCE_TIME, plus the DTEND, DURATION and RRULE columns used below to
			// decide how to rewrite it.
			OriginalEventsData localData = isExistConference(context, conference.eventId);
			if(null != localData)
			{
				// Rows that sit in a calendar other than id 1 are always removed and re-added,
				// without the timestamp check.
				if(localData.calendarId == 1)
				{
					// Only a strictly newer server timestamp triggers a rewrite, so replaying the
					// same conference twice leaves the row alone.
					if(localData.lastUpdateTime < conference.lastUpdateTime){
						if(conference.isRecurrent){
							// An in-place update is only used when the stored row already has the
							// recurrent layout (RRULE and DURATION set, no positive DTEND);
							// otherwise the row is deleted and re-inserted, because the update
							// writes columns for one layout without clearing the other's.
							if(!TextUtils.isEmpty(localData.rRule) && !TextUtils.isEmpty(localData.duration) && localData.endtime <= 0){
								updateConferenceToCalendarByAPI(context, conference);
							}else{
								delConferenceByIdFromCalendar(context, conference.eventId);
								addConferenceToCalendarByAPI(context, conference);
							}
						}else{
							// For a single event, the stored row must have neither RRULE nor
							// DURATION before it is updated in place; a row that was recurrent is
							// replaced instead.
							if(TextUtils.isEmpty(localData.rRule) && TextUtils.isEmpty(localData.duration)){
								updateConferenceToCalendarByAPI(context, conference);
							}else{
								delConferenceByIdFromCalendar(context, conference.eventId);
								addConferenceToCalendarByAPI(context, conference);
							}
						}
					}else{
						LogUtil.w(TAG, "modifyConferenceFromCalendar -> this conf.lastUpdateTime <= " +
								"the lastUpdateTime from Calendar, so drop it, confId = %d", conference.confId);
					}
				}else{
					delConferenceByIdFromCalendar(context, localData.eventId);
					addConferenceToCalendarByAPI(context, conference);
				}
		
			}else{
				addConferenceToCalendarByAPI(context, conference);
			}
		}
		
		return errCode;
	}

	/**
	 * Returns true when no row exists for the id, since there is nothing to delete; returns false
	 * when the provider cannot be initialised or when no row was removed.
	 */
	public static boolean delConferenceByIdFromCalendar(Context context, long eventId){
		boolean result = true;
		if (null != isExistConference(context, eventId)) {
			if (initCalendar(context)) {
				// The id goes through a string round trip and comes back as the same long,
				// appended to the events URI so that only that row is deleted.
				Uri deleteUri = ContentUris.withAppendedId(Uri.parse(calanderEventURL), Long.parseLong(eventId+""));
				int rows = contentResolver.delete(deleteUri, null, null);
				if (rows <= 0) {
					return false;
				}
			}else{
				return false;
			}
		}
		return result;
	}
	/**
	 * Not implemented; always returns 0.
	 * 
	 * @param calendarURL
	 */
	public static int parseCalendarURL(String calendarURL) {
		return 0;
	}

	/**
	 * Get URL of Calendar in diff device.
	 * 
	 * @param context
	 */
	public static boolean initCalendar(Context context) {
		// Returns true only if the provider lists at least one calendar, and in that case every
		// shared static field is set for the writers that follow.
		boolean flag = false;
		// Build.VERSION.SDK is a string, so it is parsed; API level 8 and above use the
		// com.android.calendar authority, and older levels use the bare calendar authority.
		int version = Integer.parseInt(Build.VERSION.SDK);
		if (version >= 8) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
			calanderRemiderURL = "content://com.android.calendar/reminders";
		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
			calanderRemiderURL = "content://calendar/reminders";
		}
		contentResolver = context.getContentResolver();

		Cursor userCursor = contentResolver.query(Uri.parse(calanderURL), null,
				null, null, null);
		if (userCursor != null && userCursor.getCount() > 0) {
			userCursor.moveToFirst();
			// The first row's _id becomes calId, which every insert uses as its CALENDAR_ID.
			calId = userCursor.getString(userCursor.getColumnIndex("_id"));
            LogUtil.i(TAG, "calId ==> %s", calId);
			// The staging ics path lives at the external storage root and is only used by the ics
			// load and delete steps.
			filePath = Environment.getExternalStorageDirectory().getPath()
					+ "/temp.ics";
			LogUtil.d(TAG, "Calendar Id = " + calId);
			flag = true;
			if (!userCursor.isClosed()) {
				userCursor.close();
			}
		} else {
			LogUtil.d(TAG, "Not found Calendar from current device!");
			if (userCursor != null && !userCursor.isClosed()) {
				userCursor.close();
			}
			flag = false;
		}
		return flag;
	}

	/**
	 * 转换conf重复属性到ics字符串
	 */
	private static String parseRecurrentProperty(Conference conference) {
		// Builds an RRULE line from the conference's recurrence fields. For example, frequency 1,
		// interval 2, repeat count 5 and day mask 42 produce
		// "RRULE:FREQ=WEEKLY;COUNT=5;INTERVAL=2;BYDAY=MO,WE,FR". Callers strip the 6-character
		// "RRULE:" prefix before storing the value.
		String recurrentStr = "RRULE:FREQ=";
		RecurrentConfProperty property = conference.recurrentProperty;
		
		int type = property.getFrequence();
		int interval = property.interval;
		int daysNumber = property.weekOfMonth;
		int monthDay = property.dayOfMonth;
		int daysMask = property.getDayOfWeekMask();
		int month = property.monthOfYear;
		int timesNumber = property.repeatCount;
		
		//重复类型
		switch (type)
		{
		// Frequency codes 0 to 5 mirror the codes set by getRecurrentConfPropertyByRRule; any
		// other code appends nothing after "FREQ=".
		case 0: // day
			recurrentStr += "DAILY;";
			break;
		case 1: // week
			recurrentStr += "WEEKLY;";
			break;
		case 2: // month by date
			recurrentStr += "MONTHLY;";
			break;
		case 3: // month by week
			recurrentStr += "MONTHLY;WKST=SU;";
			break;
		case 4: // year by date
			recurrentStr += "YEARLY;";
			break;
		case 5: // year by week
			recurrentStr += "YEARLY;";
			break;
		default:
			break;
		}
		
		//重复次数
		if (timesNumber > 0){
			recurrentStr += "COUNT=" + timesNumber + ";";
		}else if (property.endDate > 0) {
			// endDate is stored in seconds and is scaled to milliseconds for the Date.
			Date endTimeDate = new Date(property.endDate * 1000);
			String repeatUntilDate = DateUtil.convertTimeForCalendar(endTimeDate);
			recurrentStr += "UNTIL=" + repeatUntilDate + ";";
		}
		
		//重复间隔(周/天/月/年...)
		if (interval > 0) {
			recurrentStr += "INTERVAL="+interval+";";
		}
		
		//每月几天
        if (monthDay > 0){
            recurrentStr += "BYMONTHDAY="+monthDay+";";
        }
        //每年几月
        if (month > 0){
            recurrentStr += "BYMONTH="+month+";";
        }
		//每周几天
        if (daysMask > 0) {
            // Bit i of the mask selects weeks[i], so bit 0 is Sunday; this is the same bit order
            // that getDayOfWeekMask produces.
            String days = "";
			String[] weeks = new String[] { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
			for (int i = 0; i < 7; i++) {
				int tmap = daysMask >> i;
				int t1 = (tmap & 1);
				if (t1 == 1) {
					days += weeks[i] + ",";
				}
			}
			if (days.length() > 0) {
				days = days.substring(0, days.length() - 1);
			}
			// A positive week-of-month number is prefixed once in front of the joined day list;
			// for example, week 2 with mask 2 gives "BYDAY=2MO".
			if (daysNumber > 0) {
				recurrentStr += "BYDAY=" + daysNumber;
			} else {
				recurrentStr += "BYDAY=";
			}
			recurrentStr += days;
		}
		LogUtil.d(TAG, "parseRecurrentProperty->recurrentStr=%s", recurrentStr);
		return recurrentStr;
			
	}
	
	
	/**
	 * Placeholder for creating the ics file; always reports success.
	 * 
	 * @param context
	 */
	private static boolean createIcsFile(Context context, Conference conference) {
		return true;
	}

	/**
	 * Load ics file to the local Calendar.
	 * 
	 * @param conference
	 */
	private static boolean loadIcsToCalendar(Conference conference) {
		// Reads the staged ics file from filePath, takes its first VEVENT, converts it with
		// VEventWrapper for calId, and inserts it plus a reminder; initCalendar must have run so
		// that filePath, calId and contentResolver are set.
		boolean flag = false;
		Calendar calendar = null;
		InputStream i = null;
		try {
			File file = new File(filePath);
			URL url = file.toURL();
			URLConnection conn = url.openConnection();
			i = conn.getInputStream();
			if (calendarBuild == null) {
				calendarBuild = new CalendarBuilder();
			}
			if (null != i) {
				calendar = calendarBuild.build(i);
			}
					

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "Load ics file to Calendar Exception = " + e.getMessage());
			return false;
		} finally {
			if (null != i) {
				try {
					i.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "Close ics file exception = " + e.getMessage());
				}
			}
		}

		// Only the first VEVENT in the file is used; any further events are ignored.
		ContentValues cv = VEventWrapper.resolve((VEvent) calendar.getComponents("VEVENT").get(0),Integer.parseInt(calId));
		// Forcing _ID to the conference's eventId lets isExistConference and delete find the row
		// later by that same id.
		cv.put(Events._ID, conference.eventId);
		cv.put(Events.HAS_ALARM, 1);


        // Recurrent rows store a DURATION instead of relying on an end time; endTime and startTime
        // are already in seconds, so 3600 to 7200 gives "P3600S".
        if (conference.isRecurrent) {
            // 周期性事件持续时间
			long duration = conference.endTime - conference.startTime;
			cv.put(Events.DURATION, "P" + duration + "S");
        }

		// The time zone recorded on the row is the device's default zone ID.
		String timeZone = TimeZone.getDefault().getID() + "";
		cv.put(Events.EVENT_TIMEZONE, timeZone);

		Uri newEvent = contentResolver.insert(VEventWrapper.getContentURI(),
				cv);
		if (null != newEvent) {
			// The reminder is keyed by the row id the provider returned, and alerts 3 minutes
			// ahead.
			int eventId = Integer.parseInt(newEvent.getLastPathSegment());
			ContentValues cvReminder = new ContentValues();
			cvReminder.put(Reminders.EVENT_ID, eventId);
			cvReminder.put(Reminders.MINUTES, 3);
			cvReminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
			contentResolver.insert(Uri.parse(calanderRemiderURL), cvReminder);
			flag = true;
		}
		return flag;
	}

	/**
	 * Inserts one parsed VEVENT using its X-WR-CONFERENCEID and X-WR-EVENTID properties; it
	 * returns false when the conference id is missing or not positive, or when the insert fails.
	 */
	private static boolean addEventToCalendar(VEvent event) {
		boolean result = false;
		if(event.getProperty("X-WR-CONFERENCEID") != null){
			
			int confId = StringUtil.parseStringToInt(event.getProperty("X-WR-CONFERENCEID").getValue(), 0);
			if(confId <= 0){
				LogUtil.e(TAG, "addEventToCalendar->error confId less or equal than 0");
			}else{
				long eventId = StringUtil.parseStringToLong(event.getProperty("X-WR-EVENTID").getValue(), 0);
				// An event id that is already present counts as success, and nothing is inserted.
				if (null != isExistConference(MyApplication.getInstance(), eventId)) {
					result = true;
					LogUtil.i(TAG, "addEventToCalendar->conf of confId = %d is already in calendar", confId);
				}else{
					
					ContentValues cv = VEventWrapper.resolve(event, Integer.parseInt(calId));
					cv.put(Events._ID, eventId);
					cv.put(Events.HAS_ALARM, 1);

					// Events that repeat through RDATE or RRULE get a DURATION in seconds derived
					// from DTEND minus DTSTART in milliseconds, divided by 1000.
					if(null != event.getProperty("RDATE") || null != event.getProperty("RRULE")){
						long duration = (event.getEndDate().getDate().getTime() -  event.getStartDate().getDate().getTime()) / 1000;
						cv.put(Events.DURATION, "P" + duration + "S");
					}
					
					String timeZone = TimeZone.getDefault().getID() + "";
					cv.put(Events.EVENT_TIMEZONE, timeZone);
					Uri newEvent = contentResolver.insert(VEventWrapper.getContentURI(), cv);
					if (null != newEvent) {
						int eventIdUri = Integer.parseInt(newEvent.getLastPathSegment());
						ContentValues cvReminder = new ContentValues();
						cvReminder.put(Reminders.EVENT_ID, eventIdUri);
						cvReminder.put(Reminders.MINUTES, 3);
						cvReminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
						contentResolver.insert(Uri.parse(calanderRemiderURL), cvReminder);
						result = true;
					}else{
						result = false;
					}
				}
			}
		}else{
			LogUtil.e(TAG, "addEventToCalendar->not found confId in event");
		}

		return result;
	}

    /**
	 * Load conference to the local Calendar.
	 * 
	 * @param conference
	 */
	public static void addConferenceToCalendarByAPI(Context context, Conference conference) {

        // Nothing is written if no calendar exists on the device, and the method returns silently.
        if(initCalendar(context)) {
        	String summary = "";
        	String description = "";
        	String location = "";
            // Three device-dependent layouts decide which field carries the join text and
            // conference id: the title on special devices, the location on devices flagged for it,
            // and the description everywhere else.
            if (DeviceUtil2.isSpecialDevice()) {
            	summary = String.format("%s \n%s:\n%s%d", 
        				conference.confName, context.getString(R.string.conf_calendar_join_conference),
        				"http://conf.example/calendar/", conference.confId);
            	description = conference.confDesc;
            	location = conference.confAddressText;
			} else if(DeviceUtil2.isDeviceOfWriteToLocation()) {
				summary = conference.confName;
				description = (null == conference.confDesc) ? "" : conference.confDesc;
				location = String.format("%s. %s:%s%d", (null == conference.confAddress) ? "" : conference.confAddress,
						context.getString(R.string.conf_calendar_click), "http://conf.example/calendar/", conference.confId);
			} else {
				summary = conference.confName;
				description = String.format("%s. %s:%s%d", (null == conference.confDesc) ? "" : conference.confDesc,
						context.getString(R.string.conf_calendar_click), "http://conf.example/calendar/", conference.confId);
				location = conference.confAddressText;
			}
        	
            ContentValues cvEvent = new ContentValues();
            cvEvent.put(Events.CALENDAR_ID, calId);
            // The explicit _ID equals eventId, so later lookups, updates and reminders can address
            // the row by that id.
            cvEvent.put(Events._ID, conference.eventId);
            //上次修改时间
            cvEvent.put(Events.ORIGINAL_INSTANCE_TIME, conference.lastUpdateTime);

			cvEvent.put(Events.TITLE, summary);
			cvEvent.put(Events.DESCRIPTION, description);
			cvEvent.put(Events.EVENT_LOCATION, location);
			cvEvent.put(Events.ALL_DAY, 0);

            if (conference.isRecurrent && conference.recurrentProperty != null) {
                // Recurrent rows start at lastModifyTime, which parseICalendar sets to the event's
                // start time, and are stored in milliseconds.
                cvEvent.put(Events.DTSTART, conference.lastModifyTime * 1000);
				// substring(6) drops the "RRULE:" prefix, because the provider's RRULE column
				// takes only the rule body.
				String recurrentProperty = parseRecurrentProperty(conference).substring(6);
				
				cvEvent.put(Events.RRULE, recurrentProperty);
                // Scaling to milliseconds and back yields endTime minus startTime in seconds; for
                // example, 3600 and 5400 give "P1800S".
                long duration = (conference.endTime * 1000 - conference.startTime * 1000) / 1000;
				cvEvent.put(Events.DURATION, "P" + duration + "S");
            } else {
                cvEvent.put(Events.DTEND, conference.endTime * 1000);
                cvEvent.put(Events.DTSTART, conference.startTime * 1000);
            }

            String timeZone = TimeZone.getDefault().getID() + "";
            cvEvent.put(Events.EVENT_TIMEZONE, timeZone);

            Uri newUri = contentResolver.insert(Uri.parse(calanderEventURL), cvEvent);

            // A null insert result, for example when the forced _ID already exists, falls back to
            // updating the row with that _ID.
            if (null == newUri) {
                LogUtil.d(TAG, "addConferenceToCalendarToAPI -> insert failure so try to update!"
                        + "(this.conf_id = %d)", conference.confId);

                String selection = String.format("%s = %s", Events._ID, conference.eventId);
                try {
                    int count = contentResolver.update(Uri.parse(calanderEventURL), cvEvent, selection,
                            null);
                    // If both insert and update fail, the method returns before adding a reminder,
                    // so no reminder is left without an event.
                    if (0 == count) {
                        LogUtil.e(TAG, "addConferenceToCalendarToAPI->insert & update event data failure , " +
                                "event = %s", cvEvent.toString());
                        return;
                    }
                } catch (IllegalArgumentException e) {
                    LogUtil.e(TAG, "addConferenceToCalendarToAPI exception ->error:%s", e.getMessage());
                    return;
                }

            }

            ContentValues cvReminder = new ContentValues();
            // The reminder uses eventId directly, because the row was written with _ID equal to
            // eventId.
            cvReminder.put(Reminders.EVENT_ID, conference.eventId);
            cvReminder.put(Reminders.MINUTES, 3);
            cvReminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
            contentResolver.insert(Uri.parse(calanderRemiderURL), cvReminder);

            LogUtil.d(TAG, "addConferenceToCalendarToAPI->insert event data success , event = %s",
                    cvEvent.toString());
        }
	}

	/**
	 * update Conference to the local Calendar.
	 *
	 * @param conference
	 */
	public static void updateConferenceToCalendarByAPI(Context context, Conference conference) {
		// Only reached from modifyConferenceFromCalendar when the stored row already has the same
		// recurrent or single layout, so no columns from the other layout need clearing.
		if(initCalendar(context)) {
			String summary = "";
			String description = "";
			String location = "";
			if (DeviceUtil2.isSpecialDevice()) {
				summary = String.format("%s \n%s:\n%s%d",
						conference.confName, context.getString(R.string.conf_calendar_join_conference),
						"http://conf.example/calendar/", conference.confId);
				description = conference.confDesc;
				location = conference.confAddressText;
			} else if(DeviceUtil2.isDeviceOfWriteToLocation()) {
				summary = conference.confName;
				description = (null == conference.confDesc) ? "" : conference.confDesc;
				location = String.format("%s. %s:%s%d", (null == conference.confAddress) ? "" : conference.confAddress,
						context.getString(R.string.conf_calendar_click), "http://conf.example/calendar/", conference.confId);
			} else {
				summary = conference.confName;
				description = String.format("%s. %s:%s%d", (null == conference.confDesc) ? "" : conference.confDesc,
						context.getString(R.string.conf_calendar_click), "http://conf.example/calendar/", conference.confId);
				location = conference.confAddressText;
			}


			ContentValues cvEvent = new ContentValues();
			cvEvent.put(Events.CALENDAR_ID, calId);
			cvEvent.put(Events._ID, conference.eventId);
			//上次修改时间
			cvEvent.put(Events.ORIGINAL_INSTANCE_TIME, conference.lastUpdateTime);

			cvEvent.put(Events.TITLE, summary);
			cvEvent.put(Events.DESCRIPTION, description);
			cvEvent.put(Events.EVENT_LOCATION, location);
			cvEvent.put(Events.ALL_DAY, 0);
			// DTSTART follows the same rule as the insert path: lastModifyTime for recurrent
			// conferences with a property, startTime otherwise, in milliseconds.
			cvEvent.put(Events.DTSTART, ((conference.isRecurrent && conference.recurrentProperty != null) ? conference.lastModifyTime : conference.startTime) * 1000);

			if (conference.isRecurrent && conference.recurrentProperty != null) {
				String recurrentProperty = parseRecurrentProperty(conference).substring(6);

				cvEvent.put(Events.RRULE, recurrentProperty);
				long duration = (conference.endTime * 1000 - conference.startTime * 1000) / 1000;
				cvEvent.put(Events.DURATION, "P" + duration + "S");
			} else {
				cvEvent.put(Events.DTEND, conference.endTime * 1000);
			}

			String timeZone = TimeZone.getDefault().getID() + "";
			cvEvent.put(Events.EVENT_TIMEZONE, timeZone);

			// The selection embeds the numeric eventId directly, so the update can match at most
			// the one row with that _ID.
			String selection = String.format("%s = %s", Events._ID, conference.eventId);
			int count = contentResolver.update(Uri.parse(calanderEventURL), cvEvent, selection, null);
			if (0 == count) {
				LogUtil.e(TAG, "updateConferenceToCalendarByAPI->insert event data failure , event = %s",
						cvEvent.toString());
			} else {
				// Existing reminders for the event are deleted before one 3-minute alert is
				// inserted, so repeated updates do not pile up reminders.
				contentResolver.delete(Uri.parse(calanderRemiderURL), Reminders.EVENT_ID + "=?",
						new String[] { String.valueOf(conference.eventId) });
				ContentValues cvReminder = new ContentValues();
				cvReminder.put(Reminders.EVENT_ID, conference.eventId);
				cvReminder.put(Reminders.MINUTES, 3);
				cvReminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
				contentResolver.insert(Uri.parse(calanderRemiderURL), cvReminder);
				LogUtil.d(TAG, "updateConferenceToCalendarByAPI->insert event data success , event = %s",
						cvEvent.toString());
			}

		}
	}
	
	/**
	 * Delete the ics file in sdcard.
	 * 
	 */
	private static boolean delIcsFile() {
		try {
			File icsFile = new File(filePath);
			if (icsFile != null) {
				if (icsFile.exists()) {
					icsFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "Delete ics file exception = " + e.getMessage());
		}
		return true;
	}

	/**
	 * 检查conference是否在日历中已经存在
	 * 
	 * @param context
	 */
	private static OriginalEventsData isExistConference(Context context, long eventId){
		// Returns the stored row for an event id, or null when the query returns no cursor or no
		// row. It resolves the events URI itself, so it does not depend on initCalendar having
		// run.
		OriginalEventsData data = null;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;;
		String calendarURL = null;
		int version = Integer.parseInt(Build.VERSION.SDK);
		if (version >= 8) {
			calendarURL = "content://com.android.calendar/events";
		} else {
			calendarURL = "content://calendar/events";
		}

		// The column order here must match the index++ reads below; reordering one without the
		// other would put values into the wrong fields.
		String[] projection = new String[] { Events._ID,Events.CALENDAR_ID,
				Events.ORIGINAL_INSTANCE_TIME, Events.DTSTART, Events.DTEND,Events.DURATION,Events.RRULE};
		cursor = cr.query(Uri.parse(calendarURL), projection, Events._ID + "=" + eventId, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data = new OriginalEventsData();
				int index = 0;
				data.eventId = cursor.getLong(index++);
				data.calendarId = cursor.getInt(index++);
				data.lastUpdateTime = cursor.getLong(index++);
				data.starttime = cursor.getLong(index++);
				data.endtime = cursor.getLong(index++);
				data.duration = cursor.getString(index++);
				data.rRule = cursor.getString(index++);
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return data;
	}

	/**
	 * Requires a calendar to exist; each VEVENT in the stream is handed to addEventToCalendar, and
	 * the per-event results are not collected.
	 */
	public static void addIcsToCalendar(InputStream icsStream) throws IOException,
    ParserException
    {

        if(initCalendar(MyApplication.getInstance())) {
            
            CalendarBuilder calendarBuild = new CalendarBuilder();
            Calendar calendar = calendarBuild.build(icsStream);
            
            ComponentList vEventsList = calendar.getComponents("VEVENT");
            Iterator<VEvent> iter = vEventsList.iterator();
            LogUtil.d(TAG, "addIcsToCalendar->begin iterate list...");
            while (iter.hasNext()) {
                VEvent event = iter.next();
                addEventToCalendar(event);
            }
        }
    }

    /**
     * Returns the first conference parsed from the text, or null for empty input, no parsable
     * conference, or any exception during parsing.
     */
    public static Conference parseIcalendar(String icalendar){
    	if(!TextUtils.isEmpty(icalendar)){
    		try {
    			
    			List<Conference> confList = parseICalendar(icalendar);
        		if(null != confList && confList.size() > 0){
        			return confList.get(0);
        		}else{
        			LogUtil.w(TAG, "parseIcalendar->can't parse any conf from icalendar: %s", icalendar);
        		}
			} catch (Exception e) {
				LogUtil.e(TAG, "parseIcalendar->exception: %s", e.getMessage());
			}
    	}
    	return null;
    }
    
    
    /**
     * 将icalendar字符串解析为conf对象列表
     * @param iCal icalendar字符串
     * @return conf对象列表
     * @throws IOException
     * @throws ParserException
     */
    public static List<Conference> parseICalendar(String iCal) throws IOException, ParserException {
        // The reader is closed only after a successful build; a parse exception propagates to the
        // caller before the close step.
        StringReader sin = new StringReader(iCal);
        CalendarBuilder calendarBuild = new CalendarBuilder();
        Calendar calendar = calendarBuild.build(sin);
		if (sin != null) {
			sin.close();
		}

		return parseICalendar(calendar);
    }

    /**
     * 将icalendar数据流解析为conf对象列表
     * @param icsStream icalendar数据流
     * @return
     * @throws IOException
     * @throws ParserException
     */
    public static List<Conference> parseICalendar(InputStream icsStream) throws IOException, ParserException {
        CalendarBuilder calendarBuild = new CalendarBuilder();
        Calendar calendar = calendarBuild.build(icsStream);
        
        return parseICalendar(calendar);
    }
    
    /**
     * 将解析为net.fortuna.ical4j.model.Calendar对象列表为conf列表
     * @param calendar
     * @return
     */
    public static List<Conference> parseICalendar(Calendar calendar){
    	// Each VEVENT becomes one or more Conference entries, and recurrentSizeMap counts the
    	// entries produced per conference id so that ids seen more than once can be flagged
    	// recurrent at the end.
    	ComponentList vEventsList = calendar.getComponents("VEVENT");
		Iterator<VEvent> iter = vEventsList.iterator();
		List<Conference> confList = new ArrayList<Conference>(vEventsList.size());
		Map<Integer, Integer> recurrentSizeMap = new HashMap<Integer, Integer>();
		LogUtil.d(TAG, "parseICalendar->begin iterate list...");
		while (iter.hasNext()) {
			VEvent event = iter.next();

			Conference conf = new Conference();

			if (null != event.getSummary()) {
				conf.confName = StringUtil.urlDecode(event.getSummary().getValue());
			}

			// 解析iCal中description
			if (null != event.getDescription()) {
				conf.confDesc = StringUtil.urlDecode(event.getDescription().getValue());
			}

			if (null != event.getStartDate()) {
				// DTSTART is converted to seconds and copied into lastModifyTime, which the insert
				// and update paths use as DTSTART for recurrent rows.
				conf.startTime = event.getStartDate().getDate().getTime() / 1000;
				conf.lastModifyTime = conf.startTime;
				conf.updateConfDate();
			}

			if (null != event.getEndDate()) {
				conf.endTime = event.getEndDate().getDate().getTime() / 1000;
			}

			if (null != event.getLastModified()) {
				conf.lastUpdateTime = event.getLastModified().getDate().getTime() / 1000;
			}

            // The conference's time zone is taken from the device default, not from the event's
            // own time zone.
            conf.timezone = TimeZone.getDefault().getID();

			if (null != event.getLocation()) {
				conf.confAddressText = StringUtil.urlDecode(event.getLocation().getValue());
			}

			if (null != event.getLastModified()) {
				conf.lastUpdateTime = event.getLastModified().getDate().getTime() / 1000;
			}

			// Confirmed and tentative both map to state 1 and cancelled maps to 5; any other
			// status leaves confState unchanged.
			if (Status.VEVENT_CONFIRMED.equals(event.getStatus())) {
				conf.confState = 1;
			} else if (Status.VEVENT_TENTATIVE.equals(event.getStatus())) {
				conf.confState = 1;
			} else if (Status.VEVENT_CANCELLED.equals(event.getStatus())) {
				conf.confState = 5;
			}

			LogUtil.d(TAG, "parseICalendar->parse customized property ...");
			// Events without X-WR-CONFERENCEID are skipped entirely and never reach confList or
			// the size map.
			Property prop = event.getProperty("X-WR-CONFERENCEID");
			if (null != prop) {
				// 会议ID
				conf.confId = StringUtil.parseStringToInt(prop.getValue(), 0);
			} else {
				//confID为空不添加该VEVENT数据
				continue; // 继续取下一个VEVENT对象
			}
			
			prop = event.getProperty("X-WR-HOSTID");
			if (null != prop) {
				// 主持人ID
				conf.hosterId = StringUtil.parseStringToInt(prop.getValue(), 0);
			}

			prop = event.getProperty("X-WR-BILLINGCODE");
			if (null != prop) {
				// 计费代码
				conf.billingCode = StringUtil.parseStringToInt(prop.getValue(), 0);
			}

			prop = event.getProperty("X-WR-UPD-FLAG");
			if (null != prop) {
				conf.updateFlag = StringUtil.parseStringToInt(prop.getValue(), 0);
			}

			prop = event.getProperty("X-WR-ISGNET");
			if (null != prop) {
				// Any positive value marks the conference as this kind, while a missing property
				// explicitly clears the flag.
				conf.isGnetConf = (StringUtil.parseStringToInt(prop.getValue(), 0) > 0) ? true : false;
			}else{
				conf.isGnetConf = false;
			}

			prop = event.getProperty("X-WR-PCODE1");
			if (null != prop) {
				conf.hosterPwd = prop.getValue();
			}

			prop = event.getProperty("X-WR-HOSTNAME");
			if (null != prop) {
				conf.hosterName = prop.getValue();
			}

			prop = event.getProperty("X-WR-PCODE2");
			if (null != prop) {
				conf.confPwd = prop.getValue();
			}
			
			prop = event.getProperty("CATEGORIES");
			if (null != prop) {
				// When CATEGORIES does not parse as an integer, confFlags falls back to 1.
				conf.confFlags = StringUtil.parseStringToInt(prop.getValue(), 1);
			}
			
			prop = event.getProperty("X-WR-EVENTID");
			if (null != prop) {
				// 日历事件ID
				conf.eventId = StringUtil.parseStringToLong(prop.getValue(), 0);
			}

            prop = event.getProperty("X-WR-GROUP-ID");
            if (null != prop) {
                // 群组ID
                conf.relateDiscussionId = StringUtil.parseStringToInt(prop.getValue(), 0);
            }

			// EXDATE values are split on commas and converted to seconds; parseRepeatConf later
			// drops occurrences whose day-start value appears in this list.
			prop = event.getProperty("EXDATE");
			List<Long> exdateList = new ArrayList<Long>();
			if (null != prop) {
				// 删除日期，使用逗号分隔多个日期
				String exdate = prop.getValue();
				String[] dates = exdate.split(",");
				for(String date : dates){
					Date exdateDate = DateUtil.parseDate(date, 6);
					if(null != exdateDate){
						long time = exdateDate.getTime() / 1000;
						exdateList.add(time);
					}
				}
			}

			// Every ATTENDEE property is turned into a participant entry by getPartList.
			PropertyList propertyList = event.getProperties(Property.ATTENDEE);
			List<ConferencePart> partList = getPartList(propertyList);
			conf.partList = partList;

			LogUtil.d(TAG, "parseICalendar->parse recurrent property ...");
			RDate rDate = (RDate) event.getProperty(Property.RDATE);
			RRule rRule = (RRule) event.getProperty(Property.RRULE);
			boolean isRecurrent = false;

			// RRULE takes precedence over RDATE when an event has both.
			if (null != rRule) {
				conf.recurrentProperty = getRecurrentConfPropertyByRRule(rRule);
				// The recurrence keeps the event's start time in seconds.
				conf.recurrentProperty.startTime = conf.startTime;
				isRecurrent = true;
				conf.isRecurrent = isRecurrent;
			}else if(null != rDate){
				conf.recurrentProperty = getRecurrentConfPropertyByRDate(rDate);
				isRecurrent = true;
				conf.isRecurrent = isRecurrent;
			}

			// X-WR-REPEATDATE holds comma-separated start times in seconds, which parseRepeatConf
			// expands into one conference per remaining start.
			prop = event.getProperty("X-WR-REPEATDATE");
			if (null != prop) {
				// 重复日期列表，使用逗号分隔多个日期
				String rdate = prop.getValue();
		
				List<Conference> list = parseRepeatConf(conf, rdate, exdateList);
				if(null != list && list.size() > 0){
					// Every entry in the expanded list shares the repeat conference's id, so the
					// first entry's id serves as the map key.
					int id = list.get(0).confId;
					Integer size = recurrentSizeMap.get(id);
					if(null != size){
						size = size + list.size();
					}else{
						size = list.size();
					}
					recurrentSizeMap.put(id, size);
					
					confList.addAll(list);
					LogUtil.i(TAG, "parseICalendar->repeat single list count = %d", list.size());
				}else{
					// If every repeat date was excluded, the unexpanded conference is added
					// instead and counted once.
					Integer size = null;
					if(recurrentSizeMap.containsKey(conf.confId)){
						size = recurrentSizeMap.get(conf.confId) + 1;
					}else{
						size = 1;
					}
					recurrentSizeMap.put(conf.confId, size);
					confList.add(conf);
				}
			} else {
				Integer size = null;
				if(recurrentSizeMap.containsKey(conf.confId)){
					size = recurrentSizeMap.get(conf.confId) + 1;
				}else{
					size = 1;
				}
				recurrentSizeMap.put(conf.confId, size);
				confList.add(conf);
	
			}

			LogUtil.i(TAG, "parseICalendar->" + conf.toString());
		}
		
		// Any conference id produced more than once is marked recurrent; for example, two VEVENTs
		// with id 7 give a count of 2, and both entries get isRecurrent set.
		for(Conference conference : confList){
			int size = recurrentSizeMap.get(conference.confId);
			if(size > 1){
				conference.isRecurrent = true;
			}
		}
		return confList;
		
    }
    /**
     * 将propertyList转换为ConferencePart列表
     * @param propertyList
     * @return
     */
    private static List<ConferencePart> getPartList(PropertyList propertyList) {

        // Maps ATTENDEE properties one to one into participants; each item is cast to Attendee.
        int size = propertyList.size();
        List<ConferencePart> partList = new ArrayList<ConferencePart>(size);
        for (int i = 0; i < size; i++) {
        	Attendee attendee = (Attendee) propertyList.get(i);
            
        	ConferencePart part = new ConferencePart();
            ParameterList paramList = attendee.getParameters();
            // The participation status maps through getConfPartState: accepted gives 1, declined
            // gives 2, anything else gives 0.
            part.partStatus = getConfPartState((PartStat) paramList.getParameter(Parameter.PARTSTAT));
            
            String cn = paramList.getParameter(Parameter.CN).getValue();
        	
            // A CN that parses as a positive integer is treated as an internal user id (type 1);
            // anything else is stored verbatim as an external value with type 2.
            part.userId = StringUtil.parseStringToInt(cn, 0);
            if(part.userId <= 0){
            	 part.externalValue = cn;
                 part.partType = 2;
            }else{
            	part.partType = 1;
            }
         

            // REQ-PARTICIPANT maps to role 0 and CHAIR maps to role 2; other roles keep the
            // participant's default role.
            if (Role.REQ_PARTICIPANT.equals(paramList.getParameter(Parameter.ROLE))) {
                part.roleType = 0;
            } else if (Role.CHAIR.equals(paramList.getParameter(Parameter.ROLE))) {
                part.roleType = 2;
            }
            partList.add(part);
        }

        return partList;
    }
    
    /**
     * 将与会者状态转换为ConfPartStatus属性
     * @param partStat
     * @return
     */
    private static int getConfPartState(PartStat partStat){
    	// Any other status, including null, yields 0.
    	int state = 0;
    	if(PartStat.ACCEPTED.equals(partStat)){
    		state = 1;
    	}else if(PartStat.DECLINED.equals(partStat)){
    		state = 2;
    	}
    	
    	return state;
    }

    /**
     * 将RDate转换为RecurrentConfProperty属性
     * @param rDate
     * @return
     */
    private static RecurrentConfProperty getRecurrentConfPropertyByRDate(RDate rDate){
    	PeriodList list = rDate.getPeriods();
    	if(null != list){
    		int size = list.size();
    		Iterator<Period> iterator =  list.iterator();
    		while(iterator.hasNext()){
    			Period period = iterator.next();
    		}
    	}
    	return null;
    }

    /**
     * 将RRule转换为RecurrentConfProperty属性
     * @param rRule
     * @return
     */
    private static RecurrentConfProperty getRecurrentConfPropertyByRRule(RRule rRule){
    		
    	// Reverses parseRecurrentProperty's frequency codes. For example,
    	// "FREQ=MONTHLY;BYDAY=MO;BYSETPOS=2" gives code 3, week-of-month 2 and day mask 2.
    	RecurrentConfProperty prop = new RecurrentConfProperty();
    	Recur recur =  rRule.getRecur();
    	prop.interval = recur.getInterval();
    	prop.repeatCount = recur.getCount();
    	
    	// 0 (PER_DAY)), 1 (PER_WEEK)), 2 (PER_MONTH_BY_DATE), 3 (PER_MONTH_BY_DAY),
    	// 4 (PER_YEAR_BY_DATE), 5 (PER_YEAR_BY_DAY)
    	
    	String freq = recur.getFrequency();
    	
    	// The UNTIL date is stored in seconds, in the same unit that parseRecurrentProperty scales
    	// back to milliseconds.
    	if(null != recur.getUntil()){
    		prop.endDate = recur.getUntil().getTime() / 1000;;
    	}
    	
    	if("DAILY".equals(freq)){
    		prop.setFrequence(0);
    	}else if("WEEKLY".equals(freq)){
    		prop.setFrequence(1);
    		if(!recur.getDayList().isEmpty()){
    			prop.setDayOfWeekMask(getDayOfWeekMask(recur.getDayList()));
        	}
    	}else if("MONTHLY".equals(freq)){
    		// A monthly rule becomes code 2 when it has BYMONTHDAY, or code 3 when it has BYDAY;
    		// only the first listed month day is kept.
    		if(!recur.getMonthDayList().isEmpty()){
    			prop.setFrequence(2);
    			prop.dayOfMonth = (Integer) recur.getMonthDayList().get(0);
        	}else if(!recur.getDayList().isEmpty()){
    			prop.setFrequence(3);
    			prop.weekOfMonth = getSetPos(recur);
    			prop.setDayOfWeekMask(getDayOfWeekMask(recur.getDayList()));
        	}
    	}else if("YEARLY".equals(freq)){
    		// A yearly rule needs BYMONTH before any code is set; it then uses code 4 with
    		// BYMONTHDAY, or code 5 with BYDAY.
    		if(!recur.getMonthList().isEmpty()){
    			prop.monthOfYear = (Integer) recur.getMonthList().get(0);
    			if(!recur.getMonthDayList().isEmpty()){
    				prop.setFrequence(4);
    				prop.dayOfMonth = (Integer) recur.getMonthDayList().get(0);
    			}else if(!recur.getDayList().isEmpty()){
    				prop.setFrequence(5);
    				prop.weekOfMonth = getSetPos(recur);
    				prop.setDayOfWeekMask(getDayOfWeekMask(recur.getDayList()));
    			}
        	}
    	}
    	
    	return prop;
    }
    
    /**
     * 将WeekDayList转换为数字掩码，例如 周一、周三、周五对应的掩码为 42(2^1+2^3+2^5)
     * @param wDayList
     * @return
     */
    private static int getDayOfWeekMask(WeekDayList wDayList){
    	// Duplicate days in the list set the same bit, so they do not change the mask.
    	int dayOfWeekMask = 0;
    	int len = wDayList.size();
    	WeekDay wDay = null;
    	for(int i=0;i<len;i++){
    		wDay = (WeekDay) wDayList.get(i);
    		// The day offset follows java.util.Calendar numbering, where Sunday is 1, so
    		// subtracting 1 puts Sunday at bit 0, matching the day order in
    		// parseRecurrentProperty.
    		int wOffset = WeekDay.getCalendarDay(wDay);
    		if(wOffset > 0){
    			dayOfWeekMask |= 1 << (wOffset - 1);
    		}else{
    			LogUtil.w(TAG, "getDayOfWeekMask->invalid wOffset: %d", wOffset);
    		}
    	}
    	return dayOfWeekMask;
    }
    
    /**
     * Returns the first BYSETPOS value when it is a positive Integer, and 1 otherwise; for
     * example, BYSETPOS=-1 becomes 1.
     */
    private static int getSetPos(Recur recur) {
		NumberList list = recur.getSetPosList();
		if (null != list && list.size() > 0) {
			Object obj = list.get(0);
			if (obj instanceof Integer) {
				int setPos = ((Integer) obj).intValue();
				if(setPos > 0){
					return setPos;
				}else{
					return 1;
				}
			} else {
				return 1;
			}
		} else {
			return 1;
		}
	}
    
    
    /**
     * 解析重复会议信息为单次会议列表
     * @param repeatConf
     * @param singleArrayStr
     * @param exdateList
     */
    private static List<Conference> parseRepeatConf(Conference repeatConf, String singleArrayStr, List<Long> exdateList){
    	// Every occurrence keeps the repeat conference's duration. For example, a conference
    	// running 1000 to 4600 with repeat dates "1000,87400" yields the original object plus a
    	// clone running 87400 to 91000.
    	List<Conference> singleConfList = new ArrayList<Conference>();
    	long duration = repeatConf.endTime - repeatConf.startTime;
    	
    	String[] dates = singleArrayStr.split(",");
        for(String startTimeString : dates){
        	// A non-numeric entry throws NumberFormatException out through parseICalendar;
        	// parseIcalendar catches it and returns null.
        	long startTime = Long.parseLong(startTimeString);
        	
        	//过滤删除日期
        	if(exdateList.contains(DateUtil.getSomeDay00Time(startTime))){
        		LogUtil.i(TAG, "parseRepeatConf->startTime has been removed: %d", startTime);
        		continue;
        	}
        	
        	// The occurrence that matches the original start reuses the same object rather than a
        	// clone.
        	if(repeatConf.startTime == startTime){
        		singleConfList.add(repeatConf);
        	}else{
            	Conference conf = (Conference) repeatConf.clone();
                conf.startTime = startTime;
                conf.endTime = startTime + duration;
           
                conf.updateConfDate();

                singleConfList.add(conf);
        	}
        }
		return singleConfList;
    }
    
    
    /**
     * 解析重复会议参与者
     * @param jSonPart
     * @return
     */
    private static List<ConferencePart> parseRepeatConfPart(String jSonPart){
    	// Expects a JSON array of objects with PARTSTAT and CN keys. Returns null if the JSON is
    	// malformed or any entry lacks CN.
    	List<ConferencePart> partlist = null;
		try {
			
			JSONArray partArray = new JSONArray(jSonPart);
			
			int len = partArray.length();
			JSONObject partObject = null;
			partlist = new ArrayList<ConferencePart>(len);
			for(int i=0;i<len;i++){
				partObject = partArray.getJSONObject(i);
				ConferencePart part = new ConferencePart();
				
				// optString gives an empty status for a missing PARTSTAT, which maps to state 0.
				part.partStatus = getConfPartState(new PartStat(partObject.optString("PARTSTAT")));
				String cn = partObject.getString("CN");
	        	
	            part.userId = StringUtil.parseStringToInt(cn, 0);
	            if(part.userId <= 0){
	            	 part.externalValue = cn;
	                 part.partType = 2;
	            }else{
	            	part.partType = 1;
	            }
				
	            partlist.add(part);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, "parseRepeatConfPart->json exception", e);
			partlist = null;
		}
		return partlist;
    }
    
    /**
     * Holds one provider row as read by isExistConference. lastUpdateTime comes from
     * ORIGINAL_INSTANCE_TIME, and duration or rRule are null when those columns are empty.
     */
    public static class OriginalEventsData{
		public long eventId;
		public int calendarId;
		public long lastUpdateTime;
		public long starttime;
		public long endtime;
		public String duration;
		public String rRule;
	}
}
