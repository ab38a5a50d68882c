/*
 * Collects a real name and an Alipay account, posts them to the account-update URL, and on a
 * successful callback opens AlipayWithdrawCashActivity with a masked account and the balance
 * passed through. A non-empty "bankName" extra fills in the name field and locks it. The
 * "userMoneyzfb" extra is kept only to be forwarded. onCreate must run initView before initData
 * and initListener, because both use the views it finds.
 */
package com.example.uhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.uhou.R;
import com.example.uhou.global.GlobalConstants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class AlipayAccountEditActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mEdRealName;
	private EditText mEdAlipayAccount;
	private Button mBtnAlipyWithdrawNext;
	private ImageView mIbnBack;
	/**
	 * Set on each tap of the next button and read later by the callback to build the masked
	 * account.
	 */
	private String mAlipayAccount;
	private String zfbAccountUrl;
	private String userMoneyzfb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_account_edit);

		TextView tv_text_title = (TextView) findViewById(R.id.tv_text_title);
		tv_text_title.setText("支付宝提现");
		
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mIbnBack =  (ImageView) findViewById(R.id.iv_back);
		mEdRealName = (EditText) findViewById(R.id.ed_bank_user_name);
		mEdAlipayAccount = (EditText) findViewById(R.id.ed_alipay_account);
		mBtnAlipyWithdrawNext = (Button) findViewById(R.id.btn_Alipy_withdraw_next);
	}

	private void initData() {
		// 获取传递过来的数据
		Intent intent = getIntent();
		String bankName = intent.getStringExtra("bankName");
		if (bankName != null && bankName.length() > 0) {
			mEdRealName.setText(bankName);
			// 设置姓名输入框不可用
			mEdRealName.setEnabled(false);
		}
		userMoneyzfb = intent.getStringExtra("userMoneyzfb");
	}

	private void initListener() {
		mIbnBack.setOnClickListener(this);
		mBtnAlipyWithdrawNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_Alipy_withdraw_next:
			mAlipayAccount = mEdAlipayAccount.getText().toString().trim();
			String realName = mEdRealName.getText().toString().trim();

			// Both trimmed fields must be non-empty, otherwise nothing is sent and a prompt is
			// shown.
			if (mAlipayAccount.length() > 0 && realName.length() > 0) {
				// 提交支付宝数据

				HttpUtils httpUtils = new HttpUtils(6000);
				RequestParams params = new RequestParams();
				params.addBodyParameter("zfb", mAlipayAccount);
				if (realName.length() > 0) {
					params.addBodyParameter("real_name", realName);
				}

				zfbAccountUrl = GlobalConstants.CASHFLOWS_ACCOUNT_UPDATE_ZFB_URL;

				httpUtils.send(HttpRequest.HttpMethod.POST, zfbAccountUrl, params,
						new MyHttpCallBack() {


							@Override
							public void okHttp(String result) {
								// Only a reply with result 200 counts as bound; any other shows the
								// server's message and the form stays open.
								Toast.makeText(AlipayAccountEditActivity.this, "支付宝绑定成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(AlipayAccountEditActivity.this, AlipayWithdrawCashActivity.class);
								String zfb = mAlipayAccount;
								// Only the first four characters are replaced, so "abcdefgh"
								// becomes "***efgh". An account of four characters or fewer is
								// passed on unmasked.
								if (zfb.length() > 4) {
									zfb = "***" + zfb.substring(4);
								}
								intent.putExtra("zfb", zfb);
								// Passed on as received, and null when the launching intent had no
								// such extra.
								intent.putExtra("userMoneyzfb", userMoneyzfb);
								startActivity(intent);
								// Finishing here removes the edit form from the back stack, so
								// going back from the withdrawal screen skips it.
								AlipayAccountEditActivity.this.finish();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(AlipayAccountEditActivity.this, "支付宝绑定失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						Toast.makeText(this, "请输入真实姓名和支付宝帐号", Toast.LENGTH_SHORT).show();
					}

			break;
		default:
			break;
		}
	}

}
