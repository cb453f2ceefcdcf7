/*
 * Fetches an app's info from the server on a worker thread, stores it through AppInfoManager, then
 * reports it to an optional callback and shows its logo in an optional ImageView. onPreExecute
 * first shows a placeholder. doInBackground then fetches and caches the info, and onPostExecute
 * hands the result to showLogo. The view's tag holds the app id set in the constructor, so a view
 * rebound to another app before the fetch ends keeps its new content.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoManager;

public class AppLogoTask extends AsyncTask<Object, Void, AppInfo>
{
    private ImageView logoView;
    private int appId;
    private FinishCallback<AppInfo> callback;

    /**
     * Without a view, the task only refreshes the stored app info and calls the callback.
     */
    public AppLogoTask(int appId, FinishCallback<AppInfo> callback)
    {
        this.appId = appId;
        this.callback = callback;
    }

    public AppLogoTask(ImageView logoView, int appId, FinishCallback<AppInfo> callback)
    {
        this.logoView = logoView;
        this.appId = appId;
        this.callback = callback;

        if (this.logoView != null)
        {
            // showLogo compares this tag with the fetched appId before it draws anything.
            this.logoView.setTag(appId);
        }
    }

    @Override
    protected void onPreExecute()
    {
        if (logoView != null)
        {
            logoView.setVisibility(View.VISIBLE);
            // BBS ids get their own placeholder, and showLogo never replaces it with a downloaded
            // logo.
            if (BBSUtil.isBBSId(appId)){
                logoView.setImageResource(R.drawable.bbs_icon);
            }else{
                logoView.setImageResource(R.drawable.msg_apply);
            }
        }
    }

    @Override
    protected AppInfo doInBackground(Object... args)
    {
        AppInfo appInfo = null;
        LogUtil.d("AppLogoTask", "doInBackground->get app info from local failed, appId = %s", appId);

        ReturnMessage result = ServerApi.getInstance().fetchAppInfo(appId);
        if (result.isSuccess() && result.body != null)
        {
            appInfo = (AppInfo) result.body;

            // For BBS ids the server name is replaced by a local string before caching, so the
            // cache holds that title.
            if(BBSUtil.isBBSId(appId)){
                appInfo.name = MyApplication.getInstance().getString(R.string.uc_session_bbs_title);
            }

            AppInfoManager.getInstance().updateAppInfo(appInfo.appId, appInfo);
        }

        return appInfo;
    }

    @Override
    protected void onPostExecute(AppInfo appInfo)
    {
        showLogo(appInfo);
    }

    protected void showLogo(AppInfo appInfo)
    {
        // Null info or a null logoUrl skips the callback as well as the logo.
        if (appInfo == null || appInfo.logoUrl == null)
        {
            LogUtil.d("AppLogoTask", "doInBackground->not found app logo url from local and server");
        }
        else
        {
            if (callback != null) {
                callback.onFinish(appInfo);
            }
            // An empty logoUrl still reaches the callback but leaves the placeholder in place. The
            // tag test compares boxed Integers, so appId 7 matches a tag set from 7.
            if (logoView != null && !TextUtils.isEmpty(appInfo.logoUrl) && Integer.valueOf(appInfo.appId).equals(logoView.getTag()))
            {
                if(!BBSUtil.isBBSId(appId)){
                    AvatarUtil.showAvatarWithDefault(logoView, appInfo.logoUrl);
                }
            }
        }
    }
}
