// Stand-in for the backend's wallet API: balances, one-to-one and circle red envelopes (create, show,
// snatch), the received and sent lists, the withdrawal accounts and withdrawals. Amounts are kept in
// fen and answered in yuan; an envelope not taken within a day expires and its rest goes back.
package com.example.uhou.backend;

import com.example.uhou.backend.Backend.Call;
import com.example.uhou.backend.Backend.Circle;
import com.example.uhou.backend.Backend.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WalletApi {

    static final long LIFETIME = 24 * 3600 * 1000L;

    /** A red envelope: to one user, or to a circle in num parts (type 1: money_each each, else at random). */
    public static class Envelope {
        public int id;
        public boolean group;
        public int giver_uid;
        public int receiver_uid;
        public int group_id;
        public int type;
        public int num = 1;
        public long money_each;
        public long money_sum;
        public String text;
        public long create_time = System.currentTimeMillis();
        public boolean expired;
        public final List<Grab> grabs = new ArrayList<>();
    }

    /** One user's take of an envelope. */
    public static class Grab {
        public int id;
        public int receiver_uid;
        public long money;
        public long receive_time = System.currentTimeMillis();
    }

    /** A withdrawal: type 1 bank card, 2 Alipay, 3 WeChat, to the account bound then. */
    public static class Withdrawal {
        public int uid;
        public int type;
        public long money;
        public String account;
        public long time = System.currentTimeMillis();
    }

    private final Backend backend;
    private final Random random = new Random();
    private int nextId = 1;

    WalletApi(Backend backend) {
        this.backend = backend;
        on("POST", "/walletperson/create/", this::createPerson);
        on("POST", "/walletperson/show/", call -> answer(call, false, false));
        on("POST", "/walletperson/snatch/", call -> answer(call, false, true));
        on("POST", "/walletgroup/create/", this::createGroup);
        on("POST", "/walletgroup/show/", call -> answer(call, true, false));
        on("POST", "/walletgroup/snatch/", call -> answer(call, true, true));
        on("GET", "/wallet/receive/", this::received);
        on("GET", "/wallet/give/", this::given);
        on("GET", "/users/moneys/", call -> {
            JsonObject json = backend.ok();
            json.addProperty("money", yuan(call.user.money));
            return json;
        });
        on("GET", "/cashflows/account/", call -> {
            JsonObject account = new JsonObject();
            account.addProperty("uid", call.user.uid);
            account.addProperty("zfb", call.user.zfb);
            account.addProperty("wx", call.user.wx);
            account.addProperty("bank_name", call.user.bank_name);
            account.addProperty("bank_number", call.user.bank_number);
            JsonObject json = backend.ok();
            json.add("account", account);
            return json;
        });
        on("POST", "/cashflows/account/update/zfb/", call -> {
            call.user.zfb = call.param("zfb");
            if (call.param("real_name") != null) {
                call.user.bank_name = call.param("real_name");
            }
            return backend.ok();
        });
        on("POST", "/cashflows/account/update/bank/", call -> {
            call.user.bank_name = call.param("bank_name");
            call.user.bank_number = call.param("bank_number");
            return backend.ok();
        });
        on("POST", "/cashflows/", this::withdraw);
    }

    /** Registers a route for signed-in users only, with expired envelopes settled first. */
    private void on(String method, String path, Backend.Handler handler) {
        backend.on(method, path, call -> {
            if (call.user == null) {
                return backend.tokenError();
            }
            expire();
            return handler.handle(call);
        });
    }

    private void expire() {
        for (Envelope envelope : backend.envelopes) {
            if (!envelope.expired && System.currentTimeMillis() - envelope.create_time > LIFETIME) {
                envelope.expired = true;
                backend.userByUid(envelope.giver_uid).money += envelope.money_sum - taken(envelope);
            }
        }
    }

    /** An amount in yuan as typed, in fen; -1 when it is no positive number of whole fen. */
    static long fen(String amount) {
        try {
            long fen = new BigDecimal(amount.trim()).movePointRight(2).longValueExact();
            return fen > 0 ? fen : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int number(Call call, String key) {
        String value = String.valueOf(call.param(key));
        return value.matches("\\d{1,9}") ? Integer.parseInt(value) : 0;
    }

    static BigDecimal yuan(long fen) {
        return BigDecimal.valueOf(fen, 2);
    }

    private static long taken(Envelope envelope) {
        long sum = 0;
        for (Grab grab : envelope.grabs) {
            sum += grab.money;
        }
        return sum;
    }

    private static Grab grabOf(Envelope envelope, int uid) {
        for (Grab grab : envelope.grabs) {
            if (grab.receiver_uid == uid) {
                return grab;
            }
        }
        return null;
    }

    /** Shows the envelope the call names, after giving the caller their part of it when snatching. */
    private Object answer(Call call, boolean group, boolean snatch) {
        Envelope found = null;
        for (Envelope envelope : backend.envelopes) {
            if (envelope.group == group && String.valueOf(envelope.id).equals(call.param(group ? "wallet_group_id" : "wallet_person_id"))) {
                found = envelope;
            }
        }
        JsonObject error = snatch ? snatch(call, found) : null;
        return group ? group(call, found, error) : person(call, found, error);
    }

    private boolean member(int groupId, int uid) {
        for (Circle circle : backend.circles) {
            if (circle.group_id == groupId) {
                return circle.members.contains(uid);
            }
        }
        return false;
    }

    /** Takes the money from the giver and keeps the envelope; an error answer when it cannot. */
    private JsonObject send(User giver, Envelope envelope) {
        if (envelope.money_sum <= 0 || envelope.num < 1 || envelope.money_sum < envelope.num) {
            return backend.error(3005003, "红包金额有误");
        }
        if (envelope.money_sum > giver.money) {
            return backend.error(3005001, "余额不足");
        }
        giver.money -= envelope.money_sum;
        envelope.id = nextId++;
        envelope.giver_uid = giver.uid;
        backend.envelopes.add(envelope);
        return null;
    }

    private Object createPerson(Call call) {
        Envelope envelope = new Envelope();
        User receiver = backend.userByUid(number(call, "receiver_uid"));
        if (receiver == null) {
            return backend.error(3002001, "用户不存在");
        }
        envelope.receiver_uid = receiver.uid;
        envelope.money_sum = envelope.money_each = fen(String.valueOf(call.param("money")));
        envelope.text = call.param("text");
        JsonObject error = send(call.user, envelope);
        return person(call, envelope, error);
    }

    private Object createGroup(Call call) {
        Envelope envelope = new Envelope();
        envelope.group = true;
        envelope.group_id = number(call, "group_id");
        if (!member(envelope.group_id, call.user.uid)) {
            return backend.error(3005004, "你不是本圈成员");
        }
        envelope.type = "1".equals(call.param("type")) ? 1 : 2;
        envelope.num = number(call, "num");
        envelope.money_each = Math.max(0, fen(String.valueOf(call.param("money_each"))));
        envelope.money_sum = envelope.type == 1 ? envelope.money_each * envelope.num : fen(String.valueOf(call.param("money_sum")));
        envelope.text = call.param("text");
        JsonObject error = send(call.user, envelope);
        return group(call, envelope, error);
    }

    /** Why the caller may not take from the envelope, or null after giving them their part. */
    private JsonObject snatch(Call call, Envelope envelope) {
        if (envelope == null) {
            return backend.error(3005002, "红包不存在");
        }
        if (envelope.group ? !member(envelope.group_id, call.user.uid) : envelope.receiver_uid != call.user.uid) {
            return backend.error(3005004, "这不是给你的红包");
        }
        if (grabOf(envelope, call.user.uid) != null) {
            return backend.error(3005005, "此红包不能重复领取呦~");
        }
        if (envelope.expired) {
            return backend.error(3005007, "来晚了，红包已经过期了");
        }
        int left = envelope.num - envelope.grabs.size();
        if (left == 0) {
            return backend.error(3005006, "手慢了，红包派完了");
        }
        long rest = envelope.money_sum - taken(envelope);
        Grab grab = new Grab();
        grab.id = nextId++;
        grab.receiver_uid = call.user.uid;
        grab.money = left == 1 ? rest : envelope.type == 1 ? envelope.money_each
                : 1 + (long) (random.nextDouble() * Math.max(1, rest * 2 / left - 1));
        envelope.grabs.add(grab);
        call.user.money += grab.money;
        return null;
    }

    private JsonObject person(Call call, Envelope envelope, JsonObject error) {
        JsonObject json = error != null ? error : envelope == null ? backend.error(3005002, "红包不存在") : backend.ok();
        if (json.get("result").getAsInt() != 200) {
            json.add("wallet_person", null);
            return json;
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("wallet_person_id", envelope.id);
        detail.addProperty("money", yuan(envelope.money_sum));
        detail.addProperty("text", envelope.text);
        detail.addProperty("status", !envelope.grabs.isEmpty() ? 1 : envelope.expired ? -1 : 0);
        detail.addProperty("create_time", envelope.create_time);
        detail.addProperty("finish_time", envelope.grabs.isEmpty() ? 0 : envelope.grabs.get(0).receive_time);
        detail.addProperty("giver_uid", envelope.giver_uid);
        detail.addProperty("receiver_uid", envelope.receiver_uid);
        detail.add("giver", user(backend.userByUid(envelope.giver_uid)));
        detail.add("receiver", user(backend.userByUid(envelope.receiver_uid)));
        json.add("wallet_person", detail);
        return json;
    }

    private JsonObject group(Call call, Envelope envelope, JsonObject error) {
        JsonObject json = error != null ? error : envelope == null ? backend.error(3005002, "红包不存在") : backend.ok();
        if (json.get("result").getAsInt() != 200) {
            json.add("wallet_group", null);
            return json;
        }
        Grab mine = grabOf(envelope, call.user.uid);
        JsonObject detail = new JsonObject();
        detail.addProperty("wallet_group_id", envelope.id);
        detail.addProperty("group_id", envelope.group_id);
        detail.addProperty("giver_uid", envelope.giver_uid);
        detail.add("giver", user(backend.userByUid(envelope.giver_uid)));
        detail.addProperty("type", envelope.type);
        detail.addProperty("text", envelope.text);
        detail.addProperty("num", envelope.num);
        detail.addProperty("money_each", yuan(envelope.money_each));
        detail.addProperty("money_sum", yuan(envelope.money_sum));
        detail.addProperty("user_money", yuan(mine == null ? 0 : mine.money));
        detail.addProperty("send_num", envelope.grabs.size());
        detail.addProperty("status", mine == null ? 0 : 1);
        detail.addProperty("wallet_status", envelope.expired ? -1 : envelope.grabs.size() < envelope.num ? 1 : 0);
        detail.addProperty("create_time", envelope.create_time);
        detail.addProperty("pic_url", "");
        detail.addProperty("background_url", "");
        detail.addProperty("adv_id", "");
        JsonArray receivers = new JsonArray();
        for (Grab grab : envelope.grabs) {
            receivers.add(record(envelope, grab));
        }
        detail.add("receivers", receivers);
        json.add("wallet_group", detail);
        return json;
    }

    private JsonObject user(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", String.valueOf(user.uid));
        json.addProperty("hx_uid", user.hx_uid);
        json.addProperty("nick_name", user.nick_name);
        json.addProperty("photo_url", user.photo_url);
        json.addProperty("uhou_name", user.uhou_name);
        return json;
    }

    /** A take as the receivers list and the received list show it. */
    private JsonObject record(Envelope envelope, Grab grab) {
        User giver = backend.userByUid(envelope.giver_uid);
        User receiver = backend.userByUid(grab.receiver_uid);
        JsonObject json = new JsonObject();
        json.addProperty("id", grab.id);
        json.addProperty(envelope.group ? "wallet_group_id" : "wallet_person_id", envelope.id);
        json.addProperty("type", envelope.type);
        json.addProperty("giver_uid", giver.uid);
        json.addProperty("giver_name", giver.nick_name);
        json.addProperty("giver_photo", giver.photo_url);
        json.addProperty("receiver_uid", receiver.uid);
        json.addProperty("receiver_name", receiver.nick_name);
        json.addProperty("receiver_photo", receiver.photo_url);
        json.addProperty("money", yuan(grab.money));
        json.addProperty("receive_time", grab.receive_time);
        return json;
    }

    /** The list, newest first, from after maxid (unless "-1" or absent), num long (all if absent), with the total. */
    private JsonObject page(Call call, String key, List<JsonObject> items, long sum) {
        JsonArray list = new JsonArray();
        int maxid = number(call, "maxid");
        int num = number(call, "num") > 0 ? number(call, "num") : Integer.MAX_VALUE;
        for (int i = items.size() - 1; i >= 0 && list.size() < num; i--) {
            if (maxid == 0 || items.get(i).get("id").getAsInt() < maxid) {
                list.add(items.get(i));
            }
        }
        JsonObject json = backend.ok();
        json.addProperty("money_sum", yuan(sum));
        json.add(key, list);
        return json;
    }

    private Object received(Call call) {
        List<JsonObject> items = new ArrayList<>();
        long sum = 0;
        for (Envelope envelope : backend.envelopes) {
            for (Grab grab : envelope.grabs) {
                if (grab.receiver_uid == call.user.uid) {
                    items.add(record(envelope, grab));
                    sum += grab.money;
                }
            }
        }
        items.sort((a, b) -> a.get("id").getAsInt() - b.get("id").getAsInt());
        return page(call, "wallet_receive_list", items, sum);
    }

    /** The envelopes the caller sent, each shown with its giver (the caller), its whole amount and when it was sent. */
    private Object given(Call call) {
        List<JsonObject> items = new ArrayList<>();
        long sum = 0;
        for (Envelope envelope : backend.envelopes) {
            if (envelope.giver_uid == call.user.uid) {
                JsonObject json = new JsonObject();
                json.addProperty("id", envelope.id);
                json.addProperty("giver_name", call.user.nick_name);
                json.addProperty("giver_photo", call.user.photo_url);
                json.addProperty("money", yuan(envelope.money_sum));
                json.addProperty("receive_time", envelope.create_time);
                items.add(json);
                sum += envelope.money_sum;
            }
        }
        return page(call, "wallet_give_list", items, sum);
    }

    private Object withdraw(Call call) {
        User user = call.user;
        String type = String.valueOf(call.param("type"));
        String account = type.equals("1") ? user.bank_number : type.equals("2") ? user.zfb : type.equals("3") ? user.wx : "";
        long money = fen(String.valueOf(call.param("flow")));
        if (account.isEmpty()) {
            return backend.error(3006001, "请先绑定提现账户");
        }
        if (money < 0 || money > user.money) {
            return backend.error(3006002, money < 0 ? "您输入的金额有误" : "余额不足");
        }
        user.money -= money;
        Withdrawal withdrawal = new Withdrawal();
        withdrawal.uid = user.uid;
        withdrawal.type = Integer.parseInt(type);
        withdrawal.money = money;
        withdrawal.account = account;
        backend.withdrawals.add(withdrawal);
        return backend.ok();
    }
}
