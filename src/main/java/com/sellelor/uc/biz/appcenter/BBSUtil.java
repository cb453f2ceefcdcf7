/*
 * Reads and rewrites bulletin-board fields carried in a Message, whose content may be an
 * APIOAContent (flat JSON in customizedData), an APICustomizedContent (JSON in data1, plus a data3
 * object that nests another JSON string), or a BBSInfo. The readers getFeedId, getBBSId,
 * isPreview, getProperty and getBBSBoard choose a branch by instanceof and fall back to 0, null or
 * false when the type or key is absent. buildBBSMessage and createSessionInfo work the other way,
 * building an OA-typed Message whose sender JID carries the same fixed id that isBBSId tests.
 * updateMessageByLastInfo writes a BBSBoardMsg back into a session's last message. Every method is
 * static and no state is kept between calls.
 */
package com.sellelor.uc.biz.appcenter;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.mq.builder.MessageFactory;
import com.sellelor.uc.mq.content.MessageUtils;
import com.sellelor.uc.thrift.APICustomizedContent;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.Map;

import org.json.JSONObject;

public class BBSUtil {
    /**
     * Combines Constants.apiAppId with the same fixed id that isBBSId compares against; how the
     * key is formed is left to Message.makeKey.
     */
    public static long getBBSSenderId() {
        return Message.makeKey(Constants.apiAppId, 10488557);
    }

    /**
     * Only the sender's userID decides, not the content type, so msg and msg.from must both be
     * non-null.
     */
    public static boolean isBBSMessage(Message msg) {
        return isBBSId(msg.from.userID);
    }

    /**
     * 从消息中获取feed_id
     *
     * @param msg 消息
     * @return 未找到时为 0<br>
     * 找到时 feed_id >0
     */
    public static long getFeedId(Message msg) {
        if (msg == null) {
            LogUtil.e("BBSUtil", "getFeedIDByMsg->invalid param of msg null");
            return 0L;
        }
        // feedId stays 0 for an unrecognised content type or a missing key, and falls back to the
        // 0L default passed to parseLong; for example {"feed_id":"123"} gives 123.
        long feedId = 0;
        if (msg.content instanceof APIOAContent) {
            APIOAContent oaContent = (APIOAContent) msg.content;
            String strFeedId = JSONUtil.getStringValue(oaContent.customizedData, "feed_id");
            if (!TextUtils.isEmpty(strFeedId)) {
                feedId = StringUtil2.parseLong(strFeedId, 0L);
            } else {
                LogUtil.d("BBSUtil", "getFeedIDByMsg->not found bbsId in data: %s", oaContent.customizedData);
            }
        } else if (msg.content instanceof APICustomizedContent) {
            APICustomizedContent oaContent = (APICustomizedContent) msg.content;
            String strFeedId = JSONUtil.getStringValue(oaContent.data1, "feed_id");
            if (!TextUtils.isEmpty(strFeedId)) {
                feedId = StringUtil2.parseLong(strFeedId, 0L);
            } else {
                LogUtil.d("BBSUtil", "getFeedIDByMsg->not found bbsId in data: %s", oaContent.data1);
            }
        } else if (msg.content instanceof BBSInfo) {
            BBSInfo bbsInfo = (BBSInfo) msg.content;
            feedId = bbsInfo.feedId;
        } else {
            LogUtil.d("BBSUtil", "getFeedIDByMsg->invalid oa content: %s", msg.content);
        }
        return feedId;
    }

    /**
     * 从消息中获取bbs_id
     *
     * @param msg 消息
     * @return 未找到时为 0<br>
     * 找到时 bbs_id >0
     */
    public static long getBBSId(Message msg) {
        if (msg == null) {
            LogUtil.e("BBSUtil", "getBBSIdByMsg->invalid param of msg null");
            return 0L;
        }
        long bbsId = 0;
        // Unlike getFeedId, only APICustomizedContent is searched, and only its data1; OA or
        // BBSInfo content yields 0 even when its JSON holds bbs_id.
        if (msg.content instanceof APICustomizedContent) {
            APICustomizedContent oaContent = (APICustomizedContent) msg.content;
            String strFeedId = JSONUtil.getStringValue(oaContent.data1, "bbs_id");
            if (!TextUtils.isEmpty(strFeedId)) {
                bbsId = StringUtil2.parseLong(strFeedId, 0L);
            } else {
                LogUtil.d("BBSUtil", "getBBSIdByMsg->not found bbsId in data: %s", oaContent.data1);
            }
        } else {
            LogUtil.d("BBSUtil", "getBBSIdByMsg->not APICustomizedContent type content: %s", msg.content);
        }
        return bbsId;
    }

    /**
     * 判断是否为预览消息
     *
     * @param msg 消息
     */
    public static boolean isPreview(Message msg) {
        if (msg == null) {
            LogUtil.e("BBSUtil", "isPreviewByMsg->invalid param of msg null");
            return false;
        }
        // A message is a preview only when its JSON type equals "preview" exactly; calling equals
        // on the literal keeps a null type false, and APICustomizedContent content always gives
        // false.
        if (msg.content instanceof BBSInfo) {
            BBSInfo bbsInfo = (BBSInfo) msg.content;
            String type = JSONUtil.getStringValue(bbsInfo.customizedData, "type");
            if ("preview".equals(type)) {
                return true;
            }
        } else if (msg.content instanceof APIOAContent) {
            APIOAContent oaContent = (APIOAContent) msg.content;
            String type = JSONUtil.getStringValue(oaContent.customizedData, "type");
            if ("preview".equals(type)) {
                return true;
            }
        }
        return false;
    }

    //获取消息board_id
    public static int getBBSBoardId(Message msg) {
        // 获取board_id
        String boardId = BBSUtil.getProperty(msg, "board_id");
        // Goes through getProperty, so for APICustomizedContent data3 is searched after data1; an
        // empty or missing value returns 0. msg must be non-null, because the else branch reads
        // msg.content.
        if (!TextUtils.isEmpty(boardId)) {
            return StringUtil2.parseInt(boardId);
        } else {
            LogUtil.d("BBSUtil", "getBBSBoardIDByMsg->not found boardId in content: %s", msg.content);
            return 0;
        }
    }

    /**
     * 通过公告板数据生成公告板消息
     *
     * @param bbsInfo
     */
    public static Message buildBBSMessage(BBSInfo bbsInfo) {
        // The customizedData JSON must be present and must contain created_at; the built message
        // keeps bbsInfo itself as its content.
        if (TextUtils.isEmpty(bbsInfo.customizedData)) {
            LogUtil.e("BBSUtil", "buildBBSMessage->invalid content.customizedData empty, oa content:%s", bbsInfo);
            return null;
        }
        Map<String, Object> customData = JSONUtil.parseJsonMap(bbsInfo.customizedData);
        if (customData == null) {
            LogUtil.e("BBSUtil", "buildBBSMessage->invalid customData null, customizedData:%s", bbsInfo.customizedData);
            return null;
        }

        // The value is cast and unboxed straight to long, so created_at must exist and come back
        // from parseJsonMap as a Long, or this line throws.
        long time = (Long) customData.get("created_at");
        Message bbsMsg = new Message();
        bbsMsg.appId = (short) AppId.AppAPI.getValue();
        bbsMsg.protocolType = (byte) APIMessageType.AppMsg.getValue();
        bbsMsg.protocolId = (short) APIMessageId.OA.getValue();
        // These flag sets match the ones createSessionInfo passes, so both builders produce
        // messages with the same priority fields.
        bbsMsg.pri = MessageFactory.toPri(new boolean[]{true, false, false, false, false, false});
        bbsMsg.version = 256;

        // The first JID argument is the constant isBBSId tests, and the site is the application's
        // current site.
        bbsMsg.from = new JID(10488557, MyApplication.getInstance().getCurSiteId(), 0);
        bbsMsg.to = MessageUtils.getCurrentUserJID();
        bbsMsg.timestamp = time;
        // seq reuses the creation time, so two entries created in the same instant get the same
        // seq.
        bbsMsg.seq = time;
        bbsMsg.controlPri = MessageFactory.toControlPri(true, true, true, true);
        bbsMsg.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);
        // The field id names API_OA even though content is a BBSInfo; the readers in this class
        // handle BBSInfo through their own branches.
        bbsMsg.contentFieldId = UcMessageBody._Fields.API_OA.getThriftFieldId();
        bbsMsg.content = bbsInfo;
        // Built here from a feed entry, not received; Message keeps no mark for that and no
        // reader needs one.
        return bbsMsg;
    }

    /**
     * 获取公告板体
     *
     * @param msg BBS消息
     * @return BBSBoardMsg
     */
    public static BBSBoardMsg getBBSBoard(Message msg) {
        // Returns null for a null msg, a sender other than the board id, content that is neither
        // JSON type, an empty data3, or any JSON error caught below.
        if (msg == null || !isBBSMessage(msg)) {
            LogUtil.e("BBSUtil", "getBBSBoardByMessage->invalid param of msg: %s", msg);
            return null;
        }
        try {
            BBSBoardMsg boardInfo = new BBSBoardMsg();
            if (msg.content instanceof APIOAContent) {
                APIOAContent content = (APIOAContent) msg.content;
                // On the OA path every field comes from one flat object; board_id is read with
                // getInt and is required, while the opt calls give empty or zero defaults.
                JSONObject json = new JSONObject(content.customizedData);
                boardInfo.boardId = json.getInt("board_id");
                boardInfo.boardName = json.optString("board_name");
                boardInfo.category = json.optString("category");
                boardInfo.avatar = json.optString("avatar");
                boardInfo.bbsId = json.optLong("bbs_id");//bbs_id
                boardInfo.bbsTitle = json.optString("title");//bbs主题标题
                boardInfo.bbsCreateTime = json.optLong("created_at");
                // sendState is set to 1 on both content paths.
                boardInfo.sendState = 1;
            } else if (msg.content instanceof APICustomizedContent) {
                APICustomizedContent content = (APICustomizedContent) msg.content;
                if (!TextUtils.isEmpty(content.data3)) {
                    // data3 holds top-level ids plus a customizedData string that is itself JSON;
                    // that inner object supplies name, category, avatar, title and created_at.
                    JSONObject json = new JSONObject(content.data3);
                    BBSInfo rbbsInfo = new BBSInfo();
                    rbbsInfo.boardId = json.optInt("board_id");
                    rbbsInfo.bbsId = json.optLong("bbs_id");
                    rbbsInfo.feedId = json.optLong("feed_id");
                    rbbsInfo.id = rbbsInfo.feedId;
                    rbbsInfo.feedType = json.optString("feed_type");
                    rbbsInfo.elements = json.optString("elements");
                    if(!TextUtils.isEmpty(rbbsInfo.elements)) {
                        // Non-empty elements are wrapped in a zero-margin HTML body, so "<p>x</p>"
                        // becomes "<html><body style='margin:0;'><p>x</p></body></html>".
                        rbbsInfo.elements = "<html><body style='margin:0;'>" + rbbsInfo.elements + "</body></html>";
                    }
                    rbbsInfo.detailAuth = json.optInt("detailAuth");
                    rbbsInfo.detailURL = json.optString("detailURL");
                    rbbsInfo.customizedData = json.optString("customizedData");

                    // When customizedData is missing, optString gives "", and parsing "" throws
                    // JSONException, which the catch turns into a null result.
                    JSONObject customizedData = new JSONObject(rbbsInfo.customizedData);

                    boardInfo.boardId = rbbsInfo.boardId;
                    boardInfo.boardName = customizedData.optString("board_name");
                    boardInfo.category = customizedData.optString("category");
                    boardInfo.avatar = customizedData.optString("avatar");
                    boardInfo.bbsId = rbbsInfo.bbsId;//bbs_id
                    boardInfo.bbsTitle = customizedData.optString("title");//bbs主题标题
                    boardInfo.bbsCreateTime = customizedData.optLong("created_at");
                    boardInfo.sendState = 1;
                } else {
                    return null;
                }
            } else {
                return null;
            }
            return boardInfo;
        } catch (Exception e) {
            LogUtil.e("BBSUtil", "getBBSBoardByMessage->exception: %s", e.getMessage());
            return null;
        }
    }

    /**
     * 将公告板记录信息刷新到消息中
     *
     * @param record BBS会话
     * @param lastInfo 消息
     */
    public static SessionInfo updateMessageByLastInfo(SessionInfo lastInfo, BBSBoardMsg record) {
        // Mutates lastInfo in place and returns it, or returns null for null inputs, a last
        // message not from the board id, or an unhandled content type. newMsgNum and timestamp are
        // overwritten before the content type is checked, so they stay changed even on that last
        // null return.
        if (record == null || lastInfo == null) {
            LogUtil.d("BBSUtil", "updateMessageByLastInfo->invalid param of lastInfo or sInfo null");
            return null;
        }

        // lastInfo.lastMsg and its from field must be non-null, because isBBSMessage reads them.
        if (!isBBSMessage(lastInfo.lastMsg)) {
            LogUtil.d("BBSUtil", "updateMessageByLastInfo->not bbs msg: %s", lastInfo.lastMsg);
            return null;
        }

        lastInfo.newMsgNum = record.unreadCount;
        lastInfo.lastMsg.timestamp = record.bbsCreateTime;
        if (lastInfo.lastMsg.content instanceof APIOAContent) {
            APIOAContent content = (APIOAContent) lastInfo.lastMsg.content;
            content.title = record.bbsTitle;
            // JSON errors are logged and swallowed; the title, count and timestamp changes remain,
            // and lastInfo is still returned with customizedData as it was.
            try {
                JSONObject json;
                if (TextUtils.isEmpty(content.customizedData)) {
                    json = new JSONObject();
                } else {
                    json = new JSONObject(content.customizedData);
                }
                // Existing keys are kept, and only these five are overwritten; category and
                // avatar, which getBBSBoard also reads, keep their old values.
                json.put("board_id", record.boardId);
                json.put("bbs_id", record.bbsId);
                json.put("title", record.bbsTitle); // 主题
                json.put("created_at", record.bbsCreateTime);
                json.put("board_name", record.boardName);
                content.customizedData = json.toString();
            } catch (Exception e) {
                LogUtil.e("BBSUtil", "updateMessageByLastInfo->exception: %s", e.getMessage());
            }
        } else if (lastInfo.lastMsg.content instanceof APICustomizedContent) {
            APICustomizedContent content = (APICustomizedContent) lastInfo.lastMsg.content;
            try {
                // data3 must already parse and must hold a customizedData key, since getString
                // throws otherwise; the catch then leaves data3 unchanged.
                JSONObject json = new JSONObject(content.data3);
                String strLastInfo = json.getString("customizedData");
                JSONObject jLast;
                if (TextUtils.isEmpty(strLastInfo)) {
                    jLast = new JSONObject();
                } else {
                    jLast = new JSONObject(strLastInfo);
                }
                jLast.put("bbs_id", record.bbsId);
                jLast.put("title", record.bbsTitle); // 主题
                jLast.put("created_at", record.bbsCreateTime);
                jLast.put("board_name", record.boardName);
                // board_id goes into the outer object and the other fields into the inner one,
                // matching the layout getBBSBoard reads.
                json.put("board_id", record.boardId);
                // The inner object is stored back as a string, which keeps the string-inside-JSON
                // shape that getBBSBoard parses a second time.
                json.put("customizedData", jLast.toString());
                content.data3 = json.toString();
            } catch (Exception e) {
                LogUtil.e("BBSUtil", "updateMessageByLastInfo->exception: %s", e.getMessage());
            }
        } else {
            return null;
        }
        return lastInfo;
    }

    /**
     * 获取消息内容的属性
     * <p>
     * 在OA消息中，属性都包含在customizedData属性中 <br>
     * 在APICustomizedContent消息中，属性先从data1中查找，找不到再从data3中查找
     *
     * @param msg      消息， 空或者非OA消息则返回null
     * @param propName 属性名称
     */
    public static String getProperty(Message msg, String propName) {
        // Returns null for a null msg, an empty propName, or a content type not handled below.
        if (msg == null || TextUtils.isEmpty(propName)) {
            LogUtil.e("BBSUtil", "getPropertyByMsg->invalid param of msg %s, propName %s", msg, propName);
            return null;
        }
        String value = null;
        if (msg.content instanceof APIOAContent) {
            APIOAContent content = (APIOAContent) msg.content;
            value = JSONUtil.getStringValue(content.customizedData, propName);
        } else if (msg.content instanceof APICustomizedContent) {
            APICustomizedContent content = (APICustomizedContent) msg.content;
            // data1 wins, and data3 is consulted only when data1 gives an empty value; for
            // example, board_id absent from data1 but "5" in data3 yields "5".
            value = JSONUtil.getStringValue(content.data1, propName);
            if (TextUtils.isEmpty(value)) {
                value = JSONUtil.getStringValue(content.data3, propName);
            }
        } else if (msg.content instanceof BBSInfo) {
            BBSInfo bbsInfo = (BBSInfo) msg.content;
            // BBSInfo content is looked up in its customizedData, the same JSON that isPreview
            // reads for this type.
            value = JSONUtil.getStringValue(bbsInfo.customizedData, propName);
        } else {
            LogUtil.d("BBSUtil", "getPropertyByMsg->invalid oa content: %s", msg.content);
        }
        return value;
    }

    public static int getCommentEnabled(String customizedData) {
        // The key read is comment_enabled, while appendCommentEnable writes the URL parameter as
        // comment_enable; how an absent key parses is up to StringUtil2.parseInt.
        return StringUtil2.parseInt(JSONUtil.getStringValue(customizedData, "comment_enabled"));
    }

    public static void appendCommentEnable(APIOAContent content) {
        if (content == null) {
            return;
        }
        if (TextUtils.isEmpty(content.detailURL)) {
            return;
        }
        // For example, "/d" becomes "/d?comment_enable=1", "/d?a=1" becomes
        // "/d?a=1&comment_enable=1", and "/d?a=1&" gets the pair appended with no extra separator.
        String enableStr = "comment_enable=" + getCommentEnabled(content.customizedData);
        // An existing comment_enable parameter is not looked for, so each call appends another
        // one.
        if (content.detailURL.contains("?")) {
            if (content.detailURL.endsWith("&")) {
                content.detailURL = content.detailURL + enableStr;
            } else {
                content.detailURL = content.detailURL + "&" + enableStr;
            }
        } else {
            //若是未包含？返回，则该url无参数
            content.detailURL = content.detailURL + "?" + enableStr;
        }
    }

    /**
     * Applies the same URL rule as the APIOAContent overload to BBSInfo's detailURL, with the flag
     * taken from BBSInfo's customizedData.
     */
    public static void appendCommentEnable(BBSInfo bbsInfo) {
        if (bbsInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(bbsInfo.detailURL)) {
            return;
        }
        String enableStr = "comment_enable=" + getCommentEnabled(bbsInfo.customizedData);
        if (bbsInfo.detailURL.contains("?")) {
            if (bbsInfo.detailURL.endsWith("&")) {
                bbsInfo.detailURL = bbsInfo.detailURL + enableStr;
            } else {
                bbsInfo.detailURL = bbsInfo.detailURL + "&" + enableStr;
            }
        } else {
            //若是未包含？返回，则该url无参数
            bbsInfo.detailURL = bbsInfo.detailURL + "?" + enableStr;
        }
    }

    /**
     * 根据公告板记录信息生成会话信息
     *
     * @param record BBS会话
     * @param time   消息的时间
     */
    public static SessionInfo createSessionInfo(BBSBoardMsg record, long time) {
        // The content is new, so its JSON is built only from the record, using the same five keys
        // that updateMessageByLastInfo writes on the OA path.
        APIOAContent content = new APIOAContent();

        content.title = record.bbsTitle; // 主题
        try {
            JSONObject json;
            if (TextUtils.isEmpty(content.customizedData)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(content.customizedData);
            }

            json.put("board_id", record.boardId);

            json.put("bbs_id", record.bbsId);
            json.put("title", record.bbsTitle); // 主题
            json.put("created_at", record.bbsCreateTime);
            json.put("board_name", record.boardName);
            content.customizedData = json.toString();
        } catch (Exception e) {
            LogUtil.e("BBSUtil", "updateMessageByLastInfo->exception: %s", e.getMessage());
        }

        long bbsTime = time;
        // A zero or negative time is replaced by the current time in milliseconds before it is
        // used for the message fields.
        if (bbsTime <= 0) {
            bbsTime = System.currentTimeMillis();
        }

        // The sender's site is copied from the current user's JID, and the receiver is that same
        // user.
        JID myJid = MessageUtils.getCurrentUserJID();
        JID fromJid = new JID(10488557, myJid.siteID, 0);// 公告板消息应该是由公告板消息id来发送
        // The first argument is bbsTime in whole seconds, for example 1700000000123 ms becomes
        // 1700000000. The full millisecond value is passed again further on, and record.bbsCreateTime
        // is passed as well.
        Message msg = new Message((int) (bbsTime / 1000L), (short) 256, MessageFactory.toPri(new boolean[]{true,
                false, false, false, false, false}),
                (byte) APIMessageType.AppMsg.getValue(), (short) APIMessageId.OA.getValue(), (short) AppId.AppAPI
                .getValue(), content, bbsTime, 0, fromJid, myJid, record.bbsCreateTime, 3, UcMessageBody
                ._Fields.API_OA.getThriftFieldId(), MessageFactory.toControlPri(true, true, true, true), MessageFactory.toChannelPri
                (true, false, false, false, false), null);

        // The result is a new SessionInfo that nothing here stores; its last message is the built
        // OA message and its unread count comes from the record.
        SessionInfo lastInfo = new SessionInfo();
        lastInfo.lastMsg = msg;
        lastInfo.newMsgNum = record.unreadCount;
        return lastInfo;
    }

    /**
     * 根据实体id来判断是否为公告板
     *
     * @param entityId 实体id
     * @return true为公告板，false为不是公告板
     */
    public static boolean isBBSId(int entityId) {
        // This is the only board test in the class; isBBSMessage relies on it, and the JIDs built
        // in buildBBSMessage and createSessionInfo pass the same constant.
        return entityId == 10488557;
    }
}
