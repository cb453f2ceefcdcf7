/*
 * Runnable that hands the varargs given at construction to the subclass's run(T...), then posts
 * the optional follow-up through TimerUtil.execute.
 */
package com.sellelor.uc.base.util;

/**
 * UCTask
 * 
 */
public abstract class UCTask<T> implements Runnable
{
    private final static String TAG = "UCTask";
    
    private T[] params;
    
    private Runnable uiTask;
    
    public UCTask(T... params)
    {
        this.params = params;
    }
    
    public UCTask(Runnable uiTask, T... params)
    {
        this(params);
        this.uiTask = uiTask;
    }
    
    @Override
    public final void run()
    {
        run(params);
        // If run(T...) throws, the follow-up is not posted.
        if (null != uiTask)
        {
            TimerUtil.execute(uiTask);
        }
    }
    
    public abstract void run(T... params);
}
