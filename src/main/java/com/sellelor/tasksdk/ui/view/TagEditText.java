/*
 * An EditText that tracks the tag being typed and replaces it when a suggestion is chosen. Each
 * constructor registers a TextWatcher that looks at the text from the last space up to the end of
 * each edit. When TagUtil accepts that slice as a tag, the watcher stores its range and reports
 * the prefix to OnTagInputListener; otherwise it reports the end and clears the range.
 * onTagSelected later uses that range to replace the partial tag, or inserts at the cursor when
 * the range is not usable.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.util.TagUtil;

public class TagEditText extends EditText {
    private static final String TAG = "TagEditText";
    /**
     * Start (inclusive) and end (exclusive) of the partial tag in the text; both are 0 when no tag
     * is being typed.
     */
    private int inputTagStartIndex;
    private int inputTagEndIndex;
    private OnTagInputListener tagInputListener;

    private android.view.View.OnKeyListener keyListener;

    public interface OnTagInputListener {
        void onTagInputStart(String tagPrefix);

        void onTagInputEnd();
    }

    public interface OnBackListener {
        void back(TextView view);
    }

    public TagEditText(Context context) {
        super(context);
        init();
    }

    public TagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.addTextChangedListener(inputTextWather);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        AppLog.debug(TAG, "onTextChanged->text:%s, start: %d", text, Integer.valueOf(start));
        // Highlighting is re-run on the whole editable for every change, before the superclass
        // handles it.
        TagUtil.highlightTags(getText());
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    /**
     * A trailing space is always appended. Example with range 4..7 and value "ab": it becomes "ab
     * ", characters 4 to 7 are replaced, and the cursor moves to 7.
     */
    public void onTagSelected(String tagValue) {
        if (!tagValue.endsWith(" ")) {
            tagValue += " ";
        }
        AppLog.debug(TAG, "inputTagStartIndex: %d, inputTagEndIndex = %d", Integer.valueOf(inputTagStartIndex),
                Integer.valueOf(inputTagEndIndex));
        // An empty range, or one that runs past the current text, falls back to inserting at the
        // cursor, with a leading space added when the character before it is not whitespace.
        if (inputTagEndIndex <= inputTagStartIndex || inputTagEndIndex > getText().length()) {
            int selectionIndex = getSelectionStart();
            if (selectionIndex != 0 && !Character.isSpaceChar(getText().charAt(selectionIndex - 1))) {
                tagValue = " " + tagValue;
            }
            int newSelectionIndex = selectionIndex + tagValue.length();
            getText().insert(selectionIndex, tagValue);
            setSelection(newSelectionIndex);
            AppLog.debug(TAG, "selectionIndex: %d, newSelectionIndex:%d", Integer.valueOf(selectionIndex), Integer.valueOf(newSelectionIndex));
        } else {
            int newSelectionIndex = inputTagStartIndex + tagValue.length();
            getText().replace(inputTagStartIndex, inputTagEndIndex, tagValue);
            setSelection(newSelectionIndex);
            AppLog.debug(TAG, "tagStart: %d, tagEnd: %d, new selection index: %d", Integer.valueOf(inputTagStartIndex), Integer.valueOf(inputTagEndIndex),
                    Integer.valueOf(newSelectionIndex));
        }
    }

    private TextWatcher inputTextWather = new TextWatcher() {
        private int beforeLength;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            AppLog.debug(TAG, "onTextChanged->start = %d, before = %d, count = %d, s= %s", Integer.valueOf(start), Integer.valueOf(before), Integer
                    .valueOf(count), s);
            // curReadEnd is the end of the inserted text. Example: one character typed at index 6,
            // with the last earlier space at index 3, gives curReadEnd 7. The slice 3..7, which
            // still includes the space, is tested, and on success the tag range becomes 4..7. With
            // no space, the slice starts at 0.
            int curReadEnd = start + count;
            String innS = s.subSequence(0, curReadEnd).toString();
            int lastIndex = innS.lastIndexOf(' ');
            int tagStart = lastIndex >= 0 ? lastIndex : 0;
            innS = s.subSequence(tagStart, curReadEnd).toString();
            if (TagUtil.isTagOnly(innS)) {
                inputTagStartIndex = lastIndex >= 0 ? lastIndex + 1 : 0;
                inputTagEndIndex = curReadEnd;
                CharSequence tagPrefix = s.subSequence(inputTagStartIndex, curReadEnd).toString();
                if (tagInputListener != null) {
                    tagInputListener.onTagInputStart(tagPrefix.toString());
                }
                AppLog.debug(TAG, "inputTagStartIndex: %d, inputTagEndIndex = %d", Integer.valueOf(inputTagStartIndex), Integer.valueOf(inputTagEndIndex));
            } else {
                if (tagInputListener != null) {
                    tagInputListener.onTagInputEnd();
                }
                inputTagStartIndex = inputTagEndIndex = 0;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeLength = s.length();
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Takes a View.OnKeyListener, so it overloads TextView.setKeyListener(KeyListener) rather than
     * replacing it; the stored listener is used only from onKeyPreIme.
     */
    public void setKeyListener(OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener sees each key before the input method does, but its result is ignored and
        // false is returned, so normal key handling continues.
        if (keyListener != null) {
            keyListener.onKey(this, keyCode, event);
        }
        return false;
    }

    public OnTagInputListener getTagInputListener() {
        return tagInputListener;
    }

    public void setTagInputListener(OnTagInputListener tagInputListener) {
        this.tagInputListener = tagInputListener;
    }
}
