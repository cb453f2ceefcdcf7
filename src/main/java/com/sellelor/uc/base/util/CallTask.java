package com.sellelor.uc.base.util;

/**
 * A Runnable that carries its arguments: run() hands them to onCall, which subclasses override
 * (some override process or execute instead; onCall passes on to process, process to execute).
 */
public class CallTask<T> implements Runnable
{
    private final T[] args;

    @SafeVarargs
    public CallTask(T... args)
    {
        this.args = args;
    }

    public T[] getArgs()
    {
        return args;
    }

    @Override
    public void run()
    {
        onCall(args);
    }

    @SuppressWarnings("unchecked")
    public void onCall(T... args)
    {
        process(args);
    }

    @SuppressWarnings("unchecked")
    public void process(T... args)
    {
        execute(args);
    }

    @SuppressWarnings("unchecked")
    public void execute(T... args)
    {
        runTask(args);
    }

    @SuppressWarnings("unchecked")
    public void runTask(T... args)
    {
    }
}
