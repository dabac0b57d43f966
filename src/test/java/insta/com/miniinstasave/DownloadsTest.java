/*
 * Robolectric tests of the downloads screen. Files with rising times are placed in the media
 * folder through TestSupport.savedFile, the screen is opened, and each tab is driven through its
 * options menu, its cells and the back key. The image and video tests check listing order and
 * filtering, the viewer and player intents, edit mode, sharing, and deletion down to the empty
 * message. The third test holds back both folder scans until the screen is destroyed, then runs
 * them and checks that the fragments are left without views.
 */
package insta.com.miniinstasave;

import static insta.com.miniinstasave.TestSupport.cell;
import static insta.com.miniinstasave.TestSupport.grid;
import static insta.com.miniinstasave.TestSupport.savedFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import insta.com.miniinstasave.activity.Download_Activity;
import insta.com.miniinstasave.activity.ViewImageActivity;
import insta.com.miniinstasave.activity.ViewVideoActivity;
import insta.com.miniinstasave.c.MediaItem;
import insta.com.miniinstasave.fragment.AppController;
import insta.com.miniinstasave.fragment.ImageFragment;
import insta.com.miniinstasave.fragment.SavedVideosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private Download_Activity activity;

    /**
     * A tab counts as being in edit mode when the first cell's checkbox is visible.
     */
    private boolean editing(Fragment tab) throws InterruptedException {
        return cell(tab, 0).findViewById(R.id.checkBox1).getVisibility() == View.VISIBLE;
    }

    private void back() {
        // Both key-down and key-up are sent, because the fragment's key listener reacts only to
        // key-up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void menu(int item) {
        shadowOf(activity).clickMenuItem(item);
    }

    /** Edit, select the given cells (all with -1), Delete, confirm; waits for the grid to shrink. */
    private void deleteSelected(Fragment tab, int... cells) throws InterruptedException {
        menu(R.id.item_edit);
        assertTrue(editing(tab));
        int before = grid(tab).getAdapter().getItemCount();
        for (int n : cells) {
            if (n < 0) menu(R.id.item_selectall);
            else cell(tab, n).findViewById(R.id.checkBox1).performClick();
        }
        menu(R.id.item_delete);
        // Clicks the delete button of the confirmation dialog, which starts the deletion task.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        // The task finishes on the thread pool, so the test idles until the adapter holds fewer
        // items than before.
        TestSupport.idleUntil("the delete", () -> grid(tab).getAdapter().getItemCount() < before);
    }

    private static String emptyMessage(Fragment tab) {
        TextView message = tab.getView().findViewById(R.id.tvLoading);
        // An empty string means the message is hidden.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : "";
    }

    @Test
    public void imagesTabListsNewestFirstEditsDeletesAndPlays() throws Exception {
        File oldest = savedFile("mini1.jpg", 1_000_000, new byte[]{1});
        File middle = savedFile("mini2.png", 2_000_000, new byte[]{2});
        File newest = savedFile("mini3.gif", 3_000_000, new byte[]{3});
        // other.jpg lacks the mini prefix and mini4.mp4 is not an image, so neither is listed in
        // the images tab.
        savedFile("other.jpg", 4_000_000, new byte[]{4});
        savedFile("mini4.mp4", 5_000_000, new byte[]{5});
        activity = TestSupport.openDownloads();
        Fragment tab = ImageFragment.instance;
        String[] listed = ImageFragment.mediaItems.stream().map(item -> new File(item.path).getName()).toArray(String[]::new);
        assertEquals("mini3.gif mini2.png mini1.jpg", String.join(" ", listed));
        assertEquals("", emptyMessage(tab));
        // Each cell is a third of the screen width minus 5 pixels.
        assertEquals(AppController.screenWidth / 3 - 5, cell(tab, 0).getWidth());

        // a tap opens the viewer there; Play opens it at the newest, playing
        cell(tab, 1).findViewById(R.id.ivAlbumThumb).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        menu(R.id.item_play);
        viewer = shadowOf(activity).getNextStartedActivity();
        // Play starts at 0 with play set, even after the tap on cell 1.
        assertEquals(0, viewer.getIntExtra("position", -1));
        assertTrue(viewer.getBooleanExtra("play", false));

        // Cancel and back leave edit mode, keeping every file
        menu(R.id.item_edit);
        menu(R.id.item_selectall);
        menu(R.id.item_cancel);
        assertFalse(editing(tab));
        menu(R.id.item_edit);
        back();
        assertFalse(editing(tab));
        // Back was used up by leaving edit mode, so the activity keeps running.
        assertFalse(activity.isFinishing());

        // Cell 0 is the newest image, mini3.gif.
        deleteSelected(tab, 0);
        assertFalse(newest.exists());
        assertTrue(oldest.exists() && middle.exists());
        assertEquals(2, ImageFragment.mediaItems.size());
        assertFalse(editing(tab));

        deleteSelected(tab, -1);
        assertFalse(oldest.exists() || middle.exists());
        assertEquals("You don't have any saved images", emptyMessage(tab));
    }

    @Test
    public void videosTabListsNewestFirstSharesPlaysAndDeletes() throws Exception {
        File oldest = savedFile("mini1.mp4", 1_000_000, new byte[]{1});
        File newest = savedFile("mini2.mp4", 2_000_000, new byte[]{2});
        savedFile("mini3.jpg", 3_000_000, new byte[]{3});
        activity = TestSupport.openDownloads();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Fragment tab = SavedVideosFragment.instance;
        assertEquals(2, grid(tab).getAdapter().getItemCount());
        // the banner ad can't be had: the InMobi banner is loaded instead and stays hidden
        assertFalse(ShadowLog.getLogsForTag("InMobiBanner").isEmpty());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.banner).getVisibility());
        // the tab's view made again lists each video once
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        TestSupport.idleUntil("the grid made again", () -> grid(tab).getAdapter() != null);
        assertEquals(2, grid(tab).getAdapter().getItemCount());

        menu(R.id.item_play);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewVideoActivity.class.getName(), player.getComponent().getClassName());
        // Play opens the newest video, mini2.mp4.
        assertEquals(newest.getAbsolutePath(), player.getStringExtra("videoPath"));

        menu(R.id.item_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A video share is sent to one fixed package, and the file goes out as a FileProvider
        // content URI under the app's provider authority.
        assertEquals("com.whatsapp", share.getPackage());
        Uri video = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://insta.com.miniinstasave.provider/external_files/Pictures/MiniInstaSave/mini2.mp4", video.toString());

        menu(R.id.item_edit);
        back();
        assertFalse(editing(tab));

        // Cell 1 is the older video, mini1.mp4.
        deleteSelected(tab, 1);
        assertFalse(oldest.exists());
        assertTrue(newest.exists());
        // With one video left, tapping cell 0 opens it.
        cell(tab, 0).performClick();
        assertEquals(newest.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("videoPath"));

        deleteSelected(tab, -1);
        assertFalse(newest.exists());
        assertEquals("You don't have any saved videos", emptyMessage(tab));
        menu(R.id.item_share);
        assertEquals("There is no items to share", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheScansEndKeepsTheAppRunning() throws Exception {
        List<Runnable> scans = new ArrayList<>();
        // Collects each task's work instead of running it, so the scans can be run after the
        // screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<Download_Activity> screen = Robolectric.buildActivity(Download_Activity.class).setup();
        // One scan for each tab, images and videos.
        TestSupport.idleUntil("both tabs' scans", () -> scans.size() == 2);
        screen.pause().stop().destroy();
        // Runs the held scans late; the images tab's onPostExecute sees getActivity return null
        // and returns early.
        scans.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // Both fragments are destroyed, so their views are null; the test passes as long as
        // nothing threw while the late results were delivered.
        assertNull(ImageFragment.instance.getView());
        assertNull(SavedVideosFragment.instance.getView());
    }
}
