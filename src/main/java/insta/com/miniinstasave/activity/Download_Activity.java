package insta.com.miniinstasave.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import insta.com.miniinstasave.R;
import insta.com.miniinstasave.b.TabPagerAdapter;

/**
 * The downloads screen: the Images and Videos tabs.
 */
public class Download_Activity extends AppCompatActivity {

    /**
     * Set in onCreate; the tabs show their dialogs over it.
     */
    public static Download_Activity activeInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeInstance = this;
        setContentView(R.layout.download_layout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), new CharSequence[]{"Images", "Videos"}, 2, false));
    }
}
