/*
 * Lets the user withdraw part of their balance to a bank card. The card number and the balance
 * come in through the launching Intent, and the balance is shown as a hint in the amount field. On
 * submit, withdrawCash checks the typed amount against that balance and then POSTs it to the
 * cash-flow endpoint. The submit button stays disabled while the request is pending, and it is
 * enabled again on every path except success, where the activity closes.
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
import com.example.uhou.bean.UserCountInfo;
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

/**
 * The back arrow and the submit button both route to this object's onClick, which chooses what to
 * do by view id.
 */
public class BankCardWithdrawCashActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mIbnBack;
	private TextView mTvBankNumber;
	private EditText mEdBankCardWithdrawCashValue;
	private Button mBtnBankCardWithdrawCommit;
	public UserCountInfo userCountInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_withdraw_cash);
        TextView tv_title = (TextView) findViewById(R.id.tv_text_title);
        tv_title.setText("银行卡提现");
        // initView must run first, because initData and initListener use the view fields it sets.
        initView();
        initData();
        initListener();
	}
	private void initListener() {
		mIbnBack.setOnClickListener(this);
		mBtnBankCardWithdrawCommit.setOnClickListener(this);

	}
	private void initView() {
		mIbnBack =(ImageView) findViewById(R.id.iv_back);
		mTvBankNumber = (TextView) findViewById(R.id.tv_bank_number);
		mEdBankCardWithdrawCashValue = (EditText) findViewById(R.id.ed_bank_card_withdraw_cash_value);
		mBtnBankCardWithdrawCommit =  (Button) findViewById(R.id.btn_bank_card_withdraw_commit);
		
	}
	private void initData() {
		Intent intent=getIntent();
		String bankNumber=intent.getStringExtra("bankNumber");
		if(bankNumber!=null){
			mTvBankNumber.setText(bankNumber);
		}
		// Keeps the raw balance string in userMoney so that withdrawCash can check the amount
		// against it later.
		userMoney=intent.getStringExtra("userMoneyBank");
		if(userMoney!=null && userMoney.length()>0){
			try {
				// Formats the balance to two decimals, so "12.5" shows as 12.50. If the extra is
				// not a number, the exception is swallowed and the layout's default hint remains.
				DecimalFormat  df = new DecimalFormat("0.00"); 
				mEdBankCardWithdrawCashValue.setHint("当前零钱余额"+df.format(Double.parseDouble(userMoney))+"元");
			} catch (Exception e) {
			}
		}
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.btn_bank_card_withdraw_commit:
			withdrawCash();
			break;
		}
		
	}
	
	/**
	 * The balance string read from the Intent, or null when the launcher gave none.
	 */
	String userMoney;


	private void withdrawCash() {
		
		String flow=mEdBankCardWithdrawCashValue.getText().toString().trim();
		// Text that is empty or not a number leaves amount at 0, so it falls into the same "wrong
		// amount" branch as zero or negative input.
		double amount=0;
		try {
			amount=Double.parseDouble(flow);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if(amount>0){
			// 余额未知时由服务器检查
			double leftMone=0;
			try {
				leftMone=Double.parseDouble(userMoney)-amount;
			} catch (Exception e) {
			}
			// The remainder is rounded half-up to cents before the sign test. A remainder of about
			// -0.004 becomes 0.00 and is accepted. A remainder of about -0.01 stays -0.01 and is
			// rejected.
			BigDecimal bd = new BigDecimal(leftMone);
			bd=bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			if(bd.doubleValue()<0){
				Toast.makeText(BankCardWithdrawCashActivity.this, "您输入的金额有误", Toast.LENGTH_SHORT).show();
				return;
			}
		}else{
			Toast.makeText(BankCardWithdrawCashActivity.this, "您输入的金额有误", Toast.LENGTH_SHORT).show();
			return;
		}
		String url =GlobalConstants.CASHFLOWS_URL;
		// Uses a 6000 ms timeout. The cache expiry of 0 keeps a repeated POST from being answered
		// from the HTTP cache.
		HttpUtils utils = new HttpUtils(6000);
		utils.configCurrentHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		// The trimmed text is sent as typed, not the parsed double, together with a fixed type of
		// "1".
		String type="1";
		params.addBodyParameter("flow", flow);
		params.addBodyParameter("type", type);
		// 请求返回前不可再次提交
		mBtnBankCardWithdrawCommit.setEnabled(false);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject jsonObject;
				
					try {
						jsonObject = new JSONObject(result);
						int errorCode=jsonObject.getInt("result");
						// On 200 the activity finishes, so the button is left disabled. Any other
						// code re-enables it and shows the server's errorMsg when there is one.
						if(errorCode==200){
							Toast.makeText(BankCardWithdrawCashActivity.this, "提现申请已提交", Toast.LENGTH_SHORT).show();
							BankCardWithdrawCashActivity.this. finish();
						}
						else{
							mBtnBankCardWithdrawCommit.setEnabled(true);
							String errorMsg=jsonObject.getJSONObject("error_msg").getString("errorMsg");
							if(errorMsg!=null&&errorMsg.length()>0){
								Toast.makeText(UiUtils.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mBtnBankCardWithdrawCommit.setEnabled(true);
						Toast.makeText(UiUtils.getContext(), "提现申请提交失败", Toast.LENGTH_SHORT).show();
					}
				

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mBtnBankCardWithdrawCommit.setEnabled(true);
				Toast.makeText(BankCardWithdrawCashActivity.this, "提现申请提交失败", Toast.LENGTH_SHORT).show();
			}
		});

	}
	
}
