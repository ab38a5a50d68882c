/*
 * Keeps one shared instance that links the app to the chat service once init has stored the
 * application context. Chat command messages are turned into local broadcasts, and loadUserData
 * fetches friends, circles and members over HTTP into DemoDBManager. init must run before the
 * other methods, since they all read appContext; the event listener is registered only once
 * however often init is called. Backend answers pass through Loaded, which parses the JSON and
 * hands it on only when its result field is 200.
 */
package com.example.uhou;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.model.GroupDetail;
import com.easemob.easeui.model.UserDetail;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.example.uhou.bean.RobotUser;
import com.example.uhou.db.DbOpenHelper;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The app's link to the chat service: who is logged in, and the chat events it handles.
 */
public class DemoHelper {

	private static DemoHelper instance = null;

	/**
	 * Shared by friend and member loading; a TypeToken keeps the list's element type, which a
	 * plain class literal would lose.
	 */
	private static final Type USERS = new TypeToken<List<UserDetail>>() {
	}.getType();

	private Context appContext;
	/**
	 * Guards registration, so a second init call replaces the context but never adds a second
	 * listener.
	 */
	private boolean listening;
	private final Gson gson = new Gson();

	/**
	 * Synchronized, so two threads calling at once cannot build two helpers.
	 */
	public synchronized static DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Replaced on every call; later broadcasts and preference reads use the latest context.
		appContext = context;
		if (!listening) {
			listening = true;
			EMChatManager.getInstance().registerEventListener(new EMEventListener() {
				@Override
				public void onEvent(EMNotifierEvent event) {
					// All other chat events are ignored here.
					if (event.getEvent() == EMNotifierEvent.Event.EventNewCMDMessage) {
						onCmdMessage((EMMessage) event.getData());
					}
				}
			});
		}
	}

	/**
	 * Command messages go on to the screens as local broadcasts named by their action. An accepted
	 * friend application brings the new friend's data: the friend is stored, and the contacts hear of it.
	 * A circle's party start brings the party's end time, which is stored first.
	 */
	private void onCmdMessage(EMMessage message) {
		// The command's action is both the key for the checks below and the action name of the
		// broadcast at the end.
		String action = ((CmdMessageBody) message.getBody()).action;
		if ("CMD_AgreeFriend_Apply".equals(action)) {
			JsonObject json = new JsonObject();
			try {
				// If reading any listed attribute throws, the method returns, so nothing is saved
				// or broadcast.
				for (String key : new String[] { "uid", "hx_uid", "nick_name", "alias", "motto", "photo_url", "gender",
						"uhou_name", "age", "relation" }) {
					json.addProperty(key, message.getStringAttribute(key));
				}
			} catch (EaseMobException e) {
				return;
			}
			// The JSON object lets Gson map the string attributes onto UserDetail's fields just as
			// it maps backend lists. saveFriends sends its own contact broadcast, so returning
			// skips the generic one below.
			saveFriends(Arrays.asList(gson.fromJson(json, UserDetail.class)));
			return;
		}
		if (Constant.GROUP_PARTY_START.equals(action)) {
			try {
				// The end time is stored under the message's recipient, the circle's chat id; if
				// reading the attribute throws, no broadcast follows.
				DemoDBManager.getInstance().savePartyTime(message.getTo(), Long.parseLong(message.getStringAttribute("party_end_time")));
			} catch (EaseMobException e) {
				return;
			}
		}
		// Reached for every action not handled above, too, so any screen registered for that
		// action string hears of it.
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(action));
	}

	/**
	 * Stores the friends with the initials the contact list sorts by ("#" for a name that starts with no
	 * letter), then tells the contact list.
	 */
	private void saveFriends(List<UserDetail> friends) {
		for (UserDetail friend : friends) {
			// An empty nick name gives "#"; otherwise the pinyin target of the first character
			// supplies the first letter, so a target of "li" gives "L".
			String initial = friend.nick_name.isEmpty() ? "#"
					: HanziToPinyin.getInstance().get(friend.nick_name.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase();
			// Anything that is not a single capital A to Z after upper-casing, such as a digit or
			// a symbol, falls back to "#".
			friend.firstPinyin = initial.matches("[A-Z]") ? initial : "#";
			DemoDBManager.getInstance().saveUserDetail(friend, "");
		}
		// Sent once after the whole batch is stored, so the contact list refreshes once rather
		// than once per friend.
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(Constant.ACTION_CONTACT_CHANGE_FRIEND_ADDED));
	}

	/**
	 * Loads the logged-in user's friends (in place of those stored), circles and circle members from the
	 * backend into the local database, and the circles' chat groups from the chat service.
	 */
	public void loadUserData() {
		// An empty string is used when no token is saved, and the requests are still sent with it.
		final String token = PrefUtils.getString(appContext, "token", "");
		// One HttpUtils serves both top-level requests and the per-circle member requests sent
		// from inside the circle callback.
		final HttpUtils http = new HttpUtils();
		// The friend and circle requests run independently, so their callbacks may finish in
		// either order.
		http.send(HttpMethod.GET, String.format(GlobalConstants.GET_USER_FRIENDS, token), new Loaded() {
			void loaded(JsonObject json) {
				// All stored friends are deleted before the fresh list is saved, so friends
				// removed on the backend disappear locally. This runs only after a successful
				// answer, so a failed request leaves the old list in place.
				for (UserDetail old : DemoDBManager.getInstance().getFriends()) {
					DemoDBManager.getInstance().deleteFriend(old.hx_uid);
				}
				saveFriends(gson.<List<UserDetail>>fromJson(json.get("user_list"), USERS));
			}
		});
		http.send(HttpMethod.GET, String.format(GlobalConstants.USERS_GROUPS_URL, token), new Loaded() {
			void loaded(JsonObject json) {
				List<GroupDetail> groups = gson.fromJson(json.get("group_list"), new TypeToken<List<GroupDetail>>() {
				}.getType());
				// Circles are saved before any member request is sent, and each circle then gets
				// its own request.
				DemoDBManager.getInstance().saveGroups(groups);
				EMGroupManager.getInstance().loadAllGroups();
				for (final GroupDetail group : groups) {
					// group is final so the nested callback can still read its hx_group_id when
					// the members arrive; group_id fills the url's first placeholder and the token
					// the second.
					http.send(HttpMethod.GET, String.format(GlobalConstants.GROUPS_MEMBERS_URL, group.group_id, token), new Loaded() {
						void loaded(JsonObject json) {
							List<UserDetail> members = gson.fromJson(json.get("user_list"), USERS);
							// Members are stored under the circle's chat group id, not its backend
							// group_id.
							DemoDBManager.getInstance().saveUserDetails(members, group.hx_group_id);
						}
					});
				}
			}
		});
	}

	/**
	 * Hands a successful answer on as JSON.
	 */
	private abstract class Loaded extends RequestCallBack<String> {
		/**
		 * Called only for answers whose result field is 200.
		 */
		abstract void loaded(JsonObject json);

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			// The body must be a JSON object with a numeric result field for the check below.
			JsonObject json = new JsonParser().parse(info.result).getAsJsonObject();
			// Any other result code is dropped silently, just as a transport failure is in
			// onFailure.
			if (json.get("result").getAsInt() == 200) {
				loaded(json);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}
	}

	/**
	 * The chat id of the user whose data the local database holds.
	 */
	public String getCurrentUsernName() {
		// Returns an empty string when no chat id has been saved.
		return PrefUtils.getString(appContext, "hx_uid", "");
	}

	public Map<String, EaseUser> getContactList() {
		return DemoDBManager.getInstance().getContactList();
	}

	public void saveContact(EaseUser user) {
		DemoDBManager.getInstance().saveContact(user);
	}

	public Map<String, RobotUser> getRobotList() {
		return DemoDBManager.getInstance().getRobotList();
	}

	/**
	 * Logs out of the chat service, then closes the user's database so that the next user gets
	 * theirs. There is no push service, so there is no device token to unbind.
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		// The database is closed only after the chat service confirms logout; on error it stays
		// open and only the caller's onError runs.
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				DbOpenHelper.getInstance(appContext).closeDB();
				// callback may be null, so each forwarded call checks it first.
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}
		});
	}
}
