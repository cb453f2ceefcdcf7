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
    public void onEventA(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : listeners)
                {
                    listener.onEventA(message);
                }
            }
        });
    }

    @Override
    public void onEventB(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : listeners)
                {
                    listener.onEventB(message);
                }
            }
        });
    }

    @Override
    public void onEventC(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : listeners)
                {
                    listener.onEventC(message);
                }
            }
        });
    }

    @Override
    public void onEventD(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : listeners)
                {
                    listener.onEventD(message);
                }
            }
        });
    }

    @Override
    public void onEventE(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : listeners)
                {
                    listener.onEventE(message);
                }
            }
        });
    }

    @Override
    public void onEventF(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : listeners)
                {
                    listener.onEventF(message);
                }
            }
        });
    }

    @Override
    public void onEventG(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : listeners)
                {
                    listener.onEventG(message);
                }
            }
        });
    }

    @Override
    public void onEventH(final Message message)
    {
        MyApplication.getInstance().getHandler().post(new Runnable()
        {
            public void run()
            {
                for (final MessageEventListener listener : listeners)
                {
                    listener.onEventH(message);
                }
            }
        });
    }
}
