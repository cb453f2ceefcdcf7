/*
 * Wraps HttpURLConnection so a native caller, identified by a long channel handle, gets an upload
 * path (the Us methods) and a download path (the Ds methods). For upload, sendRequestUs opens a
 * connection with output enabled, and writeDataUs queues the bytes on a thread pool through
 * RequestSender, so a 0 result means queued, not written. For download, sendRequestDs connects and
 * passes status and headers to native code through ResponseReceiver.readResponse. On 200 it starts
 * a DsTask thread that pushes body bytes through onDataCallBack. Both paths share the one tunnel
 * field, so a send on one path replaces the other's connection.
 */
package com.sellelor.uc.base.channel;

import com.sellelor.uc.base.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class HttpChannel{
    private static final String TAG="HttpChannel";
    /**
     * This handle is passed unchanged into every packet, reader thread and native callback, so
     * events reach the right native channel.
     */
    private long channel;
    private Map<String, String> options;
    /**
     * Holds the current connection. Each sendRequestUs or sendRequestDs call replaces it, and
     * either disconnect method sets it to null.
     */
    private HttpURLConnection tunnel;
    private ResponseReceiver.DsTask dsTask;
    /**
     * Created from the tunnel's output stream on the first writeDataUs, then reused until
     * disconnectUs sets it back to null.
     */
    private BufferedOutputStream usStream;
    private InputStream dsStream;
    private String host;
    private int port;
    private NetConnectProtocolType protocol;
    
    /**
     * protocol is an int code mapped by NetConnectProtocolType.valueOf. An unknown code becomes
     * HTTP, e.g. 7 maps to HTTP.
     */
    public HttpChannel(int protocol, long channel){
        this.protocol=NetConnectProtocolType.valueOf(protocol);
        this.channel=channel;
    }
    
    public void init(){
        LogUtil.d(TAG, "init");
    }  
    
    @SuppressWarnings("unused")
    public void setConfigOption(Map<String, String> options) { 
        this.options=options;
        LogUtil.d(TAG, "setConfigOption");
    }
    
    @SuppressWarnings("unused")
    public boolean connectUs(String szHost,int nPort){
        LogUtil.i(TAG, "connectUs->szHost = %s, nPort = %d", szHost, nPort);
        this.host=szHost;
        this.port=nPort;
        return true;
    }
    
    /**
     * 发送请求
     * 
     * @param requestUrl
     *            请求URL
     * @param methodType
     *            请求方式（GET、POST）
     * @param headers
     *            请求头信息
     * @param data
     *            请求数据
     * @param dataLen
     *            请求数据长度
     * @param timeOut
     *            超时时间
     * @return 错误码，0表示成功
     */
    @SuppressWarnings("unused")
    public int sendRequestUs(String requestUrl, int methodType, Map<String, String> headers, byte[] data, int dataLen, int timeOut){
        LogUtil.i(TAG, "sendRequestUs->requestUrl = %s, method = %d, timeOut = %d", requestUrl, methodType, timeOut);
        int result;
        try{
            URL url = new URL(requestUrl);
            tunnel = (HttpURLConnection) url.openConnection();
            // Method codes other than 0 and 1 fall back to GET in HttpMethod.valueOf.
            tunnel.setRequestMethod(HttpMethod.valueOf(methodType).getMethod());// 设置请求方式
            tunnel.setConnectTimeout(timeOut);// 设置超时时间
            tunnel.setUseCaches(false);
            tunnel.setDoInput(true);
            tunnel.setDoOutput(true);
            tunnel.setFixedLengthStreamingMode(1024 * 1024);// 设置上传时使用流的方式
            // Caller headers are added after the fixed settings. A null headers map is logged and
            // skipped by setConnectParams.
            RequestSender.setConnectParams(tunnel, headers);
            
            // The result here is whatever writeDataUs returns: 0 when the data was queued, -1 for
            // null or empty data, or an error code if the output stream could not be opened.
            result=writeDataUs(data, dataLen);
            
            LogUtil.d(TAG, "sendRequestUs->send requestUs successful");
        }catch(MalformedURLException e1) {
            LogUtil.e(TAG, "sendRequestUs->exception: %s", e1.getMessage());
            result= ErrorCode.SOCKET_CONNECT_ERROR;
        }catch(IOException e2){
            LogUtil.e(TAG, "sendRequestUs->exception: %s", e2.getMessage());
            result= ErrorCode.SOCKET_IOEXCEPTION;
        }catch(Exception e){
            LogUtil.e(TAG, "sendRequestUs->exception: %s", e.getMessage());
            result= ErrorCode.SOCKET_OTHER_ERROR;
        }
        return result;
    }
    
    
    /**
     * If usStream is still null, this needs a tunnel from an earlier sendRequestUs. With no
     * tunnel, the resulting NullPointerException is caught below and SOCKET_OTHER_ERROR is
     * returned.
     */
    public int writeDataUs(byte[] data, int dataLen){
        LogUtil.d(TAG, "writeDataUs->data = %d", dataLen);
        int state;
        try{
            if(null==usStream){
                // For an upload, getOutputStream is where HttpURLConnection actually connects, so
                // connection failures surface here as IOException.
                usStream=new BufferedOutputStream(tunnel.getOutputStream());
            }
            // Only data is checked here. UsPacket.write clamps dataLen later: e.g. dataLen 0 with
            // a 10-byte array writes all 10 bytes.
            if(null != data && data.length>0){
                // The write runs later on a pool thread, so this method does not wait for it.
                // Write failures arrive through onErrorCallBack, not through the return value.
                RequestSender.sendData(new UsPacket(usStream, data, dataLen, channel));
                state=0;
            }else{
                LogUtil.w(TAG, "writeData->data is null or empty, data = %s", data);
                state=-1;
            }
        }catch(IOException e){
            LogUtil.e(TAG, "writeDataUs->io exception: %s", e.getMessage());
            state=ErrorCode.SOCKET_IOEXCEPTION;
        }catch(Exception e){
            LogUtil.e(TAG, "writeDataUs->exception: ", e);
            state= ErrorCode.SOCKET_OTHER_ERROR;
        }
        return state;
    }
    
    private void testInputStream(){
        try{
            tunnel.getInputStream();
        }catch(IOException e){
            e.printStackTrace();
        }
        
    }
    
    /**
     * Closing the buffered stream flushes it and closes the connection's output stream before
     * disconnect. Close failures are ignored so the connection is still released.
     */
    public void disconnectUs(){
        LogUtil.d(TAG, "disconnectUs");
            if(usStream!=null ){
                try{
                    usStream.close();
                }catch(Exception e){
                    
                }
                usStream=null;
            }
            if(tunnel!=null){
                tunnel.disconnect();
                tunnel=null;
            }
          System.gc();
    }
    
    @SuppressWarnings("unused")
    public boolean connectDs(String szHost,int nPort){
        LogUtil.i(TAG, "connectUs->szHost = %s, nPort = %d", szHost, nPort);
        this.host=szHost;
        this.port=nPort;
        return true;
    }
    
    /**
     * 类型为HTTP和HTTPS需要获取返回数据
     * 
     * @param requestUrl
     * @param methodType
     * @param headers
     * @param timeOut
     * @return 错误码，0表示成功
     */
    @SuppressWarnings("unused")
    public int sendRequestDs(String requestUrl, int methodType, Map<String, String> headers, int timeOut){
        LogUtil.i(TAG, "sendRequestDs->requestUrl = %s, method = %d, timeOut = %d", requestUrl, methodType, timeOut);
        int errCode;
        try{
            URL url = new URL(requestUrl);
            tunnel = (HttpURLConnection) url.openConnection();
            tunnel.setRequestMethod(HttpMethod.valueOf(methodType).getMethod());// 设置请求方式
            tunnel.setConnectTimeout(timeOut);// 设置超时时间
            // The read timeout is fixed at 20000 ms, while timeOut bounds only the connect. It
            // limits how long readResponse waits for the status line.
            tunnel.setReadTimeout(20000);
            tunnel.setUseCaches(false);
            // 可以把实例设置为一个可以读取返回数据的实例了
            tunnel.setDoInput(true);
            RequestSender.setConnectParams(tunnel, headers);
            tunnel.connect();
            /*接下来就是读取返回的数据了*/
            int code=ResponseReceiver.readResponse(tunnel, channel);
            // Only exactly 200 starts the body reader. For example, 206 or 304 returns
            // SOCKET_RETRY and leaves the tunnel open for a later disconnectDs.
            if(code==HTTPStatus.HTTP_OK){
                startReadDsStream();
                LogUtil.d(TAG, "sendRequestDs->send requestDs successful");
                errCode=0;
            }else{
                errCode=ErrorCode.SOCKET_RETRY;
            }
        }catch(MalformedURLException e1) {
            LogUtil.e(TAG, "sendRequestDs->exception: %s", e1.getMessage());
            errCode= ErrorCode.SOCKET_CONNECT_ERROR;
        }catch(IOException e2){
            LogUtil.e(TAG, "sendRequestDs->exception: %s", e2.getMessage());
            errCode= ErrorCode.SOCKET_IOEXCEPTION;
        }catch(Exception e){
            LogUtil.e(TAG, "sendRequestDs->exception: %s", e.getMessage());
            errCode= ErrorCode.SOCKET_OTHER_ERROR;
        }
        return errCode;
    }
          
     /**
      * Called only after a 200 response. An IOException from getInputStream propagates to
      * sendRequestDs, which maps it to SOCKET_IOEXCEPTION.
      */
     private void startReadDsStream() throws IOException {
        LogUtil.d(TAG, "startReadDsStream-> read ...");
        
        // A reader that is still running is stopped at its next check; it reads only what is
        // available, so it does not block. Its stream is left open, since closing it would make
        // the old reader report an error on this channel.
        if(null != dsTask && dsTask.isAlive()){
            dsTask.setStopFlag(true);
            dsTask.interrupt();
        }
       
        // The input stream of the current connection is opened on every call.
        dsStream= new BufferedInputStream(tunnel.getInputStream());
        // Each new reader gets this object's channel handle, so body data from successive requests
        // all reaches the same native channel.
        dsTask=new ResponseReceiver.DsTask(dsStream,channel);
        dsTask.start();
    }
   
    /**
     * 发送数据,类型为TCP和UDP需要获取返回数据
     * @param data
     * @param dataLen
     * @return
     */
    @SuppressWarnings({"unused" })
    public int writeDataDs(byte[] data, int dataLen){
        LogUtil.w(TAG, "writeDataDs-> dataLen = %d", dataLen);
        return 0;
    }
    
    
    /**
     * The stop flag ends the reader loop at its next check, but this method does not wait for it.
     * The stream is closed right after, so a reader still inside read may report
     * SOCKET_IOEXCEPTION on the channel.
     */
    public void disconnectDs(){
        LogUtil.d(TAG, "disconnectDs");
        if(null != dsTask){
            dsTask.setStopFlag(true);
            dsTask=null;
        }
        if(null != dsStream){
            try{
                dsStream.close();
            }catch(Exception e){
            }
            dsStream=null;
        }
       
        if(null!=tunnel){
            tunnel.disconnect();
            tunnel=null;
        }
        System.gc();
    }
    
    public boolean isConnected(){
        LogUtil.d(TAG, "isConnected->");
        return false;
    }
    
    /**
     * Releases the download side first, then the upload side. Afterwards the object holds no
     * reader, stream or connection.
     */
    public void unInit(){
        if(null != dsTask && dsTask.isAlive()){
            dsTask.interrupt();
            dsTask=null;
        }
        this.disconnectDs();
        this.disconnectUs();
       
        LogUtil.d(TAG, "unInit");
    }
   
}
