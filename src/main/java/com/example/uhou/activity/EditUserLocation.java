/*
 * Lets the user pick a location, either the device's current address or a province chosen from a
 * list, and submits it. onCreate starts a location request. The location listener fills in the
 * address text and sets what the title bar's submit button does. Provinces come from the local
 * area table, or, when that table is empty, the screen posts an AreaRequest on EventBus and waits
 * for the AreaResponse handled in onEventMainThread. Tapping a province opens
 * EditUserLocationBranch, and a district chosen there is passed back up through onActivityResult.
 * Each list row is a single-entry map from area id to area name.
 */
package com.example.uhou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.uhou.event.request.AreaRequest;
import com.app.uhou.event.response.AreaResponse;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.easeui.utils.GlideCircleTransform;
import com.easemob.easeui.widget.EaseTitleBar;
import com.example.uhou.R;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.UiUtils;
import com.example.uhou.utils.ViewHolder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserLocation extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private static final String LOCATION_FAILTURE_TIPS = "定位失败请重试！";
	/**
	 * Result and request codes share the value 6; onActivityResult matches the request against
	 * REQUEST_AREA_LOCATION and the reply against RESULT_AREA_LOCATION, and EditUserLocationBranch
	 * returns its own constant of the same value.
	 */
	public static final int RESULT_AREA_LOCATION = 6;
	public static final int REQUEST_AREA_LOCATION = 6;
	Context context;
	private TextView locationId;
	ListAdapter adapter;

	private String token;
	private ListView list_area_province;
	ImageView locationIcon;
	EaseTitleBar titleBar;
	/**
	 * Rows built in dataHandle each hold exactly one entry, id to name; the adapter and
	 * onItemClick both read that entry.
	 */
	private ArrayList<Map<String, String>> areaList;

	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		context = this;
		// 初始化视图元素
		initView();
		// 启动定位
		mLocationClient = new LocationClient(getApplicationContext());
		// The listener is registered and initLocation applies its options before start(), so the
		// first delivered fix reaches MyLocationListener with address data requested.
		mLocationClient.registerLocationListener(myListener);
		initLocation();
		mLocationClient.start();
		// 优先从数据库获取地址列表，若数据库不存在，从服务器获取地址序列，并存入数据库。
		initDate();

	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		token = PrefUtils.getString(this, "token", "");
		locationId = (TextView) findViewById(R.id.locationId);
		list_area_province = (ListView) findViewById(R.id.list_area_province);
		titleBar = (EaseTitleBar) findViewById(R.id.ll_details_title);
		locationIcon = (ImageView) findViewById(R.id.locationIcon);
		refreshIcon();

		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置提交按钮
		titleBar.setRightText("提交");

		list_area_province.setOnItemClickListener(this);
	}


	/**
	 * 初始化数据
	 */
	public void initDate() {

		// A non-zero row count is taken to mean the table is already filled; provinces are read as
		// level 1 with an empty parent id, which matches how putDataIntoCache stores them.
		int aCounts = DemoDBManager.getInstance().getAreaCounts();
		if (aCounts > 0) {
			areaList = (ArrayList<Map<String, String>>) DemoDBManager
					.getInstance().getAreas(1, "");
			adapter = new MyAdapter();
			list_area_province.setAdapter(adapter);
		} else {
			// No list is shown until the AreaResponse arrives; the loading dialog opened here is
			// closed in onEventMainThread.
			EventBus.getDefault().post(new AreaRequest());
			showLoadingDialog(R.string.loading, false);

		}

	}

	/**
	 * Handled on the main thread by EventBus's onEventMainThread convention. The response data is
	 * parsed once, and the full three-level tree is written to the database on a background thread
	 * while the province list is built from the same object on this thread.
	 */
	public void onEventMainThread(AreaResponse result) throws JSONException {
		final JSONObject returnData = new JSONObject(result.result.data.toString());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					putDataIntoCache(returnData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
		dataHandle(returnData);
		hideLoadingDialog();
	}

	/**
	 * 处理返回的json数据
	 * 
	 * @param returnData
	 * @throws JSONException
	 */
	public void dataHandle(JSONObject returnData) throws JSONException {
		// Only a "result" of "200" builds the list; any other value leaves the list without an
		// adapter, though the dialog is still hidden by the caller.
		if (returnData.getString("result").equals("200")) {
			// 获取省份数据
			JSONArray provinceArray = returnData.getJSONArray("addressList");
			ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < provinceArray.length(); i++) {

				String pId = provinceArray.getJSONObject(i).getString(
						"province_id");
				String pName = provinceArray.getJSONObject(i).getString(
						"province_name");

				Map<String, String> map = new HashMap<String, String>();
				// The province id becomes the key, e.g. {"p1": "name"}, so onItemClick can pass
				// both as extras.
				map.put(pId, pName);
				list.add(map);
			}
			areaList = list;
			adapter = new MyAdapter();
			list_area_province.setAdapter(adapter);
		}
	}

	/**
	 * 将从服务器返回的数据cache在数据库中
	 * 
	 * @param returnData
	 * @throws JSONException
	 */
	public void putDataIntoCache(JSONObject returnData) throws JSONException {
		// Stores three levels linked by parent id: provinces as level 1 with parent "", cities as
		// level 2 under pId, districts as level 3 under cId. EditUserLocationBranch reads them
		// back with getAreas(2, pId) and getAreas(3, cId).
		if (returnData.getString("result").equals("200")) {
			// 将 省份信息存入数据库
			JSONArray provinceArray = returnData.getJSONArray("addressList");
			for (int i = 0; i < provinceArray.length(); i++) {

				String pId = provinceArray.getJSONObject(i).getString(
						"province_id");
				String pName = provinceArray.getJSONObject(i).getString(
						"province_name");

				// 将省份数据存入数据库
				DemoDBManager.getInstance().saveAreas(pId, pName, "",
						1);

				// getJSONArray throws if a province has no "city" array or a city has no
				// "district" array; the exception ends the loop, so rows saved before it stay in
				// the table.
				JSONArray cityArray = provinceArray.getJSONObject(i).getJSONArray(
						"city");
				for (int j = 0; j < cityArray.length(); j++) {
					String cId = cityArray.getJSONObject(j).getString("city_id");
					String cName = cityArray.getJSONObject(j).getString(
							"city_name");

					// 将城市数据存入数据库
					DemoDBManager.getInstance().saveAreas(cId, cName, pId,
							2);

					JSONArray districtArray = cityArray.getJSONObject(j)
							.getJSONArray("district");
					for (int k = 0; k < districtArray.length(); k++) {
						String dId = districtArray.getJSONObject(k).getString(
								"district_id");
						String dName = districtArray.getJSONObject(k).getString(
								"district_name");
						// 将地区数据存入数据库
						DemoDBManager.getInstance().saveAreas(dId, dName, cId,
								3);
					}

				}
			}

		}
	}

	/**
	 * 定位监听类
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			int returnType = location.getLocType();
			// Only the two listed location type codes count as success; any other code shows the
			// failure text and makes submit only show a toast asking for manual selection.
			if (61 == returnType || 161 == returnType) {
				final String locationText = location.getAddrStr();
				locationId.setText(locationText);
				// 为提交按钮添加监听事件
				titleBar.setRightLayoutClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveAreaLocation(locationText);
					}
				});
			} else {
				locationId.setText("定位失败请重试！");
				titleBar.setRightLayoutClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(context, "定位失败，请手动选择地区。",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			// The client is stopped after the first result, success or not, so the 1000 ms scan
			// span does not keep updating the address.
			mLocationClient.stop();
		}
	}

	/**
	 * Must run before mLocationClient.start() so these options apply to the request.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// gps有效时输出GPS结果
		option.setIgnoreKillProcess(false);// stop时不忽略杀死定位进程
		mLocationClient.setLocOption(option);

	}

	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The loop runs once per map entry; with the single-entry rows used here it starts
		// EditUserLocationBranch once, passing the province id and name as "pId" and "pName".
		Map<String, String> map = areaList.get(position);
		Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = iterator.next();
			// 跳转至下一级目录：省份->城市->地区
			Intent intent = new Intent(context, EditUserLocationBranch.class);
			intent.putExtra("pId", entry.getKey().toString());
			intent.putExtra("pName", entry.getValue().toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, REQUEST_AREA_LOCATION);
		}
	}

	/**
	 * The address is written to preferences under "district" before the request, so it is stored
	 * locally even if the POST fails. The client uses a 6000 ms timeout. On success the activity
	 * finishes with RESULT_AREA_LOCATION and an "areaLocation" extra; on failure the screen stays
	 * open with no message.
	 */
	public void saveAreaLocation(final String locationData) {
		PrefUtils.putString(context, "district", locationData);

		// 设置请求uri
		String userAreaUrl = GlobalConstants.USERS_DISTRICT_URL;
		// 发送请求
		HttpUtils httpUtils = new HttpUtils(6 * 1000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("district", locationData);
		httpUtils.send(HttpRequest.HttpMethod.POST, userAreaUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Intent mIntent = new Intent(context,
								EditUserDataActivity.class);
						mIntent.putExtra("areaLocation", locationData);
						setResult(RESULT_AREA_LOCATION, mIntent);
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A district chosen in EditUserLocationBranch arrives here with result 6; it is copied
		// into a new intent and this activity finishes, so the caller receives it as if it had
		// been picked on this screen. Any other result leaves this screen open.
		switch (requestCode) {
		case REQUEST_AREA_LOCATION:
			switch (resultCode) {
			case RESULT_AREA_LOCATION:
				String returnAreaLocation = data.getStringExtra("areaLocation");
				// 将结果传给EditUserDataActivity
				Intent mIntent = new Intent(context, EditUserDataActivity.class);
				mIntent.putExtra("areaLocation", returnAreaLocation);
				setResult(RESULT_AREA_LOCATION, mIntent);
				finish();
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 省份列表adapter
	 * 
	 */
	private class MyAdapter extends BaseAdapter {

		/**
		 * Rows are recycled through convertView; each row shows the entry's key in the id view and
		 * its value in the content view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 获取listview中的条目view
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listitem_area, null);
			}
			TextView areaItemId = (TextView) ViewHolder.get(convertView, R.id.areaItemId);
			TextView areaItemText = (TextView) ViewHolder.get(convertView,
					R.id.areaItemContent);	

			Map<String, String> map = areaList.get(position);
			Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry entry = iterator.next();
				areaItemId.setText(entry.getKey().toString());
				areaItemText.setText(entry.getValue().toString());
			}
			return convertView;

		}
		@Override
		public int getCount() {
			// Reads the areaList field on each call, so the list reflects whichever list was
			// assigned before the adapter was set.
			return areaList.size();
		}

		@Override
		public Object getItem(int position) {
			return areaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/*
	 * 加载圆形定位图标
	 */
	public void refreshIcon() {
		// Loads the location drawable cropped to a circle, showing the default avatar until it is
		// ready.
		Glide.with(UiUtils.getContext())
				.load(R.drawable.ease_chat_location_normal)
				.transform(new GlideCircleTransform(EditUserLocation.this))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.uhou_default_avatar)
				.into(locationIcon);
	}

}
