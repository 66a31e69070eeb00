/*
 * Lets the user crop an image to the screen's proportion, turn it in quarter turns, and save the
 * crop as a PNG in app-private storage before leaving the screen. onCreate loads the image from
 * the static uri, wires the three buttons and records the target width and height. Tapping set
 * cuts the crop on the UI thread and starts SetImageLoader, which scales and writes it on a worker
 * thread, sets a preference flag on success and closes the screen.
 */
package com.zenronix.ultra4kwallpaper.Edge;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenronix.ultra4kwallpaper.Common.Common;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Activity_Crop extends AppCompatActivity {
    /**
     * Read once in onCreate to load the image, so it must hold the source before this activity is
     * created; being static, it outlives any one instance.
     */
    public static Uri uri;
    CropImageView cropView;
    TextView setTxt;
    ImageView back;
    ImageView rotate;
    /**
     * Filled on the UI thread just before the save task starts, then read by that task's
     * background step.
     */
    Bitmap bitmap;
    SharedPreferenceManager sharedPreferenceManager;
    /**
     * Target size of the saved file; the save task may enlarge both in place.
     */
    int height, width;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edge_activity_crop);
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        cropView = findViewById(R.id.cropView);
        cropView.setImageUriAsync(uri);
        // Fixes the crop frame to the screen's width-to-height proportion, which the later scaling
        // keeps.
        cropView.setAspectRatio(Common.getScreenResolution(Activity_Crop.this).widthPixels, Common.getScreenHeight(Activity_Crop.this));
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rotate = findViewById(R.id.imv_rotate);
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds another quarter turn to the current rotation.
                cropView.setRotatedDegrees(cropView.getRotatedDegrees() + 90);
            }
        });

        // Width comes from the default display's metrics, height from the same helper used for the
        // crop ratio.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        height = Common.getScreenHeight(Activity_Crop.this);
        width = metrics.widthPixels;
        setTxt = findViewById(R.id.tv_set);
        setTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop is cut here on the UI thread, so the task only scales and writes a
                // finished bitmap.
                bitmap = cropView.getCroppedImage();

                new SetImageLoader().execute();
            }
        });
    }

    /**
     * Runs in three phases: a blocking dialog, the scale-and-write on a worker thread, then on the
     * UI thread the flag, dismissal and exit. The saved field carries the outcome between them.
     */
    class SetImageLoader extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog;
        boolean saved;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Activity_Crop.this);
            dialog.setMessage("Set Image.....");
            // Not cancelable, so a back press cannot leave the screen while the file is being
            // written.
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        public Void doInBackground(Void... voids) {

            // Fixed name in the app's private files directory, so each save replaces the previous
            // image.
            String path = getFilesDir() + File.separator + "bg.png";
            try {
                FileOutputStream out = new FileOutputStream(new File(path));

                // Tall screens get the saved image 200px taller, and wider in the same proportion,
                // so the crop, which has the screen's aspect ratio, is not stretched
                if (height < 1900) {
                    height = height;
                    width = width;
                } else {
                    // Width must be computed first, since it divides by the old height; swapping
                    // these lines would divide by the enlarged one.
                    width = width * (height + 200) / height;
                    height = height + 200;
                }

                // Scales to exactly width x height whatever the crop's own size. With a 1080x2340
                // screen the tall branch gives 1172x2540.
                Bitmap finalBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

                // PNG is lossless, so the quality argument has no effect on the output.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.close();
                // Reached only after the write and close both succeed.
                saved = true;

            } catch (IOException e) {
                // onPostExecute still runs after this; the flag stays as it was.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Set only when the image was saved.
            if (saved)
                sharedPreferenceManager.setValueInPref_boolean("enableimage_temp", true);
            // The dialog closes and the screen is left whether or not the save worked.
            dialog.dismiss();
            onBackPressed();
        }
    }
}
