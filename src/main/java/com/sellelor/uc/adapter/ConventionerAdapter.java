/*
 * Shows conference participants, each a Contacter or a Discussion, in a list whose first row is
 * always an add tile. getItemViewType sorts items into three kinds. getView uses that kind to
 * choose between a single ImageView avatar and a GridView group avatar, and caches the chosen
 * views in ViewCache. Taps on avatars, names and delete icons are wrapped in listener objects that
 * hold the row's item and forward it to the OnPartyImageClickListener set by
 * setOnPartyImageClickListener. With no listener set, taps do nothing.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.OnPartyImageClickListener;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;

import java.util.List;

public class ConventionerAdapter extends BaseAdapter {
	private String TAG = ConventionerAdapter.class.getSimpleName();
	/**
	 * Event codes that OnClickImageViewListener uses to choose between deletePartyInfo and
	 * showPartyInfo.
	 */
	private static final int CLICK_DELETE = 1;
	private static final int CLICK_SHOW_DETAIL = 2;
	/**
	 * View-type ids returned by getItemViewType. They must stay within 0 to getViewTypeCount() -
	 * 1, as BaseAdapter requires.
	 */
	private static final int TYPE_CONTACT = 0;
	private static final int TYPE_GROUP_OF_PROJECT_TEAM = 1;
	private static final int TYPE_GROUP_OF_MULTI_CHAT = 2;
	private OnPartyImageClickListener onPartyImageClickListener;

	private Context mContext;
	/**
	 * Mixed Contacter and Discussion items, kept by reference from the constructor or update.
	 * Index 0 is drawn as the add tile whatever it holds.
	 */
	private List<Object> mContacters;

	private boolean mIsShowDeleteIcon;

	public ConventionerAdapter(final Context mContext, final List<Object> list) {

		this.mContext = mContext;
		this.mContacters = list;
		// Delete icons start shown.
		this.mIsShowDeleteIcon = true;
	}

	public void setOnPartyImageClickListener(OnPartyImageClickListener onPartyImageClickListener) {
		this.onPartyImageClickListener = onPartyImageClickListener;
	}

	public void update(final List<Object> list) {
		mContacters = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mContacters.size();
	}

	@Override
	public Object getItem(final int position) {

		return mContacters.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Contacters return contacterId, Discussions return groupId, and anything else returns 0.
		Object item = mContacters.get(position);
		if (item instanceof Contacter) {
			Contacter contacter = (Contacter) item;
			return contacter.contacterId;
		} else if (item instanceof Discussion) {
			Discussion discussion = (Discussion) item;
			return discussion.groupId;
		}
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewCache vc;
		// The type is read before inflating because it fixes which avatar view this cached row
		// keeps for as long as it is reused.
		int type = this.getItemViewType(position);
		// 创建视图
		if (convertView == null) {
			vc = new ViewCache();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.conf_conventioner_list_item, null);
			// 初始化每个控件
			if (type == TYPE_CONTACT || type == TYPE_GROUP_OF_PROJECT_TEAM) {
				vc.photoIM = (ImageView) convertView.findViewById(R.id.conf_conven_photo_im);
				convertView.findViewById(R.id.conf_group_photo_gv).setVisibility(View.GONE);
			} else {
				vc.photoIM = (GridView) convertView.findViewById(R.id.conf_group_photo_gv);
				convertView.findViewById(R.id.conf_conven_photo_im).setVisibility(View.GONE);
			}
			vc.photoIM.setVisibility(View.VISIBLE);
			vc.deleteIM = (ImageView) convertView.findViewById(R.id.conf_conven_delete_im);
			vc.nameTV = (TextView) convertView.findViewById(R.id.conf_conven_name_tv);
			convertView.setTag(vc);// 将ViewCache缓存起来
		} else {
			// 从缓存中恢复数据
			vc = (ViewCache) convertView.getTag();
		}

		if (position == 0) { // 添加图标始终放在第一项
			vc.deleteIM.setVisibility(View.INVISIBLE);
			((ImageView) vc.photoIM).setImageResource(R.drawable.icon_add);
			vc.nameTV.setVisibility(View.INVISIBLE);
		} else {
			Object item = getItem(position);
			String name = "";
			String avatarUrl = "";

			// 设置头像和个人名称
			if (item instanceof Discussion) {
				Discussion discussion = (Discussion) item;

				name = discussion.name;
				avatarUrl = discussion.avatarUrl;
				// Project groups get a single avatar image. Other discussions get a GridView of
				// avatars keyed by groupId.
				if (type == TYPE_GROUP_OF_PROJECT_TEAM) {// 项目组
					ImageView photoIM = (ImageView) vc.photoIM;
					AvatarUtil.setGroupProjectAvatar(photoIM, avatarUrl);
					photoIM.setOnClickListener(new OnClickImageViewListener(item, CLICK_SHOW_DETAIL,
							onPartyImageClickListener));
				} else { // 组聊或讨论组
					GridView photoIM = (GridView) vc.photoIM;
					AvatarUtil.setGroupAvatar(photoIM, avatarUrl, discussion.groupId);
					photoIM.setOnItemClickListener(new OnClickGridViewListener(item, onPartyImageClickListener));
				}
			} else {
				Contacter contacter = (Contacter) item;
				avatarUrl = contacter.avatarUrl;
				name = contacter.name;
				ImageView photoIM = (ImageView) vc.photoIM;
				AvatarUtil.loadAvatarFromUrl(photoIM, null, avatarUrl);
				photoIM.setOnClickListener(new OnClickImageViewListener(item, CLICK_SHOW_DETAIL,
						onPartyImageClickListener));
				
			}
			// The delete listener is set even when the icon is hidden, so the icon's visibility
			// alone decides whether deletion can be tapped.
			vc.deleteIM.setOnClickListener(new OnClickImageViewListener(item, CLICK_DELETE, onPartyImageClickListener));
			if (isShowDeleteIcon()) {
				vc.deleteIM.setVisibility(View.VISIBLE);
			} else {
				// GONE frees the icon's space when deletion is turned off.
				vc.deleteIM.setVisibility(View.GONE);
			}
			vc.nameTV.setVisibility(View.VISIBLE);
			vc.nameTV.setText(name);
			vc.nameTV.setOnClickListener(new OnClickImageViewListener(item, CLICK_SHOW_DETAIL,
					onPartyImageClickListener));
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		int type = TYPE_CONTACT;
		Object item = getItem(position);
		// Meeting discussions and any discussion not marked as a project both map to the GridView
		// type. Contacts and any non-Discussion item map to TYPE_CONTACT.
		if (item != null && item instanceof Discussion) {
			Discussion discussion = (Discussion) item;
			if (discussion.isTypeMeeting()) {
				type = TYPE_GROUP_OF_MULTI_CHAT;
			} else if (discussion.isTypeProject()) {
				type = TYPE_GROUP_OF_PROJECT_TEAM;
			} else {
				type = TYPE_GROUP_OF_MULTI_CHAT;
			}
		}
		return type;
	}

	// 每种类型各自复用视图，避免ImageView与GridView混用
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public boolean isShowDeleteIcon() {
		return mIsShowDeleteIcon;
	}

	public void setShowDeleteIcon(boolean showDeleteIcon) {
		// Redraws at once so every visible row picks up the new icon visibility.
		this.mIsShowDeleteIcon = showDeleteIcon;
		this.notifyDataSetChanged();
	}

	/**
	 * photoIM is typed View because it holds either the ImageView or the GridView, depending on
	 * the row's type.
	 */
	private final class ViewCache {
		/** 成员头像图标 **/
		View photoIM;

		/** 删除图标 **/
		ImageView deleteIM;

		/** 成员昵称 **/
		TextView nameTV;
	}

	/**
	 * Ignores which grid cell was tapped; any cell shows the whole discussion's info.
	 */
	public class OnClickGridViewListener implements AdapterView.OnItemClickListener {
		private OnPartyImageClickListener onPartyImageClickListener;
		private Object obj;

		public OnClickGridViewListener(final Object obj, final OnPartyImageClickListener onPartyImageClickListener) {
			this.obj = obj;
			this.onPartyImageClickListener = onPartyImageClickListener;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			if (null != onPartyImageClickListener) {
				onPartyImageClickListener.showPartyInfo(obj);
			}
		}
	}

	/**
	 * Holds the item and event code captured at bind time. An eventType other than
	 * CLICK_SHOW_DETAIL or CLICK_DELETE does nothing.
	 */
	public class OnClickImageViewListener implements View.OnClickListener {
		private Object obj;
		private int eventType;
		private OnPartyImageClickListener onPartyImageClickListener;

		public OnClickImageViewListener(final Object obj, final int eventType,
				final OnPartyImageClickListener onPartyImageClickListener) {
			this.obj = obj;
			this.eventType = eventType;
			this.onPartyImageClickListener = onPartyImageClickListener;
		}

		@Override
		public void onClick(final View v) {
			if (null != onPartyImageClickListener) {
				if (eventType == CLICK_SHOW_DETAIL) {
					onPartyImageClickListener.showPartyInfo(obj);
				} else if (eventType == CLICK_DELETE) {
					onPartyImageClickListener.deletePartyInfo(obj);
				}
			}

		}
	}
}
