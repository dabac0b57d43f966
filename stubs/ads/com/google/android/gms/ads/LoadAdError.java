// Stand-in for Google Mobile Ads' LoadAdError (the SDK is not had here). There is no ad network,
// so every load ends in noFill(), reported on the main thread as the SDK reports its callbacks.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {

    /** The SDK's code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** Posts the failure to the main thread; the callback runs there with the no-fill error. */
    public static void postNoFill(final Failure failure) {
        new Handler(Looper.getMainLooper()).post(() ->
                failure.onFailed(new LoadAdError(ERROR_CODE_NO_FILL, "no ad network here, no ad could be had")));
    }

    public interface Failure {
        void onFailed(LoadAdError error);
    }
}
