/*
 * Shows the user's red packet screen: a title bar with a back button, a shared header, and a
 * container that swaps between a received fragment and a sent fragment. The header holds the
 * avatar, an amount and the two tab buttons. onCreate builds the views in intiView, then initData
 * loads the avatar and asks for the received total. Network callbacks pass the JSON to mHandler
 * with code 30 for received and 40 for sent, and the handler parses money_sum into the header. The
 * received total is also cached in preferences, and pressing the receive tab shows that cached
 * value again instead of refetching.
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
import android.view.LayoutInflater;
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

import org.json.JSONException;
import org.json.JSONObject;

/**我的红包界面
 */
@SuppressLint("HandlerLeak")
public class MyRedPacketsActivity_01 extends FragmentActivity implements View.OnClickListener {


	private ImageView imbtnBack;
	/**
	 * Index 0 is the receive tab and index 1 the send tab, matching fragmentArray, so one index
	 * picks both the button and its fragment.
	 */
	RadioButton[] btnArray = new RadioButton[2];
	Fragment[] fragmentArray = null;
	ReceiveRedPackageFragment recRedPackageFragment;
	SendRedPackageFragment senRedPackageFragment;
	/**
	 * Both start at 0, which matches the receive fragment that intiView adds first; onClick moves
	 * currentIndex to selectedIndex only after a tab switch has been committed.
	 */
	int currentIndex, selectedIndex;

	private TextView mMyCashValue;
	private ImageView userIconView;


	/**
	 * Parses cash, formats it to two decimals, shows it and stores the formatted text under
	 * money_sum; for example "12.5" shows as 12.50 and "3.14159" as 3.14. A non-numeric string
	 * makes parseDouble throw before anything is shown.
	 */
	private void showTextMoney(String cash) {
		DecimalFormat df = new DecimalFormat("0.00");//格式化小数

		String money = df.format(Double.parseDouble(cash));

		mMyCashValue.setText("\uffe5" + money);

		// The stored text is already formatted, so reading it back and passing it through here
		// again gives the same value.
		PrefUtils.putString(MyRedPacketsActivity_01.this,
				"money_sum", money);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_my_red_packets_01);
		// intiView must run first, because initData and the handler write into userIconView and
		// mMyCashValue, which are only assigned there.
		intiView();
		initData();

	}

	private void initData() {

		// 用户头像
		String iconStr = PrefUtils.getString(UiUtils.getContext(),
				"photo_url", "");

		// Replaces the cached or default avatar set in intiView with the image at the stored URL.
		displayUserIcon(iconStr);//显示头像

		getAccountValueFromServer();

	}

	private void displayUserIcon(String iconStr) {
		// 头像
		ImageLoader.getInstance().displayImage(iconStr, userIconView,
				ImageCache.headDefaultOptions);
	}

	private void intiView() {

		//加载红包头部布局，交给两个Fragment使用
		View redPacketHeader = LayoutInflater.from(this).inflate(R.layout.activity_my_red_packets_header_01, null);

		View my_redpacket_title = findViewById(R.id.my_redpacket_title);
		TextView title = ((TextView) my_redpacket_title.findViewById(R.id.tv_text_title));
		title.setText("我的红包");
		imbtnBack = ((ImageView) my_redpacket_title.findViewById(R.id.iv_back));

		// 红包按钮
		btnArray[0] = (RadioButton) redPacketHeader.findViewById(R.id.btn_receive_red_package);
		btnArray[1] = (RadioButton) redPacketHeader.findViewById(R.id.btn_send_red_package);

		// 实例化Fragment对象
		recRedPackageFragment = new ReceiveRedPackageFragment(redPacketHeader);
		senRedPackageFragment = new SendRedPackageFragment(redPacketHeader);

		// Position in this array is the tab index that onClick uses for hide and show.
		fragmentArray = new Fragment[] { recRedPackageFragment,
				senRedPackageFragment };

		// 使用android FragmentManager管理Fragment；

		FragmentManager fragmentManager = getSupportFragmentManager();
		// 开启Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 向容器内加入Fragment；一个事务可以有多个add操作
		transaction.add(R.id.fragment_container_red_package, recRedPackageFragment);
		// Only the receive fragment is added here; the send fragment is added the first time its
		// tab is chosen.
		transaction.show(recRedPackageFragment);
		transaction.commit();

		btnArray[0].setOnClickListener(MyRedPacketsActivity_01.this);
		btnArray[1].setOnClickListener(MyRedPacketsActivity_01.this);
		imbtnBack.setOnClickListener(MyRedPacketsActivity_01.this);

		mMyCashValue = (TextView) redPacketHeader.findViewById(R.id.tv_moneyvalue);

		userIconView=(ImageView) redPacketHeader.findViewById(R.id.img_usericon);

		// 判断LruCache中是否有图片
		Bitmap bitmap = CacheUtils.getBitmapFromLruCache("photo");
		// Falls back to a bundled drawable when nothing is cached under photo; initData later
		// loads the avatar from its URL.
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
				case R.id.iv_back: {

					finish();

				}
				break;
				// 收到的红包
				case R.id.btn_receive_red_package: {
					// The receive tab shows the total cached by the last showTextMoney call,
					// defaulting to 0.00, without a network call.
					selectedIndex = 0;

					String cashOne = PrefUtils.getString(
							MyRedPacketsActivity_01.this, "money_sum", "0.00");

					showTextMoney(cashOne);//显示我的金额和本地缓存

				}
				break;
				// 发红包
				case R.id.btn_send_red_package: {
					selectedIndex = 1;

					// The sent total arrives later through message 40 and overwrites the amount
					// text.
					getSendMoneyValueFromServer();

				}
				break;

				default:
					break;

			}

			// The back button leaves selectedIndex unchanged, so it never causes a switch, and
			// pressing the active tab does nothing. Example: on tab 0, pressing send hides
			// fragment 0, adds fragment 1 if needed, shows it, swaps the button selection and sets
			// currentIndex to 1.
			if (selectedIndex != currentIndex) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.hide(fragmentArray[currentIndex]);

				if (!fragmentArray[selectedIndex].isAdded()) {
					transaction.add(R.id.fragment_container_red_package, fragmentArray[selectedIndex]);
				}
				transaction.show(fragmentArray[selectedIndex]).commit();
				btnArray[currentIndex].setSelected(false);
				btnArray[selectedIndex].setSelected(true);
				currentIndex = selectedIndex;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getAccountValueFromServer() {

		String userUrl = GlobalConstants.WALLET_RECEIVE_URL;//我的金额

		// 6000 ms connection timeout; a cache expiry of 0 keeps xUtils from answering a repeated
		// GET with a cached response.
		HttpUtils httpUtils = new HttpUtils(6000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, userUrl,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						// The callback only packs the raw body into a message; parsing and view
						// updates happen in mHandler.
						Message msg = Message.obtain();

						msg.obj = result;

						msg.what = 30;

						mHandler.sendMessage(msg);

					}

					// On failure no message is sent, so the amount keeps its previous text.
					@Override
					public void onFailure(HttpException e, String s) {
					}
				});
	}

	// 从服务器获取发红包的钱数
	private void getSendMoneyValueFromServer() {

		String userUrl = GlobalConstants.WALLET_GIVE_URL;//发红包服务接口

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
					public void onFailure(HttpException e, String s) {
					}
				});
	}

	/**
	 * Created on the UI thread while the activity is constructed, so its messages run on that
	 * thread's looper, where the views can be changed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// 总金额
				case 30: {
					String responseInfo = (String) msg.obj;
					// 解析json
					try {
						JSONObject jsonObject = new JSONObject(responseInfo);
						// getDouble throws JSONException when money_sum is missing or not numeric,
						// and the catch then leaves the amount unchanged.
						double caseReceive = jsonObject.getDouble("money_sum");
						String cashOne = String.valueOf(caseReceive);
						// Goes through showTextMoney so this received total is also cached for the
						// receive tab.
						showTextMoney(cashOne);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
				// 发出去的总金额

				case 40: {
					String responseInfo = (String) msg.obj;
					// 解析json
					try {
						JSONObject jsonObject = new JSONObject(responseInfo);
						// Formatted here directly rather than through showTextMoney, so the sent
						// total is shown but never written to money_sum.
						double userMoney = jsonObject.getDouble("money_sum");
						DecimalFormat df = new DecimalFormat("0.00");//格式化小数
						String cash = df.format(userMoney);
						mMyCashValue.setText("￥" + cash);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;

				default:
					break;
			}

		}
	};
}
