// Stand-in for the backend's account API: tokens, the version check, SMS codes, invitation codes,
// registration, login and password reset. SMS codes are made per request, kept for the check and printed.
// A refresh keeps a valid token, a login makes a new one.
package com.example.uhou.backend;

import com.example.uhou.backend.Backend.Call;
import com.example.uhou.backend.Backend.User;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AccountApi {

    private final Backend backend;
    private final Random random = new Random();

    AccountApi(Backend backend) {
        this.backend = backend;
        backend.on("GET", "/users/refreshtoken/", this::refreshToken);
        backend.on("GET", "/version/", this::version);
        backend.on("GET", "/account/invitationflag", call -> {
            JsonObject json = backend.ok();
            json.addProperty("flag", backend.invitationRequired ? 1 : 0);
            return json;
        });
        backend.on("POST", "/account/invitation", call ->
                backend.circleByCode(call.param("invitation_code")) != null ? backend.ok()
                        : backend.error(3001001, "无效的通关密语"));
        backend.on("POST", "/account/code", this::code);
        backend.on("POST", "/account/validate", call -> codeMatches(call) ? backend.ok()
                : backend.error(3001002, "验证码错误"));
        backend.on("POST", "/account/register", this::register);
        backend.on("POST", "/account/login", this::login);
        backend.on("POST", "/account/forget_password", this::forgetPassword);
    }

    private Object refreshToken(Call call) {
        if (call.user == null) {
            return backend.tokenError();
        }
        JsonObject json = backend.ok();
        json.addProperty("token", call.user.token);
        return json;
    }

    private Object version(Call call) {
        if (call.user == null) {
            return backend.tokenError();
        }
        JsonObject version = new JsonObject();
        version.addProperty("flag", backend.versionFlag);
        version.addProperty("id", backend.versionId);
        version.addProperty("url", backend.url() + "/files/update.apk");
        JsonObject json = backend.ok();
        json.add("version", version);
        return json;
    }

    private Object code(Call call) {
        String phone = call.param("phone");
        boolean registered = backend.userByPhone(phone) != null;
        if ("1".equals(call.param("t")) && registered) {
            return backend.error(3001003, "该手机号已注册");
        }
        if (!"1".equals(call.param("t")) && !registered) {
            return backend.error(3001004, "该手机号未注册");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        backend.codes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return backend.ok();
    }

    private boolean codeMatches(Call call) {
        String code = backend.codes.get(call.param("phone"));
        return code != null && code.equals(call.param("code"));
    }

    private Object register(Call call) {
        if (!codeMatches(call)) {
            return userAnswer(null, "验证码错误");
        }
        if (backend.userByPhone(call.param("phone")) != null) {
            return userAnswer(null, "该手机号已注册");
        }
        Backend.Circle circle = backend.circleByCode(call.param("invitation_code"));
        if (backend.invitationRequired && circle == null) {
            return userAnswer(null, "无效的通关密语");
        }
        User user = backend.newUser(call.param("phone"), call.param("password"), call.param("nick_name"));
        user.gender = call.param("gender");
        if (circle != null) {
            circle.applicants.add(user.uid);
        }
        backend.codes.remove(user.phone);
        return userAnswer(user, null);
    }

    private Object login(Call call) {
        User user = backend.userByPhone(call.param("phone"));
        if (user == null || !user.password.equals(call.param("password"))) {
            return userAnswer(null, "手机号或密码错误");
        }
        user.token = backend.newToken();
        return userAnswer(user, null);
    }

    private Object forgetPassword(Call call) {
        User user = backend.userByPhone(call.param("phone"));
        if (user == null || !codeMatches(call)) {
            return backend.error(3001002, "验证码错误");
        }
        user.password = call.param("password");
        backend.codes.remove(user.phone);
        return backend.ok();
    }

    /** The answer the login and register screens read: the user, or null and the reason. */
    private JsonObject userAnswer(User user, String errorMsg) {
        JsonObject json = user == null ? backend.error(3001005, errorMsg) : backend.ok();
        if (user == null) {
            json.add("user", null);
        } else {
            json.add("user", backend.json(user));
        }
        return json;
    }
}
