/*
 * Drives the launch path under Robolectric. With the process lifecycle provider set up, the splash
 * screen asks for an app-open ad, which fails. The splash must then start the main screen at
 * exactly seven seconds of looper time and finish itself. After that, each of the home screen's
 * three buttons must start its own activity. The AppOpenManager log line is the signal that the
 * failed ad request has ended, and only then is the clock advanced.
 */
package insta.com.miniinstasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import insta.com.miniinstasave.activity.Download_Activity;
import insta.com.miniinstasave.activity.InstaActivity;
import insta.com.miniinstasave.activity.Splash_Activity;
import insta.com.miniinstasave.activity.UserProfile_Activity;
import insta.com.miniinstasave.fragment.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void splashOpensHomeAfterSevenSecondsAndHomeOpensEachFeature() throws Exception {
        // as on a device, the process lifecycle moves with the activities: the app-open ad is asked for
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "insta.com.miniinstasave.lifecycle-process");
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        TestSupport.idleUntil("the app-open ad's failure", () -> ShadowLog.getLogsForTag("AppOpenManager").stream()
                .anyMatch(log -> log.msg.contains("no ad could be had")));

        // Advancing 6900 ms and then 100 ms pins the delay: nothing is started just before seven
        // seconds, and the main screen is started once the clock reaches 7000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // After the app-open ad has failed, the shared controller must report that ads can't be
        // shown.
        assertFalse(AppController.getInstance().canShowAds());

        ActivityMain home = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        // buttons and screens are parallel arrays, so the click at index i must start the class at
        // index i. getNextStartedActivity takes each intent off the queue, so every check sees
        // only the latest click.
        int[] buttons = {R.id.btnBrowser, R.id.btnLookup, R.id.btnDownloads};
        Class<?>[] screens = {InstaActivity.class, UserProfile_Activity.class, Download_Activity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
