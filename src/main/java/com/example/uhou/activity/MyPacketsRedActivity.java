/*
 * Shows the user's red-packet page with two tabs, received and sent, each backed by a
 * PacketsListFragment held in fragments and swapped inside fl_list by showListFragment. A rebound
 * scroll view wraps the list: releasing a pull tells the current fragment to load more or refresh.
 * Wallet totals arrive on HTTP callbacks and reach mHandler as message 30 or 40. Message 30, for
 * received, is formatted, shown and saved to prefs under "money_sum", and the receive tab later
 * redisplays that saved value instead of refetching. Message 40, for sent, is only shown.
 * Fragments call back through OnFlushView to scroll the page to the top.
 */
package com.example.uhou.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.uhou.R;
import com.example.uhou.fragment.PacketsListFragment;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.CacheUtils;
import com.example.uhou.utils.ImageCache;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.UiUtils;
import com.example.uhou.widget.ReboundScrollView;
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
public class MyPacketsRedActivity extends FragmentActivity implements
		PacketsListFragment.OnFlushViewListener {
	private RadioButton btn_receive_red_package;
	private RadioButton btn_send_red_package;
	private ImageView imbtnBack;
	private TextView mMyCashValue;
	private ImageView userIconView;
	/**
	 * The index of the list that pull gestures and tab taps act on. It starts at 0, so the receive
	 * list shows first.
	 */
	private int pageIndex;
	/**
	 * Filled in setData. The listeners set in initView only read it on user events, which come
	 * after setData has run.
	 */
	private PacketsListFragment[] fragments;
	/**
	 * The fragment hidden on the next switch. It is updated together with pageIndex.
	 */
	private int tabIndex; // 记录前一个tab
	private ReboundScrollView scrollView;

	/**
	 * cash must parse as a double, and the pref default "0.00" does. For example, "12.5" is shown
	 * as "￥12.50" and stored as "12.50" for the receive tab to reuse.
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

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// String.valueOf turns 8.0 into "8.0", which showTextMoney reformats as "8.00". A
			// missing key or bad JSON is caught, and the shown amount stays as it was.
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
			// The sent total is formatted and shown but not stored, so switching back to the
			// receive tab shows the saved received amount. For example, 3.456 is shown as "￥3.46".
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
		// 在onCreate方法中置空保存的Fragment状态
		if (savedInstanceState != null) {
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packets_red);
		initView();
		setData();
	}

	protected void initView() {
		btn_receive_red_package = (RadioButton) findViewById(R.id.btn_receive_red_package);
		btn_send_red_package = (RadioButton) findViewById(R.id.btn_send_red_package);
		scrollView = (ReboundScrollView) findViewById(R.id.scrollView1);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setOffsetValue(UiUtils.dip2px(20));
		scrollView.setPriorityListener(new ReboundScrollView.PriorityListener() {
			public void refreshPriorityUI(int state, int r_state) {
				// Only a release acts. A pull-up release calls loadData(1) on the current list,
				// and any other release calls loadData(0).
				if (state == ReboundScrollView.STATE_RELEASED) {
					if (r_state == ReboundScrollView.PULL_UP) {
						fragments[pageIndex].loadData(1);
					} else
						fragments[pageIndex]
								.loadData(0);
				}
			}
		});
		btn_receive_red_package.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The outgoing list is reset to the top before it is hidden.
				fragments[pageIndex].setToTop();
				
				showListFragment(0, 0, 0);
				// Reuses the amount saved by the last message 30, or "0.00" if none has arrived
				// yet.
				String cashOne = PrefUtils.getString(MyPacketsRedActivity.this,
						"money_sum", "0.00");
				showTextMoney(cashOne);
			}
		});
		btn_send_red_package.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				fragments[pageIndex].setToTop();
				
				showListFragment(1, 0, 0);
				// The sent total is fetched again on every switch to this tab.
				getSendMoneyValueFromServer();
			}
		});
		/*
		 * 标题
		 */
		View my_redpacket_title = findViewById(R.id.my_redpacket_title);
		TextView titleText = (TextView) my_redpacket_title
				.findViewById(R.id.tv_text_title);
		titleText.setText("我的红包");
		// View 实现自定义方法onClick
		imbtnBack = (ImageView) my_redpacket_title.findViewById(R.id.iv_back);
		imbtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mMyCashValue = (TextView) findViewById(R.id.tv_moneyvalue);// 金额
		userIconView = (ImageView) findViewById(R.id.img_usericon);
		// This cached bitmap or the default icon shows first. setData later hands photo_url to
		// ImageLoader for the same view.
		Bitmap bitmap = CacheUtils.getBitmapFromLruCache("photo");
		if (bitmap == null) {
			userIconView.setImageResource(R.drawable.icon_xiao2);
		} else {
			userIconView.setImageBitmap(bitmap);
		}
	}

	protected void setData() {

		// Each constructor argument matches the fragment's index in fragments and the tab it
		// belongs to.
		PacketsListFragment receiveFragment = new PacketsListFragment(0);
		PacketsListFragment sendFragment = new PacketsListFragment(1);
		fragments = new PacketsListFragment[] { receiveFragment, sendFragment };
		/*
		 * 默认显示领取的领取的fragment
		 */
		showListFragment(pageIndex, 0, 0);
		getAccountValueFromServer();// 获取红包账户金额API方法
		/**
		 * 加载用户头像
		 */
		String iconStr = PrefUtils.getString(UiUtils.getContext(),
				"photo_url", "");
		displayUserIcon(iconStr);

	}

	/**
	 * 显示列表页面
	 */
	private void showListFragment(int index, double latitude, double longitude) {
		// The fragment is added to fl_list only the first time, when the manager has no fragment
		// list yet or does not contain it. Later calls just hide the previous fragment and show
		// this one. commitAllowingStateLoss lets a tap after state saving commit without throwing.
		PacketsListFragment newFragment = fragments[index];
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		if (getSupportFragmentManager().getFragments() == null
				|| !getSupportFragmentManager().getFragments().contains(
						fragments[index])) {
			ft.add(R.id.fl_list, newFragment);
		}
		ft.hide(fragments[tabIndex]);
		ft.show(newFragment);
		ft.commitAllowingStateLoss();
		tabIndex = index;
		pageIndex = index;
	}

	/**
	 * 加载用户头像
	 */
	private void displayUserIcon(String iconStr) {
		ImageLoader.getInstance().displayImage(iconStr, userIconView,
				ImageCache.headDefaultOptions);
	}

	/**
	 * 6000 is the connection timeout in milliseconds. A cache expiry of 0 keeps a repeated call
	 * from reusing an earlier reply.
	 */
	private void getAccountValueFromServer() {
		String userUrl = GlobalConstants.WALLET_RECEIVE_URL;
		HttpUtils httpUtils = new HttpUtils(6000);
		httpUtils.configCurrentHttpCacheExpiry(0);

		httpUtils.send(HttpRequest.HttpMethod.GET, userUrl,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The body is passed as message 30 to the handler's thread. A failure does
						// nothing, so the displayed amount is left unchanged.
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
						// Message 40 makes the handler show this total without storing it.
						msg.what = 40;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	@Override
	public void OnFlushView() {
		// scrollView is null until initView runs, so this check keeps an early callback from
		// throwing.
		if(scrollView!=null){
			scrollView.smoothScrollTo(0, 0);
		}
	}

}
