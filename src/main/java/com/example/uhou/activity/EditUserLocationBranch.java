/*
 * Shows the cities of the province passed in the "pId" and "pName" extras, then, on the same
 * screen, the districts of the tapped city, and submits the chosen place. currentView selects the
 * level: initView rebinds the back button and initData reloads areaList from the local area table,
 * and the two are called as a pair after each level change. Picking a district saves the text to
 * preferences, posts it to the server, and on success finishes with result code 6 and an
 * "areaLocation" extra that EditUserLocation forwards to its own caller.
 */
package com.example.uhou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.easeui.widget.EaseTitleBar;
import com.example.uhou.R;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.ViewHolder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class EditUserLocationBranch extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Must stay equal to EditUserLocation's RESULT_AREA_LOCATION, which the parent checks in
	 * onActivityResult.
	 */
	public static final int RESULT_AREA_LOCATION = 6;
	Context context;
	Adapter adapter;
	private String token;
	private ListView list_area;
	EaseTitleBar titleBar;
	private ArrayList<Map<String, String>> areaList;
	private static final int AREA_BRANCH_CITY = 0; //当前列表是省份下的城市
	private static final int AREA_BRANCH_DISTRICT = 1; //当前列表是城市下的地区
	ImageView tv_user_gender_right;
	int currentView = AREA_BRANCH_CITY;
	/**
	 * cName and areaFullName are set when a city is tapped and are read when a district is tapped.
	 */
	String pId, pName, cId, cName, dId, dName, areaFullName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_list);
		context = this;
		// 获取传递过来的数据
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		pId = bundle.getString("pId");
		pName = bundle.getString("pName");
		// 初始化视图
		initView();
		// 初始化数据
		initData();
	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		token = PrefUtils.getString(this, "token", "");
		list_area = (ListView) findViewById(R.id.list_area);
		titleBar = (EaseTitleBar) findViewById(R.id.ll_details_title);
		// At city level, back closes the screen; at district level, back resets currentView and
		// reloads the city list instead.
		if (currentView == AREA_BRANCH_CITY) {
			titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (currentView == AREA_BRANCH_DISTRICT) {
			titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 返回城市列表
					currentView = AREA_BRANCH_CITY;
					initView();
					initData();
				}
			});
		}
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// The adapter is created and the click listener set only at city level. At district level,
		// areaList is replaced and the existing adapter is notified, which works because MyAdapter
		// reads the areaList field.
		if (currentView == AREA_BRANCH_CITY) {
			areaList = (ArrayList<Map<String, String>>) DemoDBManager
					.getInstance().getAreas(2, pId);

			adapter = new MyAdapter();
			list_area.setAdapter((ListAdapter) adapter);
			list_area.setOnItemClickListener(this);
		} else if (currentView == AREA_BRANCH_DISTRICT) {
			areaList = (ArrayList<Map<String, String>>) DemoDBManager
					.getInstance().getAreas(3, cId);
			((BaseAdapter) adapter).notifyDataSetChanged();
		}

	}

	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// These stay empty if the row map has no entry.
		String tempId = "";
		String tempName = "";
		Map<String, String> map = areaList.get(position);
		Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = iterator.next();
			tempId = entry.getKey().toString();
			tempName = entry.getValue().toString();
		}

		if (currentView == AREA_BRANCH_CITY) {
			// 进入下一级目录：城市->地区
			currentView = AREA_BRANCH_DISTRICT;
			cId = tempId;
			cName = tempName;
			// The district is appended with no separator, e.g. pName "A", cName "B", dName "C"
			// gives "A BC".
			areaFullName = (pName + " " + cName);
			initView();
			initData();

		} else if (currentView == AREA_BRANCH_DISTRICT) {
			dId = tempId;
			dName = tempName;
			saveAreaLocation(areaFullName + dName);
		}
	}

	public void saveAreaLocation(final String locationData) {
		// Same flow as EditUserLocation.saveAreaLocation: store under "district", POST with a 6000
		// ms timeout, and finish only on success.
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
						Intent mIntent = new Intent();
						mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mIntent.putExtra("areaLocation", locationData);
						setResult(RESULT_AREA_LOCATION, mIntent);
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.listitem_area, null);
			}
			TextView areaItemId = (TextView) ViewHolder.get(convertView, R.id.areaItemId);
			TextView areaItemText = (TextView) ViewHolder.get(convertView,
					R.id.areaItemContent);
			tv_user_gender_right = (ImageView) ViewHolder.get(convertView,
					R.id.tv_user_gender_right);
			// 地区列表不显示右侧箭头
			if (currentView != AREA_BRANCH_CITY) {
				if (currentView == AREA_BRANCH_DISTRICT) {
					tv_user_gender_right.setVisibility(View.INVISIBLE);
				}
			}
			Map<String, String> map = areaList.get(position);
			Iterator<Map.Entry<String, String>> iterator = map.entrySet()
					.iterator();

			while (iterator.hasNext()) {
				Map.Entry entry = iterator.next();
				areaItemId.setText(entry.getKey().toString());
				areaItemText.setText(entry.getValue().toString());
			}
			return convertView;
		}

		@Override
		public int getCount() {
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

}
