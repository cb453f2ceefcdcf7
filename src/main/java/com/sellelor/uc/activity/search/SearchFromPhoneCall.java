/*
 * Search source for the phone-call screen that handles clicks and header bars. Local search runs
 * over call records, and server paging uses the configured scope, filtering results only for a
 * single scope. A click dispatches on the entity type: a contacter starts a call task, a call
 * record is dialed or called through a task, and a phone contact opens its detail task. When
 * forceSearch is on, onListViewAttached builds a dial bar and a contact-search bar, and
 * setKeywordAndView then adds, removes or hides them as the keyword changes. The bars exist only
 * after onListViewAttached has run, so that call must come before setKeywordAndView.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.call.ContacterCallTask;
import com.sellelor.uc.activity.contact.PhoneContacterDetailTask;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.CallRecordManager;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.call.CallUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.PhoneContacter;

public class SearchFromPhoneCall extends SearchFrom
{

    /**
     * Fixed serialization id; the transient header bars below are left out of serialized state.
     */
    private static final long serialVersionUID = -8315604991530482578L;

    private transient SearchHeaderBar dialHeaderBar;

    private transient SearchHeaderBar contactSearchBar;

    /**
     * Reported as isLocalSearch; the no-argument constructor keeps it true.
     */
    private boolean callable = true;

    /**
     * Reported as isRemoteSearch; false unless a constructor sets it.
     */
    private boolean selectable = false;

    public SearchFromPhoneCall()
    {
        super(7, new SearchScope(SearchScopeType.SEARCH_SCOPE_ORGANIZATION, SearchScopeType.SEARCH_SCOPE_CALLRECORD, SearchScopeType.SEARCH_SCOPE_PHONEBOOK));
        // Turns on the header bars built in onListViewAttached and updated in setKeywordAndView.
        forceSearch = true;
    }
    
    public SearchFromPhoneCall(SearchScope searchScope, boolean callable, boolean selectable)
    {
        super(7, searchScope);
        this.callable = callable;
        this.selectable = selectable;
        // A single-scope search gets no header bars, and filterResult applies the parent filter to
        // its results.
        if(searchScope.isSingleScope())
        {
            forceSearch = false;
        }
    }

    @Override
    public void onItemClick(Activity activity, Object entity)
    {
        // 联系人
        if (entity instanceof Contacter)
        {
            Contacter contacter = (Contacter) entity;
            // Clicking the signed-in user's own entry shows a toast and starts no call.
            if (contacter.contacterId == MyApplication.getInstance().getAppUserId())
            {
                LogUtil.info("SearchFromPhoneCall", "onItemClick->can't call my number");
                DialogHelper.showToast(activity.getString(R.string.uc_call_my_number_msg), false);
                return;
            }
            ContacterCallTask callTask = new ContacterCallTask(1, true, activity, contacter);
            // The call task runs on the shared pool with the contacter id as its argument.
            callTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, contacter.contacterId);
        }
        // 通话记录
        else if (entity instanceof CallRecord)
        {
            CallRecord callRecord = (CallRecord) entity;
            callFromRecord(activity, callRecord);

        }
        // 手机联系人
        else if (entity instanceof PhoneContacter)
        {
            PhoneContacter phoneContacter = (PhoneContacter) entity;
            PhoneContacterDetailTask detailTask = new PhoneContacterDetailTask(activity);
            detailTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, phoneContacter);
        }
    }

    /**
     * A record that is a user contact is dialed straight through CallManager; any other record
     * goes to a call task built from the record, which is executed with no arguments.
     */
    private void callFromRecord(Activity activity, CallRecord record) {
        if (record.isUserContact())
        {
            dialNumber(activity, record.phoneNumber);
        }
        else {
            ContacterCallTask callTask = new ContacterCallTask(2, false, activity, record);
            callTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    @Override
    public ReturnMessage search(String key)
    {
        // Local search over call records only, passing the key, 30 and two flags through to
        // CallRecordManager.
        return CallRecordManager.getInstance().searchCallRecords(key, 30, true, false);
    }

    @Override
    public ReturnMessage searchPage(String keyword, int startIndex, int endIndex)
    {
        ReturnMessage result = ServerApi.getInstance().search(keyword, scope, startIndex, endIndex);
        // Server hits go through filterResult, which changes them only for a single scope.
        result = filterResult(result);
        
        return result;
    }
    
    @Override
    protected ReturnMessage filterResult(ReturnMessage ret){
        // A multi-scope result is returned unchanged; only a single-scope search uses the parent
        // filter.
        if(scope.isSingleScope()){
            return super.filterResult(ret);
        }
        return ret;
    }

    @Override
    public boolean isLocalSearch()
    {
        // True for the default phone-call search; the keyword-search instance built in
        // openKeywordSearch passes false.
        return callable;
    }

    @Override
    public boolean isRemoteSearch()
    {
        // False for the default instance and true for the openKeywordSearch instance, so that one
        // pages results from the server.
        return selectable;
    }

    @Override
    public void setKeywordAndView(ListView listview, String newKeyword)
    {
        super.setKeywordAndView(listview, newKeyword);
        // Without forceSearch the bars were never created, so nothing here may touch them.
        if (!forceSearch)
        {
            return;
        }
        // 去掉手机拨号项
        if (TextUtils.isEmpty(newKeyword))
        {
            // An empty keyword clears the dial text, hides both bars and detaches them from the
            // list.
            dialHeaderBar.setText("");
            dialHeaderBar.setVisible(false);
            contactSearchBar.setVisible(false);
            listview.removeHeaderView(dialHeaderBar);
            listview.removeHeaderView(contactSearchBar);
        }
        // 数字显示手机拨号项
        else if (TextUtils.isDigitsOnly(newKeyword))
        {
            dialHeaderBar.setText(newKeyword);
            dialHeaderBar.setTextVisible(true);
            dialHeaderBar.setVisible(true);
            contactSearchBar.setVisible(true);
            // 如果没有添加头部的header，则添加
            if (listview.getHeaderViewsCount() < 2)
            {
                listview.removeHeaderView(dialHeaderBar);
                listview.removeHeaderView(contactSearchBar);
                // the dial header bar is only added when pbx call is available
                if (CallManager.getInstance().isAvailable())
                {
                    listview.addHeaderView(dialHeaderBar);
                }
                listview.addHeaderView(contactSearchBar);
            }
        }
        // 字符不显示手机拨号项
        else
        {
            // A keyword with other characters cannot be dialed, so the dial bar is dropped and
            // only the contact-search bar stays. That bar is added only when the list has no
            // header at all.
            dialHeaderBar.setText("");
            listview.removeHeaderView(dialHeaderBar);
            contactSearchBar.setVisible(true);
            if (listview.getHeaderViewsCount() < 1)
            {
                listview.addHeaderView(contactSearchBar);
            }
        }
    }

    @Override
    public boolean showsHeaders()
    {
        // Always true, even for a single-scope instance that has no bars.
        return true;
    }

    @Override
    public void onListViewAttached(final ListView listview)
    {
        // A single-scope instance shows no bars, so none are built.
        if(!forceSearch){
            return;
        }
        Context context = listview.getContext();
        dialHeaderBar = new SearchHeaderBar(context);
        // The dial bar dials whatever keyword is current at click time, not the keyword at
        // creation.
        dialHeaderBar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                Context context = view.getContext();
                dialHeaderNumber(context, getKeyword());
            }
        });
        contactSearchBar = new SearchHeaderBar(context);
        contactSearchBar.setTitle(context.getString(R.string.uc_call_search_contact_bar_title));
        contactSearchBar.setIcon(R.drawable.common_search_word_icon);
        contactSearchBar.setTextVisible(false);
        contactSearchBar.setArrowVisible(true);
        // The search bar opens a separate organization keyword search for the current keyword.
        contactSearchBar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                openKeywordSearch(v.getContext());
            }
        });
        // the dial header bar is only added when pbx call is available
        if (CallManager.getInstance().isAvailable())
        {
            listview.addHeaderView(dialHeaderBar);
        }
        listview.addHeaderView(contactSearchBar);
    }

    private void dialNumber(final Context context, String toCallNumber)
    {
        // The context parameter is not used; dialing goes through the CallManager singleton.
        CallManager.getInstance().callNumber(toCallNumber);
    }
    
    @Override
    public int getDisplayCount(){
        // Fixed count of 15 reported to the parent.
        return 15;
    }
    
    @Override
    public int getResultLimit(SearchScopeType type){
        // Organization and phonebook hits are unlimited and call records are capped at 3. Any
        // other type falls back to the parent limit.
        if(type.matches(SearchScopeType.SEARCH_SCOPE_ORGANIZATION)){
            return Integer.MAX_VALUE;
        }
        else if(type.matches(SearchScopeType.SEARCH_SCOPE_CALLRECORD)){
            return 3;
        }
        else if(type.matches(SearchScopeType.SEARCH_SCOPE_PHONEBOOK)){
            return Integer.MAX_VALUE;
        }
        return super.getResultLimit(type);
    }
    
    public void openKeywordSearch(final Context context){        
        Intent intent = new Intent(context, SearchActivity.class);
        // Organization scope only, not callable and selectable. The new search is therefore
        // single-scope, remote-only and without header bars.
        SearchFromPhoneCall fromPhoneCall = new SearchFromPhoneCall(new SearchScope(SearchScopeType.SEARCH_SCOPE_ORGANIZATION), false, true);
        intent.putExtra("extra_search_from", fromPhoneCall);
        intent.putExtra("extra_keyword", getKeyword());
        context.startActivity(intent);
    }

    private void dialHeaderNumber(Context context, String toCallNumber)
    {
        // A keyword that is not all digits is logged as an invalid number and nothing is dialed.
        if (TextUtils.isDigitsOnly(toCallNumber))
        {
            CallUtil.callNumberDirect(toCallNumber);
        }
        else
        {
            LogUtil.e("SearchFromPhoneCall", "onHeaderViewClick->invalid phone number: %s", toCallNumber);
        }
    }

}
