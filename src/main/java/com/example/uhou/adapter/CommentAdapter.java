/*
 * Adapter for an advert's comment list. Each row shows the commenter's photo, nickname, comment
 * text and a time that CurrentTime.setCurrentTime builds from create_time. Rows reuse their views
 * through a ViewHolder in the tag, and the list passed to the constructor is kept by reference.
 */
package com.example.uhou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.uhou.R;
import com.example.uhou.bean.CommentList;
import com.example.uhou.utils.CurrentTime;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 广告评论
 * 
 */
public class CommentAdapter extends BaseAdapter  {
	private ViewHolder holder;
	private BitmapUtils mBitmapUtils;
	private ArrayList<CommentList.AdvertComment> list;//评论列表
	public CommentAdapter(Context context ,ArrayList<CommentList.AdvertComment> comment_list) {
		this.list = comment_list;
	}
	@Override
	public int getCount() {
		// Throws if the adapter was built with a null list.
		return list.size();
	}

	@Override
	public CommentList.AdvertComment getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row and taken from the tag afterwards.
		if (convertView == null) {
			convertView = View.inflate(UiUtils.getContext(), R.layout.listitem_comment, null);
			holder = new ViewHolder();
			// 获取控件
			holder.iv_comment_photo=(ImageView) convertView.findViewById(R.id.iv_comment_photo);
			holder.tv_nick_name=(TextView) convertView.findViewById(R.id.tv_nick_name);
			holder.tv_comment_time=(TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.tv_comment_text=(TextView) convertView.findViewById(R.id.tv_comment_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every item field is written on each bind, so a recycled row never keeps the previous
		// comment.
		CommentList.AdvertComment item = getItem(position);
		System.out.println(item.text);
		holder.tv_nick_name.setText(item.nick_name);
		holder.tv_comment_text.setText(item.text);
		holder.tv_comment_time.setText(CurrentTime.setCurrentTime(item.create_time));//根据时间戳设置当前时间
		// A new BitmapUtils is built on each bind, and its default image shows until photo_url
		// finishes loading into the ImageView.
		mBitmapUtils = new BitmapUtils(UiUtils.getContext());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_xiao2);
		mBitmapUtils.display(holder.iv_comment_photo,item.photo_url);
		return convertView;
	}
	
	static class ViewHolder {
			public TextView tv_nick_name;//昵称
			public TextView tv_comment_text;//内容
			public TextView tv_comment_time;//时间
			public ImageView iv_comment_photo;//头像
		}

	
}
