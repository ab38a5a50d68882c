/*
 * Runs the first registration step: the user enters a phone number, requests a verification code
 * by SMS, then submits the phone and code to the server for validation. On success it opens
 * LogonMessageActivity with both values. The HTTP callbacks do not touch the UI directly. They
 * post numbered messages to mHandler, which shows toasts or moves to the next screen. The
 * send-code button is enabled only while the trimmed phone text is exactly 11 characters long.
 */
package com.example.uhou.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.uhou.R;
import com.example.uhou.utils.UiUtils;
import com.example.uhou.widget.TimeButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity {

	private String CODE_URL;
	
	private String VALIDATE_URL;
	
	@ViewInject(R.id.et_phone)
	private EditText et_phone;

	@ViewInject(R.id.iv_register_close)
	private ImageView iv_register_close;

	@ViewInject(R.id.tb_send_code)
	private TimeButton tb_send_code;

	@ViewInject(R.id.et_code)
	private EditText et_code;

	@ViewInject(R.id.btn_verification)
	private Button btn_verification;

	/**
	 * Message 1 shows the "code sent" toast and message 2 shows the "check your network" toast.
	 * Message 3 reads the phone and code fields again, starts the info-entry screen with them, and
	 * finishes this activity. Messages come from the callbacks in sendCode and verification.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(UiUtils.getContext(), "验证码已发送请注意接收",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(UiUtils.getContext(), "请检查网络连接",
						Toast.LENGTH_SHORT).show();
				break;

			case 3:
				Intent intent = new Intent(UiUtils.getContext(),LogonMessageActivity.class);//注册信息填写
				intent.putExtra("phone", et_phone.getText().toString().trim());
				intent.putExtra("code", et_code.getText().toString().trim());
				RegisterActivity.this.startActivity(intent);// 注册信息填写
				RegisterActivity.this.overridePendingTransition(R.anim.activity_open, 0);
				finish();
				
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		CODE_URL = "https://www.app-host.example/account/code";
		VALIDATE_URL = "https://www.app-host.example/account/validate";
		// Must run before initView and before the setEnabled call below, because the ViewInject
		// fields are null until the views are injected.
		ViewUtils.inject(this);
		// The button starts disabled because the phone field begins empty; the text watcher turns
		// it on once the input reaches 11 characters.
		tb_send_code.setEnabled(false);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {

		// 手机号为11位时才允许发送验证码
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The length is checked after trimming, so "13800000000 " counts as 11 and enables
				// the button, while 10 or 12 characters disable it.
				if (et_phone.getText().toString().trim().length() == 11) {
					tb_send_code.setEnabled(true);
				} else {
					tb_send_code.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		iv_register_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});

		tb_send_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCode();
			}
		});

		/**
		 * 验证按钮
		 */
		btn_verification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkEdit shows its own toast when it fails, so no request is sent and nothing
				// else happens here.
				if (checkEdit()) {
					verification();// 验证
				}
			}
		});
	}
	
	/**
	 * 验证
	 */
	protected void verification(){
		
		/** 参数 手机号
		 参数 验证码
		 */
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", et_phone.getText().toString().trim());
		params.addBodyParameter("code", et_code.getText().toString().trim());
		httpUtils.send(HttpRequest.HttpMethod.POST, VALIDATE_URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
				JSONObject object = new JSONObject(result);
				// Only a JSON "result" of 200 leads to navigation; any other value posts no
				// message. A body that is not JSON, or has no "result" key, throws a
				// JSONException, which is printed.
				if (200==object.getInt("result")) {
					mHandler.sendEmptyMessage(3);
				} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Any failed request, whatever the error, shows the same network toast.
				mHandler.sendEmptyMessage(2);
			}
		});
	}
	
	

	/**
	 * 发送验证码
	 */
	private void sendCode() {
		
		/** 参数    POST t 类型
		    参数    POST phone 手机号码
		 */
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// The same trimmed phone is later sent again with the code in verification.
			params.addBodyParameter("phone", et_phone.getText().toString().trim());
			params.addBodyParameter("t", "1");  //注册为 1
			httpUtils.send(HttpRequest.HttpMethod.POST, CODE_URL, params, new MyHttpCallBack() {

				@Override
				public void okHttp(String json) {
					// Posts message 1 without reading the json response.
					mHandler.sendEmptyMessage(1);
				}
			});
	}

	/**
	 * 检查编辑编辑
	 */
	private boolean checkEdit() {
		boolean isFlag = false;
		// Applies the same 11-character rule as the text watcher. The phone is checked before the
		// code, so only one toast appears per click.
		if (et_phone.getText().toString().trim().length() != 11) {
			Toast.makeText(UiUtils.getContext(), "请输入11位手机号",
					Toast.LENGTH_SHORT).show();
			return isFlag;
		} else if (et_code.getText().toString().trim().equals("")) {
			Toast.makeText(UiUtils.getContext(), "验证码不能为空",
					Toast.LENGTH_SHORT).show();
			return isFlag;
		} else {
			isFlag = true;
			return isFlag;
		}
	}
	
	

	@Override
	public void finish() {
		// Set before super.finish so the close animation is used by every path that ends this
		// screen, including the close icon and handler message 3.
		overridePendingTransition(R.anim.activity_close_down, 0);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Lets the countdown button clean itself up before the activity is torn down.
		tb_send_code.onDestroy();
		super.onDestroy();
	}
}
