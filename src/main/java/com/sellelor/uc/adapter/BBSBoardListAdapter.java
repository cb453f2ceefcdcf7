/*
 * Backs a list of board feed messages, kept in one in-memory list that each mutator changes before
 * calling notifyDataSetChanged. getItemViewType sorts a message by its content: BBSInfo feeds map
 * by feedType to codes 0, 1, 2, 4, 5 or 6, APIOAContent maps to 3, and any other content maps to
 * -1. getView builds a row for each code. Board and task feeds show their HTML elements in a
 * WebView under a time label and a date line, form feeds get an empty View, and OA content is
 * bound by OaMessageViewHelper. Every row is stored in itemViews at its position, so the methods
 * that add messages first grow that array through refreshViewCache.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.appcenter.StringCallback;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.appcenter.BBSInfo;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.OaMessageViewHelper;
import com.sellelor.uc.thrift.APICustomizedContent;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.APITextDetailType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BBSBoardListAdapter extends BaseAdapter {
    /**
     * Protected so the subclass can fill it directly. Its order decides both the row order and
     * where date lines appear, since each row compares itself with the message before it.
     */
    protected List<Message> messages;
    private Context context;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private boolean showDateLine = true;
    /**
     * Holds the feedId of the last clicked board or task row, written by bindClickListener; it
     * stays -1 until the first click.
     */
    public long selectedBbsId = -1;
    /**
     * Row views indexed by position, starting with 16 slots. getView writes into it, so its length
     * must stay above any position being drawn.
     */
    public View[] itemViews = new View[16];
    /**
     * The value 2 stops WebView content from loading in board and task rows.
     */
    public int displayMode;
    /**
     * When false, a WebView keeps whatever HTML it last showed, and the new content is not loaded.
     */
    public boolean loadWebContent = true;
    private BoardItemListener boardItemListener;
    /**
     * Passed only to OaMessageViewHelper.bindView when building OA rows (code 3).
     */
    private StringCallback appCenterController;

    /**
     * Receives an int id when a row showing a preview message is long-clicked: bbsId for board and
     * task rows, or the bbs_id value from customizedData for OA rows.
     */
    public interface BoardItemListener {
        void onItemLongClick(int bbsId);
    }

    public BBSBoardListAdapter(Context context, StringCallback callback) {
        this.context = context;
        this.messages = new ArrayList<Message>(0);
        this.appCenterController = callback;
    }

    /**
     * Appends at the end without sorting, and ignores null. The cache is grown before notifying so
     * that getView has a slot to write to.
     */
    public void addMessage(Message message) {
        if (message == null) {
            return;
        }

        messages.add(message);
        refreshViewCache();
        notifyDataSetChanged();
    }

    /**
     * The index must be between 0 and size, or List.add throws IndexOutOfBoundsException.
     */
    public void insertMessage(int index, Message message) {
        if (message == null) {
            return;
        }

        messages.add(index, message);
        refreshViewCache();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it skip refreshViewCache and the change
     * notification.
     */
    public List<Message> getMessages() {
        return messages;
    }

    /**
     * The size is unchanged, so the view cache needs no growth; the index must already exist.
     */
    public void replaceMessage(int index, Message message) {
        if (message == null) {
            return;
        }
        messages.set(index, message);
        notifyDataSetChanged();
    }

    /**
     * Sorts the caller's list in place by Message natural order, then splices it in at index. The
     * existing messages are not resorted, so the whole list stays ordered only if the batch
     * belongs at that index.
     */
    public void insertAll(List<? extends Message> msgList, int index) {
        if (msgList == null || msgList.isEmpty()) {
            LogUtil.warn("BBSBoardListAdapter", "insertAll->invalid params of msgList null or empty");
            return;
        }

        Collections.sort(msgList);
        messages.addAll(index, msgList);
        refreshViewCache();
        notifyDataSetChanged();
    }

    /**
     * The list is cleared before the null check, so passing null leaves an empty board. Otherwise
     * the new contents are sorted.
     */
    public void setDataSet(Collection<? extends Message> msgList) {
        messages.clear();
        if (msgList == null) {
            LogUtil.warn("BBSBoardListAdapter", "setDataSet->invalid param of collection null or empty");
        } else {
            messages.addAll(msgList);
            Collections.sort(messages);
        }
        refreshViewCache();
        notifyDataSetChanged();
    }

    /**
     * Only task-style rows (codes 1, 4, 5 and 6) read this flag; board rows show their time and
     * date line regardless.
     */
    public void setShowDateLine(boolean showDateLine) {
        this.showDateLine = showDateLine;
        notifyDataSetChanged();
    }

    /**
     * Grows only, to size + 1, and drops every stored view. For example, with 16 slots and 17
     * messages the new array has 18 slots, all null. It never shrinks after removals.
     */
    protected void refreshViewCache() {
        if (itemViews.length < messages.size()) {
            itemViews = new View[messages.size() + 1];
        }
    }

    /**
     * List.remove matches by equals, and only an actual removal triggers a notification; the view
     * cache is left as it is.
     */
    public void removeMessage(Message messageToRemove) {
        if (messageToRemove == null) {
            return;
        }

        boolean removed = messages.remove(messageToRemove);
        if (removed) {
            notifyDataSetChanged();
        }
    }

    public void clearMessages() {
        LogUtil.info("BBSBoardListAdapter", "clear");
        messages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Comparisons ignore case. Code 3 is reserved for OA content, and the position must be
        // valid because a null message would fail on message.content.
        int type = 0;
        Message message = getMessage(position);
        if (message.content instanceof BBSInfo) {
            BBSInfo bbsInfo = (BBSInfo) message.content;
            if ("bbs".equalsIgnoreCase(bbsInfo.feedType)) {
                type = 0;
            } else if ("task".equalsIgnoreCase(bbsInfo.feedType)) {
                // 任务
                type = 1;
            } else if ("form".equalsIgnoreCase(bbsInfo.feedType)) {
                // 表单
                type = 2;
            } else if ("taskReply".equalsIgnoreCase(bbsInfo.feedType)) {
                // 任务回复
                type = 4;
            } else if ("taskAudit".equalsIgnoreCase(bbsInfo.feedType)) {
                // 任务审核
                type = 5;
            } else if ("taskClose".equalsIgnoreCase(bbsInfo.feedType)) {
                // 关闭任务
                type = 6;
            } else {
                // Any unrecognised feedType is drawn with the task layout.
                type = 1;
            }
        } else if (message.content instanceof APIOAContent) {
            type = 3;
        } else {
            type = -1;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Covers codes 0 through 6.
        return 7;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View rowView = null;
        switch (type) {
            case 0:
                ViewHolder vh = null;
                // A recycled convertView comes from a row of the same view type, so its tag is
                // this kind of ViewHolder.
                if (convertView == null) {
                    vh = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.app_bbs_feed_item, null);
                    vh.timeView = (TextView) convertView.findViewById(R.id.time);
                    vh.dateLineText = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
                    vh.webView = (WebView) convertView.findViewById(R.id.webview);
                    // Serves cached content first and goes to the network only on a cache miss;
                    // DOM storage lets the feed HTML use web storage.
                    vh.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    vh.webView.getSettings().setDomStorageEnabled(true);
                    vh.webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                            // The superclass is called only when the view's tag is the very same
                            // object as url, because == compares references.
                            if (view.getTag() == url) {
                                super.onPageStarted(view, url, favicon);
                            }
                        }
                    });
                    vh.prevView = (TextView) convertView.findViewById(R.id.tv_prev);
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }

                final Message message = getMessage(position);
                final BBSInfo bbsInfo = (BBSInfo) message.content;

                vh.timeView.setText(TimeUtil.formatTime(message.timestamp, true, context));

                // At position 0 the previous message is null, so the first row always shows its
                // date line.
                bindDateLine(vh, getMessage(position), getMessage(position - 1));
                if (null != vh.prevView) {
                    if (BBSUtil.isPreview(message)) {
                        vh.prevView.setVisibility(View.VISIBLE);
                    } else {
                        vh.prevView.setVisibility(View.GONE);
                    }
                }

                // Content reloads unless the tag is the same String instance as the content, so an
                // equal but distinct string still reloads. The click listener is bound on every
                // call, whether or not the content reloads.
                if (loadWebContent && displayMode != 2 && vh.webView.getTag() != bbsInfo.elements) {
                    vh.webView.setTag(bbsInfo.elements);
                    vh.webView.loadDataWithBaseURL("", bbsInfo.elements, "text/html", "utf-8", "");
                }
                bindClickListener(convertView, position, bbsInfo);
                // The long click is always consumed by returning true, but it is reported only for
                // preview messages when a listener is set. bbsId is narrowed to int.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (boardItemListener != null && BBSUtil.isPreview(message)) {
                            boardItemListener.onItemLongClick((int) bbsInfo.bbsId);
                        }
                        return true;
                    }
                });

                rowView = convertView;
                break;
            case 1:
            case 4:
            case 5:
            case 6:
                // Uses the same layout as board rows. The divider and button start hidden and are
                // shown only for plain tasks (code 1).
                ViewHolder taskVH = null;
                if (convertView == null) {
                    taskVH = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.app_bbs_feed_item, null);
                    taskVH.timeView = (TextView) convertView.findViewById(R.id.time);
                    taskVH.dateLineText = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
                    taskVH.timeView.setVisibility(View.VISIBLE);
                    taskVH.webView = (WebView) convertView.findViewById(R.id.webview);
                    taskVH.lineView = convertView.findViewById(R.id.line);
                    taskVH.lineView.setVisibility(View.GONE);

                    taskVH.button = (TextView) convertView.findViewById(R.id.button);
                    taskVH.button.setVisibility(View.GONE);

                    taskVH.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    taskVH.webView.getSettings().setDomStorageEnabled(true);
                    taskVH.webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                            if (view.getTag() == url) {
                                super.onPageStarted(view, url, favicon);
                            }
                        }
                    });
                    taskVH.prevView = (TextView) convertView.findViewById(R.id.tv_prev);
                    // Task rows never show the preview marker.
                    if (null != taskVH.prevView) {
                        taskVH.prevView.setVisibility(View.GONE);
                    }
                    convertView.setTag(taskVH);
                } else {
                    taskVH = (ViewHolder) convertView.getTag();
                }

                final BBSInfo taskInfo = (BBSInfo) getMessage(position).content;
                taskVH.timeView.setText(TimeUtil.formatTime(getMessage(position).timestamp, true, context));
                bindDateLine(taskVH, getMessage(position), getMessage(position - 1));
                if (loadWebContent && displayMode != 2 && taskVH.webView.getTag() != taskInfo.elements) {
                    taskVH.webView.setTag(taskInfo.elements);
                    taskVH.webView.loadDataWithBaseURL("", taskInfo.elements, "text/html", "utf-8", "");
                }
                bindClickListener(convertView, position, taskInfo);

                // Codes 1, 4, 5 and 6 are separate view types, so a reused reply, audit or close
                // row never had its divider or button shown and keeps them hidden.
                if (type == 1) {
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (boardItemListener != null && BBSUtil.isPreview(getMessage(position))) {
                                boardItemListener.onItemLongClick((int) taskInfo.bbsId);
                            }
                            return true;
                        }
                    });

                    taskVH.lineView.setVisibility(View.VISIBLE);
                    taskVH.button.setVisibility(View.VISIBLE);
                    Drawable arrowIcon = context.getResources().getDrawable(R.drawable.arrow);
                    // setCompoundDrawables draws using the drawable's own bounds, so the bounds
                    // are fixed at 20 by 35 pixels first.
                    arrowIcon.setBounds(0, 0, 20, 35);
                    taskVH.button.setCompoundDrawables(null, null, arrowIcon, null);
                    if (BBSUtil.isPreview(getMessage(position))) {
                        taskVH.button.setText(R.string.uc_bbs_preview_task);
                    } else {
                        taskVH.button.setText(R.string.uc_bbs_see_task_detail);
                    }
                }

                // Reset on every bind so that a row hidden while showDateLine was false shows its
                // time again.
                taskVH.timeView.setVisibility(View.VISIBLE);
                // Runs after everything above, so a false flag overrides the date line from
                // bindDateLine and the button shown for tasks.
                if (!showDateLine) {
                    taskVH.timeView.setVisibility(View.GONE);
                    taskVH.dateLineText.setVisibility(View.GONE);
                    taskVH.lineView.setVisibility(View.GONE);
                    taskVH.button.setVisibility(View.GONE);
                }

                rowView = convertView;
                break;
            case 2:
                // Form feeds get a new empty View each time, which shows nothing.
                rowView = new View(context);
                break;
            case 3:
                final Message message1 = getMessage(position);
                final APIOAContent apiContent = (APIOAContent) message1.content;
                // OA rows ignore convertView and inflate a new view on every call. The previous
                // message is passed along, and it is null at position 0.
                View messageView = LayoutInflater.from(context).inflate(R.layout.app_complexmsg_view, null);
                rowView = OaMessageViewHelper.bindView(messageView, context, LayoutInflater.from(context),
                        message1, getMessage(position - 1), appCenterController, null, null,
                        false);
                rowView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (boardItemListener != null && BBSUtil.isPreview(message1)) {
                                // The id comes from the bbs_id key in customizedData and is not
                                // read from the message.
                                int crmId =JSONUtil.getIntValue(apiContent.customizedData, "bbs_id");
                                boardItemListener.onItemLongClick(crmId);
                            }
                            return true;
                        }
                    });
                break;
            default:
                rowView = new View(context);
                break;
        }
        // This requires itemViews.length > position, which the adding methods ensure through
        // refreshViewCache.
        itemViews[position] = rowView;
        return rowView;
    }

    /**
     * The sender id is looked up from the list at click time, so it reflects whatever message is
     * at that position then. The click records feedId, then opens detailURL as a URL-type web app
     * with detailAuth, the board title and feedType.
     */
    private void bindClickListener(View rowView, final int position, final BBSInfo bbsInfo) {
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int appId =OaMessageViewHelper.getSenderId(getMessage(position));
                String title = context.getString(R.string.uc_session_bbs_title);
                selectedBbsId = bbsInfo.feedId;
                IntentUtil.openWebApp(context, null, (byte)APITextDetailType.URLType.getValue(), bbsInfo.detailURL, (byte)bbsInfo.detailAuth,
                        appId, title, bbsInfo.feedType, 0);
            }
        });
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * A negative position returns null, so callers can ask for position - 1. A position at or past
     * the size throws from List.get.
     */
    public Message getMessage(int position) {
        if (position < 0) {
            return null;
        }
        return messages.get(position);
    }

    /**
     * Returns null for an empty list.
     */
    public Message getFirstMessage() {
        int count = getCount();
        if (count > 0) {
            return messages.get(0);
        }
        return null;
    }

    /**
     * Ids of zero or less return null without searching. Otherwise it scans in order and returns
     * the first message whose BBSUtil.getFeedId matches.
     */
    public Message findMessageByItemId(long itemId) {
        if (itemId <= 0) {
            return null;
        }
        for (Message message : messages) {
            if (itemId == BBSUtil.getFeedId(message)) {
                return message;
            }
        }
        return null;
    }

    /**
     * The id is read according to the content type: bbsId cast to int for BBSInfo, bbs_id from
     * customizedData for APIOAContent, and bbs_id from data3 for APICustomizedContent. Other
     * content is skipped, and the first match wins.
     */
    public Message findMessageByBbsId(int msgId) {
        if (msgId <= 0) {
            return null;
        }
        for (Message message : messages) {
            int bbsId = 0;
            if (message.content instanceof BBSInfo) {
                bbsId = (int) ((BBSInfo) message.content).bbsId;
                if(bbsId == msgId) {
                    return message;
                }
            } else if (message.content instanceof APIOAContent) {
                APIOAContent apiContent = (APIOAContent) message.content;
                bbsId = JSONUtil.getIntValue(apiContent.customizedData, "bbs_id");
                if(bbsId == msgId) {
                    return message;
                }
            } else if (message.content instanceof APICustomizedContent) {
                bbsId = JSONUtil.getIntValue(((APICustomizedContent) message.content).data3, "bbs_id");
                if(bbsId == msgId) {
                    return message;
                }
            }
        }
        return null;
    }

    public void bindDateLine(ViewHolder vh, Message message, Message preMsg) {
        // Shown when there is no previous message or the two timestamps fall on different days.
        // For example, messages at 23:50 and at 00:10 the next day give the second one a date
        // line. A null message hides it.
        if (message != null && (preMsg == null || !TimeUtil.isSameDay(preMsg.timestamp, message.timestamp))) {
            vh.dateLineText.setVisibility(View.VISIBLE);
            if (message == getMessage(0)) {
                vh.dateLineText.setVisibility(View.VISIBLE);
            }
            vh.dateLineText.setText(TimeUtil.formatDateLine(context, message.timestamp));
        } else {
            vh.dateLineText.setVisibility(View.GONE);
        }
    }

    /**
     * lineView and button are looked up only for task rows, so they stay null in holders built for
     * board rows.
     */
    public static class ViewHolder {
        TextView timeView;
        CommonDateLineText dateLineText;
        WebView webView;
        View lineView;
        TextView button;
        TextView prevView;
    }

    /**
     * Passing null stops long clicks from being reported, but rows still consume them.
     */
    public void setBoardItemListener(BoardItemListener boardItemListener) {
        this.boardItemListener = boardItemListener;
    }
}
