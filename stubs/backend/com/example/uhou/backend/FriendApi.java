// Stand-in for the backend's user lookup and friends API: other users' profiles as the asking user sees
// them (with the alias the asker gave and whether they are friends).
package com.example.uhou.backend;

import com.example.uhou.backend.Backend.User;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FriendApi {

    private final Backend backend;

    FriendApi(Backend backend) {
        this.backend = backend;
        backend.on("GET", "/users/hx/([^/]+)", call -> profile(call.user, backend.userByHx(call.path.group(1))));
        backend.on("GET", "/users/uid/(\\d+)", call -> profile(call.user, backend.userByUid(Integer.parseInt(call.path.group(1)))));
    }

    private Object profile(User viewer, User user) {
        if (viewer == null) {
            return backend.tokenError();
        }
        if (user == null) {
            return backend.error(3002001, "用户不存在");
        }
        JsonObject json = backend.ok();
        json.add("user", view(viewer, user));
        return json;
    }

    /** The user as the viewer sees them: no secrets, the viewer's alias for them and their relation. */
    public JsonObject view(User viewer, User user) {
        JsonObject json = backend.json(user).getAsJsonObject();
        json.remove("token");
        json.remove("hx_password");
        json.remove("money");
        json.remove("phone");
        String alias = backend.friendsOf(viewer).get(user.uid);
        json.addProperty("alias", alias == null || alias.isEmpty() ? user.nick_name : alias);
        json.addProperty("relation", alias == null ? 0 : 1);
        json.addProperty("phone_code", md5(user.phone));
        return json;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
