package com.sellelor.uc.event.impl;

import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.call.CallCounter;
import com.sellelor.uc.activity.call.CheckConfTask;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.AudioCallConference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.event.dispatch.MessageEventDispatcher;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.JID;

public class AudioChatManager
{
    private static String TAG = "AudioChatImpl";

    private static class SingletonHolder
    {
        private static final AudioChatManager INSTANCE = new AudioChatManager();
    }
    
    public static AudioChatManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    private static MessageEventDispatcher dispatcher = new MessageEventDispatcher();

    public MessageEventDispatcher getDispatcher()
    {
        return dispatcher;
    }

    public static void startAudioChat(int confId)
    {
        new CheckConfTask(new FinishCallback<Object>()
        {
            @Override
            public void onFinish(Object result)
            {
                final CallCounter counter = (CallCounter)result;
                final AudioCallConference conference = new AudioCallConference();
                conference.tempConferenceId = (int)counter.lastCallTime;

                    new AsyncTask<Object, Integer, ReturnMessage>()
                    {
                        @Override
                        protected ReturnMessage doInBackground(Object... IDs)
                        {
                            return checkConference(IDs);
                        }

                        @Override
                        protected void onPostExecute(ReturnMessage result)
                        {
                            handleCheckResult(result);
                        }

                        protected ReturnMessage checkConference(Object... IDs)
                        {
                            return ServerApi.getInstance().checkConferenceInvalid(conference);
                        }

                        protected void handleCheckResult(ReturnMessage result)
                        {
                            super.onPostExecute(result);
                            if (result.isSuccess() && result.body != null)
                            {
                                int isValid = (Integer)result.body;
                                if (isValid == 0)
                                {
                                    LogUtil.error(TAG, "invalid conf");
                                    return;
                                }
                                AudioInviteContent content = new AudioInviteContent(String.valueOf(counter.lastCallTime),
                                        0, "");
                                Message message = new Message();
                                JID sender = new JID(counter.missedCount, MyApplication.getInstance().getCurSiteId(), 0);
                                message.from = sender;
                                JID receiver = new JID(counter.dialedCount, MyApplication.getInstance().getCurSiteId(),
                                        0);
                                message.to = receiver;
                                message.content = content;
                                message.protocolType = (byte)counter.receivedCount;
                                // a 1:1 invite sent by the current user is not dispatched
                                if (message.protocolType == AudioChatMessageType.DefaultType.getValue())
                                {
                                    if (message.from.userID == MyApplication.getInstance().getAppUserId())
                                    {
                                        LogUtil.debug(TAG, "1:1 from myself return");
                                        return;
                                    }
                                }
                                dispatcher.onAudioChatInvitationReceived(message);
                            }
                            else
                            {
                                LogUtil.error(TAG, "Check conf failed");
                            }
                        }
                    }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, confId);
    }
}
