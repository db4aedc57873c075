package com.mimera.scale.cn.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimera.scale.cn.AppHost;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.SplashActivity;
import com.mimera.scale.cn.common.TOIData;
import com.mimera.scale.cn.network.TOIHttpsWeight;
import com.mimera.scale.cn.ui.main.MainActivity;
import com.mimera.scale.cn.ui.pairing.PairingJobsTest;
import com.mimera.scale.cn.ui.setting.SettingActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes as the push service delivers them to PushReceiver, with the main screen, another screen or nothing in front. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void backend() throws IOException {
        AppHost.startBackend();
    }

    @After
    public void closeApp() {
        host.close();
    }

    @Test
    public void refreshReloadsTheMainScreenInFront() {
        MainActivity main = PairingJobsTest.loggedIn(host, "push-" + UUID.randomUUID() + "@example.com", true, MainActivity.class);
        assertTrue(host.runUntil(() -> shows(main, "70.0")));
        weighOnServer("72.5");
        push("refresh");
        assertTrue(host.runUntil(() -> shows(main, "72.5")));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void refreshReloadsTheMainScreenWhenItComesBack() {
        MainActivity main = PairingJobsTest.loggedIn(host, "push-" + UUID.randomUUID() + "@example.com", true, MainActivity.class);
        assertTrue(host.runUntil(() -> shows(main, "70.0")));
        main.findViewById(R.id.tv_setting).performClick();
        SettingActivity setting = host.runUntilTop(SettingActivity.class);
        weighOnServer("72.5");
        push("refresh");
        host.settle();
        assertFalse(shows(main, "72.5"));
        setting.onBackPressed();
        assertEquals(main, host.runUntilTop(MainActivity.class));
        host.settle();
        ((ViewPager) main.findViewById(R.id.cv_pager)).setCurrentItem(1); // the weekly chart, as a swipe would
        assertTrue(host.runUntil(() -> shows(main, "72.5")));
    }

    @Test
    public void otherPushesAndRefreshInTheBackgroundNotify() {
        MainActivity main = PairingJobsTest.loggedIn(host, "push-" + UUID.randomUUID() + "@example.com", true, MainActivity.class);
        push(null);
        host.settle();
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        main.onBackPressed();
        host.settle();
        push("refresh");
        host.settle();
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("New weight", shadowOf(notification).getContentText());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        host.start(SplashActivity.class, opens);
        assertNotNull(host.runUntilTop(MainActivity.class));
    }

    /** The broadcast the push service delivers to PushReceiver. */
    private void push(String action) {
        app.sendBroadcast(new Intent("pushy.me").setPackage(app.getPackageName())
                .putExtra("title", "Scale").putExtra("content", action == null ? "Notice" : "New weight").putExtra("action", action));
    }

    /** A weight the scale sends to the server, here through the app's own request. */
    private void weighOnServer(String weight) {
        AtomicReference<Boolean> done = new AtomicReference<>();
        new TOIHttpsWeight(app).requestAddWeight(TOIData.getInstance().getProfileList().get(0).id, "{\"weight\":" + weight + "}", (success, result) -> done.set(success));
        host.runUntil(() -> done.get() != null);
        assertTrue(done.get());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
