/*
 * Local-only contact picker that searches the in-memory list of group-call members handed to its
 * constructor. It matches the keyword, ignoring case, against each member's name and pinyinName.
 * It uses the parent's no-argument constructor and so its organization scope without phonebook,
 * and it keeps the parent's click handling that returns the chosen contacter.
 */
package com.sellelor.uc.activity.search;

import android.text.TextUtils;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.ArrayList;
import java.util.List;

public class SearchFromSelectGroupCallMember extends SearchFromSelectContacter
{

    /**
     * Held by reference and searched on each call.
     */
    private List<Contacter> members;

    public SearchFromSelectGroupCallMember(List<Contacter> callMembers)
    {
        this.members = callMembers;
    }

    @Override
    public ReturnMessage search(String key)
    {
        if (ListUtil.isEmpty(members))
        {
            // A null or empty member list yields error code -1 instead of an empty success.
            return new ReturnMessage(-1);
        }

        ReturnMessage ret = new ReturnMessage();
        List<Contacter> searchedContacters = new ArrayList<Contacter>();
        // Both sides are upper-cased, so "li" matches a pinyinName of "ZhangLi".
        key = key.toUpperCase();
        for (Contacter contacter : members)
        {
            // A member missing either its name or its pinyinName is skipped, even if the other
            // field would match.
            if (TextUtils.isEmpty(contacter.name) || TextUtils.isEmpty(contacter.pinyinName))
            {
                continue;
            }

            if (contacter.name.toUpperCase().contains(key) || contacter.pinyinName.toUpperCase().contains(key))
            {
                searchedContacters.add(contacter);
            }
        }

        ret.body = searchedContacters;
        ret.errorCode = 0;

        return ret;
    }

    @Override
    public ReturnMessage searchPage(String keyword, int startIndex, int endIndex)
    {
        // Server paging is disabled for this picker, so this only returns error code -1.
        return new ReturnMessage(-1);
    }

    @Override
    public boolean isLocalSearch()
    {
        return true;
    }

    @Override
    public boolean isRemoteSearch()
    {
        return false;
    }
}
