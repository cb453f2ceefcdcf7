/*
 * Shows the library list by putting a LibraryFragment in fragment_holder and registering one
 * receiver for connectivity, authentication-complete and library-refresh broadcasts. The receiver
 * lives from onCreate until onDestroy. Each broadcast looks up the fragment again by container id
 * before calling refreshData, refreshAsync or showError on it. A click opens a six-colour popup,
 * and choosing an item starts FileCollectActivity with a one-based collect type.
 */
package com.velvovik.yunku.embed.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.activitys.FileCollectActivity;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.cloud.net.BroadcastIntents;
import com.velvovik.cloud.receivers.NetReceiver;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.callback.OnResultListener;
import com.velvovik.library.popup.ContextPopupWindow;
import com.velvovik.library.popup.PopupItem;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Logger2;
import com.velvovik.yunku.embed.R;

import java.util.ArrayList;

/**
 * Hosts a LibraryFragment and relays auth and refresh broadcasts to it; as its OnResultListener it
 * gets onResult callbacks.
 */
public class LibraryListActivity extends BaseActivity implements View.OnClickListener, OnResultListener {

    /**
     * Holds the receiver only while it is registered and is set to null once it is unregistered,
     * so unregistering more than once does no harm.
     */
    private NetReceiver netReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_list);

        LibraryFragment libraryFragment = new LibraryFragment();
        libraryFragment.setCallback(this);
        // Using replace keeps a single fragment in fragment_holder, the id that every broadcast
        // handler below looks up.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, libraryFragment).commit();

        // Registers the broadcast receiver, which stays registered until onDestroy.
        this.releaseThumbnailLoaders();
    }

    /**
     * Builds a filter for three actions and registers an anonymous NetReceiver with it, keeping a
     * reference in netReceiver so onDestroy can unregister it.
     */
    private void releaseThumbnailLoaders() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BroadcastIntents.ACTION_AUTHENTICATE_COMPLETE);
        filter.addAction(BroadcastIntents.ACTION_REFRESH_LIBRARY);

        netReceiver = new NetReceiver() {

            @Override
            public void onConnectReceived(Intent intent) {
                // Rebroadcasts "com.velvovik.cloud.action_net" only when connected, so a disconnect
                // sends nothing.
                if (AppInfo2.isNetworkConnected()) {
                    Intent netIntent = new Intent("com.velvovik.cloud.action_net");
                    sendBroadcast(netIntent);
                }
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                Logger2.log("" + intent.toString());
                // Connectivity changes are handled separately and return early, so they never
                // reach the fragment lookups below.
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    onConnectReceived(intent);
                    return;
                }
                if (intent.getAction().equals(BroadcastIntents.ACTION_AUTHENTICATE_COMPLETE)) {
                    // The fragment is fetched when the broadcast arrives rather than cached, and
                    // if no fragment is present the broadcast does nothing.
                    LibraryFragment fragment = (LibraryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
                    if (fragment == null)
                        return;

                    // A missing "auth_success" extra counts as failure, so the fragment shows its
                    // error view.
                    boolean isAuthenticateSuccess = intent.getBooleanExtra("auth_success", false);
                    if (!isAuthenticateSuccess) {
                        fragment.showError();
                    } else {
                        fragment.refreshData();
                    }
                } else if (intent.getAction().equals(
                        BroadcastIntents.ACTION_REFRESH_LIBRARY)) {
                    LibraryFragment fragment = (LibraryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
                    if (fragment == null)
                        return;

                    // A true flag reloads through refreshData, while false or a missing extra
                    // calls refreshAsync instead.
                    boolean isLocalPageRefresh = intent.getBooleanExtra("extra_local_page_refresh", false);
                    if (isLocalPageRefresh)
                        fragment.refreshData();
                    else
                        fragment.refreshAsync();
                }
            }

        };
        registerReceiver(netReceiver, filter);
    }

    private void setPageTitle() {
        setTitle(R.string.embed_part_name);
    }

    private void unregisterNetReceiver() {
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering runs after super.onDestroy, and the null check makes any repeat call a
        // no-op.
        unregisterNetReceiver();
    }

    @Override
    public void onClick(View v) {
        // The popup is anchored to the drop icon found inside the clicked view, not to the clicked
        // view itself.
        showColorMenu(v.findViewById(R.id.action_bar_drop_download_iv));
    }

    private void showColorMenu(View anchor) {
        ContextPopupWindow pupupWindow = new ContextPopupWindow(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
        pupupWindow.setListener(menuListener);

        // Item labels come from the account's favour list, matched by position, so colour i gets
        // the label favourList.get(i), for i from 0 to 5.
        ArrayList<String> favourList = CloudApi.getInstance().getAccountInfo().getFavourList();

        int[] colorArray = new int[]{R.color.circle_orange, R.color.circle_yellow, R.color.circle_red, R.color.circle_green, R.color.circle_blue, R.color.circle_purple};
        for (int i = 0; i < colorArray.length; i++) {
            PopupItem popupItem = new PopupItem(this, favourList.get(i), colorArray[i]);
            pupupWindow.addItem(popupItem);
        }
        pupupWindow.show(anchor);
        // The anchor stays selected while the popup is open, and the dismiss listener below clears
        // that state.
        anchor.setSelected(true);

        pupupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
            }
        });
    }

    private ContextPopupWindow.PopupActionListener menuListener = new ContextPopupWindow.PopupActionListener() {
        @Override
        public void onAnchorClick(View anchor) {
        }

        @Override
        public void onItemSelected(PopupItem popupItem, int index, int colorSelectIndex) {
            Intent intent = new Intent(LibraryListActivity.this, FileCollectActivity.class);
            // The index is zero-based but collect_type is one-based, so the first item (index 0)
            // sends 1 and the sixth sends 6.
            intent.putExtra("collect_type", index + 1);
            startActivity(intent);
        }
    };

    @Override
    public void onResult() {
        // The fragment's result callback does nothing here except reset the title to the embed
        // part name.
        setPageTitle();
    }
}
