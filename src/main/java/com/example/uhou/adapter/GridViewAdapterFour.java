/*
 * Shows each URL from the given array in a griditem_details_four cell and loads the image with
 * xUtils BitmapUtils, which is configured with the xxx drawable as its loading image.
 */
package com.example.uhou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.uhou.R;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.BitmapUtils;

public class GridViewAdapterFour extends ArrayAdapter<String> {
	private String[] imageUrls;
	private BitmapUtils bitmapUtils;

	public GridViewAdapterFour(Context context, int textViewResourceId,
			String[] image_urls, GridView gridView) {
		super(context, textViewResourceId, image_urls);
		imageUrls = image_urls;
		bitmapUtils = new BitmapUtils(UiUtils.getContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.xxx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String imageUrl = imageUrls[position];
		View view;
		// Reuses convertView when one is given, so the cell may still show an earlier image. The
		// tag and the display call below overwrite it with the URL for this position on every
		// bind.
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.griditem_details_four, null);
		} else {
			view = convertView;
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.ItemImage);
		imageView.setTag(imageUrl);
		bitmapUtils.display(imageView, imageUrl);
		return view;
	}
}
