/*
 * Picker search that hands a chosen contact, or the members of a chosen discussion, back to the
 * calling activity. Search is remote only: searchPage queries the server across the organization,
 * multichat and discussion scopes, drops excluded multichat groups, then applies the parent
 * filter. Clicking a contact finishes at once with a one-element list. Clicking a discussion loads
 * its members from DiscussionDAO on the shared pool, then finishes with the members and the
 * discussion, or shows a toast on error. The discussionPending flag keeps a second discussion
 * query from starting while one is running.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DiscussionDAO;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchFromSelectContactAndDiscussion extends SearchFrom
{
    /**
     * Set on the click path and cleared in onPostExecute, both on the main thread.
     */
    private boolean discussionPending;

    /**
     * Group ids removed from multichat results; null means nothing is removed.
     */
    private List<Integer> excludedIds;

    public SearchFromSelectContactAndDiscussion()
    {
        super(2, new SearchScope(SearchScopeType.SEARCH_SCOPE_ORGANIZATION, SearchScopeType.SEARCH_SCOPE_MULTICHAT, SearchScopeType.SEARCH_SCOPE_DISCUSSION));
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
            // The list was created as an ArrayList, so the cast holds.
            resultIntent.putParcelableArrayListExtra("extra_return_contacter", (ArrayList<Contacter>) returnList);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
        else if (entity instanceof Discussion)
        {
            final Discussion discussion = (Discussion) entity;
            // ignore clicks while a discussion query is still running
            if (discussionPending)
            {
                return;
            }
            // Set before the task starts, so a repeated click returns early until the result
            // arrives.
            discussionPending = true;
            new AsyncTask<Discussion, Integer, ReturnMessage>()
            {

                @Override
                protected ReturnMessage doInBackground(Discussion... params)
                {
                    return queryDiscussion(params);
                }

                @Override
                protected void onPostExecute(ReturnMessage result)
                {
                    showDiscussionResult(result);
                }

                protected ReturnMessage queryDiscussion(Discussion... params)
                {
                    // Only the first parameter's groupId is used.
                    return AppFactory.getDao(DiscussionDAO.class).queryDiscussion(params[0].groupId);
                }

                protected void showDiscussionResult(ReturnMessage result)
                {
                    // query finished, accept the next click
                    discussionPending = false;

                    // On any nonzero error code the toast is shown and the activity stays open.
                    // The flag has already been reset, so the user can pick again.
                    if (result.errorCode != 0)
                    {
                        DialogHelper.showToast(activity.getString(R.string.chat_multi_me_quit_notice), false);
                    }
                    else
                    {
                        // On success the body is taken to be the discussion's member list.
                        ArrayList<Contacter> returnList = (ArrayList<Contacter>) result.body;
                        Intent resultIntent = new Intent();
                        resultIntent.putParcelableArrayListExtra("extra_return_contacter", returnList);
                        // The chosen discussion goes back next to its members, under its own extra
                        // key.
                        resultIntent.putExtra("extra_discussion", discussion);
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                        activity.finish();
                    }

                }

            }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, discussion);
        }
    }

    @Override
    public ReturnMessage search(String key)
    {
        // Never used for results, because isLocalSearch is false.
        return null;
    }

    @Override
    public ReturnMessage searchPage(String keyword, int startIndex, int endIndex)
    {
        ReturnMessage result = ServerApi.getInstance().search(keyword, scope, startIndex, endIndex);
        // Exclusion runs before filterResult, so the filter sees the reduced multichat list.
        exclude(result);
        result = filterResult(result);
        
        return result;
    }

    /**
     * Removes the excluded discussions from the multichat results.
     */
    private void exclude(ReturnMessage result)
    {
        if (excludedIds != null)
        {
            // The body is read as the server's keyed map of result lists.
            Map<String, Object> body = (Map<String, Object>) result.body;
            if (scope.containsMultichat() && body.containsKey("return_multichat"))
            {
                List<Discussion> multiChatList = (List<Discussion>) body.get("return_multichat");
                if (multiChatList != null)
                {
                    // Removal goes through the iterator so the list can shrink during the walk
                    // without a ConcurrentModificationException. Example: excludedIds [5] and
                    // groups 3, 5, 8 leave 3 and 8.
                    for (Iterator<Discussion> it = multiChatList.iterator(); it.hasNext();)
                    {
                        Discussion discussion = it.next();
                        int index = excludedIds.indexOf(discussion.groupId);
                        if (index != -1)
                        {
                            it.remove();
                        }
                    }
                }
            }
        }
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

    public SearchFromSelectContactAndDiscussion setExcludedIds(List<Integer> excludedIds)
    {
        // The list is kept by reference, and this is returned so the call can chain after the
        // constructor.
        this.excludedIds = excludedIds;
        return this;
    }

}
