/*
 * Lets a user reset a forgotten password by phone. An 11-character phone number enables the code
 * button, which posts the phone to the code endpoint. The submit button runs checkEdit and, only
 * if every field passes, posts phone, code and new password to the reset endpoint. Both network
 * callbacks report back by sending message numbers 1, 2 or 3 to mHandler, which shows a toast and,
 * on 3, closes the screen. finish is overridden so every close plays the same exit animation.
 */
package com.example.uhou.activity;

import android.annotation.SuppressLint;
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
public class ForgetPasswordActivity extends BaseActivity {

	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.iv_register_close)
	private ImageView iv_register_close;
	@ViewInject(R.id.tb_send_code)
	private TimeButton tb_send_code;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.et_new_password)
	private EditText et_new_password;
	@ViewInject(R.id.et_renew_password)
	private EditText et_renew_password;
	@ViewInject(R.id.btn_verification)
	private Button btn_verification;
	
	/**
	 * Both endpoint fields are assigned in onCreate before initView attaches any listener, so a
	 * request never sees them unset.
	 */
	private String CODE_URL;
	private String FORGET_PASSWORD_URL;

	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		
		CODE_URL = "https://www.service.example/account/code";
		FORGET_PASSWORD_URL = "https://www.service.example/account/forget_password";
		
		// Must run before tb_send_code is touched and before initView, because the @ViewInject
		// fields stay null until injection.
		ViewUtils.inject(this);
		// Starts disabled because the phone field starts empty; only the text watcher turns it
		// back on.
		tb_send_code.setEnabled(false);
		initView();
	}

	private void initView() {
		et_phone.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Length is taken after trim, so eleven digits plus a trailing space still enables
				// the button, while ten digits disables it again.
				if (et_phone.getText().toString().trim().length() == 11) {
					tb_send_code.setEnabled(true);
				} else {
					tb_send_code.setEnabled(false);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
		
		iv_register_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ForgetPasswordActivity.this.finish();
			}
		});

		tb_send_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode();  //发送短信接口
				
			}
		});
		
		btn_verification.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkEdit()) {
					verification();
				}
			}
		});
		
	}

	/**
	 * Called only after checkEdit returned true; the confirmation field is compared locally and
	 * never sent.
	 */
	protected void verification() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", et_phone.getText().toString().trim());
		params.addBodyParameter("code", et_code.getText().toString().trim());
		params.addBodyParameter("password", et_new_password.getText().toString().trim());
		httpUtils.send(HttpRequest.HttpMethod.POST, FORGET_PASSWORD_URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println(result);
				// Only result 200 in the body means the password changed.
				int code = 0;
				try {
					// If the body is not JSON or has no "result" integer, code stays 0 and the
					// failure message 2 is sent.
					code = new JSONObject(result).getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(code == 200 ? 3 : 2);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(msg);
				// A transport failure and a rejected reset both end in the same message 2.
				mHandler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * Any HTTP success posts message 1, whatever the response body contains.
	 */
	private void sendCode() {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", et_phone.getText().toString().trim());
		params.addBodyParameter("t", "2");

		httpUtils.send(HttpRequest.HttpMethod.POST, CODE_URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println(result);
				
				mHandler.sendEmptyMessage(1);

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mHandler.sendEmptyMessage(2);
			}
		});

	}

	/**
	 * Created at field initialisation on the main thread, so handleMessage runs there and may show
	 * toasts and call finish. Messages are 1 for code sent, 2 for a failed request and 3 for a
	 * changed password.
	 */
	private Handler mHandler = new Handler(){  
	public void handleMessage(Message msg) {  
		switch (msg.what) {
		case 1:
			Toast.makeText(UiUtils.getContext(), "验证码已发送请注意接收", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(UiUtils.getContext(), "请求失败", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(UiUtils.getContext(), "您的密码修改成功", Toast.LENGTH_SHORT).show();
			// back to the login screen, where the new password logs in
			finish();
		break;
		default:
			break;
		}
	}};
	

	/**
	 * Checks run in order and stop at the first failed rule, so only one toast is shown. For
	 * example, an 11-digit phone, a filled code and the 5-character password "abc12" stop at the
	 * length check and return false.
	 */
	private boolean checkEdit() {
		boolean flag = false;
		if (et_phone.getText().toString().trim().length() != 11) {
			Toast.makeText(UiUtils.getContext(), "请输入11位手机号", Toast.LENGTH_SHORT).show();
		}else if(et_code.getText().toString().trim().equals("")){
			Toast.makeText(UiUtils.getContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
		}else if(et_new_password.getText().toString().trim().equals("")){
			Toast.makeText(UiUtils.getContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(et_new_password.getText().toString().trim().length() < 6){
			Toast.makeText(UiUtils.getContext(), "密码不能少于6位", Toast.LENGTH_SHORT).show();
		}else if(et_renew_password.getText().toString().trim().equals("")){
			Toast.makeText(UiUtils.getContext(), "请确认新密码", Toast.LENGTH_SHORT).show();
		}else if(!et_new_password.getText().toString().trim().equals(et_renew_password.getText().toString().trim())){
			Toast.makeText(UiUtils.getContext(), "密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}

		return flag;
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_close_down);
	}

	@Override
	protected void onDestroy() {
		// The button's own cleanup runs before the activity's super.onDestroy.
		tb_send_code.onDestroy();
		super.onDestroy();
		finish();
	}

}
