/*
 * Builds the received list in two steps. initView finds the list and adds the header, then
 * initData shows the cached response and requests the list again from the endpoint without paging
 * parameters. Each response goes through parseJson, which builds a new receiveList and sets a new
 * ReceiveRedPackageAdapter. The adapter reads the receiveList field on every call, so it shows
 * whichever list was last assigned. A successful response is written back to the cache under the
 * same URL key.
 */
package com.example.uhou.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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

/**
 * Received red packages with a caller-supplied header view. Cached JSON is shown when present,
 * and the data is fetched.
 */
public class ReceiveRedPackageFragment extends BaseFragment{
	String receiveRedPackageUrl = GlobalConstants.WALLET_RECEIVE_URL;
	String jsonResult;
	private List<RedPackageData> receiveList;
	public ListViewForScrollView receiveListView;
	private View view;
	ReceiveRedPackageAdapter adapter;
	View headerView;
	
	/**
	 * Leaves headerView null, so no header is added.
	 */
	public ReceiveRedPackageFragment(){
	}

	public ReceiveRedPackageFragment(View headerView){
		this.headerView = headerView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_receive_red_package, null);
		initView();
		initData();
		return view;
	}

	private void initView() {
		receiveListView = (ListViewForScrollView) view.findViewById(R.id.lv_receive_red_package);
		receiveListView.setDividerHeight(0);
		// The header is added before any adapter is set; parseJson sets the adapter later. A
		// fragment the system re-creates has no header.
		if (headerView != null) {
			receiveListView.addHeaderView(headerView);
		}
	}
	
	private void initData() {
		// Any non-empty cached response is shown first, and the list is then fetched from the
		// network. PacketsListFragment writes the same key with a single page.
		jsonResult = CacheUtils.getCache(receiveRedPackageUrl, UiUtils.getContext());
		if(TextUtils.isEmpty(jsonResult)){
			getReceiveRedPackageDataFromServer();
		}else{
			parseJson(jsonResult);
			System.out.println("jsonResult====="+jsonResult);
			getReceiveRedPackageDataFromServer();
		}	
	}
	
	private void getReceiveRedPackageDataFromServer() {
		HttpUtils utilsEeceive = new HttpUtils();
		// The request URL is the bare endpoint, with no maxid or num appended as
		// PacketsListFragment does.
		utilsEeceive.send(HttpRequest.HttpMethod.GET, receiveRedPackageUrl,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String jsonResult = arg0.result;
						parseJson(jsonResult);
						CacheUtils.setCache(receiveRedPackageUrl, jsonResult, UiUtils.getContext());
					}
				});
	}

	/**
	 * Every call starts a fresh list, so a later response replaces the rows instead of adding to
	 * them. A missing key throws JSONException, which stops the loop. receiveList then keeps the
	 * entries read so far, and no new adapter is set, although an adapter set earlier will read
	 * that partial list. The entries' id is not read here.
	 */
	protected void parseJson(String result) {
		receiveList=new ArrayList<RedPackageData>();
		System.out.println("======++++========="+result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("wallet_receive_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				RedPackageData redPackageData = new RedPackageData();
				redPackageData.photourl = jsonObject.getString("giver_photo");
				redPackageData.userName = jsonObject.getString("giver_name");
				redPackageData.moneyValue = jsonObject.getDouble("money");
				redPackageData.time = jsonObject.getLong("receive_time");
				receiveList.add(redPackageData);
			}
			adapter = new ReceiveRedPackageAdapter();
			receiveListView.setAdapter(adapter);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Holds the four child views of a row, so a recycled convertView skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		public ImageView imgUserIcon;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvMoneyValue;
		}
	
	/**
	 * getCount and getItem read the outer receiveList field, so the adapter must only be created
	 * after parseJson has assigned that list.
	 */
	class ReceiveRedPackageAdapter extends BaseAdapter{
		private BitmapUtils mBitmapUtils;
	
		public ReceiveRedPackageAdapter(){
			// Each adapter gets its own BitmapUtils, which shows icon_xiao2 while a photo loads.
			mBitmapUtils = new BitmapUtils(UiUtils.getContext());
			mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_xiao2);
		}
		@Override
		public int getCount() {
			return receiveList.size();
		}

		@Override
		public RedPackageData getItem(int position) {
			return receiveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because no id is stored in these rows.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A null convertView means there is no row to reuse, so a new row is inflated and its
			// holder stored as the tag. Otherwise the stored holder is reused.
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
			// The "0.00" pattern always prints two decimals: 1.5 shows as "1.50元" and 3 as
			// "3.00元".
			String   displayMoney   =   df.format(item.moneyValue);
			holder.tvMoneyValue.setText(displayMoney+"元");
			return convertView;
		}
	}
}
