package com.sellelor.uc.mq.content;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocolFactory;

/**
 * 协议常量
 *
 */
public interface ProtocolConstants
{

    /** 使用TBinaryProtocol协议，内容用二进制传输 */
    final TProtocolFactory PROTOCOL_FACTORY = new TBinaryProtocol.Factory(false, true, 1024 * 2048, -1);
}
