package com.example.uhou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.example.uhou.Host;
import com.example.uhou.R;
import com.example.uhou.backend.Backend;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.utils.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public Host host = new Host();

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String pref(String key) {
        // The default given here is what a test reads for a key never written.
        return PrefUtils.getString(RuntimeEnvironment.getApplication(), key, "");
    }

    /**
     * Returns only after settle, so the login request and any screen it opens are already done.
     */
    private LoginActivity logIn(String phone, String password) {
        LoginActivity login = host.start(LoginActivity.class);
        type(login, R.id.et_username, phone);
        type(login, R.id.et_pwd, password);
        login.findViewById(R.id.bt_login).performClick();
        host.settle();
        return login;
    }

    @Test
    public void logInStoresTheUserAndGoesThroughTheSplashToMain() {
        Backend.User user = host.backend.newUser("13800000001", "secret1", "小明");
        // Login is checked with no district on the backend record.
        user.district = null; // never set
        logIn("13800000001", "secret1");
        assertEquals(user.token, pref("token"));
        assertEquals(user.hx_uid, pref("hx_uid"));
        assertEquals("小明", DemoDBManager.getInstance().getUserById(user.hx_uid).nick_name);
        // Login sends the app through the splash screen tagged from=login, and the splash then
        // asks for MainActivity.
        Activity splash = host.follow();
        assertEquals("login", splash.getIntent().getStringExtra("from"));
        assertEquals(MainActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordGivesTheErrorToast() {
        host.backend.newUser("13800000001", "secret1", "小明");
        // The backend refuses the password, so no token is stored and no screen is opened.
        logIn("13800000001", "wrong12");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("token"));
        assertNull(host.nextStarted());
    }

    @Test
    public void registerWithSmsCodeCreatesTheAccountAndLogsIntoChat() {
        LoginActivity login = host.start(LoginActivity.class);
        login.findViewById(R.id.bt_regist).performClick();
        host.settle();
        Activity register = host.follow();
        type(register, R.id.et_phone, "13900000002");
        register.findViewById(R.id.tb_send_code).performClick();
        host.settle();
        assertEquals("验证码已发送请注意接收", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_code, host.backend.codes.get("13900000002"));
        register.findViewById(R.id.btn_verification).performClick();
        host.settle();
        Activity logon = host.follow();
        // Choosing rb_male is expected to reach the backend as gender "m".
        logon.findViewById(R.id.rb_male).performClick();
        type(logon, R.id.et_nick_name, "小红");
        type(logon, R.id.et_password, "secret2");
        type(logon, R.id.et_re_password, "secret2");
        logon.findViewById(R.id.btn_finish_logon).performClick();
        host.settle();
        Backend.User user = host.backend.userByPhone("13900000002");
        assertEquals("小红", user.nick_name);
        assertEquals("m", user.gender);
        // Registration also logs into chat: the chat SDK's current user is the new account's
        // hx_uid.
        assertEquals(user.hx_uid, EMChatManager.getInstance().getCurrentUser());
        assertEquals(SplashActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void invitationCodeIsCheckedWhenTheBackendAsksForOne() {
        // With invitationRequired, the register button leads to the pass-code screen first, and
        // the code entered is checked against the circles' group_code.
        host.backend.invitationRequired = true;
        Backend.Circle circle = new Backend.Circle();
        circle.group_code = "C0DE";
        host.backend.circles.add(circle);
        LoginActivity login = host.start(LoginActivity.class);
        login.findViewById(R.id.bt_regist).performClick();
        host.settle();
        Activity passCode = host.follow();
        type(passCode, R.id.et_pass_coderwords, "NOPE");
        passCode.findViewById(R.id.btn_submit).performClick();
        host.settle();
        assertEquals("无效的通关密语", ShadowToast.getTextOfLatestToast());
        type(passCode, R.id.et_pass_coderwords, "C0DE");
        passCode.findViewById(R.id.btn_submit).performClick();
        host.settle();
        assertEquals(RegisterActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        // The accepted code is stored under coderwords.
        assertEquals("C0DE", pref("coderwords"));
    }

    /** Fills the last registration form for 13900000002 (SMS code 1234 sent) with the code and passwords, and submits. */
    private LogonMessageActivity finishRegistration(String code, String password, String again) {
        // The backend holds 1234 as the code sent to this number, so any other code is refused.
        host.backend.codes.put("13900000002", "1234");
        // Starts the last form directly with the phone and code as extras, skipping the earlier
        // screens.
        LogonMessageActivity logon = host.start(new android.content.Intent(RuntimeEnvironment.getApplication(),
                LogonMessageActivity.class).putExtra("phone", "13900000002").putExtra("code", code));
        type(logon, R.id.et_nick_name, "小红");
        type(logon, R.id.et_password, password);
        type(logon, R.id.et_re_password, again);
        logon.findViewById(R.id.btn_finish_logon).performClick();
        host.settle();
        return logon;
    }

    @Test
    public void registerRefusesMismatchedPasswords() {
        finishRegistration("1234", "secret2", "secret3");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // The mismatch is caught in the app, so no account reaches the backend.
        assertNull(host.backend.userByPhone("13900000002"));
    }

    @Test
    public void aRegistrationTheServerRefusesLeavesTheFormUsable() {
        LogonMessageActivity logon = finishRegistration("9999", "secret2", "secret2");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // After the refusal the loading dialog is gone, so the form can be submitted again.
        assertNull(logon.loadingDialog);
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        host.backend.newUser("13800000001", "secret1", "小明");
        Activity forget = host.start(ForgetPasswordActivity.class);
        type(forget, R.id.et_phone, "13800000001");
        forget.findViewById(R.id.tb_send_code).performClick();
        host.settle();
        // A made-up code is tried first: the request fails and the password stays unchanged.
        type(forget, R.id.et_code, "0000");
        type(forget, R.id.et_new_password, "newpass1");
        type(forget, R.id.et_renew_password, "newpass1");
        forget.findViewById(R.id.btn_verification).performClick();
        host.settle();
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_code, host.backend.codes.get("13800000001"));
        forget.findViewById(R.id.btn_verification).performClick();
        host.settle();
        assertEquals("您的密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());
        assertNull(host.nextStarted());
        // The old password no longer yields a token, while the new one does.
        logIn("13800000001", "secret1");
        assertEquals("", pref("token"));
        logIn("13800000001", "newpass1");
        assertTrue(!pref("token").isEmpty());
    }
}
