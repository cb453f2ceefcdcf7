/*
 * Integer error codes that the channel classes return from their send methods or pass to the
 * native error callback. The interface is package-private, so only classes in this package can use
 * it.
 */
package com.sellelor.uc.base.channel;

interface ErrorCode {
    public static final int SOCKET_READ_ZERO=10000;//读取返回值为0
    public static final int SOCKET_READ_ERROR=10001;//读取返回值为-1
    public static final int SOCKET_WRITE_ZERO=10002;//写入返回值为0
    public static final int SOCKET_WRITE_ERROR=10003;//写入返回值为-1
    public static final int SOCKET_DISCONNECT_ERROR=10004;
    public static final int SOCKET_CONNECT_ERROR=10005;
    public static final int SOCKET_SEND_ERROR=10006;
    public static final int SOCKET_RECV_ERROR=10007;
    public static final int SOCKET_EXIT_ERROR=10008;
    public static final int SOCKET_OTHER_ERROR=10009;
    
    /**
     * These small codes sit apart from the 100xx range. SOCKET_RETRY is what sendRequestDs returns
     * for any status other than 200.
     */
    public static final int SOCKET_INTERRUPTED=4;//被中断
    public static final int SOCKET_IOEXCEPTION=5;//I/O错误
    public static final int SOCKET_FILEDESCRIPTOR_INVALID=9;//错误的描述符
    public static final int SOCKET_NO_MEMORY=12;//没有足够空间
    public static final int SOCKET_RETRY=11;//需要重试
}
