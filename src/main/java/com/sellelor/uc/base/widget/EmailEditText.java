/*
 * Turns the typed contents of an edit field into chip-like ImageSpans, each a bitmap of a bold
 * TextView on a drawn background, with chips separated in the text by three spaces. Text is split
 * on that separator, getAllTexts finds the runs no chip covers yet, and createNormalSpan wraps
 * them; each pass builds a SpannableString copy and writes it back with setText, moving the cursor
 * to the end. The lastSpanIsDeteleMode flag is shared state: while it is set, refreshSpans redraws
 * the final chip with the delete background and removeSpan deletes it. Delete keys from the input
 * method never edit the text directly; the wrapped input connection hands them to the registered
 * OnKeyEventListener instead.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.ExternalContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmailEditText extends EditText {
    /**
     * When true, the last chip is drawn with the delete background; removeSpan only acts while it
     * is set, and refreshSpans first strips the trailing three characters.
     */
    private boolean lastSpanIsDeteleMode;
    /**
     * Receives every intercepted DEL key press; when it is null the press is simply dropped.
     */
    private OnKeyEventListener keyListener;
    /**
     * Told the new chip count; refreshSpans (when adding chips) and removeSpan call it without a
     * null check, so it must be set before either path runs.
     */
    private AddedExternalsUpdateListener listener;
    private Paint textPaint = new Paint();
    private Rect textRect = new Rect();
    private int itemPadding;
    
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wrapping the connection lets soft keyboard deletes be redirected to keyListener instead
        // of editing the text.
        return new ZanyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }
    
    public EmailEditText(Context context) {
        super(context);
        init();
    }

    public EmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmailEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init(){
        itemPadding = DensityUtil.dpToPx(8);
        // Requests a Done action key on the soft keyboard.
        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Keeps the cursor off a chip's last character: a cursor at spanEnd - 1 is pushed to
        // spanEnd, so with a chip over [0,5) a cursor at 4 moves to 5. The setSelection call
        // re-enters this method, which then finds no match and stops; only selStart is adjusted
        // before reaching super.
        MyImageSpan[] spans = getText().getSpans(0,
                getText().length(), MyImageSpan.class);
        for (MyImageSpan myImageSpan : spans) {
            if (getText().getSpanEnd(myImageSpan) - 1 == selStart) {
                selStart++;
                setSelection(selStart);
                break;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * Returns true unconditionally here; addSpan and refreshSpans consult it before making each
     * chip, and refreshSpans abandons the whole pass on false.
     */
    public boolean checkInputSpan(String showText, String returnText) {
        return true;
    }
    
    /**
     * Appends showText and turns exactly those appended characters into a chip: adding 'ab' to 'x
     * ' (length 4) gives a chip over [4,6). No separator is appended after it.
     */
    public void addSpan(String showText, String returnText, boolean isDeleteMode) {
        if (checkInputSpan(showText,returnText)) {
            getText().append(showText);
            // The SpannableString copy carries the existing chips along, so setText writes them
            // back together with the new one.
            SpannableString spannableString = new SpannableString(getText());
            createNormalSpan(spannableString, new UnSpanText(
                            spannableString.length() - showText.length(),
                            spannableString.length(), showText, returnText));
            setText(spannableString); 
            setSelection(spannableString.length());
        }
    }
    
    /**
     * Maps every chip, in span order, to a contact; a chip whose return text is neither an email
     * nor a telephone number contributes a null entry.
     */
    public List<ExternalContact> getAllExternalContactList() {
        MyImageSpan[] spans = getText().getSpans(0, getText().length(), MyImageSpan.class);
        List<ExternalContact> list = new ArrayList<ExternalContact>();
        for (MyImageSpan myImageSpan : spans) {
            list.add(myImageSpan.getExternalContact());
        }
        return list;
    }

    public void setLastSpanDeleteMode(boolean isDelete) {
        lastSpanIsDeteleMode = isDelete;
    }
    
    public boolean getLastSpanDeleteMode() {
        return lastSpanIsDeteleMode;
    }

    /**
     * Rebuilds the chips after an edit. withBackSpace means a delete key triggered the call;
     * isJustDeleted means the character is already gone and must not be removed again. Returns
     * false for empty text, for a backspace with no chips, or when checkInputSpan rejects a run;
     * empty text and a rejected run leave the text untouched.
     */
    public boolean refreshSpans(boolean withBackSpace,boolean isJustDeleted) {
        Editable editText = getText();
        int length = editText.length();
        if(length <= 0 ){
            return false;
        }
        if (lastSpanIsDeteleMode) {
            // In delete mode the trailing three characters, the width of one separator, are
            // dropped before the chips are examined.
            if (length > 3) {
                editText.replace(length - 3, length, "");
            } 
        } 
        Spannable spannableString = new SpannableString(editText);
        MyImageSpan[] spans = spannableString.getSpans(0, length, MyImageSpan.class);
        List<UnSpanText> texts = null;
        // With no chips, a backspace just erases the final character and stops; no split or chip
        // creation happens.
        if (withBackSpace && (spans == null || !(spans.length > 0))) {
            LogUtil.i("refreshSpans","refreshSpans->delete with backspace btn and there is no span in original str");
            editText.replace(length - 1, length, "");
            spannableString = new SpannableString(editText);
            spans = spannableString.getSpans(0, length, MyImageSpan.class);
            setText(spannableString);
            setSelection(spannableString.length());
            return false;
        } else {
            // The split pieces are only used by getAllTexts when no chip exists yet; with chips it
            // works from the span bounds instead.
            String[] contents = spannableString.toString().split("   ");
            texts = getAllTexts(spans,contents,editText);
        }
        // Delete mode redraws the last chip at the same bounds with the delete background,
        // replacing its span in the copy.
        if(lastSpanIsDeteleMode) {
            if (spans != null && spans.length > 0) {
                MyImageSpan lastSpan = spans[spans.length - 1];
                int start = spannableString.getSpanStart(lastSpan);
                int end = spannableString.getSpanEnd(lastSpan);
                if (lastSpanIsDeteleMode) {
                    getText().removeSpan(lastSpan);
                    getText().removeSpan(this);
                    spannableString.removeSpan(lastSpan);
                    createDeleteSpan(spannableString, lastSpan, start, end);
                }
            }
        }else if(!withBackSpace){
            // chipCount starts from the existing chips and rises by one per new chip, so with 2
            // chips and 3 new runs the listener is told 3, 4, then 5.
            int chipCount = spans.length;
            for (UnSpanText unSpanText : texts) {
                if(!checkInputSpan(unSpanText.showText.toString().trim(), unSpanText.returnText.trim())) {
                    // Returning here skips setText, so chips created earlier in this loop are
                    // discarded along with the copy.
                    return false;
                }
                createNormalSpan(spannableString, unSpanText);
                listener.onAddCountUpdate(++chipCount);
            }
        }else{
            // Backspace with chips present and delete mode off: remove the last character unless
            // the caller already removed it.
            if(!isJustDeleted){
                editText.replace(length - 1, length, "");
                spannableString = new SpannableString(editText);
            }
        }
        // Writing the copy back replaces the editor's contents and spans; the cursor goes to the
        // end.
        setText(spannableString);
        setSelection(spannableString.length());
        return true;
    }
    
    /**
     * Handles a character typed right after the last chip: when that chip ends exactly one
     * character before the end of the text, the character is removed, the chip is redrawn normally
     * in place, and three spaces plus the character are appended. A chip over [0,3) with 'x' typed
     * turns 'abcx' into 'abc   x'. Otherwise nothing changes, including the flag.
     */
    public void createNormalSpanFromDeleteSpan(){
        Editable editText = getText();
        int length = editText.length();
        Spannable spannableString = new SpannableString(editText);
        MyImageSpan[] spans = spannableString.getSpans(0, length, MyImageSpan.class);
        if (spans != null && spans.length > 0) {
            MyImageSpan lastSpan = spans[spans.length - 1];
            int start = spannableString.getSpanStart(lastSpan);
            int end = spannableString.getSpanEnd(lastSpan);
            if(end+1 == length){
                //append
                CharSequence justInputStr = spannableString.subSequence(end, end+1);
                editText.replace(length - 1, length, "");
                Spannable spannableString1 = new SpannableString(editText);
                getText().removeSpan(lastSpan);
                getText().removeSpan(this);
                createNormalSpan(editText, lastSpan, start, end);
                append("   " + justInputStr);
                lastSpanIsDeteleMode = false;
            }
        }
    }

    /**
     * A run of plain text: its [start, end) bounds in the editor text, a label and a return text.
     * getAllTexts fills both texts with the same trimmed run.
     */
    private class UnSpanText {
        public UnSpanText(int start, int end, CharSequence showText,
                String returnText) {
            super();
            this.start = start;
            this.end = end;
            this.showText = showText;
            this.returnText = returnText;
        }

        public int start;
        public int end;

        public CharSequence showText;
        public String returnText;
    }

    /**
     * Renders the run as a normal chip bitmap and attaches it over [start, end); the
     * exclusive-exclusive flags keep text typed at either edge out of the chip.
     */
    private void createNormalSpan(Spannable spannableString, UnSpanText unSpanText) {
        View spanView = getSpanView(getContext(), unSpanText.showText.toString(),
                getMeasuredWidth(), false);
        BitmapDrawable bitmpaDrawable = (BitmapDrawable) convertViewToDrawable(spanView);

        bitmpaDrawable.setBounds(0, 0, bitmpaDrawable.getIntrinsicWidth(),
                bitmpaDrawable.getIntrinsicHeight());
        MyImageSpan what = new MyImageSpan(bitmpaDrawable, unSpanText.showText.toString(),
                unSpanText.returnText);
        int start = unSpanText.start;
        int end = unSpanText.end;

        spannableString.setSpan(what, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Same rendering as a normal chip but with the delete background; the label and return text
     * are copied, trimmed, from the old span.
     */
    private void createDeleteSpan(Spannable spannableString, MyImageSpan imageSpan, int start, int end) {
        View spanView = getSpanView(getContext(), imageSpan.showText.toString().trim(),
                getMeasuredWidth(), true);
        BitmapDrawable bitmpaDrawable = (BitmapDrawable) convertViewToDrawable(spanView);

        bitmpaDrawable.setBounds(0, 0, bitmpaDrawable.getIntrinsicWidth(),
                bitmpaDrawable.getIntrinsicHeight());
        MyImageSpan what = new MyImageSpan(bitmpaDrawable, imageSpan.showText.toString().trim(),
                imageSpan.returnText.toString().trim());
        spannableString.setSpan(what, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    
    /**
     * Re-renders an existing chip with the normal background at the given bounds, for leaving
     * delete mode.
     */
    private void createNormalSpan(Spannable spannableString, MyImageSpan imageSpan, int start, int end) {
        View spanView = getSpanView(getContext(), imageSpan.showText.toString().trim(),
                getMeasuredWidth(), false);
        BitmapDrawable bitmpaDrawable = (BitmapDrawable) convertViewToDrawable(spanView);

        bitmpaDrawable.setBounds(0, 0, bitmpaDrawable.getIntrinsicWidth(),
                bitmpaDrawable.getIntrinsicHeight());
        MyImageSpan what = new MyImageSpan(bitmpaDrawable, imageSpan.showText.toString().trim(),
                imageSpan.returnText.toString().trim());
        spannableString.setSpan(what, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * In delete mode, deletes the last chip together with its text, keeps the text ending in the
     * three-space separator, clears the flag and reports a count one lower than before. Returns
     * false without changes when delete mode is off or no chip exists.
     */
    public boolean removeSpan() {
        if (lastSpanIsDeteleMode) {
            MyImageSpan[] spans = getText().getSpans(0, getText().length(), MyImageSpan.class);
            if (spans != null && spans.length > 0) {
                MyImageSpan lastSpan = spans[spans.length - 1];
                LogUtil.e("afd","gettext = '%s'",getText().toString());
                getText().replace(getText().getSpanStart(lastSpan), getText().getSpanEnd(lastSpan), "");
                getText().removeSpan(lastSpan);
                getText().removeSpan(this);
                LogUtil.e("afd","gettext = '%s'",getText().toString());
                int length = getText().length();
                if (length > 0 && ! getText().toString().substring(length - 3, length).equals("   ") ) {
                    getText().append("   ");
                }
                lastSpanIsDeteleMode = false;
                listener.onAddCountUpdate(spans.length - 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Chip span that keeps its label and the value it stands for.
     */
    private class MyImageSpan extends ImageSpan {

        private String showText;
        private String returnText;

        public MyImageSpan(Drawable d, String showText, String returnText) {
            super(d);
            this.showText = showText;
            this.returnText = returnText;
        }

        public String getReturnText() {
            return returnText;
        }

        /**
         * Classifies the return text: an email (VerifyUtil.isEmailValid returning 0) gives a
         * contact of type code 2, a telephone number type code 3, anything else null; the email
         * check is tried first.
         */
        public ExternalContact getExternalContact() {
            ExternalContact result = null;
            if (VerifyUtil.isEmailValid(MyApplication.getInstance(), returnText) == 0) {
                result = new ExternalContact((byte) 2,
                            returnText);
            } else if(VerifyUtil.isTelephoneNumber(returnText)){
                result = new ExternalContact((byte) 3,
                        returnText);
            }
            return result;
        }

        public String getShowText() {
            return showText;
        }
    }

    /**
     * Redirects deletions that come from the input method to keyListener.
     */
    private class ZanyInputConnection extends InputConnectionWrapper {

        public ZanyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        // 拦截删除键按下事件,交给 OnKeyEventListener 处理
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only key-down DEL is swallowed; returning false without calling super means the
            // target connection never applies the delete. Key-up and other keys pass through.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    if (keyListener != null) {
                        keyListener.onDelClick();
                    }
                    return false;
                }
            }
            return super.sendKeyEvent(event);
        }

        // 单字符删除转为删除键事件
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Soft keyboards may delete one character through this call; turning it into DEL
            // events routes it through sendKeyEvent's interception. The down event returns false,
            // so the && stops there and the method returns false. Other lengths delete normally.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    /**
     * Appends each contact's value followed by the separator, then chips them all in one
     * refreshSpans pass; a null or empty list does nothing. Starting from an empty field, values
     * 'a' and 'b' give 'a   b   ' and the listener is told 1, then 2.
     */
    public void initExternalList(List<ExternalContact> externalContacts) {
        if (externalContacts != null && externalContacts.size() > 0) {
            for (ExternalContact e : externalContacts) {
                getText().append(e.getValue() + "   ");
            }
            refreshSpans(false,false);
        }
    }

    /**
     * Finds the runs of text no chip covers and returns their bounds with one separator stripped
     * from either edge. With chips, the sorted list of 0, every span start and end, and the text
     * length pairs up into the gaps between chips: for 'ab   cd   ' with a chip over [0,2) the
     * list is 0,0,2,10; the pair (0,0) is empty and skipped, and (2,10) shrinks to [5,7) with text
     * 'cd'.
     */
    private List<UnSpanText> getAllTexts(MyImageSpan[] spans,String[] content,
             Editable edittext) {
        List<UnSpanText> texts = new ArrayList<UnSpanText>();
        List<Integer> sortStartEnds = new ArrayList<Integer>();
        sortStartEnds.add(0);
        if (spans != null && spans.length > 0) {
            for (MyImageSpan myImageSpan : spans) {
                sortStartEnds.add(edittext.getSpanStart(myImageSpan));
                sortStartEnds.add(edittext.getSpanEnd(myImageSpan));
            }
            sortStartEnds.add(edittext.length());
            // 排序
            Collections.sort(sortStartEnds);
            // The list always has an even size (the two ends plus two bounds per chip), so
            // stepping by two never runs past the end.
            for (int i = 0; i < sortStartEnds.size(); i += 2) {
                int start = sortStartEnds.get(i);
                int end = sortStartEnds.get(i + 1);
                CharSequence text = edittext
                        .subSequence(start, end);
                if (text.toString().startsWith("   ")) {
                    start += "   ".length();
                }

                if (text.toString().endsWith("   ")) {
                    end -= "   ".length();
                }
                if (!TextUtils.isEmpty(text.toString().trim())) {
                    texts.add(new UnSpanText(start, end,
                                    text.toString().trim(), text.toString()
                                            .trim()));
                }
            }
        }else{
            // With no chips, indexOf finds each piece after the end of the previous one, so
            // repeated pieces get their own bounds. The bounds of all pieces are collected first; then every
            // adjacent sorted pair becomes a candidate run, once.
            int searchFrom = 0;
            for(String str:content){
                int stIndex = edittext.toString().indexOf(str, searchFrom); 
                searchFrom = stIndex + str.length();
                sortStartEnds.add(stIndex);
                sortStartEnds.add(stIndex+str.length());
                sortStartEnds.add(edittext.length());
            }
            //排序
            Collections.sort(sortStartEnds);
            // For 'ab   cd' (split gives 'ab' and 'cd') the sorted bounds are 0,0,2,5,7,7,7; the
            // pairs (0,2) and (5,7) keep 'ab' and 'cd', while (2,5) holds only the separator and
            // the empty pairs trim to nothing.
            for (int i = 0; i < sortStartEnds.size()-1; i += 1) {
                int start = sortStartEnds.get(i);
                int end = sortStartEnds.get(i + 1);
                CharSequence text = edittext
                        .subSequence(start, end);
                if (text.toString().startsWith("   ")) {
                    start += "   ".length();
                }

                if (text.toString().endsWith("   ")) {
                    end -= "   ".length();
                }
                if (!TextUtils.isEmpty(text.toString().trim())) {
                    texts.add(new UnSpanText(start, end,
                                    text.toString().trim(), text.toString()
                                            .trim()));
                }
            }
        }
        return texts;
    }

    private BitmapDrawable drawImageSpan(int measuredWidth, String spanText) {
        textPaint.setColor(getCurrentTextColor());
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.dpToPx((int)getTextSize()));
        textPaint.getTextBounds(spanText, 0, spanText.length(), textRect);
        int textPadding = DensityUtil.dpToPx(6);
        Bitmap b = Bitmap.createBitmap(textRect.right - textRect.left + textPadding * 2,
                textRect.bottom - textRect.top + textPadding * 2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawText(spanText, textPadding, textRect.bottom - textRect.top + textPadding, textPaint);
        Drawable background = getResources().getDrawable(R.drawable.email_edittext_item_bg);
        
        background.setBounds(0, 0, textRect.right - textRect.left + textPadding * 2, textRect.bottom - textRect.top + textPadding * 2);
        background.draw(c);
        
        return new BitmapDrawable(b);
    }

    private int getSpansStringLength(MyImageSpan[] spans) {
        int length = 0;
        for (MyImageSpan myImageSpan : spans) {
            length += myImageSpan.getShowText().toString().length();
        }
        return length;
    }

    /**
     * Builds a chip's view: a single-line bold TextView in the field's text size and color, padded
     * 8dp by 5dp, inside a FrameLayout whose background marks normal or delete mode.
     */
    public View getSpanView(Context context, String text, int maxWidth,boolean isDeleteMode) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(getCurrentTextColor());
        view.setPadding(DensityUtil.dpToPx(8), DensityUtil.dpToPx(5), DensityUtil.dpToPx(8), DensityUtil.dpToPx(5));
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundResource(isDeleteMode?R.drawable.email_edittext_delete_item_bg:R.drawable.email_edittext_item_bg);
        frameLayout.addView(view);
      
        return frameLayout;
    }

    /**
     * Draws a view into a standalone bitmap. It is measured with no size limit, so a chip is as
     * wide as its text plus padding, then laid out at that size. The returned drawable wraps a
     * mutable copy of the drawing cache, so recycling and destroying the cache right after does
     * not touch it.
     */
    public static Drawable convertViewToDrawable(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = view.getDrawingCache();
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        cacheBmp.recycle();
        view.destroyDrawingCache();

        return new BitmapDrawable(viewBmp);
    }

    public void setExternalsUpdateListener(AddedExternalsUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the number of chips after chips are added or removed.
     */
    public interface AddedExternalsUpdateListener {
        public abstract void onAddCountUpdate(int count);
    }

    public void setOnKeyEventListener(OnKeyEventListener listener) {
        keyListener = listener;
    }

    /**
     * Called for each DEL key press the input connection intercepts.
     */
    public interface OnKeyEventListener {
        void onDelClick();
    }

}
