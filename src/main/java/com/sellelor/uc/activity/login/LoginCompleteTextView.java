/*
 * An auto-complete text field that shows its suggestion list for any input, including empty text,
 * and reports each time the list is shown or dismissed to an optional listener. Filtering goes
 * straight to the adapter's filter. The listener is called before the base class acts.
 */
package com.sellelor.uc.activity.login;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.sellelor.uc.base.log.LogUtil;

public class LoginCompleteTextView extends AutoCompleteTextView
{
    // 定义接口
    public interface DropDownListener
    {
        
        public void onDropDownDismissed();
        
        public void onDropDownShown();
        
    }
    
    /**
     * Optional callback target; when null, showing and dismissing the list happen without
     * notification.
     */
    private DropDownListener listener;
    
    public LoginCompleteTextView(Context context)
    {
        super(context);
    }
    
    public LoginCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public LoginCompleteTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        LogUtil.debug(LoginCompleteTextView.class.getSimpleName(), "onFocusChanged");
    }
    
    @Override
    protected void performFiltering(CharSequence text, int keyCode)
    {
        // We only accept filtering request if we have a filterable adapter
        final ListAdapter adapter = getAdapter();
        // The adapter must also implement Filterable; the cast assumes this and has no check. With
        // no adapter set, typing triggers no filtering at all.
        if (adapter != null) {
            LogUtil.debug("LoginCompleteTextView", "performFiltering->text = %s", text);
            ((Filterable) adapter).getFilter().filter(text, this);
        }
    }
    
    // 这里是描写的是创建一条记录最小需要的字符
    // 如果想要输入一个字母就显示下拉列表,应设置这里返回true
    @Override
    public boolean enoughToFilter()
    {
        // Returning true even for empty text lets filtering, and so the suggestion list, run
        // before any character is typed.
        return true;
    }
    
    public DropDownListener getListener()
    {
        return listener;
    }
    
    public void setListener(DropDownListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void dismissDropDown()
    {
        LogUtil.debug("LoginCompleteTextView", "onDropDownDismiss");
        if (listener != null) {
            // The listener runs before the list is really closed, so it sees the pre-dismiss
            // state.
            listener.onDropDownDismissed();
        }
        super.dismissDropDown();
    }
    
    @Override
    public void showDropDown()
    {
        LogUtil.debug("LoginCompleteTextView", "onDropDownShow");
        if (listener != null) {
            // Called before the base class opens the popup.
            listener.onDropDownShown();
        }
        super.showDropDown();
    }
    
}
