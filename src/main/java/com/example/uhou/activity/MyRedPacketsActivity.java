/*
 * Shows the user's red-packet page with a receive tab and a send tab, each its own fragment class
 * kept in fragmentArray and swapped inside fragment_container_red_package. Only the receive
 * fragment is added at start; onClick adds the send fragment on first use and then only hides and
 * shows. The back button and both tabs share one onClick. Balances are fetched over HTTP and
 * delivered to mHandler as message 30, which shows and saves the received total under "money_sum",
 * or message 40, which only shows the sent total. The receive tab redisplays the saved value
 * instead of refetching.
 */
package com.example.uhou.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.uhou.R;
import com.example.uhou.fragment.ReceiveRedPackageFragment;
import com.example.uhou.fragment.SendRedPackageFragment;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.CacheUtils;
import com.example.uhou.utils.ImageCache;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的红包主页面
 * 
 */
@SuppressLint("HandlerLeak")
public class MyRedPacketsActivity extends FragmentActivity implements
		View.OnClickListener {

	private ImageView userIconView;
	private TextView mMyCashValue;

	/**
	 * Button order matches fragmentArray: index 0 is receive, index 1 is send.
	 */
	RadioButton[] btnArray = new RadioButton[2];
	Fragment[] fragmentArray = null;
	/**
	 * Both indexes start at 0, matching the receive fragment that intiView adds and shows.
	 */
	int selectedIndex; // 选中的标签项，从0开始，默认是0
	int currentIndex; // 当前显示的是哪一个fragment
	ReceiveRedPackageFragment recRedPackageFragment;
	SendRedPackageFragment senRedPackageFragment;
	private ImageView imbtnBack;

	/**
	 * cash must parse as a double. For example, "7.5" is shown as "￥7.50" and stored as "7.50" for
	 * later receive-tab taps.
	 */
	private void showTextMoney(String cash) {
		// A point whatever the locale, since the stored amount is parsed again.
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		// 格式化小数，不足的补0
		String money = df.format(Double.parseDouble(cash));
		mMyCashValue.setText("￥" + money);
		/*
		 * 将用户拥有余额存入sp中
		 */
		PrefUtils.putString(this, "money_sum", money);
	}

	/**
	 * Runs on the thread that created the activity, so the HTTP callbacks can update the views
	 * only through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A received amount of 8.0 becomes "8.0" and is then shown as "8.00". Bad JSON or a
			// missing key is printed, and the text stays unchanged.
			case 30:
				String responseInfo = (String) msg.obj;
				try {
					JSONObject reponse = new JSONObject(responseInfo);
					double caseReceive = reponse.getDouble("money_sum");
					String cashOne = String.valueOf(caseReceive);
					showTextMoney(cashOne);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The sent total is shown without being saved. For example, 3.456 is shown as "￥3.46".
			case 40:
				String msgStr = (String) msg.obj;
				try {
					JSONObject jsonObj = new JSONObject(msgStr);
					double userMoney = jsonObj.getDouble("money_sum");
					DecimalFormat df = new DecimalFormat("0.00");
					String cash = df.format(userMoney);
					mMyCashValue.setText("￥" + cash);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 软键盘弹出时平移窗口内容
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_my_red_packets);
		// intiView must run first because initData's icon load and the balance handler use the
		// views it looks up.
		intiView();
		initData();
	}

	private void initData() {
		/**
		 * 加载用户头像
		 */
		String iconStr = PrefUtils.getString(UiUtils.getContext(),
				"photo_url", "");
		displayUserIcon(iconStr);
		getAccountValueFromServer();
	}

	/**
	 * 加载用户头像
	 */
	private void displayUserIcon(String iconStr) {
		ImageLoader.getInstance().displayImage(iconStr, userIconView,
				ImageCache.headDefaultOptions);
	}

	private void intiView() {
		/*
		 * 标题
		 */
		View my_redpacket_title = findViewById(R.id.my_redpacket_title);
		TextView titleText = (TextView) my_redpacket_title
				.findViewById(R.id.tv_text_title);
		titleText.setText("我的红包");
		imbtnBack = (ImageView) my_redpacket_title.findViewById(R.id.iv_back);
		btnArray[0] = (RadioButton) findViewById(R.id.btn_receive_red_package);
		btnArray[1] = (RadioButton) findViewById(R.id.btn_send_red_package);
		recRedPackageFragment = new ReceiveRedPackageFragment(
				null);
		senRedPackageFragment = new SendRedPackageFragment(
				null);
		fragmentArray = new Fragment[] { recRedPackageFragment,
				senRedPackageFragment };

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Only the receive fragment is added here. The send fragment is added on its first
		// selection in onClick.
		transaction.add(R.id.fragment_container_red_package, recRedPackageFragment);
		transaction.show(recRedPackageFragment);
		transaction.commit();

		btnArray[0].setOnClickListener(this);
		btnArray[1].setOnClickListener(this);
		imbtnBack.setOnClickListener(this);

		mMyCashValue = (TextView) findViewById(R.id.tv_moneyvalue);// 金额
		userIconView = (ImageView) findViewById(R.id.img_usericon);
		Bitmap bitmap = CacheUtils.getBitmapFromLruCache("photo");
		if (bitmap == null) {
			userIconView.setImageResource(R.drawable.icon_xiao2);
		} else {
			userIconView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// Back leaves selectedIndex unchanged, so no fragment swap follows.
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_receive_red_package:
				selectedIndex = 0;
				// Shows the amount saved by the last message 30, or "0.00" before any arrives.
				String cashOne = PrefUtils.getString(
						MyRedPacketsActivity.this, "money_sum",
						"0.00");
				showTextMoney(cashOne);
				break;
			case R.id.btn_send_red_package:
				selectedIndex = 1;
				getSendMoneyValueFromServer();
				break;
			}
			// For example, with currentIndex 0, tapping send sets selectedIndex to 1: fragment 0
			// is hidden, fragment 1 is added if needed and shown, the buttons swap selected state,
			// and currentIndex becomes 1. Tapping send again refetches the total but skips this
			// block.
			if (selectedIndex != currentIndex) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.hide(fragmentArray[currentIndex]);

				if (!fragmentArray[selectedIndex].isAdded()) {
					transaction.add(R.id.fragment_container_red_package,
							fragmentArray[selectedIndex]);
				}
				transaction.show(fragmentArray[selectedIndex]);
				transaction.commit();
				btnArray[currentIndex].setSelected(false);
				btnArray[selectedIndex].setSelected(true);
				currentIndex = selectedIndex;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getAccountValueFromServer() {
		String userUrl = GlobalConstants.WALLET_RECEIVE_URL;
		// 6000 is the connection timeout in milliseconds. A cache expiry of 0 keeps a repeated
		// call from reusing an earlier reply.
		HttpUtils httpUtils = new HttpUtils(6000);
		httpUtils.configCurrentHttpCacheExpiry(0);

		httpUtils.send(HttpRequest.HttpMethod.GET, userUrl,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Message msg = Message.obtain();
						msg.obj = result;
						msg.what = 30;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	private void getSendMoneyValueFromServer() {
		String userUrl = GlobalConstants.WALLET_GIVE_URL;
		HttpUtils httpUtils = new HttpUtils(6000);
		httpUtils.configCurrentHttpCacheExpiry(0);

		httpUtils.send(HttpRequest.HttpMethod.GET, userUrl,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Message msg = Message.obtain();
						msg.obj = result;
						msg.what = 40;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}
}
