/*
 * Collects a per-packet amount, a packet count and an optional message for a group red packet,
 * posts them to the server and returns the new packet's ID to the caller. onCreate maps the
 * incoming group ID to the server-side group_id through the local database, reads the saved token
 * and starts a background refresh of the member count. Two text watchers recompute the total on
 * every edit and enable the send button only while the total is positive and within limits. A
 * successful POST stores the returned ID in honbaoID and posts a message to mHandle, which packs
 * the text, ID and sender nickname into the result intent and finishes.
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
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.utils.EaseUserUtils;
import com.example.uhou.R;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.StringUtils;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SendGroupRedEnvelopActivity extends BaseActivity {
	Button sendredmoney;
	Handler mHandle;
	EditText moneyEditText;
	EditText countEditText;
	EditText regardsEditText;
	TextView sumAmount;
	TextView errorMsg;
	
	
	/**
	 * Server-side group_id taken from the local group row and sent as the group_id body parameter.
	 */
	private String receiver_uid;
	private String token;
	/**
	 * Set from the response before mHandle is notified, so the handler reads the ID of the packet
	 * just created.
	 */
	private int honbaoID;
	private static final int NOTIFY_HAS_PAYED_MONEY = 1;
	/**
	 * Group ID passed in under the receiver_uid extra; used both for the database lookup and for
	 * fetching the group from the chat server.
	 */
	private String group_hx_id;
	private TextView tv_showCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_red_money);
		
		group_hx_id = getIntent().getStringExtra("receiver_uid");
		// Expects the group to be in the local database already; the group_id from that row is
		// what the request sends.
		receiver_uid=DemoDBManager.getInstance().getGroupById(group_hx_id).group_id;
		token = PrefUtils.getString(SendGroupRedEnvelopActivity.this, "token", "");
		moneyEditText=(EditText)findViewById(R.id.et_hongbao_money);
		countEditText=(EditText)findViewById(R.id.et_hongbao_count);
		
		//两个输入框监听改变
		moneyEditText.addTextChangedListener(amountWatcher);
		
		regardsEditText=(EditText)findViewById(R.id.et_message);
		
		countEditText.addTextChangedListener(countWatcher);
		
		sumAmount=(TextView)findViewById(R.id.sum_amount);
		errorMsg=(TextView)findViewById(R.id.error_message);
		tv_showCount = (TextView)findViewById(R.id.tv_showCount);
		View iv_hongbao_close= findViewById(R.id.iv_hongbao_close);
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
		//设置发送红包为不可用
		sendredmoney.setEnabled(false);
		
		mHandle =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case NOTIFY_HAS_PAYED_MONEY:{
					Intent intent =new Intent();
					// Reads the message field again when building the result and falls back to the
					// same default text the request used, so the caller gets the text that was
					// sent.
					String text = regardsEditText.getText().toString().trim();
					if (TextUtils.isEmpty(text)) {
						text = "帮助别人 帮助自己";
					}
				
					intent.putExtra("text", text);
					intent.putExtra("honbaoID", String.valueOf(honbaoID).trim());
					// title carries the current user's nickname from the chat user profile.
					intent.putExtra("title", EaseUserUtils.getUserInfo(EMChatManager.getInstance().getCurrentUser()).getNick());
					// RESULT_OK with these extras is the only success result; closing through the
					// close view finishes without setting one.
					setResult(RESULT_OK, intent);
					finish();
					break;
					
				}
					
				default:
					break;
				}
			}
		};
		updateGroup();
	}
	//更新群信息，显示成员数量
	protected void updateGroup() {
		// The server fetch runs off the main thread, and the label update is posted back with
		// runOnUiThread because views may only be touched there.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(group_hx_id);
					// 更新本地数据
					EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
					runOnUiThread(new Runnable() {
						public void run() {	
							EMGroup group=EMGroupManager.getInstance().getGroup(group_hx_id);
							tv_showCount.setText("本圈共"+group.getAffiliationsCount()+"人");

							}
						});
				} catch (Exception e) {
					// On failure the count label is left as it was.
					runOnUiThread(new Runnable() {
						public void run() {

						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Recomputes total = amount × count whenever the amount changes. countWatcher applies the same
	 * rules when the count changes, so the state is right whichever field was edited last.
	 */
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
			String count=countEditText.getText().toString();
			
			// Empty fields count as 0, and a leading dot gets a 0 prefix, so ".5" becomes "0.5"
			// before parsing.
			if (TextUtils.isEmpty(amout)) {
				amout="0";
			}
			if (amout.startsWith(".")) {
				amout="0"+amout;
			}
			if (TextUtils.isEmpty(count)) {
				count="0";
			}
			Double sum=Double.valueOf(amout)*Double.valueOf(count);
			// Two decimals with thousands separators, e.g. 0.5 × 3 = 1.5 shows as 1.50 and 25 ×
			// 100 = 2500 shows as 2,500.00.
			sumAmount.setText(String.format("%1$,.2f", sum));
			// A total above 2000 or more than 100 packets disables sending and shows a red banner,
			// e.g. 25 × 100 = 2500 fails on the total and 10 × 101 = 1010 fails on the count.
			if ((sum>2000)||(Double.valueOf(count)>100)) {
				errorMsg.setText("红包数量不能超过100个，并且总金额不能超过2000");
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
	
	
	TextWatcher countWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			// Same logic as amountWatcher with the roles of the two fields swapped.
			String count= s.toString();
			String amout=moneyEditText.getText().toString();
			if (TextUtils.isEmpty(amout)) {
				amout="0";
			}
			if (amout.startsWith(".")) {
				amout="0"+amout;
			}
			if (TextUtils.isEmpty(count)) {
				count="0";
			}
			Double sum=Double.valueOf(amout)*Double.valueOf(count);
			sumAmount.setText(String.format("%1$,.2f", sum));
			if ((sum>2000)||(Double.valueOf(count)>100)) {
				errorMsg.setText("红包数量不能超过100个，并且总金额不能超过2000");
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
	
	//发送群红包
	private void singleRedEnvelop() {
		// The watchers already gate the button; these emptiness checks add a toast as a second
		// guard.
		String amount = moneyEditText.getText().toString().trim();
		String count = countEditText.getText().toString().trim();

		String message = "帮助别人 帮助自己";
		if (!StringUtils.isEmpty(regardsEditText.getText().toString().trim())) {
			message = regardsEditText.getText().toString().trim();
		}

		if (TextUtils.isEmpty(amount)) {
			toast("请输入单个红包金额");
		
		}else if (TextUtils.isEmpty(count)) {
			
			toast("请输入红包个数");
		}else{
			
		
			HttpUtils httpUtils = new HttpUtils();
			RequestParams param = new RequestParams();
			param.addBodyParameter("group_id", receiver_uid);
			param.addBodyParameter("money_each", amount);
			param.addBodyParameter("type", "1");
			param.addBodyParameter("num", count);
			param.addBodyParameter("text", message);
			// The total is computed with BigDecimal so decimal amounts multiply exactly, e.g.
			// "0.1" × "3" gives 0.3 rather than a rounded double; toPlainString keeps it out of
			// exponent notation.
			param.addBodyParameter("money_sum", new BigDecimal(amount).multiply(new BigDecimal(count)).toPlainString());

			// 请求返回前不可再次发送
			sendredmoney.setEnabled(false);
			// The token goes in the query string and the other fields go as form body parameters.
			httpUtils.send(HttpRequest.HttpMethod.POST, String.format("https://www.redpacket.example/walletgroup/create/?token=%1$s", token), param, new MyHttpCallBack() {
						@Override
						public void okHttp(String json) {
							try {
								JSONObject obj = new JSONObject(json);
								JSONObject o = obj.getJSONObject("wallet_group");
								// Expects wallet_group.wallet_group_id in the response; a missing
								// key throws JSONException and ends up in the catch.
								honbaoID = o.getInt("wallet_group_id");	
								// Result handling goes through mHandle, so the intent is built and
								// finish is called on the thread that created the handler in
								// onCreate.
								mHandle.sendEmptyMessageDelayed(NOTIFY_HAS_PAYED_MONEY, 0);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(UiUtils.getContext(),	"发送失败",Toast.LENGTH_SHORT).show();
								// Every failure path re-enables the button so the user can retry.
								sendredmoney.setEnabled(true);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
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
