/*
 * Keeps the app's two-way channel with the UCAS server over HTTPS. A receive thread holds a long
 * GET stream open, reads one JSON message per line, inflates data payloads and hands them to
 * MessageDispatcher, retrying with growing waits when the connection fails. A delivery thread
 * drains packets queued by sendMsg in batches of up to five, compresses them, POSTs them and turns
 * the JSON reply into acks handled by AckProcessTask. The two task objects live in static fields
 * guarded by stateLock, and every state change goes through updateChannelState, which broadcasts
 * changes and starts presence, pull and reconnect work. startUCAC must run before sendMsg can
 * queue anything, releaseUCAC stops both threads, and notifyReconnect cuts short a pending retry
 * wait.
 */
package com.sellelor.uc.mq;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.StatReporter;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.conf.LocationCache;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.LoginManager;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.event.impl.AudioChatManager;
import com.sellelor.uc.mq.builder.UcasRequestSender;
import com.sellelor.uc.mq.handler.MessageDispatcher;
import com.sellelor.uc.service.NotifyService;
import com.sellelor.uc.thrift.PresenceType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class UcacClient {

    /**
     * TAG is also the monitor for updateChannelState, so all state changes are serialized on this
     * one string object.
     */
    private static final String TAG = "UCACClient";
    /**
     * Guards recvTask and deliverTask so that start, release and reconnect calls from different
     * threads see and replace the pair together.
     */
    private static Lock stateLock = new ReentrantLock();

    /**
     * The current receive task; null after releaseUCAC, and replaced by startUCAC only once it has
     * stopped.
     */
    private static MessageRecvTask recvTask = null;
    /**
     * The current delivery task; sendMsg reads it once into a local so that a concurrent release
     * cannot null it between the check and the push.
     */
    private static MessageDeliverTask deliverTask = null;
    /**
     * Holds STATE_NONE, STATE_CONNECTING or STATE_CONNECTED; read without locking through
     * getChannelState and written only inside updateChannelState.
     */
    private static volatile int channelState = 0;
    /**
     * Offline start time taken from SessionMgr when the channel drops; a value above zero makes
     * the next connect act as a reconnect, until resetDisconnectTime sets it back to 0.
     */
    private static volatile long disconnectTime;
    /**
     * Wall-clock milliseconds of the latest switch to STATE_CONNECTED.
     */
    private static volatile long connectedTime;

    /**
     * A task is started only when none exists or the old one has stopped, so repeated calls don't
     * spawn extra threads; each task runs on its own new plain Thread.
     */
    public static void startUCAC() {
        LogUtil.info(TAG, "startUCAC->start");
        stateLock.lock();
        if (recvTask == null || recvTask.isStopped()) {
            recvTask = new MessageRecvTask();
            new Thread(recvTask).start();
            LogUtil.info(TAG, "startUCAC->start recv task");
        } else {
            // A running receive task may be partway through its retry budget; resetting the
            // counter gives it a fresh set of attempts without opening a second stream.
            recvTask.resetRetry();
        }

        if (deliverTask == null || deliverTask.isStopped()) {
            deliverTask = new MessageDeliverTask();
            new Thread(deliverTask).start();
            LogUtil.info(TAG, "startUCAC->start deliver task");
        }
        stateLock.unlock();

        LogUtil.info(TAG, "startUCAC->end");
    }

    public static void releaseUCAC() {
        LogUtil.info(TAG, "releaseUCAC->start");
        // State goes to STATE_NONE before the tasks are stopped, which runs the disconnect side
        // effects of updateChannelState; once a task is marked stopped its own updateState calls
        // are skipped, so later transitions from a finishing thread are dropped.
        UcacClient.updateChannelState(STATE_NONE);
        stateLock.lock();
        if (recvTask != null) {
            recvTask.stop();
            // Nulling the field makes sendMsg fail fast with -1 and lets a later startUCAC create
            // fresh tasks.
            recvTask = null;
        }

        if (deliverTask != null) {
            deliverTask.stop();
            deliverTask = null;
        }
        stateLock.unlock();
        LogUtil.info(TAG, "releaseUCAC->end");
    }

    /**
     * 网络恢复时调用: 接收任务正在等待重试时立即重试
     */
    public static void notifyReconnect() {
        // Only a live receive task is woken; if it is streaming rather than sleeping in its retry
        // wait, the notify finds no waiter and has no effect.
        stateLock.lock();
        if (recvTask != null && !recvTask.isStopped()) {
            recvTask.wakeUp();
        }
        stateLock.unlock();
    }

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    public static int getChannelState() {
        return channelState;
    }

    /**
     * The connState broadcast goes out only when the value actually changes, but the connected and
     * disconnected side effects below run on every call with that state, even when it was already
     * set.
     */
    public static void updateChannelState(int state) {
        synchronized (TAG) {
            int lastState = channelState;
            channelState = state;

            LogUtil.info(TAG, "updateChannelState->current ucas connection state: %d", state);
            if (lastState != channelState) {
                Intent intent = new Intent("com.sellelor.uc.action.connState");
                BroadcastUtil.sendBroadcast(intent);
            }

            Context ctx = MyApplication.getInstance().getApplicationContext();
            // On connect the client announces Online presence, requests an auto pull, restarts the
            // ThreadUtil task, stamps connectedTime, drops expired conferences and starts audio
            // chat for the app user.
            if (channelState == STATE_CONNECTED) {
                //发送在线
                com.sellelor.uc.mq.builder.MessageSender.sendStatusMessage(PresenceType.Online, "");

                //发送自动拉取
                UcasRequestSender.sendAutoPull();
                ThreadUtil.cancelTask(ctx);
                ThreadUtil.startTask(ctx);
                connectedTime = System.currentTimeMillis();
                ConferenceManager2.getInstance().cleanExpiredConfs();
                AudioChatManager.startAudioChat(MyApplication.getInstance().getAppUserId());
                // A recorded disconnect time marks this as a reconnect, so cached locations are
                // cleared, a second auto pull is sent and a ucasReconnect broadcast goes out;
                // disconnectTime is not cleared here, so every later connect takes this path too
                // until resetDisconnectTime runs.
                if (disconnectTime > 0) {
                    LocationCache.getInstance().clearLocations();
                    com.sellelor.uc.mq.builder.UcasRequestSender.sendAutoPull();
                    Intent reconnIntent = new Intent("com.sellelor.uc.action.ucasReconnect");
                    BroadcastUtil.sendBroadcast(reconnIntent);
                }
            } else if (channelState == STATE_NONE) {
                // The offline start time comes from SessionMgr rather than the current clock; if
                // that returns 0, the next connect is not treated as a reconnect.
                disconnectTime = SessionMgr.getInstance().getOfflineStartTime();
                ThreadUtil.cancelTask(ctx);
                ThreadUtil.startTask(ctx);
            }
        }
    }

    public static long getConnectedTime() {
        return connectedTime;
    }

    public static void resetDisconnectTime() {
        disconnectTime = 0;
    }

    /**
     * Returns 1 when the packet is queued and -1 when no live delivery task exists. On -1, a
     * message still waiting for its ack gets that ack resolved at once through handleSendAck, so
     * it doesn't stay pending.
     */
    public static int sendMsg(byte[] data, int packetLen, int msgId) {
        MessageDeliverTask task = deliverTask;
        if (task == null || task.isStopped()) {
            // The ack key packs the app user id into the upper 32 bits and msgId into the lower:
            // user 5 with msgId 7 gives 0x0000000500000007.
            long id = (((long) (MyApplication.getInstance().getAppUserId())) << 32) | msgId;
            if (MessageSender.isWaitingForAck(id)) {
                LogUtil.warn(TAG, "sendMsg->ucas not connected, send failure, msgId = %d", msgId);
                MessageSender.handleSendAck(id);
            }
            return -1;
        }

        // packetLen is passed on, but the batching in popDeliverData frames each packet by
        // data.length.
        task.pushDeliverData(data, packetLen, msgId);

        return 1;
    }

    /**
     * Either list may be null; nothing is done only when both are. Ack handling runs on the common
     * pool so that the delivery thread can go straight back to its queue.
     */
    public static void sendCallBack(List<MessageAck> successList, List<MessageAck> failList) {
        if (successList == null && failList == null) {
            return;
        }
        int successCount = 0;
        if (successList != null) {
            successCount = successList.size();
        }

        int failCount = 0;
        if (failList != null) {
            failCount = failList.size();
        }
        LogUtil.info(TAG, "sendCallBack->receive successList->count = %d, failList->count = %d", successCount, failCount);
        AckProcessTask s = new AckProcessTask(successList, failList);
        ThreadPools.executeAsyncTask(s, ThreadPools.COMMON_THREAD_POOL);
    }

    public static void onConnectResult(Context ctx, boolean success, int what, int status) {
        // Only the success flag decides the outcome; what and status are not read here.
        if (success) {
            NotifyService.start(ctx);
        } else {
            //清除recv和deliver queue
            releaseUCAC();
        }
    }

    /**
     * Owns the downstream HTTPS stream: it connects, reads newline-delimited JSON messages, and
     * after failures retries with a growing wait before giving up.
     */
    static class MessageRecvTask implements Runnable {
        /**
         * Set by stop or when run ends. It is checked at each loop turn and between received
         * lines, not while readLine is blocked, so a blocked thread sees it only after the next
         * line or the 80-second read timeout.
         */
        private volatile boolean stopped = false;
        /**
         * Failed connect attempts since the last success; volatile because startUCAC resets it
         * from another thread.
         */
        private volatile int retryCount = 0;
        /**
         * Monitor for the retry sleep; wakeUp notifies it to cut the sleep short.
         */
        private final Object waitLock = new Object();
        /**
         * Set by openConnection on success, read by receiveMessage, and nulled whenever a
         * connection is closed.
         */
        private HttpsURLConnection connection;

        public void stop() {
            this.stopped = true;
            // Ending a retry sleep early lets the loop see the flag and exit without waiting out
            // the delay.
            wakeUp();
        }

        public boolean isStopped() {
            return this.stopped;
        }

        public void resetRetry() {
            this.retryCount = 0;
        }

        /**
         * connect returns 0 when the stream opened, 7 with no network, 9 with no valid login and
         * 16 on failure; 7 and 16 both take the retry path. retryWaitTime starts at 3000 and grows
         * by 1000, so failures wait 3, 4, 5 and 6 seconds; after the fourth wait retryCount is 4,
         * above maxRetries of 3, so the task sets STATE_NONE and ends after four failed attempts
         * in a row.
         */
        @Override
        public void run() {
            int retryWaitTime = 3000;
            int maxRetries = 3;

            while (!this.stopped) {

                //update state for ucac is connecting
                updateState(STATE_CONNECTING);

                // A partial wake lock keeps the CPU running through connect. Every branch below
                // releases it, and on success it is released before streaming, so it is not held
                // for the life of the connection.
                PowerManager pm = (PowerManager) (MyApplication.getInstance().getSystemService(Context.POWER_SERVICE));
                PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                lock.acquire();

                LogUtil.info(TAG, "MessageRecvTask->connecting, curRetry = %d", retryCount);
                int ret = connect();
                if (ret == 0) {
                    lock.release();
                    LogUtil.info(TAG, "MessageRecvTask->connect success, curRetry = %d", retryCount);
                    retryCount = 0;
                    updateState(STATE_CONNECTED);
                    // Blocks for the life of the stream; a return means the connection ended, so
                    // the state drops to NONE and the loop reconnects at once with the base wait
                    // restored.
                    receiveMessage();
                    //update state from ucac is connected to disconnected
                    updateState(STATE_NONE);
                    retryWaitTime = 3000;
                } else if (ret == 9) {
                    // no valid login: stop the task
                    lock.release();
                    updateState(STATE_NONE);
                    // Without a login, retrying can't succeed, so the session-timeout flow takes
                    // over and the task ends.
                    LoginManager.getInstance().processSessionTimeout();
                    break;
                } else {
                    // A failed connect during login reports the ucasfailed event once and clears
                    // the flag, so later retries don't report it again.
                    if (LoginActivity.loginInProgress) {
                        LoginActivity.loginInProgress = false;
                        StatReporter.reportEvent(MyApplication.getInstance(), "login", "ucasfailed", "true");
                    }

                    // Sleeps up to retryWaitTime, and notifyReconnect or stop can wake it early.
                    // An exception from the wait is logged and the attempt is still counted.
                    synchronized (this.waitLock) {
                        try {
                            this.waitLock.wait(retryWaitTime);
                        } catch (Exception e) {
                            LogUtil.info(TAG, "MessageRecvTask startUCAC->interrupt exception when ucac wait for net connect: %s",
                                    e.getMessage());
                        }
                    }

                    ++this.retryCount;
                    retryWaitTime += 1000;
                    if (this.retryCount > maxRetries) {
                        lock.release();
                        //update state for ucac is disconnected
                        updateState(STATE_NONE);
                        break;
                    }
                    lock.release();
                }
            }

            // Marks the task stopped on every way out of the loop, which is what lets startUCAC
            // know it must build a new one.
            this.stopped = true;
        }

        /**
         * Object.notify requires holding the same monitor the waiter uses; a notify sent while no
         * thread waits is not kept.
         */
        private void wakeUp() {
            synchronized (this.waitLock) {
                try {
                    this.waitLock.notify();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Skipped after stop so that a task being released doesn't report states over the
         * STATE_NONE set by releaseUCAC.
         */
        private void updateState(int state) {
            if (!this.isStopped()) {
                UcacClient.updateChannelState(state);
            }
        }

        /**
         * Network and login are checked before any socket work. The backup address is tried only
         * when the primary fails with an unknown host, an SSL error, a refused connection or a
         * connect timeout; a non-200 reply from the primary gives 16 without trying the backup.
         */
        private int connect() {
            Context ctx = MyApplication.getInstance().getApplicationContext();
            if (!NetworkUtil.isNetworkAvailable(ctx)) {
                LogUtil.info(TAG, "MessageRecvTask->network not available, cancel connect task");
                // network unavailable
                return 7;
            }

            UserInfo user = MyApplication.getInstance().getCurrentUser();
            // A null user and a user whose isRegistered() is true both give 9, which run treats as
            // a session timeout.
            if (user == null || user.isRegistered()) {
                LogUtil.error(TAG, "init->not login user info exist");
                // no valid login
                return 9;
            }

            try {
                Uri uri = Uri.parse(user.ucasAddress);
                if (openConnection(user, uri)) {
                    return 0;
                }
            } catch (UnknownHostException | SSLException | ConnectException | ConnectTimeoutException e) {
                LogUtil.error(TAG, "MessageRecvTask->openConnection error: %s", e.getMessage());

                try {
                    if (!TextUtils.isEmpty(user.ucasBackupUrl)) {
                        Uri uri = Uri.parse(user.ucasBackupUrl);
                        if (openConnection(user, uri)) {
                            return 0;
                        }
                    }
                } catch (Exception e1) {
                    LogUtil.error(TAG, "MessageRecvTask->openConnection error: %s", e1.getMessage());
                }

                // A half-open connection left by a failed backup attempt is closed before failure
                // is reported.
                if (this.connection != null) {
                    this.connection.disconnect();
                    this.connection = null;
                }
            } catch (Exception e) {
                // Other errors, including a URL whose connection is not an HttpsURLConnection,
                // land here and give 16 with no backup attempt.
                LogUtil.error(TAG, "MessageRecvTask->openConnection error: %s", e.getMessage());
                if (this.connection != null) {
                    this.connection.disconnect();
                    this.connection = null;
                }
            }
            // connection failed
            return 16;
        }

        private boolean openConnection(UserInfo user, Uri uri) throws IOException {
            String host = uri.getHost();
            String scheme = uri.getScheme();
            int port = uri.getPort();
            String queryParam = "/stream?cname=" + user.channelName + "&" + "token=" + user.loginSessionID;
            String urlstr = scheme + "://" + host + (port > 0 ? (":" + port) : "") + queryParam;
            // the query carries the token, so only the address is logged
            LogUtil.info(TAG, "connect->ucas url: %s", urlstr.substring(0, urlstr.indexOf('?')));
            URL url = new URL(urlstr);
            this.connection = (HttpsURLConnection) url.openConnection();
            // Settings made after this call replace any of the same kind, so the timeouts, socket
            // factory and headers below are the ones that apply.
            NetworkUtil.setupConnection(this.connection);
            this.connection.setConnectTimeout(10 * 1000);
            // The read timeout bounds each readLine in receiveMessage: 80 seconds without a line
            // ends the stream and leads to a reconnect.
            this.connection.setReadTimeout(80 * 1000);
            UcasSSLSocketFactory socketFactory = new UcasSSLSocketFactory(NetworkUtil.getSslContext());
            this.connection.setSSLSocketFactory(socketFactory);
            this.connection.setRequestMethod("GET");
            this.connection.setRequestProperty("Content-Type", "text/html; charset=utf-8");
            this.connection.setRequestProperty("Accept-Encoding", "zip");
            this.connection.setRequestProperty("Connection", "Keep-Alive");
            this.connection.setRequestProperty("uc_ctype", String.valueOf(2));
            // The uc_uid and uc_sid headers come from a fresh getCurrentUser call rather than from
            // the user parameter; when that returns null, the headers are omitted.
            UserInfo user2 = MyApplication.getInstance().getCurrentUser();
            if (user2 != null) {
                this.connection.setRequestProperty("uc_uid", String.valueOf(user2.contacterId));
                this.connection.setRequestProperty("uc_sid", String.valueOf(user2.siteId));
            }
            this.connection.setDoInput(true);
            this.connection.connect();
            // getResponseCode completes the request; on 200 the response body stays open for
            // receiveMessage to read.
            int responseCode = this.connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return true;
            } else {
                LogUtil.error(TAG, "connect->invalid responseCode : %d", responseCode);
                this.connection.disconnect();
                this.connection = null;
                return false;
            }
        }

        /**
         * Reads until stop, end of stream or an I/O error such as the read timeout; in each case
         * the finally block closes the reader and drops the connection so the next connect starts
         * clean. procRecvMessage returns true on every path, so a bad line never ends the stream
         * by itself.
         */
        private void receiveMessage() {
            if (this.connection == null) {
                LogUtil.warn(TAG, "receiveMessage->invalid conn null");
                return;
            }

            BufferedReader reader = null;
            try {
                InputStream inputStream = this.connection.getInputStream();
                // InputStreamReader without a charset decodes with the platform default.
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String data = null;

                while (!this.stopped && ((data = reader.readLine()) != null)) {
                    if (!this.stopped && !procRecvMessage(data)) {
                        LogUtil.warn(TAG, "recvRun->procRecvMessage failure, will disconnect");
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "MessageRecvTask->run error: %s", e.getMessage());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        LogUtil.error(TAG, "MessageRecvTask->inStream exception: %s", e.getMessage());
                    }
                }
                if (this.connection != null) {
                    this.connection.disconnect();
                    this.connection = null;
                }
            }
        }

        /**
         * Each line is one JSON object with a type field. For type "data", in any letter case, the
         * content is decoded to bytes, and a decode failure skips the line. Any other type is
         * dispatched with null data and length 0. Malformed JSON is logged and skipped.
         */
        private boolean procRecvMessage(String jsonstr) {
            try {
                JSONObject jsonObject = new JSONObject(jsonstr);
                String type = jsonObject.getString("type");
                byte[] data = null;
                if (type.compareToIgnoreCase("data") == 0) {
                    String dataStr = jsonObject.getString("content");
                    data = decodeData(dataStr);
                    if (data == null) {
                        LogUtil.error(TAG, "procRecvMessage->not found data in ucas msg : %s", jsonstr);
                        return true;
                    }
                } else {
                    LogUtil.info(TAG, "procRecvMessage->not data msg from ucas: %s", jsonstr);
                }

                int dataLen = data != null ? data.length : 0;
                // One frame per line, wrapped in a single-element list because processRecvList
                // takes a list.
                PacketFrame frm = new PacketFrame(data, dataLen, type);
                List<PacketFrame> packetList = new ArrayList<PacketFrame>();
                packetList.add(frm);
                MessageDispatcher.processRecvList(packetList);
            } catch (Exception e) {
                LogUtil.error(TAG, "MessageRecvTask->procRecvMessage error: %s", e.getMessage());
            }

            return true;
        }

        /**
         * The content is Base64 of raw deflate data: Inflater(true) expects no zlib header or
         * checksum, unlike the zlib-wrapped output that compressData produces for sending. Returns
         * null on any decode error.
         */
        private byte[] decodeData(String data) {
            InflaterInputStream inflaterStream = null;
            ByteArrayOutputStream outStream = null;
            Inflater inflater = null;
            try {
                byte[] bs = Base64.decode(data, Base64.DEFAULT);
                inflater = new Inflater(true);
                inflaterStream = new InflaterInputStream(new ByteArrayInputStream(bs), inflater);

                outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n = 0;
                // read returns -1 at the end of the data, which ends the loop.
                while ((n = inflaterStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, n);
                }
                return outStream.toByteArray();
            } catch (Exception e) {
                LogUtil.error(TAG, "decodeData->decode error: %s", e.getMessage());
            } finally {
                try {
                    if (inflaterStream != null) {
                        inflaterStream.close();
                    }
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (Exception e) {
                    LogUtil.error(TAG, "decodeData->close stream error: %s", e.getMessage());
                }
                // This method supplied the inflater, so closing the stream does not end it; end
                // releases its native memory.
                if (inflater != null) {
                    inflater.end();
                }
            }
            return null;
        }
    }

    /**
     * Owns the upstream path: sendMsg queues packets, and run takes up to five at a time, frames
     * and compresses them, POSTs the batch and turns the JSON reply into success and failure acks
     * for every packet in it.
     */
    static class MessageDeliverTask implements Runnable {
        private volatile boolean stopped = false;
        private final Object waitLock = new Object();
        /**
         * Static, so one lock is shared by every delivery task instance, while each instance has
         * its own pendingList.
         */
        private static Lock queueLock = new ReentrantLock();

        /**
         * Packets from pushDeliverData waiting for run; read and changed only under queueLock.
         */
        private List<DeliverData> pendingList = new ArrayList<DeliverData>();
        /**
         * The send URL is cached after it is first built and replaced by the backup address after
         * a reachability error, so later batches keep using whichever was set last.
         */
        private String url = null;

        public void stop() {
            this.stopped = true;
            wakeUp();
        }

        public boolean isStopped() {
            return this.stopped;
        }

        /**
         * The two ack lists are recreated for each batch, because sendCallBack hands them to
         * another thread.
         */
        @Override
        public void run() {
            List<MessageAck> successList = null;
            List<MessageAck> failList = null;
            List<DeliverData> sendList = new ArrayList<DeliverData>();
            while (!this.stopped) {
                sendList.clear();
                // sendList is cleared each turn and filled by popDeliverData with the packets it
                // took, so the acks below cover exactly this batch.
                byte[] data = popDeliverData(sendList);
                if (data == null) {
                    // The emptiness check and the wait both happen while holding waitLock, and
                    // pushDeliverData must take waitLock to notify, so the notify for a packet
                    // added after the check cannot arrive before the wait begins. The 300-second
                    // timeout lets the loop recheck stopped without a push.
                    synchronized (this.waitLock) {
                        queueLock.lock();
                        boolean idle = pendingList.isEmpty();
                        queueLock.unlock();
                        try {
                            if (idle) {
                                this.waitLock.wait(300 * 1000);
                            }
                        } catch (InterruptedException ignored) {
                        }
                    }
                } else {
                    String respData = null;
                    successList = new ArrayList<>();
                    failList = new ArrayList<>();

                    respData = send(data);
                    if (respData == null) {
                        //send failed and no response, so set all msg to send failed
                        for (int j = 0; j < sendList.size(); ++j) {
                            int msgId = sendList.get(j).msgId;
                            MessageAck ack = new MessageAck(0, 0, msgId, 0, 0, 0);
                            failList.add(ack);
                        }
                        sendCallBack(successList, failList);
                    } else {
                        LogUtil.info(TAG, "send->response: %s", respData);
                        try {
                            // An empty response from send, meaning no network or no login, fails
                            // JSON parsing; both lists stay empty and the count check below then
                            // fails every packet in the batch.
                            JSONObject jsonObject = new JSONObject(respData);

                            JSONArray successData = jsonObject.getJSONArray("success_data");
                            decodeAckList(successData, successList);
                            JSONArray failedData = jsonObject.getJSONArray("failed_data");
                            decodeAckList(failedData, failList);
                        } catch (Exception e) {
                            LogUtil.error(TAG, "MessageDeliverTask->getResponseList error: %s", e.getMessage());
                        } finally {
                            // The reply must account for every packet. If it doesn't, the failure
                            // list is rebuilt from every batched msgId missing from the success
                            // list: batch 1, 2, 3 with success [1] and failed [] gives 1 ≠ 3, so
                            // failures are created for 2 and 3.
                            if ((successList.size() + failList.size()) != sendList.size()) {
                                LogUtil.error(TAG, "MessageDeliverTask->Response decod error: %s", respData);
                                failList.clear();
                                for (int j = 0; j < sendList.size(); ++j) {
                                    int msgId = sendList.get(j).msgId;
                                    boolean found = false;
                                    for (int k = 0; k < successList.size(); ++k) {
                                        if (successList.get(k).msgId == msgId) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        MessageAck ack = new MessageAck(0, 0, msgId, 0, 0, 0);
                                        failList.add(ack);
                                    }
                                }
                                sendCallBack(successList, failList);
                            } else {
                                sendCallBack(successList, failList);
                            }
                        }
                    }
                }
            }

            this.stopped = true;
        }

        /**
         * Appends under queueLock, then wakes run; nothing here limits the size of the queue.
         */
        public void pushDeliverData(byte[] data, int packetLen, int msgId) {
            queueLock.lock();
            pendingList.add(new DeliverData(data, packetLen, msgId));
            queueLock.unlock();

            wakeUp();
        }

        private void wakeUp() {
            synchronized (this.waitLock) {
                try {
                    waitLock.notify();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Deflater() with default settings writes zlib-wrapped output; finish() marks the input
         * complete, so deflate runs until finished() turns true. Returns null on error, and end
         * releases native memory.
         */
        private byte[] compressData(byte[] data) {
            Deflater compresser = new Deflater();
            ByteArrayOutputStream bos = null;
            try {
                compresser.setLevel(Deflater.BEST_COMPRESSION);
                compresser.setInput(data, 0, data.length);
                compresser.finish();
                byte[] buffer = new byte[1024];
                bos = new ByteArrayOutputStream();
                while (!compresser.finished()) {
                    int compressedLen = compresser.deflate(buffer);
                    bos.write(buffer, 0, compressedLen);
                }
                return bos.toByteArray();
            } catch (Exception e) {
                LogUtil.error(TAG, "MessageDeliverTask->compressData error: %s", e.getMessage());
            } finally {
                compresser.end();
                try {
                    if (bos != null) {
                        bos.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Takes up to five packets in queue order and removes them from pendingList. Each is
         * framed as a 4-byte little-endian length followed by its bytes, and the whole buffer is
         * then compressed. Returns null when the queue is empty or on error. Example: packets of
         * 10 and 3 bytes give totalLen 14 + 7 = 21, and the first header is 10, 0, 0, 0.
         */
        private byte[] popDeliverData(List<DeliverData> sendList) {
            byte[] res = null;
            try {
                queueLock.lock();

                if (pendingList.size() <= 0) {
                    return res;
                }

                int curCounter = 0;
                int maxCounter = 5;
                int totalLen = 0;
                for (Iterator<DeliverData> it = pendingList.iterator(); it.hasNext() && curCounter < maxCounter; ) {
                    ++curCounter;
                    DeliverData item = it.next();
                    sendList.add(item);
                    totalLen += (4 + item.data.length);
                    it.remove();
                }
                byte[] tempBuf = new byte[totalLen];
                int offset = 0;
                for (int i = 0; i < sendList.size(); ++i) {
                    DeliverData item = sendList.get(i);
                    int len = item.data.length;
                    // Lowest byte first: a length of 300 is written as 44, 1, 0, 0.
                    tempBuf[offset++] = (byte) (len & 0xFF);
                    tempBuf[offset++] = (byte) ((len >> 8) & 0xFF);
                    tempBuf[offset++] = (byte) ((len >> 16) & 0xFF);
                    tempBuf[offset++] = (byte) ((len >> 24) & 0xFF);
                    System.arraycopy(item.data, 0, tempBuf, offset, item.data.length);
                    offset += item.data.length;
                }
                res = compressData(tempBuf);
            } catch (Exception e) {
                LogUtil.error(TAG, "MessageDeliverTask->popDeliverData error: %s", e.getMessage());
            } finally {
                queueLock.unlock();
            }
            return res;
        }

        /**
         * Makes up to two attempts; missCount is checked before it is decremented, so the logged
         * retry value is 1 on the first attempt and 0 on the second. Returns the response body
         * joined without line breaks, "" when there is no network or no login, and null when all
         * attempts failed or no backup address is set. A non-200 code moves on to the next
         * attempt.
         */
        private String send(byte[] data) {
            Context ctx = MyApplication.getInstance().getApplicationContext();

            int missCount = 2;
            while ((!this.stopped) && (missCount-- > 0)) {
                HttpsURLConnection conn = null;
                DataOutputStream outStream = null;
                BufferedReader reader = null;
                try {
                    if (!NetworkUtil.isNetworkAvailable(ctx)) {
                        LogUtil.info(TAG, "MessageDeliverTask->network not available, cancel connect task");
                        return "";
                    }

                    // Built once from Constants.getBaseUrl and then reused; the user id and
                    // session id are taken from the user at that moment.
                    if (this.url == null) {
                        String host, scheme;
                        int port;
                        UserInfo user = MyApplication.getInstance().getCurrentUser();
                        if (user == null || user.isRegistered()) {
                            LogUtil.error(TAG, "MessageDeliverTask->not login user info exist");
                            return "";
                        }

                        Uri uri = Uri.parse(Constants.getBaseUrl());
                        host = uri.getHost();
                        scheme = uri.getScheme();
                        port = uri.getPort();

                        String queryParam = "/uccserver/uccapi/message/send?user_id=" + user.contacterId + "&" + "session_id="
                                + user.loginSessionID;

                        this.url = scheme + "://" + host + (port > 0 ? (":" + port) : "") + queryParam;
                    }

                    // the query carries the session id, so only the address is logged
                    LogUtil.info(TAG, "send->msg send url: %s, datalength: %d, retry: %d",
                            this.url.substring(0, this.url.indexOf('?')), data.length, missCount);
                    conn = openConnection(new URL(this.url));
                    // This branch connects explicitly, while the backup branch relies on
                    // getOutputStream to connect.
                    conn.connect();
                    LogUtil.info(TAG, "send->connect succ");
                    OutputStream outputStream = conn.getOutputStream();
                    LogUtil.info(TAG, "send->new DataOutputStream");
                    outStream = new DataOutputStream(outputStream);
                    // The whole compressed batch is the POST body.
                    outStream.write(data, 0, data.length);
                    LogUtil.info(TAG, "send->msg DataOutputStream");
                    int responseCode = conn.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        LogUtil.error(TAG, "send->invalid msg send responseCode :%d", responseCode);
                        continue;
                    }

                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = null;
                    String respMsg = "";
                    while ((line = reader.readLine()) != null) {
                        respMsg += line;
                    }
                    return respMsg;
                } catch (UnknownHostException | SSLException | ConnectException | ConnectTimeoutException e) {
                    // the server could not be reached: retry once with the backup address
                    try {
                        // Backup path: this.url is replaced with Constants.lastUrl, so this send
                        // and later ones go to that address. If lastUrl is empty, send returns
                        // null at once without a second attempt.
                        LogUtil.warn(TAG, "MessageDeliverTask->openConnection error: ", e);
                        UserInfo user = MyApplication.getInstance().getCurrentUser();
                        if (user == null || user.isRegistered()) {
                            LogUtil.error(TAG, "MessageDeliverTask->not login user info exist");
                            return "";
                        }
                        if (TextUtils.isEmpty(Constants.lastUrl)) {
                            return null;
                        }

                        Uri uri = Uri.parse(Constants.lastUrl);
                        String host = uri.getHost();
                        String scheme = uri.getScheme();
                        int port = uri.getPort();
                        String queryParam = "/uccserver/uccapi/message/send?user_id=" + user.contacterId + "&" + "session_id="
                                + user.loginSessionID;
                        this.url = scheme + "://" + host + (port > 0 ? (":" + port) : "") + queryParam;

                        LogUtil.info(TAG, "send->msg send url: %s, datalength: %d, retry: %d",
                                this.url.substring(0, this.url.indexOf('?')), data.length, missCount);
                        conn = openConnection(new URL(this.url));
                        outStream = new DataOutputStream(conn.getOutputStream());
                        outStream.write(data, 0, data.length);
                        int responseCode = conn.getResponseCode();
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            LogUtil.error(TAG, "send->invalid msg send responseCode :%d", responseCode);
                            // continue still runs the finally block, which closes the streams and
                            // the connection.
                            continue;
                        }

                        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = null;
                        String respMsg = "";
                        while ((line = reader.readLine()) != null) {
                            respMsg += line;
                        }
                        return respMsg;
                    } catch (Exception e1) {
                        LogUtil.warn(TAG, "MessageDeliverTask->openConnection error: ", e1);
                    }
                } catch (Exception e) {
                    LogUtil.warn(TAG, "MessageDeliverTask->openConnection error: ", e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            LogUtil.error(TAG, "MessageDeliverTask->reader close exception: %s", e.getMessage());
                        }
                    }
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            LogUtil.error(TAG, "MessageDeliverTask->outStream close exception: %s", e.getMessage());
                        }
                    }
                    // Each attempt opens a fresh connection, and with "Connection: close" none is
                    // reused.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            return null;
        }

        /**
         * POST with a 15-second connect timeout, a 35-second read timeout, caching off and output
         * enabled; it only configures the connection, and the caller connects.
         */
        private HttpsURLConnection openConnection(URL url) throws IOException {
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            NetworkUtil.setupConnection(conn);
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(35 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/html; charset=utf-8");
            conn.setRequestProperty("Accept-Encoding", "zip");
            conn.setRequestProperty("uc_ctype", String.valueOf(2));
            conn.setRequestProperty("Connection", "close");

            UserInfo user2 = MyApplication.getInstance().getCurrentUser();
            if (user2 != null) {
                conn.setRequestProperty("uc_uid", String.valueOf(user2.contacterId));
                conn.setRequestProperty("uc_sid", String.valueOf(user2.siteId));
            }

            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            return conn;
        }

        /**
         * Clears the list first, so the result replaces earlier contents. For each field, when
         * optInt or optLong gives -1 (missing, not numeric, or really -1) the value is read with
         * getInt or getLong, which throw when the key is missing or not a number; otherwise the
         * string form is parsed. A throw stops decoding and keeps the entries read so far, which
         * usually makes run's count check mark the rest as failed.
         */
        private void decodeAckList(JSONArray jsonArray, List<MessageAck> list) {
            try {
                list.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    MessageAck item = new MessageAck();
                    item.errorCode = object.optInt("code", -1) == -1 ? object.getInt("code") : Integer.parseInt(object.getString("code"));
                    item.appId = object.optInt("app_id", -1) == -1 ? object.getInt("app_id") : Integer.parseInt(object.getString("app_id"));
                    item.msgId = object.optInt("msg_id", -1) == -1 ? object.getInt("msg_id") : Integer.parseInt(object.getString("msg_id"));
                    item.conversation = object.optInt("conversation", -1) == -1 ? object.getInt("conversation") : Integer.parseInt(object.getString("conversation"));
                    item.seq = object.optLong("seq", -1) == -1 ? object.getLong("seq") : Long.parseLong(object.getString("seq"));
                    item.timestamp = object.optLong("timestamp", -1) == -1 ? object.getLong("timestamp") : Long.parseLong(object.getString("timestamp"));
                    list.add(item);
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "MessageDeliverTask->json decode error: %s", e.getMessage());
            }
        }

        /**
         * One queued packet; offset holds the packetLen passed to pushDeliverData, while the
         * framing in popDeliverData uses data.length.
         */
        class DeliverData {
            public int msgId;
            public byte[] data;
            public int offset;

            public DeliverData(byte[] data, int offset, int msgId) {
                super();
                this.msgId = msgId;
                this.data = data;
                this.offset = offset;
            }
        }
    }
}
