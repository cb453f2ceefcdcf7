// Stand-in for the call SDK's call screen (not served). It shows the parties of the call and
// passes the app's steps on to the TangSDKInstance stand-in.
package com.tang.gnettangsdkui.activitys;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.GroupEntity;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.interfaces.ICallDelegate;

import java.util.ArrayList;

public class CallFragment extends Fragment {
    private ICallDelegate delegate;
    private String logDir;
    private int callType;
    private String uiConfig;
    private TextView titleView;

    public static CallFragment newInstance(Context context, String logDir) {
        CallFragment fragment = new CallFragment();
        fragment.logDir = logDir;
        return fragment;
    }

    public void setDelegate(ICallDelegate delegate) {
        this.delegate = delegate;
        TangSDKInstance.getInstance().setDelegate(delegate);
    }

    public ICallDelegate getDelegate() {
        return delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleView = new TextView(inflater.getContext());
        titleView.setGravity(Gravity.CENTER);
        refreshTitle();
        return titleView;
    }

    /** Starts a 1:1 call; the app is asked for the join key. */
    public void initPeerCall(int callType, UserEntity myself, UserEntity peer) {
        this.callType = callType;
        TangSDKInstance.getInstance().beginSession(delegate, myself, peer, null);
        refreshTitle();
        if (delegate != null) {
            if (peer != null) {
                delegate.onStartGetUserProfile(peer.getUserId());
            }
            delegate.onStartGetJoinKey();
        }
    }

    /** Starts a group call; the app is asked for the group profile and the join key. */
    public void initGroupCall(int callType, UserEntity myself, GroupEntity group) {
        this.callType = callType;
        TangSDKInstance.getInstance().beginSession(delegate, myself, null, group);
        refreshTitle();
        if (delegate != null) {
            if (group != null) {
                delegate.onStartGetGroupProfile(group.getGroupId());
            }
            delegate.onStartGetJoinKey();
        }
    }

    public void configCallUI(String json) {
        this.uiConfig = json;
    }

    public void startCallByJoinkey(String joinKey) {
        TangSDKInstance.getInstance().connectWith(joinKey);
        refreshTitle();
    }

    public void addParticipants(ArrayList<UserEntity> users) {
        TangSDKInstance.getInstance().addParticipants(users);
        refreshTitle();
    }

    public void refreshUserProfile(UserEntity user) {
        refreshTitle();
    }

    public void refreshGroupProfile(GroupEntity group) {
        refreshTitle();
    }

    public void clearData() {
        delegate = null;
    }

    private void refreshTitle() {
        if (titleView == null) {
            return;
        }
        TangSDKInstance sdk = TangSDKInstance.getInstance();
        String title;
        if (sdk.getGroup() != null) {
            title = sdk.getGroup().getGroupName();
        } else if (sdk.getPeer() != null) {
            title = sdk.getPeer().getUserName();
        } else {
            title = "";
        }
        titleView.setText(title == null ? "" : title);
    }
}
