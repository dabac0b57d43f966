package insta.com.miniinstasave;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import insta.com.miniinstasave.activity.Download_Activity;
import insta.com.miniinstasave.fragment.ImageFragment;
import insta.com.miniinstasave.fragment.SavedVideosFragment;
import insta.com.miniinstasave.helper.StorageHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What the tests share: running the main looper while background work ends, saved files. */
final class TestSupport {

    /**
     * Runs the main looper (10 ms of its clock a step, for layout and animation frames), with
     * short sleeps for background threads, until the condition holds.
     */
    static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            Thread.sleep(30);
        }
        fail("never happened: " + what);
    }

    /** A file of the media folder, as a download leaves it, modified at that time (ms). */
    static File savedFile(String name, long modified, byte[] content) throws IOException {
        File file = new File(StorageHelper.getMediaDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        file.setLastModified(modified);
        return file;
    }

    /** A plain PNG image of that size. */
    static byte[] png(int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The downloads screen, once the grid of each tab is filled. */
    static Download_Activity openDownloads() throws Exception {
        // as on a device, the public Pictures folder lies in external storage (the FileProvider's
        // root), which Robolectric moves for each test: the provider forgets the root it cached
        ShadowEnvironment.setExternalStorageDirectory(
                new File(StorageHelper.getMediaDirectory()).getParentFile().getParentFile().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Download_Activity activity = Robolectric.buildActivity(Download_Activity.class).setup().get();
        idleUntil("both grids", () -> grid(ImageFragment.instance).getAdapter() != null
                && grid(SavedVideosFragment.instance).getAdapter() != null);
        return activity;
    }

    static RecyclerView grid(Fragment tab) {
        return tab.getView().findViewById(R.id.recycler_view);
    }

    /** The n-th cell of the tab's grid, laid out. */
    static View cell(Fragment tab, int n) throws InterruptedException {
        idleUntil("cell " + n, () -> grid(tab).getChildCount() > n);
        return grid(tab).getChildAt(n);
    }

    private TestSupport() {
    }
}
