/*
 * Shows one red-package list 20 rows at a time: received packages when type is 0, given packages
 * otherwise. loadData resets or advances the maxid cursor, then picks the endpoint. The response
 * callback hands the body to parseJson, which appends rows to receiveList, resizes the ListView to
 * fit all of them, refills the adapter, and on the first non-empty page asks the host activity to
 * scroll through OnFlushViewListener. onAttach must run before any response arrives, because
 * parseJson and setToTop call the listener it stores.
 */
package com.example.uhou.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.uhou.R;
import com.example.uhou.adapter.PacketsAdapter;
import com.example.uhou.bean.RedPackageData;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.CacheUtils;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PacketsListFragment extends Fragment implements View.OnClickListener {
	String receiveRedPackageUrl = GlobalConstants.WALLET_RECEIVE_URL;
	String sendRedPackageUrl = GlobalConstants.WALLET_GIVE_URL;
	String jsonResult;
	List<RedPackageData> receiveList = new ArrayList<RedPackageData>();
	private ListView lv_packets;
	private View view;
	private int type;
	/**
	 * Paging cursor sent as maxid. "-1" asks for the first page; later pages use the id of the
	 * last row held.
	 */
	String maxid = "-1";
	String num = "20";
	private PacketsAdapter packetsAdapter;
	private int width;
	/**
	 * When true, the next non-empty parse calls OnFlushView once and clears the flag; setIsToTop
	 * sets it again.
	 */
	private boolean isToTop = true;
	private boolean isFirst = true;
	private OnFlushViewListener onFlushViewListener;
	
	/**
	 * The host activity must implement this, because onAttach casts the activity to it and an
	 * activity without it fails there with ClassCastException.
	 */
	public interface OnFlushViewListener{
		public void OnFlushView();
	}
	/**
	 * 参数type:    0收到的红包，1是发出去的红包
	 * */
	public void setIsToTop(boolean isToTop){
		this.isToTop = isToTop;
	}
	
	/**
	 * Calls the listener directly, so onAttach must have run first.
	 */
	public void setToTop(){
		onFlushViewListener.OnFlushView();
	}
	
	public PacketsListFragment(int type) {
		this.type = type;
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across onCreateView calls, but initView still runs each time and
		// replaces the adapter, so the list is loaded again from the first page.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_list_packets, container,
					false);
		}
	    initView();
		// 延迟300毫秒后请求数据
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(300);
					loadData(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return view;
	}

	protected void  initView() {
		lv_packets = (ListView) view.findViewById(R.id.lv_packets);
		lv_packets.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		packetsAdapter = new PacketsAdapter(getActivity());
		lv_packets.setAdapter(packetsAdapter);
		// Width later given to the ListView in parseJson: the display width less 36 dp.
		width = getActivity().getWindowManager().getDefaultDisplay().getWidth()-UiUtils.dip2px(36);
	}

	/**
	 * Fetches with the current maxid, without changing the cursor or clearing the list.
	 */
	protected void setData() {
		if(type ==0){
			getReceiveRedPackageDataFromServer();
		}else{
			getSendRedPackageInfoFromServer();
		}
    }

	@Override
	public void onClick(View arg0) {
	}
	
	/**
	 * State 0 starts over: the list is emptied and maxid reset, so the response becomes the whole
	 * list. Any other state keeps the rows and moves maxid to the last row's id; if that id is
	 * "57", the request ends with &maxid=57&num=20. With an empty list, maxid keeps its value.
	 */
	public void loadData(int state){
		if(state ==0){
			receiveList.clear();
			maxid ="-1";
		}else{
			if(receiveList.size()>0){
				maxid  = receiveList.get(receiveList.size()-1).id;
			}
		}
		if(type ==0){
			getReceiveRedPackageDataFromServer();
		}else{
			getSendRedPackageInfoFromServer();
		}
	}
	
	private void getReceiveRedPackageDataFromServer() {
		HttpUtils utilsEeceive = new HttpUtils();
		String url = receiveRedPackageUrl+"&maxid="+maxid+"&num="+num;
		utilsEeceive.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String jsonResult = arg0.result;
						parseJson(jsonResult);
						// The cache key is the base URL without maxid or num, so each page
						// overwrites the one stored before. ReceiveRedPackageFragment reads this
						// same key.
						CacheUtils.setCache(receiveRedPackageUrl, jsonResult, UiUtils.getContext());
					}
				});
	}

	private void getSendRedPackageInfoFromServer() {
		Log.i("发送红包的数据url", sendRedPackageUrl);
		HttpUtils utilsSend = new HttpUtils();
		String url = sendRedPackageUrl+"&maxid="+maxid+"&num="+num;
		utilsSend.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						Log.i("发出红包的数据失败msg", msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String jsonResult = arg0.result;
						Log.i("发送红包的数据result", jsonResult);
						parseJson(jsonResult);
						CacheUtils.setCache(sendRedPackageUrl, jsonResult, UiUtils.getContext());
					}
				});
	}
	
	/**
	 * Entries are appended to receiveList. A missing key throws JSONException, which stops the
	 * loop after earlier entries were added and skips the adapter refresh.
	 */
	protected void parseJson(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray;
			if(type ==0){
				jsonArray = jsonObject.getJSONArray("wallet_receive_list");
			}else{
				jsonArray = jsonObject.getJSONArray("wallet_give_list");
			}
			if(jsonArray.length()>0){
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					RedPackageData redPackageData = new RedPackageData();
					redPackageData.photourl = jsonObject.getString("giver_photo");
					redPackageData.userName = jsonObject.getString("giver_name");
					redPackageData.moneyValue = jsonObject.getDouble("money");
					redPackageData.time = jsonObject.getLong("receive_time");
					redPackageData.id = jsonObject.getString("id");
					receiveList.add(redPackageData);
				}
				//决定listView的高度
				lv_packets.setLayoutParams(new LinearLayout.LayoutParams(width, UiUtils.dip2px(58)*receiveList.size()+receiveList.size()));
				// The adapter is cleared and refilled with the whole list, because receiveList
				// holds every page loaded so far.
				packetsAdapter.clear();
				packetsAdapter.addList(receiveList);
				packetsAdapter.notifyDataSetChanged();
				if(isToTop){
					onFlushViewListener.OnFlushView();
					isToTop=false;
				}
			}
			else{
				// An empty array means there are no more rows; the list and maxid stay as they
				// are.
				Toast.makeText(UiUtils.getContext(), "没有更多内容", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		onFlushViewListener = (OnFlushViewListener) activity;
	}
}
