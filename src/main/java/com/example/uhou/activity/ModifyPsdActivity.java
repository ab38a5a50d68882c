/*
 * Lets the user set a new password by proving ownership of a phone number with a verification
 * code. The phone field is either filled and locked from a "phone" intent extra, or typed by the
 * user, with the send button enabled only while it holds exactly 11 trimmed characters. Sending
 * posts the phone to CODE_URL, and submitting runs checkEdit before posting phone, code and new
 * password to FORGET_PASSWORD_URL. Both network callbacks report only through mHandler message
 * codes: 1 for code sent, 2 for failure, 3 for success, and 3 also closes the screen.
 */
package com.example.uhou.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.uhou.R;
import com.example.uhou.utils.StringUtils;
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

/**
 * 修改密码
 *
 */
public class ModifyPsdActivity extends BaseActivity {
	/**
	 * These injected views are null until ViewUtils.inject runs in onCreate, so every later call
	 * that touches them depends on that order.
	 */
	@ViewInject(R.id.et_phone)
	private EditText et_phone; // 填写手机号
	@ViewInject(R.id.et_new_password)
	private EditText et_new_password;// 修改密码
	@ViewInject(R.id.et_renew_password)
	private EditText et_renew_password;// 再次修改密码
	@ViewInject(R.id.tb_send_code)
	private TimeButton tb_send_code;// 发送验证码
	@ViewInject(R.id.et_code)
	private EditText et_code;// 验证码
	@ViewInject(R.id.btn_verification)
	private Button btn_verification;// 验证按钮
	/**
	 * Holds the intent extra at first, then is overwritten with the field's trimmed text on each
	 * submit.
	 */
	private String phone; // 手机号码
	/**
	 * Both URLs are set in onCreate, before any listener can fire a request.
	 */
	private String CODE_URL; // 获取验证码url
	private String FORGET_PASSWORD_URL;// 找回密码url

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psd_modify);
		CODE_URL = "https://app.example/account/code";
		FORGET_PASSWORD_URL = "https://app.example/account/forget_password";
		// Must run before the setEnabled and setText calls below, which would otherwise
		// dereference null fields.
		ViewUtils.inject(this);
		// Starts disabled so that, without an extra, the button stays off until the text watcher
		// sees 11 characters.
		tb_send_code.setEnabled(false);
		phone = getIntent().getStringExtra("phone");
		if (StringUtils.isEmpty(phone)) {
			et_phone.setEnabled(true);
		} else {
			et_phone.setText(phone);
			et_phone.setEnabled(false);
			// Enabled by hand because the text watcher is attached later in initView, so the
			// setText above triggers no watcher.
			tb_send_code.setEnabled(true);
		}
		initView();
	}

	protected void initView() {
		TextView titleText = (TextView) findViewById(R.id.tv_text_title);
		titleText.setText("修改密码");

		// View 实现自定义方法onClick
		ImageView imgbtnBack = (ImageView) findViewById(R.id.iv_back);
		imgbtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// textwacher变化监听
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field rather than s, and trim only cuts the ends. For example,
				// "13800000000" has 11 characters and enables sending, while 10 characters or a
				// number with a space inside ("138 0000000", also 11) behave by length alone.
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
		// 发送按钮的单击事件
		tb_send_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
		btn_verification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkEdit toasts the first rule that fails and returns false, so no request is
				// sent until every rule passes.
				if (checkEdit()) {
					verification();
				}

			}
		});

	}

	/**
	 * Posts the trimmed phone, code and new password, but not the repeated password, which
	 * checkEdit has already compared.
	 */
	protected void verification() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// phone is read from the field on every submit; a "phone" extra fills the field and locks it.
		phone = et_phone.getText().toString().trim();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("code", et_code.getText().toString().trim());
		params.addBodyParameter("password", et_new_password.getText().toString()
				.trim());

		httpUtils.send(HttpRequest.HttpMethod.POST, FORGET_PASSWORD_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						// Only result 200 in the body means the password changed.
						int code = 0;
						// If the body is not JSON or has no integer "result", the exception is
						// printed and code stays 0, which reports as failure.
						try {
							code = new JSONObject(result).getInt("result");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// For example, {"result":200} posts message 3, while {"result":500} or an
						// unparsable body posts message 2.
						mHandler.sendEmptyMessage(code == 200 ? 3 : 2);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(msg);
						mHandler.sendEmptyMessage(2);
					}
				});
	}

	/**
	 * Created as a field on the thread that builds the activity, so HTTP callbacks post here and
	 * the toasts and finish run on that thread's looper.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(UiUtils.getContext(), "验证码已发送请注意接收", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(UiUtils.getContext(), "请求失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(UiUtils.getContext(), "您的密码修改成功", Toast.LENGTH_SHORT).show();
				ModifyPsdActivity.this.finish();
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Any HTTP success posts message 1 whatever the body says. Only a transport failure reaches
	 * message 2.
	 */
	private void sendCode() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", et_phone.getText().toString().trim());
		params.addBodyParameter("t", "2");
		httpUtils.send(HttpRequest.HttpMethod.POST, CODE_URL, params,
				new RequestCallBack<String>() {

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
	 * The rules are checked in order and the first failure wins. For example, an 11-character
	 * phone, code "1234" and password "abc12" stop at the length rule with "密码不能少于6位". Both
	 * passwords are compared after trim, so "abc123 " matches "abc123".
	 */
	private boolean checkEdit() {
		boolean flag = false;

		if (et_phone.getText().toString().trim().length() != 11) {
			Toast.makeText(UiUtils.getContext(), "请输入11位手机号", Toast.LENGTH_SHORT).show();
		} else if (et_code.getText().toString().trim().equals("")) {
			Toast.makeText(UiUtils.getContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if (et_new_password.getText().toString().trim().equals("")) {
			Toast.makeText(UiUtils.getContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (et_new_password.getText().toString().trim().length() < 6) {
			Toast.makeText(UiUtils.getContext(), "密码不能少于6位", Toast.LENGTH_SHORT).show();
		} else if (et_renew_password.getText().toString().trim().equals("")) {
			Toast.makeText(UiUtils.getContext(), "请确认新密码", Toast.LENGTH_SHORT).show();
		} else if (!et_new_password.getText().toString().trim()
			.equals(et_renew_password.getText().toString().trim())) {
			Toast.makeText(UiUtils.getContext(), "密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		tb_send_code.onDestroy();
		super.onDestroy();
		finish();
	}
	
}
