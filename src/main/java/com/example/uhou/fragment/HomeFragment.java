/*
 * Shows a pull-to-refresh list of adverts loaded from ADVS_URL one page at a time, and opens
 * DetailsActivity when a row is tapped. onCreateView calls initView, which builds the list and its
 * listeners, and then initData, which first shows the cached first page and then requests a fresh
 * one. Requests and parsing share the maxid field: -1 asks for the first page, and any other value
 * is the adv_id of the last loaded advert, so the next page continues after it. The host activity
 * must implement OnFlushRedPointListener, because onAttach casts it and parseJson calls it
 * whenever a first page is parsed.
 */
package com.example.uhou.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.easeui.utils.GlideDecodeTransform;
import com.easemob.easeui.widget.EaseTitleBar_01;
import com.example.uhou.R;
import com.example.uhou.activity.AddFriendAcceptInfo;
import com.example.uhou.activity.DetailsActivity;
import com.example.uhou.bean.AdvertDetails;
import com.example.uhou.bean.AdvertDetails.AdvertDetail;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.helper.ui.refresh.library.PullToRefreshBase;
import com.example.uhou.helper.ui.refresh.library.PullToRefreshBase.Mode;
import com.example.uhou.helper.ui.refresh.library.PullToRefreshBase.OnRefreshListener;
import com.example.uhou.helper.ui.refresh.library.PullToRefreshListView;
import com.example.uhou.utils.CacheUtils;
import com.example.uhou.utils.CurrentTime;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.UiUtils;
import com.example.uhou.utils.ViewHolder;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class HomeFragment extends BaseFragment {
	
	private static final int REFRESH_COMPLETE = 0X110;
	protected ImageButton ib_totop;
	private PullToRefreshListView lvAdvert;
	private EaseTitleBar_01 titleBar;
	private MyAdapter myAdapter;
	private View view;
	/**
	 * Backing list of the adapter; parseJson clears it and appends to it in place.
	 */
	private ArrayList<AdvertDetail> adv_list = new ArrayList<AdvertDetail>();
	private  ArrayList<AdvertDetails> mAdvertDetails;
	/**
	 * -1 means "first page"; otherwise the adv_id of the last advert in adv_list, sent as the
	 * maxid parameter.
	 */
	private int maxid = -1;
	/**
	 * Page size sent with every request.
	 */
	private int num = 10;
	protected LayoutInflater inflater;
	private String ADVS_URL;
	private String mMoreUrl;
	private OnFlushRedPointListener onFlushRedPointListener;
	/**
	 * Returns the live list the adapter reads, not a copy.
	 */
	public ArrayList<AdvertDetail> getAdvertDetailList(){
		return adv_list;
	}

	/**
	 * ADVS_URL is set first because initData uses it both as the cache key and as the request
	 * base; the inflater parameter is not used here.
	 */
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ADVS_URL = GlobalConstants.ADVS_URL;
		initView();
		initData();
		return view;
	}

	private void initView() {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
			// MyAdapter.getView inflates rows with this field, so it is set before the adapter can
			// draw.
			inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
			titleBar = (EaseTitleBar_01) view.findViewById(R.id.etb_title);
			titleBar.setLeftLayoutVisibility(View.GONE);
			lvAdvert = (PullToRefreshListView) view.findViewById(R.id.lv_advert);
			myAdapter = new MyAdapter();
			lvAdvert.setAdapter(myAdapter);
			lvAdvert.setSelector (new ColorDrawable(Color.TRANSPARENT));
			// BOTH enables pull-from-start (reload) and pull-from-end (next page); both gestures
			// reach the same onRefresh.
			lvAdvert.setMode(Mode.BOTH);
			ib_totop = (ImageButton) view.findViewById(R.id.ib_totop);//返回顶部
			lvAdvert.setOnScrollListener(new OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// The back-to-top button stays hidden while the first visible index is 5 or
					// less; at index 6 it appears.
					if (firstVisibleItem <= 5)
						ib_totop.setVisibility(View.GONE);
					else
						ib_totop.setVisibility(View.VISIBLE);
				}
			});
			lvAdvert.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
					// A pull from the end keeps maxid, so the request continues after the last
					// loaded advert. For example, if the last adv_id is 42, the URL ends with
					// &maxid=42&num=10.
					if (refreshView.getCurrentMode().equals(Mode.PULL_FROM_START)) {
						// 下拉刷新时从头加载
						maxid = -1;
					}
					getDataFromServer();
				}
			});
			lvAdvert.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Takes the advert that getView stored on this row instead of indexing
					// adv_list by position.
					AdvertDetail advertDetail = (AdvertDetail) view.getTag(R.id.tag_first);
					Intent intent = new Intent(getActivity(),DetailsActivity.class);
					intent.putExtra("advertDetail", advertDetail);
					startActivity(intent);
				}
			});
			
			
			ib_totop.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 点击快速返回顶部
					lvAdvert.setSelection(0);// 列表跳回第一项
				}
			});
	}

	private void initData() {
		// Body of the last first-page response, shown right away before the network answers.
		String cache = CacheUtils.getCache(ADVS_URL, UiUtils.getContext());
		if (!TextUtils.isEmpty(cache)){
			
			parseJson(cache, false);
		}
		// Parsing the cache has just set maxid to the last cached id, so it is reset here. The
		// request then fetches the first page again, and parseJson replaces the cached rows
		// instead of appending to them.
		maxid = -1;
		getDataFromServer();
	}
	protected void getDataFromServer() {
		HttpUtils utils = new HttpUtils();
		// An expiry of 0 keeps xUtils from answering this GET from its own cache, so every refresh
		// reaches the server.
		utils.configCurrentHttpCacheExpiry(0);
		// The parameters are joined with '&', which assumes ADVS_URL already carries a query part.
		// The first page looks like ADVS_URL + "&maxid=-1&num=10".
		final String url = ADVS_URL+ "&maxid=" + maxid + "&num=" + num ;
		// Captured before sending, because parseJson changes maxid by the time the cache decision
		// is made.
		final boolean firstPage = maxid == -1;
		utils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				parseJson(result, false);
				// The cache key is ADVS_URL alone, without maxid, so only the first page is kept.
				if (firstPage) {
					CacheUtils.setCache(ADVS_URL, result, UiUtils.getContext());
				}
				// Ends the pull animation; onFailure does the same so the header does not keep
				// spinning.
				lvAdvert.onRefreshComplete();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				lvAdvert.onRefreshComplete();
				error.printStackTrace();
			}
		});
	}
	protected void getMoreDataFromServer(){
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.GET, mMoreUrl, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				parseJson(result, true);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
			}
		});
	}
	/**
	 * Only the isMore == false path changes adv_list. It appends the page, clears the list first
	 * when maxid is -1, and then moves maxid forward.
	 */
	protected void parseJson(String result, boolean isMore) {
		Gson gson = new Gson();
		AdvertDetails advertdetails = gson.fromJson(result, AdvertDetails.class);
		
		if (!isMore) {
			// First page: old rows are dropped, the host is told to flush its red point, and the
			// "newad" preference is reset to 0.
			if(maxid == -1){
				adv_list.clear();//清除历史数据
				onFlushRedPointListener.OnFlushRedPoint();
				PrefUtils.putInt(UiUtils.getContext(), "newad", 0);
			}
			if (advertdetails.adv_list != null) {
				adv_list.addAll(advertdetails.adv_list);
				myAdapter.notifyDataSetChanged();//刷新界面
				// maxid becomes the adv_id of the last row in the whole list. For example, if the
				// list ends with id 31, the next pull from the end sends &maxid=31.
				if(!advertdetails.adv_list.isEmpty())//有内容
				maxid = adv_list.get(adv_list.size()-1).adv_id;//该页最后一个广告的id号
				else{//无内容
				// An empty page leaves maxid unchanged and shows a "no more content" toast.
				Toast.makeText(getActivity(), "没有更多内容",Toast.LENGTH_SHORT).show();
				}
			}else{
				//为null,无内容
				Toast.makeText(getActivity(), "没有更多内容",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	  @Override 
	   public void onAttach(Activity activity) { 
		  super.onAttach(activity); 
	      // Throws ClassCastException if the activity does not implement the interface; parseJson
	      // later calls this listener without a null check.
	      onFlushRedPointListener=(OnFlushRedPointListener)activity; 
	  } 
	
	/**
	 * Reads adv_list directly, so adv_list changes show only after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		private BitmapUtils mBitmapUtils;
		public MyAdapter() {
			mBitmapUtils = new BitmapUtils(UiUtils.getContext());
			mBitmapUtils.configDefaultLoadingImage(R.drawable.xxx);
		}
		@Override
		public int getCount() {
			return adv_list.size();
		}

		@Override
		public AdvertDetail getItem(int position) {
			return adv_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// 根据xml创建View
				convertView = inflater.inflate(
						R.layout.listitem_advert, parent, false);
			}
			// Every subview is set again on each call, because a recycled convertView still holds
			// an earlier row's content.
			resetItemForStyle(position, convertView);
			// onItemClick reads this tag to know which advert was tapped.
			convertView.setTag(R.id.tag_first, getItem(position));
			return convertView;
		}

		private void resetItemForStyle(int position, View view) {

			// 初始化View对象
			ImageView iv_title = ViewHolder.get(view, R.id.iv_title);
			TextView tv_title = ViewHolder.get(view, R.id.tv_title);
			TextView tv_adtime = ViewHolder.get(view, R.id.tv_adtime);
			ImageView iv_uhou = ViewHolder.get(view, R.id.iv_uhou);
			AdvertDetail item = getItem(position);
			// 把数据设置给View对象
			tv_title.setText(item.title);
			tv_adtime.setText(CurrentTime.setCurrentTime(item.time));
			// Only the first entry of item.image is shown, and get(0) throws if that list is
			// empty. Glide bound to the fragment stops the load with the fragment's lifecycle.
			Glide.with(HomeFragment.this)
					.load(item.image.get(0))
					.transform(new GlideDecodeTransform(getActivity()))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.bg_default_large)
					.into(iv_title);
        		//设置uhou点击监听
        		iv_uhou.setOnClickListener(new OnClickListener(){
        			// A new listener replaces the old one each time the row is rebound.
        			public void onClick(View v){
        				Intent intent = new Intent(UiUtils.getContext(), AddFriendAcceptInfo.class);
        				Bundle bundle = new Bundle();
        				// 给intent设置数据，并启动Activity
        				bundle.putString("uid", "8");
        				intent.putExtras(bundle);
        				getActivity().startActivity(intent);
        			}
        		});
		}
	}
	/**
	 * Implemented by the host activity; called each time a first page is parsed.
	 */
	public interface OnFlushRedPointListener{
		  public void OnFlushRedPoint();
		}
}
