/*
 * Runs chat-draft database work on a pool thread and reports back by request id. Each public call
 * takes the next value of a static counter and starts a ChatDraftTask on the shared thread pool
 * with an action code: 1 loads the draft for a chat tag and 2 saves a TaskChatDraft. The id is
 * returned at once. The task does the database call in the background, then hands the ReturnData
 * and the same id to the matching ChatDraftEventHub callback on the main thread, as AsyncTask
 * does.
 */
package com.sellelor.tasksdk.core.sync;

import android.os.AsyncTask;

import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dao2.ChatDraftDao;
import com.sellelor.tasksdk.core.dispatch.ChatDraftEventHub;
import com.sellelor.tasksdk.core.entity.TaskChatDraft;

import java.util.concurrent.Executor;

/**
 * description: 异步任务草稿相关方法
 */
public class ChatDraftService implements ChatDraftDao {
    private static final String TAG = "ChatDraftService";
    /**
     * Static, so every instance of this class shares it. The value given to a task and the value
     * returned are the same, then it moves on by one.
     */
    private static int requestCounter = 0;

    private ChatDraftEventHub chatDraftRepo;
    private Executor executor;

    public ChatDraftService(ChatDraftEventHub repo) {
        this.chatDraftRepo = repo;
        executor = ThreadPools.threadPoolExecutor;
    }


    @Override
    public int deleteChatDraft(String chatTag) {
        // The task gets the counter before it is bumped, so the returned id matches the id the
        // callback later carries. For example, with the counter at 0 both are 0 and the counter
        // becomes 1.
        runAsync(requestCounter, 1, chatTag);
        return requestCounter++;
    }

    @Override
    public int saveChatDraft(TaskChatDraft chatDraft) {
        // Same id scheme, with action 2, so the background step saves the draft and the result
        // goes to onChatDraftSave.
        runAsync(requestCounter, 2, chatDraft);
        return requestCounter++;
    }

    /**
     *
     * @param seqno        请求的序号
     * @param action        行为值
     * @param param         参数数组
     */
    private void runAsync(int seqno, int action, Object... param) {
        // A new AsyncTask is made per call because an AsyncTask instance can be executed only
        // once. executeOnExecutor runs it on the shared pool rather than the default serial
        // executor.
        ChatDraftTask task = new ChatDraftTask(seqno, action);
        task.executeOnExecutor(executor, param);
    }

    /**
     * Carries the request id and action code from enqueue to delivery. The same action code picks
     * both the background step and the callback.
     */
    private class ChatDraftTask extends AsyncTask<Object, Void, ReturnData> {
        private int requestId;
        private int action;

        public ChatDraftTask(int seqno, int action) {
            this.requestId = seqno;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ReturnData result) {
            deliverResult(result);// 投递给监听者
        }

        /**
         * 后台执行
         */
        @Override
        protected ReturnData doInBackground(Object... params) {
            ReturnData result = runInBackground(params);
            return result;
        }

        /** 查询结果返回 */
        protected void deliverResult(ReturnData result) {
            // Called from onPostExecute, so it runs on the main thread. An action other than 1 or
            // 2 gets no callback.
            switch (action) {
                case 1:
                    chatDraftRepo.onChatDraftQuery(requestId, result);
                    break;
                case 2:
                    chatDraftRepo.onChatDraftSave(requestId, result);
                    break;
                default:
                    break;
            }

            super.onPostExecute(result);
        }

        protected ReturnData runInBackground(Object... param) {
            ReturnData result;
            // param[0] is cast according to the action, so the caller must pass a String tag for 1
            // and a TaskChatDraft for 2, or a ClassCastException is thrown on the pool thread.
            switch (action) {
                case 1:
                    result = fetchDraft((String) param[0]);
                    break;
                case 2:
                    result = persistDraft((TaskChatDraft) param[0]);
                    break;
                default:
                    AppLog.warn(TAG, "unknown action: %d", action);
                    // An unknown action logs a warning and yields code -1 without touching the
                    // database.
                    result = new ReturnData<Object>(-1);
                    break;
            }
            return result;
        }
    }

    /**
     * description: 从本地数据库获取对应chatTag的草稿
     * @param chatTag 草稿标识
     * @return 返回任务草稿model 和错误码
     */
    private ReturnData<TaskChatDraft> fetchDraft(String chatTag) {
        // Goes through the process-wide DatabaseHelper instance from the pool thread that runs
        // doInBackground.
        return DatabaseHelper.getInstance().getTaskChatDraftDao().loadDraft(chatTag);
    }

    /**
     * description: 存储草稿任务到本地数据库
     * @param chatDraft 任务草稿模型对象
     * @return 执行结果
     */
    private ReturnData persistDraft(TaskChatDraft chatDraft) {
        return DatabaseHelper.getInstance().getTaskChatDraftDao().saveDraft(chatDraft);
    }

}
