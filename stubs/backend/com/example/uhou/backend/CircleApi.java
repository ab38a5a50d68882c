// Stand-in for the backend's circle API: the leaders' rules, creating a circle with its chat group,
// the applications to join (filed when a user registers with a circle's code) and their approval,
// kicking a member, handing the circle over, a user's circles and a circle's members. Every change
// of members or leader is made to the circle's chat group too.
package com.example.uhou.backend;

import com.easemob.chat.ChatService;
import com.example.uhou.backend.Backend.Call;
import com.example.uhou.backend.Backend.Circle;
import com.example.uhou.backend.Backend.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CircleApi {

    private final Backend backend;
    private final Random random = new Random();

    CircleApi(Backend backend) {
        this.backend = backend;
        backend.onUser("GET", "/groups/rule", call -> {
            JsonObject rule = new JsonObject();
            rule.addProperty("text", backend.circleRule);
            JsonObject json = backend.ok();
            json.add("group_rule", rule);
            return json;
        });
        backend.onUser("POST", "/users/create/groups/", this::create);
        backend.onUser("GET", "/users/groups/", call -> {
            JsonArray list = new JsonArray();
            for (Circle circle : backend.circles) {
                if (circle.members.contains(call.user.uid)) {
                    list.add(group(backend, circle));
                }
            }
            JsonObject json = backend.ok();
            json.add("group_list", list);
            return json;
        });
        backend.onUser("GET", "/groups/(\\d+)/members/", call -> {
            Circle circle = circle(call);
            if (circle == null || !circle.members.contains(call.user.uid)) {
                return backend.error(3003001, "你不在这个圈圈里");
            }
            JsonArray list = new JsonArray();
            for (int uid : circle.members) {
                list.add(FriendApi.view(backend, call.user, backend.userByUid(uid)));
            }
            JsonObject json = backend.ok();
            json.add("user_list", list);
            return json;
        });
        backend.onUser("GET", "/users/applygroup/", this::applications);
        backend.onUser("POST", "/groups/(\\d+)/agree_apply/users/(\\d+)", call -> led(call, (circle, user) -> {
            if (!circle.applicants.contains(user.uid)) {
                return backend.error(3003003, "没有该入圈申请");
            }
            if (!circle.members.contains(user.uid)) {
                circle.members.add(user.uid);
                ChatService.getInstance().addMember(circle.hx_group_id, user.hx_uid);
            }
            return backend.ok();
        }));
        backend.onUser("POST", "/users/delete/applygroup/", call -> {
            for (Circle circle : backend.circles) {
                if (String.valueOf(circle.group_id).equals(call.param("group_id")) && circle.leader_uid == call.user.uid) {
                    circle.applicants.remove(Integer.valueOf(call.param("friend_id")));
                }
            }
            return backend.ok();
        });
        backend.onUser("POST", "/groups/(\\d+)/delete/users/(\\d+)", call -> led(call, (circle, user) -> {
            if (!circle.members.contains(user.uid) || user.uid == circle.leader_uid) {
                return backend.error(3003004, "不能踢出该成员");
            }
            circle.members.remove(Integer.valueOf(user.uid));
            ChatService.getInstance().removeMember(circle.hx_group_id, user.hx_uid);
            return backend.ok();
        }));
        backend.onUser("POST", "/groups/(\\d+)/transfer/users/(\\d+)", call -> led(call, (circle, user) -> {
            if (!circle.members.contains(user.uid)) {
                return backend.error(3003005, "只能转让给圈圈成员");
            }
            circle.leader_uid = user.uid;
            ChatService.getInstance().changeOwner(circle.hx_group_id, user.hx_uid);
            return backend.ok();
        }));
    }

    private interface Change {
        Object run(Circle circle, User user);
    }

    /** Runs the change on the path's circle and user when the caller leads that circle. */
    private Object led(Call call, Change change) {
        Circle circle = circle(call);
        User user = backend.userByUid(Integer.parseInt(call.path.group(2)));
        if (circle == null || circle.leader_uid != call.user.uid || user == null) {
            return backend.error(3003002, "只有圈主可以管理圈圈");
        }
        return change.run(circle, user);
    }

    private Circle circle(Call call) {
        for (Circle circle : backend.circles) {
            if (String.valueOf(circle.group_id).equals(call.path.group(1))) {
                return circle;
            }
        }
        return null;
    }

    static JsonObject group(Backend backend, Circle circle) {
        JsonObject json = backend.json(circle).getAsJsonObject();
        json.addProperty("leader", backend.userByUid(circle.leader_uid).nick_name);
        json.addProperty("group_count", circle.members.size());
        return json;
    }

    private Object create(Call call) {
        Circle circle = new Circle();
        circle.group_id = backend.circles.size() + 1;
        circle.nick_name = call.user.nick_name + "的圈圈";
        do {
            circle.group_code = String.valueOf(100000 + random.nextInt(900000));
        } while (backend.circleByCode(circle.group_code) != null);
        circle.leader_uid = call.user.uid;
        circle.members.add(call.user.uid);
        circle.hx_group_id = ChatService.getInstance().createGroup(call.user.hx_uid, circle.nick_name, new ArrayList<>());
        backend.circles.add(circle);
        JsonObject json = backend.ok();
        json.add("group", group(backend, circle));
        return json;
    }

    /** The applications to join the circles the caller leads, newest first. */
    private Object applications(Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (Circle circle : backend.circles) {
            for (int uid : circle.applicants) {
                if (circle.leader_uid == call.user.uid) {
                    User user = backend.userByUid(uid);
                    JsonObject row = new JsonObject();
                    row.addProperty("uid", uid);
                    row.addProperty("nick_name", user.nick_name);
                    row.addProperty("photo_url", user.photo_url);
                    row.addProperty("recommend_name", backend.userByUid(circle.leader_uid).nick_name);
                    row.addProperty("applyId", uid);
                    row.addProperty("applyGroupCode", Integer.parseInt(circle.group_code));
                    row.addProperty("applyGroupName", circle.nick_name);
                    row.addProperty("applyGroup", circle.group_id);
                    row.addProperty("relation", circle.members.contains(uid) ? 1 : 0);
                    rows.add(0, row);
                }
            }
        }
        return FriendApi.page(backend, rows, call);
    }
}
