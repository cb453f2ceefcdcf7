/*
 * Runs one conference SDK event off the UI thread, applies it to the shared participant state held
 * by the TangConference singleton, and hands a broadcast id to the UI. doInBackground sends a
 * TangDataEvent to a handler chosen by its eventId, or a TangResultEvent to the audio-ready check.
 * Each handler edits the participant cache or list and returns an int broadcast id. onPostExecute
 * runs on the main thread and sends that id, together with the field part, only when the id is
 * positive and not Integer.MAX_VALUE. The static phoneNumHasRes counter links call replies to
 * phone-quit handling across events.
 */
package com.sellelor.uc.biz.conf;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.common.TangConstants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TangConfEventProcessTask extends AsyncTask<Object, Void, Integer>
{
    public static final String TAG = "TangTag";

    /**
     * Counts successful call replies: callAck adds one for each reply with result 1, and
     * phoneUserQuick takes one away, never going below zero. It is static because an AsyncTask
     * instance can be executed only once, so any count kept from one event to the next has to live
     * outside the instance.
     */
    public static int phoneNumHasRes = 0;

    /**
     * Participant sent along with the broadcast in onPostExecute. Only the self-exit, exit, join
     * and user-list paths assign it, and they can assign null, for example when an exiting user is
     * not in the cache. Every other event leaves it null.
     */
    public MeetingConfPart part = null;

    @Override
    protected Integer doInBackground(Object... params)
    {
        LogUtil.d(TAG, "doInBackground start");

        int brocastid = 0;
        // Only the first parameter is read. An object that is neither event type leaves brocastid
        // at 0, and onPostExecute ignores 0.
        Object changeEvent = params[0];

        if (changeEvent instanceof TangDataEvent)
        {
            brocastid = processTangDataEvent((TangDataEvent) changeEvent);
        }

        if (changeEvent instanceof TangResultEvent)
        {
            brocastid = processTangResultEvent((TangResultEvent) changeEvent);
        }

        LogUtil.d(TAG, "doInBackground end");
        return brocastid;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        LogUtil.d(TAG, "onPostExecute");
        super.onPostExecute(result);

        // Handlers use 0 for "nothing to report" and Integer.MAX_VALUE for null input or a failed
        // cache lookup. Both values, and any negative id, skip the broadcast.
        if (result > 0 && result != Integer.MAX_VALUE)
        {
            TangConference.getInstance().sendBrocastToUi(result, part);
            LogUtil.i(TAG, "sendBrocastToUi-->" + result);
        }
    }

    @Override
    protected void onPreExecute()
    {
        LogUtil.d(TAG, "onPreExecute");
        super.onPreExecute();
    }

    private int processTangDataEvent(TangDataEvent pEvt)
    {
        LogUtil.i(TAG, "processTangDataEvent->" + pEvt.toString());

        int brocastid = 0;
        // Most cases read string fields from pEvt.data by name and parse them with
        // Integer.parseInt or Byte.parseByte. A missing field therefore throws
        // NullPointerException and non-numeric text throws NumberFormatException, and neither is
        // caught here.
        switch (pEvt.eventId)
        {

            // The custom message is only logged. No state changes, and the broadcast id stays 0.
            case 32766:
            {
                String customMsg = (String) pEvt.data.get("strCustomMsg");
                LogUtil.i(TAG, "MESSAGE_ID_CUSTOM_MESSAGE_SUCCEED_ACK=======>:" + customMsg);
                break;
            }
            case 1:
            {
                String nStatus = (String) pEvt.data.get("connectStatus");
                LogUtil.i(TAG, "INTERNEL_CHANNEL_EVENT=======>:" + nStatus);


                // Integer.MAX_VALUE is a sentinel that matches none of the branches below. For
                // example, "-1" contains a non-digit, so the status stays at the sentinel and the
                // case returns 0.
                int status = Integer.MAX_VALUE;
                if (TextUtils.isDigitsOnly(nStatus))
                {
                    status = Integer.parseInt(nStatus);
                }

                // Status 0 also starts a reconnect before the UI hears about the disconnect.
                // Numeric statuses other than 0, 1 and 2 leave brocastid at 0.
                if (status == 0)
                {
                    TangConference.getInstance().nReconnect();
                    brocastid = TangConference.TANG_CONF_EVENT_CONF_DISCONNECTED;
                }
                else if (status == 1)
                {
                    brocastid = TangConference.TANG_CONF_EVENT_CONF_CONNECTTING;
                }
                // 2连接会议时发生错误
                else if (status == 2)
                {
                    brocastid = TangConference.TANG_CONF_EVENT_CONF_CONNECTED;
                }
               break;
            }
            case 306:
            {
                int confStatus = Integer.parseInt((String) pEvt.data.get("confStatus"));
                LogUtil.i(TAG, "MESSAGE_ID_CONFERENCE_START_NOTIFY=======>:" + confStatus);

                // The state is read before any update so that the end branch can decide from the
                // state the conference was in when this notification arrived.
                int tempconfstatus  = TangConference.getInstance().getConfState();
                  // 初始化完成
                if (confStatus == TangConference.CONF_STATE_START)
                {
                    TangConference.getInstance().setConfState(confStatus);
                    SessionMgr.getInstance()
                        .updateUserMeetingInfo(true, TangConference.getInstance().getConfId());

                    brocastid = TangConference.TANG_CONF_EVENT_CONF_STATE_CHANGED;
                }
                // 会议结束
                else if (confStatus == TangConference.CONF_STATE_END)
                {
                    // 当自己退出的时候、只有已经进入之后才能退出
                    if (tempconfstatus  == TangConference.CONF_STATE_START || tempconfstatus == TangConference.CONF_STATE_NOSTART)
                    { 
                        TangConference.getInstance().shutDown(true);
                         brocastid = TangConference.TANG_CONF_EVENT_END_CONF;
                         
                    }
                    else
                    {
                        // 参会人当会议到达截止结束时间时,没有进入过则sdk会立即返回结束会议通知,
                        // 这时不发送结束退出会议、以避免立即销毁SDK的按钮变为发起会议.
                        confStatus = TangConference.CONF_STATE_NOSTART;
                        TangConference.getInstance().setConfState(confStatus);
                        SessionMgr.getInstance().updateUserMeetingInfo(true,
                            TangConference.getInstance().getConfId());
                        brocastid = TangConference.TANG_CONF_EVENT_CONF_STATE_CHANGED; 
                    }
                    
                }
                else if (confStatus == TangConference.CONF_STATE_FAILED)
                {
                    // A failed start is treated like an end reached from the started or
                    // not-started state: the conference shuts down and END_CONF is broadcast. Any
                    // other confStatus leaves the state unchanged and returns 0.
                    TangConference.getInstance().shutDown(true);
                    brocastid = TangConference.TANG_CONF_EVENT_END_CONF;
                }
                
                break;
            }
            // 当前会议锁定状态通知
            case 81:
            {
                // Only the exact string "0" means unlocked, so "1" or "2" both count as locked.
                boolean isLock = !((String) pEvt.data.get("isLock")).equals("0");
                LogUtil.i(TAG, "MESSAGE_ID_ADD_USER_LOCK=======>:" + isLock);
                // 状态是否发生变化才会通知到UI
                if (TangConference.getInstance().isLocked() != isLock)
                {
                    TangConference.getInstance().setLocked(isLock);
                    brocastid = TangConference.TANG_CONF_EVENT_LOCK;
                }
                break;
            }
            case 385:
            {
                int uKey = 0;
                String strValue = "";
                LogUtil.i(TAG, "MESSAGE_ID_UPDATE_CONFIG_BUFFER=======>:" + uKey
                    + ":" + strValue);

                // 会议权限
                if (uKey == 4)
                {
                    TangConference.getInstance().setConfPartRole(strValue);
                }
                break;
            }
            // 当前成员播音权限通知 
            case 465:
            {
                String mappingUccKey = (String) pEvt.data.get("userName");
                byte role = Byte
                    .parseByte((String) pEvt.data.get("role"));

                MeetingConfPart curLoginConfPart = TangConference.getInstance()
                    .getCurLoginMeetingConfPart();
                if (curLoginConfPart != null)
                {
                	//保持主讲人数量只能为1
                	String curLoginConfPartKey = curLoginConfPart.getType() + "#"
                            + curLoginConfPart.getUserID() + "#"
                			+ curLoginConfPart.getDisplayName();
                	// Runs when a participant other than the local one is given role 1 while the
                	// local one still reports isSpeaker. The local participant's own Tang id is
                	// then sent to nModifyUserRole with role list {5} and action type 2. If no
                	// local participant is known, this check is skipped.
                	if (role == 1
                			&& curLoginConfPart.isSpeaker() && !mappingUccKey.equals(curLoginConfPartKey)) 
                	{
						int[] userList = new int[] { curLoginConfPart.getTangID() };
						int[] tempRoleList = new int[] { 5 };
						int actionType = 2;
						LogUtil.i(TAG, "double speaker=======>:" + curLoginConfPartKey + ":" + role);
						TangConference.getInstance()
								.get_conf_control_jni()
								.nModifyUserRole(userList, userList.length,
										tempRoleList, tempRoleList.length, actionType);
                	}
                }
                LogUtil.i(TAG, "MESSAGE_ID_SWITCH_USER_ROLE=======>:" + mappingUccKey
                    + ":" + role);

                // The incoming role is still written to the named participant's cached entry.
                // swithUserRole returns PART_UPDATE even when that key is not cached.
                brocastid = swithUserRole(mappingUccKey, role);

                break;
            }
            case 130:
            {
                TangDataUser user = (TangDataUser) pEvt.data.get("UserEntity");
                LogUtil.i(TAG, "MESSAGE_ID_REQUEST_EXIT_CONF_SUCCEED_ACK=======>:"
                    + user);

                 // Built from the event only to compare its key with the local participant's key.
                 // When another user exits, dataUserExit overwrites part with that user's cached
                 // entry, or with null.
                 part = MeetingConfPart.fromTangDataUser(user);

                //自己退出会议--退出推送	
                MeetingConfPart me = TangConference.getInstance().getCurLoginMeetingConfPart();
                // When the local participant itself leaves, the whole conference shuts down
                // instead of one participant being removed.
                if (me != null && part.getKey().equals(me.getKey()))
                {
                    TangConference.getInstance().shutDown(true);//主动退出会议
                    brocastid = TangConference.TANG_CONF_EVENT_END_CONF;
                }
                else
                {
                    brocastid = dataUserExit(user);
                }
                
                break;
            }

            case 338:
            {
                TangDataUser user = (TangDataUser) pEvt.data.get("UserEntity");
                LogUtil.i(TAG, "MESSAGE_ID_USER_ADD_CONFERENCE_ACK:" + (user == null ? null : user.userName));

                brocastid = dataUserJoin(user);
                break;
            }

            case 241:
            {
                ArrayList<TangDataUser> userList = (ArrayList<TangDataUser>) pEvt.data.get("userArray");
                LogUtil.i(TAG, "MESSAGE_ID_REQUEST_USER_INFO:" + userList);

                brocastid = receivedDataUserList(userList);
                break;
            }
            case 5011:
            {
                String strStatus = (String) pEvt.data.get("uStatus");
                // Only the byte 1 turns mute-all on. Any other parsed value, such as 0 or 2, turns
                // it off.
                byte allMute = Byte.parseByte(strStatus);
                LogUtil.i(TAG, "AUDIO_MUTE_REQ=======>:" + allMute);
                brocastid = allMute(allMute);
                break;
            }
            case 5012:
            {
                String strMute = (String) pEvt.data.get("uMute");
                byte mute = Byte.parseByte(strMute);

                String mappingUccKey = "";
                // With eventExtendId 2 the event carries the user key directly. Any other value
                // builds a phone key from uPhoneUserID; for example "17" becomes "3#17", because
                // the byte 3 formats as "3".
                if (pEvt.eventExtendId == 2)
                {
                    mappingUccKey = (String) pEvt.data.get("strUserName");
                }
                else
                { 
                	int phoneId = Integer.parseInt((String) pEvt.data
                            	.get("uPhoneUserID"));
                 mappingUccKey = String.format("%s#%s",
                            	(byte) 3, phoneId);
                }
                LogUtil.i(TAG, "AUDIO_MUTE_RES=======>:" + mute + ":"
                    + mappingUccKey);
                brocastid = partMute(mappingUccKey, mute);
                break;
            }
            case 5015:
            {
                String mappingUccKey = (String) pEvt.data.get("strUserName");
                MeetingConfPart confPart = TangConference.getInstance().getPartCache().get(mappingUccKey);

                String mic = (String) pEvt.data.get("uMickNum");
                // A missing microphone count counts as 0, which leaves the state unchanged.
                final int deviceNum = mic == null ? 0 : Integer.parseInt(mic);
                LogUtil.i(TAG, "AUDIO_DEVICE_STATUS =======>:" + mappingUccKey + ":" + mic);

                // The state becomes 64 only for eventExtendId 1 with at least one device.
                // PART_UPDATE is broadcast whether or not the participant was found.
                if (confPart != null)
                {
                    if (pEvt.eventExtendId == 1)
                    {
                        if (deviceNum > 0)
                        {
                            confPart.setState((byte) 64);
                        }
                    }
                    else if (pEvt.eventExtendId == 2)// 电话会议
                    {
                    }
                }
                brocastid = TangConference.TANG_CONF_PART_UPDATE;
                break;
            }
            //呼叫回复
            case 5218:
            {
                String mappingUccKey = (String) pEvt.data.get("strUserName");
                int phoneId = Integer.parseInt((String) pEvt.data.get("phoneID"));
                int result = Integer.parseInt((String) pEvt.data.get("uReason"));
                LogUtil.i(TAG, "PHONE_CALL_RES=======>:" + mappingUccKey + ":"
                    + phoneId + ":" + result);

                brocastid = callAck(mappingUccKey, phoneId, result);
                break;
            }
            // 外呼用户
            case 5209:
            {
                TangPhoneUser tempUser = (TangPhoneUser) pEvt.data.get("pUserData");
                // The event must carry a pUserData entry, because toString is called on it before
                // any null check.
                LogUtil.i(TAG, "PHONE_USER_JOIN=======>:" + tempUser.toString());

                // 当前状态可能为 振铃、挂机、假死；
                brocastid = phoneUserJoin(tempUser);
                break;
            }
            case 5211:
            {
                int mappingPhoneId = Integer.parseInt((String) pEvt.data
                    .get("phoneID"));
                LogUtil.i(TAG, "PHONE_USER_QUIT=======>:" + mappingPhoneId);

                brocastid = phoneUserQuick(mappingPhoneId);
                break;
            }
            case 5214:
            {

                String mappingUccKey = (String) pEvt.data.get("strUserName");
                int mappingPhoneId = Integer.parseInt((String) pEvt.data
                    .get("uPhoneUserID"));
                // A bind value of 0 unbinds. Any other parsed byte binds.
                byte bind = Byte.parseByte((String) pEvt.data.get("uBind"));

                LogUtil.i(TAG, "PHONE_USER_BIND_RES=======>:" + mappingUccKey
                    + ":" + mappingPhoneId + ":" + bind);

                if (bind == 0)
                {
                    brocastid = unbind(mappingPhoneId, mappingUccKey);
                }
                else
                {
                    brocastid = bind(mappingPhoneId, mappingUccKey);
                }
                break;
            }
            case 5216:
            {
                String mapingUccKey = (String) pEvt.data.get("strUserName");
                String mappingPhoneNum = (String) pEvt.data.get("strPhoneNum");

                LogUtil.i(TAG, "PHONE_USER_UNBIND_RES=======>:"
                    + mapingUccKey + ":" + mappingPhoneNum);

                // A missing key or number ends the case with broadcast 0. When the participant is
                // found, only its active phone number is updated, and no broadcast follows in
                // either case.
                if (mapingUccKey == null || mappingPhoneNum == null)
                    break;

                MeetingConfPart dataConfPart = TangConference.getInstance().getPartCache().get(mapingUccKey);

                if (dataConfPart != null)
                {
                    dataConfPart.setActivePhoneNumber(mappingPhoneNum);
                }

                break;
            }
            default:
                // Unknown event ids are only logged and return 0, so nothing is broadcast.
                LogUtil.i(TAG, "defaultdefault==111=====>:" + pEvt.toString());
        }

        return brocastid;
    }

    // 数据服务器里面没有相应的数据、不能获取这个用户的信息、应该从对应的响应里刷新，刷掉这个无效用户
    private int removeORandNoconfPart(String customMsg)

    {
        // customMsg must have the form "<action>_<json array>". Only the exact word "remove"
        // removes; every other action adds. The JSON is the text between the first underscore and
        // the next one, so an underscore inside the JSON cuts it short. Without any underscore,
        // reading doArrayStrings[1] throws ArrayIndexOutOfBoundsException.
        String[] doArrayStrings = customMsg.split("_");
        String dotypeString = doArrayStrings[0];
        String jsonString = doArrayStrings[1];

        try
        {
            // Each element needs the keys userId, userName, phone, type and status. A missing key
            // throws JSONException, which stops the loop, but elements already handled stay
            // applied.
            JSONArray jsonArrs = new JSONArray(jsonString);

            String[] userIds = new String[jsonArrs.length()];
            String[] userNames = new String[jsonArrs.length()];
            String[] phones = new String[jsonArrs.length()];
            String[] types = new String[jsonArrs.length()];
            String[] stauss = new String[jsonArrs.length()];

            for (int i = 0; i < jsonArrs.length(); i++)
            {
                MeetingConfPart confPart = new MeetingConfPart();
                JSONObject obj = jsonArrs.getJSONObject(i);
                userIds[i] = obj.getString("userId");
                userNames[i] = obj.getString("userName");
                phones[i] = obj.getString("phone");
                types[i] = obj.getString("type");
                stauss[i] = obj.getString("status");

                if (dotypeString.equals("remove"))
                {
                    if (Integer.parseInt(types[i]) == 1)
                    {
                        // Type 1 entries are looked up under type#userId#userName, for example
                        // "1#42#name". Type 3 entries are looked up under type#phone. Other types
                        // are ignored.
                        MeetingConfPart datapart = TangConference.getInstance().getPartCache().get(types[i] + "#" + userIds[i] + "#"
                            + userNames[i]);
                        if (datapart != null)
                        {
                            TangConference.getInstance().removePart(datapart);
                            LogUtil.i(TAG, "removeORandNoconfPart ==rmove=>" + datapart);
                        }

                    }
                    else if (Integer.parseInt(types[i]) == 3)
                    {
                        MeetingConfPart phonepart = TangConference.getInstance().getPartCache().get(types[i] + "#" + phones[i]);
                        if (phonepart != null)
                        {
                            TangConference.getInstance().removePhonePartKeyPhoneNum(phonepart);
                            LogUtil.i(TAG, "removeORandNoconfPart =add==>" + phonepart);
                        }
                    }

                }
                else
                {
                    if (Integer.parseInt(types[i]) == 1)
                    {
                        // Type 1 and type 3 entries are built the same way with state 32. Type 1
                        // goes through addPart; type 3 goes through addPhonePart, keyed by its
                        // phone-number key.
                        confPart.setType(Byte.parseByte(types[i]));
                        confPart.setUserID(userIds[i]);
                        confPart.setDisplayName(userNames[i]);
                        confPart.setActivePhoneNumber(phones[i]);
                        confPart.setState((byte) 32);
                        TangConference.getInstance().addPart(confPart);

                    }
                    else if (Integer.parseInt(types[i]) == 3)
                    {
                        confPart.setType(Byte.parseByte(types[i]));
                        confPart.setUserID(userIds[i]);
                        confPart.setDisplayName(userNames[i]);
                        confPart.setActivePhoneNumber(phones[i]);
                        confPart.setState((byte) 32);
                        TangConference.getInstance().addPhonePart(confPart.getPhoneKeyPhoneNum(), confPart);

                    }
                    LogUtil.i(TAG, "removeORandNoconfPart===>:" + confPart);
                }

            }

        }
        catch (JSONException e)
        {
            LogUtil.e(TAG, "JSONArray exception");
        }

        // Returns the same id whether or not the JSON parsed.
        return TangConference.TANG_CONF_REMOVE_PART_UPDATE;
    }

    private int dataUserJoin(TangDataUser dataUser)
    {
        // Stays Integer.MAX_VALUE for a null user, so onPostExecute sends nothing.
        int brocastid = Integer.MAX_VALUE;
        if (dataUser == null)
        {
            LogUtil.e(TAG, "don't find TangDataUser");
        }
        else
        {
            LogUtil.i(TAG, "TangDataUser add conf-> " + dataUser.toString());

            // The cache is keyed by the data user's userName. A repeated join therefore rebuilds
            // the existing entry through updatePartByTangDataUser instead of adding a second one.
            MeetingConfPart inListpart = TangConference.getInstance().getPartCache().get(dataUser.userName);
            if (inListpart == null)
            {
                LogUtil.i(TAG, "TangDataUser add conf but not find from cache");
                MeetingConfPart createPart = MeetingConfPart.fromTangDataUser(dataUser);
                // A new participant takes its display name and phone numbers from the contact card
                // before it is added.
                MeetingConfPart newPart = getPartNameNumbers(createPart);
                LogUtil.i(TAG, "dataUserJoin  newPart is null" + newPart);

                TangConference.getInstance().addPart(newPart);
                part = newPart;
            }
            else
            {
                part = updatePartByTangDataUser(inListpart, dataUser);
            }

            setUpSpeakerforHost(part);
            brocastid = TangConference.TANG_CONF_EVENT_DATA_JOIN_CONF;
        }

        return brocastid;
    }

    private int dataUserExit(TangDataUser dataUser)
    {
        int brocastid = Integer.MAX_VALUE;

        if (dataUser == null)
        {
            LogUtil.e(TAG, "don't find TangDataUser For dataUserExit");
        }
        else
        {
            LogUtil.i(TAG, "TangDataUser exit conf-> " + dataUser.toString());

            // Can become null when the user is not cached. The exit broadcast is still sent in
            // that case, with a null part.
            part = TangConference.getInstance().getPartCache().get(dataUser.userName);
            if (part != null)
            {
            	//主持人踢出会议授权
            	if (part.isSpeaker()) {
					List<MeetingConfPart> partList = TangConference
							.getInstance().getPartList();
					for (MeetingConfPart parttemp : partList) {
						if (parttemp.isHost()) {
							int[] userList = new int[] { parttemp.getTangID() };
							int userNum = userList.length;
							int[] roleList = TangConstants.HOST_PERMISSION_LIST; 
							int roleNum = roleList.length;
							int actionType = 1;

							TangConference
								.getInstance()
								.get_conf_control_jni()
								.nModifyUserRole(userList, userNum, roleList,
										roleNum, actionType);
						}
					}
				} 
                
                TangConference.getInstance().removePart(part);
                //主动退出 只在会议中保留
                if (part.getState() == 48 || part.getState() == 0) {
                    MeetingConfPart phoneConfPart=new MeetingConfPart();
                    phoneConfPart.setDisplayName(part.getActivePhoneNumber());
                    phoneConfPart.setState((byte) 0);
                    phoneConfPart.setMute(part.isMute());
                    phoneConfPart.setPhoneId(part.getPhoneId());
                    phoneConfPart.setRole((byte)0);
                    phoneConfPart.setType((byte) 3);
                    TangConference.getInstance().addPhonePart(phoneConfPart.getPhoneKey(),phoneConfPart);
                }
                
                LogUtil.i(TAG, "dataUserExit ===>:" + part);
            }
            else
            {
                LogUtil.e(TAG, "TangDataUser exit conf but not find from cache");
            }
            brocastid = TangConference.TANG_CONF_EVENT_EXIT;
        }

        return brocastid;
    }

    // 接收数据服务器的用户列表,图标的创建规则跟数据服务器返回的图标对应
    private int receivedDataUserList(ArrayList<TangDataUser> dataUsers)
    {
        int brocastid = Integer.MAX_VALUE;
        if (dataUsers == null)
        {
            LogUtil.e(TAG, "don't find TangDataUser List");
        }
        else
        {
            // Each user is either created from its contact card or rebuilt from the event, and
            // mute-all forces mute on both paths. After the loop, part is the last user's rebuilt
            // entry, or null if that user was new.
            for (TangDataUser tangDataUser : dataUsers)
            {
                LogUtil.i(TAG, "recevied user online-> " + tangDataUser.toString());

                part = TangConference.getInstance().getPartCache().get(tangDataUser.userName);
                if (part == null)
                {
                    MeetingConfPart createAddPart = MeetingConfPart.fromTangDataUser(tangDataUser);
                    MeetingConfPart newPart = getPartNameNumbers(createAddPart);

                    if (TangConference.getInstance().isMuteAll())
                    {
                        newPart.setMute(true);
                    }

                    TangConference.getInstance().addPart(newPart);
                    LogUtil.i(TAG, "receivedDataUserList new name" + newPart);
                }
                else
                {
                    LogUtil.i(TAG, "recevied user online update MeetingAttribute");

                    part = updatePartByTangDataUser(part, tangDataUser);
                    if (TangConference.getInstance().isMuteAll())
                    {
                        part.setMute(true);
                    }
                }
            }
            // An empty list still returns PART_UPDATE.
            brocastid = TangConference.TANG_CONF_PART_UPDATE;
        }
        return brocastid;
    }

    // 外呼进入
    private int phoneUserJoin(TangPhoneUser tempUser)
    {
        // 接口改进、phone匹配没有传人名，tanguser不一致
        // 通过判断监测给的电话号，可能与拨号的电话号一样可能不一样
        MeetingConfPart PhoneConfPart = TangConference.getInstance().getPartCache().get(tempUser.getKeyByPhoneNumber());
        MeetingConfPart newPhoneConfPart = MeetingConfPart
            .fromTangPhoneUser(tempUser, true);

        // While holding the list's lock, every entry whose phone id equals the incoming phone user
        // id is removed from both the cache and the list. This drops older entries for the same id
        // before the new one is inserted.
        List<MeetingConfPart> parts = TangConference.getInstance().getPartList();
        List<MeetingConfPart> temparts = new ArrayList<MeetingConfPart>();
        synchronized (parts)
        {
            for (MeetingConfPart tempart : parts)
            {
                if (tempart.getPhoneId() == tempUser.phoneUserId)
                {
                    temparts.add(tempart);
                    TangConference.getInstance().getPartCache().remove(tempart.getKey());
                }
            }

            TangConference.getInstance().getPartList().removeAll(temparts);
        }

        // An entry found under the phone-number key is replaced through addPhonePart under the
        // phone-id key. Otherwise the new entry is only put into the cache, without going through
        // addPhonePart.
        if (PhoneConfPart != null)
        {
            // 挂机走出会议，外呼状态改变，用户id改变，电话号保留
            TangConference.getInstance().removePhonePartKeyPhoneNum(PhoneConfPart);
            TangConference.getInstance().addPhonePart(tempUser.getKeyByPhoneId(), newPhoneConfPart);

            LogUtil.i(TAG, "phoneUserJoin =====>:" + newPhoneConfPart);
        }
        else
        {
        	TangConference.getInstance().getPartCache().put(tempUser.getKeyByPhoneId(),
                newPhoneConfPart);
        }

        return TangConference.TANG_CONF_PART_UPDATE;
    }

    private int bind(int mappingPhoneId, String mappingUcckey)
    {
        int brocastid = Integer.MAX_VALUE;

        MeetingConfPart dataConfPart = TangConference.getInstance().getPartCache().get(mappingUcckey);

        // Phone entries are keyed "3#<phoneId>"; for example, id 8 gives "3#8".
        MeetingConfPart phoneConfPart = TangConference.getInstance().getPartCache().get(
            String.format("%s#%s", (byte) 3, mappingPhoneId));

        // 接口改进、phone匹配没有传人名，tanguser不一致
        if (dataConfPart != null && mappingPhoneId != 0)
        {
            // The data participant gets the phone id and state 48 as soon as it is found with a
            // non-zero id. This happens even if the phone entry is missing and the method then
            // returns MAX_VALUE.
            dataConfPart.setPhoneId(mappingPhoneId);
            dataConfPart.setState((byte) 48);
        }

        if (dataConfPart == null || phoneConfPart == null)
        {
            LogUtil.e(TAG, "======= not mapping ====");
        }
        else
        {
            // When both entries exist, the separate phone entry is removed, so that one
            // participant carries the phone id, and mute-all is applied to it.
            TangConference.getInstance().removePhonePart(phoneConfPart);
            LogUtil.i(TAG, "bind ===>" + phoneConfPart.getDisplayName());

            synchronized (TangConference.getInstance().getPartList())
            {
                dataConfPart.setPhoneId(mappingPhoneId);
                if (TangConference.getInstance().isMuteAll())
                {
                	dataConfPart.setMute(true);
                }
                dataConfPart.setState((byte) 48);

                brocastid = TangConference.TANG_CONF_PART_UPDATE;
            }
        }

        return brocastid;
    }

    private int unbind(int mappingPhoneId, String mappingUccKey)
    {
        int brocastid = 0;

        // Returns 0, meaning no broadcast, for an empty or unknown key. A found participant moves
        // to state 16.
        if (mappingUccKey == null || mappingUccKey.length() == 0)
        {
            return brocastid;
        }

        MeetingConfPart dataConfPart = TangConference.getInstance().getPartCache().get(mappingUccKey);

        if (dataConfPart == null)
        {
            LogUtil.e(TAG, "======= not mapping ====");
            return brocastid;
        }

        synchronized (TangConference.getInstance().getPartList())
        {
            dataConfPart.setState((byte) 16);

            LogUtil.i(TAG, "dataConfPart of state ====>" + dataConfPart.getState());

            brocastid = TangConference.TANG_CONF_PART_UPDATE;
        }

        return brocastid;

    }

    private int callAck(String mappingUccKey, int mappingPhoneId, int result)
    {
        MeetingConfPart dataConfPart = TangConference.getInstance().getPartCache().get(mappingUccKey);

        String searchkey = (String.format("%s#%s", (byte) 3, mappingPhoneId));

        MeetingConfPart phoneConfPart = TangConference.getInstance().getPartCache().get(searchkey);

        // State starts at 127 when the data participant is unknown. Result 1 keeps state 48 or 64,
        // resets any other state to 0, and adds one to phoneNumHasRes. Any other result sets 32.
        // For example, a participant in state 16 becomes 0 with result 1 and 32 with result 3.
        byte state = 127;

        if (dataConfPart != null)
        {
            state = dataConfPart.getState();
        }

        if (result == 1)
        {
            if (state != 48 && state != 64)
            {
                state = 0;
            }

            phoneNumHasRes = phoneNumHasRes + 1;
        }
        else
        {
            state = 32;
        }

        // A key containing '#' names a data participant, whose state is updated. A key without '#'
        // applies the state to the phone entry instead, and that key becomes the phone entry's
        // display name only if it contains '('.
        if (mappingUccKey.indexOf("#") != -1)
        {
            if (dataConfPart != null)
            {
                synchronized (TangConference.getInstance().getPartList())
                {
                    dataConfPart.setState(state);
                }
            }
        }
        else
        {
            if (phoneConfPart != null)
            {
            	List<MeetingConfPart> partList = TangConference.getInstance().getPartList();
                synchronized (partList)
                {
                    if (mappingUccKey.indexOf("(") != -1)
                    {
                        phoneConfPart.setDisplayName(mappingUccKey);
                    }
                    phoneConfPart.setState(state);
                }
            }
        }

        // 更新phone状态、主要是更新电话号一样的情况、判断不是ucid、不是被创建的发起到账号
        if (mappingUccKey.indexOf("#") == -1 && mappingPhoneId != 0 && result == 1
            && phoneConfPart != null)
        {
            // For a successful reply about a non-zero phone id under a key without '#', the phone
            // entry is set to state 0, overwriting the state set above. Mute-all is applied to it,
            // and it is re-added through addPhonePart only when phonePartIsInList returns true.
            state = 0;

            phoneConfPart.setState(state);
            if (TangConference.getInstance().isMuteAll())
            {
            	phoneConfPart.setMute(true);
            }

            Boolean phonePartIsList = TangConference.getInstance().phonePartIsInList(phoneConfPart);

            if (phonePartIsList)
            {
            	TangConference.getInstance().addPhonePart(phoneConfPart.getKey(), phoneConfPart);
            }
        }

        // Always returns PHONE_JOIN_CONF, even when neither entry was found.
        return TangConference.TANG_CONF_EVENT_PHONE_JOIN_CONF;
    }

    private int phoneUserQuick(int mappingPhoneId)
    {
        int brocastid = Integer.MAX_VALUE;

        MeetingConfPart ponePart = TangConference.getInstance().getPartCache().get(
            String.format("%s#%s", (byte) 3, mappingPhoneId));

        if (ponePart != null)
        {
            boolean isInList = false;

            // Checks whether the list holds an entry with the same phone key, before
            // removePhonePart drops it.
            List<MeetingConfPart> parts = TangConference.getInstance().getPartList();
            for (MeetingConfPart temppart : parts)
            {
                if (temppart.getPhoneKey().equals(ponePart.getPhoneKey()))
                {
                    isInList = true;
                    break;
                }
            }
            // 多弹出
            TangConference.getInstance().removePhonePart(ponePart);
            LogUtil.i(TAG, "phoneUserQuick ===>" + ponePart);
            // 保存电话用户
            if (isInList && phoneNumHasRes <= 0)
            {
                MeetingConfPart part1 = TangConference.getInstance().getPartCache().get(ponePart.getPhoneKeyPhoneNum());
                MeetingConfPart part2 = TangConference.getInstance().getPartCache().get(ponePart.getPhoneKey());

                if (part1 == null && part2 == null)
                {
                    MeetingConfPart meetingConfPart = new MeetingConfPart();
                    meetingConfPart.setActivePhoneNumber(ponePart.getActivePhoneNumber());
                    meetingConfPart.setDisplayName(ponePart.getDisplayName());
                    meetingConfPart.setState((byte) 32);
                    meetingConfPart.setMute(false);
                    meetingConfPart.setRole((byte)127);
                    meetingConfPart.setTangID(0);
                    meetingConfPart.setUserID(ponePart.getActivePhoneNumber());
                    meetingConfPart.setType((byte) 3);
                    TangConference.getInstance().addPhonePart(meetingConfPart.getPhoneKeyPhoneNum(), meetingConfPart);
                    LogUtil.i(TAG, "phoneUserQuick create new part " + meetingConfPart);
                }
            }
            else
            {
                phoneNumHasRes = phoneNumHasRes - 1;
                if (phoneNumHasRes < 0)
                {
                    phoneNumHasRes = 0;
                }
            }

            brocastid = TangConference.TANG_CONF_EVENT_PHONE_END_CONF;
        }

        // Returns MAX_VALUE when no phone entry exists for the id, so nothing is broadcast.
        return brocastid;
    }

    private int partMute(String mappingUccKey, byte mute)
    {
        int brocastid = Integer.MAX_VALUE;

        boolean isMute = false;
        int muteStatus = mute;
        MeetingConfPart mutePart = TangConference.getInstance().getPartCache().get(mappingUccKey);

        LogUtil.i(TAG, "partMute=======>:" + mutePart);

        if (mutePart == null)
        {
            LogUtil.e(TAG, "not maping");
        }
        else
        {
            synchronized (TangConference.getInstance().getPartList())
            {
                // IS_MUTE and IS_BMUTE both count as muted, and any other status unmutes. The raw
                // status is stored alongside the mute flag.
                if (muteStatus == TangConference.IS_MUTE)
                {
                    isMute = true;
                }
                else
                if (muteStatus == TangConference.IS_BMUTE)
                {
                    isMute = true;
                }

                mutePart.setMuteStatus(muteStatus);
                mutePart.setMute(isMute);

                brocastid = TangConference.TANG_CONF_PART_UPDATE;
            }
        }

        return brocastid;
    }

    private int allMute(byte allmute)
    {
        boolean stat = allmute == 1;

        TangConference.getInstance().setMuteAll(stat);

        return TangConference.TANG_CONF_PART_UPDATE;
    }

    private int swithUserRole(String mappingUccKey, byte role)
    {

        MeetingConfPart swithUserRolePart = TangConference.getInstance().getPartCache().get(mappingUccKey);

        if (swithUserRolePart == null)
        {
            LogUtil.e(TAG, "swithUserRole not mapping");
        }
        else
        {
            synchronized (TangConference.getInstance().getPartList())
            {
                LogUtil.i(TAG, "mappingUccKey--->role:" + mappingUccKey + "--->" + role);
                swithUserRolePart.setRole(role);
            }
        }

        return TangConference.TANG_CONF_PART_UPDATE;
    }

    /**
     * 通过自己的信息更新
     * 
     * @param rawConfPart
     * @param tangDataUser
     * @return
     */
    public MeetingConfPart updatePartByTangDataUser(MeetingConfPart rawConfPart,
                                                             TangDataUser tangDataUser)
    {
        // The cached entry is not edited in place. A new entry is built from the event, given the
        // old entry's phone number list, and swapped in under the list's lock. Every other field
        // comes from the event through fromTangDataUser.
        MeetingConfPart newPart = MeetingConfPart.fromTangDataUser(tangDataUser);
        
        // 更新联系方式
        newPart.setPhoneNumbers(rawConfPart.getPhoneNumbers());
        
        LogUtil.i(TAG, "updatePartByTangDataUser===>:" + newPart);
        
        List<MeetingConfPart> partList = TangConference.getInstance().getPartList();
        synchronized (partList)
        {
            // 直接替换，避免重复添加风险
            TangConference.getInstance().removePart(rawConfPart);
            TangConference.getInstance().addPart(newPart);
            return newPart;
        }
    }
    
    private void setUpSpeakerforHost(MeetingConfPart part)
    {
        // Acts only for a participant with role 2. If nobody in the list has role 1 or 3, that
        // participant is sent HOST_PERMISSION_LIST with action type 1, and the call is made after
        // the list's lock is released.
        if (part.getRole() == 2)
        {
        	List<MeetingConfPart> parts = TangConference.getInstance().getPartList();
        	boolean hasSpeaker = false;
        	synchronized (parts)
            {
	            for (MeetingConfPart meetingConfPart : parts)
	            {
	                if (meetingConfPart.getRole() == 1 || meetingConfPart.getRole() == 3)
	                {
	                    hasSpeaker = true;
	                    break;
	                }
	            }
            }
            
            if (!hasSpeaker)
            {
                int[] userList = new int[] { part.getTangID() };
                int userNum = userList.length;
                int[] roleList = TangConstants.HOST_PERMISSION_LIST;
                int roleNum = roleList.length;
                int actionType = 1;

                TangConference.getInstance().get_conf_control_jni()
                    .nModifyUserRole(userList, userNum, roleList, roleNum, actionType);
            }
        }
    }
    
    /**
     * 获得名字和号码
     * @param onNamePart
     * @return
     */
    public MeetingConfPart getPartNameNumbers(MeetingConfPart onNamePart)
    {
        // Looks up the contact card by the participant's numeric user id. On success with a body,
        // the display name is replaced and two numbers are appended: type 1 from mobile and type 2
        // from office. Because numbers are appended, calling this twice on the same part adds them
        // twice.
        ReturnMessage rm = ContacterMgr.getInstance().getContacterCard(onNamePart.getINT_UserID(), 0L);
        if (rm.isSuccess())
        {
            Contacter UccContacter = (Contacter)rm.body;
            if (UccContacter != null)
            {
                onNamePart.setDisplayName(UccContacter.name);

                onNamePart.getPhoneNumbers().add(
                								new MeetingConfPart.PhoneNumber(
                                                    (byte) 1,
                                                    UccContacter.mobile));
                onNamePart.getPhoneNumbers().add(
                								new MeetingConfPart.PhoneNumber(
                                                    (byte) 2,
                                                    UccContacter.office));
            }
        }
        LogUtil.i(TAG, "getPartNameNumbers===>" + onNamePart);
        return onNamePart;
    }
    
    /*
     *  处理sdk 返回的报错事件
     */
    private int processTangResultEvent(TangResultEvent pEvent)
    {
        int brocastid = 0;
        switch (pEvent.evnetId)
        {
            case 5035:
            {
                // Audio is marked ready only when errorCode is 0 and the result reports success.
                // Any other combination, or any other event id, returns 0.
                if (pEvent.errorCode == 0 && pEvent.result.isSuccessful)
                {
                    LogUtil.i(TAG, "== audio ready ==");
                    TangConference.getInstance().setAudioReady(true);
                    brocastid = TangConference.TANG_CONF_EVENT_AUDIO_READY;
                }
                break;
            }
            default:
                break;
        }

        return brocastid;
    }
}
