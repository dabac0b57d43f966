package insta.com.miniinstasave.c;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * this class provides margin to items in the grid layout from all sides
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration{

    // variables
    private int spacing;

    /**
     * This method will set the margin of items in grid layout
     *
     * @param spacing value in pixels
     */
    public SpacingDecoration(int spacing){
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state)
    {
        // Half the spacing on each side, so neighbouring columns add up to one full spacing. Top
        // and bottom add up to two between rows, e.g. 10 gives 10 across and 20 down. Odd values
        // round down: 5 gives 2 per side.
        outRect.left = this.spacing / 2;
        outRect.right = this.spacing / 2;
        outRect.bottom = this.spacing;
        outRect.top = this.spacing;
    }
}
