/*
 * Mirrors meeting records into the Android calendar provider and reads device calendar events back
 * to reconcile them with the app's stored conferences. Outgoing work either queues
 * CalendarSyncTask jobs on a shared thread pool or writes provider rows directly through
 * modifyConferenceFromCalendar, which chooses among in-place update, delete-and-reinsert and
 * insert. Incoming iCalendar text is parsed with ical4j into Conference objects, including custom
 * X-WR properties, recurrence rules, exclusions and attendees. syncLocalAndDbConf compares
 * provider events in a time window with database conferences by external id and queues create,
 * update or cancel tasks. Writes through the shared resolver rely on initCalendar having set the
 * static URIs, resolver and target calendar id, and many entry points return early without the
 * calendar permission.
 */
package com.sellelor.uc.base.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ConferenceDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.CalendarSyncTask;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfCalculator;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfExclude;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.CalendarAccount;
import com.sellelor.uc.biz.settings.EventSyncInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.conf.json.ConferenceManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.NumberList;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.parameter.Role;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.ExDate;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Status;
import net.fortuna.ical4j.model.property.XProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSyncHelper
{
    private static String logTag = "j";
    /**
     * Resolver shared by the provider calls below; it stays null until initCalendar runs, so paths
     * that use it call initCalendar or createCalendarContentValues earlier.
     */
    private static ContentResolver contentResolver;
    /**
     * Left null until initCalendar runs; several methods test it for null to decide whether
     * initialization has happened yet.
     */
    private static String calendarsUri;
    private static String eventsUri;
    /**
     * The reminder and attendee URIs start as empty strings rather than null and are filled in by
     * initCalendar.
     */
    private static String remindersUri = "";
    private static String attendeesUri = "";
    /**
     * Row id, as text, of the provider calendar that new events go into; it is chosen in
     * initCalendarId and read by createCalendarContentValues and by the duplicate check in
     * addConferenceToCalendarByAPI.
     */
    private static String calendarId;
    /**
     * Set only when initCalendar finds a calendar on the device; it points at a temp.ics file
     * under external storage.
     */
    private static String tempIcsPath;
    private static CalendarBuilder icalParser;
    /**
     * Wall-clock milliseconds of the latest provider write made here, stamped just before each
     * insert, update or delete; volatile so other threads read the newest value.
     */
    public static volatile long lastCalendarOpTime;
    /**
     * Wall-clock milliseconds of the latest reminder insert, stamped after the insert call
     * returns.
     */
    public static volatile long lastReminderTime;
    /**
     * Cache of EventSyncInfo keyed by external id, filled lazily from shared preferences by
     * loadSyncInfo whenever it is found empty.
     */
    private static Map<String, EventSyncInfo> syncInfoMap = new ConcurrentHashMap<String, EventSyncInfo>();
    /**
     * Conferences whose create task has been queued, keyed by external id; syncConferenceList and
     * createConferences check it so the same external event is not queued for creation twice.
     */
    private static Map<String, Conference> conferenceMap = new ConcurrentHashMap<String, Conference>();

    /**
     * 【安全】android 6.0以下无需读写权限即可调用通过日历接口添加日程.<br>
     * android 6.0以上没有读写日历权限，和调用通过日历接口添加日程就返回false，不调用
     *
     * @param conference the  conference need sync
     */
    public static synchronized void syncConference(Conference conference)
    {
        // The single conference is routed through syncConferenceWithCallback with no callback;
        // nothing happens without the calendar permission.
        if (PermissionUtil.hasCalendarPermission())
        {
            CalendarSyncHelper.syncConferenceWithCallback(conference, null);
        }
    }

    public static synchronized void syncConferenceWithCallback(Conference conference, FinishCallback<ReturnMessage> callback)
    {
        // A null conference is ignored rather than queued.
        if (conference == null)
        {
            return;
        }
        // The one conference goes down the same list-based task path used for batches, with
        // speaker-role syncing turned off.
        List<Conference> conferenceList = new ArrayList<>();
        conferenceList.add(conference);
        executeConferenceSync(conferenceList, false, CalendarSyncTask.TYPE_DELETE, callback);
    }

    /**
     * 【安全】android 6.0以下无需读写权限即可调用通过日历接口添加日程.<br>
     * android 6.0以上没有读写日历权限，和调用通过日历接口添加日程就返回false，不调用
     *
     * @param conferences list to be sync
     */
    public static synchronized void syncConferences(List<Conference> conferences)
    {
        // Permission is checked here and again downstream; this overload leaves the speaker-role
        // flag false and passes no callback.
        if (PermissionUtil.hasCalendarPermission())
        {
            CalendarSyncHelper.syncConferencesWithCallback(conferences, false, null);
        }
    }

    /**
     * Same as the one-argument form, but forwards syncSpeakerRole to the background task.
     */
    public static synchronized void syncConferences(List<Conference> conferences, boolean syncSpeakerRole)
    {
        if (PermissionUtil.hasCalendarPermission())
        {
            CalendarSyncHelper.syncConferencesWithCallback(conferences, syncSpeakerRole, null);
        }
    }

    /**
     * Queues an update-type task for the whole list; the permission is checked here and once more
     * in executeConferenceSync.
     */
    public static synchronized void syncConferencesWithCallback(List<Conference> conferences, boolean syncSpeakerRole, FinishCallback<ReturnMessage> callback)
    {
        if (PermissionUtil.hasCalendarPermission())
        {
            executeConferenceSync(conferences, syncSpeakerRole, CalendarSyncTask.TYPE_UPDATE, callback);
        }
    }

    private static synchronized void executeConferenceSync(List<Conference> conferences, boolean syncSpeakerRole, int eventType, FinishCallback<ReturnMessage> callback)
    {
        if (PermissionUtil.hasCalendarPermission())
        {
            // References are copied into a new list, so later additions or removals on the
            // caller's list do not change what the background task iterates over.
            List<Conference> conferenceList = new ArrayList<>();
            for (Conference conf : conferences)
            {
                conferenceList.add(conf);
            }
            // The task runs on ThreadPools.COMMON_THREAD_POOL, so the provider work happens off
            // the calling thread and after this synchronized method has returned.
            new CalendarSyncTask(conferenceList, syncSpeakerRole, eventType, callback).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }



    /**
     * 【问题】检查android M 的权限。<br>
     * 更新日历：permission READ_CALENDAR，和 WRITE_CALENDAR未授权不能更新
     * @return
     *      -2 完全没读写更新日历权限不能操作
     *      -1 参数错误
     *      0 成功
     */
    public static synchronized int modifyConferenceFromCalendar(Context context, Conference conference)
    {
        // Permission is checked first, so -2 takes precedence over every other outcome, including
        // a bad time range.
        if (!PermissionUtil.hasCalendarPermission()) {
            LogUtil.d(logTag, "modifyConferenceFromCalendar -> failed, no permission");
            return -2;
        }
        // A zero-length meeting, where start equals end in seconds, is rejected with -1 before any
        // provider query.
        if (conference.startTime == conference.endTime)
        {
            LogUtil.e(logTag, "modifyConferenceFromCalendar->the information of conference is error,startTime is equals the endtime,eventID = %d,startTime&endTime = %d", conference.eventId, conference.startTime);
            return -1;
        }

        // A conference cancelled for the current app user, or whose part status for that user is 2
        // (the number partStatToInt gives DECLINED), is removed from the calendar instead of
        // written; this path still returns 0.
        if (conference.isCanceled(MyApplication.getInstance().getAppUserId())
            || conference.getPartStatus(MyApplication.getInstance().getAppUserId()) == 2)
        {
            deleteConferenceById(context, conference.eventId);
            return 0;
        }

        // Calendar id 1 is the fallback when no local bind exists; this local id is only compared
        // with the stored row's calendar, while inserts use the static calendarId chosen by
        // initCalendarId.
        int calendarId = 1;
        if (isBind())
        {
            calendarId = (int)getBindCalendarId();
        }
        LogUtil.i(logTag, "modifyConferenceFromCalendar-> calendarId=%d", calendarId);
        CalendarEventRecord event;
        // With an external id the lookup goes through isExistConference, which may also delete a
        // duplicate row; otherwise the row is looked up directly by the conference's event id,
        // which inserts reuse as the provider _id.
        if (!conference.hasNoExternalId())
        {
            event = isExistConference(context, conference.eventId, conference.externalId);
        }
        else
        {
            event = queryCalendarEvent(context, conference.eventId);
        }
        if (event != null)
        {
            // Rows whose conference has eventSource 1 are never rewritten here; the log message
            // states such meetings are only edited at their origin.
            if (conference.eventSource == 1)
            {
                LogUtil.i(logTag, "modifyConferenceFromCalendar->Exchange中的会议只能在Exchange中修改，不接受蜜蜂中的修改 conf="+conference.toShortString());
                return 0;
            }
            // A row sitting in a different calendar skips the version check and is updated with
            // values that carry the current calendarId, which moves it into the target calendar.
            if (event.calendarId == calendarId)
            {
                // ORIGINAL_INSTANCE_TIME holds the lastUpdateTime written by
                // createCalendarContentValues, so it works as a version stamp. Example: stored 100
                // and incoming 120 leads to a write; incoming 100 falls to the drop branch. A zero
                // on either side always leads to a write.
                if (conference.lastUpdateTime == 0 || event.originalInstanceTime == 0 || event.originalInstanceTime < conference.lastUpdateTime)
                {
                    if (!conference.isRecurrent)
                    {
                        // A single meeting may be updated in place only if the stored row has
                        // neither RRULE nor DURATION; otherwise the stored recurrence columns
                        // would survive the update, so the row is deleted and inserted again.
                        if (TextUtils.isEmpty(event.rrule) && TextUtils.isEmpty(event.duration))
                        {
                            // 原有记录没有重复规则，直接更新
                            LogUtil.i(logTag, "modifyConferenceFromCalendar->单场可以直接更新 id " +event.eventId+ "conf="+conference.toShortString());
                            updateConferenceToCalendar(context, conference, event.eventId);
                        }
                        else
                        {
                            LogUtil.i(logTag, "modifyConferenceFromCalendar->原有纪录是周期，不能直接更新，先删除，再写入 conf="+conference.toShortString());
                            deleteConferenceById(context, conference.eventId);
                            addConferenceToCalendarByAPI(context, conference);
                        }
                    }
                    else
                    {
                        // A recurring meeting is updated in place only when the stored row already
                        // has RRULE and DURATION and no positive DTEND; any other row shape is
                        // replaced by delete followed by insert.
                        if (!TextUtils.isEmpty(event.rrule) && !TextUtils.isEmpty(event.duration) && event.endTime <= 0)
                        {
                            updateConferenceToCalendar(context, conference, event.eventId);
                        }
                        else
                        {
                            // 先删除，再写入
                            deleteConferenceById(context, conference.eventId);
                            addConferenceToCalendarByAPI(context, conference);
                        }
                    }
                }
                else
                {//drop it if the conf is with low version
                    LogUtil.d(logTag, "modifyConferenceFromCalendar -> this conf.lastUpdateTime <= the lastUpdateTime from Calendar, so drop it, eventID = %d", conference.eventId);
                }
            }
            else
            {
                LogUtil.i(logTag, "modifyConferenceFromCalendar->该条记录非本客户端插入，更新会议到该账户下： event.calendarId =%d,bindCalendarId=%d,conf=%s", event.calendarId, calendarId, conference.toShortString());
                updateConferenceToCalendar(context, conference, event.eventId);
            }
        }
        else
        {
            LogUtil.i(logTag, "modifyConferenceFromCalendar->不存在，则插入. conf="+conference.toShortString());
            addConferenceToCalendarByAPI(context, conference);
        }
        return 0;
    }

    public static synchronized boolean deleteConferenceById(Context context, long id)
    {
        LogUtil.i(logTag, " delConferenceByIdFromCalendar-> eventId=%d",id);
        // The lookup goes by provider _id, which addConferenceToCalendarByAPI sets equal to the
        // conference eventId.
        CalendarEventRecord event = queryCalendarEvent(context, id);
        // A missing row counts as success, so callers treat an event that is already gone as
        // deleted.
        if (event == null)
        {
            LogUtil.e(logTag, " delConferenceByIdFromCalendar-> Conference not Exist. eventId:" + id);
            return true;
        }
        // initCalendar must run before the delete because deleteCalendarEvent builds its URIs from
        // the static eventsUri and remindersUri and uses the shared resolver.
        if (!initCalendar(context))
        {
            LogUtil.e(logTag, " delConferenceByIdFromCalendar-> initCalendar failed.");
            return false;
        }
        return deleteCalendarEvent(context, id);
    }

    private static synchronized boolean deleteCalendarEvent(Context context, long id)
    {
        LogUtil.e(logTag, " _delConferenceByIdFromCalendar-> eventId=%d", id);
        if (!PermissionUtil.hasCalendarPermission()) {
            LogUtil.d(logTag, "_delConferenceByIdFromCalendar -> failed, no permission");
            return false;
        }
        // The id is turned into text and back into a long, then appended as the row segment of the
        // events URI; each delete is stamped in lastCalendarOpTime just before it is issued.
        Uri uri = ContentUris.withAppendedId(Uri.parse(eventsUri), Long.parseLong(id + ""));
        lastCalendarOpTime = System.currentTimeMillis();
        contentResolver.delete(uri, null, null);
        // 删除相关的Reminder也一并删除
        Uri reminUri = ContentUris.withAppendedId(Uri.parse(remindersUri), Long.parseLong(id + ""));
        lastCalendarOpTime = System.currentTimeMillis();
        contentResolver.delete(reminUri, null, null);
        return true;
    }

    public static synchronized boolean isBind()
    {
        if (!PermissionUtil.hasCalendarPermission()) {
            LogUtil.d(logTag, "isBind -> failed, no permission");
            return false;
        }
        // When no bind info is held yet, the settings manager is asked to load it.
        CalendarAccount calendarBindInfo = MyApplication.getInstance().getBindInfo();
        if (calendarBindInfo == null)
        {
            LogUtil.i(logTag, "isBind-> calendarBindInfo is null.getAccountBindInfo");
            AppFactory.getSettingsManager().loadBindInfo();
        }
        // True only when bind info is present and reports a local bind.
        if (calendarBindInfo != null && calendarBindInfo.isLocalBound())
        {
            LogUtil.i(logTag, "isBind-> return true");
            return true;
        }
        else
        {
            LogUtil.i(logTag, "isBind->return false");
            return false;
        }
    }

    public static synchronized long getBindCalendarId()
    {
        CalendarAccount calendarBindInfo = MyApplication.getInstance().getBindInfo();
        // Returns the bound calendar's id, or -1 when there is no local bind; syncLocalAndDbConf
        // treats -1 as the signal to queue a bind-state check.
        if (calendarBindInfo != null && calendarBindInfo.isLocalBound())
        {
            return calendarBindInfo.calendarId;
        }
        else
        {
            // The log text explains why no id is available: either there is no bind info, or the
            // bind is not local, in which case the account name and this device's client id are
            // logged.
            String logInfo;
            if (calendarBindInfo == null)
            {
                logInfo = "calendarBindInfo is null";
            }
            else
            {
                logInfo = "isLocalBind = ";
                logInfo += calendarBindInfo.isLocalBound();
                logInfo += " calendarBindInfo deviceId: ";
                logInfo += calendarBindInfo.accountName;
                logInfo += " clientId: ";
                logInfo += DeviceUtil2.getClientId();
            }
            LogUtil.i(logTag, logInfo);
            return -1;
        }
    }

    public static synchronized String getBindAccountName()
    {
        CalendarAccount calendarBindInfo = MyApplication.getInstance().getBindInfo();
        // The title is the account name later compared with device account names before syncing;
        // null is returned when there is no local bind.
        if (calendarBindInfo != null && calendarBindInfo.isLocalBound())
        {
            return calendarBindInfo.getTitle(); // the phone's account bound (accountName is this device's id)
        }
        else
        {
            return null;
        }
    }



    public static synchronized boolean initCalendar(Context context)
    {
        if (!PermissionUtil.hasCalendarPermission()) {
            LogUtil.d(logTag, "initCalendar -> failed, no permission");
            return false;
        }
        // The URI strings are assigned before initCalendarId runs, because that method treats a
        // null calendarsUri as not initialized and would call back into initCalendar and return
        // false.
        calendarsUri = "content://com.android.calendar/calendars";
        eventsUri = "content://com.android.calendar/events";
        remindersUri = "content://com.android.calendar/reminders";
        attendeesUri = "content://com.android.calendar/attendees";

        contentResolver = context.getContentResolver();
        // The return value says whether a usable calendar was found on the device, not merely
        // whether the permission is held.
        boolean hasUpdate = initCalendarId();
        if (hasUpdate)
        {
            tempIcsPath = Environment.getExternalStorageDirectory().getPath() + "/temp.ics";
        }
        return hasUpdate;
    }

    /**
     * 构造自定义属性RRULE
     * eg.  RRULE:FREQ=WEEKLY;INTERVAL=1;BYDAY=FR,MO;COUNT=3;
     */
    private static synchronized String buildRecurrentRule(Conference conference)
    {
        // Builds rule text with an "RRULE:" prefix and a semicolon after every part; the caller
        // strips the six-character prefix. Example: frequency "weekly", interval 2 and repeatCount
        // 3 give RRULE:FREQ=WEEKLY;INTERVAL=2;BYDAY=<weekday list>;COUNT=3;
        StringBuffer sb = new StringBuffer();
        sb.append("RRULE:FREQ=");
        RecurrentConfProperty property = conference.recurrentProperty;
        // set FREQUENCY
        sb.append(property.frequency.toUpperCase());
        sb.append(";");
        

        //set the INTERVAL
        if(property.interval > 0 )
        {
            sb.append("INTERVAL=");
            sb.append(property.interval);
            sb.append(";");
        }

        // Only the four lower-case frequency names add BY parts; any other value adds nothing
        // after FREQ and INTERVAL.
        switch (property.frequency)
        {
            case "yearly":
                sb.append("BYMONTH=");
                sb.append(property.monthOfYear);
                sb.append(";");
                // A day-of-month list takes priority; the week-position branch is only reached
                // when daysOfMonth is empty and weekOfMonth is positive.
                if (!ListUtil.isEmpty(property.daysOfMonth)) // 按日
                {
                    sb.append("BYMONTHDAY=");
                    sb.append(property.getMonthDayStr());
                    sb.append(";");
                }
                else if (property.weekOfMonth > 0) // 按周
                {
                    sb.append("BYSETPOS");
                    sb.append(property.weekOfMonth);
                    sb.append(";");
                    sb.append("BYDAY=");
                    sb.append(property.getWeekDayStr());
                    sb.append(";");
                }
                break;
            case "monthly":
                if (!ListUtil.isEmpty(property.daysOfMonth)) // 按日
                {
                    sb.append("BYMONTHDAY=");
                    sb.append(property.getMonthDayStr());
                    sb.append(";");
                }
                else if (property.monthOfYear > 0) // 按周
                {
                    sb.append("BYSETPOS");
                    sb.append(property.weekOfMonth);
                    sb.append(";");
                    sb.append("BYMONTH=");
                    sb.append(property.monthOfYear);
                    sb.append(";");
                }
                break;
            case "weekly":
                sb.append("BYDAY=");
                sb.append(property.getWeekDayStr());
                sb.append(";");
                break;
            case "daily":
                break;
        }

        // set COUNT
        if (property.repeatCount > 0)
        {
            sb.append("COUNT=");
            sb.append(property.repeatCount + ";");
        }
        else if (property.endDate > 0)
        {
            sb.append("UNTIL=");
            sb.append(TimeUtil.formatUtcTime(property.endDate * 1000L) + ";");
        }
        LogUtil.i(logTag, "parseRecurrentProperty->recurrentStr=%s", sb);
        return sb.toString();
    }

    private static String buildExcludeDates(Conference conference)
    {
        // A null or empty exclusion list gives an empty EXDATE value.
        if (ListUtil.isEmpty(conference.reConfExcludeList))
        {
            return "";
        }

        String excludeStr = "";
        // Each exclusion time, in seconds, is formatted as UTC text and appended with a comma;
        // entries that format to empty text are skipped. Example: two exclusions give "A,B," and
        // the trailing comma is cut to "A,B".
        for (RecurrentConfExclude exclude : conference.reConfExcludeList)
        {
            String dateStr = TimeUtil.formatUtcTime(exclude.excludeTime * 1000L);
            if (!ListUtil.isEmpty(dateStr))
            {
                excludeStr += dateStr + ",";
            }

        }
        // If every entry formatted to empty, the empty string is returned before substring could
        // cut a character from it.
        if (ListUtil.isEmpty(excludeStr))
        {
            return excludeStr;
        }
        return excludeStr.substring(0, excludeStr.length() - 1);
    }

    public static synchronized void addConferenceToCalendarByAPI(Context context, Conference conference)
    {
        if (!PermissionUtil.hasCalendarPermission()) {
            LogUtil.d(logTag, "addConferenceToCalendarByAPI -> failed, no permission");
            return;
        }
        try
        {
            // createCalendarContentValues also runs initCalendar, so the static resolver, URIs and
            // calendarId are ready for the calls that follow.
            ContentValues event = createCalendarContentValues(context, conference, true);
            if (event == null || event.size() == 0)
            {
                LogUtil.d(logTag, " addConferenceToCalendarByAPI-> create Calendar Content failed!");
                return;
            }
            // 此处做个额外的检测以避免重复插入
            if (isCalendarEventExist(conference.startTime * 1000L, conference.endTime * 1000L, conference.confName, StringUtil2.parseLong(calendarId, 0L)))
            {
                // A row with the same start, end and title in the target calendar counts as
                // already present; conference times are seconds and are multiplied into
                // milliseconds, and calendarId falls back to 0 if its text is not a number.
                LogUtil.d(logTag, " addConferenceToCalendarByAPI->  Calendar Has  Existed!");
                return;
            }
            // The inserted values carry _ID equal to conference.eventId, so later lookups by event
            // id find this row.
            lastCalendarOpTime = System.currentTimeMillis();
            // insert directly.
            if (contentResolver.insert(Uri.parse(eventsUri), event) != null)
            {
                LogUtil.i(logTag, "addConferenceToCalendarToAPI -> insert success." + "addCalendarReminderEvent.");
                // The reminder is attached by eventId, which matches the row because it was
                // inserted with that _id.
                addCalendarReminder(conference.eventId);
                return;
            }
            else
            {
                LogUtil.i(logTag, "addConferenceToCalendarToAPI -> insert failure so try to update!(this.eventId = %d)", conference.eventId);
                // When insert returns null, the same values, _ID included, are applied as an
                // update to the row whose _id is the event id; zero updated rows is only logged.
                String where = String.format("_id = %s", conference.eventId);
                lastCalendarOpTime = System.currentTimeMillis();
                int rows = contentResolver.update(Uri.parse(eventsUri), event, where, null);
                if (rows == 0)
                {
                    LogUtil.e(logTag, "addConferenceToCalendarToAPI->insert & update event data failure , event = %s", event.toString());
                }
            }
        }
        catch(Exception e)
        {
            // Any failure while building, checking or writing is logged and swallowed, so the
            // caller receives no signal.
            LogUtil.e(logTag, "addConferenceToCalendarToAPI exception ->error:%s", e.getMessage());
        }
    }

    private static ContentValues createCalendarContentValues(Context context, Conference conference, boolean isAdd)
    {
        // Returns null when no calendar is available, which both callers treat as nothing to
        // write.
        if (!initCalendar(context))
        {
            LogUtil.d(logTag, " createCalendarContentValues-> init Calendar failed");
            return null;
        }

        // 会议链接
        String hostName  = "";
        // 是否支持云会议，生成会议链接
        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
        // Only conferences flagged isGnetConf get a join link; it comes from ConferenceManager,
        // and when that is empty a link is built from the base URL, the event id and the current
        // user's login session id.
        if (conference.isGnetConf)
        {
            int appUserId = MyApplication.getInstance().getAppUserId();
            hostName = (String) ConferenceManager.getInstance().getConferenceUrl(appUserId, conference.eventId, 0, 0).body;
            if (TextUtils.isEmpty(hostName))
            {
               hostName = com.sellelor.uc.base.common.Constants.getBaseUrl() + "/conference?eid=" + conference.eventId + "&sid=" + userInfo.loginSessionID;
            }
        }

        String title = conference.confName;
        String loc = conference.confAddressText;
        String des = conference.confDesc;
        int isAllDay = conference.isWholeDayConf ? 1 : 0;

        // The link goes to one of three places by device: appended to the title on one
        // manufacturer, to the location on devices flagged by isDeviceOfWriteToLocation, otherwise
        // to the description. Example: description "Agenda" becomes "Agenda. <click label>:
        // <link>".
        if (DeviceUtil2.isManufacturer("meizu"))
        {
            if (!TextUtils.isEmpty(hostName))
            {
                title = String.format("%s \n%s:\n%s", title, context.getString(R.string.conf_calendar_join_conference), hostName);
            }
        }
        else if (DeviceUtil2.isDeviceOfWriteToLocation())
        {
            // Null description and location become empty strings so the formatted text never
            // contains the word null.
            des = des == null ? "" : des;
            loc = loc == null ? "" : loc;
            if (!TextUtils.isEmpty(hostName))
            {
                loc = String.format("%s. %s: %s", loc, context.getString(R.string.conf_calendar_click), //
                        hostName);
            }
            else
            {
                loc = String.format("%s", loc);
            }
        }
        else
        {
            des = des == null ? "" : des;
            if (!TextUtils.isEmpty(hostName))
            {
                des = String.format("%s. %s: %s", des, context.getString(R.string.conf_calendar_click), //
                        hostName);
            }
            else
            {
                des = String.format("%s", des);
            }
        }
        ContentValues event = new ContentValues();

        // 日历id
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        // Only inserts set _ID, tying the provider row id to conference.eventId; updates address
        // the row by id in their where clause instead.
        if (isAdd)
        {
            event.put(CalendarContract.Events._ID, conference.eventId);
        }
        // ORIGINAL_INSTANCE_TIME is filled with the conference's lastUpdateTime, which
        // modifyConferenceFromCalendar reads back as a version stamp.
        event.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, conference.lastUpdateTime);
        // 事件名
        event.put(CalendarContract.Events.TITLE, title);
        // 事件描述
        event.put(CalendarContract.Events.DESCRIPTION, des);
        // 地点
        event.put(CalendarContract.Events.EVENT_LOCATION, loc);
        // 是否为全天事件
        event.put(CalendarContract.Events.ALL_DAY, isAllDay);
        // Recurring rows get DTSTART, RRULE, DURATION and EXDATE but no DTEND; a recurring
        // conference without a recurrentProperty falls through to the single-event branch.
        if (conference.isRecurrent && conference.recurrentProperty != null)
        {
            // 开始时间
            event.put(CalendarContract.Events.DTSTART, conference.startTime * 1000L);
            // substring(6) drops the "RRULE:" prefix, leaving text such as FREQ=DAILY;COUNT=5;
            event.put(CalendarContract.Events.RRULE, buildRecurrentRule(conference).substring(6));
            String duration;
            // Duration is the meeting length in whole seconds as an ISO-8601 period. Example:
            // start 1000 and end 4600 seconds give (4600000 - 1000000) / 1000 = 3600, so "P3600S".
            duration = "P" + ((conference.endTime * 1000L) - (conference.startTime * 1000L)) / 1000 + "S";
            event.put(CalendarContract.Events.DURATION, duration);
            event.put(CalendarContract.Events.EXDATE, buildExcludeDates(conference));
        }
        else
        {
            // 结束时间
            event.put(CalendarContract.Events.DTEND, conference.endTime * 1000L);
            // 开始时间
            event.put(CalendarContract.Events.DTSTART, conference.startTime * 1000L);
        }
        // 时区
        String timeZone = conference.timezone;
        // An empty or missing zone id falls back to the device default zone id.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, ListUtil.isEmpty(timeZone) ? "" + TimeZone.getDefault().getID() : timeZone);
        return event;
    }

    private static void addCalendarReminder(long calenddarId)
    {
        if (!PermissionUtil.hasCalendarPermission()) {
            LogUtil.d(logTag, "addCalendarReminderEvent -> failed, no permission");
            return;
        }
        ContentValues values = new ContentValues();
        // The parameter is used as the provider event id; the caller passes conference.eventId,
        // which equals the inserted row's _id.
        values.put(CalendarContract.Reminders.EVENT_ID, calenddarId);
        // The lead time in minutes comes from the current user's config, and METHOD_ALERT requests
        // an alert-style reminder.
        values.put(CalendarContract.Reminders.MINUTES, MyApplication.getInstance().getCurrentUser().getConfig().getCalendarAlarmMinutes());
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        contentResolver.insert(Uri.parse(remindersUri), values);
        lastReminderTime = System.currentTimeMillis();
    }

    /**
     * 更新已存在的会议记录
     */
    public static synchronized void updateConferenceToCalendar(Context context, Conference conference, long eventId)
    {
        if (!PermissionUtil.hasCalendarPermission()) {
            LogUtil.d(logTag, "updateConferenceToCalendarByAPI -> failed, no permission");
            return;
        }
        try
        {
            // With isAdd false the values leave out _ID, so the row keeps its id; every other
            // column is rewritten, including CALENDAR_ID, which moves the row into the target
            // calendar.
            ContentValues event = createCalendarContentValues(context, conference, false);

            if (event == null || event.size() == 0)
            {
                LogUtil.d(logTag, " updateConferenceToCalendarByAPI-> create Calendar Content failed!");
                return;
            }
            // The update targets the row by _id; if no row matches, only a log line records it.
            String where = String.format("_id = %s", eventId);
            lastCalendarOpTime = System.currentTimeMillis();
            int rows = contentResolver.update(Uri.parse(eventsUri), event, where, null);
            if (rows == 0)
            {
                LogUtil.e(logTag, "updateConferenceToCalendarByAPI->insert event data failure , event = %s", event.toString());
            }
        }
        catch(Exception e)
        {
            LogUtil.e(logTag, "updateConferenceToCalendarByAPI.exception!%s",e.toString());
        }
    }

    private static synchronized CalendarEventRecord queryCalendarEvent(Context context, long id)
    {
        return queryByEventId(context, id);
    }

    private static synchronized CalendarEventRecord isExistConference(
        Context context
        , long id
        , String externalId)
    {
        // Without permission an empty, non-null record is returned instead of a lookup result.
        if (!PermissionUtil.hasCalendarPermission()) {
            return new CalendarEventRecord();
        }
        // The literal text "null", in any case, is treated like a missing external id.
        if(!ListUtil.isEmpty(externalId) && !"null".equalsIgnoreCase(externalId))
        {
            LogUtil.i(logTag, " isExistConference-> query by externalId.eventId=%d,externalId=%s",id,externalId);
            // A row found by external id is preferred; a second lookup by event id then checks
            // whether another row represents the same conference.
            CalendarEventRecord event = queryByExternalId(context, externalId);
            if(event != null)
            {
                LogUtil.i(logTag, " isExistConference-> event by externalId is not null.query by eventId.eventId=%d",id);
                CalendarEventRecord tempEvent = queryByEventId(context, id);
                // A different row holding this event id is deleted when its own external id is
                // null, or is a real value other than this one; a row whose external id is the
                // text "null" is kept.
                if(tempEvent != null && event.eventId != tempEvent.eventId)
                {
                    if (tempEvent.externalId == null
                        || !"null".equalsIgnoreCase(tempEvent.externalId) && !tempEvent.externalId.equals(externalId))
                    {
                        LogUtil.i(logTag, " isExistConference-> eventId is different.delete calendar.event. eventId=%s,event.externalId=%s,tempEvent.eventId=%d,tempEvent.extenalId=%s",event.eventId,event.externalId,tempEvent.eventId,tempEvent.externalId);

                        deleteCalendarEvent(context, tempEvent.eventId);
                    }
                }
                else
                {
                    LogUtil.i(logTag, " isExistConference-> query by eventId is null.not exist double conf-data");
                }
                // The external-id match is returned whether or not a duplicate was removed.
                return event;
            }
        }

        LogUtil.i(logTag, " isExistConference-> event by externalId is null. query by event.eventId=%d",id);

        // With no usable external id, or no row matching it, the result is the direct lookup by
        // event id, which may be null.
        return queryByEventId(context, id);
    }


    private static synchronized CalendarEventRecord queryByEventId(Context context, long eventId)
    {
        LogUtil.i(logTag, " queryByEventId-> .eventId=%d",eventId);
        if (!PermissionUtil.hasCalendarPermission()) {
            LogUtil.d(logTag, "queryByEventId -> failed, no permission");
            return new CalendarEventRecord();
        }
        // Build.VERSION.SDK is the API level as text; level 8 and above use the
        // com.android.calendar authority.
        int sysVersion = Integer.parseInt(Build.VERSION.SDK);
        String calendarURL = (sysVersion >= 8) ? "content://com.android.calendar/events" : "content://calendar/events";
        CalendarEventRecord event = null;
        // The column order here fixes the indexes read below; index 7 is the device-dependent
        // external id column from getExternalIdColumn.
        Cursor userCursor = context.getContentResolver().query(Uri.parse(calendarURL), new String[]{CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.ORIGINAL_INSTANCE_TIME, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.DURATION, CalendarContract.Events.RRULE, getExternalIdColumn()}, CalendarContract.Events._ID + "=" + eventId, null, null);
        // Only the first matching row is read, and null is returned when no row has this _id.
        if (userCursor != null && userCursor.moveToFirst())
        {
            event = new CalendarEventRecord();
            event.eventId = userCursor.getLong(0);
            event.calendarId = userCursor.getInt(1);
            event.originalInstanceTime = userCursor.getLong(2);
            event.startTime = userCursor.getLong(3);
            event.endTime = userCursor.getLong(4);
            event.duration = userCursor.getString(5);
            event.rrule = userCursor.getString(6);
            event.externalId = userCursor.getString(7);
            LogUtil.i(logTag, " queryByEventId-> success..eventId=%d.event.externalId=%s",event.eventId,event.externalId);
        }
        else
        {
            LogUtil.i(logTag, " queryByEventId-> failed..eventId=%d",eventId);
        }
        // The cursor is closed on both the found and not-found paths before returning.
        if (userCursor != null && !userCursor.isClosed())
        {
            userCursor.close();
        }
        return event;
    }

    private static synchronized CalendarEventRecord queryByExternalId(Context context, String externalId)
    {
        // An empty external id returns null before the permission check, whereas missing
        // permission returns an empty record.
        if(ListUtil.isEmpty(externalId))
        {
            return null;
        }
        if (!PermissionUtil.hasCalendarPermission()) {
            return new CalendarEventRecord();
        }
        int sysVersion = Integer.parseInt(Build.VERSION.SDK);
        String calendarURL = (sysVersion >= 8) ? "content://com.android.calendar/events" : "content://calendar/events";
        CalendarEventRecord event = null;
        // The same columns as in queryByEventId are requested, so the record fields line up with
        // the same indexes.
        Cursor userCursor = context.getContentResolver().query(Uri.parse(calendarURL), new String[]{CalendarContract.Events._ID , CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.ORIGINAL_INSTANCE_TIME, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.DURATION, CalendarContract.Events.RRULE, getExternalIdColumn()}, null, null, CalendarContract.Events.CALENDAR_ID + "=" + getBindCalendarId());
        if (userCursor != null)
        {
            LogUtil.i(logTag, "queryByExternalId-> userCursor is not null");
            // Rows are scanned in cursor order and compared by exact string equality; the first
            // match is returned and the loop stops.
            for (userCursor.moveToFirst(); !userCursor.isAfterLast(); userCursor.moveToNext())
            {
                int columIndex = userCursor.getColumnIndex(getExternalIdColumn());
                String currentExternalId = userCursor.getString(columIndex);

                if(currentExternalId != null && currentExternalId.equals(externalId))
                {

                    event = new CalendarEventRecord();
                    event.eventId = userCursor.getLong(0);
                    event.calendarId = userCursor.getInt(1);
                    event.originalInstanceTime = userCursor.getLong(2);
                    event.startTime = userCursor.getLong(3);
                    event.endTime = userCursor.getLong(4);
                    event.duration = userCursor.getString(5);
                    event.rrule = userCursor.getString(6);
                    event.externalId = currentExternalId;

                    LogUtil.i(logTag, "queryByExternalId-> find the same externalId Event .event.eventId=%d,event.calendarId=%d,event.extenalId=%s",event.eventId,event.calendarId,event.externalId);
                    break;
                }
            }
        }
        if (userCursor != null && !userCursor.isClosed())
        {
            userCursor.close();
        }
        return event;
    }
    /**
     * 由ICALENDAR中解析出会议实体
     *
     * @param calendarInfo the ical info
     *
     * @return the uc conference
     */
    public static Conference parseIcalendar(String calendarInfo)
    {
        // Empty input, parse errors and input without usable events all yield null; only the first
        // parsed conference is returned.
        if (!TextUtils.isEmpty(calendarInfo))
        {
            try
            {
                List<Conference> conferences = parseIcalendarString(calendarInfo);
                if (conferences != null && conferences.size() > 0)
                {
                    return conferences.get(0);
                }
                else
                {
                    LogUtil.d(logTag, "parseIcalendar->can't parse any conf from icalendar: %s", calendarInfo);
                }
            }
            catch(Exception e)
            {
                LogUtil.e(logTag, "parseIcalendar->exception: %s", e.getMessage());
            }
        }
        return null;
    }


    /**
     * 由ICALENDAR中解析出会议实体
     *
     * @param source the ical info
     *
     * @return the uc conference
     */
    public static List<Conference> parseIcalendarString(String source) throws IOException, ParserException
    {
        // Empty text gives an empty list without invoking the parser.
        if (ListUtil.isEmpty(source))
        {
            return new ArrayList<Conference>(1);
        }
        // The raw source is logged at verbose level, followed by a separator line.
        LogUtil.v(logTag, null, source + "\n--------------------------------------------------------------------------------", new Object[0]);
        CalendarBuilder builder = new CalendarBuilder();
        StringReader sin = new StringReader(source);
        // ical4j parses the whole text at once; ParserException and IOException propagate to the
        // caller.
        Calendar calendar = builder.build(sin);
        sin.close();
        // The source text is passed along too, because recurrence end dates are read from the raw
        // RRULE line rather than from the parsed model.
        return parseCalendarEvents(calendar, source);
    }

    private static synchronized List<Conference> parseCalendarEvents(Calendar calendar, String source)
    {
        // Each VEVENT becomes one Conference; an event that throws while being mapped is logged
        // and skipped, so the result can be shorter than the component count.
        ComponentList vcl = calendar.getComponents("VEVENT");
        Iterator i = vcl.iterator();
        List<Conference> conferences = new ArrayList<Conference>(vcl.size());
        LogUtil.v(logTag, "parseICalendar->begin iterate list...");
        while (i.hasNext())
        {
            VEvent evt = (VEvent) i.next();
            try
            {
                Conference conference = new Conference();
                // eventID
                Property eventIDProp = evt.getProperty("X-WR-EVENTID");
                if (eventIDProp != null)
                {
                    conference.eventId = StringUtil2.parseLong(eventIDProp.getValue(), 0L);
                }
                // Events without an X-WR-EVENTID that parses to a nonzero number are skipped.
                if (conference.eventId == 0)
                {
                    continue;
                }
                // title
                if (evt.getSummary() != null)
                {
                    conference.confName = StringUtil2.trimOrEmpty(evt.getSummary().getValue());
                }
                // description
                if (evt.getDescription() != null)
                {
                    conference.confDesc = StringUtil2.trimOrEmpty(evt.getDescription().getValue());
                }
                // start time
                if (evt.getStartDate() != null)
                {
                    // The start date's zone becomes the conference timezone, with the device
                    // default zone when DTSTART has none; the end time below is parsed in that
                    // same zone.
                    TimeZone timeZone = evt.getStartDate().getTimeZone();
                    if (timeZone != null)
                    {
                        conference.timezone = timeZone.getID();
                        LogUtil.v(logTag, "parseICalendar->timeZone = %s,isUTC = %s", conference.timezone, evt.getStartDate().isUtc());
                    }
                    else
                    {
                        LogUtil.v(logTag, "parseICalendar->timeZone is null,isUTC = %s", evt.getStartDate().isUtc());
                        conference.timezone = java.util.TimeZone.getDefault().getID();
                    }
                    // UTC dates give epoch seconds directly; other dates are parsed from their
                    // text value in the chosen zone and then divided down to seconds.
                    if (evt.getStartDate().isUtc())
                    {
                        conference.startTime = evt.getStartDate().getDate().getTime() / 1000L;
                    }
                    else
                    {
                        conference.startTime = TimeUtil.parseTime(evt.getStartDate().getValue(), conference.timezone) / 1000L;
                    }
                    LogUtil.v(logTag, "parseICalendar->conf.startTime = %d", conference.startTime);
                    // updateConfDate runs right after startTime is assigned, so it sees the parsed
                    // value.
                    conference.updateConfDate();
                }
                // end time
                if (evt.getEndDate() != null)
                {
                    if (evt.getEndDate().isUtc())
                    {
                        conference.endTime = evt.getEndDate().getDate().getTime() / 1000L;
                    }
                    else
                    {
                        conference.endTime = TimeUtil.parseTime(evt.getEndDate().getValue(), conference.timezone) / 1000L;
                    }
                }
                // location
                if (evt.getLocation() != null)
                {
                    conference.confAddressText = StringUtil2.trimOrEmpty(evt.getLocation().getValue());
                }
                // lastupdatetime
                if (evt.getLastModified() != null)
                {
                    conference.lastUpdateTime = evt.getLastModified().getDate().getTime() / 1000L;
                }
                // status
                if (Status.VEVENT_CONFIRMED.equals(evt.getStatus()))
                {
                    conference.confState = 1;
                }
                else if (Status.VEVENT_TENTATIVE.equals(evt.getStatus()))
                {
                    conference.confState = 1;
                }
                else if (Status.VEVENT_CANCELLED.equals(evt.getStatus()))
                {
                    conference.confState = 5;
                }
                LogUtil.v(logTag, "parseICalendar->parse customized property ...");

                // confId
                Property confIdProp = evt.getProperty("X-WR-CONFERENCEID");
                // Many custom properties below follow one pattern: numeric values fall back to 0
                // when missing or not numeric, and boolean flags are true only for a value above
                // zero.
                if (confIdProp != null)
                {
                    conference.confId = StringUtil2.parseInt(confIdProp.getValue(), 0);
                }
                else
                {
                    conference.confId = 0;
                }
                //hostId
                Property hostIDProp = evt.getProperty("X-WR-HOSTID");
                if (hostIDProp != null)
                {
                    conference.hosterId = StringUtil2.parseInt(hostIDProp.getValue(), 0);
                }
                //billingCode

                Property billingCodeProp = evt.getProperty("X-WR-BILLINGCODE");
                if (billingCodeProp != null)
                {
                    conference.billingCode = StringUtil2.parseInt(billingCodeProp.getValue(), 0);
                }

                // isGnet
                Property isGnetProp = evt.getProperty("X-WR-ISGNET");
                if (isGnetProp != null && StringUtil2.parseInt(isGnetProp.getValue(), 0) > 0)
                {
                    conference.isGnetConf = true;
                }
                else
                {
                    conference.isGnetConf = false;
                }

                Property allowHardProp = evt.getProperty("X-WR-ALLOWHARDVIDEO");
                if (allowHardProp != null && StringUtil2.parseInt(allowHardProp.getValue(), 0) > 0)
                {
                    conference.isAllowHardware = true;
                }
                else
                {
                    conference.isAllowHardware = false;
                }

                Property allowBoxProp = evt.getProperty("X-WR-ALLOWBOX");
                if (allowBoxProp != null && StringUtil2.parseInt(allowBoxProp.getValue(), 0) > 0)
                {
                    conference.isAllowBox = true;
                }
                else
                {
                    conference.isAllowBox = false;
                }

                Property allowLyncProp = evt.getProperty("X-WR-ALLOWLYNC");
                if (allowLyncProp != null && StringUtil2.parseInt(allowLyncProp.getValue(), 0) > 0)
                {
                    conference.isAllowLync = true;
                }
                else
                {
                    conference.isAllowLync = false;
                }

                Property allowExternalAttendProp = evt.getProperty("X-WR-ALLOW-EXTERNAL-ATTEND");
                if (allowExternalAttendProp != null && StringUtil2.parseInt(allowExternalAttendProp.getValue(), 0) > 0)
                {
                    conference.isAllowExternal = true;
                }
                else
                {
                    conference.isAllowExternal = false;
                }

                //meetingRoom
                Property meetingRoomProp = evt.getProperty("X-WR-MEETINGROOM");
                if (meetingRoomProp != null)
                {
                    conference.rooms = meetingRoomProp.getValue();
                }
                else
                {
                    conference.rooms = "";
                }

                Property importanceProp = evt.getProperty("X-WR-IMPORTANCE");
                if (importanceProp != null && StringUtil2.parseInt(importanceProp.getValue(), 0) > 0)
                {
                    conference.isAllowVideo = true;
                }
                else
                {
                    conference.isAllowVideo = false;
                }

                Property pnumProp = evt.getProperty("X-WR-PCODE1");
                if (pnumProp != null)
                {
                    conference.hosterPwd = pnumProp.getValue();
                }
                else
                {
                    conference.hosterPwd = "";
                }
                //hostName
                Property hostIdProp = evt.getProperty("X-WR-HOSTNAME");
                if (hostIdProp != null)
                {
                    conference.hosterName = hostIdProp.getValue();
                }
                //pcode2
                Property passwordProp = evt.getProperty("X-WR-PCODE2");
                if (passwordProp != null)
                {
                    conference.confPwd = passwordProp.getValue();
                }
                else
                {
                    conference.confPwd = "";
                }
                //modifyFlag
                Property modifyFlagProp = evt.getProperty("X-WR-UPD-FLAG");
                if (modifyFlagProp != null)
                {
                    conference.updateFlag = StringUtil2.parseInt(modifyFlagProp.getValue());
                }
                else
                {
                    conference.updateFlag = 0;
                }

                Property externalIdProp = evt.getProperty("X-WR-EXCHANGE-EXTERNAL-ID");
                if (externalIdProp != null)
                {
                    conference.externalId = externalIdProp.getValue();
                    // A literal "null" value, in any case, is normalized to a real null so it
                    // matches the missing-property case.
                    if (conference.externalId != null && "null".equalsIgnoreCase(conference.externalId))
                    {
                        conference.externalId = null;
                    }
                }
                else
                {
                    conference.externalId = null;
                }

                Property extensionProp = evt.getProperty("X-WR-EXTRASINFO");
                if (extensionProp != null)
                {
                    // extraInfo is assigned first and parseConfAddress is then called on the
                    // conference; when the property is missing both fields are cleared.
                    conference.extraInfo = extensionProp.getValue();
                    conference.confAddress = conference.parseConfAddress();
                }
                else
                {
                    conference.extraInfo = null;
                    conference.confAddress = null;
                }

                Property eventSourceProp = evt.getProperty("X-WR-EVENTSOURCE");
                if (eventSourceProp != null)
                {
                    conference.eventSource = StringUtil2.parseInt(eventSourceProp.getValue());
                }

                Property exchangeSyncProp = evt.getProperty("X-WR-EXCHANGE-LAST-SYNC-DATE");
                if (exchangeSyncProp != null)
                {
                    conference.lastSyncDate = StringUtil2.parseLong(exchangeSyncProp.getValue(), 0L);
                }

                //roomId
                Property roomIdProp = evt.getProperty("X-WR-ROOMID");
                if (roomIdProp != null)
                {
                    conference.roomId = roomIdProp.getValue();
                }
                else
                {
                    conference.roomId = "";
                }

                Property importanceProp2 = evt.getProperty("X-WR-IMPORTANCE");
                if (importanceProp2 != null && StringUtil2.parseInt(importanceProp2.getValue(), 0) > 0)
                {
                    conference.isAllowVideo = true;
                }
                else
                {
                    conference.isAllowVideo = false;
                }

                //conferenceType
                Property conferenceTypeProp = evt.getProperty("CATEGORIES");
                if (conferenceTypeProp != null)
                {
                    // CATEGORIES is read as a number for confFlags, defaulting to 1 when the text
                    // is not numeric; a missing property leaves confFlags unchanged.
                    conference.confFlags = StringUtil2.parseInt(conferenceTypeProp.getValue(), 1);
                }

                //groupId
                Property platformTypeProp = evt.getProperty("X-WR-GROUP-ID");
                if (platformTypeProp != null)
                {
                    conference.relateDiscussionId = StringUtil2.parseInt(platformTypeProp.getValue(), 0);
                }

                //parentId
                Property parentIdProp = evt.getProperty("X-WR-PARENTID");
                if (parentIdProp != null)
                {
                    conference.parentEventId = StringUtil2.parseInt(parentIdProp.getValue(), 0);
                }

                Property originalStartTimeProp = evt.getProperty("X-WR-ORI-START-TIME");
                if (originalStartTimeProp != null)
                {
                    // X-WR-ORI-START-TIME fills lastModifyTime here, but for recurring events the
                    // RRULE branch below resets it to 0.
                    conference.lastModifyTime = StringUtil2.parseLong(originalStartTimeProp.getValue(), 0L);
                }

                Property wholeDayProp = evt.getProperty("X-WR-WHOLETYPE");
                if (wholeDayProp != null && StringUtil2.parseInt(wholeDayProp.getValue(), 0) > 0)
                {
                    conference.isWholeDayConf = true;
                }
                else
                {
                    conference.isWholeDayConf = false;
                }


                // EXDATE values are converted with the same UTC-or-zone rule that was used for the
                // start date.
                ExDate exDate = (ExDate) evt.getProperty("EXDATE");
                if (exDate != null)
                {
                    conference.reConfExcludeList = parseExcludeDates(exDate, conference.eventId, conference.timezone, evt.getStartDate().isUtc());
                }

                LogUtil.v(logTag, "parseICalendar->parse recurrent property ...");
                // parse the recurrent rule
                RRule rrule = (RRule) evt.getProperty("RRULE");
                if (rrule != null)
                {
                    // The raw source is passed so parseRecurrentRule can read UNTIL from the first
                    // RRULE line in it; the trimming at the end of each iteration keeps that first
                    // line inside the current event.
                    conference.recurrentProperty = parseRecurrentRule(rrule, source, conference.timezone);
                    conference.recurrentProperty.startTime = conference.startTime;

                    // isRecurrent and the rule's start time are set before the latest occurrence
                    // is calculated with a base time of 0.
                    conference.isRecurrent = true;
                    conference.lastModifyTime = 0L;
                    //计算最新周期的开始结束时间和id
                    conference.latestRecurrent = RecurrentConfCalculator.getInstance().calculateLatest(conference, 0L);
                }
                else
                {
                    conference.isRecurrent = false;
                }
                // parse the conefrence participant
                conference.partList = getPartList(evt.getProperties("ATTENDEE"));

                // Phone participants from X-PHONE-ATTENDEE are appended after the ATTENDEE
                // entries, so regular participants come first in partList.
                PropertyList phoneAttendees = evt.getProperties("X-PHONE-ATTENDEE");
                conference.partList.addAll(getPhonePartList(phoneAttendees));

                // liveStream url
                Property liveStreamProp = evt.getProperty("X-WR-LIVEPULLURL");
                if (liveStreamProp != null)
                {
                    conference.streamUrl = liveStreamProp.getValue();
                }

                // liveStream password
                Property equPwdProp = evt.getProperty("X-WR-LIVEPULLPWD");
                if (equPwdProp != null)
                {
                    conference.streamPwd = equPwdProp.getValue();
                }
                // VideoConf mode
                Property videoConfProp = evt.getProperty("X-WR-VIDEOCONFERENCEMODE");
                // Video mode and large group require the value to be exactly 1, unlike the other
                // flags that accept any positive number.
                if (videoConfProp != null && StringUtil2.parseInt(videoConfProp.getValue(), 0) == 1)
                {
                    conference.isVideoMode = true;
                }
                else
                {
                    conference.isVideoMode = false;
                }

                // large group
                Property propLargeGroup = evt.getProperty("X-WR-LARGEGROUP");
                if (propLargeGroup != null && StringUtil2.parseInt(propLargeGroup.getValue(), 0) == 1)
                {
                    conference.isLargeGroup = true;
                    LogUtil.i(logTag, "parseICalendar-> conf %d is large group",conference.confId);
                }
                else
                {
                    conference.isLargeGroup = false;
                }

                conferences.add(conference);
                // After the event is added, source is cut just past the first END:VEVENT and its
                // two-character CRLF, so the next RRULE search starts in the following event.
                // Example: "A...END:VEVENT\r\nB..." becomes "B...".
                LogUtil.i(logTag, "parseICalendar->" +conference.toString());
                // for next serializing
                source = source.substring(source.indexOf("END:VEVENT") + "END:VEVENT".length() + 2);
            }
            catch(Exception e)
            {
                LogUtil.d(logTag, "parseICalendar->exception:", e);
            }
        }
        LogUtil.v(logTag, "parseICalendar->end iterate list...");
        return conferences;
    }
    private static List<RecurrentConfExclude> parseExcludeDates(ExDate exDate, long eventId, String timeZone, boolean isUTC)
    {
        // Without permission an empty list is returned, while a null EXDATE or an empty date list
        // gives null.
        if (!PermissionUtil.hasCalendarPermission()) {
            return new ArrayList<>();
        }
        List<RecurrentConfExclude> excludeRecurrents;
        if (exDate == null)
        {
            return null;
        }
        DateList exDateList = exDate.getDates();
        if (ListUtil.isEmpty(exDateList))
        {
            return null;
        }
        Date exDate4Compare;
        excludeRecurrents = new ArrayList<RecurrentConfExclude>();
        // Null dates are skipped; each exclusion records the owning event id and a time in
        // seconds, with non-UTC dates reparsed from their text in the event's zone.
        for (int k = 0; k < exDateList.size(); k++)
        {
            exDate4Compare = (Date) exDateList.get(k);
            if (exDate4Compare != null)
            {
                RecurrentConfExclude exclude = new RecurrentConfExclude();
                if (isUTC)
                {
                    exclude.excludeTime = exDate4Compare.getTime() / 1000L;
                }
                else
                {
                    exclude.excludeTime = TimeUtil.parseTime(exDate4Compare.toString(), timeZone) / 1000L;
                }
                exclude.eventId = eventId;
                excludeRecurrents.add(exclude);
            }
        }
        return excludeRecurrents;
    }

    private static synchronized List<ConferencePart> getPartList(PropertyList plist)
    {
        int partSize = plist.size();
        List<ConferencePart> partList = new ArrayList<ConferencePart>(partSize);
        for (int k = 0; k < partSize; k++)
        {
            Attendee part = (Attendee) plist.get(k);
            ConferencePart hcPart = new ConferencePart();
            ParameterList pList = part.getParameters();
            LogUtil.v(logTag, " getPartList->paramList=%s", pList.toString());
            // A missing or unrecognized PARTSTAT becomes 0 through partStatToInt.
            hcPart.partStatus = partStatToInt((PartStat) pList.getParameter("PARTSTAT"));
            // CN carries a numeric user id for internal participants; a missing CN parameter
            // throws, and parseCalendarEvents then drops the whole event.
            String temp = pList.getParameter("CN").getValue();
            hcPart.userId = StringUtil2.parseInt(temp, 0);
            // A CN that is not a positive number is kept as externalValue with partType 2, while a
            // positive id gives partType 1. Example: CN "1024" gives userId 1024 and type 1; CN
            // "guest" gives userId 0 and type 2.
            if (hcPart.userId <= 0)
            {
                hcPart.externalValue = temp;
                hcPart.partType = 2;
            }
            else
            {
                hcPart.partType = 1;
            }

            // REQ-PARTICIPANT maps to roleType 0 and CHAIR to 2; any other role leaves the
            // default.
            if (Role.REQ_PARTICIPANT.equals(pList.getParameter("ROLE")))
            {
                hcPart.roleType = 0;
            }
            else if (Role.CHAIR.equals(pList.getParameter("ROLE")))
            {
                hcPart.roleType = 2;
            }
            partList.add(hcPart);
        }
        return partList;
    }

    private static synchronized List<ConferencePart> getPhonePartList(PropertyList plist)
    {
        int partSize = plist.size();
        List<ConferencePart> phonePartList = new ArrayList<ConferencePart>(partSize);
        for (int k = 0; k < partSize; k++)
        {
            XProperty part = (XProperty) plist.get(k);
            ConferencePart hcPart = new ConferencePart();
            ParameterList pList = part.getParameters();
            // Properties without a parameter list are dropped, so the returned list can be shorter
            // than plist.
            if (pList != null)
            {
                LogUtil.i(logTag, " getPhonePartList->paramList=%s", pList.toString());
                if (Role.REQ_PARTICIPANT.equals(pList.getParameter("ROLE")))
                {
                    hcPart.roleType = 0;
                }
                else if (Role.CHAIR.equals(pList.getParameter("ROLE")))
                {
                    hcPart.roleType = 2;
                }
                hcPart.partStatus = partStatToInt((PartStat) pList.getParameter("PARTSTAT"));
                // Here CN is the phone number, with optional X-NAME and X-EMAIL parameters; every
                // phone participant gets partType 3.
                Parameter partNumParam = pList.getParameter("CN");
                hcPart.phoneContacter = new PhoneContacter();
                if (partNumParam != null)
                {
                    hcPart.phoneContacter.setPhone(partNumParam.getValue());
                }
                Parameter partNameParam = pList.getParameter("X-NAME");
                if(partNameParam != null)
                {
                    hcPart.phoneContacter.setName(partNameParam.getValue());
                }
                Parameter partEmailParam = pList.getParameter("X-EMAIL");
                if(partEmailParam != null)
                {
                    hcPart.phoneContacter.setEmail(partEmailParam.getValue());
                }
                hcPart.partType = 3;
                phonePartList.add(hcPart);
            }

        }
        return phonePartList;
    }

    private static synchronized int partStatToInt(PartStat partStat)
    {
        // ACCEPTED gives 1, DECLINED gives 2, and anything else, null included, gives 0.
        if (PartStat.ACCEPTED.equals(partStat))
        {
            return 1;
        }
        else if (PartStat.DECLINED.equals(partStat))
        {
            return 2;

        }
        else
        {
            return 0;
        }
    }

    private static synchronized RecurrentConfProperty parseRecurrentRule(RRule rrule, String source, String timeZone)
    {
        RecurrentConfProperty property = new RecurrentConfProperty();
        Recur recur = rrule.getRecur();
        // Interval and count come from ical4j's Recur; a non-positive interval is forced to 1 just
        // below.
        property.interval = recur.getInterval();
        property.repeatCount = recur.getCount();
        String freq = recur.getFrequency();

        //if the intervalTime is not positive, then make it as one for normal
        if (property.interval <= 0)
        {
            property.interval = 1;
        }

        // add the code of Parsing Infinite period.
        int startIndex = source.indexOf("RRULE");
        // The rule line is cut from the first "RRULE" in source up to the next CRLF, which is why
        // the caller trims source per event. Example: "RRULE:FREQ=DAILY;UNTIL=<v>;COUNT=2"
        // followed by CRLF yields that whole line.
        int endIndex = source.indexOf("\r\n", startIndex + 1);
        String rruleStr = source.substring(startIndex, endIndex);
        LogUtil.i(logTag, "rrule format: " + rruleStr);

        if (!StringUtil2.isEmpty(rruleStr))
        {
            // UNTIL cannot sit at index 0 because the line starts with RRULE, so an index above
            // zero means it is present.
            int unitlIndex = rruleStr.indexOf("UNTIL");
            if (unitlIndex > 0)
            {
                rruleStr = rruleStr.substring(unitlIndex);
                if (!StringUtil2.isEmpty(rruleStr))
                {
                    // The value runs from the first "=" after UNTIL to the next ";" or to the line
                    // end. Example: "UNTIL=X;COUNT=2" yields "X", which is parsed in the event
                    // zone and stored in endDate as seconds.
                    int equalIndex = rruleStr.indexOf("=");
                    int sentimentEndIndex = rruleStr.indexOf(";");
                    // UNTIL may be the last part of the rule
                    if (sentimentEndIndex < 0)
                    {
                        sentimentEndIndex = rruleStr.length();
                    }
                    String untilStr = rruleStr.substring(equalIndex + 1, sentimentEndIndex);
                    property.endDate = TimeUtil.parseTime(untilStr, timeZone) / 1000L;
                }
            }
        }

        // daily
        if ("DAILY".equals(freq))
        {
            property.recurrentType = 0;
            property.frequency = "daily";
        }
        // weekly
        else if ("WEEKLY".equals(freq))
        {
            property.recurrentType = 1;
            property.frequency = "weekly";
            if (!recur.getDayList().isEmpty())
            {
                property.daysOfWeek = property.toList(recur.getDayList());
            }

        }
        // monthly
        else if ("MONTHLY".equals(freq))
        {
            property.frequency = "monthly";
            if (!recur.getMonthDayList().isEmpty())
            {
                property.recurrentType = 2;
                property.daysOfMonth = property.toList(recur.getMonthDayList());
            }
            else if (!recur.getDayList().isEmpty())
            {
                property.recurrentType = 3;
                // weekOfMonth takes the first BYSETPOS value through parseInterval.
                property.weekOfMonth = parseInterval(recur);
                property.daysOfWeek = property.toList(recur.getDayList());
            }
        }
        return property;
    }

    private static synchronized int parseInterval(Recur recur)
    {
        // Returns the first BYSETPOS entry when it is a positive Integer, else 1. Example:
        // BYSETPOS=2 gives 2, while BYSETPOS=-1 or no BYSETPOS gives 1.
        NumberList setposList = recur.getSetPosList();
        int interval = 1;
        if (setposList != null && setposList.size() > 0)
        {
            Object setposObj = setposList.get(0);
            if (setposObj instanceof Integer)
            {
                int tmp = (Integer)setposObj;
                if (tmp > 0)
                {
                    interval = tmp;
                }
            }
        }
        return interval;
    }

    public static synchronized void requestCalendarSync()
    {
        if (!PermissionUtil.hasCalendarPermission()) {
            return;
        }
        // A sync is requested only for a locally bound account whose title equals the name of a
        // device account.
        CalendarAccount bindInfo = MyApplication.getInstance().getBindInfo();
        if (bindInfo == null || !bindInfo.isLocalBound()) {
            return;
        }
        Context context = MyApplication.getInstance().getApplicationContext();
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccounts();
        Account targetAccount = null;
        for (Account account : accounts)
        {
            if (bindInfo.getTitle() != null && bindInfo.getTitle().equals(account.name))
            {
                targetAccount = account;
                Bundle bundle = new Bundle();
                // The extras ask for a manual sync that ignores the user's sync settings and any
                // backoff; the loop stops at the first matching account.
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS, true);
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_BACKOFF, true);
                bundle.putInt("sync_priority", 0);
                ContentResolver.requestSync(targetAccount, CalendarContract.AUTHORITY, bundle);
                break;
            }
        }
    }

    public static synchronized void checkBindState() {
        if (!PermissionUtil.hasCalendarPermission()) {
            return;
        }
        // Queues the settings-side CalendarSyncTask with CHECK_BIND_STATE; it is a different class
        // from the imported CalendarSyncTask used for outgoing syncs.
        new com.sellelor.uc.biz.settings.CalendarSyncTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, com.sellelor.uc.biz.settings.CalendarSyncTask.CHECK_BIND_STATE);
    }

    public static synchronized void requestSyncNow()
    {
        requestCalendarSync();
    }

    public static synchronized void onSyncTimeChanged(long syncTime)
    {
    }

    public static synchronized void syncOnSyncStateChanged()
    {
        // The window starts two hours before now and spans seven days. Example: now at T ms gives
        // T - 7200000 to T - 7200000 + 604800000.
        long startTime = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
        long endTime = startTime + 7 * 24 * 60 * 60 * 1000;
        LogUtil.i(logTag, " by sync state changed, exchange sync start between "+startTime+" to "+endTime);
        syncLocalAndDbConf(startTime,endTime);
    }

    public static synchronized void syncWithExchange(long baseTime)
    {
        // baseTime is in seconds. The window starts one day before it and spans six days, but
        // never starts earlier than two hours ago and is skipped if it ends before that. Example:
        // baseTime equal to now gives start now-24h, clamped to now-2h, and end now+5d.
        long miniStartTime = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
        long startTime = baseTime*1000 - 24 * 60 * 60 * 1000;
        long endTime = startTime + 6 * 24 * 60 * 60 * 1000;
        if(endTime < miniStartTime)
        {
            return;
        }
        if(startTime < miniStartTime)
        {
            startTime = miniStartTime;
        }
        LogUtil.i(logTag, " syncWithExchange->by user trigger, exchange sync start between "+startTime+" to "+endTime);
        syncLocalAndDbConf(startTime,endTime);
    }

    /**
     * Snapshot of one provider event row; times are milliseconds as the provider stores them, and
     * originalInstanceTime carries the lastUpdateTime written by createCalendarContentValues.
     */
    public static class CalendarEventRecord
    {
        public long eventId;
        public int calendarId;
        public long originalInstanceTime;
        public long startTime;
        public long endTime;
        public String duration;
        public String rrule;
        /**
         * Read from the column chosen by getExternalIdColumn, so its source differs by account
         * type.
         */
        public String externalId;
    }

    private static void loadSyncInfo()
    {
        CalendarAccount bindInfo = MyApplication.getInstance().getBindInfo();
        if (bindInfo == null || !bindInfo.isLocalBound()) {
            return;
        }
        Context context = MyApplication.getInstance().getBaseContext();
        // The preferences file is per app user and bound account: the class simple name, then the
        // user id, then the account name.
        String mark = EventSyncInfo.class.getSimpleName() + MyApplication.getInstance().getAppUserId() + bindInfo.accountName;
        SharedPreferences preferences = context.getSharedPreferences(mark, Context.MODE_PRIVATE);
        String jsonStr = preferences.getString("Calendar_Event_SyncInfo_Key", "");
        if (jsonStr.length() > 0)
        {
            try
            {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    EventSyncInfo item = new EventSyncInfo(jsonObj);
                    // Entries without an external id cannot be keyed and are dropped; a JSON error
                    // stops loading but keeps the entries already added.
                    if (item.externalId != null)
                    {
                        syncInfoMap.put(item.externalId, item);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void clearSyncInfo()
    {
        // Emptying the cache also marks it as not loaded, so the next getSyncInfo or putSyncInfo
        // reads preferences again.
        syncInfoMap.clear();
    }

    public static void putSyncInfo(String externalId, EventSyncInfo item)
    {

        // An empty cache is treated as not yet loaded, so stored entries are read before the new
        // one is added and may be overwritten by it.
        if (syncInfoMap.size() == 0)
        {
            loadSyncInfo();
        }
        if (externalId != null && item != null)
        {
            syncInfoMap.put(externalId, item);
        }
    }

    public static void removeSyncInfo(String externalId)
    {
        if (externalId != null)
        {
            syncInfoMap.remove(externalId);
        }
    }

    public static void addConference(String eventId, Conference item)
    {
        if (eventId != null && item != null)
        {
            conferenceMap.put(eventId, item);
        }
    }

    public static void removeConference(String eventId)
    {
        if (eventId != null)
        {
            conferenceMap.remove(eventId);
        }
    }

    public static EventSyncInfo getSyncInfo(String externalId)
    {
        // Loading is lazy here as well, so a lookup on a freshly cleared cache reads preferences
        // again before answering.
        if (syncInfoMap.size() == 0)
        {
            loadSyncInfo();
        }
        if (externalId == null)
        {
            return null;
        }
        return syncInfoMap.get(externalId);
    }

    public static Conference getSyncingConference(String externalId)
    {

        if (externalId == null)
        {
            return null;
        }
        return conferenceMap.get(externalId);
    }

    /**
     * 获取本地已存在的会议详情
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param calendarId 日历id
     * @return 返回查询结果
     */
    public static synchronized ReturnMessage getCalendarByAccountId(long startTime, long endTime, long calendarId)
    {
        ReturnMessage rsMsg = new ReturnMessage();
        // Without permission a fresh ReturnMessage is returned with its default error code and no
        // body.
        if (!PermissionUtil.hasCalendarPermission()) {
            LogUtil.d(logTag, "getCalendarByAccountId -> failed, no permission");
            return rsMsg;
        }
        // A null calendarsUri means initCalendar has not run yet; a failure there gives error -1.
        if (calendarsUri == null)
        {
            if (!initCalendar(MyApplication.getInstance().getApplicationContext()))
            {
                rsMsg.errorCode = -1;
                return rsMsg;
            }
        }
        Uri eUri = CalendarContract.Events.CONTENT_URI;
        if (eUri == null)
        {
            rsMsg.errorCode = -1;
            return rsMsg;
        }
        // Selects events of the given calendar whose DTSTART lies between startTime and endTime,
        // both milliseconds and inclusive, in ascending _id order.
        Cursor cursor = contentResolver.query(eUri, null,
                CalendarContract.Events.CALENDAR_ID + " = " + calendarId + " AND " + //指定日历accountid
                        CalendarContract.Events.DTSTART + " BETWEEN " + startTime + " AND " + endTime,//指定时间段
                null, CalendarContract.Events._ID + " ASC");//_id升序排

        // A null cursor counts as success with an empty, unset body.
        if (cursor == null)
        {
            rsMsg.errorCode = 0;
            return rsMsg;
        }
        List<Conference> conferenceList = new ArrayList<Conference>();
        // The external id column defaults to SYNC_DATA2 and switches to iCalGUID for one account
        // type, matching getExternalIdColumn.
        String externalId = CalendarContract.Events.SYNC_DATA2;
        CalendarAccount bindInfo = MyApplication.getInstance().getBindInfo();
        if (bindInfo != null && bindInfo.isLocalBound())
        {
            if ("com.htc.android.mail.eas".equals(bindInfo.getSourceId()))
            {
                externalId = "iCalGUID";
            }
        }
        else
        {
            // Without a local bind the cursor is closed and -1 is returned before any row is read.
            cursor.close();
            rsMsg.errorCode = -1;
            return rsMsg;
        }

        String logInfo = "";

        rsMsg.errorCode = 0;
        cursor.moveToFirst();
        int i = 0;
        while (!cursor.isAfterLast())
        {
            cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.CALENDAR_ID));
            Conference conference = new Conference();
            conference.eventId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
            conference.externalId = cursor.getString(cursor.getColumnIndex(externalId));
            conference.confName = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
            conference.timezone = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.EVENT_TIMEZONE));
            conference.confAddressText = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
            cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DELETED));
            cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DIRTY));
            if (conference.confAddressText == null)
            {
                conference.confAddressText = "";
            }
            conference.confDesc = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
            if (conference.confDesc == null)
            {
                conference.confDesc = "";
            }
            // Provider times are milliseconds and are divided down to seconds to match the
            // Conference fields.
            conference.startTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART)) / 1000L;
            conference.endTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND)) / 1000L;
            conferenceList.add(conference);
            i++;
            logInfo += "index = "+i+","+conference.toShortString();
            cursor.moveToNext();
        }

        if (!cursor.isClosed())
        {
            cursor.close();
        }
        LogUtil.i(logTag, "getCalendarByAccountId-> startTime= "+startTime+" ,endTime= "+endTime+", accountId = "+calendarId+",\nlocal-confInfo= "+logInfo);
        // The body is the list of conferences built from the rows; only id, external id, title,
        // zone, location, description and the two times are filled.
        rsMsg.body = conferenceList;
        return rsMsg;
    }

    /**
     * 查询事件中是否存在相同时间和标题的事件
     */
    public static synchronized boolean isCalendarEventExist(long startTime, long endTime, String title, long calendarId)
    {
        // Initializes lazily like getCalendarByAccountId and returns false if that fails.
        if (calendarsUri == null)
        {
            if (!initCalendar(MyApplication.getInstance().getApplicationContext()))
            {
                return false;
            }
        }
        // The title is bound as a selection argument while the numbers are concatenated; a row
        // must match calendar, start, end and title exactly.
        Cursor cursor = contentResolver.query(Uri.parse(eventsUri), null, CalendarContract.Events.CALENDAR_ID + " = " + calendarId + " AND " + CalendarContract.Events.DTSTART + " = " + startTime + " AND " + CalendarContract.Events.DTEND + " = " + endTime + " AND " + CalendarContract.Events.TITLE + " = ?", new String[]{title}, null);
        if (cursor != null)
        {
            boolean isExist = cursor.moveToFirst();
            cursor.close();
            return isExist;
        }
        return false;
    }

    /**
     * 初始化日历配置，配置主账户id
     */
    public static synchronized boolean initCalendarId()
    {
        if (!PermissionUtil.hasCalendarPermission()) {
            LogUtil.d(logTag, "initCalendarId -> failed, no permission");
            return false;
        }
        // If the URIs are not set yet, initCalendar is started, which calls back into this method,
        // and this outer call reports false either way.
        if (calendarsUri == null)
        {
            initCalendar(MyApplication.getInstance().getApplicationContext());
            return false;
        }

        CalendarAccount cBindInfo = MyApplication.getInstance().getBindInfo();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        LogUtil.v(logTag, "calendar uri: " + uri);
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        
        if (cursor != null && cursor.getCount() > 0)
        {
            //find the first record 
            if (cBindInfo == null || !cBindInfo.isLocalBound())
            {
            	// Without a local bind, the first calendar row on the device is used.
            	cursor.moveToFirst();
            	calendarId = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
            else
            {

                // With a bind, rows are scanned for an account name equal to the bind title, and
                // the first row's id is kept as a fallback.
                String defaultValue = null;
                String accountName=null;
                String xdisplayName=null;
                String accountType=cBindInfo.getSourceId();

                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    accountName = cursor.getString(cursor.getColumnIndex("account_name"));
                    xdisplayName = cursor.getString(cursor.getColumnIndex("calendar_displayName"));
                    if(defaultValue==null){
                        defaultValue = cursor.getString(cursor.getColumnIndex("_id"));
                    }
                    if (cBindInfo.getTitle() != null && cBindInfo.getTitle().equals(accountName)) {
                        // For one account type, a calendar whose display name equals a fixed tasks
                        // name is passed over, so event writes do not land in it.
                        if(!"com.htc.android.mail.eas".equals(accountType) || !"Exchange tasks".equalsIgnoreCase(xdisplayName)) {
                            calendarId = cursor.getString(cursor.getColumnIndex("_id"));
                            break;
                        } else {
                            LogUtil.i(logTag, "htc exchange account ignore");
                        }
                    }
                    cursor.moveToNext();
                }
                // The fallback applies only while calendarId is still null; a value left from an
                // earlier run is kept otherwise.
                if( calendarId==null){
                    calendarId = defaultValue;
                }
                // The chosen id is written back into the bind info, which getBindCalendarId later
                // returns.
                cBindInfo.calendarId = Integer.valueOf(calendarId).intValue();// update the accountId in calendarBind
            }
            LogUtil.i(logTag, "calId: " + calendarId);

            // A calendar marked primary overrides the choice above, in both the bound and unbound
            // cases.
            int id = queryCalendarId(MyApplication.getInstance());
            LogUtil.i(logTag, "query calendarId: " + id);
            if (id != -1) {
                calendarId = String.valueOf(id);
            }

            if (!cursor.isClosed())
            {
                cursor.close();
            }
            return true;
        }
        else
        {
            LogUtil.d(logTag, "Not found Calendar from current device");
        }
        return false;
    }

    private static int queryCalendarId(Context context)
    {
        if (!PermissionUtil.hasCalendarPermission()) {
            return -1;
        }
        Cursor calendarCursor = context.getContentResolver().query(
                CalendarContract.Calendars.CONTENT_URI,
                new String[]{
                        CalendarContract.Calendars._ID,                           // 0
                        CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 2
                        CalendarContract.Calendars.OWNER_ACCOUNT, 				  // 3
                        CalendarContract.Calendars.IS_PRIMARY 					  // 4
                }, null, null, null);

        // Returns the id of the first calendar whose IS_PRIMARY reads "1", or -1 when none does or
        // there are no rows.
        if (calendarCursor != null && calendarCursor.moveToFirst())
        {
            do {
                int id = 0;
                // Get the field values
                String displayName = calendarCursor.getString(2);
                long calendarId = calendarCursor.getLong(0);
                String isPrimary = calendarCursor.getString(4);

                LogUtil.d(logTag, "Calendar Id: "+ calendarId + " , "+ displayName + " : "+isPrimary);

                if (isPrimary != null && isPrimary.equals("1")) {
                    id = (int) calendarId;
                    calendarCursor.close();
                    return id;
                }
            } while (calendarCursor.moveToNext());
            if (!calendarCursor.isClosed())
            {
                calendarCursor.close();
            }
        }
        return -1;
    }

    private static void delInvalidConferences(List<Conference> localList, List<Conference> dbConfList)
    {
        LogUtil.i(logTag, "delInvalidConferences-> start");
        // Works on dbConfList in place: each conference it cancels is removed from it, so later
        // steps in syncLocalAndDbConf do not match or update that conference.
        if(ListUtil.isEmpty(dbConfList))
        {
            LogUtil.i(logTag, "delInvalidConferences-> dbConfList is null.return");
            return;
        }
        if (!PermissionUtil.hasCalendarPermission()) {
            return;
        }

        // With no local events in the window, each database conference with eventSource 1 is
        // cancelled.
        if(ListUtil.isEmpty(localList))
        {
            LogUtil.i(logTag, "delInvalidConferences-> localList is null,delete all-confs which eventsource=1 in db.");
            String log = "";
            Iterator<Conference> dbConfIterator = dbConfList.iterator();
            while(dbConfIterator.hasNext())
            {
                Conference dbConf = dbConfIterator.next();
                log += "index=1,dbConf="+dbConf.toShortString();
                if(dbConf.eventSource == 1)
                {
                    // isRecurrent is cleared on the conference before it is handed to the cancel
                    // task.
                    dbConf.isRecurrent = false;

                    LogUtil.i(logTag, "delInvalidConferences-> localList is null.Cancel-conf .dbConf=%s", dbConf.toShortString());
                    new com.sellelor.uc.biz.settings.CalendarSyncTask(dbConf).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, com.sellelor.uc.biz.settings.CalendarSyncTask.CANCEL_CREATE_CONF_BY_SYNC_ACTION);

                    dbConfIterator.remove();
                }
            }
            LogUtil.i(logTag, "delInvalidConferences-> dbConf=%s", log);
            return;
        }

        LogUtil.i(logTag, "delInvalidConferences-> localList is not null.dbConfList is not null");
        Iterator<Conference> dbConfIterator = dbConfList.iterator();
        while(dbConfIterator.hasNext())
        {
            Conference dbConf = dbConfIterator.next();
            // With local events present, only eventSource 1 conferences that have an external id
            // are checked; one whose external id appears in no local event is cancelled.
            if(dbConf.eventSource != 1)
            {
                continue;
            }
            if(dbConf.hasNoExternalId())
            {
                continue;
            }
            boolean isFind = false;
            Iterator<Conference> localConfIterator = localList.iterator();
            while(localConfIterator.hasNext())
            {
                Conference localConf = localConfIterator.next();
                if(dbConf.externalId.equals(localConf.externalId))
                {
                    isFind = true;
                    break;
                }
            }
            if(!isFind)
            {
                LogUtil.i(logTag, "delInvalidConferences->a db-conf is not be found from local.Cancel-conf,dbConf=%s", dbConf.toShortString());
                dbConf.isRecurrent = false;
                new com.sellelor.uc.biz.settings.CalendarSyncTask(dbConf).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, com.sellelor.uc.biz.settings.CalendarSyncTask.CANCEL_CREATE_CONF_BY_SYNC_ACTION);
                dbConfIterator.remove();
            }
        }
        LogUtil.i(logTag, "delInvalidConferences end");

    }

    private static void setGnetConferencesSyncRelation(List<Conference> localList, List<Conference> dbConfList)
    {
        LogUtil.i(logTag, "setGnetConferencesSyncRelation-> start");
        // Needs both lists non-empty; it links app-created conferences to their calendar rows and
        // asks the settings manager for missing links on the other source.
        if(dbConfList == null || dbConfList.size() == 0)
        {
            LogUtil.i(logTag, "setGnetConferencesSyncRelation->  dbConfList is null.return");
            return;
        }
        if(localList == null || localList.size() == 0)
        {
            LogUtil.i(logTag, "setGnetConferencesSyncRelation->  localList is null.return");
            return;
        }
        if (!PermissionUtil.hasCalendarPermission()) {
            return;
        }

        Iterator<Conference> dbConfIterator = dbConfList.iterator();

        while(dbConfIterator.hasNext())
        {
            Conference dbConf = dbConfIterator.next();

            // For eventSource 0 without an external id, the local row is found by equal event id,
            // which works because inserts set the row _id to the event id.
            if(dbConf.eventSource == 0)
            {
                if(dbConf.hasNoExternalId())
                {
                    Conference matchedConf = null;
                    Iterator<Conference> localConfIterator = localList.iterator();
                    while(localConfIterator.hasNext())
                    {
                        Conference localConf = localConfIterator.next();
                        if(dbConf.eventId == localConf.eventId)
                        {
                            // The pair is removed from both lists once matched, so
                            // delInvalidConferences and syncConferenceList never see it.
                            dbConf.externalId = localConf.externalId;

                            dbConfIterator.remove();
                            localConfIterator.remove();
                            LogUtil.i(logTag, " setGnetConferencesSyncRelation-> fond conf in db,break!dbConfStr=%s,localConfStr=%s",dbConf.toShortString(), localConf.toShortString());
                            matchedConf = localConf;
                            break;
                        }

                    }
                    // The link is saved on the server only if the local row has an external id; on
                    // success it is also cached through putSyncInfo.
                    if(matchedConf != null && !matchedConf.hasNoExternalId() && dbConf.eventSource == 0)
                    {
                        LogUtil.i(logTag, " setGnetConferencesSyncRelation-> fond conf in db,requestSetExchangeSyncInfo");
                        ReturnMessage ret = AppFactory.getSettingsManager().saveExchangeSyncInfo(dbConf.eventId, matchedConf.externalId, dbConf.lastSyncDate);
                        if (ret != null && ret.isSuccess())
                        {
                            EventSyncInfo eventSyncInfo = new EventSyncInfo(dbConf.eventSource, System.currentTimeMillis(),matchedConf.externalId, dbConf.eventId, matchedConf.eventId);
                            putSyncInfo(matchedConf.externalId, eventSyncInfo);
                        }
                    }
                }
            }
            else if(dbConf.eventSource == 1 &&
                    dbConf.hasNoExternalId())
            {
                LogUtil.i(logTag, " setGnetConferencesSyncRelation->  dbConf.eventSource=1,externalId is null.dbConf=%s",dbConf.toShortString());
                // For eventSource 1 without an external id, the stored link is fetched through the
                // settings manager instead.
                AppFactory.getSettingsManager().fetchExchangeSyncInfo(dbConf);

            }

        }
        LogUtil.i(logTag, "setGnetConferencesSyncRelation end");
    }


    private static List<ConferencePart> getAttendees(long eventId)
    {
        if (!PermissionUtil.hasCalendarPermission()) {
            return new ArrayList<>();
        }
        List<ConferencePart> conferencePartList = new ArrayList<ConferencePart>();
        // Reads the attendee rows of one provider event; each becomes a partType 2 participant
        // with the email in externalValue and the name in detailName.
        Cursor cursor = contentResolver.query(Uri.parse(attendeesUri), null, CalendarContract.Attendees.EVENT_ID + " = " + eventId, null, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                ConferencePart conferencePart = new ConferencePart();
                conferencePart.partType = 2;
                conferencePart.detailName = cursor.getString(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_NAME));
                conferencePart.externalValue = cursor.getString(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_EMAIL));
                conferencePartList.add(conferencePart);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        return conferencePartList;
    }
    
    public static boolean isExchangeAccountExist(String inputName)
    {
    	LogUtil.i(logTag, "input name: "+inputName);
         Context context = MyApplication.getInstance().getApplicationContext();
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccounts();
        for (Account account : accounts)
        {
        	if(account == null){
        		LogUtil.e(logTag, "account is null");
        	}else{
	            LogUtil.i(logTag, "account type: "+account.type+", name: "+account.name);
	            // Matches only accounts of the four account types listed whose name equals
	            // inputName exactly, so a null inputName never matches.
	            if (("com.android.exchange".equals(account.type) //
	            		|| "com.google.android.gm.exchange".equals(account.type)//
	            		|| "com.samsung.android.exchange".equals(account.type)//
	            		|| "com.htc.android.mail.eas".equals(account.type))//
	            		&& account.name.equals(inputName))
	            {
	                return true;
	            }
        	}
        }
        return false;
    }

    private static String getExternalIdColumn()
    {
        // 不同厂商和系统对于exchange account 有不同的处理
        CalendarAccount bindInfo = MyApplication.getInstance().getBindInfo();
        // Returns iCalGUID for one locally bound account type and SYNC_DATA2 otherwise; both query
        // methods read it at column index 7.
        if (bindInfo != null && bindInfo.isLocalBound())
        {
            if ("com.htc.android.mail.eas".equals(bindInfo.getSourceId()))
            {
                return "iCalGUID";
            }
        }
        return CalendarContract.Events.SYNC_DATA2;
    }

    public static synchronized void syncLocalAndDbConf(long startTime, long endTime)
    {
        // Initializes lazily, then reruns initCalendarId so the bind's calendar id reflects the
        // calendars currently on the device.
        if (calendarsUri == null)
        {
            if (!initCalendar(MyApplication.getInstance().getApplicationContext()))
            {
                return;
            }
        }
        initCalendarId();
        long bindCalendarId = getBindCalendarId();
        // A bound calendar id of -1 means the bind is missing or not local; a bind-state check is
        // queued and nothing is synced.
        if(bindCalendarId == -1)
        {
            LogUtil.i(logTag , "syncLocalAndDbConf-> return bindCid =  "+bindCalendarId+",need CHECK_BIND_STATE.return");
            new com.sellelor.uc.biz.settings.CalendarSyncTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, com.sellelor.uc.biz.settings.CalendarSyncTask.CHECK_BIND_STATE);
            return;
        }

        boolean isExistAccount = isExchangeAccountExist(getBindAccountName());

        // If the bound account no longer exists on the device, the sync info cache is emptied and
        // the sync stops.
        if(!isExistAccount)
        {
            clearSyncInfo();
            LogUtil.i(logTag , "syncLocalAndDbConf-> return accountExist  not exsit  ");
            return;
        }

        ReturnMessage returnMsg = getCalendarByAccountId(startTime, endTime, bindCalendarId);

        if(returnMsg == null || !returnMsg.isSuccess())
        {
            LogUtil.i(logTag , "syncLocalAndDbConf-> getCalendarByAccountId failed.  ");
            return;
        }
        List<Conference> localList = null;

        if(returnMsg.body != null)
        {
            localList = (List<Conference>)returnMsg.body;
        }

        // Database conferences are fetched for the same window, converted to seconds, as one page
        // of up to 1000 for the current app user.
        ReturnMessage returnMsg2 = AppFactory.getDao(ConferenceDAO.class).queryConferencePage(MyApplication.getInstance().getAppUserId(), startTime / 1000, endTime / 1000, 1000, false, 0L);

        List<Conference> dbConfList = null;

        if(returnMsg2 != null && returnMsg2.isSuccess())
        {
            dbConfList = (List<Conference>)returnMsg2.body;
            LogUtil.i(logTag , "syncLocalAndDbConf-> get conf from db.size=%d",dbConfList.size());
        }

        // Order matters: duplicates by external id are merged first, then app-created conferences
        // are linked and removed from both lists, then orphaned database conferences are
        // cancelled, leaving only the rest for create or update.
        localList = mergeConferences(localList);

        setGnetConferencesSyncRelation(localList,dbConfList);

        delInvalidConferences(localList,dbConfList);

        if(ListUtil.isEmpty(localList))
        {
            LogUtil.i(logTag , "syncLocalAndDbConf-> localList is null.return");
            return;
        }

        // With no database conferences left, each local event with an external id becomes a create
        // request.
        if(ListUtil.isEmpty(dbConfList))
        {
            LogUtil.i(logTag , "syncLocalAndDbConf->dbConfList is null.all localList need request create-conf");
            createConferences(localList);
            return;
        }

        syncConferenceList(localList,dbConfList);
    }

    private static synchronized List<Conference> mergeConferences(List<Conference> conferenceList) {
        if (ListUtil.isEmpty(conferenceList)) {
            return conferenceList;
        }
        // Keeps every event without an external id and one event per external id; a later row
        // overwrites an earlier one in the map, and since rows arrive in ascending _id order the
        // highest _id wins. Example: rows 5 and 9 sharing an id keep row 9.
        Map<String, Conference> map = new HashMap<>();
        List<Conference> newConferenceList = new ArrayList<>();
        for (Conference conference : conferenceList) {
            if (!conference.hasNoExternalId()) {
                map.put(conference.externalId, conference);
            } else {
                newConferenceList.add(conference);
            }
        }
        newConferenceList.addAll(map.values());
        // The result is sorted by Conference's natural order, since HashMap values come back in no
        // set order.
        Collections.sort(newConferenceList);
        return newConferenceList;
    }

    private static synchronized void syncConferenceList(List<Conference> localList, List<Conference> dbConfList)
    {
        LogUtil.i(logTag, "syncConference-> start. ");
        if (!PermissionUtil.hasCalendarPermission()) {
            return;
        }
        // Local events without an external id are skipped; each other event is paired with at most
        // one database conference by external id.
        for (Conference conference : localList) {
            if (conference.hasNoExternalId()) {
                LogUtil.d(logTag, "syncConference-> unSync-Conf.conference.externalId is null.continue. ");
                continue;
            }
            //判定是否能在服务器中找到已同步的会议
            Iterator<Conference> item = dbConfList.iterator();
            Conference dbConf = null;
            while (item.hasNext()) {
                Conference confInDb = item.next();
                if (confInDb.hasNoExternalId()) {
                    continue;
                }
                if (conference.externalId.equals(confInDb.externalId)) {
                    LogUtil.i(logTag, "syncConference-> unSync-Conf-in-local find in dbList.localConf = %s,dbConf=%s", conference.toShortString(), confInDb.toShortString());
                    // The matched database conference is removed so no later local event can pair
                    // with it.
                    item.remove();
                    dbConf = confInDb;
                    break;
                }
            }
            // On a match the link is cached with a fresh timestamp, and modifyConf decides whether
            // an update is needed.
            if (dbConf != null) {
                //尝试修改更新
                EventSyncInfo eventSyncInfo = new EventSyncInfo(dbConf.eventSource, System.currentTimeMillis(), conference.externalId, dbConf.eventId, conference.eventId);
                putSyncInfo(conference.externalId, eventSyncInfo);
                LogUtil.i(logTag, "syncConference-> localConf find in dbList. may modify conf.");
                modifyConf(conference,dbConf);
            } else {
                LogUtil.i(logTag, "syncConference-> localConf not find in dbList.may create-conf.localConf = %s", conference.toShortString());
                //尝试建立会议
                Conference syncingConf = getSyncingConference(conference.externalId);
                // An unmatched event is queued for creation unless one with the same external id
                // is already in conferenceMap; before queuing it is marked eventSource 1 and given
                // its provider attendees.
                if (syncingConf == null) {
                    conference.eventSource = 1;
                    conference.partList = getAttendees(conference.eventId);
                    addConference(conference.externalId, conference);
                    new com.sellelor.uc.biz.settings.CalendarSyncTask(conference).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, com.sellelor.uc.biz.settings.CalendarSyncTask.CREATE_CONF_BY_SYNC_ACTION);
                } else {
                    LogUtil.i(logTag, "syncConference-> not need create-conf.calendarSyncingMap contains ExtenalId=%s", conference.externalId);
                }
            }

        }
        LogUtil.i(logTag, "syncConference-> end. ");
    }

    private static synchronized void modifyConf(Conference localConf,Conference dbConf)
    {
        LogUtil.i(logTag , "modifyConf-> localConf=%s.dbConf=%s",localConf.toShortString(),dbConf.toShortString());
        if (!PermissionUtil.hasCalendarPermission()) {
            return;
        }
        // Attendees are loaded onto the local event before the comparison.
        localConf.partList = getAttendees(localConf.eventId);
        // Only database conferences with eventSource 1 take changes from the device calendar;
        // others are left as they are.
        if(dbConf.eventSource == 1)
        {
            if(!dbConf.isSameConference(localConf))
            {
                LogUtil.i(logTag , "modifyConf->   localConf is not equals dbConf,need modify.localConf=%s,dbConf=%s",localConf.toShortString(),dbConf.toShortString());
                // Address, description, title, times and zone are copied from the local event,
                // then an update task is queued with the attendees reloaded.
                dbConf.confAddressText = localConf.confAddressText;
                dbConf.confDesc = localConf.confDesc;
                dbConf.confName = localConf.confName;
                dbConf.endTime = localConf.endTime;
                dbConf.startTime = localConf.startTime;
                dbConf.timezone = localConf.timezone;

                dbConf.eventSource = 1;
                dbConf.partList = getAttendees(localConf.eventId);
                new com.sellelor.uc.biz.settings.CalendarSyncTask(dbConf).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, com.sellelor.uc.biz.settings.CalendarSyncTask.UPDATE_CONF_BY_SYNC_ACTION);
            }
        }
    }

    private static synchronized void createConferences(List<Conference> localList)
    {
        if(ListUtil.isEmpty(localList))
        {
            return;
        }
        if (!PermissionUtil.hasCalendarPermission()) {
            return;
        }
        Iterator item = localList.iterator();
        while (item.hasNext())
        {
            Conference conference = (Conference) item.next();
            // Only a null external id is skipped here, and such entries stay in localList.
            if (conference.externalId == null)
            {
                continue;
            }
            LogUtil.i(logTag, "createConf-> create-conf.localConf=%s", conference.toShortString());
            //尝试建立会议
            Conference syncingConf = getSyncingConference(conference.externalId);
            // Same duplicate guard as in syncConferenceList: an entry in conferenceMap blocks a
            // second create for that external id.
            if (syncingConf == null)
            {
                conference.eventSource = 1;
                conference.partList = getAttendees(conference.eventId);
                addConference(conference.externalId, conference);
                new com.sellelor.uc.biz.settings.CalendarSyncTask(conference).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, com.sellelor.uc.biz.settings.CalendarSyncTask.CREATE_CONF_BY_SYNC_ACTION);
            }
            else
            {
                LogUtil.i(logTag , "createConf-> calendarSyncingMap contains ExtenalId=%s", conference.externalId);

            }
            // Each processed entry is removed from localList, whether it was queued now or was
            // already syncing.
            item.remove();
        }
    }
}
