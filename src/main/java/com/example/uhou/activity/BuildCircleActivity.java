/*
 * Creation screen for a chat circle. The user must tick a checkbox, after reading the rules
 * reached from a link, before the create button sends a POST authenticated by the stored token. On
 * success, the returned group is merged into the local group table in DemoDBManager. A success
 * result code is then passed to the caller and the screen closes. Any failure only hides the
 * loading dialog, and for a server error it also shows the message.
 */
package com.example.uhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.model.GroupDetail;
import com.easemob.easeui.widget.EaseTitleBar;
import com.example.uhou.R;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.fragment.ContactListFragment_01;
import com.example.uhou.utils.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildCircleActivity extends BaseActivity{
	private ImageView btnBack;
	private TextView tv_buildcircle_rule;
	private EaseTitleBar titleBar;
	private String token;
	private CheckBox checkBox;
	private Button btnBuildCircle;
	
	/**
	 * Base address for the circle API, set in onCreate before any request can use it.
	 */
	private String URL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_circle);
		tv_buildcircle_rule = (TextView) findViewById(R.id.tv_buildcircle_rule);
		titleBar = (EaseTitleBar) findViewById(R.id.build_circle_include);
		
		// Read once on creation. An empty default means the request is sent with an empty token.
		token = PrefUtils.getString(BuildCircleActivity.this, "token", "");
		URL="https://www.circle-app.example";

		initView();
	    initListener();
	}
	
	private void initView() {
		btnBuildCircle = (Button) findViewById(R.id.btn_build_circle);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
	}

	private void initListener() {
		//返回
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//好圈主必看
		tv_buildcircle_rule.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),BuildCircleRuleActivity.class);
				startActivity(intent);
			}
		});
		
		//确定按钮
		btnBuildCircle.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Creation only goes ahead while the agreement box is ticked. Otherwise a toast is
				// shown and no request is made.
				if(checkBox.isChecked()){
					//创建圈子
					BuildCircle();
				}else{
					Toast.makeText(BuildCircleActivity.this, "不读建圈规则的圈主不是好圈主", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	

	/**
	 * 创建圈子
	 */
	protected void BuildCircle() {
		// The loading dialog is not cancelable, so it stays until a callback hides it.
		showLoadingDialog(R.string.build_curole, false);
		HttpUtils httpUtils = new HttpUtils();
		// The token is passed in the query string, and the POST has no body parameters.
		String url= URL+"/users/create/groups/?token="+token;
		httpUtils.send(HttpRequest.HttpMethod.POST,url, new RequestCallBack<String>() {		
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String body = responseInfo.result;
				JSONObject jsonObject;	
				try {
					jsonObject = new JSONObject(body);
					int result=jsonObject.getInt("result");
					if(result==200){
						// Loads every locally stored group as a map keyed by hx_group_id, then
						// writes the whole map back after the new group is added.
						Map<String, GroupDetail> groups = DemoDBManager.getInstance().getGroupDetails();
						try {
							Gson gson = new Gson();
							JsonElement jelement = new JsonParser().parse(jsonObject.get("group").toString());
							// The "group" object is parsed into a GroupDetail. Any failure in the
							// merge is only logged, and the screen still reports success below.
							GroupDetail gd  = gson.fromJson(jelement, new TypeToken<GroupDetail>() {}.getType());
							
							if (!groups.containsKey(gd.hx_group_id)) {
								groups.remove(gd.hx_group_id);
							}
							// put replaces any earlier entry with the same hx_group_id, so a group
							// already stored is updated rather than duplicated.
							groups.put(gd.hx_group_id, gd);
							DemoDBManager.getInstance().saveGroups(new ArrayList<GroupDetail>(groups.values()));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						hideLoadingDialog();
						// The caller can tell a successful creation by this result code. A back
						// press gives it the default result instead.
						setResult(ContactListFragment_01.RESULT_CODE_CREATE_GROUP_SUCCESS);
						finish();
					} else {
						hideLoadingDialog();
						toast(jsonObject.getJSONObject("error_msg").getString("errorMsg"));
					}

				} catch (JSONException e) {
					// A malformed response only hides the dialog. The screen stays open with no
					// message.
					e.printStackTrace();
					hideLoadingDialog();
				}							
			}			
			@Override
			public void onFailure(HttpException error, String msg) {
				hideLoadingDialog();
			}
		});
	}
	
	

	
}
