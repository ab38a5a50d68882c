/*
 * Shows the district and school passed in the launching Intent under "district" and "school". A
 * placeholder appears when either extra is missing, and the back icon closes the screen. initView
 * must run before setData, because setData writes into the views that initView looks up.
 */
package com.example.uhou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.uhou.R;

public class FriendAcceptInfoMoreActivity extends Activity{
	private TextView tv_area;
	private TextView tv_school;
	private String areaStr;
	private String schoolStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acceptinfo_more);
		initView();
		setData();
	}
	protected void initView() {
		TextView tv_title = (TextView)findViewById(R.id.tv_text_title);
		tv_title.setText("更多");
		tv_area = (TextView)findViewById(R.id.tv_area);
		tv_school = (TextView)findViewById(R.id.tv_school);
		ImageView backImage = (ImageView)findViewById(R.id.iv_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FriendAcceptInfoMoreActivity.this.finish();
			}
		});
	}
	protected void setData() {
		areaStr = getIntent().getStringExtra("district");
		schoolStr = getIntent().getStringExtra("school");
		// Only a null extra falls back to the placeholder; an empty string is shown as blank text.
		tv_area.setText(areaStr == null? "未填写":areaStr);
		tv_school.setText(schoolStr == null? "未填写":schoolStr);
	}
}
