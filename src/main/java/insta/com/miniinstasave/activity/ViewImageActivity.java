/*
 * Shows the images of the list shared with ImageFragment in a full-screen pager, opening at the
 * index passed in the intent. Each page selection updates currentPosition and the toolbar title,
 * and that index is what share, delete and the slideshow act on. A java.util.Timer drives the
 * slideshow by posting page changes back to the UI thread, while the play and pause buttons swap
 * visibility to show whether it is running. Deleting asks for confirmation, removes the file on a
 * background AsyncTask, drops the entry from the grid fragment and closes the viewer.
 */
package insta.com.miniinstasave.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import insta.com.miniinstasave.R;
import insta.com.miniinstasave.fragment.AppController;
import insta.com.miniinstasave.fragment.ImageFragment;
import insta.com.miniinstasave.helper.PagerImageView;
import insta.com.miniinstasave.c.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ViewImageActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Set in onCreate to the latest created viewer; toggleBottomBar and the pager adapter's Glide
     * calls use it as their context.
     */
    public static ViewImageActivity activeInstance;
    Toolbar toolbar;
    /**
     * Milliseconds for both the first slideshow step and every step after it; onCreate sets it to
     * 1000.
     */
    int slideshowDelay;
    TimerTask slideshowTask;
    /**
     * Replaced with a new Timer each time a slideshow starts, so it always points at the timer
     * that owns slideshowTask.
     */
    Timer slideshowTimer = new Timer();
    boolean randomOrder;
    int imageCount;
    Random random;
    int currentPosition;
    ViewPager viewPager;
    /**
     * The same list object as ImageFragment.mediaItems, so removals made there or here are seen by
     * both the grid and this pager.
     */
    ArrayList<MediaItem> imageList = ImageFragment.mediaItems;
    RelativeLayout bottomBar;
    ImagePagerAdapter pagerAdapter;
    int screenWidth, screenHeight;
    /**
     * Page selections counted since the last showInterstitial call; see onPageSelected for the
     * cycle.
     */
    int pageChangeCount;
    FrameLayout slideshowButton, pauseButton;
    /**
     * Fades neighbouring pages while swiping, for example position 0 gives alpha 1.0, position 0.5
     * gives 0.3 + 0.7 * 0.5 = 0.65, and pages more than one width away are hidden.
     */
    ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
        private float minAlpha = 0.3f;

        @Override
        public void transformPage(View view, float position) {
            if (position < -1 || position > 1)
                view.setAlpha(0f);
            else
                view.setAlpha(minAlpha + (1 - minAlpha) * (1 - Math.abs(position)));
        }
    };

    private boolean deletePending;

    /**
     * Fades the toolbar and bottom bar out together when the bar is visible, and back in
     * otherwise, so each call flips the pair's state.
     */
    public void toggleBottomBar() {
        final Animation fadeOut = AnimationUtils.
                loadAnimation(activeInstance, android.R.anim.fade_out);
        final Animation fadeIn = AnimationUtils.
                loadAnimation(activeInstance, android.R.anim.fade_in);
        // fillAfter keeps the final alpha after the animation ends; without it both views would
        // snap back to fully opaque.
        fadeOut.setFillAfter(true);
        fadeIn.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The visibility change happens only when the fade ends, and the next toggle reads
                // this visibility to decide its direction. The toolbar shares the animation but
                // keeps its visibility, staying hidden only through the filled alpha.
                bottomBar.setVisibility(View.GONE);
            }
        });
        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        });

        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.startAnimation(fadeOut);
            toolbar.startAnimation(fadeOut);
        } else {
            bottomBar.startAnimation(fadeIn);
            toolbar.startAnimation(fadeIn);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removes the current entry from the grid and closes the viewer only if the result carries
        // this request code, reports RESULT_OK and deletePending is set.
        if (requestCode == 215 && resultCode == Activity.RESULT_OK) {
            if (deletePending) {
                ImageFragment.instance.removeAt(currentPosition);

                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlDelete:

                // A visible pause button means a slideshow is running, so it is stopped first so
                // the page cannot change under the confirmation dialog.
                if (pauseButton.getVisibility() == View.VISIBLE) {
                    slideshowTask.cancel();
                    slideshowTimer.cancel();
                    slideshowButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }

                final Dialog dialog = new Dialog(ViewImageActivity.this, R.style.CustomDialogTheme);
                final View dialogView = getLayoutInflater().inflate(R.layout.confirm_delete, null);
                final TextView textView = dialogView.findViewById(R.id.textView1);
                final TextView messageView = dialogView.findViewById(R.id.tv_dialogText);
                dialog.setContentView(dialogView);
                dialogView.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the path at confirmation time, which is still the page shown when
                        // the dialog opened because the slideshow was stopped above.
                        new DeleteImageTask(imageList.get(currentPosition).path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        dialog.dismiss();

                    }
                });

                dialogView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                dialog.show();


                break;

            case R.id.btn_slideshow:

                if (bottomBar.getVisibility() == View.VISIBLE) {
                    toggleBottomBar();
                }

                // Hides the bars first, then fades the pager in so the slideshow starts on a
                // full-screen image.
                viewPager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));

                // A cancelled java.util.Timer cannot be scheduled again, so each start cancels the
                // old timer and creates a new timer and task.
                slideshowTimer.cancel();
                slideshowTimer = new Timer();

                slideshowTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask.run executes on the Timer's own thread, so the pager and
                        // button changes are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {

                                // At the last index the slideshow ends by itself: both task and
                                // timer are cancelled, the bars come back and the play button
                                // replaces pause.
                                if (currentPosition >= imageCount - 1) {
                                    slideshowTask.cancel();
                                    slideshowTimer.cancel();

                                    if (bottomBar.getVisibility() != View.VISIBLE) {
                                        toggleBottomBar();
                                    }

                                    slideshowButton.setVisibility(View.VISIBLE);
                                    pauseButton.setVisibility(View.GONE);
                                } else {
                                    if (!randomOrder) {
                                        viewPager.setCurrentItem(currentPosition + 1, true);
                                    } else if (imageCount > 2) {
                                        // nextInt(imageCount - 1) yields 0 to imageCount - 2, so
                                        // with 5 images it picks 0 to 3 and never the last page.
                                        // With two images or fewer this branch does nothing, and
                                        // each tick leaves the page unchanged.
                                        viewPager.setCurrentItem(random.nextInt(imageCount - 1), true);
                                    }
                                }
                            }
                        });
                    }
                };

                // With slideshowDelay at 1000 the first advance comes one second after starting,
                // then one every second.
                slideshowTimer.scheduleAtFixedRate(slideshowTask, slideshowDelay, slideshowDelay);

                slideshowButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);

                break;

            case R.id.btn_pause:

                slideshowTask.cancel();
                slideshowTimer.cancel();
                slideshowButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);

                break;

            default:
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the viewer is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.imageviewer_layout);

        // Excludes the action bar container and the system bar backgrounds from the fade, so only
        // the content fades during enter and exit transitions.
        Fade fade = new Fade();
        View decor = getWindow().getDecorView();
        fade.excludeTarget(decor.findViewById(R.id.action_bar_container), true);
        fade.excludeTarget(android.R.id.statusBarBackground, true);
        fade.excludeTarget(android.R.id.navigationBarBackground, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(fade);
            getWindow().setExitTransition(fade);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        activeInstance = this;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        try {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.story_back);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
        }

        random = new Random();
        slideshowDelay = 1000;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Stored for the adapter, which sizes every decoded image to the screen width and the
        // screen height less 100 pixels.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        findViewById(R.id.rlDelete).setOnClickListener(this);

        slideshowButton = findViewById(R.id.btn_slideshow);
        slideshowButton.setOnClickListener(this);

        pauseButton = findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(this);

        // Captured once here, so the slideshow's end check and random range use the size the list
        // had when the viewer opened.
        imageCount = imageList.size();

        viewPager = findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setPageTransformer(true, pageTransformer);
        pagerAdapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Falls back to index 0 when the intent has no "position" extra.
        currentPosition = getIntent().getIntExtra("position", 0);

        viewPager.setCurrentItem(currentPosition);

        bottomBar = findViewById(R.id.rlBottom);

        try {
            String name;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                name = new File(Uri.parse(imageList.get(currentPosition).path).getPath()).getName();
            } else {
                name = new File(imageList.get(currentPosition).path).getName();
            }

            // Only the first title is shortened: a 20-character name becomes its first 15
            // characters plus "..". Titles set in onPageSelected are not shortened.
            if (name.length() > 15) {
                name = name.substring(0, 15) + "..";
            }
            getSupportActionBar().setTitle(name);
        } catch (Exception e) {
            getSupportActionBar().setTitle("");
        }

        // A true "play" extra starts the slideshow at once by calling the same click handler the
        // play button uses.
        if (getIntent().getBooleanExtra("play", false)) {

            onClick(slideshowButton);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_picture_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // a running slideshow stops with the viewer
        slideshowTimer.cancel();
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_share:

                Uri imageUri ;
                // On API 21 and above with permission granted, the stored path is parsed as a
                // content Uri; otherwise it is treated as a file path and exposed through
                // FileProvider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppController.isPermissionGranted(getApplicationContext())) {
                    imageUri= DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(imageList.get(currentPosition).path)).getUri();
                } else {
                    // The authority is the package name plus ".provider", which has to match a
                    // provider declared for the app for getUriForFile to succeed.
                    String authority = getPackageName() + ".provider";
                    imageUri = FileProvider.getUriForFile(getApplicationContext(), authority, new File(imageList.get(currentPosition).path));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));

                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one zoomable image view per page from imageList; the view itself serves as the page
     * key.
     */
    private class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        public ImagePagerAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            String imageUri = imageList.get(position).path;
            final ImageView imageView = new PagerImageView(ViewImageActivity.this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setTransitionName("fade");
            }

            // Paths ending in ".gif" load as animated GIFs and all others as still images, with
            // Glide's disk and memory caches both bypassed, so every page is decoded again each
            // time it is created.
            if (imageUri.endsWith(".gif")) {
                com.bumptech.glide.Glide.with(activeInstance)
                        .asGif()
                        .load(imageUri)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .override(screenWidth, screenHeight - 100)
                        .fitCenter()
                        .into(imageView);

            } else {
                com.bumptech.glide.Glide.with(activeInstance)
                        .load(imageUri)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .override(screenWidth, screenHeight - 100)
                        .fitCenter()
                        .into(imageView);
            }
            ((ViewPager) container).addView(imageView);

            // Returning the view lets isViewFromObject match it by equality.
            return imageView;


        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no state of its own across a save and
            // restore.
            return null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int i) {

        // pageChangeCount starts at 0 and climbs to 5 over the first five selections, so
        // showInterstitial first runs on the sixth. Resetting to 1 then makes it run again on
        // every fifth selection after that.
        if (pageChangeCount == 5) {
            AppController.getInstance().showInterstitial(this);
            pageChangeCount = 1;
        } else {
            pageChangeCount++;
        }

        // Updated before the title so share, delete and the slideshow all act on the page now
        // showing.
        currentPosition = i;
        try {
            String name;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                name = new File(Uri.parse(imageList.get(i).path).getPath()).getName();
            } else {
                // currentPosition equals i here, since it was assigned just above.
                name = new File(imageList.get(currentPosition).path).getName();
            }

            getSupportActionBar().setTitle(name);
        } catch (Exception e) {
            getSupportActionBar().setTitle("");
        }
    }


    /**
     * Deletes one image off the UI thread, showing a non-cancellable progress dialog until it is
     * done, then closes the viewer.
     */
    public class DeleteImageTask extends AsyncTask<Void, Void, Void> {

        String imagePath;
        ProgressDialog progressDialog;
        boolean deleted;

        public DeleteImageTask(String imagePath) {
            this.imagePath = imagePath;
        }


        @Override
        protected Void doInBackground(Void... params) {

            // Uses the document API when permission has been granted on API 21+. Otherwise the
            // file is deleted directly.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && AppController.isPermissionGranted(getApplicationContext())) {
                // On API 21 and above with permission granted, the path is treated as a document
                // Uri; otherwise it is deleted as a plain file.
                deleted = DocumentFile.fromSingleUri(getApplicationContext(),Uri.parse(imagePath)).delete();
            }else {

                File file = new File(imagePath);
                deleted = file.delete();
            }

            // Runs whether or not the delete succeeded, with the same path wrapped as a File.
            AppController.removeFromGallery(getApplicationContext(), new File(imagePath), "image/*");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                // Guarded because the dialog may already be gone; any error while dismissing it is
                // ignored.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // an image whose file could not be deleted stays in the grid
            if (deleted)
                ImageFragment.instance.removeAt(currentPosition);

            imageList.remove(imagePath);
            // The viewer closes after every delete attempt, successful or not.
            finish();

            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            // Created in onPreExecute on the UI thread, before doInBackground starts, and
            // dismissed in onPostExecute.
            progressDialog = new ProgressDialog(ViewImageActivity.this);
            progressDialog.setMessage("deleting..");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

            super.onPreExecute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onStop() {


        super.onStop();


    }


}
