/*
 * Loads an app-open ad and shows it whenever the app process comes to the foreground. The
 * constructor registers this object as activity lifecycle callbacks, to track the activity the ad
 * is shown on, and as a process lifecycle observer, so each ON_START calls showAdIfAvailable. A
 * loaded ad is reused for up to four hours. After it is dismissed or fails to show, the ad is
 * dropped, and only dismissal starts a new load. The static isShowingAd flag blocks a second show
 * while one is on screen.
 */
package insta.com.miniinstasave.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import insta.com.miniinstasave.fragment.AppController;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks
{
    /**
     * Static, so it is shared by every instance. It is true from onAdShowedFullScreenContent until
     * the ad is dismissed or fails to show.
     */
    public static boolean isShowingAd = false;
    /**
     * Null until a load succeeds, and set back to null once a shown ad ends.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final AppController appController;
    /**
     * The last started or resumed activity, used as the host for show. Any activity being
     * destroyed sets it to null.
     */
    private Activity currentActivity;
    /**
     * Time of the last successful load, in milliseconds since the epoch. The default 0 means no ad
     * has loaded yet.
     */
    private long loadTime = 0;

    public AppOpenManager(AppController appController)
    {
        this.appController = appController;
        appController.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest()
    {
        return new AdRequest.Builder().build();
    }

    // true while the ad was loaded less than the given number of hours ago
    private boolean wasLoadedWithinHours(long hours)
    {
        // 4 hours give 4 * 60 * 60 * 1000 = 14,400,000 ms.
        return (new Date().getTime() - loadTime) < (hours * 60 * 60 * 1000);
    }

    /**
     * Returns at once while a fresh ad is held. Otherwise it starts an asynchronous load; a
     * failure is only logged, so appOpenAd keeps its old value.
     */
    public void loadAd()
    {
        if (isAdAvailable())
            return;

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                Log.d("AppOpenManager",loadAdError.toString());
            }

            @Override
            public void onAdLoaded(AppOpenAd ad)
            {
                appOpenAd = ad;
                // This time starts the freshness window that wasLoadedWithinHours checks.
                loadTime = (new Date()).getTime();
                Log.d("AppOpenManager","Ad loaded");
            }
        };
        AdRequest request = createAdRequest();
        // Requests a portrait ad. The callback fills appOpenAd and loadTime when the load
        // succeeds.
        AppOpenAd.load(appController, "ca-app-pub-0000000000000000/0000000000", request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable()
    {
        // An ad counts as usable only if it is present and under four hours old. One loaded five
        // hours ago gives false, so showAdIfAvailable calls loadAd, which fetches a replacement.
        return appOpenAd != null && wasLoadedWithinHours(4);
    }

    public void showAdIfAvailable()
    {
        // If the ad cannot be shown, loadAd prepares one for the next start. loadAd returns
        // without fetching while a fresh ad is still held, for example while one is on screen.
        if (!isShowingAd && isAdAvailable())
        {
            Log.d("AppOpenManager","Will show ad.");
            FullScreenContentCallback fullScreenCallback =
                    new FullScreenContentCallback()
                    {
                        @Override
                        public void onAdDismissedFullScreenContent()
                        {

                            // The ad must be cleared before loadAd, or isAdAvailable would still
                            // be true and loadAd would return without fetching.
                            appOpenAd = null;
                            isShowingAd = false;

                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError)
                        {
                            // No reload here; the next showAdIfAvailable call starts one.
                            appOpenAd = null;
                            isShowingAd = false;
                        }

                        @Override
                        public void onAdShowedFullScreenContent()
                        {
                            isShowingAd = true;
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenCallback);
            // Shown on the last started or resumed activity.
            appOpenAd.show(currentActivity);
        }
        else
        {
            Log.d("AppOpenManager","Can not show ad.");
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    { }

    @Override
    public void onActivityStarted(Activity activity)
    {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity)
    { }

    @Override
    public void onActivityPaused(Activity activity)
    { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    { }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        // Clears the reference for any destroyed activity, even one that is not the current
        // activity.
        currentActivity = null;
    }

    /**
     * Runs on the process ON_START event, so the ad is offered each time the app returns to the
     * foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart()
    {
        showAdIfAvailable();
    }
}
