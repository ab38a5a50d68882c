// Stand-in for the backend's profile API: the user's own data and its changes, file upload, the
// album ("space") and the address data, which it reads from address.json beside this file.
package com.example.uhou.backend;

import com.example.uhou.backend.Backend.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ProfileApi {

    private final Backend backend;

    ProfileApi(Backend backend) {
        this.backend = backend;
        backend.on("GET", "/users/", call -> user(call, () -> {
            JsonObject json = backend.ok();
            json.add("user", backend.json(call.user));
            return json;
        }));
        backend.on("POST", "/upload/", this::upload);
        backend.on("POST", "/users/photo/", call -> user(call, () -> call.user.photo_url = call.param("photo")));
        backend.on("POST", "/users/nick_name/", call -> user(call, () -> call.user.nick_name = call.param("nick_name")));
        backend.on("POST", "/users/motto/", call -> user(call, () -> call.user.motto = call.param("motto")));
        backend.on("POST", "/users/school/", call -> user(call, () -> call.user.school = call.param("school")));
        backend.on("POST", "/users/gender/", call -> user(call, () -> call.user.gender = call.param("gender")));
        backend.on("POST", "/users/age/", call -> user(call, () -> call.user.age = Integer.parseInt(call.param("age"))));
        backend.on("POST", "/users/district/", call -> user(call, () -> call.user.district = call.param("district")));
        backend.on("GET", "/users/space/", call -> user(call, () -> {
            JsonObject json = backend.ok();
            json.add("userSpace", backend.json(call.user.userSpace));
            return json;
        }));
        backend.on("POST", "/users/space/content/", call -> user(call, () -> call.user.userSpace.content = call.param("content")));
        backend.on("POST", "/users/space/images/", call -> user(call, () -> {
            List<String> images = new ArrayList<>();
            for (int i = 1; call.param("image_" + i) != null; i++) {
                images.add(call.param("image_" + i));
            }
            return call.user.userSpace.image = images.toArray(new String[0]);
        }));
        backend.on("GET", "/static/address.js", call -> {
            JsonObject json = backend.ok();
            json.add("addressList", JsonParser.parseString(Files.readString(
                    Paths.get("stubs/backend/com/example/uhou/backend/address.json"), StandardCharsets.UTF_8)));
            return json;
        });
    }

    private interface Change {
        Object run();
    }

    /** Runs the change for the user of the token: its own answer if it is a JSON object, else plain success. */
    private Object user(Call call, Change change) {
        if (call.user == null) {
            return backend.error(Backend.TOKEN_INVALID, "token无效");
        }
        Object answer = change.run();
        return answer instanceof JsonObject ? answer : backend.ok();
    }

    private Object upload(Call call) {
        JsonArray urls = new JsonArray();
        for (byte[] file : call.files.values()) {
            urls.add(backend.keepFile("upload.png", file));
        }
        JsonObject json = backend.ok();
        json.add("urlList", urls);
        return json;
    }
}
