/*
 * Runs conference operations off the UI thread and reports each outcome to one conference event
 * listener. Every public request method starts a ConferenceTask on the common thread pool, giving
 * it a task-type constant and the current call id, then returns that id and advances the shared
 * counter. The caller uses that id to match later callbacks to its request. In doInBackground the
 * task switches on its type to a private worker, which returns a ReturnMessage. Depending on the
 * operation, that worker sends an HTTP request through the request packer and response parser,
 * reads or writes the ConferenceDAO, or does both. onPostExecute switches on the same type to a
 * handle*Result method, which turns the message into a success or error callback on the listener.
 */
package com.sellelor.uc.core.serviceImp;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.Interfaces.event.IConferenceEvent;
import com.sellelor.uc.Interfaces.service.IConferenceService;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ConferenceDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.ConfSummInfo;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.core.UCService;
import com.sellelor.uc.rest.HttpManager;
import com.sellelor.uc.rest.RequestPacker;
import com.sellelor.uc.rest.ResponseParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import net.fortuna.ical4j.data.ParserException;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state in instance fields. The helpers (DAO, HTTP manager, packer, parser,
 * executor, listener) are fetched once when an instance is built. Everything that belongs to a
 * single request travels through the ConferenceTask argument array and the ReturnMessage that the
 * worker returns.
 */
public class ConferenceService implements IConferenceService {

    /**
     * Log tag shared by every LogUtil call in this class.
     */
    private static final String TAG = ConferenceService.class.getSimpleName();

    /**
     * get conference list for user or shared user from server
     */
    private static final int GET_CONFERENCE_LIST_FROM_SERVER = 0;

    /**
     * get shared user list from server
     */
    private static final int GET_SHARED_CONFERENCE_LIST_FROM_SERVER = 1;

    /**
     * get conference list for user or shared user from local database
     */
    private static final int GET_CONFERENCE_LIST_FROM_LOCAL = 2;

    /**
     * get shared user list for user from local database
     */
    private static final int GET_SHARED_CONFERENCE_LIST_FROM_LOCAL = 3;

    /**
     * create conference
     */
    private static final int CREATE_CONFERENCE = 4;

    /**
     * update conference information
     */
    private static final int UPDATE_CONFERENCE = 5;

    /**
     * forward conference to other contacters
     */
    private static final int FORWARD_CONFERENCE = 6;

    /**
     * join conference
     */
    private static final int JOIN_CONFERENCE = 7;

    /**
     * accept conference invitation
     */
    private static final int ACCEPT_CONFERENCE = 8;

    /**
     * reject conference invitation
     */
    private static final int REJECT_CONFERENCE = 9;

    /**
     * cancel conference
     */
    private static final int CANCEL_CONFERENCE = 10;

    /**
     * delete conference
     */
    private static final int DELETE_CONFERENCE = 11;

    /**
     * get reservation conference summary list from server.
     */
    private static final int GET_SUMMARY_LIST_BY_CONF_ID = 12;

    /**
     * view reservation conference summary information.
     */
    private static final int GET_CONFERENCE_SUMMARY_INFO = 13;

    /**
     * get conference list by crmgroup or discussionGrp id.
     */
    private static final int GET_CONFERENCE_LIST_BY_GROUP_ID = 14;

    /**
     * get access phone num from server.
     */
    private static final int GET_ACCESS_NUM = 15;

    /**
     * get conference detail from server
     */
    private static final int GET_CONFERENCE_DETAIL_FROM_SERVER = 16;

    /*
     * join instant conference
     */
    private static final int JOIN_INSTANT_CONFERENCE = 17;

    /*
     * create instant conference
     */
    private static final int CREATE_INSTANT_CONFERENCE = 18;

    /**
     * Call id counter shared by every instance because it is static. Each request method hands the
     * current value to the new task and then post-increments it, so the returned id is the one the
     * task reports with. For example, with a counter of 5 the task gets 5, the method returns 5,
     * and the counter becomes 6.
     */
    private static int mCallId = 0;
    /**
     * Holds the conference-related local data: conference lists, share lists, participants and
     * invite states. Contact lookups in updateConf go to a separate contacter DAO instead.
     */
    private ConferenceDAO mConferenceDAO = AppFactory.getConferenceDAO();
    private HttpManager httpMgr = HttpManager.getInstance();
    private ResponseParser respParser = new ResponseParser();
    private RequestPacker reqPacker = new RequestPacker();
    /**
     * Tasks are started with executeOnExecutor on this pool, instead of through AsyncTask's
     * default executor.
     */
    private Executor mExecutor = ThreadPools.COMMON_THREAD_POOL;
    /**
     * Read once when the service is constructed. A listener set on UCService afterwards is not
     * seen by this instance, because the field is never refreshed.
     */
    private IConferenceEvent mConferenceEventListener = UCService.getInstance().getConferenceEventListener();

    public ConferenceService() {
    }

    @Override
    public int getConferenceList(int userId, int sharedUserId, int sourceType, long startTime) {
        if (sourceType == 0) {
            // The argument order (userId, sharedUserId, startTime) must match the casts in
            // doInBackground and the length check in handleConferenceListResult. startTime is
            // boxed as a Long here, which the (long) cast requires.
            new ConferenceTask(GET_CONFERENCE_LIST_FROM_SERVER, mCallId).executeOnExecutor(mExecutor, userId, sharedUserId, startTime);
        } else if (sourceType == 1) {
            // Only two arguments are passed here. handleConferenceListResult relies on that count
            // to treat the request as having no shared user.
            new ConferenceTask(GET_CONFERENCE_LIST_FROM_LOCAL, mCallId).executeOnExecutor(mExecutor, userId, startTime);
        }

        return mCallId++;
    }

    @Override
    public int getSharedUserList(int sourceType) {
        if (sourceType == 0) {
            new ConferenceTask(GET_SHARED_CONFERENCE_LIST_FROM_SERVER, mCallId).executeOnExecutor(mExecutor);
        } else if (sourceType == 1) {
            new ConferenceTask(GET_SHARED_CONFERENCE_LIST_FROM_LOCAL, mCallId).executeOnExecutor(mExecutor);
        }

        return mCallId++;
    }

    @Override
    public int createConference(int userId, int sharedUserId, Conference conference, Map<Integer, Contacter> selectedContacts, Discussion relatedDiscussion,
                                List<ExternalContact> customParticipants) {
        new ConferenceTask(CREATE_CONFERENCE, mCallId).executeOnExecutor(mExecutor, userId, sharedUserId, conference, selectedContacts, relatedDiscussion,
                                                                         customParticipants);
        return mCallId++;
    }

    @Override
    public int updateConference(int userId, int sharedUserId, Conference conference, Map<Integer, Contacter> selectedContacts, Discussion relatedDiscussion,
                                List<ExternalContact> customParticipants) {
        new ConferenceTask(UPDATE_CONFERENCE, mCallId).executeOnExecutor(mExecutor, userId, sharedUserId, conference, selectedContacts, relatedDiscussion,
                                                                         customParticipants);
        return mCallId++;
    }

    @Override
    public ReturnMessage getConference(int confId, long startTime) {
        return null;
    }

    @Override
    public ReturnMessage getConferenceParticipants(int confId, long startTime) {
        return null;
    }

    @Override
    public int getConferenceParticipantsFromUcc(int confId, int status) {
        return mCallId++;
    }

    @Override
    public int forwardConference(int userId, int sharedUserId, List<Contacter> forwardTo, Conference conference) {
        new ConferenceTask(FORWARD_CONFERENCE, mCallId).executeOnExecutor(mExecutor, userId, sharedUserId, forwardTo, conference);
        return mCallId++;
    }

    @Override
    public int joinConference(String userId, String confPwd, String showName, String url, String domain, int tempConfId, int tempUserId, int confId) {
        new ConferenceTask(JOIN_CONFERENCE, mCallId).executeOnExecutor(mExecutor, userId, confPwd, showName, url, domain, tempConfId, tempUserId, confId);
        return mCallId++;
    }

    @Override
    public int getConferenceDetailFromServer(int sharedUserId, int startTime, int endTime, int confId, boolean isRecurrent) {
        new ConferenceTask(GET_CONFERENCE_DETAIL_FROM_SERVER, mCallId).executeOnExecutor(mExecutor, sharedUserId, startTime, endTime, confId, isRecurrent);
        return mCallId++;
    }

    @Override
    public int acceptConference(int userId, int sharedUserId, Conference conference) {
        new ConferenceTask(ACCEPT_CONFERENCE, mCallId).executeOnExecutor(mExecutor, userId, sharedUserId, conference);
        return mCallId++;
    }

    @Override
    public int rejectConference(int userId, int sharedUserId, Conference conference) {
        new ConferenceTask(REJECT_CONFERENCE, mCallId).executeOnExecutor(mExecutor, userId, sharedUserId, conference);
        return mCallId++;
    }

    @Override
    public int cancelConference(int userId, int sharedUserId, Conference conference) {
        new ConferenceTask(CANCEL_CONFERENCE, mCallId).executeOnExecutor(mExecutor, userId, sharedUserId, conference);
        return mCallId++;
    }

    @Override
    public int deleteConference(int userId, int sharedUserId, Conference conference) {
        new ConferenceTask(DELETE_CONFERENCE, mCallId).executeOnExecutor(mExecutor, userId, sharedUserId, conference);
        return mCallId++;
    }

    @Override
    public void clearCache() {
    }

    /**
     * Serves both list sources. The server task passes three arguments (userId, sharedUserId,
     * startTime) and the local task passes two (userId, startTime). The argument count therefore
     * decides whether params[1] is a shared user id. For a local read sharedUserId stays 0, and
     * every conference is reported under userId. Each conference triggers OnConferenceAdded before
     * the whole list goes to OnConferenceListReceived.
     */
    private void handleConferenceListResult(int callId, ReturnMessage message, Object... params) {
        if (message.isSuccess()) {
            int userId = (int) params[0];
            int sharedUserId = 0;
            if (params.length == 3) {
                sharedUserId = (int) params[1];
            }

            // On the server path the body is always a list, empty when the reply held no
            // conferences, so this loop simply runs zero times in that case.
            List<Conference> confList = (List<Conference>) message.body;
            Conference tmpConf;
            for (Iterator<Conference> iter = confList.iterator(); iter.hasNext(); ) {
                tmpConf = iter.next();
                // The owner id is the shared user when positive, otherwise userId. For example,
                // userId 7 with sharedUserId 12 reports each conference under 12; with
                // sharedUserId 0 it reports under 7.
                mConferenceEventListener.OnConferenceAdded(sharedUserId > 0 ? sharedUserId : userId, tmpConf);
            }

            mConferenceEventListener.OnConferenceListReceived(callId, confList);
        } else {
            mConferenceEventListener.OnConferenceCallError(callId, message.errorCode, message.errorMessage);
        }
    }

    private void handleSharedUserListResult(int callId, ReturnMessage message) {
        if (message.isSuccess()) {
            // A successful reply with a null list produces no callback at all, neither a list nor
            // an error.
            List<Integer> sharedUserLsit = (List<Integer>) message.body;
            if (sharedUserLsit != null) {
                mConferenceEventListener.OnSharedUserListReceived(callId, sharedUserLsit);
            }
        } else {
            mConferenceEventListener.OnConferenceCallError(callId, message.errorCode, message.errorMessage);
        }
    }

    private void handleCreateConferenceResult(int callId, ReturnMessage message, Object... params) {
        if (message.isSuccess()) {
            Conference newConf = (Conference) message.body;
            // params[1] is the sharedUserId passed to createConference, so the callback carries 0
            // when the user acted for themselves. The body is the same Conference object the
            // caller supplied, now filled by the worker.
            mConferenceEventListener.OnConferenceCreated(callId, (int) params[1], newConf);
        } else {
            mConferenceEventListener.OnConferenceCallError(callId, message.errorCode, message.errorMessage);
        }
    }

    private void handleUpdateConferenceResult(int callId, ReturnMessage message, Object... params) {
        if (message.isSuccess()) {
            Conference newConf = (Conference) message.body;
            // params[1] is the sharedUserId from updateConference. The body is the caller's
            // conference after its participant list was rebuilt and the host appended.
            mConferenceEventListener.OnConferenceUpdated(callId, (int) params[1], newConf);
        } else {
            mConferenceEventListener.OnConferenceCallError(callId, message.errorCode, message.errorMessage);
        }
    }

    private void handleForwardConferenceResult(int callId, ReturnMessage message, Object... params) {
        if (message.isSuccess()) {
            // A forward success carries no data, only the call id.
            mConferenceEventListener.OnConferenceForwarded(callId);
        } else {
            mConferenceEventListener.OnConferenceCallError(callId, message.errorCode, message.errorMessage);
        }
    }

    private void handleJoinConferenceResult(int callId, ReturnMessage message) {
        if (message.isSuccess()) {
            mConferenceEventListener.OnConferenceJoined(callId);
        } else {
            mConferenceEventListener.OnConferenceCallError(callId, message.errorCode, message.errorMessage);
        }
    }

    private void handleAcceptConferenceResult(int callId, ReturnMessage message, Object... params) {
        if (message.isSuccess()) {
            Conference conf = (Conference) message.body;
            // conf is the object acceptConf set as body, which is the one the caller passed in.
            // params[0] is the userId from acceptConference.
            mConferenceEventListener.OnConferenceAccepted(callId, conf.confId, (int) params[0]);
        } else {
            mConferenceEventListener.OnConferenceCallError(callId, message.errorCode, message.errorMessage);
        }
    }

    private void handleRejectConferenceResult(int callId, ReturnMessage message, Object... params) {
        if (message.isSuccess()) {
            Conference conf = (Conference) message.body;
            // Same shape as the accept handler. params[0] is the userId from rejectConference, and
            // conf is the caller's conference set as body by rejectConf.
            mConferenceEventListener.OnConferenceRejected(callId, conf.confId, (int) params[0]);
        } else {
            mConferenceEventListener.OnConferenceCallError(callId, message.errorCode, message.errorMessage);
        }
    }

    private void handleCancelConferenceResult(int callId, ReturnMessage message, Object... params) {
        if (message.isSuccess()) {
            Conference conf = (Conference) message.body;
            // conf is the caller's conference as cancelConf left it, so its startTime may already
            // be 0 for a non-recurrent conference.
            mConferenceEventListener.OnConferenceCanceled(callId, conf.confId, (int) params[0]);
        } else {
            mConferenceEventListener.OnConferenceCallError(callId, message.errorCode, message.errorMessage);
        }
    }

    private void handleDeleteConferenceResult(int callId, ReturnMessage message) {
        if (message.isSuccess()) {
            Conference conf = (Conference) message.body;
            // The body is the conference that deleteConf sets only after the DAO reports success.
            mConferenceEventListener.OnConferenceDeleted(callId, conf.confId);
        } else {
            mConferenceEventListener.OnConferenceCallError(callId, message.errorCode, message.errorMessage);
        }
    }

    private void handleGetSummayListByConfIdResult(int callId, ReturnMessage message) {
        if (message.isSuccess()) {
            List<ConfSummary> csList = (List<ConfSummary>) message.body;
            // Forwards the parsed summary list unchanged; no local storage happens for summaries.
            mConferenceEventListener.OnSummaryListForConferenceReceived(callId, csList);
        } else {
            mConferenceEventListener.OnConferenceCallError(callId, message.errorCode, message.errorMessage);
        }
    }

    private void handleGetConferenceListByGroupIdResult(int callId, ReturnMessage message) {
        if (message.isSuccess()) {
            List<Conference> csList = (List<Conference>) message.body;
            // The group conference list comes straight from the server reply and is not saved
            // locally.
            mConferenceEventListener.OnConferenceListForGroupReceived(callId, csList);
        } else {
            mConferenceEventListener.OnConferenceCallError(callId, message.errorCode, message.errorMessage);
        }
    }

    private void handleGetConferenceSummaryInfoResult(int callId, ReturnMessage message) {
        if (message.isSuccess()) {
            ConfSummInfo csInfo = (ConfSummInfo) message.body;
            // A single summary record parsed from the view reply.
            mConferenceEventListener.OnConferenceSummaryInfoReceived(callId, csInfo);
        } else {
            mConferenceEventListener.OnConferenceCallError(callId, message.errorCode, message.errorMessage);
        }
    }

    private void handleGetConferenceDetailFromServerResult(int callId, ReturnMessage message) {
        if (message.isSuccess()) {
            List<Conference> csInfo = (List<Conference>) message.body;
            // By the time this runs, getConfDetailFromServer has already saved a non-empty list to
            // the database on the worker thread.
            mConferenceEventListener.OnConferenceDetailReceived(callId, csInfo);
        } else {
            mConferenceEventListener.OnConferenceCallError(callId, message.errorCode, message.errorMessage);
        }
    }

    /**
     * Wraps the nine-argument overload with fixed paging values: endTime 0, offset 0, limit 12 and
     * direction 3. It passes save=true to the parser only when no shared user is set, and it also
     * saves a non-empty list itself under the owner id. The body starts as an empty list, so a
     * successful call with no conferences still returns a list rather than null.
     */
    private ReturnMessage getConferenceListFromServer(int userId, int sharedUserId, long startTime) {
        ReturnMessage rm = new ReturnMessage();
        rm.body = new ArrayList<Conference>();

        long conferenceQryTimeStamp = startTime;
        // if caller set no start time, query conferences from today on.
        if (startTime <= 0) {
            conferenceQryTimeStamp = DateUtil.getToday00Time();
        }
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        ReturnMessage rm2 = getConferenceListFromServer(userId, sessionId, sharedUserId, conferenceQryTimeStamp, 0, 0, 12, 3, sharedUserId == 0);
        if (rm2.isSuccess()) {
            LogUtil.i(TAG, "getConferenceListFromServer success");
            List<Conference> confList = (List<Conference>) rm2.body;
            if (confList != null && confList.size() > 0) {
                // The list is stored under the shared user when one is set, otherwise under
                // userId. An empty reply leaves local data untouched.
                mConferenceDAO.saveOrUpdateConferenceList(false, sharedUserId == 0 ? userId : sharedUserId, confList.toArray(new Conference[confList.size()]));
                rm.body = confList;
            } else {
                LogUtil.i(TAG, "No more Conferences for " + userId);
            }
        } else {
            // On failure the error code and message are copied across, while the body stays the
            // empty list set above.
            LogUtil.e(TAG, "getConferenceListFromServer failed");
            rm.errorCode = rm2.errorCode;
            rm.errorMessage = rm2.errorMessage;
        }

        return rm;
    }

    /**
     * query the conference list of the user from local database.
     */
    private ReturnMessage getConferenceListFromLocal(int userId, long startTime) {
        ReturnMessage rm = new ReturnMessage();
        long confListQryTimeStamp = startTime;
        // A non-positive start time falls back to the start of today, the same rule the server
        // path applies.
        if (startTime <= 0) {
            confListQryTimeStamp = DateUtil.getToday00Time();
        }

        LogUtil.i(TAG, "getConferenceListFromLocal get " + userId + "'s confList,startTime is" + confListQryTimeStamp);

        // Reads with the same limit of 12 that the server query uses. The two boolean flags and
        // the zero values are passed through to the DAO as fixed arguments.
        ReturnMessage rm2 = mConferenceDAO.queryConferenceList(true, true, userId, confListQryTimeStamp, 0, 0, 12);
        if (rm2.isSuccess()) {
            rm.body = rm2.body;
        } else {
            rm.errorCode = rm2.errorCode;
            rm.errorMessage = rm2.errorMessage;
        }

        return rm;
    }

    /**
     * Sends one list request and maps the reply to a ReturnMessage. When the reply code passes
     * isSuccess, the whole JSON goes to parseConfListResponse with the owner id, and that parser's
     * message replaces rm entirely, error fields included. A failing code goes through
     * ErrorHandler.normalizeErrorCode. A null reply gives 173, a JSON error 174, and an iCalendar
     * ParserException 179. Exceptions of any other type are not caught here.
     */
    private ReturnMessage getConferenceListFromServer(int userId, String sessionId, int sharedUserId, long startTime, long endTime, int offset,
                                                      int limit, int direction, boolean save) {
        ReturnMessage rm = new ReturnMessage();
        String finalUrl = Constants.buildUniformUrl("/conference/getConferenceList", false);

        try {
            HttpUriRequest request = httpMgr.getHttpPost(finalUrl, reqPacker.packRequestConfListParam(sharedUserId, startTime, endTime, offset, limit,
                                                                                                      direction));
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                // getInt throws JSONException when the reply has no code, which ends in the 174
                // branch.
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    // The shared user's id is used when one is set, so parsed conferences are
                    // attributed to the list being viewed.
                    int toUserId = sharedUserId == 0 ? userId : sharedUserId;
                    rm = respParser.parseConfListResponse(toUserId, jsonObj, save);
                } else {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                    rm.errorMessage = "Http call error.";
                }
            } else {
                LogUtil.e(TAG, "getConferenceList->response of jsonObj is null!");
                rm.errorCode = 173;
                rm.errorMessage = "response of jsonObj is null.";
            }
        } catch (JSONException e) {
            rm.errorCode = 174;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "getConferenceList->json exception", e.getMessage());
        } catch (ParserException e) {
            rm.errorCode = 179;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "getConferenceList->ICalendar parse exception", e.getMessage());
        }

        return rm;
    }

    // request share list from ucc
    private ReturnMessage getSharedUserListFromServer() {
        ReturnMessage rm = new ReturnMessage();
        MyApplication.getInstance().getAppUserId();
        MyApplication.getInstance().getLoginSessionID();

        String finalUrl = Constants.buildUniformUrl("/conference/getShareList", false);
        try {
            HttpUriRequest request = httpMgr.getHttpPost(finalUrl, reqPacker.packGetShareListParams());
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);

            if (jsonObj != null) {
                try {
                    rm.errorCode = jsonObj.getInt("code");
                    if (rm.isSuccess()) {
                        // parse response
                        List<Integer> sharedUserList = respParser.parseShareListResponse(jsonObj);
                        rm.body = sharedUserList;
                        // save shared list to db.
                        mConferenceDAO.saveShareList(sharedUserList);
                    }
                } catch (JSONException e) {
                    rm.errorCode = 174;
                    rm.errorMessage = e.getMessage();
                    LogUtil.e(TAG, "requestShareList->json exception", e);
                }
            } else {
                LogUtil.e(TAG, "requestShareList->response of jsonObj is null!");
                rm.errorCode = 173;
                rm.errorMessage = "getSharedUserListFromServer --> response of jsonObj is null";
            }
        } catch (JSONException e1) {
            rm.errorCode = 174;
            rm.errorMessage = e1.getMessage();
            LogUtil.e(TAG, "requestShareList -> pack params error");
        }

        return rm;
    }

    /**
     * Copies the DAO result's body or error into a fresh message. This path does no network work
     * and no saving.
     */
    private ReturnMessage getSharedUserListFromLocal() {
        ReturnMessage rm = new ReturnMessage();
        // get shared list from local database
        ReturnMessage rm2 = mConferenceDAO.queryShareList();
        if (rm2.isSuccess()) {
            rm.body = rm2.body;
        } else {
            rm.errorCode = rm2.errorCode;
            rm.errorMessage = rm2.errorMessage;
        }
        return rm;
    }

    /**
     * Creates a reserved conference in a fixed order: prepare the related discussion, default the
     * name, build the participant list, send the create request, and only then finish the object
     * and store it. The discussion step comes first because its groupId is written into
     * relateDiscussionId, and its name may become the conference name, before the request is
     * packed. A discussion failure stops everything with code 1018 and no server call is made.
     */
    private ReturnMessage createConf(int userId, int showId, Conference newConf, Map<Integer, Contacter> selectedContacts,
                                     Discussion relatedDiscussion, List<ExternalContact> customParts) {
        ReturnMessage res = new ReturnMessage();
        int realCallerId = showId == 0 ? userId : showId;
        // The real caller must resolve to a contact here, because hoster.name is read for the
        // default subject and hosterName and the host is turned into a participant.
        Contacter hoster = ContacterMgr.getInstance().getContacter(realCallerId);
        String disName = "";

        ReturnMessage rm = createOrUpdateDiscussion(newConf, hoster, relatedDiscussion, selectedContacts);
        if (rm.isSuccess()) {
            Discussion discussion = (Discussion) rm.body;
            if (discussion != null) {
                disName = discussion.name;
                newConf.relateDiscussionId = discussion.groupId;
            }
            // add contacters and set conference name
            if (TextUtils.isEmpty(newConf.confName)) {
                if (!TextUtils.isEmpty(disName)) {
                    newConf.confName = disName;
                } else {
                    // conference name default i.e, hoster's xxx's conference.
                    newConf.confName = MyApplication.getInstance().getString(R.string.add_confrence_default_subject, hoster.name);
                }
            }

            if (newConf.partList == null) {
                newConf.partList = new ArrayList<>();
            }

            // add selected participants to conference
            for (Contacter c : selectedContacts.values()) {
                // Only contacts with a positive id become participants; entries with id 0 or below
                // are skipped.
                if (c.contacterId > 0) {
                    newConf.partList.add(ConferencePart.fromContacter(c));
                }
            }

            // add custom participants accounts to conference, include phonenum or email.
            if (customParts != null && customParts.size() > 0) {
                Context context = MyApplication.getInstance();
                for (ExternalContact ec : customParts) {
                    // A custom value is kept only if isEmailValid returns 0 for it or it passes
                    // the telephone check. Other values, such as free text, are dropped without
                    // any error.
                    if (VerifyUtil.isEmailValid(context, ec.getValue()) == 0 || VerifyUtil.isTelephoneNumber(ec.getValue())) {
                        newConf.partList.add(ConferencePart.fromEmailOrPhone(ec));
                    }
                }
            }

            // send create request to ucc
            ReturnMessage rm2 = createConfFromServer(showId, newConf);
            if (rm2.isSuccess()) {
                // Host fields and the host participant are set only after a successful create. The
                // participant list sent to the server therefore does not contain the host unless
                // the host was among the selected contacts.
                newConf.hosterId = realCallerId;
                newConf.hosterName = hoster.name;
                newConf.partList.add(ConferencePart.fromContacter(hoster));
                // save conference to database.
                mConferenceDAO.saveOrUpdateConference(realCallerId, newConf, null);
                res.body = newConf;
                LogUtil.i(TAG, "create conference success ->" + newConf.toString());
            } else {
                LogUtil.i(TAG, "create conference failed ->" + newConf.toString());
                res.errorCode = rm2.errorCode;
                res.errorMessage = rm2.errorMessage;
            }
        } else {
            LogUtil.e(TAG, "Process discussion failed so cannot create conference");
            res.errorCode = 1018;
            res.errorMessage = "Process discussion failed so cannot create conference";
        }

        return res;
    }

    // request server to update conference, and update local database
    private ReturnMessage updateConf(int userId, int showId, Conference updateConf, Map<Integer, Contacter> selectedContacts,
                                     Discussion relatedDiscussion,
                                     List<ExternalContact> customParts) {
        int realCallerId = showId == 0 ? userId : showId;
        Contacter hoster = ContacterMgr.getInstance().getContacter(realCallerId);

        int customTotal = customParts != null ? customParts.size() : 0;
        if (customParts != null && customTotal > 0) {
            String[] argsAccounts = new String[customTotal];
            for (int i = 0; i < customTotal; i++) {
                argsAccounts[i] = customParts.get(i).getValue();
            }

            // try to query the user information according to their accounts
            ReturnMessage rm = AppFactory.getContacterDAO().queryContactersByAccount(argsAccounts);
            if (rm.isSuccess()) {
                List<Contacter> contactArray = (List<Contacter>) rm.body;
                for (Contacter c : contactArray) {
                    // except the hoster information
                    if (c.contacterId != realCallerId) {
                        // selectedContacts is the caller's own map, so these additions are still
                        // present in it after the task finishes.
                        selectedContacts.put(c.contacterId, c);
                    }

                    // known users are no longer custom participants
                    if (!TextUtils.isEmpty(c.account)) {
                        for (int i = 0; i < customTotal; i++) {
                            // Only the first custom entry with that account is removed, so a value
                            // entered twice leaves one copy behind.
                            if (c.account.equals(customParts.get(i).getValue())) {
                                customParts.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        }

        ReturnMessage rm = createOrUpdateDiscussion(updateConf, hoster, relatedDiscussion, selectedContacts);
        if (rm.isSuccess()) {
            Discussion discussion = (Discussion) rm.body;
            if (discussion != null) {
                updateConf.relateDiscussionId = discussion.groupId;
            }

            // add contacters
            if (TextUtils.isEmpty(updateConf.confName)) {
                // conference name default i.e, hoster's xxx's conference.
                updateConf.confName = MyApplication.getInstance().getString(R.string.add_confrence_default_subject, hoster.name);
            }
            // Clearing an existing list drops the previous participants. The request then carries
            // exactly the selected contacts with positive ids plus the custom entries that passed
            // validation.
            if (updateConf.partList == null) {
                updateConf.partList = new ArrayList<ConferencePart>();
            } else {
                updateConf.partList.clear();
            }
            // add selected participants to conference
            for (Contacter c : selectedContacts.values()) {
                if (c.contacterId > 0) {
                    updateConf.partList.add(ConferencePart.fromContacter(c));
                }
            }

            // add custom participants accounts to conference, include phonenum or email.
            if (customParts != null && customParts.size() > 0) {
                Context context = MyApplication.getInstance();

                for (ExternalContact ec : customParts) {
                    if (VerifyUtil.isEmailValid(context, ec.getValue()) == 0 || VerifyUtil.isTelephoneNumber(ec.getValue())) {
                        updateConf.partList.add(ConferencePart.fromEmailOrPhone(ec));
                    }
                }
            }

            // send update request to ucc
            int appId = 2;
            String sessionId = MyApplication.getInstance().getLoginSessionID();
            // userId and showId are both passed, but updateConfToServer packs only appId, showId
            // and the conference.
            ReturnMessage rm2 = updateConfToServer(appId, sessionId, userId, showId, updateConf);
            if (rm2.isSuccess()) {
                // As in createConf, the host participant is appended only after the server accepts
                // the update.
                updateConf.partList.add(ConferencePart.fromContacter(hoster));

                // the stored conference is found by its original start time
                long searchTime;
                // lastModifyTime holds the start time from before the edit, as the log line shows.
                // For example, a meeting moved from 1000 to 2000 is looked up and deleted by 1000,
                // then saved again with startTime 2000.
                if (updateConf.lastModifyTime != updateConf.startTime) {
                    LogUtil.i(TAG, "raw conf start time:" + updateConf.lastModifyTime + " updated start time : " + updateConf.startTime);
                    searchTime = updateConf.lastModifyTime;
                } else {
                    searchTime = updateConf.startTime;
                }

                // delete the stored conference, then save the updated one.
                mConferenceDAO.delConference(realCallerId, updateConf.confId, searchTime);
                mConferenceDAO.saveOrUpdateConference(realCallerId, updateConf, null);

                // The body is placed into the message from the discussion step, which is the one
                // returned; its error fields are overwritten only in the failure branches below.
                rm.body = updateConf;
                LogUtil.i(TAG, "update success ->" + updateConf.toString());
            } else {
                LogUtil.i(TAG, "update failed ->" + updateConf.toString());
                rm.errorCode = rm2.errorCode;
                rm.errorMessage = "Update conference failed";
            }
        } else {
            LogUtil.e(TAG, "Process discussion failed so cannot create conference");
            rm.errorCode = -1;
            rm.errorMessage = "Process discussion failed so cannot create conference";
        }

        return rm;
    }

    /**
     * Makes sure the conference has a discussion that holds the host and the selected contacts.
     * When relatedDis is null and relateDiscussionId is positive, the discussion is looked up; if
     * that lookup fails, the code falls through to creating one. A map size is never negative, so
     * with no discussion a new one is always created, host-only when nothing was selected. With an
     * existing discussion, only non-members are added, and an empty selection returns a message
     * that carries no discussion body.
     */
    private ReturnMessage createOrUpdateDiscussion(Conference conf, Contacter hoster, Discussion relatedDis, Map<Integer, Contacter> selectedContacts) {
        ReturnMessage rm;
        int selectedCnt = selectedContacts.size();
        if (relatedDis == null && conf.relateDiscussionId > 0) {
            rm = DiscussionMgr.getInstance().getDiscussionGroup(conf.relateDiscussionId);
            if (rm.isSuccess()) {
                relatedDis = (Discussion) rm.body;
            }
        }

        if (relatedDis == null) { // no related discussion yet: create one for the conference
            rm = selectedCnt >= 0 ? createDiscussionByConference(selectedContacts, hoster, conf) : new ReturnMessage(0);
        } else { // related discussion exists: add the new members to it
            rm = selectedCnt > 0 ? addMemberToDiscussion(relatedDis, selectedContacts) : new ReturnMessage(0);
        }

        return rm;
    }

    /**
     * create a new discussion with the host and the selected contacts of the conference.
     * The conference name is used as discussion name if it is set.
     *
     * @param selectedContacts
     */
    private ReturnMessage createDiscussionByConference(Map<Integer, Contacter> selectedContacts, Contacter hoster, Conference conf) {
        // convert the contact map to the list of contact and add the host
        List<Contacter> contactArray = new ArrayList<Contacter>();
        // The host is listed first, ahead of the selected contacts. The list is passed on as
        // built, without removing duplicates.
        contactArray.add(hoster);
        contactArray.addAll(selectedContacts.values());

        LogUtil.i(TAG, "begin create discussion");
        // set the discussion subject
        String disName;
        int isCustomName;
        // isCustomName is 1 when the name comes from the conference, and 0 when it is generated
        // from the member names.
        if (!TextUtils.isEmpty(conf.confName)) {
            disName = conf.confName;
            isCustomName = 1;
        } else {
            disName = ContacterMgr.getContacterNameStr(contactArray);
            isCustomName = 0;
        }

        return DiscussionMgr.getInstance().createDiscussion(contactArray, disName, isCustomName, 0, 0);
    }

    /**
     * add member to discussion
     *
     * @param discussion     for add new member to
     * @param selectedIDsMap user ids which needing add to discussion
     * @return
     */
    private ReturnMessage addMemberToDiscussion(Discussion discussion, Map<Integer, Contacter> selectedIDsMap) {
        // Works on ids: it starts from every selected id, removes those already in memberIds, and
        // maps the rest back to Contacter objects. For example, selected {3, 5, 8} with members
        // [5, 9] leaves {3, 8}, so two contacts are added.
        Set<Integer> noRepeatList = new HashSet<Integer>(selectedIDsMap.size());
        noRepeatList.addAll(selectedIDsMap.keySet());

        // filter contactId which is not yet in this discussion.
        if (discussion.memberIds != null) {
            for (int id : discussion.memberIds) {
                noRepeatList.remove(id);
            }
        }
        // check if there are any members to add to discussion.
        List<Contacter> contactArray = new ArrayList<Contacter>(noRepeatList.size());
        for (Integer id : noRepeatList) {
            contactArray.add(selectedIDsMap.get(id));
        }

        if (contactArray.size() > 0) {
            LogUtil.i(TAG, "begin add contacts to " + discussion.name);
            return DiscussionMgr.getInstance().addMember(discussion.groupId, contactArray);
        }

        LogUtil.i(TAG, "addMemberToDiscussion->has no member to add");
        // When nothing is new, the existing discussion is returned as body, so the caller writes
        // its groupId into relateDiscussionId again.
        return new ReturnMessage(0, "", discussion);
    }

    /**
     * synchronize to server of created conference
     *
     * @param userId
     * @param newConf
     * @return
     */
    private ReturnMessage createConfFromServer(int userId, Conference newConf) {
        ReturnMessage res = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conferencepc3/CreateReservConference_new", false);
        try {
            JSONObject params = reqPacker.packCreateConfParams(userId, newConf);
            HttpUriRequest request = httpMgr.getHttpPost(url, params);
            JSONObject resultJObj = httpMgr.sendCommonRequest(request);
            if (resultJObj != null) {
                res.errorCode = resultJObj.optInt("code");
                if (res.isSuccess()) {
                    JSONObject subjObj = resultJObj.getJSONObject("data");
                    newConf.confId = subjObj.getInt("conferenceid");
                    newConf.hosterPwd = subjObj.getString("pcode1");
                    newConf.confPwd = subjObj.getString("pcode2");
                    newConf.eventId = subjObj.optLong("eventid", 0);
                    res.body = newConf;
                } else {
                    LogUtil.e(TAG, "createConf back values-->" + resultJObj);
                    res.errorMessage = "createConf failed.";
                }
            } else {
                LogUtil.e(TAG, "createConf->response of jsonObj is null!");
                res.errorCode = 173;
                res.errorMessage = "createConf -- > response of jsonObj is null.";
            }
        } catch (JSONException e) {
            res.errorCode = 174;
            res.errorMessage = e.getMessage();
            LogUtil.e(TAG, "createConf->json exception", e.getMessage());
        } catch (Exception e) {
            res.errorCode = 173;
            res.errorMessage = e.getMessage();
            LogUtil.e(TAG, "createConf->exception", e.getMessage());
        }

        return res;
    }

    // send update to server
    private ReturnMessage updateConfToServer(int appId, String sessionid, int userId, int showId, Conference updateConf) {
        ReturnMessage res = new ReturnMessage();
        String finalUrl = Constants.buildUniformUrl("/conferencepc3/updateReservConference_new", false);

        try {
            JSONObject params = reqPacker.packUpdateConfParams(appId, showId, updateConf);
            HttpUriRequest request = httpMgr.getHttpPost(finalUrl, params);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                res.errorCode = jsonObj.optInt("code", 0);
            } else {
                LogUtil.e(TAG, "updateConfToServer->response of jsonObj is null!");
                res.errorCode = 173;
                res.errorMessage = "updateConfToServer->response of jsonObj is null";
            }
        } catch (JSONException e) {
            res.errorCode = 174;
            res.errorMessage = e.getMessage();
            LogUtil.e(TAG, "updateConfToServer->json exception", e.getMessage());
        } catch (Exception e) {
            res.errorCode = 173;
            res.errorMessage = e.getMessage();
            LogUtil.e(TAG, "updateConfToServer->exception", e.getMessage());
        }

        return res;
    }

    /**
     * Turns each forward contact into a ConferencePart with partType 1, its contact id and its
     * name. It then adds the contacts to the conference's discussion. Only if that succeeds is the
     * forward sent to the server, and only if the forward succeeds are the new parts saved under
     * the conference id and start time. A discussion failure returns the addMember result
     * unchanged; otherwise the forward result is returned.
     */
    private ReturnMessage forwardConf(int userId, int showId, List<Contacter> listFwdContacts, Conference sourceConf) {
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        int appId = 2;
        List<ConferencePart> listMebrFwd = new ArrayList<ConferencePart>(listFwdContacts.size());
        for (Contacter fc : listFwdContacts) {
            ConferencePart cp = new ConferencePart();
            cp.partType = 1;
            cp.userId = fc.contacterId;
            cp.detailName = fc.name;
            listMebrFwd.add(cp);
        }

        int language = 1;
        // request ucc service to add members
        ReturnMessage rm2 = DiscussionMgr.getInstance().addMember(sourceConf.relateDiscussionId, listFwdContacts);
        if (!rm2.isSuccess()) {
            LogUtil.e(TAG, "forwardConf->addMember failure, discussionID : %d", sourceConf.relateDiscussionId);
        } else {
            // then forward conference
            ReturnMessage rm = forwardConfOnServer(appId, sessionId, userId, showId, sourceConf.confId, listMebrFwd, language, sourceConf.startTime,
                                                   sourceConf.eventId, sourceConf.isRecurrent);
            if (rm.isSuccess()) {
                mConferenceDAO.saveOrUpdateConfPartList(sourceConf.confId, sourceConf.startTime, listMebrFwd);
            }

            rm2 = rm;
        }

        return rm2;
    }

    /**
     * Only the reply code is read, through getInt, so a reply without a code throws JSONException
     * and returns 174. sessionid and userId are not part of the packed request.
     */
    private ReturnMessage forwardConfOnServer(int appId, String sessionid, int userId, int showId, int confId, List<ConferencePart> listMebrFwd,
                                              int language, long oriStartTime, long eventId, boolean isRecurrent) {
        ReturnMessage res = new ReturnMessage();
        String finalUrl = Constants.buildUniformUrl("/conference/forwardConference_new", false);
        try {
            JSONObject params = reqPacker.packForwardConf(appId, showId, confId, listMebrFwd, language, oriStartTime, eventId, isRecurrent);
            HttpUriRequest request = httpMgr.getHttpPost(finalUrl, params);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                res.errorCode = jsonObj.getInt("code");
            } else {
                LogUtil.e(TAG, "forwardConfOnServer->response of jsonObj is null!");
                res.errorCode = 173;
                res.errorMessage = "forwardConfOnServer->response of jsonObj is null";
            }
        } catch (JSONException e) {
            res.errorCode = 174;
            res.errorMessage = e.getMessage();
            LogUtil.e(TAG, "forwardConfOnServer->json exception", e.getMessage());
        } catch (Exception e) {
            res.errorCode = 173;
            res.errorMessage = e.getMessage();
            LogUtil.e(TAG, "forwardConfOnServer->exception", e.getMessage());
        }
        return res;
    }

    /**
     * Joins a reserved conference using the current user's account and password from MyApplication
     * together with the caller's values. tempUserId and tempConfId are sent as strings, and the
     * client type is sent as "uc". On a successful code the parsed join reply becomes the body,
     * but handleJoinConferenceResult passes only the call id to the listener.
     */
    private ReturnMessage joinConf(String userId, String confPwd, String showName, String homePageUrl, String domain, int tempConfId, int tempUserId,
                                   int confId) {
        int appId = 2;
        String userAccount = MyApplication.getInstance().getCurrentUser().account;
        String password = MyApplication.getInstance().getCurrentUser().password;
        ReturnMessage resObj = new ReturnMessage();
        String joinUrl = Constants.buildUniformUrl("/conferencepc3/join_reserv/", false);

        try {
            JSONObject params = reqPacker.packJoinConfParams(appId, userId, confPwd, userAccount, password, showName, "uc", homePageUrl,
                                                             String.valueOf(tempUserId), domain, String.valueOf(tempConfId), confId);
            HttpUriRequest request = httpMgr.getHttpPost(joinUrl, params);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                resObj.errorCode = jsonObj.getInt("code");
                if (resObj.isSuccess()) {
                    resObj.body = respParser.parseJoinConfResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "joinConference fail ==>" + jsonObj);
                    resObj.errorMessage = "joinConference fail.";
                }
            } else {
                LogUtil.e(TAG, "joinConference->response of jsonObj is null!");
                resObj.errorCode = 173;
                resObj.errorMessage = "joinConf->response of jsonObj is null!";
            }
        } catch (JSONException e) {
            resObj.errorCode = 174;
            resObj.errorMessage = e.getMessage();
            LogUtil.e(TAG, "joinConference->json exception", e.getMessage());
        } catch (Exception e) {
            resObj.errorCode = 173;
            resObj.errorMessage = e.getMessage();
            LogUtil.e(TAG, "joinConference->exception", e.getMessage());
        }
        return resObj;
    }

    /**
     * accept conference reservation.
     *
     * @param userId
     * @param showId
     * @param inviteConf
     * @return
     */
    private ReturnMessage acceptConf(int userId, int showId, Conference inviteConf) {
        ReturnMessage rm = new ReturnMessage();
        String sessionId = MyApplication.getInstance().getLoginSessionID();

        long ori = inviteConf.isRecurrent && inviteConf.recurrentProperty != null ? inviteConf.recurrentProperty.startTime : 0;
        ReturnMessage rm2 = processConferenceInvitation(sessionId, userId, showId, inviteConf.hosterId, inviteConf.confId, 1, inviteConf.eventId,
                                                        inviteConf.isRecurrent, ori);

        int realCallerId = showId == 0 ? userId : showId;
        if (rm2.isSuccess()) {
            rm.body = inviteConf;
            LogUtil.i(TAG, "acceptConf success from ucc server , begin update db");
            // update the participant accept_status
            mConferenceDAO.updateConfInviteState(inviteConf.confId, realCallerId, 0, 1);
        } else {
            LogUtil.e(TAG, "acceptConf failed from ucc server");
            rm.errorCode = rm2.errorCode;
            rm.errorMessage = rm2.errorMessage;
        }

        return rm;
    }

    /**
     * Sends the same request as acceptConf, with status 0. On success two local writes follow in
     * order: the user-conference relation is removed, then the invite state is set to 2, the value
     * used for rejection. A server failure leaves local data untouched.
     */
    private ReturnMessage rejectConf(int userId, int showId, Conference rejectConf) {
        ReturnMessage res = new ReturnMessage();
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        int realCallerId = showId == 0 ? userId : showId;

        // synchronize to Ucc server and then update local conference
        LogUtil.i(TAG, "start reject conf: " + rejectConf.toString());
        long ori = rejectConf.isRecurrent && rejectConf.recurrentProperty != null ? rejectConf.recurrentProperty.startTime : 0;
        ReturnMessage rm1 = processConferenceInvitation(sessionId, userId, showId, rejectConf.hosterId, rejectConf.confId, 0, rejectConf.eventId,
                                                        rejectConf.isRecurrent, ori);
        if (rm1.isSuccess()) {
            res.body = rejectConf;
            // 1. remove the relation between the user and the conference
            mConferenceDAO.delConfUserRelation(realCallerId, rejectConf.confId);
            // 2. update invite status to REJECT in local database
            mConferenceDAO.updateConfInviteState(rejectConf.confId, realCallerId, 0, 2);
        } else {
            res.errorCode = rm1.errorCode;
            res.errorMessage = rm1.errorMessage;
        }

        return res;
    }

    /**
     * process conference invitation to remote server.
     *
     * @param sessionId
     * @param userId
     * @param showId
     * @param hosterId
     * @param confId
     * @param confStatus
     * @param eventId
     * @param isRecurrent
     * @param startDateTime
     * @return
     */
    private ReturnMessage processConferenceInvitation(String sessionId, int userId, int showId, int hosterId, int confId, int confStatus, long eventId,
                                                      boolean isRecurrent, long startDateTime) {
        ReturnMessage rm = new ReturnMessage();
        String finalUrl = Constants.buildUniformUrl("/conference/processConferenceInvitation", false);
        try {
            JSONObject params = reqPacker.packProcessConfInviteParams(showId, confId, hosterId, confStatus, eventId, isRecurrent, startDateTime);
            HttpUriRequest request = httpMgr.getHttpPost(finalUrl, params);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
            } else {
                LogUtil.e(TAG, "processConferenceInvitation->response of jsonObj is null!");
                rm.errorCode = 173;
                rm.errorMessage = "processConferenceInvitation->response of jsonObj is null!";
            }
        } catch (JSONException e) {
            rm.errorCode = 174;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "processConferenceInvitation->json exception", e);
        } catch (Exception e) {
            rm.errorCode = 173;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "processConferenceInvitation->exception", e);
        }

        return rm;
    }

    /**
     * Cancels a reserved conference on the server and then updates the local copy. Before sending,
     * an empty participant list is filled from the database, or set to an empty list if that query
     * fails. A non-recurrent conference also gets startTime 0, and that zero is then used both in
     * the request and in the local update. ConferenceDAO.CANCEL_DEL_WORK decides whether the local
     * conference is marked canceled or deleted.
     */
    private ReturnMessage cancelConf(int userId, int showId, Conference cancelConf) {
        ReturnMessage rm = new ReturnMessage();
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        String userName = MyApplication.getInstance().getCurrentUser().account;
        String passWord = MyApplication.getInstance().getCurrentUser().password;
        int realCallerId = showId == 0 ? userId : showId;
        int appId = 2;
        // get conference 's part list
        if (cancelConf.partList == null || cancelConf.partList.size() == 0) {
            ReturnMessage rm2 = mConferenceDAO.queryConfPartList(cancelConf.confId, cancelConf.startTime);
            if (rm2.isSuccess()) {
                cancelConf.partList = (List<ConferencePart>) rm2.body;
            } else {
                cancelConf.partList = new ArrayList<ConferencePart>(0);
            }
        }

        // check the conference recurrent or not
        if (!cancelConf.isRecurrent) {
            // For example, a one-off conference starting at 1700 is sent and cancelled locally
            // with start time 0, while a recurrent one keeps 1700.
            cancelConf.startTime = 0;
        }

        // Cancel conference from remote server.
        ReturnMessage rm3 = cancelConference(appId, sessionId, userId, showId, cancelConf.confId, userName, passWord, cancelConf.isRecurrent,
                                             cancelConf.confMode, cancelConf.confMode, cancelConf.startTime, cancelConf.eventId);
        if (rm3.isSuccess()) {
            rm.body = cancelConf;
            LogUtil.i(TAG, "Cancel conf: " + cancelConf.confId + " , " + cancelConf.confName + " success ,start delete local conf");
            // The same static DAO flag switches deleteConf between delEndConf and delConference.
            if (ConferenceDAO.CANCEL_DEL_WORK) {
                // update status of conference
                mConferenceDAO.cancelConf(realCallerId, cancelConf.confId, cancelConf.startTime);
            } else {
                // delete conference.
                mConferenceDAO.delConference(realCallerId, cancelConf);
            }
        } else {
            rm.errorCode = rm3.errorCode;
            rm.errorMessage = rm3.errorMessage;
        }

        return rm;
    }

    /**
     * userName and pwd are accepted but not packed. The request carries appId, showId, confId, the
     * recurrence flag, both language values, the original start time and eventId.
     */
    private ReturnMessage cancelConference(int appId, String sessionid, int userId, int showId, int confId, String userName, String pwd,
                                           boolean isRecurrent, int language, int emailLang, long oriStartTime, long eventId) {
        ReturnMessage res = new ReturnMessage();
        String finalUrl = Constants.buildUniformUrl("/conferencepc3/cancelReservConference_new", false);

        try {
            JSONObject params = reqPacker.packCancelConf(appId, showId, confId, isRecurrent, language, emailLang, oriStartTime, eventId);
            HttpUriRequest request = httpMgr.getHttpPost(finalUrl, params);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                res.errorCode = jsonObj.getInt("code");
            } else {
                LogUtil.e(TAG, "cancelConference->response of jsonObj is null!");
                res.errorCode = 173;
                res.errorMessage = "cancelConference->response of jsonObj is null!";
            }
        } catch (JSONException e) {
            res.errorCode = 174;
            res.errorMessage = e.getMessage();
            LogUtil.e(TAG, "cancelConference->json exception", e.getMessage());
        } catch (Exception e) {
            res.errorCode = 173;
            res.errorMessage = e.getMessage();
            LogUtil.e(TAG, "cancelConference->exception", e.getMessage());
        }
        return res;
    }

    /**
     * delete conference from local database.
     *
     * @param userId  the callerId of current user.
     * @param showId  the shared user id, 0 for the current user.
     * @param delConf conference for deleted operation
     * @return the result of the database operation, with the conference as body on success.
     */
    private ReturnMessage deleteConf(int userId, int showId, Conference delConf) {
        int realCallerId = showId == 0 ? userId : showId;
        ReturnMessage rm;
        // delete conference.
        if (ConferenceDAO.CANCEL_DEL_WORK) {
            rm = mConferenceDAO.delEndConf(realCallerId, delConf.confId, delConf.startTime);
        } else {
            rm = mConferenceDAO.delConference(realCallerId, delConf);
        }

        if (rm.isSuccess()) {
            rm.body = delConf;
        }

        return rm;
    }

    /**
     * get conf list by crm group id or discussion group id.
     *
     * @param grpId
     * @param startTime
     * @param endTime
     * @param limit
     * @return
     */
    private ReturnMessage getConfListByGroupIdFromServer(int grpId, long startTime, long endTime, int limit) {
        ReturnMessage rm = new ReturnMessage();
        String finalUrl = Constants.buildUniformUrl("/confsummary/getConfListByGroupId", false);
        try {
            JSONObject params = reqPacker.packRequestConfListByGrpIdParams(grpId, startTime, endTime, limit);
            HttpUriRequest request = httpMgr.getHttpPost(finalUrl, params);
            JSONObject json = httpMgr.sendCommonRequest(request);
            if (json != null) {
                rm.errorCode = json.optInt("code");
                if (rm.isSuccess()) {
                    List<Conference> confArray = respParser.parseConfListByGroupIdResponse(json);
                    rm.body = confArray;
                } else {
                    LogUtil.e(TAG, "getConfListByGroupIdFromServer back values-->" + json);
                    rm.errorMessage = "getConfListByGroupIdFromServer failed";
                }
            } else {
                LogUtil.e(TAG, "getConfListByGroupIdFromServer->response of jsonObj is null!");
                rm.errorCode = 173;
                rm.errorMessage = "getConfListByGroupIdFromServer->response of jsonObj is null";
            }
        } catch (JSONException e) {
            rm.errorCode = 174;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "getConfListByGroupIdFromServer->json exception", e.getMessage());
        } catch (Exception e) {
            rm.errorCode = 173;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "getConfListByGroupIdFromServer->exception", e.getMessage());
        }

        return rm;
    }

    /**
     * get summary list from server.
     *
     * @param confId
     * @param confStartTime
     * @return
     */
    private ReturnMessage getSummaryListByConfIdFromServer(int confId, long confStartTime) {
        ReturnMessage rm = new ReturnMessage();
        String finalUrl = Constants.buildUniformUrl("/confsummary/getConfSummaryListByConfId", false);

        try {
            JSONObject params = reqPacker.packRequestSummerayListParams(confId, confStartTime);
            HttpUriRequest request = httpMgr.getHttpPost(finalUrl, params);
            JSONObject json = httpMgr.sendCommonRequest(request);
            if (json != null) {
                rm.errorCode = json.optInt("code");
                if (rm.isSuccess()) {
                    List<ConfSummary> confArray = respParser.parseConfSummaryListResponse(json);
                    rm.body = confArray;
                } else {
                    LogUtil.e(TAG, "getSummaryListByConfIdFromServer back values-->" + json);
                    rm.errorMessage = "getSummaryListByConfIdFromServer not success.";
                }
            } else {
                LogUtil.e(TAG, "getSummaryListByConfIdFromServer->response of jsonObj is null!");
                rm.errorCode = 173;
                rm.errorMessage = "getSummaryListByConfIdFromServer->response of jsonObj is null!";
            }
        } catch (JSONException e) {
            rm.errorCode = 174;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "getSummaryListByConfIdFromServer->json exception", e);
        } catch (Exception e) {
            rm.errorCode = 173;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "getSummaryListByConfIdFromServer->exception", e);
        }

        return rm;
    }

    /**
     * get conf summary information by confSummaryId
     *
     * @param confId
     * @param confSummaryId
     * @return
     */
    private ReturnMessage getConfSummaryInfoFromServer(int confId, int confSummaryId) {
        ReturnMessage rm = new ReturnMessage();
        String finalUrl = Constants.buildUniformUrl("/confsummary/viewConfSummary", false);

        try {
            JSONObject params = reqPacker.packRequestSummerayInfoParams(confId, confSummaryId);
            HttpUriRequest request = httpMgr.getHttpPost(finalUrl, params);
            JSONObject json = httpMgr.sendCommonRequest(request);
            if (json != null) {
                rm.errorCode = json.optInt("code");
                if (rm.isSuccess()) {
                    ConfSummInfo confSummary = respParser.parseConfSummaryInfoResponse(json);
                    rm.body = confSummary;
                } else {
                    rm.errorMessage = "getConfSummaryInfoFromServer failed";
                }
            } else {
                LogUtil.e(TAG, "getConfSummaryInfoFromServer->response of jsonObj is null!");
                rm.errorCode = 173;
                rm.errorMessage = "getConfSummaryInfoFromServer->response of jsonObj is null";
            }
        } catch (JSONException e) {
            rm.errorCode = 174;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "getConfSummaryInfoFromServer->json exception", e.getMessage());
        } catch (Exception e) {
            rm.errorCode = 173;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "getConfSummaryInfoFromServer->exception", e.getMessage());
        }

        return rm;
    }

    /**
     * userId and sessionId are not sent; only phone, acFlag and strategy are packed.
     */
    private ReturnMessage getAccessNumFromServer(int userId, String sessionId, String phone, String acFlag, String strategy) {
        ReturnMessage rm = new ReturnMessage();
        String finalUrl = Constants.buildUniformUrl("/conferencepc3/getPhoneAccessNum", false);
        try {
            JSONObject params = reqPacker.packGetAccessNumParams(phone, acFlag, strategy);
            HttpUriRequest request = httpMgr.getHttpPost(finalUrl, params);
            JSONObject json = httpMgr.sendCommonRequest(request);
            if (json != null) {
                rm.errorCode = json.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseGetAccessNumResponse(json);
                } else {
                    rm.errorMessage = "getAccessNumFromServer failed";
                }
            } else {
                LogUtil.e(TAG, "getAccessNumFromServer->response of jsonObj is null!");
                rm.errorCode = 173;
                rm.errorMessage = "getAccessNumFromServer->response of jsonObj is null";
            }
        } catch (JSONException e) {
            rm.errorCode = 174;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "getAccessNumFromServer->json exception", e.getMessage());
        } catch (Exception e) {
            rm.errorCode = 173;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "getAccessNumFromServer->exception", e.getMessage());
        }
        return rm;
    }

    /**
     * get conference detail information from server and save it to local database.
     *
     * @param sharedUserId the shared user id
     * @param startTime    the query start time
     * @param endTime      the query end time
     * @param confId       the conference id
     * @param eventIds     the event ids, may be null
     * @return list of conferences
     */
    private ReturnMessage getConfDetailFromServer(int sharedUserId, int startTime, int endTime, int confId, String eventIds) {
        ReturnMessage rm = new ReturnMessage();
        String finalUrl = Constants.buildUniformUrl("/conference/getConferenceInfoByIds", false);

        try {
            HttpUriRequest request = httpMgr.getHttpPost(finalUrl, reqPacker.packRequestConfDetailParam(sharedUserId, startTime, endTime, confId, eventIds));
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    List<Conference> confList = respParser.parseConfDetailResponse(jsonObj);
                    rm.body = confList;
                    // Details are saved under the shared user when one is set, otherwise under the
                    // signed-in user's id.
                    int localUserId = sharedUserId > 0 ? sharedUserId : MyApplication.getInstance().getAppUserId();
                    if (confList != null && confList.size() > 0) {
                        mConferenceDAO.saveOrUpdateConferenceList(false, localUserId, confList.toArray(new Conference[confList.size()]));
                    }
                } else {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                    rm.errorMessage = "getConfDetailFromServer failed";
                }
            } else {
                LogUtil.e(TAG, "getConfDetailFromServer->response of jsonObj is null!");
                rm.errorCode = 173;
                rm.errorMessage = "getConfDetailFromServer->response of jsonObj is null";
            }
        } catch (JSONException e) {
            rm.errorCode = 174;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "getConfDetailFromServer->json exception", e.getMessage());
        } catch (ParserException e) {
            rm.errorCode = 179;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "getConfDetailFromServer->icalendar parse exception", e.getMessage());
        }

        return rm;
    }

    /**
     * calculate user's conference state by start time and end time.
     * 1: starts in more than 15 minutes
     * 2: starts within 15 minutes
     * 3: started and not yet counted as ended
     * 4: ended, and the start lies more than 85400 seconds back
     *
     * @param startTime the conference start time in seconds
     * @param endTime   the conference end time in seconds.
     * @return the conference' status for param.
     */
    @Override
    public int calculateConferenceState(long startTime, long endTime) {
        // The checks run in order: ended first, then started, then how far away the start is. With
        // now = 200000: start 100000 and end 110000 give 4. Start 199000 and end 199500 give 3,
        // because only 1000 seconds have passed since the start. Start 200500 gives 2 (500 ≤ 900).
        // Start 202000 gives 1, the initial value.
        int status = 1;
        // The inputs are in seconds, so the millisecond clock is divided by 1000 before comparing.
        long curTime = System.currentTimeMillis() / 1000;

        LogUtil.i(TAG, "localCalculateConfstate->startTime:" + startTime + ", endTime: " + endTime);
        if (curTime > endTime && (curTime - startTime) > 85400L) {
            status = 4;
        } else if (curTime >= startTime) {
            status = 3;
        } else {
            long diffTime = startTime - curTime;
            if (diffTime <= 900L) {
                status = 2;
            }
        }
        return status;
    }

    @Override
    public int getConferenceListByGroupId(int grpId, long startTime, long endTime, int limit) {
        new ConferenceTask(GET_CONFERENCE_LIST_BY_GROUP_ID, mCallId).executeOnExecutor(mExecutor, grpId, startTime, endTime, limit);
        return mCallId++;
    }

    @Override
    public int getSummaryListByConfId(int confId, long confStartTime) {
        new ConferenceTask(GET_SUMMARY_LIST_BY_CONF_ID, mCallId).executeOnExecutor(mExecutor, confId, confStartTime);
        return mCallId++;
    }

    @Override
    public int getConferenceSummaryInfo(int confId, int confSummaryId) {
        new ConferenceTask(GET_CONFERENCE_SUMMARY_INFO, mCallId).executeOnExecutor(mExecutor, confId, confSummaryId);
        return mCallId++;
    }

    @Override
    public int getAccessNum(int userId, String sessionId, String phoneNum, String acFlag, String strategy) {
        new ConferenceTask(GET_ACCESS_NUM, mCallId).executeOnExecutor(mExecutor, userId, sessionId, phoneNum, acFlag, strategy);
        return mCallId++;
    }

    @Override
    public int joinInstantConference(int hostId, int tempUserId) {
        new ConferenceTask(JOIN_INSTANT_CONFERENCE, mCallId).executeOnExecutor(mExecutor, hostId, tempUserId);
        return mCallId++;
    }

    @Override
    public int createInstantConference(String confName, List<ConferencePart> partList) {
        new ConferenceTask(CREATE_INSTANT_CONFERENCE, mCallId).executeOnExecutor(mExecutor, confName, partList);
        return mCallId++;
    }

    /**
     * Joins an instant conference hosted by hostId. The host and temporary user ids are sent as
     * strings, with appId 2 and type "pc-meeting". A null reply sets code 173 with an empty
     * message.
     */
    private ReturnMessage joinInstantConf(int hostId, int tempUserId) {
        ReturnMessage rm = new ReturnMessage();
        int appId = 2;
        String type = "pc-meeting";
        String finalUrl = Constants.buildUniformUrl("/conference/joinForNow/2", false);
        try {
            JSONObject params = reqPacker.packInstantJoinConfParams(appId, String.valueOf(hostId), type, null, String.valueOf(tempUserId), null);
            HttpUriRequest request = httpMgr.getHttpPost(finalUrl, params);
            JSONObject json = httpMgr.sendCommonRequest(request);
            if (json != null) {
                rm.errorCode = json.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseJoinConfResponse(json);
                } else {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                    rm.errorMessage = "joinInstantConf failed";
                }
            } else {
                LogUtil.e(TAG, "joinInstantConf->response of jsonObj is null!");
                rm.errorCode = 173;
                rm.errorMessage = "";
            }
        } catch (JSONException e) {
            rm.errorCode = 174;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "joinInstantConf->json exception", e);
        } catch (Exception e) {
            rm.errorCode = 173;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "joinInstantConf->exception", e);
        }

        return rm;
    }

    /**
     * Creates an instant conference with the given subject and participant list, using the device
     * language from DeviceUtil2 and no organization number. A missing code reads as 0 through
     * optInt, and failing codes are normalized through ErrorHandler.
     */
    private ReturnMessage createInstantConf(String confSubject, List<ConferencePart> partList) {
        ReturnMessage rm = new ReturnMessage();
        String finalUrl = Constants.buildUniformUrl("/conference/createRealtimeConference", false);

        int appId = 2;
        String type = "pc-meeting";
        String organzeNo = null;
        int language = DeviceUtil2.getLanguageType();

        try {
            JSONObject params = reqPacker.packCreateInstantConfParams(appId, confSubject, partList, type, organzeNo, null, language);
            HttpUriRequest request = httpMgr.getHttpPost(finalUrl, params);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.optInt("code", 0);
                if (rm.isSuccess()) {
                    rm.body = respParser.parseCreateInstantConfResponse(jsonObj);
                } else {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                    rm.errorMessage = "createInstantConf failed";
                }
            } else {
                LogUtil.e(TAG, "createInstantConf->response of jsonObj is null!");
                rm.errorCode = 173;
                rm.errorMessage = "createInstantConf->response of jsonObj is null";
            }
        } catch (JSONException e) {
            rm.errorCode = 174;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "createInstantConf->json exception", e);
        } catch (Exception e) {
            rm.errorCode = 173;
            rm.errorMessage = e.getMessage();
            LogUtil.e(TAG, "createInstantConf->exception", e);
        }

        return rm;
    }

    /**
     * One task per request: the type picks the worker in doInBackground and the handler in
     * onPostExecute. The call id is fixed at construction and shadows the outer counter, so later
     * requests do not change the id this task reports with. Arguments travel as an untyped Object
     * array whose order and boxed types must match the casts; a startTime passed as an int instead
     * of a long would fail the (long) cast with ClassCastException.
     */
    private class ConferenceTask extends AsyncTask<Object, Void, ReturnMessage> {
        private int mTaskType;
        private int mCallId;
        private Object[] mParams;

        public ConferenceTask(int taskType, int callId) {
            mTaskType = taskType;
            mCallId = callId;
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            ReturnMessage result;
            // Kept so that onPostExecute can give the same arguments to the handlers that need the
            // user ids.
            mParams = params;
            switch (mTaskType) {
                case GET_CONFERENCE_LIST_FROM_SERVER:
                    result = getConferenceListFromServer((int) params[0], (int) params[1], (long) params[2]);
                    break;
                case GET_SHARED_CONFERENCE_LIST_FROM_SERVER:
                    result = getSharedUserListFromServer();
                    break;
                case GET_CONFERENCE_LIST_FROM_LOCAL:
                    result = getConferenceListFromLocal((int) params[0], (long) params[1]);
                    break;
                case GET_SHARED_CONFERENCE_LIST_FROM_LOCAL:
                    result = getSharedUserListFromLocal();
                    break;
                case CREATE_CONFERENCE:
                    result = createConf((int) params[0], (int) params[1], (Conference) params[2], (Map<Integer, Contacter>) params[3],
                                        (Discussion) params[4], (List<ExternalContact>) params[5]);
                    break;
                case UPDATE_CONFERENCE:
                    result = updateConf((int) params[0], (int) params[1], (Conference) params[2], (Map<Integer, Contacter>) params[3],
                                        (Discussion) params[4], (List<ExternalContact>) params[5]);
                    break;
                case FORWARD_CONFERENCE:
                    result = forwardConf((int) params[0], (int) params[1], (List<Contacter>) params[2], (Conference) params[3]);
                    break;
                case JOIN_CONFERENCE:
                    result = joinConf((String) params[0], (String) params[1], (String) params[2], (String) params[3], (String) params[4],
                                      (int) params[5], (int) params[6], (int) params[7]);
                    break;
                case ACCEPT_CONFERENCE:
                    result = acceptConf((int) params[0], (int) params[1], (Conference) params[2]);
                    break;
                case REJECT_CONFERENCE:
                    result = rejectConf((int) params[0], (int) params[1], (Conference) params[2]);
                    break;
                case CANCEL_CONFERENCE:
                    result = cancelConf((int) params[0], (int) params[1], (Conference) params[2]);
                    break;
                case DELETE_CONFERENCE:
                    result = deleteConf((int) params[0], (int) params[1], (Conference) params[2]);
                    break;
                case GET_SUMMARY_LIST_BY_CONF_ID:
                    result = getSummaryListByConfIdFromServer((int) params[0], (long) params[1]);
                    break;
                case GET_CONFERENCE_SUMMARY_INFO:
                    result = getConfSummaryInfoFromServer((int) params[0], (int) params[1]);
                    break;
                case GET_CONFERENCE_LIST_BY_GROUP_ID:
                    result = getConfListByGroupIdFromServer((int) params[0], (long) params[1], (long) params[2], (int) params[3]);
                    break;
                case GET_ACCESS_NUM:
                    result = getAccessNumFromServer((int) params[0], (String) params[1], (String) params[2], (String) params[3], (String) params[4]);
                    break;
                case GET_CONFERENCE_DETAIL_FROM_SERVER:
                    // Only the first four arguments are read, and eventIds is always null on this
                    // path.
                    result = getConfDetailFromServer((int) params[0], (int) params[1], (int) params[2], (int) params[3], null);
                    break;
                case JOIN_INSTANT_CONFERENCE:
                    result = joinInstantConf((int) params[0], (int) params[1]);
                    break;
                case CREATE_INSTANT_CONFERENCE:
                    result = createInstantConf((String) params[0], (List<ConferencePart>) params[1]);
                    break;
                default:
                    // An unknown type returns an empty message without doing any work.
                    result = new ReturnMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            super.onPostExecute(result);
            // Runs on the main thread after the worker finishes. GET_ACCESS_NUM,
            // JOIN_INSTANT_CONFERENCE and CREATE_INSTANT_CONFERENCE have no case and fall to
            // default, so no listener callback follows them.
            switch (mTaskType) {
                case GET_CONFERENCE_LIST_FROM_SERVER:
                case GET_CONFERENCE_LIST_FROM_LOCAL:
                    // Both list sources share one handler, which tells them apart by the number of
                    // arguments in mParams.
                    handleConferenceListResult(mCallId, result, mParams);
                    break;
                case GET_SHARED_CONFERENCE_LIST_FROM_SERVER:
                case GET_SHARED_CONFERENCE_LIST_FROM_LOCAL:
                    handleSharedUserListResult(mCallId, result);
                    break;
                case CREATE_CONFERENCE:
                    handleCreateConferenceResult(mCallId, result, mParams);
                    break;
                case UPDATE_CONFERENCE:
                    handleUpdateConferenceResult(mCallId, result, mParams);
                    break;
                case FORWARD_CONFERENCE:
                    handleForwardConferenceResult(mCallId, result, mParams);
                    break;
                case JOIN_CONFERENCE:
                    handleJoinConferenceResult(mCallId, result);
                    break;
                case ACCEPT_CONFERENCE:
                    handleAcceptConferenceResult(mCallId, result, mParams);
                    break;
                case REJECT_CONFERENCE:
                    handleRejectConferenceResult(mCallId, result, mParams);
                    break;
                case CANCEL_CONFERENCE:
                    handleCancelConferenceResult(mCallId, result, mParams);
                    break;
                case DELETE_CONFERENCE:
                    handleDeleteConferenceResult(mCallId, result);
                    break;
                case GET_SUMMARY_LIST_BY_CONF_ID:
                    handleGetSummayListByConfIdResult(mCallId, result);
                    break;
                case GET_CONFERENCE_SUMMARY_INFO:
                    handleGetConferenceSummaryInfoResult(mCallId, result);
                    break;
                case GET_CONFERENCE_DETAIL_FROM_SERVER:
                    handleGetConferenceDetailFromServerResult(mCallId, result);
                    break;
                case GET_CONFERENCE_LIST_BY_GROUP_ID:
                    handleGetConferenceListByGroupIdResult(mCallId, result);
                    break;
                default:
                    break;
            }
        }
    }

}
