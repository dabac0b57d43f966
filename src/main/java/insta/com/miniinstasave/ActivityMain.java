/*
 * Home screen whose onCreate inflates the layout and then binds three buttons, each through
 * opensOnClick, to an explicit Intent for one screen. No state is kept between clicks.
 */
package insta.com.miniinstasave;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import insta.com.miniinstasave.activity.Download_Activity;
import insta.com.miniinstasave.activity.InstaActivity;
import insta.com.miniinstasave.activity.UserProfile_Activity;

/**
 * Home screen: one button each to the in-app browser, the lookup and the downloads.
 */
public class ActivityMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the opensOnClick calls, which look the buttons up in this layout.
        setContentView(R.layout.activity_main);
        opensOnClick(R.id.btnBrowser, InstaActivity.class);
        opensOnClick(R.id.btnLookup, UserProfile_Activity.class);
        opensOnClick(R.id.btnDownloads, Download_Activity.class);
    }

    /**
     * Finds the button in the layout already set and attaches a listener that starts the given
     * activity class from this screen.
     */
    private void opensOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMain.this, screen));
            }
        });
    }
}
