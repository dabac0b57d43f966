/*
 * Handles double and single taps for an image shown through a PhotoViewAttacher, reading its scale
 * limits, display rectangle and tap listeners. The attacher can be swapped through setPhotoView.
 * Both tap handlers return false and do nothing while it is null.
 */
package insta.com.miniinstasave.helper;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import insta.com.miniinstasave.activity.ViewImageActivity;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A double tap steps the zoom min, then mid, then max, then back to min. A single tap toggles
 * the bottom bar and forwards the tap to the photo or view listener.
 */
public class PhotoTapListener implements GestureDetector.OnDoubleTapListener
{

    /**
     * May be null; each tap handler checks for this first.
     */
    private PhotoViewAttacher photoView;


    public PhotoTapListener(PhotoViewAttacher photoView)
    {
        setPhotoView(photoView);
    }

    public void setPhotoView(PhotoViewAttacher photoView)
    {
        this.photoView = photoView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev)
    {

        if (null == photoView)
        {
            return false;
        }

        try
        {
            // The new scale is animated around the tap point (x, y).
            float scale = photoView.getScale( );
            float x = ev.getX( );
            float y = ev.getY( );

            // With min 1, mid 2 and max 3: scale 0.8 goes to 1, 1.5 goes to 2, 2.5 goes to 3, and
            // 3 goes back to 1.
            if (scale < photoView.getMinScale( ))
            {
                photoView.setScale(photoView.getMinScale( ), x, y, true);
            }
            else if (scale >= photoView.getMinScale( ) && scale < photoView.getMidScale( ))
            {
                photoView.setScale(photoView.getMidScale( ), x, y, true);
            }
            else if (scale < photoView.getMaxScale( ))
            {
                photoView.setScale(photoView.getMaxScale( ), x, y, true);
            }
            else
            {
                photoView.setScale(photoView.getMinScale( ), x, y, true);
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
        }

        // Returns true even when setScale threw the caught ArrayIndexOutOfBoundsException, so the
        // double tap still counts as handled.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent ev)
    {
        // Returning false leaves the individual events of the double-tap gesture unhandled here.
        return false;
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev)
    {
        if (null == photoView)
        {
            return false;
        }

        ImageView imageView = photoView.getImageView( );

        // Toggles the bottom bar of the active ViewImageActivity, if there is one, before the tap
        // is forwarded.
        ViewImageActivity activity = ViewImageActivity.activeInstance;

        if (activity != null)
        {
            activity.toggleBottomBar( );
        }

        if (null != photoView.getOnPhotoTapListener( ))
        {
            final RectF displayRect = photoView.getDisplayRect( );

            if (null != displayRect)
            {
                final float x = ev.getX( ), y = ev.getY( );

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y))
                {
                    // Turns the tap into a fraction of the shown image. For example, with left 100
                    // and width 400, a tap at x 300 gives (300 - 100) / 400 = 0.5.
                    float xResult = (x - displayRect.left) / displayRect.width( );
                    float yResult = (y - displayRect.top) / displayRect.height( );

                    photoView.getOnPhotoTapListener( ).onPhotoTap(imageView, xResult, yResult);
                    // A tap on the photo is consumed and the view tap listener is skipped.
                    return true;
                }
            }
        }
        if (null != photoView.getOnViewTapListener( ))
        {
            photoView.getOnViewTapListener( ).onViewTap(imageView, ev.getX( ), ev.getY( ));
        }

        // Returns false after a view tap, or when no listener handled the tap.
        return false;
    }
}
