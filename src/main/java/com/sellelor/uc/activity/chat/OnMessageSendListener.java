/*
 * Receives outgoing chat content by kind: text, image, voice, video, and MIME content, which
 * arrives as TextContent.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;

public interface OnMessageSendListener {
	void onTextSend(TextContent content);

	void onImageSend(MediaContent content);

	void onVoiceSend(MediaContent content);

	void onVideoSend(MediaContent content);

	void onMimeSend(TextContent content);
}
