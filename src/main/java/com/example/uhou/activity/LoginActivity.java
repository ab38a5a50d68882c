/*
 * Signs a user in by phone number and password, and opens the registration flow. The form fades
 * and slides in, and is pre-filled with the last phone number that logged in successfully. A valid
 * form is posted on the event bus as a LoginRequest. The reply comes back as a LoginResponse, and
 * its data JSON is written to preferences, GlobalConstants and the local database before
 * SplashActivity opens with "from"="login". The register button asks the invitation-flag endpoint
 * which screen comes next. Every path that shows the loading dialog must hide it on each outcome.
 */
package com.example.uhou.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.uhou.event.request.LoginRequest;
import com.app.uhou.event.response.LoginResponse;
import com.easemob.easeui.model.UserDetail;
import com.example.uhou.R;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.StringUtils;
import com.example.uhou.utils.UiUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	// 声明控件对象
	private EditText etUsername, etPwd;
	private Button btLogin, btRegist;
	/**
	 * Endpoints assigned in onCreate; register() sends its GET to ACCOUNT_INITATIONFLAG.
	 */
	private String loginUrl, ACCOUNT_INITATIONFLAG;// 登录注册地址
	// 忘记密码
	private TextView tvPwd;
	private LinearLayout ll_input;
	/**
	 * Both hx fields are filled by parseResult from the server's user object and also written to
	 * preferences.
	 */
	private String hx_password;
	private String hx_uid;
	public static final int REQUEST_CODE_SETNICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置当前界面的布局
		setContentView(R.layout.activity_login);
		// 登陆接口地址
		loginUrl = "https://api.service.example/account/login";
		ACCOUNT_INITATIONFLAG = "https://api.service.example/account/invitationflag";
		// Empties the global token each time this screen is created; parseResult sets it again
		// only when the server returns a non-empty token.
		GlobalConstants.refreshToken("");
		// 初始化视图
		initView();
		// 注册监听器
		registListener();

	}

	private void registListener() {
		// 登陆按钮监听
		btLogin.setOnClickListener(this);
		// 注册按钮监听
		btRegist.setOnClickListener(this);
		// 忘记密码
		tvPwd.setOnClickListener(this);// 这里点击以后进入下一个界面

	}

	private void initView() {// 初始化各种组建以及添加单击事件
		etUsername = (EditText) findViewById(R.id.et_username);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		btLogin = (Button) findViewById(R.id.bt_login);
		btRegist = (Button) findViewById(R.id.bt_regist);
		tvPwd = (TextView) findViewById(R.id.tv_pwd);
		ll_input = (LinearLayout) findViewById(R.id.ll_input);
		// 当更改电话号码时,密码自动置空
		etUsername.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,// 文本监听器
					int count) {
				// Any edit to the phone field clears the password. The listener is added before
				// the pre-fill below, so the pre-fill also fires it, while the password is still
				// empty.
				etPwd.setText(null);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// "username" is written by parseResult only after a login that returned a token.
		String username = PrefUtils.getString(LoginActivity.this, "username",
				"");// 上次登录的用户名
		if (!StringUtils.isEmpty(username)) {
		
			etUsername.setText(username);
					
		}
		showAnim();

	}

	public void showAnim() {
		// The true flag makes both child animations share the set's interpolator, and setDuration
		// applies 1500 ms to each of them.
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		// Starts half the display height below its place and slides up to zero offset. On a 1920
		// px tall display it starts 960 px lower while fading from 0 to 1 alpha.
		TranslateAnimation tranAnim = new TranslateAnimation(0, 0, height / 2,
				0);
		set.addAnimation(alpha);
		set.addAnimation(tranAnim);
		set.setDuration(1500);
		ll_input.startAnimation(set);
	}

	// 点击事件
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_login:// 登陆按钮
			// checkEdit shows its own toast when it fails, so a failed check needs nothing more
			// here.
			if (checkEdit()) {
				// 当控件中的值都非空以后，发送登录请求
				showLoadingDialog(R.string.is_login, false);
				login();
			}

			break;
		case R.id.bt_regist:// 注册按钮
			// The dialog is hidden in both onSuccess and onFailure of register().
			showLoadingDialog(R.string.is_jump, false);
			register();
			break;
		case R.id.tv_pwd:// 忘记密码
			startActivity(new Intent(LoginActivity.this,
					ForgetPasswordActivity.class));
			overridePendingTransition(R.anim.activity_open, 0);
			break;
		default:
			break;
		}
	}

	private void register() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, ACCOUNT_INITATIONFLAG,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is hidden before parsing, so a JSONException below still
						// leaves no dialog on screen.
						hideLoadingDialog();
						String result = responseInfo.result;

						try {

							JSONObject jo = new JSONObject(result);

							// getInt throws if "flag" is missing or not numeric, and the catch
							// only logs it, so no screen opens.
							int flag = jo.getInt("flag");

							// 进入下一个界面
							if (flag == 0) {
								Intent intent = new Intent(UiUtils.getContext(),
										RegisterActivity.class);
								// Clears any stored invitation code, so LogonMessageActivity,
								// which reads "coderwords", submits an empty invitation_code on
								// this path.
								PrefUtils.putString(UiUtils.getContext(),
										"coderwords", "");
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_open, 0);
							} else {
								// flag不为0时进入邀请码界面
								Intent intent = new Intent(UiUtils.getContext(),
										PassCodeordsActivity.class);
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_open, 0);

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(UiUtils.getContext(), "请求失败，请检查网络连接",
								Toast.LENGTH_SHORT).show();
						hideLoadingDialog();
					}
				});
	}

	// 输入验证
	private boolean checkEdit() {
		// Checks run in order and only the first failure is toasted. "1380013800" has 10 digits
		// and fails the length check. " abc12 " trims to 5 characters and fails the minimum of 6.
		boolean flag = false;
		if (etUsername.getText().toString().trim().equals("")) {
			Toast.makeText(UiUtils.getContext(), "用户名不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (etUsername.getText().toString().trim().length() != 11) {
			Toast.makeText(UiUtils.getContext(), "请输入11位手机号", Toast.LENGTH_SHORT)
					.show();
		} else if (etPwd.getText().toString().trim().equals("")) {
			Toast.makeText(UiUtils.getContext(), "密码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (etPwd.getText().toString().trim().length() < 6) {
			Toast.makeText(UiUtils.getContext(), "密码不能少于6位", Toast.LENGTH_SHORT)
					.show();
		} else {
			flag = true;
		}
		return flag;
	}

	// 登录的方法
	private void login() {
		String mobile_ = etUsername.getText().toString().trim();// 取出手机号码
		String password_ = etPwd.getText().toString().trim();// 取出密码
		String type_ = "2"; // 类型
		// Becomes an empty string if the package lookup fails.
		String version_ = getVersionName(); // 版本号
		// Nothing is returned here; the result arrives later through onEventMainThread as a
		// LoginResponse.
		EventBus.getDefault().post(new LoginRequest(mobile_, password_, type_, version_));

	}

	@SuppressWarnings("unused")
	public void onEventMainThread(LoginResponse loginResponse){//登陆请求的返回
		if (loginResponse.errorMsg != null) {
			hideLoadingDialog();
		} else {
			// 判断请求是否成功
			if (loginResponse.result.data == null) {
				String resultErrorMsg = loginResponse.result.error.get(0).message;
				Toast.makeText(UiUtils.getContext(), resultErrorMsg,
						Toast.LENGTH_SHORT).show();// 登录失败的情况
				hideLoadingDialog();
			} else {
				// 表示data不为空的情形
				String result = loginResponse.result.data.toString();
				// 对json数据进行解析
				parseResult(result);
			}

		}

	}

	private void parseResult(String result) {
		// Read before the new values overwrite it, so the previous account can be compared with
		// the new one.
		String last_hx_id = PrefUtils.getString(this, "hx_uid", "");
		try {
			JSONObject person = new JSONObject(result);
			// isNull is true both for a missing "user" key and for an explicit JSON null.
			if (person.isNull("user")) {// 如果该JSON中的user值为空的话::user是唯一登陆的标准
				JSONObject errorMes = person.getJSONObject("error_msg");
				String errorMsg = errorMes.getString("errorMsg");
				Toast.makeText(UiUtils.getContext(), errorMsg,// 如果失败的话,弹出失败数据
						Toast.LENGTH_SHORT).show();
				hideLoadingDialog();
			} else {
				JSONObject user = person.getJSONObject("user");
				// A different chat id means another account, so the local friend list is cleared.
				// On a first login the stored id is "", so it is cleared too.
				if (!last_hx_id.equals(user.getString("hx_uid"))) {
					DemoDBManager.getInstance().deleteAllFriends();// 如果不相等.说明换了一个用户登陆.需要删除所有的好友
				}
				//这里拿数据
				int age = user.getInt("age");
				// 存age
				PrefUtils.putInt(LoginActivity.this, "age", age);
				// Only district may be null. Every other field is required, and a missing one
				// throws into the catch after the earlier preference writes are already saved.
				String district = user.isNull("district") ? "" : user.getString("district");
				// 存district
				PrefUtils.putString(LoginActivity.this, "district", district);
				String gender = user.getString("gender");
				//gender
				PrefUtils.putString(LoginActivity.this, "gender", gender);
				hx_uid = user.getString("hx_uid");
				//hx_uid
				PrefUtils.putString(LoginActivity.this, "hx_uid", hx_uid);
				hx_password = user.getString("hx_password");
				//hx_password
				PrefUtils.putString(LoginActivity.this, "hx_password",hx_password);
				long money = user.getLong("money");
				//money
				PrefUtils.putlong(LoginActivity.this, "money",money);
				String motto = user.getString("motto");
				//motto
				PrefUtils.putString(LoginActivity.this, "motto", motto);
				String nick_name = user.getString("nick_name");
				//nick_name
				PrefUtils.putString(LoginActivity.this, "nick_name", nick_name);
				String phone = user.getString("phone");
				//phone
				PrefUtils.putString(LoginActivity.this, "phone", phone);
				String photo_url = user.getString("photo_url");
				//photo_url
				PrefUtils.putString(LoginActivity.this, "photo_url", photo_url);
				String school = user.getString("school");
				//school
				PrefUtils.putString(LoginActivity.this, "school", school);
				// The token is not written to preferences; it only goes to GlobalConstants below.
				String token = user.getString("token");
				// token
				String uhou_name = user.getString("uhou_name");
				PrefUtils.putString(LoginActivity.this, "uhou_name", uhou_name);
				int uid = user.getInt("uid");
				// int uid
				PrefUtils.putInt(LoginActivity.this, "uid", uid);
				
				// 保存token
				if (!StringUtils.isEmpty(token)) {
					GlobalConstants.refreshToken(token.trim());// 刷新token
					PrefUtils.putString(LoginActivity.this, "username",
							etUsername.getText().toString().trim());// 手机号码
					// 密码
					PrefUtils.putString(LoginActivity.this, "password",
							etPwd.getText().toString().trim());
					// finish() does not return early, so the dialog is hidden afterwards and the
					// user detail below is still saved.
					Intent main = new Intent(UiUtils.getContext(),
							SplashActivity.class);
					main.putExtra("from", "login");
					startActivity(main);
					// 设置当前页面消失
					finish();
					hideLoadingDialog();

				
				} else {
					Toast.makeText(UiUtils.getContext(), "网络请求失败",
							Toast.LENGTH_SHORT).show();
					hideLoadingDialog();// 失败了要提示的
				}
				
				// Runs in both token branches, so the user detail is saved even when the login is
				// reported as failed.
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(user.toString());
				UserDetail userDetail = gson.fromJson(element, UserDetail.class);//解析成userDetail
				if (userDetail != null) {
					DemoDBManager.getInstance().saveUserDetail(userDetail, "");
				}

			}
		} catch (JSONException e) {
			// Any missing or mistyped field ends here with the same wrong-phone-or-password toast.
			Toast.makeText(UiUtils.getContext(),
					"请输入正确的手机号或密码", Toast.LENGTH_SHORT).show();
			hideLoadingDialog();
			e.printStackTrace();
		}

	}

	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo;
		String version = "";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// An empty string when the package cannot be found.
		return version;
	}

}
