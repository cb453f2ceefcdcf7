/*
 * Lists dial pad search results, a mix of call records and phone contacts, in a RecyclerView with
 * the matched keyword highlighted. Both kinds share one row layout, and binding branches on the
 * item's class. Row taps are reported to an OnItemClickListener with the adapter position. Set the
 * keyword before the items, because only setItems and clear refresh the list.
 */
package com.sellelor.uc.activity.call;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.TextHighlighter;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.ArrayList;
import java.util.List;

public class DialpadSearchAdapter extends RecyclerView.Adapter {

	private Context context;

	/**
	 * Holds CallRecord and PhoneContacter objects; any other type is logged and its row is not
	 * filled in.
	 */
	private List<Object> items;

	private String keyword;

	private OnItemClickListener itemListener;

	public DialpadSearchAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<Object>(0);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View itemView = layoutInflater.inflate(R.layout.call_dialpad_search_item, parent, false);
		return new DialpadViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Object data = getItem(position);
		if (data instanceof CallRecord) {
			bindCallRecord((DialpadViewHolder) holder, (CallRecord) data);
		} else if (data instanceof PhoneContacter) {
			bindContacter((DialpadViewHolder) holder, (PhoneContacter) data);
		} else {
			LogUtil.d("DialpadSearchAdapter", "onBindViewHolder->Unknown item type: %s", data);
		}
	}

	private void bindCallRecord(DialpadViewHolder holder, CallRecord record) {
		TextHighlighter.highlight(holder.titleView, record.userName, keyword);
		// When isUserContact() is true the number line is hidden; otherwise the number is shown
		// with matches highlighted.
		if (record.isUserContact()) {
			holder.contentView.setVisibility(View.GONE);
		} else {
			holder.contentView.setVisibility(View.VISIBLE);
			TextHighlighter.highlight(holder.contentView, record.phoneNumber, keyword);
		}
	}

	private void bindContacter(DialpadViewHolder holder, PhoneContacter contacter) {
		// The name is shown plain, and only the number is highlighted.
		holder.titleView.setText(contacter.getName());
		// Falls back to the other number when there is no primary one, and that value may also be
		// null.
		String display = contacter.getPrimaryNumber() != null ? contacter.getPrimaryNumber() : contacter.getOtherNumber();
		holder.contentView.setVisibility(View.VISIBLE);
		TextHighlighter.highlight(holder.contentView, display, keyword);
	}

	public Object getItem(int position) {
		// Out-of-range positions, including RecyclerView's -1 for a detached row, return null
		// instead of throwing.
		if (position < 0 || position >= getItemCount()) {
			return null;
		}

		return items.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		Object data = getItem(position);

		if (data instanceof CallRecord) {
			// Call records are type 2 and everything else is type 1, but both inflate the same
			// layout.
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * A null list is ignored and the current items are kept; otherwise the items are copied into
	 * the adapter's own list.
	 */
	public void setItems(List<Object> objects) {
		if (objects == null) {
			LogUtil.info("DialpadSearchAdapter", "setDataset->param of objects null");
			return;
		}

		items.clear();
		items.addAll(objects);
		notifyDataSetChanged();
	}

	public void clear() {
		// Also drops the keyword, so later results are not highlighted with an old one.
		keyword = null;
		items.clear();
		notifyDataSetChanged();
	}

	public void setKeyword(String keyword) {
		// Does not refresh the rows; the new keyword takes effect on the next bind.
		this.keyword = keyword;
	}

	public void setItemListener(OnItemClickListener itemListener) {
		this.itemListener = itemListener;
	}



	public class DialpadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public TextView titleView;
		public TextView contentView;

		public DialpadViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.dialpad_item_title_tv);
			contentView = (TextView) itemView.findViewById(R.id.dialpad_item_content_tv);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (itemListener != null) {
				// The position may be RecyclerView.NO_POSITION while the row is being removed, and
				// getItem returns null for it.
				itemListener.onItemClick(view, getAdapterPosition());
			} else {
				LogUtil.d("DialpadSearchAdapter", "onClick->unexpected listener null");
			}
		}

	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
