// Stand-in for the pre-androidx support library's ContextCompat (used by ratingdialog 1.0.8): delegates to androidx.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
