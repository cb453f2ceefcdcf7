/*
 * Pool task that performs one packet's write and then drops its packet reference, so a second run
 * only logs an error.
 */
package com.sellelor.uc.base.channel;

import com.sellelor.uc.base.log.LogUtil;

class UsTask implements Runnable {
    private static final String TAG = "UsTask";
    private UsPacket packet;

    public UsTask(UsPacket packet) {
        this.packet = packet;
    }

    @Override
    public void run() {
        if (null != packet) {
            packet.write();
        } else {
            LogUtil.e(TAG, "run->packet is null");
        }
        packet = null;
    }
}
