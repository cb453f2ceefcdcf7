/*
 * Shows one shared document's details above its comment thread and lets the user open, share,
 * delete, save to the cloud or comment on it. onCreate reads the intent into fromType,
 * sessionType, docInfo, fileId and groupId, builds the views, then starts a LoadDataTask that
 * fetches document info and the first page of comments off the main thread. Document info comes
 * back through publishProgress, so the header fills before the comments arrive. onPostExecute
 * sends load results to handleResult and a sent comment's reply to handleDeleteResult. A local
 * broadcast receiver keyed on the file id prepends new comments and closes the screen when the
 * document is deleted elsewhere.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.SmileyPanel;
import com.sellelor.uc.activity.chat.task.DeleteMeetingRecordTask;
import com.sellelor.uc.activity.conf.DeleteRecordTask;
import com.sellelor.uc.adapter.FileCommentsAdapter;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.uc.base.widget.MessageOptionsMenu;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.cloud.CloudFileUtil;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.FileComments;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.List;

public class DocReviewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "DocReviewActivity";
    /**
     * Page size for every comment request. A page shorter than this ends paging, so 15 returned
     * comments mean no more to load, while exactly 20 keep the load-more footer.
     */
    private static final int loadLimit = 20;

    /**
     * Receives the new-comment and document-deleted actions. It is registered with a data string
     * built from fileId, and it is replaced whenever fileId is first learned during loading.
     */
    private BroadcastReceiver docReceiver;
    private int groupId;
    private long fileId; // 文件id
    private long extraFileId; // 仅针对会议类型的fileId
    /**
     * Says how the intent describes the document: 1 passes a serialized DocumentInfo, 2 passes
     * cloud file data that CloudFileUtil parses, and 3 passes only a file id and group id.
     * loadInit branches on the same three values, and any other value yields error -1.
     */
    private int fromType;
    /**
     * Compared against Constants.meetingAppId, chatNormalType and chatCloudFileType to pick the
     * deletion task, the existence check and the initial loading path.
     */
    private int sessionType;
    /**
     * Whether the bottom comment bar may show once the group status is known. It is read from the
     * intent for fromType 1 and 3 and stays true for cloud files.
     */
    private boolean commentEnabled = true;
    /**
     * When true, checkGroupStatus still hides the bottom bar for a quit or ended group but shows
     * no toast.
     */
    private boolean isHistory;

    private RelativeLayout topBar;
    private TextView titleTv;
    private ImageView backBtn;
    private ImageView moreBtn;
    private ImageView shareBtn;
    private ImageView optionBtn;

    private ImageView docIconIv;
    private LinearLayout docIconLy;
    private ListView commentsListView;
    private TextView docNameTv;
    private TextView updateTimeTv;
    private TextView docSizeTv;
    private TextView docFromTv;
    private TextView docFormatTv;

    private EmojiIconEditText commentEditText;
    private Button sendBtn;
    private FileCommentsAdapter commentAdapter;
    private LinearLayout bottomBar;

    private SmileyPanel smileyPanel;
    FrameLayout bottomPanel;
    private Button smileyBtn;
    private Button keyboardBtn;

    private ImageView loadProgressIv;
    /**
     * Time bounds passed with every comments request. After each full page, endTime moves to the
     * last usable creation time in that page so the next request continues from there.
     */
    private long startTime;
    private long endTime;
    /**
     * Set when a page is short, empty or has no usable creation time. It stops the scroll listener
     * from starting further loads.
     */
    private boolean noMoreData;
    /**
     * Recomputed on every scroll event: true while the last row of the list, counting header and
     * footer, is visible.
     */
    private boolean listAtBottom;

    /**
     * Footer with an animated progress image. handleResult adds it only while another full page
     * may follow and removes it when paging ends or fails.
     */
    private LinearLayout footerView;
    /**
     * The task that is running now. onPreExecute sets it and onPostExecute clears it, so null
     * means no load or send is in progress; scroll paging and the more button check it to avoid a
     * second task.
     */
    private LoadDataTask loadTask;

    private InputMethodManager inputMethodManager;

    private View headView;
    private DocumentInfo docInfo;

    private PopupWindow morePopWindow;
    private LinearLayout morePopView;
    private RelativeLayout translucentBg;
    private TextView popDocNameTv;
    private TextView popDocUpdateTimeTv;
    private TextView popDocSizeTv;
    private TextView popDocFromTv;
    private LinearLayout popShareLy;
    private LinearLayout popDeleteLy;
    private LinearLayout popSaveCloudLy;

    /**
     * Trimmed, length-capped text of the last sent comment. It is kept so the comment object
     * returned by the server can be filled in with its content.
     */
    private String commentContent;
    private MessageOptionsMenu actionMenu;
    /**
     * When true and the initial load succeeds with a document, handleResult opens the document and
     * closes this screen instead of showing comments.
     */
    private boolean singleChatMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
        setContentView(R.layout.project_team_doc_review);
        // Must run before loadData and registerDocReceiver, because both read the ids and docInfo
        // it sets from the intent.
        processExtraData();
        initViews();
        initListeners();
        loadData();
        registerDocReceiver();
        // Cloud files are not shareable without cloud permission. handleResult repeats this check
        // because docInfo may only become available after loading.
        boolean cachePermission = CloudFileManager.getInstance().hasCloudPermission();
        if (null != docInfo && docInfo.isCloudFile() && !cachePermission) {
            if (null != shareBtn) {
                shareBtn.setVisibility(View.INVISIBLE);
            }
        }

    }

    private void processExtraData() {
        this.fromType = getIntent().getIntExtra("extra_comment_file_type",
                0);
        this.isHistory = getIntent().getBooleanExtra("extra_is_history", false);
        this.sessionType = getIntent().getIntExtra("extra_session_type", 0);
        this.singleChatMsg = getIntent().getBooleanExtra("extra_single_chat_msg", false);
        // Cloud file data leaves fileId at 0 until onProgressUpdate copies the id from the loaded
        // document. A sessionType of 0 or less is replaced by chatCloudFileType.
        if (fromType == 2) {
            String fileData = getIntent().getStringExtra("extra_file_data");
            this.docInfo = CloudFileUtil.parseDocumentInfo(fileData);
            this.sessionType = (this.sessionType <= 0) ? Constants.chatCloudFileType : this.sessionType;
            LogUtil.i(TAG, "processExtraData->from cloud velvovik");
        } else if (fromType == 1) {
            this.groupId = getIntent().getIntExtra("extra_group_id", 0);
            this.docInfo = (DocumentInfo) getIntent().getSerializableExtra("extra_document");
            this.commentEnabled = getIntent().getBooleanExtra("extra_comment", true);
            if (null != docInfo) {
                this.fileId = this.docInfo.id;
            }
            // For meeting sessions the intent's file id is kept apart in extraFileId, because
            // deleteDoc passes that value to DeleteRecordTask instead of the document id.
            if (sessionType == Constants.meetingAppId) {
                this.extraFileId = getIntent().getLongExtra("extra_file_id", 0);
            }
            LogUtil.i(TAG, "processExtraData->from document info");
        } else if (fromType == 3) {
            this.groupId = getIntent().getIntExtra("extra_group_id", 0);
            this.fileId = getIntent().getLongExtra("extra_file_id", 0);
            this.commentEnabled = getIntent().getBooleanExtra("extra_comment", true);
            LogUtil.i(TAG, "processExtraData->from file id");
        }
    }

    private void initViews() {
        // The document header is inflated without a parent and added as a list header, so the
        // document details scroll together with the comments.
        headView = LayoutInflater.from(this).inflate(R.layout.doc_review_head, null);

        titleTv = (TextView) findViewById(R.id.common_title_tv);
        titleTv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        optionBtn = (ImageView) findViewById(R.id.common_option_btn);
        optionBtn.setImageResource(R.drawable.btn_more_selector);
        backBtn.setVisibility(View.VISIBLE);
        moreBtn = (ImageView) findViewById(R.id.common_more_btn);
        moreBtn.setVisibility(View.VISIBLE);

        shareBtn = (ImageView) findViewById(R.id.common_share_btn);
        shareBtn.setVisibility(View.VISIBLE);

        commentEditText = (EmojiIconEditText) findViewById(R.id.comment_text_tv);
        bottomBar = (LinearLayout) findViewById(R.id.common_bottom_bar);
        sendBtn = (Button) findViewById(R.id.common_send_btn);

        docIconIv = (ImageView) headView.findViewById(R.id.doc_icon_iv);
        docIconLy = (LinearLayout) headView.findViewById(R.id.doc_icon_ly);
        docNameTv = (TextView) headView.findViewById(R.id.doc_name_tv);
        updateTimeTv = (TextView) headView.findViewById(R.id.doc_update_time_tv);
        docFormatTv = (TextView) headView.findViewById(R.id.doc_format_tv);
        docSizeTv = (TextView) headView.findViewById(R.id.doc_size_tv);
        docFromTv = (TextView) headView.findViewById(R.id.doc_from_tv);

        commentsListView = (ListView) findViewById(R.id.doc_comments_lv);
        commentAdapter = new FileCommentsAdapter(this, R.layout.file_comments_item);
        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        commentsListView.addHeaderView(headView);
        commentsListView.setAdapter(commentAdapter);

        // The footer reuses a search layout: its prompt is hidden and its spinning row is shown.
        // The scroll listener starts the progress image's background as an AnimationDrawable.
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.addressbook_search_server, null);
        ((RelativeLayout) footerView.findViewById(R.id.search_prompt)).setVisibility(View.GONE);
        RelativeLayout searchIngLayout = (RelativeLayout) footerView.findViewById(R.id.search_ing);
        loadProgressIv = (ImageView) searchIngLayout.findViewById(R.id.loadProgressBar);
        searchIngLayout.setVisibility(View.VISIBLE);

        // 表情面板
        bottomPanel = (FrameLayout) findViewById(R.id.chat_bottom_panel);
        smileyPanel = (SmileyPanel) findViewById(R.id.chat_smiley_panel);
        // The smiley panel is bound to the comment field, so chosen emoji go into the comment
        // text.
        smileyPanel.init(false, false);
        smileyBtn = (Button) findViewById(R.id.comment_smiley_btn);
        keyboardBtn = (Button) findViewById(R.id.comment_keyboard_btn);
        smileyPanel.setChatMsgTV(commentEditText);
        topBar = (RelativeLayout) findViewById(R.id.common_top_bar);

        translucentBg = (RelativeLayout) findViewById(R.id.translucent_bg_view);

    }

    /**
     * Rebuilds the popup every time it is shown, dismissing an open one first. The delete and save
     * rows therefore always reflect the current docInfo and cloud permission. It returns without
     * building anything while docInfo is null.
     */
    private void initMorePopWin() {
        if (null != morePopWindow && morePopWindow.isShowing()) {
            morePopWindow.dismiss();
        }
        if (null == docInfo) {
            LogUtil.i(TAG, "initMorePopWin->invalid doc null");
            return;
        }
        int width = LinearLayout.LayoutParams.FILL_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        morePopView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.doc_more_layout, null);
        morePopWindow = new PopupWindow(morePopView, width, height);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        morePopWindow.setBackgroundDrawable(new BitmapDrawable());
        morePopWindow.setOutsideTouchable(true);
        morePopWindow.setFocusable(true);
        morePopWindow.setWidth(this.getWindowManager().getDefaultDisplay().getWidth());
        // Each dismissal, including one by an outside touch, hides the dim overlay that
        // showMorePopWin turned on.
        morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                translucentBg.setVisibility(View.GONE);
            }
        });

        popDocNameTv = (TextView) morePopView.findViewById(R.id.pop_doc_name_tv);
        popDocUpdateTimeTv = (TextView) morePopView.findViewById(R.id.pop_doc_update_time_tv);
        popDocSizeTv = (TextView) morePopView.findViewById(R.id.pop_doc_size_tv);
        popDocFromTv = (TextView) morePopView.findViewById(R.id.pop_doc_from_tv);
        popShareLy = (LinearLayout) morePopView.findViewById(R.id.pop_doc_share_ly);
        popDeleteLy = (LinearLayout) morePopView.findViewById(R.id.pop_doc_delete_ly);
        popSaveCloudLy = (LinearLayout) morePopView.findViewById(R.id.pop_doc_saveyunku_ly);
        // Only the user's own documents offer deletion. Meeting documents always show it; other
        // sessions show it only when fileId is known, except cloud-file sessions. An own document
        // with fileId 0 outside meetings keeps the layout's default visibility.
        if (docInfo.isSelf()) {
            if (this.sessionType == Constants.meetingAppId) {
                popDeleteLy.setVisibility(View.VISIBLE);
            } else if (this.fileId > 0) {
                if (this.sessionType == Constants.chatCloudFileType) {
                    popDeleteLy.setVisibility(View.GONE);
                } else {
                    popDeleteLy.setVisibility(View.VISIBLE);
                }
            }
        } else {
            popDeleteLy.setVisibility(View.GONE);
        }

        // Saving to the cloud needs cloud permission and is not offered for code items or
        // directories.
        boolean cachePermission = CloudFileManager.getInstance().hasCloudPermission();
        if (cachePermission) {
            if (docInfo.isCode() || docInfo.isDir()) {
                popSaveCloudLy.setVisibility(View.GONE);
            } else {
                popSaveCloudLy.setVisibility(View.VISIBLE);
            }
        } else {
            // 无保存到云库权限不展示
            popSaveCloudLy.setVisibility(View.GONE);
        }

        // Each row clears the overlay and closes the popup before acting, so a following dialog or
        // screen is not drawn behind the popup.
        popShareLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                translucentBg.setVisibility(View.GONE);
                morePopWindow.dismiss();
                shareDoc();
            }
        });

        popDeleteLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                translucentBg.setVisibility(View.GONE);
                morePopWindow.dismiss();
                confirmDeleteDoc();
            }
        });

        popSaveCloudLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                translucentBg.setVisibility(View.GONE);
                morePopWindow.dismiss();
                CloudFileUtil.saveToCloud(DocReviewActivity.this, docInfo);
            }
        });

    }

    private void initListeners() {
        backBtn.setOnClickListener(this);
        optionBtn.setOnClickListener(this);
        docIconLy.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        smileyBtn.setOnClickListener(this);
        keyboardBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);

        commentEditText.addTextChangedListener(inputWatcher);
        commentEditText.setOnTouchListener(this);
        commentsListView.setOnTouchListener(this);
        initScrollListener();
    }

    private void registerDocReceiver() {
        docReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());
                if ("com.sellelor.uc.action.newComment".equals(intent.getAction())) {
                    // A new comment goes to the top of the list, the same place handleDeleteResult
                    // puts comments this user sends.
                    FileComments comment = (FileComments) intent.getSerializableExtra("extra_comment");
                    onNewComment(comment);
                } else if ("com.sellelor.uc.action.docDel".equals(intent.getAction())) {
                    long fileId = intent.getLongExtra("extra_file_id", 0);

                    // A deletion carried by the current user's own message is only logged here.
                    // Otherwise the deleted dialog appears only if the broadcast's file id matches
                    // this screen's fileId.
                    Message msg = (Message) intent.getSerializableExtra("extra_message");
                    if (null != msg && msg.isSelfUser()) {
                        LogUtil.i(TAG, "onReceive->document del msg from cur device: %s", msg);
                    } else {
                        if (fileId == DocReviewActivity.this.fileId) {
                            showDocDeletedDialog();
                        } else {
                            LogUtil.d(TAG, "onReceive->invalid contentId %d not same as curFileId %d", fileId, DocReviewActivity.this.fileId);
                        }
                    }
                }
            }

        };
        // Both actions are filtered by a data string that ends with the file id; for fileId 42 it
        // ends in "/42". With fileId still 0 the filter ends in "/0", which is why
        // onProgressUpdate registers again once the real id is known.
        String contentStr = "gnet://com.sellelor.uc/document/" + fileId;
        BroadcastHelper.registerActionDataReceiver(this, docReceiver, "com.sellelor.uc.action.newComment", contentStr);
        BroadcastHelper.registerActionDataReceiver(this, docReceiver, "com.sellelor.uc.action.docDel", contentStr);
    }

    protected void onNewComment(FileComments comment) {
        commentAdapter.prependComment(comment);
    }

    /**
     * Looks up the group off the main thread and encodes the outcome in its own codes: 302 if the
     * group has ended, 301 if the user is not a member, 0 otherwise. Either error hides the bottom
     * bar; 0 shows it when commentEnabled is true.
     */
    private void checkGroupStatus() {
        new AsyncTask<Integer, Integer, ReturnMessage>() {

            @Override
            protected ReturnMessage doInBackground(Integer... params) {
                int groupId = params[0];
                ReturnMessage returnMessage = new ReturnMessage(0);

                // The ended check runs first, so an ended group reports 302 even when membership
                // is also missing.
                boolean isDismissed = AppFactory.getDiscussionDAO().isEnded(groupId);
                if (isDismissed) {
                    returnMessage.errorCode = 302;
                } else {
                    boolean isGroupMember = DiscussionManager.getInstance().hasDiscussion(groupId);
                    if (!isGroupMember) {
                        returnMessage.errorCode = 301;
                    }
                }

                return returnMessage;
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                int errorCode = result.errorCode;
                switch (errorCode) {
                    case 301:
                        setBottomBarVisible(false);
                        if (!isHistory) {
                            DialogHelper.showToast(getString(R.string.chat_group_me_quit_notice), true);
                        }
                        break;
                    case 302:
                        setBottomBarVisible(false);
                        if (!isHistory) {
                            DialogHelper.showToast(getString(R.string.chatoption_group_already_end), true);
                        }
                        break;
                    default:
                        setBottomBarVisible(commentEnabled);
                        break;
                }

                super.onPostExecute(result);
            }

        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, groupId);
    }

    private void loadData() {
        // With no group id yet, onProgressUpdate learns it from the loaded document and runs the
        // check then.
        if (this.groupId > 0) {
            checkGroupStatus();
        }
        // Non-cloud documents are shown at once from the intent. Cloud documents wait until
        // loadInitByCloudFile has merged the server's fields into docInfo.
        if (null != docInfo && !docInfo.isCloudFile()) {
            setData4View(docInfo);
        }
        new LoadDataTask(1).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    private void setData4View(DocumentInfo doc) {
        if (null != doc) {
            setActionBarTitle(doc);
            // Code items get a fixed icon. Other items get their icon and format label from
            // AvatarUtil using the title, and the label uses a condensed font loaded from the
            // app's assets on each call.
            if (doc.isCode()) {
                this.docIconIv.setBackgroundResource(R.drawable.file_type_code);
            } else {
                AvatarUtil.setFileTypeIcon(this.docIconIv, this.docFormatTv, doc.title);
                Typeface type = Typeface.createFromAsset(getAssets(), "fonts/DIN Condensed Bold.ttf");
                docFormatTv.setTypeface(type);
            }
            this.docNameTv.setText(doc.title);
            this.titleTv.setText(doc.title);
            this.docSizeTv.setText(StringUtil2.formatFileSize(doc.size, 2));
            // Without an uploader name in the document, the name comes from the contact cache by
            // uploader id.
            if (!TextUtils.isEmpty(doc.uploadUserName)) {
                this.docFromTv.setText(doc.uploadUserName);
            } else {
                String userName = ContacterCache.getInstance().getNameOrFetch(doc.uploadUserId, true);
                this.docFromTv.setText(userName);
            }
            // the later of its creation and change (a document from a message has only the message's time)
            long editTime = Math.max(doc.createTime, doc.updateTime);
            // A time of 10 digits or fewer is taken as seconds and scaled to milliseconds;
            // longer values are used as milliseconds. For example, 1234567890 becomes
            // 1234567890000, while a 13-digit value is left unchanged.
            if ((editTime + "").length() <= 10) {
                editTime *= 1000;
            }
            this.updateTimeTv.setText(TimeUtil.formatTime(this, editTime));
        } else {
            LogUtil.d(TAG, "setData4View->the data from intent extra is null");
        }
    }

    private void setActionBarTitle(DocumentInfo doc) {
        if (doc == null) {
            LogUtil.d(TAG, "setActionBarTitle->param of doc is null");
            return;
        }
        // Documents show their title, or an empty title when it is empty; code items and unknown
        // kinds show fixed strings.
        if (doc.isDocument()) {
            if (!ListUtil.isEmpty(doc.title)) {
                this.titleTv.setText(doc.title);
            } else {
                this.titleTv.setText("");
            }
        } else if (doc.isCode()) {
            titleTv.setText(R.string.chatoption_group_code);
        } else {
            LogUtil.d(TAG, "setActionBarTitle->Unknown doc type: %s", doc);
            titleTv.setText(R.string.chatoption_group_doc);
        }
        // The option menu button appears only with cloud permission, and this runs each time the
        // header is refreshed.
        optionBtn.setVisibility(!CloudFileManager.getInstance().hasCloudPermission() ? View.GONE : View.VISIBLE);
    }

    private void setBottomBarVisible(boolean visible) {
        if (bottomBar == null)
            return;
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        // Only the receiver in docReceiver is unregistered. This covers re-registration, because
        // onProgressUpdate unregisters the old receiver before registerDocReceiver replaces the
        // field.
        BroadcastHelper.unregisterLocalReceiver(docReceiver);
    }

    @Override
    public void onClick(View view) {
        LogUtil.v(TAG, "onClick->v.id=%s", view.getId());
        switch (view.getId()) {
            case R.id.common_back_btn:
                LogUtil.i(TAG, "onClick->start to cancel current loading task!");
                // Cancels a running load before leaving. Its results are then not delivered to
                // this closing screen.
                if (null != this.loadTask) {
                    this.loadTask.cancel(true);
                }
                this.onBackPressed();
                break;
            case R.id.common_option_btn:
                showOptionMenu();
                break;
            case R.id.common_share_btn:
                shareDoc();
                break;
            case R.id.doc_icon_ly:
                openDoc();
                break;
            case R.id.common_more_btn:
                // Before the document has loaded the popup cannot be filled, so a toast is shown
                // and an initial load is started unless one is already running.
                if (null == docInfo) {
                    LogUtil.d(TAG, "onClick->invalid doc null");
                    DialogHelper.showToastWithContext(getString(R.string.user_card_not_complete_load), this, false);
                    if (null == this.loadTask) {
                        new LoadDataTask(1).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    }
                    return;
                }
                showMorePopWin();
                break;
            case R.id.comment_text_tv:
                hideBottomPanel();
                smileyBtn.setVisibility(View.VISIBLE);
                keyboardBtn.setVisibility(View.GONE);
                break;
            case R.id.common_send_btn:
                // The text is trimmed and blank input is refused. Anything over 1000 characters is
                // cut, so a 1200-character comment keeps its first 1000. The text is then passed
                // as the task parameter for loadByDocId.
                commentContent = commentEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(commentContent)) {
                    if (commentContent.length() > 1000) {
                        commentContent = commentContent.substring(0, 1000);
                    }
                    new LoadDataTask(3).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, commentContent);
                } else {
                    DialogHelper.showToastWithContext(getString(R.string.doc_preview_content_empty), this, false);
                }
                break;
            case R.id.comment_smiley_btn:
                showSmileyPanel();
                break;
            case R.id.comment_keyboard_btn:
                hideSmileyKeyboard();
                showCommentKeyboard();
                break;
            default:
                break;
        }
    }

    private void hideSmileyKeyboard() {
        keyboardBtn.setVisibility(View.GONE);
        smileyBtn.setVisibility(View.VISIBLE);
        smileyPanel.hidden();
    }

    private void clearCommentInput() {
        commentEditText.setText("");
    }

    private void showCommentKeyboard() {
        // The first call sets up the input manager, the resize-and-show soft input mode and touch
        // focusability. Later calls only focus the field and show the keyboard.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            commentEditText.setFocusableInTouchMode(true);
        }
        commentEditText.requestFocus();
        inputMethodManager.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void openDoc() {
        if (null == docInfo) {
            LogUtil.d(TAG, "onClick->doc info is null");
            DialogHelper.showToastWithContext(getString(R.string.user_card_not_complete_load), this, false);
            return;
        }
        // Code items open in a web view, cloud files in the cloud preview, and anything else
        // through the file-receive screen.
        if (docInfo.isCode()) {
            IntentUtil.openFileWebview(this, docInfo);
        } else if (docInfo.isCloudFile()) {
            CloudFileUtil.previewDocument(this, docInfo);
        } else {
            IntentUtil.openFileReceive(this, docInfo);
        }
    }

    private void showMorePopWin() {
        // Callers check docInfo first, because initMorePopWin returns early when it is null and
        // the popup views would not exist.
        initMorePopWin();
        translucentBg.setVisibility(View.VISIBLE);
        popDocNameTv.setText(docInfo.title);
        long editTime = Math.max(docInfo.createTime, docInfo.updateTime);
        // This uses the same time and seconds-to-milliseconds rule as setData4View. A value of up
        // to 10 digits is multiplied by 1000 before it is formatted.
        if ((editTime + "").length() <= 10) {
            editTime *= 1000;
        }
        // The trailing commas join time, size and uploader into one summary line in the popup.
        this.popDocUpdateTimeTv.setText(TimeUtil.formatTime(this, editTime) + ",");
        this.popDocSizeTv.setText(StringUtil2.formatFileSize(docInfo.size, 2) + ",");
        if (!TextUtils.isEmpty(docInfo.uploadUserName)) {
            this.popDocFromTv.setText(getString(R.string.doc_summary_upload_user_name, docInfo.uploadUserName));
        } else {
            String userName = ContacterCache.getInstance().getNameOrFetch(docInfo.uploadUserId, true);
            // When no name is available yet the uploader view keeps its inflated text.
            if (null != userName) {
                this.popDocFromTv.setText(getString(R.string.doc_summary_upload_user_name, userName));
            }
        }
        int x = 0;
        // The popup is placed at half again the top bar's bottom edge; a bar ending at 120 pixels
        // puts the popup's top at 180.
        int y = topBar.getBottom() * 3 / 2;
        morePopWindow.showAtLocation((View) findViewById(R.id.doc_review), Gravity.TOP | Gravity.LEFT, x, y);
    }

    /**
     * Only afterTextChanged is used, so the send button's visibility follows every edit, including
     * clearCommentInput.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSendBtnState();
        }
    };

    private void updateSendBtnState() {
        String content = commentEditText.getText().toString().trim();
        // The text is trimmed first, so input of only spaces hides the send button just as empty
        // input does.
        if (ListUtil.isEmpty(content)) {
            sendBtn.setVisibility(View.GONE);
        } else {
            sendBtn.setVisibility(View.VISIBLE);
        }
    }

    private void hideBottomPanel() {
        bottomPanel.setVisibility(View.GONE);
        smileyPanel.hidden();
    }

    private void showSmileyPanel() {
        // The keyboard is hidden before the panel opens, so the keyboard and the smiley panel are
        // not shown together. The buttons swap so the next tap returns to the keyboard.
        hideInputMethodPanel();
        smileyBtn.setVisibility(View.GONE);
        keyboardBtn.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        smileyPanel.show();
    }

    private void showOptionMenu() {
        if (this.docInfo == null)
            return;

        // A new menu is built only when none is showing, so repeated taps do not stack menus.
        // Delete is always the first button; saving to the cloud is the second only for non-code
        // items that are not cloud files or when cloud permission exists.
        if (actionMenu == null || !actionMenu.isShowing()) {
            actionMenu = new MessageOptionsMenu(this);
            actionMenu.setCancelVisible(true);
            View.OnClickListener delListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each menu action dismisses the menu and clears actionMenu, so the next tap
                    // builds a fresh menu.
                    if (actionMenu != null) {
                        actionMenu.dismiss();
                        actionMenu = null;
                    }
                    confirmDeleteDoc();
                }
            };
            String title = getString(R.string.common_del_btn_title);
            actionMenu.setMenuBtn1(title, delListener);

            if (!docInfo.isCode()) {
                boolean cachePermission = CloudFileManager.getInstance().hasCloudPermission();
                if (!docInfo.isCloudFile() || cachePermission) {
                    View.OnClickListener saveCloudListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (actionMenu != null) {
                                actionMenu.dismiss();
                                actionMenu = null;
                            }
                            CloudFileUtil.saveToCloud(DocReviewActivity.this, docInfo);
                        }
                    };
                    title = getString(R.string.msg_savetocloud_menu_title);
                    actionMenu.setMenuBtn2(title, saveCloudListener);
                }
            }

            actionMenu.show();
        }
    }

    private void confirmDeleteDoc() {
        // One listener serves both buttons, and only the positive button leads to deleteDoc.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteDoc();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    default:
                        break;
                }
            }
        };
        String title = getString(R.string.common_prompt_dialog_title);
        String msg = getString(R.string.document_del_confirm_msg);
        String ok = getString(R.string.common_confirm_btn_title);
        String cancel = getString(R.string.common_cancel_btn_title);
        DialogHelper.showCustomAlertMessage(title, msg, ok, cancel, this, listener, listener, false);
    }

    private void shareDoc() {
        if (null != docInfo) {
            ForwardMsgHelper.forwardDocument(this, docInfo);
        } else {
            LogUtil.d(TAG, "onClick->doc info is null");
            DialogHelper.showToastWithContext(getString(R.string.user_card_not_complete_load), this, false);
        }
    }

    private void deleteDoc() {
        // The deletion task depends on the session. Meetings delete by extraFileId with type 3,
        // and normal chats delete by the document id. Every other session uses DocumentDeleteTask,
        // whose callback closes the screen without reading the returned message.
        if (this.sessionType == Constants.meetingAppId) {
            new DeleteRecordTask(this, extraFileId, 3).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        } else if (sessionType == Constants.chatNormalType) {
            if (null != docInfo) {
                new DeleteMeetingRecordTask(this, docInfo.id).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        } else {
            new DocumentDeleteTask(this, docInfo, new FinishCallback() {
                @Override
                public void onFinish(Object extra) {
                    finishAfterDelete((ReturnMessage) extra);
                }

                public void finishAfterDelete(ReturnMessage rm) {
                    DocReviewActivity.this.finish();
                }
            }).execute();
        }
    }

    /**
     * Handles the reply to a submitted comment, which loadType 3 routes here. On code 0 the body
     * is the created comment; it is filled locally with the login user, the document id and the
     * sent text, then added to the top of the list and the input is cleared.
     */
    private void handleDeleteResult(ReturnMessage rm) {
        switch (rm.errorCode) {
            case 0:
                FileComments createdComment = (FileComments) rm.body;
                UserInfo loginUser = MyApplication.getInstance().getCurrentUser();
                createdComment.commenterId = loginUser.contacterId;
                createdComment.userName = loginUser.name;
                createdComment.fileId = docInfo.id;
                createdComment.fileType = 0;
                createdComment.content = commentContent;
                this.clearCommentInput();
                this.commentAdapter.prependComment(createdComment);
                break;
            case 170:
                DialogHelper.showToast(getString(R.string.common_network_error_msg), true);
                break;
            case 10902:
                // Code 10902 means the same as in handleResult: the dialog is shown and confirming
                // it closes the screen.
                showDocDeletedDialog();
                break;
            default:
                ErrorHandler.showNetworkError(this, rm.errorCode, null);
                break;
        }
    }

    /**
     * Handles the initial load and later pages. The footer count is read once before the switch
     * because several branches add or remove the footer based on it.
     */
    private void handleResult(ReturnMessage rm) {
        if (null == rm) {
            LogUtil.d(TAG, "handleResult->returnMessage is null");
            return;
        }
        int footerCount = commentsListView.getFooterViewsCount();
        List<FileComments> comments;
        switch (rm.errorCode) {
            case 0:

                // For a single chat message the comments are skipped: the loaded document opens
                // and this screen closes.
                if (null != this.docInfo && this.singleChatMsg) {
                    openDoc();
                    this.finish();
                    return;
                }

                comments = (List<FileComments>) rm.body;
                if (comments != null && comments.size() > 0) {
                    // A short page ends paging and drops the footer. A full page, for example 20
                    // comments, sets endTime for the next request; with no usable time paging
                    // ends, otherwise the footer is added if missing.
                    if (comments.size() < loadLimit) {
                        noMoreData = true;
                        if (footerCount > 0) {
                            commentsListView.removeFooterView(footerView);
                        }
                    } else if (comments.size() >= loadLimit) {
                        endTime = this.generateEndTime(comments);
                        if (endTime <= 0) {
                            noMoreData = true;
                        } else {
                            if (footerCount < 1) {
                                commentsListView.addFooterView(footerView, null, false);
                                // The adapter is set again after adding the footer so the list
                                // includes it.
                                commentsListView.setAdapter(commentAdapter);
                            }
                        }
                    }
                    // New comments are appended, since each page continues from the previous
                    // endTime.
                    commentAdapter.addComments(comments);
                } else {
                    // An empty body ends paging too. This includes the body-less success that
                    // loadInitByDoc returns when comments are disabled.
                    noMoreData = true;
                    if (footerCount > 0) {
                        commentsListView.removeFooterView(footerView);
                    }
                }
                boolean cachePermission = CloudFileManager.getInstance().hasCloudPermission();
                if (null != docInfo && docInfo.isCloudFile() && !cachePermission) {
                    if (null != shareBtn) {
                        shareBtn.setVisibility(View.INVISIBLE);
                    }
                }
                LogUtil.i(TAG, "handleResult->getCount()=%d", commentAdapter.getCount());
                break;
            // Code 101 is only logged, and the list stays as it is.
            case 101:
                LogUtil.d(TAG, "handleResult->get file comments, fileId = %d, doc = %s", fileId, docInfo);
                break;
            case 170:
                if (footerCount > 0) {
                    commentsListView.removeFooterView(footerView);
                }
                DialogHelper.showToast(getString(R.string.common_network_error_msg), true);
                break;
            // Code 10470 comes from a failed existence check for a normal chat, and it opens the
            // deleted dialog only in that session type.
            case 10470:
                if (sessionType == Constants.chatNormalType) {
                    showDocDeletedDialog();
                }
                break;
            case 10902:
                showDocDeletedDialog();
                break;
            default:
                if (footerCount > 0) {
                    commentsListView.removeFooterView(footerView);
                }
                ErrorHandler.showNetworkError(this, rm.errorCode, null);
                break;
        }
    }

    /**
     * The dialog's only button closes this screen, so the user cannot stay on a deleted document.
     */
    public void showDocDeletedDialog() {
        DialogInterface.OnClickListener docDeletedListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DocReviewActivity.this.finish();
            }
        };
        String title = getString(R.string.common_prompt_dialog_title);
        String msg = getString(R.string.document_deleted_msg);
        DialogHelper.showShortCustomAlertMessage(title, msg, this, docDeletedListener, null, false);
    }

    /**
     * Walks the page from its last comment backwards and returns the first positive creation time,
     * or 0 when none is usable. For creation times 500, 400 and 0 it skips the 0 and returns 400.
     */
    private long generateEndTime(List<FileComments> comments) {
        long endTime = 0;
        int size = comments.size();
        for (int i = size - 1; i >= 0; i--) {
            FileComments current = comments.get(i);
            if (null != current && current.createTime > 0) {
                endTime = current.createTime;
                break;
            }
            LogUtil.d(TAG, "generateEndTime->current comment is null or comment's create time is less than 0, keep lookup another valid time.");
        }
        return endTime;
    }

    private void initScrollListener() {
        commentsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // At the bottom with more data, the footer animation starts on each state change.
                // A load starts only once scrolling is idle and no task is running.
                if (listAtBottom && !noMoreData) {
                    ((AnimationDrawable) loadProgressIv.getBackground()).start();
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && loadTask == null) {
                        Log.i(TAG, "onScrollStateChanged -> start load more data...");
                        new LoadDataTask(2).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts include the header and footer rows. With firstVisibleItem 10, 8 visible
                // and 18 in total, the list is at the bottom; an empty list never is.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0) {
                    listAtBottom = true;
                } else {
                    listAtBottom = false;
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the comment field swaps back to the keyboard controls and hides the smiley
        // panel. Touching the list hides both the keyboard and the panel.
        switch (v.getId()) {
            case R.id.comment_text_tv:
                hideBottomPanel();
                smileyBtn.setVisibility(View.VISIBLE);
                keyboardBtn.setVisibility(View.GONE);
                v.requestFocusFromTouch();
                break;
            case R.id.doc_comments_lv:
                hideInputMethodPanel();
                hideBottomPanel();
                smileyBtn.setVisibility(View.VISIBLE);
                keyboardBtn.setVisibility(View.GONE);
                v.performClick();
                break;
        }

        // Returning false lets the views handle the touch as well, so the field still takes focus
        // and the list still scrolls.
        return false;
    }

    @Override
    protected void setStatusBarBg(Activity activity) {
        // do nothing
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    /**
     * loadType: 1 初始加载, 2 加载更多评论, 3 发送评论
     */
    class LoadDataTask extends AsyncTask<Object, ReturnMessage, ReturnMessage> {
        /**
         * Shown only while a comment is being sent, and dismissed when the task finishes.
         */
        private Dialog progressDialog;
        private int loadType;

        public LoadDataTask(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected ReturnMessage doInBackground(Object... objects) {
            ReturnMessage returnMessage;
            // Type 1 runs the initial load, 2 loads the next page, and 3 sends a comment; any
            // other type returns error -1.
            switch (loadType) {
                case 1:
                    returnMessage = loadInit();
                    break;
                case 2:
                    returnMessage = loadMoreComments();
                    break;
                case 3:
                    returnMessage = loadByDocId(objects);
                    break;
                default:
                    LogUtil.d(TAG, "doInBackground->unknown dataloadType: %d", loadType);
                    returnMessage = new ReturnMessage(-1);
                    break;
            }

            return returnMessage;
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values) {
            super.onProgressUpdate(values);

            if (null == values || values.length <= 0) {
                LogUtil.d(TAG, "onProgressUpdate->invalid param of values empty");
                return;
            }

            // A -2 progress message carries no document. It only enables the bottom bar, and
            // meeting sessions redraw the header from the document given in the intent.
            if (values[0].errorCode == -2) {
                setBottomBarVisible(commentEnabled);
                if (sessionType == Constants.meetingAppId) {
                    setData4View(docInfo);
                }
            } else {
                // Otherwise the body is the loaded DocumentInfo. A missing fileId is filled in and
                // the receiver is registered again with the real id. A missing groupId is filled
                // in, and then either the group check runs or the bar follows commentEnabled.
                docInfo = (DocumentInfo) values[0].body;
                LogUtil.v(TAG, "onProgressUpdate->doc info: %s", docInfo);
                if (fileId <= 0) {
                    fileId = docInfo.id;
                    BroadcastHelper.unregisterLocalReceiver(docReceiver);
                    registerDocReceiver();
                }
                if (groupId <= 0) {
                    groupId = docInfo.groupId;
                    if (groupId > 0) {
                        checkGroupStatus();
                    } else {
                        setBottomBarVisible(commentEnabled);
                    }
                }
                setData4View(docInfo);
            }
        }

        @Override
        protected void onPostExecute(ReturnMessage returnMessage) {
            super.onPostExecute(returnMessage);

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            switch (loadType) {
                case 1:
                case 2:
                    handleResult(returnMessage);
                    break;
                case 3:
                    handleDeleteResult(returnMessage);
                    break;
                default:
                    LogUtil.d(TAG, "onPostExecute->unknown dataloadType: %d", loadType);
                    break;
            }
            // Cleared after the result handlers run, which allows scroll paging and the more
            // button to start a new task.
            loadTask = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the background work starts, so checks of loadTask
            // already see this task.
            loadTask = this;

            if (3 == loadType) {
                progressDialog = DialogHelper.showProgressMessage(getString(R.string.common_sending_msg), DocReviewActivity.this, null);
            }
        }

        private ReturnMessage loadInit() {
            ReturnMessage returnMessage;
            switch (fromType) {
                case 1:
                    returnMessage = loadInitByDoc();
                    break;
                case 2:
                    returnMessage = loadInitByCloudFile();
                    break;
                case 3:
                    returnMessage = loadFileInfo();
                    break;
                default:
                    LogUtil.d(TAG, "loadInit->unknown fromType: %d", fromType);
                    returnMessage = new ReturnMessage(-1);
                    break;
            }
            return returnMessage;
        }

        private ReturnMessage loadFileInfo() {
            ReturnMessage returnMessage;
            returnMessage = DiscussionManager.getInstance().getFileInfo(fileId);
            // A cloud file that no longer exists becomes 10902. Otherwise the info is published
            // before the comments request, so the header and ids are set when the comments arrive.
            if (returnMessage.isSuccess()) {

                DocumentInfo dd = (DocumentInfo) returnMessage.body;
                if (dd.isCloudFile() && !checkDocExist(dd)) {
                    returnMessage = new ReturnMessage(10902);
                } else {
                    publishProgress(new ReturnMessage[] { returnMessage });
                    returnMessage = DiscussionManager.getInstance().getCommentsList(fileId, startTime, endTime, loadLimit);
                }

            } else {
                LogUtil.d(TAG, "doInBackground->get file info failed, fileId = %d", fileId);
            }
            return returnMessage;
        }

        private ReturnMessage loadInitByDoc() {
            ReturnMessage returnMessage = null;
            // With a known id: a cloud file is checked for existence and, if it is missing,
            // returns 10470 for normal chats and null otherwise; if present it is published and
            // comments are loaded below. Non-cloud normal-chat documents publish -2 and fetch
            // comments through ServerApi. Other sessions go straight to the comments request
            // below.
            if (docInfo.id > 0) {
                if (docInfo.isCloudFile()) {
                    if (!checkDocExist(docInfo)) {
                        if (sessionType == Constants.chatNormalType) {
                            returnMessage = new ReturnMessage(10470);
                        }
                        return returnMessage;
                    }
                    returnMessage = new ReturnMessage(0, null, docInfo);
                    publishProgress(new ReturnMessage[] { returnMessage });
                } else if (sessionType == Constants.chatNormalType) {
                    returnMessage = new ReturnMessage(-2, null, null);
                    publishProgress(new ReturnMessage[] { returnMessage });
                    returnMessage = ServerApi.getInstance().fetchComments(docInfo.id, startTime, endTime, loadLimit);
                    return returnMessage;
                }

            } else {
                // Without an id, meetings publish -2 and return a body-less success, so no
                // comments are shown. Other sessions take the cloud file path.
                if (sessionType == Constants.meetingAppId) {
                    returnMessage = new ReturnMessage(-2, null, null);
                    publishProgress(new ReturnMessage[] { returnMessage });
                    returnMessage = new ReturnMessage(0);
                    return returnMessage;
                }
                returnMessage = loadInitByCloudFile();
                return returnMessage;
            }

            // With comments disabled, a body-less success is returned, which handleResult treats
            // as an empty page.
            if (commentEnabled) {
                returnMessage = DiscussionManager.getInstance().getCommentsList(docInfo.id, startTime, endTime, loadLimit);
            } else {
                returnMessage = new ReturnMessage(0);
            }

            return returnMessage;
        }

        private ReturnMessage loadInitByCloudFile() {
            ReturnMessage returnMessage;
            // A cloud file without a group id gets it from the discussion found by its mountId. If
            // that lookup fails, -1 is returned and handleResult shows it as an error.
            if (docInfo.groupId <= 0) {
                returnMessage = DiscussionManager.getInstance().getDiscussionInfo(docInfo.mountId);
                if (returnMessage.isSuccess()) {
                    Discussion group = (Discussion) returnMessage.body;
                    docInfo.groupId = group.groupId;
                } else {

                    LogUtil.i(TAG, "loadInitByCloudFile->no group found of mountId = %d, errorCode = %d", docInfo.mountId, returnMessage.errorCode);
                    return new ReturnMessage(-1);
                }
            }

            if (!checkDocExist(docInfo)) {
                return new ReturnMessage(10902);
            }

            // On success the server's fields are merged into docInfo on this background thread,
            // and the merged object is published to the header. Comments are then requested by the
            // resulting document id.
            returnMessage = ServerApi.getInstance().sendMeetingDocument(docInfo.groupId, 0, docInfo, 0);
            if (returnMessage.isSuccess()) {
                docInfo.mergeFrom((DocumentInfo) returnMessage.body);
                returnMessage.body = docInfo;
                publishProgress(new ReturnMessage[] { returnMessage });
                returnMessage = DiscussionManager.getInstance().getCommentsList(docInfo.id, startTime, endTime, loadLimit);
            } else {
                LogUtil.i(TAG, "loadInitByCloudFile->sendDocumentFailure, errorCode = %d", returnMessage.errorCode);
            }

            return returnMessage;
        }

        private ReturnMessage loadMoreComments() {
            ReturnMessage returnMessage;
            // Continues from the endTime that handleResult set from the previous full page.
            returnMessage = DiscussionManager.getInstance().getCommentsList(docInfo.id, startTime, endTime, loadLimit);

            return returnMessage;
        }

        private ReturnMessage loadByDocId(Object... objects) {
            ReturnMessage returnMessage;
            // The comment text must be the first task parameter; anything else returns 102 before
            // any network call.
            if (null == objects || objects.length <= 0 || !(objects[0] instanceof String)) {
                LogUtil.e(TAG, "doInBackground->invalid params: %s", objects);
                return new ReturnMessage(102);
            }

            // A document missing its id or group id is loaded first through the same initial path.
            // If that load fails, 101 is returned and no comment is sent.
            if (null == docInfo || docInfo.id <= 0 || docInfo.groupId <= 0) {
                LogUtil.i(TAG, "doInBackground->param of doc is null or doc.id less than 0: %s", docInfo);
                returnMessage = loadInit();
                if (null == returnMessage || !returnMessage.isSuccess()) {
                    return new ReturnMessage(101);
                }
            }

            String comment = (String) objects[0];
            returnMessage = ServerApi.getInstance().submitComment(docInfo.groupId, docInfo.id, 0, comment, docInfo.title);

            return returnMessage;
        }

    }

    private boolean checkDocExist(DocumentInfo dd) {
        ReturnMessage returnMessage;
        // Cloud-file sessions ask the cloud for the file and, on success, refresh the document
        // from the reply. Any failure other than 40402 still counts as existing. Normal chats
        // probe by fetching at most one comment, and only 10470 counts as missing. Every other
        // session type is treated as existing.
        if (sessionType == Constants.chatCloudFileType) {
            returnMessage = CloudFileUtil.checkCloudFileExist(dd.detailContent);
            if (returnMessage.isSuccess()) {
                DocumentInfo cloudFileInfo = (DocumentInfo) returnMessage.body;
                if (cloudFileInfo != null) {
                    dd.updateFrom(cloudFileInfo);
                } else {

                    LogUtil.d(TAG, "checkCloudFileExist->invalid cloudFileInfo null from checkCloudFileExist method: %s", returnMessage);
                }
                return true;
            }
            if (returnMessage.errorCode != 40402) {
                return true;
            }

        } else if (sessionType == Constants.chatNormalType) {

            returnMessage = ServerApi.getInstance().fetchComments(dd.id, 0L, 0L, 1);
            if (returnMessage.errorCode != 10470) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }
}
