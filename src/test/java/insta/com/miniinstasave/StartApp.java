/*
 * Loads each activity class by the name in its intent, so the run follows the manifest and the
 * splash's own choice rather than fixed classes. The providers are set up first so the process
 * lifecycle matches a device. show() runs after setup(), once the decor view has a size, and it
 * returns the activity so the next step can read the intent it started.
 */
package insta.com.miniinstasave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does: the MAIN/LAUNCHER activity, then, after the splash's 7
 * seconds, the activity it starts. Writes a PNG of each screen under target/screens/.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as on a device, the manifest's providers are created before the first activity
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "insta.com.miniinstasave.lifecycle-process");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = show(Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get());
        // This is exactly seven seconds of looper clock. If the splash has started nothing by
        // then, next is null and the line after it throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(splash).getNextStartedActivity();
        show(Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap of its current size. A zero width or height
     * makes createBitmap throw, so it must run after layout. PNG ignores the quality value of 100,
     * and an earlier file for the same class name is overwritten.
     */
    private static Activity show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the class name and the path, so the output of a run shows which screen went to
        // which file.
        System.out.println(activity.getClass().getName() + " " + png.getPath());
        return activity;
    }
}
