/*
 * Pages through a list of image urls passed as a serializable extra. One ImageView is created per
 * page on demand and loaded through the shared ImageLoader, and the pager opens at the requested
 * index.
 */
package com.example.uhou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.uhou.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 查看大图：extra image_urls（ArrayList<String>）中的图片，从 image_index 开始，左右滑动切换
 */
public class ImagePagerActivity extends Activity {
	private ArrayList<String> urls;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		// The extra must be present, since getCount uses urls without a null check.
		urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key is the ImageView itself, which instantiateItem returns.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				ImageLoader.getInstance().displayImage(urls.get(position), image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removed pages are dropped, and their images are loaded again if the page comes
				// back.
				container.removeView((View) object);
			}
		});
		// Defaults to the first image when no index is given; ViewPager clamps an index past the
		// end to the last page.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}
}
