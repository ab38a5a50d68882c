/*
 * Builds the settings screen: onCreate inflates the layout, initViews binds the rows, initData
 * fills in the cache size, the version name and the notification switch, and initListener routes
 * every click to onClick. onClick dispatches on the view id to clearing the cache, a password
 * prompt that leads to ModifyPsdActivity, a remote version check, the feedback page and logout.
 * Stored preferences carry state across screens: the "sound" flag behind the switch, the saved
 * "password" that the prompt checks, and the login fields that logout clears. initViews must run
 * before initData and initListener, because both use the fields it sets.
 */
package com.example.uhou.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.easeui.widget.EaseSwitchButton;
import com.example.uhou.DemoHelper;
import com.example.uhou.R;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.DataCleanManager;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.SystemTools;
import com.example.uhou.utils.UiUtils;
import com.example.uhou.widget.UpdateNickNameDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/****
* 此页面是用来设置  修改密码、意见反馈、消息推送开关、退出当前账号、软件版本号、已用缓存大小、清空缓存
*****/
public class SetUpActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mRelUserFeedback;//意见反馈
	private RelativeLayout mRelClearCach;//清空缓存
	private RelativeLayout mRelAppVersionNumber;//应用程序版本号
	private TextView mTvVersionNumber;//版本号
	private TextView mTvCashSize;//缓存大小
	private Button mBtQuitSystem;//退出系统
	private EaseSwitchButton switchButton;

	/**
	 * Last value read from the "sound" preference; it is only set in initData, and the click
	 * handler asks the switch itself rather than reading this field.
	 */
	private boolean soundState;// 开关按钮状态

	private ImageView mIbnBack;

	/**
	 * Passed to the password dialog as its initial content; nothing in this class assigns it, so
	 * it stays null.
	 */
	String userUniContent;// 接受用户输入的字符串信息
	UpdateNickNameDialog inputPsdDialog;

	private RelativeLayout rel_psd_modify;// 修改密码
	private RelativeLayout rel_user_score;// 用户积分

	private TextView tvProgress;

	/**
	 * Screen size in pixels, filled in by onCreate from the default display metrics.
	 */
	int height;
	int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_up);

		TextView title = (TextView) findViewById(R.id.tv_text_title);
		title.setText("设置");

		tvProgress = (TextView) findViewById(R.id.tv_progress);

		View view = findViewById(R.id.set_up_title);
		mIbnBack = (ImageView) view.findViewById(R.id.iv_back);

		DisplayMetrics dm = new DisplayMetrics();// 获取显示屏宽与高
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		
		// Order matters: initData and initListener dereference the views that initViews looks up,
		// so calling either one first would throw a NullPointerException.
		initViews();
		initData();
		initListener();
	}

	private void initData() {
		//获取缓存大小  并显示
		showCacheSize();
		//获取当前版本号
		String showAppVersionInfo = showAppVersionInfo();
		mTvVersionNumber.setText(showAppVersionInfo);
		
		// Defaults to true when the key was never written. A stored true shows the switch closed
		// and a stored false shows it open; onClick writes the same mapping, so the two stay in
		// step.
		soundState = PrefUtils
				.getBoolean(UiUtils.getContext(), ("sound"), true);
		if (soundState) {
			switchButton.closeSwitch();
		} else {
			switchButton.openSwitch();
		}
		
		
	}
	
	
	/**
	 * 显示app版本号信息
	 */
	private String showAppVersionInfo() {
		PackageManager packageManager = getPackageManager();
		// Stays empty if the package lookup fails, so the version label is blank rather than the
		// screen crashing.
		String versionName = "";
		try {
			// getPackageName()是你当前类的包名，0代表是获取版本信息  
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return  versionName;//返回版本号
	}
	
	//显示缓存大小
	private void showCacheSize() {
		try {
			// Any failure while measuring is only logged, and the label keeps its layout text.
			String size = DataCleanManager.getTotalCacheSize(getApplicationContext());
			mTvCashSize.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListener() {
		mIbnBack.setOnClickListener(this);
		mRelUserFeedback.setOnClickListener(this);
		mRelClearCach.setOnClickListener(this);
		mRelAppVersionNumber.setOnClickListener(this);
		mBtQuitSystem.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		rel_psd_modify.setOnClickListener(this);
		rel_user_score.setOnClickListener(this);

		mRelAppVersionNumber.setOnClickListener(this);

	}

	private void initViews() {
		mRelUserFeedback = (RelativeLayout) findViewById(R.id.rel_user_feedback);// 意见反馈
		mRelClearCach = (RelativeLayout) findViewById(R.id.rel_clear_cach);//清空缓存
		mRelAppVersionNumber = (RelativeLayout) findViewById(R.id.rel_app_version_number);//当前软件版本号信息
		mTvVersionNumber = (TextView) findViewById(R.id.tv_version_number);//应用程序版本号
		mTvCashSize = (TextView) findViewById(R.id.tv_cash_size);//缓存数量
		mBtQuitSystem = (Button) findViewById(R.id.bt_quit_system);//退出系统
		switchButton = (EaseSwitchButton) findViewById(R.id.switch_btn);//消息推送开关

		rel_psd_modify = (RelativeLayout) findViewById(R.id.rel_psd_modify);//修改密码
		rel_user_score = (RelativeLayout) findViewById(R.id.rel_user_score);//用户积分
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.switch_btn:// 开关
			// Toggles the switch and saves the new state with the same inverse mapping used in
			// initData: closing stores true and opening stores false.
			if (switchButton.isSwitchOpen()) {
				switchButton.closeSwitch();
				PrefUtils.putBoolean(UiUtils.getContext(), ("sound"), true);
			} else {
				switchButton.openSwitch();
				PrefUtils.putBoolean(UiUtils.getContext(), ("sound"), false);
			}
			break;

		case R.id.rel_psd_modify:
			showDialog();
			break;
			
		case R.id.rel_user_feedback:// 意见反馈
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
			
		case R.id.rel_clear_cach:// 清理缓存
			// Clearing runs synchronously inside the click. The size is then measured again so the
			// label shows what is left, with the loading dialog shown before the work and hidden
			// after it.
			showLoadingDialog(R.string.is_clean, false);
			DataCleanManager.clearAllCache(getApplicationContext());
			showCacheSize();
			Toast.makeText(this, "清理缓存完成", Toast.LENGTH_SHORT).show();
			hideLoadingDialog();
			break;
			
		case R.id.rel_app_version_number:// 更新版本
			checkVerson();
			break;

		case R.id.bt_quit_system:// 退出系统
			logout();
			break;
		default:
			break;
		}
	}

	protected void showDialog() {
		// The dialog is made non-cancelable below, so it closes only through the cancel button or
		// a matching password.
		inputPsdDialog = new UpdateNickNameDialog(root.getContext(), R.style.FullHeightDialog,
				"为保证账号安全，请先输入原始密码", ("原始密码"),
				userUniContent,// 传内容
				new UpdateNickNameDialog.DialogClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_cancel:
							inputPsdDialog.dismiss();
							break;

						case R.id.btn_confim:

							// 添加验证操作
							String psdStr = PrefUtils.getString(
									SetUpActivity.this, "password", "");
							// The input is compared with the password stored at login, which
							// defaults to an empty string; empty input is rejected first, so a
							// missing stored value never matches.
							EditText et = (EditText) inputPsdDialog
									.findViewById(R.id.current_nick_name);
							et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);//密文显示
							String userUniData = et.getText().toString().trim();// 获取到用户输入的密码
							// The field is cleared right after it is read, so each attempt starts
							// empty whether it succeeds or fails.
							et.setText("");
							SystemTools.HideInputMode(SetUpActivity.this);
							
							// Empty input gets a prompt, and a mismatch gets an error toast while
							// the dialog stays open; only an exact match dismisses it and opens
							// ModifyPsdActivity with the stored "phone" value.
							if (!userUniData.equals("")) {
								if (userUniData.equals(psdStr)) {
									// 只有匹配成功才可以关闭dialog
									inputPsdDialog.dismiss();
									// 显示修改密码页面
									Intent intent = new Intent(SetUpActivity.this, 
											ModifyPsdActivity.class);
									String phone = PrefUtils.getString(UiUtils.getContext(),"phone","");
									intent.putExtra("phone", phone);
									startActivity(intent);

								} else {
									Toast.makeText(SetUpActivity.this, "原始密码输入有误",
											Toast.LENGTH_SHORT).show();
								}

							} else {
								Toast.makeText(SetUpActivity.this, "请输入密码",
										Toast.LENGTH_SHORT).show();
							}

							break;

						default:
							break;
						}

					}
				},

				new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						TextView tvNameValueChange = (TextView) inputPsdDialog
								.findViewById(R.id.tv_name_value_change);
						// Shows the typed length against 16, the same value passed as the
						// constructor's last argument; for example, five characters read "5/16".
						tvNameValueChange.setText(s.length() + "/16");
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				}, 16);

		inputPsdDialog.setCancelable(false);
		inputPsdDialog.show();
	}

	private void logout() {
		// Account fields are cleared only in onSuccess. onError and onProgress are empty, so a
		// failed logout leaves the user on this screen with the stored credentials intact.
		DemoHelper.getInstance().logout(true,new EMCallBack() {
			
			@Override
			public void onSuccess() {
				/**清空已经登录的用户信息  然后跳转登录界面*/
				//置空环信信息
				PrefUtils.putString(UiUtils.getContext(), "token", "");
				PrefUtils.putString(UiUtils.getContext(), "username", "");
				PrefUtils.putString(UiUtils.getContext(), "password", "");
				PrefUtils.putString(UiUtils.getContext(), "hx_uid", "");
				PrefUtils.putString(UiUtils.getContext(), "hx_password", "");
				//跳转到登录界面
				Intent intent = new Intent(UiUtils.getContext(),LoginActivity.class);
				// FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK.
				// Together they remove every activity in the task, so Back cannot return to the
				// logged-in screens.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
			
			@Override
			public void onError(int code, String message) {
			}
		});
		
		
	}

	// 检查版本
	private String url;
	private String mAppVersionINfo;

	private void checkVerson() {
		String versionUrl = GlobalConstants.VERSION_URL;
		// A new client is made for each check, with a 6000 ms connection timeout.
		HttpUtils httpUtils = new HttpUtils(6000);
		httpUtils.send(HttpRequest.HttpMethod.GET, versionUrl,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject person = new JSONObject(result);
							int resultCode = person.getInt("result");
							// Only result 200 is handled. Any other code, or a missing field that
							// throws JSONException, ends with no toast at all.
							if (resultCode == 200) {
								JSONObject version = person
										.getJSONObject("version");
								int flag = version.getInt("flag");

								if (flag == 1) {

									url = version.getString("url");
									int id = version.getInt("id");
									// The server id is compared with the local versionCode: an id
									// of 12 against an installed 10 opens SplashActivity, while 10
									// against 10 shows the up-to-date toast. getVersionCode
									// returns 0 when the package lookup fails, so in that case any
									// positive id counts as newer.
									if (id > getVersionCode()) {
										// 有新版本时跳转到启动页
										startActivity(new Intent(
												SetUpActivity.this, SplashActivity.class));

									} else {
										Toast.makeText(
												UiUtils.getContext(), "当前已经是最新版本",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(UiUtils.getContext(),
											"当前已经是最新版本", Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(UiUtils.getContext(), "网络请求失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	// 获取当前app版本名
	private String getVersionName() {

		PackageManager packageManager = getPackageManager();
		String versionName = "";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// 获取app的版本号
	private int getVersionCode() {
		int verCode = 0;
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			verCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

}
