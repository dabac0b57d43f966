/*
 * Shows a full-screen splash layout for 7 seconds, then opens ActivityMain, restores the system
 * bars and finishes. When AppController reports that ads can be shown, it also calls showAppOpenAd
 * after starting the main activity.
 */
package insta.com.miniinstasave.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import insta.com.miniinstasave.ActivityMain;
import insta.com.miniinstasave.R;
import insta.com.miniinstasave.fragment.AppController;

public class Splash_Activity extends AppCompatActivity {

    /**
     * Splash duration in milliseconds, passed to postDelayed.
     */
    private final int splashDelayMs = 7000;
    View decorView;


    private void hideSystemUi() {
        // SYSTEM_UI_FLAG_IMMERSIVE keeps both bars hidden until the user swipes in from an edge.
        decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                       | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                       | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                       | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Set the content to
                                       // appear under the system bars so that the
                                       // content doesn't resize when the system
                                       // bars hide and show.
                                       | View.SYSTEM_UI_FLAG_FULLSCREEN // Hide the nav
                                       // bar and status bar
                                       | View.SYSTEM_UI_FLAG_IMMERSIVE );
    }

    private void showSystemUi() {
        // Keeps only the layout flags, so the bars reappear while the content stays laid out under
        // them.
        decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                       | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                       | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Fetched before setContentView; the hide and show calls both act on this view.
        decorView = getWindow().getDecorView();
        setContentView( R.layout.splash_screen );
        hideSystemUi();
        // A Handler made here posts to the main thread, so the Runnable can start activities and
        // change the UI.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {

                // Both branches open the same activity; the only difference is the app-open ad
                // call before finish.
                if (AppController.getInstance().canShowAds()) {
                    Intent intent = new Intent( Splash_Activity.this, ActivityMain.class );
                    startActivity( intent );
                    showSystemUi();

                    AppController.getInstance().showAppOpenAd();

                    finish();
                }

                else {
                    Intent intent = new Intent( Splash_Activity.this, ActivityMain.class );
                    startActivity( intent );
                    showSystemUi();
                    finish();
                }
            }
        }, splashDelayMs );
    }
}
