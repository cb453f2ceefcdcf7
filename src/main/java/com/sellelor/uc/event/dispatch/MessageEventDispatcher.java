package com.sellelor.uc.event.dispatch;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.event.MessageEventListener;

import java.util.ArrayList;

/**
 * Forwards every event on the main thread handler to all registered listeners.
 */
public class MessageEventDispatcher implements MessageEventListener
{
    private ArrayList<MessageEventListener> listeners = new ArrayList<MessageEventListener>();

    public void addListener(Object listener)
    {
        if (listener instanceof MessageEventListener)
        {
            if (!listeners.contains(listener))
            {
                listeners.add((MessageEventListener) listener);
            }
        }
    }

    public void removeListener(Object listener)
    {
        if (listener instanceof MessageEventListener)
        {
            listeners.remove(listener);
        }
    }

    @Override
    public void onAudioChatInvitationReceived(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : new ArrayList<MessageEventListener>(listeners))
                {
                    listener.onAudioChatInvitationReceived(message);
                }
            }
        });
    }

    @Override
    public void onAudioChatAccepted(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : new ArrayList<MessageEventListener>(listeners))
                {
                    listener.onAudioChatAccepted(message);
                }
            }
        });
    }

    @Override
    public void onAudioChatRejected(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : new ArrayList<MessageEventListener>(listeners))
                {
                    listener.onAudioChatRejected(message);
                }
            }
        });
    }

    @Override
    public void onAudioChatLeft(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : new ArrayList<MessageEventListener>(listeners))
                {
                    listener.onAudioChatLeft(message);
                }
            }
        });
    }

    @Override
    public void onAudioChatStatusChanged(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : new ArrayList<MessageEventListener>(listeners))
                {
                    listener.onAudioChatStatusChanged(message);
                }
            }
        });
    }

    @Override
    public void onAudioChatCancelCall(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : new ArrayList<MessageEventListener>(listeners))
                {
                    listener.onAudioChatCancelCall(message);
                }
            }
        });
    }

    @Override
    public void onAudioChatRecentCall(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : new ArrayList<MessageEventListener>(listeners))
                {
                    listener.onAudioChatRecentCall(message);
                }
            }
        });
    }

    @Override
    public void onAudioChatParticipantsAdded(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : new ArrayList<MessageEventListener>(listeners))
                {
                    listener.onAudioChatParticipantsAdded(message);
                }
            }
        });
    }
}
