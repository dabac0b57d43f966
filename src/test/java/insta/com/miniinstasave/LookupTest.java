/*
 * Exercises the user lookup screen against a local server that answers from files placed under a
 * temporary folder. Each test types into the link field, clicks Search, then idles the main looper
 * until the preview, the message or the download's result shows up. The server is created before
 * each test and stopped after it, and the screen is built fresh each time. The helpers read view
 * visibility and the media directory, and count the shown dialogs that hold the rate button.
 */
package insta.com.miniinstasave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.instagram.standin.InstagramServer;

import insta.com.miniinstasave.activity.Download_Activity;
import insta.com.miniinstasave.activity.UserProfile_Activity;
import insta.com.miniinstasave.helper.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LookupTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private InstagramServer server;
    private UserProfile_Activity activity;

    @Before
    public void startScreen() throws IOException {
        // a phone without the Play Store: the review flow fails
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        // The server is given the same root that media() writes under, so the test relies on a
        // lookup finding the files written there, such as alice/picture.png for the user name
        // alice.
        server = new InstagramServer(folder.getRoot());
        activity = Robolectric.buildActivity(UserProfile_Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Writes content to path under the server's folder, creating parent folders first. It returns
     * the same bytes so a test can compare them with the saved copy.
     */
    private byte[] media(String path, byte[] content) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return content;
    }

    private void search(String input) {
        ((EditText) activity.findViewById(R.id.txtlink)).setText(input);
        activity.findViewById(R.id.btnSearch).performClick();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private File[] saved() {
        // listFiles() returns null when the media directory doesn't exist, so an empty array is
        // returned instead and the length checks still work.
        File[] files = new File(StorageHelper.getMediaDirectory()).listFiles();
        return files == null ? new File[0] : files;
    }

    private long rateDialogs() {
        // Only dialogs holding the rlRate view are counted, so other dialogs shown along the way
        // leave the tally alone.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.rlRate) != null).count();
    }

    @Test
    public void userNameShowsThePictureWhoseDownloadSavesItThenTheRateDialogAsksOnce() throws Exception {
        // the native ad can't be had: the InMobi banner is loaded instead and stays hidden
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The GONE check waits for the InMobi banner to log its load, so it isn't made before the
        // load ends.
        TestSupport.idleUntil("the banner's load", () -> ShadowLog.getLogsForTag("InMobiBanner").stream()
                .anyMatch(log -> log.msg.contains("ROTATE_HORIZONTAL_AXIS")));
        assertEquals(View.GONE, visibility(R.id.banner));

        // An 8-pixel PNG under alice/ is what the lookup for alice previews. Its bytes are kept to
        // check the saved copy byte for byte.
        byte[] picture = media("alice/picture.png", TestSupport.png(8));
        search("alice");
        TestSupport.idleUntil("the preview", () -> visibility(R.id.llimg) == View.VISIBLE);
        // For a single picture, neither the play mark nor the carousel mark shows, and the message
        // stays hidden.
        assertEquals(View.GONE, visibility(R.id.btnplay));
        assertEquals(View.GONE, visibility(R.id.btnsidecar));
        assertEquals(View.GONE, visibility(R.id.txtmesg));

        activity.findViewById(R.id.btndownload).performClick();
        // The download ends with the rate dialog, so waiting for one such dialog also covers the
        // file being written and the toast being shown.
        TestSupport.idleUntil("the rate dialog", () -> rateDialogs() == 1);
        assertEquals("File Download Successfully !", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().length);
        assertTrue(saved()[0].getName().endsWith(".png"));
        assertArrayEquals(picture, Files.readAllBytes(saved()[0].toPath()));

        // Clicking rate opens the store page for the app's own package with ACTION_VIEW, and it
        // stores isRated as true in the default shared preferences.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlRate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=insta.com.miniinstasave", store.getDataString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isRated", false));

        // rated: the next download asks no more
        activity.findViewById(R.id.btndownload).performClick();
        // No rate dialog marks the end of the second download, so the test waits for the second
        // AppController log entry, from the interstitial asked for after a download. It then idles
        // once more so that the file is in place.
        TestSupport.idleUntil("the second after-download interstitial", () -> ShadowLog.getLogsForTag("AppController").size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, saved().length);
        // Still one rate dialog in all: the one from the first download, none from the second.
        assertEquals(1, rateDialogs());
    }

    @Test
    public void postAndReelLinksPreviewWithTheirMarksAndDownloadEveryItem() throws Exception {
        media("p/IMG1/a.png", TestSupport.png(8));
        media("p/VID1/a.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        media("p/CAR1/a.png", TestSupport.png(8));
        media("p/CAR1/b.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Each case holds a link, whether the play and carousel marks show, and the
        // space-separated endings of the files its download leaves. The carousel leaves two items,
        // suffixed _0 and _1 in item order, and the query string on the first link must not stop
        // the lookup.
        String[][] cases = {
                // link, play mark, carousel mark, extensions of the saved items
                {"https://www.instagram.com/p/IMG1/?utm_source=ig_web_copy_link", "gone", "gone", ".png"},
                {"https://www.instagram.com/reel/VID1/", "visible", "gone", ".mp4"},
                {"https://www.instagram.com/p/CAR1/", "gone", "visible", "_0.png _1.mp4"},
        };
        // Files pile up across cases, so each case expects savedBefore plus its own count: 0+1,
        // then 1+1, then 2+2 = 4.
        int savedBefore = 0;
        for (String[] c : cases) {
            search(c[0]);
            int play = c[1].equals("visible") ? View.VISIBLE : View.GONE;
            int sidecar = c[2].equals("visible") ? View.VISIBLE : View.GONE;
            TestSupport.idleUntil("the marks of " + c[0], () -> visibility(R.id.llimg) == View.VISIBLE
                    && visibility(R.id.btnplay) == play && visibility(R.id.btnsidecar) == sidecar);
            // The toast count taken before the click lets the wait end on exactly one new toast,
            // the download's.
            int toasts = ShadowToast.shownToastCount();
            activity.findViewById(R.id.btndownload).performClick();
            TestSupport.idleUntil("the download of " + c[0], () -> ShadowToast.shownToastCount() == toasts + 1);
            assertEquals("File Download Successfully !", ShadowToast.getTextOfLatestToast());
            String[] extensions = c[3].split(" ");
            assertEquals(savedBefore + extensions.length, saved().length);
            for (String extension : extensions) {
                // Each ending, e.g. _1.mp4, must match at least one file name in the media
                // directory.
                assertTrue(c[0], new File(StorageHelper.getMediaDirectory()).list((dir, name) -> name.endsWith(extension)).length > 0);
            }
            savedBefore = saved().length;
        }
    }

    @Test
    public void tooShortInputOrUnknownUserShowsTheMessage() throws Exception {
        // A one-letter input is refused at once, in the same call and without idling: the message
        // shows and no dialog opens.
        search("a");
        assertEquals(View.VISIBLE, visibility(R.id.txtmesg));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // offline, a search does nothing
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network set to null, the search is refused the same way. The saved
        // NetworkInfo is put back afterwards so the next search runs online.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search("alice");
        assertEquals(View.VISIBLE, visibility(R.id.txtmesg));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // For an unknown user, the message is hidden right after the click and shows only once the
        // lookup ends, with no preview.
        search("nobody");
        assertEquals(View.GONE, visibility(R.id.txtmesg));
        TestSupport.idleUntil("the message", () -> visibility(R.id.txtmesg) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.llimg));
    }

    @Test
    public void optionsMenuOpensTheDownloadsAndTheStorePage() {
        // Menu items are clicked through the shadow, so the menu doesn't have to be opened first.
        shadowOf(activity).clickMenuItem(R.id.action_dw);
        assertEquals(Download_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=insta.com.miniinstasave", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
