/*
 * Robolectric tests of red envelopes sent in chats, one-to-one between the friends a and b and in
 * a circle of a, b and c. Each test signs in as one user, opens the chat screen for a friend or a
 * circle, and works the send form and the envelope bubble as that user would. The backend user
 * objects record balances and the backend keeps the envelopes. Balances move in hundredths of the
 * typed amount: sending 5 takes 500 off a and opening it adds 500 to b, from 10000 each. Form
 * checks, grabs from a second phone and a server that is unreachable at tap time are also covered.
 */
package com.example.uhou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.ChatService;
import com.easemob.easeui.EaseConstant;
import com.example.uhou.Host;
import com.example.uhou.R;
import com.example.uhou.backend.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeTest {

    @Rule
    public Host host = new Host();

    /**
     * a and b are friends. c is not, and only takes part through the circle that circle() builds.
     */
    private Backend.User a, b, c;

    @Before
    public void users() {
        a = host.backend.newUser("13800000001", "secret1", "小明");
        b = host.backend.newUser("13800000002", "secret2", "小红");
        c = host.backend.newUser("13800000003", "secret3", "小刚");
        host.backend.befriend(a, b);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the app as the user, then the chat with the friend or circle. */
    private Activity chat(Backend.User user, String password, String id, int chatType) {
        // FriendsTest.openApp brings the app up as the given user first, so the chat screen starts
        // signed in as that user.
        FriendsTest.openApp(host, user, password);
        // The extras name the peer, which is either a user's chat id or a circle's group id, and
        // say whether the chat is single or group.
        return host.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(EaseConstant.EXTRA_USER_ID, id).putExtra(EaseConstant.EXTRA_CHAT_TYPE, chatType));
    }

    /** The extend menu's red envelope item opens the send screen. */
    private Activity envelopeForm(Activity chat) {
        // The extend menu's first child is the red envelope item, and the form it starts is
        // returned through host.follow.
        chat.findViewById(R.id.btn_more).performClick();
        ((ViewGroup) chat.findViewById(R.id.extend_menu)).getChildAt(0).performClick();
        return host.follow();
    }

    private void send(Activity chat, Activity form) {
        form.findViewById(R.id.btn_send_hongbao).performClick();
        assertFalse(form.findViewById(R.id.btn_send_hongbao).isEnabled()); // no second envelope while the first is on its way
        // After the request settles the form must be finishing. Its result is then handed back to
        // the chat so the envelope bubble is added.
        host.settle();
        assertTrue(form.isFinishing());
        host.result(chat, form);
    }

    private static View bubble(Activity chat) {
        ListView list = chat.findViewById(R.id.message_list);
        // The newest message is the adapter's last row, and its view is built fresh from the
        // adapter.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private Activity sendSingle(String money, String greeting) {
        // Always sends as a to b in their single chat and returns that chat with the new bubble.
        Activity chat = chat(a, "secret1", b.hx_uid, EaseConstant.CHATTYPE_SINGLE);
        Activity form = envelopeForm(chat);
        type(form, R.id.et_hongbao_money, money);
        type(form, R.id.et_message, greeting);
        send(chat, form);
        return chat;
    }

    private Backend.Circle circle() {
        // a builds the circle with the first checkbox ticked. b and c are then added directly to
        // the backend circle and to the chat group, so the circle has 3 members whatever the
        // checkbox picked.
        host.signIn(a, "secret1");
        Activity build = host.start(BuildCircleActivity.class);
        ((CheckBox) build.findViewById(R.id.checkBox1)).setChecked(true);
        build.findViewById(R.id.btn_build_circle).performClick();
        host.settle();
        Backend.Circle circle = host.backend.circles.get(0);
        for (Backend.User user : new Backend.User[] { b, c }) {
            circle.members.add(user.uid);
            ChatService.getInstance().addMember(circle.hx_group_id, user.hx_uid);
        }
        return circle;
    }

    /** The circle's send screen, once it shows the member count. */
    private Activity circleForm(Activity chat) {
        Activity form = envelopeForm(chat);
        // Settles up to 100 times, until the member count text is no longer empty.
        for (int i = 0; i < 100 && text(form.getWindow().getDecorView(), R.id.tv_showCount).isEmpty(); i++) {
            host.settle(); // the count comes from a thread of the screen's own
        }
        return form;
    }

    /** Taps the last bubble of the chat: the open dialog, or null when a screen opened at once. */
    private Dialog tap(Activity chat) {
        // Comparing the latest dialog before and after the tap tells a new dialog from one that
        // was already there. An unchanged latest dialog means none opened.
        Dialog before = ShadowDialog.getLatestDialog();
        bubble(chat).findViewById(R.id.bubble).performClick();
        host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == before ? null : dialog;
    }

    /** A request of the app's kind, sent by the user from another phone. */
    private void post(Backend.User user, String path, String form) throws IOException {
        // The token goes in the query string and the form in the body. setDoOutput makes
        // HttpURLConnection send the request as a POST.
        HttpURLConnection conn = (HttpURLConnection) new URL(host.backend.url() + path + "?token=" + user.token).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the whole response makes the request complete before the test goes on. An error
        // status throws IOException.
        conn.getInputStream().readAllBytes();
    }

    @Test
    public void singleEnvelopeIsSentFromTheChatMenu() {
        Activity chat = sendSingle("5", "恭喜发财");
        // The 5 typed is 500 in the balance: a falls from 10000 to 9500.
        assertEquals(9500, a.money);
        assertEquals(b.uid, host.backend.envelopes.get(0).receiver_uid);
        View row = bubble(chat);
        // The bubble is a red envelope row showing the greeting and the sender's name.
        assertEquals(ChatRowRedMoney.class, row.getClass());
        assertEquals("恭喜发财", text(row, R.id.regards));
        assertEquals("小明", text(row, R.id.evenlop_title));
    }

    @Test
    public void singleAmountOver200DisablesSending() {
        Activity form = envelopeForm(chat(a, "secret1", b.hx_uid, EaseConstant.CHATTYPE_SINGLE));
        // 200.01 is just over the 200 limit for a single envelope, so the error appears and
        // sending is disabled. Clearing the amount clears the error.
        type(form, R.id.et_hongbao_money, "200.01");
        assertEquals("单个红包金额不可超过200元", text(form.getWindow().getDecorView(), R.id.error_message));
        assertFalse(form.findViewById(R.id.btn_send_hongbao).isEnabled());
        type(form, R.id.et_hongbao_money, "");
        assertEquals("", text(form.getWindow().getDecorView(), R.id.error_message));
    }

    @Test
    public void emptyAmountIsNotSent() {
        Activity form = envelopeForm(chat(a, "secret1", b.hx_uid, EaseConstant.CHATTYPE_SINGLE));
        form.findViewById(R.id.btn_send_hongbao).performClick();
        host.settle();
        // With no amount typed, the click only shows a toast and no envelope reaches the backend.
        assertEquals("请输入单个红包金额", ShadowToast.getTextOfLatestToast());
        assertTrue(host.backend.envelopes.isEmpty());
    }

    @Test
    public void circleEnvelopeIsSentWithTheMemberCountShown() {
        Backend.Circle circle = circle();
        Activity chat = chat(a, "secret1", circle.hx_group_id, EaseConstant.CHATTYPE_GROUP);
        Activity form = circleForm(chat);
        // The count includes a, b and c: 3 members.
        assertEquals("本圈共3人", text(form.getWindow().getDecorView(), R.id.tv_showCount));
        type(form, R.id.et_hongbao_money, "1.5");
        type(form, R.id.et_hongbao_count, "2");
        type(form, R.id.et_message, "大家好");
        // The total is the amount times the count: 1.5 times 2 shows 3.00, and a's balance drops
        // by 300 to 9700.
        assertEquals("3.00", text(form.getWindow().getDecorView(), R.id.sum_amount));
        send(chat, form);
        assertEquals(9700, a.money);
        assertEquals(2, host.backend.envelopes.get(0).num);
        // The circle envelope is stored with its count of 2, and its bubble shows the greeting.
        assertEquals("大家好", text(bubble(chat), R.id.regards));
    }

    @Test
    public void circleCountOver100DisablesSending() {
        Backend.Circle circle = circle();
        Activity form = circleForm(chat(a, "secret1", circle.hx_group_id, EaseConstant.CHATTYPE_GROUP));
        type(form, R.id.et_hongbao_money, "1");
        type(form, R.id.et_hongbao_count, "101");
        assertEquals("红包数量不能超过100个，并且总金额不能超过2000", text(form.getWindow().getDecorView(), R.id.error_message));
        assertFalse(form.findViewById(R.id.btn_send_hongbao).isEnabled());
    }

    @Test
    public void friendOpensTheEnvelopeAndTheGiverIsToldAndSeesTheDetails() {
        // a sends first. b then opens the chat with a and taps the bubble.
        sendSingle("5", "恭喜发财");
        Activity chat = chat(b, "secret2", a.hx_uid, EaseConstant.CHATTYPE_SINGLE);
        Dialog dialog = tap(chat);
        assertEquals("小明", text(dialog.getWindow().getDecorView(), R.id.tv_user_nick));
        assertEquals("恭喜发财", text(dialog.getWindow().getDecorView(), R.id.tv_message));
        dialog.findViewById(R.id.btn_open_envelop).performClick();
        host.settle();
        // b rises by 500 to 10500, and the details screen shows the 5.00 received.
        assertEquals(10500, b.money);
        Activity details = host.follow();
        assertEquals(ShowHongBaoActivity.class, details.getClass());
        assertEquals("5.00", text(details.getWindow().getDecorView(), R.id.tv_hongbao_money));

        List<String> heard = new ArrayList<>();
        // The receiver is registered before a's app and chat start again. Hearing exactly one
        // broadcast therefore shows that a is told the envelope was opened.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("CMD_Open_RadBag"));
        chat = chat(a, "secret1", b.hx_uid, EaseConstant.CHATTYPE_SINGLE);
        assertEquals(1, heard.size());
        // For the giver, tapping an opened envelope starts the details screen directly, with no
        // dialog.
        assertNull(tap(chat));
        assertEquals(ShowHongBaoActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void anEnvelopeTappedWhileTheServerIsUnreachableOpensOnTheNextTap() throws IOException {
        sendSingle("5", "恭喜发财");
        Activity chat = chat(b, "secret2", a.hx_uid, EaseConstant.CHATTYPE_SINGLE);
        // With the server stopped, the tap opens no dialog. After the restart the same bubble
        // opens the usual dialog, so a failed tap does not block the next one.
        host.backend.stop();
        assertNull(tap(chat));
        host.restartBackend();
        assertEquals("恭喜发财", text(tap(chat).getWindow().getDecorView(), R.id.tv_message));
    }

    @Test
    public void circleEnvelopeIsGrabbedOnceEachUntilAllAreTaken() throws IOException {
        Backend.Circle circle = circle();
        Activity chat = chat(a, "secret1", circle.hx_group_id, EaseConstant.CHATTYPE_GROUP);
        Activity form = circleForm(chat);
        type(form, R.id.et_hongbao_money, "1.5");
        type(form, R.id.et_hongbao_count, "2");
        type(form, R.id.et_message, "大家好");
        send(chat, form);

        chat = chat(b, "secret2", circle.hx_group_id, EaseConstant.CHATTYPE_GROUP);
        Dialog dialog = tap(chat);
        assertEquals("小明 大家好", text(dialog.getWindow().getDecorView(), R.id.tv_user_nick) + " "
                + text(dialog.getWindow().getDecorView(), R.id.tv_message));
        post(b, "/walletgroup/snatch/", "wallet_group_id=" + host.backend.envelopes.get(0).id); // on b's other phone
        // The snatch from the other phone already took b's share. Opening here shows the no-repeat
        // tip, and b is credited 150 only once, reaching 10150.
        dialog.findViewById(R.id.btn_open_envelop).performClick();
        host.settle();
        Activity details = host.follow();
        assertEquals("此红包不能重复领取呦~", text(details.getWindow().getDecorView(), R.id.tv_show_tip));
        assertEquals(10150, b.money);

        chat = chat(c, "secret3", circle.hx_group_id, EaseConstant.CHATTYPE_GROUP);
        // c takes the second and last share of 1.50 and also reaches 10150.
        tap(chat).findViewById(R.id.btn_open_envelop).performClick();
        host.settle();
        assertEquals(10150, c.money);
        details = host.follow();
        assertEquals("1.50", text(details.getWindow().getDecorView(), R.id.tv_hongbao_money));
        ListView receivers = details.findViewById(R.id.list_view);
        // The details list shows both receivers. Row 1 is c, with the amount and a time of
        // two-digit hours, minutes and seconds.
        assertEquals(2, receivers.getAdapter().getCount());
        View row = receivers.getAdapter().getView(1, null, receivers);
        assertEquals("小刚 1.50元", text(row, R.id.receiver_nick) + " " + text(row, R.id.receive_amount));
        assertTrue(text(row, R.id.receive_time).matches("\\d\\d:\\d\\d:\\d\\d"));

        chat = chat(a, "secret1", circle.hx_group_id, EaseConstant.CHATTYPE_GROUP);
        // With both shares gone, a's tap shows the all-taken message and hides the open button.
        dialog = tap(chat);
        assertEquals("手慢了，红包派完了", text(dialog.getWindow().getDecorView(), R.id.tv_message));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btn_open_envelop).getVisibility());
    }
}
