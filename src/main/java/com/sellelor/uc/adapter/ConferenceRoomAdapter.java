/*
 * Backs an Android list in one of two modes chosen by the constructor: a room picker, where mRooms
 * holds room rows with a parallel 1/0 check list, or a participant list built from mParts.
 * getCount, getItem and getView each test mRooms != null first. Only the (Context, long)
 * constructor sets mRooms, and setData keeps room mode by replacing a null list with an empty one.
 * Room rows report checkbox and row taps through the listener interfaces. Participant rows tag
 * their option button with a ViewTag and give the click to the ConferenceRoomActivity passed as
 * context, if it was one.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceRoomActivity;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo;
import com.sellelor.uc.biz.conf.MeetingConfPart;

import java.util.ArrayList;
import java.util.List;

public class ConferenceRoomAdapter extends BaseAdapter{
	/**
	 * Stored as the option button's tag: the row index and an event code. The code is 1 for the
	 * plain pstn or voip icon of states 48, 0, 64 and 1, 2 for their mute icon, and 3 for state
	 * 80.
	 */
	public class ViewTag {
		public int position;
		public int event;
	}
	
	/**
	 * Participant rows, used only while mRooms is null. Lists passed to the constructor or update
	 * are kept by reference, so add() appends into the caller's own list.
	 */
	private List<MeetingConfPart> mParts;
	
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	
	private int clickItemPosition;
	
	/**
	 * Click handler for the option buttons. It stays null unless the constructor's context is a
	 * ConferenceRoomActivity.
	 */
	private ConferenceRoomActivity mActivity;

	/**
	 * Room list of ConferenceRoomDeviceActivity (the (Context, long) constructor): one row per room,
	 * a check flag per row (1 checked, 0 not) and the id of the room currently chosen. mRooms stays
	 * null for the participant list.
	 */
	private List<ConferenceRoomInfo> mRooms;
	/**
	 * Parallel to mRooms by index. setData rebuilds it and setSelected rewrites it.
	 */
	private List<Integer> mSelections = new ArrayList<Integer>();
	/**
	 * 0 means no current room, so setData then leaves every row unchecked.
	 */
	private long mCurrentRoomId;
	private OnRoomCheckListener mRoomCheckListener;
	private OnRoomItemClickListener mRoomItemClickListener;
	private OnShowAllListener mShowAllListener;

	public interface OnRoomCheckListener {
		void onRoomCheck(ConferenceRoomInfo roomInfo, int position);
	}

	public interface OnRoomItemClickListener {
		void onRoomItemClick(int position);
	}

	public interface OnShowAllListener {
		void onShowAll();
	}

	/**
	 * Room-mode constructor. mRooms starts as an empty list instead of null, and that is what
	 * switches getCount, getItem and getView to room rows.
	 */
	public ConferenceRoomAdapter(Context context, long currentRoomId){
		this.mParts = new ArrayList<MeetingConfPart>(0);
		this.mRooms = new ArrayList<ConferenceRoomInfo>(0);
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mCurrentRoomId = currentRoomId;
	}

	/**
	 * New room rows; the row of the current room starts checked. notify redraws the list at once.
	 */
	public void setData(List<ConferenceRoomInfo> rooms, boolean notify){
		mRooms = rooms != null ? rooms : new ArrayList<ConferenceRoomInfo>(0);
		mSelections = new ArrayList<Integer>(mRooms.size());
		for (ConferenceRoomInfo room : mRooms) {
			// Example: room ids 5, 7, 9 with mCurrentRoomId 7 give selections [0, 1, 0]. A null
			// room gets 0, so indexes stay aligned with mRooms.
			mSelections.add(room != null && mCurrentRoomId != 0 && room.roomId == mCurrentRoomId ? 1 : 0);
		}
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public List<Integer> getSelections(){
		// Returns the live list, not a copy, so the caller's edits change which boxes render
		// checked.
		return mSelections;
	}

	/** Checks only this row (a single room is chosen). */
	public void setSelected(int position){
		// Does not redraw. A position outside the list clears every flag.
		for (int i = 0; i < mSelections.size(); i++) {
			mSelections.set(i, i == position ? 1 : 0);
		}
	}

	public void setCurrentRoomId(long roomId){
		// Only affects the next setData; existing selections are not recomputed.
		mCurrentRoomId = roomId;
	}

	public void setOnRoomCheckListener(OnRoomCheckListener listener){
		mRoomCheckListener = listener;
	}

	public void setOnRoomItemClickListener(OnRoomItemClickListener listener){
		mRoomItemClickListener = listener;
	}

	public void setOnShowAllListener(OnShowAllListener listener){
		mShowAllListener = listener;
	}

	private View getRoomView(final int position, View convertView){
		if(convertView == null){
			convertView = this.mLayoutInflater.inflate(R.layout.conf_room_resource_item, null);
		}
		final ConferenceRoomInfo room = mRooms.get(position);
		TextView nameTv = (TextView)convertView.findViewById(R.id.conf_room_item_name_tv);
		TextView infoTv = (TextView)convertView.findViewById(R.id.conf_room_item_info_tv);
		TextView statusTv = (TextView)convertView.findViewById(R.id.conf_room_item_status_tv);
		CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.conf_room_item_check);
		// Example: city "A" and name "B" show "A—B"; with no city only the name shows.
		nameTv.setText(TextUtils.isEmpty(room.city) ? room.name : room.city + "—" + room.name);
		infoTv.setText(mContext.getString(R.string.conf_room_resource_capacity) + " " + room.capacity
				+ (TextUtils.isEmpty(room.address) ? "" : "  " + room.address));
		// Status 1 rooms cannot be booked, so their box stays unchecked and disabled.
		statusTv.setText(room.status == 1 ? R.string.conf_room_resource_can_not_schedule : R.string.conf_room_resource_can_schedule);
		checkBox.setEnabled(room.status != 1);
		// The size check keeps a row from failing when mSelections is shorter than mRooms. The
		// click below leaves mSelections unchanged, so the next redraw resets the box from
		// mSelections unless the listener updates it.
		checkBox.setChecked(position < mSelections.size() && mSelections.get(position) == 1);
		// New listeners are set on every bind, so a recycled view reports the room and position it
		// shows now.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRoomCheckListener != null) {
					mRoomCheckListener.onRoomCheck(room, position);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRoomItemClickListener != null) {
					mRoomItemClickListener.onRoomItemClick(position);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Participant-mode constructor; mRooms stays null. A null list is replaced with an empty one.
	 */
	public ConferenceRoomAdapter(List<MeetingConfPart> parts, Context mContext){
		this.mParts = parts;
		if(this.mParts == null){
			this.mParts = new ArrayList<MeetingConfPart>(0);
		}
		
		this.mContext = mContext;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		
		if(mContext instanceof ConferenceRoomActivity){
			this.mActivity = (ConferenceRoomActivity)mContext;
		}
	}
	
	@Override
	public int getCount(){
		if (mRooms != null) return mRooms.size();
		return this.mParts.size();
	}

	@Override
	public Object getItem(int position){
		// Room mode returns null out of range, while participant mode goes straight to List.get.
		if (mRooms != null) return position >= 0 && position < mRooms.size() ? mRooms.get(position) : null;
		return this.mParts.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if (mRooms != null) return getRoomView(position, convertView);
		if(convertView == null){
			convertView = newView();
		}
		
		MeetingConfPart mPart = (MeetingConfPart)getItem(position);
		ViewCache cache = (ViewCache)convertView.getTag();
		cache.partName.setText(mPart.getDisplayName());
		
		//参会人未接听、正在呼叫
		if(mPart.getState() == 32 ||
				mPart.getState() == 80){
			cache.partName.setTextColor(mContext.getResources().getColor(R.color.conf_mrs_cancel_color));
		}else{
			cache.partName.setTextColor(mContext.getResources().getColor(R.color.conf_mrs_color));
		}
		
		String partStatus = "";
		if(mPart.getState() == 80){
			//正在呼叫
			partStatus = mContext.getString(R.string.conf_room_calling);
		}else{
			// Role 2 sets the host text, and the chain below replaces it only for roles 1 and 3.
			// So role 3 shows the host-and-speaker text and role 2 keeps host.
			if(mPart.getRole() == 2){
				//主持人
				partStatus = mContext.getString(R.string.conf_room_host);
			}
			
			if(mPart.getRole() == 1){
				//主讲人
				partStatus = mContext.getString(R.string.conf_room_speaker);
			}else if(mPart.getRole() == 3){
				//主持人兼主讲人
				partStatus = mContext.getString(R.string.conf_room_host_speaker);
			}
			
		}
		// INVISIBLE rather than GONE keeps the label's layout space when there is no text.
		if(TextUtils.isEmpty(partStatus)){
			cache.roleORCalling.setVisibility(View.INVISIBLE);
		}else{
			cache.roleORCalling.setVisibility(View.VISIBLE);
			cache.roleORCalling.setText(partStatus);
		}
		
		// dResId stays 0 for any state other than 48, 0, 64, 1 and 80, and that hides the option
		// button.
		int dResId = 0;
		int vTag = 0;
		if(mPart.getState() == 48 ||
				mPart.getState() == 0){
			//入会状态
			dResId = R.drawable.conf_meeting_room_pstn;
			vTag = 1;
			
			if(mPart.isMute()){
				//静音
				dResId = R.drawable.conf_meeting_room_pstn_mute;
				vTag = 2;
			}
		}else if(mPart.getState() == 64 ||
				mPart.getState() == 1){
			//入会状态
			dResId = R.drawable.conf_meeting_room_voip;
			vTag = 1;
			
			if(mPart.isMute()){
				//静音
				dResId = R.drawable.conf_meeting_room_voip_mute;
				vTag = 2;
			}
		}else if(mPart.getState() == 80){
			//正在呼叫
			dResId = R.drawable.conf_meeting_room_pstn_mute;
			vTag = 3;
		}
		
		if(dResId == 0){
			cache.option.setVisibility(View.INVISIBLE);
		}else{
			cache.option.setVisibility(View.VISIBLE);
			cache.option.setImageResource(dResId);
			// A fresh ViewTag on each bind, so a recycled button never carries the previous row's
			// position.
			ViewTag mViewTag = new ViewTag();
			mViewTag.event = vTag;
			mViewTag.position = position;
			cache.option.setTag(mViewTag);
			
			cache.option.setOnClickListener(mActivity);
		}
		
		return convertView;
	}
	
	/**
	 * Inflates a participant row and stores its three views in a ViewCache tag, which getView
	 * reads back instead of calling findViewById on each bind.
	 */
	public View newView(){
		View v = this.mLayoutInflater.inflate(R.layout.conf_meeting_room_list_item, null);
		ViewCache cache = new ViewCache();
		cache.partName = (TextView)v.findViewById(R.id.conf_meeting_room_list_item_name_tv);
		cache.roleORCalling = (TextView)v.findViewById(R.id.conf_meeting_room_list_item_role_tv);
		cache.option = (ImageButton)v.findViewById(R.id.conf_meeting_room_list_item_opt_ib);
		v.setTag(cache);
		return v;
	}
	
	public class ViewCache {
		public TextView partName;
		public TextView roleORCalling;
		public ImageButton option;
	}
	
	/**
	 * Appends and redraws. It is synchronized with update so the two do not interleave on the same
	 * adapter.
	 */
	public synchronized void add(List<MeetingConfPart> list){
		this.mParts.addAll(list);
		notifyDataSetChanged();
	}
	
	public synchronized void update(List<MeetingConfPart> newList){
		// Replaces the list reference rather than copying it.
		this.mParts = newList;
		notifyDataSetChanged();
	}
}
