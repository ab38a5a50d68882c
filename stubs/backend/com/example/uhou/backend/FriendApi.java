// Stand-in for the backend's user lookup and friends API: other users' profiles as the asking user sees
// them (with the alias the asker gave and whether they are friends), search by phone or number or by
// hashed phone numbers, friend applications (told to the asked user by a chat command message),
// friendships and aliases. The official account (uid 8) is there from the start.
package com.example.uhou.backend;

import com.easemob.chat.ChatService;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.example.uhou.Constant;
import com.example.uhou.backend.Backend.Call;
import com.example.uhou.backend.Backend.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class FriendApi {

    private final Backend backend;

    FriendApi(Backend backend) {
        this.backend = backend;
        User official = new User();
        official.uid = AdApi.OFFICIAL_UID;
        official.phone = "";
        official.password = backend.newToken();
        official.hx_uid = "fbfefb1d6684161e22deb3199c2f2f5e";
        official.nick_name = "官方账号";
        official.uhou_name = "8";
        official.age = 20150101;
        backend.users.add(official);
        backend.on("GET", "/users/hx/([^/]+)", call -> profile(call.user, backend.userByHx(call.path.group(1))));
        backend.on("GET", "/users/uid/(\\d+)", call -> profile(call.user, backend.userByUid(id(call))));
        backend.onUser("GET", "/users/search/([^/]+)", call -> users(call.user,
                user -> user.phone.equals(call.path.group(1)) || user.uhou_name.equals(call.path.group(1))));
        backend.onUser("POST", "/users/searchtel/", call -> { // without aliases: the app shows its contacts' names
            JsonObject json = users(call.user, user -> Arrays.asList(call.param("user_tel").split(",")).contains(phoneCode(user.phone)));
            json.getAsJsonArray("user_list").forEach(user -> user.getAsJsonObject().remove("alias"));
            return json;
        });
        backend.onUser("GET", "/users/friends/", call -> users(call.user, user -> backend.friendsOf(call.user).containsKey(user.uid)));
        backend.onUser("POST", "/users/add/users/(\\d+)", this::apply);
        backend.onUser("GET", "/users/applyfriend/", call -> {
            List<JsonObject> rows = new ArrayList<>();
            applicationsTo(call.user).forEach((uid, text) -> {
                JsonObject row = view(backend, call.user, backend.userByUid(uid));
                row.addProperty("applyId", uid);
                row.addProperty("applyText", text);
                rows.add(row);
            });
            Collections.reverse(rows);
            return page(backend, rows, call);
        });
        backend.onUser("POST", "/users/agree/users/(\\d+)", call -> {
            User from = backend.userByUid(id(call));
            if (from == null || !applicationsTo(call.user).containsKey(from.uid)) {
                return backend.error(3002002, "没有该好友申请");
            }
            backend.befriend(call.user, from);
            return backend.ok();
        });
        backend.onUser("POST", "/users/delete/applyfriend/", call -> {
            applicationsTo(call.user).remove(Integer.valueOf(call.param("friend_id")));
            return backend.ok();
        });
        backend.onUser("POST", "/users/updatealias/users/(\\d+)", call -> friend(call, () ->
                backend.friendsOf(call.user).put(id(call), call.param("alias"))));
        backend.onUser("POST", "/users/delete/users/(\\d+)", call -> friend(call, () -> {
            backend.friendsOf(call.user).remove(id(call));
            return backend.friendsOf(backend.userByUid(id(call))).remove(call.user.uid);
        }));
    }

    private static int id(Call call) {
        return Integer.parseInt(call.path.group(1));
    }

    private Map<Integer, String> applicationsTo(User user) {
        return backend.applications.computeIfAbsent(user.uid, uid -> new LinkedHashMap<>());
    }

    private Object apply(Call call) {
        User to = backend.userByUid(id(call));
        if (to == null) {
            return backend.error(3002001, "用户不存在");
        }
        applicationsTo(to).put(call.user.uid, call.param("text"));
        EMMessage command = EMMessage.createSendMessage(EMMessage.Type.CMD);
        command.setReceipt(to.hx_uid);
        command.addBody(new CmdMessageBody(Constant.ACTION_CONTACT_CHANGE_FRIEND_APPLY));
        ChatService.getInstance().sendMessage(call.user.hx_uid, command);
        return backend.ok();
    }

    /** Runs the change when the path's user is a friend of the caller. */
    private Object friend(Call call, Supplier<Object> change) {
        if (!backend.friendsOf(call.user).containsKey(id(call))) {
            return backend.error(3002003, "对方不是你的好友");
        }
        change.get();
        return backend.ok();
    }

    private Object profile(User viewer, User user) {
        if (viewer == null) {
            return backend.tokenError();
        }
        if (user == null) {
            return backend.error(3002001, "用户不存在");
        }
        JsonObject json = backend.ok();
        json.add("user", view(backend, viewer, user));
        return json;
    }

    private JsonObject users(User viewer, Predicate<User> which) {
        JsonArray list = new JsonArray();
        for (User user : backend.users) {
            if (which.test(user)) {
                list.add(view(backend, viewer, user));
            }
        }
        JsonObject json = backend.ok();
        json.add("user_list", list);
        return json;
    }

    /** The rows after the one whose applyId is the call's maxid (from the first for -1), at most num of them. */
    static JsonObject page(Backend backend, List<JsonObject> rows, Call call) {
        int from = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).get("applyId").getAsString().equals(call.param("maxid"))) {
                from = i + 1;
            }
        }
        JsonArray list = new JsonArray();
        rows.subList(from, Math.min(rows.size(), from + Integer.parseInt(call.param("num")))).forEach(list::add);
        JsonObject json = backend.ok();
        json.add("user_list", list);
        return json;
    }

    /** The user as the viewer sees them: no secrets, the viewer's alias for them and their relation. */
    static JsonObject view(Backend backend, User viewer, User user) {
        JsonObject json = backend.json(user).getAsJsonObject();
        json.remove("token");
        json.remove("hx_password");
        json.remove("money");
        json.remove("phone");
        String alias = backend.friendsOf(viewer).get(user.uid);
        json.addProperty("alias", alias == null || alias.isEmpty() ? user.nick_name : alias);
        json.addProperty("relation", alias == null ? 0 : 1);
        json.addProperty("phone_code", phoneCode(user.phone));
        return json;
    }

    /** The phone number hashed with the salt the app adds before it sends its contacts' numbers. */
    static String phoneCode(String phone) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((phone + "uhou" + "YOUR_PHONE_CODE_SALT" + "hx").getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
