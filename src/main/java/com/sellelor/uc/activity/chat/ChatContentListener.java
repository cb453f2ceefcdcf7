/*
 * Callback contract for chat content events: text, emoji or media selected, text forwarded along
 * with a list of JIDs, and media saved or copied.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;

import java.util.List;

public interface ChatContentListener {
    
    void onTextSelected(APITextContent textContent);
    
    void onEmojiSelected(EmojiContent emojiContent);
    
    void onMediaSelected(MediaContent mediaContent);
    
    void onTextForwarded(TextContent textContent, List<JID> jidList);
    
    void onMediaSaved(MediaContent mc);
    
    void onMediaCopied(MediaContent mc);
}
