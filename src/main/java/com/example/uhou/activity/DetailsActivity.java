/*
 * Shows one advert's details and its paged comment list, and lets the user post, copy and delete
 * comments. onCreate reads the advert from the intent, builds the comment endpoints with the
 * stored token, then wires the views and loads data. Every load goes through getDataFromServer,
 * whose response is handled by parseJson. That method appends to comment_list, rebuilds the
 * adapter and chooses the refresh mode. Posting, deleting and pull-to-refresh all change the
 * shared paging fields maxid and num, and usually clear comment_list before fetching again.
 */
package com.example.uhou.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.easeui.widget.EaseTitleBar;
import com.example.uhou.R;
import com.example.uhou.adapter.DetailsAdapter;
import com.example.uhou.bean.AdvertDetails;
import com.example.uhou.bean.CommentList;
import com.example.uhou.helper.ui.refresh.library.PullToRefreshBase;
import com.example.uhou.helper.ui.refresh.library.PullToRefreshListView;
import com.example.uhou.utils.CacheUtils;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.SystemTools;
import com.example.uhou.utils.UiUtils;
import com.example.uhou.widget.MenuShowDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告详情及评论页面
 */
public class DetailsActivity extends BaseActivity{
	@ViewInject(R.id.lv_comment)
	private PullToRefreshListView lv_comment;
	@ViewInject(R.id.et_comment)
	private EditText et_comment;
	@ViewInject(R.id.btn_send)
	private Button btn_send;

	/**
	 * Built once in onCreate with the token appended; paging parameters are added per request, so
	 * this base string also serves as the cache key.
	 */
	private String commentUrl;
	private String sendCommentUrl;
	/**
	 * Keeps a literal {adv_id} placeholder that deleteComment replaces with the advert id before
	 * each request.
	 */
	private String deleteCommentUrl;

	private EaseTitleBar titleBar;
	private AdvertDetails.AdvertDetail advertDetail;
	private CommentList.AdvertComment advertComment;
	private ArrayList<CommentList.AdvertComment> comment_list = new ArrayList<CommentList.AdvertComment>();
	private DetailsAdapter detailsAdapter;

	private boolean isListEnd;// 加载结束后定位到列表末尾
	private boolean isListStart;// 添加评论后更新，结束后定位到position=2处

	private String comment;
	private String id;
	/**
	 * Paging cursor sent with each fetch; "-1" is the value every reload from the top resets it
	 * to.
	 */
	private String maxid = "-1";
	/**
	 * Kept as a string but parsed with Integer.parseInt in parseJson, so it must always hold a
	 * decimal number.
	 */
	private String num = "50";//获取50条数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		ViewUtils.inject(this);
		// The caller must supply this extra; the id, image list and title are all read from it.
		advertDetail=(AdvertDetails.AdvertDetail) getIntent().getSerializableExtra("advertDetail");
		ArrayList<String> image=advertDetail.image;
		titleBar=(EaseTitleBar) findViewById(R.id.ll_details_title);

		id=String.valueOf(advertDetail.adv_id);
		String token=PrefUtils.getString(this,"token","");
		commentUrl="https://www.app.example/advs/"+id+"/getcomments?token=";
		commentUrl+=token;
		sendCommentUrl="https://www.app.example/advs/"+id+"/sendcomment?token=";
		sendCommentUrl+=token;
		deleteCommentUrl="https://www.app.example/advs/{adv_id}/delcomment?token="+token;
		initView();
		initData();
	}

	/**
	 * 当EditText编辑框有文字的时候enable按钮
	 */
	private void initView() {
		et_comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Enables the send button only when the box holds at least one character, so an
				// empty post can't be sent.
				if(s.length()>0){
					btn_send.setEnabled(true);
					btn_send.setClickable(true);
					btn_send.setTextColor(getResources().getColorStateList(R.color.textcolor_importent));
				}else{
					btn_send.setEnabled(false);
					btn_send.setClickable(false);
					btn_send.setTextColor(getResources().getColorStateList(R.color.textcolor_assist));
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
		// The listener field is initialised at declaration, so it already exists when the adapter
		// is built here.
		detailsAdapter = new DetailsAdapter(DetailsActivity.this,advertDetail,listener);
		lv_comment.setMode(PullToRefreshBase.Mode.BOTH);
		lv_comment.setAdapter(detailsAdapter);
		lv_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				// Pulling from the top restarts paging and discards the current list. Pulling from
				// the bottom uses the last loaded comment's id as maxid, so the next page is
				// appended to what is shown.
				if(refreshView.getCurrentMode().equals(PullToRefreshBase.Mode.PULL_FROM_START)){
					maxid="-1";
					num="50";//获取50条数据
					comment_list.clear();
					getDataFromServer();
				}else{
					// With no comments loaded there is no last id, so the current maxid and num
					// are reused.
					if(comment_list.isEmpty()){
						getDataFromServer();
					}else{
						maxid=comment_list.get(comment_list.size()-1).comment_id+"";
						num="50";
						getDataFromServer();
					}
				}

			}
		});
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				comment=et_comment.getText().toString().trim();
				HttpUtils httpUtils=new HttpUtils();
				RequestParams params=new RequestParams();
				httpUtils.configCurrentHttpCacheExpiry(0L);
				params.addBodyParameter("text",comment);
				params.addBodyParameter("adv_id",id);
				httpUtils.send(HttpRequest.HttpMethod.POST, sendCommentUrl, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result=responseInfo.result;
						try {
							JSONObject person=new JSONObject(result);
							int resultid=person.getInt("result");
							if(resultid==200){
								et_comment.setText("");
								Toast.makeText(UiUtils.getContext(), "评论成功", Toast.LENGTH_SHORT).show();
								Gson gson = new Gson();
								CommentList userObject = gson.fromJson(result, CommentList.class);
								// Assumes the success response carries the new comment as the
								// first entry of comment_list.
								advertComment=userObject.comment_list.get(0);
								advertComment.nick_name=PrefUtils.getString(UiUtils.getContext(),"nick_name","");
								advertComment.photo_url=PrefUtils.getString(UiUtils.getContext(),"photo_url","");
								// comment_id + 1 is evaluated before the string concatenation, so
								// a numeric id of 120 gives maxid "121". The list is then cleared
								// and refetched from that cursor.
								maxid=advertComment.comment_id+1+"";
								num="50";
								comment_list.clear();
								// Makes parseJson scroll to position 2 once this reload finishes.
								isListStart=true;
								getDataFromServer();

								SystemTools.HideInputMode(DetailsActivity.this);
							}else{
								Toast.makeText(UiUtils.getContext(), "评论失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(UiUtils.getContext(), "评论失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
			}
		});

		titleBar.setTitle(advertDetail.title);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// 先从本地获取数据，有数据再赋值给集合
		String json = CacheUtils.getCache(commentUrl, UiUtils.getContext());
		if (!TextUtils.isEmpty(json)) {
			parseJson(json);
		}
		// Cleared after the cached parse, so the fresh response replaces the cached comments
		// instead of being appended to them.
		comment_list.clear();
		getDataFromServer();
	}

	/**
	 * 由于maxid和num变化，每次请求时重新拼接url
	 */
	protected void getDataFromServer(){
		HttpUtils httpUtils=new HttpUtils();//创建HttpUtils对象
		httpUtils.configCurrentHttpCacheExpiry(0L);//设置缓存为0，暂时不用
		// Built on every call because refresh, post and delete each change maxid and num
		// beforehand.
		String urlTemp = commentUrl+"&maxid="+maxid+"&num="+num;//设置url
		httpUtils.send(HttpRequest.HttpMethod.GET, urlTemp, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json=responseInfo.result;
				parseJson(json);//解析json
				// Only the latest response is stored, under the base URL, whatever page it was.
				CacheUtils.setCache(commentUrl, json, UiUtils.getContext());//缓存数据
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Stops the refresh spinner, which parseJson would otherwise have stopped.
				lv_comment.onRefreshComplete();
				error.printStackTrace();
				Toast.makeText(UiUtils.getContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 删除评论，成功后重新加载评论列表
	 * @param adv_id
	 * @param comment_id
	 */
	protected void deleteComment(String adv_id, String comment_id) {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		httpUtils.configCurrentHttpCacheExpiry(0L);
		params.addBodyParameter("adv_id",adv_id);
		params.addBodyParameter("comment_id",comment_id);
		String urlTemp=deleteCommentUrl.replace("{adv_id}", adv_id);
		httpUtils.send(HttpRequest.HttpMethod.POST, urlTemp, params,new MyHttpCallBack(){
			@Override
			public void okHttp(String json){
				Toast.makeText(UiUtils.getContext(), "删除成功", Toast.LENGTH_SHORT).show();
				maxid="-1";
				// Asks for as many comments as were shown before the delete, so the reloaded list
				// keeps its length. For example, 73 loaded gives num "73" from maxid "-1".
				num=comment_list.size()+"";
				comment_list.clear();
				getDataFromServer();
			}
		});
	}

	MenuShowDialog.OnSelectSearchMenuListener listener=new MenuShowDialog.OnSelectSearchMenuListener() {

		@Override
		public void selectSecond() {
			// Deletes the comment the adapter recorded for the item whose menu was opened.
			deleteComment(detailsAdapter.getAdv_id()+"", detailsAdapter.getComment_id()+"");
		}

		@Override
		public void selectFirst() {
			detailsAdapter.copyItem();
		}
	};

	protected void parseJson(String json) {
		Gson gson = new Gson();
		CommentList userObject = null;
		try {
			userObject = gson.fromJson(json, CommentList.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		// 没有评论列表的返回（出错或无法解析）不改变列表
		if (userObject == null || userObject.comment_list == null) {
			lv_comment.onRefreshComplete();
			return;
		}

		try {
			JSONObject person=new JSONObject(json);
			// A missing comment_count only prints a trace, and the comments are still applied.
			advertDetail.comment_count=person.getInt("comment_count");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(userObject.comment_list.size()>0){
			comment_list.addAll(userObject.comment_list);
		}

		// The adapter is refilled from the whole accumulated list, not just the new page.
		detailsAdapter.clear();
		detailsAdapter.addList(comment_list);
		detailsAdapter.notifyDataSetChanged();

		lv_comment.onRefreshComplete();

		// A short page means no more comments, so pull-up is turned off. With num "50" and 30
		// returned, only pull-down remains; a full page of 50 re-enables both directions.
		if(userObject.comment_list.size()<Integer.parseInt(num)){
			lv_comment.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		}else{
			lv_comment.setMode(PullToRefreshBase.Mode.BOTH);
		}

		if(isListEnd){
			isListEnd=false;
			lv_comment.setSelection(detailsAdapter.getCount());
		}
		if(isListStart){
			isListStart=false;
			lv_comment.setSelection(2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
