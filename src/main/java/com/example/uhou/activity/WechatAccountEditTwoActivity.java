/*
 * Shows a static guide page whose back and finish buttons share one click handler that closes the
 * screen, returning to whichever screen opened it.
 */
package com.example.uhou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.uhou.R;

/**
 * 微信提现引导第二步：说明在微信里完成绑定，点完成回到提取现金界面
 */
public class WechatAccountEditTwoActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_cash_guide_two);
		((TextView) findViewById(R.id.tv_text_title)).setText("微信提现");
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_wechat_cash_guide_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons end the same way, so the clicked view is not checked.
		finish();
	}
}
