// Stand-in for InMobi's InMobiBanner (the SDK is not had here): an empty view; there is no ad
// network, so load() gives no ad, the listener is never told of one and the banner stays hidden.
package com.inmobi.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner extends FrameLayout {

    public enum AnimationType { ROTATE_HORIZONTAL_AXIS }

    private BannerAdEventListener listener;
    private AnimationType animationType;

    public InMobiBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    public void load() {
        Log.d("InMobiBanner", "no ad network here, no banner for " + listener + " (" + animationType + ")");
    }
}
