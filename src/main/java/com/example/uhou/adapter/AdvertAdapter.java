/*
 * Adapter for the advert list that shows each advert's title, time and first image in
 * listitem_advert rows. ViewUtils injects the row's views into the adapter's own fields on every
 * getView call, so those fields always point at the row being bound. Images load through
 * BitmapUtils with the logo as placeholder.
 */
package com.example.uhou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.uhou.R;
import com.example.uhou.bean.AdvertDetails;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告展示适配器
 * 
 */
public class AdvertAdapter extends ABaseAdapter {
	/**
	 * These fields belong to the adapter, not to a row; ViewUtils.inject overwrites them for
	 * whichever convertView is being bound.
	 */
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_adtime)
	private TextView tv_adtime;
	@ViewInject(R.id.iv_title)
	private ImageView iv_title;
	private BitmapUtils mBitmapUtils;
	private List<AdvertDetails.AdvertDetail> list = new ArrayList<AdvertDetails.AdvertDetail>();

	/**
	 * Only this constructor prepares BitmapUtils up front, using the context inherited from
	 * ABaseAdapter.
	 */
	public AdvertAdapter() {
		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.logo);
	}

	/**
	 * Keeps adv_list by reference; this constructor leaves mBitmapUtils null until the first
	 * getView creates it.
	 */
	public AdvertAdapter(Context context ,ArrayList<AdvertDetails.AdvertDetail> adv_list) {
		super(context);
		this.list = adv_list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AdvertDetails.AdvertDetail getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int itemLayoutRes() {
		return R.layout.listitem_advert;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			ViewHolder holder) {
		ViewUtils.inject(convertView);

		getItem(position);
		
		// 设置广告标题
		tvTitle.setText(list.get(position).title);
		// The time value is shown as its plain string form.
		tv_adtime.setText(String.valueOf(list.get(position).time));
		// 带参构造时尚未创建BitmapUtils
		if (mBitmapUtils == null) {
			mBitmapUtils = new BitmapUtils(convertView.getContext());
			mBitmapUtils.configDefaultLoadingImage(R.drawable.logo);
		}
		// 设置广告图标，利用BitmapUtils显示网络对象中的数据
		mBitmapUtils.display(iv_title, list.get(position).image.get(0));
		return convertView;
	}

}
