/*
 * Shows given red packages under an optional header. onCreateView adds the header and starts one
 * request to the give endpoint. The response is parsed into a new sendList, a new
 * SendRedPackageAdapter is set on the list, and the raw body is stored in the cache under the
 * endpoint URL. The cache is only written here, never read, so nothing is shown until the response
 * arrives.
 */
package com.example.uhou.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.uhou.R;
import com.example.uhou.bean.RedPackageData;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.CacheUtils;
import com.example.uhou.utils.CurrentTime;
import com.example.uhou.utils.UiUtils;
import com.example.uhou.widget.ListViewForScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendRedPackageFragment extends BaseFragment{
	String sendRedPackageUrl = GlobalConstants.WALLET_GIVE_URL;
	String jsonResult;
	List<RedPackageData> sendList;
	private ListViewForScrollView sendListView;
	private View view;
	SendRedPackageAdapter adapter;
	View headerView;
	
	/**
	 * Leaves headerView null, so the list gets no header.
	 */
	public SendRedPackageFragment(){
	}

	public SendRedPackageFragment(View headerView){
		this.headerView = headerView;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// With a null parent, the layout parameters of the XML root are not applied at inflate
		// time.
		view = inflater.inflate(R.layout.fragment_send_red_package,null);
		sendListView = (ListViewForScrollView) view.findViewById(R.id.lv_send_red_package);
		sendListView.setDividerHeight(0);
		// The header is added before the adapter, which parseJson sets once data arrives. A
		// fragment the system re-creates has no header.
		if (headerView != null) {
			sendListView.addHeaderView(headerView);
		}
		initData();
		return view;
	}

	private void initData() {
		getSendRedPackageInfoFromServer();	
	}
	
	private void getSendRedPackageInfoFromServer() {
		Log.i("发送红包的数据url", sendRedPackageUrl);
		HttpUtils utilsSend = new HttpUtils();
		// The bare endpoint is requested, with no maxid or num, unlike PacketsListFragment.
		utilsSend.send(HttpRequest.HttpMethod.GET, sendRedPackageUrl,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						Log.i("发出红包的数据失败msg", msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String jsonResult = arg0.result;
						Log.i("发送红包的数据result", jsonResult);
						System.out.println("发送红包的数据result");
						parseJson(jsonResult);
						CacheUtils.setCache(sendRedPackageUrl, jsonResult, UiUtils.getContext());
					}
				});
	}

	/**
	 * Each call replaces sendList, so a later response replaces the rows. Entries of
	 * wallet_give_list are read with the same giver_photo, giver_name and receive_time keys as the
	 * received list. A missing key throws JSONException, which stops the loop before a new adapter
	 * is set.
	 */
	protected void parseJson(String result) {
System.out.println("发出红包json"+result);
sendList = new ArrayList<RedPackageData>();
		
		try {
			JSONObject  jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("wallet_give_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				RedPackageData redPackageData = new RedPackageData();
				redPackageData.photourl = jsonObject.getString("giver_photo");
				redPackageData.userName = jsonObject.getString("giver_name");
				redPackageData.moneyValue = jsonObject.getDouble("money");
				redPackageData.time = jsonObject.getLong("receive_time");
				sendList.add(redPackageData);
			} 
			adapter = new SendRedPackageAdapter();
			sendListView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	static class ViewHolder {
		public ImageView imgUserIcon;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvMoneyValue;
		}
	
	/**
	 * getCount and getItem read the sendList field, so the adapter shows whatever list parseJson
	 * last assigned and must be created after it.
	 */
	class SendRedPackageAdapter extends BaseAdapter{
		private BitmapUtils mBitmapUtils;
	
		public SendRedPackageAdapter(){
			mBitmapUtils = new BitmapUtils(UiUtils.getContext());
			mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_xiao2);
		}
		@Override
		public int getCount() {
			return sendList.size();
		}

		@Override
		public RedPackageData getItem(int position) {
			return sendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated and their children looked up only when convertView is null; a
			// recycled row reuses the holder stored as its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(UiUtils.getContext(), R.layout.listitem_receive_or_send_red_package, null); 
				holder.imgUserIcon = (ImageView) convertView.findViewById(R.id.img_package_user_icon);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_rreceice_time);
				holder.tvMoneyValue = (TextView) convertView.findViewById(R.id.tv_rredPackageValue);
				convertView .setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//显示图片
			RedPackageData item = getItem(position);
			mBitmapUtils.display(holder.imgUserIcon, item.photourl);
			//显示用户姓名
			holder.tvName.setText(item.userName);
			//显示用户时间
			holder.tvTime.setText(CurrentTime.setCurrentTime(item.time));
			//显示用户获得红包金额
			DecimalFormat    df   = new DecimalFormat("0.00");
			// Money always shows two decimals: 1.5 becomes "1.50元" and 3 becomes "3.00元".
			String   displayMoney   =   df.format(item.moneyValue);
			holder.tvMoneyValue.setText(displayMoney+"元");
			return convertView;
		}
	}
}
