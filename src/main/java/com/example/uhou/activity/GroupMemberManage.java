/*
 * Shows the members of one chat group in a swipe-to-reveal list and lets the user remove a member
 * or hand over the owner role through a server request. onCreate loads the group's member ids into
 * exitingMembers, and SwipeAdapter renders each id from the local user database. Each row's two
 * buttons open a confirm dialog, then a background thread builds a request URL from the group's
 * server id, the member's server uid and the saved token. The shared group field, exitingMembers
 * and one lazily created progressDialog tie the list, the dialogs and the callbacks together.
 */
package com.example.uhou.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.model.GroupDetail;
import com.easemob.easeui.model.UserDetail;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.EaseTitleBar;
import com.example.uhou.R;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.widget.CommonHintDialog;
import com.example.uhou.widget.swiprlistview.BaseSwipeListViewListener;
import com.example.uhou.widget.swiprlistview.SwipeListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupMemberManage extends BaseActivity {
	/**
	 * Created on first use by either confirm path and reused afterwards, so both the delete and
	 * transfer flows show and dismiss the same dialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Screen width in pixels, set in onCreate before reload reads it to size the swipe offset.
	 */
	public static int deviceWidth;
	private SwipeListView mSwipeListView;
	private SwipeAdapter mAdapter;
	//所有成员id
	private List<String> exitingMembers = new ArrayList<>();
	/**
	 * Group snapshot shared by the adapter's owner checks and the request callbacks; refreshList
	 * replaces it from a background thread.
	 */
	EMGroup group;
	EaseTitleBar titleBar;
	/**
	 * Held in fields so the dialog's own click listener can dismiss the instance it belongs to.
	 */
	CommonHintDialog kickGroupMemberDialog; 
	CommonHintDialog transferGroupLeader;
	/**
	 * Chat-group id from the launching Intent, used for local and server group lookups.
	 */
	String groupId;
	HttpUtils httpUtils = new HttpUtils();
	Context context = this;
	/**
	 * Order matters here: the member list is filled before the adapter is built, and deviceWidth
	 * is set before reload uses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_mamage);
		groupId = getIntent().getStringExtra("groupId");
		group = EMGroupManager.getInstance().getGroup(groupId);
		// Only plain members are copied here, while the title uses the affiliation count, so the
		// two numbers can differ.
		exitingMembers.addAll(group.getMembers());
		mSwipeListView = (SwipeListView) findViewById(R.id.group_members_list);
		mSwipeListView.setDividerHeight(1);
		// The adapter is handed exitingMembers itself, so removals from that list in onDismiss
		// show up after notifyDataSetChanged.
		mAdapter = new SwipeAdapter(this, R.layout.package_row,exitingMembers, mSwipeListView);
		deviceWidth = getDeviceWidth();
		mSwipeListView.setAdapter(mAdapter);
		mSwipeListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		titleBar = (EaseTitleBar)findViewById(R.id.rl_group_details_title);
		titleBar.setTitle("圈圈成员("+String.valueOf(group.getAffiliationsCount())+")");
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupMemberManage.this.finish();
			}
		});
		// Runs after the adapter constructor, so its setSwipeOpenOnLongPress(true) is overridden
		// by false here.
		reload();
	}	
	private int getDeviceWidth() {
		return this.getResources().getDisplayMetrics().widthPixels;
	}
	// 配置侧滑菜单：滑动模式、动作与左侧偏移
	private void reload() {
		mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		mSwipeListView.setSwipeActionLeft(0);
		// Integer maths, e.g. a 1080-pixel screen gives 1080 * 1 / 3 = 360 pixels of left offset
		// for the revealed menu.
		mSwipeListView.setOffsetLeft(deviceWidth * 1 / 3);
		// Zero animation time makes the menu open and close instantly.
		mSwipeListView.setAnimationTime(0L);
		mSwipeListView.setSwipeOpenOnLongPress(false);
	}
	/**
	 * Receives swipe list events; front-view clicks keep the base behaviour and dismissals trim
	 * the data list.
	 */
	class TestBaseSwipeListViewListener extends
			BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
		}
		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Positions are removed in the given order; when they arrive highest first, e.g. [5,
			// 2], removing 5 first leaves index 2 still pointing at the right entry.
			for (int position : reverseSortedPositions) {
				exitingMembers.remove(position);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reloads the member list from the server off the UI thread, then rebuilds the adapter
	 * contents on the UI thread.
	 */
	public void refreshList(){
		new Thread(new Runnable() {
		public void run() {
			try {
				// If the fetch throws, the exception is printed and the earlier group object stays
				// in use for the refill below.
				group = EMGroupManager.getInstance().getGroupFromServer(groupId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Adapter changes must happen on the UI thread, hence the hop back after the network
			// call.
			runOnUiThread(new Runnable() {
			public void run() {
				mAdapter.clear();
				exitingMembers = new ArrayList<String>();
				exitingMembers.addAll(group.getMembers());
				mAdapter.addAll(exitingMembers);
				mAdapter.notifyDataSetChanged();
				
			}
		});
				}
			}).start();
	}
	/**
	 * Shows one member id per row, looking up nickname, avatar, motto and owner status in the
	 * local user database.
	 */
	class SwipeAdapter extends ArrayAdapter<String> {
		private SwipeListView mSwipeListView;
		private LayoutInflater mInflater;
		ImageLoader imageLoader;
		private List<String> objects;
		/**
		 * The list passed in becomes the adapter's backing list, and context is used to get the
		 * layout inflater.
		 */
		public SwipeAdapter(Context context, int textViewResourceId,List<String> objects,SwipeListView mSwipeListView) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
			this.mSwipeListView = mSwipeListView;
			this.mSwipeListView.setSwipeOpenOnLongPress(true);
			this.imageLoader = ImageLoader.getInstance();
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Runs for every visible row, so the database lookup and both button listeners are redone
		 * each time a row is bound.
		 */
		@Override
		public View getView( final int position, View convertView,ViewGroup parent) {
			//获取value
			final String  value= getItem(position);
			// 包含关联的model，里面有个头像属性
			final UserDetail detail = DemoDBManager.getInstance().getUserById(value);
			ViewHolder holder;
			// Rows are recycled: a new view is inflated and its child views cached in a ViewHolder
			// only when no convertView is supplied.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.package_row, parent, false);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.example_row_tv_title);
				holder.tvSignature = (TextView) convertView.findViewById(R.id.example_row_tv_signature);
				holder.imgAvart = (ImageView) convertView.findViewById(R.id.avatar);
				holder.imgCrown = (ImageView) convertView.findViewById(R.id.img_crown);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The buttons are looked up on every bind, outside the holder, and their listeners
			// replaced so they capture this row's position and detail.
			final Button btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
			final Button btnBackEdit= (Button) convertView.findViewById(R.id.btn_translate);
			// Delete button: the owner cannot be removed; a member with no local record skips the
			// owner check and goes straight to confirmation.
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//群主不能被删除
					if (detail!= null && group.getOwner().equals(detail.hx_uid)) {
						//删除失败，缩回菜单
						mSwipeListView.closeAnimate(position);
						runOnUiThread(new Runnable() {
						    public void run() {
						    	toast("不能删除群主！");
						    }
						});
					} else {
						// Arguments after the listener are the cancel label, confirm label and
						// prompt text; only the confirm id starts the request.
						kickGroupMemberDialog = new CommonHintDialog(GroupMemberManage.this, R.style.hintDialog, new CommonHintDialog.DialogClickListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
									case R.id.btn_cancel:
										kickGroupMemberDialog.dismiss();
										break;
									case R.id.btn_ok:
										kickGroupMemberDialog.dismiss();
										if (progressDialog == null) {
											progressDialog = new ProgressDialog(GroupMemberManage.this);
											progressDialog.setCanceledOnTouchOutside(false);
										}
										progressDialog.setMessage("正在删除成员......");
										progressDialog.show();	
										new Thread(new Runnable() {
											@Override
											public void run() {
												// Stays empty when the group has no locally stored
												// details, and is then formatted into the URL as an
												// empty segment.
												String hxGroupId = "";
												GroupDetail groupDetail;
												groupDetail = EaseUserUtils.getGroup(group.getUsername());
												if(groupDetail != null) {
													hxGroupId = groupDetail.group_id;
												} 					
												// The chat id at this row is swapped for the server
												// uid when a local record exists; otherwise the chat
												// id itself goes into the URL.
												String hx_uid = exitingMembers.get(position);
												String myToken = PrefUtils.getString(context, "token", "");
												UserDetail user = DemoDBManager.getInstance().getUserById(hx_uid);
												if(user != null) {
													hx_uid = user.uid;
												}
												// Positional placeholders put the server group id,
												// the member's uid and the saved token into the path
												// and query.
												String url = String.format("https://www.app.example/groups/%1$s/delete/users/%2$s?token=%3$s", hxGroupId, hx_uid, myToken);
												httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
													@Override
													public void onSuccess(ResponseInfo<String> responseInfo) {
														String content = responseInfo.result;
														try {
															JSONObject jsonObject = new JSONObject(content);
															// The server reports success in the body's result
															// field; only 200 counts, any other value carries an
															// error_msg object.
															int code = jsonObject.getInt("result");
															if(code == 200) {
																//删除成功后将该成员删除
																group.removeMember(exitingMembers.get(position));
																EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
																//删除列表
																mSwipeListView.closeAnimate(position);
																// The row is closed first and then dismissed, the
																// step that leads to onDismiss removing the id from
																// exitingMembers.
																mSwipeListView.dismiss(position);
																if (progressDialog != null) {
																    progressDialog.dismiss();
																}
															} else {
																JSONObject errorMes = jsonObject.getJSONObject("error_msg");
																final String error_msg = errorMes.getString("errorMsg");
																//删除失败，提示错误信息
																toast(error_msg);
																progressDialog.dismiss();
																
															}
														}catch (Exception e) {
															// Any parse or key error in the response lands here
															// and is reported on the UI thread with a generic
															// failure message.
															runOnUiThread(new Runnable() {
															    public void run() {
															    	toast("删除成员失败！");
															    	if (progressDialog != null) {
															        	progressDialog.dismiss();
															    	}
															    }
															});
														}
													}
													// Network-level failure: the swipe menu is closed so
													// the row returns to its normal state.
													@Override
													public void onFailure(HttpException error, String msg) {
														//删除失败，缩回菜单
														mSwipeListView.closeAnimate(position);
														progressDialog.dismiss();
														toast("删除成员失败，请稍后再试！");
													}
												});
											}
										}).start();									
										break;
								default:
									break;
								}
							}
					}, "取消", "确认踢出", "确认将该成员踢出我的圈圈？");
					kickGroupMemberDialog.setCancelable(false);
					kickGroupMemberDialog.show();
					}
				}	
			});
			// Transfer button: the current owner cannot transfer to themselves, using the same
			// owner check as the delete button.
			btnBackEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//群主不能被转移
					if (detail!= null && group.getOwner().equals(detail.hx_uid)) {
						//转移失败，缩回菜单
						mSwipeListView.closeAnimate(position);
						runOnUiThread(new Runnable() {
						    public void run() {
						    	toast("不能转移给自己！");
						    }
						});
					} else {
						transferGroupLeader = new CommonHintDialog(GroupMemberManage.this, R.style.hintDialog, new CommonHintDialog.DialogClickListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
									case R.id.btn_cancel:
										transferGroupLeader.dismiss();
										break;
									case R.id.btn_ok:
										transferGroupLeader.dismiss();
										if (progressDialog == null) {
											progressDialog = new ProgressDialog(GroupMemberManage.this);
											progressDialog.setCanceledOnTouchOutside(false);
										}
										progressDialog.setMessage("正在转移圈主......");
										progressDialog.show();	
										new Thread(new Runnable() {
											@Override
											public void run() {
												String hxGroupId = "";
												GroupDetail groupDetail;
												groupDetail = EaseUserUtils.getGroup(group.getUsername());
												if(groupDetail != null) {
													hxGroupId = groupDetail.group_id;
												} 					
												// Same id resolution as the delete flow: row id to
												// server uid when known, with the group's server id
												// looked up again.
												String hx_uid = exitingMembers.get(position);
												String myToken = PrefUtils.getString(context, "token", "");
												UserDetail user = DemoDBManager.getInstance().getUserById(hx_uid);
												if(user != null) {
													hx_uid = user.uid;
												}
												String url = String.format("https://www.app.example/groups/%1$s/transfer/users/%2$s?token=%3$s", hxGroupId, hx_uid, myToken);
												httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
													@Override
													public void onSuccess(ResponseInfo<String> responseInfo) {
														try {
															// Closed before the result is parsed, so the row
															// menu retracts whether the transfer succeeds or
															// fails.
															mSwipeListView.closeAnimate(position);
															// 只有返回200时转移成功
															JSONObject jsonObject = new JSONObject(responseInfo.result);
															if (jsonObject.getInt("result") != 200) {
																toast(jsonObject.getJSONObject("error_msg").getString("errorMsg"));
																progressDialog.dismiss();
																return;
															}
															toast("转移圈主成功！");
															// RESULT_OK tells the caller that ownership changed
															// before this screen closes.
															setResult(RESULT_OK, new Intent());
															finish();
															if (progressDialog != null) {
															    progressDialog.dismiss();
															}
														}catch (Exception e) {
															runOnUiThread(new Runnable() {
															    public void run() {
															    	toast("转移圈主失败！");
															    	if (progressDialog != null) {
															        	progressDialog.dismiss();
															    	}
															    }
															});
														}
													}
													@Override
													public void onFailure(HttpException error, String msg) {
														//转移失败，缩回菜单
														mSwipeListView.closeAnimate(position);
														progressDialog.dismiss();
														toast("转移圈主失败，请稍后再试！");
													}
												});
											}
										}).start();									
										break;
								default:
									break;
								}
							}
					}, "取消", "确认转移", "确认将圈主身份转移给他人？");
					transferGroupLeader.setCancelable(false);
					transferGroupLeader.show();
					}
				}	
			});
			//设置group_members的值
			holder.imgCrown.setVisibility(View.INVISIBLE);
			// With no local record the row keeps whatever text and images the recycled view held,
			// since nothing is set.
			if(detail != null) {
				// An empty nickname falls back to the raw chat id, e.g. nick_name "" shows hx_uid
				// instead.
				holder.tvTitle.setText(TextUtils.isEmpty(detail.nick_name)?detail.hx_uid:detail.nick_name);
				//设置圈圈成员的头像
				EaseUserUtils.setUserAvatar(context, detail.hx_uid, holder.imgAvart);
				// The crown is hidden by default above and shown only for the group owner, so
				// recycled rows do not keep a stale crown.
				if (group.getOwner().equals(detail.hx_uid)) {
					holder.imgCrown.setVisibility(View.VISIBLE);
				}
				holder.tvSignature.setText(detail.motto);
			}	
			return convertView;
		}
		/**
		 * Caches row child views so a recycled row skips findViewById for these four views.
		 */
		class ViewHolder {
			ImageView imgAvart;
			TextView tvTitle;
			TextView tvSignature;
			ImageView imgCrown;
		}
	}	
	/**
	 * Back always sets RESULT_OK and closes the screen, so the caller sees RESULT_OK whether or
	 * not anything changed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{   	
			Intent intent = new Intent();
			setResult(RESULT_OK,intent);
			GroupMemberManage.this.finish();
		}
		// False is returned even for Back, so the key is not reported as consumed after finish has
		// been called.
		return false;
	}
}
