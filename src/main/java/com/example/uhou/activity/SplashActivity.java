/*
 * Runs the splash screen and then decides where the user goes next. It plays an animation set from
 * MyAnimation on the root layout, an intro sound and a cup frame animation. Username, password and
 * token are read from preferences in onCreate, and every later choice depends on them. With no
 * token, a timer opens the guide or login. With a token, refreshToken runs, and on success it
 * calls checkVerson, which either offers an update (showUpdateDailog, download, signature check,
 * installer) or calls enterHome. checkVerson fills url, which download later reads, and the media
 * player is released in onDestroy.
 */
package com.example.uhou.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.uhou.R;
import com.example.uhou.animation.MyAnimation;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.StringUtils;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页面 1.闪屏动画 2.检测是否有新版本
 */
public class SplashActivity extends BaseActivity {
	protected static final int CODE_UPDATE_DIALOG = 0;
	protected static final int CODE_ENTER_HOME = 4;
	private RelativeLayout ll_root;
	private ImageView iv_cup;
	private AnimationSet animationSet;
	private AnimationDrawable anim_cup;
	private MediaPlayer midPlayer; // 片头音乐
	/**
	 * Download address of the new APK. It stays null until checkVerson reads it from the version
	 * response, and download uses it only after the user accepts the update dialog.
	 */
	private String url;
	private TextView tvProgress; // 下载进度
	/**
	 * Read once in onCreate with "" as the default. enterHome opens MainActivity only when all
	 * three are non-empty.
	 */
	private String username, password, token; // 用户名，密码,token
	/**
	 * Counts replays made by the completion listener. It starts at 0, so the sound is started
	 * again once and plays two times in all.
	 */
	private int playCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// 初始化当前控件
		initView();
		// These values must be read before initAniamtion, because both the "from" branch and the
		// animation-end callback test the token.
		username = PrefUtils.getString(SplashActivity.this, "username", "");
		password = PrefUtils.getString(SplashActivity.this, "password", "");
		token = PrefUtils.getString(SplashActivity.this, "token", "");
		// 初始化数据
		initData();
		// 初始化动画
		initAniamtion();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		ll_root = (RelativeLayout) findViewById(R.id.ll_root);
	}

	private void initData() {
		animationSet = MyAnimation.splashAnimation();
		iv_cup = (ImageView) findViewById(R.id.iv_cup);
		// The cast needs anim_cup_roll to be an animation-list resource. Its frame durations later
		// set the delay before navigation.
		anim_cup = (AnimationDrawable) getResources().getDrawable(
				R.anim.anim_cup_roll);
		iv_cup.setBackgroundDrawable(anim_cup);
		// 动画加载片头音乐
		midPlayer = MediaPlayer.create(this, R.raw.sound);
		// Errors from prepare() are only logged, so a player problem does not stop the splash
		// flow.
		try {
			midPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 自动播放音乐一次
	 */
	private void initAniamtion() {
		// Fires after each playback ends. The playCount check allows one restart, so the sound
		// does not loop forever.
		midPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						if (playCount < 1) {
							playCount += 1;
							// 开始播放
							midPlayer.start();
						}

					}
				});

		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Starts the cup animation only after the root animation set has finished, so the
				// two play one after the other.
				anim_cup.start();
				// 动画播放完毕,判断跳转
				int totalDuration = 0;
				// The delay is the sum of all frame durations. For example, 8 frames of 100 ms
				// give an 800 ms wait before the empty-token navigation.
				for (int i = 0; i < anim_cup.getNumberOfFrames(); i++) {
					totalDuration = totalDuration + anim_cup.getDuration(i);
				}
				// Created inside a UI callback, so the Runnable posted below runs on the main
				// thread.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {

						// Only the empty-token path navigates from this timer. With a token, the
						// next screen is chosen by the refreshToken and checkVerson callbacks.
						if (StringUtils.isEmpty(token)) {// token是空的进入此方法

							// The default is true, so a fresh install with no stored flag goes to
							// GuideActivity.
							boolean isFirst = PrefUtils.getBoolean(
									getApplicationContext(), "is_first_in",
									true);
							if (isFirst) {
								// 是第一次进入app进入引导页面
								startActivity(new Intent(
										getApplicationContext(),
										GuideActivity.class));
							} else {
								// 进入登录页面
								startActivity(new Intent(UiUtils.getContext(),
										LoginActivity.class));
							}
							finish();
						}

					}
				}, totalDuration);

				// 播放动画播放音乐

				try {
					// Any exception from start() is logged and ignored, so navigation still goes
					// ahead.
					midPlayer.start();
				} catch (Exception e) {

					e.printStackTrace();
				}
				if (!StringUtils.isEmpty(token)) {
					// 去刷新token
					refreshToken();
				}

			}
		});

		// When started with a "from" extra, the animation and sound are skipped and the version
		// check runs at once, but only if a token is stored.
		if (getIntent().getStringExtra("from") != null) {// 带有from参数时直接检测新版本
			if (StringUtils.isEmpty(token)) {// token是空的不做处理
			} else {
				checkVerson();
			}

		} else {
			ll_root.startAnimation(animationSet);
		}
	}

	private void refreshToken() {
		// The token is placed straight after the constant's text, followed by type=2 and the name
		// returned by getVersionName (which is "" if the lookup failed).
		String refreshtokenurl = GlobalConstants.REFRESHTOKEN_URL + token
				+ "&type=2" + "&version=" + getVersionName();
		// The 6000 ms connection timeout keeps the splash from waiting long before onFailure falls
		// back to enterHome.
		HttpUtils httpUtils = new HttpUtils(6000);

		httpUtils.send(HttpRequest.HttpMethod.GET, refreshtokenurl,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						try {
							JSONObject person = new JSONObject(result);
							// Result 200 moves on to checkVerson. Any other result drops the stale
							// token and opens login.
							if (person.getInt("result") == 200) {

								// 请求成功 更新token数据
								String newtoken = person.getString("token");
								GlobalConstants.refreshToken(newtoken);
								checkVerson();
							} else {
								GlobalConstants.refreshToken("");
								startActivity(new Intent(UiUtils.getContext(),
										LoginActivity.class));
								finish();
							}
						} catch (JSONException e) {
							// A response that is not valid JSON, or lacks the result field, falls
							// through to enterHome with the stored credentials.
							e.printStackTrace();
							// 进入主页面
							enterHome();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(UiUtils.getContext(), "网络请求失败",
								Toast.LENGTH_SHORT).show();
						// 没有网络时用保存的token进入主页面
						enterHome();
					}
				});
	}

	/**
	 * 检测是否有新版本
	 */
	private void checkVerson() {
		final String versionUrl = GlobalConstants.VERSION_URL;
		HttpUtils httpUtils = new HttpUtils(6000);// 建立http对象
		// Sets the cache expiry to 0, so each splash fetches fresh version data instead of a
		// cached response.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, versionUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject person = new JSONObject(result);
					if (person.getInt("result") == 200) {
						JSONObject version = person.getJSONObject("version");
						// Only flag 1 leads to a version comparison. Any other flag goes straight
						// to enterHome.
						if (version.getInt("flag") == 1) {
							// 检测到新版本
							int id = version.getInt("id");
							url = version.getString("url");
							// The server id is compared with the installed versionCode. For
							// example, id 5 against code 4 shows the dialog, while id 4 against
							// code 4 enters home.
							if (id > getVersionCode()) {

								showUpdateDailog();

							} else {
								// 进入的是主页面
								enterHome();
							}
						} else {

							// 进入的是主页面
							enterHome();
						}

					} else {// 访问成功,错误码返回错误信息
						JSONObject error_msg = person
								.getJSONObject("error_msg");

						int errorCode = error_msg.getInt("errorCode");

						// These two error codes open LoginActivity. Any other error code goes
						// through enterHome, which checks the stored credentials itself.
						if (errorCode == 3000001 || errorCode == 3000002) {
							startActivity(new Intent(UiUtils.getContext(),
									LoginActivity.class));

						} else {
							enterHome();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// 进入主页面
					enterHome();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(UiUtils.getContext(), "网络请求失败",
						Toast.LENGTH_SHORT).show();
				// 进入主页面
				enterHome();
			}
		});
	}

	/**
	 * 弹出更新对话框
	 */
	protected void showUpdateDailog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
		final View dialogover = UiUtils
				.inflateView(R.layout.comtact_delete_friend_dialog);
		// The dialog cannot be cancelled, so the user must choose a button, and both buttons lead
		// onward (download or enterHome).
		builder.setCancelable(false);
		builder.setView(dialogover);// 通过布局设置dialog
		final AlertDialog mAlertDialog = builder.create();
		// Sets the custom layout again with zero spacing, so no default padding surrounds it.
		mAlertDialog.setView(dialogover, 0, 0, 0, 0);
		mAlertDialog.show();
		final TextView reprot_or_delete = (TextView) dialogover
				.findViewById(R.id.tv_reprot_or_delete);
		final TextView is_not = (TextView) dialogover.findViewById(R.id.tv_is_not);
		final TextView is_sure = (TextView) dialogover.findViewById(R.id.tv_is_sure);

		reprot_or_delete.setText("有新版本是否升级");
		is_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//下载
				download();
				mAlertDialog.dismiss();
			}
		});
		is_not.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入首页面
				enterHome();
				mAlertDialog.dismiss();

			}
		});

	}

	/**
	 * 下载新版本app
	 */
	protected void download() {
		// The APK is written to external storage, so without a mounted card the update is skipped
		// and the user goes on to enterHome.
		if (Environment.getExternalStorageState().equals(

		Environment.MEDIA_MOUNTED)) {
			tvProgress.setVisibility(View.VISIBLE);
			// Fixed file name in the storage root, so each download writes to the same update.apk.
			String path = Environment.getExternalStorageDirectory().toString()
					+ "/" + "update.apk";

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.download(url, path, new RequestCallBack<File>() {

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					// 设置下载进度，刷新当前进度
					super.onLoading(total, current, isUploading);
					// Integer percentage in long arithmetic. For example, 512000 of 2048000 bytes
					// gives 25.
					tvProgress.setText("下载进度:" + (current * 100) / total + "%");

				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {// 注意responseInfo的泛型
					// ResponseInfo: 下载好的文件的信息描信息
					if (responseInfo.result == null
							|| !isSignedAsCurrentApp(responseInfo.result)) {
						if (responseInfo.result != null) {
							responseInfo.result.delete();
						}
						Toast.makeText(SplashActivity.this, "下载失败!",
								Toast.LENGTH_SHORT).show();
						enterHome();
						return;
					}
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setDataAndType(Uri.fromFile(responseInfo.result),
							"application/vnd.android.package-archive");
					// Started for a result so that onActivityResult calls enterHome when the
					// installer screen closes.
					startActivityForResult(intent, 0);// 在关闭安装界面，返回结果

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(SplashActivity.this, "下载失败!",
							Toast.LENGTH_SHORT).show();
					enterHome();
				}
			});
		} else {
			Toast.makeText(this, "没有找到sdcard!", Toast.LENGTH_SHORT).show();
			enterHome();
		}

	}

	/**
	 * 校验下载的安装包与当前应用包名及签名一致
	 */
	private boolean isSignedAsCurrentApp(File apk) {
		PackageManager packageManager = getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
				apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = packageManager.getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installedInfo.signatures,
					archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the installed versionName, or "" if the package lookup fails. The value is sent in
	 * the refresh-token URL.
	 */
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		// 转为返回信息类
		String versionName = "";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			// 返回的信息保存到这里面
			versionName = packInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取当前的版本号
	 * 
	 * @return
	 */
	private int getVersionCode() {
		PackageManager packageManager = getPackageManager();
		// 转为返回信息类
		int versionCode = 0;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionCode = packInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 进入到主页面
	 */
	protected void enterHome() {
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)
				|| StringUtils.isEmpty(token)) {
			startActivity(new Intent(UiUtils.getContext(), LoginActivity.class));
			finish();
		} else {
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			// Must follow startActivity to replace the default transition with the alpha
			// animations.
			overridePendingTransition(R.anim.activity_close_alpha,
					R.anim.activity_open_alpha);
			finish();

		}

	}

	/**
	 * 专门为跳转安装界面的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 进入主页面
		enterHome();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player created in initData once the splash ends.
		midPlayer.release();
	}

}
