package com.sellelor.uc.base.file.util;

/**
 * 文件传输组件的日志接收者(FileTransportFS.setLogger); 组件的日志写在FileTransportFS.getLogPath()下
 */
public interface Logger {
}
