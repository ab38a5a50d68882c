/*
 * Tests the chat screens against the chat service and the test backend. `circle` builds three
 * users and a circle led by the first, with a matching chat group, and `send` injects messages as
 * any user directly through the service. `openChat` opens the app as one member and then starts
 * the group chat screen. Helpers type, send, read rows and switch accounts to check what each
 * member received. Tests cover the conversation list, the message menu, @-mentions with their id
 * list, the circle announcement, and the heart-tap call flow during a timed party, whose timing is
 * driven by `host.advance`.
 */
package com.example.uhou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.ChatService;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.EaseConstant;
import com.example.uhou.Host;
import com.example.uhou.R;
import com.example.uhou.backend.Backend;
import com.example.uhou.backend.ChatApi;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Rule
    public Host host = new Host();

    /**
     * Leader, friend and third member, in that order, filled by `circle`.
     */
    private Backend.User a, b, c;
    /**
     * Shared between the backend's circle list and the tests, so changes by the screens can be
     * read from it directly.
     */
    private Backend.Circle circle;

    /** 小明 leads a circle with 小红 and 小刚; 小明 and 小红 are friends. */
    private void circle() {
        a = host.backend.newUser("13800000001", "secret1", "小明");
        b = host.backend.newUser("13800000002", "secret2", "小红");
        c = host.backend.newUser("13800000003", "secret3", "小刚");
        host.backend.befriend(a, b);
        circle = new Backend.Circle();
        circle.group_id = 1;
        circle.nick_name = "小明的圈圈";
        circle.group_code = "100001";
        circle.leader_uid = a.uid;
        circle.members.addAll(Arrays.asList(a.uid, b.uid, c.uid));
        // Creates the chat group with the leader as owner and the two others as members; its id is
        // what the chat screens open.
        circle.hx_group_id = ChatService.getInstance().createGroup(a.hx_uid, circle.nick_name, Arrays.asList(b.hx_uid, c.hx_uid));
        host.backend.circles.add(circle);
    }

    private static EMMessage send(Backend.User from, String to, EMMessage.ChatType type, String text) throws InterruptedException {
        EMMessage message = EMMessage.createTxtSendMessage(text, to);
        message.setChatType(type);
        ChatService.getInstance().sendMessage(from.hx_uid, message);
        // Waits 5 ms so that messages sent one after another get distinct send times and keep a
        // definite order.
        Thread.sleep(5);
        return message;
    }

    private Activity openChat(Backend.User user, String password) {
        FriendsTest.openApp(host, user, password);
        // Opens the group conversation as `user`, after the app has started as that user.
        return host.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(EaseConstant.EXTRA_USER_ID, circle.hx_group_id).putExtra(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_GROUP));
    }

    /** Opens the circle's members from the chat screen's title bar. */
    static Activity members(Host host, Activity chat) {
        chat.findViewById(R.id.right_layout).performClick();
        Intent next = null;
        // Polls up to 100 times, settling each time, because the members screen is started from
        // another thread.
        for (int i = 0; i < 100 && next == null; i++) {
            host.settle(); // the chat screen opens the members from a thread of its own
            next = host.nextStarted();
        }
        return host.start(next);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static View row(Activity chat, int position) {
        ListView list = chat.findViewById(R.id.message_list);
        // Builds the row from the adapter with no view to reuse, so rows off screen can be read
        // too.
        return list.getAdapter().getView(position, null, list);
    }

    private static int count(Activity chat) {
        return ((ListView) chat.findViewById(R.id.message_list)).getAdapter().getCount();
    }

    private void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).append(text);
        host.settle();
    }

    private EMMessage sent(Activity chat, String text) {
        type(chat, text);
        chat.findViewById(R.id.btn_send).performClick();
        host.settle();
        // The sent message is read back as the conversation's last one, so its attributes can be
        // checked.
        return EMChatManager.getInstance().getConversation(circle.hx_group_id).getLastMessage();
    }

    private static List<String> callName(EMMessage message) throws Exception {
        // Mentioned users' chat ids travel in the message's "callName" JSON array.
        JSONArray array = message.getJSONArrayAttribute("callName");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getString(i));
        }
        return ids;
    }

    private String textsOf(Backend.User user, String password) {
        // Logs the current chat account out before signing in another user, whose local copy of
        // the group conversation is then read.
        EMChatManager.getInstance().logout();
        host.signIn(user, password);
        StringBuilder texts = new StringBuilder();
        for (EMMessage message : EMChatManager.getInstance().getConversation(circle.hx_group_id).getAllMessages()) {
            texts.append(((TextMessageBody) message.getBody()).getMessage()).append(' ');
        }
        return texts.toString().trim();
    }

    @Test
    public void conversationsAreListedNewestFirstAndATapOpensTheChat() throws Exception {
        circle();
        send(b, a.hx_uid, EMMessage.ChatType.Chat, "在吗");
        // The group message is sent after the direct one, so the circle is listed first.
        send(c, circle.hx_group_id, EMMessage.ChatType.GroupChat, "大家好");
        MainActivity main = FriendsTest.openApp(host, a, "secret1");
        main.findViewById(R.id.rb_conversation).performClick();
        host.settle();
        ListView list = main.findViewById(R.id.list);
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("小明的圈圈 大家好 小红 在吗", text(first, R.id.name) + " " + text(first, R.id.message) + " "
                + text(second, R.id.name) + " " + text(second, R.id.message));
        shadowOf(list).performItemClick(0);
        Activity chat = host.follow();
        assertEquals("小明的圈圈", text(chat.findViewById(R.id.title_bar), R.id.title));
        assertEquals("大家好", text(row(chat, 0), R.id.tv_chatcontent));
    }

    @Test
    public void circleTextReachesEveryMemberAndArrivingTextsAppear() throws Exception {
        circle();
        Activity chat = openChat(a, "secret1");
        sent(chat, "今晚聚会");
        send(b, circle.hx_group_id, EMMessage.ChatType.GroupChat, "好的");
        host.settle();
        assertEquals("今晚聚会 好的", text(row(chat, 0), R.id.tv_chatcontent) + " " + text(row(chat, 1), R.id.tv_chatcontent));
        assertEquals("小红", text(row(chat, 1), R.id.tv_userid));
        // The third member sees both texts in sending order.
        assertEquals("今晚聚会 好的", textsOf(c, "secret3"));
    }

    @Test
    public void messageMenuCopiesReportsAndDeletes() throws Exception {
        circle();
        send(b, circle.hx_group_id, EMMessage.ChatType.GroupChat, "广告");
        Activity chat = openChat(a, "secret1");
        row(chat, 0).findViewById(R.id.bubble).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy).performClick();
        assertEquals("广告", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("聊天内容已复制", ShadowToast.getTextOfLatestToast());
        row(chat, 0).findViewById(R.id.bubble).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        host.settle();
        assertEquals("聊天内容已举报", ShadowToast.getTextOfLatestToast());
        // A report is filed as backend feedback that starts with the reporter's uid and ends with
        // the sender's chat id and the text.
        assertTrue(host.backend.feedback.get(0).startsWith(a.uid + ": 举报:"));
        assertTrue(host.backend.feedback.get(0).endsWith("," + b.hx_uid + ",广告"));
        row(chat, 0).findViewById(R.id.bubble).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        // Deleting removes the message from both the list and the stored conversation.
        assertEquals(0, count(chat));
        assertEquals(0, EMChatManager.getInstance().getConversation(circle.hx_group_id).getMsgCount());
    }

    @Test
    public void mentionsArePickedOrTakenFromAnAvatarAndSentWithTheirIds() throws Exception {
        circle();
        send(c, circle.hx_group_id, EMMessage.ChatType.GroupChat, "我在");
        Activity chat = openChat(a, "secret1");
        type(chat, "@");
        Activity pick = host.follow();
        ListView members = pick.findViewById(R.id.list_view);
        // The picker lists the two other members, not the sender.
        assertEquals(2, members.getAdapter().getCount());
        // The picker's order is not fixed, so the friend is chosen by name.
        shadowOf(members).performItemClick(members.getAdapter().getItem(0).equals("小红") ? 0 : 1);
        host.result(chat, pick);
        // Long-pressing the third member's avatar on their message inserts a mention of them.
        row(chat, 0).findViewById(R.id.iv_userhead).performLongClick();
        // Each mention is followed by the literal "[(white-space)]" marker.
        assertEquals("@小红[(white-space)]@小刚[(white-space)]", text(chat, R.id.et_sendmessage));
        EMMessage message = sent(chat, "来玩");
        // Ids are listed in the order the mentions were inserted.
        assertEquals(Arrays.asList(b.hx_uid, c.hx_uid), callName(message));
        assertEquals("@小红 @小刚 来玩", text(row(chat, 1), R.id.tv_chatcontent).replace("[(white-space)]", " "));
    }

    @Test
    public void deleteKeyRemovesAWholeMention() {
        circle();
        Activity chat = openChat(a, "secret1");
        type(chat, "你好");
        type(chat, "@");
        Activity pick = host.follow();
        shadowOf((ListView) pick.findViewById(R.id.list_view)).performItemClick(0);
        host.result(chat, pick);
        // A single delete removes the whole mention, marker included, back to the text before it.
        chat.findViewById(R.id.et_sendmessage).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("你好", text(chat, R.id.et_sendmessage));
    }

    @Test
    public void ownerEditsTheAnnouncementAndTheChatCallsEveryone() throws Exception {
        circle();
        Activity chat = openChat(a, "secret1");
        chat.findViewById(R.id.right_image01).performClick();
        Activity announcement = host.follow();
        ((EditText) announcement.findViewById(R.id.content)).setText("周六晚上八点聚会");
        announcement.findViewById(R.id.right_text).performClick();
        host.settle();
        assertEquals("圈圈公告已更新", ShadowToast.getTextOfLatestToast());
        assertEquals("周六晚上八点聚会", circle.announce);
        host.result(chat, announcement);
        EMMessage message = EMChatManager.getInstance().getConversation(circle.hx_group_id).getLastMessage();
        // Saving sends an @everyone message with the announcement text, and "callName" lists all
        // three members, leader included.
        assertEquals("@所有人 周六晚上八点聚会", ((TextMessageBody) message.getBody()).getMessage());
        assertEquals(Arrays.asList(a.hx_uid, b.hx_uid, c.hx_uid), callName(message));
    }

    @Test
    public void announcementOverFiveHundredCharactersCannotBeSaved() {
        circle();
        Activity chat = openChat(a, "secret1");
        chat.findViewById(R.id.right_image01).performClick();
        Activity announcement = host.follow();
        // 501 characters is one over the 500-character limit.
        char[] long501 = new char[501];
        Arrays.fill(long501, '聚');
        ((EditText) announcement.findViewById(R.id.content)).setText(new String(long501));
        assertFalse(announcement.findViewById(R.id.right_text).isEnabled());
        // The counter shows the current length over the limit.
        assertEquals("501/500", text(announcement, R.id.hint));
        ((EditText) announcement.findViewById(R.id.content)).setText("聚");
        assertTrue(announcement.findViewById(R.id.right_text).isEnabled());
    }

    @Test
    public void memberOnlyReadsTheAnnouncement() {
        circle();
        circle.announce = "周六聚会";
        Activity chat = openChat(b, "secret2");
        chat.findViewById(R.id.right_image01).performClick();
        Activity announcement = host.follow();
        assertEquals("周六聚会", text(announcement, R.id.content));
        // A member who is not the leader sees the text but can neither edit nor save it.
        assertFalse(announcement.findViewById(R.id.content).isEnabled());
        assertEquals(View.GONE, announcement.findViewById(R.id.right_text).getVisibility());
    }

    @Test
    public void chatDetailsOpenTheMembersAndAnAvatarTheProfile() {
        circle();
        Activity chat = openChat(b, "secret2");
        Activity members = members(host, chat);
        ListView list = members.findViewById(R.id.group_members_list);
        list.getAdapter().getView(2, null, list).findViewById(R.id.avatar).performClick();
        Activity profile = host.follow();
        assertEquals(c.hx_uid, profile.getIntent().getStringExtra("hx_uid"));
        assertEquals("小刚", text(profile, R.id.textView1_add));
    }

    @Test
    public void heartTapsCallDuringAPartyAndTheClockOnlyAsks() throws Exception {
        circle();
        // The party's goal is 100 heart taps.
        host.backend.callGoal = 100;
        Activity chat = openChat(b, "secret2");
        View favor = chat.findViewById(R.id.btn_favor), button = chat.findViewById(R.id.btn_call_uhou);
        ProgressBar progress = chat.findViewById(R.id.call_progress);
        for (int i = 0; i < 10; i++) {
            favor.performClick();
        }
        host.settle();
        // Outside a party taps do not count; only a notice is shown.
        assertEquals("还没到活动时间哦~", ShadowToast.getTextOfLatestToast());

        // Starts a one-hour party; the call button animates while it runs.
        ChatApi.startParty(host.backend, circle, 60 * 60 * 1000L);
        host.settle();
        assertTrue(((AnimationDrawable) button.getBackground()).isRunning());
        for (int i = 0; i < 30; i++) {
            favor.performClick();
            host.settle();
        }
        assertEquals(30, circle.call_count);
        assertEquals(30, progress.getProgress());
        // The clock button only asks about the party and does not change the count.
        chat.findViewById(R.id.btn_clock).performClick();
        host.settle();
        assertEquals(30, circle.call_count);
        for (int i = 0; i < 70; i++) {
            favor.performClick();
            host.settle();
        }
        // Reaching the goal fills the bar, stops the animation and posts a call red-packet notice
        // at the top of the chat.
        assertEquals(100, progress.getProgress());
        assertFalse(button.getBackground() instanceof AnimationDrawable);
        assertEquals("小红 [呼唤红包]", text(row(chat, 0), R.id.tv_small_common));

        // A new party starts counting again from zero.
        ChatApi.startParty(host.backend, circle, 60 * 60 * 1000L);
        host.settle();
        for (int i = 0; i < 10; i++) {
            favor.performClick();
            host.settle();
        }
        assertEquals(10, circle.call_count);
        assertEquals(10, progress.getProgress());
    }

    @Test
    public void callButtonCountsDownUntilHalfAnHourAfterTheParty() {
        circle();
        Activity chat = openChat(b, "secret2");
        // A one-minute party: the button keeps animating until 30 minutes after it ends, 31
        // minutes in all.
        ChatApi.startParty(host.backend, circle, 60 * 1000L);
        host.settle();
        View button = chat.findViewById(R.id.btn_call_uhou);
        // 31 minutes minus 5 s is still inside; 10 s later, at 31 minutes plus 5 s, the animation
        // has stopped.
        host.advance(31 * 60 * 1000L - 5000);
        assertTrue(((AnimationDrawable) button.getBackground()).isRunning());
        host.advance(10000);
        assertFalse(button.getBackground() instanceof AnimationDrawable);
    }
}
