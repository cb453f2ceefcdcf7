/*
 * Sends one audio-conference request (create, join or quit) to the server on a background thread
 * and passes the server's reply to a listener on the main thread. The request type comes in as the
 * first execute argument, and doRequest stores it in requestType. handleResult runs later from
 * onPostExecute and reads requestType to choose the listener callback. Cancelling clears the
 * listener, and a cancelled task returns from handleResult before it reaches the listener.
 */
package com.sellelor.uc.activity.call;

import android.os.AsyncTask;
import android.util.Log;

import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.conf.AudioCallConference;
import com.sellelor.uc.biz.conf.AudioCallConference.AudioCallListener;
import com.sellelor.uc.biz.conf.AudioCallConference.AudioCallRequestType;

public class AudioChatRequestTask extends AsyncTask<AudioCallRequestType, Void, ReturnMessage> {
    AudioCallConference conference;
    AudioCallListener listener;
    AudioCallRequestType requestType;

    public AudioChatRequestTask(AudioCallConference conf, AudioCallListener listener) {
        this.conference = conf;
        this.listener = listener;
    }

    @Override
    protected ReturnMessage doInBackground(AudioCallRequestType... params) {
        return doRequest(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleResult(result);
    }

    protected ReturnMessage doRequest(AudioCallRequestType... params) {
        ReturnMessage result = null;
        // Only the first argument is read, so calling execute with no arguments throws here. The
        // field is set on the worker thread and read afterwards by handleResult on the main
        // thread.
        requestType = params[0];
        switch (requestType) {
            case CREATE:
                result = ServerApi.getInstance().requestCallConference(AudioCallRequestType.CREATE, conference);
                break;
            case JOIN:
                result = ServerApi.getInstance().requestCallConference(AudioCallRequestType.JOIN, conference);
                break;
            case QUIT:
                result = ServerApi.getInstance().requestCallConference(AudioCallRequestType.QUIT, conference);
                break;
            // A type outside the three cases sends no request, and the listener side receives
            // null.
            default:
                break;
        }
        return result;
    }

    protected void handleResult(ReturnMessage result) {
        if (this.isCancelled()) {
            Log.e("AudioChatRequestTask", "cancelled");
            return;
        }
        if (this.listener == null) {
            return;
        }

        switch (requestType) {
            case CREATE:
                this.listener.onSuccess(result);
                break;
            case JOIN:
                this.listener.onFailure(result);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCancelled() {
        // Clearing the listener lets the null check in handleResult stop any later callback.
        listener = null;
        super.onCancelled();
    }
}
