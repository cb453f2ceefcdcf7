/*
 * Picker search that returns a contacter, a phone contact or a whole department's members. The
 * server query covers the organization and org scopes, and with includePhonebook the phonebook
 * matches are merged into the same result map before filtering. A contact or phone-contact click
 * finishes the activity at once with the item in the result intent. A department click fetches the
 * staff ids and then the contacters on the shared pool, under a waiting dialog. On success it
 * records the department in SelectedDataStore before finishing, and known error codes are mapped
 * to toasts.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ContacterDAO;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFromSelectContacter extends SearchFrom
{
    private static final long serialVersionUID = -8315604991530482578L;
    
    /**
     * The no-argument constructor leaves this false, so no phonebook merge takes place.
     */
    boolean includePhonebook;

    public SearchFromSelectContacter()
    {
        super(6, new SearchScope(SearchScopeType.SEARCH_SCOPE_ORGANIZATION, SearchScopeType.SEARCH_SCOPE_ORG));
    }
    
    public SearchFromSelectContacter(boolean includePhonebook)
    {
        // The phonebook scope is added only when phonebook results will be merged in searchPage.
        super(6, includePhonebook ? new SearchScope(SearchScopeType.SEARCH_SCOPE_ORGANIZATION, SearchScopeType.SEARCH_SCOPE_ORG, SearchScopeType.SEARCH_SCOPE_PHONEBOOK) 
            : new SearchScope(SearchScopeType.SEARCH_SCOPE_ORGANIZATION, SearchScopeType.SEARCH_SCOPE_ORG));
        this.includePhonebook = includePhonebook;
    }

    @Override
    public void onItemClick(final Activity activity, Object entity)
    {
        if (entity instanceof Contacter)
        {
            Contacter contacter = (Contacter) entity;
            List<Contacter> returnList = new ArrayList<Contacter>(1);
            returnList.add(contacter);
            Intent resultIntent = new Intent();
            resultIntent.putParcelableArrayListExtra("extra_return_contacter", (ArrayList<Contacter>) returnList);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
        else if (entity instanceof PhoneContacter)
        {
            PhoneContacter phoneContacter = (PhoneContacter) entity;
            Intent resultIntent = new Intent();
            // A phone contact is returned as one object under its own extra, not in the contacter
            // list.
            resultIntent.putExtra("extra_return_phone_contacter", phoneContacter);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
        // 部门
        else if (entity instanceof Department)
        {
            new AsyncTask<Department, Integer, ReturnMessage>()
            {

                // Created in onPreExecute and dismissed when the result arrives.
                private Dialog waitingDialog;

                // Seconds, set only after the members load successfully.
                private long updateTime;

                @Override
                protected ReturnMessage doInBackground(Department... params)
                {
                    return fetchDepartmentMembers(params);
                }

                @Override
                protected void onPostExecute(ReturnMessage result)
                {
                    showMembersResult(result);
                }

                protected ReturnMessage fetchDepartmentMembers(Department... params)
                {
                    Department dept = params[0];
                    TimeUtil.formatTime(dept.updateTime);
                    ReturnMessage result = ContacterCache.getInstance().fetchStaffIds(dept.deptId, 10000, 0);
                    // A failed id fetch is returned as is and shown through the error switch.
                    if (result.isSuccess())
                    {
                        int[] userIds = (int[]) result.body;
                        if (userIds != null && userIds.length > 0)
                        {
                            // The contacters are loaded only when there is at least one id; a null
                            // or empty id list becomes code 158.
                            result = ContacterCache.getInstance().loadContacters(dept.deptId, userIds);
                            if (result.isSuccess())
                            {
                                // Milliseconds are cut to whole seconds before saving, e.g.
                                // 12345678 ms gives 12345.
                                updateTime = System.currentTimeMillis() / 1000;
                                ContacterDAO contacterDao = (ContacterDAO) AppFactory.getDao(ContacterDAO.class);
                                contacterDao.saveStaffUpdateTime(dept.deptId, updateTime);
                            }
                        }
                        else
                        {
                            result = new ReturnMessage(158);
                        }
                    }
                    return result;
                }

                @Override
                protected void onPreExecute()
                {
                    waitingDialog = DialogHelper.showProgressMessage(activity.getString(R.string.common_waiting_msg), activity, null);
                    super.onPreExecute();
                }

                protected void showMembersResult(ReturnMessage result)
                {
                    if (waitingDialog != null)
                    {
                        waitingDialog.dismiss();
                        waitingDialog = null;
                    }
                    // 0 finishes, 158 and 10465 get dedicated toasts, and any other code goes to
                    // the generic network error handler.
                    switch (result.errorCode)
                    {
                        case 0:
                            ArrayList<Contacter> contacters = (ArrayList<Contacter>) result.body;
                            // This records the department and its full member list in
                            // SelectedDataStore; no result intent is set on this path before the
                            // activity finishes.
                            excludeSelected((Department) entity, contacters);
                            activity.finish();
                            break;
                        // department has no staff
                        case 158:
                            DialogHelper.showToast(activity.getString(R.string.choose_dept_staff_num_less_than_0), false);
                            break;
                        // member count over the limit
                        case 10465:
                            DialogHelper.showToast(activity.getString(R.string.org_member_reach_limit_msg), false);
                            break;
                        default:
                            ErrorHandler.showNetworkError(activity, result.errorCode, null);
                            break;
                    }
                }

            }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, (Department) entity);

        }
    }

    /**
     * Builds a list of the members that are neither already selected nor equal to the signed-in
     * user, using their equals methods. The department is still recorded with the full, unfiltered
     * list.
     */
    public ArrayList<Contacter> excludeSelected(Department dept, ArrayList<Contacter> entities)
    {
        ArrayList<Object> selectedList = SelectedDataStore.getInstance().getDisplayItems();
        UserInfo loginUser = MyApplication.getInstance().getCurrentUser();
        ArrayList<Contacter> contacterList = new ArrayList<Contacter>(entities.size());
        for (Contacter entity : entities)
        {
            if (!selectedList.contains(entity) && (!entity.equals(loginUser)))
            {
                contacterList.add(entity);
            }
        }
        // record department selection
        SelectedDataStore.getInstance().addDepartment(dept, entities);
        return contacterList;
    }

    @Override
    public ReturnMessage search(String key)
    {
        // Never used for results, because isLocalSearch is false.
        return new ReturnMessage(158);
    }

    @Override
    public ReturnMessage searchPage(String keyword, int startIndex, int endIndex)
    {
        //server API
        ReturnMessage result = ServerApi.getInstance().search(keyword, scope, startIndex, endIndex);
        
        //phonebook
        if(includePhonebook){
            List<PhoneContacter> phoneContacters = PhoneBookManager.getInstance().searchContactersWithoutExclusion(keyword);
            // Phonebook hits force a success code even when the server call failed, and a missing
            // body is replaced by an empty map.
            if(phoneContacters != null && !phoneContacters.isEmpty()){
                result.errorCode = 0;
                if(result.body == null){
                    result.body = new HashMap<String, Object>();
                }
                Map<String, Object> body = (Map<String, Object>) result.body;
                body.put("return_phonebook", phoneContacters);
                Object total_count = body.get("total_count");
                // Adds the phonebook hits to the server total. Example: a server total of 4 plus 3
                // phone contacts gives 7, and with no server total the count is 3.
                body.put("total_count", total_count == null ? phoneContacters.size() : (phoneContacters.size() + (Integer)total_count));
            }
        }
        
        
        // Filtering runs after the merge, so phonebook results are filtered as well.
        result = filterResult(result);
        return result;
    }

    @Override
    public boolean isLocalSearch()
    {
        return false;
    }

    @Override
    public boolean isRemoteSearch()
    {
        return true;
    }
    
}
