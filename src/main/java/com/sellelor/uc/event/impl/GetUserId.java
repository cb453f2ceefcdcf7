package com.sellelor.uc.event.impl;

import com.sellelor.uc.activity.contact.UserListActivity;

public class GetUserId implements UserListActivity.IGetUseIdCallback {

	public long[] userIds;

	public GetUserId(int[] userIds) {
		this.userIds = new long[userIds.length];
		for (int i = 0; i < this.userIds.length; i++) {
			this.userIds[i] = userIds[i];
		}
	}

    @Override
    public long[] getUserIds() {
        return userIds;
    }
}
