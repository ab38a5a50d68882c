/*
 * Chat screen for one-to-one and group conversations, built on the base chat fragment, that adds
 * red envelopes, @-mentions, a tap-counting "call" feature and a custom long-press menu. setUpView
 * wires the title bar, the host activity's callbacks and this fragment as its own listener. In
 * groups it also starts the countdown button and the @ handling, and it registers a local
 * broadcast receiver that onDestroy unregisters. Tapping an envelope bubble fetches its details,
 * shows a dialog, then posts a claim, and a successful claim sends a command acknowledgement. The
 * isOpen flag allows only one fetch at a time. Mentions collected into atMembers are attached to
 * the next outgoing message and then cleared.
 */
package com.example.uhou.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.model.GroupDetail;
import com.easemob.easeui.model.GroupRedEnvelopDetail;
import com.easemob.easeui.model.SingleRedEnvelopDetail;
import com.easemob.easeui.model.UserDetail;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;
import com.example.uhou.Constant;
import com.example.uhou.DemoHelper;
import com.example.uhou.R;
import com.example.uhou.activity.AddFriendAcceptInfo;
import com.example.uhou.activity.AnnouncementActivity;
import com.example.uhou.activity.ChatActivity;
import com.example.uhou.activity.ChatRowRedMoney;
import com.example.uhou.activity.GroupMemberManage_01;
import com.example.uhou.activity.PickAtMemberActivity;
import com.example.uhou.activity.SendGroupRedEnvelopActivity;
import com.example.uhou.activity.SendSingleRedEnvelopActivity;
import com.example.uhou.activity.ShowGroupHongBaoActivity;
import com.example.uhou.activity.ShowHongBaoActivity;
import com.example.uhou.bean.RobotUser;
import com.example.uhou.chatrow.CustomerSmallCommonChatRow;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.UiUtils;
import com.example.uhou.widget.ContextMenuDialog;
import com.example.uhou.widget.OpenRedEnvelopDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


@SuppressLint("ValidFragment")
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener {
	/**
	 * Set in onAttach by casting the host, so this fragment can only be attached to a
	 * ChatActivity; any other host throws ClassCastException there.
	 */
	public ChatActivity activity;
	/**
	 * Request code shared by both send-envelope screens, group and single. Its value 31 differs
	 * from every request code tested earlier in onActivityResult.
	 */
	private static int RESULT_OK_SEND_REDMONEY = 31;
	private static String TAG = ChatFragment.class.getSimpleName();
	private final static int ITEM_VIDEO = 11;
	/**
	 * Extend-menu item id, a separate namespace from the request codes below, so sharing numbers
	 * such as 11 or 21 with them causes no clash.
	 */
	private final static int ITEM_RED_MONEY = 21;
	private final static int ITEM_FILE = 12;
	private final static int ITEM_VOICE_CALL = 13;
	private final static int ITEM_VIDEO_CALL = 14;
	private static final int REQUEST_CODE_SELECT_VIDEO = 11;
	private static final int REQUEST_CODE_SELECT_FILE = 12;
	private static final int REQUEST_CODE_SELECT_ALWAYS = 21;
	private static final int NOTIFY_GET_PAYED_MONEY = 2;
	private static final int REQUEST_CODE_GROUP_DETAIL = 13;
	private static final int REQUEST_CODE_CONTEXT_MENU = 14;
	private static final int REQUEST_CODE_AT_MEMBER = 100;
	private static final int REQUEST_CODE_UPDATE_ANNOUNCEMENT = 101;
	/**
	 * Same value as Activity.RESULT_OK (-1), which returning activities use to signal success.
	 */
	private static final int RESULT_OK = -1;

	// 发送红包消息用的参数
	private int myUid;
	/**
	 * honbaoID, text and photo_url are filled from the send-envelope result and the stored profile
	 * just before the envelope message is built.
	 */
	private String honbaoID;
	private String text;
	private String photo_url;
	private int witchCHAT;
	/**
	 * One client serves the envelope, claim and call requests; onActivityCreated turns off its
	 * response cache and sets a pool of 10 request threads.
	 */
	private HttpUtils httpUtils = new HttpUtils();
	/**
	 * Read once when the fragment is created, so a token stored later is not seen by this
	 * instance; every request URL formats it in as a query parameter.
	 */
	private String token = PrefUtils.getString(UiUtils.getContext(), "token", "");

	/**
	 * Created in registerBroadcastReceiver during setUpView and released in onDestroy.
	 */
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver broadcastReceiver;

	/**
	 * Allocated only for group chats that have an input box, so it stays null elsewhere; it holds
	 * mentioned user ids until onSetMessageAttributes drains it.
	 */
	private List<String> atMembers;

	/**
	 * True when the single-chat partner appears in the robot list; every outgoing message is then
	 * flagged.
	 */
	private boolean isRobot;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ChatActivity) activity;

	}

	/**
	 * One dialog field is shared by the single and group flows; its click listeners read the
	 * field, which has been assigned before any click can happen.
	 */
	OpenRedEnvelopDialog dialog;
	/**
	 * These hold the most recently fetched envelope details; the dialog's link listener and the
	 * claim callbacks later pass them to the detail screens.
	 */
	GroupRedEnvelopDetail groupRedEnvelopDetail;
	SingleRedEnvelopDetail singleRedEnvelopDetail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Rebuilt on every qualifying long-press; its listeners dismiss through this field, so they
	 * always act on the newest dialog.
	 */
	ContextMenuDialog menuDialog;

	@Override
	protected void setUpView() {
		// Group chats only: the announcement icon opens the editor, and its result is broadcast as
		// an @-all message in onActivityResult.
		if (chatType == EaseConstant.CHATTYPE_GROUP){
		    titleBar.setRightImage01Resource(R.drawable.icon_announcement);

			titleBar.setRightImage01ClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(activity, AnnouncementActivity.class).putExtra("group_hx_id", toChatUsername),
							REQUEST_CODE_UPDATE_ANNOUNCEMENT);
				}
			});
		}

		// Heart taps go through favorClicked, which batches them; a clock click sends one request
		// at once with num 1, which does not add to the success counter.
		activity.setOnFavorClickListener(new ChatActivity.OnFavorClickListener() {
			@Override
			public void onFavorClicked(String toChatName) {
				favorClicked(toChatName);
			}
		});
		activity.setOnClockClickListener(new ChatActivity.OnClockClickListener() {
			@Override
			public void onClockClicked() {
				// The local group record turns the chat id into the server group id that the call
				// endpoint expects.
				GroupDetail groupDetail = DemoDBManager.getInstance().getGroupById(toChatUsername);
				String group_id = groupDetail.group_id;
				requestHongBao(group_id, toChatUsername, 1);
			}
		});

		// Avatar, bubble, extend-menu and attribute callbacks of the base fragment are routed back
		// to this class.
		setChatFragmentListener(this);

		if (chatType == EaseConstant.CHATTYPE_SINGLE) {
		    Map<String, RobotUser> robotMap = DemoHelper.getInstance().getRobotList();
		    // Only a non-null robot map that contains this partner marks the chat as a robot chat.
		    if(robotMap!=null && robotMap.containsKey(toChatUsername)){
	            isRobot = true;
	        }
		}

		super.setUpView();
		// btnCallUHou and et_sendmessage are not created here, so the group-only features are
		// skipped when either is absent.
		if (chatType == EaseConstant.CHATTYPE_GROUP && btnCallUHou != null) {
			DemoDBManager.getInstance().getPartyTime(toChatUsername);
			initCallUHouBtn();
		}

		if (chatType == EaseConstant.CHATTYPE_GROUP && et_sendmessage != null) {
			// The watcher and key listener give the @ picker and whole-mention deletion; atMembers
			// is created at the same time.
			et_sendmessage.addTextChangedListener(sendMessageWatcher);
			atMembers = new ArrayList<String>();

			setEditTextOnKeyListener();
		}

		registerBroadcastReceiver();

		// Number of taps per call request, cached from the last server reply, with 10 used before
		// any reply.
		call_commit = PrefUtils.getInt(activity, "call_commit", 10);

	}

	@Override
	public void showNewAd() {
		PrefUtils.putInt(activity, "newad", 1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Disables caching so repeated GETs for server time and calls always reach the server.
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestThreadPoolSize(10);
	}

	@Override
	protected void registerExtendMenuItem() {
		super.registerExtendMenuItem();
		// Adds the envelope entry to the base items; its clicks arrive in onExtendMenuItemClick
		// with ITEM_RED_MONEY.
		inputMenu.registerExtendMenuItem("红包", R.drawable.chat_hongbao, ITEM_RED_MONEY, extendMenuItemClickListener);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class handles its own request codes first; the branches below dispatch on
		// request code, not result code.
		super.onActivityResult(requestCode, resultCode, data);
		// The result code chooses the menu action: 1 copies the text, 2 deletes the message and 3
		// warns that chat rooms cannot forward. All act on the base field contextMenuMessage.
		if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
			switch (resultCode) {
			case 1: // 复制消息
				clipboard.setText(((TextMessageBody) contextMenuMessage.getBody()).getMessage());
				break;
			case 2: // 删除消息
				conversation.removeMessage(contextMenuMessage.getMsgId());
				// The list is refreshed so the removed message disappears from view.
				messageList.refresh();
				break;

			case 3: // 转发消息
				if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
					Toast.makeText(activity, R.string.chatroom_not_support_forward, Toast.LENGTH_LONG).show();
				}
			default:
				break;
			}
		} else if (requestCode == RESULT_OK_SEND_REDMONEY) {
			// When the send screen returns no data Intent, nothing is sent.
			if (data != null) {
				honbaoID = data.getStringExtra("honbaoID");
				text = data.getStringExtra("text");
				String title = data.getStringExtra("title");
				switch (resultCode) {
				case RESULT_OK:
					myUid = PrefUtils.getInt(activity, "uid", 0);
					photo_url = PrefUtils.getString(activity, "photo_url", "");
					// The text body is only a placeholder. The envelope id goes into the int
					// attribute "messageID", and a value above 0 is how bubble clicks,
					// long-presses and the row provider recognise an envelope. parseInt throws if
					// the id is missing or not numeric.
					EMMessage redmoneymessage = EMMessage.createTxtSendMessage("[红包]", toChatUsername);
					redmoneymessage.setAttribute("messageID", Integer.parseInt(honbaoID));
					redmoneymessage.setAttribute("text", text);
					redmoneymessage.setAttribute("photo_url", photo_url);
					redmoneymessage.setAttribute("uid", myUid);
					redmoneymessage.setAttribute("title", title);
					redmoneymessage.setAttribute("ext_type", Constant.MESSAGE_EXT_TYPE_RED_ENVELOP);
					sendMessage(redmoneymessage);
					break;
				}
			}
		} else if (requestCode == REQUEST_CODE_AT_MEMBER) {
			if (data != null) {
				String userId = data.getStringExtra("userId");
				int index = et_sendmessage.getSelectionStart();
				Editable editable = et_sendmessage.getEditableText();
				// The span is inserted at the cursor when the cursor lies inside the text,
				// otherwise appended. For example, with text "hi" a cursor at 1 inserts between
				// the letters, and a cursor at 2 (the length) appends.
				Spannable span = EaseSmileUtils.getAtSpaceText(activity, userId);
				if (index >= 0 && index < editable.length()) {
					editable.insert(index, span);
				} else {
					editable.append(span);
				}
			}
		} else if (requestCode == REQUEST_CODE_UPDATE_ANNOUNCEMENT) {
			if (data != null) {
				String Annoucement = data.getStringExtra("Annoucement");
				// Adding every group member id makes onSetMessageAttributes tag this announcement
				// as mentioning all members.
				Map<String, UserDetail> users = DemoDBManager.getInstance().getGroupUsers(toChatUsername);
				atMembers.addAll(new ArrayList<String>(users.keySet()));
				EMMessage updateAnnoucementMessage = EMMessage.createTxtSendMessage("@所有人 " + Annoucement, toChatUsername);
				sendMessage(updateAnnoucementMessage);
			}
		} else {
			// Video and file picks are acted on only when the picker returned RESULT_OK.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case REQUEST_CODE_SELECT_VIDEO: // 发送选中的视频
					if (data != null) {
						int duration = data.getIntExtra("dur", 0);
						String videoPath = data.getStringExtra("path");
						// The thumbnail file name carries the current millis so each pick gets its
						// own JPEG under the image path. Any exception, including a null
						// thumbnail, is caught, and then no video is sent.
						File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
						try {
							FileOutputStream fos = new FileOutputStream(file);
							Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
							ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.close();
							sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					break;
				case REQUEST_CODE_SELECT_FILE: // 发送选中的文件
					if (data != null) {
						Uri uri = data.getData();
						// A data Intent without a Uri sends nothing.
						if (uri != null) {
							sendFileByUri(uri);
						}
					}
					break;

				}
			}
		}

	}

	@Override
	public void matchAtMembers(String messageTxt) {
		// Scans outgoing group text for mentions, each closed by the "[(white-space)]" marker that
		// onAvatarLongClick inserts; text without a marker adds nothing.
		if (chatType == EaseConstant.CHATTYPE_GROUP) {
			if (messageTxt.contains("[(white-space)]")) {
				// 如果要发送的数据包含@所有人，就将所有成员都添加到附加里
				if (messageTxt.contains("@所有人[(white-space)]")) {
					Map<String, UserDetail> users = DemoDBManager.getInstance().getGroupUsers(toChatUsername);
					atMembers.addAll(new ArrayList<String>(users.keySet()));
				} else {
					// 匹配所要发送消息中所有@的人
					int index = messageTxt.indexOf("[(white-space)]");
					while (index >= 0) {
						int atIndex = messageTxt.substring(0, index).lastIndexOf("@");
						String username = messageTxt.substring(atIndex + 1, index);
						messageTxt = messageTxt.substring(index + "[(white-space)]".length(), messageTxt.length());
						index = messageTxt.indexOf("[(white-space)]");
						// Display names are resolved to ids within this group, and ids already
						// collected are skipped so duplicates are not sent.
						List<String> userIds = DemoDBManager.getInstance().getUserAtUser(username, toChatUsername);
						for (int i = 0; i < userIds.size(); i++) {
							if (!atMembers.contains(userIds.get(i)))
								atMembers.add(userIds.get(i));
						}
					}
				}
			}
		}
	}

	@Override
	public void onSetMessageAttributes(EMMessage message) {
		if (isRobot) {
            // set message extension
            message.setAttribute("em_robot_message", isRobot);
        }
		// Mentions go out as the JSON array "callName" plus the mention ext_type. The list is
		// cleared so the next message does not inherit them.
		if (atMembers != null && atMembers.size() > 0) {
			JSONArray atJson = new JSONArray(atMembers);
			message.setAttribute("callName", atJson);
			message.setAttribute("ext_type", Constant.MESSAGE_EXT_TYPE_AT_MEMBERS);
			atMembers.clear();
		}
	}

	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		return new MyEaseCustomChatRowProvider();
	}

	@Override
	public void onEnterToChatDetails() {
		if (chatType == EaseConstant.CHATTYPE_GROUP) {
			// The group must exist locally; otherwise a toast is shown and the details screen does
			// not open.
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			if (group == null) {
				Toast.makeText(activity, R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
				return;
			}

			// The server refresh is a blocking network call, so it runs on a new thread. If it
			// fails, the error is only printed and the member screen still opens with the local
			// data.
			new Thread(new Runnable() {
				public void run() {
					try {
						EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(toChatUsername);
						EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivityForResult(new Intent(activity, GroupMemberManage_01.class).putExtra("groupId", toChatUsername),
							REQUEST_CODE_GROUP_DETAIL);
				}
			}).start();

		}
	}

	@Override
	public void onAvatarClick(String username) {
		// Opens the profile screen for the tapped user, keyed by "hx_uid".
		Intent intent = new Intent(activity, AddFriendAcceptInfo.class);
		Bundle bundle = new Bundle();
		bundle.putString("hx_uid", username);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onAvatarLongClick(String username) {
		// Long-pressing another member's avatar in a group inserts "@name" plus the marker; the
		// user's own avatar is ignored.
		if (chatType == EaseConstant.CHATTYPE_GROUP
				&& !username.equals(EMChatManager.getInstance().getCurrentUser())) {
			String atText = "@";
			UserDetail user = EaseUserUtils.getUserDetail(username, toChatUsername);
			if (user != null) {
				// The group alias is preferred and the nickname used when the alias is empty; an
				// unknown user yields just "@" and the marker.
				atText += TextUtils.isEmpty(user.group_alias) ? user.nick_name : user.group_alias;
			}

			// The marker lets matchAtMembers and the backspace handler find where the mention
			// ends.
			atText += "[(white-space)]";

			int index = et_sendmessage.getSelectionStart();
			Editable editable = et_sendmessage.getEditableText();
			Spannable span = EaseSmileUtils.getAtSpaceText(activity, atText);
			if (index >= 0 && index < editable.length()) {
				editable.insert(index, span);
			} else {
				editable.append(span);
			}
		}
	}

	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		// Returns true only for text bubbles whose "messageID" is above 0. A missing attribute
		// makes getIntAttribute throw, which ends in false, so ordinary bubbles keep their default
		// handling.
		boolean handled = true;
		if (message.getType() == EMMessage.Type.TXT) {
			try {
				if (message.getIntAttribute("messageID") > 0) {
					// Cleared before the fetch so repeated taps do nothing. The fetch callbacks
					// set it back on errors and when the detail screen opens directly; on the
					// dialog path the dialog receives this fragment instead.
					if (isOpen) {
						isOpen = false;
						String messageID = message.getIntAttribute("messageID") + "";
						if (chatType == EaseConstant.CHATTYPE_GROUP) {
							ShowGroupHongBaoDialog(messageID, message);
						} else if (chatType == EaseConstant.CHATTYPE_SINGLE) {
							ShowHongBaoDialog(messageID, message);
						} else {
							Toast.makeText(activity, "获取红包信息是发生错误", Toast.LENGTH_LONG).show();
						}
					}
					return handled;
				} else {
					// A "messageID" of 0 or less is reported as an error and left unhandled.
					Toast.makeText(activity, "获取红包信息是发生错误", Toast.LENGTH_LONG).show();
				}
			} catch (EaseMobException e) {
				e.printStackTrace();

			}

		}
		return false;
	}

	/**
	 * Posts a claim for a single envelope. On result "200" it sends the acknowledgement and then
	 * opens the detail screen with singleRedEnvelopDetail, fetched earlier by ShowHongBaoDialog
	 * and not updated from this reply.
	 */
	private void pickUpSingleEnvelop(String messageID, final EMMessage message) {
		RequestParams param = new RequestParams();
		param.addBodyParameter("wallet_person_id", messageID);
		httpUtils.send(HttpRequest.HttpMethod.POST, String.format("https://www.server.example/walletperson/snatch/?token=%1$s", token), param,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject data = new JSONObject(result);
							if (data.getString("result").toString().equals("200")) {

								sendRedEnvelopAckMessage(message);

								Bundle bundle = new Bundle();
								Intent intent = new Intent(activity, ShowHongBaoActivity.class);
								bundle.putSerializable("envelopDetail", singleRedEnvelopDetail);
								intent.putExtras(bundle);
								startActivity(intent);

							} else {
								Toast.makeText(activity, "抢红包失败", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failures are only printed, so the user sees no feedback.
						System.out.println(msg);
					}
				});
	};

	/**
	 * wallet_group_data is the JSON from the show request; it feeds the detail screen when the
	 * claim is refused, while a successful claim uses the fresh "wallet_group" from this reply.
	 */
	private void pickUpGroupEnvelop(String messageID, final EMMessage message, final String wallet_group_data) {
		RequestParams param = new RequestParams();
		param.addBodyParameter("wallet_group_id", messageID);

		httpUtils.send(HttpRequest.HttpMethod.POST, String.format("https://www.server.example/walletgroup/snatch/?token=%1$s", token), param,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						try {
							JSONObject data = new JSONObject(result);
							String tipmsg = "";
							// Refusals show a tip on the detail screen: a generic line when the
							// server message is empty, a fixed already-claimed line for code
							// 3005005, otherwise the server's own text.
							if (!data.get("result").toString().equals("200")) {
								String msg = data.getJSONObject("error_msg").getString("errorMsg");
								int code = data.getJSONObject("error_msg").getInt("errorCode");

								if (msg == null || msg.length() <= 0) {
									tipmsg = "很遗憾,没有抢到红包";
								} else {
									if (code == 3005005) {
										tipmsg = "此红包不能重复领取呦~";
									} else {
										tipmsg = msg;
									}
								}
								groupRedEnvelopDetail = new Gson().fromJson(new JsonParser().parse(wallet_group_data),
										GroupRedEnvelopDetail.class);
								Bundle bundle = new Bundle();
								Intent intent = new Intent(activity, ShowGroupHongBaoActivity.class);
								bundle.putString("tipmsg", tipmsg);
								bundle.putSerializable("envelopDetail", groupRedEnvelopDetail);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								sendRedEnvelopAckMessage(message);
								String wallet_group = data.getString("wallet_group");
								groupRedEnvelopDetail = new Gson().fromJson(new JsonParser().parse(wallet_group),
										GroupRedEnvelopDetail.class);
								// After a successful claim the detail screen opens only when the
								// returned status is 1.
								if (groupRedEnvelopDetail.status == 1) {
									Bundle bundle = new Bundle();
									Intent intent = new Intent(activity, ShowGroupHongBaoActivity.class);
									bundle.putSerializable("envelopDetail", groupRedEnvelopDetail);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any parse failure, including a missing key, ends with the generic
							// no-envelope toast.
							Toast.makeText(activity, "很遗憾,没有抢到红包", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(msg);
					}
				});
	}

	/**
	 * 抢红包成功之后发送通知消息
	 */
	public void sendRedEnvelopAckMessage(EMMessage message) {
		// Sends a command message whose "open_redBag" attribute names the sender of the claimed
		// envelope. The receiver is the current chat and the chat type is copied, so group claims
		// go to the group. All callback outcomes are ignored.
		String action = "CMD_Open_RadBag";

		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		CmdMessageBody cmdBody = new CmdMessageBody(action);
		// 设置接收人
		String receiver = toChatUsername;
		cmdMsg.setReceipt(receiver);
		cmdMsg.setAttribute("open_redBag", message.getFrom());
		cmdMsg.setChatType(message.getChatType());
		cmdMsg.addBody(cmdBody);
		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int i, String s) {
			}

			@Override
			public void onProgress(int i, String s) {
			}
		});
	}

	// true可以打开 false不能打开
	public boolean isOpen = true;

	/**
	 * Fetches single-envelope details. Status 1, or the current user being the giver, opens the
	 * detail screen directly. Otherwise the open dialog is shown: status 0 shows the giver's text,
	 * and -1 hides the confirm button with an expired message. The link is always hidden.
	 */
	private void ShowHongBaoDialog(String messageID, final EMMessage message) {
		final String envelopId = messageID;
		final String url = String.format("https://www.server.example/walletperson/show/?token=%1$s", token);
		RequestParams param = new RequestParams();
		param.addBodyParameter("wallet_person_id", messageID);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, param, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject data = new JSONObject(result);
					// This read comes before the result check, so a reply without "wallet_person"
					// throws JSONException, which restores isOpen without a toast.
					String wallet_person = data.getString("wallet_person");
					if (!data.get("result").toString().equals("200")) {
						isOpen = true;
						Toast.makeText(activity, "获取红包信息失败", Toast.LENGTH_SHORT).show();
					} else {
						singleRedEnvelopDetail = new Gson().fromJson(new JsonParser().parse(wallet_person),
								SingleRedEnvelopDetail.class);
						if (singleRedEnvelopDetail == null) {
							isOpen = true;
							Toast.makeText(activity, "获取红包信息失败", Toast.LENGTH_SHORT).show();
							return;
						}
						if (singleRedEnvelopDetail.status == 1
								|| singleRedEnvelopDetail.giver.hx_uid.equals(EMChatManager.getInstance().getCurrentUser())) {
							isOpen = true;
							Bundle bundle = new Bundle();
							Intent intent = new Intent(activity, ShowHongBaoActivity.class);
							bundle.putSerializable("envelopDetail", singleRedEnvelopDetail);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							dialog = new OpenRedEnvelopDialog(activity, R.style.hintDialog,new OpenRedEnvelopDialog.LeaveMyDialogListener(){
								    @Override
								    public void leaveClick(View view) {
								       dialog.dismiss();
								    }
								},  new OpenRedEnvelopDialog.ConfirmClickedListener() {
									@Override
									public void confirmClick(View view) {
										// Confirming claims the envelope with the id and message
										// captured from this fetch.
										pickUpSingleEnvelop(envelopId, message);
										dialog.dismiss();
									}
								}, new OpenRedEnvelopDialog.LinkClickedListener(){
									    @Override
									    public void linkClick(View view) {
									        dialog.dismiss();
									        Bundle bundle = new Bundle();
									        Intent intent = new Intent(UiUtils.getContext(), ShowHongBaoActivity.class);
									        bundle.putSerializable("envelopDetail", singleRedEnvelopDetail);
									        intent.putExtras(bundle);
									        startActivity(intent);
									    }
									}, ChatFragment.this);
							dialog.setAvart(singleRedEnvelopDetail.giver.photo_url);
							dialog.setNick(singleRedEnvelopDetail.giver.nick_name);
							dialog.hideLink();
							if (singleRedEnvelopDetail.status == 0) {
								dialog.setMessage(singleRedEnvelopDetail.text);
							} else {
								if (singleRedEnvelopDetail.status == -1) {
									dialog.hideConfirmBtn();
									dialog.setMessage("来晚了，红包已经过期了");
								}
							}
							dialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isOpen = true;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isOpen = true;
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Fetches group-envelope details. Status 1 opens the detail screen; otherwise the dialog
	 * appears with confirm, all-claimed and expired states chosen from status and wallet_status.
	 */
	private void ShowGroupHongBaoDialog(String messageID, final EMMessage message) {
		final String envelopId = messageID;
		final String url = String.format("https://www.server.example/walletgroup/show/?token=%1$s", token);
		RequestParams param = new RequestParams();
		param.addBodyParameter("wallet_group_id", messageID);

		httpUtils.send(HttpRequest.HttpMethod.POST, url, param, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject data = new JSONObject(result);
					// Final so the confirm listener can hand this JSON to pickUpGroupEnvelop.
					final String wallet_group = data.getString("wallet_group");
					if (!data.get("result").toString().equals("200")) {
						isOpen = true;
						Toast.makeText(activity, "获取红包信息失败", Toast.LENGTH_SHORT).show();
					} else {
						groupRedEnvelopDetail = new Gson().fromJson(new JsonParser().parse(wallet_group),
								GroupRedEnvelopDetail.class);
						if (groupRedEnvelopDetail == null) {
							isOpen = true;
							Toast.makeText(activity, "获取红包信息失败", Toast.LENGTH_SHORT).show();
							return;
						} else if (groupRedEnvelopDetail.status == 1) {
							isOpen = true;
							Bundle bundle = new Bundle();
							Intent intent = new Intent(activity, ShowGroupHongBaoActivity.class);
							bundle.putSerializable("envelopDetail", groupRedEnvelopDetail);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							dialog = new OpenRedEnvelopDialog(activity, R.style.hintDialog,new OpenRedEnvelopDialog.LeaveMyDialogListener(){
								    @Override
								    public void leaveClick(View view) {
								       dialog.dismiss();
								    }
								},  new OpenRedEnvelopDialog.ConfirmClickedListener() {
									@Override
									public void confirmClick(View view) {
										pickUpGroupEnvelop(envelopId, message, wallet_group);
										dialog.dismiss();
									}
								}, new OpenRedEnvelopDialog.LinkClickedListener(){
									    @Override
									    public void linkClick(View view) {
									        dialog.dismiss();
									        Bundle bundle = new Bundle();
									        Intent intent = new Intent(activity,ShowGroupHongBaoActivity.class);
									        bundle.putSerializable("envelopDetail",groupRedEnvelopDetail);
									        // The link leads to the detail screen with a fixed
									        // all-claimed tip.
									        bundle.putString("tipmsg", "红包被抢光了，下次早点呦~");
									        intent.putExtras(bundle);
									        startActivity(intent);
									    }
									}, ChatFragment.this);
							dialog.setAvart(groupRedEnvelopDetail.giver.photo_url);
							dialog.setNick(groupRedEnvelopDetail.giver.nick_name);
							// Confirm stays only when status is 0 and wallet_status is 1, and then
							// the link shows only to the giver. Otherwise confirm is hidden,
							// wallet_status 0 gives the all-claimed text and -1 the expired text.
							// For example, status 0 with wallet_status -1 shows expired.
							if (groupRedEnvelopDetail.status == 0 && groupRedEnvelopDetail.wallet_status == 1) {
								dialog.setMessage(groupRedEnvelopDetail.text);
								if (!EMChatManager.getInstance().getCurrentUser().equals(groupRedEnvelopDetail.giver.hx_uid)) {
									dialog.hideLink();
								}
							} else {
								dialog.hideConfirmBtn();
								if (groupRedEnvelopDetail.status == 0 && groupRedEnvelopDetail.wallet_status == 0) {
									dialog.setMessage("手慢了，红包派完了");
								}
								if (groupRedEnvelopDetail.wallet_status == -1) {
									dialog.setMessage("来晚了，红包已经过期了");
								}
							}
							dialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isOpen = true;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isOpen = true;
				// Also hides any loading dialog the host is showing before the network toast.
				activity.hideLoadingDialog();
				Toast.makeText(activity, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onMessageBubbleLongClick(EMMessage message) {
		// 红包不提供删除事件
		try {
			// Envelopes get no menu. Each check swallows the exception thrown for a missing
			// attribute and falls through to the next check.
			if (message.getType() == EMMessage.Type.TXT && message.getIntAttribute("messageID") > 0) {
				return;
			}
		} catch (EaseMobException e) {
		}

		// 大家说话也不给复制、删除、转发、撤回等事件
		try {
			if (message.getType() == EMMessage.Type.TXT && message.getIntAttribute("customerChatType") == Constant.CUSTOMER_CHAT_ROW_TYPE_COMMON_SMALL) {
				return;
			}
		} catch (EaseMobException e) {
		}

		// 呼唤红包标签消息同样不弹出菜单
		try {
			// A "tap" of 0 or more marks the call tag messages built by sendHongBaoMessage.
			if (message.getType() == EMMessage.Type.TXT && message.getIntAttribute("tap") >= 0) {
				return;
			}
		} catch (EaseMobException e) {
		}

		// Builds copy, delete, report and revoke actions; the listeners act on the base field
		// contextMenuMessage, not on the message parameter.
		menuDialog = new ContextMenuDialog(activity,R.style.hintDialog,
			     new ContextMenuDialog.MenuCopyListener() {
			           @Override
			           public void copyClick(View view) {
			               clipboard.setText(((TextMessageBody) contextMenuMessage.getBody()).getMessage());
			               menuDialog.dismiss();
			               UiUtils.toast(activity, "聊天内容已复制");
			           }
			      },
			      new ContextMenuDialog.MenuDeleteListener() {
			           @Override
			           public void deleteClick(View view) {
			               conversation.removeMessage(contextMenuMessage.getMsgId());
			               messageList.refresh();
			               menuDialog.dismiss();
			           }
			      },
			      new ContextMenuDialog.MenuReportListener() {
			           @Override
			           public void reportClick(View view) {
			        	   // The report text is "prefix:id,time,sender,content", with the message
			        	   // type in place of content for non-text bodies; the dialog is dismissed
			        	   // only when the request finishes.
			        	   HttpUtils httpUtils = new HttpUtils();
			        	   String text = "";
			        	   RequestParams param = new RequestParams();
			        	   text += "举报:"+contextMenuMessage.getMsgId();
			        	   text += ","+contextMenuMessage.getMsgTime();
			        	   text += ","+contextMenuMessage.getFrom();
			        	   // 非文字消息以其类型举报
			        	   text += ","+ (contextMenuMessage.getBody() instanceof TextMessageBody
			        			   ? ((TextMessageBody) contextMenuMessage.getBody()).getMessage() : contextMenuMessage.getType());
			        	   param.addBodyParameter("text", text);
			        	   

			        	   httpUtils.send(HttpRequest.HttpMethod.POST, String.format(GlobalConstants.USER_REPORT, token), param, new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											String result = responseInfo.result;
											menuDialog.dismiss();
											UiUtils.toast(activity, "聊天内容已举报");
										}
										@Override
										public void onFailure(HttpException error, String msg) {
											EMLog.e(TAG, msg);
											menuDialog.dismiss();
											UiUtils.toast(activity, "举报没提交失败了");
							           		}
							           });
			           	 }
			       },
			       new ContextMenuDialog.MenuRevokeListener() {
			            @Override
			            public void revokeClick(View view) {
			            	activity.showLoadingDialog(R.string.revoke_msg_progress, false);
						     // Revoke errors "maxtime" and "receive" get their own toasts and any
						     // other error a generic one, posted through runOnUiThread.
						     EaseCommonUtils.sendRevokeMessage(activity, contextMenuMessage, new EMCallBack() {
									@Override
									public void onSuccess() {
										activity.hideLoadingDialog();
										refreshUI();
									}
									@Override
									public void onError(int i, final String s) {
										activity.hideLoadingDialog();
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (s.equals("maxtime")) {
													UiUtils.toast(activity, "发送时间超过5分钟的消息不能被撤回");
												} else if (s.equals("receive")) {
													UiUtils.toast(activity, "亲，不能撤回其他小伙伴的消息哦");
												} else {
													UiUtils.toast(activity, "亲，撤回消息时出错了");
												}
											}
										});
									}
									@Override
									public void onProgress(int i, String s) {
									}
								});
			                menuDialog.dismiss();
			            }
			       },
			       R.layout.dlg_context_menu_dialog
			       );
			// Copy reads a TextMessageBody, so it is offered only for text messages.
			if (message.getType() != EMMessage.Type.TXT) {
				menuDialog.hideCopyMenu();
			}
			// The revoke entry is always hidden here, whatever the message type.
			menuDialog.hideRevokeMenu();
			menuDialog.setCancelable(true);//弹窗点击别的区域可以取消dialog
			// FLAG_ALT_FOCUSABLE_IM keeps the dialog from interacting with the soft keyboard.
			menuDialog.getWindow().setFlags(
			           WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, 
			           WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM ); 
	       menuDialog.show();
	}
	
	/**
	 * Used after a successful revoke and by the refresh broadcast.
	 */
	public void refreshUI(){
		messageList.refresh();
	}

	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		// The envelope item opens the group or single send screen with "receiver_uid" under
		// RESULT_OK_SEND_REDMONEY; other chat types only get a toast.
		switch (itemId) {
		case ITEM_RED_MONEY:
			if (chatType == EaseConstant.CHATTYPE_GROUP) {
				Intent intentred = new Intent(activity, SendGroupRedEnvelopActivity.class);
				intentred.putExtra("receiver_uid", toChatUsername);
				startActivityForResult(intentred, RESULT_OK_SEND_REDMONEY);
			} else if (chatType == EaseConstant.CHATTYPE_SINGLE) {
				Intent intentred = new Intent(activity, SendSingleRedEnvelopActivity.class);
				intentred.putExtra("receiver_uid", toChatUsername);
				startActivityForResult(intentred, RESULT_OK_SEND_REDMONEY);
			} else {
				Toast.makeText(activity, "发送红包出现问题", Toast.LENGTH_LONG).show();
			}
			break;
		}
		return false;
	}
	
	// 点击次数满call_commit次后提交一次呼唤请求
	private int favorSuccessCount = 0;
	/**
	 * Taps since the last batch, reset to 0 whenever it reaches call_commit.
	 */
	private int favorCount = 0;
	/**
	 * Turned off once the call rate reaches 1 and turned back on by the party-start broadcast.
	 */
	boolean isRequest = true;

	/**
	 * Every call_commit taps sends one request with num equal to call_commit. With 10: taps 1-9
	 * only count and tap 10 resets and requests. When isRequest is false the count still resets
	 * but nothing is sent, and a request still pending is cancelled first.
	 */
	public void favorClicked(String toChatName) {
		favorCount++;
		DemoDBManager dbManager = DemoDBManager.getInstance();
		GroupDetail groupDetail = dbManager.getGroupById(toChatUsername);
		String group_id = groupDetail.group_id;
		if (favorCount >= call_commit) {
			favorCount = 0;
			if (isRequest) {
				// 如果用户频繁点击，就要取消上一个请求
				if (handler != null && handler.getState() != HttpHandler.State.FAILURE && handler.getState() != HttpHandler.State.SUCCESS
						&& handler.getState() != HttpHandler.State.CANCELLED) {
					handler.cancel();
				}
				requestHongBao(group_id, toChatUsername, call_commit);
			}
		}
	}
	
	// 发送一条呼唤红包的标签消息
	public void sendHongBaoMessage(String toChatName, int count) {
		// The "tap" attribute carries the running count, and the chat type is forced to group
		// because only group chats call this.
		String userId = EMChatManager.getInstance().getCurrentUser();
		EMMessage message = EMMessage.createTxtSendMessage("[呼唤红包]", toChatName);
		message.setAttribute("hx_uid", userId);
		message.setAttribute("tap", count);
		message.setAttribute("ext_type", Constant.MESSAGE_EXT_TYPE_CALL_UHOU);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setMsgId(UUID.randomUUID().toString());
		// 发送消息
		sendMessage(message);
	}

	int call_commit;

	/**
	 * Highest call rate seen; the ripple updates only when a reply exceeds it.
	 */
	double old_call_rate;

	/**
	 * The returned handler is kept so favorClicked can cancel a pending request. On 200, batched
	 * requests add call_commit, read before this reply replaces it. Example: ten accepted batches
	 * of 10 reach 100, which sends a tag with tap 100.
	 */
	public void requestHongBao(String groupId, final String group_hx_uid, final int num) {
		httpUtils.configCurrentHttpCacheExpiry(0);

		handler = httpUtils.send(HttpRequest.HttpMethod.GET,
				String.format("https://www.server.example/groups/%1$s/call/?token=%2$s&num=%3$s", groupId, token, num), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject response = new JSONObject(result);
							int resultCode = response.getInt("result");
							if (resultCode == 200) {
								favorSuccessCount += num != 1 ? call_commit : 0;
								if (favorSuccessCount > 0 && favorSuccessCount % 100 == 0) {
									sendHongBaoMessage(group_hx_uid, favorSuccessCount);
								}
								int callCount = response.getInt("call_count");
								double callRate = response.getDouble("call_rate");
								call_commit = response.getInt("call_commit");
								PrefUtils.putInt(activity, "call_commit", call_commit);
								if (callRate > old_call_rate) {
									showRipple(callRate);
									old_call_rate = callRate;
								}
								// 呼唤进度已满，停止倒计时和动画
								if (callRate >= 1) {
									if (time != null) {
										time.cancel();
										animationDrawable.stop();
										btnCallUHou.setBackgroundResource(R.drawable.clock_03);
									}
									isRequest = false;
								} else {
									isRequest = true;
								}
								// 进行友盟统计
								MobclickAgent.onEvent(activity, "uhou_touchHeart");
							} else {
								// Errors from clock requests (num 1) stay silent. Otherwise one
								// Toast is created and reused, with fixed text whenever the server
								// sends a non-empty message.
								if (num != 1) {
									JSONObject errorMes = response.getJSONObject("error_msg");
									String errorMsg = errorMes.getString("errorMsg");
									if (errorMsg != null && errorMsg.length() > 0) {
										if (toast == null) {
											toast = Toast.makeText(activity, "还没到活动时间哦~", Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0, 10);
										}
										toast.show();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 10);
						toast.show();
						return;
					}
				});
	}
	
	/**
	 * Countdown for the call button; tempTime is 30 minutes, 1,800,000 ms, past the party time.
	 */
	TimeCount time;
	// 截止时间为聚会时间之后30分钟
	long tempTime = 30 * 60 * 1000L;
	AnimationDrawable animationDrawable;

	/**
	 * Remaining time is party time plus 30 minutes minus server time; only a positive value starts
	 * the animation and countdown. Example: server time 10 minutes after the party gives 1,200,000
	 * ms.
	 */
	public void initCallUHouBtn() {
		httpUtils.send(HttpRequest.HttpMethod.GET, String.format(GlobalConstants.GET_SERVER_TIME, token),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject response;
							response = new JSONObject(result);
							long serverTime = Long.valueOf(response.get("current_time").toString());
							DemoDBManager dbManager = DemoDBManager.getInstance();
							long endTime = dbManager.getPartyTime(toChatUsername);
							if (endTime + tempTime - serverTime > 0) {
								btnCallUHou.setBackgroundResource(R.drawable.bg_call_uhou_btn);
								// The background must be an animation list for this cast;
								// otherwise the exception is caught and no countdown starts.
								animationDrawable = (AnimationDrawable) btnCallUHou.getBackground();
								animationDrawable.setOneShot(false);
								animationDrawable.start();
								// Any earlier countdown is cancelled so two timers never drive the
								// button.
								if (time != null) {
									time.cancel();
									time = null;
								}
								time = new TimeCount(endTime + tempTime - serverTime, 1000);
								time.start();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};

					@Override
					public void onFailure(HttpException error, String msg) {
						EMLog.d(TAG, msg);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (chatType == EaseConstant.CHATTYPE_GROUP) {
			// Reloads the local group record on each resume so a renamed group shows its new
			// title.
			currentGroupDetail = DemoDBManager.getInstance().getGroupById(toChatUsername);
			
			if (currentGroupDetail != null) {
				titleBar.setTitle(currentGroupDetail.nick_name);
			}
		}
	}

	GroupDetail currentGroupDetail;
	Toast toast;
	HttpHandler<String> handler = null;
	double length = 0.0;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending toast so it does not outlive the screen.
		if (toast != null) {
			toast.cancel();
		}
		unregisterBroadcastReceiver();
	}

	private void registerBroadcastReceiver() {
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("CMD_PARTY_START");
		intentFilter.addAction("CMD_REFRESH_MESSAGE_LIST");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A new party starts calling from zero: requests are re-enabled, the ripple is
				// reset and the button timer is rebuilt from the server time.
				if (intent.getAction().equals("CMD_PARTY_START")) {
					// 新的聚会从零开始呼唤
					isRequest = true;
					old_call_rate = 0;
					showRipple(0);
					initCallUHouBtn();
				}
				if (intent.getAction().equals("CMD_REFRESH_MESSAGE_LIST")) {
					refreshUI();
				}
			}
		};
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	private void setEditTextOnKeyListener() {
		et_sendmessage.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isConsumed = false;
				// 删除键删掉整个@成员
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && chatType == EaseConstant.CHATTYPE_GROUP) {
					int curText = et_sendmessage.getSelectionStart();
					String tempContent = et_sendmessage.getText().toString();
					int index = tempContent.substring(0, curText).lastIndexOf("[(white-space)]");
					if (index != -1 && index + "[(white-space)]".length() == curText) {
						int atIndex = tempContent.substring(0, index).lastIndexOf("@");
						if (atIndex >= 0) {
							Editable editable = et_sendmessage.getText();
							editable.delete(atIndex, curText);
							isConsumed = true;
						}
					}
				}
				return isConsumed;
			}
		});
	}

	private void unregisterBroadcastReceiver() {
		broadcastManager.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Only a single typed '@', with count 1 and before 0, opens the member picker; pastes and
	 * deletions do not.
	 */
	private TextWatcher sendMessageWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (chatType == EaseConstant.CHATTYPE_GROUP && count == 1 && before == 0
					&& String.valueOf(s.charAt(start)).equals("@")) {
				Intent intent = new Intent(activity, PickAtMemberActivity.class);
				intent.putExtra("groupId", toChatUsername);
				startActivityForResult(intent, REQUEST_CODE_AT_MEMBER);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Only onFinish acts: it stops the animation and shows the clock image, relying on
	 * initCallUHouBtn having set animationDrawable before it started the timer.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

		}

		@Override
		public void onFinish() {// 计时完毕时触发
			animationDrawable.stop();
			btnCallUHou.setBackgroundResource(R.drawable.clock_03);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	/**
	 * Maps messages to custom rows by checking, in order, "tap" of 0 or more, the common small
	 * type, and "messageID" above 0. getCustomChatRow repeats the same order so each type gets its
	 * matching row, and 0 or null leaves the message to the base rows.
	 */
	public class MyEaseCustomChatRowProvider implements EaseCustomChatRowProvider {

		@Override
		public int getCustomChatRowTypeCount() {
			return 4;
		}

		@Override
		public int getCustomChatRowType(EMMessage message) {
			if (message.getType() == EMMessage.Type.TXT) {
				try {
					// Tested first, so a message with both "tap" and "messageID" is shown as a
					// call tag.
					if (message.getIntAttribute("tap") >= 0) {
						return 2;
					}
				} catch (EaseMobException e) {
				}
				try {
					if (message.getIntAttribute("customerChatType") == Constant.CUSTOMER_CHAT_ROW_TYPE_COMMON_SMALL) {
						return 1;
					}
				} catch (EaseMobException e) {
				}
				try {
					// Envelopes use separate send and receive row types by message direction.
					if (message.getIntAttribute("messageID") > 0) {
						// 获取自己发送和接收的类型
						return message.direct == EMMessage.Direct.RECEIVE ? Constant.CUSTOM_REDMONEY_ROW_RECEIVER
								: Constant.CUSTOM_REDMONEY_ROW_SEND;
					}
				} catch (EaseMobException e) {
				}
			}
			return 0;
		}

		@Override
		public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
			if (message.getType() == EMMessage.Type.TXT) {

				try {
					if (message.getIntAttribute("tap") >= 0) {
						// Call tags and common small messages share one row class but report
						// different row types.
						return new CustomerSmallCommonChatRow(activity, message, position, adapter);
					}
				} catch (EaseMobException e) {
				}

				try {
					if (message.getIntAttribute("customerChatType") == Constant.CUSTOMER_CHAT_ROW_TYPE_COMMON_SMALL) {
						return new CustomerSmallCommonChatRow(activity, message, position, adapter);
					}
				} catch (EaseMobException e) {
				}

				try {
					if (message.getIntAttribute("messageID") > 0) {
						return new ChatRowRedMoney(activity, message, position, adapter);
					}

				} catch (EaseMobException e) {
				}
			}
			return null;
		}

	}
}
