/*
 * Drives the file-message card in a chat screen. bindFile reads the file's name, size text, date
 * and byte size from a JSON string, then looks up the card's views in the activity and wires up
 * click handling. Progress values go through postProgress to a Handler, which calls handleProgress
 * to update the ring and the downloaded-size text; a value of 100 or more shows the completed
 * state. Clicks on retry reset the card to the downloading state and, like clicks on the progress
 * area, are passed on to the caller's listener, while the more button opens a popup with file
 * details and an open-with chooser. bindFile must run before any method that touches views, since
 * they are only looked up there.
 */
package com.sellelor.uc.ykwidget.progress;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.ykwidget.R;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息文件显示类
 */

public class ChatFileView implements View.OnClickListener {
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this object; postProgress may be called from any thread, and the view updates run
     * on that looper.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only what 0 is handled, and msg.what is passed as the state, so this path always
                // gives handleProgress state 0; its failure toast is reached only by direct calls
                // with another state.
                case 0:
                    int progress = msg.arg1;
                    handleProgress(msg.what, progress);
                    break;
            }
        };
    };

    private AppCompatActivity activity;
    private LinearLayout openOtherLy;
    private TextView popDocNameTv;
    private TextView popDocUpdateTimeTv;
    private TextView popDocSizeTv;
    private TextView popDocFromTv;
    private LinearLayout morePopupView;
    private FrameLayout downloadProgressLy;
    private TextView fileSizeTv;
    private TextView fileStateTv;
    private CircleProgressView downloadProgressBar;
    private ImageView documentImg;
    private TextView progressSizeTv;
    private ImageView retryImg;
    private PopupWindow popupWindow;
    private RelativeLayout translucentBgView;
    private View fileSizeArea;
    private View exceptionDescArea;
    private View.OnClickListener clickListener;

    private boolean autoRetry = true;
    private boolean downloading = false;
    private boolean cancelled = false;
    private String fileName = "";
    private String fileSizeDesc = "";
    private String fileDate = "";
    private long fileSize;
    private String loadingText = "Loading...";
    /**
     * Holds the last value applied by setErrorState so that repeating the same value does nothing;
     * it starts false, so a first setErrorState(false) changes no views.
     */
    private boolean errorState = false;

    public ChatFileView(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * A malformed JSON string is only printed, and the earlier field values stay (empty strings
     * and 0 on a fresh object); missing keys give an empty string or 0 through the opt getters.
     */
    public void bindFile(String fileJson, View.OnClickListener listener) {
        try {
            JSONObject json = new JSONObject(fileJson);
            fileName = json.optString("filename");
            fileSizeDesc = json.optString("filesize_description");
            fileDate = json.optString("dateline");
            fileSize = json.optLong("filesize");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Views are resolved from the activity's content, so the ids used in findViews must
        // already be on screen here, or setClickListeners would call a method on null.
        findViews();

        setClickListeners(listener);

        updateFileSizeText();
    }

    public void setLoadingText(String text) {
        loadingText = text;
    }

    /**
     * Each view is looked up through the activity rather than through a given root view, so with
     * several cards on one screen every lookup returns the first match.
     */
    public void findViews() {
        fileSizeArea = findView(R.id.chat_file_size_area);
        fileSizeTv = (TextView) findView(R.id.chat_file_size_tv);

        downloadProgressLy = (FrameLayout) findView(R.id.download_progress_bar_ly);
        exceptionDescArea = findView(R.id.exception_desc_area);
        fileStateTv = (TextView) findView(R.id.file_state_tv);
        downloadProgressBar = (CircleProgressView) findView(R.id.download_progress_bar);
        documentImg = (ImageView) findView(R.id.download_document_img);
        progressSizeTv = (TextView) findView(R.id.chat_file_progress_size_tv);
        retryImg = (ImageView) findView(R.id.download_retry_img);
        translucentBgView = (RelativeLayout) findView(R.id.translucent_bg_view);
    }

    public int getLayoutId() {
        return R.layout.yk_chat_receive_file;
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    /**
     * Only the progress area and the retry icon are routed to onClick here; the caller's listener
     * is stored and called from onClick instead of being attached directly.
     */
    private void setClickListeners(View.OnClickListener listener) {
        downloadProgressLy.setOnClickListener(this);
        retryImg.setOnClickListener(this);
        clickListener = listener;
    }

    private void updateFileSizeText() {
        fileSizeTv.setText(fileSizeDesc);
        reset();
    }

    /**
     * Puts the card back into the downloading look and queues a progress of 0, so the ring is
     * cleared later, when the handler processes the message.
     */
    private void showDownloadingState() {
        exceptionDescArea.setVisibility(View.GONE);
        retryImg.setVisibility(View.GONE);
        fileStateTv.setText("");
        fileSizeArea.setVisibility(View.VISIBLE);
        documentImg.setVisibility(View.VISIBLE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        postProgress(0);
    }

    /**
     * Unlike setErrorState(true), this hides the ring and document icon and shows the retry icon
     * with the given message; it does not update errorState.
     */
    public void showError(String errorMessage) {
        fileSizeArea.setVisibility(View.GONE);
        documentImg.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.GONE);
        exceptionDescArea.setVisibility(View.VISIBLE);
        retryImg.setVisibility(View.VISIBLE);
        fileStateTv.setText(errorMessage);
    }

    public void setErrorState(boolean errorState) {
        if (this.errorState == errorState) {
            return;
        }
        // true shows the loading text while the ring stays visible and the retry icon stays
        // hidden; false restores the normal size-and-progress layout.
        if (errorState) {
            exceptionDescArea.setVisibility(View.VISIBLE);
            retryImg.setVisibility(View.GONE);
            fileSizeArea.setVisibility(View.GONE);
            documentImg.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.VISIBLE);
            fileStateTv.setText(loadingText);
        } else {
            exceptionDescArea.setVisibility(View.GONE);
            retryImg.setVisibility(View.GONE);
            fileStateTv.setText("");
            fileSizeArea.setVisibility(View.VISIBLE);
            documentImg.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.VISIBLE);
        }
        this.errorState = errorState;
    }

    /**
     * Sends what 0 with the value in arg1; the view work happens in handleProgress when the
     * handler receives the message.
     */
    public void postProgress(int progress) {
        progressHandler.obtainMessage(0, progress, 0).sendToTarget();
    }

    /**
     * A fresh popup and a fresh set of views are inflated on every call, after any popup still
     * showing is dismissed; the translucent background is shown here and hidden again by the
     * dismiss listener.
     */
    private void showMorePopup(View view) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        morePopupView = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.file_preview_more_dialog, null);
        openOtherLy = (LinearLayout) morePopupView.findViewById(R.id.pop_doc_open_other_ly);
        popDocNameTv = (TextView) morePopupView.findViewById(R.id.pop_doc_name_tv);
        popDocUpdateTimeTv = (TextView) morePopupView.findViewById(R.id.pop_doc_update_time_tv);
        popDocSizeTv = (TextView) morePopupView.findViewById(R.id.pop_doc_size_tv);
        popDocFromTv = (TextView) morePopupView.findViewById(R.id.pop_doc_from_tv);

        popupWindow = new PopupWindow(morePopupView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        translucentBgView.setVisibility(View.VISIBLE);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置非PopupWindow区域可响应（返回键）
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        openOtherLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                translucentBgView.setVisibility(View.GONE);
                // 开始打开文件,可以封装成一个内部类
                openFile(activity, "xx.jpg", "image/jpg");
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                translucentBgView.setVisibility(View.GONE);
            }
        });

        popDocNameTv.setText(fileName);
        popDocUpdateTimeTv.setText(fileDate);
        popDocSizeTv.setText(fileSizeDesc);
        popDocFromTv.setText("张三");

        // The popup is placed at the top-left of the file_receive view's window, 20 pixels down;
        // the clicked view is not used as the anchor.
        popupWindow.showAtLocation(findView(R.id.file_receive), Gravity.TOP | Gravity.LEFT, 0, 20);
    }

    /**
     * For progress 0 to 99 the ring is set to the value, and the size text shows the downloaded
     * share of fileSize, e.g. fileSize 2,000,000 and progress 40 give 800,000 bytes formatted; 100
     * or more switches to the completed state instead.
     */
    public void handleProgress(int state, int progress) {
        if (state != 0) {
            Toast.makeText(activity, "文件下载失败，请确认网络连接是否正常", Toast.LENGTH_SHORT).show();
            return;
        }
        if (progress >= 100) {
            showDownloadComplete();
            return;
        }
        downloadProgressBar.setProgress(progress);
        // Multiplying before dividing keeps the fraction in long arithmetic; dividing progress by
        // 100 first would give 0 for every value below 100.
        String progressSize = formatFileSize(activity, (fileSize * progress / 100)) + "/";
        progressSizeTv.setText(progressSize);
    }

    /**
     * Uses the size text from the JSON rather than formatting fileSize, so the finished text
     * matches what bindFile showed.
     */
    private void showDownloadComplete() {
        downloadProgressBar.setProgress(100);
        progressSizeTv.setText(fileSizeDesc + "/");
    }

    private void showForwardTip() {
        Toast.makeText(activity, "转发文档选择联系人", Toast.LENGTH_SHORT).show();
    }

    /**
     * Wraps the view intent in a system chooser; an ActivityNotFoundException from starting it is
     * caught and dropped, so the call returns quietly.
     */
    public static void openFile(Context context, String path, String mimeType) {
        Intent intent = null;
        intent = buildOpenIntent(path, mimeType);
        // 有相关的应用程序则打开文件，没有则忽略
        if (intent != null) {
            intent = Intent.createChooser(intent, "请选择打开方式");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }
        }
    }

    public static Intent buildOpenIntent(String path, String mimeType) {
        Intent intent = null;
        // 创建Intent Action ,将作为新activity的Intent参数传入
        intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data = Uri.fromFile(new File(path));

        // 判断是否有指定mime_type
        // 有指定的mime_type就将设置，否则用系统自带的
        if (TextUtils.isEmpty(mimeType)) {
            intent.setData(data);
        } else {
            intent.setDataAndType(data, mimeType);
        }

        return intent;
    }

    /**
     * Dispatches on the view id. The share and more ids act locally without calling the caller's
     * listener, retry first resets the card to downloading and then notifies the listener, and the
     * progress area notifies it unchanged.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.common_share_btn) {
            showForwardTip();
            return;
        }
        if (id == R.id.common_more_btn) {
            showMorePopup(view);
        } else if (id == R.id.download_retry_img) {
            showDownloadingState();
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        } else if (id == R.id.download_progress_bar_ly) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    }

    /**
     * Looks up Formatter.formatFileSize(Context, long) by reflection and caches it in the static
     * field; any failure is swallowed and leaves the field null, so the lookup is tried again on
     * the next formatFileSize call.
     */
    private static void loadFormatMethod() {
        try {
            Class formatterClass = Class.forName("android.text.format.Formatter");
            Class[] parameterTypes;
            (parameterTypes = new Class[2])[0] = Context.class;
            parameterTypes[1] = Long.TYPE;
            formatFileSizeMethod = formatterClass.getMethod("formatFileSize", parameterTypes);
            return;
        } catch (Exception e) {
        }
    }

    // 进行反射转换文件大小
    static Method formatFileSizeMethod;

    private void reset() {

    }

    /**
     * If the method is still null, invoke throws and the catch returns the KB fallback, which uses
     * integer division by 1024, e.g. 2048 bytes give "2KB" and 1000 give "0KB"; a null result from
     * the formatter takes the same fallback.
     */
    private static String formatFileSize(Context context, long fileSize) {
        if (formatFileSizeMethod == null) {
            loadFormatMethod();
        }
        String fileSizeDesc = null;
        try {
            fileSizeDesc = (String) formatFileSizeMethod.invoke(null, context,
                    Long.valueOf(fileSize));
            if (fileSizeDesc == null) {
                return Long.toString(fileSize / 1024) + "KB";
            } else {
                return fileSizeDesc;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Long.toString(fileSize / 1024) + "KB";
        }
    }
}
