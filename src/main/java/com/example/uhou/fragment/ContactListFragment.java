/*
 * Shows the friend list fetched from the server as a pinyin-sorted, letter-indexed and searchable
 * list, with four entry rows that open friend and circle screens. initData requests the list on
 * create, on every resume and on refresh. A successful non-empty response is parsed by
 * analysisJson into user_list, sorted, and wrapped in a new ContactListAdapter; it is also stored
 * locally through DemoDBManager. The side bar, the search box and contact taps all read that
 * adapter or user_list, so they depend on a first load having set them. Tapping a contact fetches
 * and stores that user's details before opening the detail screen.
 */
package com.example.uhou.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.easeui.model.UserDetail;
import com.example.uhou.R;
import com.example.uhou.activity.AddFriendAcceptInfo;
import com.example.uhou.activity.AddFriendActivity;
import com.example.uhou.activity.ApplyCircleActivity;
import com.example.uhou.activity.ApplyFriendActivity;
import com.example.uhou.activity.BuildCircleActivity;
import com.example.uhou.bean.ContactList;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.helper.PinyinComparatorForContactList;
import com.example.uhou.parse.CharacterParser;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.StringUtils;
import com.example.uhou.utils.UiUtils;
import com.example.uhou.widget.ClearEditText;
import com.example.uhou.widget.SideBar;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ Description:    联系人界面
 */
public class ContactListFragment extends BaseFragment {

	private static final int REQUEST_CODE_FRIEND_APPLY = 1;
	private static final int REQUEST_CODE_FRIEND_DELETE = 2;

	/**
	 * Null until the first non-empty friend list arrives. It is replaced by a new instance on
	 * every successful load, so listeners read it only at the moment they run.
	 */
	private ContactListAdapter contactListAdapter = null;
	private ListView sortListView;
	private SideBar sideBar;
	private CharacterParser characterParser;
	private PinyinComparatorForContactList pinyinComparator;
	private ClearEditText mClearEditText;
	private View view;
	private Intent intent;
	private View head_view;
	private Intent data;
	private ContactList list;
	/**
	 * Full sorted list from the last load. filterData always searches this list, never the
	 * filtered list the adapter may be showing.
	 */
	private List<ContactList.ContactListInfo> user_list;
	private String[] dateName;
	private int index;
	private TextView add_friends_point;
	private TextView apply_circle_point;
	private View rlayout_apply_friend;
	private View rlayout_add_friend;
	private View rlayout_apply_circle;
	private View rlayout_add_circle;

	@ViewInject(R.id.show_contact_list_isnot)
	private TextView show_contact_list_isnot;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.fragment_contact, null);
		TextView tv_text_title = (TextView) view.findViewById(R.id.tv_text_title);
		rlayout_apply_circle = view.findViewById(R.id.rlayout_apply_circle);
		rlayout_apply_friend = view.findViewById(R.id.rlayout_apply_friend);
		rlayout_add_friend = view.findViewById(R.id.rlayout_add_friend);
		rlayout_add_circle = view.findViewById(R.id.rlayout_add_circle);
		mClearEditText   = (ClearEditText) view.findViewById(R.id.filter_edit);
		View iv_back = view.findViewById(R.id.iv_back);
		View iv_division = view.findViewById(R.id.iv_division);
		iv_back.setVisibility(View.GONE);
		iv_division.setVisibility(View.GONE);
		tv_text_title.setText("联系人");
		// initData runs before initView, but analysisJson uses sortListView and pinyinComparator,
		// which initView sets. The request's callback must therefore arrive only after this method
		// has returned.
		initData();
		initView();
		return view;
	}

	private void initData() {
		HttpUtils httpUtils = new HttpUtils();
		// Cache expiry 0 keeps xUtils from answering with an earlier cached response, so each call
		// really refetches the list.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, GlobalConstants.USERS_FRINDS_URL, new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject person = new JSONObject(result);
					// Only result 200 with a non-empty user_list rebuilds the list. A 200 with an
					// empty array just reveals the empty-list notice and keeps any adapter already
					// set. Any other code, or a JSON error, shows the failure toast.
					if (person.getInt("result") == 200) {
						if (person.getJSONArray("user_list").length() > 0) {
							analysisJson(result);
							// The same response is read a second time as UserDetail objects, so
							// each friend's profile is cached locally, separately from the display
							// list.
							JSONObject data_json = new JSONObject(result);
							Gson gson = new Gson();
							List<UserDetail> userDetails = gson.fromJson(new JsonParser().parse(data_json.get("user_list").toString()),
									new TypeToken<List<UserDetail>>() {}.getType());
							DemoDBManager.getInstance().saveUserDetails(userDetails, "");
						} else {
							show_contact_list_isnot.setVisibility(View.VISIBLE);
						}
					} else {
						UiUtils.toast(getActivity(), "更新好友列表失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UiUtils.toast(getActivity(), "更新好友列表失败");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * Returns true as soon as any network reported by the ConnectivityManager is CONNECTED. A
	 * missing service, a null or empty array, or no connected entry all give false.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		//更新好友列表
		initData();
		//设置搜索框文本为空字符串，并清除焦点
		mClearEditText.setText("");
		// Clearing the text fires the watcher with an empty string, so filterData gives the
		// adapter the full list again.
		mClearEditText.clearFocus();
	}

	private void analysisJson(String json) {
		Gson gson = new Gson();
		// Expects the whole response object, of which only user_list is kept. A missing list
		// becomes empty, so sorting and the adapter never see null.
		list = gson.fromJson(json,ContactList.class);
		user_list = list.user_list;
		if (user_list == null) {
			user_list = new ArrayList<>();
		}
		//根据字典顺序进行排序
		Collections.sort(user_list,pinyinComparator);
		// A fresh adapter per load drops any earlier filter result. Search text still in the box
		// is not reapplied until it changes.
		contactListAdapter = new ContactListAdapter(user_list);
		contactListAdapter.notifyDataSetChanged();
		sortListView.setAdapter(contactListAdapter);
	}

	private void initView() {
		sortListView = (ListView) view.findViewById(R.id.lv_contact);
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		add_friends_point = (TextView) view.findViewById(R.id.add_friends_point);
		apply_circle_point = (TextView) view.findViewById(R.id.apply_circle_point);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The sidebar letter is matched against upper-cased first letters; -1 means no
				// contact starts with it, so the list does not move. Before the first list
				// arrives there is nothing to move to.
				if (contactListAdapter == null) {
					return;
				}
				int position = contactListAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					// setSelection counts header views, so they are added to the adapter index.
					// For example, with one header and the first 'B' contact at 4, row 5 is
					// selected.
					sortListView.setSelection(sortListView.getHeaderViewsCount() + position);
				}
			}
		});
		// 汉字转换成拼音的类
		characterParser = CharacterParser.getInstance();
		// 根据a-z进行排序源数据
		pinyinComparator = new PinyinComparatorForContactList();
		// 设置每个好友条目的点击事件
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copied into a final local so the asynchronous callback can still use it after
				// this listener returns.
				final String hx_id = contactListAdapter.getItem(position).hx_uid;
				// An empty token is sent when none is stored. The URL template takes hx_uid first
				// and the token second.
				String token = PrefUtils.getString(getActivity(), "token", "");
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configCurrentHttpCacheExpiry(0);
				httpUtils.send(HttpRequest.HttpMethod.GET, String.format(GlobalConstants.GET_USER_DETAIL_BY_HX_UID, hx_id, token), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject data_json = new JSONObject(result);
							Gson gson = new Gson();
							UserDetail userDetail = gson.fromJson(new JsonParser().parse(data_json.get("user").toString()), UserDetail.class);
							//保存到本地
							DemoDBManager.getInstance().saveUserDetail(userDetail,"");
						} catch(Exception e){
							e.printStackTrace();
						}
						// The detail screen opens on any HTTP success, even if parsing or saving
						// the user failed; on HTTP failure, or once the screen is left, nothing opens.
						if (getActivity() == null) {
							return;
						}
						Intent intent = new Intent(getActivity(),AddFriendAcceptInfo.class);
						Bundle b = new Bundle();
						b.putString("hx_uid",hx_id);
						intent.putExtras(b);
						startActivity(intent);
						contactListAdapter.notifyDataSetChanged();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(msg);
					}
				});
			}
		});
		rlayout_add_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(),AddFriendActivity.class);
				getActivity().startActivity(intent);
			}
		});
		rlayout_apply_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the new-request dot on the apply-friend row as its screen opens;
				// showFriendApplyBubble makes it visible again.
				UiUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						add_friends_point.setVisibility(View.GONE);
					}
				});
				intent = new Intent(getActivity(),ApplyFriendActivity.class);
				getActivity().startActivity(intent);
			}
		});
		rlayout_add_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(),BuildCircleActivity.class);
				getActivity().startActivity(intent);
			}
		});
		rlayout_apply_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Same as the friend row: opening the circle request screen clears its
						// dot, and nothing in this class shows it again.
						apply_circle_point.setVisibility(View.GONE);
					}
				});
				intent = new Intent(getActivity(),ApplyCircleActivity.class);
				getActivity().startActivity(intent);
			}
		});
		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, including the programmatic clear in onResume.
				filterData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Caches one row's four views as that row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder{
		public TextView contactMotto;
		public TextView contactName;
		public ImageView headImg;
		public TextView contactCatalog;
	}
	/**
	 * @ Description: 适配器
	 */
	public class ContactListAdapter extends BaseAdapter {
		private  List<ContactList.ContactListInfo> userList;
		private BitmapUtils mBitmapUtils;
		private ViewHolder holder;

		public ContactListAdapter(List<ContactList.ContactListInfo> list) {
			this.userList = list;
			mBitmapUtils = new BitmapUtils(UiUtils.getContext());
			mBitmapUtils.configDefaultLoadingImage(R.drawable.icon_xiao2);
		}

		/**
		 * Keeps the given list by reference. With an empty filter, that is user_list itself.
		 */
		public void updateListView(List<ContactList.ContactListInfo> list){
			this.userList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public ContactList.ContactListInfo getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获取ListView的首字母
		 */
		public int getSectionForPosition(int position) {
			// Returns the raw first character of firstPinyin as a code, without upper-casing it.
			return userList.get(position).firstPinyin.charAt(0);
		}

		/**
		 * 根据分类的首字母获取其第一次出现的位置，没有则返回-1
		 */
		public int getPositionForSection(int section) {
			// Scans in sorted order, so the first match is the start of that letter's group.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = userList.get(i).firstPinyin;
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = View.inflate(getActivity(), R.layout.listitem_contact, null);
				holder = new ViewHolder();
				//个性签名
				holder.contactMotto = (TextView) convertView.findViewById(R.id.tv_msg);
				//昵称
				holder.contactName = (TextView) convertView.findViewById(R.id.tv_name);
				//头像
				holder.headImg = (ImageView) convertView.findViewById(R.id.iv_user);
				//分类
				holder.contactCatalog = (TextView) convertView.findViewById(R.id.catalog);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// A heading shows only on the first row of its letter group. For example, with B1 at 2
			// and B2 at 3, both map to 'B' and the lookup returns 2, so only row 2 gets the
			// catalog. The lookup upper-cases and this section does not, so an initial changed by
			// upper-casing never matches and gets no heading.
			int section = getSectionForPosition(position);
			if(position == getPositionForSection(section)){
				holder.contactCatalog.setVisibility(View.VISIBLE);
				//如果ListView当前位置==首字母的ListView位置
				holder.contactCatalog.setText(userList.get(position).firstPinyin);
			}else{
				holder.contactCatalog.setVisibility(View.GONE);
			}
			ContactList.ContactListInfo info = getItem(position);
			// The alias is shown instead of the nickname whenever it is set.
			if(StringUtils.isEmpty(info.alias)){
				holder.contactName.setText(info.nick_name);
			}else{
				holder.contactName.setText(info.alias);
			}
			holder.contactMotto.setText(info.motto);
			// Glide bound to this fragment stops loads with its lifecycle. The placeholder covers
			// a recycled row until the new photo arrives.
			Glide.with(ContactListFragment.this)
					.load(info.photo_url)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.uhou_default_avatar)
					.into(holder.headImg);
			return convertView;
		}
	}

	/**
	 * Nicknames in the list's own order; an empty list gives an empty array.
	 */
	public String[] contactNameStringArray(List<ContactList.ContactListInfo> user_list) {
		String[] temp = new String[user_list.size()];
		for(int i=0; i<user_list.size(); i++) {
			temp[i] = user_list.get(i).nick_name;
		}
		return temp;
	}

	//根据文本内容查找列表中的数据
	private void filterData(String filterStr) {
		List<ContactList.ContactListInfo> filterDataList = new ArrayList<ContactList.ContactListInfo>();
		if(TextUtils.isEmpty(filterStr)){
			// Empty text means no filtering, so the adapter gets the full list object.
			filterDataList = user_list;
		}else{
			filterDataList.clear();
			for(ContactList.ContactListInfo userModel : user_list){
				// Keeps a contact if the text appears anywhere in its nickname or starts the
				// parser's spelling of it. Both checks are case-sensitive; for example, 'b'
				// matches nickname 'abc' at position 1.
				if(userModel.nick_name.indexOf(filterStr) != -1 || characterParser.getSelling(userModel.nick_name).startsWith(filterStr)){
					filterDataList.add(userModel);
				}
			}
		}
		// Before the first load there is no adapter to update.
		if(contactListAdapter != null){
			contactListAdapter.updateListView(filterDataList);
		}
	}

	public void refresh() {
		// Sends the same request as onResume, so other screens can force a reload.
		initData();
	}

	public void showFriendApplyBubble(){
		// Shows the dot on the apply-friend row until that row is tapped.
		add_friends_point.setVisibility(View.VISIBLE);
	}
}
