/*
 * Shows the bound Alipay account and the current balance, checks a typed withdrawal amount against
 * that balance, and posts it as a type "2" cash-flow request. withdrawMoney parses the input,
 * compares it to the balance string kept in userMoney, disables the submit button and sends the
 * request. Every failure path in the callback re-enables the button, while a result of 200 closes
 * the screen. initData relies on initView having found the views, and initView needs alipay_title
 * from onCreate.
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
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayWithdrawCashActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mTvAlipyAccount;
	private EditText mEdAlipayWithdrawCashValue;
	private Button mBtnAlipayWithdrawCommit;
	/**
	 * Raw balance string from the "userMoneyzfb" extra, parsed again on each submit rather than
	 * stored as a number.
	 */
	String userMoney;
	private ImageView mIbnBack;
	private View alipay_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_withdraw_cash);                                                                      

		TextView tv_text_title = (TextView) findViewById(R.id.tv_text_title);
		alipay_title = findViewById(R.id.alipay_title);
		tv_text_title.setText("支付宝提现");

		initView();
		initData();
		initListener();
	}

	private void initView() {
		// The back arrow is looked up inside the included title view, which is why alipay_title is
		// found in onCreate before initView runs.
		mIbnBack = (ImageView) alipay_title.findViewById(R.id.iv_back);
		mTvAlipyAccount = (TextView) findViewById(R.id.tv_alipy_account);
		mEdAlipayWithdrawCashValue = (EditText) findViewById(R.id.ed_alipy_withdraw_cash_value);
		mBtnAlipayWithdrawCommit = (Button) findViewById(R.id.btn_alipay_withdraw_commit);
	}

	private void initData() {
		// 获取传递过来的数据
		Intent intent = getIntent();
		mTvAlipyAccount.setText(intent.getStringExtra("zfb"));

		userMoney = intent.getStringExtra("userMoneyzfb");
		if (userMoney != null && userMoney.length() > 0) {
			try {
				// A balance of "12.5" gives the hint "当前零钱余额12.50元". A balance that does not parse
				// leaves the hint unset, because the exception is ignored.
				DecimalFormat df = new DecimalFormat("0.00");//格式化两位小数		                    
				mEdAlipayWithdrawCashValue.setHint("当前零钱余额"
						+ df.format(Double.parseDouble(userMoney)) + "元");
			} catch (Exception e) {
			}
		}
	}

	private void initListener() {
		mIbnBack.setOnClickListener(this);
		mBtnAlipayWithdrawCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			this.finish();
			break;
		case R.id.btn_alipay_withdraw_commit:// 提交
			withdrawMoney();
			break;
		default:
			break;
		}
	}

	private void withdrawMoney() {
		// This trimmed text, not the parsed double, is what gets sent as "flow".
		String flow = mEdAlipayWithdrawCashValue.getText().toString().trim();
		double amount = 0;
		try {
			// Blank or non-numeric input leaves amount at 0, which the amount > 0 check below rejects.
			amount = Double.parseDouble(flow);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (amount > 0)  {
			// The remaining balance is rounded half up to cents, so a shortfall under half a cent
			// still passes. For example, balance 10.00 and amount 10.004 give -0.004, which rounds
			// to 0.00. A missing or non-numeric balance leaves the check to the server.
			double leftMoney = 0;
			try {
				leftMoney = new BigDecimal(Double.parseDouble(userMoney) - amount).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			} catch (Exception e) {
			}
			// A shortfall of a cent or more gives a negative value and is rejected. For example,
			// balance 10.00 and amount 10.01 leave -0.01.
			if (leftMoney >= 0) {
				//提现
				String alipayWithdrawUrl = GlobalConstants.CASHFLOWS_URL;
				HttpUtils httpUtils = new HttpUtils(6000);
				RequestParams params = new RequestParams();
				String type = "2";// 2：支付宝

				params.addBodyParameter("flow", flow);
				params.addBodyParameter("type", type);
				// 请求返回前不可再次提交
				mBtnAlipayWithdrawCommit.setEnabled(false);
				// 发送请求
				httpUtils.send(HttpRequest.HttpMethod.POST, alipayWithdrawUrl, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								// Re-enabled so the user can retry after a network failure.
								mBtnAlipayWithdrawCommit.setEnabled(true);
								Toast.makeText(AlipayWithdrawCashActivity.this, "提现申请提交失败",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								try {
									JSONObject object = new JSONObject(result);
									// A missing or non-integer "result" throws JSONException and
									// lands in the catch below.
									int resultCode = object.getInt("result");
									if (resultCode == 200) {
										Toast.makeText(AlipayWithdrawCashActivity.this, "提现申请已提交",
												Toast.LENGTH_SHORT).show();
										AlipayWithdrawCashActivity.this.finish();
									} else {
										mBtnAlipayWithdrawCommit.setEnabled(true);
										//得到错误提示信息
										JSONObject errorMes = object.getJSONObject("error_msg");
										String errorMsg = errorMes.getString("errorMsg");
										if (errorMsg != null && errorMsg.length() > 0) {
											Toast.makeText(UiUtils.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A reply that fails to parse never reaches the else branch,
									// so the button is re-enabled here as well.
									mBtnAlipayWithdrawCommit.setEnabled(true);
									Toast.makeText(UiUtils.getContext(), "提现申请提交失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
			} else {
				Toast.makeText(this, "您输入的金额有误", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Reached when the input is zero, negative, blank or not a number, with the same
			// message as an amount over the balance.
			Toast.makeText(this, "您输入的金额有误", Toast.LENGTH_SHORT).show();
		}
	}

}
