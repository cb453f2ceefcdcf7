/*
 * Runs the feedback screen: free text capped at 200 characters, an optional phone number with a
 * country code, up to 9 image attachments, and a switch for attaching logs. A submit first checks
 * the phone, then rejects empty text. With the switch on, it pushes the attachments into the app
 * cache and starts LogService.uploadLog with uploadCallback, whose succeed starts an UploadTask
 * with the returned log URL. With the switch off, an UploadTask starts at once with an empty log
 * URL. The task, callback and onDestroy share context, which is nulled on destroy so late
 * callbacks skip UI work, plus uploadTask and waitingDialog.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.chat.AlbumsActivity;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.activity.login.CountryCodeSelectActivity;
import com.sellelor.uc.adapter.FeedAttachAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogService;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.settings.CountryCode;
import com.sellelor.uc.biz.settings.FeedAttach;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 功能描述: 意见反馈页面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
        FeedAttachAdapter.FeedAttachListener {
    private static final String TAG = FeedBackActivity.class.getSimpleName();

    /**
     * Doubles as an "activity alive" flag: onDestroy sets it to null, and the upload callbacks
     * return early when they see null.
     */
    private Context context;

    /** 返回键 */
    private ImageView backButton;
    /** 标题 */
    private TextView titleText;
    /** 输入的反馈文字内容 */
    private EditText contentEdit;
    /** 提交 */
    private TextView commitText;
    /** 是否提交日志左边的复选框 */
    private Switch commitLogSwitch;
    private MyGridView imageGrid;
    private TextView phoneTipText;
    private LinearLayout submitSuccessLayout;
    private LinearLayout submitFailureLayout;
    private ImageView closeSuccessButton;
    private ImageView closeFailureButton;
    private TextView countrySelText; // the text view of choose country
    private EditText localNumEdit; // the text view of enter the local telephone number
    /** 删除电话号码图片 */
    private ImageView deleteNumButton;
    private String countryCode; //the current country code
    private LinearLayout localNumLayout; // the linear layout of local number
    private TextView inputCountText;
    private CountryCode selectedCountry; // the selected country object from CountryCodeSelectActivity
    /**
     * Raw value of the "local_countrycode" setting; null when unset, in which case the label falls
     * back to "+86".
     */
    private String localCountryCode;

    /**
     * Owned by this activity; the adapter only receives it through setAttachments after each add
     * or delete, so changes here are not shown until that call.
     */
    private List<FeedAttach> attachments = new ArrayList<FeedAttach>(0);
    private FeedAttachAdapter attachmentAdapter;

    /**
     * Created in UploadTask.onPreExecute and dismissed in handleResult or onCancelled.
     */
    private Dialog waitingDialog;
    /**
     * Set while a task is running so the log-upload cancel listener can also cancel it; cleared
     * when the task finishes or is cancelled.
     */
    private UploadTask uploadTask;

    /**
     * Enforces the 200-character limit on the feedback text and keeps the "n/200" counter in step
     * with it.
     */
    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // If the text is over 200 chars, this drops the excess chars just before the cursor,
            // which are the ones just typed or pasted, in one delete. Example: typing at cursor 150
            // of a 200-char text gives 201 chars with the cursor at 151, and [150,151) is removed.
            int selectionStart = contentEdit.getSelectionStart();
            int selectionEnd = contentEdit.getSelectionEnd();
            final int max = 200;
            if (s.length() > max) {
                selectionStart = selectionEnd - (s.length() - max);
                s.delete(selectionStart, selectionEnd);//截取多余字符
            }

            // Uses the length after any truncation, so an over-long paste still shows "200/200".
            final String inputCount = s.length() + "/" + max;
            inputCountText.setText(inputCount);
        }
    };

    /**
     * initViews must run first because the other two steps use the views it looks up, and
     * initListeners needs attachmentAdapter, which initData creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feedback);
        LogUtil.info(TAG, "onCreate");
        context = this;
        initViews();
        initData();
        initListeners();
    }

    /**
     * Looks up and sets up the views. The country label starts from the saved local code, and the
     * phone field is limited to 16 characters.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);

        titleText = (TextView) findViewById(R.id.common_title_tv);
        titleText.setText(R.string.setting_base_feed_back);

        contentEdit = (EditText) findViewById(R.id.input_content_et);

        commitText = (TextView) findViewById(R.id.common_option_tv);
        commitText.setVisibility(View.VISIBLE);
        commitText.setText(getResources().getString(R.string.setting_base_feed_back_commit));
        commitText.setTextColor(getResources().getColor(R.color.common_text_color));

        commitLogSwitch = (Switch) findViewById(R.id.commit_log_checkbox);
        imageGrid = (MyGridView) findViewById(R.id.gridView);
        phoneTipText = (TextView) findViewById(R.id.tv_phone_tip);
        submitSuccessLayout = (LinearLayout) findViewById(R.id.ll_submit_success);
        submitFailureLayout = (LinearLayout) findViewById(R.id.ll_submit_failure);
        closeSuccessButton = (ImageView) findViewById(R.id.iv_close_success);
        closeFailureButton = (ImageView) findViewById(R.id.iv_close_failure);
        countrySelText = (TextView) findViewById(R.id.country_sel);
        deleteNumButton = (ImageView) findViewById(R.id.delete_num_image);

        //从本地设置中获取国家码
        localCountryCode = AppFactory.getSettingsDAO()
                                     .getStringValue("local_countrycode");
        // Example: with no "local_countrycode" setting, the label shows "+86"; with "+44" stored,
        // it shows "+44".
        countryCode = (localCountryCode == null ? "+86" : localCountryCode);
        countrySelText.setText(countryCode);
        localNumEdit = (EditText) findViewById(R.id.local_num);
        localNumEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });//限制输入最大长度为16
        backButton.setVisibility(View.VISIBLE);
        localNumLayout = (LinearLayout) findViewById(R.id.local_num_ly);

        inputCountText = (TextView) findViewById(R.id.input_count_tv);
    }

    /**
     * Sets the defaults: the log switch is on, the phone tip is shown with both result panels
     * hidden, the phone cursor is at the end, and the grid is empty.
     */
    private void initData() {
        commitLogSwitch.setChecked(true);
        updateResultViews(false, false);

        countryCode = countryCode == null ? "+86" : countryCode;
        countrySelText.setText(countryCode);
        countrySelText.setFocusable(false);
        localNumEdit.setSelection(localNumEdit.getEditableText()
                                              .toString()
                                              .length());

        // Passes 9, the same cap onAddClick enforces on the attachment count.
        attachmentAdapter = new FeedAttachAdapter(context, 9);
        imageGrid.setAdapter(attachmentAdapter);
        attachmentAdapter.notifyDataSetChanged();

        // Clears any image list left in the cache by an earlier submit, so it cannot be mixed with
        // this screen's attachments.
        MyApplication.getInstance().removeFromCache("extra_feedback_imagelist");
    }

    /**
     * Routes the buttons and the country label to onClick and the phone field's focus changes to
     * onFocusChange. The adapter calls back into onAttachClick, onAddClick and onAttachDelete.
     */
    private void initListeners() {
        backButton.setOnClickListener(this);
        commitText.setOnClickListener(this);
        closeFailureButton.setOnClickListener(this);
        closeSuccessButton.setOnClickListener(this);

        contentEdit.addTextChangedListener(contentWatcher);
        attachmentAdapter.setListener(this);
        countrySelText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteNumButton.setOnClickListener(this);
        localNumEdit.setOnFocusChangeListener(this);

        // Shows the clear-number button whenever the phone field has any text, including only
        // spaces, and hides it when the field is empty.
        localNumEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String numStr = String.valueOf(s);
                if (StringUtils.isEmpty(numStr)) {
                    deleteNumButton.setVisibility(View.GONE);
                } else if (StringUtils.isBlank(numStr)) {
                    deleteNumButton.setVisibility(View.VISIBLE);
                } else {
                    deleteNumButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Dispatches every click registered in initListeners. Both close buttons return the result
     * area to its idle state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_option_tv:
                /** 提交意见反馈内容 */
                final String suggest = contentEdit.getText()
                                                  .toString()
                                                  .trim();
                submitFeedback(suggest);
                break;

            // Sends the CountryCode object from the last pick if there is one, otherwise the label
            // text. The answer returns to onActivityResult under request code 1001.
            case R.id.country_sel:
                /** 进入国家码选择界面 */
                String curCountryCode = countrySelText.getText().toString();
                Intent intent = new Intent(context, CountryCodeSelectActivity.class);
                if (selectedCountry != null) {
                    intent.putExtra("extra_country_code", selectedCountry);
                } else {
                    intent.putExtra("extra_country_code", curCountryCode);
                }
                startActivityForResult(intent, 1001);
                break;

            case R.id.iv_close_failure://提交失败后的关闭按钮
            case R.id.iv_close_success://提交成功后的关闭按钮
                updateResultViews(false, false);
                break;

            case R.id.delete_num_image:
                localNumEdit.setText("");
                break;

            default:
                break;
        }
    }

    /**
     * Rejects a bad phone number first, then empty text. With the log switch on, the text actually
     * sent is read again from the edit box, untrimmed, in uploadCallback.succeed; the suggest
     * argument is only used when the switch is off.
     */
    private void submitFeedback(final String suggest) {
        if (!validatePhone()) {
            return;
        }

        if (TextUtils.isEmpty(suggest)) {
            DialogHelper.showProgressResultCode(context, getString(R.string.setting_base_feed_back_empty),
                    -1, null);
            return;
        }

        if (commitLogSwitch.isChecked()) {
            // Attachments go into the cache only on the log path and only when there are any; with
            // the switch off they are not pushed anywhere.
            if (!attachments.isEmpty()) {
                MyApplication.getInstance().pushToCache("extra_feedback_imagelist", attachments);
            }
            LogService.uploadLog(uploadCallback);
            LogUtil.info(TAG, "upload zip log......");
        } else {
            //提交反馈时，日志链接地址为空
            new UploadTask("", suggest).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    /**
     * Builds one image entry per attachment, in list order, and opens the viewer at the tapped
     * one. Example: tapping the third of five opens index 2. If the item is not in the list,
     * indexOf returns -1 and only a warning is logged.
     */
    @Override
    public void onAttachClick(FeedAttach item) {
        Intent intent = new Intent(context, ViewImageActivity.class);
        int index = attachments.indexOf(item);
        if (index >= 0) {
            ArrayList<MediaContent> list = new ArrayList<MediaContent>();
            for (int i = 0; i < attachments.size(); i++) {
                MediaContent content = new MediaContent();
                content.media_down_url = attachments.get(i).attachUrl;
                content.media_type = ChatMediaType.MediaTypeImage;
                list.add(content);
            }
            intent.putExtra("extra_custom_index", 0);
            intent.putExtra("extra_current_index", index);
            intent.putExtra("extra_clip_Msg_Flag", false);
            intent.putExtra("extra_need_data", false);
            intent.putExtra("extra_media_content_list", list);
            startActivity(intent);
        } else {
            LogUtil.warn(TAG, "invalid index, preview image failed");
        }
    }

    /**
     * Asks the album picker for at most the remaining slots, for example 9 - 3 = 6 with three
     * attached. The picked paths come back under request code 100.
     */
    @Override
    public void onAddClick() {
        if (attachments.size() >= 9) return;
        Intent intent = new Intent(context, AlbumsActivity.class);
        intent.putExtra("extra_media_type", 1);
        intent.putExtra("extra_media_size_type", 1);
        intent.putExtra("extra_media_count", 9 - attachments.size());
        intent.putExtra("extra_albums_is_load_video", false);
        intent.putExtra("picture_picken_action_name",
                AlbumsActivity.PicturePickenAction.CHOOSE_IMG.getValue());
        startActivityForResult(intent, 100);
    }

    /**
     * Removes the item using FeedAttach equality, then re-sends the list so the grid redraws.
     */
    @Override
    public void onAttachDelete(FeedAttach item) {
        attachments.remove(item);
        attachmentAdapter.setAttachments(attachments);
    }

    /**
     * A cancelled or empty result is ignored for both request codes, so the previous country and
     * attachments stay as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || resultCode != Activity.RESULT_OK) {
            LogUtil.warn(TAG, "invalid resultCode or empty data from activity result");
            return;
        }

        if (requestCode == 1001) {
            /** 选择国家或地区码返回更新 */
            Object extra = data.getSerializableExtra("extra_country_code");
            CountryCode countryCodeObj = extra instanceof CountryCode ? (CountryCode) extra : null;
            if (countryCodeObj != null) {
                LogUtil.debug(TAG, "onActivityResult-> return countryCode object");
                selectedCountry = countryCodeObj;
                // The dial code (phoneCode) is both stored and shown. The phone checks compare the label text with
                // "+86".
                countryCode = selectedCountry.phoneCode;
                countrySelText.setText(countryCode);
            } else {
                // In this branch the label keeps the string as returned, while countryCode holds
                // the trimmed form. validatePhone reads the untrimmed label.
                final String selectedCountryCode = data.getStringExtra("extra_country_code");
                if (!TextUtils.isEmpty(selectedCountryCode)) {
                    LogUtil.debug(TAG, "onActivityResult-> return selectedCode: %s", selectedCountryCode);
                    countryCode = selectedCountryCode.trim();
                    countrySelText.setText(selectedCountryCode);
                }
            }
        } else if (requestCode == 100) {
            // Each returned path becomes a new FeedAttach appended after the existing ones. A null
            // array leaves the list unchanged.
            String[] imgs = data.getStringArrayExtra("picture_picken_data");
            if (imgs != null) {
                for (String img : imgs) {
                    final FeedAttach attach = new FeedAttach(img);
                    attachments.add(attach);
                }
                attachmentAdapter.setAttachments(attachments);
            }
        }
    }

    /**
     * Only the phone field is registered here; the id check keeps other views from changing
     * colours.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        LogUtil.debug(TAG, "onFocusChange->view.id = %d, hasFocus = %s", view.getId(), hasFocus);
        if (view.getId() == R.id.local_num) {
            updateFocusColors(view, hasFocus);
        }
    }

    /**
     * Focused, the phone row and field turn dark blue with white text. Unfocused, they return to
     * white with dark-blue text and a grey hint. A non-EditText view is left alone.
     */
    private void updateFocusColors(View v, boolean isSelect) {
        View countryView = localNumLayout;
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            if (isSelect) {
                countryView.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
                editText.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
                editText.setTextColor(getResources().getColor(R.color.base_bg_white));
                editText.setHintTextColor(getResources().getColor(R.color.base_divider_bg_grey_2));
            } else {
                countryView.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
                editText.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
                editText.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
                editText.setHintTextColor(getResources().getColor(R.color.base_text_hint_grey_color));
            }
        }
    }

    /**
     * Three states: not submitted shows the phone tip and hides both panels; a success shows only
     * the success panel; a failure shows only the failure panel. The phone tip is hidden in both
     * submitted states.
     */
    private void updateResultViews(boolean isSubmit, boolean success) {
        if (!isSubmit) {
            phoneTipText.setVisibility(View.VISIBLE);
            submitSuccessLayout.setVisibility(View.GONE);
            submitFailureLayout.setVisibility(View.GONE);
        } else {
            phoneTipText.setVisibility(View.GONE);
            if (success) {
                submitSuccessLayout.setVisibility(View.VISIBLE);
                submitFailureLayout.setVisibility(View.GONE);
            } else {
                submitSuccessLayout.setVisibility(View.GONE);
                submitFailureLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 验证电话号码是否正确
     *
     * @return boolean
     */
    private boolean validatePhone() {
        // The format check runs only when a number is entered and the label reads exactly "+86".
        // Any other code, or an empty number, passes. On failure a toast is shown and false is
        // returned.
        String selectedCountryCode = countrySelText.getText()
                                                   .toString();
        String localTel = localNumEdit.getText()
                                      .toString();
        if (!TextUtils.isEmpty(localTel) && selectedCountryCode.equals("+86") && !ListUtil.isPhoneNumber(localTel)) {
            DialogHelper.showToastWithContext(context.getString(R.string.tel_phone_format_error), context, true);
            return false;
        }

        return true;
    }

    /**
     * Returns "" when validation fails or no number is entered. For "+86" it returns the bare
     * local number. Otherwise it prefixes the code: "+44" and "7700900" give "+447700900".
     */
    private String getFullPhoneNumber() {
        String fullPhoneNumber = "";
        if (validatePhone()) {//如果电话号码格式正确才拼接电话号码, 否则返回空串
            String selectedCountryCode = countrySelText.getText()
                                                       .toString()
                                                       .trim();
            String localTel = localNumEdit.getText()
                                          .toString()
                                          .trim();

            fullPhoneNumber = localTel;
            if (!TextUtils.isEmpty(localTel) && !"+86".equals(selectedCountryCode)) {
                fullPhoneNumber = selectedCountryCode + localTel;
            }
        }

        return fullPhoneNumber;
    }

    /**
     * Sends the feedback text, the log URL (empty when logs are off) and the phone number off the
     * UI thread, then reports the outcome on the UI thread. The execute parameters are not used.
     */
    public class UploadTask extends AsyncTask<String, Void, Integer> {

        private String logUrl;
        private String content;

        public UploadTask(String logUrl, String content) {
            this.logUrl = logUrl;
            this.content = content;
        }

        @Override
        protected Integer doInBackground(String... params) {
            return uploadLog();
        }

        /**
         * A null reply becomes 171, which handleResult treats through its default branch with the
         * timeout message.
         */
        protected Integer uploadLog() {
            ReturnMessage result = new ReturnMessage();
            result = AppFactory.getSettingsManager()
                               .uploadLog(logUrl, content, getFullPhoneNumber());
            return result != null ? result.errorCode : 171;
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        /**
         * Stops before any dialog or view work once onDestroy has nulled context. Result 0 shows a
         * success alert whose button leaves the screen. 170 shows a network error. Any other code
         * shows a timeout message and the failure panel.
         */
        protected void handleResult(Integer result) {
            super.onPostExecute(result);

            //If the Activity has been destroyed, skip interface prompts
            if (context == null) {
                LogUtil.warn(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }

            if (null != waitingDialog && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
                waitingDialog = null;
            }

            switch (result) {
                case 0:
                    //上传成功
                    DialogHelper.showShortCustomAlertMessage(null,
                            context.getString(R.string.setting_upload_log_success), context,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    onBackPressed();
                                }
                            }, null, false);
                    updateResultViews(true, true);
                    break;
                case 170:
                    //上传失败 网络错误
                    DialogHelper.showProgressResultCode(context,
                            context.getString(R.string.common_network_error_msg),
                            170, null);
                    updateResultViews(true, false);
                    break;
                default:
                    //上传失败
                    DialogHelper.showProgressResultCode(context,
                            context.getString(R.string.login_network_timeout_msg), -1, null);
                    updateResultViews(true, false);
                    break;
            }

            // Stored as true only for result 0, so every failure code records false.
            PrefsManager.getDefaultInstance()
                        .putBoolean("last_feedback_result", result == 0);
            uploadTask = null;
        }

        /**
         * Runs on the UI thread before the background work. It registers the task in uploadTask
         * and shows a cancellable wait dialog; cancelling that dialog cancels the task with
         * interruption.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            uploadTask = this;
            waitingDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            LogUtil.info(TAG, "onCancel -> [UCCServer] cancel the task of upload log");
                            UploadTask.this.cancel(true);
                        }
                    });
        }

        /**
         * Called instead of onPostExecute after a cancel, so this is where the wait dialog is
         * closed and uploadTask is cleared on that path.
         */
        @Override
        protected void onCancelled() {
            LogUtil.info(TAG, "onCancelled -> [UCCServer] cancel upload log task success");
            if (null != waitingDialog) {
                waitingDialog.dismiss();
            }
            uploadTask = null;
        }
    }

    /**
     * Drives the log-upload step. start shows a progress dialog; succeed receives the uploaded
     * log's URL as a String and chains into UploadTask; failed receives an Integer error code.
     */
    public JobHandler uploadCallback = new JobHandler() {

        // Belongs to this callback only, separate from the task's waitingDialog, so the two steps
        // show and close their own dialogs.
        Dialog progressDialog;

        @Override
        protected void start(Object obj) {
            super.start(obj);
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            LogUtil.info(TAG, "cancel FS or UCC task");
                            // Cancelling stops the log upload and also any UploadTask already
                            // started from it, then shows a toast.
                            LogService.cancelUpload();
                            if (uploadTask != null) {
                                uploadTask.cancel(true);
                            }
                            DialogHelper.showToastWithContext(
                                    context.getString(R.string.setting_cancel_log_upload_task),
                                    context, false);
                        }
                    });
        }

        // The dialog is closed inside try/catch so a failure there cannot stop the rest of the
        // handler. An empty URL starts no task; a value that is not a String counts as a failure.
        @Override
        protected void succeed(Object obj) {
            super.succeed(obj);

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                LogUtil.warn(TAG, "succeed-> dismiss dialog throw exception : e", e.toString());
            }

            //If the Activity has been destroyed, skip interface prompts
            if (context == null) {
                return;
            }

            if (obj != null && obj instanceof String) {
                String logUrl = (String) obj;
                LogUtil.debug(TAG, "upload log to fs success! （URL -> %s）", logUrl);
                final String content = contentEdit.getText()
                                                  .toString();
                if (!TextUtils.isEmpty(logUrl)) {
                    new UploadTask(logUrl, content).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                }
            } else {
                LogUtil.error(TAG, "succeed->the value of callback not instanceof String or null");
                DialogHelper.showProgressResultCode(context, context.getString(R.string.common_operate_failure_msg),
                        1, null);
                updateResultViews(true, false);
            }
        }

        // Marks the result as failed before picking a message. Code 33 shows a network error, 5
        // shows a full-disk message, and any other code or a non-Integer value shows the generic
        // failure with code 1.
        @Override
        protected void failed(Object obj) {
            super.failed(obj);

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                LogUtil.warn(TAG, "failed-> dismiss dialog throw exception : e", e.toString());
            }

            //If the Activity has been destroyed, skip interface prompts
            if (context == null) {
                return;
            }

            updateResultViews(true, false);

            if (null != obj && obj instanceof Integer) {
                Integer errorCode = (Integer) obj;
                switch (errorCode) {
                    case 33:
                        DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg),
                                errorCode, null);
                        break;
                    case 5:
                        //磁盘满
                        DialogHelper.showProgressResultCode(context, context.getString(R.string.common_disk_full_msg),
                                errorCode, null);
                        break;
                    default:
                        DialogHelper.showProgressResultCode(context, context.getString(R.string.common_operate_failure_msg),
                                1, null);
                        break;
                }
            } else {
                LogUtil.error(TAG, "failed->the value of callback not instanceof Integer or null");
                DialogHelper.showProgressResultCode(context, context.getString(R.string.common_operate_failure_msg),
                        1, null);
            }
        }
    };

    /**
     * context is cleared before super.onDestroy so that any upload result arriving afterwards sees
     * null and skips dialogs and view updates.
     */
    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        context = null;
        super.onDestroy();
    }
}
