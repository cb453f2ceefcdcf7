package com.sellelor.uc.base.common;

import com.sellelor.uc.base.log.LogUtil;

/**
 * 返回给gui的消息实体
 */
public class ReturnMessage {
	/**
	 * 0 means success, so a message built with the no-arg constructor counts as successful.
	 */
	public int errorCode; // 错误码
	public String errorMessage; // 错误msg
	public Object body; // body
	/**
	 * No constructor sets this, and toString leaves it out.
	 */
	public Object data; // data
	/**
	 * Set when the body was fetched from the server rather than read from the local store.
	 */
	public boolean fromServer;

	public ReturnMessage() {
	}

	public ReturnMessage(int errorCode) {
		this(errorCode, null, null);
	}

	public ReturnMessage(int errorCode, String errorMessage, Object body) {
		this();
		LogUtil.verbose("ReturnMessage", "constructor->errorCode = %d, body = %s",
				errorCode, body);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.body = body;
	}

	public boolean isSuccess() {
		return errorCode == 0;
	}

	public boolean hasBody() {
		// A body on a failed result is ignored.
		return isSuccess() && body != null;
	}

	@Override
	public String toString() {
		return "ReturnMessage [errorCode=" + errorCode + ", errorMessage="
				+ errorMessage + ", body=" + body + "]";
	}

}
