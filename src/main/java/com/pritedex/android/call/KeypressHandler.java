/*
 * Static table linking each dial-pad view id to a tone id, a key code and the key's character as
 * text, with a lookup by view id. The table is built when the class is first used, resolving view
 * ids by name through FindRes with the application context, so that context must be available by
 * then.
 */
package com.pritedex.android.call;

import android.view.KeyEvent;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.FindRes;

public class KeypressHandler {

    /**
     * View id resolved from its layout name; it is the key that getHandler matches on.
     */
    public int viewId;
    public int keycodeId;
    /**
     * Same tone values DialpadActivity passes for each key: digits use their own value, star 10
     * and pound 11.
     */
    public int toneId;
    public String dtmfTone;

    /**
     * 根据拨号面板每个view的id 找到对应的按钮keycode
     */
    final static KeypressHandler[] handlers = new KeypressHandler[]{
            new KeypressHandler(FindRes.getInstance(EasiioApplication
                    .getContextEasiio()).id("one"), 1,
                    KeyEvent.KEYCODE_1, "1"),

            new KeypressHandler(FindRes.getInstance(EasiioApplication
                    .getContextEasiio()).id("two"), 2,
                    KeyEvent.KEYCODE_2, "2"),

            new KeypressHandler(FindRes.getInstance(EasiioApplication
                    .getContextEasiio()).id("three"), 3,
                    KeyEvent.KEYCODE_3, "3"),

            new KeypressHandler(FindRes.getInstance(EasiioApplication
                    .getContextEasiio()).id("four"), 4,
                    KeyEvent.KEYCODE_4, "4"),

            new KeypressHandler(FindRes.getInstance(EasiioApplication
                    .getContextEasiio()).id("five"), 5,
                    KeyEvent.KEYCODE_5, "5"),

            new KeypressHandler(FindRes.getInstance(EasiioApplication
                    .getContextEasiio()).id("six"), 6,
                    KeyEvent.KEYCODE_6, "6"),

            new KeypressHandler(FindRes.getInstance(EasiioApplication
                    .getContextEasiio()).id("seven"), 7,
                    KeyEvent.KEYCODE_7, "7"),

            new KeypressHandler(FindRes.getInstance(EasiioApplication
                    .getContextEasiio()).id("eight"), 8,
                    KeyEvent.KEYCODE_8, "8"),

            new KeypressHandler(FindRes.getInstance(EasiioApplication
                    .getContextEasiio()).id("nine"), 9,
                    KeyEvent.KEYCODE_9, "9"),

            // *号
            new KeypressHandler(FindRes.getInstance(EasiioApplication
                    .getContextEasiio()).id("star"), 10,
                    KeyEvent.KEYCODE_STAR, "*"),

            // 0 号键
            new KeypressHandler(FindRes.getInstance(EasiioApplication
                    .getContextEasiio()).id("zero"), 0,
                    KeyEvent.KEYCODE_0, "0"),

            // # 号键
            new KeypressHandler(FindRes.getInstance(EasiioApplication
                    .getContextEasiio()).id("pound"), 11,
                    KeyEvent.KEYCODE_POUND, "#")};


    /**
     * Argument order is view id, tone id, key code, text, which differs from field order; the
     * table above follows this constructor order.
     */
    KeypressHandler(int viewIdparam, int toneIdParam, int keycodeIdParam,
                    String dtmfToneParam) {

        this.viewId = viewIdparam;
        this.toneId = toneIdParam;
        this.keycodeId = keycodeIdParam;
        this.dtmfTone = dtmfToneParam;
    }

    /**
     * Linear scan returning the first entry whose view id matches, or null when no key has that
     * id, for example the backspace or call buttons.
     */
    public static KeypressHandler getHandler(int viewidParam) {

        int nSize = handlers.length;
        for (int i = 0; i < nSize; i++) {

            if (handlers[i].viewId == viewidParam) {
                return handlers[i];
            }
        }

        return null;
    }
}
