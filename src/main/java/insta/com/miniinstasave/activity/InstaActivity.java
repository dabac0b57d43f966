/*
 * Hosts Instagram's website in a WebView and lets the page drive downloads through a JavaScript
 * bridge registered as metaLoader. After each page finishes, and once a second on a Timer, the
 * string from AppController.getPageScript() is loaded into the WebView. The page then calls
 * savestory to store a URL and show the download button, btnvisible to hide it, or saveMetaTag to
 * download at once. Every download goes through FileDownloadTask, and onDownloadComplete shows a
 * toast, hands the files to StorageHelper and counts toward an interstitial ad. At the root page,
 * back presses first ask for a review or rating, and only leave once canExit is set.
 */
package insta.com.miniinstasave.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import insta.com.miniinstasave.R;
import insta.com.miniinstasave.fragment.AppController;
import insta.com.miniinstasave.helper.DownloadCallback;
import insta.com.miniinstasave.helper.FileDownloadTask;
import insta.com.miniinstasave.helper.StorageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class InstaActivity extends AppCompatActivity implements DownloadCallback {



    SharedPreferences prefs;
    private WebView webView = null;
    ProgressDialog loadingDialog;
    ImageButton downloadButton;
    String storyUrl;
    int interstitialCounter;
    Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insta_layout);
        // Asks for hardware acceleration on the whole window; the WebView layer type is then
        // chosen per API level below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        webView = findViewById(R.id.webview);


        webView.loadUrl("https://www.instagram.com");
        downloadButton = findViewById(R.id.btndownload);

        loadingDialog = new ProgressDialog(InstaActivity.this);
        loadingDialog.setMessage("Loading, Please wait...");
        loadingDialog.setCancelable(true);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);


        interstitialCounter = 0;

        // On API 19 and above the WebView gets a hardware layer; older versions fall back to a
        // software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Both settings are needed for Instagram's site and for the injected script, which reaches
        // the app only through JavaScript.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);



        webView.setWebViewClient(new InstaWebViewClient());

        timer = new Timer();
        // First run after 1000 ms, then every 1000 ms until onDestroy cancels the timer.
        timer.scheduleAtFixedRate(refreshTask, 1000, 1000);

        // Set on click listeners for buttons
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In the shown code only savestory makes this button visible, and savestory is
                // also what sets storyUrl.
                downloadFile(storyUrl);
            }
        });



        // The page's script reaches MetaTagBridge under the global name metaLoader, for example
        // metaLoader.savestory(url).
        webView.addJavascriptInterface(new MetaTagBridge(), "metaLoader");

        // Starts false so that the first back press on the root page asks for a review instead of
        // leaving.
        canExit = false;
        reviewManager = ReviewManagerFactory.create(InstaActivity.this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        rated = prefs.getBoolean("isRated", false);
        // Kept for showRateDialog, which writes isRated through it.
        prefsEditor = prefs.edit();


    }

    /**
     * Keeps navigation to Instagram and Facebook hosts inside the WebView, and toggles the loading
     * spinner around each page load.
     */
    public class InstaWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Only Instagram's pages, and the Facebook login it offers, get the metaLoader bridge;
            // a link to any other site opens outside the app.
            String host = Uri.parse(url).getHost();
            if (host != null && host.matches("(.+\\.)?(instagram|facebook)\\.com")) {
                view.loadUrl(url);
            } else {
                try {
                    // If no installed app can open the link, the exception is swallowed and the
                    // tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                }
            }
            // Returning true stops the WebView from loading the URL itself; the only in-app load
            // is the explicit one above.
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String str) {

            loadingDialog.dismiss();
            // The script is injected again on every finished page, so each navigation gets it, not
            // just the first.
            InstaActivity.this.webView.loadUrl(AppController.getInstance().getPageScript());

            super.onPageFinished(webView, str);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

        }

        @Override
        public void onPageStarted(WebView webView, String str, Bitmap bitmap) {

            // The dialog is cancelable, so the user can close the spinner before the page
            // finishes.
            loadingDialog.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }
    }

    // Reloads the script URL from AppController into the page every second
    TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // WebView calls must run on the UI thread, while TimerTask runs on the Timer's
                    // own thread.
                    webView.loadUrl(AppController.getInstance().getPageScript());
                }
            });
        }
    };

    /**
     * Methods are called by page JavaScript on a WebView background thread, so any view change is
     * posted with runOnUiThread.
     */
    public class MetaTagBridge {


        @JavascriptInterface
        public void onNoMoreMetaTags(String stringed_object) {
        }

        @JavascriptInterface
        public void savestory(String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadButton.setVisibility(View.VISIBLE);
                }
            });
            storyUrl = url;
        }

        @JavascriptInterface
        public void btnvisible(String stringed_object) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {downloadButton.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void saveMetaTag(String url) {
            // Downloads straight away, without going through the button or storyUrl.
            downloadFile(url);

        }
    }

    public void downloadFile(String url) {

        // Wraps the one URL in a mutable ArrayList, the list type FileDownloadTask takes.
        ArrayList<String> downloadList = new ArrayList<>((Collections.singletonList(url)));
        new FileDownloadTask(InstaActivity.this, downloadList, "Downloading File", InstaActivity.this).execute();
    }



    @Override

    protected void onDestroy() {
        // Clears the cache and history before destroying the WebView; the timer is stopped
        // afterwards.
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
        refreshTask.cancel();
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses and resumes the WebView along with the activity; the null check covers calls made
        // before onCreate assigns it.
        if (webView != null) webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webView != null) webView.onResume();
        super.onResume();
    }


    /**
     * Sets canExit without any dialog if there is no editor or isRated is already stored;
     * otherwise it shows the custom rate dialog.
     */
    private void showRateDialog() {

        if (prefsEditor == null) {
            canExit = true;
            return;
        }

        if (prefs.getBoolean("isRated", false)) {

            canExit = true;

            return;
        }
        rateDialog = new Dialog(InstaActivity.this, R.style.CustomDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.rate_dioloug, null);
        rateDialog.setContentView(view);
        view.findViewById(R.id.rlRate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {
                    // Tries the Play Store app first, and on ActivityNotFoundException opens the
                    // store's web page instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }

                // Both buttons store isRated, so the dialog is shown at most until one of them is
                // pressed.
                prefsEditor.putBoolean("isRated", true);
                prefsEditor.commit();
                canExit = true;
                rateDialog.dismiss();
            }


        });
        view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                prefsEditor.putBoolean("isRated", true);
                prefsEditor.commit();
                canExit = true;
                rateDialog.dismiss();
                // Cancel leaves at once, while Rate keeps the activity and lets the next back
                // press leave.
                finish();

            }
        });
        rateDialog.show();

    }

    /**
     * Requests Play in-app review info asynchronously; the result is handled in the listener.
     */
    public void requestReview() {
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {

            @Override
            public void onComplete(Task<ReviewInfo> task) {

                if (task.isSuccessful()) {

                    ReviewInfo reviewInfo = task.getResult();

                    reviewManager.launchReviewFlow(InstaActivity.this, reviewInfo);
                    // The next back press finishes, whether or not the review sheet was shown.
                    canExit = true;

                } else {
                    showRateDialog();
                    // a user who rated already leaves at once
                    if (canExit)
                        finish();
                }
            }
        });
    }

    @Override
    public void onDownloadComplete(boolean success, String[] filePaths) {
        // A download counts as successful only if the task reports success and returns a non-null
        // path array.
        if (success && filePaths != null) {

            Toast.makeText(InstaActivity.this, "File Download Successfully !", Toast.LENGTH_SHORT).show();
            StorageHelper.handleDownloadedFiles(InstaActivity.this, filePaths);


        } else {

            Toast.makeText(InstaActivity.this, "File Failed To Download !!", Toast.LENGTH_SHORT).show();
        }

        // Runs after failed downloads as well, so every completion advances the ad counter.
        showAdIfDue();
    }

    public void showAdIfDue() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The counter starts at 0, so completions 1 and 2 raise it to 1 and 2 and
                // completion 3 shows an ad and resets it to 1. After that an ad follows every
                // second completion: 5, 7 and so on.
                if (interstitialCounter == 2) {
                    AppController.getInstance().showInterstitial(InstaActivity.this);
                    interstitialCounter = 1;
                } else {
                    interstitialCounter++;
                }
            }
        });
    }


    @Override
    public void onBackPressed() {

        // WebView history comes first, so back steps through Instagram pages before any review or
        // exit logic runs.
        if (webView.canGoBack())
            webView.goBack();

        // the review or rating asked for by the last press lets the next one leave
        else if (canExit)
            finish();
        else
            requestReview();
    }
    private ReviewManager reviewManager;
    boolean canExit, rated;
    Dialog rateDialog;
    SharedPreferences.Editor prefsEditor;

}
