/*
 * Resolves every name in EmojiTable.hexNames to an id through EmojiTable2.getResId. Each call
 * returns a new array in the same order as hexNames, so an id's index is its emoji's index in that
 * table.
 */
package com.sellelor.base.emoji;

import java.util.HashMap;
import java.util.Map;

/**
 * Emoji缓存类
 */
public class EmojiCache {
    private static String TAG = "EmojiCache";

    public static Map<String, Integer[]> cache = new HashMap<String, Integer[]>();

    public static Integer[] getEmojiIds() {
        Integer[] emojiIds = new Integer[EmojiTable.hexNames.length];
        for (int i = 0, len = emojiIds.length; i < len; ++i) {
            emojiIds[i] = EmojiTable2.getResId(EmojiTable.hexNames[i]);
        }
        return emojiIds;
    }
}
