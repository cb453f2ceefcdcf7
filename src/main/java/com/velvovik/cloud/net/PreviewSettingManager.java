/*
 * Makes sure the server's preview settings have been fetched before a caller continues.
 * loadPreviewSettings fetches them from CloudApi off the main thread, behind a progress dialog,
 * only while the shared static FileNameUtils.previewSettings is still null; otherwise it calls the
 * listener at once. cachePreviewSettings fills that same static map from OfflineCache. One
 * instance is created lazily through a holder class.
 */
package com.velvovik.cloud.net;

import android.content.Context;
import android.os.AsyncTask;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.OfflineCache;
import com.velvovik.cloud.data.SettingListData;
import com.velvovik.library.callback.OnResultListener;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.FileNameUtils;

public class PreviewSettingManager {

    private AsyncTask task;

    private PreviewSettingManager() {
    }

    public static PreviewSettingManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void loadPreviewSettings(final Context context, final OnResultListener listener) {
        if (FileNameUtils.previewSettings == null) {
            DialogUtils2.showProgressDialog(context, context.getString(R.string.tip_is_handling), task);
            task = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    return CloudApi.getInstance().getSettings();
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    DialogUtils2.dismissLoadingDialog(context);
                    // A null result or any code other than 200 counts as failure. Either way the
                    // listener is then called, so the callback alone does not tell success from
                    // failure.
                    boolean isSuccess = o != null && ((SettingListData) o).getCode() == 200;
                    if (!isSuccess) {
                        DialogUtils2.showToast(R.string.tip_get_preview_setting_fail);
                    }
                    listener.onResult();
                }
            }.execute();
        } else {
            listener.onResult();
        }
    }

    public void cachePreviewSettings() {
        // When nothing is cached, data is null and previewSettings keeps its current value,
        // possibly null.
        SettingListData data = OfflineCache.loadPreviewServerSetting();
        if (data != null) {
            FileNameUtils.previewSettings = data.getPreviewArrayMap();
        }
    }

    /**
     * The holder class is loaded only on the first getInstance() call, and class initialization
     * runs once, so concurrent first callers all get the same instance.
     */
    private static class InstanceHolder {
        private static final PreviewSettingManager INSTANCE = new PreviewSettingManager();
    }
}
