/*
 * Turns job status messages posted to an Android Handler into calls on overridable hook methods,
 * chosen by the message code. Subclasses override start, succeed, failed and progress. JOB_ERROR
 * reduces its payload to a message string before calling failed, so failed can receive either a
 * raw object or an error text. After the switch, every message, known code or not, is also handed
 * to otherHandleMessage.
 */
package com.sellelor.uc.base.log;

import android.os.Handler;
import android.os.Message;

/**
 * @ClassName: JobHandler
 * @Description: Job handler based on Handler.
 */
public class JobHandler extends Handler
{
    private static final String TAG = JobHandler.class.getSimpleName();

    /**
     * 任务开始
     **/
    public static final int JOB_START = 0;

    /**
     * 任务出错:准备数据出错
     **/
    public static final int JOB_ERROR = 1;

    /**
     * 任务执行成功
     **/
    public static final int JOB_SUCCEED = 2;

    /**
     * 任务执行进度
     **/
    public static final int JOB_PROGRESS = 3;

    /**
     * 任务执行失败
     **/
    public static final int JOB_FAILED = 4;

    protected void start(Object obj)
    {
        // 子类实现该方法
    }

    protected void succeed(Object obj)
    {
        // 子类实现该方法
    }

    protected void failed(Object obj)
    {
        // 子类实现该方法
    }

    protected void progress(Object obj)
    {
        // 子类实现该方法
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case JOB_START:
            {
                start(msg.obj);
            }
                break;
            case JOB_ERROR:
            {
                Exception hintError;
                // The instanceof test already rejects null, so a missing or non-Exception payload
                // falls back to the generic "JOB_ERROR" text.
                if (msg.obj != null && msg.obj instanceof Exception)
                {
                    hintError = ((Exception) msg.obj);
                }
                else
                {
                    hintError = new Exception("JOB_ERROR");
                }
                // failed receives the message String, not the Exception; overrides must expect
                // both this and the raw objects sent with JOB_FAILED.
                failed(hintError.getMessage());
                LogUtil.d(TAG, "JOB_ERROR error=" + hintError.getMessage());
            }
                break;
            case JOB_SUCCEED:
            {
                succeed(msg.obj);
            }
                break;
            case JOB_PROGRESS:
            {
                progress(msg.obj);
            }
                break;
            case JOB_FAILED:
            {
                failed(msg.obj);
            }
                break;
            default:
                break;
        }
        // Runs after the hook for every code, including unknown ones, so subclasses can add codes
        // without touching the switch.
        otherHandleMessage(msg);
    }

    public void sendProgressMsg(int progress)
    {
        Message progressMsg = obtainMessage(JOB_PROGRESS);
        // The int is boxed to an Integer, which progress receives as its Object argument.
        progressMsg.obj = progress;
        sendMessage(progressMsg);
    }

    /** 子类根据需要可以实现这个方法处理自己的消息 **/
    protected void otherHandleMessage(Message msg)
    {

    }
}
