/*
 * Feeds a RecyclerView grid of square, round-cornered image thumbnails from a list of MediaItem
 * entries and tracks which entries the user has selected. The constructor computes the cell size
 * once from the screen width, and every holder shares it. Binding loads the thumbnail with Glide,
 * shows or hides each check toggle according to the adapter-wide visibility value, and copies the
 * item's selected flag. Selection lives on the MediaItem objects, with selectedCount and
 * allSelected kept alongside. selectItem, toggleSelectAll, clearSelection and toggle clicks change
 * it, and getSelectedPaths or getSelectedItems read it back.
 */
package insta.com.miniinstasave.b;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import insta.com.miniinstasave.R;
import insta.com.miniinstasave.c.MediaItem;
import insta.com.miniinstasave.fragment.AppController;
import insta.com.miniinstasave.helper.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImageAdapter
        extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder>
{
    // variables
    Context context;
    /**
     * Receives thumbnail taps and must be set through setListener before any tap, because the
     * click handler made in onBindViewHolder calls it directly.
     */
    OnImageClickListener listener;
    private List<MediaItem> items;
    /**
     * Cached size of items, refreshed on each getItemCount call; toggleSelectAll and the toggle
     * click compare against this cached value, not a fresh size.
     */
    int itemCount;
    int screenWidth;
    int screenHeight;
    FrameLayout.LayoutParams layoutParams;
    /**
     * Visibility applied to every check toggle on bind; it starts hidden and only selectItem and
     * clearSelection change it.
     */
    int visibility = View.GONE;
    int selectedCount;
    boolean allSelected;
    boolean loadFromFile;
    Random random;

    // interface
    public interface OnImageClickListener
    {
        void onItemClick(int position, View v);
    }

    // constructor
    public ImageAdapter(Context context, List<MediaItem> items, boolean loadFromFile)
    {
        this.screenWidth = AppController.screenWidth;
        this.screenHeight = AppController.screenHeight;
        this.items = items;
        this.context = context;
        // A width or height below 1 means AppController had no screen size, so 720 by 1280 is
        // assumed.
        this.screenWidth = this.screenWidth < 1 ? 720 : this.screenWidth;
        this.screenHeight = this.screenHeight < 1 ? 1280 : this.screenHeight;
        // Cells are squares a third of the screen width less 5 px, so 1080 gives 1080 / 3 - 5 =
        // 355 px and the 720 fallback gives 235 px; this one instance is shared by every holder's
        // views.
        this.layoutParams = new FrameLayout.LayoutParams(
                this.screenWidth / 3 - 5,
                this.screenWidth / 3 - 5);
        this.layoutParams.gravity = Gravity.CENTER;
        this.loadFromFile = loadFromFile;
        this.random = new Random();
    }

    // get selected paths
    public ArrayList<String> getSelectedPaths()
    {
        ArrayList<String> selected = new ArrayList<>();
        for (MediaItem item : this.items)
        {
            // Results follow the order of the backing list, so selected paths come out in grid
            // order.
            if (item.selected)
                selected.add(item.path);
        }
        return selected;
    }

    // get selected items
    public ArrayList<MediaItem> getSelectedItems()
    {
        ArrayList<MediaItem> selected = new ArrayList<>();
        for (MediaItem item : this.items)
        {
            if (item.selected)
                selected.add(item);
        }
        return selected;
    }

    @Override
    public void onBindViewHolder(ImageAdapter.ImageViewHolder holder,
                                 final int position)
    {
        final MediaItem item = this.items.get(position);

        // prepares the thumbnail only on the first bind of this item
        if (!item.thumbLoaded.getAndSet(true)) {
            StorageHelper.prepareThumb(holder.thumb);
        }

        // Local files go to Glide as File objects decoded at the cell width; otherwise the path
        // string is passed as it stands.
        if (loadFromFile) {
            Glide.with(context).load(new File(item.path))
                    .apply(StorageHelper.thumbOptions())
                    .transform(new CenterCrop(),
                            new RoundedCorners(62))
                    .override(this.layoutParams.width, this.layoutParams.width)
                    .dontAnimate()
                    .into(holder.thumb);
        } else {
            Glide.with(context).load(item.path)
                    .transform(new CenterCrop(),
                            new RoundedCorners(62))
                    .apply(StorageHelper.thumbOptions())
                    .into(holder.thumb);
        }

        // The tag holds the bound position so the toggle click handler in ImageViewHolder can find
        // its MediaItem.
        holder.checkBox.setTag(position);
        holder.checkBox.setVisibility(this.visibility);
        holder.checkBox.setChecked(item.selected);
        // A fresh listener is set on each bind so the captured position matches the item now shown
        // in this holder.
        holder.thumb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onItemClick(position, v);
            }
        });
    }

    @Override
    public ImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.raw_item_images, parent, false);
        return new ImageViewHolder(view);
    }

    // removes and calls changed methods
    public void removeItem(int position)
    {
        this.items.remove(position);
        this.notifyItemRemoved(position);
        // Rebinds from the removed index onward so later cells pick up their shifted positions and
        // tags.
        this.notifyItemRangeChanged(position, this.items.size());
    }

    public void removeItems(ArrayList<MediaItem> removed)
    {
        // MediaItem does not override equals, so removeAll drops exactly the given instances.
        this.items.removeAll(removed);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        this.itemCount = this.items.size();
        return this.itemCount;
    }

    // clear selection of items
    public void clearSelection()
    {
        for (MediaItem item : this.items)
            item.selected = false;
        this.allSelected = false;
        this.visibility = View.GONE;
        this.selectedCount = 0;
        notifyDataSetChanged();
    }

    // toggles selection of all items
    public void toggleSelectAll()
    {
        this.allSelected = !this.allSelected;
        for (MediaItem item : this.items)
            item.selected = this.allSelected;
        // Uses itemCount as last set by getItemCount.
        this.selectedCount = this.allSelected ? itemCount : 0;
        notifyDataSetChanged();
    }

    public class ImageViewHolder
            extends RecyclerView.ViewHolder
    {
        public ImageView thumb;
        ToggleButton checkBox;

        public ImageViewHolder(View itemView)
        {
            super(itemView);
            this.thumb = itemView.findViewById(R.id.ivAlbumThumb);
            this.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Thumbnail, toggle and root view all take the shared square layoutParams, so the
            // toggle covers the whole cell.
            this.thumb.setLayoutParams(layoutParams);
            this.checkBox = itemView.findViewById(R.id.checkBox1);
            this.checkBox.setLayoutParams(layoutParams);
            this.checkBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Pulses the toggle's FrameLayout parent with the scale_btn animation as tap
                    // feedback.
                    FrameLayout layout = (FrameLayout) v.getParent();
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_btn);
                    layout.startAnimation(anim);
                    // Position comes from the tag set in onBindViewHolder.
                    int pos = (int) v.getTag();
                    boolean selected = items.get(pos).selected;
                    items.get(pos).selected = !selected;
                    if (items.get(pos).selected)
                        selectedCount++;
                    else
                        selectedCount--;
                    // With 3 items and 2 selected, checking the third makes selectedCount 3, so
                    // allSelected becomes true and the next toggleSelectAll clears everything.
                    allSelected = selectedCount == itemCount;
                }
            });
            itemView.setLayoutParams(layoutParams);
        }
    }

    public void setListener(OnImageClickListener listener)
    {
        this.listener = listener;
    }

    public void selectItem(int position, int visibility)
    {
        this.visibility = visibility;
        // Passing -1 only changes toggle visibility; an item that is already selected is not
        // counted twice.
        if (position != -1 && !this.items.get(position).selected)
        {
            this.items.get(position).selected = true;
            this.selectedCount++;
        }
        // Full refresh so every bound toggle picks up the new visibility.
        notifyDataSetChanged();
    }
}
