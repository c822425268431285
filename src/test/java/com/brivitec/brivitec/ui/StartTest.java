/*
 * Exercises the app's start screens and login under Robolectric: each test builds activities on
 * the JVM, advances the main looper by hand and checks which screen or text results. setUp calls
 * reset before every test. The tests that open the splash through startApp give it two seconds of
 * looper time so that its timed tasks can run. Stored login info, a stored user row and the guide
 * flag set which route the splash is expected to take. The login tests type into the login screen,
 * then check the nickname, the stored user or the toast text.
 */
package com.brivitec.brivitec.ui;

import static com.brivitec.brivitec.TestSupport.click;
import static com.brivitec.brivitec.TestSupport.login;
import static com.brivitec.brivitec.TestSupport.next;
import static com.brivitec.brivitec.TestSupport.reset;
import static com.brivitec.brivitec.TestSupport.text;
import static com.brivitec.brivitec.TestSupport.toast;
import static com.brivitec.brivitec.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.db.UserDBManager;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.model.LoginInfo;
import com.brivitec.brivitec.utils.LoginUtil;
import com.brivitec.brivitec.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start's two routes, and logging in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        reset();
    }

    private SplashAcitvity startApp() {
        SplashAcitvity splash = Robolectric.buildActivity(SplashAcitvity.class).setup().get();
        // Runs every task posted to the main looper that falls due within the next two seconds, so
        // the test sees whatever the splash has started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void firstStartShowsTheGuideThenLogin() {
        SplashAcitvity splash = startApp();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_pager).getVisibility());
        click(splash, R.id.guide_to_main_btn);
        next(LoginUsernameActivity.class);
    }

    @Test
    public void storedUserGoesStraightToTheMainTabs() {
        // This stored login info, a user row with ids set and the cleared guide flag below are the
        // stored state under which the test expects the splash to go straight to MainTabActivity.
        LoginUtil.saveLoginInfo(new LoginInfo());
        DUserInfo user = new DUserInfo();
        user.setUid("1");
        user.setOtherId("1");
        new UserDBManager(RuntimeEnvironment.getApplication()).addUserInof(user);
        // the guide was seen on the first start
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setIsShowGuideView(false);
        startApp();
        MainTabActivity main = next(MainTabActivity.class);
        // Each tab is clicked in turn and must report itself selected after its own click.
        for (int tab : new int[] { R.id.main_tab_index, R.id.main_tab_map, R.id.main_tab_message, R.id.main_tab_mine }) {
            click(main, tab);
            assertTrue(main.findViewById(tab).isSelected());
        }
        // The last tab clicked is main_tab_mine, so the main_mine view must be showing at the end.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_mine).getVisibility());
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        // With the guide turned off, the splash has no pager for the user to step through, so it
        // can only move on by itself.
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setIsShowGuideView(false);
        ActivityController<SplashAcitvity> splash = Robolectric.buildActivity(SplashAcitvity.class).setup();
        // Back is pressed and the activity is torn down before any looper time passes, so any task
        // the splash posted is still waiting when the looper is idled below.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Null means no activity was started at all, neither during the two seconds nor before
        // them.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginWithARegisteredPhoneReachesTheMainTabs() {
        login("13800000002", "123456");
        assertEquals("李小姐", DianzhuangApplication.getdUserInfo().getNickname());
        // An id above zero shows the logged-in user was written to the local database, not only
        // kept in the application object.
        assertTrue(new UserDBManager(RuntimeEnvironment.getApplication()).getUser().getId() > 0);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginUsernameActivity login = Robolectric.buildActivity(LoginUsernameActivity.class).setup().get();
        type(login, R.id.login_phone_edt, "13800000002");
        type(login, R.id.login_pwd_edt, "000000");
        click(login, R.id.login_btn);
        assertEquals("密码错误", toast());
        // The phone number stays in its field after the failed attempt.
        assertEquals("13800000002", text(login, R.id.login_phone_edt));
    }
}
