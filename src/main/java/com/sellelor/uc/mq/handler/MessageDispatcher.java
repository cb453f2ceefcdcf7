/*
 * Entry point for frames received on the push channel. processRecvList takes a snapshot of a batch
 * and, on the MQ thread pool, decodes each data frame into a Message for processMessage.
 * processMessage sets the delivery state and routes by appId to one singleton handler. send passes
 * an already encoded byte array to the client channel. Noop frames and frames that are neither
 * noop nor data are skipped. Messages whose appId has no handler (heartbeat, case, poll or an
 * unmatched value) are dropped without a log entry.
 */
package com.sellelor.uc.mq.handler;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CallTask;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.PacketFrame;
import com.sellelor.uc.mq.UcacClient;
import com.sellelor.uc.mq.content.MessageCodec;
import com.sellelor.uc.thrift.AppId;

import java.util.List;

public class MessageDispatcher {
    private static final String tag = "k";

    /**
     * 接收的消息
     *
     * @param recvList 接收的消息列表
     */
    public static void processRecvList(List<PacketFrame> recvList) {
        if (recvList == null || recvList.isEmpty()) {
            LogUtil.warn(tag, "processMessage->Invalid param of recvList is null or empty");
            return;
        }

        // toArray gives a new array at call time, so the task is not affected if the caller later
        // changes its list.
        PacketFrame[] packetFrames = recvList.toArray(new PacketFrame[recvList.size()]);
        //在线程池中处理消息处理
        ThreadPools.MQ_THREAD_POOL.execute(new CallTask<PacketFrame>(packetFrames) {
            @Override
            public void runTask(PacketFrame... packets) {
                for (PacketFrame mqttPacket : packets) {
                    if (mqttPacket == null) {
                        LogUtil.warn(tag, "run->this element is null, continue");
                        continue;
                    }

                    boolean isCon = mqttPacket.isNoop();
                    boolean isComp = mqttPacket.isData();

                    // A frame that is neither noop nor data is skipped here. Noop frames pass this
                    // check but fail the test below, so only data frames reach the decoder.
                    if (!isCon && !isComp) {
                        continue;
                    }

                    if (!isCon) {// 业务消息
                        // A null decode result is skipped silently and the loop moves on to the
                        // next frame.
                        Message msg = MessageCodec.decodeMessage(mqttPacket.payload);
                        if (msg != null) {
                            // processMessage reassigns state (4 for multi-device sync, otherwise
                            // 3), so this value is replaced right away.
                            msg.state = 3;//消息到达

                            // 处理消息
                            processMessage(msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * 发送已编码的消息(头+体)到推送通道
     *
     * @param data 消息字节, null时不发送
     * @return 通道是否接受
     */
    public static boolean send(byte[] data) {
        if (data == null) {
            LogUtil.warn(tag, "send->Invalid param of data null");
            return false;
        }
        // The length is passed explicitly with a 0 third argument. Any result of 0 or more counts
        // as accepted, and a negative result as refused.
        return UcacClient.sendMsg(data, data.length, 0) >= 0;
    }

    /**
     * 处理推送消息
     *
     * @param msg
     */
    public static void processMessage(Message msg) {
        if (msg == null) {
            LogUtil.warn(tag, "processMessage->Invalid param of msg null");
            return;
        }

        // 是否为multi_device_sync设备的消息
        msg.state = msg.isMultiDeviceSync() ? (byte) 4 : (byte) 3;

        LogUtil.info(tag, "processPushMsg->uc msg: %s", msg);
        // Exceptions from any handler are caught and logged here. Inside processRecvList's task, a
        // failing message does not stop the remaining frames.
        try {
            dispatchByAppId(msg);
        } catch (Exception ex) {
            LogUtil.warn(tag, "processMessage->exception:", ex);
        }
    }

    /**
     * appId is compared with each AppId value in turn and the first match picks the handler. A
     * branch that leaves listener null means the message is not handled.
     */
    private static void dispatchByAppId(Message msg) {
        MessageListener listener = null;
        LogUtil.verbose(tag, "Start to process message");
        if (msg.appId == AppId.AppChat.getValue()) {
            listener = ChatMsgProcessor.getInstance();
        } else if (msg.appId == AppId.AppNotify.getValue()) {
            listener = SystemMessageHandler.getInstance();
        } else if (msg.appId == AppId.AppAck.getValue()) {
            listener = AckMessageHandler.getInstance();
        } else if (msg.appId == AppId.AppMeeting.getValue()) {
            listener = ConfMessageHandler.getInstance();
        } else if (msg.appId == AppId.AppOrganization.getValue()) {
            listener = EmployeeRightsProcessor.getInstance();
        } else if (msg.appId == AppId.AppHeartbeat.getValue()) {
            // 不处理
        } else if (msg.appId == AppId.AppPresence.getValue()) {
            listener = PresenceProcessor.getInstance();
        } else if (msg.appId == AppId.AppAddressBook.getValue()) {
            listener = AddressBookHandler.getInstance();
        } else if (msg.appId == AppId.AppAudio.getValue()) {
            listener = AudioChatMessageProcessor.getInstance();
        } else if (msg.appId == AppId.AppFiletransfer.getValue()) {
            listener = FileTransportHandler.getInstance();
        } else if (msg.appId == AppId.AppCalendar.getValue()) {
            listener = ConfShareHandler.getInstance();
        } else if (msg.appId == AppId.AppTimeNews.getValue()) {
            listener = TimeNewsMessageHandler.getInstance();
        } else if (msg.appId == AppId.AppCase.getValue()) {
            // 不处理
        } else if (msg.appId == AppId.AppPoll.getValue()) {
            // 不处理
        } else if (msg.appId == AppId.AppAPI.getValue()) {
            listener = AppMessageProcessor.getInstance();
        } else if (msg.appId == AppId.AppSync.getValue()) {
            listener = SyncProcessor.getInstance();
        } else if (msg.appId == AppId.AppTodoTask.getValue()) {
            listener = AppCenterHandler.getInstance();
        } else if (msg.appId == AppId.AppThirdparty.getValue()) {
            listener = AppCenterFlagHandler.getInstance();
        } else if (msg.appId == AppId.AppRoomManagement.getValue()) {
            listener = RoomManagerProcessor.getInstance();
        }
        if (listener != null) {
            listener.handle(msg);
        }
    }
}
