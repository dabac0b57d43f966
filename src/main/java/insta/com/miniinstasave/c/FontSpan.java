package insta.com.miniinstasave.c;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

/**
 * this class will help in styling text with required font
 */
public class FontSpan extends MetricAffectingSpan{

    // variables
    private static LruCache<String, Typeface> fontCache = new LruCache<String, Typeface>(12);
    private Typeface typeface;

    /**
     * This method will set the font to be applied
     *
     * @param context  current context
     * @param fontName font name
     */
    public FontSpan(Context context, String fontName){
        // Uses a shared cache of at most 12 typefaces keyed by font name, so spans for the same
        // font reuse one Typeface.
        typeface=fontCache.get(fontName);
        if (typeface == null){
            // Loaded from fonts/<name> in the app assets. createFromAsset throws if the file is
            // missing.
            typeface= Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", fontName));
            fontCache.put(fontName, typeface);
        }
    }

    @Override   public void updateDrawState(TextPaint drawState){
        drawState.setTypeface(typeface);
        drawState.setFlags(drawState.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);}

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        // Sets the same typeface as updateDrawState, so measured width matches drawn text. The
        // flags are ORed to keep the existing ones.
        textPaint.setTypeface(typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
