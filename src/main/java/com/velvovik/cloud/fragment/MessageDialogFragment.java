/*
 * Lists the local conversations held by DialogManager and keeps that list current while the
 * fragment is attached. onActivityCreated loads the adapter and registers as DialogManager's
 * listener; onDialogChanged then refreshes the list and the host's unread flag unless a
 * conversation screen opened from here is still awaiting its result. The options menu starts a
 * search or offers one create-conversation entry per enterprise in a bottom sheet. A context menu
 * on a row updates or deletes that conversation; contextPosition carries the row from menu
 * creation to item selection.
 */
package com.velvovik.cloud.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.CreateDialogActivity;
import com.velvovik.cloud.activitys.DialogMessageActivity;
import com.velvovik.cloud.activitys.MainActivity2;
import com.velvovik.cloud.activitys.SearchActivity;
import com.velvovik.cloud.adapter.DialogAdapter;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.net.DialogManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.HttpEngine;

import java.util.ArrayList;

public class MessageDialogFragment extends BaseSettingFragment implements
        AdapterView.OnItemClickListener, DialogManager.DialogListener, HttpEngine.ResultCallback {
    ListView listView;
    TextView emptyText;

    private DialogAdapter adapter;
    /**
     * Written in onCreateContextMenu and read in onContextItemSelected, which gets only the
     * MenuItem and so needs the row remembered here.
     */
    private int contextPosition = 0;
    /**
     * This stops onDialogChanged from refreshing while a dialog screen is open. It is cleared
     * when request 1017 returns, whatever its result.
     */
    private boolean awaitingResult;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogData dialogData = (DialogData) parent.getItemAtPosition(position);

        Intent intent = new Intent(getActivity(), DialogMessageActivity.class);
        intent.putExtra("dialog_data", dialogData);
        startActivityForResult(intent, 1017);
        // Set after the screen starts, so onDialogChanged stops refreshing until onActivityResult
        // clears it.
        awaitingResult = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_dialog_fragment, container, false);
        // Required for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView so getActivity is available for the adapter and
        // listView already exists.
        loadIfNeeded();
        DialogManager.getInstance().setDialogListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_message, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.btn_menu_search) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("search_limits", 2);

            startActivity(intent);

        } else if (id == R.id.btn_menu_create_dialog) {
            final ArrayList<EntData> ents = MountDataBaseManager.getInstance().queryEnts(false);

            BottomSheet bottomSheet = new BottomSheet.Builder(getActivity()).title(R.string.create_dialog)
                    .sheet(R.menu.menu_sheet_company).listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the item id given in menu.add below, which equals the index
                            // into ents.
                            EntData data = ents.get(which);
                            Intent intent = new Intent(getActivity(), CreateDialogActivity.class);
                            intent.putExtra("ent_id", data.getEntId());
                            startActivity(intent);
                        }
                    }).build();
            Menu menu = bottomSheet.getMenu();
            // With no enterprises, the sheet shows only the items of R.menu.menu_sheet_company.
            if (ents.size() > 0) {
                for (int i = 0; i < ents.size(); i++) {
                    menu.add(0, i, 0, ents.get(i).getEntName());
                }
            }

            bottomSheet.show();
        }
        // Both branches fall through to the superclass result, so selected items are never
        // reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadIfNeeded() {
        if (!loaded) {
            ArrayList<DialogData> dialogDatas = DialogManager.getInstance().getDialogs();

            adapter = new DialogAdapter(getActivity(), dialogDatas);
            listView.setAdapter(adapter);
            // The local dialogs are read: an empty list shows no loading tip (as in refreshData).
            emptyText.setText("");

            loaded = true;
        }
    }

    @Override
    public void forceReload() {
        if (loaded) {
            loaded = false;
        }

        loadIfNeeded();
    }

    @Override
    public void refreshData() {
        // A refresh before the first load builds the adapter through forceReload instead.
        if (adapter != null) {
            ArrayList<DialogData> datas = DialogManager.getInstance().getDialogs();
            adapter.setData(datas);
            adapter.notifyDataSetChanged();
            emptyText.setText("");
        } else {
            forceReload();
        }
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        emptyText = (TextView) view.findViewById(R.id.empty);

        listView.setOnItemClickListener(this);
        listView.setEmptyView(emptyText);
        // The loading tip shows until loadIfNeeded clears the text.
        emptyText.setText(R.string.tip_is_loading);

        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ListView listView = (ListView) v;
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

        getActivity().getMenuInflater().inflate(R.menu.menu_message_dialog_operation, menu);

        DialogData dialogData = (DialogData) listView.getItemAtPosition(position);
        // Saved for onContextItemSelected, which reads the row at this position.
        contextPosition = position;

        if (dialogData.getUnreadCount() > 0) {
            menu.findItem(R.id.btn_menu_toggle_sticky).setTitle(R.string.remove_from_top);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        DialogData itemData = (DialogData) listView.getItemAtPosition(contextPosition);
        int id = item.getItemId();

        if (id == R.id.btn_menu_toggle_sticky) {
            DialogManager.getInstance().updateDialog(itemData);
        } else if (id == R.id.btn_menu_delete) {
            // The conversation's record and its message table are both removed using its name.
            DialogManager.getInstance().deleteDialog(itemData.getName());
            DialogManager.getInstance().dropDialogTable(itemData.getName());
        }

        // Runs after every context item, even one that changed nothing.
        refreshData();
        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes on any result code; the cast assumes the host activity is a MainActivity2.
        if (requestCode == 1017) {
            refreshData();
            ((MainActivity2) getActivity()).refreshUnreadFlag();
            awaitingResult = false;
        }
    }

    @Override
    public void onDialogChanged() {
        // isAdded keeps a change notified while detached from calling getActivity on a missing
        // host.
        if (!awaitingResult && isAdded()) {
            refreshData();
            ((MainActivity2) getActivity()).refreshUnreadFlag();
        }
    }

    @Override
    public void onResult(int what, Object object, int code) {

    }
}
