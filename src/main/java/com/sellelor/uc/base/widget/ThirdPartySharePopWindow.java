/*
 * Shows a bottom popup that shares a conference invitation to WeChat, QQ or in-app contacts. The
 * constructor inflates the views, builds the title and summary text from the conference, and
 * creates the WeChat and QQ SDK handles; show() then opens the popup above a dimmed mask. A WeChat
 * or QQ tap runs prepareShare, which for a recurrent conference first forwards it with
 * ConfForwardTask and reports the replacement conference to the callback, then fetchLinkAndShare
 * gets a URL through ConfLinkTask and shareByType sends it to the chosen SDK. A contacts tap opens
 * SelectContacterActivity prefilled with the people already invited. Because the recurrent path
 * calls the callback directly, setCallback must run before a WeChat or QQ share of a recurrent
 * conference.
 */
package com.sellelor.uc.base.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.activity.conf.ConfForwardTask;
import com.sellelor.uc.activity.conf.ConfLinkTask;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromConfForward;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for all four share targets, telling them apart by view id in
 * onClick.
 */
public class  ThirdPartySharePopWindow implements View.OnClickListener
{

    private final static String TAG = "ThirdPartySharePopWindow";

    private Context context;

    private PopupWindow popupWindow;

    private View anchorView;

    private View maskView;

    private int layoutRes;

    private LinearLayout weChatLayout;

    private LinearLayout qqLayout;

    private LinearLayout contacterLayout;

    private Button cancelButton;

    private String shareUrl;

    private com.tencent.tauth.Tencent tencentAuth;

    private IWXAPI wxApi;

    private Conference conference;

    private int forwardMode;

    /**
     * Keyed by contacterId so that duplicate invitees collapse to one entry; startForwardSelect
     * clears and refills it on every call.
     */
    private Map<Integer, Contacter> contacterMap = new HashMap<Integer, Contacter>();

    /**
     * confTitle, inviteTitle and timeText are built once in initConferenceInfo and stay null when
     * the conference is null; both share methods use them as the title and summary.
     */
    private String confTitle;

    private String inviteTitle;

    private String timeText;

    /**
     * Receives the conference that replaces the current one after a recurrent conference is
     * forwarded in prepareShare.
     */
    private ConferenceCallback callback;
    public interface ConferenceCallback {
        void onConferenceReady(Conference conference);
    }

    /**
     * Every QQ outcome, whether cancel, complete or error, sends the same broadcast action before
     * it logs, so listeners get one notification per share attempt whatever the result.
     */
    private com.tencent.tauth.IUiListener qqListener = new com.tencent.tauth.IUiListener() {

        @Override
        public void onCancel()
        {
            BroadcastHelper.sendBroadcastAction("com.sellelor.uc.action.shareRecConfExclude");
            LogUtil.info(TAG, "qq share onCancel.");
        }

        @Override
        public void onComplete(Object obj)
        {
            BroadcastHelper.sendBroadcastAction("com.sellelor.uc.action.shareRecConfExclude");
            LogUtil.info(TAG, "qq share onComplete: " + obj.toString());

        }

        @Override
        public void onError(com.tencent.tauth.UiError e)
        {
            BroadcastHelper.sendBroadcastAction("com.sellelor.uc.action.shareRecConfExclude");
            LogUtil.info(TAG, "qq share onError: " + e.errorMessage);
        }
    };

    /**
     * The order matters: the views must exist before show() or dismiss() is used, and the text
     * fields must be filled before any share builds its message.
     */
    public ThirdPartySharePopWindow(Context context, View anchorView, View maskView, int layoutRes,
        Conference conference, int forwardMode)
    {
        this.context = context;
        this.anchorView = anchorView;
        this.maskView = maskView;
        this.layoutRes = layoutRes;
        this.conference = conference;
        this.forwardMode = forwardMode;
        initViews();
        initConferenceInfo();
        initShareSdks();
    }



    private void initViews()
    {
        View contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        // Full screen width; the fixed 183 dp height is converted to pixels for the current
        // display density.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(183));

        weChatLayout = (LinearLayout)contentView.findViewById(R.id.we_chat_share_layout);
        qqLayout = (LinearLayout)contentView.findViewById(R.id.qq_share_layout);
        contacterLayout = (LinearLayout)contentView.findViewById(R.id.bee_contacter_share_layout);
        cancelButton = (Button)contentView.findViewById(R.id.share_cancel);

        weChatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        contacterLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // 用户不允许第三方分享时隐藏微信和QQ分享
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // Missing user data counts as not allowed, so in that case only the contacts entry and the
        // cancel button remain visible.
        boolean shareAllowed = user != null && user.config != null ? user.config.isThirdPartyShareEnabled() : false;
        if(!shareAllowed)
        {
            weChatLayout.setVisibility(View.GONE);
            qqLayout.setVisibility(View.GONE);
        }
    }

    private void initConferenceInfo()
    {
        //将分享的缩略图变成实体文件，用于QQ分享
        FileUtil.saveResourceToFile(R.drawable.uc_share_icon, DirectoryManager.getAvatarDir(), "bee_icon.png");
        if(conference == null){
            LogUtil.error(TAG, "conference is null");
            return;
        }
        confTitle = String.format(context.getString(R.string.uc_share_conf_title), conference.confName);
        inviteTitle = String.format(context.getString(R.string.uc_share_start_invite_title), conference.hosterName);
        String startTime = TimeUtil.formatTime(conference.startTime, false, context);
        String endTime = TimeUtil.formatTime(conference.endTime, false, context);
        // Gives the form "<formatted start date text>(<start time>-<end time>)", where the times
        // come from TimeUtil.formatTime and the date comes from TimeUtil.formatDate.
        timeText = String.format(context.getString(R.string.uc_share_start_time), TimeUtil.formatDate(context, conference.startTime)) + "(" + startTime + "-" + endTime + ")";
    }

    private void initShareSdks()
    {
        // The WeChat API object is created on the application context and registered with the same
        // app id string before any sendReq call.
        wxApi = WXAPIFactory.createWXAPI(MyApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        tencentAuth = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    public void show()
    {
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popupwindow_from_bottom_style);
        // A non-null background is what lets outside touches and the back key close the
        // PopupWindow together with the focusable and outside-touchable settings above.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Hides the mask on every kind of dismissal, whether by cancel, an outside touch
                // or a dismiss() call after sharing.
                ThirdPartySharePopWindow.this.maskView.setVisibility(View.GONE);
            }
        });
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        //将背景变暗
        maskView.setVisibility(View.VISIBLE);
        // Fades the mask from fully transparent to 30% opaque over 2000 ms, after it has been made
        // visible.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(maskView, "alpha", 0.0f, 0.3f).setDuration(2000);
        alphaAnim.start();
    }

    public void dismiss(){
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View view)
    {
        // 分享方式：1 为微信，0 为QQ
        switch (view.getId())
        {
            case R.id.we_chat_share_layout:
                prepareShare(1);
                break;
            case R.id.qq_share_layout:
                prepareShare(0);
                break;
            case R.id.bee_contacter_share_layout:
                // The contacts path closes the popup at once, while the WeChat and QQ paths leave
                // it open until their asynchronous tasks finish and dismiss it.
                showForwardChoice();
                dismiss();
                break;
            case R.id.share_cancel:
                dismiss();
                break;
        }
    }

    private void showForwardChoice()
    {
        // For a recurrent conference the user chooses between forwarding this occurrence and the
        // whole series; a series-only conference offers just the whole-series item and cancel.
        if (conference.isRecurrent)
        {
            List<Integer> itemIdsList = new ArrayList<Integer>();
            if (!conference.isSeriesOnly)
            {
                itemIdsList.add(Integer.valueOf(R.string.conf_period_forword_this));
            }
            itemIdsList.add(Integer.valueOf(R.string.conf_period_forword_all));
            itemIdsList.add(Integer.valueOf(R.string.msg_cancel_menu_title));

            DialogHelper.showMsgMenu(context.getString(R.string.conf_period_edit_title), itemIdsList, context,
                new ChatDialogListener()
                {
                    @Override
                    public void onDialogButtonClick(Dialog dialog, int id)
                    {
                        // The ids are the string resource ids put in the menu list: "all" maps to
                        // forwardType 0 and "this" to 1, and cancel matches no case, so it only
                        // closes the dialog.
                        switch (id)
                        {
                            case R.string.conf_period_forword_all:
                            {
                                startForwardSelect(conference, forwardMode, 0);
                            }
                            break;
                            case R.string.conf_period_forword_this:
                            {
                                startForwardSelect(conference, forwardMode, 1);
                            }
                            break;
                        }

                        if (null != dialog)
                            dialog.dismiss();
                    }
                }, true);
        }
        else
        {
            // A non-recurrent conference always forwards with type 0, the same type as "all".
            startForwardSelect(conference, forwardMode, 0);
        }
    }

    private void startForwardSelect(Conference conference, int forwardMode, int forwardType)
    {
        Intent startActIntent = new Intent(context, SelectContacterActivity.class);
        SelectFromConfForward fromConf = new SelectFromConfForward(forwardMode, conference, forwardType, conference.forwardExtra);

        startActIntent.putExtra("extra_select_from", fromConf);
        startActIntent.putExtra("extra_judge_show_group", true);
        startActIntent.putExtra("extra_share_id", forwardMode);

        // The selection limit is 500 contacts unless the conference is a large group, in which
        // case Constants.defaultLimit is used.
        int maxcount = 500;
        if (conference.isLargeGroup)
        {
            maxcount = Constants.defaultLimit;
            LogUtil.info(TAG, "sendForward -> conference.isLargeGroup, maxcount = %d", maxcount);
        }
        else
        {
            LogUtil.info(TAG, "sendForward -> conference.is not LargeGroup, maxcount = 500");
        }
        startActIntent.putExtra("extra_member_count_limit", maxcount);

        List<Contacter> invitedContacterList = conference.getContacters();
        // The field is reused across calls, so it is cleared here; null entries are skipped, and
        // two contacts with the same id keep only the later one.
        contacterMap.clear();
        for(Contacter contact : invitedContacterList){
            if(null != contact) {
                contacterMap.put(Integer.valueOf(contact.contacterId), contact);
            }
        }

        // The array length equals the map size, and its order follows HashMap iteration, so it is
        // not the order of the invited list.
        int [] userIdArray = new int[contacterMap.size()];
        int index = 0;
        for (Contacter contacter : contacterMap.values())
        {
            userIdArray[index] = contacter.contacterId;
            ++index;
        }
        // With no invitees the id array extra is left out, but the selected count is still sent,
        // as 0.
        if (userIdArray.length > 0)
        {
            startActIntent.putExtra("extra_userid_list", userIdArray);
        }
        startActIntent.putExtra("extra_has_selected_count", contacterMap.size());

        List<ExternalContact> previousInviteList = conference.getExternalContacts();
        if(previousInviteList != null && !previousInviteList.isEmpty()){
            startActIntent.putExtra("extra_email_phone_list", (Serializable)previousInviteList);
        }
        // 电话联系人
        List<PhoneContacter> phoneList = conference.getPhoneContacts();
        if (!ListUtil.isEmpty(phoneList))
        {
            startActIntent.putExtra("extra_phone_contacter_list", (Serializable)phoneList);
        }

        context.startActivity(startActIntent);
    }

    private void shareWeChat(String url)
    {
        LogUtil.info(TAG, "start to weChat share: " + url);
        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
        localWXWebpageObject.webpageUrl = url;

        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
        localWXMediaMessage.title = confTitle;

        // The summary has two lines: the inviter line, then the date and time line built in
        // initConferenceInfo.
        localWXMediaMessage.description = inviteTitle + "\n" + timeText;

        Bitmap bmp = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.uc_share_icon);
        // The icon is scaled to a 150×150 thumbnail, and the full-size decoded bitmap is recycled
        // once the scaled copy exists.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        localWXMediaMessage.thumbData = MediaUtil.bitmapToPngBytes(thumbBmp, true);

        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
        // The transaction is "webpage" followed by the current millisecond count, which gives each
        // request its own tag.
        localReq.transaction = buildTransaction("webpage");
        localReq.message = localWXMediaMessage;
        // WXSceneSession sends the page to a WeChat chat session rather than to Moments or
        // favourites.
        localReq.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(localReq);
        dismiss();
    }

    private void shareQQ(String url)
    {
        LogUtil.info(TAG, "start to qq share: " + url);
        final Bundle bundle = new Bundle();
        bundle.putString("title", confTitle);
        bundle.putString("targetUrl", url);
        bundle.putString("summary", inviteTitle + "\n" + timeText);
        // A local file path to the icon copy saved in initConferenceInfo, so sharing depends on
        // that earlier save having worked.
        bundle.putString("imageUrl", DirectoryManager.getAvatarDir() + "bee_icon.png");
        bundle.putString("appName", context.getString(R.string.app_name));
        bundle.putInt("req_type", 1);

        // The QQ call is posted to the SDK's main-thread handler, and context is cast to Activity
        // there, so this popup must be built with an Activity context for QQ sharing.
        com.tencent.open.utils.ThreadManager.getMainHandler().post(new Runnable()
        {
            public void run()
            {
                if(tencentAuth != null)
                {
                    tencentAuth.shareToQQ((Activity)context, bundle, qqListener);
                    dismiss();
                }
            }
        });
    }

    private void prepareShare(final int mode){
        // A recurrent conference is first forwarded with an empty contact list; on success the
        // returned body replaces the conference, the callback is told, and the link is fetched for
        // the new confId, while on failure the popup simply closes.
        if (conference.isRecurrent)
        {
            ConfForwardTask task = new ConfForwardTask(context, 1,
                    conference, forwardMode, new ArrayList<Contacter>(), true, new FinishCallback(){
                        @Override
                        public void onFinish(Object result)
                        {
                            ReturnMessage rm = (ReturnMessage)result;
                            if (rm != null && rm.isSuccess())
                            {
                                conference = (Conference)rm.body;
                                callback.onConferenceReady(conference);
                                fetchLinkAndShare(mode, conference.confId);
                            }
                            else
                            {
                                LogUtil.error(TAG, "ForwardConf to exclude this failed");
                                dismiss();
                            }
                        }
                    });
            task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
        else
        {
            fetchLinkAndShare(mode, conference.confId);
        }
    }

    private void fetchLinkAndShare(final int shareMode, long  confId)
    {
        // Link type 1 is requested when external participants are allowed, and 0 otherwise.
        int linkType = conference.isAllowExternal ? 1 : 0;
        ConfLinkTask linkTask = new ConfLinkTask(confId, 0, linkType,new FinishCallback(){
            @Override
            public void onFinish(Object result){
                ReturnMessage rm = (ReturnMessage) result;
                LogUtil.info(TAG, "rm.getLinkUrl-->" + rm.toString());
                // On success an empty URL still ends the flow with a toast and a dismiss, so only
                // a non-empty URL reaches shareByType.
                if(rm.isSuccess())
                {
                    shareUrl = (String)rm.body;
                    if(TextUtils.isEmpty(shareUrl)){
                        LogUtil.error(TAG, "shareUrl is null");
                        DialogHelper.showToast(context.getString(R.string.conf_invalid_share_url), true);
                        dismiss();
                        return;
                    }
                    shareByType(shareMode, shareUrl);
                }
                else
                {
                    LogUtil.info(TAG, "rm.getLinkFailed-->" + rm.toString());
                    DialogHelper.showToast(context.getString(R.string.uc_conf_share_link_failed), true);
                    dismiss();
                }
            }
        });
        linkTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    private void shareByType(int shareType, String shareUrl)
    {
        // Mode 1 goes to WeChat and 0 to QQ, matching the values onClick passes; any other value
        // sends nothing and leaves the popup open.
        if (shareType == 1)
        {
            shareWeChat(shareUrl);
        }
        else if (shareType == 0)
        {
            shareQQ(shareUrl);
        }
    }

    private String buildTransaction(final String type)
    {
        // A null type gives just the millisecond count; otherwise the type is prefixed, as in
        // "webpage" followed by the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Must be set before a WeChat or QQ share of a recurrent conference starts, because
     * prepareShare calls it without a check.
     */
    public void setCallback(ConferenceCallback callback)
    {
        this.callback = callback;
    }

}
