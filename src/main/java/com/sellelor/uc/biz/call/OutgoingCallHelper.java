/*
 * Resolves the callee of an outgoing call on ThreadPools.COMMON_THREAD_POOL and shows the name and
 * avatar in the outgoing call view through CallManager. The number is looked up in the same order
 * as for incoming calls. A Contacter fills the name and avatar, while a PhoneContacter fills the
 * name with the fixed phone head-image tag. Unlike the incoming path, a miss or an unexpected body
 * is only logged and the view is left unchanged.
 */
package com.sellelor.uc.biz.call;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;

public class OutgoingCallHelper {

    public static void startOutgoingCall(String caller) {
        AsyncTask<Object, Void, ReturnMessage> asyncTask = new AsyncTask<Object, Void, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Object... params) {
                return resolveContacter(params);
            }

            @Override
            protected void onPostExecute(ReturnMessage rm) {
                handleResult(rm);
            }

            protected ReturnMessage resolveContacter(Object... params) {
                String pbx = (String) params[0];
                ReturnMessage rm;
                // Short numbers resolve by extension and service numbers by PBX number; other
                // numbers try the account first, then the phone book, and end as error -1 when
                // both miss.
                if (CallUtil.isShortNumber(pbx)) {
                    rm = ContacterCache.getInstance().getContacterByExtension(pbx);
                } else if (CallUtil.isServiceNumber(pbx)) {
                    rm = ContacterCache.getInstance().getContacterByPbxNumber(pbx);
                } else {
                    rm = ContacterCache.getInstance().getContacterByAccount(pbx);
                    if (!rm.isSuccess()) {
                        // The phone-book match becomes the body of a success message, so
                        // handleResult dispatches on the body's type.
                        PhoneContacter pc = PhoneBookManager.getInstance().lookupContacterByPhone(pbx, false);
                        if (pc != null) {
                            rm = new ReturnMessage(0, null, pc);
                        } else {
                            rm = new ReturnMessage(-1);
                        }
                    }
                }

                return rm;
            }

            protected void handleResult(ReturnMessage rm) {
                if (rm.isSuccess()) {
                    if (rm.body instanceof Contacter) {
                        showOutgoingInfo((Contacter) rm.body);
                    } else if (rm.body instanceof PhoneContacter) {
                        updatePhoneContacterInfo((PhoneContacter) rm.body);
                    } else {
                        LogUtil.error("OutgoingCallHelper", "onPostExecute->unknown rm.body:%s", rm.body);
                    }
                } else {
                    LogUtil.error("OutgoingCallHelper", "onPostExecute->load contacter by pbxnumber failed, errCode:%d",
                            rm.errorCode);
                }

                super.onPostExecute(rm);
            }
        };

        asyncTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, caller);
    }

    /**
     * 更新UI信息
     */
    private static void showOutgoingInfo(Contacter c) {
        // A Bitmap avatar is passed as the bitmap, and any other non-null object's toString
        // becomes the image URL; null leaves both unset.
        Object object = CallUtil.getContacterAvatar(c);

        String headImageUrl = null;
        Bitmap headImageBmp = null;

        if (object instanceof Bitmap) {
            headImageBmp = (Bitmap) object;
        } else if (null != object) {
            headImageUrl = object.toString();
        }

        // 更新用户信息
        CallManager.getInstance().updateOutgoingLastCallUser(c.contacterId, c.name, 1);

        CallManager.getInstance().updateOutgoingCallInfo(c.name, headImageUrl, headImageBmp);
    }

    /**
     * 更新Phone用户信息
     */
    public static void updatePhoneContacterInfo(PhoneContacter pc) {
        // A non-numeric phone-book id parses to 0 before it is stored as the last call user.
        CallManager.getInstance().updateOutgoingLastCallUser(com.sellelor.uc.base.util.StringUtil2.parseInt(pc.getId(), 0), pc.getName(), 2);
        String headImageUrl = "Easiio_SDK_Call_Phone_Head_Image_TAG";
        CallManager.getInstance().updateOutgoingCallInfo(pc.getName(), headImageUrl, null);
    }
}
