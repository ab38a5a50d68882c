/*
 * Drives the ad details screen end to end against the in-process test backend that the `Host` rule
 * provides. Each test seeds the backend's ads and comments, then opens `DetailsActivity` through
 * `open`, which hands over the ad exactly as the ad list returned it. Row, dialog, clipboard and
 * touch helpers then act on the screen, and the test checks both the views and the backend's
 * stored state. `pullUp` is package-visible so that other tests can page lists the same way. Every
 * test calls `host.settle()` after an action so that pending background work and UI updates finish
 * before its assertions.
 */
package com.example.uhou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.uhou.Host;
import com.example.uhou.R;
import com.example.uhou.backend.AdApi;
import com.example.uhou.backend.Backend;
import com.example.uhou.bean.AdvertDetails;
import com.example.uhou.bean.CommentList;
import com.example.uhou.helper.ui.refresh.library.PullToRefreshListView;
import com.example.uhou.utils.PrefUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public Host host = new Host();

    /**
     * Signed-in user: the owner of comments that may be deleted and the author of posted comments.
     */
    private Backend.User me;
    /**
     * Second account whose comments are shown but must not be deletable by `me`.
     */
    private Backend.User other;

    @Before
    public void logIn() {
        // Both accounts exist before every test, and only `me` is signed in, so screens act on
        // `me`'s token.
        me = host.backend.newUser("13800000001", "secret1", "小明");
        other = host.backend.newUser("13800000002", "secret2", "小红");
        host.signIn(me, "secret1");
    }

    /** Opens the ad as the home feed does: with the ad the ad list gave. */
    private DetailsActivity open(int advId) throws Exception {
        // Fetches the first page of the ad list (maxid -1, up to 20 ads) with `me`'s token, so
        // `open` finds only ads in that first page.
        String url = host.backend.url() + "/advs/?token=" + me.token + "&maxid=-1&num=20";
        String json;
        try (InputStream in = new URL(url).openStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The screen gets the ad object parsed from the list, not one built by the test, so fields
        // it reads are those the list actually carries.
        for (AdvertDetails.AdvertDetail ad : new Gson().fromJson(json, AdvertDetails.class).adv_list) {
            if (ad.adv_id == advId) {
                return host.start(new Intent(RuntimeEnvironment.getApplication(),
                        DetailsActivity.class).putExtra("advertDetail", ad));
            }
        }
        // Fails the test instead of returning null when the id is not in the page.
        throw new AssertionError("no ad " + advId);
    }

    private AdApi.Ad ad(int advId) {
        // Ad ids are 1-based positions in the backend's list, so ad 6 is index 5.
        return host.backend.ads.get(advId - 1);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static ListView list(Activity details) {
        // The comment view is a pull-to-refresh wrapper, so the real `ListView` inside it is
        // unwrapped.
        return ((PullToRefreshListView) details.findViewById(R.id.lv_comment)).getRefreshableView();
    }

    /** The comment row showing this text, scrolled into view. */
    private View row(Activity details, String comment) {
        ListView list = list(details);
        // Starts at 2 because positions 0 and 1 are not comment rows; every count below is 2 plus
        // the number of comments shown.
        for (int i = 2; i < list.getCount(); i++) {
            if (((CommentList.AdvertComment) list.getItemAtPosition(i)).text.equals(comment)) {
                // Selecting and settling forces the row to be laid out, since only visible rows
                // exist as children.
                list.setSelection(i);
                host.settle();
                // Child index is the adapter position minus the first visible position, e.g.
                // position 40 with first visible 35 is child 5.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no comment " + comment);
    }

    private static Dialog longPress(View view) {
        view.performLongClick();
        // The long press is expected to open a dialog; the latest shown dialog is taken as its
        // menu.
        return ShadowDialog.getLatestDialog();
    }

    /** Scrolls the list to its end, then pulls the pull-to-refresh view up by touch. */
    static void pullUp(Host host, ListView list, View pull) {
        // Scrolling to the last row first puts the list at its end, where the upward drag below is
        // applied.
        list.setSelection(list.getCount() - 1);
        host.settle();
        long t = SystemClock.uptimeMillis();
        // Presses at the centre of the pull view and drags 400 px upward over 200 ms before
        // releasing.
        int x = pull.getWidth() / 2, y = pull.getHeight() / 2;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
        // Settling lets the next page load and reach the adapter before the caller counts rows.
        host.settle();
    }

    private static String clipboard() {
        // Reads what the menu's copy button put on the system clipboard.
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getText().toString();
    }

    @Test
    public void adShowsItsPicturesTextAndCommentsAndPagesThemByPullingUp() throws Exception {
        // 51 comments are one more than the 50 the first page shows, so exactly one comes in by
        // paging.
        for (int i = 1; i <= 51; i++) {
            ad(6).comment(other, "评论" + i);
        }
        DetailsActivity details = open(6);
        host.settle();
        assertEquals("摄影大赛作品展", text(details, R.id.title));
        GridView grid = details.findViewById(R.id.gv_details);
        // Ad 6 has 9 pictures, laid out in 3 columns; ad 4 with 4 pictures uses 2 and ad 1 uses 1.
        assertEquals(3, grid.getNumColumns());
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(ad(6).text, text(details, R.id.tv_details));
        assertEquals("51", text(details, R.id.tv_comment_count));
        assertEquals(View.GONE, details.findViewById(R.id.tv_tip).getVisibility());
        // The newest comment is on the first page, so comments are listed newest first.
        assertEquals("小红", text(row(details, "评论51"), R.id.tv_nick_name));
        ListView list = list(details);
        assertEquals(2 + 50, list.getCount());

        pullUp(host, list, details.findViewById(R.id.lv_comment));
        // Paging added the single remaining comment, the oldest one.
        assertEquals(2 + 51, list.getCount());
        assertEquals("评论1", text(row(details, "评论1"), R.id.tv_comment_text));
    }

    @Test
    public void aPictureOpensThePagerThereAndTheLinkButtonTheWebPage() throws Exception {
        DetailsActivity details = open(4);
        GridView grid = details.findViewById(R.id.gv_details);
        assertEquals(2, grid.getNumColumns());
        // Clicks the third picture; the pager must receive every picture's URL and start at that
        // index.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent pager = host.nextStarted();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        ArrayList<String> urls = pager.getStringArrayListExtra("image_urls");
        assertEquals(4, urls.size());
        assertEquals(host.backend.url() + "/files/ad8.png", urls.get(2));
        assertEquals(2, pager.getIntExtra("image_index", -1));

        details.findViewById(R.id.ib_link).performClick();
        Activity web = host.follow();
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The link button opens a web screen whose first content view is the `WebView` that loaded
        // the ad's link.
        assertEquals("https://example.com/run", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void longPressCopiesTheAdTextOrACommentAndDeletesOnlyOnesOwn() throws Exception {
        ad(2).comment(other, "同去同去");
        ad(2).comment(me, "周六见");
        DetailsActivity details = open(2);

        Dialog menu = longPress(details.findViewById(R.id.tv_details));
        // Long-pressing the ad text offers only copying; the second (delete) button is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.btn_second_button).getVisibility());
        menu.findViewById(R.id.btn_first_button).performClick();
        assertEquals(ad(2).text, clipboard());

        menu = longPress(row(details, "同去同去"));
        // Another user's comment is also copy-only.
        assertEquals(View.GONE, menu.findViewById(R.id.btn_second_button).getVisibility());
        menu.findViewById(R.id.btn_first_button).performClick();
        assertEquals("同去同去", clipboard());

        menu = longPress(row(details, "周六见"));
        // On `me`'s own comment the second button deletes it in the backend.
        menu.findViewById(R.id.btn_second_button).performClick();
        host.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ad(2).comments.size());
        assertEquals("同去同去", ad(2).comments.get(0).text);
        // Only the other comment remains: two fixed rows plus one, and the count label drops to 1.
        assertEquals(2 + 1, list(details).getCount());
        assertEquals("1", text(details, R.id.tv_comment_count));
    }

    @Test
    public void postedCommentGoesToTheTopOfTheList() throws Exception {
        ad(3).comment(other, "终于");
        DetailsActivity details = open(3);
        EditText input = details.findViewById(R.id.et_comment);
        // Surrounding spaces are trimmed before posting, and the field is cleared afterwards.
        input.setText("  太好了  ");
        details.findViewById(R.id.btn_send).performClick();
        host.settle();
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        // The backend appends the new comment after the existing one (index 1), while the list
        // shows it first at position 2.
        assertEquals("太好了", ad(3).comments.get(1).text);
        assertEquals(me.uid, ad(3).comments.get(1).uid);
        ListView list = list(details);
        assertEquals("太好了", ((CommentList.AdvertComment) list.getItemAtPosition(2)).text);
        assertEquals("小明", text(row(details, "太好了"), R.id.tv_nick_name));
        assertEquals("2", text(details, R.id.tv_comment_count));
    }

    @Test
    public void aCommentersAvatarOpensTheirProfile() throws Exception {
        ad(5).comment(other, "不错");
        DetailsActivity details = open(5);
        row(details, "不错").findViewById(R.id.iv_comment_photo).performClick();
        Activity profile = host.follow();
        assertEquals(AddFriendAcceptInfo.class, profile.getClass());
        // The profile gets the commenter's uid as a string extra and shows their nickname.
        assertEquals(String.valueOf(other.uid), profile.getIntent().getExtras().getString("uid"));
        assertEquals("小红", text(profile, R.id.textView1_add));
    }

    @Test
    public void sendIsOffWithoutText() throws Exception {
        DetailsActivity details = open(5);
        View send = details.findViewById(R.id.btn_send);
        // Send stays disabled while the field is empty and follows every text change.
        assertFalse(send.isEnabled());
        EditText input = details.findViewById(R.id.et_comment);
        input.setText("好");
        assertTrue(send.isEnabled());
        input.setText("");
        assertFalse(send.isEnabled());
    }

    @Test
    public void anAdWithoutPicturesShowsNoGridAndARefusedCommentListChangesNothing() throws Exception {
        ad(1).pictures = new int[0];
        // The stored token is replaced, so the comment list request is refused and the list keeps
        // only its two fixed rows.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "token", "expired");
        DetailsActivity details = open(1);
        assertEquals(View.GONE, details.findViewById(R.id.gv_details).getVisibility());
        assertEquals(2, list(details).getCount());
    }

    @Test
    public void anAdWithoutCommentsShowsTheTipAndNoLink() throws Exception {
        DetailsActivity details = open(1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_tip).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.ib_link).getVisibility());
        // With no comments the tip shows; ad 1 has no link, and its pictures use one column.
        assertEquals(1, ((GridView) details.findViewById(R.id.gv_details)).getNumColumns());
        assertEquals("0", text(details, R.id.tv_comment_count));
    }
}
