/*
 * Feeds a RecyclerView grid of square video thumbnails from MediaItem entries and keeps the user's
 * selection on those entries. The constructor sizes cells from the screen width. Binding loads
 * each path with Glide at that size and applies the shared toggle visibility and the item's
 * selected flag. A tap on a cell goes to the OnVideoClickListener with the holder's adapter
 * position, while a tap on a cell's toggle flips that item's selection and updates selectedCount
 * and allSelected. selectItem, toggleSelectAll and clearSelection change selection for the whole
 * list and then refresh every cell.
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

import insta.com.miniinstasave.R;
import insta.com.miniinstasave.c.MediaItem;
import insta.com.miniinstasave.fragment.AppController;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter
        extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder>
{
    Context context;
    /**
     * Must be set through setListener before a cell is tapped, since the cell click handler calls
     * it directly.
     */
    OnVideoClickListener listener;
    FrameLayout.LayoutParams layoutParams;
    int visibility = View.GONE;
    int screenWidth;
    int screenHeight;
    /**
     * Last size returned by getItemCount; toggleSelectAll and toggle clicks compare against this
     * cached value.
     */
    int totalCount;
    int selectedCount;
    boolean allSelected;
    private List<MediaItem> items;

    public interface OnVideoClickListener
    {
        void onItemClick(int position);
    }

    public VideoAdapter(Context context, List<MediaItem> items)
    {
        this.screenWidth = AppController.screenWidth;
        this.screenHeight = AppController.screenHeight;
        this.items = items;
        this.context = context;
        // A width or height below 1 means no screen size was recorded, so 720 by 1280 is assumed.
        this.screenWidth = this.screenWidth < 1 ? 720 : this.screenWidth;
        this.screenHeight = this.screenHeight < 1 ? 1280 : this.screenHeight;
        // Cells are squares a third of the screen width minus 5 px, so a 1080 px screen gives 355
        // px; every holder shares this instance.
        this.layoutParams = new FrameLayout.LayoutParams(
                this.screenWidth / 3 - 5,
                this.screenWidth / 3 - 5);
        this.layoutParams.gravity = Gravity.CENTER;
    }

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
    public void onBindViewHolder(VideoViewHolder holder, int position)
    {
        final MediaItem item = this.items.get(position);
        // Requests the thumbnail at the cell width in both dimensions and skips Glide's fade so
        // recycled cells swap images at once.
        Glide.with(this.context).load(item.path).override(this.layoutParams.width,
                this.layoutParams.width).dontAnimate().into(holder.thumb);
        holder.checkBox.setVisibility(this.visibility);
        holder.checkBox.setChecked(item.selected);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.raw_item_video, parent, false);
        return new VideoViewHolder(view);
    }

    public void removeItem(int position)
    {
        this.items.remove(position);
        this.notifyItemRemoved(position);
        // Rebinds from the removed index onward so the cells after it show their shifted items.
        this.notifyItemRangeChanged(position, this.items.size());
    }

    public void removeItems(ArrayList<MediaItem> removed)
    {
        // MediaItem does not override equals, so only the given instances are removed.
        this.items.removeAll(removed);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        this.totalCount = this.items.size();
        return this.totalCount;
    }

    public void clearSelection()
    {
        for (MediaItem item : this.items)
            item.selected = false;
        this.allSelected = false;
        this.visibility = View.GONE;
        this.selectedCount = 0;
        notifyDataSetChanged();
    }

    public void toggleSelectAll()
    {
        this.allSelected = !this.allSelected;
        for (MediaItem item : this.items)
            item.selected = this.allSelected;
        // Relies on totalCount from the last getItemCount call.
        this.selectedCount = this.allSelected ? totalCount : 0;
        notifyDataSetChanged();
    }

    public class VideoViewHolder
            extends RecyclerView.ViewHolder
    {
        ImageView thumb;
        ToggleButton checkBox;

        public VideoViewHolder(View itemView)
        {
            super(itemView);
            this.thumb = itemView.findViewById(R.id.ivImage);
            this.thumb.setLayoutParams(layoutParams);
            this.checkBox = itemView.findViewById(R.id.checkBox1);
            this.checkBox.setLayoutParams(layoutParams);
            this.checkBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    FrameLayout layout = (FrameLayout) v.getParent();
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_btn);
                    layout.startAnimation(anim);
                    // The position comes from the holder itself rather than from a view tag set at
                    // bind time.
                    int pos = getAdapterPosition();
                    boolean selected = items.get(pos).selected;
                    items.get(pos).selected = !selected;
                    if (items.get(pos).selected)
                        selectedCount++;
                    else
                        selectedCount--;
                    // With 4 items and 3 selected, checking the fourth makes selectedCount 4,
                    // equal to totalCount, so allSelected turns true.
                    allSelected = selectedCount == totalCount;
                }
            });
            itemView.setLayoutParams(layoutParams);
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Forwards the holder's current adapter position, not a position captured at
                    // bind time.
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    public void setListener(OnVideoClickListener listener)
    {
        this.listener = listener;
    }

    public void selectItem(int position, int visibility)
    {
        this.visibility = visibility;
        // Passing -1 only changes toggle visibility; an item already selected is not counted
        // again.
        if (position != -1 && !this.items.get(position).selected)
        {
            this.items.get(position).selected = true;
            this.selectedCount++;
        }
        notifyDataSetChanged();
    }
}
