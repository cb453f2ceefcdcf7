/*
 * Loads a contact for an avatar ImageView and draws the avatar once the contact arrives. It tries
 * ContacterCache's copy before fetching that single id. onPreExecute shows the default portrait,
 * and doInBackground resolves the contact. showPortrait then notifies the callback and paints the
 * view. The contact id is tagged on the view under R.id.uc_common_tag_id, so a recycled view that
 * now shows someone else is left untouched.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;

import java.util.List;

/**
 * 联系人头像异步任务类
 * 
 */
public class ContacterPortraitTask extends AsyncTask<Object, Void, Contacter>
{
    private static final String TAG = ContacterPortraitTask.class.getSimpleName();

    private ImageView portraitView;
    private TextView nameView;
    private int contacterId;
    private FinishCallback<Contacter> callback;
	private boolean useName = true;
    
	/**
	 * Passes no name view and useName true, so showPortrait takes the loadAvatarFromUrl branch.
	 */
	public ContacterPortraitTask(ImageView portraitView, int contacterId, FinishCallback<Contacter> callback)
	{
		this(portraitView, null, contacterId, callback, true);
	}

    public ContacterPortraitTask(ImageView portraitView, @Nullable TextView nameView, int contacterId,
                                 FinishCallback<Contacter> callback, boolean useName) {
        this.portraitView = portraitView;
        this.nameView = nameView;
        this.contacterId = contacterId;
        this.callback = callback;
        this.useName = useName;

        if (this.portraitView != null)
        {
            // Uses a keyed tag, which leaves the view's plain tag free.
            this.portraitView.setTag(R.id.uc_common_tag_id, contacterId);
        }
    }

    @Override
    protected void onPreExecute()
    {
        if (portraitView != null)
        {
            portraitView.setVisibility(View.VISIBLE);
			portraitView.setImageResource(R.drawable.im_contacter_card_default_portrait);
        }
    }

    @Override
    protected Contacter doInBackground(Object... args)
    {
        Contacter contacter = ContacterCache.getInstance().fetchContacter(contacterId);
        if (contacter == null)
        {
            // Requests only this id and keeps the first returned entry.
            ReturnMessage result = ContacterCache.getInstance().fetchContacters(new int[] { contacterId });
            if (result.isSuccess())
            {
                List<Contacter> contacters = (List<Contacter>) result.body;
                if (contacters != null && contacters.size() > 0)
                {
                    contacter = contacters.get(0);
                }
            }
        }

        return contacter;
    }

    @Override
    protected void onPostExecute(Contacter contacter)
    {
        showPortrait(contacter);
    }

    protected void showPortrait(Contacter contacter)
    {
        // A contact without avatarUrl triggers neither the callback nor an image change, so the
        // default portrait stays.
        if (contacter != null && contacter.avatarUrl != null)
        {
            if (callback != null) {
                callback.onFinish(contacter);
            }
            if (portraitView != null && Integer.valueOf(contacter.contacterId)
                    .equals(portraitView.getTag(R.id.uc_common_tag_id)))
            {
                if(nameView!=null) {
                    // With useName false, null is passed in place of avatarUrl while the name view
                    // and name are still passed.
                    AvatarUtil.setHybridAvatarDefault(portraitView, useName ? contacter.avatarUrl : null, nameView,
                            contacter.name);
                }else {
                    // Without a name view, only the URL is used.
                    AvatarUtil.loadAvatarFromUrl(portraitView, (String) null, contacter.avatarUrl);
                }
            }
        }
    }
}
