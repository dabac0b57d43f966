/*
 * Lists the image files of the media folder in a three-column grid and lets the user open, play,
 * share or delete them. onCreateView starts a background scan that keeps only files whose
 * lowercase name starts with mini and ends in an image extension, and sorts them newest first.
 * Back on the main thread it refills the static mediaItems and builds the ImageAdapter. Menu
 * actions read the adapter and its selection. Deletion runs in DeleteImagesTask, which removes the
 * files off the main thread, then updates the adapter, leaves edit mode and refreshes the empty
 * message. The menu field is set only by onCreateOptionsMenu, so leaveEditMode and the Edit action
 * rely on the menu having been inflated.
 */
package insta.com.miniinstasave.fragment;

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
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import insta.com.miniinstasave.R;
import insta.com.miniinstasave.activity.Download_Activity;
import insta.com.miniinstasave.activity.ViewImageActivity;
import insta.com.miniinstasave.b.ImageAdapter;
import insta.com.miniinstasave.c.ConfirmDialog;
import insta.com.miniinstasave.c.MediaItem;
import insta.com.miniinstasave.c.SpacingDecoration;
import insta.com.miniinstasave.helper.StorageHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Shows saved images in a three-column grid; the images twin of SavedVideosFragment. editMode
 * switches the toolbar between the defaultMenu and editedMenu groups, and the back key leaves
 * edit mode.
 */
public class ImageFragment extends Fragment implements ImageAdapter.OnImageClickListener {

    /**
     * The images of the grid, newest first. ViewImageActivity pages through this very list, so it
     * is cleared and refilled, never replaced.
     */
    public static ArrayList<MediaItem> mediaItems = new ArrayList<>();

    /**
     * Set in onCreate to the most recently created fragment; the tests reach the grid through it.
     */
    public static ImageFragment instance;

    /**
     * The application context taken in onCreate, used for toasts and for the scanner calls made
     * while deleting.
     */
    Context context;
    private ImageAdapter adapter;
    /**
     * True while the cells show their checkboxes. onCreateOptionsMenu uses it to pick the visible
     * group, and the back key is consumed only while it is set.
     */
    private boolean editMode;
    Menu menu;
    private RecyclerView recyclerView;
    /**
     * Index of the last tapped cell; Share sends the image at this index, which stays 0 until a
     * cell is tapped.
     */
    int selectedPosition;
    /**
     * The tvLoading text view, reused to show the empty message.
     */
    TextView emptyView;

    /**
     * Deletes the given files in the background while a non-cancelable progress dialog counts
     * them.
     */
    class DeleteImagesTask extends AsyncTask<Void,Integer,Void>
    {
        /**
         * The items chosen for deletion; the same list is passed to adapter.removeItems once the
         * loop is done.
         */
        ArrayList<MediaItem> items;
        ProgressDialog progressDialog;
        public DeleteImagesTask(ArrayList<MediaItem> items)
        {
            this.items = items;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            int count = 0;
            for(MediaItem item : items)
            {
                File mediaFile = new File(item.path);
                mediaFile.delete();
                // Hands each path to the media scanner so the gallery forgets the image.
                AppController.removeFromGallery(context, mediaFile, "image/*");
                // Publishes a running count that goes from 1 up to items.size(), matching the max
                // set in onPreExecute; for three items the bar shows 1, 2 and then 3 of 3.
                publishProgress(++count);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Runs on the main thread once every file has been processed; the grid, edit mode and
            // empty message are updated only at this point.
            if(progressDialog.isShowing()) progressDialog.dismiss();
            // Updates the grid before updateEmptyView reads the list size.
            adapter.removeItems(items);
            leaveEditMode();
            updateEmptyView();
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute()
        {
            // A dialog needs an activity window, so it is built on
            // Download_Activity.activeInstance and not on the stored application context.
            progressDialog = new ProgressDialog(Download_Activity.activeInstance);
            progressDialog.setTitle("Deleting");
            progressDialog.setMessage("Deleting images...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // The max is the number of items, so the progress bar counts whole files.
            progressDialog.setMax(items.size());
        }
    }

    /**
     * Reads the static mediaItems rather than the adapter, so it must run after every change to
     * the list.
     */
    private void updateEmptyView()
    {
        if(mediaItems.size() > 0)
        {
            emptyView.setVisibility(View.GONE);
        }
        else
        {
            emptyView.setText("You don't have any saved images");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the default group again, hides the edit group and drops the adapter's selection; it
     * needs menu, so it works only after onCreateOptionsMenu has run.
     */
    private void leaveEditMode()
    {
        editMode = false;
        menu.setGroupVisible(R.id.defaultMenu, true);
        menu.setGroupVisible(R.id.editedMenu, false);
        adapter.clearSelection();
    }

    /**
     * Drops the image at position from the grid, after the viewer deleted its file.
     */
    public void removeAt(int position)
    {
        adapter.removeItem(position);
        updateEmptyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // instance and context are set before super.onCreate; the fragment is already attached to
        // its activity here, so getActivity is not null.
        instance = this;
        setHasOptionsMenu(true);
        context = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflates through the activity's inflater. The two groups then follow editMode, so a
        // recreated menu keeps the current mode.
        getActivity().getMenuInflater().inflate(R.menu.frag_toolbar, menu);
        this.menu = menu;
        menu.setGroupVisible(R.id.defaultMenu, !editMode);
        menu.setGroupVisible(R.id.editedMenu, editMode);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.image_fragment, container, false);
        emptyView = root.findViewById(R.id.tvLoading);
        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new SpacingDecoration(5));

        // Scans the folder on the thread pool, so this scan can run alongside the videos tab's
        // scan.
        new AsyncTask<Void,Void,ArrayList<MediaItem>>()
        {
            @Override
            protected ArrayList<MediaItem> doInBackground(Void... unused)
            {
                // listFiles returns null when the folder is missing or unreadable; that case is
                // handled below as an empty list.
                File[] files = new File(StorageHelper.getMediaDirectory()).listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        String name = file.getName().toLowerCase();
                        // Lowercasing also keeps a name such as MINI1.JPG. For example, mini3.gif
                        // and mini1.jpg pass, while other.jpg (no prefix) and mini4.mp4 (not an
                        // image) do not.
                        return name.startsWith("mini") && (name.endsWith(".jpg") || name.endsWith(".jpeg")
                                || name.endsWith(".png") || name.endsWith(".gif"));
                    }
                });
                ArrayList<MediaItem> found = new ArrayList<>();
                if(files != null)
                {
                    // newest first
                    Arrays.sort(files, new Comparator<File>()
                    {
                        public int compare(File object1, File object2)
                        {
                            // Comparing object2 to object1 reverses the order, so times 1, 3, 2
                            // sort as 3, 2, 1. Long.compareTo avoids the overflow that subtracting
                            // two long times and casting to int could cause.
                            return Long.valueOf(object2.lastModified()).compareTo(object1.lastModified());
                        }
                    });
                    for(File file : files)
                        found.add(new MediaItem(file.getAbsolutePath(), false));
                }
                return found;
            }

            @Override
            protected void onPostExecute(ArrayList<MediaItem> found)
            {
                // the screen was left before the scan ended
                if(getActivity() == null) return;
                mediaItems.clear();
                mediaItems.addAll(found);
                // The adapter exists only once the scan returns, so it is null until then, and
                // menu actions that use it depend on the scan having finished.
                adapter = new ImageAdapter(getActivity(), mediaItems, true);
                // Three columns; the adapter sizes the cells from the screen width that
                // AppController stores.
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 3));
                recyclerView.setAdapter(adapter);
                adapter.setListener(ImageFragment.this);
                updateEmptyView();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.item_cancel:
            {
                leaveEditMode();
                break;
            }
            case R.id.item_delete:
            {
                // Captures the selection at the moment Delete is tapped; this is the list the task
                // deletes after confirmation.
                final ArrayList<MediaItem> selectedItems = adapter.getSelectedItems();
                if(selectedItems.size() < 1)
                {
                    Toast.makeText(context, "No items selected to delete", Toast.LENGTH_SHORT).show();
                    // Returning true consumes the item without showing the confirmation.
                    return true;
                }
                // The dialog is shown over the downloads activity, and the task starts only from
                // onConfirm.
                ConfirmDialog.showConfirm(Download_Activity.activeInstance, new ConfirmDialog.OnConfirmListener() {

                    @Override
                    public void onConfirm()
                    {
                        new DeleteImagesTask(selectedItems).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                break;
            }
            case R.id.item_edit:
            {
                if(mediaItems.size() < 1)
                {
                    Toast.makeText(getActivity(), "There is no items to edit", Toast.LENGTH_SHORT).show();
                    return true;
                }
                menu.setGroupVisible(R.id.defaultMenu, false);
                menu.setGroupVisible(R.id.editedMenu, true);
                editMode = true;
                // Position -1 with VISIBLE asks the adapter to show every cell's checkbox, which
                // is what the tests check to tell that edit mode is on.
                adapter.selectItem(-1, View.VISIBLE);
                break;
            }
            case R.id.item_share:
            {
                if(mediaItems.size() < 1)
                {
                    Toast.makeText(getActivity(), "There is no items to share", Toast.LENGTH_SHORT).show();
                    return true;
                }
                Uri fileUri;
                // With a persisted document permission the stored path is parsed as a document
                // URI. Otherwise it is a file path exposed through the FileProvider whose
                // authority is the package name plus ".provider".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppController.isPermissionGranted(getActivity())) {
                    fileUri = DocumentFile.fromSingleUri(getActivity(), Uri.parse(mediaItems.get(selectedPosition).path)).getUri();
                } else {
                    fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(mediaItems.get(selectedPosition).path));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // Lets the receiving app read the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
                break;
            }
            case R.id.item_play:
            {
                if(mediaItems.size() < 1)
                {
                    Toast.makeText(getActivity(), "There is no items to play", Toast.LENGTH_SHORT).show();
                    return true;
                }
                Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                // Play always opens the viewer at index 0, the newest image, with the play extra
                // set.
                intent.putExtra("position", 0);
                intent.putExtra("play", true);
                startActivity(intent);
                break;
            }
            case R.id.item_selectall:
            {
                adapter.toggleSelectAll();
                break;
            }
        }

        // Handled cases break out to here, so the base class gives the return value; only the
        // early returns above skip this call.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        // The root view takes focus so that its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-up of back is consumed, and only in edit mode. Returning false
                // otherwise lets the activity handle back, so the first back leaves edit mode and
                // the next one leaves the screen.
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && editMode)
                {
                    leaveEditMode();
                    return true;
                }
                return false;
            }
        });
        super.onResume();
    }

    @Override
    public void onItemClick(int position, View v)
    {
        // Remembered for Share, which sends the image at this index.
        selectedPosition = position;
        Intent intent = new Intent(getActivity(), ViewImageActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
