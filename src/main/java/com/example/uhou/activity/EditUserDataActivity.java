/*
 * Shows the signed-in user's profile and lets the user edit the nickname, motto, gender, birth
 * date, district, school and avatar. On creation the labels are filled from values stored through
 * PrefUtils. A GET to GlobalConstants.USERS_URL then overwrites them through parseJson and
 * displayUserData. Row clicks open in-place dialogs or child activities, and confirmed edits write
 * the preference and POST the value to an endpoint specific to that field. The avatar runs through
 * a chain of activity results (menu, gallery or camera, system crop) and ends in a two-step
 * upload. Leaving the screen packs the stored values into a result intent with code 601.
 */
package com.example.uhou.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.easeui.utils.GlideCircleTransform;
import com.example.uhou.R;
import com.example.uhou.bean.UserInfo;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.CacheUtils;
import com.example.uhou.utils.DateFormatUtil;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.UiUtils;
import com.example.uhou.widget.DatePickerView;
import com.example.uhou.widget.HeaderSettingPup;
import com.example.uhou.widget.UpdateNickNameDialog;
import com.example.uhou.widget.UpdateNickNameDialog.DialogClickListener;
import com.example.uhou.widget.datepicker.wheelview.OnWheelScrollListener;
import com.example.uhou.widget.datepicker.wheelview.WheelView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des Edit user info
 * 
 */

public class EditUserDataActivity extends BaseActivity implements OnClickListener{
	/**
	 * Clickable row containers; initListener points each of them at this activity's onClick, which
	 * dispatches on the view id.
	 */
	private RelativeLayout mLlUserIcon;
	private RelativeLayout mLlUserName;
	private RelativeLayout mLlUserSignature;
	private RelativeLayout mLlUserGender;
	private RelativeLayout mLlUserAge;
	private RelativeLayout mLlUserAreas;
	private RelativeLayout mLlUserUniversity;
	private ImageView mImgUserIcon;
	private TextView mTextUserName;
	private TextView mTextUserSignature;
	private TextView mTextUserGender;
	private TextView mTextUserAge;
	private TextView mTextUserArea;
	private TextView mTextUserUni;
	/**
	 * Filled only from the server response in displayUserData; no preference backs it, so it stays
	 * empty until the GET succeeds.
	 */
	private TextView tv_uhou_number;
	private ImageView mIbnBack;
	private TextView et_year;
	private TextView et_month;
	private TextView et_day;
	/* 请求识别码 */
	public static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	public static final int PHOTO_REQUEST_GALLERY = 2;// 相册
	public static final int PHOTO_REQUEST_CUT = 3;// 结果
	public static final int PHOTO_REQUEST_MENU = 4;// 菜单
	public static final int REQUEST_AREA_LOCATION = 6;
	public static final int RESULT_MENU_CANCEL = 0;
	public static final int RESULT_ALBUM_CLICK = 1;
	public static final int RESULT_PHOTO_CLICK = 2;
	public static final int RESULT_AREA_LOCATION = 6;
	/**
	 * Holds the cropped avatar between onActivityResult and the delayed upload Runnable, which
	 * reads it one second later.
	 */
	private Bitmap bitmap;
	/**
	 * The camera writes its full-size capture to this name at the external storage root, and the
	 * PHOTO_REQUEST_CAMERA branch reads the same path back. The two places must stay in sync.
	 */
	private static final String PHOTO_FILE_NAME = "header_temp_photo.jpg";
	private File tempFile;
	BitmapUtils mBitmapUtils;
	private View user_data_title;
	// 数据
	String user_icon_url;
	String nick_name;
	String user_gender;
	String user_age;
	String user_moto;
	String userAreaContent;
	private Bitmap usesrIconBitmap;

	/**
	 * initView depends on user_data_title being found first, because the back button is looked up
	 * inside that title view. initData and initListener need the fields that initView sets, so
	 * this order is required.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_data);
		//设置标题
		TextView tv_text_title = (TextView) findViewById(R.id.tv_text_title);
		user_data_title = findViewById(R.id.user_data_title);
		tv_text_title.setText("编辑资料");
		// 获取控件
		initView();
		//初始化数据
		initData();
		//设置监听
		initListener();	
	}
	//设置监听
	private void initListener() {
		mIbnBack.setOnClickListener(this);
		mLlUserIcon.setOnClickListener(this);
		mLlUserName.setOnClickListener(this);
		mLlUserSignature.setOnClickListener(this);
		mLlUserGender.setOnClickListener(this);
		mLlUserAge.setOnClickListener(this);
		mLlUserAreas.setOnClickListener(this);
		mLlUserUniversity.setOnClickListener(this);
	}
	//初始化控件
	private void initView() {
		// 初始化控件
		mLlUserIcon = (RelativeLayout) findViewById(R.id.rel_user_icon);
		mLlUserName = (RelativeLayout) findViewById(R.id.rel_user_name);
		mLlUserSignature = (RelativeLayout) findViewById(R.id.rel_user_signature);
		mLlUserGender = (RelativeLayout) findViewById(R.id.rel_user_gender);
		mLlUserAge = (RelativeLayout) findViewById(R.id.rel_user_age);
		mLlUserAreas = (RelativeLayout) findViewById(R.id.rel_user_areas);
		mLlUserUniversity = (RelativeLayout) findViewById(R.id.rel_user_university);
		mIbnBack = (ImageView) user_data_title.findViewById(R.id.iv_back);
		mImgUserIcon = (ImageView) findViewById(R.id.cimg_user_icon);
		mTextUserName = (TextView) findViewById(R.id.tv_user_name);
		mTextUserSignature = (TextView) findViewById(R.id.tv_user_signature);
		mTextUserGender = (TextView) findViewById(R.id.tv_user_gender);
		mTextUserAge = (TextView) findViewById(R.id.tv_user_age);
		mTextUserUni = (TextView) findViewById(R.id.tv_user_university);
		mTextUserArea = (TextView) findViewById(R.id.tv_user_areas);
		tv_uhou_number = (TextView) findViewById(R.id.tv_uhou_number);
		mBitmapUtils = new BitmapUtils(EditUserDataActivity.this);
	}

	// 请求获取数据
	private void initData() {
		// 昵称
		userNameContent = PrefUtils.getString(EditUserDataActivity.this, "nick_name", "");
		mTextUserName.setText(userNameContent);
		// 签名
		userSignatureContent = PrefUtils.getString(EditUserDataActivity.this, "motto", "");
		mTextUserSignature.setText(userSignatureContent);
		// 年龄
		userAge = PrefUtils.getInt(EditUserDataActivity.this, "age", 0);
		Calendar.getInstance();
		String age = "";
		// Zero is the default when no date is stored; it skips the conversion, so the label shows
		// only the suffix with no number.
		if (userAge > 0) {
			String calAgeString = DateFormatUtil.ageParse(userAge);
			age = DateFormatUtil.calculateAge(calAgeString);
		}
		mTextUserAge.setText(age + "岁");
		// 性别
		userGenderContent = PrefUtils.getString(EditUserDataActivity.this, "gender", "");
		// Only "f" shows the female label; any other stored value, including the empty default,
		// shows male.
		if (userGenderContent.equals("f")) {
			mTextUserGender.setText("女");
		} else {
			mTextUserGender.setText("男");
		}
		// 所在地区
		userAreaContent = PrefUtils.getString(EditUserDataActivity.this, "district", "");
		mTextUserArea.setText(userAreaContent);
		// 所在学校
		userUniContent = PrefUtils.getString(EditUserDataActivity.this, "school", "");
		mTextUserUni.setText(userUniContent);
		//加载页面从服务器获取数据（仅仅显示，有本地数据先显示本地数据）
		getUserDataFromServer();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 头像
		case R.id.rel_user_icon:
			showIconDialog();
			break;
		// 昵称
		case R.id.rel_user_name:
			showNameDialog();
			break;
		case R.id.rel_user_signature:
			showSignatureDialog();
			break;
		// 性别
		case R.id.rel_user_gender:
			showGenderDialog();
			break;
		case R.id.rel_user_age:
			showAgeDialog();
			break;
		case R.id.rel_user_areas:
			showAreaLocationDialog();
			break;
		case R.id.rel_user_university:
			showUniDialog();
			break;
		case R.id.iv_back:
			transmitDataToMeFragment();
			finish();
			break;
		}
	}

	/**
	 * 把数据传到MeFragment中
	 */
	private void transmitDataToMeFragment() {
		Intent intent = new Intent();
		// 昵称
		String nameData = PrefUtils.getString(EditUserDataActivity.this, "nick_name", "");
		intent.putExtra("nameData", nameData);
		// 头像
		usesrIconBitmap = CacheUtils.getBitmapFromLruCache("photo");
		// 年龄
		int ageData = PrefUtils.getInt(EditUserDataActivity.this, "age", 0);
		// No stored birth date (0) is sent as 1, so the receiver gets a non-zero ageData.
		if (ageData == 0) {
			intent.putExtra("ageData", 1);
		} else {
			intent.putExtra("ageData", ageData);
		}
		// 性别
		String genderData = PrefUtils.getString(EditUserDataActivity.this, "gender", "");
		if (genderData != null && genderData != "") {
			intent.putExtra("genderData", genderData);
		} else {
			genderData = "m";
			intent.putExtra("genderData", genderData);
		}
		// 个性签名
		String signatureData = PrefUtils.getString(EditUserDataActivity.this, "motto", "");
		if (signatureData != "null" && signatureData != "") {
			intent.putExtra("signatureData", signatureData);
		} else {
			signatureData = "帮助他人，帮助自己";
			intent.putExtra("signatureData", signatureData);
		}
		setResult(601, intent);
	}

	/**
	 * 从服务器获取数据
	 */
	private void getUserDataFromServer() {
		// The constructor argument sets a 6000 ms timeout. A cache expiry of 0 stops xUtils from
		// serving a cached GET response, so each screen load asks the server. Failures are
		// ignored, leaving the preference values on screen.
		String UserDataUrl = GlobalConstants.USERS_URL;
		HttpUtils httpUtils = new HttpUtils(6000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, UserDataUrl,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						parseJson(result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 解析数据
	 * @param result
	 */
	protected void parseJson(String result) {
		// Expects an object under "user" with all eight keys. getString and getInt throw
		// JSONException when a key is missing, which skips displayUserData entirely. org.json
		// returns the text "null" for a JSON null, which displayUserData checks for on the
		// nickname.
		try {
			JSONObject json = new JSONObject(result);
			JSONObject userObject = json.getJSONObject("user");
			UserInfo user = new UserInfo();
			user.photo_url = userObject.getString("photo_url");
			user.nick_name = userObject.getString("nick_name");
			user.motto = userObject.getString("motto");
			user.gender = userObject.getString("gender");
			user.age = userObject.getInt("age");
			user.district = userObject.getString("district");
			user.school = userObject.getString("school");
			user.uhou_name = userObject.getString("uhou_name");
			displayUserData(user.photo_url, user.nick_name, user.age, user.gender, user.motto, user.district, user.school, user.uhou_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示用户数据
	 * @param photo_url
	 * @param nick_name
	 * @param age
	 * @param gender
	 * @param motto
	 * @param district
	 * @param school
	 * @param uhou_name
	 */
	private void displayUserData(String photo_url, String nick_name, int age, String gender, String motto, String district, String school, String uhou_name) {
		// A null photo_url returns before any other label is updated.
		if (photo_url != null) {
			refreshHeader(photo_url);
		} else {
			return ;
		}
		if (nick_name == null || nick_name.equals("null")) {
			mTextUserName.setText("");
		} else {
			mTextUserName.setText(nick_name);
		}
		// A non-positive age blanks the age label instead of showing a bare suffix.
		if (age <= 0) {
			mTextUserAge.setText("");
		} else {
			String calAgeString = DateFormatUtil.ageParse(age);
			mTextUserAge.setText(DateFormatUtil.calculateAge(calAgeString) + "岁");
		}
		// "m" or an empty gender shows male; anything else shows female.
		if (gender.equals("m") || gender.equals("") || gender == null) {
			mTextUserGender.setText("男");
		} else {
			mTextUserGender.setText("女");
		}
		if (motto == null || motto == "") {
			mTextUserSignature.setText("");
		} else {
			mTextUserSignature.setText(motto);
		}
		if (district == null || district == "") {
			mTextUserArea.setText("");
		} else {
			mTextUserArea.setText(district);
		}
		if (school == null || school == "") {
			mTextUserUni.setText("");
		} else {
			mTextUserUni.setText(school);
		}
		// The school label ends up showing the locally stored school, replacing the server value
		// set just above.
		String userUniContent = PrefUtils.getString(EditUserDataActivity.this, "school", "");
		mTextUserUni.setText(userUniContent);
		tv_uhou_number.setText(uhou_name);
	}
	
	/**
	 * Glide loads the URL, crops the image into a circle and caches both the source and the
	 * transformed result on disk. The default avatar is shown until loading finishes. Used on
	 * initial display and after a successful upload.
	 */
	public void refreshHeader(String photo_url) {
		Glide.with(EditUserDataActivity.this).load(photo_url)
				.transform(new GlideCircleTransform(this))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.uhou_default_avatar)
				.into(mImgUserIcon);
	}

	/*
	 * @des1 修改头像 点击头像跳出 menu_dialog
	 */
	private void showIconDialog() {
		// HeaderSettingPup returns RESULT_ALBUM_CLICK or RESULT_PHOTO_CLICK, which
		// onActivityResult handles under PHOTO_REQUEST_MENU to start the next step.
		Intent intent = new Intent(EditUserDataActivity.this,
				HeaderSettingPup.class);
		startActivityForResult(intent, PHOTO_REQUEST_MENU);
	}

	/*
	 * @des2 修改性别
	 */
	String userGenderContent;

	private void showGenderDialog() {
		// The window size is applied after show(), using the dimension resources for this dialog.
		final Dialog mAlertDialog = new Dialog(this,
				R.style.hintDialog);
		View dialogView = null;
		dialogView = UiUtils.inflateView(R.layout.user_gender_dialog);
		mAlertDialog.setContentView(dialogView);
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) getResources().getDimension(
				R.dimen.user_gender_dialog_width); // 宽度
		params.height = (int) getResources().getDimension(
				R.dimen.user_gender_dialog_height); // 高度
		window.setAttributes(params);

		// 初始化控件
		RadioButton maleButton = (RadioButton) dialogView
				.findViewById(R.id.maleRadioButton);
		RadioButton femaleButton = (RadioButton) dialogView
				.findViewById(R.id.femaleRadioButton);
		// 请求获取数据
		userGenderContent = PrefUtils.getString(EditUserDataActivity.this,
				"gender", "");
		if (userGenderContent.equals("f")) {
			maleButton.setChecked(false);
			femaleButton.setChecked(true);
		} else {
			femaleButton.setChecked(false);
			maleButton.setChecked(true);
		}
		maleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preference, label and field change only in onSuccess, and the response body
				// is not checked. The dialog is dismissed right away without waiting for the
				// request.
				String usersGenderUrl = GlobalConstants.USERS_GENDER_URL;
				HttpUtils httpUtils = new HttpUtils();
				final RequestParams params = new RequestParams();
				params.addBodyParameter("gender", "m");
				httpUtils.send(HttpRequest.HttpMethod.POST, usersGenderUrl,
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								PrefUtils.putString(EditUserDataActivity.this,
										"gender", "m");
								mTextUserGender.setText("男");
								userGenderContent = "m";
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {

							}
						});
				mAlertDialog.dismiss();
			}
		});
		femaleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String usersGenderUrl = GlobalConstants.USERS_GENDER_URL;
				HttpUtils httpUtils = new HttpUtils();
				final RequestParams params = new RequestParams();
				params.addBodyParameter("gender", "f");
				httpUtils.send(HttpRequest.HttpMethod.POST, usersGenderUrl,
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								PrefUtils.putString(EditUserDataActivity.this,
										"gender", "f");
								mTextUserGender.setText("女");
								userGenderContent = "f";
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {

							}
						});
				mAlertDialog.dismiss();
			}
		});
	}

	/*
	 * @des3 修改年龄
	 */
	int userAge;

	/**
	 * Builds a wheel date picker inside the dialog. selectedAge is a final array so the anonymous
	 * listeners can write it. Index 0 holds the yyyyMMdd string and index 1 the age text. It
	 * starts as the stored date, so confirming without scrolling resubmits that date.
	 */
	private void showAgeDialog() {
		final Dialog mAlertDialog = new Dialog(this,
				R.style.hintDialog);
		View dialogView = UiUtils.inflateView(R.layout.user_age_dialog);
		final TextView ageTextView = (TextView) dialogView
				.findViewById(R.id.ageTextView);
		// 设置时间
		View datePickerView = UiUtils.inflateView(R.layout.wheel_date_picker);
		LinearLayout datePickerLayout = (LinearLayout) dialogView
				.findViewById(R.id.datePickerView);
		String calAgeString = DateFormatUtil.ageParse(userAge);
		final String age = DateFormatUtil.calculateAge(calAgeString);
		ageTextView.setText(age + "岁");

		final WheelView year = (WheelView) datePickerView
				.findViewById(R.id.year);
		final WheelView month = (WheelView) datePickerView
				.findViewById(R.id.month);
		final WheelView day = (WheelView) datePickerView.findViewById(R.id.day);

		final String[] selectedAge = { userAge + "", age };

		// 添加监听事件
		OnWheelScrollListener scrollListener = new OnWheelScrollListener()
		{

			@Override
			public void onScrollingStarted(WheelView wheel)
			{}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				// 获取当前的操作周期
				int n_year = year.getCurrentItem() + 1950;// 年
				int n_month = month.getCurrentItem() + 1;// 月
				int n_day = day.getCurrentItem() + 1;// 日

				// 判断大小月及是否闰年
				DatePickerView.initDay(n_year, n_month, day);

				String selectedYear = String.valueOf(n_year);
				String selectedMonth = "";
				String selectedDay = "";

				// Zero-padding keeps the joined value at eight digits to fit the yyyyMMdd pattern.
				// In the example above, month 3 becomes "03", giving "19950310" and the birthday
				// "1995-03-10".
				if (n_month < 10) {
					selectedMonth = "0" + n_month;
				} else {
					selectedMonth = String.valueOf(n_month);
				}
				if (n_day < 10) {
					selectedDay = "0" + n_day;
				} else {
					selectedDay = String.valueOf(n_day);
				}
				selectedAge[0] = selectedYear + selectedMonth + selectedDay;
				String birthday = selectedYear + "-" + selectedMonth + "-"
						+ selectedDay;
				selectedAge[1] = DatePickerView.calculateDatePoor(birthday);
				ageTextView.setText(DatePickerView.calculateDatePoor(birthday)
						+ "岁");
			}

		};

		// 添加监听事件
		year.addScrollingListener(scrollListener);
		// 添加监听事件
		month.addScrollingListener(scrollListener);
		// 添加监听事件
		day.addScrollingListener(scrollListener);
		// 初始化时间
		datePickerView = DatePickerView.getDataPick(this, datePickerView, year,
				month, day, userAge);
		datePickerLayout.addView(datePickerView);

		mAlertDialog.setContentView(dialogView);
		mAlertDialog.show();
		Window window = mAlertDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) getResources().getDimension(
				R.dimen.user_age_dialog_width); // 宽度
		params.height = (int) getResources().getDimension(
				R.dimen.user_age_dialog_height); // 高度
		window.setAttributes(params);

		Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		Button btn_confim = (Button) dialogView.findViewById(R.id.btn_confim);
		btn_confim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The parse-and-format round trip normalises the date. SimpleDateFormat is lenient
				// by default, so "19950231" becomes "19950303". The preference is written before
				// the request. The label, userAge and dismissal wait for a response whose "result"
				// is 200; otherwise a toast appears and the dialog stays open.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				try {
					Date date;
					date = dateFormat.parse(selectedAge[0]);
					final String new_age = dateFormat.format(date);
					PrefUtils.putInt(EditUserDataActivity.this, "age", Integer.valueOf(new_age));
					String usersAgeUrl = GlobalConstants.USERS_AGE_URL;
					HttpUtils httpUtils = new HttpUtils();
					final RequestParams params = new RequestParams();
					params.addBodyParameter("age", new_age);
					httpUtils.send(HttpRequest.HttpMethod.POST, usersAgeUrl, params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								try {
									JSONObject jsonObject = new JSONObject(result);
									int status = jsonObject.getInt("result");
									if (status == 200) {
										mTextUserAge.setText(selectedAge[1] + "岁");
										userAge = Integer.valueOf(new_age);
										mAlertDialog.dismiss();
									} else {
										Toast.makeText(UiUtils.getContext(), "日期输入有误", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(UiUtils.getContext(), "日期输入有误", Toast.LENGTH_SHORT).show();
								}
							}
	
							@Override
							public void onFailure(HttpException error, String msg) {
								
								Toast.makeText(UiUtils.getContext(), "日期输入有误", Toast.LENGTH_SHORT).show();
							}
						});
				} catch (ParseException e1) {
					e1.printStackTrace();
					Toast.makeText(UiUtils.getContext(), "日期输入有误", Toast.LENGTH_SHORT).show();
				} 
			}
		});
	}

	/*
	 * @des4 修改所在学校
	 */
	String userUniContent;
	/**
	 * Kept as a field so the click and text callbacks can find views inside the dialog. It is
	 * replaced each time the dialog opens.
	 */
	UpdateNickNameDialog udpateSchoolDialog;

	/**
	 * The last argument, 20, matches the denominator of the character counter. Empty trimmed input
	 * shows a toast and keeps the dialog open.
	 */
	private void showUniDialog() {
		udpateSchoolDialog = new UpdateNickNameDialog(root.getContext(), R.style.FullHeightDialog, "输入你的所在学校", "学校", userUniContent, new UpdateNickNameDialog.DialogClickListener() {
			@Override
			public void onClick(View view) {
				switch(view.getId()) {
				case R.id.btn_confim:
					RequestParams params = new RequestParams();
					EditText et = (EditText) udpateSchoolDialog.findViewById(R.id.current_nick_name);
					final String userUniData = et.getText().toString().trim();
					// The preference and label update before the request is sent. userUniContent
					// and the dismissal wait for onSuccess, so after a failed request the dialog
					// stays open while the label already shows the new school.
					if(!(userUniData.equals(""))) {
						PrefUtils.putString(EditUserDataActivity.this, "school", userUniData);
						String userUniUrl = GlobalConstants.USERS_SCHOOL_URL;
						HttpUtils httpUtils = new HttpUtils(6000);
						params.addBodyParameter("school", userUniData);
						httpUtils.send(HttpRequest.HttpMethod.POST, userUniUrl, params,
								new RequestCallBack<String>() {
									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										userUniContent = userUniData;
										udpateSchoolDialog.dismiss();
									}
		
									@Override
									public void onFailure(HttpException error,
											String msg) {
										
									}
								});
						mTextUserUni.setText(userUniData);
					} else {
						Toast.makeText(EditUserDataActivity.this, "请输入你的所在学校", Toast.LENGTH_SHORT).show();
					}
					break;
					
				case R.id.btn_cancel:
					udpateSchoolDialog.dismiss();
					break;
				}
			}
		}, new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				TextView tvNameValueChange = (TextView) udpateSchoolDialog.findViewById(R.id.tv_name_value_change);
				int nameNum = s.length();
				// Counts characters as typed, e.g. seven characters show "7/20".
				tvNameValueChange.setText(nameNum + "/20");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		}, 20);
		// Not cancelable, so only the confirm or cancel button closes it.
		udpateSchoolDialog.setCancelable(false);
		udpateSchoolDialog.show();
	}

	public void showAreaLocationDialog() {
		// The location screen answers with RESULT_AREA_LOCATION and an "areaLocation" extra, which
		// onActivityResult shows in the area label. No preference is written for it here.
		Intent intent = new Intent(EditUserDataActivity.this, EditUserLocation.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_AREA_LOCATION);
	}

	
	/**
	 * 修改个性签名Dialog
	 */
	String userSignatureContent;
	UpdateNickNameDialog updateSignatureDialog;

	private void showSignatureDialog() {
		// Same flow as the school dialog with a counter out of 30. Confirming writes the "motto"
		// preference and label before the POST, and a successful response dismisses the dialog and
		// updates userSignatureContent.
		updateSignatureDialog = new UpdateNickNameDialog(root.getContext(), R.style.FullHeightDialog, "", "修改个性签名", userSignatureContent, new DialogClickListener() {
			
			@Override
			public void onClick(View view) {
				switch(view.getId()) {
				case R.id.btn_confim:
					RequestParams params = new RequestParams();
					EditText et = (EditText) updateSignatureDialog.findViewById(R.id.current_nick_name);
					final String UserSignatureData = et.getText().toString().trim();
					if(!(UserSignatureData.equals(""))) {
						PrefUtils.putString(EditUserDataActivity.this, "motto", UserSignatureData);
						mTextUserSignature.setText(UserSignatureData);
						String mottourl = GlobalConstants.USERS_MOTTO_URL;
						HttpUtils httpUtils = new HttpUtils(6000);
						params.addBodyParameter("motto", UserSignatureData);
						httpUtils.send(HttpRequest.HttpMethod.POST, mottourl, params,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									userSignatureContent = UserSignatureData;
									updateSignatureDialog.dismiss();
								}
	
								@Override
								public void onFailure(HttpException error,
										String msg) {
									
								}
							});
					} else {
						Toast.makeText(EditUserDataActivity.this, "请输入个性签名", Toast.LENGTH_SHORT).show();
					}
					break;
					
				case R.id.btn_cancel:
					updateSignatureDialog.dismiss();
					break;
				}
			}
		}, new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				TextView tvNameValueChange = (TextView) updateSignatureDialog.findViewById(R.id.tv_name_value_change);
				int nameNum = s.length();
				tvNameValueChange.setText(nameNum + "/30");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		}, 30);
		updateSignatureDialog.setCancelable(false);
		updateSignatureDialog.show();
		
		
		
	}

	/**
	 * @des6 点击第一个修改昵称Item弹出dialog
	 */
	String userNameContent;
	UpdateNickNameDialog updateNameDialog;

	private void showNameDialog() {
		// Same flow with a counter out of 16. The new nickname reaches the preference and label
		// before the POST, and userNameContent and dismissal follow a successful response.
		updateNameDialog = new UpdateNickNameDialog(root.getContext(), R.style.FullHeightDialog, "好的名字可以让你的朋友更容易记住你。", "修改昵称", userNameContent, new DialogClickListener() {
			
			@Override
			public void onClick(View view) {
				switch(view.getId()) {
				case R.id.btn_confim:
					RequestParams params = new RequestParams();
					EditText et = (EditText) updateNameDialog.findViewById(R.id.current_nick_name);
					final String newUserName = et.getText().toString().trim();
					if(!(newUserName.equals(""))) {
						PrefUtils.putString(EditUserDataActivity.this, "nick_name", newUserName);
						mTextUserName.setText(newUserName);
						String nameurl = GlobalConstants.USERS_NICKNAME_URL;
						HttpUtils httpUtils = new HttpUtils(6000);
						params.addBodyParameter("nick_name", newUserName);
						httpUtils.send(HttpRequest.HttpMethod.POST, nameurl, params,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									userNameContent = newUserName;
									updateNameDialog.dismiss();
								}
	
								@Override
								public void onFailure(HttpException error,
										String msg) {
									
								}
							});
					} else {
						Toast.makeText(EditUserDataActivity.this, "请输入正确的昵称", Toast.LENGTH_SHORT).show();
					}
					break;
					
				case R.id.btn_cancel:
					updateNameDialog.dismiss();
					break;
				}
			}
		}, new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				TextView tvNameValueChange = (TextView) updateNameDialog.findViewById(R.id.tv_name_value_change);
				int nameNum = s.length();
				tvNameValueChange.setText(nameNum + "/16");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		}, 16);
		updateNameDialog.setCancelable(false);
		updateNameDialog.show();	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Drives the avatar chain: menu choice, then gallery pick or camera capture, then crop,
		// then upload. It also receives the location screen's answer.
		switch (requestCode) {
		case PHOTO_REQUEST_MENU:
			switch (resultCode) {
			case RESULT_ALBUM_CLICK:
				// ACTION_PICK with an image MIME type lets the user choose a picture. The returned
				// content Uri goes straight to crop.
				Intent intentAlbum = new Intent(Intent.ACTION_PICK);
				intentAlbum.setType("image/*");
				startActivityForResult(intentAlbum, PHOTO_REQUEST_GALLERY);
				break;
			case RESULT_PHOTO_CLICK:
				Intent intentPhoto = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可以用，可用进行存储
				if (hasSdcard()) {
					intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									PHOTO_FILE_NAME)));
				}
				startActivityForResult(intentPhoto, PHOTO_REQUEST_CAMERA);
				break;
			default:
				break;
			}
			break;
		case PHOTO_REQUEST_GALLERY:
			// Null data means the picker closed without a selection, so no crop starts.
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
			break;
		case PHOTO_REQUEST_CAMERA:// 返回照片--拍照
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				toast("未发现SD卡");
			}
			break;
		case PHOTO_REQUEST_CUT:// 结果--上传
			// The crop returns the bitmap in the "data" extra because crop() asks for return-data.
			// A main-thread Handler delays the upload by 1000 ms while the loading dialog shows.
			// If reading the extra throws, the dialog is hidden.
			showLoadingDialog(R.string.upload_header_hit, false);
			try {
				bitmap = data.getParcelableExtra("data");
				// 延时一秒存储到服务器
				 new Handler().postDelayed(new Runnable(){
				     public void run() {
				    		// 保存到第三方服务器
				    		savaUserIconToServer(bitmap);
				     }
				 }, 1000);
			} catch (Exception e) {
				hideLoadingDialog();
				e.printStackTrace();
			}
			
			break;
		case REQUEST_AREA_LOCATION:
			switch (resultCode) {
			case RESULT_AREA_LOCATION:
				String returnAreaLocation = data.getStringExtra("areaLocation");
				mTextUserArea.setText(returnAreaLocation);
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests a square crop (aspect 1:1) scaled to 250 by 250 pixels. return-data makes the
	 * cropping activity send the bitmap back in the result intent instead of a file.
	 */
	private void crop(Uri uri) {
		// 裁剪图片的意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/*
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	/* 保存到第三方服务器 */
	private void savaUserIconToServer(Bitmap bitmap) {
		// 1.获取第三方服务器地址
		String userIconUrl = GlobalConstants.UPLOAD_URL;
		// 2.本地存储路径设置
		HttpUtils httpUtils = new HttpUtils(6000);
		RequestParams params = new RequestParams();
		String savePath = getFilesDir().toString() + "/images/";
		String filePath = savePath + "icon.png";
		File path = new File(savePath);
		File file = new File(filePath);
		ByteArrayOutputStream baos = null;
		FileOutputStream fos = null;
		try {
			// mkdir creates only the last directory level; that is enough here because
			// getFilesDir() already exists.
			if (!path.exists()) {
				path.mkdir();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			// 保存图片到本地
			baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 3.上传图片文件
		File fileIcon = new File(filePath);
		params.addBodyParameter("file", fileIcon);

		httpUtils.send(HttpRequest.HttpMethod.POST, userIconUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						parseResult(result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed upload only hides the loading dialog; the avatar and
						// preferences stay unchanged.
						hideLoadingDialog();
					}
				});
	}

	/**
	 * 解析保存到第三方服务器的图片返回的json
	 * 
	 * @param result
	 */
	private void parseResult(String result) {
		// The loop leaves the last element of urlList in userIconUrl: ["a","b"] yields "b", and an
		// empty array leaves "". That URL is then posted to USERS_PHOTO_URL.
		try {
			JSONObject json = new JSONObject(result);
			JSONArray arrays = json.getJSONArray("urlList");
			String userIconUrl = "";
			for (int i = 0; i < arrays.length(); i++) {
				userIconUrl = arrays.getString(i);
			}
			final String heardUrl = userIconUrl;
			// 把返回的头像地址上传到自己的服务器
			HttpUtils httpUtils = new HttpUtils(6000);
			String photoUrl = GlobalConstants.USERS_PHOTO_URL;
			RequestParams params = new RequestParams();
			params.addBodyParameter("photo", userIconUrl.toString());
			httpUtils.send(HttpRequest.HttpMethod.POST, photoUrl, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Only after the profile server accepts the URL are the header redrawn
							// and "photo_url" saved, so the stored avatar matches what the server
							// holds.
							hideLoadingDialog();
							UiUtils.toast(getApplicationContext(), "上传头像成功");
							refreshHeader(heardUrl);
							PrefUtils.putString(UiUtils.getContext(), "photo_url", heardUrl);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							hideLoadingDialog();
							UiUtils.toast(getApplicationContext(), "亲，上传头像失败了");
						}
					});
			// 清空本地保存的头像地址
			PrefUtils.putString(this, "user_icon_url", null);

		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed upload JSON ends the flow here: the loading dialog closes and a failure
			// toast shows.
			hideLoadingDialog();
			UiUtils.toast(getApplicationContext(), "亲，上传头像失败了");
		}
	}


	
	@Override
	public void onBackPressed() {
		transmitDataToMeFragment();
		finish();
	}
}
