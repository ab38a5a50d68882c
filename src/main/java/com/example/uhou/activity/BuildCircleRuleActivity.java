/*
 * Shows the circle-creation rules. Text cached from an earlier visit appears at once, and the
 * server is always asked for the current version. parseJson is shared by both paths: it shows
 * group_rule.text when the result is 200, and a toast otherwise. Each successful response is saved
 * under the rule URL as the cache key, for the next visit.
 */
package com.example.uhou.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.uhou.R;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.CacheUtils;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildCircleRuleActivity extends BaseActivity{
	private ImageView btnBack;
	private TextView tv_build_rule;
	private String groupsRuleUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_rule);
		// The URL is both the request address and the cache key, so the two must stay the same.
		groupsRuleUrl = GlobalConstants.GROUPS_RULE;
		initView();
		initData();		
	}

	private void initView() {
		View build_rule_include = findViewById(R.id.build_rule_include);
		TextView tv_title = (TextView) build_rule_include.findViewById(R.id.tv_text_title);
		btnBack = (ImageView) build_rule_include.findViewById(R.id.iv_back);
		tv_build_rule = (TextView) findViewById(R.id.tv_build_rule);//建圈规则显示
		tv_title.setText("建圈规则");

		btnBack.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// An empty cache, as on a first visit, leaves the text view blank until the network answer
		// arrives.
		String cache = CacheUtils.getCache(groupsRuleUrl,UiUtils.getContext());
		if(!TextUtils.isEmpty(cache)){
			//解析数据
			parseJson(cache);
		}
		//每次都需要联网请求刷新数据
		getDataFromServer();
	}
	
	/**
	 * 获取网络数据
	 */
	private void getDataFromServer() {
		HttpUtils httpUtils = new HttpUtils();
		// Expiry 0 stops the HTTP layer from serving its own cached reply, so the request always
		// reaches the server. CacheUtils does the offline caching.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, groupsRuleUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String cache = responseInfo.result;
				//解析数据
				parseJson(cache);
				// Stored whatever its result code, so a later visit first shows the same text or
				// toast that this response produced.
				CacheUtils.setCache(groupsRuleUrl, cache,UiUtils.getContext());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure, any text already shown from the cache stays on screen.
				error.printStackTrace();
				Toast.makeText(UiUtils.getContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 解析json
	 */
	private void parseJson(String cache) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(cache);
			int result = jsonObject.getInt("result");
			if (result == 200) {
				JSONObject groupRule=jsonObject.getJSONObject("group_rule");
				String ruleText=groupRule.getString("text");
				tv_build_rule.setText(ruleText);
			} else {
				Toast.makeText(UiUtils.getContext(), "怎么都找不到啊", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(UiUtils.getContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	
}
