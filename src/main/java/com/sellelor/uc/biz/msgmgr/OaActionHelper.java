/*
 * Tracks the progress of OA actions per session and runs each action through OaActionTask,
 * reporting the outcome to a listener. actionRecords maps a session id to an ActionRecord. That
 * record holds the listener and, keyed by action key, a state, an ImageView and a level counter.
 * Executing an action creates the record if needed, marks the key DOING and resets its level. The
 * task's callback then sets FAIL or SUCCESS from the JSON reply and calls the listener. The
 * getters, setImageView and cycleLevel only read or change records that an execution has already
 * created.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.ThreadPools;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper for OA's Actions
 */
public class OaActionHelper {
    private static final String TAG = "OaActionHelper";
    /**
     * Keyed by session id; entries are created only in the two execute methods.
     */
    private LongSparseArray<ActionRecord> actionRecords = new LongSparseArray<ActionRecord>();

    private OaActionHelper() {
    }

    public static OaActionHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface ActionCallback {
        void onResult(Context context, ReturnMessage result);
        void onCancel();
    }

    public interface ActionListener {
        void onSuccess(long sessionId, int actionKey, int actionType, String msg);
        void onFail(long sessionId, int actionKey);
        void onBatch(JSONArray jsonArray, long sessionId, int actionKey, ActionListener listener);
    }

    public enum ActionState {
        NONE(0), DOING(1), SUCCESS(2),  FAIL(3);
        int code;
        ActionState(int code) {
            this.code = code;
        }
    }

    /**
     * One per session; the listener is shared by all action keys of that session, so a later
     * execution replaces it for every key.
     */
    public class ActionRecord {

        /**
         * Held weakly, so a listener that is no longer referenced elsewhere is not called back.
         */
        public WeakReference<ActionListener> listener;
        public SparseArray<WeakReference> imageViews = new SparseArray<WeakReference>();
        public SparseArray<ActionState> states = new SparseArray<ActionState>();
        public SparseArray<Integer> levels = new SparseArray<Integer>();

        public void putImageView(ImageView imageView, int actionKey) {
            if (imageView != null) {
                imageViews.put(actionKey, new WeakReference<ImageView>(imageView));
            } else {
                // A null view stores a null entry rather than removing the key; getImageView then
                // returns null for it.
                imageViews.put(actionKey, null);
            }
        }

        public ImageView getImageView(int actionKey) {
            if (imageViews.get(actionKey) == null) {
                return null;
            }
            // The weak reference may have been cleared, in which case this returns null too.
            return (ImageView) imageViews.get(actionKey).get();
        }
    }

    /**
     * Returns NONE both when the session has no record and when the key was never set.
     */
    public ActionState getState(long sessionId, int actionKey) {
        if (actionRecords.indexOfKey(sessionId) >= 0) {
            ActionRecord record = actionRecords.get(sessionId);
            if (record.states.get(actionKey) == null) {
                return ActionState.NONE;
            }
            return record.states.get(actionKey);
        } else {
            return ActionState.NONE;
        }
    }

    public ImageView getImageView(long sessionId, int actionKey) {
        if (actionRecords.indexOfKey(sessionId) >= 0) {
            return actionRecords.get(sessionId).getImageView(actionKey);
        } else {
            return null;
        }
    }

    /**
     * Does nothing when the session has no record yet, so a view can only be attached after an
     * execute call for that session.
     */
    public void setImageView(long sessionId, int actionKey, ImageView imageView) {
        if (actionRecords.indexOfKey(sessionId) >= 0) {
            actionRecords.get(sessionId).putImageView(imageView, actionKey);
        }
    }

    /**
     * Returns the current level and stores the next one, wrapping at 12: a stored 11 returns 11
     * and stores 0. Without a record it returns 0 and stores nothing; a key with no level yet
     * returns 0 and stores 1.
     */
    public int cycleLevel(long sessionId, int actionKey) {
        int index = actionRecords.indexOfKey(sessionId);
        int level = 0;
        if (index >= 0) {
            ActionRecord record = actionRecords.get(sessionId);
            if (record.levels.get(actionKey) != null) {
                level = record.levels.get(actionKey);
            }
            Log.e(TAG, "OaActionState " + record + "index " + actionKey + "level" + level);
            record.levels.put(actionKey, (level + 1) % 12);
        }
        return level;
    }

    /**
     * Execute an OA action and report the result to the listener.
     */
    public void executeAction(final Context context, final long sessionId, final int actionKey,
                              final String actionType, final ActionListener listener, final String ctType, final String content) {

        final ActionRecord record;
        if (actionRecords.indexOfKey(sessionId) >= 0) {
            record = actionRecords.get(sessionId);
        } else {
            record = new ActionRecord();
            actionRecords.put(sessionId, record);
        }
        // Each call overwrites the session's listener and restarts the key at DOING with level 0,
        // even if an earlier run on that key is still pending.
        record.listener = new WeakReference<ActionListener>(listener);
        record.states.put(actionKey, ActionState.DOING);
        record.levels.put(actionKey, 0);

        new OaActionTask(context, ctType, content, new ActionCallback() {
            @Override
            public void onResult(Context context, ReturnMessage result) {
                // FAIL is set first and raised to SUCCESS only after a parsed status of zero or
                // more, so any early exit or parse error leaves FAIL.
                record.states.put(actionKey, ActionState.FAIL);
                int status = -1;
                String externalData = null;
                if (result != null) {
                    // Only a successful result with a body is parsed (errorCode 0: the task's HTTP 200,
                    // or a POST answer's code 0), and the body is cast to String.
                    if (result.errorCode == 0 && result.body != null) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) result.body);
                            // getInt throws when status is missing or not numeric, leaving status
                            // at -1; optString gives an empty string when externalData is absent.
                            // For a body {"status":2,"externalData":"x"} the key becomes SUCCESS
                            // and onSuccess gets 2 and "x".
                            status = jsonObject.getInt("status");
                            externalData = jsonObject.optString("externalData");
                            if (status >= 0) {
                                record.states.put(actionKey, ActionState.SUCCESS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Only a null result shows a toast, chosen by whether the network is
                    // available; a non-null result with a nonzero errorCode goes to onFail without
                    // one.
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        DialogHelper.showToastWithContext((String) context.getText(R.string.conf_room_network_exception), context, false);
                    } else {
                        DialogHelper.showToastWithContext((String) context.getText(R.string.error_request_fail), context, false);
                    }
                }

                ActionListener actionListener = record.listener.get();
                if (actionListener != null) {
                    // status stays -1 on every failure path, so the listener gets onFail for null
                    // results, error codes, parse errors and negative statuses alike.
                    if (status >= 0) {
                        actionListener.onSuccess(sessionId, actionKey, status, externalData);
                    } else {
                        actionListener.onFail(sessionId, actionKey);
                    }
                }
            }

            @Override
            public void onCancel() {
                // Cancellation reports onFail but leaves the stored state as it was.
                ActionListener actionListener = record.listener.get();
                if (actionListener != null) {
                    actionListener.onFail(sessionId, actionKey);
                }
            }
        }).execute(actionType);
    }

    /**
     * Same as executeAction, but passes two more arguments to the task and runs it on the shared executor.
     */
    public void executeActionWithExtras(final Context context, final long sessionId, final int actionKey,
                              final String actionType, final ActionListener listener, final String ctType,
                              final String content, final String extraName, final String extraValue) {

        final ActionRecord record;
        if (actionRecords.indexOfKey(sessionId) >= 0) {
            record = actionRecords.get(sessionId);
        } else {
            record = new ActionRecord();
            actionRecords.put(sessionId, record);
        }
        record.listener = new WeakReference<ActionListener>(listener);
        record.states.put(actionKey, ActionState.DOING);
        record.levels.put(actionKey, 0);

        new OaActionTask(context, ctType, content, extraName, extraValue, new ActionCallback() {
            @Override
            public void onResult(Context context, ReturnMessage result) {
                record.states.put(actionKey, ActionState.FAIL);
                int status = -1;
                String externalData = null;
                if (result != null) {
                    if (result.errorCode == 0 && result.body != null) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) result.body);
                            status = jsonObject.getInt("status");
                            externalData = jsonObject.optString("externalData");
                            if (status >= 0) {
                                record.states.put(actionKey, ActionState.SUCCESS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        DialogHelper.showToastWithContext((String) context.getText(R.string.conf_room_network_exception), context, false);
                    } else {
                        DialogHelper.showToastWithContext((String) context.getText(R.string.error_request_fail), context, false);
                    }
                }

                ActionListener actionListener = record.listener.get();
                if (actionListener != null) {
                    if (status >= 0) {
                        actionListener.onSuccess(sessionId, actionKey, status, externalData);
                    } else {
                        actionListener.onFail(sessionId, actionKey);
                    }
                }
            }

            @Override
            public void onCancel() {
                ActionListener actionListener = record.listener.get();
                if (actionListener != null) {
                    actionListener.onFail(sessionId, actionKey);
                }
            }
        }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, actionType);
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily and only once.
     */
    private static class InstanceHolder {
        private static OaActionHelper INSTANCE = new OaActionHelper();
    }
}
