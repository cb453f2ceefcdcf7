/*
 * Holds one upload: the target stream, the bytes, the length to write and the channel handle for
 * error reports. write sends the bytes once and flushes. It reports failures through
 * ResponseReceiver.onErrorCallBack instead of throwing.
 */
package com.sellelor.uc.base.channel;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;

class UsPacket {
    private static final String TAG = "UsPacket";
    public BufferedOutputStream os;
    public byte[] data;
    public int dataLen;
    public long channel;

    public UsPacket(BufferedOutputStream os, byte[] data, int dataLen, long channel) {
        // Only data is checked here. A null os is accepted and reported when write runs.
        if (null == data) {
            throw new NullPointerException("data can't be null");
        }
        this.os = os;
        this.data = data;
        this.dataLen = dataLen;
        this.channel = channel;
    }

    public void write() {
        if (null == os) {
            LogUtil.e(TAG, "run->UsPacket.os stream is null");
            ResponseReceiver.onErrorCallBack(ErrorCode.SOCKET_WRITE_ERROR, "UsPacket.osstream is null", channel);
            return;
        }
        try {
            // An out-of-range length means the whole array. For example, with 10 bytes, dataLen 4
            // writes 4, while 0, -1 or 20 write all 10.
            dataLen = dataLen > 0 && (dataLen <= data.length) ? dataLen : data.length;
            os.write(data, 0, dataLen);
            // Flushing pushes the bytes to the connection now, since the buffered stream could
            // otherwise hold them back.
            os.flush();
            LogUtil.d(TAG, "write->write data success, len = %d", dataLen);
            LogUtil.i(TAG, "write->write data: %s", StringUtil.bytesToHexString(data));
        } catch (IOException e) {
            LogUtil.e(TAG, "write->io exception: %s", e.getLocalizedMessage());
            ResponseReceiver.onErrorCallBack(ErrorCode.SOCKET_IOEXCEPTION, e.getMessage(), channel);
        } catch (Exception e) {
            LogUtil.e(TAG, "write->exception: %s", e.getLocalizedMessage());
            ResponseReceiver.onErrorCallBack(ErrorCode.SOCKET_OTHER_ERROR, e.getMessage(), channel);
        } finally {
            // Fields are cleared after every attempt, so a second write call finds os null and
            // reports SOCKET_WRITE_ERROR.
            this.os = null;
            this.data = null;
        }
    }
}
