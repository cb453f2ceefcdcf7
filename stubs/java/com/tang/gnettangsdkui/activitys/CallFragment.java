// Stand-in for the call SDK's call screen (not served). It shows the parties of the call and
// passes the app's steps on to the TangSDKInstance stand-in. A called user's call rings until it
// is answered (then the app is asked for the join key) or refused; "Hang up" ends a call (or
// cancels one not yet answered), "Add" asks the app for more people, and the screen closes when
// its call ends.
package com.tang.gnettangsdkui.activitys;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.GroupEntity;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserStatus;
import com.tang.gnettangsdkui.entity.UserType;
import com.tang.gnettangsdkui.interfaces.ICallDelegate;

import java.util.ArrayList;

public class CallFragment extends Fragment {
    private ICallDelegate delegate;
    private String logDir;
    private int callType;
    private String uiConfig;
    private TextView titleView;
    private Button answerButton, refuseButton, hangUpButton, addButton;

    public static CallFragment newInstance(Context context, String logDir) {
        CallFragment fragment = new CallFragment();
        fragment.logDir = logDir;
        return fragment;
    }

    public void setDelegate(ICallDelegate delegate) {
        this.delegate = delegate;
        TangSDKInstance.getInstance().setDelegate(delegate);
        TangSDKInstance.getInstance().setScreen(this::close);
    }

    public ICallDelegate getDelegate() {
        return delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        titleView = new TextView(inflater.getContext());
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);
        answerButton = button(layout, "Answer");
        answerButton.setOnClickListener(v -> answer());
        refuseButton = button(layout, "Refuse");
        refuseButton.setOnClickListener(v -> refuse());
        hangUpButton = button(layout, "Hang up");
        hangUpButton.setOnClickListener(v -> hangUp());
        addButton = button(layout, "Add");
        addButton.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onInviteMember();
            }
        });
        refreshTitle();
        return layout;
    }

    private static Button button(LinearLayout layout, String text) {
        Button button = new Button(layout.getContext());
        button.setText(text);
        layout.addView(button);
        return button;
    }

    /** A called user's call that was not answered yet. */
    private boolean ringing() {
        TangSDKInstance sdk = TangSDKInstance.getInstance();
        return sdk.getCallState() == CallState.CallState_Init && sdk.getMySelf() != null
                && sdk.getMySelf().getUserType() == UserType.Recipient;
    }

    private void answer() {
        if (delegate != null && ringing()) {
            delegate.onAcceptCall();
            delegate.onStartGetJoinKey();
        }
        refreshTitle();
    }

    private void refuse() {
        if (delegate != null && ringing()) {
            delegate.onRejectCall();
            TangSDKInstance.getInstance().finishCall();
        }
        close();
    }

    private void hangUp() {
        TangSDKInstance sdk = TangSDKInstance.getInstance();
        UserEntity peer = sdk.getPeer();
        // a 1:1 call its called user has not answered yet is cancelled
        if (sdk.getCallState() == CallState.CallState_Init || peer != null && peer.getUserType() == UserType.Recipient
                && peer.getUserStatus() != UserStatus.UserStatus_Joined) {
            if (delegate != null) {
                delegate.onCancelCall();
            }
            sdk.finishCall();
        } else {
            sdk.stopCall();
        }
        close();
    }

    private void close() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** Starts a 1:1 call; the app is asked for the join key (a called user's once it is answered). */
    public void initPeerCall(int callType, UserEntity myself, UserEntity peer) {
        this.callType = callType;
        TangSDKInstance.getInstance().beginSession(delegate, myself, peer, null);
        refreshTitle();
        if (delegate != null) {
            if (peer != null) {
                delegate.onStartGetUserProfile(peer.getUserId());
            }
            if (!ringing()) {
                delegate.onStartGetJoinKey();
            }
        }
    }

    /** Starts a group call; the app is asked for the group profile and the join key (a called user's once it is answered). */
    public void initGroupCall(int callType, UserEntity myself, GroupEntity group) {
        this.callType = callType;
        TangSDKInstance.getInstance().beginSession(delegate, myself, null, group);
        refreshTitle();
        if (delegate != null) {
            if (group != null) {
                delegate.onStartGetGroupProfile(group.getGroupId());
            }
            if (!ringing()) {
                delegate.onStartGetJoinKey();
            }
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
        boolean ringing = ringing();
        answerButton.setVisibility(ringing ? View.VISIBLE : View.GONE);
        refuseButton.setVisibility(ringing ? View.VISIBLE : View.GONE);
        hangUpButton.setVisibility(ringing ? View.GONE : View.VISIBLE);
        addButton.setVisibility(ringing ? View.GONE : View.VISIBLE);
    }
}
