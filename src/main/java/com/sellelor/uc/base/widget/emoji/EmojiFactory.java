/*
 * Builds and keeps a static map from a category key to arrays of drawable resource ids, where each
 * emoji name resolves to a drawable named "emoji_" plus that name in the app's own package. The
 * private constructor stores the Context in a static field and fills the map, and readEmoji and
 * getEmojiResourceIdArray both read that shared Context, so getInstance must run before either of
 * them. Only the "people" category, taken from People.DATA, is loaded, and only while the map is
 * empty.
 */
package com.sellelor.uc.base.widget.emoji;

import android.content.Context;

import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.EmojiIconHandler;

import java.util.HashMap;
import java.util.Map;

public class EmojiFactory
{
    private static String TAG = EmojiFactory.class.getSimpleName();

    private static EmojiFactory emojiFactory;
    /**
     * Set only by the constructor and shared by every static method that resolves resources.
     */
    private static Context mContext;
    public static Map<String, Integer[]> emojiMap = new HashMap<String, Integer[]>();

    private EmojiFactory(Context context)
    {
        mContext = context;
        readEmojiMap(context);
    }

    /**
     * Creates the instance lazily; a later call with another Context returns the first instance
     * and keeps the first Context.
     */
    public static EmojiFactory getInstance(Context context)
    {
        if (emojiFactory == null)
        {
            emojiFactory = new EmojiFactory(context);
        }
        return emojiFactory;
    }

    public static void readEmojiMap(Context context)
    {
        if (emojiMap == null)
        {
            emojiMap = new HashMap<String, Integer[]>();
        }

        // Loading only into an empty map means repeated calls do not redo the resource lookups.
        if (emojiMap.size() == 0)
        {
            emojiMap.put("people", readEmoji(People.DATA));
        }
    }

    private static Integer[] readEmoji(String[] emojiNameArray)
    {
        Integer[] emojiIdArray = null;
        if (VerifyUtil.isNullOrEmpty(emojiNameArray))
        {
            // Null or empty input gives null rather than an empty array.
            return emojiIdArray;
        }

        emojiIdArray = new Integer[emojiNameArray.length];
        for (int i = 0; i < emojiNameArray.length; i++)
        {
            String fromAttr = emojiNameArray[i];
            // For "1f604" this looks up drawable emoji_1f604; when no such drawable exists
            // getIdentifier gives 0, and that 0 is stored in the array as is.
            int id = mContext.getResources().getIdentifier("emoji_" + fromAttr, "drawable", mContext.getPackageName());
            emojiIdArray[i] = id;
        }
        return emojiIdArray;
    }

    public static Map<String, Integer[]> getEmojiMap()
    {
        return emojiMap;
    }

    /**
     * Keeps the order and length of EmojiData.EmojiData, resolving each entry through
     * EmojiIconHandler with the shared Context.
     */
    public static Integer[] getEmojiResourceIdArray()
    {
        Integer[] result = new Integer[EmojiData.EmojiData.length];
        for (int i = 0, len = result.length; i < len; i++)
        {
            int unicode = EmojiData.EmojiData[i];
            int resourceId = EmojiIconHandler.getEmojiResource(mContext, unicode);
            result[i] = resourceId;
        }
        return result;
    }
}
