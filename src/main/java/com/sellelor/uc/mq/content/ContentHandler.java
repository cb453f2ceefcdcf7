/*
 * Contract for per-app handlers: pack a Message into a Thrift body, or parse a body back into it.
 */
package com.sellelor.uc.mq.content;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

public abstract interface ContentHandler
{
  public abstract UcMessageBody packContent(Message message);

  public abstract void parseContent(Message message, UcMessageBody body, byte[] originMsg);
}
