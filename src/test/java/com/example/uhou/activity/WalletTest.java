/*
 * Robolectric tests of the wallet screens: the red packet lists and their totals, the withdraw
 * hub, and binding an Alipay account, bank card or WeChat account before withdrawing. Each test
 * builds its state on host.backend, either directly on Backend.User fields or through post(),
 * which sends requests as a phone would. It then drives the screens with type() and click().
 * Balances are whole cents: a new user's 10000 shows as ￥100.00, and withdrawing 30.5 leaves 6950.
 * click() and pull() settle the host before returning, so assertions see what the action led to.
 */
package com.example.uhou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.uhou.Host;
import com.example.uhou.R;
import com.example.uhou.backend.Backend;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Rule
    public Host host = new Host();

    /**
     * This is a fresh user for each test, made by users() before the test runs.
     */
    private Backend.User me;

    @Before
    public void users() {
        me = host.backend.newUser("13800000001", "secret1", "小明");
    }

    /**
     * This casts to TextView, so an id of another kind of view fails with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        host.settle();
    }

    /** A request of the app's kind, sent by the given user, as their phone would. */
    private JsonObject post(Backend.User user, String path, String form) throws IOException {
        // The token goes in the query and the form in the body. Form values are sent as given and
        // are not URL-encoded, so callers pass plain digits and ASCII.
        HttpURLConnection conn = (HttpURLConnection) new URL(host.backend.url() + path + "?token=" + user.token).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // HttpURLConnection throws IOException here for error statuses, so a failing request fails
        // the test instead of returning JSON.
        return JsonParser.parseString(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The list of the given tab (0 received, 1 sent) of the red packets screen. */
    private static ListView list(FragmentActivity packets, int tab) {
        // This relies on the fragment manager listing the tabs' fragments in tab order. A tab
        // never shown has no fragment at its index yet.
        return packets.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.lv_packets);
    }

    /** Drags the screen's content by dy and lets go; the lists wait 300 ms before loading. */
    private void pull(Activity packets, float dy) throws InterruptedException {
        android.view.View scroll = packets.findViewById(R.id.scrollView1);
        // Before an upward drag (dy < 0), this scrolls far down to reach the bottom of the
        // content; before a downward drag, it scrolls to the top. The drag then starts at the edge
        // that loads more or refreshes.
        scroll.scrollTo(0, dy < 0 ? 100000 : 0);
        long t = SystemClock.uptimeMillis();
        // All three events share time t. The finger goes down at y 300 and lifts at 300 + dy, so
        // pull(-200) ends at y 100.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
        // The 400 ms real sleep outlasts the lists' 300 ms wait before settling, so their load has
        // started.
        Thread.sleep(400);
        host.settle();
    }

    /**
     * This opens the hub, presses the given button and returns the activity that press started.
     */
    private Activity hub(int button) {
        click(host.start(WithdrawCashMainActivity.class), button);
        return host.follow();
    }

    @Test
    public void myRedPacketsShowTheReceivedAndTheSentWithTheirTotals() throws Exception {
        Backend.User friend = host.backend.newUser("13800000002", "secret2", "小红");
        Backend.User other = host.backend.newUser("13800000003", "secret3", "小刚");
        Backend.Circle circle = new Backend.Circle();
        // The id 7 is the one the group packet request below names as group_id.
        circle.group_id = 7;
        circle.hx_group_id = "g7";
        circle.members.add(me.uid);
        circle.members.add(friend.uid);
        circle.members.add(other.uid);
        host.backend.circles.add(circle);
        JsonObject single = post(friend, "/walletperson/create/", "receiver_uid=" + me.uid + "&money=5&text=hi");
        post(me, "/walletperson/snatch/", "wallet_person_id=" + single.getAsJsonObject("wallet_person").get("wallet_person_id"));
        // Two shares of 1.5 make the money_sum of 3.0. Both shares are snatched below, one by me
        // and one by other.
        JsonObject group = post(friend, "/walletgroup/create/", "group_id=7&money_each=1.5&type=1&num=2&text=hi&money_sum=3.0");
        String groupId = "wallet_group_id=" + group.getAsJsonObject("wallet_group").get("wallet_group_id");
        post(me, "/walletgroup/snatch/", groupId);
        post(other, "/walletgroup/snatch/", groupId);
        // With 21 sent packets, the first page shows 20 and the upward pull loads the 21st.
        for (int i = 0; i < 21; i++) {
            post(me, "/walletperson/create/", "receiver_uid=" + friend.uid + "&money=1&text=hi");
        }
        host.signIn(me, "secret1");

        FragmentActivity packets = host.start(MyPacketsRedActivity.class);
        Thread.sleep(400);
        host.settle();
        // The received total is 5 from the single packet plus 1.5 from the group share, which
        // gives ￥6.50.
        assertEquals("￥6.50", text(packets, R.id.tv_moneyvalue));
        assertEquals(2, list(packets, 0).getAdapter().getCount());
        // The group share comes first because it was received after the single packet.
        assertEquals("1.50元", ((TextView) list(packets, 0).getAdapter().getView(0, null, list(packets, 0))
                .findViewById(R.id.tv_rredPackageValue)).getText().toString());
        click(packets, R.id.btn_send_red_package);
        Thread.sleep(400);
        host.settle();
        // The sent tab totals 21 packets of 1 each.
        assertEquals("￥21.00", text(packets, R.id.tv_moneyvalue));
        assertEquals(20, list(packets, 1).getAdapter().getCount());
        pull(packets, -200);
        assertEquals(21, list(packets, 1).getAdapter().getCount());
        assertEquals(2, list(packets, 0).getAdapter().getCount());
        // A downward pull reloads the first page, which drops the list back to 20.
        pull(packets, 200);
        assertEquals(20, list(packets, 1).getAdapter().getCount());
    }

    @Test
    public void withdrawHubShowsTheBalanceAndGoesToTheBoundAccounts() {
        me.zfb = "xiaoming@example.com";
        me.bank_name = "王小明";
        host.signIn(me, "secret1");
        Activity hub = host.start(WithdrawCashMainActivity.class);
        // The shown balance is the new user's 10000 cents.
        assertEquals("￥100.00", text(hub, R.id.my_cash_value));
        click(hub, R.id.alipay_chat_cash);
        Activity alipay = host.follow();
        assertEquals(AlipayWithdrawCashActivity.class, alipay.getClass());
        assertEquals("xiaoming@example.com", text(alipay, R.id.tv_alipy_account));
        // The hub is still open after the Alipay screen was followed, so its bank button can be
        // pressed.
        click(hub, R.id.bank_card_cash);
        Activity bank = host.follow();
        assertEquals(BankCardEditActivity.class, bank.getClass());
        assertEquals("王小明", text(bank, R.id.ed_bank_user_name));
        // Once a name is bound, the name field is shown but cannot be edited.
        assertTrue(!bank.findViewById(R.id.ed_bank_user_name).isEnabled());
    }

    @Test
    public void alipayIsBoundThenAnAmountIsWithdrawn() {
        host.signIn(me, "secret1");
        Activity edit = hub(R.id.alipay_chat_cash);
        type(edit, R.id.ed_bank_user_name, "王小明");
        type(edit, R.id.ed_alipay_account, "13800000001");
        click(edit, R.id.btn_Alipy_withdraw_next);
        assertEquals("支付宝绑定成功", ShadowToast.getTextOfLatestToast());
        // The binding is written to the backend's copy of the user.
        assertEquals("13800000001 王小明", me.zfb + " " + me.bank_name);
        Activity withdraw = host.follow();
        // The masked account keeps the last 7 characters: "13800000001" shows as ***0000001.
        assertEquals("***0000001", text(withdraw, R.id.tv_alipy_account));
        type(withdraw, R.id.ed_alipy_withdraw_cash_value, "30.5");
        click(withdraw, R.id.btn_alipay_withdraw_commit);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(withdraw.isFinishing());
        // Withdrawing 30.5 takes 3050 cents: 10000 − 3050 = 6950.
        assertEquals(6950, me.money);
        // Withdrawal type 2 is Alipay, 1 is bank card and 3 is WeChat, as the other tests assert.
        assertEquals(2, host.backend.withdrawals.get(0).type);
    }

    @Test
    public void bankCardIsCheckedAndBoundThenAnAmountIsWithdrawn() {
        host.signIn(me, "secret1");
        Activity edit = hub(R.id.bank_card_cash);
        type(edit, R.id.ed_bank_user_name, "王小明");
        type(edit, R.id.ed_bank_card_account, "6222020200112233446");
        click(edit, R.id.btn_bank_withdraw_next);
        assertEquals("6222020200112233446 王小明", me.bank_number + " " + me.bank_name);
        Activity withdraw = host.follow();
        // The masked card shows only the last 4 digits.
        assertEquals("***3446", text(withdraw, R.id.tv_bank_number));
        type(withdraw, R.id.ed_bank_card_withdraw_cash_value, "20");
        click(withdraw, R.id.btn_bank_card_withdraw_commit);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // Withdrawing 20 takes 2000 cents: 10000 − 2000 = 8000.
        assertEquals(8000, me.money);
        assertEquals(1, host.backend.withdrawals.get(0).type);
    }

    @Test
    public void wechatGuideLeadsToBindingThenAnAmountIsWithdrawn() {
        host.signIn(me, "secret1");
        Activity one = hub(R.id.wei_chat_cash);
        click(one, R.id.tv_wechat_cash_guide_next);
        // With no WeChat account bound, the hub opens the first guide screen, and its next button
        // closes it.
        assertTrue(one.isFinishing());
        Activity two = host.follow();
        assertEquals(WechatAccountEditTwoActivity.class, two.getClass());
        click(two, R.id.tv_wechat_cash_guide_finish);
        assertTrue(two.isFinishing());
        // Binding wx directly on the backend makes the hub's WeChat button open the withdraw
        // screen the second time.
        me.wx = "wx-xiaoming";
        Activity withdraw = hub(R.id.wei_chat_cash);
        assertEquals("当前零钱余额100.00元", ((EditText) withdraw.findViewById(R.id.ed_wechat_withdraw_cash_value)).getHint().toString());
        type(withdraw, R.id.ed_wechat_withdraw_cash_value, "10");
        withdraw.findViewById(R.id.btn_weichat_withdraw_commit).performClick();
        assertFalse(withdraw.findViewById(R.id.btn_weichat_withdraw_commit).isEnabled()); // no second request while one is on its way
        // The host is settled only after the disabled button is checked, so the request is still
        // pending during that check.
        host.settle();
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals(9000, me.money);
        assertEquals(3, host.backend.withdrawals.get(0).type);
    }

    @Test
    public void anAmountOverTheBalanceIsRefused() {
        // The card is bound before sign-in, so the hub goes straight to the withdraw screen.
        me.bank_name = "王小明";
        me.bank_number = "6222020200112233446";
        host.signIn(me, "secret1");
        Activity withdraw = hub(R.id.bank_card_cash);
        // 100.01 is one cent over the 100.00 balance.
        type(withdraw, R.id.ed_bank_card_withdraw_cash_value, "100.01");
        click(withdraw, R.id.btn_bank_card_withdraw_commit);
        assertEquals("您输入的金额有误", ShadowToast.getTextOfLatestToast());
        // The refused amount leaves the balance untouched and records no withdrawal.
        assertEquals(10000, me.money);
        assertTrue(host.backend.withdrawals.isEmpty());
    }

    @Test
    public void alipayNeedsNameAndAccount() {
        host.signIn(me, "secret1");
        Activity edit = hub(R.id.alipay_chat_cash);
        type(edit, R.id.ed_bank_user_name, "王小明");
        click(edit, R.id.btn_Alipy_withdraw_next);
        assertEquals("请输入真实姓名和支付宝帐号", ShadowToast.getTextOfLatestToast());
        // zfb stays at the empty value a new user has, and no screen is started.
        assertEquals("", me.zfb);
        assertNull(host.nextStarted());
    }

    @Test
    public void bankCardNeedsNameNumberAndAGoodCheckDigit() {
        host.signIn(me, "secret1");
        Activity edit = hub(R.id.bank_card_cash);
        // Each press reports only the first unmet check, in this order: name, then number, then
        // check digit.
        click(edit, R.id.btn_bank_withdraw_next);
        assertEquals("请输入开户姓名", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.ed_bank_user_name, "王小明");
        click(edit, R.id.btn_bank_withdraw_next);
        assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
        // This number differs from the one accepted elsewhere only in its last digit, which fails
        // the check digit.
        type(edit, R.id.ed_bank_card_account, "6222020200112233440");
        click(edit, R.id.btn_bank_withdraw_next);
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        assertEquals("", me.bank_number);
        assertNull(host.nextStarted());
    }

    @Test
    public void aBindingTheServerRefusesOpensNoWithdrawal() {
        host.signIn(me, "secret1");
        Activity alipay = hub(R.id.alipay_chat_cash);
        // Both binding screens are opened while the token is still valid.
        Activity bank = hub(R.id.bank_card_cash);
        // The backend no longer accepts the app's token, so both binding requests are refused.
        me.token = "expired";
        type(alipay, R.id.ed_bank_user_name, "王小明");
        type(alipay, R.id.ed_alipay_account, "13800000001");
        click(alipay, R.id.btn_Alipy_withdraw_next);
        assertEquals(LoginActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        type(bank, R.id.ed_bank_user_name, "王小明");
        type(bank, R.id.ed_bank_card_account, "6222020200112233446");
        click(bank, R.id.btn_bank_withdraw_next);
        assertEquals(LoginActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        // Each refusal opened login and nothing else, so no withdraw screen follows.
        assertNull(host.nextStarted());
    }

    @Test
    public void alipayWithdrawalWithNoBalanceGivenIsLeftToTheServer() {
        me.zfb = "xiaoming@example.com";
        host.signIn(me, "secret1");
        // The screen is started with only the account extra and no balance, so the client has
        // nothing to compare against. The amount is accepted and submitted.
        Activity withdraw = host.start(new Intent(RuntimeEnvironment.getApplication(), AlipayWithdrawCashActivity.class)
                .putExtra("zfb", me.zfb));
        type(withdraw, R.id.ed_alipy_withdraw_cash_value, "30");
        click(withdraw, R.id.btn_alipay_withdraw_commit);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // Withdrawing 30 takes 3000 cents: 10000 − 3000 = 7000.
        assertEquals(7000, me.money);
    }

    @Test
    public void balancesWorkWhereTheLocaleWritesADecimalComma() throws Exception {
        Locale locale = Locale.getDefault();
        // Germany's default locale writes 5,00 rather than 5.00, which tests how the app parses
        // and formats money. The default locale is JVM-wide, so the finally block restores it.
        Locale.setDefault(Locale.GERMANY);
        try {
            me.wx = "wx-xiaoming";
            JsonObject single = post(host.backend.newUser("13800000002", "secret2", "小红"), "/walletperson/create/",
                    "receiver_uid=" + me.uid + "&money=5&text=hi");
            post(me, "/walletperson/snatch/", "wallet_person_id=" + single.getAsJsonObject("wallet_person").get("wallet_person_id"));
            host.signIn(me, "secret1");
            Activity withdraw = hub(R.id.wei_chat_cash);
            type(withdraw, R.id.ed_wechat_withdraw_cash_value, "10");
            click(withdraw, R.id.btn_weichat_withdraw_commit);
            // The received 5 adds 500 cents, then 1000 cents are withdrawn: 10000 + 500 − 1000 =
            // 9500.
            assertEquals(9500, me.money);

            FragmentActivity packets = host.start(MyPacketsRedActivity.class);
            Thread.sleep(400);
            // Switching to the sent tab and back re-reads the received total under the comma
            // locale.
            click(packets, R.id.btn_send_red_package);
            Thread.sleep(400);
            click(packets, R.id.btn_receive_red_package);
            assertEquals("￥5.00", text(packets, R.id.tv_moneyvalue));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void myRedPacketsComeBackWithOneListEachAfterTheScreenIsRecreated() throws Exception {
        host.signIn(me, "secret1");
        ActivityController<MyPacketsRedActivity> controller = Robolectric.buildActivity(MyPacketsRedActivity.class).setup();
        Thread.sleep(400);
        host.settle();
        controller.recreate();
        Thread.sleep(400);
        host.settle();
        // The recreated screen must hold a single restored fragment rather than one restored and
        // one newly added.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        // This takes the activity through pause, stop and destroy so it does not outlive the test.
        controller.pause().stop().destroy();
    }
}
