/*
 * Adapter for incoming friend requests, which the caller fills with addList and empties with
 * clear. Each row shows the requester's photo, nickname and request text, plus either an accept
 * button or an accepted label depending on relation. Taps on the accept button go unchanged to the
 * Callback given to the constructor, with the row position stored in the button's tag. Taps on the
 * photo open AddFriendAcceptInfo for that requester's uid.
 */
package com.example.uhou.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.uhou.R;
import com.example.uhou.activity.AddFriendAcceptInfo;
import com.example.uhou.bean.ApplyCircleInsertContactInfo;
import com.example.uhou.bean.ApplyFriendList;
import com.example.uhou.utils.ImageCache;
import com.example.uhou.utils.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询扩展申请的人
 * 
 */
public class ApplyFriendListItem extends BaseAdapter implements View.OnClickListener {
	/**
	 * Owned by the adapter. addList appends to it and clear empties it, and neither calls
	 * notifyDataSetChanged, so the caller must.
	 */
	private ArrayList<ApplyFriendList.ApplyFriendListInfo> user_info = new ArrayList<ApplyFriendList.ApplyFriendListInfo>();

	/**
	 * Holder for the row currently being bound; it is reassigned at the start of each getView.
	 */
	private ViewHolder holder;
	private ApplyCircleInsertContactInfo.User users;
	private Context context;

	public void addList(List<ApplyFriendList.ApplyFriendListInfo> list) {
		user_info.addAll(list);
	}

	public void clear() {

		user_info.clear();
	}

	private Callback mCallback;

	public ApplyFriendListItem(Callback callback, Context context) {
		this.mCallback = callback;
		this.context = context;
	}

	@Override
	public int getCount() {
		return user_info.size();
	}

	@Override
	public ApplyFriendList.ApplyFriendListInfo getItem(int position) {
		return user_info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(UiUtils.getContext(),
					R.layout.add_friend_activity_listview_item, null);
			holder = new ViewHolder();
			// 获取控件
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.iv_user_contact);
			holder.applyContactName = (TextView) convertView
					.findViewById(R.id.tv_name_contact);
			holder.applyContactMsg = (TextView) convertView
					.findViewById(R.id.tv_msg_contact_spick);
			holder.applyedContact = (TextView) convertView
					.findViewById(R.id.tv_accepted);
			holder.accept = (TextView) convertView
					.findViewById(R.id.bt_accept);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener and tag are set on every bind because rows are recycled. The tag holds the
		// Integer position, which the Callback can read with getTag to find the item; for example,
		// the third row's button arrives tagged 2.
		holder.accept.setOnClickListener(this);
		holder.accept.setTag(position);
		// 数据模型获取数据
		holder.applyContactMsg.setText(user_info.get(position).applyText);
		holder.applyContactName.setText(user_info.get(position).nick_name);

		ImageLoader.getInstance().displayImage(user_info.get(position).photo_url,
				holder.headImg, ImageCache.headDefaultOptions);
		// Only relation 1 counts as accepted; any other value shows the accept button and hides
		// the label. Setting both visibilities every time undoes a recycled row's earlier state.
		if (user_info.get(position).relation == 1) {
			holder.accept.setVisibility(View.GONE);
			holder.applyedContact.setVisibility(View.VISIBLE);
		} else {
			holder.accept.setVisibility(View.VISIBLE);
			holder.applyedContact.setVisibility(View.GONE);
		}
		// Captured so the photo listener, replaced on each bind, opens this row's user and not the
		// user the recycled view showed before.
		final ApplyFriendList.ApplyFriendListInfo item = getItem(position);
		holder.headImg.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The uid is passed as a string in the bundle under "uid".
				String uid = String.valueOf(item.uid);
				Intent intent = new Intent(UiUtils.getContext(),
						AddFriendAcceptInfo.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Every accept click is handed to the callback; the adapter does nothing else with it.
		mCallback.click(v);

	}

	/**
	 * Implemented by the screen hosting the list to handle accept clicks.
	 */
	public interface Callback {
		public void click(View v);
	}

	static class ViewHolder {
		public TextView applyContactName; // 好友名
		public TextView applyContactMsg; // 申请信息
		public TextView applyedContact; // 已经接受文本
		public TextView accept; // 接受好友申请
		public ImageView headImg;
	}

}
