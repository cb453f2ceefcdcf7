package com.sellelor.uc.activity.chat.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.TextContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * 文本消息翻译异步任务: mode 0 translates the text of a message into the app's language, mode 1
 * hides the translation again. The message's translateState follows the view's states (0 hidden,
 * 1 loading, 2 done, 3 failed); translateText holds the server's answer.
 */
public class LanguageHelper extends AsyncTask<Void, Void, ReturnMessage> {
    private static final String TAG = "LanguageHelper";

    private WeakReference<Context> contextRef;
    private int mode;  // 0表示开始翻译，1表示取消
    private ChatRoomAdapter adapter;
    private Message message;

    public LanguageHelper(int mode, Context context, ChatRoomAdapter adapter, Message message) {
        this.mode = mode;
        this.contextRef = new WeakReference<Context>(context);
        this.adapter = adapter;
        this.message = message;
    }

    /**
     * Language the texts are translated into: "en" when the app shows English, otherwise "zh".
     */
    public static String getLanguage() {
        return DeviceUtil2.isEnglish(MyApplication.getInstance()) ? "en" : "zh";
    }

    @Override
    protected void onPreExecute() {
        if (adapter == null || message == null) {
            LogUtil.d(TAG, "onPreExecute -> invalid adapter or msg");
            cancel(true);
            return;
        }
        message.translateState = mode == 0 ? 1 : 0;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        if (mode == 1) {
            return new ReturnMessage(0);
        }
        // A translation already received for this language is shown again without a request.
        if (!TextUtils.isEmpty(message.translateText) && getLanguage().equals(languageOf(message.translateText))) {
            return new ReturnMessage(0, null, message.translateText);
        }
        String text = message.content instanceof TextContent ? ((TextContent) message.content).text : null;
        if (TextUtils.isEmpty(text)) {
            LogUtil.d(TAG, "doInBackground -> no text to translate");
            return new ReturnMessage(-1);
        }
        JSONObject param = new JSONObject();
        try {
            param.put("q", text);
            param.put("from", "auto");
            param.put("to", getLanguage());
        } catch (JSONException e) {
            return new ReturnMessage(-1);
        }
        return ServerApi.getInstance().translateText(param);
    }

    private static String languageOf(String translateText) {
        try {
            return new JSONObject(translateText).optString("lang");
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        if (message == null) {
            return;
        }
        if (mode == 1) {
            message.translateState = 0;
        } else if (result != null && result.isSuccess() && result.body instanceof String) {
            message.translateText = (String) result.body;
            message.translateState = 2;
        } else {
            LogUtil.d(TAG, "onPostExecute -> translate failed: %s", result);
            message.translateState = 3;
        }
        Context context = contextRef.get();
        if (adapter != null && context != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
