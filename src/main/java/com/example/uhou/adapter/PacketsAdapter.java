/*
 * Keeps a list of red package entries that callers clear and append to. Each row is filled with
 * the user's avatar loaded by BitmapUtils, the name, a time formatted by CurrentTime and the
 * amount. Rows are reused when the list view offers one.
 */
package com.example.uhou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.uhou.R;
import com.example.uhou.bean.RedPackageData;
import com.example.uhou.utils.CurrentTime;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of received or sent red packages: avatar, name, time and amount.
 */
public class PacketsAdapter extends BaseAdapter {
	private Context context;
	private List<RedPackageData> list = new ArrayList<RedPackageData>();
	private BitmapUtils bitmapUtils;

	public PacketsAdapter(Context context) {
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_xiao2);
	}

	/**
	 * clear and addList change the data only; the list view updates after the adapter is notified.
	 */
	public void clear() {
		list.clear();
	}

	public void addList(List<RedPackageData> items) {
		list.addAll(items);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RedPackageData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are looked up by id on every call, with no holder; a recycled row's contents
			// are overwritten.
			convertView = View.inflate(context, R.layout.listitem_receive_or_send_red_package, null);
		}
		RedPackageData item = getItem(position);
		// The icon set in the constructor shows until the avatar has loaded.
		bitmapUtils.display(convertView.findViewById(R.id.img_package_user_icon), item.photourl);
		((TextView) convertView.findViewById(R.id.tv_user_name)).setText(item.userName);
		((TextView) convertView.findViewById(R.id.tv_rreceice_time)).setText(CurrentTime.setCurrentTime(item.time));
		((TextView) convertView.findViewById(R.id.tv_rredPackageValue)).setText(new DecimalFormat("0.00").format(item.moneyValue) + "元");
		return convertView;
	}
}
