/*
 * Robolectric tests of what the app opens at launch, driven through the Host rule: it starts an
 * activity, moves the clock past the splash screen's wait, then checks the next started intent.
 * Without a stored token, the splash leads to the guide, and the guide's start button leads to
 * login. With a token, the outcome depends on host.backend: a token it accepts leads to the main
 * screen, no network still leads there, and a token it no longer knows sends the user to login
 * with the stored token empty.
 */
package com.example.uhou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.example.uhou.Host;
import com.example.uhou.R;
import com.example.uhou.backend.Backend;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public Host host = new Host();

    @Test
    public void firstStartGoesFromSplashToGuide() {
        host.start(SplashActivity.class);
        // Moving the clock 2000 ms lets the splash's delayed step run, so the intent it starts can
        // be read.
        host.advance(2000);
        assertEquals(GuideActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void guideStartButtonOpensLoginAndRemembersTheGuide() {
        GuideActivity guide = host.start(GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.vp_pager)).setCurrentItem(3);
        guide.findViewById(R.id.btn_start).performClick();
        host.settle();
        assertEquals(LoginActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        // The default is true, so reading false proves the screen wrote the flag and did not just
        // leave it unset.
        assertFalse(PrefUtils.getBoolean(RuntimeEnvironment.getApplication(), "is_first_in", true));
    }

    /** A user whose phone number, password and token the app stored at an earlier login. */
    private Backend.User storedUser() {
        // The stored password must match the one given to newUser, since the app may log in again
        // with it.
        Backend.User user = host.backend.newUser("13800000001", "secret1", "小明");
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "username", user.phone);
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "password", "secret1");
        GlobalConstants.refreshToken(user.token);
        return user;
    }

    @Test
    public void startWithStoredTokenRefreshesItAndChecksTheVersion() {
        // host.backend answers a refresh of a valid token with that same token, so the stored
        // token should end up unchanged.
        String oldToken = storedUser().token;
        host.start(SplashActivity.class);
        host.advance(2000);
        assertEquals(oldToken, PrefUtils.getString(RuntimeEnvironment.getApplication(), "token", ""));
        assertEquals(MainActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void startWithATokenAndNoNetworkGoesOnToTheMainScreen() {
        storedUser();
        // With the backend stopped, the token cannot be checked, and the splash still goes on to
        // the main screen.
        host.backend.stop();
        host.start(SplashActivity.class);
        host.advance(2000);
        assertEquals(MainActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        // A second launch marked "from"="login" must also go to the main screen, not back to
        // login.
        host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("from", "login"));
        assertEquals(MainActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void startWithATokenTheBackendRefusesDropsItAndOpensLogin() {
        Backend.User user = storedUser();
        // Giving the user a new token on the backend leaves the app holding one that matches no
        // user, so the refresh is refused.
        user.token = host.backend.newToken();
        host.start(SplashActivity.class);
        host.advance(2000);
        assertEquals("", PrefUtils.getString(RuntimeEnvironment.getApplication(), "token", ""));
        assertEquals(LoginActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }
}
