/*
 * Exercises the image and video viewers opened from the downloads grid. Files are written into the
 * media folder with set modification times, the downloads screen is opened, and a grid cell is
 * clicked. The viewer is then built from the intent that the click started. The image test covers
 * titles on page changes, the interstitial asked for on the sixth change, tap-to-hide, double-tap
 * zoom, the slideshow and its pause, sharing and deletion. The video test checks which file plays
 * and its deletion.
 */
package insta.com.miniinstasave;

import static insta.com.miniinstasave.TestSupport.cell;
import static insta.com.miniinstasave.TestSupport.grid;
import static insta.com.miniinstasave.TestSupport.savedFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import insta.com.miniinstasave.activity.Download_Activity;
import insta.com.miniinstasave.activity.ViewImageActivity;
import insta.com.miniinstasave.activity.ViewVideoActivity;
import insta.com.miniinstasave.fragment.ImageFragment;
import insta.com.miniinstasave.fragment.SavedVideosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * Sends a down and an up 20 ms apart at (40, 40). The caller picks downTime, so two taps 100
     * ms apart form a double tap, while taps a second apart stay single.
     */
    private static void tap(View view, long downTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 40, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 20, MotionEvent.ACTION_UP, 40, 40, 0));
    }

    /**
     * Reads the horizontal scale out of the image matrix's nine values. A larger value after a
     * double tap means the page zoomed in.
     */
    private static float scale(ImageView page) {
        float[] values = new float[9];
        page.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void imageViewerPagesZoomsPlaysSharesAndDeletes() throws Exception {
        File[] images = new File[3];
        // Names and times run backwards: i=0 gives mini3.png at 3,000,000 ms and i=2 gives
        // mini1.png at 1,000,000 ms. Cell 0, the newest, is therefore mini3.png, and images[0] is
        // the file that is opened and later deleted.
        for (int i = 0; i < 3; i++) {
            images[i] = savedFile("mini" + (3 - i) + ".png", (3 - i) * 1_000_000L, TestSupport.png(200));
        }
        Download_Activity downloads = TestSupport.openDownloads();
        cell(ImageFragment.instance, 0).findViewById(R.id.ivAlbumThumb).performClick();
        Intent intent = shadowOf(downloads).getNextStartedActivity();
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals("mini3.png", viewer.getSupportActionBar().getTitle().toString());
        pager.setCurrentItem(1);
        assertEquals("mini2.png", viewer.getSupportActionBar().getTitle().toString());

        // the sixth page change asks for an interstitial
        for (int i = 0; i < 4; i++) pager.setCurrentItem(i % 2 == 0 ? 0 : 1);
        // The first setCurrentItem(1) and the loop's four changes make five, so no AppController
        // entry may appear yet. The change to 0 below is the sixth.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("AppController").isEmpty());
        pager.setCurrentItem(0);
        TestSupport.idleUntil("the interstitial's failure", () -> !ShadowLog.getLogsForTag("AppController").isEmpty());
        // Back to page 1, mini2.png. The taps below wait until the pager's child at index 1 holds
        // a bitmap.
        pager.setCurrentItem(1);

        ImageView page = (ImageView) pager.getChildAt(1);
        TestSupport.idleUntil("the page's image", () -> page.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        View bottomBar = viewer.findViewById(R.id.rlBottom);
        // A single tap, checked after a second of looper time, hides the bottom bar, and a second
        // single tap shows it again.
        tap(page, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, bottomBar.getVisibility());
        tap(page, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bottomBar.getVisibility());

        // Two taps 100 ms apart count as a double tap, and the scale must then rise above the
        // unzoomed one.
        float unzoomed = scale(page);
        long start = SystemClock.uptimeMillis();
        tap(page, start);
        tap(page, start + 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(scale(page) > unzoomed);

        // Slideshow steps a page a second, Pause stops it
        viewer.findViewById(R.id.btn_slideshow).performClick();
        // While the slideshow runs, Pause takes the place of the Slideshow button. It moves from
        // page 1 to page 2, the last of three, and the Slideshow button then returns.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_pause).getVisibility());
        TestSupport.idleUntil("the next slide", () -> pager.getCurrentItem() == 2);
        TestSupport.idleUntil("the last slide's end", () -> viewer.findViewById(R.id.btn_slideshow).getVisibility() == View.VISIBLE);
        pager.setCurrentItem(0);
        // The slideshow is started from page 0 and paused at once. After 1.5 s of real time and an
        // idle, any pending step would have run, so the pager still being on 0 shows that the
        // pause took effect.
        viewer.findViewById(R.id.btn_slideshow).performClick();
        viewer.findViewById(R.id.btn_pause).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_slideshow).getVisibility());
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        shadowOf(viewer).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://insta.com.miniinstasave.provider/external_files/Pictures/MiniInstaSave/mini3.png", image.toString());

        // Delete asks first, and the dialog's own rlDelete confirms. The viewer then finishes,
        // only mini3.png is gone, and the image grid drops to two items.
        viewer.findViewById(R.id.rlDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        TestSupport.idleUntil("the delete", viewer::isFinishing);
        assertFalse(images[0].exists());
        assertTrue(images[1].exists() && images[2].exists());
        assertEquals(2, grid(ImageFragment.instance).getAdapter().getItemCount());

        // leaving the viewer ends its slideshow
        ActivityController<ViewImageActivity> playing = Robolectric.buildActivity(ViewImageActivity.class,
                new Intent().putExtra("play", true)).setup();
        // A viewer started with play=true begins its slideshow at once. After it is paused,
        // stopped and destroyed, waiting past a step must leave its pager on page 0.
        ViewPager slides = playing.get().findViewById(R.id.viewPager);
        playing.pause().stop().destroy();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, slides.getCurrentItem());
    }

    @Test
    public void videoViewerPlaysTheTappedVideoAndDeletesIt() throws Exception {
        // The times make mini2.mp4 the newer file, so cell 1 holds the older one, mini1.mp4, which
        // is the one the player must be given.
        File older = savedFile("mini1.mp4", 1_000_000, new byte[]{1});
        File newer = savedFile("mini2.mp4", 2_000_000, new byte[]{2});
        Download_Activity downloads = TestSupport.openDownloads();
        cell(SavedVideosFragment.instance, 1).performClick();
        ViewVideoActivity player = Robolectric.buildActivity(ViewVideoActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().get();
        VideoView video = player.findViewById(R.id.videoView);
        // The video view gets the clicked file's path and is started right away.
        assertEquals(older.getPath(), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // A confirmed delete finishes the player without idling, removes only mini1.mp4, and
        // leaves one item in the video grid.
        player.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDelete).performClick();
        assertTrue(player.isFinishing());
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, grid(SavedVideosFragment.instance).getAdapter().getItemCount());
    }
}
