/*
 * An EditText that re-runs EmojiTable2.applySpans on its live text after every text change, unless
 * the system-default flag is set. The emoji size, alignment and line text size come from EmojiIcon
 * styleable attributes. A paste listener can take over context-menu pastes. DEL key down and up
 * events are reported to a listener before normal dispatch goes on.
 */
package com.sellelor.base.emoji;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.sellelor.base.BaseResources.Styleable;
import com.sellelor.base.log.AppLog;

public class EmojiIconEditText extends EditText {
    private int emojiSize;
    private int alignment;
    private int textSize;
    private boolean useSystemDefault = false;
    private OnPasteListener pasteListener;
    private OnDelKeyListener delKeyListener;

    public EmojiIconEditText(Context context) {
        super(context);
        // Without attributes, both sizes fall back to the current text size and alignment stays 0.
        // The attribute path defaults alignment to 1 instead.
        this.emojiSize = (int) getTextSize();
        this.textSize = (int) getTextSize();
    }

    public EmojiIconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiIconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.EmojiIcon);
        emojiSize = (int) a.getDimension(Styleable.EmojiIcon_emojiIconSize, getTextSize());
        alignment = a.getInt(Styleable.EmojiIcon_emojiIconAlignment, 1);
        useSystemDefault = a.getBoolean(Styleable.EmojiIcon_emojiIconUseSystemDefault, false);
        // Every attribute is read before recycle, since the TypedArray must not be used after it.
        a.recycle();

        // Read after the superclass constructor has applied any XML text size, so the value
        // reflects the styled size.
        textSize = (int) getTextSize();

        // Setting the current text again triggers onTextChanged now that the emoji fields are
        // filled. Text given in XML was first handled while emojiSize was still 0.
        setText(getText());
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        AppLog.debug("ChatEditText", "onTextContextMenuItem->id = %d", id);
        if (id == android.R.id.paste && null != pasteListener) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            CharSequence text = clipboard.getText();
            // The paste is swallowed only when the clipboard has text and the listener returns
            // true. In every other case, including no listener, the default paste runs.
            if (null != text && pasteListener.onPaste(text)) {
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * 设置消息框的粘贴监听函数
     */
    public void setOnPasteListener(OnPasteListener listener) {
        this.pasteListener = listener;
    }

    public OnPasteListener getListener() {
        return this.pasteListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        updateEmojis();
    }

    public void setEmojiconSize(int pixels) {
        emojiSize = pixels;
        // Applies at once to the existing text instead of waiting for the next edit.
        updateEmojis();
    }

    private void updateEmojis() {
        if (useSystemDefault) {
            return;
        }
        // Passes the Editable itself, not a copy, so nothing is set back into the view. The 0 and
        // -1 are the same start and length defaults EmojiTextView uses.
        EmojiTable2.applySpans(getContext(), getText(), emojiSize, alignment, textSize, 0, -1);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        // Only affects later updates. Spans already applied are neither redone nor removed here.
        this.useSystemDefault = useSystemDefault;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener is told on both ACTION_DOWN and ACTION_UP but cannot consume the key.
        // super.dispatchKeyEvent always runs afterwards, so deletion still happens.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (null != delKeyListener) {
                    delKeyListener.onDelKeyDown(event);
                }
            }
            if (KeyEvent.ACTION_UP == event.getAction()) {
                if (null != delKeyListener) {
                    delKeyListener.onDelKeyUp(event);
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void setOnDelKeyCodeListener(OnDelKeyListener listener) {
        this.delKeyListener = listener;
    }

    /**
     * Returning true means the pasted text was handled and the default paste is skipped.
     */
    public interface OnPasteListener {
        boolean onPaste(CharSequence text);
    }

    public interface OnDelKeyListener {
        void onDelKeyDown(KeyEvent event);

        void onDelKeyUp(KeyEvent event);
    }

}
