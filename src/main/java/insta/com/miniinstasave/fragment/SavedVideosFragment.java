/*
 * Lists the saved videos from the media directory in a three-column grid, newest first, and lets
 * the user open, share, multi-select and delete them from the options menu. onCreateView loads a
 * banner ad, then scans the directory on a pool thread and fills the videos list. When the scan
 * finishes, the UI thread builds the adapter and registers this fragment for its clicks. The
 * videos list, editMode and the saved menu are shared by the scan, the delete task, the menu
 * handlers and the Back key listener. The menu handlers need onCreateOptionsMenu to have stored
 * the menu and the scan to have created the adapter.
 */
package insta.com.miniinstasave.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import insta.com.miniinstasave.R;
import insta.com.miniinstasave.activity.Download_Activity;
import insta.com.miniinstasave.activity.ViewVideoActivity;
import insta.com.miniinstasave.b.VideoAdapter;
import insta.com.miniinstasave.c.ConfirmDialog;
import insta.com.miniinstasave.c.MediaItem;
import insta.com.miniinstasave.c.SpacingDecoration;
import insta.com.miniinstasave.helper.StorageHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements the adapter's click callback. The scan's onPostExecute registers this fragment with
 * the adapter, so taps on grid cells reach onItemClick.
 */
public class SavedVideosFragment extends Fragment implements VideoAdapter.OnVideoClickListener {


    /**
     * Holds the most recently created fragment; it is set in onCreate and never cleared here.
     */
    public static SavedVideosFragment instance;

    /**
     * This is the application context, not the activity, set in onCreate. It is used for the
     * delete toast and for the gallery removal call in DeleteVideosTask.
     */
    Context context;

    // ads
    private AdView adView;

    int position = 0;

    /**
     * Stays null until the directory scan's onPostExecute creates it. refreshSelected checks for
     * that case.
     */
    private VideoAdapter adapter;
    /**
     * True while grid items are selectable. It decides which menu group onCreateOptionsMenu shows,
     * and it makes Back leave selection instead of the screen.
     */
    private boolean editMode;
    private boolean isDeleteMode;
    /**
     * The menu saved by onCreateOptionsMenu. Every handler switches between the defaultMenu and
     * editedMenu groups through it.
     */
    Menu menu;
    /**
     * Newest-first list of saved videos, passed to the VideoAdapter. Both the scan task and
     * DeleteVideosTask change it.
     */
    ArrayList<MediaItem> videos = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Index of the last clicked video. Share, refreshSelected and onActivityResult use it, and the
     * Play item resets it to 0.
     */
    int selectedPosition;
    /**
     * The tvLoading view, reused as the message shown when the list is empty.
     */
    TextView emptyView;

    /**
     * Deletes the given items on a pool thread while a horizontal progress dialog counts them.
     * Back on the UI thread, it then restores the default menu and clears the selection.
     */
    class DeleteVideosTask extends AsyncTask<Void,Integer,Void>
    {
        ArrayList<MediaItem> items;
        ProgressDialog progressDialog;
        public DeleteVideosTask(ArrayList<MediaItem> items)
        {
            this.items = items;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Counts processed items, so the last published value equals items.size(), the dialog
            // maximum. For example, three items publish 1, 2 and 3.
            int count = 0;
            for(MediaItem item : items)
            {
                File mediaFile = new File(item.path);
                // The boolean result of delete is not checked, so the item is still taken out of
                // videos and the gallery step still runs.
                mediaFile.delete();
                videos.remove(item);
                AppController.removeFromGallery(context,new File(item.path),"video/*");
                publishProgress(++count);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            try
            {
                // Any exception in these UI steps is caught and ignored, so super.onPostExecute
                // still runs.
                if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

                // videos already lost these items in doInBackground, so updateEmptyView sees the
                // count after deletion. The adapter is then told to drop the same items.
                editMode = false;
                updateEmptyView();
                adapter.removeItems(items);
                adapter.clearSelection();
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
            }
            catch(Exception exception){}
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // values[0] is the running count from publishProgress, between 1 and the maximum set
            // in onPreExecute.
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute()
        {
            // The dialog is attached to Download_Activity.activeInstance, not to the fragment's
            // own activity.
            progressDialog = new ProgressDialog(Download_Activity.activeInstance);
            progressDialog.setTitle("Deleting");
            progressDialog.setMessage("Deleting videos...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // Setting the maximum to the item count makes the bar full when the last file is
            // processed.
            progressDialog.setMax(items.size());
            super.onPreExecute();
        }
    }

    /**
     * Shows the message only when videos is empty. It is called after the scan, after a delete and
     * after an accepted activity result.
     */
    private void updateEmptyView()
    {
        if(videos.size() > 0)
        {
            emptyView.setVisibility(View.GONE);
        }
        else
        {
            emptyView.setText("You don't have any saved videos");
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        instance = this;
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);
        context = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflates with the activity's menu inflater rather than the inflater passed in.
        getActivity().getMenuInflater().inflate(R.menu.frag_toolbar, menu);

        this.menu = menu;

        // When the menu is rebuilt, group visibility is restored from editMode, so selection mode
        // survives a menu re-creation.
        if(!editMode)
        {
            menu.setGroupVisible(R.id.defaultMenu, true);
            menu.setGroupVisible(R.id.editedMenu, false);
        }
        else
        {
            menu.setGroupVisible(R.id.defaultMenu, false);
            menu.setGroupVisible(R.id.editedMenu, true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        // Final so the ad failure callback can look up the fallback banner inside this root.
        final View root = inflater.inflate(R.layout.video_fragment, container, false);

        emptyView = root.findViewById(R.id.tvLoading);

        recyclerView = root.findViewById(R.id.recycler_view);

        recyclerView.addItemDecoration(new SpacingDecoration(5));

        adView = root.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The InMobiBanner is loaded only after the AdView request fails, and it becomes visible
        // only once its own load succeeds.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError)
            {
                // Code to be executed when an ad request fails.
                InMobiBanner banner = root.findViewById(R.id.banner);
                banner.setListener(new BannerAdEventListener() {
                    @Override
                    public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo)
                    {
                        banner.setVisibility(View.VISIBLE);
                    }
                });
                banner.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
                banner.load();
            }
        });

        // Scans the media directory off the UI thread. The adapter is built in onPostExecute only
        // after videos is complete.
        new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected Void doInBackground(Void... unused)
            {
                // Accepts names that start with "mini" and end with ".mp4", and any name ending in
                // ".mkv". For example, both "mini_1.mp4" and "clip.mkv" pass here. listFiles
                // returns null if the directory cannot be listed, and the null checks below cover
                // that.
                File[] files = new File(StorageHelper.getMediaDirectory()).listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        String name = file.getName();
                        if((name.startsWith("mini") && name.endsWith(".mp4")) || name.endsWith(".mkv")){
                            return true;
                        }
                        return false;
                    }
                });

                // Sorts oldest first by lastModified.
                if(files != null)
                    Arrays.sort(files,new Comparator<File>()
                    {
                        public int compare(File object1, File object2)
                        {
                            return Long.valueOf(object1.lastModified()).compareTo(object2.lastModified());
                        }
                    });

                // a recreated view scans again, so the list is refilled, not added to
                videos.clear();
                if(files != null)
                    for(File file : files)
                    {
                        // Keeps only "mini" names, so a ".mkv" file that passed the filter without
                        // that prefix is dropped here.
                        if(file.getName().startsWith("mini"))
                        {
                            videos.add(new MediaItem(file.getAbsolutePath(),true));
                        }

                    }
                if(!videos.isEmpty())
                {
                    // Reversing the ascending sort gives newest first. For example, modification
                    // times 10, 20 and 30 become 30, 20, 10.
                    Collections.reverse(videos);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void unused)
            {
                // the screen was left before the scan ended
                if(getActivity() == null) return;
                adapter = new VideoAdapter(getActivity(),videos);
                // Three columns per row.
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getApplicationContext(),3);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                adapter.setListener(SavedVideosFragment.this);
                updateEmptyView();
                super.onPostExecute(unused);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return root;
    }

    /**
     * Each case that finishes normally breaks to super. Cases that show an "empty" or "none
     * selected" toast return true at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.item_cancel:
            {
                editMode = false;
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
                adapter.clearSelection();
                break;
            }
            case R.id.item_delete:
            {
                // The selection is read before the dialog opens, so the items deleted are the ones
                // selected at tap time.
                final ArrayList<MediaItem> selectedItems = adapter.getSelectedItems();
                if(selectedItems.size() < 1)
                {
                    Toast.makeText(context, "No items selected to delete", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Deletion starts only from the dialog's confirm callback. The dialog is shown on
                // Download_Activity.activeInstance.
                ConfirmDialog.showConfirm(Download_Activity.activeInstance, new ConfirmDialog.OnConfirmListener() {

                    @Override
                    public void onConfirm()
                    {
                        new DeleteVideosTask(selectedItems).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                break;
            }
            case R.id.item_edit:
            {
                if(videos.size() < 1 )
                {
                    Toast.makeText(getActivity(), "There is no items to edit", Toast.LENGTH_SHORT).show();
                    return true;
                }
                menu.setGroupVisible(R.id.defaultMenu, false);
                menu.setGroupVisible(R.id.editedMenu, true);
                editMode = true;
                adapter.selectItem(-1,View.VISIBLE);
                break;
            }
            case R.id.item_share:
            {
                if(videos.size() < 1)
                {
                    Toast.makeText(getActivity(), "There is no items to share", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Shares the video at selectedPosition. On Lollipop or later with
                // AppController.isPermissionGranted true, the stored path is parsed as a URI
                // through DocumentFile. Otherwise a FileProvider URI is built with the authority
                // package name plus ".provider", which must match a provider declared in the
                // manifest.
                Uri fileUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppController.isPermissionGranted(getActivity())) {
                    fileUri = DocumentFile.fromSingleUri(getActivity(), Uri.parse(videos.get(selectedPosition).path)).getUri();
                } else {
                    File newFile = new File(videos.get(selectedPosition).path);
                    fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", newFile);
                }
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("video/*");
                // Restricts the send intent to one package. startActivity throws
                // ActivityNotFoundException when nothing in that package handles it.
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                // Lets the receiving app read the content URI without holding storage permission.
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // start the activity
                startActivity(whatsappIntent);
                break;
            }
            case R.id.item_play:
            {
                if(videos.size( ) < 1 )
                {
                    Toast.makeText(getActivity(), "There is no items to play", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Play opens the first, newest, video and resets selectedPosition to match. It
                // uses the same extras as onItemClick.
                selectedPosition = 0;
                String videoPath = videos.get(0).path;
                Intent intent = new Intent(getActivity(), ViewVideoActivity.class);
                intent.putExtra("videoPath", videoPath);
                intent.putExtra("index", 0);
                startActivity(intent);
                break;
            }
            case R.id.item_selectall:
            {
                adapter.toggleSelectAll();
                break;
            }
        }

        // Also reached for ids no case matches.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        // The root view must be focusable and focused, or its key listener does not receive Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Handles only the key-up of Back, so one press acts once. In edit mode Back is
                // consumed to leave selection. Returning false otherwise lets the activity handle
                // Back as usual.
                if(event.getAction( ) == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if(editMode)
                    {
                        editMode = false;
                        menu.setGroupVisible(R.id.defaultMenu, true);
                        menu.setGroupVisible(R.id.editedMenu, false);
                        adapter.clearSelection();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        super.onResume();
    }

    @Override
    public void onItemClick(int position)
    {
        // Stored for later use by share, refreshSelected and onActivityResult.
        selectedPosition = position;
        String videoPath = videos.get(position).path;
        Intent intent = new Intent(getActivity(), ViewVideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("index", position);
        startActivity(intent);
    }

    /**
     * Removes the selected position from the adapter only; videos is not changed here. Does
     * nothing before the scan has created the adapter.
     */
    public void refreshSelected()
    {
        if(adapter != null)
            adapter.removeItem(selectedPosition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK for request code 216 changes state. Other results go straight to super.
        if(requestCode == 216)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                if(isDeleteMode)
                {
                    // With items selected, all of them are removed from videos; otherwise the
                    // single video at selectedPosition is removed.
                    ArrayList<MediaItem> selectedItems = adapter.getSelectedItems();
                    if(selectedItems.size() > 0) videos.removeAll(selectedItems);
                    else videos.remove(selectedPosition);
                }
                // Resets edit mode, the menu and the selection whether or not isDeleteMode was
                // set.
                editMode = false;
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
                adapter.clearSelection();
                updateEmptyView();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
