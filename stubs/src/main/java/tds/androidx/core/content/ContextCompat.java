package tds.androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for the platform SDK's bundled copy of AndroidX ContextCompat: colour and drawable look-ups. */
public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
