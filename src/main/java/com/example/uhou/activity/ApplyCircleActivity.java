/*
 * Lists requests to join the user's circles, loads them from the server a page at a time with
 * pull-to-refresh, and lets the user accept a request or delete one through a long-press menu.
 * onCreate builds the token and first-page URL, and initView wires the list. It then shows any
 * cached first page and starts a fresh load through iniData. Every reply goes through
 * analysisJson, which appends to user_info and rebuilds the adapter from it. The accept and delete
 * handlers look up their entries in that same user_info list by position.
 */
package com.example.uhou.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.util.EMLog;
import com.example.uhou.R;
import com.example.uhou.adapter.CircleListviewAdapter;
import com.example.uhou.bean.ApplyCircleList;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.helper.ui.refresh.library.PullToRefreshBase;
import com.example.uhou.helper.ui.refresh.library.PullToRefreshListView;
import com.example.uhou.utils.CacheUtils;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.UiUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyCircleActivity extends BaseActivity implements CircleListviewAdapter.Callback{
	//	申请加群消息
	private PullToRefreshListView circle_apply_list;
	private CircleListviewAdapter adapter;
	/**
	 * Holds every loaded page in order; the adapter is always refilled from this list rather than
	 * from a single reply.
	 */
	private ArrayList<ApplyCircleList.ApplyCircleListInfo> user_info= new ArrayList<ApplyCircleList.ApplyCircleListInfo>();
	private ImageView img_back;
	private TextView tittle_tv;
	private String URL;
	private String token;
	private String apply_circle_URL;
	private String apply_circle_agree_URL;
	/**
	 * "-1" asks for the first page; loading more replaces it with the applyId of the last loaded
	 * entry.
	 */
	private String maxid="-1";
	/**
	 * Page size, also compared in analysisJson with the number of entries returned to decide
	 * whether more pages may exist.
	 */
	private String num="20";
	private int uid_from_adapter;
	private int group_id;

	private EaseTitleBar titleBar;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_circle);
		token = PrefUtils.getString(UiUtils.getContext(), "token", "");
		URL = "https://api.example";
		// Built here as well as in iniData so initView can look up the cached copy of the first
		// page under the same key iniData stores it with.
		apply_circle_URL = URL+"/users/applygroup/?token="+token+"&maxid="+maxid+"&num="+num;
		initView();
	}
	
	/**
	 * Rebuilds the URL from the current maxid on every call, so callers only need to set maxid
	 * first; on a non-200 result or a failure it just ends the refresh indicator.
	 */
	private void iniData(){
		//拼接URL
		apply_circle_URL = URL+"/users/applygroup/?token="+token+"&maxid="+maxid+"&num="+num;
		/*
         * 设置缓存
         */
	    HttpUtils httpUtils = new HttpUtils();
	    // An expiry of 0 keeps xUtils from answering from its HTTP cache, so every refresh reaches
	    // the server.
	    httpUtils.configCurrentHttpCacheExpiry(0);
		//获取数据并解析
		httpUtils.send(HttpRequest.HttpMethod.GET, apply_circle_URL, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("result");
					if (code ==200){
						analysisJson(result);
						// The key includes maxid, so each page is cached separately; initView
						// reads back only the first-page key.
						CacheUtils.setCache(apply_circle_URL, result, UiUtils.getContext());
					}else{
						circle_apply_list.onRefreshComplete();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {

				circle_apply_list.onRefreshComplete();

			}

		});
	};
	
	private void initView(){
		//自定义标题栏
		titleBar=(EaseTitleBar) findViewById(R.id.include_apply_circle);
		//初始化下拉刷新
		circle_apply_list = (PullToRefreshListView) findViewById(R.id.lv_apply_circle);;
		// BOTH allows pull-down to reload and pull-up to load more; analysisJson narrows this once
		// a short page arrives.
		circle_apply_list.setMode(PullToRefreshBase.Mode.BOTH);
		circle_apply_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new CircleListviewAdapter(this, this);
		circle_apply_list.setAdapter(adapter);
		circle_apply_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				// Pulling from the top resets paging and empties the list, so the reply replaces
				// the content instead of adding to it.
				if (refreshView.getCurrentMode().equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
					maxid = "-1";
					user_info.clear();
					iniData();
				} else {
					if (!user_info.isEmpty()) {
						// For example, if the last entry has applyId 57, the next request carries
						// maxid=57; with an empty list the previous maxid is reused.
						maxid = user_info.get(user_info.size() - 1).applyId + "";
					}
					iniData();
				}
			}
		});
		
		// The inner ListView is registered, not the pull-to-refresh wrapper, so a long press on a
		// row opens the menu built in onCreateContextMenu.
		registerForContextMenu(circle_apply_list.getRefreshableView());
		/*
		 * 点击后退按钮返回上一页
		 */
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		
		/*
         * 获得缓存数据
         */
		String cache = CacheUtils.getCache(apply_circle_URL, UiUtils.getContext());
		if (!TextUtils.isEmpty(cache)) {
			//解析数据
			analysisJson(cache);
		};
		// Cleared after the cached entries reach the adapter, so the fresh reply replaces them
		// instead of duplicating them; the cached rows stay visible until analysisJson rebuilds
		// the adapter.
		user_info.clear();
		//刷新数据
		iniData();
	}
	
	/*
	 * 解析json数据
	 */
	private void analysisJson(String result){
		Gson gson = new Gson();
		ApplyCircleList user_list = gson.fromJson(result, ApplyCircleList.class);
		user_info.addAll(user_list.user_list);
		circle_apply_list.onRefreshComplete();
		// With num "20", a reply of 13 entries leaves only pull-down available, while a reply of
		// 20 keeps pull-up for the next page.
		if (user_list.user_list.size() < Integer.parseInt(num)) {
			circle_apply_list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		} else {
			circle_apply_list.setMode(PullToRefreshBase.Mode.BOTH);
		}
		adapter.clear();
		adapter.addList(user_info);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void click(final View v) {
		// The row view's tag is read as an index into user_info to find the applicant and the
		// circle.
		uid_from_adapter = user_info.get((Integer) v.getTag()).uid;
		group_id = user_info.get((Integer) v.getTag()).applyGroup;
		final TextView agree=(TextView) v.findViewById(R.id.bt_accept);
		apply_circle_agree_URL = URL+"/groups/"+group_id+"/agree_apply/users/"+uid_from_adapter+"?token="+token;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, apply_circle_agree_URL,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("result");
							if (code ==200){
								agree.setVisibility(View.GONE);
								// The acceptance is also recorded in the entry itself, so it
								// survives later adapter rebuilds from user_info.
								user_info.get((Integer) v.getTag()).relation=1;
							} 			
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						
					}

				});
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.delete_friend_apply, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.delete_friend_apply){
			handled = true;
			//获取当前需要删除条目的position
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// The menu position is reduced by one before indexing user_info; position 3 maps to
			// entry 2.
			final int index = info.position - 1;
	
			HttpUtils httpUtils = new HttpUtils();		
			String token = PrefUtils.getString(this, "token", "");
			//设置请求参数
			RequestParams param = new RequestParams();
			param.addBodyParameter("friend_id", String.valueOf(user_info.get(index).uid));
			param.addBodyParameter("group_id", String.valueOf(user_info.get(index).applyGroup));
			
			httpUtils.configCurrentHttpCacheExpiry(0);

			httpUtils.send(HttpRequest.HttpMethod.POST,String.format(GlobalConstants.DELETE_APPLY_GROUP, token), param, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try {
						JSONObject json = new JSONObject(result);
						// 只有删除成功时才从列表移除
						if (json.getInt("result") == 200) {
							// Removes by the index captured when the item was chosen, then redraws
							// from user_info without a new request.
							user_info.remove(index);
							refresh();
						}
					} catch (Exception e) {
						
						e.printStackTrace();
					} 
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
							//删除申请时出现错误
							EMLog.e("tag", msg);
					}
				});
		}
		
		// Only the delete item is consumed; any other item goes to the superclass.
		return handled ? true : super.onContextItemSelected(item);
	}
	
	/**
	 * Redraws the list from user_info without contacting the server.
	 */
	public void refresh() {
		adapter.clear();
		adapter.addList(user_info);
		adapter.notifyDataSetChanged();
	}
}
