/*
 * Shows the user's cash balance and routes them to a withdrawal screen for WeChat, Alipay or bank
 * card, or to the matching account-edit screen when that account is not set. onCreate inflates the
 * layout, sets the title and wires the back arrow and the three buttons to onClick. Every onResume
 * runs two uncached GET requests. One fills wx, zfb, bankName and bankNumber through parseResult.
 * The other reads the balance, stores it in userAccMoney and posts it to mHandler for display.
 * onClick only reads these fields, so a tap before the responses arrive sees the defaults.
 */
package com.example.uhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.uhou.R;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提取现金主界面
 *
 */
public class WithdrawCashMainActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mIbnBack;
	private TextView mMyCashValue;
	private Button mWeiChatCash;
	private Button mAlipayChatCash;
	private Button mBankCardCash;
	private View withdraw_cash_title;

	/**
	 * Balance string handed to the next screens; it stays "0.0" until the balance request
	 * succeeds, so a tap before that passes "0.0".
	 */
	private String userAccMoney = "0.0";
	/**
	 * Null means the account is unknown or empty; onClick treats null or empty as not bound and
	 * opens the edit screen instead.
	 */
	private String wx = null;
	private String zfb = null;
	private String bankName = null;
	private String bankNumber = null;

	/**
	 * Takes the balance string from msg.obj, parses it back to a double and shows it with two
	 * decimals after a yuan sign, e.g. "1234.50" becomes "￥1234.50".
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			userAccMoney = (String) msg.obj;
			DecimalFormat df = new DecimalFormat("0.00");
			String formattedMoney = df.format(Double.parseDouble(userAccMoney));
			mMyCashValue.setText("￥" + formattedMoney);

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash);
		// 设置标题
		withdraw_cash_title = findViewById(R.id.withdraw_cash_title);
		((TextView) withdraw_cash_title.findViewById(R.id.tv_text_title)).setText("提取现金");
		initView();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mIbnBack = (ImageView) withdraw_cash_title.findViewById(R.id.iv_back);
		mMyCashValue = (TextView) findViewById(R.id.my_cash_value);
		mWeiChatCash = (Button) findViewById(R.id.wei_chat_cash);
		mAlipayChatCash = (Button) findViewById(R.id.alipay_chat_cash);
		mBankCardCash = (Button) findViewById(R.id.bank_card_cash);

	}

	/**
	 * 添加监听事件
	 */
	private void initListener() {
		mIbnBack.setOnClickListener(this);
		mWeiChatCash.setOnClickListener(this);
		mAlipayChatCash.setOnClickListener(this);
		mBankCardCash.setOnClickListener(this);
	}

	/**
	 * Starts both requests one after the other without waiting, so the account fields and the
	 * balance can arrive in either order.
	 */
	private void initData() {
		getAccountInfoFromServer();
		getAccountValueFromServer();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Data is reloaded on every resume, so returning from an edit or withdrawal screen
		// refreshes the bound accounts and the balance.
		initData();
		MobclickAgent.onPageStart("BaseActivity");
		MobclickAgent.onResume(this);
	}

	/**
	 * 向服务器请求账户信息
	 */
	private void getAccountInfoFromServer() {
		String mUserAccountUrl = GlobalConstants.CASHFLOWS_ACCOUNT_URL;
		// Built with a 6000 ms connection timeout and no HTTP cache, so each resume asks the
		// server again.
		HttpUtils hpUtilsuser = new HttpUtils(6000);
		hpUtilsuser.configCurrentHttpCacheExpiry(0);
		hpUtilsuser
		.send(HttpRequest.HttpMethod.GET,
				mUserAccountUrl,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String strJson = responseInfo.result;
						/** 解析数据 **/
						try {
							// parseResult handles its own JSON errors; on a failed parse the
							// account fields keep whatever they held before.
							parseResult(strJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// On a network failure nothing changes, so the fields keep their last values,
					// which are null on a first visit.
					@Override
					public void onFailure(HttpException error,
							String msg) {

					}
				});

	}

	/**
	 * 向服务器请求账户余额
	 */
	private void getAccountValueFromServer() {
		String mUserAccountBalaceUrl = GlobalConstants.USERS_MONEYS_URL;
		HttpUtils httpUtils = new HttpUtils();
		// 不使用缓存
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, mUserAccountBalaceUrl,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 获取请求回来的账户余额
						String result = responseInfo.result;
						double userMoney;
						try {
							// getDouble throws if "money" is missing or not numeric; then no
							// message is sent and the shown balance stays as it was.
							userMoney = new JSONObject(result).getDouble("money");
							// Formatted with a point whatever the locale, since the next screens parse it.
							DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
							// For money 12.5 this yields "12.50", which is both stored and posted
							// for display.
							userAccMoney = df.format(userMoney);
							Message msg = Message.obtain();
							msg.obj = userAccMoney;
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 解析数据
	 * 
	 * @throws JSONException
	 */
	private void parseResult(String strJson) throws JSONException {
		// Fields are assigned one by one, so a missing key makes getString throw after the earlier
		// fields were already updated. For example, a missing "bank_name" keeps the new zfb and
		// wx, leaves the old bankName and bankNumber, and skips the empty-to-null step below.
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			JSONObject userAccount = jsonObject.getJSONObject("account");
			zfb = userAccount.getString("zfb");
			wx = userAccount.getString("wx");
			bankName = userAccount.getString("bank_name");
			bankNumber = userAccount.getString("bank_number");

			// Empty strings become null, matching the unbound state that onClick checks for.
			if (StringUtils.isEmpty(zfb)) {
				zfb = null;
			}
			if (StringUtils.isEmpty(wx)) {
				wx = null;
			}

			if (StringUtils.isEmpty(bankName)) {
				bankName = null;
			}

			if (StringUtils.isEmpty(bankNumber)) {
				bankNumber = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.wei_chat_cash:
			// WeChat needs only wx. The withdrawal screen gets the balance and wx; the edit screen
			// gets no extras.
			if (wx != null && wx.length() > 0) {
				// 跳转到微信提取现金界面
				Intent intent = new Intent(this,
						WechatWithdrawCashActivity.class);
				intent.putExtra("userMoneywx", userAccMoney);
				intent.putExtra("wx", wx);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,
						WechatAccountEditOneActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.alipay_chat_cash:
			// The Alipay withdrawal screen opens only when both zfb and bankName are set.
			// Otherwise the edit screen gets bankName, possibly null, and the balance.
			if (bankName != null && bankName.length() > 0 && zfb != null
					&& zfb.length() > 0) {
				Intent intent = new Intent(this,
						AlipayWithdrawCashActivity.class);
				intent.putExtra("userMoneyzfb", userAccMoney);
				intent.putExtra("zfb", zfb);
				intent.putExtra("bankName", bankName);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,
						AlipayAccountEditActivity.class);
				intent.putExtra("bankName", bankName);
				intent.putExtra("userMoneyzfb", userAccMoney);
				startActivity(intent);
			}
			break;
		case R.id.bank_card_cash:
			// Bank withdrawal needs both bankName and bankNumber. The edit fallback receives
			// bankName, possibly null, and the balance.
			if (bankName != null && bankName.length() > 0 && bankNumber != null
					&& bankNumber.length() > 0) {
				Intent intent = new Intent(this,
						BankCardWithdrawCashActivity.class);
				intent.putExtra("userMoneyBank", userAccMoney);
				intent.putExtra("bankName", bankName);
				intent.putExtra("bankNumber", bankNumber);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,
						BankCardEditActivity.class);
				intent.putExtra("bankName",bankName);
				intent.putExtra("userMoneyBank", userAccMoney);
				startActivity(intent);
			}
			break;
		}
	}

}
