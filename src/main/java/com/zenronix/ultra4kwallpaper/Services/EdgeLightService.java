/*
 * Runs a live wallpaper that draws a rotating sweep-gradient border along a rounded outline of the
 * screen, with an optional notch cut into the top edge, over an optional background image, and
 * paints everything outside the outline black. onSurfaceChanged builds the paints, gradient and
 * outline and starts listening for preference changes; onVisibilityChanged starts a loop in which
 * draw renders a frame and posts itself again while visible. Each frame rereads border sizes and
 * image settings from shared preferences, reading the keys ending in _temp instead when shown as a
 * preview, and blends locked and unlocked values by an unlock animation.
 */
package com.zenronix.ultra4kwallpaper.Services;

import android.app.KeyguardManager;
import android.app.WallpaperColors;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.animation.OvershootInterpolator;

import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.Edge.Constants;
import com.zenronix.ultra4kwallpaper.Edge.ImageProvider;
import com.zenronix.ultra4kwallpaper.R;

public class EdgeLightService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new EdgeLightEngine();
    }

    /**
     * Keeps its state in fields shared by the engine callbacks, the preference listener and the
     * redraw loop; outline and gradient are rebuilt on every surface change and on matching
     * preference changes.
     */
    private class EdgeLightEngine extends Engine {

        /**
         * True while the keyguard reports restricted input; only updateLockState changes it.
         */
        private boolean locked;

        /**
         * System.nanoTime of the latest time the wallpaper became visible; each frame measures the
         * border grow-in and the gradient angle from it.
         */
        private long showTime = 0;

        /**
         * nanoTime of the latest change from locked to unlocked; set to 0 when the wallpaper is
         * shown already unlocked.
         */
        private long unlockTime = 0;

        /**
         * True when the engine became visible with the keyguard already down, so unlockProgress
         * skips the animation and returns 1.
         */
        private boolean unlockedInstantly;

        private SurfaceHolder holder;
        /**
         * Portrait-oriented size: in landscape these hold the swapped dimensions and rotated is
         * set, so the outline and gradient are always built in portrait coordinates.
         */
        private int surfaceWidth;
        private int surfaceHeight;
        private boolean rotated;

        private Path path;
        /**
         * Copy of path with an inverse fill, covering everything outside the outline.
         */
        private Path invPath;
        private Paint blackFillPaint;

        private Paint borderPaint;
        private Paint imagePaint;
        private boolean visible;

        /**
         * Null until updateBackgroundImage loads one, or when the provider returns null; draw then
         * skips the image.
         */
        private Bitmap backgroundImage;

        private SweepGradient grad;

        /**
         * colorMatrix carries the saturation and darken the brightness scale; draw combines fresh
         * copies of both each frame.
         */
        private ColorMatrix colorMatrix;
        private ColorMatrix darken;
        private ColorMatrixColorFilter colorFilter;

        SharedPreferenceManager sharedPreferenceManager;

        /**
         * Reports colors taken from the launcher icon drawable, not from the frames drawn here.
         */
        @Override
        public WallpaperColors onComputeColors() {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_new);
            return WallpaperColors.fromBitmap(bitmap);
        }

        /**
         * Fetches the manager on first use; code that reads the sharedPreferenceManager field
         * directly relies on this having run earlier.
         */
        private SharedPreferenceManager getSharedPref() {
            if (sharedPreferenceManager == null) {
                sharedPreferenceManager = SharedPreferenceManager.getInstance(EdgeLightService.this);
            }
            return sharedPreferenceManager;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Kept for draw, which locks and posts a canvas on this holder's surface every frame.
            holder = surfaceHolder;
        }


        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // In landscape the width and height are swapped so shapes are built in portrait
            // coordinates, and draw rotates the canvas back.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                surfaceWidth = height;
                surfaceHeight = width;

                rotated = true;
            } else {
                surfaceWidth = width;
                surfaceHeight = height;
                rotated = false;
            }


            // New paints and matrices are made on each surface change; borderPaint must exist
            // before setGradient puts its shader on it.
            blackFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            blackFillPaint.setStyle(Paint.Style.FILL);
            blackFillPaint.setColor(Color.BLACK);

            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.WHITE);

            imagePaint = new Paint();
            imagePaint.setColor(Color.WHITE);

            colorMatrix = new ColorMatrix();
            darken = new ColorMatrix();
            colorMatrix.postConcat(darken);
            colorFilter = new ColorMatrixColorFilter(colorMatrix);
            imagePaint.setColorFilter(colorFilter);

            // This also creates sharedPreferenceManager through getSharedPref, and the unregister
            // call below uses that field directly, so this call has to come first.
            setGradient();

            // The listener of an earlier surface is dropped, so only one stays registered.
            sharedPreferenceManager.getBasicPreferences().unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
            onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    Log.e("Prefernce_Changed", "Prefernce_Changed : " + key);

                    // Only these keys, not their _temp forms, rebuild the gradient and outline.
                    if (key.equals("enablenotch")
                            || key.equals("radiustop")
                            || key.equals("radiusbottom")
                            || key.equals("notchwidth")
                            || key.equals("notchheight")
                            || key.equals("notchradiustop")
                            || key.equals("notchradiusbottom")
                            || key.equals("notchfullnessbottom")
                            || key.equals("selected_color")) {
                        synchronized (this) {
                            setGradient();
                            makePath();
                        }
                    } else if (key.equals("hasnewimage")) {
                        // Acts only when the flag turns true; the delayed task sets it back to
                        // false, which fires this listener again but then does nothing.
                        if (sharedPreferenceManager.getValueFromPref_boolean("hasnewimage")) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getSharedPref().setValueInPref_boolean("hasnewimage", false);
                                    updateBackgroundImage();
                                }
                            }, 500);
                        }
                    }
                }
            };
            sharedPreferenceManager.getBasicPreferences().registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

            // Both are built here once per surface; draw uses path, invPath and backgroundImage as
            // they stand.
            makePath();
            updateBackgroundImage();
        }

        /**
         * Picks the color list at the stored index, or at the _temp index in preview, from
         * Constants.COLOR_ARRAY_LIST, and spreads its colors evenly around the surface center
         * because positions are null; draw rotates this gradient each frame.
         */
        private void setGradient() {
            int selected_color_position = getSharedPref().getValueFromPref_int("selected_color");
            if (isPreview()) {
                selected_color_position = getSharedPref().getValueFromPref_int("selected_color_temp");
            }

            int[] list = Constants.COLOR_ARRAY_LIST.get(selected_color_position).colorList;
            grad = new SweepGradient((surfaceWidth / 2),
                    (surfaceHeight / 2),
                    list,
                    null);
            borderPaint.setShader(grad);
        }

        /**
         * Builds the outline from the right edge leftward along the top, down the left side, along
         * the bottom and up the right side, with corner curves of radiusTop and radiusBottom; each
         * edge lies one pixel outside the surface, e.g. the left edge ends at x = surfaceWidth + 1
         * - (surfaceWidth + 2) = -1.
         */
        public void makePath() {
            int radiusTop = getSharedPref().getValueFromPref_int("radiustop");
            int radiusBottom = getSharedPref().getValueFromPref_int("radiusbottom");
            int notchHeight = getSharedPref().getValueFromPref_int("notchheight");
            // The stored value is doubled, so the preference holds half the notch's full width.
            int notchWidth = getSharedPref().getValueFromPref_int("notchwidth") * 2;
            int notchRadiusTop = getSharedPref().getValueFromPref_int("notchradiustop");
            int notchRadiusBottom = getSharedPref().getValueFromPref_int("notchradiusbottom");
            // Stored as a percentage, so 100 becomes 1.0.
            float notchFullness = (float) getSharedPref().getValueFromPref_int("notchfullnessbottom") / 100;
            boolean drawNotch = getSharedPref().getValueFromPref_boolean("enablenotch");

            if (isPreview()) {
                radiusTop = getSharedPref().getValueFromPref_int("radiustop_temp");
                radiusBottom = getSharedPref().getValueFromPref_int("radiusbottom_temp");
                notchHeight = getSharedPref().getValueFromPref_int("notchheight_temp");
                notchWidth = getSharedPref().getValueFromPref_int("notchwidth_temp") * 2;
                notchRadiusTop = getSharedPref().getValueFromPref_int("notchradiustop_temp");
                notchRadiusBottom = getSharedPref().getValueFromPref_int("notchradiusbottom_temp");
                notchFullness = (float) getSharedPref().getValueFromPref_int("notchfullnessbottom_temp") / 100;
                drawNotch = getSharedPref().getValueFromPref_boolean("enablenotch_temp");
            }

            // width becomes the straight top run between the two corner curves, and x the straight
            // run left on each side of the notch; e.g. surface width 1080, radiusTop 50 and
            // notchWidth 400 give width 1082 - 100 = 982 and x = (982 - 400) / 2 = 291.
            float width = surfaceWidth + 2;
            float height = surfaceHeight + 2;
            width -= radiusTop * 2;
            float x = (width - notchWidth) / 2;

            // depth moves the control point of the notch's lower corners: fullness 100 gives depth
            // 0 and a round corner, while 50 gives half the radius, which puts the control point
            // on the chord and makes the corner a straight diagonal.
            float depth = (1 - notchFullness) * notchRadiusBottom;
            path = new Path();
            path.moveTo(surfaceWidth + 1, radiusTop - 1);
            path.rQuadTo(0, -radiusTop, -radiusTop, -radiusTop);
            // The notch is drawn only in portrait, at the top center; its horizontal moves add up
            // to x + notchWidth + x = width and its vertical ones cancel, so it ends where the
            // plain top line would.
            if (!rotated && drawNotch) {
                path.rLineTo(-x + notchRadiusTop, 0);
                path.rQuadTo(-notchRadiusTop, 0, -notchRadiusTop, notchRadiusTop);
                path.rLineTo(0, notchHeight - notchRadiusTop - notchRadiusBottom);
                path.rQuadTo(-depth, notchRadiusBottom - depth, -notchRadiusBottom, notchRadiusBottom);
                path.rLineTo(-notchWidth + notchRadiusBottom + notchRadiusBottom, 0);
                path.rQuadTo(depth - notchRadiusBottom, -depth, -notchRadiusBottom, -notchRadiusBottom);
                path.rLineTo(0, -notchHeight + notchRadiusTop + notchRadiusBottom);
                path.rQuadTo(0, -notchRadiusTop, -notchRadiusTop, -notchRadiusTop);
                path.rLineTo(-x + notchRadiusTop, 0);
            } else {
                path.rLineTo(-width, 0);
            }
            path.rQuadTo(-radiusTop, 0, -radiusTop, radiusTop);
            // height becomes the straight side run; with both corners it spans surfaceHeight + 2,
            // so the bottom edge sits at surfaceHeight + 1.
            height -= radiusTop + radiusBottom;
            path.rLineTo(0, height);
            path.rQuadTo(0, radiusBottom, radiusBottom, radiusBottom);
            path.rLineTo(surfaceWidth + 2 - radiusBottom * 2, 0);
            path.rQuadTo(radiusBottom, 0, radiusBottom, -radiusBottom);
            path.rLineTo(0, -height);
            path.close();
            // The inverse even-odd fill makes drawing invPath paint only the area outside the
            // outline.
            invPath = new Path(path);
            invPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        }

        /**
         * Renders one frame and posts itself again, so frames run back to back on the handler
         * until visible is false or the callback is removed.
         */
        public void draw() {
            if (visible) {
                updateLockState();

                Canvas canvas = holder.getSurface().lockHardwareCanvas();

                // Rotating by -90 degrees and then shifting by surfaceWidth maps a portrait point
                // (x, y) to (y, surfaceWidth - x), so the portrait drawing fills the landscape
                // surface.
                if (rotated) {
                    Matrix m = new Matrix();
                    m.preRotate(-90);
                    m.postTranslate(0, surfaceWidth);
                    canvas.setMatrix(m);
                }

                int borderSizeFront = getSharedPref().getValueFromPref_int("bordersizelockscreen");
                int borderSizeBack = getSharedPref().getValueFromPref_int("bordersize");
                int desatFront = getSharedPref().getValueFromPref_int("imagedesaturationlocked");
                int desatBack = getSharedPref().getValueFromPref_int("imagedesaturationunlocked");
                int imgVisFront = getSharedPref().getValueFromPref_int("imagevisibilitylocked");
                int imgVisBack = getSharedPref().getValueFromPref_int("imagevisibilityunlocked");
                int cycleSpeed = getSharedPref().getValueFromPref_int("cyclespeed");
                boolean enableImage = getSharedPref().getValueFromPref_boolean("enableimage");

                if (isPreview()) {
                    borderSizeFront = getSharedPref().getValueFromPref_int("bordersizelockscreen_temp");
                    borderSizeBack = getSharedPref().getValueFromPref_int("bordersize_temp");
                    desatFront = getSharedPref().getValueFromPref_int("imagedesaturationlocked_temp");
                    desatBack = getSharedPref().getValueFromPref_int("imagedesaturationunlocked_temp");
                    imgVisFront = getSharedPref().getValueFromPref_int("imagevisibilitylocked_temp");
                    imgVisBack = getSharedPref().getValueFromPref_int("imagevisibilityunlocked_temp");
                    cycleSpeed = getSharedPref().getValueFromPref_int("cyclespeed_temp");
                    enableImage = getSharedPref().getValueFromPref_boolean("enableimage_temp");
                }

                // Milliseconds since 300 ms after becoming visible; this is negative for the first
                // 300 ms. Example: 800 ms after showing, time is 500 and clampedTime is 500.
                int time = (int) ((System.nanoTime() - (showTime + 300 * 1000 * 1000)) / (1000 * 1000));
                int clampedTime = Math.min(time, 1000);
                clampedTime = Math.max(clampedTime, 0);

                // Blends from the lock-screen size at progress 0 to the unlocked size at 1.
                float borderSize = lerp(borderSizeFront, borderSizeBack, unlockProgress());
                // The overshoot makes the border grow past its size before settling; at clampedTime 0
                // it is 0 and is skipped below.
                borderSize *= new OvershootInterpolator().getInterpolation(clampedTime / 1000f);

                // Clears the previous frame to transparent before drawing.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                if (backgroundImage != null && enableImage) {
                    // Centers the image; an image larger than the surface gets negative offsets
                    // and is cropped evenly on both sides.
                    int posx = (surfaceWidth - backgroundImage.getWidth()) / 2;
                    int posy = (surfaceHeight - backgroundImage.getHeight()) / 2;
                    // Example: visibility 40 locked and 100 unlocked at progress 0.5 gives 0.7;
                    // desaturation percentages turn into saturation, so 100 percent gives 0, which
                    // is grayscale.
                    float img_visibility = lerp(imgVisFront / 100f, imgVisBack / 100f, unlockProgress());
                    float img_desat = lerp(1 - desatFront / 100f, 1 - desatBack / 100f, unlockProgress());
                    // setSaturation and setScale overwrite the matrices each frame; the copies are
                    // joined so the image is desaturated first and then its red, green and blue
                    // are scaled by visibility, with alpha left at 1.
                    colorMatrix.setSaturation(img_desat);
                    darken.setScale(img_visibility, img_visibility, img_visibility, 1f);
                    ColorMatrix sum = new ColorMatrix(colorMatrix);
                    sum.postConcat(new ColorMatrix(darken));
                    imagePaint.setColorFilter(new ColorMatrixColorFilter(sum));
                    canvas.drawBitmap(backgroundImage, posx, posy, imagePaint);
                }

                // the gradient keeps rotating with the unclamped elapsed time
                double angle = time / Math.pow(21 - cycleSpeed, 1.3);
                Matrix grad_rotation = new Matrix();
                grad_rotation.preRotate((float) angle, surfaceWidth / 2, surfaceHeight / 2);
                grad.setLocalMatrix(grad_rotation);
                borderPaint.setStrokeWidth(borderSize);
                // A stroke width of zero would still draw a hairline, so a near-zero border is
                // skipped entirely.
                if (borderSize > 0.001f) {
                    canvas.drawPath(path, borderPaint);
                }
                // Drawn after the border, the black mask hides the outer half of the stroke as
                // well as the rounded corners and the notch.
                canvas.drawPath(invPath, blackFillPaint);

                holder.getSurface().unlockCanvasAndPost(canvas);

                handler.post(drawWallpaper);
            }
        }

        /**
         * Replaces the image with whatever the provider returns, possibly null; runs on each
         * surface change and after the hasnewimage flag is set.
         */
        public void updateBackgroundImage() {
            backgroundImage = new ImageProvider().getImage(getApplicationContext());

        }

        //get unlock animation progress
        //==============================
        private float unlockProgress() {
            if (locked) {
                return 0f;
            }
            if (unlockedInstantly) {
                return 1f;
            }

            // After a real unlock the animation lasts 120 ms if the unlock came within 200 ms of
            // becoming visible, otherwise 500 ms; e.g. unlocking 1 s after showing, then 250 ms
            // later, gives 250 / 500 = 0.5.
            float totalTime;
            long diff = unlockTime - showTime;
            if (diff < 200 * 1000 * 1000) {
                totalTime = 120;
            } else {
                totalTime = 500;
            }

            // The nanosecond gap is cut to whole milliseconds by long division before it becomes a
            // float.
            float elapsed = (System.nanoTime() - unlockTime) / (1000 * 1000);

            return Math.min(1, elapsed / totalTime);
        }

        //update lock state
        //==============================
        private void updateLockState() {
            // unlockTime is set only on the change from locked to unlocked, so later frames while
            // unlocked keep the animation's start time.
            KeyguardManager myKM = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

            if (myKM.inKeyguardRestrictedInputMode()) {
                locked = true;
            } else {
                if (locked) {
                    locked = false;
                    unlockTime = System.nanoTime();
                }
            }
        }

        //lerp
        //==============================
        private float lerp(float start, float stop, float amount) {
            // amount 0 gives start and 1 gives stop; callers pass unlockProgress, which stays
            // between 0 and 1.
            return start + (stop - start) * amount;
        }

        /**
         * Set in onSurfaceChanged and null until then, which onDestroy checks before
         * unregistering.
         */
        private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
        private Runnable drawWallpaper = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        /**
         * Created without a Looper argument, so it posts to the looper of the thread that
         * constructs the engine; draw and the delayed image reload run there.
         */
        public final Handler handler = new Handler();

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Each time the wallpaper is shown, showTime restarts the grow-in; if the keyguard is
            // already down, unlockedInstantly makes the border and image use unlocked values at
            // once.
            this.visible = visible;
            if (this.visible) {
                showTime = System.nanoTime();
                updateLockState();
                unlockedInstantly = !locked;
                if (unlockedInstantly) {
                    unlockTime = 0;
                }
                handler.post(drawWallpaper);
            } else {
                // Removing the pending frame ends the loop; draw also checks visible before
                // drawing.
                handler.removeCallbacks(drawWallpaper);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the redraw loop and drops the preference listener so neither runs after the
            // engine is destroyed.
            handler.removeCallbacks(drawWallpaper);
            if (onSharedPreferenceChangeListener != null) {
                sharedPreferenceManager.getBasicPreferences().unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
            }
        }
    }

}
