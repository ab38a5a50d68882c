/*
 * Robolectric tests of the main screen's tabs, each run with one user signed in and held in me.
 * The Host rule holds the backend the app talks to and drives the app. host.start returns the
 * running activity. host.settle and host.advance let pending and delayed work run.
 * host.nextStarted returns the intent that the last click launched. The tests cover the paged,
 * cached ad feed on the home tab, the new-ad red point, the profile on the mine tab, and the chat
 * login with an arriving message on the conversation tab.
 */
package com.example.uhou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.ChatService;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.example.uhou.Host;
import com.example.uhou.R;
import com.example.uhou.backend.Backend;
import com.example.uhou.bean.AdvertDetails;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.helper.ui.refresh.library.PullToRefreshListView;
import com.example.uhou.utils.CacheUtils;
import com.example.uhou.utils.PrefUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Rule
    public Host host = new Host();

    private Backend.User me;

    @Before
    public void logIn() {
        me = host.backend.newUser("13800000001", "secret1", "小明");
        host.signIn(me, "secret1");
    }

    /**
     * The adapter count includes header and footer views, so they are subtracted to count only
     * data rows. For example, 10 ads with one header and one footer give an adapter count of 12
     * and 10 rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void homeTabShowsTheAdFeedPagedAndCached() {
        MainActivity main = host.start(MainActivity.class);
        PullToRefreshListView feed = main.findViewById(R.id.lv_advert);
        ListView list = feed.getRefreshableView();
        // The first page holds 10 ads. Pulling up loads the rest, until every ad in the backend is
        // shown.
        assertEquals(10, rows(list));
        AdsTest.pullUp(host, list, feed);
        assertEquals(host.backend.ads.size(), rows(list));
        // Only the first page is cached under the feed URL: the cached JSON still lists 10 ads
        // after the second page has arrived.
        String cached = CacheUtils.getCache(GlobalConstants.ADVS_URL, main);
        assertEquals(10, new Gson().fromJson(cached, AdvertDetails.class).adv_list.size());

        // Builds the view for adapter position 1 and clicks it at that position, so the ad's
        // details screen must be the next started activity.
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 1);
        assertEquals(DetailsActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        // The avatar inside the same row opens the poster's profile, with the poster's uid passed
        // as a string extra.
        row.findViewById(R.id.iv_uhou).performClick();
        Intent profile = host.nextStarted();
        assertEquals(AddFriendAcceptInfo.class.getName(), profile.getComponent().getClassName());
        assertEquals("8", profile.getStringExtra("uid"));

        // Scrolling to row 8 and letting 100 ms pass must make the back-to-top button appear.
        list.setSelection(8);
        host.advance(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ib_totop).getVisibility());
    }

    @Test
    public void nextStartShowsTheCachedFeedWhenTheNetworkFails() {
        // Runs the main screen once so the first feed page is cached, then starts the splash
        // screen and waits out its 2000 ms.
        host.start(MainActivity.class);
        host.start(SplashActivity.class);
        host.advance(2000);
        // The backend address is pointed at a closed local port before the splash hands over. The
        // next main screen's feed request therefore fails, and the 10 cached rows must be shown
        // instead.
        System.setProperty("backend.url", "http://127.0.0.1:1");
        Activity main = host.follow();
        assertEquals(10, rows(((PullToRefreshListView) main.findViewById(R.id.lv_advert)).getRefreshableView()));
    }

    @Test
    public void newAdRaisesTheHomeTabRedPointWhenMainResumesAndTheFeedClearsIt() {
        // The flag set before start is cleared while the home feed loads, so the point starts
        // hidden. Setting the flag again and cycling pause and resume must raise it.
        PrefUtils.putInt(RuntimeEnvironment.getApplication(), "newad", 1);
        MainActivity main = host.start(MainActivity.class);
        View point = main.findViewById(R.id.home_red_point);
        assertEquals(View.GONE, point.getVisibility());
        PrefUtils.putInt(RuntimeEnvironment.getApplication(), "newad", 1);
        Instrumentation phone = new Instrumentation();
        phone.callActivityOnPause(main);
        phone.callActivityOnResume(main);
        host.settle();
        assertEquals(View.VISIBLE, point.getVisibility());
    }

    @Test
    public void mineTabShowsTheProfileAndOpensItsScreens() {
        // age holds the birthday as a yyyyMMdd number, here 2000-01-01.
        me.motto = "天天向上";
        me.age = 20000101;
        me.gender = "f";
        MainActivity main = host.start(MainActivity.class);
        main.findViewById(R.id.rb_mine).performClick();
        host.settle();
        assertEquals("小明", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals("天天向上", ((TextView) main.findViewById(R.id.tv_user_signature)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.tv_user_age)).getText().toString().endsWith("岁"));
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i], checked in
        // order through nextStarted.
        int[] rows = { R.id.btn_edit_data, R.id.rel_my_red_package, R.id.rel_withdraw_cash, R.id.rel_setting,
                R.id.rel_album, R.id.iv_user_icon };
        Class<?>[] screens = { EditUserDataActivity.class, MyPacketsRedActivity.class, WithdrawCashMainActivity.class,
                SetUpActivity.class, AlbumActivity.class, ImagePagerActivity.class };
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), host.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void mineTabShowsNoAgeWithoutABirthday() {
        MainActivity main = host.start(MainActivity.class);
        main.findViewById(R.id.rb_mine).performClick();
        host.settle();
        // A user created without a birthday must get an empty age text.
        assertEquals("", ((TextView) main.findViewById(R.id.tv_user_age)).getText().toString());
    }

    /**
     * Looks for the conversation list inside whichever attached fragment is an
     * EaseConversationListFragment. It returns null when none is attached, and the caller's use of
     * the list then throws a NullPointerException.
     */
    private static ListView conversations(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EaseConversationListFragment) {
                return fragment.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    @Test
    public void mainLogsIntoChatAndShowsAnArrivingMessage() {
        Backend.User friend = host.backend.newUser("13800000002", "secret2", "小红");
        // Logging out first means the current chat user can only come from MainActivity's own chat
        // login.
        EMChatManager.getInstance().logout();
        MainActivity main = host.start(MainActivity.class);
        assertEquals(me.hx_uid, EMChatManager.getInstance().getCurrentUser());
        main.findViewById(R.id.rb_conversation).performClick();
        // The message is addressed to me and passed to ChatService under friend's chat id, so it
        // arrives as friend's message. After settling, the conversation list must hold one row
        // with its text.
        EMMessage message = EMMessage.createTxtSendMessage("在吗", me.hx_uid);
        ChatService.getInstance().sendMessage(friend.hx_uid, message);
        host.settle();
        ListView conversations = conversations(main);
        assertEquals(1, conversations.getAdapter().getCount());
        View row = conversations.getAdapter().getView(0, null, conversations);
        assertEquals("在吗", ((TextView) row.findViewById(R.id.message)).getText().toString());
    }
}
