package com.brivitec.brivitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitec.brivitec.ui.LoginUsernameActivity;
import com.brivitec.brivitec.ui.MainTabActivity;
import com.brivitec.brivitec.ui.fragment.MapFragment;
import com.brivitec.brivitec.utils.PreferencesManager;
import com.brivitec.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Waiting on async results, the replacement server, and driving screens in tests. */
public final class TestSupport {
    /** One replacement server per JVM: NetworkController reads its address once. */
    public static StubServer SERVER = StubServer.start(0);

    private TestSupport() {
    }

    /** Stops the server, runs {@code whileDown}, then starts it again on its port (with the seed only). */
    public static void serverDown(Runnable whileDown) {
        int port = SERVER.port();
        SERVER.stop();
        try {
            whileDown.run();
        } finally {
            SERVER = StubServer.start(port);
        }
    }

    /** Clears what the app keeps in static fields, so each test starts as a fresh install. */
    public static void reset() {
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        DianzhuangApplication.setLoginInfo(null);
        DianzhuangApplication.sLocation = null;
        for (String type : new String[] { "type1", "type2", "type3" }) {
            ReflectionHelpers.setStaticField(MapFragment.class, type, 1);
        }
        ReflectionHelpers.setStaticField(MapFragment.class, "xiazaicishu", 0);
        ReflectionHelpers.setStaticField(MapFragment.class, "zoom", 12f);
    }

    /** The device's location provider reports a fix, as the host would. */
    public static void locate(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until {@code holder} is set or 10 s pass; returns its value. */
    public static <T> T await(AtomicReference<T> holder) throws InterruptedException {
        waitUntil(() -> holder.get() != null);
        return holder.get();
    }

    /** Runs the main looper until the condition holds or 10 s pass; a check that throws has not held yet. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!holds(condition) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    /** Waits for the screen that the app starts next, checks its class, and brings it up. */
    public static <T extends Activity> T next(Class<T> type) {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitUntil(() -> {
            started.compareAndSet(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return started.get() != null;
        });
        assertNotNull("no screen was started", started.get());
        assertEquals(type.getName(), started.get().getComponent().getClassName());
        return Robolectric.buildActivity(type, started.get()).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Drags the map a little, as a finger does. */
    public static void drag(View map) {
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x + 80, y + 60, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x + 80, y + 60, 0));
    }

    /** Pulls the list down past its refresh height and lets go, as a finger does. */
    public static void pull(ListView list) {
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 600);
        touch(list, MotionEvent.ACTION_UP, 600);
    }

    /** A finger taps the row where the list last laid it out, before the next frame and so before any reply. */
    public static void tapAt(ListView list, View row) {
        touch(list, MotionEvent.ACTION_DOWN, row.getTop() + 1);
        touch(list, MotionEvent.ACTION_UP, row.getTop() + 1);
    }

    /** Pulls the list to refresh it; before the reply comes, a finger taps its second row. */
    public static void pullAndTapRow(ListView list) {
        shadowOf(list).populateItems();
        View second = list.getChildAt(2);
        pull(list);
        tapAt(list, second);
    }

    private static void touch(ListView list, int action, float y) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a toast and returns its text. */
    public static String toast() {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the login screen, as the user does, and returns the main tabs. */
    public static MainTabActivity login(String phone, String password) {
        LoginUsernameActivity login = Robolectric.buildActivity(LoginUsernameActivity.class).setup().get();
        type(login, R.id.login_phone_edt, phone);
        type(login, R.id.login_pwd_edt, password);
        click(login, R.id.login_btn);
        return next(MainTabActivity.class);
    }

    /** Sends one action straight to the replacement server and returns its JSON reply. */
    public static String api(String query) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    "http://127.0.0.1:" + SERVER.port() + "/index.php?m=content&c=api&" + query).openConnection();
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return scanner.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
