package com.sellelor.uc.biz.call;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;

import com.pritedex.android.record.RecordItemBean;
import com.pritedex.android.sip.service.CallInfo;
import com.pritedex.android.sip.service.PBXProxy;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BeanUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CloudType;
import com.sellelor.uc.thrift.FSDetailType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that map SDK codes to local codes, encode call extras, and parse and route phone
 * numbers.
 */
public class CallUtil {
    private static final String TAG = "CallUtil";

    /**
     * parse pbx call type to local uc call type (0: incoming, 1: outgoing)
     *
     * @param type pbx call type
     * @return local uc call type
     */
    public static byte toUcCallType(int type) {
        // call type
        byte callType = 0;

        // SDK types 0, 2 and 3 map to incoming (0); 1 and 4 map to outgoing (1). Any other value
        // is logged and falls back to incoming.
        if (type == 0) {
            callType = 0;
        } else if (type == 1) {
            callType = 1;
        } else if (type == 2) {
            callType = 0;
        } else if (type == 3) {
            callType = 0;
        } else if (type == 4) {
            callType = 1;
        }

        // invalid pbx call type
        else {
            LogUtil.info(TAG, "getUCCallTypeByPBX->unknown pbxCallType: %d, use default CALL_TYPE_IN instead", type);
        }

        return callType;
    }

    /**
     * build note content by callType and callResult
     *
     * @param context
     * @param callRecord
     * @return
     */
    public static String getRecordTitle(Context context, CallRecord callRecord) {
        // An unknown type or result leaves its part null, which string concatenation renders as
        // "null".
        String callTypeDesc = null;
        if (callRecord.callType == 0) {
            callTypeDesc = context.getString(R.string.phone_call_callin_label);
        } else if (callRecord.callType == 1) {
            callTypeDesc = context.getString(R.string.phone_call_callout_label);
        } else {
            LogUtil.warn(TAG, "parseRecordContentDesc->unknown callType = %d", callRecord.callType);
        }

        String callResultDesc = getRecordResultDesc(context, callRecord);

        return callTypeDesc + " " + callResultDesc;
    }

    /**
     * parse the call history call result desc content to show
     *
     * @param mContext
     * @param record
     * @return
     */
    public static String getRecordResultDesc(Context mContext, CallRecord record) {
        // Incoming calls use results 0 to 2 and outgoing calls 0 to 3, matching toCallResultType
        // output. Only result 0 shows a duration (kept in milliseconds, shown in seconds). Unknown
        // codes return null.
        String callResultDesc = null;
        // CallType:In
        if (record.callType == 0) {
            if (record.callResult == 0) {
                callResultDesc = mContext.getString(R.string.phone_call_success_desc, TimeUtil.formatDuration(record.duration / 1000));
            } else if (record.callResult == 1) {
                callResultDesc = mContext.getString(R.string.phone_call_dismiss_desc);
            } else if (record.callResult == 2) {
                callResultDesc = mContext.getString(R.string.phone_call_rejectbyme_desc);
            } else {// invalid callResult
                LogUtil.warn(TAG, "parseRecordResultDesc->unknown callResult = %d", record.callResult);
            }

            // CallType:Out
        } else if (record.callType == 1) {
            if (record.callResult == 0) {
                callResultDesc = mContext.getString(R.string.phone_call_success_desc, TimeUtil.formatDuration(record.duration / 1000));
            } else if (record.callResult == 1) {
                callResultDesc = mContext.getString(R.string.phone_call_dismiss_desc);
            } else if (record.callResult == 2) {
                callResultDesc = mContext.getString(R.string.phone_call_rejectbyother_desc);
            } else if (record.callResult == 3) {
                callResultDesc = mContext.getString(R.string.phone_call_cancelbyme_desc);
            } else {// invalid callResult
                LogUtil.warn(TAG, "parseRecordResultDesc->unknown callResult = %d", record.callResult);
            }

        } else {// invalid callType
            LogUtil.warn(TAG, "parseRecordResultDesc->unknown callType = %d", record.callType);
        }

        return callResultDesc;
    }

    /**
     * SDK record list[RecordItemBean] to UC record list[CallSoundItem]
     *
     * @param sdkRecords
     * @return
     */
    public static List<CallSoundItem> toRecordItems(List sdkRecords) {
        // null in gives null out. Elements that are not RecordItemBean, or whose property copy
        // fails, are skipped, so the result can be shorter than the input.
        if (sdkRecords == null)
            return null;

        // init list
        List<CallSoundItem> recordList = new ArrayList<CallSoundItem>(sdkRecords.size());
        // convert each object
        for (Object object : sdkRecords) {
            if (object instanceof RecordItemBean) {
                CallSoundItem item = new CallSoundItem();
                if (BeanUtil.copyProperties(object, item)) {
                    recordList.add(item);
                }
            }
        }

        return recordList;
    }

    /**
     * build cloud file content for save audio record to cloud disk
     *
     * @param item
     * @return
     */

    public static CloudFileContent toCloudFileContent(CallSoundItem item) {
        if (item == null) {
            LogUtil.info(TAG, "getCloudFileContentByFileJson->invalid param null");
            return null;
        }

        CloudFileContent cloudFileContent = new CloudFileContent();
        // userInfo is dereferenced below, so a logged-in user is required.
        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
        cloudFileContent.cloudType = (byte) CloudType.FS.getValue();
        cloudFileContent.detailType = (byte) FSDetailType.Document.getValue();
        // size and contentId are always 0. The file name comes from the uri, and createTime is in
        // seconds.
        cloudFileContent.size = 0;
        cloudFileContent.fileName = FileUtil.getName(item.uri);
        cloudFileContent.setIsDir((byte) 0);
        cloudFileContent.setFileCounts(1);
        cloudFileContent.detailContent = item.uri;
        cloudFileContent.createTime = TimeUtil.currentTimeSeconds();
        cloudFileContent.operatorName = userInfo.name;
        cloudFileContent.operatorId = userInfo.contacterId;
        cloudFileContent.contentId = 0;
        return cloudFileContent;
    }

    /**
     * assert given callrecord is a missed call
     *
     * @param callRecord
     * @return
     */
    public static boolean isMissedCall(CallRecord callRecord) {
        // parameter check
        if (callRecord == null)
            return false;

        // Missed means incoming (0) with result 1, which toCallResultType produces from SDK result
        // 2.
        return callRecord.callType == 0 && callRecord.callResult == 1;
    }

    /**
     * judge a number is a service number (starts with 788)
     *
     * @param phoneNumber
     * @return
     */
    public static boolean isServiceNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }

        // Plain prefix check: "7881234" is true, but "+788..." is false.
        return phoneNumber.startsWith("788");
    }

    /**
     * Short Number: Short Number's length is less than or equals to 6
     *
     * @param phoneNumber
     * @return
     */
    public static boolean isShortNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }

        // Length only: "" and "+86123" (6 chars) both count as short.
        return phoneNumber.length() <= 6;
    }

    /**
     * strip leading zeros of phone number
     *
     * @param contact
     * @return
     */
    public static String stripLeadingZeros(String contact) {
        // check each first char
        while (contact.startsWith("0")) {
            // Every leading zero is removed: "0086" becomes "86" and "000" becomes "". The input
            // must be non-null.
            contact = contact.substring(1);
        }

        return contact;
    }

    /**
     * convert the extra value to a post value. convert to json string first, then encode to base 64
     *
     * @param extra
     * @return
     */
    public static String encodeExtraValue(CallExtraValue extra) {
        // Only fid and tid are encoded, e.g. fid 12 and tid 34 give {"fid":12,"tid":34} before
        // Base64. All other fields are dropped, and extra must be non-null.
        String jsonDeco = null;
        // convert to json string
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fid", extra.fid);
            jsonObject.put("tid", extra.tid);

            // build json string
            jsonDeco = jsonObject.toString();
        } catch (JSONException e) {
            LogUtil.error(TAG, "convertToPostValue->json exception: %s", e.getMessage());
        }

        if (jsonDeco == null) {
            return null;
        }

        // NO_WRAP keeps the value on one line; decodeExtraValue uses the same flag.
        return new String(Base64.encode(jsonDeco.getBytes(), Base64.NO_WRAP));
    }

    /**
     * decode the base 64 extra value from post and parse the json to CallExtraValue
     *
     * @param extraValue
     * @return
     */
    public static CallExtraValue decodeExtraValue(String extraValue) {
        if (extraValue == null) {
            return null;
        }

        // Base64.decode throws IllegalArgumentException on malformed input, and this method does
        // not catch it.
        return (CallExtraValue) JSONUtil.jsonToObject(new String(Base64.decode(extraValue, Base64.NO_WRAP)),
                CallExtraValue.class);
    }

    public static Object getContacterAvatar(Contacter contacter) {
        Object objAvatar = null;
        // contacter must be non-null. An empty office gives the default bitmap. Otherwise a cached
        // bitmap is preferred, and failing that the office string itself is returned.
        if (TextUtils.isEmpty(contacter.avatarUrl)) {
            objAvatar = AvatarUtil.getDefaultAvatarBitmap();
        } else {
            Bitmap head = MediaUtil.getBitmapFromCache(contacter.avatarUrl, true);
            objAvatar = (head != null) ? head : contacter.avatarUrl;
        }
        return objAvatar;
    }

    /**
     * judge number is my pbx number, can't call me
     *
     * @param number
     * @return
     */
    public static boolean isOwnPbxNumber(String number) {
        UserInfo me = MyApplication.getInstance().getCurrentUser();
        // A null number is compared as the text "null". The match ignores case, and me.detail must
        // be non-null.
        if (me != null && String.valueOf(number).equalsIgnoreCase(me.detail.pbxCode)) {
            DialogHelper.showToast(MyApplication.getInstance().getString(R.string.uc_call_my_pbx_number_msg), false);
            return true;
        }
        return false;
    }

    /**
     * check if string contains slash
     *
     * @param s
     * @return
     */
    public static boolean containsSlash(String s) {
        if (s == null) {
            return false;
        }
        return s.indexOf('/') >= 0;
    }

    /**
     * split a string by '/' character, remove '/' after split if any left(consider duplicate '/', such like
     * "Tom///Jerry")
     *
     * @param fullValue
     * @return
     */
    public static String[] splitBySlash(String fullValue) {
        // "Tom///Jerry/" yields ["Tom","Jerry"] and "/" yields an empty array. Empty pieces
        // between slashes are never added.
        if (TextUtils.isEmpty(fullValue)) {
            return new String[0];
        }

        int index = -1, last = -1;
        char c = '/';
        int length = fullValue.length();
        List<String> splitStrs = new ArrayList<String>(2);
        String subStr = null;
        for (index = 0; index < length; index++) {
            // A slash closes the current piece. The last character closes the final piece only
            // when it is not a slash, so a trailing slash adds nothing.
            if (fullValue.charAt(index) == c) {
                subStr = fullValue.substring(last + 1, index);
                if (!TextUtils.isEmpty(subStr)) {
                    splitStrs.add(subStr);
                }
                last = index;
            } else if (index == length - 1) {
                subStr = fullValue.substring(last + 1);
                if (!TextUtils.isEmpty(subStr)) {
                    splitStrs.add(subStr);
                }
            }
        }
        return splitStrs.toArray(new String[splitStrs.size()]);
    }

    /**
     * judge given string is a phone number or not. consider starts with '+' then digits
     *
     * @param phoneNum
     * @return
     */
    public static boolean isPhoneNumber(String phoneNum) {
        if (phoneNum == null) {
            return false;
        }
        // rule must satisfied
        int length = phoneNum.length();
        // The whole string must match: "+8613800138000" is true, while "+" and "138-0013" are
        // false.
        return phoneNum.matches("(\\+)?(\\d)+");
    }

    /**
     * judge a number is a mobile number: 11 digits starting with 1, with or without the 86
     * country code ("+8613800138000", "13800138000")
     *
     * @param number
     * @return
     */
    public static boolean isMobileNumber(String number) {
        if (number == null) {
            return false;
        }
        return number.matches("(\\+?86)?1\\d{10}");
    }

    /**
     * check if current platform is in calling(both online user and phone use)
     *
     * @return
     */
    public static boolean isInCall() {
        // current call info
        CallInfo callInfo = PBXProxy.getInstance().getCurrentCallInfo();
        if (callInfo == null) {
            return false;
        }
        return callInfo.isAlive();
    }

    /**
     * make a call to specialized contacter
     *
     * @param phoneNum :contacter phone[SHOULD BE NEVER NULL]
     * @param contacter 联系人
     */
    public static void startCall(Context mContext, String phoneNum, Object contacter) {
        // The microphone check comes first, so even the system-phone fallback is blocked without
        // mic permission.
        if (!DeviceUtil2.isRecordAudioAvailable(mContext)) {
            DialogHelper.showAlertMessage("", mContext.getString(R.string.uc_camera_shoot_no_mic_permission), mContext);
            return;
        }

        if (CallManager.getInstance().isAvailable()) {
            if (contacter instanceof Contacter) {
                CallManager.getInstance().callContact(phoneNum, (Contacter) contacter);
            } else if (contacter instanceof PhoneContacter) {
                CallManager.getInstance().callPhoneContact(phoneNum, (PhoneContacter) contacter);
            } else { // call by number
                CallManager.getInstance().callNumber(phoneNum);
            }
        } else { // not call permission then use phone call
            DeviceUtil2.callPhone(mContext, phoneNum);
        }

    }

    /**
     * have phone call permission?
     *
     * @return
     */
    public static boolean hasCallPermission() {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // Missing user or config counts as permitted, the opposite default of
        // CallManager.isAvailable.
        return (user != null && user.config != null) ? user.config.isCallEnabled() : true;
    }

    /**
     * call action from history call list
     *
     * @param activity
     * @param callRecord
     * @param obj
     */
    public static boolean callUseLastRecord(Activity activity, CallRecord callRecord, Object obj) {
        // Returns true whenever the call was routed, even if dialNumber later rejects it. Call
        // modes other than 0 and 1, and contact types other than 0 to 2, return true without
        // calling.
        boolean used = true;
        if (callRecord.callMode == 1) {
            boolean bCallPermission = hasCallPermission();
            if (bCallPermission && obj instanceof Contacter) {
                com.sellelor.uc.activity.call.CallUtil.startCall(activity, (Contacter) obj);
            } else {
                LogUtil.warn(TAG,
                        "callUseLastRecord->can't make tang call, permission: %b, extra: %s",
                        bCallPermission, obj);
                used = false;
            }
        } else if (callRecord.callMode == 0) {
            if (!CallManager.getInstance().isAvailable()) {
                LogUtil.warn(TAG, "callUseLastRecord->user has not pbx call permission!");
                used = false;
            } else {
                if (callRecord.contactType == 1) {
                    Contacter user = (obj instanceof Contacter) ? (Contacter) obj : null;
                    CallManager.getInstance().callContact(callRecord.phoneNumber, user);
                } else if (callRecord.contactType == 2) {
                    PhoneContacter phoneContacter = (obj instanceof PhoneContacter) ? (PhoneContacter) obj : null;
                    CallManager.getInstance().callPhoneContact(callRecord.phoneNumber, phoneContacter);
                } else if (callRecord.contactType == 0) {
                    // only number, can't decide that a tang user or phone user
                    CallManager.getInstance().callNumber(callRecord.phoneNumber);
                }
            }

        }
        return used;
    }

    /**
     * 设置云录音本地图标
     *
     * @param tvName
     * @param onlyLocal
     */
    public static void setRecordLocalIcon(TextView tvName, boolean onlyLocal) {
        if (onlyLocal) {
            Resources res = tvName.getContext().getResources();
            Drawable drawable = res.getDrawable(R.drawable.phone_record_local_icon);
            // 15dp square icon drawn to the right of the text; without bounds set,
            // setCompoundDrawables would show nothing.
            int width = DensityUtil.dpToPx(15);
            int height = DensityUtil.dpToPx(15);
            drawable.setBounds(0, 0, width, height);
            tvName.setCompoundDrawables(null, null, drawable, null);
        } else {
            tvName.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * generate contact id from phone number
     *
     * @param phoneNum
     * @return
     */
    public static int generateIdByPhoneNumber(String phoneNum) {
        // invalid param
        if (TextUtils.isEmpty(phoneNum)) {
            // Not stable: the same empty input gives a different id each second.
            int convertId = TimeUtil.currentTimeSeconds();
            LogUtil.warn(TAG, "generateIdByPhoneNumber->invalid param empty, use random: %d", convertId);
            return convertId;
        }

        // The same number always gives the same id. It can be negative, and different numbers may
        // collide.
        return phoneNum.hashCode();
    }

    /**
     * call phone number, maybe one contact has more than one phone number
     *
     * @param phone
     */
    public static void callNumberDirect(String phone) {
        dialAndSaveNumber(null, phone);
    }

    /**
     * phone must be non-null. The prefix is removed only from the number shown by
     * OutgoingCallHelper; the full phone is dialed. With prefix "9" and phone "9123", "123" is
     * shown and "9123" is dialed.
     */
    public static void dialAndSaveNumber(String prefix, String phone) {
        // remove prefix while calling
        String number = (prefix != null && phone.startsWith(prefix)) ? phone.substring(prefix.length()) : phone;
        // output call number to phone output text
        OutgoingCallHelper.startOutgoingCall(number);

        // then call current phone
        CallManager.getInstance().callContact(phone, null);
    }

    /**
     * convert call result from easiio sdk
     *
     * @param cr
     * @return
     */
    public static byte toCallResultType(int cr) {
        // SDK 0 and 1 become 0, 2 becomes 1, 3 becomes 2, 4 becomes 3. Unknown codes become 0, the
        // same code that shows a duration.
        byte rt = 0;
        if (cr == 0) {
            rt = 0;
        } else if (cr == 1) {
            rt = 0;
        } else if (cr == 2) {
            // missed
            rt = 1;
        } else if (cr == 3) {
            // rejected
            rt = 2;
        } else if (cr == 4) {
            // canceled
            rt = 3;
        }

        return rt;
    }


}
