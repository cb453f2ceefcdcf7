/*
 * Records a start and end position paired with a dynamic emoji group.
 */
package com.sellelor.uc.biz.emojis;

public class EmojiPosition
{
    public int start;

    public int end;

    public DynamicEmojiGroup emoji;
}
