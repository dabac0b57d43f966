/*
 * Robolectric test of the in-app browser. It serves two files from a temporary folder through a
 * local server, opens InstaActivity, waits for the timer to load the page script, and then calls
 * the metaLoader bridge directly. It checks a saved story, a failed save, and a post saved under
 * the .jpg fallback name. It then checks that back brings up the rating dialog and that links to
 * other sites leave the app.
 */
package insta.com.miniinstasave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.instagram.standin.InstagramServer;

import insta.com.miniinstasave.activity.InstaActivity;
import insta.com.miniinstasave.fragment.AppController;
import insta.com.miniinstasave.helper.StorageHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bridgeSavesStoriesAndPostsAndBackAsksForARating() throws Exception {
        // a phone without the Play Store: the review flow fails
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        File story = folder.newFile("story.mp4");
        // Gives the story file fixed content so the saved copy can be compared byte for byte.
        Files.write(story.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // A file named post with no extension, used to check the .jpg fallback.
        Files.write(folder.newFile("post").toPath(), new byte[]{1, 2, 3});
        InstagramServer server = new InstagramServer(folder.getRoot());
        try {
            InstaActivity activity = Robolectric.buildActivity(InstaActivity.class).setup().get();
            WebView webView = activity.findViewById(R.id.webview);
            // Waits until the last URL the WebView loaded is the page script, so the timer has
            // fired at least once.
            TestSupport.idleUntil("the script loaded by the timer", () ->
                    AppController.getInstance().getPageScript().equals(shadowOf(webView).getLastLoadedUrl()));
            // The test calls the bridge methods itself, in place of the page script.
            InstaActivity.MetaTagBridge bridge = (InstaActivity.MetaTagBridge) shadowOf(webView).getJavascriptInterface("metaLoader");
            View downloadButton = activity.findViewById(R.id.btndownload);

            // A story URL makes the activity show its download button, and the click then saves
            // that URL.
            bridge.savestory(server.urlOf("story.mp4"));
            assertEquals(View.VISIBLE, downloadButton.getVisibility());
            downloadButton.performClick();
            TestSupport.idleUntil("the first toast", () -> ShadowToast.shownToastCount() == 1);
            assertEquals("File Download Successfully !", ShadowToast.getTextOfLatestToast());
            File[] saved = new File(StorageHelper.getMediaDirectory()).listFiles();
            assertEquals(1, saved.length);
            // A single URL means no index suffix, and the .mp4 comes from the URL path.
            assertTrue(saved[0].getName().matches("mini\\d+\\.mp4"));
            assertArrayEquals(Files.readAllBytes(story.toPath()), Files.readAllBytes(saved[0].toPath()));
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));

            bridge.btnvisible("");
            assertEquals(View.GONE, downloadButton.getVisibility());

            // A URL the server has no file for makes the download fail. The file count stays at 1,
            // so nothing from this attempt is left behind.
            bridge.saveMetaTag(server.urlOf("missing.jpg"));
            TestSupport.idleUntil("the second toast", () -> ShadowToast.shownToastCount() == 2);
            assertEquals("File Failed To Download !!", ShadowToast.getTextOfLatestToast());
            assertEquals(1, new File(StorageHelper.getMediaDirectory()).listFiles().length);

            // the third download asks for an interstitial; a path without extension saves as .jpg
            assertTrue(ShadowLog.getLogsForTag("AppController").isEmpty());
            bridge.saveMetaTag(server.urlOf("post"));
            // The interstitial cannot load in the test, so its failure log under the AppController
            // tag marks the end of the download.
            TestSupport.idleUntil("the interstitial's failure", () -> !ShadowLog.getLogsForTag("AppController").isEmpty());
            assertEquals("File Download Successfully !", ShadowToast.getTextOfLatestToast());
            assertTrue(new File(StorageHelper.getMediaDirectory()).list((dir, name) -> name.matches("mini\\d+\\.jpg")).length == 1);

            // Back shows the rate dialog; its Cancel stores isRated and finishes the activity.
            activity.onBackPressed();
            TestSupport.idleUntil("the rate dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.rlRate) != null);
            Dialog rateDialog = ShadowDialog.getLatestDialog();
            rateDialog.findViewById(R.id.rlCancel).performClick();
            assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isRated", false));
            assertTrue(activity.isFinishing());

            // a link to Instagram loads in the page, a link to any other site opens outside the app
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // A link to the site itself is loaded in the WebView; the other link leaves the last
            // loaded URL unchanged and starts an ACTION_VIEW intent instead.
            client.shouldOverrideUrlLoading(webView, "https://www.instagram.com/p/abc/");
            assertEquals("https://www.instagram.com/p/abc/", shadowOf(webView).getLastLoadedUrl());
            client.shouldOverrideUrlLoading(webView, "https://example.com/file");
            assertEquals("https://www.instagram.com/p/abc/", shadowOf(webView).getLastLoadedUrl());
            Intent outside = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals("https://example.com/file", outside.getDataString());
        } finally {
            server.stop();
        }
    }
}
