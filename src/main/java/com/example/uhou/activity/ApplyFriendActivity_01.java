/*
 * Shows incoming friend requests in a pull-to-refresh list, paged from the server with maxid/num
 * and seeded from a cached copy of the last reply. Every reply goes through analysisJson, which
 * appends to user_list and rebuilds the adapter from it. Accepting a row posts the agreement, then
 * addFriend fetches the applicant's details into the local database, and a CMD message carries the
 * current user's profile to the applicant. Long-pressing a row offers deletion of the request. The
 * result code set on exit is isAdded, so the caller learns whether a contact was saved.
 */
package com.example.uhou.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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

public class ApplyFriendActivity_01 extends BaseActivity implements ApplyFriendListItem.Callback {
	EaseTitleBar titleBar;
	private PullToRefreshListView add_friend_list;
	private TextView bt_accept;

	/**
	 * Paging cursor sent as maxid: "-1" asks for the first page, otherwise it is the applyId of
	 * the last loaded request.
	 */
	private String maxid = "-1";
	/**
	 * Page size, also parsed back in analysisJson to judge whether more pages may exist.
	 */
	private String num = "20";
	/**
	 * Every page loaded so far, in order; adapter rows and context-menu positions index into it.
	 */
	private ArrayList<ApplyFriendList.ApplyFriendListInfo> user_list = new ArrayList<ApplyFriendList.ApplyFriendListInfo>();
	private ApplyFriendListItem adapter;

	/**
	 * Set by click and read later by addFriend and the CMD message, so both use the most recently
	 * tapped row.
	 */
	private String to_hx_uid;

	private TextView backgroud_tittle;

	public static ApplyFriendActivity_01 instance;

	/**
	 * Becomes 1 once a contact was saved locally and is handed to setResult on every exit path.
	 */
	private int isAdded = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_friend);
		iniView();
	}

	private void iniView() {
		titleBar = (EaseTitleBar) findViewById(R.id.apply_friend_include);
		add_friend_list = (PullToRefreshListView) findViewById(R.id.lv_apply_friend);

		registerForContextMenu(add_friend_list.getRefreshableView());

		add_friend_list.setMode(PullToRefreshBase.Mode.BOTH);
		add_friend_list.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new ApplyFriendListItem(this, this);
		add_friend_list.setAdapter(adapter);

		add_friend_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("");
						// Pulling from the top restarts from page one; pulling from the bottom
						// continues after the last loaded applyId.
						if (refreshView.getCurrentMode().equals(
								PullToRefreshBase.Mode.PULL_FROM_START)) {
							maxid = "-1";
							user_list.clear();
							// 刷新操作
							iniData();
						} else {
							// 加载更多操作
							if (!user_list.isEmpty()) {
								maxid = ""
										+ user_list.get(user_list.size() - 1).applyId;
							}
							iniData();
						}
					}

				});
		backgroud_tittle = (TextView) findViewById(R.id.tv_add_friend_prompt);

		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(isAdded);
				finish();
			}
		});

		// The cached reply is shown at once, then the list is cleared so the fresh first page
		// replaces those entries instead of being appended after them.
		String cache = CacheUtils.getCache(
				GlobalConstants.USERS_APPLYFRIEND_URL, UiUtils.getContext());
		if (!TextUtils.isEmpty(cache)) {
			analysisJson(cache);
		}
		user_list.clear();
		iniData();
	}

	private void iniData() {

		final HttpUtils httpUtils = new HttpUtils();

		// An expiry of 0 keeps xUtils from answering from its own cache, so each pull reaches the
		// server.
		httpUtils.configCurrentHttpCacheExpiry(0);
		String url = GlobalConstants.USERS_APPLYFRIEND_URL + "&maxid=" + maxid
				+ "&num=" + num;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject person = new JSONObject(result);
					if (person.getInt("result") == 200) {

						if (!person.getJSONArray("user_list").equals("")) {
							analysisJson(result);
							// The cache key is the base URL without maxid, so whichever page
							// arrived last is what the next launch shows first.
							CacheUtils.setCache(
									GlobalConstants.USERS_APPLYFRIEND_URL,
									result, ApplyFriendActivity_01.this);
							backgroud_tittle.setVisibility(View.GONE);
						} else {
							backgroud_tittle.setVisibility(View.VISIBLE);

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Ends the spinner even when parsing failed or the result code wasn't 200.
				add_friend_list.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				add_friend_list.onRefreshComplete();

			}
		});

	}

	/**
	 * Appends one page to user_list and redraws the whole list from it.
	 */
	private void analysisJson(String result) {
		Gson gson = new Gson();
		ApplyFriendList list = gson.fromJson(result, ApplyFriendList.class);
		user_list.addAll(list.user_list);
		add_friend_list.onRefreshComplete();
		// A short page means the server has nothing further, e.g. 7 items against a num of 20
		// allows only pull-down, while a full 20 keeps pull-up loading enabled.
		if (list.user_list.size() < Integer.parseInt(num)) {
			add_friend_list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		} else {
			add_friend_list.setMode(PullToRefreshBase.Mode.BOTH);
		}
		adapter.clear();
		adapter.addList(user_list);
		adapter.notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.example.uhou.adapter.ApplyFriendListItem.Callback#click(android.view
	 * .View)
	 */
	@Override
	public void click(final View v) {

		// The row view's tag is read as the row index into user_list.
		final String uid = user_list.get((Integer) v.getTag()).uid + "";
		to_hx_uid = user_list.get((Integer) v.getTag()).hx_uid + "";
		// Substitutes the applicant's uid for the {friend_id} placeholder in the agree URL.
		String agreeFriendURL = GlobalConstants.USERS_AGREE_USERS_URL
				.replaceAll("\\{friend_id\\}", uid);
		bt_accept = (TextView) v.findViewById(R.id.bt_accept);

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("alias", "");
		// addFriend()'s callbacks hide this dialog after an accepted reply; any other outcome hides
		// it at once.
		showLoadingDialog(0, false);
		httpUtils.send(HttpRequest.HttpMethod.POST, agreeFriendURL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject object = new JSONObject(result);
							int back_code = object.getInt("result");
							// Only result 200 counts as accepted; any other code or an unparsable
							// body hides the dialog and leaves the row unchanged.
							if (back_code == 200) {
								// Saves the applicant as a local contact only once the server accepted.
								addFriend();
								Toast.makeText(UiUtils.getContext(), "添加好友成功",
										Toast.LENGTH_SHORT).show();
								bt_accept.setVisibility(View.GONE);
								// Records the acceptance on the row itself so a later refresh
								// keeps the button hidden.
								user_list.get((Integer) v.getTag()).relation = 1;

								// 发送 环信 cmd 命令
								String motto = PrefUtils
										.getString(UiUtils.getContext(),
												"motto", "");
								int uid = PrefUtils.getInt(UiUtils.getContext(),
										"uid", 0);
								int age = PrefUtils.getInt(UiUtils.getContext(),
										"age", 0);
								String nick_name = PrefUtils.getString(
										UiUtils.getContext(), "nick_name", "");
								String alias = PrefUtils
										.getString(UiUtils.getContext(),
												"nick_name", "");
								String photo_url = PrefUtils.getString(
										UiUtils.getContext(), "photo_url", "");
								String hx_uid = PrefUtils.getString(
										UiUtils.getContext(), "hx_uid", "");
								String gender = PrefUtils.getString(
										UiUtils.getContext(), "gender", "");
								String uhou_name = PrefUtils.getString(
										UiUtils.getContext(), "uhou_name", "");

								String action = "CMD_AgreeFriend_Apply";
								EMMessage cmdMsg = EMMessage
										.createSendMessage(EMMessage.Type.CMD);
								CmdMessageBody cmdBody = new CmdMessageBody(
										action);
								String toUsername = to_hx_uid;// 发送给某个人
								cmdMsg.setReceipt(toUsername);
								
								
								cmdMsg.setAttribute("motto",motto );
								cmdMsg.setAttribute("uid", String.valueOf(uid));
								cmdMsg.setAttribute("age",String.valueOf(age) );
								cmdMsg.setAttribute("relation", "1");
								cmdMsg.setAttribute("nick_name",nick_name );
								cmdMsg.setAttribute("alias",alias );
								cmdMsg.setAttribute("photo_url",photo_url );
								cmdMsg.setAttribute("hx_uid",hx_uid );
								cmdMsg.setAttribute("gender",gender );
								cmdMsg.setAttribute("uhou_name",uhou_name );
								
								
								cmdMsg.addBody(cmdBody);
								// The send outcome is ignored; the acceptance already succeeded on
								// the server.
								EMChatManager.getInstance().sendMessage(
										cmdMsg, new EMCallBack() {

											@Override
											public void onSuccess() {
											}

											@Override
											public void onProgress(int arg0,
													String arg1) {
											}

											@Override
											public void onError(int arg0,
													String arg1) {
											}
										});

							} else {
								hideLoadingDialog();
								Toast.makeText(UiUtils.getContext(), "添加好友失败",
										Toast.LENGTH_SHORT).show();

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
	// 请求用户详情
	public void addFriend() {
		// Loads the applicant's profile by to_hx_uid and token, derives an index letter, and saves
		// it to the local database.
		HttpUtils httpUtils = new HttpUtils();
		String token = PrefUtils.getString(this, "token", "");
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				String.format(GlobalConstants.GET_USER_DETAIL_BY_HX_UID,
						to_hx_uid, token), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject data = new JSONObject(result);
							UserDetail userDetail = new Gson().fromJson(
									new JsonParser().parse(data.get("user")
											.toString()), UserDetail.class);
							// The index letter is the uppercased first letter of the pinyin of the
							// nickname's first character, e.g. a nickname starting with 张 gives
							// "Z".
							userDetail.firstPinyin = HanziToPinyin
									.getInstance().get(
											userDetail.nick_name.substring(0, 1))
									.get(0).target.substring(0, 1)
									.toUpperCase();
							char header = userDetail.firstPinyin.toLowerCase()
									.charAt(0);
							// A letter outside a–z, such as a leading digit, is filed under "#".
							if (header < 'a' || header > 'z') {
								userDetail.firstPinyin = "#";
							}
							DemoDBManager.getInstance().saveUserDetail(
									userDetail, "");
							// Reached only when parsing and saving succeeded; any exception skips
							// it, so isAdded stays unchanged.
							isAdded = 1;
						} catch (Exception e) {
							e.printStackTrace();

						}
						// Runs after both success and a caught exception, closing the dialog
						// opened in click.
						hideLoadingDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						EMLog.e("tag", msg);
						hideLoadingDialog();
					}
				});

	}
	/**
	 * Rebuilds the adapter from user_list without touching the network, used after a local
	 * removal.
	 */
	public void refresh(){
		adapter.clear();
		adapter.addList(user_list);
		adapter.notifyDataSetChanged();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back reports isAdded as the title bar's back button does, so the caller sees the same
		// result either way.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			setResult(isAdded);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		 getMenuInflater().inflate(R.menu.delete_friend_apply, menu);
		 
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	
			
			if(item.getItemId()==R.id.delete_friend_apply){
                AdapterView.AdapterContextMenuInfo	menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
				// The menu position minus one is used as the index into user_list.
				final int index = menuInfo.position - 1;
				HttpUtils httpUtils =new HttpUtils();
				String token = PrefUtils.getString(this, "token", "");
				RequestParams param =new RequestParams();
				param.addBodyParameter("friend_id",String.valueOf(user_list.get(index).uid));
				httpUtils.configCurrentHttpCacheExpiry(0);
				httpUtils.send(HttpRequest.HttpMethod.POST,
						String.format(GlobalConstants.DELETE_APPLY_FRIEND,
								token),param,new RequestCallBack<String>(){
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								try {
									JSONObject data = new JSONObject(result);
									// The row is removed whenever the reply body parses as JSON; a
									// failed request only logs the message.
									user_list.remove(index);
									refresh();
								} catch (Exception e) {
									e.printStackTrace();

								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								EMLog.e("tag", msg);
							}
						});
				return true;
			}
			
		
		return super.onContextItemSelected(item);
	}
}
