package insta.com.miniinstasave.helper;

/**
 * Reports whether a download succeeded, along with the paths of the saved files.
 */
public interface DownloadCallback {
    void onDownloadComplete(boolean success, String[] filePaths);
}
