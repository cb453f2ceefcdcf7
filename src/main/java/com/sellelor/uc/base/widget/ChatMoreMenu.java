/*
 * Builds a drop-down popup of chat shortcuts from the chat_more_menu layout and sends taps on its
 * rows to other screens for the current chat session. The constructor inflates the views, wraps
 * them in a focusable PopupWindow and registers this object as the click listener for all four
 * rows, after which show() drops the window below an anchor view. Tapping the doc or bbs row
 * starts an activity that carries the session's data, then closes the popup. setBbsCount refreshes
 * the bbs row's badge and makes that row visible.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatBroadCastListActivity;
import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.activity.msgmgr.DocListActivity;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;

public class ChatMoreMenu implements View.OnClickListener {

	private PopupWindow popupWindow;
	private LinearLayout docLayout;
	private LinearLayout bbsLayout;
	private LinearLayout taskLayout;
	private LinearLayout formLayout;
	private TextView bbsNumView;
	private TextView taskNumView;

	private TextView formNumView;

	private Context context;
	private ChatSession session;

	/**
	 * The order matters: bindListeners uses the row fields that initViews assigns, so it must run
	 * second.
	 */
	public ChatMoreMenu(Context context, ChatSession session) {
		this.context = context;
		this.session = session;

		initViews();
		bindListeners();
	}

	private void initViews() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.chat_more_menu, null);

		docLayout = (LinearLayout) contentView.findViewById(R.id.ll_doc);
		bbsLayout = (LinearLayout) contentView.findViewById(R.id.ll_bbs);
		taskLayout = (LinearLayout) contentView.findViewById(R.id.ll_task);
		formLayout = (LinearLayout) contentView.findViewById(R.id.ll_form);
		bbsNumView = (TextView) contentView.findViewById(R.id.tv_bbs_num);
		taskNumView = (TextView) contentView.findViewById(R.id.tv_task_num);
		formNumView = (TextView) contentView.findViewById(R.id.tv_form_num);

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The empty BitmapDrawable gives the window a background, which PopupWindow needs on older
		// platforms for outside touches and the back key to dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private void bindListeners() {
		docLayout.setOnClickListener(this);
		bbsLayout.setOnClickListener(this);
		taskLayout.setOnClickListener(this);
		formLayout.setOnClickListener(this);
	}

	/**
	 * A count of zero or less still makes the row visible but hides its badge.
	 */
	public void setBbsCount(int count) {
		updateCountView(bbsNumView, count);
		bbsLayout.setVisibility(View.VISIBLE);
	}

	public void show(View anchor) {
		// The popup is shown only when ActivityUtil reports that the context's activity is not
		// destroyed; otherwise the call does nothing.
		if (!ActivityUtil.isActivityDestroyed(context)) {
			popupWindow.showAsDropDown(anchor);
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		// Only the doc and bbs rows build an intent. Task and form taps leave intent null, so no
		// screen starts and the popup stays open.
		switch (view.getId()) {
		case R.id.ll_doc:
			intent = new Intent(context, DocListActivity.class);
			intent.putExtra("extra_group_id", session.getToUserId());
			break;
		case R.id.ll_bbs:
			intent = new Intent(context, ChatBroadCastListActivity.class);
			intent.putExtra("extra_bbs_feed_type", "bbs");
			intent.putExtra("extra_session_info", session);
			break;
		}
		if(intent!=null){
			context.startActivity(intent);
			popupWindow.dismiss();
		}
	}

	private void updateCountView(TextView tv, int count) {
		// For counts of zero or less the badge ends up INVISIBLE, keeping its space. Otherwise the
		// text is capped, so 7 shows "7" and 150 shows "99+".
		tv.setVisibility(View.VISIBLE);
		if (count <= 0) {
			tv.setVisibility(View.INVISIBLE);
		} else {
			if (count > 99) {
				tv.setText("99+");
			} else {
				tv.setText(String.valueOf(count));
			}

			int dip18 = DensityUtil.dpToPx(18);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
			// Counts of 10 and up take two or more characters, so the badge widens on the larger
			// background. Single digits use a fixed 18dp width, giving an 18x18dp badge.
			if (count >= 10) {
				/** 设置红点宽度wrap_content，高度18，铺背景图片**/
				layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				tv.setBackgroundResource(R.drawable.unread_count_bg);
			} else {
				layoutParams.width = dip18;
				tv.setBackgroundResource(R.drawable.unread_count_bg_small);
			}
			// Height is fixed at 18dp, and the top and right margins are zeroed for every positive
			// count.
			layoutParams.height = dip18;
			layoutParams.rightMargin = 0;
			layoutParams.topMargin = 0;
			tv.setLayoutParams(layoutParams);
		}
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
}
