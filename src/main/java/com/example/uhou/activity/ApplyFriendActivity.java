/*
 * Shows incoming friend requests a page at a time with pull-to-refresh, and lets the user accept
 * one. Accepting posts to the server and then runs two steps. addFriend fetches the new friend's
 * details and saves them to the local contact database, and a command message sends the user's own
 * profile to the requester. Loading follows the same path as the circle list: cached reply first,
 * then iniData, with analysisJson appending to user_list and rebuilding the adapter. isAdded turns
 * 1 after a contact is saved and goes back to the caller as the result code on leaving, by
 * title-bar back or the back key.
 */
package com.example.uhou.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.model.UserDetail;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.example.uhou.R;
import com.example.uhou.adapter.ApplyFriendListItem;
import com.example.uhou.bean.ApplyFriendList;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.helper.ui.refresh.library.PullToRefreshBase;
import com.example.uhou.helper.ui.refresh.library.PullToRefreshListView;
import com.example.uhou.utils.CacheUtils;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.UiUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyFriendActivity extends BaseActivity implements ApplyFriendListItem.Callback{
	//	申请加好友消息
	private PullToRefreshListView add_friend_list;
	private ApplyFriendListItem adapter;
	/**
	 * Holds every loaded page in order; the adapter is refilled from it, and the row view's tag
	 * indexes into it.
	 */
	private ArrayList<ApplyFriendList.ApplyFriendListInfo> user_list= new ArrayList<ApplyFriendList.ApplyFriendListInfo>();
	/**
	 * Set by click and read later by addFriend and as the command message's receiver, so click
	 * must run before either of them.
	 */
	private String to_hx_uid;
	private TextView backgroud_tittle;
	EaseTitleBar titleBar;
	
	/*
	 * 记录是否有申请者被同意
	 */
	private int isAdded = 0;
	
	public static ApplyFriendActivity instance;
	
	/*
	 * 下拉刷新maxid
	 */
	private String maxid="-1";
	//返回20条数据
	private String num="20";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_friend);
		iniView();
	}

	private void iniView(){
		//自定义标题栏
		titleBar=(EaseTitleBar) findViewById(R.id.apply_friend_include);
		//初始化下拉刷新
		add_friend_list = (PullToRefreshListView) findViewById(R.id.lv_apply_friend);
		// BOTH allows pull-down to reload and pull-up to load more; analysisJson narrows it after
		// a short page.
		add_friend_list.setMode(PullToRefreshBase.Mode.BOTH);
		add_friend_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ApplyFriendListItem(this, this);
		add_friend_list.setAdapter(adapter);
		add_friend_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				// Pulling from the top resets paging and empties the list so the reply replaces
				// the content.
				if (refreshView.getCurrentMode().equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
					maxid = "-1";
					user_list.clear();
					iniData();
				} else {
					if (!user_list.isEmpty()) {
						// Loading more starts after the last loaded entry; if its applyId is 31,
						// the next URL carries maxid=31.
						maxid = user_list.get(user_list.size() - 1).applyId + "";
					}
					iniData();
				}
			}
		});
		

		// Prompt text that iniData shows or hides depending on the reply.
		backgroud_tittle = (TextView) findViewById(R.id.tv_add_friend_prompt);
		/*
		 * 点击后退按钮返回上一页
		 */
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//返回是否有好友添加的结果并销毁此Activity
				setResult(isAdded);
				// setResult runs just before this, so the caller receives isAdded as the result
				// code: 1 once a contact was saved, else 0.
				finish();
			}
		});
		/*
         * 获得缓存数据
         */
		String cache = CacheUtils.getCache(GlobalConstants.USERS_APPLYFRIEND_URL, UiUtils.getContext());
		// The key is the base URL without paging parameters, so it holds whichever page was stored
		// last.
		if (!TextUtils.isEmpty(cache)) {		
			//解析数据
			analysisJson(cache);
		};
		// Cleared after the cached entries reach the adapter, so the fresh reply replaces them
		// rather than being added to them.
		user_list.clear();
		//刷新数据
		iniData();
	}
	
	/*
	 * 请求申请列表数据
	 */
	private void iniData(){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);				
		// Parameters are appended with "&", so the base URL must already contain a query string.
		String url = GlobalConstants.USERS_APPLYFRIEND_URL+"&maxid="+maxid+"&num="+num; 
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;			
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("result");
					if (code ==200){
						if (!json.getJSONArray("user_list").equals("")) {
							analysisJson(result);
							// Every successful page, not only the first, overwrites this single
							// cache entry.
							CacheUtils.setCache(GlobalConstants.USERS_APPLYFRIEND_URL, result, ApplyFriendActivity.this);
							backgroud_tittle.setVisibility(View.GONE);
						}else {
							backgroud_tittle.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after any parsed 200 reply and after a JSON error, so the refresh indicator
				// always stops.
				add_friend_list.onRefreshComplete();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {

				add_friend_list.onRefreshComplete();

			}

		});
	};
	
	
	private void analysisJson(String result){
		Gson gson = new Gson();
		ApplyFriendList list = gson.fromJson(result, ApplyFriendList.class);
		user_list.addAll(list.user_list);
		add_friend_list.onRefreshComplete();
		// With num "20", a reply of 13 entries leaves only pull-down, while a full page of 20
		// keeps pull-up available.
		if (list.user_list.size() < Integer.parseInt(num)) {
			add_friend_list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		} else {
			add_friend_list.setMode(PullToRefreshBase.Mode.BOTH);
		}
		adapter.clear();
		adapter.addList(user_list);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Held in a field so the request callback can hide the accept button of the row tapped most
	 * recently.
	 */
	private TextView bt_accept;
	
	@Override
	public void click(final View v) {
		String uid = ""+user_list.get((Integer) v.getTag()).uid;
		to_hx_uid = ""+user_list.get((Integer) v.getTag()).hx_uid;
		// The braces are escaped because replaceAll takes a regex; uid 42 turns "{friend_id}" into
		// "42".
		String agreeFriendURL =GlobalConstants.USERS_AGREE_USERS_URL.replaceAll("\\{friend_id\\}", uid);
		bt_accept = (TextView) v.findViewById(R.id.bt_accept);
		HttpUtils httpUtils = new HttpUtils();
		
		RequestParams params = new RequestParams();	
		params.addBodyParameter("alias", "");
		// The dialog is closed in addFriend's callbacks when the accept succeeds, and by the
		// failure branches here otherwise.
		showLoadingDialog(0, false);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, agreeFriendURL, params,
				new RequestCallBack<String>() {
 
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("result");
							if (code ==200){
								// Started before the command message is sent; its own callbacks
								// close the loading dialog.
								addFriend();
								Toast.makeText(UiUtils.getContext(), "添加好友成功", Toast.LENGTH_SHORT).show();
								bt_accept.setVisibility(View.GONE);
								user_list.get((Integer) v.getTag()).relation=1;
								String motto=PrefUtils.getString(UiUtils.getContext(), "motto", "");
								int uid = PrefUtils.getInt(UiUtils.getContext(), "uid", 0);
								final int age = PrefUtils.getInt(UiUtils.getContext(), "age", 0);
								String nick_name=PrefUtils.getString(UiUtils.getContext(), "nick_name", "");
								// The alias reuses the same "nick_name" preference as nick_name.
								String alias = PrefUtils.getString(UiUtils.getContext(), "nick_name", "");//设置别名
								String photo_url=PrefUtils.getString(UiUtils.getContext(), "photo_url", "");
								String hx_uid = PrefUtils.getString(UiUtils.getContext(), "hx_uid", "");
								String gender = PrefUtils.getString(UiUtils.getContext(), "gender", "");
								String uhou_name = PrefUtils.getString(UiUtils.getContext(), "uhou_name", "");
								
								//通过透传消息告知被添加的好友自己已同意其添加好友请求
								String action = "CMD_AgreeFriend_Apply";//action可以自定义
								// A command message carries the action name, with the accepting
								// user's own profile as string attributes for the requester's
								// side.
								EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
								CmdMessageBody cmdBody = new CmdMessageBody(action);
								String toUsername = to_hx_uid;//发送给某个人
								// The receiver is the requester's hx_uid stored in click.
								cmdMsg.setReceipt(toUsername);
								//向扩展属性中添加同意人自己的信息
								cmdMsg.setAttribute("motto", motto);
								cmdMsg.setAttribute("uid", String.valueOf(uid));
								cmdMsg.setAttribute("age", String.valueOf(age));
								cmdMsg.setAttribute("relation", "1");
								cmdMsg.setAttribute("nick_name", nick_name);
								cmdMsg.setAttribute("alias", alias);
								cmdMsg.setAttribute("photo_url", photo_url);
								cmdMsg.setAttribute("hx_uid", hx_uid);
								cmdMsg.setAttribute("gender", gender);
								cmdMsg.setAttribute("uhou_name", uhou_name);
								cmdMsg.addBody(cmdBody);
								// 发送自定义命令消息
								EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

									// The send result is not acted on in either callback.
									@Override
									public void onSuccess() {
										
								        
									}

									@Override
									public void onError(int arg0, String arg1) {

										
									}

									@Override
									public void onProgress(int arg0, String arg1) {
										
									}
								});
							} else {
								//返回错误则提示失败
								hideLoadingDialog();
								// The dialog is hidden here because addFriend, which would
								// otherwise close it, never runs on this branch.
								Toast.makeText(UiUtils.getContext(), "添加好友失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							hideLoadingDialog();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						hideLoadingDialog();
					}

				});
	}

	/**
	 * Looks up the new friend by to_hx_uid, derives an index letter from the nickname, and saves
	 * the contact. Any exception, such as an empty nickname, skips the save and leaves isAdded
	 * unchanged.
	 */
	public void addFriend() {
		HttpUtils httpUtils = new HttpUtils();		
		String token = PrefUtils.getString(this, "token", "");
		
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET,String.format(GlobalConstants.GET_USER_DETAIL_BY_HX_UID, to_hx_uid, token),
		new RequestCallBack<String>() {
		
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					Gson gson = new Gson();
					JsonParser parser = new JsonParser();
					JsonElement el = parser.parse(json.get("user").toString());
					UserDetail user = gson.fromJson(el, UserDetail.class);
					//多加了一个首字母
					user.firstPinyin = HanziToPinyin.getInstance().get(user.nick_name.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase();
					char header = user.firstPinyin.toLowerCase().charAt(0);
					// Anything outside a-z after lower-casing, such as a digit, is filed under
					// "#".
					if(header < 'a' || header > 'z') {
						user.firstPinyin = "#";
					}
					//保存用户到本地联系人
					DemoDBManager.getInstance().saveUserDetail(user,"");			
					// Set only after the save succeeds, so the result code reports a contact that
					// was actually stored.
					isAdded = 1;
				} catch (Exception e) {
					e.printStackTrace();
				} 
				//对话框用完后需手动关闭
				hideLoadingDialog();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				EMLog.e("tag", msg);
				//对话框用完后需手动关闭
				hideLoadingDialog();
			}
		});
	}
	public void refresh() {
		
	}
	/*
	 * 当用户直接点击后退键时也要返回好友添加结果
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns the same result as the title-bar back button; other keys
		// go to the superclass.
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(isAdded);
			finish();
			handled = true;
		}else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
