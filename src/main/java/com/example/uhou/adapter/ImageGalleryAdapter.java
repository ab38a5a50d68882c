/*
 * Supplies a Gallery with one ImageView per URL in image_s_urls. Each image is loaded through
 * xUtils BitmapUtils with the xxx drawable as its loading image and is shown centred, unscaled, on
 * a transparent background.
 */
package com.example.uhou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.example.uhou.R;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.BitmapUtils;

public class ImageGalleryAdapter extends BaseAdapter {

	private Context context;
	private String[] image_s_urls; // 用来接收传递的值
	private BitmapUtils bitmapUtils;

	public ImageGalleryAdapter(Context context, String[] image_s_urls) {
		this.context = context;
		this.image_s_urls = image_s_urls;
		System.out.println(image_s_urls);
		bitmapUtils = new BitmapUtils(UiUtils.getContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.xxx);
	}

	@Override
	public int getCount() {
		// image_s_urls must be non-null, and an empty array gives an empty gallery.
		return image_s_urls.length; // gallery的图片数量
	}

	@Override
	public String getItem(int position) {
		return image_s_urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Builds a new ImageView on every call without reusing convertView; each view is full
		// width, and its height comes from UiUtils.dip2px(250).
		ImageView iv = new ImageView(context);
		bitmapUtils.display(iv, image_s_urls[position]);
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT, UiUtils.dip2px(250)));

		return iv;
	}

}
