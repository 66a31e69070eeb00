// Stand-in for TastyToast: makeText shows a plain android.widget.Toast with the message (the type is not drawn).
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class TastyToast {
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    public static final int SUCCESS = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int INFO = 4;
    public static final int DEFAULT = 5;

    private TastyToast() {
    }

    /**
     * Shows the toast at once and returns it. LENGTH_SHORT (0) gives a short toast, any other
     * length a long one; every type shows the same plain toast. Called off the main thread, the
     * toast is shown from the main looper and null is returned.
     */
    public static Toast makeText(final Context context, final String msg, int length, int type) {
        final int duration = length == LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
            return null;
        }
        Toast toast = Toast.makeText(context, msg, duration);
        toast.show();
        return toast;
    }
}
