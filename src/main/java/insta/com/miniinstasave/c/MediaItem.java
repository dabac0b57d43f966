/*
 * Holds one media entry's path, video flag, selection flag and a once-only thumbnail flag;
 * stripMarkers removes every asterisk from its input.
 */
package insta.com.miniinstasave.c;

import java.util.concurrent.atomic.AtomicBoolean;

public class MediaItem
{
    public String path;
    public boolean selected;
    public boolean isVideo;
    public AtomicBoolean thumbLoaded = new AtomicBoolean(false);

    public static String tagPattern ="m*i*n*i*i*n*s*t*a*s*a*v*e*";

    public MediaItem(String path, boolean isVideo)
    {
        this.path = path;
        this.isVideo = isVideo;
    }

    public static String stripMarkers(String strMarkified) {
        return strMarkified.replace("*", "" );
    }


}
