/*
 * Handles a WeChat cash withdrawal. The balance arrives as the "userMoneywx" string extra and is
 * shown in the amount field's hint. On commit, withdrawmoney checks the typed amount against that
 * balance, then POSTs it with type "3" to the cash-flow URL. The button stays disabled until the
 * response arrives. Result 200 shows a toast and closes the screen; any other outcome re-enables
 * the button and shows the server's errorMsg or a generic failure toast.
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

public class WechatWithdrawCashActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mIbnBack;
	private EditText mEdWechatWithdrawCashValue;
	private Button mBtnWeichatWithdrawCommit;
	/**
	 * Raw balance string from the intent. It may be null or non-numeric, and both the hint and the
	 * limit check tolerate that.
	 */
	private String userMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_withdraw_cash_bound);
		TextView textView = (TextView) findViewById(R.id.tv_text_title);
		textView.setText("微信提现");
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mIbnBack = (ImageView) findViewById(R.id.iv_back);
		mEdWechatWithdrawCashValue = (EditText) findViewById(R.id.ed_wechat_withdraw_cash_value);
		mBtnWeichatWithdrawCommit = (Button) findViewById(R.id.btn_weichat_withdraw_commit);
	}

	private void initData() {
		Intent intent = getIntent();
		userMoney = intent.getStringExtra("userMoneywx");
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
		// The balance is shown with two decimals, e.g. "12.5" shows as 12.50. A missing or
		// non-numeric balance leaves the hint unset.
		try {
			mEdWechatWithdrawCashValue.setHint("当前零钱余额" + df.format(Double.parseDouble(userMoney)) + "元");
		} catch (Exception e) {
		}

	}

	/**
	 * 设置监听
	 */
	private void initListener() {
		mIbnBack.setOnClickListener(this);
		mEdWechatWithdrawCashValue.setOnClickListener(this);
		mBtnWeichatWithdrawCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_weichat_withdraw_commit:
			withdrawmoney();
			break;

		default:
			break;
		}
	}

	private void withdrawmoney() {
		String flow = mEdWechatWithdrawCashValue.getText().toString().trim();
		// Stays 0 when the input is empty or not a number, so the dou > 0 check then rejects it.
		double dou = 0;
		try {
			dou = Double.parseDouble(flow);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// 金额须大于0且不超过余额；余额未知时由服务器检查
		double left = 0;
		try {
			// The difference is rounded half-up to two decimals. For example, a balance of 10.00
			// with 3.50 leaves 6.50 and passes, while 10.01 leaves -0.01 and is rejected.
			left = new BigDecimal(Double.parseDouble(userMoney) - dou).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception e) {
		}
		if (dou > 0 && left >= 0.0d) {
			final String wxwithdrawurl = GlobalConstants.CASHFLOWS_URL;
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			final String type = "3";// 微信提现
			// Sends the trimmed text exactly as typed, not the parsed double.
			params.addBodyParameter("flow", flow);
			params.addBodyParameter("type", type);
			// 请求返回前不可再次提交
			mBtnWeichatWithdrawCommit.setEnabled(false);
			httpUtils.send(HttpRequest.HttpMethod.POST, wxwithdrawurl, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;

					try {
						JSONObject jsonResult = new JSONObject(result);
						if (jsonResult.getInt("result") == 200) {

							Toast.makeText(WechatWithdrawCashActivity.this, "提现申请已提交", Toast.LENGTH_SHORT).show();
							finish();

						} else {
							// Re-enabled on every non-200 result so the user can correct the
							// amount and submit again.
							mBtnWeichatWithdrawCommit.setEnabled(true);
							JSONObject error_msg = jsonResult.getJSONObject("error_msg");
							String errorMsg = error_msg.getString("errorMsg");
							// A toast appears only for a non-empty server message. Otherwise the
							// rejection is silent apart from the button being enabled again.
							if (errorMsg != null && errorMsg.length() > 0) {
								Toast.makeText(UiUtils.getContext(),errorMsg, Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mBtnWeichatWithdrawCommit.setEnabled(true);
						Toast.makeText(UiUtils.getContext(), "提现申请提交失败", Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mBtnWeichatWithdrawCommit.setEnabled(true);
					Toast.makeText(WechatWithdrawCashActivity.this, "提现申请提交失败", Toast.LENGTH_SHORT).show();

				}
			});

		} else {
			Toast.makeText(this, "您输入的金额有误", Toast.LENGTH_SHORT).show();
		}

	}


}
