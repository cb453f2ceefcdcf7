/*
 * Autocomplete field for a semicolon-separated list of addresses: only the segment after the last
 * ';' is filtered, a picked suggestion replaces just that segment and is closed with ';', and the
 * dropdown shows at most three rows.
 */
package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;

/**
 * 此类实现欲输入框自动补全，用分号分隔
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView
{
    public EmailAutoCompleteTextView(Context context)
    {
        super(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Height is the number of rows, capped at three, times the item dimension in pixels, with 15
     * px extra for a single hit; e.g. 5 hits at 40 px give 120, 1 hit gives 55, 0 hits give 0.
     */
    @Override
    public void onFilterComplete(int count)
    {
        int displayNums=count;
        if(count>3) {displayNums=3; }
        float dropDownItemHeight=MyApplication.getInstance().getResources().getDimension(R.dimen.DropDownItemHeight);
        if (count==1)
        {
            dropDownItemHeight+=15;
        }
        int dropDownHeight=(int)(displayNums*dropDownItemHeight);
        setDropDownHeight(dropDownHeight);
        super.onFilterComplete(count);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode)
    {
        String filterText = text.toString();
        if (!text.toString().endsWith(";"))
        {
            String[] emailArray = text.toString().split(";");
            filterText = emailArray[emailArray.length - 1];
            super.performFiltering(filterText, keyCode);
        }

    }

    @Override
    protected void replaceText(CharSequence text)
    {
        String insertText = getText().toString();
        if (insertText.contains(";"))
        {
            insertText = insertText.substring(0, insertText.lastIndexOf(";") + 1);
            text = insertText + text;
        }
        text = text + ";";
        super.replaceText(text);
    }
}
