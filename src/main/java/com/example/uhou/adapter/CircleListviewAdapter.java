/*
 * Adapter for applications to join a circle, filled with addList and emptied with clear. Each row
 * shows the applicant's photo and nickname, the recommender (or "无" when there is none) and the
 * recommended circle, with a non-zero circle code coloured orange. The accept button is shown only
 * while relation is 0. Its clicks go to the Callback with the row position in the tag, and photo
 * taps open AddFriendAcceptInfo for the applicant's uid.
 */
package com.example.uhou.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.uhou.R;
import com.example.uhou.activity.AddFriendAcceptInfo;
import com.example.uhou.bean.ApplyCircleInsertContactInfo;
import com.example.uhou.bean.ApplyCircleList;
import com.example.uhou.utils.ImageCache;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.UiUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展列表Adapter
 *
 */
public class CircleListviewAdapter extends BaseAdapter implements View.OnClickListener {
	private ArrayList<ApplyCircleList.ApplyCircleListInfo> user_info = new ArrayList<ApplyCircleList.ApplyCircleListInfo>();
	private ViewHolder holder;
	/**
	 * Read from preferences once, when the adapter is created, so a later change is not seen by
	 * this instance.
	 */
	private String token = PrefUtils.getString(UiUtils.getContext(), "token", "");
	private String URL = "https://www.app-server.example";
	private ApplyCircleInsertContactInfo.User users;
	private Context context;
	/**
	 * Appends the given items; the caller must call notifyDataSetChanged afterwards.
	 */
	public void addList(List<ApplyCircleList.ApplyCircleListInfo> list) {
		user_info.addAll(list);
	}

	public void clear() {

		user_info.clear();
	}

	private Callback mCallback;

	public CircleListviewAdapter(Callback mCallback,Context context) {
		this.mCallback = mCallback;
		this.context = context;
	}

	@Override
	public int getCount() {
		return user_info.size();
	}

	@Override
	public ApplyCircleList.ApplyCircleListInfo getItem(int position) {
		return user_info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = View.inflate(UiUtils.getContext(),
					R.layout.add_circle_activity_listview_item, null);
			holder = new ViewHolder();
			holder.accept = (TextView) convertView.findViewById(R.id.bt_accept);
			holder.accetped = (TextView) convertView.findViewById(R.id.tv_accepted);
			holder.msg = (TextView) convertView
					.findViewById(R.id.tv_msg_contact_spick);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_name_contact);
			holder.img_head=(ImageView) convertView
					.findViewById(R.id.iv_user_contact);	
			holder.tv_circle_name=(TextView) convertView.findViewById(R.id.tv_circle_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 数据
		final ApplyCircleList.ApplyCircleListInfo info = user_info.get(position);
		// Reset on each bind so a recycled button carries the current position as an Integer tag
		// for the Callback.
		holder.accept.setOnClickListener(this);
		holder.accept.setTag(position);
		ImageLoader.getInstance().displayImage(info.photo_url,holder.img_head,ImageCache.headDefaultOptions);
		holder.name.setText(info.nick_name);
		// Relation 0 shows the accept button; any other value hides it.
		if(info.relation==0)
		{
			holder.accept.setVisibility(View.VISIBLE);
		}else
		{
			holder.accept.setVisibility(View.GONE);
		}
		
		holder.img_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String uid = String.valueOf(info.uid);
				Intent intent = new Intent(UiUtils.getContext(),
						AddFriendAcceptInfo.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				intent.putExtras(bundle);
				context.startActivity(intent);			
			}
		});
		// A null recommend_name is shown as "无".
		holder.msg.setText("推荐人:"+(info.recommend_name==null?"无":info.recommend_name));
		// A code of 0 means there is no code to show, so only the group name follows the label.
		if (info.applyGroupCode!=0) {
			holder.tv_circle_name.setText("推荐圈:"+info.applyGroupCode+"("+info.applyGroupName+")");
			// The text is copied into a spannable builder so part of it can be coloured.
			SpannableStringBuilder style=new SpannableStringBuilder(holder.tv_circle_name.getText().toString());
			ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
			// The span starts at 4 because "推荐圈:" is four characters, and it ends after the code's
			// digits. For code 1024 the text is "推荐圈:1024(name)", and characters 4 to 8 turn
			// orange.
			style.setSpan(span, 4, (String.valueOf(info.applyGroupCode).length()+4), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			holder.tv_circle_name.setText(style);
		} else {
			holder.tv_circle_name.setText("推荐圈:"+info.applyGroupName);
		}
		
		return convertView;

	}

	@Override
	public void onClick(View v) {
		mCallback.click(v);

	}

	/**
	 * 解析邀请好友后的id
	 * 
	 * @param reString
	 */
	private void analysisJSONid(String reString) {
		// Parses a server response into ApplyCircleInsertContactInfo and keeps its user in users.
		// When the response has no user, an empty User is put in its place, so users is not null
		// after a parse.
		Gson gson = new Gson();
		ApplyCircleInsertContactInfo info = gson.fromJson(reString,
				ApplyCircleInsertContactInfo.class);
		this.users = info.user;
		if (users == null) {
			users = new ApplyCircleInsertContactInfo.User();
		}
	}

	static class ViewHolder {
		public TextView name;
		public TextView msg;
		public TextView accetped;
		public TextView accept;
		public ImageView img_head;
		public TextView tv_circle_name;
	}

	/**
	 * Implemented by the host screen to handle accept-button clicks.
	 */
	public interface Callback {
		public void click(View v);
	}

}
