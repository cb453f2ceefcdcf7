/*
 * Provides an EditText that lets a PasteListener take over the paste action from the context menu,
 * and logs size, shortcut and text events. The TextWatcher methods take effect only once an
 * instance has been added as a text watcher. afterTextChanged then forces a redraw after each
 * edit.
 */
package com.sellelor.uc.activity.chat;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.sellelor.uc.base.log.LogUtil;

public class ChatEditText extends EditText
        implements TextWatcher
{

    /**
     * Null until setOnPasteListener is called; while null, paste follows the platform behaviour.
     */
    private PasteListener pasteListener;

    public ChatEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ChatEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChatEditText(Context context)
    {
        super(context);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        LogUtil.debug("ChatEditText", "onSizeChanged->");
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public boolean onKeyShortcut(int keyCode, KeyEvent event)
    {
        LogUtil.info("ChatEditText", "onKeyShortCut->keycode = %d, event.action = %d", Integer.valueOf(keyCode), Integer.valueOf(event.getAction()));
        return super.onKeyShortcut(keyCode, event);
    }

    /**
     * For the paste item, the clipboard text is offered to the listener first. A true return
     * consumes the action and skips the default paste. A false return, a null clipboard text or a
     * missing listener falls through to super, so the normal paste still happens.
     */
    public boolean onTextContextMenuItem(int id)
    {
        LogUtil.debug("ChatEditText", "onTextContextMenuItem->id = %d", Integer.valueOf(id));
        if (id == android.R.id.paste)
        {
            if (pasteListener != null)
            {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence text = clipboard.getText();
                if (text != null)
                {
                    // the listener may consume the paste itself
                    if (pasteListener.onPaste(text))
                        return true;
                }
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public void setOnPasteListener(PasteListener listener)
    {
        pasteListener = listener;
    }

    public void afterTextChanged(Editable s)
    {
        LogUtil.debug("ChatEditText", "afterTextChanged->s = %s", s);
        // Redraws the field after every edit.
        invalidate();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        LogUtil.debug("ChatEditText",
                "onTextChanged->s = %s, start = %d, before = %d, count = %d",
                s, Integer.valueOf(start), Integer.valueOf(before),
                Integer.valueOf(count));
    }

    /**
     * onPaste returns true when it has handled the pasted text itself, and false to let the
     * default paste proceed.
     */
    public static abstract interface PasteListener
    {
        public abstract boolean onPaste(CharSequence charSequence);
    }
}
