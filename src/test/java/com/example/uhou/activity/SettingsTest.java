/*
 * Robolectric tests of the settings screen and the screens it opens, for one user signed in before
 * each test. The click helper settles after each click, so backend replies are handled before the
 * assertions run. The tests follow a password change through the current-password dialog and the
 * SMS-code screen. They also cover the push switch, feedback, the cache size and clearing, the
 * version check and logging out.
 */
package com.example.uhou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.widget.EaseSwitchButton;
import com.example.uhou.Host;
import com.example.uhou.R;
import com.example.uhou.backend.Backend;
import com.example.uhou.utils.PrefUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public Host host = new Host();

    private Backend.User user;

    @Before
    public void logIn() {
        user = host.backend.newUser("13800000001", "secret1", "小明");
        host.signIn(user, "secret1");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private SetUpActivity settings() {
        return host.start(SetUpActivity.class);
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        host.settle();
    }

    /** Types into the current-password dialog and confirms. */
    private void confirmPassword(SetUpActivity settings, String password) {
        // The current-password dialog uses the same input id as the nickname dialog,
        // current_nick_name, and the same confirm button.
        click(settings, R.id.rel_psd_modify);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.current_nick_name)).setText(password);
        dialog.findViewById(R.id.btn_confim).performClick();
        host.settle();
    }

    /**
     * Writes a file named "c" holding the given number of zero bytes into the app cache directory,
     * giving the cache a known size.
     */
    private static void fillCache(int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "c"))) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void screenShowsTheVersion() {
        assertEquals("1.0", text(settings(), R.id.tv_version_number));
    }

    @Test
    public void pushSwitchFlipsAndIsShownAgain() {
        SetUpActivity settings = settings();
        EaseSwitchButton button = settings.findViewById(R.id.switch_btn);
        // The switch starts off and is on after one click. A new settings screen still shows it
        // on, so the state outlives the screen.
        assertFalse(button.isSwitchOpen());
        click(settings, R.id.switch_btn);
        assertTrue(button.isSwitchOpen());
        assertTrue(((EaseSwitchButton) settings().findViewById(R.id.switch_btn)).isSwitchOpen());
    }

    @Test
    public void passwordIsChangedWithTheSmsCode() {
        // Only the correct current password leads on. The change screen is started from the intent
        // that settings launched, so it gets what settings passed.
        confirmPassword(settings(), "secret1");
        Intent next = host.nextStarted();
        assertEquals(ModifyPsdActivity.class.getName(), next.getComponent().getClassName());
        Activity modify = host.start(next);
        // The phone field comes prefilled with the user's number.
        assertEquals("13800000001", text(modify, R.id.et_phone));
        click(modify, R.id.tb_send_code);
        // Types the code that the backend recorded for this number when the send button was
        // clicked.
        type(modify, R.id.et_code, host.backend.codes.get("13800000001"));
        type(modify, R.id.et_new_password, "newpass1");
        type(modify, R.id.et_renew_password, "newpass1");
        click(modify, R.id.btn_verification);
        assertEquals("您的密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", user.password);
        // Signing in with the new password must work, and the token it returns must be the one
        // saved in preferences.
        host.signIn(user, "newpass1");
        assertEquals(user.token, PrefUtils.getString(modify, "token", ""));
    }

    @Test
    public void aRefusedPasswordChangeIsToldAndTheCorrectedPhoneIsSentNext() {
        Activity modify = host.start(ModifyPsdActivity.class);
        // An unknown number with a made-up code is refused with a toast, and the screen stays
        // open.
        type(modify, R.id.et_phone, "13800000009");
        type(modify, R.id.et_code, "0000");
        type(modify, R.id.et_new_password, "newpass1");
        type(modify, R.id.et_renew_password, "newpass1");
        click(modify, R.id.btn_verification);
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        // Only the phone and the code are retyped. The new passwords typed earlier are kept and
        // sent with the corrected number.
        type(modify, R.id.et_phone, "13800000001");
        click(modify, R.id.tb_send_code);
        type(modify, R.id.et_code, host.backend.codes.get("13800000001"));
        click(modify, R.id.btn_verification);
        assertEquals("您的密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", user.password);
    }

    @Test
    public void wrongOrEmptyCurrentPasswordIsRefused() {
        SetUpActivity settings = settings();
        // An empty password and a wrong one each get their own toast, and neither starts the
        // change screen.
        confirmPassword(settings, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        confirmPassword(settings, "secret9");
        assertEquals("原始密码输入有误", ShadowToast.getTextOfLatestToast());
        assertNull(host.nextStarted());
    }

    @Test
    public void feedbackIsSentAndKept() {
        click(settings(), R.id.rel_user_feedback);
        Activity feedback = host.follow();
        type(feedback, R.id.ed_feedback_content, "希望增加夜间模式");
        // The counter shows the characters typed against the 140 limit: the 8-character text gives
        // 8/140.
        assertEquals("8/140", text(feedback, R.id.tv_feedback_content_size));
        click(feedback, R.id.feedback_commit);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // After a successful send the field is emptied, and the backend keeps the text prefixed
        // with the sender's uid.
        assertEquals("", text(feedback, R.id.ed_feedback_content));
        assertEquals(user.uid + ": 希望增加夜间模式", host.backend.feedback.get(0));
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        Activity feedback = host.start(FeedbackActivity.class);
        // Blank content counts as empty: it gets a toast and nothing is stored.
        type(feedback, R.id.ed_feedback_content, "  ");
        click(feedback, R.id.feedback_commit);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(host.backend.feedback.isEmpty());
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        // 5 * 1024 bytes are shown as 5.0KB. After clearing, the size reads 0KB and the cache
        // directory holds no files.
        fillCache(5 * 1024);
        SetUpActivity settings = settings();
        assertEquals("5.0KB", text(settings, R.id.tv_cash_size));
        click(settings, R.id.rel_clear_cach);
        assertEquals("0KB", text(settings, R.id.tv_cash_size));
        assertEquals("清理缓存完成", ShadowToast.getTextOfLatestToast());
        assertEquals(0, RuntimeEnvironment.getApplication().getCacheDir().list().length);
    }

    @Test
    public void versionCheckSaysNewestOrOffersTheUpdate() {
        SetUpActivity settings = settings();
        // With the backend's default version values the check only shows a toast. With versionFlag
        // 1 and versionId 2 it opens the splash screen, which shows the update dialog within 5000
        // ms.
        click(settings, R.id.rel_app_version_number);
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
        host.backend.versionFlag = 1;
        host.backend.versionId = 2;
        click(settings, R.id.rel_app_version_number);
        assertTrue(host.follow() instanceof SplashActivity);
        host.advance(5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("有新版本是否升级", ((TextView) dialog.findViewById(R.id.tv_reprot_or_delete)).getText().toString());
    }

    @Test
    public void logOutClearsTheAccountAndOpensLogin() {
        // Quitting logs out of chat, empties every stored credential and starts the login screen.
        click(settings(), R.id.bt_quit_system);
        assertNull(EMChatManager.getInstance().getCurrentUser());
        for (String key : new String[] { "token", "username", "password", "hx_uid", "hx_password" }) {
            assertEquals("", PrefUtils.getString(RuntimeEnvironment.getApplication(), key, ""));
        }
        assertEquals(LoginActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }
}
