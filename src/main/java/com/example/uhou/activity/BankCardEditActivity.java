/*
 * Collects the account holder name and card number for a withdrawal, checks the number against its
 * Luhn check digit, and posts both to the server. Only after the server accepts does it open the
 * cash-withdrawal screen, passing the card number masked to its last four digits and the
 * userMoneyBank extra received from the caller. When a bank name arrives as an extra, the name
 * field is prefilled and locked.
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

/**
 * 银行卡编辑界面
 * 
 */
public class BankCardEditActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mIbnBack;
	private View bank_card_title;
	private EditText mEdBankUserName;
	private EditText mEdBankCardAccount;
	private Button mBtnBankWithdrawNext;
	private String userMoneyBank;
	private String bankName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_edit);
		TextView tv_text_title = (TextView) findViewById(R.id.tv_text_title);
		bank_card_title = findViewById(R.id.bank_card_title);
		tv_text_title.setText("银行卡提现");
		initView();
		initListener();
		initData();
	}

	private void initView() {
		mIbnBack = (ImageView) bank_card_title.findViewById(R.id.iv_back);
		mEdBankUserName = (EditText) findViewById(R.id.ed_bank_user_name);
		mEdBankCardAccount = (EditText) findViewById(R.id.ed_bank_card_account);
		mBtnBankWithdrawNext = (Button) findViewById(R.id.btn_bank_withdraw_next);

	}

	private void initData() {
		Intent intent = getIntent();
		userMoneyBank = intent.getStringExtra("userMoneyBank");
		bankName = intent.getStringExtra("bankName");
		// A non-empty bankName locks the name field; null or empty leaves it editable.
		if (bankName != null && bankName.length() > 0) {
			mEdBankUserName.setText(bankName);
			mEdBankUserName.setEnabled(false);
		}

	}

	private void initListener() {

		mIbnBack.setOnClickListener(this);
		mBtnBankWithdrawNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_bank_withdraw_next:
			String userBankCardName = mEdBankUserName.getText().toString().trim();
			String userBankCardAccount = mEdBankCardAccount.getText().toString().trim();
			// Checks run in order: name, then number, then check digit, each showing its own toast
			// on failure.
			if (!userBankCardName.equals("")) {
				if (!userBankCardAccount.equals("")) {
					boolean checkBankNumberInfo = check(userBankCardAccount);
					if (checkBankNumberInfo) {
						// The next screen opens only once the server has saved the card.
						Intent intent = new Intent(this, BankCardWithdrawCashActivity.class);
						String bankNumber = userBankCardAccount;
						// Keeps only the last four digits behind "***", e.g. "6222020200112233"
						// becomes "***2233"; four digits or fewer pass unmasked.
						if (bankNumber.length() > 4) {
							bankNumber = "***" + bankNumber.substring(bankNumber.length() - 4, bankNumber.length());
						}
						intent.putExtra("bankNumber", bankNumber);
						intent.putExtra("userMoneyBank", userMoneyBank);

						saveUserBankCardInfoToServer(userBankCardName, userBankCardAccount, intent);
						// This toast appears as soon as the request is sent, before the server has
						// answered.
						Toast.makeText(this, "输入正确", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, "请输入卡号", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "请输入开户姓名", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 存储用户的银行卡信息到服务器
	 */

	private void saveUserBankCardInfoToServer(String userBankCardName, String userBankCardAccount, final Intent next) {
		String url = GlobalConstants.CASHFLOWS_ACCOUNT_UPDATE_BANK_URL;
		// The argument is the connection timeout in milliseconds.
		HttpUtils http = new HttpUtils(6000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("bank_name", userBankCardName);
		params.addBodyParameter("bank_number", userBankCardAccount);
		// Only okHttp opens the next screen and finishes; onFailure leaves the form filled for
		// another try.
		http.send(HttpRequest.HttpMethod.POST, url, params, new MyHttpCallBack() {

			@Override
			public void okHttp(String result) {
				Toast.makeText(BankCardEditActivity.this, "银行卡绑定成功", Toast.LENGTH_SHORT).show();
				startActivity(next);
				finish();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(BankCardEditActivity.this, "银行卡绑定失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	// 按Luhm校验位校验银行卡号
	private boolean check(String userBankCardAccount) {

		// Computes the expected check digit from all digits except the last; a one-digit number
		// leaves an empty prefix, which gives 'N' and fails.
		char end = getBankCardCheckCode(userBankCardAccount.substring(0, userBankCardAccount.length() - 1));

		// 校验卡号是否正确
		return end != 'N' && (userBankCardAccount.charAt(userBankCardAccount.length() - 1) == end);
	}

	// 获取Luhm校验位
	// 参数:不含校验位的银行卡号 ;"" 或 null后返回 ’N'，
	private char getBankCardCheckCode(String nonCheckCodeCardId) {
		// Returns 'N' for null, blank or any non-digit character, which check treats as invalid.
		if (nonCheckCodeCardId == null || nonCheckCodeCardId.trim().length() == 0 || !nonCheckCodeCardId.matches("\\d+")) {
			// 如果传的不是数字返回N

			return 'N';
		}
		char[] chs = nonCheckCodeCardId.trim().toCharArray();
		int luhmSum = 0;
		// Walks from the rightmost digit of the prefix, doubling every other one starting there
		// and summing the digits of each product, e.g. 8 doubles to 16 and adds 1+6=7.
		for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
			int k = chs[i] - '0';
			if (j % 2 == 0) {
				k *= 2;
				k = k / 10 + k % 10;

			}

			luhmSum += k;
		}
		// The check digit brings the total to a multiple of ten, e.g. prefix "7992739871" sums to
		// 67, so the digit is 10-7=3 and "79927398713" passes.
		return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
	}
}
