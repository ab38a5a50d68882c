/*
 * Lets the user search for other users by what they type and open a result's detail page. Each
 * text change sends a GET to the search URL with the typed text encoded into it, and a reply whose
 * "result" is 200 is rendered and stored in the cache under that exact URL. Both cached and live
 * replies go through analysisJson, which replaces user_info and rebuilds the list adapter from it.
 * Because the row click listener indexes user_info directly, the list and the adapter must always
 * be set together. The title bar's left side closes the page and its right side opens
 * PhoneContacts.
 */
package com.example.uhou.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.easeui.widget.EaseTitleBar;
import com.example.uhou.R;
import com.example.uhou.adapter.AddFriendActivityAdapter;
import com.example.uhou.bean.ContactList;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.CacheUtils;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.UiUtils;
import com.example.uhou.widget.ClearEditText;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户查找页面
 */
public class AddFriendActivity extends BaseActivity {

	private ListView lv_add_friend;
	private ArrayList<ContactList.ContactListInfo> user_info;	// 用户信息
	private TextView tv_add_friend_prompt;
	private View inc_add_friend;
	EaseTitleBar titleBar;
	Context context;
	private ClearEditText search;// 手机号查询
	private String check_info_URL;
	private String myHXID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		context = this;
		initView();
		iniData();
		myHXID = PrefUtils.getString(UiUtils.getContext(), "hx_uid", "");
	}

	/**
	 * Reads the cache entry keyed by the check_info_URL field and, when it is non-empty, renders
	 * it through the same parser as live replies.
	 */
	private void iniData() {
		String cache = CacheUtils.getCache(check_info_URL, UiUtils.getContext());

		if (!TextUtils.isEmpty(cache)) {
			// 解析缓存数据
			analysisJson(cache);

		}

	}

	private void initView() {
		
		
		lv_add_friend = (ListView) findViewById(R.id.lv_add_friend);
		tv_add_friend_prompt = (TextView) findViewById(R.id.tv_add_friend_prompt);
		titleBar = (EaseTitleBar) findViewById(R.id.ll_details_title);
		search = (ClearEditText) findViewById(R.id.add_friend_edit);
		search.setHint("请输入手机号或油厚号");
		lv_add_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(UiUtils.getContext(),AddFriendAcceptInfo.class);
				Bundle bundle = new Bundle();
				// arg2 is the row position, which matches user_info because analysisJson builds
				// the adapter from that same list.
				bundle.putString("hx_uid", user_info.get(arg2).hx_uid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		search.addTextChangedListener(new TextWatcher() {
			// One HttpUtils instance serves every keystroke of this watcher.
			HttpUtils httpUtils = new HttpUtils();

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// count is the number of characters inserted by this single change, not the
				// field's total length; typing one digit gives count 1.
				if (count <= 11) {

					// This local shadows the field; Uri.encode escapes the text so characters such
					// as '+' or spaces survive in the query.
					final String check_info_URL = GlobalConstants.USERS_SEARCH_URL
							.replace("{user_info}", Uri.encode(s.toString()));

					httpUtils.send(HttpRequest.HttpMethod.GET,
							check_info_URL, new RequestCallBack<String>() {

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								JSONObject json = new JSONObject(result);
								// A missing or non-numeric "result" throws JSONException, which is
								// caught below, so nothing is shown or cached.
								int res = json.getInt("result");
								if (res == 200) {
									analysisJson(result);
									// Caching happens only after a successful parse, and each
									// distinct query URL gets its own entry.
									CacheUtils.setCache(check_info_URL,
											result, UiUtils.getContext());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						// On failure the list keeps showing the previous results.
						@Override
						public void onFailure(HttpException error,
								String msg) {

						}
					});

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		tv_add_friend_prompt.setVisibility(View.GONE);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightText("通讯录");
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,PhoneContacts.class));
				
			}
		});
	}

	/**
	 * Gson maps the whole reply onto ContactList. A reply without user_list is replaced by an
	 * empty list so the adapter and the click listener never see null. Each call creates a new
	 * adapter rather than updating the old one.
	 */
	private void analysisJson(String result) {
		Gson gson = new Gson();
		ContactList list = gson.fromJson(result,ContactList.class);
		user_info = list.user_list;
		if (user_info == null)
			user_info = new ArrayList<ContactList.ContactListInfo>();
		lv_add_friend.setAdapter(new AddFriendActivityAdapter(AddFriendActivity.this,user_info));

	}

}
