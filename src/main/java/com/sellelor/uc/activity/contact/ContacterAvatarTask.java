/*
 * Loads a contact's avatar into an ImageView, looking the contact up in ContacterMgr first and
 * fetching it with getContacterList only when that returns null. The constructor tags the view
 * with the contact ID and onPreExecute shows the default portrait. onPostExecute caches the name
 * and avatar and loads the URL only if the view's tag still matches, so a view re-tagged for
 * another contact in the meantime is left alone.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.util.List;

/**
 * 异步获取联系人头像任务
 */
public class ContacterAvatarTask extends AsyncTask<Object, Integer, Contacter> {
    private static final String TAG = ContacterAvatarTask.class.getSimpleName();
    /* 头像view */
    private ImageView avatarIV;
    /* 联系人标识 */
    private int contactId;
    /* 异步任务执行监听 */
    private OnTaskFinishListener<Contacter> listener;

    /**
     * ContacterAvatarTask 构造函数
     *
     * @param avatarIV 头像
     * @param contactId 联系人ID
     * @param listener 任务完成监听器
     */
    public ContacterAvatarTask(ImageView avatarIV, int contactId, OnTaskFinishListener<Contacter> listener) {
        super();
        this.avatarIV = avatarIV;
        this.contactId = contactId;
        this.listener = listener;
        // Checked again in onPostExecute to tell whether the view still belongs to this contact.
        this.avatarIV.setTag(contactId);
    }

    @Override
    protected Contacter doInBackground(Object... params) {
        LogUtil.d("GetInfoTask", "doInBackground, contactId = %s", contactId);
        Contacter contacter = ContacterMgr.getInstance().getContacter(contactId);

        if (contacter == null) {
            // Requests just this one ID and takes the first entry of the returned list; a failed
            // or empty result leaves contacter null.
            ReturnMessage rm = ContacterMgr.getInstance().getContacterList(new int[]{contactId}, false);
            if (rm.isSuccess()) {
                List<Contacter> contacters = (List<Contacter>) rm.body;
                if (contacters != null && contacters.size() > 0) {
                    contacter = contacters.get(0);
                } else {
                    contacter = null;
                }
            }
        }
        return contacter;
    }

    @Override
    protected void onPostExecute(Contacter contacter) {
        LogUtil.d(TAG, "onPostExecute");
        // The listener runs only when a contact with a non-null avatar URL was found; an empty URL
        // still notifies it but skips caching and loading.
        if (contacter != null && contacter.avatarUrl != null) {
            if (listener != null) {
                listener.onFinish(contacter);
            }
            if (!TextUtils.isEmpty(contacter.avatarUrl)) {
                ContacterMgr.getInstance().putNameAndAvatar(contactId, contacter.avatarUrl, contacter.name);
                // Compares as Integer because the tag was set by autoboxing contactId; if a newer
                // task has re-tagged the view, this result is not shown.
                if (Integer.valueOf(contacter.contacterId).equals(this.avatarIV.getTag())) {
                    AvatarUtil.loadAvatarFromUrl(avatarIV, null, contacter.avatarUrl);
                }
            }
        } else {
            LogUtil.w(TAG, "doInBackground->not found contacter or contact.avatarUrl from local and server");
        }
        // Released once done so the task stops referencing the view and listener.
        avatarIV = null;
        listener = null;
        super.onPostExecute(null);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        avatarIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
        LogUtil.d(TAG, "onpreExecute");
    }

}
