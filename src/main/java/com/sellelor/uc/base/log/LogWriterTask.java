/*
 * Appends log lines to a file on an AsyncTask background thread, then calls a FinishCallback on
 * the UI thread from onPostExecute. execute must receive three params in this order: the String[]
 * lines, the target File and the FinishCallback.
 */
package com.sellelor.uc.base.log;

import android.os.AsyncTask;
import android.util.Log;

import com.sellelor.uc.activity.FinishCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogWriterTask extends AsyncTask<Object, Void, Void> {
	//要写入的log lines
	private String[] lines;
	
	//要写入的目标日志文件
	private File targetFile;
	
	//写入完成后需要通知的一个监听者
	private FinishCallback listener;

    @Override
    protected Void doInBackground(Object... params) {
        // The listener is assigned before the null check, so onPostExecute still calls it even
        // when nothing is written.
        lines = (String[]) params[0];
        targetFile = (File) params[1];
        listener = (FinishCallback) params[2];
        if(targetFile == null || lines == null) {
            return null;
        }

        // 如果当前日志文件状态不可写的情况，尝试使其变为可写
        if (LogService.isLogFileUnwritable()) {
            LogService.makeLogFileWritable();
        }

        BufferedWriter writer = null;
        try {
            // Passing true opens the file in append mode. Errors are reported only through
            // android.util.Log.
            writer = new BufferedWriter(new FileWriter(targetFile, true), 1024);
            for (String line : lines) {
                writer.write(line);
                writer.newLine();
            }

            writer.flush();
        } catch (IOException e) {
            // 这里不用再进行日志，否则会死循环
            Log.e("LogWriterTask", "save->error saving log", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e("LogWriterTask", "save->error closing log", e);
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        notifyFinish(result);
    }

	/**
	 * 通知结果
	 * @param param
	 */
	protected void notifyFinish(Void param) {
	    if(listener != null) {
	        // Always passes null; the task produces no result value.
	        listener.onFinish(null);
        }
	}
}
