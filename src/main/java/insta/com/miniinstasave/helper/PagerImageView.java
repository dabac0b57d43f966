package insta.com.miniinstasave.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A page of the image viewer: zooms through PhotoView's attacher, a double tap steps the zoom.
 */
public class PagerImageView extends ImageView {

    private final PhotoViewAttacher attacher;

    public PagerImageView(Context context) {
        super(context);
        attacher = new PhotoViewAttacher(this);
        attacher.setOnDoubleTapListener(new PhotoTapListener(attacher));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // null while the ImageView constructor runs
        if (attacher != null) attacher.update();
    }
}
