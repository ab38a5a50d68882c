/*
 * Inflates a row from the subclass's layout only when no recycled row is given, tags it with an
 * empty ViewHolder, and passes the row and holder to the four-argument getView to fill. Subclasses
 * supply the layout and the filling, never the recycling.
 */
package com.example.uhou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 适配器基类：行布局由 itemLayoutRes() 给出，没有可复用的行时才加载，子类只填数据
 */
public abstract class ABaseAdapter extends BaseAdapter {
	protected Context context;

	public ABaseAdapter() {
	}

	public ABaseAdapter(Context context) {
		this.context = context;
	}

	public abstract int itemLayoutRes();

	public abstract View getView(int position, View convertView, ViewGroup parent, ViewHolder holder);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), itemLayoutRes(), null);
			// The holder rides on the tag, so a recycled row brings back the same holder.
			convertView.setTag(new ViewHolder());
		}
		return getView(position, convertView, parent, (ViewHolder) convertView.getTag());
	}

	public static class ViewHolder {
	}
}
