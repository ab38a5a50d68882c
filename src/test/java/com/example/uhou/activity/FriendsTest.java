/*
 * Robolectric tests cover friend handling end to end: searching users and phone contacts, the
 * profile screen, and sending, accepting and deleting friend applications. They also cover
 * aliases, reports, deletion and the contact list. Each test seeds users and relations in
 * host.backend and signs in directly or opens the app through openApp. It drives the screens
 * through clicks, dialogs and menus, then checks the backend, the local database and toasts after
 * host.settle(). The static helpers contextItem and openApp are also called from the circle tests,
 * so changing them changes those tests too.
 */
package com.example.uhou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.example.uhou.Host;
import com.example.uhou.R;
import com.example.uhou.backend.Backend;
import com.example.uhou.db.DemoDBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Rule
    public Host host = new Host();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row anew from the adapter, with no view to reuse, and reads one TextView from it.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Profiles are opened by chat id through the hx_uid extra; the official account check uses a
     * uid extra instead.
     */
    private Activity profile(Backend.User user) {
        return host.start(new Intent(RuntimeEnvironment.getApplication(), AddFriendAcceptInfo.class).putExtra("hx_uid", user.hx_uid));
    }

    /** Types the text into the profile's input dialog opened by the view, and confirms. */
    private void dialog(Activity activity, int opener, String text) {
        activity.findViewById(opener).performClick();
        // The dialog is taken as the most recently shown one, so nothing else may open a dialog
        // between the click and this line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.current_nick_name)).setText(text);
        dialog.findViewById(R.id.btn_confim).performClick();
        host.settle();
    }

    /** Chooses an item of the profile's top-right menu and confirms it. */
    private void menu(Activity profile, int item) {
        profile.findViewById(R.id.img_contact_info_menu).performClick();
        // The menu lives in a popup window, found as the latest one the application showed; every
        // item then asks for confirmation in a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_is_sure).performClick();
        host.settle();
    }

    /** Chooses the context menu's item for the list row at the position (the list's header row counted). */
    static void contextItem(Activity activity, int item, int position) {
        // Calls the activity's handler directly instead of long-pressing a row. Only the position
        // is real, with no target view and id 0, so the handler is exercised on the position
        // alone.
        activity.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
    }

    /** The user opens the app on their phone: logs in, and the main screen logs into chat. */
    static MainActivity openApp(Host host, Backend.User user, String password) {
        // Logging out of chat first keeps the wait below honest; otherwise a session left over
        // from an earlier sign-in as the same user would end it at once.
        EMChatManager.getInstance().logout();
        Activity login = host.start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText(user.phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        host.settle();
        // Drains every intent the login screen started, so later nextStarted and follow calls see
        // only what the test itself triggers.
        while (host.nextStarted() != null) {
        }
        MainActivity main = host.start(MainActivity.class);
        // Waits up to 5000 ms for the main screen's chat login to switch to this user. On timeout
        // the loop simply ends and the test goes on, so a failed chat login surfaces as a later
        // assertion failure.
        for (long end = System.currentTimeMillis() + 5000; !user.hx_uid.equals(EMChatManager.getInstance().getCurrentUser())
                && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        // Opens the contact tab, whose lv_contact list the callers then read.
        main.findViewById(R.id.rb_contact).performClick();
        host.settle();
        return main;
    }

    /**
     * Searching by a full phone number lists exactly that user with nickname and uhou_name, and
     * tapping the row opens a stranger's profile with the add button shown.
     */
    @Test
    public void searchByPhoneOpensTheProfile() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        Backend.User b = host.backend.newUser("13800000002", "secret2", "小红");
        host.signIn(a, "secret1");
        Activity search = host.start(AddFriendActivity.class);
        ((EditText) search.findViewById(R.id.add_friend_edit)).setText("$");
        host.settle();
        ((EditText) search.findViewById(R.id.add_friend_edit)).setText(b.phone);
        host.settle();
        ListView list = search.findViewById(R.id.lv_add_friend);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("小红", row(list, 0, R.id.tv_name_contact));
        assertEquals("油厚号：" + b.uhou_name, row(list, 0, R.id.tv_msg_contact_spick));
        shadowOf(list).performItemClick(0);
        Activity profile = host.follow();
        assertEquals("小红", text(profile, R.id.textView1_add));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.button_add).getVisibility());
    }

    @Test
    public void phoneContactsShowTheRegisteredOnesUnderTheirContactNames() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        host.backend.newUser("13800000002", "secret2", "小红");
        host.backend.newUser("13800000003", "secret3", "小刚");
        // Arguments alternate name and number. Numbers written with dashes, spaces or a +86 prefix
        // must still match registered phones. 王老师's number matches no user, and the last pair
        // repeats 小红's phone.
        host.contacts("红红", "138-0000-0002", "王老师", "13900000009", "Gang", "+86 138 0000 0003", "小红", "13800000002");
        host.signIn(a, "secret1");
        Activity search = host.start(AddFriendActivity.class);
        search.findViewById(R.id.right_layout).performClick();
        Activity contacts = host.follow();
        ListView list = contacts.findViewById(R.id.contacts);
        // Two rows result: one per registered phone, with the unmatched contact dropped and 小红's
        // phone shown once, under 红红, the name listed first for it.
        assertEquals(2, list.getAdapter().getCount());
        // Each row pairs the phone contact's name with the user's nickname in the app.
        assertEquals("Gang 油厚:小刚", row(list, 0, R.id.name) + " " + row(list, 0, R.id.signature));
        assertEquals("红红 油厚:小红", row(list, 1, R.id.name) + " " + row(list, 1, R.id.signature));
    }

    /**
     * b's profile shows nickname, motto and uhou_name, and the album strip gets one child view per
     * image in the user space.
     */
    @Test
    public void profileShowsDataMoreAvatarAlbumAndTheOfficialAccountReduced() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        Backend.User b = host.backend.newUser("13800000002", "secret2", "小红");
        b.motto = "天天开心";
        b.district = "北京市 北京市朝阳区";
        b.school = "北京大学";
        // An empty file is enough, because only the URL kept for it is ever compared.
        b.photo_url = host.backend.keepFile("b.png", new byte[0]);
        b.userSpace.content = "春游";
        b.userSpace.image = new String[] { b.photo_url, b.photo_url };
        host.signIn(a, "secret1");
        Activity profile = profile(b);
        assertEquals("小红 天天开心 " + b.uhou_name, text(profile, R.id.textView1_add) + " "
                + text(profile, R.id.contact_autograph_add) + " " + text(profile, R.id.uhou_number_value_add));
        assertEquals(2, ((android.view.ViewGroup) profile.findViewById(R.id.ll_album)).getChildCount());
        profile.findViewById(R.id.rl_more).performClick();
        Activity more = host.follow();
        assertEquals("北京市 北京市朝阳区 北京大学", text(more, R.id.tv_area) + " " + text(more, R.id.tv_school));
        // Tapping the avatar starts a viewer with the photo URL first in image_urls. The album row
        // starts AlbumActivity with the space text under des in the map bundle.
        profile.findViewById(R.id.iv_head_add).performClick();
        assertEquals(b.photo_url, host.nextStarted().getStringArrayListExtra("image_urls").get(0));
        profile.findViewById(R.id.rl_album).performClick();
        Intent album = host.nextStarted();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("春游", album.getBundleExtra("map").getString("des"));

        // The profile opened for uid 8 must show the official account title, with add and send
        // hidden and the menu INVISIBLE, so it still takes its space.
        Activity official = host.start(new Intent(RuntimeEnvironment.getApplication(), AddFriendAcceptInfo.class).putExtra("uid", "8"));
        assertEquals("官方账号", text(official, R.id.textView1_add));
        assertEquals(View.GONE, official.findViewById(R.id.button_add).getVisibility());
        assertEquals(View.GONE, official.findViewById(R.id.button_send).getVisibility());
        assertEquals(View.INVISIBLE, official.findViewById(R.id.img_contact_info_menu).getVisibility());
        // The expected age is computed from the current year, so the assertion keeps holding as
        // years pass.
        assertEquals((java.time.Year.now().getValue() - 2015) + "岁", text(official, R.id.textView2_add));
    }

    @Test
    public void askingWithAPassPhraseReachesTheOtherUserAsTheApplicationDot() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        Backend.User b = host.backend.newUser("13800000002", "secret2", "小红");
        host.signIn(a, "secret1");
        // The pass phrase is filed under the receiver, then the sender: applications maps b.uid to
        // a map from a.uid to the text.
        dialog(profile(b), R.id.button_add, "我是小明");
        assertEquals("发送成功,等待对方接受", ShadowToast.getTextOfLatestToast());
        assertEquals("我是小明", host.backend.applications.get(b.uid).get(a.uid));

        // Opening the app as b must light the new-application dot on the main screen.
        MainActivity main = openApp(host, b, "secret2");
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_friends_point).getVisibility());
    }

    @Test
    public void applicationsAreListedAcceptedAndDeleted() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        Backend.User b = host.backend.newUser("13800000002", "secret2", "小红");
        Backend.User c = host.backend.newUser("13800000003", "secret3", "小刚");
        // The LinkedHashMap keeps insertion order b then c. The list shows the newest first after
        // its header row, so position 1 is c and position 2 is b.
        Map<Integer, String> toA = new LinkedHashMap<>();
        toA.put(b.uid, "我是小红");
        toA.put(c.uid, "我是小刚");
        host.backend.applications.put(a.uid, toA);
        host.signIn(a, "secret1");
        Activity applications = host.start(ApplyFriendActivity_01.class);
        ListView list = applications.findViewById(android.R.id.list);
        assertEquals("小刚 我是小刚", row(list, 1, R.id.tv_name_contact) + " " + row(list, 1, R.id.tv_msg_contact_spick));
        // Accepting position 2 befriends b on both sides and stores b as a's first friend in the
        // local database.
        list.getAdapter().getView(2, null, list).findViewById(R.id.bt_accept).performClick();
        host.settle();
        assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.backend.friendsOf(a).containsKey(b.uid) && host.backend.friendsOf(b).containsKey(a.uid));
        assertEquals("小红", DemoDBManager.getInstance().getFriends().get(0).nick_name);
        // toA is the same map the backend holds. Deleting position 1 removes c's application from
        // it and leaves the header plus b's accepted row.
        contextItem(applications, R.id.delete_friend_apply, 1);
        host.settle();
        assertFalse(toA.containsKey(c.uid));
        assertEquals(1 + 1, list.getAdapter().getCount());

        // The acceptance reaches b as well: after opening the app as b, a appears as b's first
        // contact.
        MainActivity main = openApp(host, b, "secret2");
        ListView contacts = main.findViewById(R.id.lv_contact);
        assertEquals("小明", row(contacts, 1, R.id.name));
    }

    /**
     * The accept on the same row fails in two ways. First the server refuses because the
     * application was withdrawn after the list loaded, and then the backend is stopped. Neither
     * time may a friend be stored, and the loading dialog must end cleared both times.
     */
    @Test
    public void anAcceptTheServerRefusesOrThatFailsAddsNoContactAndClosesItsDialog() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        Backend.User b = host.backend.newUser("13800000002", "secret2", "小红");
        Map<Integer, String> toA = new LinkedHashMap<>();
        toA.put(b.uid, "我是小红");
        host.backend.applications.put(a.uid, toA);
        host.signIn(a, "secret1");
        ApplyFriendActivity_01 applications = host.start(ApplyFriendActivity_01.class);
        ListView list = applications.findViewById(android.R.id.list);
        toA.remove(b.uid); // 小红 took her application back
        list.getAdapter().getView(1, null, list).findViewById(R.id.bt_accept).performClick();
        host.settle();
        assertEquals("添加好友失败", ShadowToast.getTextOfLatestToast());
        assertTrue(DemoDBManager.getInstance().getFriends().isEmpty());
        assertNull(applications.loadingDialog);
        host.backend.stop();
        list.getAdapter().getView(1, null, list).findViewById(R.id.bt_accept).performClick();
        host.settle();
        assertNull(applications.loadingDialog);
    }

    /**
     * A tap whose reply arrives only after the main screen has closed must start no activity.
     */
    @Test
    public void aContactTappedJustBeforeLeavingTheMainScreenOpensNothing() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        host.backend.befriend(a, host.backend.newUser("13800000002", "secret2", "小红"));
        MainActivity main = openApp(host, a, "secret1");
        synchronized (host.backend) { // the backend answers only after this block
            shadowOf((ListView) main.findViewById(R.id.lv_contact)).performItemClick(1);
            host.close(main);
        }
        host.settle();
        assertNull(host.nextStarted());
    }

    /**
     * Alias, report and delete run in sequence on one friendship, each checked on screen, in the
     * backend and in the local database.
     */
    @Test
    public void friendGetsAnAliasIsReportedAndDeleted() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        Backend.User b = host.backend.newUser("13800000002", "secret2", "小红");
        host.backend.befriend(a, b);
        MainActivity main = openApp(host, a, "secret1");
        shadowOf((ListView) main.findViewById(R.id.lv_contact)).performItemClick(1);
        host.settle();
        Activity profile = host.follow();
        dialog(profile, R.id.uhou_name_remark, "红姐");
        // The alias replaces the nickname in the title as well as filling the alias field.
        assertEquals("红姐 红姐", text(profile, R.id.show_alias_name) + " " + text(profile, R.id.textView1_add));
        assertEquals("红姐", host.backend.friendsOf(a).get(b.uid));
        assertEquals("红姐", DemoDBManager.getInstance().getFriends().get(0).alias);
        menu(profile, R.id.layout_report);
        assertEquals("举报好友成功", ShadowToast.getTextOfLatestToast());
        // A feedback entry records the reporter's uid, then the reported uid and the alias.
        assertEquals(a.uid + ": 举报:" + b.uid + ",红姐", host.backend.feedback.get(0));
        // The delete runs on a freshly opened profile, which must finish once the friendship is
        // gone.
        profile = profile(b);
        menu(profile, R.id.layout_delete);
        assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
        // Deletion removes the friendship on both sides.
        assertFalse(host.backend.friendsOf(a).containsKey(b.uid) || host.backend.friendsOf(b).containsKey(a.uid));
        assertTrue(DemoDBManager.getInstance().getFriends().isEmpty() && profile.isFinishing());
    }

    /**
     * Contacts are grouped by initial: Alice under A, 小红 under X, and 8号, which starts with a
     * digit, under #. Position 0 is a header row, so friends start at 1, and the footer counts the
     * three friends.
     */
    @Test
    public void contactListShowsFriendsByInitialWithHeaderRowsAndOpensAProfile() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        host.backend.befriend(a, host.backend.newUser("13800000002", "secret2", "小红"));
        host.backend.befriend(a, host.backend.newUser("13800000003", "secret3", "Alice"));
        host.backend.befriend(a, host.backend.newUser("13800000004", "secret4", "8号"));
        MainActivity main = openApp(host, a, "secret1");
        ListView list = main.findViewById(R.id.lv_contact);
        assertEquals("Alice 小红 8号", row(list, 1, R.id.name) + " " + row(list, 2, R.id.name) + " " + row(list, 3, R.id.name));
        assertEquals("A X #", row(list, 1, R.id.header) + " " + row(list, 2, R.id.header) + " " + row(list, 3, R.id.header));
        assertEquals("3位联系人", text(main, R.id.tv_list_footer));
        View sidebar = main.findViewById(R.id.sidebar);
        // A touch one pixel above the sidebar's bottom edge picks the last section, #, which the
        // floating header then shows.
        long t = SystemClock.uptimeMillis();
        sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sidebar.getHeight() - 1, 0));
        assertEquals("#", text(main, R.id.floating_header));

        // Each top row of the contact tab opens its own screen; the two arrays pair up by index.
        int[] rows = { R.id.rlayout_add_friend, R.id.rlayout_apply_friend, R.id.rlayout_add_circle, R.id.rlayout_apply_circle };
        Class<?>[] screens = { AddFriendActivity.class, ApplyFriendActivity_01.class, BuildCircleActivity.class, ApplyCircleActivity.class };
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), host.nextStarted().getComponent().getClassName());
        }
        // Position 2 is 小红, whose profile then opens.
        shadowOf(list).performItemClick(2);
        host.settle();
        Activity profile = host.follow();
        assertEquals("小红", text(profile, R.id.textView1_add));
    }

    /**
     * Whitespace alone is refused like an empty phrase, and no application map is created for b.
     */
    @Test
    public void emptyPassPhraseIsRefused() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        Backend.User b = host.backend.newUser("13800000002", "secret2", "小红");
        host.signIn(a, "secret1");
        dialog(profile(b), R.id.button_add, " ");
        assertEquals("请输入通关密语", ShadowToast.getTextOfLatestToast());
        assertEquals(null, host.backend.applications.get(b.uid));
    }

    /**
     * An empty alias is refused, and the friendship keeps the empty alias that befriend gave it.
     */
    @Test
    public void emptyAliasIsRefused() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        Backend.User b = host.backend.newUser("13800000002", "secret2", "小红");
        host.backend.befriend(a, b);
        host.signIn(a, "secret1");
        dialog(profile(b), R.id.uhou_name_remark, "");
        assertEquals("请输入正确的备注名", ShadowToast.getTextOfLatestToast());
        assertEquals("", host.backend.friendsOf(a).get(b.uid));
    }
}
