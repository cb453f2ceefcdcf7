/*
 * Shows one chat session's board feed as a list with pull-to-refresh paging, and opens a tapped
 * entry either in an outside browser or in the in-app web view, as flags in its JSON
 * customizedData direct. onCreate binds the views, then initData reads the session from the intent
 * and starts the first load, then registerReceivers subscribes to new-message, acknowledgement and
 * delete broadcasts. Each fetch runs as a LoadTask on a shared thread pool. Its requestType picks
 * the request in fetchData and decides how handleResult merges the result into the adapter's list
 * on the UI thread. The adapter's selectedMessage and selectedPosition name the entry that a
 * type-4 reload should replace.
 */
package com.sellelor.uc.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.bbs.BBSClient;
import com.sellelor.uc.biz.appcenter.BBSInfo;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.OaMessageViewHelper;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.APITextDetailType;
import com.sellelor.uc.thrift.TextContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bbs列表 <BR>
 */
public class ChatBroadCastListActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ChatBroadCastListActivity";

	private PullToRefreshListView listView;
	private ChatRoomSession session;
	private BbsListAdapter adapter;
	private TextView titleTextView;
	private View backButton;
	private int sessionId;
	private String feedType;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_bbs_list);

		this.initViews();

		this.setListeners();

		initData();

		registerReceivers();

	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.chat_bbs_listview);
		titleTextView = (TextView) findViewById(R.id.common_title_tv);
		backButton = findViewById(R.id.common_back_btn);
		backButton.setVisibility(View.VISIBLE);
	}

	private void setListeners() {

		backButton.setOnClickListener(this);

		adapter = new BbsListAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list holds header rows, so the raw position is shifted. For
				// example, with one header a tap on row 3 maps to message index 2.
				ListView actualListView = listView.getRefreshableView();
				int headerViewsCount = actualListView.getHeaderViewsCount();
				position -= headerViewsCount;

				Message message = adapter.getMessage(position);
				BBSInfo bbsInfo = (BBSInfo) message.content;
				adapter.selectedMessage = message;
				// The selection is recorded so that a later type-4 reload, started by an
				// acknowledgement broadcast, fetches and replaces this entry.
				adapter.selectedPosition = adapter.getMessages().indexOf(message);

				try {
					JSONObject dataJson = new JSONObject(bbsInfo.customizedData);
					// When a flag is absent, is_browser counts as 0 (use the in-app view) and
					// is_auth counts as 1.
					boolean outside_browser = (dataJson.optInt("is_browser", 0) == 1);
					boolean is_auth = (dataJson.optInt("is_auth", 1) == 1);

					if (outside_browser) {
						UserInfo user = MyApplication.getInstance().getCurrentUser();
						LogUtil.warn(TAG, "onItemClick->load by outside browser error, user is null!");
						// Without a current user there is no id or token to put in the URL, so the
						// tap is ignored.
						if (user == null) {
							return;
						}
						String appUrl = Constants.appendQueryParams(bbsInfo.detailURL, String.valueOf(user.contacterId), user.token, (byte) (bbsInfo.detailAuth) == 0, sessionId, is_auth);
						LogUtil.info(TAG, "onItemClick->load by outside browser, app url:%s", appUrl);
						Uri uri = Uri.parse(appUrl);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} else {
						int senderId = OaMessageViewHelper.getSenderId(message);
						IntentUtil.openWebAppAuth(ChatBroadCastListActivity.this, null, (byte) APITextDetailType.URLType.getValue(), bbsInfo.detailURL, (byte) bbsInfo.detailAuth, senderId, null, bbsInfo.feedType, sessionId, is_auth);
					}
				} catch (JSONException e) {
					// If customizedData is not valid JSON, the entry still opens in the in-app
					// view, with is_auth forced to true.
					LogUtil.info(TAG, "onItemClick-> parse customizedData to json error, load url by bee browser");
					int senderId = OaMessageViewHelper.getSenderId(message);
					IntentUtil.openWebAppAuth(ChatBroadCastListActivity.this, null, (byte) APITextDetailType.URLType.getValue(), bbsInfo.detailURL, (byte) bbsInfo.detailAuth, senderId, null, bbsInfo.feedType, sessionId, true);
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				// Paging is keyed by the last loaded entry: its feed id is the cursor for a type-2
				// append. For example, with 8 rows the feed id of index 7 is sent. An empty list
				// falls back to a fresh type-1 load.
				int position = adapter.getCount() - 1;
				if (position >= 0) {
					long feedId = BBSUtil.getFeedId(adapter.getMessage(position));
					executeTask(2, feedId);
				} else {
					executeTask(1);
				}
			}
		});
	}

	private void registerReceivers() {
		receiver = new MessageReceiver();
		// Acknowledgement and delete events use one fixed event id. New-message events are keyed
		// by the session's chatType and id, so they can only be registered once session is set.
		String eventId = "gnet://com.sellelor.uc/message/" + Constants.apiAppId + "/10488557";
		BroadcastHelper.registerActionDataReceiver(this, receiver, "com.sellelor.uc.action.bbsAckMsg", eventId);
		BroadcastHelper.registerActionDataReceiver(this, receiver, "com.sellelor.uc.action.bbsDelMsg", eventId);

		if (session != null) {
			String eid = "gnet://com.sellelor.uc/message/" + session.chatType + "/" + session.getIntSessionId();
			BroadcastHelper.registerActionDataReceiver(this, receiver, "com.sellelor.uc.action.newmsg", eid);
		}

	}

	private void initData() {
		// This must run before registerReceivers, which reads session. The session extra is
		// dereferenced without a check.
		feedType = getIntent().getStringExtra("extra_bbs_feed_type");
		session = (ChatRoomSession) getIntent().getSerializableExtra("extra_session_info");
		sessionId = session.getIntSessionId();
		titleTextView.setText(getString(R.string.chat_option_group_bbs));
		executeTask(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastHelper.unregisterLocalReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_back_btn:
				this.finish();
				break;
		}
	}

	private class BbsListAdapter extends BaseAdapter {
		private List<Message> messages;
		/**
		 * created_at is read as epoch milliseconds, because Date(long) takes milliseconds.
		 */
		SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.uc_chat_bbs_time_format));

		public Message selectedMessage = null;
		public int selectedPosition = -1;

		@Override
		public Object getItem(int position) {
			return getMessage(position);
		}

		@Override
		public int getCount() {
			if (messages != null) {
				return messages.size();
			}
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public Message getMessage(int position) {
			// Throws when messages is still null or the index is out of range, so callers check
			// getCount first.
			return messages.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.chat_bbs_list_item, null);
				holder.titleView = (TextView) view.findViewById(R.id.title);
				holder.dateView = (TextView) view.findViewById(R.id.date);
				holder.contentView = (TextView) view.findViewById(R.id.content);
				holder.unreadTipView = (ImageView) view.findViewById(R.id.iv_unread_tip);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			BBSInfo bbsInfo = (BBSInfo) getMessage(position).content;
			try {
				JSONObject dataJson = new JSONObject(bbsInfo.customizedData);
				holder.titleView.setText(dataJson.optString("title"));
				String description = dataJson.optString("description");
				if (!TextUtils.isEmpty(description)) {
					holder.contentView.setText(description);
					holder.contentView.setVisibility(View.VISIBLE);
				} else {
					holder.contentView.setVisibility(View.GONE);
				}
				// A missing created_at yields 0, which shows as the epoch date.
				holder.dateView.setText(dateFormat.format(new Date(dataJson.optLong("created_at"))));
				int readStatus = dataJson.optInt("read_status");
				// A missing read_status also reads as 0 and shows the unread dot. INVISIBLE keeps
				// the dot's space so rows stay aligned.
				holder.unreadTipView.setVisibility((readStatus == 0) ? View.VISIBLE : View.INVISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
				// Every field is reset because a recycled row would otherwise keep the previous
				// entry's text.
				holder.titleView.setText("");
				holder.dateView.setText("");
				holder.contentView.setVisibility(View.GONE);
				holder.unreadTipView.setVisibility(View.INVISIBLE);
			}

			return view;
		}

		class ViewHolder {
			TextView titleView;
			TextView dateView;
			TextView contentView;
			ImageView unreadTipView;
		}

		public List<Message> getMessages() {
			return messages;
		}

		public void setMessages(List<Message> messages) {
			this.messages = messages;
		}
	}

	/**
	 * requestType codes: 1 loads the first page, 2 loads the page after a feed id, 3 loads part 0,
	 * 4 reloads one entry, and 5 reloads by message id. handleResult only merges types 1, 2 and 4.
	 */
	private class LoadTask extends AsyncTask<Object, Void, ReturnMessage> {
		private int requestType;

		public LoadTask(int requestType) {
			this.requestType = requestType;
		}

		@Override
		protected ReturnMessage doInBackground(Object... params) {
			return fetchData(params);
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			handleResult(result);
		}

		protected ReturnMessage fetchData(Object... params) {
			// This -1 result is returned when no case assigns a message, for example a type-4 call
			// whose broadcast message matches nothing.
			ReturnMessage message = new ReturnMessage(-1);

			switch (requestType) {
				case 1:
					// Pages hold 8 entries. Type 1 passes 0 as the cursor, and type 2 passes the
					// last entry's feed id.
					message = BBSClient.getInstance().requestFeedLists(0, sessionId, feedType, 0, 0, 8);
					break;
				case 2: {
					// The cast needs a Long here because executeTask boxes the long feed id.
					long feedId = (Long) params[0];
					message = BBSClient.getInstance().requestFeedLists(0, sessionId, feedType, 0, feedId, 8);
				}
				break;
				case 3: {
					message = BBSManager.getInstance().getBBSPartById(0);
				}
				break;
				case 4:
					// A set selection (a tap or a pushed entry) reloads that entry by its feed id.
					// Otherwise the broadcast message and a snapshot of the list arrive as params:
					// the message's discuss_id must match this session, and the entry with the
					// same bbsId supplies selectedPosition. If several entries match, the last one
					// wins.
					if (adapter.selectedMessage != null) {
						message = BBSClient.getInstance().requestFeedListsByType(0, sessionId, feedType, (int) BBSUtil.getFeedId(adapter.selectedMessage));
					} else {
						Message msg = (Message) params[0];
						if (msg == null) {
							return message;
						}
						String sid = BBSUtil.getProperty(msg, "discuss_id");
						List<Message> list = (List<Message>) params[1];
						if (sessionId == StringUtil2.parseInt(sid) && list != null) {
							long feedId = com.sellelor.uc.biz.appcenter.BBSUtil.getBBSId(msg);
							for (Message m : list) {
								if (feedId == ((BBSInfo) m.content).bbsId) {
									adapter.selectedPosition = list.indexOf(m);
									message = BBSClient.getInstance().requestFeedListsByType(0, sessionId, feedType, (int) BBSUtil.getFeedId(m));
								}
							}
						}
					}

					break;
				case 5: {
					int msgId = (Integer) params[0];
					message = BBSClient.getInstance().requestFeedListsByType(0, sessionId, feedType, msgId);
				}
				break;
			}
			return message;
		}

		@SuppressWarnings("unchecked")
		protected void handleResult(ReturnMessage result) {
			// The refresh spinner stops whether the load succeeded or not.
			listView.onRefreshComplete();
			if (result.isSuccess()) {
				List<Message> messages = (List<Message>) result.body;
				switch (requestType) {
					case 1:
						// An empty first page only shows a toast and leaves the list unset, so
						// later code checks for null.
						if (messages == null || messages.isEmpty()) {
							DialogHelper.showToast(getResources().getString(R.string.uc_no_more_bbs_msg), false);
						} else {
							adapter.setMessages(messages);
							adapter.notifyDataSetChanged();
						}
						break;
					case 2:
						// Appends the page to the existing list. If no list exists yet, the page
						// itself becomes the list.
						if (adapter.getMessages() != null) {
							if (!messages.isEmpty()) {
								adapter.getMessages().addAll(messages);
							} else {
								DialogHelper.showToast(getResources().getString(R.string.uc_no_more_bbs_msg), false);
							}
						} else {
							adapter.setMessages(messages);
						}
						adapter.notifyDataSetChanged();
						break;
					case 4:
						replaceSelectedMessage(messages);
						break;
				}
			} else {
				LogUtil.error(TAG, "handleResult->dataLoad failure, invalid resultCode= %d", result.errorCode);
				ErrorHandler.showNetworkError(ChatBroadCastListActivity.this, result.errorCode, null);
			}
		}

		/**
		 * Swaps in the reloaded entry only if the position is still in range and the entry there
		 * has the same feed id. This guards against the list shifting, for example through a
		 * delete, while the fetch ran. The selection is always cleared afterwards, so the next
		 * acknowledgement uses the broadcast path.
		 */
		private void replaceSelectedMessage(List<Message> messages) {
			if (messages != null && !messages.isEmpty()) {
				Message msg = messages.get(0);
				long feedid = BBSUtil.getFeedId(msg);
				if (adapter.selectedPosition >= 0 && adapter.selectedPosition < adapter.getCount()) {
					Message tmp = adapter.getMessage(adapter.selectedPosition);
					long tmpFeedid = BBSUtil.getFeedId(tmp);
					if (tmpFeedid == feedid) {
						adapter.getMessages().set(adapter.selectedPosition, msg);
						adapter.notifyDataSetChanged();
					}
				}
			}

			adapter.selectedMessage = null;
			adapter.selectedPosition = -1;
		}
	}

	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.info(TAG, "onReceive->action = %s", intent.getAction());
			// The text must be JSON with detailURL, a customizedData string, an int detailAuth and
			// comment_enabled inside customizedData. Otherwise the JSONException drops the
			// message.
			if ("com.sellelor.uc.action.newmsg".equalsIgnoreCase(intent.getAction())) {
				Message message = (Message) intent.getSerializableExtra("extra_message");
				if (message == null || !(message.content instanceof TextContent)) {
					return;
				}
				TextContent textContent = (TextContent) message.content;

				try {
					JSONObject customizedJson = new JSONObject(textContent.getText());
					String detailUrl = customizedJson.getString("detailURL");
					JSONObject dataJson = new JSONObject(customizedJson.getString("customizedData"));

					int detailAuth = customizedJson.getInt("detailAuth");

					// This builds a local placeholder at the top of the list. The type-4 reload
					// below then replaces it with the server's version, matched by feed id.
					BBSInfo bbsInfo = new BBSInfo();
					bbsInfo.id = dataJson.optInt("feed_id");
					bbsInfo.feedId = dataJson.optInt("feed_id");
					// For example, comment_enabled 1 appends "&comment_enable=1" to detailURL.
					bbsInfo.detailURL = detailUrl + "&comment_enable=" + dataJson.getInt("comment_enabled");
					bbsInfo.detailAuth = detailAuth;
					bbsInfo.customizedData = dataJson.toString();

					Message newMessage = new Message();
					newMessage.content = bbsInfo;

					// the list is still unset when the first load returned nothing
					if (adapter.getMessages() == null) {
						adapter.setMessages(new ArrayList<Message>());
					}
					adapter.getMessages().add(0, newMessage);
					adapter.notifyDataSetChanged();

					// Selecting the placeholder at index 0 makes fetchData reload it by feed id,
					// and makes replaceSelectedMessage overwrite index 0.
					adapter.selectedPosition = 0;
					adapter.selectedMessage = newMessage;
					executeTask(4);
				} catch (JSONException e) {
					LogUtil.warn(TAG, "receive invalid new oa msg", message);
				}

			} else if ("com.sellelor.uc.action.bbsAckMsg".equalsIgnoreCase(intent.getAction())) {
				List<Message> list = adapter.getMessages();
				// Passes a copy so the background loop in fetchData walks a snapshot rather than
				// the list that the UI thread changes.
				executeTask(4, intent.getSerializableExtra("extra_message"), list == null ? null : new ArrayList<Message>(list));
			} else if ("com.sellelor.uc.action.bbsDelMsg".equalsIgnoreCase(intent.getAction())) {
				Message message = (Message) intent.getSerializableExtra("extra_message");
				String sid = BBSUtil.getProperty(message, "discuss_id");
				// Only deletes for this session apply. Every entry with a matching bbsId is
				// removed, and the iterator allows removal during the loop.
				if (sessionId == StringUtil2.parseInt(sid) && adapter.getMessages() != null) {
					long feedId = com.sellelor.uc.biz.appcenter.BBSUtil.getBBSId(message);
					for (Iterator<Message> iterator = adapter.getMessages().iterator(); iterator.hasNext(); ) {
						Message m = iterator.next();
						if (feedId == ((BBSInfo) m.content).bbsId) {
							iterator.remove();
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	private void executeTask(int requestType, Object... params) {
		// Each call creates a new task, because an AsyncTask instance can execute only once.
		new LoadTask(requestType).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, params);
	}
}
