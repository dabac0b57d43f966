package insta.com.miniinstasave.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import insta.com.miniinstasave.R;

import java.io.File;

/**
 * Where saved media lives, and what is done with it after saving.
 */
public class StorageHelper {

    /**
     * The app's folder under the public Pictures directory.
     */
    public static String getMediaDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MiniInstaSave").getPath();
    }

    /**
     * Makes the newly saved files known to the gallery.
     */
    public static void handleDownloadedFiles(Context context, String[] paths) {
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    public static void prepareThumb(ImageView thumb) {
        thumb.startAnimation(AnimationUtils.loadAnimation(thumb.getContext(), R.anim.fade_in));
    }

    public static RequestOptions thumbOptions() {
        return new RequestOptions().placeholder(R.drawable.img_placeholder);
    }
}
