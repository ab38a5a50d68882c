/*
 * Shows a growing list of image urls as square cells. Each new cell is sized from the grid's
 * layout width and height and its column and row counts. Images load through BitmapUtils with a
 * placeholder while loading.
 */
package com.example.uhou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.example.uhou.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 广告详情的图片九宫格：每格为正方形，按行列数放进网格的宽高
 */
public class ImageGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> urls = new ArrayList<String>();
	private BitmapUtils bitmapUtils;

	public ImageGridAdapter(Context context) {
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.xxx);
	}

	public void addList(ArrayList<String> list) {
		// Appends only; the grid shows the new items once the adapter is notified or set again.
		urls.addAll(list);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public String getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.griditem_details, null);
			// The parent is cast to GridView, so this adapter works only inside one.
			int columns = ((GridView) parent).getNumColumns();
			// Rows are count over columns rounded up: 5 images in 3 columns make 2 rows, and a
			// 300x200 grid gives min(100, 100) = 100 pixels. The sizes come from the grid's layout
			// params, so those must hold fixed pixel values.
			int size = Math.min(parent.getLayoutParams().width / columns,
					parent.getLayoutParams().height / ((getCount() + columns - 1) / columns));
			// Only new cells are sized; recycled cells keep the size they were made with.
			convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		bitmapUtils.display(convertView.findViewById(R.id.ItemImage), getItem(position));
		return convertView;
	}
}
