/*
 * Downloads a list of URLs one after another on a background thread into the media folder, while a
 * horizontal progress dialog counts the finished files. All files of one run share a single
 * millisecond stamp, and an index suffix is added only when there is more than one URL. The first
 * IOException deletes that file and ends the run with null; files saved earlier in the run remain
 * on disk. The callback then receives the success flag and the paths on the main thread.
 */
package insta.com.miniinstasave.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Saves each URL into the media folder as mini&lt;time stamp&gt;[_&lt;index&gt;]&lt;extension&gt; behind a
 * progress dialog, then reports the saved paths, or null when one failed, to the callback.
 */
public class FileDownloadTask extends AsyncTask<String, Integer, String[]> {

    private final Context context;
    private final List<String> urls;
    private final String title;
    private final DownloadCallback callback;
    private ProgressDialog progressDialog;

    public FileDownloadTask(Context context, List<String> urls, String title, DownloadCallback callback) {
        this.context = context;
        this.urls = urls;
        this.title = title;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(urls.size());
        progressDialog.show();
    }

    @Override
    protected String[] doInBackground(String... unused) {
        File directory = new File(StorageHelper.getMediaDirectory());
        // The result of mkdirs is not checked. If the folder cannot be made, opening the output
        // stream throws an IOException.
        directory.mkdirs();
        String stamp = String.valueOf(System.currentTimeMillis());
        String[] savedPaths = new String[urls.size()];
        for (int i = 0; i < urls.size(); i++) {
            File file = null;
            try {
                URL url = new URL(urls.get(i));
                // With stamp 123 and two URLs ending in .jpg and .mp4, the names are mini123_0.jpg
                // and mini123_1.mp4; with a single URL the name is mini123.mp4.
                file = new File(directory, "mini" + stamp + (urls.size() > 1 ? "_" + i : "") + extension(url.getPath()));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // try-with-resources closes both streams before the finally block disconnects.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                if (file != null) file.delete();
                return null;
            }
            savedPaths[i] = file.getPath();
            // Progress counts finished files, from 1 up to urls.size(), matching the max set in
            // onPreExecute.
            publishProgress(i + 1);
        }
        return savedPaths;
    }

    /**
     * The extension of the URL's last path segment, ".jpg" where it has none.
     */
    private static String extension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot counts only when it comes after the last slash. So /v/clip.mp4 gives .mp4, while
        // /a.b/c and /post give .jpg.
        return dot > path.lastIndexOf('/') ? path.substring(dot) : ".jpg";
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String[] savedPaths) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        callback.onDownloadComplete(savedPaths != null, savedPaths);
    }
}
