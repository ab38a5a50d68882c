/*
 * Walks the app's first run end to end. It asserts only that login leads to MainActivity, and the
 * screenshots are its real output.
 */
package com.example.uhou;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.example.uhou.activity.MainActivity;
import com.example.uhou.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: runs it from its launcher activity through the host, as a new user would, and saves a
 * screenshot of each screen it reaches under target/screens/: splash, guide, login, then, logged in as a user
 * the backend stand-in holds, each tab of the main screen. Run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public Host host = new Host();

    @Test
    public void start() throws Exception {
        Activity splash = host.start(SplashActivity.class);
        // The first advance gives the splash time to draw. The second gives its delayed work time
        // to start the next screen, which follow() requires.
        host.advance(300);
        host.screenshot(splash, "1_splash");
        host.advance(2000);
        Activity guide = host.follow();
        host.screenshot(guide, "2_guide");
        ((ViewPager) guide.findViewById(R.id.vp_pager)).setCurrentItem(3);
        host.advance(1000);
        host.screenshot(guide, "3_guide_last");
        guide.findViewById(R.id.btn_start).performClick();
        Activity login = host.follow();
        host.advance(2000);
        host.screenshot(login, "4_login");

        // Both users are created and made friends only now, once the login screen is up.
        host.backend.befriend(host.backend.newUser("13800000000", "123456", "小明"),
                host.backend.newUser("13800000001", "123456", "小红"));
        ((EditText) login.findViewById(R.id.et_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        host.settle();
        // Login opens the splash first and the splash then opens the main screen, hence two
        // follows.
        host.follow();
        Activity main = host.follow();
        assertTrue(main instanceof MainActivity);
        host.advance(1000);
        int[] tabs = { R.id.rb_home, R.id.rb_conversation, R.id.rb_contact, R.id.rb_mine };
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            host.advance(1000);
            // The file names continue the numbering, so tab 2 is saved as 7_main_2.
            host.screenshot(main, (5 + i) + "_main_" + i);
        }
    }
}
