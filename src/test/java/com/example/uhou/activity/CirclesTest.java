/*
 * Robolectric tests drive the circle screens end to end against the backend object and chat
 * service held by the Host rule. They cover building a circle, joining one through a registration
 * code, approving and deleting applications, and kicking a member or handing the circle over. Each
 * test creates users through host.backend, signs in, starts an activity and clicks views. It calls
 * host.settle() before reading backend fields, the chat group or the local database. The build
 * helper is the shared setup for a circle owned by the signed-in user. List rows are read through
 * the adapter, except where a long-click needs a real child view.
 */
package com.example.uhou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.ChatService;
import com.easemob.easeui.EaseConstant;
import com.example.uhou.Host;
import com.example.uhou.R;
import com.example.uhou.backend.Backend;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.fragment.ContactListFragment_01;
import com.example.uhou.utils.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CirclesTest {

    @Rule
    public Host host = new Host();

    /**
     * Reads the text of a TextView found under the given view; the cast throws if the id names a
     * different kind of view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for the row with no view to reuse, so every call builds the row from the
     * adapter's current data. This is why a row read again after a click shows the new state, as
     * with the hidden accept button.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The owner builds a circle on the build screen, the rules box ticked. */
    private Backend.Circle build(Backend.User owner, String password) {
        host.signIn(owner, password);
        Activity build = host.start(BuildCircleActivity.class);
        ((CheckBox) build.findViewById(R.id.checkBox1)).setChecked(true);
        build.findViewById(R.id.btn_build_circle).performClick();
        host.settle();
        // Circles are appended to the backend list, so the last entry is the one just built even
        // when others already exist.
        return host.backend.circles.get(host.backend.circles.size() - 1);
    }

    /**
     * Walks the whole path from the main screen: the add-circle row opens the build screen, and
     * the rules link opens a screen that must show exactly the backend's circleRule. Building must
     * then create the server circle, a chat group owned by the builder, and a local group record
     * carrying the same code.
     */
    @Test
    public void circleIsBuiltWithItsChatGroupAfterTheRulesAreRead() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        MainActivity main = FriendsTest.openApp(host, a, "secret1");
        main.findViewById(R.id.rlayout_add_circle).performClick();
        Activity build = host.follow();
        build.findViewById(R.id.tv_buildcircle_rule).performClick();
        Activity rule = host.follow();
        assertEquals(host.backend.circleRule, text(rule.getWindow().getDecorView(), R.id.tv_build_rule));
        ((CheckBox) build.findViewById(R.id.checkBox1)).setChecked(true);
        build.findViewById(R.id.btn_build_circle).performClick();
        host.settle();
        Backend.Circle circle = host.backend.circles.get(0);
        // A new circle starts with its owner as its only member.
        assertEquals(Arrays.asList(a.uid), circle.members);
        assertEquals(a.hx_uid, ChatService.getInstance().getGroup(circle.hx_group_id).getOwner());
        assertEquals(circle.group_code, DemoDBManager.getInstance().getGroupById(circle.hx_group_id).group_code);
        // The build screen reports success to its caller through this result code and then closes
        // itself.
        assertEquals(ContactListFragment_01.RESULT_CODE_CREATE_GROUP_SUCCESS, shadowOf(build).getResultCode());
        assertTrue(build.isFinishing());
    }

    /**
     * With the checkbox left unticked, the click must only show a toast and no circle may reach
     * the backend.
     */
    @Test
    public void circleIsNotBuiltWithTheRulesBoxUnticked() {
        host.signIn(host.backend.newUser("13800000001", "secret1", "小明"), "secret1");
        Activity build = host.start(BuildCircleActivity.class);
        build.findViewById(R.id.btn_build_circle).performClick();
        host.settle();
        assertEquals("不读建圈规则的圈主不是好圈主", ShadowToast.getTextOfLatestToast());
        assertTrue(host.backend.circles.isEmpty());
    }

    @Test
    public void registeringWithTheCodeAppliesAndTheOwnerApprovesOrDeletes() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        Backend.User b = host.backend.newUser("13800000002", "secret2", "小红");
        Backend.Circle circle = build(a, "secret1");
        // b is an applicant put straight into the backend, so after registration the list holds
        // two entries, b first and c second.
        circle.applicants.add(b.uid);
        // The circle code saved under the coderwords preference ties the new registration to this
        // circle, making the new user one of its applicants.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "coderwords", circle.group_code);
        // The backend accepts code 1234 for the new phone, matching the code extra passed to the
        // registration screen.
        host.backend.codes.put("13800000003", "1234");
        Activity logon = host.start(new Intent(RuntimeEnvironment.getApplication(), LogonMessageActivity.class)
                .putExtra("phone", "13800000003").putExtra("code", "1234"));
        logon.findViewById(R.id.rb_male).performClick();
        ((EditText) logon.findViewById(R.id.et_nick_name)).setText("小刚");
        ((EditText) logon.findViewById(R.id.et_password)).setText("secret3");
        ((EditText) logon.findViewById(R.id.et_re_password)).setText("secret3");
        logon.findViewById(R.id.btn_finish_logon).performClick();
        host.settle();
        Backend.User c = host.backend.userByPhone("13800000003");
        assertEquals(Arrays.asList(b.uid, c.uid), circle.applicants);

        host.signIn(a, "secret1");
        Activity applications = host.start(ApplyCircleActivity.class);
        // Position 0 is the list's header and the newest application comes first. So with
        // applicants [b, c], row 1 is c (小刚) and row 2 is b. The row names the circle owner as
        // recommender and shows the circle by its code and name.
        ListView list = applications.findViewById(android.R.id.list);
        assertEquals("小刚 推荐人:小明 推荐圈:" + circle.group_code + "(小明的圈圈)", text(row(list, 1), R.id.tv_name_contact) + " "
                + text(row(list, 1), R.id.tv_msg_contact_spick) + " " + text(row(list, 1), R.id.tv_circle_name));
        // Accepting row 1 admits c both on the server and in the chat group.
        row(list, 1).findViewById(R.id.bt_accept).performClick();
        host.settle();
        assertEquals(Arrays.asList(a.uid, c.uid), circle.members);
        assertEquals(Arrays.asList(a.hx_uid, c.hx_uid), ChatService.getInstance().getGroup(circle.hx_group_id).getMembers());
        // The accepted row keeps its place but hides its accept button; c also stays in
        // applicants, as the later check shows.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.bt_accept).getVisibility());
        // Deleting position 2 removes b's application, leaving applicants as [c].
        FriendsTest.contextItem(applications, R.id.delete_friend_apply, 2);
        host.settle();
        assertEquals(Arrays.asList(c.uid), circle.applicants);
        // One remaining application plus the header row.
        assertEquals(1 + 1, list.getAdapter().getCount());
    }

    /**
     * Once the token is broken, the server refuses the following requests, and neither the
     * deletion nor a second build may change the screen or the backend.
     */
    @Test
    public void circleRequestsTheServerRefusesChangeNothingOnScreen() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        Backend.Circle circle = build(a, "secret1");
        circle.applicants.add(host.backend.newUser("13800000002", "secret2", "小红").uid);
        // The owner is still signed in from build; the token is broken only after the list has
        // loaded its one application.
        Activity applications = host.start(ApplyCircleActivity.class);
        ListView list = applications.findViewById(android.R.id.list);
        a.token = "expired";
        FriendsTest.contextItem(applications, R.id.delete_friend_apply, 1);
        host.settle();
        // Still the header plus one application: a refused delete must not remove the row.
        assertEquals(1 + 1, list.getAdapter().getCount());
        BuildCircleActivity build = host.start(BuildCircleActivity.class);
        ((CheckBox) build.findViewById(R.id.checkBox1)).setChecked(true);
        build.findViewById(R.id.btn_build_circle).performClick();
        host.settle();
        // The refused build shows the server's message, clears its loading dialog and leaves only
        // the first circle in the backend.
        assertEquals("token无效", ShadowToast.getTextOfLatestToast());
        assertNull(build.loadingDialog);
        assertEquals(1, host.backend.circles.size());
    }

    /**
     * b and c are added straight to the backend and the chat group, bypassing applications. The
     * owner then opens the circle's chat and, from it, the members screen.
     */
    @Test
    public void ownerKicksAMemberAndHandsTheCircleOverFromTheChatDetails() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        Backend.User b = host.backend.newUser("13800000002", "secret2", "小红");
        Backend.User c = host.backend.newUser("13800000003", "secret3", "小刚");
        Backend.Circle circle = build(a, "secret1");
        for (Backend.User user : new Backend.User[] { b, c }) {
            circle.members.add(user.uid);
            ChatService.getInstance().addMember(circle.hx_group_id, user.hx_uid);
        }
        FriendsTest.openApp(host, a, "secret1");
        Activity chat = host.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(EaseConstant.EXTRA_USER_ID, circle.hx_group_id).putExtra(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_GROUP));
        Activity members = ChatTest.members(host, chat);
        ListView list = members.findViewById(R.id.group_members_list);
        // The title counts all three members; rows follow join order with the owner first, marked
        // by the crown.
        assertEquals("圈圈成员(3)", text(members.findViewById(R.id.rl_group_details_title), R.id.title));
        assertEquals("小明 小红 小刚", text(row(list, 0), R.id.example_row_tv_title) + " "
                + text(row(list, 1), R.id.example_row_tv_title) + " " + text(row(list, 2), R.id.example_row_tv_title));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_crown).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        list.getChildAt(0).performLongClick();
        assertSame(before, ShadowDialog.getLatestDialog()); // no menu for the owner's own row
        // Any other member's row does open a menu for the owner.
        list.getChildAt(1).performLongClick();
        assertNotSame(before, ShadowDialog.getLatestDialog());

        // Kicking needs the confirm dialog's OK button. Position 1 is 小红 here, since this list has
        // no header row.
        FriendsTest.contextItem(members, R.id.delete_member, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        host.settle();
        assertEquals(Arrays.asList(a.uid, c.uid), circle.members);
        assertEquals(Arrays.asList(a.hx_uid, c.hx_uid), ChatService.getInstance().getGroup(circle.hx_group_id).getMembers());
        // The list shrinks to a and c, so position 1 now means 小刚.
        assertEquals(2, list.getAdapter().getCount());

        // Handing over at position 1 therefore picks c, who must become leader on the server and
        // owner of the chat group, after which the members screen finishes.
        FriendsTest.contextItem(members, R.id.transfer_leader, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        host.settle();
        assertEquals("转移圈主成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(c.uid, circle.leader_uid);
        assertEquals(c.hx_uid, ChatService.getInstance().getGroup(circle.hx_group_id).getOwner());
        assertTrue(members.isFinishing());
    }
}
