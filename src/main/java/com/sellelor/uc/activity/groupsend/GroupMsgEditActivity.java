/*
 * Lets the user compose one message and sends it to a chosen set of contacts in a single
 * group-send request. The recipient ids come from the launching intent, either as a Contacter list
 * or as an int array. The record, smiley and media panels and the action bar share one
 * ChatRoomSession and hand content back through listener callbacks, onNewIntent and
 * onActivityResult. Text, custom emoji and cloud-file picks are turned into JSON and sent at once.
 * Pictures, shot photos and voice recordings are first uploaded through FileTransportManager, and
 * only then turned into JSON and sent. Every send goes through sendMessage and SendTask, and the
 * shared progressDialog is dismissed when the result or an upload failure arrives.
 */
package com.sellelor.uc.activity.groupsend;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.ChatActionBar;
import com.sellelor.uc.activity.chat.ChatContentListener;
import com.sellelor.uc.activity.chat.ChatMediaPanel;
import com.sellelor.uc.activity.chat.ChatMenuListener;
import com.sellelor.uc.activity.chat.ChatRecordPanel;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.ExpressionManagerActivity;
import com.sellelor.uc.activity.chat.MediaCompressTask;
import com.sellelor.uc.activity.chat.RecordWaveView;
import com.sellelor.uc.activity.chat.SmileyPanel;
import com.sellelor.uc.activity.contact.UserListActivity;
import com.sellelor.uc.api.service.CloudFaqService;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.cloud.CloudFileUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.emojis.CustomEmojiGridView;
import com.sellelor.uc.biz.emojis.Expression;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.event.impl.GetUserId;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMsgEditActivity extends BaseActivity implements View.OnClickListener, ChatContentListener,
        ChatMenuListener
{
    /**
     * Log tag for LogUtil calls in this activity.
     */
    private final String tag = GroupMsgEditActivity.class.getSimpleName();

    private ImageView backBtn;
    private TextView contacterText;

    private FrameLayout bottomPanel;
    private ChatRecordPanel recordPanel;
    private SmileyPanel smileyPanel;
    private ChatMediaPanel mediaPanel;
    private ChatActionBar actionBar;
    private RecordWaveView recordWaveView;

    //会话对象
    private ChatRoomSession chatSession;

    /**
     * Shared by sendMessage, MediaUploadTask.onPreExecute and the photo path in onActivityResult;
     * it holds only the dialog shown most recently, and dismissProgressDialog closes that one.
     */
    private Dialog progressDialog;

    /**
     * Recipient ids passed to sendGroupMessage on every send; set by initContacters and left null
     * when the intent carries neither recipient extra.
     */
    private int[] contacterIds;

    /**
     * Non-null only when the intent supplied "extra_contacter"; onClick uses this to decide which
     * form of the recipients to forward to UserListActivity.
     */
    private ArrayList<Contacter> contacters;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_group_send_edit);

        // initViews must run before initContacters, because initContacters writes the recipient
        // hint into contacterText, which initViews looks up.
        initViews();
        initContacters();
        requestStoragePermission();
    }

    /**
     * Asks for read and write external storage together through RxPermissions; accept receives a
     * single combined result, and nothing is done when it is granted.
     */
    private void requestStoragePermission()
    {
        com.tbruyelle.rxpermissions2.RxPermissions permissionRequest = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        permissionRequest.request(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }).subscribe(new Consumer<Boolean>()
        {
            @Override
            public void accept(Boolean granted) throws Exception
            {
                // storage denied: show the denied toast and close the activities
                if (!granted)
                {
                    // The denied toast and the call to finish the activities happen only when
                    // PermissionUtil reports the denial as not yet handled; any exception thrown
                    // while finishing is printed and swallowed.
                    if (!PermissionUtil.isDeniedHandled())
                    {
                        LogUtil.d(tag, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.STORAGE)");
                        PermissionUtil.showDeniedToast(7);
                        try
                        {
                            MyApplication.getInstance().finishActivitys(false);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void initViews()
    {
        TextView titleText = (TextView) findViewById(R.id.common_title_tv);
        titleText.setText(getString(R.string.uc_group_msg_edit_title));

        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        contacterText = (TextView) findViewById(R.id.uc_group_send_edit_contacter_tv);

        bottomPanel = (FrameLayout) findViewById(R.id.chat_bottom_panel);
        recordPanel = (ChatRecordPanel) findViewById(R.id.chat_record_panel);
        smileyPanel = (SmileyPanel) findViewById(R.id.chat_smiley_panel);
        // A click on a custom emoji reads the Expression at that position from the grid's own data
        // list; the settings entry opens the manager, and any other entry is sent at once as an
        // image message.
        smileyPanel.setOnCustomEmojiItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                CustomEmojiGridView customEmojiGridView = (CustomEmojiGridView) parent;
                Expression expression = customEmojiGridView.data.get(position);

                if (expression.isSetting)
                {
                    Intent intent = new Intent(GroupMsgEditActivity.this, ExpressionManagerActivity.class);
                    // Request code 255 is matched in onActivityResult, which reloads the custom
                    // emoji after the manager returns.
                    startActivityForResult(intent, 255);
                }
                else
                {
                    // The emoji already has a remote URL and thumbnail, so no upload is needed;
                    // the file size is written as 0 and the send shows its own progress dialog.
                    JSONObject contentDesc = new JSONObject();
                    JSONObject json = new JSONObject();
                    try
                    {
                        // 256 is the same content type used for uploaded pictures in onNewIntent
                        // and in the photo path.
                        json.put("content_type", 256);

                        contentDesc.put("media_filename", expression.name);
                        contentDesc.put("media_filesize", 0);
                        contentDesc.put("media_type", ChatMediaType.MediaTypeImage.getValue());
                        contentDesc.put("media_down_url", expression.url);
                        contentDesc.put("media_thumb", expression.thumbnail);
                        json.put("content_desc", contentDesc);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    sendMessage(json.toString(), true);
                }
            }
        });
        mediaPanel = (ChatMediaPanel) findViewById(R.id.chat_media_panel);
        actionBar = (ChatActionBar) findViewById(R.id.chat_action_bar);
        recordWaveView = (RecordWaveView) findViewById(R.id.chat_record_wave_view);
        // The media panel is limited to pictures: video capture and video loading are switched off
        // and only pictures are offered.
        mediaPanel.setSmileyPanel(smileyPanel);
        mediaPanel.setCanVideo(false);
        mediaPanel.setOnlyPicture(true);
        mediaPanel.setLoadVideo(false);
        // The action bar gets every panel and the bottom container so that it can switch the
        // bottom area between them.
        actionBar.setSmileyPanel(smileyPanel);
        actionBar.setBottomLayout(bottomPanel);
        actionBar.setMediaPanel(mediaPanel);
        actionBar.setChatRecordPanel(recordPanel);
        actionBar.attachKeyBoardSwitchworkAround();

        // One session object is shared by the record panel, the media panel and the action bar.
        chatSession = new ChatRoomSession();

        recordPanel.setChatSession(chatSession);
        mediaPanel.setChatSession(chatSession);
        mediaPanel.setImageForWhat(new ImageForGroupSend(getClass()));
        recordPanel.setChatActionBar(actionBar);
        recordPanel.setRecordWaveView(recordWaveView);
        // Finished recordings come back through onSaveClick, which uploads them as voice messages.
        recordPanel.setOnChatRecordListener(this);

        actionBar.setChatSession(chatSession);
        actionBar.initListener(this);

        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // The left button is hidden only when a user and a config are present and the config
        // reports IM as disabled; otherwise it stays visible.
        if (user != null && user.config != null)
        {
            if (!user.config.isImEnabled())
            {
                actionBar.setLeftButton(View.GONE);
            }
        }

        // When the allowed-sites list is null or empty this block is skipped, so the smiley button
        // stays and the panel is not initialised here. Example: ["custom"] sets custom to true and
        // calls smileyPanel.init(false); ["other"] sets neither flag and hides the button.
        if (user != null && user.allowedSites != null && !user.allowedSites.isEmpty())
        {
            boolean custom = false;
            boolean emoji = false;
            for (String site : user.allowedSites)
            {
                if ("emoji".equals(site))
                {
                    emoji = true;
                }
                else if ("custom".equals(site))
                {
                    custom = true;
                }
            }

            if (!custom && !emoji)
            {
                actionBar.showSmileyBtn(false);
            }
            else
            {
                smileyPanel.init(false);
            }
        }

    }

    /**
     * Prefers the Contacter list and copies its ids in list order; without it, falls back to the
     * raw id array. When neither extra is present, the hint text keeps its layout value and gets
     * no click listener.
     */
    private void initContacters()
    {
        contacters = (ArrayList<Contacter>) getIntent().getSerializableExtra("extra_contacter");
        if (contacters != null)
        {
            contacterIds = new int[contacters.size()];
            for (int i = 0; i < contacters.size(); i++)
            {
                contacterIds[i] = contacters.get(i).contacterId;
            }
        }
        else
        {
            contacterIds = getIntent().getIntArrayExtra("extra_contacter_ids");
        }

        if (contacterIds != null)
        {
            int len = contacterIds.length;
            // Exactly one recipient uses the singular string; any other count, including 0, uses
            // the plural string, e.g. 3 gives the plural format filled with 3.
            if (len == 1)
            {
                contacterText.setText(getString(R.string.uc_group_msg_edit_contacter_hint_singular, len));
            }
            else
            {
                contacterText.setText(getString(R.string.uc_group_msg_edit_contacter_hint_plurals, len));
            }
            contacterText.setOnClickListener(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Only the first MediaContent in the list is uploaded and sent; any further entries are
        // ignored. The upload uses content type 256 and shows the progress dialog by default.
        if (intent.hasExtra("extra_media_content_list"))
        {
            //媒体信息集合列表
            List<MediaContent> mediaContentList = (List<MediaContent>) intent
                    .getSerializableExtra("extra_media_content_list");

            if (mediaContentList != null && !mediaContentList.isEmpty())
            {
                MediaContent mediaContent = mediaContentList.get(0);

                new MediaUploadTask(mediaContent, 256).executeOnExecutor(
                        ThreadPools.COMMON_THREAD_POOL);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.common_back_btn:
                onBackPressed();
                break;

            // Opens the recipient list, passing either the full Contacter list or a GetUserId
            // wrapping the bare ids, depending on which form initContacters received.
            case R.id.uc_group_send_edit_contacter_tv:
                Intent intent = new Intent(this, UserListActivity.class);
                intent.putExtra("extra_from_class", getClass());

                if (contacters != null)
                {
                    intent.putExtra("extra_contacter_data", contacters);
                }
                else
                {
                    intent.putExtra("extra_getuserids_callback", new GetUserId(contacterIds));
                }

                intent.putExtra("extra_title", getString(R.string.contact_title));
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a text message from the content's own type, text and text style, and sends it with a
     * progress dialog.
     */
    @Override
    public void onTextForwarded(TextContent content, List<JID> targets)
    {
        JSONObject contentDesc = new JSONObject();
        JSONObject json = new JSONObject();
        try
        {
            json.put("content_type", content.getType());
            json.put("content", content.getText());

            contentDesc.put("text_style", content.getText_style());

            json.put("content_desc", contentDesc);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        sendMessage(json.toString(), true);
    }

    @Override
    public void onForwardClick(final Message message)
    {
    }

    @Override
    public void onDeleteClick(final Message message)
    {
    }

    @Override
    public void onRevokeClick(final Message message)
    {
    }

    @Override
    public void onTextSelected(APITextContent content)
    {
    }

    @Override
    public void onEmojiSelected(EmojiContent content)
    {
    }

    @Override
    public void onMediaSelected(MediaContent content)
    {
    }

    @Override
    public void onMediaSaved(MediaContent content)
    {
    }

    @Override
    public void onMediaCopied(MediaContent content)
    {
    }

    /**
     * VoiceUtil turns the recorded file path into a MediaContent, which is uploaded and then sent
     * with content type 768.
     */
    @Override
    public void onSaveClick(Message message, String voicePath)
    {
        MediaContent voiceMediaContent = VoiceUtil.getVoiceMediaContent(voicePath);
        new MediaUploadTask(voiceMediaContent, 768).executeOnExecutor(
                ThreadPools.COMMON_THREAD_POOL);
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout()
    {
        return true;
    }

    /**
     * Uploads the file named by the content's media_down_url, then sends the content as a media
     * message of contentType. It reports its outcome only through published progress: 0 for done,
     * 1 for failed. The value returned by fsUpload is not read by any later step.
     */
    class MediaUploadTask extends AsyncTask<Void, Object, Object>
    {
        MediaContent content;

        int contentType;

        /**
         * Defaults to true; the photo path passes false because it has already shown a dialog
         * before compressing.
         */
        boolean showProgress = true;

        public MediaUploadTask(MediaContent content, int contentType)
        {
            this.content = content;
            this.contentType = contentType;
        }

        public MediaUploadTask(MediaContent content, int contentType, boolean showProgress)
        {
            this(content, contentType);
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before the upload starts, replacing progressDialog with the
            // new dialog.
            if (showProgress)
            {
                progressDialog = DialogHelper.showProgressMessage(getString(R.string.common_sending_msg),
                        GroupMsgEditActivity.this, null);
            }
        }

        @Override
        protected Object doInBackground(Void... params)
        {
            return uploadMedia(params);
        }

        /**
         * Runs on the pool thread. In the callback, errcode 0 with percent below 100 publishes
         * nothing. Reaching 100 swaps in the callback's from value and publishes 0, and errcode 1
         * publishes 1. Any other errcode publishes nothing, so the dialog stays open.
         */
        protected ReturnMessage uploadMedia(Void... params)
        {
            FileTransportManager ftm = FileTransportManager.instance();
            ReturnMessage uploadResult = ftm.fsUpload(content.getMedia_down_url(), 0l, 8,
                    new FileTransportFS.FSUploadCallBack()
                    {
                        @Override
                        public void callBack(long id, String fsurl, String fserr, int errcode, int percent, String from,
                                String to)
                        {
                            // progress 0: upload finished, 1: upload failed
                            if (errcode == 0)
                            {
                                if (percent >= 100)
                                {
                                    // The URL must be replaced before publishProgress(0), because
                                    // onUploadProgress reads media_down_url when it builds the
                                    // JSON.
                                    content.setMedia_down_url(from);
                                    publishProgress(0);
                                }
                            }
                            else if (errcode == 1)
                            {
                                publishProgress(1);
                            }
                        }
                    });
            return uploadResult;
        }

        @Override
        protected void onProgressUpdate(Object... values)
        {
            onUploadProgress(values);
        }

        /**
         * Runs on the UI thread. A first value that is not an Integer leaves what at -1 and is
         * ignored. On 0 the message is sent without a new dialog, so the upload's dialog stays up
         * until SendTask dismisses it. On 1 the dialog is closed and a failure toast is shown.
         */
        protected void onUploadProgress(Object... values)
        {
            if (values != null && values.length > 0)
            {
                int what = -1;

                if (values[0] instanceof Integer)
                {
                    what = (Integer) values[0];
                }

                if (what == 0)
                {
                    JSONObject contentDesc = new JSONObject();
                    JSONObject json = new JSONObject();
                    try
                    {
                        json.put("content_type", contentType);

                        // 设置多媒体类型内容
                        contentDesc.put("media_filename", content.media_filename);
                        contentDesc.put("media_filesize", content.media_filesize);
                        contentDesc.put("media_type", content.media_type.getValue());
                        contentDesc.put("media_down_url", content.media_down_url);
                        contentDesc.put("media_thumb", content.media_thumb);
                        contentDesc.put("media_thumb_url", content.media_thumb_url);
                        contentDesc.put("media_duration", content.media_duration);
                        json.put("content_desc", contentDesc);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    sendMessage(json.toString(), false);
                }
                else if (what == 1)
                {
                    dismissProgressDialog();
                    DialogHelper.showToast(getString(R.string.common_send_failure_msg), false);
                }
            }
        }
    }

    /**
     * When showProgress is false, a dialog already showing is left for SendTask to close. The
     * request is built and run inside SendTask.doInBackground, on the common pool thread, and
     * contacterIds is read at that moment.
     */
    private void sendMessage(final String message, boolean showProgress)
    {
        if (showProgress)
        {
            progressDialog = DialogHelper.showProgressMessage(getString(R.string.common_sending_msg), this, null);
        }
        new SendTask(new SendAction()
        {
            @Override
            public ReturnMessage createRequest()
            {
                // Current time in whole seconds, cast to int: for example 1,234,567,890,123 ms
                // becomes 1,234,567,890, which fits below the int limit of 2,147,483,647.
                long expired = System.currentTimeMillis() / 1000;
                ReturnMessage result = CloudFaqService.getInstance()
                        .sendGroupMessage((int) expired, contacterIds, message);
                return result;
            }
        }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * One-method hook that performs the network call and returns its result; SendTask calls it off
     * the UI thread.
     */
    interface SendAction
    {
        ReturnMessage createRequest();
    }

    /**
     * doInBackground delegates to runSend on the pool thread, and onPostExecute delegates to
     * onSendResult on the UI thread.
     */
    class SendTask extends AsyncTask<Void, Void, ReturnMessage>
    {

        SendAction action;

        SendTask(SendAction action)
        {
            this.action = action;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            return runSend(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            onSendResult(result);
        }

        protected ReturnMessage runSend(Void... params)
        {
            // A missing action yields a null result, which onSendResult treats as a failure.
            if (action != null) return action.createRequest();
            return null;
        }

        /**
         * The dialog is closed first in both outcomes. Success needs a non-null result whose
         * isSuccess is true. If a GroupMsgListActivity instance is already in the task, CLEAR_TOP
         * with SINGLE_TOP finishes the activities above it, including this one, and hands the
         * intent to that instance.
         */
        protected void onSendResult(ReturnMessage result)
        {
            dismissProgressDialog();
            if (result != null && result.isSuccess())
            {
                DialogHelper.showToast(getString(R.string.common_sendok_msg), false);

                Intent intent = new Intent(GroupMsgEditActivity.this, GroupMsgListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            else
            {
                DialogHelper.showToast(getString(R.string.common_send_failure_msg), false);
            }
        }
    }

    /**
     * Does nothing when no dialog has been shown or the latest one is already closed.
     */
    private void dismissProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // Reads the media panel's current shot file and acts only when the name is non-empty
            // and the file exists. After compression, the upload runs with showProgress false so
            // the dialog shown here stays up through compress, upload and send. A failed
            // compression shows a toast and closes that dialog.
            case 2:
                if (resultCode == RESULT_OK)
                {
                    String bigFileName = mediaPanel.getCurShootFileName();
                    if (!TextUtils.isEmpty(bigFileName) && FileUtil.fileExists(bigFileName))
                    {
                        progressDialog = DialogHelper.showProgressMessage(getString(R.string.common_sending_msg), this,
                                null);
                        new MediaCompressTask(this,
                                3,
                                new FinishCallback()
                                {
                                    @Override
                                    public void onFinish(Object result)
                                    {
                                        // The compress result is cast to ReturnMessage; on success
                                        // its body is taken as the compressed MediaContent.
                                        handleCompressResult((ReturnMessage) result);
                                    }

                                    public void handleCompressResult(ReturnMessage result)
                                    {
                                        if (result.isSuccess())
                                        {
                                            MediaContent mediaContent = (MediaContent) result.body;
                                            new MediaUploadTask(mediaContent, 256, false)
                                                    .executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                                        }
                                        else
                                        {
                                            DialogHelper.showToast(getString(R.string.common_send_failure_msg), false);
                                            dismissProgressDialog();
                                        }
                                    }
                                },
                                true).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, bigFileName);
                    }
                }
                break;

            // Parses the returned JSON string into cloud-file content and sends it as content type
            // 65536 with name, size and operator fields.
            case 1014:
                if (RESULT_OK == resultCode)
                {
                    String strFile = data.getStringExtra("file_data_jsonstring");

                    CloudFileContent cloudContent = CloudFileUtil.parseCloudFileContent(strFile);

                    JSONObject json = new JSONObject();
                    JSONObject contentDesc = new JSONObject();
                    try
                    {
                        json.put("content_type", 65536);

                        contentDesc.put("media_filename", cloudContent.fileName);
                        contentDesc.put("media_filesize", cloudContent.size);

                        // If detailContent is not valid JSON, the exception skips the operator
                        // fields and content_desc, and the message is sent with only its content
                        // type.
                        JSONObject object = new JSONObject(cloudContent.detailContent);
                        contentDesc.put("operatorId", cloudContent.operatorId);
                        contentDesc.put("operatorName", cloudContent.operatorName);
                        json.put("content_desc", contentDesc);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    sendMessage(json.toString(), true);
                }
                break;

            // Refreshes the custom emoji after the manager started with code 255 returns OK.
            case 255:
                if (RESULT_OK == resultCode)
                {
                    smileyPanel.reloadCustomEmoji(false);
                }
                break;

            default:
                break;
        }

    }
}
