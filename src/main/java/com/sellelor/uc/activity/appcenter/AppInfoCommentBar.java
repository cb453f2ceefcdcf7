/*
 * Shows a bottom bar on an app info page with a button to write a comment and one to view comments
 * that shows the comment count. initData reads the comment thread id and an enable flag from a
 * URL, stores the id and group, and starts a background task that fetches the count and writes it
 * onto the view button. Either click opens BBSCommentListActivity for result with action 1 (write)
 * or 0 (view); before a successful initData the id sent is 0.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.CustomImageButton;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSUtil;

/**
 * 应用信息评论底部状态栏
 */
public class AppInfoCommentBar extends LinearLayout implements View.OnClickListener {

  private final static String TAG = "AppInfoCommentBar";

  private CustomImageButton viewBtn;
  private Button commentBtn;

  private long bbsId;
  private int group_id;

  public AppInfoCommentBar(Context context) {
    this(context, null);
  }

  public AppInfoCommentBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AppInfoCommentBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Inflated with attachToRoot true, so init can find both buttons on this view.
    LayoutInflater.from(context).inflate(R.layout.uc_common_appinfo_cmtbar, this, true);
    init();
  }

  private void init() {
    commentBtn = (Button) findViewById(R.id.uc_appinfo_comment_btn);
    viewBtn = (CustomImageButton) findViewById(R.id.uc_appinfo_viewcmt_btn);
    commentBtn.setOnClickListener(this);
    viewBtn.setOnClickListener(this);

  }

  /**
   * Returns false and starts no task when the URL is empty or opaque, when "id" is missing,
   * unparseable or not positive, or when "comment_enable" is missing or not positive; for a query
   * such as ?id=12&comment_enable=1 it stores 12, starts the count fetch and returns true.
   */
  public boolean initData(String requestUrl, int group_id) {
    LogUtil.debug(TAG, "initData->requestUrl: %s", requestUrl);
    if (TextUtils.isEmpty(requestUrl)) {
      return false;
    }

    Uri uri = Uri.parse(requestUrl);
    if (!uri.isHierarchical()) {
      return false;
    }
    long bbsId = StringUtil2.parseLong(uri.getQueryParameter("id"), 0L);
    if (bbsId <= 0) {
      return false;
    }

    int enableComment = StringUtil2.parseInt(uri.getQueryParameter("comment_enable"), 0);
    if (enableComment <= 0) {
      return false;
    }

    this.bbsId = bbsId;
    this.group_id = group_id;
    // The id travels as a boxed Long in params[0] and is cast back in fetchCommentCount.
    new CommentCountTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, bbsId);
    return true;
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (R.id.uc_appinfo_comment_btn == viewId) {
      viewComments(1);
    } else if (R.id.uc_appinfo_viewcmt_btn == viewId) {
      viewComments(0);
    }
  }

  private void viewComments(int action) {
    Intent intent = new Intent(getContext(), BBSCommentListActivity.class);
    intent.putExtra("extra_bbs_id", this.bbsId);
    intent.putExtra("extra_bbs_comments_action", action);
    // Besides the thread id, the target activity gets the action, the BBS sender id and the group
    // id.
    intent.putExtra("extra_session_id", BBSUtil.getBBSSenderId());
    intent.putExtra("group_id", this.group_id);
    ((Activity) this.getContext()).startActivityForResult(intent, 1);
  }

  private class CommentCountTask extends AsyncTask<Object, Void, ReturnMessage> {

    @Override
    protected ReturnMessage doInBackground(Object... params) {
      return fetchCommentCount(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
      updateCountView(result);
    }

    protected void updateCountView(ReturnMessage result) {
      // The count is read only when the body is an Integer, otherwise it stays 0; values above 99
      // show as "99+", so 150 shows "99+" and 42 shows "42". On failure the error code is only
      // logged and the button text stays unchanged.
      if (result.isSuccess()) {
        int count = 0;
        if (result.body instanceof Integer) {
          count = (Integer) result.body;
        }

        if (count >= 0) {
          String countStr = count > 99 ? "99+" : String.valueOf(count);
          viewBtn.setText(countStr);
        }
      } else {
        LogUtil.e(TAG, "onPostExecute->get comments count failure, errorCode : %d", result.errorCode);
      }

      super.onPostExecute(result);
    }

    protected ReturnMessage fetchCommentCount(Object[] params) {
      return BBSManager.getInstance().getCommentCountByBBSId((Long) params[0]);
    }
  }
}
