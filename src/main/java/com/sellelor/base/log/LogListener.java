package com.sellelor.base.log;

/** 自定义log输出 */
public interface LogListener {

    /**
     * 日志输出回调，也可以自行处理写文件
     * 
     * @param tag example: LOGCAT
     * @param text 日志内容
     */
    public void onLog(String tag, String text);

}
