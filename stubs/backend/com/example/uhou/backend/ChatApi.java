// Stand-in for the backend's API around circle chats: the announcement, which only the leader
// changes; the server time; and parties. startParty begins one for a circle and tells the members
// through the chat service; until 30 minutes after its end the members' heart taps add up towards
// the circle's call.
package com.example.uhou.backend;

import com.easemob.chat.ChatService;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.example.uhou.Constant;
import com.example.uhou.backend.Backend.Call;
import com.example.uhou.backend.Backend.Circle;
import com.google.gson.JsonObject;

public class ChatApi {

    static final long CALL_AFTER_PARTY = 30 * 60 * 1000L;

    ChatApi(Backend backend) {
        backend.onUser("POST", "/groups/(\\d+)/announce/", call -> {
            Circle circle = circle(backend, call);
            if (circle == null || circle.leader_uid != call.user.uid) {
                return backend.error(3003002, "只有圈主可以修改圈公告");
            }
            circle.announce = call.param("text");
            JsonObject json = backend.ok();
            json.add("group", CircleApi.group(backend, circle));
            return json;
        });
        backend.onUser("GET", "/time/current/", call -> {
            JsonObject json = backend.ok();
            json.addProperty("current_time", System.currentTimeMillis());
            return json;
        });
        backend.onUser("GET", "/groups/(\\d+)/call/", call -> {
            Circle circle = circle(backend, call);
            if (circle == null || System.currentTimeMillis() > circle.party_end_time + CALL_AFTER_PARTY) {
                return backend.error(3006001, "还没到活动时间");
            }
            int num = Integer.parseInt(call.param("num"));
            if (num > 1) {
                circle.call_count = Math.min(backend.callGoal, circle.call_count + num);
            }
            JsonObject json = backend.ok();
            json.addProperty("call_count", circle.call_count);
            json.addProperty("call_rate", (double) circle.call_count / backend.callGoal);
            json.addProperty("call_commit", backend.callCommit);
            return json;
        });
    }

    /** The path's circle when the caller is one of its members. */
    private static Circle circle(Backend backend, Call call) {
        for (Circle circle : backend.circles) {
            if (String.valueOf(circle.group_id).equals(call.path.group(1)) && circle.members.contains(call.user.uid)) {
                return circle;
            }
        }
        return null;
    }

    /** Begins a party for the circle, ending after the given ms, and sends the members CMD_PARTY_START with "party_end_time" (ms). */
    public static void startParty(Backend backend, Circle circle, long length) {
        synchronized (backend) {
            circle.party_end_time = System.currentTimeMillis() + length;
            circle.call_count = 0;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.addBody(new CmdMessageBody(Constant.GROUP_PARTY_START));
        message.setReceipt(circle.hx_group_id);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("party_end_time", String.valueOf(circle.party_end_time));
        ChatService.getInstance().sendMessage("admin", message);
    }
}
