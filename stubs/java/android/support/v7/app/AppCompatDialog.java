// Stand-in for the pre-androidx support library's AppCompatDialog (used by ratingdialog 1.0.8): the androidx dialog under the old name.
package android.support.v7.app;

import android.content.Context;

public class AppCompatDialog extends androidx.appcompat.app.AppCompatDialog {
    public AppCompatDialog(Context context) {
        super(context);
    }
}
