/*
 * Runs app startup with at most one task tracked at a time. startInit either starts a new task on
 * the common pool or keeps the one already running and gives it the new handler. The background
 * step clears the log directory, initialises the device database, sets up the runtime environment
 * and tries auto-login. The outcome is posted to the handler as message 201, with obj set to the
 * result body on success or false on failure. instance is cleared on completion or cancel so the
 * next startInit starts afresh.
 */
package com.sellelor.uc.biz.settings;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;

/**
 * App初始化任务
 */
public class InitTask extends AsyncTask<Void, Void, ReturnMessage> {
    private static InitTask instance;

    private Handler         handler;

    public static void startInit(Handler handler) {
        // String literals are interned, so every call locks the same object.
        synchronized ("InitTask") {
            if (instance == null || instance.isCancelled()) {
                instance = new InitTask();
                instance.handler = handler;
                instance.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
                LogUtil.debug("InitTask", "startInit->create a new initTask instance");
            } else {
                // A null handler keeps the one already attached instead of clearing it.
                if (handler != null) {
                    instance.handler = handler;
                }
                LogUtil.debug("InitTask", "startInit->use current initTask instance");
            }
        }
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return initProcess(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        onInitResult(result);
    }

    private InitTask() {

    }

    /**
     * Any exception from the init steps becomes ReturnMessage(-1), so onInitResult still posts a
     * failure message.
     */
    protected ReturnMessage initProcess(Void... params) {
        try {
            return runInitProcess();
        } catch (Exception e) {
            return new ReturnMessage(-1);
        }
    }

    protected void onInitResult(ReturnMessage result) {
        if (result.isSuccess()) {
            postToHandler(201, result.body);
        } else {
            postToHandler(201, false);
        }

        // Clearing the static reference lets a later startInit create a new task instead of
        // reusing this finished one.
        instance = null;

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        instance = null;
        super.onCancelled();
    }

    private ReturnMessage runInitProcess() {
        AppBootstrap.clearLogDir();

        // Opens "device.db" at version 10, built from the bundled raw resource.
        AppBootstrap.initDb("device.db", 10, R.raw.device);

        AppBootstrap.initAppRunningEnv();

        boolean canSkipLogin = AppBootstrap.processAutoLogin();

        LogUtil.info("InitTask", "initProcess->completed, canSkipLogin = %b", canSkipLogin);

        return new ReturnMessage(0, null, canSkipLogin);
    }

    /**
     * Without a handler the result is only logged and never delivered.
     */
    private void postToHandler(int what, Object obj) {
        if (handler != null) {
            Message message = handler.obtainMessage(what, obj);
            handler.sendMessage(message);
        } else {
            LogUtil.warn("InitTask", "handler is null");
        }
    }
}
