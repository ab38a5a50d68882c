/*
 * First step of the WeChat withdrawal guide, which shows a title and two clickable views. Back
 * simply closes the screen. Next opens WechatAccountEditTwoActivity and finishes this one, so
 * pressing back from step two does not return to this screen.
 */
package com.example.uhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.uhou.R;

public class WechatAccountEditOneActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mIbnBack;
	private TextView mTvWechatCashGuideNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_cash_guide_one);
		TextView textView = (TextView) findViewById(R.id.tv_text_title);
		textView.setText("微信提现");
		initView();
		initListener();
	}

	private void initView() {
		mIbnBack = (ImageView) findViewById(R.id.iv_back);
		mTvWechatCashGuideNext = (TextView) findViewById(R.id.tv_wechat_cash_guide_next);
	}

	/**
	 * 设置监听
	 */
	private void initListener() {
		mIbnBack.setOnClickListener(this);
		mTvWechatCashGuideNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_wechat_cash_guide_next:
			// finish() follows startActivity, so this screen does not stay in the back stack under
			// step two.
			Intent intent = new Intent(this, WechatAccountEditTwoActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}

}
