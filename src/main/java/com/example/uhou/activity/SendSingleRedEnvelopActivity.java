/*
 * Collects an amount and an optional message for a red packet to one user, posts them to the
 * server and returns the new packet's ID to the caller. onCreate resolves the receiver's uid
 * through the local user table and reads the saved token. The amount watcher enables sending only
 * for a positive amount up to 200. On a successful response the ID is stored in honbaoID, and
 * mHandle builds the result intent with the text, ID and sender nickname, then finishes.
 */
package com.example.uhou.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.utils.EaseUserUtils;
import com.example.uhou.R;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SendSingleRedEnvelopActivity extends BaseActivity {
	Button sendredmoney;
	Handler mHandle;
	EditText moneyEditText;
	EditText regardsEditText;
	TextView sumAmount;
	TextView errorMsg;
	private String receiver_uid;
	private String token;
	private int honbaoID;
	private static final int NOTIFY_HAS_PAYED_MONEY = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_single_red_envelop);
		receiver_uid = getIntent().getStringExtra("receiver_uid");
		// Replaces the incoming ID with the uid from the local user row, which must exist.
		receiver_uid=DemoDBManager.getInstance().getUserById(receiver_uid).uid;
		token = PrefUtils.getString(SendSingleRedEnvelopActivity.this, "token", "");
		moneyEditText=(EditText)findViewById(R.id.et_hongbao_money);
		moneyEditText.addTextChangedListener(amountWatcher);
		regardsEditText=(EditText)findViewById(R.id.et_message);
		sumAmount=(TextView)findViewById(R.id.sum_amount);
		errorMsg=(TextView)findViewById(R.id.error_message);
		
		// Closing finishes without setting a result, so the caller gets no packet.
		View iv_hongbao_close= findViewById(R.id.iv_register_close);
		iv_hongbao_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		sendredmoney = (Button) findViewById(R.id.btn_send_hongbao);
		sendredmoney.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				singleRedEnvelop();
			
				
			}
		});
		//设置发送为不可用
		sendredmoney.setEnabled(false);
		mHandle =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case NOTIFY_HAS_PAYED_MONEY:{
					Intent intent =new Intent();
					// Uses the same default text as the request, so the returned text matches what
					// was sent.
					String text = regardsEditText.getText().toString().trim();
					if(TextUtils.isEmpty(text)){
						text ="帮助别人 帮助自己";
					}
				
					intent.putExtra("text", text);
					intent.putExtra("honbaoID", String.valueOf(honbaoID).trim());
					intent.putExtra("title", EaseUserUtils.getUserInfo(EMChatManager.getInstance().getCurrentUser()).getNick());
					setResult(RESULT_OK, intent);
					finish();
					break;
					
				}
					
				default:
					break;
				}
			}
		};
	}
	
	
	
	
	TextWatcher amountWatcher = new TextWatcher() {
		
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			String amout= s.toString();
			// Empty input reads as 0, and ".5" becomes "0.5" before parsing.
			if (TextUtils.isEmpty(amout)) {
				amout="0";
			}
			if (amout.startsWith(".")) {
				amout="0"+amout;
			}


			Double sum=Double.valueOf(amout);
			sumAmount.setText(String.format("%1$,.2f", sum));
			// Single cap of 200, e.g. 200 enables sending while 200.01 shows the red error. With
			// no count field, the total shown equals the amount.
			if (sum>200) {
				errorMsg.setText("单个红包金额不可超过200元");
				errorMsg.setBackgroundResource(R.color.dark_red);
				sendredmoney.setEnabled(false);
			}else if (sum<=0) {
				sendredmoney.setEnabled(false);
				errorMsg.setText("");
				errorMsg.setBackgroundResource(R.color.milk_white);
			}else {
				errorMsg.setText("");
				errorMsg.setBackgroundResource(R.color.milk_white);
				sendredmoney.setEnabled(true);
			}
		}
	};
	

	
	
	
	
	
	//单人红包
	private void singleRedEnvelop() {
		String amount = moneyEditText.getText().toString().trim();
		String message = "帮助别人 帮助自己";
		if (!StringUtils.isEmpty(regardsEditText.getText().toString().trim())) {
			message = regardsEditText.getText().toString().trim();
			
		}

		// Only emptiness is checked here; the range check relies on the watcher having enabled the
		// button.
		if (TextUtils.isEmpty(amount)) {
			toast("请输入单个红包金额");
		}
		else{
			
		
			HttpUtils httpUtils = new HttpUtils();
			RequestParams param = new RequestParams();
			param.addBodyParameter("receiver_uid", receiver_uid);
			// The amount is sent as the trimmed text, without parsing.
			param.addBodyParameter("money", amount);
			param.addBodyParameter("text", message);
			// 请求返回前不可再次发送
			sendredmoney.setEnabled(false);
			httpUtils.send(HttpRequest.HttpMethod.POST, String.format("https://www.redpacket.example/walletperson/create/?token=%1$s", token), param, new MyHttpCallBack() {
						@Override
						public void okHttp(String json) {
							try {
								JSONObject obj = new JSONObject(json);
								JSONObject o = obj.getJSONObject("wallet_person");
								// Expects wallet_person.wallet_person_id; a parse error ends up in
								// the catch and re-enables the button.
								honbaoID = o.getInt("wallet_person_id");	
								// A zero delay simply queues the result handling on mHandle, which
								// was created in onCreate.
								mHandle.sendEmptyMessageDelayed(NOTIFY_HAS_PAYED_MONEY, 0);
							} catch (JSONException e) {
								e.printStackTrace();
								toast("发送失败");
								sendredmoney.setEnabled(true);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
							// Both failure callbacks re-enable sending so the user can retry.
							sendredmoney.setEnabled(true);
						}

						@Override
						public void errorMsg(int errorCode, String errorMsg) {
							sendredmoney.setEnabled(true);
						}
					});
		}
	}
}
