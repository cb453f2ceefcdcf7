/*
 * Coordinates conference actions between the server-side
 * com.sellelor.uc.conf.json.ConferenceManager, the local DAO from AppFactory and the local
 * com.sellelor.uc.biz.conf.ConferenceManager. Cancel, accept, reject, create, update and forward
 * each call the server first and touch local storage only after it reports success, with forward
 * also accepting error 4051. Create and update rebuild conf.partList from the passed contacts and
 * append the current user only after the server call. Pending short-link and ucmobile scheme joins
 * are read from the app's global params, whose keys are removed once handled. Callers reach the
 * single instance through getInstance.
 */
package com.sellelor.uc.biz.conf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.uc.activity.login.task.ObtainConfInfoTask;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarSyncHelper;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfExclude;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.mq.UcacClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceManager2 implements ConferenceOperation
{
    public static final String TAG = "ConferenceManager2";

    private SparseArray<Object> sparseCache = new SparseArray<Object>();

    private int state;

    private ConferenceManager2()
    {

    }

    public static ConferenceManager2 getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder-class idiom: the JVM builds INSTANCE when getInstance first touches this class, and
     * class initialization makes that thread-safe without locking.
     */
    private static class InstanceHolder
    {
        private static ConferenceManager2 INSTANCE = new ConferenceManager2();
    }

    public ReturnMessage getInvitees()
    {
        // The body always starts with the current user, even when the share-list query fails; no
        // error code is set here.
        ReturnMessage rm = new ReturnMessage();
        int userId = MyApplication.getInstance().getAppUserId();
        List<Contacter> contacterList = new ArrayList<Contacter>(0);
        Contacter currentUser = MyApplication.getInstance().getCurrentUser();
        contacterList.add(currentUser);
        ReturnMessage result = AppFactory.getConferenceDAO().queryShareList();
        if (result.isSuccess())
        {
            List<Integer> ids = (List<Integer>)result.body;
            if (!ListUtil.isEmpty(ids))
            {
                ContacterCache contactCache = ContacterCache.getInstance();
                for (Integer id : ids)
                {
                    // The user's own id is skipped because the current user is already first; ids
                    // missing from ContacterCache are logged and left out.
                    if (id == userId)
                    {
                        continue;
                    }
                    Contacter person = contactCache.fetchContacter(id);
                    if (person != null)
                    {
                        contacterList.add(person);
                    }
                    else
                    {
                        LogUtil.d(TAG, "not foud contacter detail in db.id=%d", id);
                    }
                }
            }
        }
        rm.body = contacterList;
        return rm;
    }

    public void openConfMsg(Context context, int sharedId, long startTime, long eventId)
    {
        Intent intent = new Intent(context, ConferenceMsgActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only then.
        if (!(context instanceof Activity))
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("extra_share_id", sharedId);
        intent.putExtra("extra_event_id", eventId);
        intent.putExtra("extra_conference_start_time", startTime);
        context.startActivity(intent);
    }

    @Override
    public ReturnMessage cancelConf(int userId, int phone, Conference conf, int reserve1)
    {
        ReturnMessage result = new ReturnMessage();
        long startTime = 0L;
        // reserve1 == 1 cancels the single occurrence at conf.startTime; any other value sends
        // startTime 0 and zeroes conf.lastModifyTime on the passed object before the server call.
        if (reserve1 == 1)
        {
            startTime = conf.startTime;
        }
        else
        {
            conf.lastModifyTime = 0;
        }
        ReturnMessage cancelFlag = ConferenceManager.getInstance().cancelConference(phone, conf.confMode, conf.confMode,
                startTime, conf.eventId);
        // On server failure a new ReturnMessage carrying only the server's errorCode is returned;
        // on success the result of the local deleteConference is returned instead.
        if (!cancelFlag.isSuccess())
        {
            result.errorCode = cancelFlag.errorCode;
        }
        else
        {
            LogUtil.i(TAG, "Cancel conf: " + conf.eventId + " , " + conf.confName
                    + " success ,start delete local conf");
            return com.sellelor.uc.biz.conf.ConferenceManager.getInstance().deleteConference(phone, conf);
        }
        return result;
    }

    /**
     * 操作会议，0-拒绝；1-接受
     */
    @Override
    public ReturnMessage acceptConf(int userId, int phone, Conference conf)
    {
        ReturnMessage rm = new ReturnMessage();
        ReturnMessage rm2 = ConferenceManager.getInstance().replyConference(phone, conf.hosterId, 1, conf.eventId,
                conf.isRecurrent, 0L);
        // A non-zero phone replaces userId, so the local participant row updated to state 1 is
        // keyed by phone in that case; a server failure copies only its errorCode into the
        // returned message.
        userId = phone == 0 ? userId : phone;
        if (rm2.isSuccess())
        {
            LogUtil.i(TAG, "acceptConf success from ucc server , begin update db");
            AppFactory.getConferenceDAO().updateParticipantState(conf.eventId, userId, 1);
        }
        else
        {
            LogUtil.e(TAG, "acceptConf failed from ucc server");
            rm.errorCode = rm2.errorCode;
        }
        return rm;
    }

    @Override
    public ReturnMessage rejectConf(int userId, int phone, Conference conf)
    {
        // Same id choice as acceptConf; on success the participant state becomes 2 and, when phone
        // is 0 or less, the conference is also synced to the system calendar. The server's message
        // is returned as is and may be null, which is why it is checked.
        userId = phone == 0 ? userId : phone;
        LogUtil.i(TAG, "start reject conf: " + conf.toString());
        ReturnMessage rm = ConferenceManager.getInstance().replyConference(phone, conf.hosterId, 0, conf.eventId,
                conf.isRecurrent, 0L);
        if (rm != null && rm.isSuccess())
        {
            AppFactory.getConferenceDAO().updateParticipantState(conf.eventId, userId, 2);
            if (phone <= 0)
            {
                CalendarSyncHelper.syncConference(conf); // 同步至系统日历
            }
        }
        return rm;
    }

    /**
     * 添加会议
     */
    public ReturnMessage createConf(int userId, int phone, Conference conf,
                                    Map<Integer, Contacter> contacters, Discussion discussion, List<ExternalContact> externals, List<PhoneContacter> phones)
    {
        LogUtil.i(TAG, "createConf-> start.");
        // A non-zero phone replaces userId; currentUser must be found for that id, as its name
        // feeds the default subject and the host name.
        userId = phone == 0 ? userId : phone;
        Contacter currentUser = ContacterCache.getInstance().fetchContacter(userId);
        // conf.confName must be non-null since trim() is called; a blank name becomes the default
        // subject built from the user's name.
        if (TextUtils.isEmpty(conf.confName.trim()))
        {
            conf.confName = MyApplication.getInstance().getString(
                                R.string.add_confrence_default_subject, currentUser.name);
        }

        // partList is cleared rather than appended to, so existing participants are replaced by
        // the contacts passed in; only contacters with a positive id are kept.
        if (conf.partList == null)
        {
            conf.partList = new ArrayList<ConferencePart>();
        }
        else
        {
            conf.partList.clear();
        }
        for (Contacter part : contacters.values())
        {
            if (part.contacterId > 0)
            {
                conf.partList.add(ConferencePart.fromContacter(part));
            }
        }

        //添加外部联系人，即带号码人员
        if (externals != null && externals.size() > 0)
        {
            MyApplication app = MyApplication.getInstance();
            for (ExternalContact contact : externals)
            {
                // Only externals for which ListUtil.validateContact returns 0 are added; the rest
                // are dropped without notice.
                if (ListUtil.validateContact(app, contact.getValue()) == 0)
                {
                    conf.partList.add(ConferencePart.fromExternalContact(contact));
                }
            }
        }

        //添加手机联系人
        if (phones != null && phones.size() > 0)
        {
            for (PhoneContacter contact : phones)
            {
                // Each phone contact becomes a part whose value is a JSON string with tel and
                // email keys; a JSONException is printed and the part is still added.
                JSONObject object = new JSONObject();
                try
                {
                    object.put("tel", contact.getPhoneNumber());
                    object.put("email", contact.getEmail());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                conf.partList.add(ConferencePart.fromPhoneContacter(contact.getName(), object.toString()));
            }
        }

        // 设置周期会议信息
        if (conf.isRecurrent)
        {
            // The event length is kept while the start moves to getActualStartTime: a 9:00 to
            // 10:00 meeting has a 3600000 ms duration, so a new start S gets end S + 3600000. A
            // non-positive actual start aborts with error code 100000 before any server call.
            long duration = conf.endTime - conf.startTime;
            conf.startTime = conf.getActualStartTime();
            if (conf.startTime <= 0)
            {
                return new ReturnMessage(100000);
            }
            conf.endTime = conf.startTime + duration;
            if (conf.recurrentProperty != null)
            {
                conf.recurrentProperty.startTime = conf.startTime;
            }
            conf.recurrentFlags = 0;
        }

        ReturnMessage rm = ConferenceManager.getInstance().createConference(phone, conf);
        if (!rm.isSuccess())
        {
            LogUtil.i(TAG, "create failed ->" + conf.toString());
            return rm;
        }
        // Host fields and the creator's own part are added only after the server accepted the
        // request, then the whole conf is saved locally.
        conf.hosterId = userId;
        conf.hosterName = currentUser.name;
        conf.partList.add(ConferencePart.fromContacter(currentUser));
        rm = com.sellelor.uc.biz.conf.ConferenceManager.getInstance().saveOrUpdateConference(phone,
                conf, null);
        LogUtil.i(TAG, "createConf->create success ->" + conf.toString());
        // 返回创建结果
        return rm;
    }

    /**
     * 修改会议
     */
    public ReturnMessage updateConf(int userId, int updateFlags, Conference conf,
                                    Map<Integer, Contacter> contacters, List<ExternalContact> externals, List<PhoneContacter> phones, int updateScope)
    {
        ReturnMessage rm = null;
        // updateFlags plays the role phone has in createConf: when non-zero it replaces userId and
        // is passed to both the server call and the local save.
        userId = updateFlags == 0 ? userId : updateFlags;
        Contacter currentUser = ContacterCache.getInstance().fetchContacter(userId);
        if (TextUtils.isEmpty(conf.confName))
        {
            conf.confName = MyApplication.getInstance().getString(
                                R.string.add_confrence_default_subject, currentUser.name);
        }

        if (conf.partList == null)
        {
            conf.partList = new ArrayList<ConferencePart>();
        }
        else
        {
            conf.partList.clear();
        }
        for (Contacter contact : contacters.values())
        {
            if (contact.contacterId > 0)
            {
                conf.partList.add(ConferencePart.fromContacter(contact));
            }
        }

        /** 添加外部联系人，即带号码人员 */
        if ((externals != null) && externals.size() > 0)
        {
            MyApplication app = MyApplication.getInstance();
            for (ExternalContact contact : externals)
            {
                if (contact != null && ListUtil.validateContact(app, contact.getValue()) == 0)
                {
                    conf.partList.add(ConferencePart.fromExternalContact(contact));
                }
            }
        }

        /** 添加手机联系人 */
        if ((phones != null) && phones.size() > 0)
        {
            for (PhoneContacter contact : phones)
            {
                JSONObject object = new JSONObject();
                try
                {
                    // The contact's selected number is preferred over its default phone number.
                    if (contact.getSelectedNumber() != null)
                    {
                        object.put("tel", contact.getSelectedNumber());
                    }
                    else
                    {
                        object.put("tel", contact.getPhoneNumber());
                    }
                    object.put("email", contact.getEmail());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                conf.partList.add(ConferencePart.fromPhoneContacter(contact.getName(), object.toString()));
            }
        }

        // recurrentFlags is reset on every update. updateScope 1 detaches this occurrence into a
        // standalone conference: recurrence data is cleared and parentEventId keeps the series
        // eventId for the exclude entry built later.
        conf.recurrentFlags = 0;
        RecurrentConfExclude recurrentConfExclude = null;
        //设置周期会议的更新范围信息
        if (updateScope == 1)
        {
            conf.isRecurrent = false;
            conf.recurrentProperty = null;
            conf.reConfExcludeList = null;
            conf.recurrentTimeList = null;
            conf.parentEventId = conf.eventId;
        }
        else if (conf.isRecurrent && updateScope == 0)
        {
            // Scope 0 on a recurring conference shifts the series as in createConf, keeping its
            // duration; recurrentProperty is dereferenced without a check, so it must be non-null
            // here.
            long duration = conf.endTime - conf.startTime;
            conf.startTime = conf.getActualStartTime();
            if (conf.startTime <= 0)
            {
                return new ReturnMessage(100000);
            }
            conf.endTime = conf.startTime + duration;
            conf.recurrentProperty.startTime = conf.startTime;
        }

        rm = ConferenceManager.getInstance().updateConference(updateFlags, conf, updateScope);
        if (!rm.isSuccess())
        {
            LogUtil.i(TAG, "update fialed ->" + conf.toString());
            return rm;
        }
        // The current user's part is appended only after the server accepted the update.
        conf.partList.add(ConferencePart.fromContacter(currentUser));

        // 没有externalId时从数据库中查询原会议，复制其eventSource、externalId和lastSyncDate
        com.sellelor.uc.biz.conf.Conference target = null;
        if (conf.externalId == null || conf.externalId.length() == 0)
        {
            // The lookup uses eventId with lastModifyTime; if it fails or finds nothing, the three
            // sync fields stay as they are.
            rm = AppFactory.getConferenceDAO().queryConference(conf.eventId, conf.lastModifyTime);
            if (rm != null && rm.isSuccess())
            {
                target = (com.sellelor.uc.biz.conf.Conference)rm.body;
            }
        }
        if (target != null)
        {
            conf.eventSource = target.eventSource;
            conf.externalId = target.externalId;
            conf.lastSyncDate = target.lastSyncDate;
        }

        // A detached occurrence passes an exclude entry built from the series id and
        // lastModifyTime to the local save; a cancelled recurring series updated as a whole drops
        // its exclude list instead.
        if (updateScope == 1)
        {
            recurrentConfExclude = new RecurrentConfExclude(conf.parentEventId, conf.lastModifyTime);
        }
        else if (conf.isRecurrent && updateScope == 0 && conf
                 .isRecurrentCancelled())
        {
            conf.reConfExcludeList = null;
        }
        rm = com.sellelor.uc.biz.conf.ConferenceManager.getInstance().saveOrUpdateConference(updateFlags, conf, recurrentConfExclude);
        LogUtil.i(TAG, "update success ->" + conf.toString());
        // On success the body becomes the edited conf object.
        if (rm != null && rm.isSuccess())
        {
            rm.body = conf;
        }
        return rm;
    }

    public Conference getConferenceFromLocal(int hosterId, long eventId)
    {
        // A non-positive hosterId returns null without querying; a failed query also gives null.
        if (hosterId <= 0)
        {
            LogUtil.e(TAG, "getConferenceFromLocal->param of confID less or equal than 0");
            return null;
        }
        ReturnMessage rm = AppFactory.getConferenceDAO().queryConference(hosterId, eventId);
        if (rm.isSuccess())
        {
            return (Conference) rm.body;
        }
        return null;
    }

    /**
     * 查询指定会议信息
     */
    public ReturnMessage getConf(long eventId, long startTime, String reserve1)
    {
        ReturnMessage rm = AppFactory.getConferenceDAO().queryConference(eventId, startTime);
        LogUtil.i(TAG, " getConf->Query from DAO ret: " + rm.errorCode);
        return rm;
    }

    /**
     * 转发会议
     */
    public ReturnMessage forwardConf(int userId, int phone, List<Object> attends, Conference conf,
                                     int dealType,
                                     boolean isShowErrTips)
    {
        // Attendees are converted by runtime type: ExternalContact keeps its own type and value,
        // Contacter becomes type 1 unless it is the acting user (phone when positive, else
        // userId), PhoneContacter becomes type 3, and any other object is skipped.
        List<ConferencePart> safeAttendList = new ArrayList<ConferencePart>(attends.size());
        LogUtil.i(TAG, "forward size: " + attends.size());
        userId = phone > 0 ? phone : userId;
        for (int i = 0; i < attends.size(); i++)
        {
            Object obj = attends.get(i);
            ConferencePart attend = new ConferencePart();
            if (obj instanceof ExternalContact)
            {
                ExternalContact contact = (ExternalContact) obj;
                attend.partType = contact.getType();
                attend.externalValue = contact.getValue();
                safeAttendList.add(attend);
            }
            else if (obj instanceof Contacter)
            {
                Contacter part = (Contacter) obj;
                if (part.contacterId != userId)
                {
                    attend.partType = 1;
                    attend.userId = part.contacterId;
                    attend.nickname = part.name;
                    safeAttendList.add(attend);
                }
            }
            else if (obj instanceof PhoneContacter)
            {
                attend.partType = 3;
                attend.phoneContacter = (PhoneContacter) obj;
                safeAttendList.add(attend);
            }
        }
        LogUtil.i(TAG, "parts size: " + safeAttendList.size());
        ReturnMessage result;

        long startTime = 0;
        // dealType 1 forwards only the occurrence starting at conf.startTime; otherwise startTime
        // stays 0.
        if (dealType == 1)
        {
            startTime = conf.startTime;
        }

        long parentEventId = conf.eventId;
        result = ConferenceManager.getInstance().forwardConference(2, phone, safeAttendList, 1,
                                         startTime, conf.eventId, conf.isRecurrent, conf, isShowErrTips);
        // Error 4051 is handled like success for the local update, yet the server result with that
        // code is still returned.
        if (result.isSuccess() || result.errorCode == 4051)
        {
            /** 转发仅此一次时向数据库中添加新的会议记录 */
            if (dealType == 1)
            {
                // Forwarding one occurrence saves it as a new standalone record: recurrence data
                // is cleared, parentEventId keeps the series id, the forwarded parts are appended
                // to partList (which must be non-null) and an exclude entry for the series at that
                // start time is passed along.
                conf.lastModifyTime = 0L;
                conf.isRecurrent = false;
                conf.recurrentProperty = null;
                conf.reConfExcludeList = null;
                conf.recurrentTimeList = null;
                conf.parentEventId = parentEventId;
                conf.partList.addAll(safeAttendList);
                RecurrentConfExclude excludeConf = new RecurrentConfExclude(parentEventId,
                        startTime);
                com.sellelor.uc.biz.conf.ConferenceManager.getInstance().saveOrUpdateConference(phone,
                        conf, excludeConf);
            }
            else
            {
                // Otherwise only the stored part list for conf.confId at conf.startTime is updated
                // with the forwarded parts.
                AppFactory.getConferenceDAO().saveOrUpdateConfPartList(conf.confId, conf.startTime, safeAttendList);
            }
        }
        return result;
    }

    /**
     * state is written under the instance lock.
     */
    public synchronized void setState(int state)
    {
        this.state = state;
    }

    public void cleanExpiredConfs()
    {
        ReturnMessage result = AppFactory.getConferenceDAO().queryLatestTime();
        if (result.isSuccess())
        {
            // The body is unboxed from Long, so a successful result must carry a value. Example: a
            // stored latest time of 5000 with a connected time of 4000 is reset to 3999; a stored
            // time at or below the connected time is left alone.
            long time = (Long) result.body;
            long currentTime = UcacClient.getConnectedTime();
            if (time <= currentTime)
            {
                return;
            }
            AppFactory.getConferenceDAO().resetLatestTime(currentTime - 1);
        }
    }

    /**
     * This and the next five methods forward straight to the server-side ConferenceManager without
     * touching the local DAO.
     */
    public ReturnMessage queryConfList(int uid, long reserve, int offset, int countNum)
    {
        return ConferenceManager.getInstance().queryConferenceList(uid, reserve, offset, countNum);
    }

    public ReturnMessage queryConfByKey(String searchToken, String reqToken, String keys)
    {
        return ConferenceManager.getInstance().queryConferenceByKey(searchToken, reqToken, keys);
    }

    public ReturnMessage saveConfParts(String searchToken, List<PartyInfo> parts, String reqToken)
    {
        return ConferenceManager.getInstance().saveConferenceParts(searchToken, parts, reqToken);
    }

    public ReturnMessage deleteConfs(String searchToken, String[] keys)
    {
        return ConferenceManager.getInstance().deleteConferences(searchToken, keys);
    }

    public ReturnMessage queryConfSummary(long eventId, long lastAskTime)
    {
        LogUtil.i(TAG, "query conf summary eventId = %d", eventId);
        return ConferenceManager.getInstance().queryConferenceSummary(eventId, lastAskTime);
    }

    public ReturnMessage queryConf(long eventId)
    {
        return ConferenceManager.getInstance().queryConference(eventId);
    }

    public boolean isInConfList(int hosterId)
    {
        // True only when the local share-list query succeeds and its ids include hosterId; the int
        // is boxed so contains compares Integer values.
        ReturnMessage result = AppFactory.getConferenceDAO().queryShareList();
        if (result.isSuccess())
        {
            List<Integer> hosterIds = (List<Integer>) result.body;
            return hosterIds.contains(hosterId);
        }
        return false;
    }

    /**
     * 处理会议短链入会结果
     */
    public void handleConfShortLink(final Context context)
    {
        // 如果有微信短链信息直接认为是通过微信打开
        if (MyApplication.getInstance().getGlobalParams()
                .containsKey("global_short_link_source"))
        {
            // Returning here leaves global_short_link and its key in the params.
            LogUtil.i(TAG, "handleConfShortLink with wechat link");
            return;
        }
        Boolean needCheck = MyApplication.getInstance().getGlobalParams()
                .getAsBoolean("global_short_link");
        // Runs only when global_short_link is true; an empty key returns early and also leaves the
        // flag set.
        if (needCheck != null && needCheck)
        {
            String key = MyApplication.getInstance().getGlobalParams()
                    .getAsString("global_short_link_key");
            Integer keyEnv = MyApplication.getInstance().getGlobalParams()
                    .getAsInteger("global_short_link_key_evn");
            if (TextUtils.isEmpty(key))
            {
                return;
            }

            // The task runs on the common pool and reports through onFinish; the three short-link
            // keys are removed right after it starts, not when it finishes.
            ObtainConfInfoTask task = new ObtainConfInfoTask(key, keyEnv, new FinishCallback()
            {
                @Override
                public void onFinish(Object object)
                {
                    ReturnMessage result = (ReturnMessage) object;
                    handleResult(result);
                }

                public void handleResult(ReturnMessage result)
                {
                    // A successful result with a null body does nothing; a failed one shows the
                    // check-join-link toast.
                    if (result.isSuccess())
                    {
                        ConfJoinInfo joinInfo = (ConfJoinInfo) result.body;
                        if (joinInfo != null)
                        {
                            LogUtil.i(TAG, "ObtainConfInfoBean -->" + joinInfo.toString());
                            int confId = 0;
                            try
                            {
                                // A conferenceId that does not parse as an int leaves confId at 0,
                                // and the join is still attempted.
                                confId = Integer.valueOf(joinInfo.conferenceId);
                            }
                            catch (Exception e)
                            {
                                // pass
                            }
                            JoinConfUtil.joinConfFromInnerLib(context, confId, joinInfo.userId,
                                                              joinInfo.userName, 0, joinInfo.pcode, "", true, joinInfo.email, null);
                        }
                    }
                    else
                    {
                        DialogHelper
                        .showToastWithContext(
                            context.getString(R.string.uc_conf_check_join_meeting_link),
                            context, true);
                    }
                }
            });
            task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            MyApplication.getInstance().getGlobalParams().remove("global_short_link");
            MyApplication.getInstance().getGlobalParams().remove("global_short_link_key");
            MyApplication.getInstance().getGlobalParams()
            .remove("global_short_link_key_evn");
        }
    }

    /**
     * 处理ucmobile://scheme的入口入会
     */
    public void handleUcMobileScheme(Context context)
    {
        Boolean needCheck = MyApplication.getInstance().getGlobalParams()
                .getAsBoolean("global_ucmobile_launch");
        if (needCheck != null && needCheck)
        {
            String schemeUri = MyApplication.getInstance().getGlobalParams()
                    .getAsString("global_ucmobile_launch_uri");
            if (TextUtils.isEmpty(schemeUri))
            {
                return;
            }
            Uri uri = Uri.parse(schemeUri);
            LogUtil.i(TAG, "scheme uri: " + uri.toString());
            // 首先需要过滤掉微信短链的连接
            String gotoInfo = uri.getQueryParameter("goto");
            // A link with s=true returns before the launch keys are removed, so they stay in the
            // params.
            boolean isWechat = uri.getBooleanQueryParameter("s", false);
            if (isWechat)
            {
                LogUtil.i(TAG, "handleUCmobileScheme with wechat link");
                return;
            }
            if ("conferenceInfo".equals(gotoInfo))
            {
                try
                {
                    // Integer.valueOf throws on a missing or non-numeric conferenceId or wuserId;
                    // the catch logs it and no join happens. An absent wuserId becomes 0.
                    int confId = Integer.valueOf(uri.getQueryParameter("conferenceId"));
                    String pcode = uri.getQueryParameter("pcode");
                    String userName = uri.getQueryParameter("uname");
                    String wemailStr = uri.getQueryParameter("wemail");
                    String wuserIdStr = uri.getQueryParameter("wuserId");
                    int wuserId = !StringUtil2.isEmpty(wuserIdStr) ? Integer.valueOf(wuserIdStr) : 0;
                    JoinConfUtil.joinConfFromInnerLib(context, confId, wuserId, userName, 0, pcode,
                                                      "", true, wemailStr, null);
                }
                catch (Exception e)
                {
                    LogUtil.e(TAG, "handleUCmobileScheme parse param exception: " + e);
                }
            }
            // The launch flag and URI are cleared whether or not goto was conferenceInfo, so each
            // scheme launch is handled once.
            MyApplication.getInstance().getGlobalParams()
            .remove("global_ucmobile_launch");
            MyApplication.getInstance().getGlobalParams()
            .remove("global_ucmobile_launch_uri");
        }
    }
}
