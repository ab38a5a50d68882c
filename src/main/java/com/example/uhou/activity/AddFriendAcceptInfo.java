/*
 * Shows another person's profile, fetched from the server by either their hx id or their numeric
 * uid, and lets the viewer add, message, rename, report or delete that person. onCreate builds the
 * request URL, initView binds the widgets and shows any avatar already stored in the local
 * database, and then a GET request runs. Its JSON reply is parsed into the shared user field,
 * which setView uses to choose buttons and setData uses to fill text, album thumbnails and click
 * handlers. Every later handler and dialog reads user, URL and token. The click handlers wired in
 * initView read user, which is set only once that reply has been parsed.
 */
package com.example.uhou.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.easeui.model.UserDetail;
import com.easemob.easeui.utils.GlideBlurTransform;
import com.easemob.easeui.utils.GlideCircleTransform;
import com.example.uhou.R;
import com.example.uhou.bean.HXUserInfo;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.fragment.ContactListFragment_01;
import com.example.uhou.popupwindow.ContactInfoTopRightPopuWindow;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.StringUtils;
import com.example.uhou.utils.UiUtils;
import com.example.uhou.widget.UpdateNickNameDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendAcceptInfo extends BaseActivity{

	private ImageView back_add_friend;
	private ImageView head_img;
	private ImageView backgroud_head_img;
	private TextView name;
	private TextView age;
	private ImageView sex;
	private TextView motto;
	private ImageView img_contact_info_menu;

	private Button add_friend_bt;
	private Button button_send;
	private RelativeLayout uhou_name_remark;
	private TextView show_alias_name;
	private RelativeLayout uhou_group_name_remark;
	private TextView show_group_name;
	private TextView uhou_number;
	private RelativeLayout rl_more;
	private RelativeLayout rl_album;

	/**
	 * Profile of the person being viewed. It stays null until parseJson runs, and the alias dialog
	 * later changes its alias in place.
	 */
	private HXUserInfo.User user;
	private LinearLayout ll_album;

	/**
	 * Used only when hx_uid is empty. It then becomes the path segment of the profile URL and is
	 * compared with the viewer's own uid in setView.
	 */
	private String uid;//用户id（好友添加好友）
	private String hx_uid;//环信id
	private String token;//密钥
	/**
	 * Base address shared by the profile, feedback, delete, alias and add requests. Each request
	 * appends its own path and the token query parameter.
	 */
	private String URL;
	private String myUrl;
	/**
	 * Re-created on every tap of the menu icon. The item listener reads this field so that it can
	 * dismiss the popup it belongs to.
	 */
	ContactInfoTopRightPopuWindow popWinShare;
	/**
	 * Both extras come from the launching intent, which must carry a bundle, because getExtras is
	 * dereferenced without a check. initView has to run before iniData, since the response
	 * handlers write into the views that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_accept_contact_info);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		hx_uid = bundle.getString("hx_uid");
		uid = bundle.getString("uid");
		// An empty string is used when no token has been saved, and it is then sent as an empty
		// token parameter.
		token = PrefUtils.getString(this, "token", "");
		URL = "https://www.host.example";
		// The hx id takes priority. For example, with hx_uid "abc" the path is /users/hx/abc, and
		// the numeric uid path is used only when hx_uid is null or empty.
		if (StringUtils.isEmpty(hx_uid)) {
			myUrl = URL+"/users/uid/"+uid+"?token="+token;
		}else{
			myUrl = URL+"/users/hx/"+hx_uid+"?token="+token;
		}
		initView();

		iniData();
	}

	private void iniData() {
		getDataFromServer();
	}

	/**
	 * Runs asynchronously. On success the body goes to parseJson; on failure only a toast with the
	 * library's message is shown, and the screen keeps whatever initView displayed.
	 */
	private void getDataFromServer() {
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 makes each visit fetch fresh data, so relation and alias changes
		// made elsewhere show up here.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, myUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				parseJson(result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(UiUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Gson maps the whole body onto HXUserInfo and only its user member is kept. setView must run
	 * before setData, because both depend on the user field assigned here.
	 */
	private void parseJson(String result) {
		Gson gson = new Gson();
		HXUserInfo userInfo = gson.fromJson(result, HXUserInfo.class);

		user = userInfo.user;
		setView();
		setData();

	}

	/**
	 * Visibility depends on two facts: whether the profile is the viewer's own or one of the fixed
	 * ids below, and the relation value the server returned. Relation 0 shows only the add button,
	 * and relation 1 shows send, the alias row and the menu. Any other relation value leaves the
	 * layout's default visibility untouched.
	 */
	private void setView() {
		String my_hx_uid = PrefUtils.getString(UiUtils.getContext(), "hx_uid", "");
		int my_uid = PrefUtils.getInt(UiUtils.getContext(), "uid", 0);

		if(StringUtils.isEmpty(hx_uid)){//环信id为空
			// The stored uid is an int, so it is turned into a string before the comparison. The
			// literal "8" is handled exactly like the viewer's own uid, with every action hidden.
			if(uid.equals(my_uid+"")||uid.equals("8")){//uid为官方账号或者为自己
				add_friend_bt.setVisibility(View.GONE);
				button_send.setVisibility(View.GONE);
				uhou_name_remark.setVisibility(View.GONE);//备注名不可见
				img_contact_info_menu.setVisibility(View.INVISIBLE);//菜单不可见
			}else{//非官方账号和自己
				if(user.relation==0){//不是好友
					add_friend_bt.setVisibility(View.VISIBLE);
					button_send.setVisibility(View.GONE);
					uhou_name_remark.setVisibility(View.GONE);//备注名不可见
					img_contact_info_menu.setVisibility(View.INVISIBLE);//菜单不可见
				}else if(user.relation==1){//是好友
					add_friend_bt.setVisibility(View.GONE);
					button_send.setVisibility(View.VISIBLE);
					uhou_name_remark.setVisibility(View.VISIBLE);//备注名可见
					img_contact_info_menu.setVisibility(View.VISIBLE);//菜单可见
				}
			}
		}else{//环信id不空
			// Same rule as the uid branch, but keyed on hx ids. The viewer's own hx id comes from
			// preferences, and the fixed literal id gets the same treatment as the viewer's own
			// profile.
			if(hx_uid.equals(my_hx_uid)||hx_uid.equals("fbfefb1d6684161e22deb3199c2f2f5e")){//环信id为自己或官方账号
				add_friend_bt.setVisibility(View.GONE);
				button_send.setVisibility(View.GONE);
				uhou_name_remark.setVisibility(View.GONE);//备注名不可见
				img_contact_info_menu.setVisibility(View.INVISIBLE);//菜单不可见
			}else{//非官方账号和自己
				if(user.relation==0){//不是好友
					add_friend_bt.setVisibility(View.VISIBLE);
					button_send.setVisibility(View.GONE);
					uhou_name_remark.setVisibility(View.GONE);//备注名不可见
					img_contact_info_menu.setVisibility(View.INVISIBLE);//菜单不可见
				}else if(user.relation==1){//是好友
					add_friend_bt.setVisibility(View.GONE);
					button_send.setVisibility(View.VISIBLE);
					uhou_name_remark.setVisibility(View.VISIBLE);//备注名可见
					img_contact_info_menu.setVisibility(View.VISIBLE);//菜单可见
				}
			}
		}
	}

	/**
	 * Fills the profile text and avatar, then wires the action buttons. These listeners are
	 * installed even on hidden buttons, so visibility alone decides what the viewer can trigger.
	 * It finishes by adding at most three album thumbnails.
	 */
	private void setData() {
		setBackgroungBitmap(user.photo_url);
		show_alias_name.setText(user.alias);
		name.setText(user.alias);

		// Any gender value other than "m", including an empty one, gets the pink icon. A null
		// gender would throw here.
		if (user.gender.equals("m")) {
			sex.setImageResource(R.drawable.icon_m);
		}else{
			sex.setImageResource(R.drawable.woman_pink);
		}
		motto.setText(user.motto);
		uhou_number.setText(user.uhou_name);

		// The server's age field goes through timeCycle, which turns it into a count of years
		// before "岁" is appended.
		age.setText(timeCycle(user.age)+"岁");

		add_friend_bt.setOnClickListener(new View.OnClickListener() {//添加好友

			@Override
			public void onClick(View v) {
				// Uses the numeric uid from the server reply, not the uid extra, so the add
				// request works even when the screen was opened by hx id.
				amendRemarkShotWindow(user.uid);//发送通关密语窗口
			}
		});

		button_send.setOnClickListener(new View.OnClickListener() {//发送消息

			@Override
			public void onClick(View v) {
				Intent intents = new Intent(UiUtils.getContext(), ChatActivity.class);
				// The chat screen is keyed by hx id, so a profile with an empty hx_uid in the
				// reply opens a chat with no peer.
				intents.putExtra("userId", user.hx_uid);
				startActivity(intents);
			}
		});


		uhou_name_remark.setOnClickListener(new View.OnClickListener() {//备注名

			@Override
			public void onClick(View v) {
				//修改别名
				modifyAliasName();
			}
		});


		img_contact_info_menu.setOnClickListener(new View.OnClickListener() {//菜单

			@Override
			public void onClick(View v) {
				// The popup is sized at 100 by 90 dp. Its single listener routes by view id, and
				// it dismisses the popup before opening the report or delete confirmation.
				popWinShare = new ContactInfoTopRightPopuWindow(AddFriendAcceptInfo.this,
						new View.OnClickListener() {

							public void onClick(View v) {

								switch (v.getId()) {
									case R.id.layout_report:
										popWinShare.dismiss();
										showMenuShotWindowRopert();
										break;
									case R.id.layout_delete:
										popWinShare.dismiss();
										showMenuShotWindowDelete();
										break;
									default:
										break;
								}
							}
						},
						UiUtils.dip2px(100),UiUtils.dip2px(90));

				// Closes the popup when its content loses focus, which gives it a
				// tap-outside-to-close behaviour.
				popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus){
							popWinShare.dismiss();
						}
					}
				});

				// Focus must be set before showing, so that the focus listener above can fire. The
				// -130 and 20 offsets are raw pixels, not dp, so the popup's position shifts with
				// screen density.
				popWinShare.setFocusable(true);
				//设置popupwindow出现的地方
				popWinShare.showAsDropDown(img_contact_info_menu,
						-130,// 水平偏移
						20);// 垂直偏移
				popWinShare.update();

			}
		});
		// Caps the preview row at three images. Five images give len 3, two give 2, and a null
		// array gives 0. userSpace itself is dereferenced, so the reply must contain it.
		int len = 3;
		if (user.userSpace.image != null) {
			if (user.userSpace.image.length<3) {
				len = user.userSpace.image.length;

			}
		}else{
			len =0;
		}
		int margin = UiUtils.dip2px(8);
		int imageSize = UiUtils.dip2px(44);

		// Each thumbnail is a square 44 dp view with 8 dp side margins. The views are appended to
		// ll_album, so any repeat call to setData would add more thumbnails.
		for (int i = 0; i < len; i++) {
			ImageView iv_img = new ImageView(this);
			ImageLoader.getInstance().displayImage(user.userSpace.image[i], iv_img);
			iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
			layoutParams.setMargins(margin, 0, margin, 0);
			ll_album.addView(iv_img, layoutParams);
		}
	}
	/**
	 * Binds the widgets and installs the handlers that need no server data to be attached. It also
	 * shows a cached avatar early. Those handlers read the user field when tapped, so they depend
	 * on the profile request having finished.
	 */
	private void initView() {
		back_add_friend = (ImageView) findViewById(R.id.im_back_contactlist_add);
		head_img = (ImageView) findViewById(R.id.iv_head_add);
		backgroud_head_img = (ImageView) findViewById(R.id.blur_add);
		name = (TextView) findViewById(R.id.textView1_add);
		age = (TextView) findViewById(R.id.textView2_add);
		sex = (ImageView) findViewById(R.id.imageView2_add);
		motto = (TextView) findViewById(R.id.contact_autograph_add);
		img_contact_info_menu = (ImageView) findViewById(R.id.img_contact_info_menu);

		add_friend_bt = (Button) findViewById(R.id.button_add);
		button_send = (Button) findViewById(R.id.button_send);

		uhou_name_remark = (RelativeLayout) findViewById(R.id.uhou_name_remark);//备注名
		show_alias_name = (TextView) findViewById(R.id.show_alias_name);//备注名
		uhou_group_name_remark = (RelativeLayout) findViewById(R.id.uhou_group_name_remark);//群组备注名
		show_group_name = (TextView) findViewById(R.id.show_group_name);//群组备注名

		uhou_number = (TextView) findViewById(R.id.uhou_number_value_add);
		rl_more = (RelativeLayout) findViewById(R.id.rl_more);
		rl_album = (RelativeLayout) findViewById(R.id.rl_album);
		ll_album = (LinearLayout) findViewById(R.id.ll_album);



		head_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A missing photo URL becomes an empty string, so the image viewer still receives
				// a one-element list, opened at index 0.
				String bigPhotoUrl = user.photo_url == null ?"":user.photo_url;
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(bigPhotoUrl);
				imageBrower(0,urls);
			}
		});

		// Passes district and school as plain bundle strings. Null values are placed in the bundle
		// as they are.
		rl_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddFriendAcceptInfo.this, FriendAcceptInfoMoreActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("district", user.district);//用户地区
				bundle.putString("school", user.school);//用户学校
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		rl_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddFriendAcceptInfo.this, AlbumActivity.class);
				intent.putExtra("type", 1);
				Bundle map = new Bundle();
				map.putString("des", user.userSpace.content);
				// The full image array goes to the album screen, unlike the preview row, which
				// shows at most three.
				map.putStringArray("imgs", user.userSpace.image);
				intent.putExtra("map", map);
				startActivity(intent);
			}
		});

		back_add_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddFriendAcceptInfo.this.finish();
			}
		});

		//从本地数据库获取到的用户
		UserDetail user = DemoDBManager.getInstance().getUserById(hx_uid);
		// This local UserDetail hides the user field inside initView. When the local database
		// knows the hx id, its photo is shown at once and replaced later when setData runs with
		// the server's photo_url.
		if (user!=null) {
			setBackgroungBitmap(user.photo_url);
		}
	}

	/**
	 * Returns the current calendar year minus the server value divided by 10000. Integer division
	 * drops the last four digits, so a value of 12340506 has 1234 subtracted from the current
	 * year.
	 */
	@SuppressLint("SimpleDateFormat")
	private int timeCycle(int age) {
		long currentTime = System.currentTimeMillis();  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");    
        Date nowTime = new Date(currentTime);  
        String ss = sdf.format(nowTime);
        int iTiem = Integer.parseInt(ss);
		return iTiem-(age/10000);
	}

	/**
	 * Shared by the report and delete dialogs. Each dialog overwrites it with the label from its
	 * own inflated layout.
	 */
	private TextView report_or_delete;
	///////////////举报用户//////////////////
	final void showMenuShotWindowRopert() {
		// Builds a confirmation dialog from the same layout that the delete flow uses, with only
		// the label text changed. Confirming posts a report and closes the dialog right away,
		// without waiting for the reply.
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		View dialogView = UiUtils.inflateView(R.layout.comtact_delete_friend_dialog);

		builder.setView(dialogView);
		final android.app.AlertDialog mAlertDialog = builder.create();

		// Sets the view again with zero spacing so that the custom layout fills the dialog without
		// the default padding.
		mAlertDialog.setView(dialogView, 0, 0, 0, 0);
		mAlertDialog.show();
		report_or_delete = (TextView) dialogView.findViewById(R.id.tv_reprot_or_delete);
		TextView is_not = (TextView) dialogView.findViewById(R.id.tv_is_not);
		TextView is_sure = (TextView) dialogView.findViewById(R.id.tv_is_sure);
		report_or_delete.setText("是否举报好友");
		is_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				//举报好友
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				// The report body is "举报:" followed by the numeric uid, a comma and the name
				// currently shown. It therefore carries the alias if one was changed in this
				// session.
				params.addBodyParameter("text", "举报:"+user.uid+","+name.getText());
				httpUtils.send(HttpRequest.HttpMethod.POST,URL+"/feedback/?token="+token, params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String reString = responseInfo.result;
						try {
							JSONObject object = new JSONObject(reString);
							// Only a JSON field result equal to 200 counts as success, and success
							// closes the whole profile screen. A body that is not JSON only prints
							// a stack trace.
							if (object.getInt("result") == 200) {
								Toast.makeText(UiUtils.getContext(), "举报好友成功", Toast.LENGTH_SHORT).show();
								finish();
							}else{
								Toast.makeText(UiUtils.getContext(), "举报好友失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(UiUtils.getContext(), "举报好友失败", Toast.LENGTH_SHORT).show();


					}
				});






				// Runs as soon as the request is queued, before any reply arrives, so the result
				// toast appears after the dialog is gone.
				mAlertDialog.dismiss();
			}
		});
		is_not.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});

	}
	///////////////删除用户////////////////
	final void showMenuShotWindowDelete() {
		// Same dialog as the report flow. Confirming posts to the delete endpoint for the numeric
		// uid.
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		View dialogView = UiUtils.inflateView(R.layout.comtact_delete_friend_dialog);

		builder.setView(dialogView);
		final android.app.AlertDialog mAlertDialog = builder.create();

		mAlertDialog.setView(dialogView, 0, 0, 0, 0);
		mAlertDialog.show();
		report_or_delete = (TextView) dialogView.findViewById(R.id.tv_reprot_or_delete);
		TextView is_not = (TextView) dialogView.findViewById(R.id.tv_is_not);
		TextView is_sure = (TextView) dialogView.findViewById(R.id.tv_is_sure);
		report_or_delete.setText("是否删除好友");
		is_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				//删除好友
				HttpUtils httpUtils = new HttpUtils();
				// This request has no body parameters. The target and the token are carried
				// entirely in the URL.
				httpUtils.send(HttpRequest.HttpMethod.POST,URL+"/users/delete/users/"+user.uid+"?token="+token, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String reString = responseInfo.result;
						try {
							JSONObject object = new JSONObject(reString);
							if (object.getInt("result") == 200) {
								Toast.makeText(UiUtils.getContext(), "删除好友成功", Toast.LENGTH_SHORT).show();
								// After the server confirms, the friend is also removed from the
								// local database by hx id, so the contact list no longer shows
								// them.
								DemoDBManager.getInstance().deleteFriend(user.hx_uid);
								// Hands the list screen the refresh result code before finishing,
								// so the caller can reload its contacts.
								setResult(ContactListFragment_01.RESULT_CODE_REFRESH_LIST_TRUE);
								finish();
							}else{
								Toast.makeText(UiUtils.getContext(), "删除好友失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {}
				});






				mAlertDialog.dismiss();
			}


		});
		is_not.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});

	}

	/**
	 * Kept in a field because the click listener and the text watcher both call findViewById and
	 * dismiss on the dialog they belong to.
	 */
	UpdateNickNameDialog updateAliasDialog;
	/**
	 * Opens an alias editor preloaded with the current alias and limited to 30 characters. A
	 * non-blank entry is posted to the server. Only a reply with result 200 updates both text
	 * views, the user field and the local database.
	 */
	private void modifyAliasName() {
			updateAliasDialog = new UpdateNickNameDialog(root.getContext(), R.style.FullHeightDialog, "设置好友的备注名称",
				"备注",user.alias, new UpdateNickNameDialog.DialogClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
						case R.id.btn_cancel:
							updateAliasDialog.dismiss();
							break;
						case R.id.btn_confim:
							final RequestParams params2 = new RequestParams();
							EditText et = (EditText) updateAliasDialog.findViewById(R.id.current_nick_name);
							final String newAliasName = et.getText().toString().trim();
							// The input is trimmed first, so a value made only of spaces is
							// rejected with a toast and no request is sent.
							if(!newAliasName.equals("")) {
								HttpUtils httpUtils = new HttpUtils();

								RequestParams params = new RequestParams();
								params.addBodyParameter("alias", newAliasName);
								// The alias goes in the POST body under "alias", and the user's
								// numeric uid is in the path.
								httpUtils.send(HttpRequest.HttpMethod.POST, URL+"/users/updatealias/users/"+user.uid+"?token="+token, params,new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										String reString = responseInfo.result;
										if (StringUtils.isEmpty(newAliasName)) {
											updateAliasDialog.dismiss();
										}

										try {
											JSONObject object = new JSONObject(reString);
											// On success the new alias is written to the two
											// labels, the in-memory user and the local database
											// under the hx id, which keeps later reports and the
											// contact list consistent.
											if (object.getInt("result") == 200) {
												updateAliasDialog.dismiss();
												show_alias_name.setText(newAliasName);
												name.setText(newAliasName);
												user.alias = newAliasName;
												DemoDBManager.getInstance().updateAlias(user.hx_uid, newAliasName);
											}else{
												Toast.makeText(UiUtils.getContext(), "修改失败", Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
											Toast.makeText(UiUtils.getContext(), "修改异常", Toast.LENGTH_SHORT).show();
										}

									}
									@Override
									public void onFailure(HttpException error, String msg) {}
								});
							} else {
								Toast.makeText(UiUtils.getContext() , "请输入正确的备注名", Toast.LENGTH_SHORT).show();
							}
							break;

						default:
							break;
					}

				}

			}, new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
											  int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					TextView tvNameValueChange = (TextView) updateAliasDialog.findViewById(R.id.tv_name_value_change);
					// Shows the current length against the fixed limit of 30. For example, typing
					// "abc" displays "3/30".
					tvNameValueChange.setText(s.length() + "/" + 30);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			},30);
			// Not cancelable, so the dialog can only close through its own cancel button or a
			// successful request.
			updateAliasDialog.setCancelable(false);
			updateAliasDialog.show();
		}


	UpdateNickNameDialog setClearanceCodeDialog;//设置修改通关密语(联系人)
	/**
	 * Prompts for a message the other person will see with the request, and posts it to the add
	 * endpoint for the given uid. The parameter uid hides the field of the same name, so the URL
	 * uses the server's numeric uid and not the intent extra.
	 */
	private void amendRemarkShotWindow( final int uid) {
		setClearanceCodeDialog = new UpdateNickNameDialog(root.getContext(), R.style.FullHeightDialog, "发送通关密语，等待对方验证", "通关密语",
				"",
				new UpdateNickNameDialog.DialogClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
							case R.id.btn_cancel:
								setClearanceCodeDialog.dismiss();
								break;
							case R.id.btn_confim:
								final RequestParams params = new RequestParams();
								EditText et = (EditText) setClearanceCodeDialog.findViewById(R.id.current_nick_name);
								final String clearanceCode = et.getText().toString().trim();

								if(!clearanceCode.equals("")) {
									// The trimmed message goes in the body as "text". An empty
									// message is refused locally with a toast, and no request is
									// sent.
									String cleananceCodeUrl = URL+"/users/add/users/"+uid+"?token="+token;

									HttpUtils httpUtils = new HttpUtils();
									RequestParams params1 = new RequestParams();
									params1.addBodyParameter("text", clearanceCode);
									httpUtils.send(HttpRequest.HttpMethod.POST, cleananceCodeUrl, params1,new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											String reString = responseInfo.result;
											if (StringUtils.isEmpty(clearanceCode)) {
												setClearanceCodeDialog.dismiss();
											}
											try {
												JSONObject object = new JSONObject(reString);
												if (object.getInt("result") == 200) {
													Toast.makeText(UiUtils.getContext(), "发送成功,等待对方接受", Toast.LENGTH_SHORT).show();
													setClearanceCodeDialog.dismiss();
												}else {
													Toast.makeText(UiUtils.getContext(), "发送失败", Toast.LENGTH_SHORT).show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// Runs after any reply that arrives, whether it
											// succeeded, failed or could not be parsed. The dialog
											// therefore always closes once the server answers, and
											// the toast reports the outcome.
											setClearanceCodeDialog.dismiss();
										}
										@Override
										public void onFailure(HttpException e, String s) {}
									});
								} else {
									Toast.makeText(UiUtils.getContext() , "请输入通关密语", Toast.LENGTH_SHORT).show();
								}
								break;
							default:
								break;
						}
					}
				}, new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start,int count,
												  int after) {
					}
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
											  int count) {
						TextView tvNameValueChange = (TextView) setClearanceCodeDialog.findViewById(R.id.tv_name_value_change);
						tvNameValueChange.setText(s.length() + "/" + 30);
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				},30);
		setClearanceCodeDialog.setCancelable(false);
		setClearanceCodeDialog.show();
	}

	//设置背景图片
	private void setBackgroungBitmap(String photo_url) {

		// A photo URL that is empty or equal to the "未上传" marker falls back to the bundled default
		// avatar. A real URL is loaded with a circle crop and cached both as source and as result.
		if (!StringUtils.isEmpty(photo_url) && !photo_url.equals("未上传")) {
			Glide.with(UiUtils.getContext())
					.load(photo_url)
					.transform(new GlideCircleTransform(AddFriendAcceptInfo.this))//圆形图片
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.em_default_avatar_round)    //设置占位图
					.into(head_img);
		}else{
			Glide.with(UiUtils.getContext())
					.load(R.drawable.em_default_avatar_round)
					.into(head_img);
		}
		//设置背景
		if (!StringUtils.isEmpty(photo_url) && !photo_url.equals("未上传")) {
			// The same URL is drawn a second time as a blurred background, using the same "未上传"
			// check and a square default image.
			Glide.with(UiUtils.getContext())
					.load(photo_url)
					.transform(new GlideBlurTransform(AddFriendAcceptInfo.this))//设置图片模糊
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.em_default_avatar)    //设置占位图
					.into(backgroud_head_img);
		}else{
			Glide.with(UiUtils.getContext())
					.load(R.drawable.em_default_avatar)
					.into(backgroud_head_img);
		}
	}

	//查看大图
	protected void imageBrower(int position, ArrayList<String> urls2) {
		// Opens the full-screen viewer with the URL list and the index to show first. The avatar
		// tap always passes index 0 with a one-element list.
		Intent intent = new Intent(AddFriendAcceptInfo.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);//当前显示图片下标
		startActivity(intent);
	}


	/**
	 * Asks the runtime for a garbage collection after the activity is torn down. The JVM may
	 * ignore this request.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//内存回收
		System.gc();
	}



}
