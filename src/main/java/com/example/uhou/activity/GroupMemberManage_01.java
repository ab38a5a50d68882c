/*
 * Shows the members of one chat group, read from the local database with the owner moved to the
 * top. When the current user is the owner, a long press on another member offers to kick them out
 * or to hand over ownership. onCreate resolves the group from the intent's id, binds SwipeAdapter
 * to the shared exitingMembers list and fills it through refreshList. Each menu choice opens a
 * confirm dialog, then posts to the server with the stored token. A successful kick deletes the
 * member locally and reloads the list; a successful transfer updates the owner locally and closes
 * the screen with RESULT_OK.
 */
package com.example.uhou.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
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
import com.example.uhou.widget.ContextMenuDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupMemberManage_01 extends BaseActivity {

	/**
	 * Starts as the intent extra, but the dialogs overwrite it with the stored
	 * GroupDetail.group_id before each request, so request URLs use that id whenever one is found.
	 */
	String groupId;
	EaseTitleBar titleBar;
	EMGroup group;
	Context context;
	private ListView mSwipeListView;
	private SwipeAdapter mAdapter;
	ContextMenuDialog menuDialog;
	CommonHintDialog kickGroupMemberDialog, transferGroupLeader;
	/**
	 * The same list instance is held by mAdapter, so refreshList changes it in place and then
	 * notifies the adapter; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<String> exitingMembers = new ArrayList<String>();
	public static int deviceWidth;
	/**
	 * One client serves both the kick and the transfer requests.
	 */
	HttpUtils httpUtils = new HttpUtils();
	/**
	 * Created on the first confirmation and reused by both actions, which is why each action sets
	 * its own message before show().
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_mamage_01);
		context = this;
		groupId = getIntent().getStringExtra("groupId");
		// Every later step dereferences group, so the id passed in must name a group the group
		// manager already knows.
		group = EMGroupManager.getInstance().getGroup(groupId);

		// getListView
		mSwipeListView = (ListView) findViewById(R.id.group_members_list);
		mSwipeListView.setDividerHeight(1);
		mSwipeListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					// Returning true marks the long click as consumed, which keeps the context
					// menu from opening on the owner's row; position indexes exitingMembers
					// directly because the adapter shows that same list.
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						// consume the long click on the owner so no context menu opens
						return exitingMembers.get(position).equals(
								group.getOwner());

					}
				});

		mAdapter = new SwipeAdapter(this, R.layout.package_row, exitingMembers,
				mSwipeListView);
		mSwipeListView.setAdapter(mAdapter);

		titleBar = (EaseTitleBar) findViewById(R.id.rl_group_details_title);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// Only the owner gets the context menu; for everyone else the list is read-only.
		if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {

			registerForContextMenu(mSwipeListView);
		}

		// Runs last because refreshList needs both titleBar and mAdapter to exist.
		refreshList();
	}

	/**
	 * Reloads the members from the database, putting the owner first.
	 */
	public void refreshList() {
		// Cleared first so that a reload replaces the rows instead of appending to them.
		exitingMembers.clear();

		Map<String, UserDetail> users = DemoDBManager.getInstance()
				.getGroupUsers(group.getUsername());
		// Map keys are the member ids compared against group.getOwner(); apart from the owner swap
		// below, rows keep the key set's order.
		exitingMembers.addAll(new ArrayList(users.keySet()));
		// With zero or one member there is nothing to reorder.
		if (exitingMembers.size() > 1) {
			int ownToZeroIndex = exitingMembers.indexOf(group.getOwner());

			// indexOf gives -1 when the owner has no database row, and the order is left as
			// loaded. Otherwise the owner is swapped with the first entry: [a, b, owner] becomes
			// [owner, b, a].
			if (ownToZeroIndex >= 0) {
				if (ownToZeroIndex >= 0) {

					String temp = exitingMembers.get(0);
					exitingMembers.set(0, group.getOwner());
					exitingMembers.set(ownToZeroIndex, temp);
				}
			}
		}

		// The title carries the member count in parentheses; three members show 3.
		titleBar.setTitle("圈圈成员(" + String.valueOf(exitingMembers.size()) + ")");
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always reports RESULT_OK to the caller before finishing.
			setResult(RESULT_OK, new Intent());
			finish();

		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.group_manage, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu was registered on a ListView, so the menu info is AdapterContextMenuInfo and
		// its position is an index into exitingMembers.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int firstPosition = info.position;
		boolean hasOp = false;

		if (item.getItemId() == R.id.delete_member) {
			hasOp = true;
			deleteMember(firstPosition);
		}
		if (item.getItemId() == R.id.transfer_leader) {
			hasOp = true;
			transferLeader(firstPosition);
		}

		if (hasOp) {
			return true;
		}
		// Items other than the two handled ones go to the superclass.
		return super.onContextItemSelected(item);
	}

	/**
	 * The position is captured when the menu item is picked and used unchanged when OK is pressed
	 * later.
	 */
	public void transferLeader(final int position) {
		transferGroupLeader = new CommonHintDialog(
				GroupMemberManage_01.this,
				R.style.hintDialog,
				new CommonHintDialog.DialogClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_ok:
							transferGroupLeader.dismiss();
							if (progressDialog == null) {
								progressDialog = new ProgressDialog(
										GroupMemberManage_01.this);
								progressDialog.setCanceledOnTouchOutside(false);
							}
							progressDialog.setMessage("正在转移圈主......");
							progressDialog.show();

							GroupDetail gDetails = EaseUserUtils
									.getGroup(group.getUsername());
							// When no GroupDetail is stored, groupId keeps its earlier value,
							// starting with the intent extra.
							if (gDetails != null) {
								groupId = gDetails.group_id;
							}
							requestTransferLeader(position);

							break;
						case R.id.btn_cancel:
							transferGroupLeader.dismiss();
							break;
						default:
							break;
						}
					}
				}, "取消", "确认转移", "确认将圈主身份转移给他人？");
		// Not cancelable, so the dialog can only be closed through one of its two buttons.
		transferGroupLeader.setCancelable(false);
		transferGroupLeader.show();
	}

	/**
	 * request for deleting a group member
	 */
	public void deleteMember(final int position) {
		// Same confirm flow as transferLeader, ending in requestDeleteMember.
		kickGroupMemberDialog = new CommonHintDialog(GroupMemberManage_01.this,
				R.style.hintDialog, new CommonHintDialog.DialogClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_ok:
							kickGroupMemberDialog.dismiss();
							if (progressDialog == null) {
								progressDialog = new ProgressDialog(
										GroupMemberManage_01.this);
								progressDialog.setCanceledOnTouchOutside(false);
							}
							progressDialog.setMessage("正在删除成员......");
							progressDialog.show();

							GroupDetail gDetails = EaseUserUtils
									.getGroup(group.getUsername());
							if (gDetails != null) {
								groupId = gDetails.group_id;
							}
							requestDeleteMember(position);

							break;
						case R.id.btn_cancel:
							kickGroupMemberDialog.dismiss();
							break;
						default:
							break;
						}
					}
				}, "取消", "确认踢出", "确认将该成员踢出我的圈圈？");
		kickGroupMemberDialog.setCancelable(false);
		kickGroupMemberDialog.show();
	}

	/**
	 * Maps the list entry to the server uid through the member's local record, falling back to the
	 * raw entry when no record exists. The response is JSON: result 200 means success; any other
	 * code shows error_msg.errorMsg.
	 */
	public void requestDeleteMember(final int position) {
		final UserDetail userD;
		String uid = exitingMembers.get(position);
		String token = PrefUtils.getString(context, "token", "");
		userD = DemoDBManager.getInstance().getUserByGroup(uid,
				group.getUsername());
		if (userD != null) {
			uid = userD.uid;
		}

		// groupId must already hold the value refreshed by the confirm dialog.
		String url = String.format("https://api.circle-app.example/groups/%1$s/delete/users/%2$s?token=%3$s",
				new Object[] { groupId, uid, token });

		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String responseData = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(responseData);
					int result = jsonObject.getInt("result");
					// On success the member is deleted from the local database by hx_uid and the
					// list is rebuilt from that database, so the rows reflect local data rather
					// than a server reply.
					if (result == 200) {
						DemoDBManager.getInstance().deleteGroupMember(
								userD.hx_uid, group.getUsername());
						refreshList();

						if (progressDialog != null) {
							progressDialog.dismiss();
						}

					} else {
						String errorMsg = jsonObject.getJSONObject("error_msg")
								.getString("errorMsg");
						toast(errorMsg);
						progressDialog.dismiss();
					}

				} catch (Exception e) {
					// Malformed JSON and missing result or error_msg fields all end here.
					toast("删除成员失败！");
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				toast("删除成员失败，请稍后再试！");
			}
		});

	}

	/**
	 * Builds its request the same way as requestDeleteMember, but hits the transfer endpoint and,
	 * on success, rewrites ownership locally instead of reloading the list.
	 */
	public void requestTransferLeader(final int position) {
		final UserDetail userD;

		String uid = exitingMembers.get(position);
		String token = PrefUtils.getString(context, "token", "");
		userD = DemoDBManager.getInstance().getUserByGroup(uid,
				group.getUsername());
		if (userD != null) {
			uid = userD.uid;
		}
		String url = String.format("https://api.circle-app.example/groups/%1$s/transfer/users/%2$s?token=%3$s",
				new Object[] { groupId, uid, token });

		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String responseData = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(responseData);
					int result = jsonObject.getInt("result");
					if (result == 200) {

						// Two id spaces are kept in step: the chat group's owner takes the
						// member's hx_uid, while GroupDetail.leader_uid takes the server uid.
						group.setOwner(userD.hx_uid);

						// save group locally
						EMGroupManager.getInstance().createOrUpdateLocalGroup(
								group);
						GroupDetail grp = DemoDBManager.getInstance()
								.getGroupById(group.getUsername());
						if (grp != null) {

							grp.leader_uid = userD.uid;
						}
						DemoDBManager.getInstance().saveGroups(grp);

						toast("转移圈主成功！");
						// RESULT_OK tells the caller that ownership changed, and this screen
						// closes because the current user is no longer owner.
						setResult(RESULT_OK, new Intent());
						finish();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					} else {
						String errorMsg = jsonObject.getJSONObject("error_msg")
								.getString("errorMsg");
						toast(errorMsg);

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}

				} catch (Exception e) {
					// The toast and the dismiss are posted to the main thread.
					runOnUiThread(new Runnable() {

						@Override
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
				progressDialog.dismiss();
				toast("转移圈主失败，请稍后再试！");
			}
		});

	}

	/**
	 * Renders each member id in exitingMembers as a row, looking up that member's UserDetail in
	 * the database every time a row is bound.
	 */
	class SwipeAdapter extends ArrayAdapter<String> {

		private LayoutInflater mInflater;
		private List<String> objects;

		public SwipeAdapter(Context context, int resource, List<String> objects,
				ListView mSwipeListView) {
			super(context, resource, objects);
			this.objects = objects;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String userName = getItem(position);
			final UserDetail userD = DemoDBManager.getInstance()
					.getUserByGroup(userName, group.getUsername());

			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the cached
			// ViewHolder is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.package_row_01,
						parent, false);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.example_row_tv_title);
				holder.tvSignature = (TextView) convertView
						.findViewById(R.id.example_row_tv_signature);
				holder.imgAvart = (ImageView) convertView
						.findViewById(R.id.avatar);

				holder.imgCrown = (ImageView) convertView
						.findViewById(R.id.img_crown);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The listener is set again on every bind, so a recycled row opens the profile of its
			// current member, passing the list entry as hx_uid.
			holder.imgAvart
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									AddFriendAcceptInfo.class);
							Bundle mBundle = new Bundle();
							mBundle.putString("hx_uid", userName);

							intent.putExtras(mBundle);
							startActivity(intent);
						}
					});
			// Reset first because a recycled row may still show the crown from an earlier owner
			// row.
			holder.imgCrown.setVisibility(View.INVISIBLE);
			// When the member has no local record, title, avatar and signature are not set during
			// this bind.
			if (userD != null) {
				holder.tvTitle.setText(userD.alias);
				EaseUserUtils.setGroupAvatar(context, userD.hx_uid,
						group.getUsername(), holder.imgAvart);

				if (group.getOwner().equals(userD.hx_uid)) {
					holder.imgCrown.setVisibility(View.VISIBLE);
				}

				holder.tvSignature.setText(userD.motto);
			}

			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs only when a row is inflated.
		 */
		class ViewHolder {
			TextView tvTitle;
			ImageView imgAvart;
			TextView tvSignature;
			ImageView imgCrown;
		}

	}

}
