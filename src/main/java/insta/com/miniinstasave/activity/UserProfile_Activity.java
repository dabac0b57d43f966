/*
 * Turns a typed username or a pasted post link into a list of media URLs, previews the first item
 * and downloads the whole list. A search click builds a JSON request URL and sends it through the
 * shared Volley queue held by AppController. loadProfilePicture or loadPostData then parses the
 * reply, fills mediaUrls and loads a preview into profileImage with Glide. The download button
 * hands mediaUrls to FileDownloadTask, which reports to onDownloadComplete; that asks for a Play
 * review and falls back to a rate dialog shown until one of its buttons is pressed. A native ad is
 * loaded shortly after creation, and an InMobi banner is loaded when that ad fails.
 */
package insta.com.miniinstasave.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import insta.com.miniinstasave.R;
import insta.com.miniinstasave.fragment.AppController;
import insta.com.miniinstasave.helper.FileDownloadTask;
import insta.com.miniinstasave.helper.DownloadCallback;
import insta.com.miniinstasave.helper.StorageHelper;
import insta.com.miniinstasave.c.FontSpan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfile_Activity extends AppCompatActivity implements DownloadCallback {

    EditText linkInput;
    /**
     * Shared loading indicator. It is shown before each lookup request and dismissed by the
     * response and error callbacks, and also in onPause.
     */
    ProgressDialog progressDialog;

    TextView messageText;
    ImageView profileImage, downloadButton, searchButton, playButton, sidecarButton;
    /**
     * Media URLs found by the last lookup, in the order they will be downloaded. Each search
     * clears it, and each response handler clears it again before adding, so URLs from an earlier
     * lookup are not mixed in.
     */
    List<String> mediaUrls = new ArrayList<>();
    LinearLayout imageContainer;
    int requestCount;

    /**
     * Main-looper handler, used only to delay the first ad load in scheduleAdLoad.
     */
    Handler handler;
    /**
     * The native ad now on screen, if any. It is kept so it can be destroyed when a newer ad
     * replaces it or when the activity is destroyed.
     */
    private NativeAd nativeAd;
    boolean isRated;
    SharedPreferences prefs;
    /**
     * Editor taken once in onCreate; showRateDialog returns early while this is still null.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * A new dialog is created each time showRateDialog runs, and its buttons dismiss it through
     * this field.
     */
    Dialog rateDialog;
    private ReviewManager reviewManager;

    /**
     * Binds the views and styles the title, message text and progress dialog. It then queues the
     * delayed ad load, creates the review manager, opens the preferences used by the rate dialog
     * and wires the download and search buttons. The play and sidecar buttons start hidden, and
     * only the preview callbacks show them.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.userpic_layout);
        SpannableString spannableString = new SpannableString("User Profile Picture");
        // The custom font span covers the whole title, from index 0 to its length.
        spannableString.setSpan(new FontSpan(this, "michella_garden.ttf"), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(spannableString);
        // Coloring the status bar needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // Any exception while setting up the up arrow is caught and ignored, so the rest of setup
        // still runs.
        try {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.story_back);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
        }
        linkInput = findViewById(R.id.txtlink);
        messageText = findViewById(R.id.txtmesg);
        profileImage = findViewById(R.id.imgpic);
        playButton = findViewById(R.id.btnplay);
        downloadButton = findViewById(R.id.btndownload);
        searchButton = findViewById(R.id.btnSearch);
        sidecarButton = findViewById(R.id.btnsidecar);
        imageContainer = findViewById(R.id.llimg);
        // Must exist before scheduleAdLoad, which posts through it.
        handler = new Handler(Looper.getMainLooper());
        scheduleAdLoad();
        this.progressDialog = new ProgressDialog(this);
        // The transparent background set first is then replaced by the rounded drawable resource.
        this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_background);
        this.messageText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/michella_garden.ttf"));
        this.playButton.setVisibility(View.GONE);
        this.sidecarButton.setVisibility(View.GONE);
        this.mediaUrls = new ArrayList<>();
        this.requestCount = 0;

        reviewManager = ReviewManagerFactory.create(this);

        // The isRated preference records that a rate-dialog button was pressed. showRateDialog
        // reads it from the preferences again instead of using the value copied here.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        isRated = prefs.getBoolean("isRated", false);
        prefsEditor = prefs.edit();

        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloads only after a lookup has produced at least one URL. With an empty list
                // the click has no effect.
                if (UserProfile_Activity.this.mediaUrls.size() > 0) {
                    UserProfile_Activity.this.startDownload(UserProfile_Activity.this.mediaUrls);
                }
            }
        });

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Input shorter than two characters shows the message text instead. With no
                // connection, the click does nothing visible.
                if (UserProfile_Activity.this.linkInput.getText().length() > 1) {
                    if (UserProfile_Activity.this.isNetworkAvailable()) {
                        UserProfile_Activity.this.progressDialog.setMessage("Loading data...");
                        UserProfile_Activity.this.mediaUrls.clear();
                        // Text containing the site prefix is treated as a post link; any other
                        // text is taken as a username.
                        if (UserProfile_Activity.this.linkInput.getText().toString().contains("https://www.instagram.com/")) {
                            UserProfile_Activity.this.messageText.setVisibility(View.GONE);
                            String[] split = UserProfile_Activity.this.linkInput.getText().toString().split("/");
                            String link = "";
                            for (int i = 0; i < split.length; i++) {
                                if (!split[i].contains("utm_source")) {
                                    if (split[i].contains("reel")) {
                                        split[i] = "p";
                                    }
                                    link = link + split[i] + "/";
                                }
                            }
                            String postUrl = link + "?__a=1";
                            // A dialog still showing from an earlier lookup is dismissed before it
                            // is shown again for this one.
                            if (UserProfile_Activity.this.progressDialog != null && UserProfile_Activity.this.progressDialog.isShowing()) {
                                UserProfile_Activity.this.progressDialog.dismiss();
                            }
                            UserProfile_Activity.this.progressDialog.show();
                            UserProfile_Activity.this.loadPostData(postUrl);
                            return;
                        }
                        UserProfile_Activity.this.mediaUrls.clear();
                        UserProfile_Activity.this.messageText.setVisibility(View.GONE);
                        String profileUrl = "https://www.instagram.com/" + UserProfile_Activity.this.linkInput.getText().toString() + "/?__a=1";
                        if (UserProfile_Activity.this.progressDialog != null && UserProfile_Activity.this.progressDialog.isShowing()) {
                            UserProfile_Activity.this.progressDialog.dismiss();
                        }
                        UserProfile_Activity.this.progressDialog.show();
                        UserProfile_Activity.this.loadProfilePicture(profileUrl);
                    }
                } else {
                    UserProfile_Activity.this.messageText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // offline.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Registers the asset views of the inflated layout, fills them from the ad and hides each
     * optional asset the ad lacks. A missing call to action or advertiser becomes INVISIBLE and
     * keeps its space, while a missing icon becomes GONE and frees its space.
     */
    private void populateNativeAd(NativeAd nativeAd, NativeAdView nativeAdView) {
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getCallToAction() == null) {
            nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            nativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            nativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) nativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            nativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // The ad is handed to the view only after every asset view is registered and filled, so
        // the view is bound with its final assets.
        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Requests one native ad using the ad unit id from resources. On success the ad replaces
     * whatever is in the placeholder. On failure the InMobi banner in the layout is loaded
     * instead.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.nativeadid));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // isDestroyed exists only from API 17, so older devices skip that check and rely
                // on isFinishing and isChangingConfigurations alone.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !UserProfile_Activity.this.isDestroyed())
                        && !UserProfile_Activity.this.isFinishing()
                        && !UserProfile_Activity.this.isChangingConfigurations()) {
                    // The previous ad is destroyed before the field is overwritten, so only one ad
                    // object is held at a time.
                    if (UserProfile_Activity.this.nativeAd != null) {
                        UserProfile_Activity.this.nativeAd.destroy();
                    }
                    UserProfile_Activity.this.nativeAd = nativeAd;
                    FrameLayout frameLayout = UserProfile_Activity.this.findViewById(R.id.fl_adplaceholder);
                    NativeAdView nativeAdView = (NativeAdView) UserProfile_Activity.this.getLayoutInflater().inflate(R.layout.native_banner, null);
                    UserProfile_Activity.this.populateNativeAd(nativeAd, nativeAdView);
                    // Clearing the placeholder first leaves it holding only the newest ad view.
                    frameLayout.removeAllViews();
                    frameLayout.addView(nativeAdView);
                    return;
                }
                // The activity is going away, so the ad is not shown
                nativeAd.destroy();
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The listener only makes the banner visible once its own load succeeds; a failed
                // banner load leaves its visibility unchanged.
                final InMobiBanner inMobiBanner = UserProfile_Activity.this.findViewById(R.id.banner);
                inMobiBanner.setListener(new BannerAdEventListener() {
                    @Override
                    public void onAdLoadSucceeded(InMobiBanner banner, AdMetaInfo adMetaInfo) {
                        inMobiBanner.setVisibility(View.VISIBLE);
                    }
                });
                inMobiBanner.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
                inMobiBanner.load();
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Posts loadNativeAd to the main looper 100 ms later, so the ad request runs after onCreate
     * has returned.
     */
    public void scheduleAdLoad() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserProfile_Activity.this.loadNativeAd();
            }
        }, 100);
    }

    /**
     * Shows the custom rate dialog unless the preference says it was already answered. The rate
     * and cancel buttons both store isRated as true, so once either is pressed the dialog is not
     * shown again.
     */
    private void showRateDialog() {
        if (prefsEditor == null || prefs.getBoolean("isRated", false))
            return;

        rateDialog = new Dialog(this, R.style.CustomDialogTheme);
        @SuppressLint("InflateParams") final View dialogView = this.getLayoutInflater().inflate(R.layout.rate_dioloug, null);
        this.rateDialog.setContentView(dialogView);
        dialogView.findViewById(R.id.rlRate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // The market scheme opens the store app. When no app handles it,
                    // ActivityNotFoundException is caught and the web page for the same package id
                    // is opened instead.
                    UserProfile_Activity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + UserProfile_Activity.this.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    UserProfile_Activity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + UserProfile_Activity.this.getPackageName())));
                }
                UserProfile_Activity.this.prefsEditor.putBoolean("isRated", true);
                // commit writes synchronously, so the flag is stored before the dialog closes.
                UserProfile_Activity.this.prefsEditor.commit();
                UserProfile_Activity.this.rateDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UserProfile_Activity.this.prefsEditor.putBoolean("isRated", true);
                UserProfile_Activity.this.prefsEditor.commit();
                UserProfile_Activity.this.rateDialog.dismiss();
            }
        });

        this.rateDialog.show();
    }

    private void startDownload(List<String> list) {
        // This activity is passed both as the context and as the DownloadCallback, so the task
        // reports back through onDownloadComplete. The URL list goes in through the constructor,
        // so the execute arguments are empty.
        new FileDownloadTask(this, list, "Downloading File", this).execute();
    }

    /**
     * Fetches the profile JSON and reads graphql.user.profile_pic_url_hd, which becomes the only
     * entry in mediaUrls and is loaded as the preview. A reply without that path throws inside the
     * try and shows the private-posts text. A network error shows the message text as it stands.
     */
    private void loadProfilePicture(String url) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes whether or not the JSON has
                // the expected shape.
                UserProfile_Activity.this.progressDialog.dismiss();
                UserProfile_Activity.this.mediaUrls.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("graphql").getJSONObject("user");
                    UserProfile_Activity.this.mediaUrls.add(jsonObject.get("profile_pic_url_hd").toString());
                    // The image is center-cropped and then given corners of radius 36. Each
                    // listener returns false, so Glide still sets the image or its error result
                    // into profileImage. On success the sidecar and play buttons are hidden, since
                    // a profile picture is a single still image.
                    Glide.with(UserProfile_Activity.this).load(jsonObject.get("profile_pic_url_hd").toString()).placeholder(R.drawable.img_placeholder).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(36)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            UserProfile_Activity.this.messageText.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            UserProfile_Activity.this.sidecarButton.setVisibility(View.GONE);
                            UserProfile_Activity.this.playButton.setVisibility(View.GONE);
                            UserProfile_Activity.this.imageContainer.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(UserProfile_Activity.this.profileImage);
                } catch (Exception e) {
                    // This text stays in messageText for later failures too, because the other
                    // paths only change its visibility.
                    UserProfile_Activity.this.messageText.setText("Private posts can not be downloaded..");
                    UserProfile_Activity.this.messageText.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UserProfile_Activity.this.messageText.setVisibility(View.VISIBLE);
                UserProfile_Activity.this.progressDialog.dismiss();
            }
        });
        // Sent through the application-wide queue held by AppController; the listeners above
        // receive the reply later.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches a post's JSON, reads graphql.shortcode_media and branches on its __typename.
     * GraphImage, GraphSidecar and GraphVideo each fill mediaUrls and choose a preview, while any
     * other type adds nothing and only dismisses the dialog. A missing key or too-short array
     * throws into the catch, which shows the message text. URLs added before the throw stay in
     * mediaUrls.
     */
    private void loadPostData(String url) {
        Log.d("appdebug", "getPostData: " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("appdebug", "onResponse: " + response);
                UserProfile_Activity.this.mediaUrls.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("graphql").getJSONObject("shortcode_media");
                    if (jsonObject.get("__typename").toString().equals("GraphImage")) {
                        // getJSONObject(2) takes the third display resource, so a post with fewer
                        // than three throws into the catch. With resources at indices 0, 1 and 2,
                        // the src at index 2 is both downloaded and previewed.
                        JSONObject imageResource = jsonObject.getJSONArray("display_resources").getJSONObject(2);
                        UserProfile_Activity.this.mediaUrls.add(imageResource.get("src").toString());
                        Glide.with(UserProfile_Activity.this).load(imageResource.get("src").toString()).placeholder(R.drawable.img_placeholder).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(36)).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                UserProfile_Activity.this.messageText.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                UserProfile_Activity.this.sidecarButton.setVisibility(View.GONE);
                                UserProfile_Activity.this.playButton.setVisibility(View.GONE);
                                UserProfile_Activity.this.imageContainer.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(UserProfile_Activity.this.profileImage);
                    } else if (jsonObject.get("__typename").toString().equals("GraphSidecar")) {
                        // Only the first child decides the preview and the buttons. An image child
                        // shows the sidecar button, a video child shows both sidecar and play, and
                        // a first child of any other type gets no preview.
                        JSONArray edges = jsonObject.getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                        if (edges.getJSONObject(0).getJSONObject("node").get("__typename").toString().equals("GraphImage")) {
                            JSONObject firstImage = edges.getJSONObject(0).getJSONObject("node").getJSONArray("display_resources").getJSONObject(2);
                            Glide.with(UserProfile_Activity.this).load(firstImage.get("src").toString()).placeholder(R.drawable.img_placeholder).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(36)).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    UserProfile_Activity.this.messageText.setVisibility(View.VISIBLE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    UserProfile_Activity.this.sidecarButton.setVisibility(View.VISIBLE);
                                    UserProfile_Activity.this.playButton.setVisibility(View.GONE);
                                    UserProfile_Activity.this.imageContainer.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            }).into(UserProfile_Activity.this.profileImage);
                        } else if (edges.getJSONObject(0).getJSONObject("node").get("__typename").toString().equals("GraphVideo")) {
                            JSONObject firstNode = edges.getJSONObject(0).getJSONObject("node");
                            // A video child's preview uses the node's own src field rather than a
                            // display resource; a node without src throws into the catch.
                            Glide.with(UserProfile_Activity.this).load(firstNode.get("src").toString()).placeholder(R.drawable.img_placeholder).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(36)).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    UserProfile_Activity.this.messageText.setVisibility(View.VISIBLE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    UserProfile_Activity.this.sidecarButton.setVisibility(View.VISIBLE);
                                    UserProfile_Activity.this.playButton.setVisibility(View.VISIBLE);
                                    UserProfile_Activity.this.imageContainer.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            }).into(UserProfile_Activity.this.profileImage);
                        }
                        // Every child is then collected in album order, images by their third
                        // display resource and videos by their src. For an album of image, video,
                        // image, mediaUrls ends with three URLs in that order. Children of other
                        // types are skipped.
                        for (int i = 0; i < edges.length(); i++) {
                            if (edges.getJSONObject(i).getJSONObject("node").get("__typename").toString().equals("GraphImage")) {
                                UserProfile_Activity.this.mediaUrls.add(edges.getJSONObject(i).getJSONObject("node").getJSONArray("display_resources").getJSONObject(2).get("src").toString());
                            } else if (edges.getJSONObject(i).getJSONObject("node").get("__typename").toString().equals("GraphVideo")) {
                                UserProfile_Activity.this.mediaUrls.add(edges.getJSONObject(i).getJSONObject("node").get("src").toString());
                            }
                        }
                    } else if (jsonObject.get("__typename").toString().equals("GraphVideo")) {
                        // For a single video, video_url is both the download URL and the value
                        // handed to Glide for the preview, and only the play button is shown.
                        UserProfile_Activity.this.mediaUrls.add(jsonObject.get("video_url").toString());
                        Glide.with(UserProfile_Activity.this).load(jsonObject.get("video_url").toString()).placeholder(R.drawable.img_placeholder).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(36)).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                UserProfile_Activity.this.messageText.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                UserProfile_Activity.this.sidecarButton.setVisibility(View.GONE);
                                UserProfile_Activity.this.imageContainer.setVisibility(View.VISIBLE);
                                UserProfile_Activity.this.playButton.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(UserProfile_Activity.this.profileImage);
                    }
                    // Dismissed once the Glide loads have started rather than when they finish;
                    // Glide reports back later through its listeners.
                    UserProfile_Activity.this.progressDialog.dismiss();
                } catch (Exception e) {
                    Log.d("appdebug", "onResponse: " + e.getMessage());
                    UserProfile_Activity.this.messageText.setVisibility(View.VISIBLE);
                    UserProfile_Activity.this.progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UserProfile_Activity.this.messageText.setVisibility(View.VISIBLE);
                UserProfile_Activity.this.progressDialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onDownloadComplete(boolean success, String[] paths) {
        // The download counts as successful only when the task reports success and supplies a
        // non-null path array. A review is requested after either outcome, and then the controller's
        // after-download handling runs.
        if (success && paths != null) {
            Toast.makeText(this, "File Download Successfully !", Toast.LENGTH_SHORT).show();
            StorageHelper.handleDownloadedFiles(this, paths);
        } else {
            Toast.makeText(this, "File Failed To Download !!", Toast.LENGTH_SHORT).show();
        }
        requestReview();
        afterDownload();
    }

    /**
     * Asks the Play review API for a review flow. If that request succeeds the in-app review is
     * launched; otherwise showRateDialog is the fallback, and it does nothing once isRated is set.
     */
    public void requestReview() {
        reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    reviewManager.launchReviewFlow(UserProfile_Activity.this, reviewInfo);
                } else {
                    showRateDialog();
                }
            }
        });
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up arrow goes back, the downloads item opens Download_Activity and the rate item opens
     * the store page. The super result is returned for every item.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != android.R.id.home) {
            if (itemId != R.id.action_dw) {
                if (itemId == R.id.action_rate) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                }
            } else {
                startActivity(new Intent(this, Download_Activity.class));
            }
        } else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        // The dialog is dismissed whenever the screen pauses; a reply arriving later calls dismiss
        // on it again.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // the native ad on show is released with the screen
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * The after-download step belongs to the AppController singleton, which receives this
     * activity.
     */
    public void afterDownload() {
        AppController.getInstance().afterDownload(this);
    }

}
