/*
 * Last step of registration. It takes gender, nickname and a password typed twice, adds the phone
 * and code passed in the intent and an invitation code read once from preferences, and POSTs them
 * as form fields. The reply is handled as in the login screen: profile fields go to preferences,
 * the token goes to GlobalConstants and a UserDetail is saved. Then the user logs into the chat
 * service with the returned hx credentials. SplashActivity opens with "from"="login" whether that
 * chat login succeeds or fails.
 */
package com.example.uhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class LogonMessageActivity extends BaseActivity{
 	
	@ViewInject(R.id.iv_logon_message_close)
	private ImageView iv_logon_message_close;
	
	@ViewInject(R.id.et_gender)
	private TextView et_gender;
	
	@ViewInject(R.id.rb_female)
	private RadioButton rb_female;
	
	@ViewInject(R.id.rb_male)
	private RadioButton rb_male;
	
	@ViewInject(R.id.rg_gender)
	private RadioGroup rg_gender;
	
	@ViewInject(R.id.et_nick_name)
	private EditText et_nick_name;
	
	@ViewInject(R.id.et_password)
	private EditText et_password;
	
	@ViewInject(R.id.et_re_password)
	private EditText et_re_password;
	
	@ViewInject(R.id.btn_finish_logon)
	private Button btn_finish_logon;
	
	/**
	 * phone and code come from intent extras and may be null. In that case the submit button does
	 * nothing and shows no message.
	 */
	private String phone;
	private String code;
	private String REGISTER_URL;
	private String errorMsg;
	private String coderwords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置当前界面的布局
		setContentView(R.layout.activity_logon_message);
		//将控件注入到视图中
		ViewUtils.inject(this);
		//注册接口地址
		REGISTER_URL = "https://api.service.example/account/register";
		//依次获取手机号码 + 验证码 + 注册码
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		// The invitation code is read and then cleared at once, so it is sent with at most one
		// registration.
		coderwords = PrefUtils.getString(LogonMessageActivity.this,"coderwords","");
		PrefUtils.putString(UiUtils.getContext(),"coderwords","");
		//初始化界面
		initView();
	}
	private void initView() {
		//设置单选按钮的监听器
		rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rb_female.getId()) {
					et_gender.setText("女");
				} else if (checkedId == rb_male.getId()) {
					et_gender.setText("男");
				}
			}
		});
		//关闭当前界面
		iv_logon_message_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		//提交注册界面的信息
		btn_finish_logon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All three conditions must hold. A valid form with a missing phone or code extra
				// is ignored silently.
				if (checkEdit()&&phone!=null&&code!=null) {
					//只有当校验正确以后才能够进行后续操作
					showLoadingDialog(R.string.is_login, false);
					//将数据提交到服务器
					finishLogon();
				}
				
			}
		});
		
	}
	/**
	 * 将注册信息作为表单参数提交到服务器
	 */
	protected void finishLogon() {//提交注册信息
		String gender;
		// Only "男" maps to "m". Any other text, including the empty text shown before a gender is
		// picked, sends "f".
		if (et_gender.getText().toString().trim().equals("男")) {
			gender = "m";
		} else {
			gender = "f";
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("code", code);
		params.addBodyParameter("invitation_code", coderwords);
		params.addBodyParameter("gender", gender);
		params.addBodyParameter("nick_name", et_nick_name.getText().toString().trim());
		params.addBodyParameter("password", et_password.getText().toString().trim());

		httpUtils.send(HttpRequest.HttpMethod.POST, REGISTER_URL, params,
				new MyHttpCallBack() {
			// okHttp receives the response text, and parseJson does all further work.
			public void okHttp(String json) {
				parseJson(json);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The parent's failure handling runs first, then the dialog is hidden. errorMsg
				// below also only hides the dialog.
				super.onFailure(error, msg);
				hideLoadingDialog();
			}

			@Override
			public void errorMsg(int errorCode, String errorMsg) {
				hideLoadingDialog();
			}
		});

	}
	/**
	 * 解析json，跳转到下一个界面
	 * @param result 服务器返回的json
	 */
	protected void parseJson(String result) {
		
		// Read before being overwritten, to detect a different account, as in LoginActivity.
		String last_hx_id = PrefUtils.getString(this, "hx_uid", "");
		
		try {
			
			JSONObject person = new JSONObject(result);
			if (person.isNull("user")) {
				JSONObject errorMes = person.getJSONObject("error_msg");
				errorMsg = errorMes.getString("errorMsg");
				Toast.makeText(UiUtils.getContext(), errorMsg,
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject user = person.getJSONObject("user");
				if (!last_hx_id.equals(user.getString("hx_uid"))) {
					DemoDBManager.getInstance().deleteAllFriends();// 如果不相等.说明换了一个用户登陆.需要删除所有的好友
				}
				// 这里拿数据
				int age = user.getInt("age");
				// 存age
				PrefUtils.putInt(LogonMessageActivity.this, "age", age);
				String district = user.isNull("district") ? "" : user.getString("district");
				// 存district
				PrefUtils.putString(LogonMessageActivity.this, "district",
						district);
				String gender = user.getString("gender");
				// gender
				PrefUtils.putString(LogonMessageActivity.this, "gender", gender);
				String hx_uid = user.getString("hx_uid");
				// hx_uid
				PrefUtils.putString(LogonMessageActivity.this, "hx_uid", hx_uid);
				String hx_password = user.getString("hx_password");
				// hx_password
				PrefUtils.putString(LogonMessageActivity.this, "hx_password",
						hx_password);
				String motto = user.getString("motto");
				// motto
				PrefUtils.putString(LogonMessageActivity.this, "motto", motto);
				String nick_name = user.getString("nick_name");
				// nick_name
				PrefUtils.putString(LogonMessageActivity.this, "nick_name",
						nick_name);
				// This local phone hides the field, so the "username" saved below is the phone the
				// server returned, not the intent extra.
				String phone = user.getString("phone");
				// phone
				PrefUtils.putString(LogonMessageActivity.this, "phone", phone);
				String photo_url = user.getString("photo_url");
				// photo_url
				PrefUtils.putString(LogonMessageActivity.this, "photo_url",
						photo_url);
				String school = user.getString("school");
				// school
				PrefUtils.putString(LogonMessageActivity.this, "school", school);
				// Kept only in GlobalConstants, not in preferences.
				String token = user.getString("token");
				// token
				String uhou_name = user.getString("uhou_name");
				PrefUtils.putString(LogonMessageActivity.this, "uhou_name",
						uhou_name);
				int uid = user.getInt("uid");
				// int uid
				PrefUtils.putInt(LogonMessageActivity.this, "uid", uid);
				// 保存token
				if (!StringUtils.isEmpty(token)) {
					GlobalConstants.refreshToken(token.trim());// 刷新token
					PrefUtils.putString(LogonMessageActivity.this, "username",
							phone);// 手机号码
					// 密码
					PrefUtils.putString(LogonMessageActivity.this, "password",
							et_password.getText().toString().trim());
					// On this path the chat login is what moves on to SplashActivity and hides the
					// dialog.
					if (!StringUtils.isEmpty(hx_uid) && !StringUtils.isEmpty(hx_password)) {
						HXlogin(hx_uid, hx_password);
					}
				} else {
					Toast.makeText(UiUtils.getContext(), "网络请求失败",
							Toast.LENGTH_SHORT).show();
					hideLoadingDialog();
				}
				// Saved whether or not a token came back.
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(user.toString());
				UserDetail userDetail = gson.fromJson(element, UserDetail.class);//解析成userDetail
				if (userDetail != null) {
					
					DemoDBManager.getInstance().saveUserDetail(userDetail, "");
				}

			}
		} catch (JSONException e) {
			// Any missing required field, every one except district, ends here after earlier
			// preference writes have already been made.
			Toast.makeText(UiUtils.getContext(), "解析", Toast.LENGTH_SHORT).show();
			hideLoadingDialog();
			e.printStackTrace();
		}

	}

	protected void HXlogin(String hxid,String hxpassword) {
    	final String currentUsername = hxid;
	    final String currentPassword = hxpassword;
	    // Callbacks may arrive off the main thread, which is why every screen change is wrapped in
	    // runOnUiThread.
	    EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {//回调
			@Override
			public void onSuccess() {
			
				runOnUiThread(new Runnable() {
					public void run() {
						// 加载数据库中所有会话和群聊
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						Intent main = new Intent(UiUtils.getContext(),
								SplashActivity.class);
						main.putExtra("from", "login");
						startActivity(main);
						// 设置当前页面消失
						finish();
						hideLoadingDialog();
						
					}
				});
			}
			@Override
			public void onProgress(int progress, String status) {
				// Hides the dialog at the first progress report, before login finishes.
				hideLoadingDialog();
			}
			@Override
			public void onError(int code, String message) {
				// A failed chat login still goes on to SplashActivity, so registration never stops
				// on the chat service.
				hideLoadingDialog();
				// 账号已注册，聊天服务器由主界面再次登录
				runOnUiThread(new Runnable() {
					public void run() {
						Intent main = new Intent(UiUtils.getContext(), SplashActivity.class);
						main.putExtra("from", "login");
						startActivity(main);
						finish();
					}
				});
			}
		});
    }
	/**
	 * Checks run in order and the first failure is toasted. "abc123" and "abc124" pass the empty
	 * and length checks but fail the match.
	 */
	private boolean checkEdit(){
		boolean flag = false;
		if (et_nick_name.getText().toString().trim().equals("")) { 
			Toast.makeText(UiUtils.getContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
		}else if(et_password.getText().toString().trim().equals("")){
			Toast.makeText(UiUtils.getContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(et_password.getText().toString().trim().length()<6){
			Toast.makeText(UiUtils.getContext(), "密码不能少于6位", Toast.LENGTH_SHORT).show();
		}else if(et_re_password.getText().toString().trim().equals("")){
			Toast.makeText(UiUtils.getContext(), "请确认密码", Toast.LENGTH_SHORT).show();
		}else if(!et_password.getText().toString().trim().equals(et_re_password.getText().toString().trim())){
			Toast.makeText(UiUtils.getContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}
				
		return flag;
	}
	public void finish() {
		// Overridden so every exit, from the close icon or after registration, uses the close-down
		// animation.
		overridePendingTransition(0, R.anim.activity_close_down);
		super.finish();
	}
}
