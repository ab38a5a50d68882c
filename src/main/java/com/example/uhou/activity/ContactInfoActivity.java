/*
 * Shows one contact's profile, passed in through the launching Intent's extras, and offers actions
 * on that contact: editing the alias, deleting, reporting and starting a chat. onCreate reads the
 * base address and the stored token. Then initView binds the views before action fills them and
 * attaches listeners, so that order is required. Each action opens an AlertDialog whose confirm
 * button posts to the server with xUtils HttpUtils, reads an integer "result" field from the JSON
 * reply and treats 200 as success. The top-right popup routes its clicks through OnClickLintener,
 * which reaches back into popWinShare and the dialog methods.
 */
package com.example.uhou.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.easeui.utils.GlideBlurTransform;
import com.easemob.easeui.utils.GlideCircleTransform;
import com.example.uhou.R;
import com.example.uhou.popupwindow.ContactInfoTopRightPopuWindow;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.StringUtils;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示通讯录 item 的页面
 *
 */
public class ContactInfoActivity extends BaseActivity {
	/**
	 * Package-private so OnClickLintener can dismiss it; it is null until the menu icon is first
	 * tapped and is replaced by a fresh popup on every tap.
	 */
	ContactInfoTopRightPopuWindow popWinShare;
	private ImageView contact_sex;
	private TextView contact_name;
	private TextView contact_age;
	private TextView contact_area;
	private TextView contact_school;
	private TextView contact_autograph;
	private TextView report_or_delete;
	private TextView show_alias_name;
	private TextView uhou_number_value;
	private ImageView back_contact_list;
	private ImageView contact_info_top_right_menu;
	private ImageView contact_head_portrait;
	private RelativeLayout uhou_name_remark;
	private Button sendButton;
	/**
	 * Contact id taken from the extras; the alias, delete and report requests all build on it, so
	 * action() must set it before any dialog is used.
	 */
	private int uid ;
	private String hx_id;
	/**
	 * Base address that every request path below is appended to.
	 */
	private String URL ;
	private String uname;
	private String name;
	/**
	 * Session token read from preferences in onCreate, empty when none is stored; it is sent as
	 * the token query parameter on every request.
	 */
	private String token ;
	private ImageView headDowm;
	private Bitmap bitmap ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_info);
		URL = "https://www.service.example";
		token = PrefUtils.getString(this, "token", "");
		// initView must run first, because action writes into the views it looks up.
		initView();
		action();
	}


	/**
	 * 修改好友备注页面
	 */
	private void amendRemarkShotWindow(final int uid) {
		// The dialog is created first and setView is applied again with zero spacing, so the
		// custom layout is laid out without extra padding.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = UiUtils.inflateView(R.layout.contact_info_shot_window);
		builder.setView(dialogView);
		final AlertDialog mAlertDialog = builder.create();
		mAlertDialog.setView(dialogView, 0, 0, 0, 0);
		mAlertDialog.show();
		ImageView close_dialog = (ImageView) dialogView
				.findViewById(R.id.img_close_dialog);
		final TextView finish_remark = (TextView) dialogView
				.findViewById(R.id.tv_accomplish);
		final TextView dialog_conut = (TextView) dialogView
				.findViewById(R.id.tv_conut_dialog);
		final EditText input_nick = (EditText) dialogView
				.findViewById(R.id.et_import_remark);

		// Keeps the counter and the confirm button in step with the typed length, allowing at most
		// 6 characters: typing 7 shows "7/6" and disables the confirm button until one is removed.
		input_nick.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				dialog_conut.setText(s.length() +  "/" + 6);
				if (s.length() > 6) {
					finish_remark.setEnabled(false);
				} else {
					finish_remark.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Posts the alias to the update endpoint for uid; the dialog stays open until a reply
		// arrives.
		finish_remark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
				// 上传服务器
				HttpUtils  httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("alias", input_nick.getText().toString());
				httpUtils.send(HttpRequest.HttpMethod.POST,URL+"/users/updatealias/users/"+uid+"?token="+token, params,new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String reString = responseInfo.result;
								// An empty alias closes the dialog whatever the reply holds, and a
								// 200 reply then also blanks the label.
								if (StringUtils.isEmpty(input_nick.getText()
										.toString())) {
									mAlertDialog.dismiss();
								}
								try {
									JSONObject object = new JSONObject(reString);
									int statue;
									statue = object.getInt("result");
									// The label is only updated on 200, and the back button later
									// returns this label to the caller.
									if (statue == 200) {
										mAlertDialog.dismiss();
										show_alias_name.setText(input_nick.getText().toString());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							
							}
							
							// Failures are ignored, so the dialog stays open and the user can
							// retry or close it.
							@Override
							public void onFailure(HttpException error,
									String msg) {
								
							}
						});
			}
		});
		close_dialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
	}

	/**
	 * 删除好友提示
	 */
	final void showMenuShotWindowDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = UiUtils.inflateView(R.layout.comtact_delete_friend_dialog);
		builder.setView(dialogView);
		final AlertDialog mAlertDialog = builder.create();
		mAlertDialog.setView(dialogView, 0, 0, 0, 0);
		mAlertDialog.show();
		// report_or_delete is reassigned to whichever confirmation dialog was opened last; this
		// dialog shares its layout with the report dialog and only the prompt text differs.
		report_or_delete = (TextView) dialogView.findViewById(R.id.tv_reprot_or_delete);
		TextView is_not = (TextView) dialogView.findViewById(R.id.tv_is_not);
		TextView is_sure = (TextView) dialogView.findViewById(R.id.tv_is_sure);
		report_or_delete.setText("是否删除好友");
		is_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpUtils utils = new HttpUtils() ;
				// No body parameters are sent: the contact id in the path alone names the friend
				// to delete.
				utils.send(HttpRequest.HttpMethod.POST,URL+"/users/delete/users/"+uid+"?token="+token,new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String resString = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(resString);
							int status = jsonObject.getInt("result");
							if(status == 200){
								// finish() here sets no result, unlike the back button, so the
								// caller receives no alias extra.
								finish();
							}else{
								Toast.makeText(UiUtils.getContext(), "删除好友失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						
					}
				});
				// Dismissed right after sending, before any reply, so the outcome shows only
				// through finish() or the toast.
				mAlertDialog.dismiss();
				
			}
		});
		is_not.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
	}

	/**
	 * Confirmation dialog for reporting the contact, built on the same layout as the delete
	 * dialog; confirming posts a feedback text and closes the dialog at once.
	 */
	final void showMenuShotWindowRopert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = UiUtils.inflateView(R.layout.comtact_delete_friend_dialog);
		builder.setView(dialogView);
		final AlertDialog mAlertDialog = builder.create();
		mAlertDialog.setView(dialogView, 0, 0, 0, 0);
		mAlertDialog.show();
		report_or_delete = (TextView) dialogView.findViewById(R.id.tv_reprot_or_delete);
		TextView is_not = (TextView) dialogView.findViewById(R.id.tv_is_not);
		TextView is_sure = (TextView) dialogView.findViewById(R.id.tv_is_sure);
		report_or_delete.setText("是否举报好友");
		is_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpUtils  httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				// The feedback text carries the contact id and display name, e.g. uid 42 and name
				// A give "举报：42,A"; name is filled in by action().
				params.addBodyParameter("text", "举报：" + uid + "," + name);
				httpUtils.send(HttpRequest.HttpMethod.POST,URL+"/feedback/?token="+token, params,new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String reString = responseInfo.result;
								try {
									JSONObject object = new JSONObject(reString);
									int statue = object.getInt("result");
									if(statue == 200){
										Toast.makeText(UiUtils.getContext(), "举报好友成功", Toast.LENGTH_SHORT).show();
										// A successful report also closes the profile page.
										finish();
									}else {
										Toast.makeText(UiUtils.getContext(), "举报好友失败", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(UiUtils.getContext(), "举报好友失败", Toast.LENGTH_SHORT).show();
							}
						});
				mAlertDialog.dismiss();
			}
		});
		is_not.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
	}
	/**
	 * 根据出生日期数值（年份在万位以上）计算年龄
	 * @param age 出生日期数值
	 * @return 年龄
	 */
	@SuppressLint("SimpleDateFormat")
	private int timeCycle(int age) {
		long currentTime = System.currentTimeMillis();
		// Formats the current time in the default time zone down to its year digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		Date nowTime = new Date(currentTime);
		String ss = sdf.format(nowTime);
		// Only whole years are compared: integer division by 10000 keeps the digits above the
		// ten-thousands place, e.g. 12345678 / 10000 = 1234, so month and day play no part.
		int iTiem = Integer.parseInt(ss);
		return iTiem-(age/10000);
	}

	/**
	 * Reads the contact from the launching Intent's extras, fills the views and wires every
	 * button; getExtras() returns null when no extras were put, and sex must be present because
	 * equals is called on it.
	 */
	private void action() {
		Intent intent = getIntent();
		Bundle  bundle = intent.getExtras();
		name = bundle.getString("name");  // 获取 姓名
		final String headURL = bundle.getString("headURL"); // 获取头像地址
		int age = bundle.getInt("age");  // 获取 年龄
		String sex = bundle.getString("sex");  // 获取 性别
		String motto = bundle.getString("motto");  // 获取格言
		// Kept in fields because the dialogs and their requests use these values after this method
		// returns.
		uid  = bundle.getInt("uid");
		uname = bundle.getString("uname");
		hx_id = bundle.getString("hx_id");
		String alias = bundle.getString("alias");
		String district = bundle.getString("district");
		String school = bundle.getString("school");
		
		
		contact_name.setText(name);
		contact_age.setText("年龄：" + timeCycle(age));
		contact_area.setText(district);
		contact_autograph.setText(motto);
		// Round avatar in the header; setBackgroungBitmap loads the same URL again, blurred, as
		// the page background.
		Glide.with(this)
				.load(headURL)
				.transform(new GlideCircleTransform(this))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.uhou_default_avatar)
				.into(contact_head_portrait);
		// Glide must be called on the main thread.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				setBackgroungBitmap(headURL);
			}
		});
		contact_school.setText(school);
		// Only "m" or "男" picks the male icon; any other value, including an empty string, shows
		// the female one.
		if (sex.equals("m")||sex.equals("男")) {
			contact_sex.setImageResource(R.drawable.icon_m);
		} else {
			contact_sex.setImageResource(R.drawable.woman_pink);
		}
		uhou_number_value.setText(uname);
		uhou_name_remark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				amendRemarkShotWindow(uid);  // 触发修改备注方法
			}
		});
		show_alias_name.setText(alias);
		back_contact_list.setOnClickListener(new View.OnClickListener() {// 返回
					@Override
					public void onClick(View v) {
						Intent intn = new Intent();
						// Returns the current alias label under the key "ailas" with result code
						// 101, so the caller can pick up an alias changed in the dialog.
						intn.putExtra("ailas", show_alias_name.getText());
						ContactInfoActivity.this.setResult(101, intn); // 回调  alias 修改
						finish();
					}
				});
		contact_info_top_right_menu.setOnClickListener(new View.OnClickListener() { // 顶部弹出菜单
					@Override
					public void onClick(View v) {
						// A new listener and popup are created on every tap, and the popup is
						// stored in popWinShare so the listener can close it before opening a
						// dialog.
						OnClickLintener menuClickListener = new OnClickLintener(ContactInfoActivity.this);
						// 实例化右上角弹出菜单
						popWinShare = new ContactInfoTopRightPopuWindow(
								ContactInfoActivity.this, menuClickListener, UiUtils.dip2px(100),UiUtils.dip2px(90));
						// 失去焦点时关闭菜单
						popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (!hasFocus) {
									popWinShare.dismiss();
								}
							}
						});
						popWinShare.setFocusable(true);
						// The offsets -130 and 20 are raw pixels measured from the menu icon's
						// lower-left corner.
						popWinShare.showAsDropDown(
								contact_info_top_right_menu, -130, 20);
						popWinShare.update();
					}
				});
		
		sendButton.setOnClickListener(new View.OnClickListener() { // 给好友发信息
					@Override
					public void onClick(View v) {
						// The chat page is keyed by hx_id, not by uid.
						Intent intents = new Intent(UiUtils.getContext(),ChatActivity.class);
						intents.putExtra("userId", hx_id);
						startActivity(intents);
					}
				});
	}
	/**
	 * Loads the avatar URL blurred into the background view headDowm, with the same disk cache
	 * setting as the round header image.
	 */
	private void setBackgroungBitmap(String photo_url) {
		Glide
		.with(this) 
		.load(photo_url)
		.transform(new GlideBlurTransform(this))
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.placeholder(R.drawable.xxx)
		.into(headDowm);

	}
	/**
	 * Looks up every view that action() fills; it must run after setContentView and before
	 * action().
	 */
	private void initView() {
		back_contact_list = (ImageView) findViewById(R.id.im_back_contactlist);
		contact_sex = (ImageView) findViewById(R.id.imageView2);
		contact_info_top_right_menu	 = (ImageView) findViewById(R.id.img_contact_info_menu);
		contact_name = (TextView) findViewById(R.id.textView1);
		contact_age = (TextView) findViewById(R.id.textView2);
		contact_head_portrait = (ImageView) findViewById(R.id.iv_head);
		contact_autograph = (TextView) findViewById(R.id.contact_autograph);
		uhou_number_value = (TextView) findViewById(R.id.uhou_number_value);
		uhou_name_remark = (RelativeLayout) findViewById(R.id.uhou_name_remark);
		contact_area = (TextView) findViewById(R.id.contact_area);
		contact_school = (TextView) findViewById(R.id.contact_school);
		sendButton = (Button) findViewById(R.id.button2);
		show_alias_name = (TextView) findViewById(R.id.show_alias_name);
		headDowm = (ImageView) findViewById(R.id.blur);
	}
	
}
