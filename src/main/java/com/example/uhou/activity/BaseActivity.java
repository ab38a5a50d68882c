/*
 * Base activity for the app's screens. It registers each activity with EventBus and with a
 * reference count on BaseApplication: the service starts when the count is acquired positive and
 * stops when it is released below 1. It also manages a single reusable toast and a single loading
 * dialog. MyHttpCallBack gives subclasses one shared way to unpack the server's result/error_msg
 * JSON envelope. Page analytics are reported around onResume and onPause.
 */
package com.example.uhou.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.uhou.event.Event;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.ui.EaseBaseActivity;
import com.example.uhou.BaseApplication;
import com.example.uhou.R;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends EaseBaseActivity {
	protected BaseApplication app;
	/**
	 * The content view of the window, used as the parent for inflating the loading dialog's
	 * layout.
	 */
	protected ViewGroup root = null;
	protected Dialog loadingDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取Activity根view
		root = (ViewGroup) getWindow().getDecorView().findViewById(
				android.R.id.content);
		// Must stay paired with the unregister in onDestroy, or EventBus keeps a reference to the
		// destroyed activity.
		EventBus.getDefault().register(this);
		if (app().acquire() > 0) {
			app().startService();
		}

	}

	/**
	 * Casts getApplication once, on first use, and caches the result in app.
	 */
	public BaseApplication app() {
		if (app == null)
			app = (BaseApplication) getApplication();
		return app;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.base, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * One Toast is reused, so a quick run of messages replaces the text already showing instead of
	 * queueing new toasts.
	 */
	private Toast toast = null;

	public void toast(final String info) {
		if (toast == null) {
			toast = Toast.makeText(BaseActivity.this, info, Toast.LENGTH_SHORT);
		} else {
			toast.setText(info);
			toast.setDuration(Toast.LENGTH_SHORT);
		}

		toast.setGravity(Gravity.CENTER, 0, 10);
		toast.show();
	}

	/**
	 * resStr of 0 keeps the layout's own tip text. Otherwise it is a string resource id.
	 * cancelable decides whether back can dismiss the dialog.
	 */
	public void showLoadingDialog(int resStr, boolean cancelable) {
		// 首先隐藏之前的加载框
		hideLoadingDialog();

		// dialog背景 旋转动画效果
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout mDialogView = (LinearLayout) inflater.inflate(
				R.layout.dlg_loading, root, false);
		if (resStr != 0) {
			TextView tv = (TextView) mDialogView.findViewById(R.id.tip);
			tv.setText(resStr);
		}

		ImageView spaceshipImage = (ImageView) mDialogView
				.findViewById(R.id.loading);

		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rotating);

		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

		// 创建对话框
		Dialog dialog = new Dialog(this, R.style.Dialog_Dark);
		dialog.setCancelable(cancelable);
		dialog.setContentView(mDialogView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Stored so that hideLoadingDialog and onDestroy can dismiss it later. Only the latest
		// dialog is tracked, which is why the previous one is hidden first.
		loadingDialog = dialog;
		loadingDialog.show();
	}

	public void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Cleared even when nothing was showing, so calling this twice does no harm.
		loadingDialog = null;
	}

	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Each onCreate acquires one reference and each onDestroy releases one. The service stops
		// once the count drops below 1.
		if (app().release() < 1) {
			app().stopService();
		}

		// Dismisses a dialog left open, so it does not outlive its window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

	}

	/**
	 * Empty default, so every subclass has a handler for its EventBus registration. Subclasses
	 * override it to react to events on the main thread.
	 */
	public void onEventMainThread(Event event) {
	}
	
	/**
	 * An inner, non-static class, so tokenError's startActivity runs on the enclosing activity. On
	 * result 200, okHttp gets the raw body. Other codes are read from error_msg, and token errors
	 * route to tokenError. A body that is not valid JSON is only logged.
	 */
	public abstract class MyHttpCallBack extends RequestCallBack<String>{

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			JSONObject json;
			try {
				json = new JSONObject(result);
				int resultCode = json.getInt("result");
				if(resultCode == 200){
					okHttp(result);
				}
				else{
					JSONObject jObject = json.getJSONObject("error_msg");
					int errorCode = jObject.getInt("errorCode");
					String errorMsg= jObject.getString("errorMsg");
					//篡改token或token过期
					if(errorCode==3000001||errorCode==3000002){
						tokenError();
					}else{
						// A toast is always shown before the errorMsg hook, so overrides of
						// errorMsg need not show the message themselves.
						Toast.makeText(UiUtils.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
						errorMsg(errorCode,errorMsg);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public abstract void okHttp(String result);

		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(UiUtils.getContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
		}

		/**
		 * Logs out of the chat SDK and opens LoginActivity. It does not finish the current
		 * activity.
		 */
		public void tokenError(){
			EMChatManager.getInstance().logout();
			startActivity(new Intent(UiUtils.getContext(), LoginActivity.class));
		}

		/**
		 * An empty hook that subclasses can override to handle non-token error codes.
		 */
		public void errorMsg(int errorCode,String errorMsg){
			
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BaseActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BaseActivity");
		MobclickAgent.onPause(this);
	}


}
