package com.sellelor.uc.base.file;

/**
 * 点对点文件传输记录(file_transport表的一行)
 */
public class FTInfo {
    public long msgLocalKey; // 消息本地标识
    public long sendTaskId; // 发送方任务ID
    public int sendUserId; // 发送方用户ID
    public long receiveTaskId; // 接收方任务ID
    public int receiveUserId; // 接收方用户ID
    public String fileName; // 文件名
    public long fileSize; // 文件大小
    public String fileMD5; // 文件MD5
    public boolean isZip; // 是否压缩传输
    public String localSavePath; // 本地保存路径
    public int transState; // 传输状态: 1传输中 2完成 3取消 5失败
    public int inviteState; // 邀请状态

    @Override
    public String toString() {
        return "FTInfo [msgLocalKey=" + msgLocalKey + ", sendTaskId=" + sendTaskId + ", sendUserId=" + sendUserId
                + ", receiveTaskId=" + receiveTaskId + ", receiveUserId=" + receiveUserId + ", fileName=" + fileName
                + ", fileSize=" + fileSize + ", transState=" + transState + "]";
    }
}
