/*
 * Refreshes locally stored contacts from the server through a single shared instance. Each load
 * method makes one CloudApi call and turns a null response or a code other than 200 into a
 * GKException. Only after those checks does it write to ContactDatabase, so a failed fetch leaves
 * stored data unchanged.
 */
package com.velvovik.cloud.net;

import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.MemberListData;
import com.velvovik.cloud.data.RelativeMemberListData;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.util.Logger2;

public class ContactMemberFetcher {

    private ContactMemberFetcher() {

    }

    public static ContactMemberFetcher getInstance() {
        return ContactMemberFetcherHolder.instance;
    }

    /**
     * Members are fetched by the mount's orgId but stored under its entId and mountId. The mount's
     * old membership is cleared before saving, so members no longer returned don't stay linked to
     * it. The member records are saved separately from the membership links.
     */
    public void loadLibraryMembers(CompareMount mount) throws GKException {
        Logger2.info("ContactMemberFetcher", "getMembersInLibrary:" + mount.getMountId());
        RelativeMemberListData memberList = CloudApi.getInstance().getLibraryMembers(mount.getOrgId(), true, true);

        if (memberList == null) {
            throw new GKException("getMembersInLibrary memberListData null");
        }

        if (memberList.getCode() != 200) {
            throw new GKException("getMembersInLibrary errorcode:" + memberList.getErrorCode());
        }
        ContactDatabase.getInstance().clearMembersInLibrary(mount.getEntId(), mount.getMountId());
        ContactDatabase.getInstance().saveMemberList(mount.getEntId(), memberList.getMembers());
        ContactDatabase.getInstance().saveMembersInLibrary(mount.getEntId(), memberList.getMembers());
    }

    /**
     * After the same null and code checks, the top member list is stored as common contacts.
     */
    public void loadCommonMembers() throws GKException {
        MemberListData commonContacts = CloudApi.getInstance().getTopMemberList(true);

        if (commonContacts == null) {
            throw new GKException("getCommonMembers commonContact null");
        }

        if (commonContacts.getCode() != 200) {
            throw new GKException("getCommonMembers errorcode:" + commonContacts.getErrorCode());
        }

        ContactDatabase.getInstance().saveCommonContacts(commonContacts.getList());
    }


    private static class ContactMemberFetcherHolder {
        private static final ContactMemberFetcher instance = new ContactMemberFetcher();
    }

    // Result callback that only reads the code of a returned member
    static class MemberCodeCallback implements HttpEngine.ResultCallback {
        @Override
        public void onResult(int requestCode, Object entity, int errorType) {
            // errorType 1 (no network) is ignored. Otherwise the member's code is read and discarded.
            if (errorType == 1) {
                return;
            }
            if (entity != null) {
                ((MemberData) entity).getCode();
            }
        }
    }

}
