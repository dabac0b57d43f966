package insta.com.miniinstasave.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import insta.com.miniinstasave.helper.AppOpenManager;

import java.io.File;

/**
 * The application: holds the app-open ad manager, the interstitials, the request queue of the
 * lookups and the script that the in-app browser runs in its pages.
 */
public class AppController extends Application {

    private static AppController instance;

    /**
     * Screen width and height in pixels; the grid adapters size their cells from them.
     */
    public static int screenWidth, screenHeight;

    private AppOpenManager appOpenManager;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        appOpenManager = new AppOpenManager(this);
    }

    public static AppController getInstance() {
        return instance;
    }

    public boolean canShowAds() {
        return appOpenManager.isAdAvailable();
    }

    public void showAppOpenAd() {
        appOpenManager.showAdIfAvailable();
    }

    public void showInterstitial(final Activity activity) {
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialAd.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("AppController", loadAdError.toString());
                    }
                });
    }

    public void afterDownload(Activity activity) {
        showInterstitial(activity);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    /**
     * True when the app holds a persisted document permission; stored paths are then document URIs.
     */
    public static boolean isPermissionGranted(Context context) {
        return !context.getContentResolver().getPersistedUriPermissions().isEmpty();
    }

    /**
     * Scans the deleted file's path, so the gallery forgets it.
     */
    public static void removeFromGallery(Context context, File file, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }

    /**
     * The script that InstaActivity loads into the page every second and after each page. On a
     * story it hands the story's video or largest image to metaLoader.savestory, elsewhere it
     * hides the download button; on a post or reel it adds one Download link that saves the page's
     * og:video, else its og:image.
     */
    public String getPageScript() {
        return "javascript:(function(){"
                + "var p=location.pathname;"
                + "if(p.indexOf('/stories/')==0){"
                + "var u='',v=document.querySelector('video');"
                + "if(v){var s=v.querySelector('source');u=v.src||(s?s.src:'');}"
                + "if(!u){var b=0,im=document.getElementsByTagName('img');"
                + "for(var i=0;i<im.length;i++){var w=im[i].naturalWidth*im[i].naturalHeight;if(w>=b&&im[i].src){b=w;u=im[i].src;}}}"
                + "if(u){metaLoader.savestory(u);}else{metaLoader.btnvisible('');}"
                + "return;}"
                + "metaLoader.btnvisible('');"
                + "if((p.indexOf('/p/')==0||p.indexOf('/reel/')==0)&&!document.getElementById('miniDownload')){"
                + "var a=document.createElement('button');a.id='miniDownload';a.textContent='Download';"
                + "a.style.cssText='position:fixed;right:16px;bottom:16px;z-index:99999;padding:8px 16px;';"
                + "a.onclick=function(){"
                + "var m=document.querySelector('meta[property=\"og:video\"]')||document.querySelector('meta[property=\"og:image\"]');"
                + "if(m){metaLoader.saveMetaTag(m.content);}else{metaLoader.onNoMoreMetaTags('');}};"
                + "document.body.appendChild(a);}"
                + "})()";
    }
}
