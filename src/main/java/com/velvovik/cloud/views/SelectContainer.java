/*
 * Shows the current selection as a horizontal strip of member avatars and group names inside a
 * host layout, together with a role row and a confirm button. Call bindContainer first: it finds
 * the child views, setItems returns early while the strip is unbound, and setConfirmClickListener
 * uses the button it finds. Each setItems call sets visibility from the item count and reuses one
 * adapter after the first call. Clicking an item in the strip passes it to every registered
 * listener.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.library.data.Selectable;
import com.velvovik.library.views.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelectContainer<T extends Selectable> implements AdapterView.OnItemClickListener {

    /**
     * Queried on each setItems call to decide whether the role row follows the selection's
     * visibility.
     */
    public interface MultiSelectCheck {
        boolean isMultiSelect();
    }

    public interface ItemSelectListener<M extends Selectable> {
        void onItemSelected(M data);
    }

    public interface SelectDataSource<V extends Selectable> {
        ArrayList<V> getItems();

        void setItems(ArrayList<V> items);

        void addListener(ItemSelectListener itemSelectListener, String name);

        int getTotalCount();

        int getFirstIndex();

        int getLastIndex();

        ArrayList<MemberData> getMembers();

        FileData getFile();
    }

    /**
     * Listeners are keyed by name, so adding one under an existing name replaces the earlier
     * listener. HashMap iteration gives no fixed notification order.
     */
    private HashMap<String, ItemSelectListener<T>> listeners = new HashMap<>();

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The clicked item is read back from the adapter, and each listener receives that same
        // object.
        Selectable data = (Selectable) adapterView.getItemAtPosition(i);
        Iterator it = listeners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ItemSelectListener<T>> pair = (Map.Entry) it.next();
            ((ItemSelectListener) pair.getValue()).onItemSelected(data);
        }
    }

    private LinearLayout container;
    private HorizontalListView selectedList;
    private Context context;
    private TextView roleNameView;
    private MultiSelectCheck selectChecker;
    private Button confirmButton;
    private SelectAdapter<T> adapter;
    private LinearLayout roleContainer;

    public SelectContainer(Context context, MultiSelectCheck selectChecker) {
        this.context = context;
        this.selectChecker = selectChecker;
    }

    public void addListener(ItemSelectListener listener, String name) {
        listeners.put(name, listener);
    }

    public void bindContainer(LinearLayout container) {
        this.container = container;
        // Both the role row and the strip start hidden until setItems receives a non-empty list.
        roleContainer = (LinearLayout) this.container.findViewById(R.id.select_container_role_ll);

        this.selectedList = (HorizontalListView) this.container.findViewById(R.id.select_container_member_selected_hls);
        this.selectedList.setVisibility(View.GONE);

        this.roleNameView = (TextView) this.container.findViewById(R.id.select_container_member_role_name_tv);

        this.roleContainer.setVisibility(View.GONE);

        this.confirmButton = (Button) this.container.findViewById(R.id.select_container_member_selected_confirm_btn);
    }

    public void setRoleName(String name) {
        if (roleNameView != null) this.roleNameView.setText(name);
    }

    /**
     * items must not be null. An empty list hides the strip and the confirm button, and in
     * multi-select mode the role row too.
     */
    public void setItems(ArrayList<T> items) {

        if (selectedList == null) return;

        selectedList.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);


        // In single-select mode the role row keeps its current visibility, which is hidden after
        // bindContainer.
        if (roleContainer != null && selectChecker.isMultiSelect()) {
            roleContainer.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
        }

        // The adapter and click listener are created on the first call only. Later calls hand the
        // adapter the new list and ask it to redraw.
        if (adapter == null) {
            adapter = new SelectAdapter<T>(context, items);
            selectedList.setAdapter(adapter);
            selectedList.setOnItemClickListener(SelectContainer.this);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        // Scrolling to the last item is posted so it runs after the strip lays out the new data,
        // e.g. 3 items give lastIndex 2. With one item lastIndex is 0 and no scroll is posted.
        final int lastIndex = items.size() - 1;
        if (lastIndex > 0) {
            selectedList.post(new Runnable() {
                @Override
                public void run() {
                    selectedList.setSelection(lastIndex);
                }
            });
        }

        // The confirm button is shown and enabled only when at least one item is selected.
        confirmButton.setVisibility(items.size() != 0 ? View.VISIBLE : View.GONE);
        confirmButton.setEnabled(items.size() > 0);
    }

    /**
     * confirmButton is set in bindContainer, so this must be called after it.
     */
    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    private static class ViewHolder {
        TextView groupNameView;
        ImageView avatarView;
    }

    /**
     * Keeps the list reference it is given. setItems only swaps that reference, so the caller must
     * also call notifyDataSetChanged, as SelectContainer.setItems does.
     */
    private static class SelectAdapter<E extends Selectable> extends BaseAdapter {

        private ArrayList<E> items;
        private LayoutInflater inflater;
        private Context context;

        public SelectAdapter(Context context, ArrayList<E> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        public void setItems(ArrayList<E> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items != null) return items.size();
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (items != null) return items.get(i);
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled views reuse the holder stored in their tag, which avoids repeated
            // findViewById calls.
            if (view == null) {
                view = inflater.inflate(R.layout.select_container_item, null);
                holder = new ViewHolder();
                holder.groupNameView = (TextView) view.findViewById(R.id.select_container_item_group_tv);
                holder.avatarView = (ImageView) view.findViewById(R.id.select_container_item_member_iv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Selectable data = items.get(i);
            if (data instanceof MemberData) {
                MemberData memberData = (MemberData) data;
                // A member row is filled with its avatar only when isChecked() is false. For a
                // checked member nothing in the row is changed.
                if (!memberData.isChecked()) {
                    AvatarLoader.getInstance().displayAvatar(context, memberData, holder.avatarView);
                    holder.groupNameView.setVisibility(View.GONE);
                    holder.avatarView.setVisibility(View.VISIBLE);
                    holder.avatarView.setSelected(true);
                }
            } else if (data instanceof GroupData) {
                // Group rows show the group name as text and hide the avatar.
                GroupData groupData = (GroupData) data;
                holder.groupNameView.setText(groupData.getName());
                holder.groupNameView.setVisibility(View.VISIBLE);
                holder.avatarView.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
