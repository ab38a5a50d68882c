/*
 * Shows the profile returned by USERS_URL (avatar, blurred background, nickname, age, gender icon
 * and signature) and rows that open other screens. onCreateView inflates the layout, binds the
 * views, wires the listeners and requests the profile; onResume requests it again so changes made
 * on other screens show on return. A response goes from getUserDataFromServer to parseJson, then
 * displayUserData, then setBackgroungBitmap. parseJson also keeps photourl, which the avatar click
 * uses to open a full-size preview.
 */
package com.example.uhou.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.easeui.utils.GlideBlurTransform;
import com.easemob.easeui.utils.GlideCircleTransform;
import com.example.uhou.R;
import com.example.uhou.activity.AlbumActivity;
import com.example.uhou.activity.EditUserDataActivity;
import com.example.uhou.activity.ImagePagerActivity;
import com.example.uhou.activity.MyPacketsRedActivity;
import com.example.uhou.activity.SetUpActivity;
import com.example.uhou.activity.WithdrawCashMainActivity;
import com.example.uhou.bean.UserInfo;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.DateFormatUtil;
import com.example.uhou.utils.StringUtils;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class MineFragment extends BaseFragment {
    private View view;
    private ImageView mImgviewBackground;
    private ImageView mIvUserIcon;
    private TextView mTvName;
    private TextView mTvUserAge;
    private ImageView mImgUserGender;
    private TextView mTvUserSignature;
    private Button mBtnEditData;
    private RelativeLayout mRelMyRedPackage;
    private  RelativeLayout mRelWithdrawCash;
    private  RelativeLayout mRelSetting;
    private RelativeLayout mRelAlbum;
	/**
	 * Last photo_url read from the server; null until the first response is parsed.
	 */
	private String photourl;
	/**
	 * Sent to MyPacketsRedActivity as a Base64 PNG, but only when it is not null.
	 */
	private Bitmap bitmap;
    /**
     * Request code used when starting EditUserDataActivity.
     */
    private int REQUESTCODE=600;
    private int RESULTCODE=601;

	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine, null);
         initView();
         initListener();
  		 getUserDataFromServer();
         return view;
	}

	@Override
	public void onResume() {
		
		super.onResume();
		 getUserDataFromServer();
	}

	private void initView() {
		mImgviewBackground = (ImageView) view.findViewById(R.id.img_background);
		mIvUserIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
		mTvName = (TextView) view.findViewById(R.id.user_name);
		mTvUserAge = (TextView) view.findViewById(R.id.tv_user_age);
		mImgUserGender = (ImageView) view.findViewById(R.id.img_user_gender);
		mTvUserSignature = (TextView) view.findViewById(R.id.tv_user_signature);
		mBtnEditData = (Button) view.findViewById(R.id.btn_edit_data);
		mRelMyRedPackage = (RelativeLayout) view.findViewById(R.id.rel_my_red_package);
		mRelWithdrawCash = (RelativeLayout) view.findViewById(R.id.rel_withdraw_cash);
		mRelSetting = (RelativeLayout) view.findViewById(R.id.rel_setting);
		mRelAlbum = (RelativeLayout) view.findViewById(R.id.rel_album);
	}

	private void initListener() {
		mBtnEditData.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转页面
				Intent intent =new Intent(getActivity(),EditUserDataActivity.class);
				// Started for a result; whatever was edited there is shown again by the reload in
				// onResume.
				startActivityForResult(intent,REQUESTCODE);
			}
		});
		mRelMyRedPackage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转页面
    			Intent intent = new Intent(getActivity(), MyPacketsRedActivity.class);
    			if (bitmap!=null) {
    				// Encoded as a Base64 string so the image can travel as a String extra.
    				String photoData = convertIconToString(bitmap);
        			intent.putExtra("photoData",photoData);
				}
    			startActivity(intent);
			}
		});
       mRelWithdrawCash.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转页面
    			Intent intent = new Intent(getActivity(), WithdrawCashMainActivity.class);
    			startActivity(intent);
			}
		});
       mRelSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转页面
    			Intent intent = new Intent(getActivity(), SetUpActivity.class);
    			startActivity(intent);
			}
		});
       mRelAlbum.setOnClickListener(new OnClickListener() {

           @Override
           public void onClick(View view) {
               // 跳转页面
               Intent intent = new Intent(getActivity(), AlbumActivity.class);
               getActivity().startActivity(intent);
           }
       });
       //设置用户头像点击事件大图预览
		mIvUserIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null photourl becomes "", so the preview list always holds exactly one URL,
				// opened at index 0.
				String user_url=photourl==null?"":photourl;
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(user_url);
				imageBrower(0, urls);
			}
		});
	}
	/**
	 * Opens ImagePagerActivity with the URL list under "image_urls" and the start position under
	 * "image_index".
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		getActivity().startActivity(intent);
	}  
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
    private void getUserDataFromServer() {
  		String UserDataUrl =GlobalConstants.USERS_URL;
  		// 6000 is the request timeout in milliseconds given to xUtils.
  		HttpUtils httpUtils = new HttpUtils(6000);
  		// Caching is off, so each onResume fetches fresh data.
  		httpUtils.configCurrentHttpCacheExpiry(0);
  		httpUtils.send(HttpMethod.GET, UserDataUrl, new RequestCallBack<String>(){
  			public void onSuccess(ResponseInfo<String> responseInfo){
  		          String result = responseInfo.result;
  		          parseJson(result);
  			}
  			public void onFailure(HttpException error, String msg){
  				// Any failure, including a timeout, shows a long "network error" toast and leaves
  				// the old values on screen.
  				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
  			}
  		});
  	}
    
  	
  	/**
  	 * Expects {"user":{photo_url, nick_name, age, gender, motto}}. A missing key makes getString
  	 * or getInt throw JSONException, which is caught, so nothing is displayed.
  	 */
  	protected void parseJson(String result) {
        try {
			JSONObject userdata = new JSONObject(result);
			JSONObject user = userdata.getJSONObject("user");
			UserInfo datainfo = new UserInfo();
			datainfo.  photo_url = user.getString("photo_url");
			// Stored before the other keys are read, so photourl is updated even when a later key
			// is missing.
			photourl = datainfo. photo_url;
			datainfo.nick_name = user.getString("nick_name");
			datainfo.age = user.getInt("age");
			datainfo.gender = user.getString("gender");
			datainfo.motto = user.getString("motto");
			try{
				displayUserData(datainfo. photo_url ,datainfo.nick_name,datainfo.age,datainfo.gender,datainfo.motto);
			} catch (IOException e) {
				e.printStackTrace();
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
          
	}

	private void displayUserData(String photo_url ,String nick_name,int age,String gender,String motto) throws IOException {
				
		//设置头像		
		if(StringUtils.isEmpty(photo_url)||photo_url.equals("未上传"))
		{
			   // An empty URL or the "未上传" (not uploaded) marker shows the bundled round avatar.
			   // Otherwise the photo is loaded circle-cropped, with that avatar as the
			   // placeholder.
			   Glide.with(UiUtils.getContext())
		        .load(R.drawable.em_default_avatar_round)
		        .into(mIvUserIcon);
		}else{
			Glide.with(UiUtils.getContext())
	        .load(photo_url)
     .transform(new GlideCircleTransform(getActivity()))
	        .diskCacheStrategy(DiskCacheStrategy.ALL)//磁盘缓存
	        .placeholder(R.drawable.em_default_avatar_round)
	        .into(mIvUserIcon);
		}
		//设置背景图片
		setBackgroungBitmap(photo_url);
		//设置昵称
		if(nick_name!=null&&!nick_name.equals("null")){
			// The literal text "null" is treated like a missing nickname and clears the field.
			mTvName.setText(nick_name);
		}else{
			mTvName.setText("");
		}//年龄
		if (age > 0) {
        	// The raw age goes through ageParse and then calculateAge; the result is shown with a
        	// 岁 suffix. 0 means no birthday was set.
        	String calAgeString = DateFormatUtil.ageParse(age);
        	String year = DateFormatUtil.calculateAge(calAgeString);
			mTvUserAge.setText(year+"岁");
		}else{
			mTvUserAge.setText("");
		}//性别
		// "m" or an empty value shows the male icon; any other value shows the female icon.
		if (gender.equals("m")||gender.equals("")||gender==null) {
			mImgUserGender.setImageResource(R.drawable.men_blue);
		}else{
			mImgUserGender.setImageResource(R.drawable.woman_pink);
		}//签名
		// An empty or null motto clears the signature text.
		if (motto==null||motto=="") {
			mTvUserSignature.setText("");
		}else {
			mTvUserSignature.setText(motto);
		}

	}
	//bitmap转化成Base64字符串
	private String convertIconToString(Bitmap usesrIconBitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		usesrIconBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 参数100表示不压缩
		
		byte[] bytes = baos.toByteArray();
		// Base64.DEFAULT inserts line breaks into the encoded text.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
    /**
     * Same fallback rule as the avatar, but with the square default image, and the photo is
     * blurred instead of circle-cropped.
     */
    private void setBackgroungBitmap(String photo_url){
        if(StringUtils.isEmpty(photo_url)||photo_url.equals("未上传"))
		{
			   Glide.with(UiUtils.getContext())
		        .load(R.drawable.em_default_avatar)
		        .into(mImgviewBackground);
		}else{
			Glide.with(UiUtils.getContext())
	        .load(photo_url).transform(new GlideBlurTransform(getActivity()))
	        .diskCacheStrategy(DiskCacheStrategy.ALL)
	        .placeholder(R.drawable.em_default_avatar).
	        into(mImgviewBackground);
		}

	
    }

}
