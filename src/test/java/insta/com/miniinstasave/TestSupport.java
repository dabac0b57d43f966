package insta.com.miniinstasave;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import insta.com.miniinstasave.helper.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the job tests share: running the main looper while background work ends, saved files. */
final class TestSupport {

    /** Runs the main looper, with short sleeps for background threads, until the condition holds. */
    static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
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

    private TestSupport() {
    }
}
