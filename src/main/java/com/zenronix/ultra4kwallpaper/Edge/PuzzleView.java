/*
 * Draws an animated frame around the screen edge on a SurfaceView. The frame is a stroke along a
 * rounded-corner outline, which can be cut by a top notch, painted with a rotating sweep gradient.
 * Everything outside the outline is filled black, and an optional centred image sits below. A
 * frame can only be drawn after surfaceChanged, which builds the paints, gradient and path,
 * registers a preference listener that rebuilds them or reloads the image, and starts drawing when
 * visible. While visible, draw() reposts itself after each frame. The keyguard state blends border
 * width and image look between locked and unlocked preference values.
 */
package com.zenronix.ultra4kwallpaper.Edge;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;

public class PuzzleView extends SurfaceView implements SurfaceHolder.Callback {
    SharedPreferenceManager sharedPreferenceManager;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    private Handler handler;
    private SurfaceHolder holder;
    private boolean visible;
    /**
     * In landscape these hold the swapped surface size, so all geometry is built for the portrait
     * layout and draw() rotates the canvas to match.
     */
    private int surfaceWidth, surfaceHeight;
    private boolean rotated;

    /**
     * System.nanoTime() when the view last became visible; the grow-in animation, the gradient
     * rotation and the choice of unlock ramp all count from it.
     */
    private long showTime;
    private long unlockTime;
    private boolean locked;
    /**
     * Set when the view became visible already unlocked, which pins unlockProgress() at 1.
     */
    private boolean unlockedInstantly;

    private SweepGradient grad;

    private Path path, invPath;
    private Paint blackFillPaint, borderPaint;

    private ColorMatrixColorFilter colorFilter;
    private ColorMatrix colorMatrix, darken;
    private Paint imagePaint;

    private Bitmap backgroundImage;

    /**
     * Each run draws one frame; draw() posts this again at its end, which forms the render loop.
     */
    private Runnable drawWallpaper = new Runnable() {
        public void run() {
            draw();
        }
    };

    public PuzzleView(Context context) {
        super(context);
        handler = new Handler();
        showTime = 0;
        unlockTime = 0;
        getSharedPref();
        getHolder().addCallback(this);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        showTime = 0;
        unlockTime = 0;
        getSharedPref();
        getHolder().addCallback(this);
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler();
        showTime = 0;
        unlockTime = 0;
        getSharedPref();
        getHolder().addCallback(this);
    }

    /**
     * Caches the singleton on first call; every constructor calls it, so the field is set before
     * any surface callback reads it.
     */
    private SharedPreferenceManager getSharedPref(){
        if(sharedPreferenceManager == null)
            sharedPreferenceManager = SharedPreferenceManager.getInstance(getContext());
        return sharedPreferenceManager;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;

        // In landscape the sizes are swapped and rotated is set, so the path and gradient keep
        // portrait coordinates and draw() turns the canvas instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            surfaceWidth = height;
            surfaceHeight = width;
            rotated = true;
        } else {
            surfaceWidth = width;
            surfaceHeight = height;
            rotated = false;
        }


        // The paints are rebuilt on each surface change, and they must exist before setGradient(),
        // which puts its shader on borderPaint.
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

        setGradient();


        // The listener of an earlier surface is dropped, so only one stays registered.
        sharedPreferenceManager.getBasicPreferences().unregisterOnSharedPreferenceChangeListener(listener);
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Shape and colour keys rebuild the gradient and outline; the next frame picks
                // them up.
                if (key.equals("enablenotch_temp")
                        || key.equals("radiustop_temp")
                        || key.equals("radiusbottom_temp")
                        || key.equals("notchwidth_temp")
                        || key.equals("notchheight_temp")
                        || key.equals("notchradiustop_temp")
                        || key.equals("notchradiusbottom_temp")
                        || key.equals("notchfullnessbottom_temp")
                        || key.equals("selected_color_temp")) {

                    synchronized (this) {
                        setGradient();
                        makePath();
                    }

                } else if (key.equals("hasnewimage_temp")) {
                    // The flag is cleared before reloading; that write fires this listener again
                    // with the same key, but the value is then false, so the image loads once per
                    // request.
                    if (sharedPreferenceManager.getValueFromPref_boolean("hasnewimage_temp")) {
                        sharedPreferenceManager.setValueInPref_boolean("hasnewimage_temp", false);
                        updateBackgroundImage();
                    }
                }
            }
        };
        sharedPreferenceManager.getBasicPreferences().registerOnSharedPreferenceChangeListener(listener);

        makePath();

        updateBackgroundImage();

        // Frames start (again) on the new surface; one posted while there was none drew nothing.
        handler.removeCallbacks(drawWallpaper);
        if (visible)
            handler.post(drawWallpaper);
    }

    private void setGradient() {
        int selectedIndex = sharedPreferenceManager.getValueFromPref_int("selected_color_temp");
        int[] list = Constants.COLOR_ARRAY_LIST.get(selectedIndex).colorList;
        // With null positions the colours are spread evenly around the centre of the
        // portrait-oriented surface; draw() later spins it through the local matrix.
        grad = new SweepGradient(surfaceWidth / 2, surfaceHeight / 2, list, null);
        borderPaint.setShader(grad);
    }

    public void makePath() {

        float radiusTop = sharedPreferenceManager.getValueFromPref_int("radiustop_temp");
        float radiusBottom = sharedPreferenceManager.getValueFromPref_int("radiusbottom_temp");
        float notchHeight = sharedPreferenceManager.getValueFromPref_int("notchheight_temp");
        // The stored notch width is doubled before use.
        float notchWidth = sharedPreferenceManager.getValueFromPref_int("notchwidth_temp") * 2;
        float notchRadiusTop = sharedPreferenceManager.getValueFromPref_int("notchradiustop_temp");
        float notchRadiusBottom = sharedPreferenceManager.getValueFromPref_int("notchradiusbottom_temp");
        float notchFullnessBottom = sharedPreferenceManager.getValueFromPref_int("notchfullnessbottom_temp") / 100f;

        // Adding 2 here and starting 1 pixel in puts every straight edge 1 pixel past the surface,
        // so the outline spans x from -1 to surfaceWidth + 1 and y from -1 to surfaceHeight + 1.
        float widthB = surfaceWidth + 2;
        float heightB = surfaceHeight + 2;
        float midTop = widthB - (radiusTop + radiusTop);
        // notchLeft is the straight run on each side of the notch, which centres it; for width
        // 1080, radiusTop 40 and stored notch width 100, midTop is 1002, notchWidth 200 and
        // notchLeft 401.
        float notchLeft = (midTop - notchWidth) / 2f;
        // At fullness 100 this is 0 and each bottom notch corner gets its control point at the
        // true corner, an ordinary rounding; lower fullness moves the point diagonally toward
        // (-notchRadiusBottom, 0). For notchRadiusBottom 20 and fullness 50 it is 10.
        float notchFullness = (1 - notchFullnessBottom) * notchRadiusBottom;

        path = new Path();
        // top right corner
        path.moveTo(widthB - 1, radiusTop - 1);
        path.rQuadTo(0, -radiusTop, -radiusTop, -radiusTop);

        // curve in the top middle
        if (rotated || !sharedPreferenceManager.getValueFromPref_boolean("enablenotch_temp")) {
            path.rLineTo(-midTop, 0);
        } else {
            // The horizontal steps of the notch sum to 2 * notchLeft + notchWidth, which equals
            // midTop, so the outline reaches the top-left corner at the same point as the straight
            // branch.
            path.rLineTo(-notchLeft + notchRadiusTop, 0);
            path.rQuadTo(-notchRadiusTop, 0, -notchRadiusTop, notchRadiusTop);
            path.rLineTo(0, notchHeight - notchRadiusTop - notchRadiusBottom);
            path.rQuadTo(-notchFullness, notchRadiusBottom - notchFullness, -notchRadiusBottom, notchRadiusBottom);
            path.rLineTo(-notchWidth + notchRadiusBottom + notchRadiusBottom, 0);
            path.rQuadTo(notchFullness - notchRadiusBottom, -notchFullness, -notchRadiusBottom, -notchRadiusBottom);
            path.rLineTo(0, -notchHeight + notchRadiusTop + notchRadiusBottom);
            path.rQuadTo(0, -notchRadiusTop, -notchRadiusTop, -notchRadiusTop);
            path.rLineTo(-notchLeft + notchRadiusTop, 0);
        }

        // top left corner
        path.rQuadTo(-radiusTop, 0, -radiusTop, radiusTop);

        // left side
        path.rLineTo(0, heightB - (radiusTop + radiusBottom));

        // bottom left corner
        path.rQuadTo(0, radiusBottom, radiusBottom, radiusBottom);

        // bottom side
        path.rLineTo(widthB - (radiusBottom + radiusBottom), 0);

        // bottom right corner
        path.rQuadTo(radiusBottom, 0, radiusBottom, -radiusBottom);

        // back to top right corner
        path.rLineTo(0, -(heightB - (radiusTop + radiusBottom)));

        path.close();

        // The inverse even-odd copy fills everything outside the outline, which blacks out the
        // rounded corners, the notch and the outer half of the stroke.
        invPath = new Path(path);
        invPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    }

    public void draw() {
        if (!visible || holder == null || !holder.getSurface().isValid()) return;

        updateLockState();

        Canvas c = null;
        c = holder.getSurface().lockHardwareCanvas();
        // Rotating by -90 then shifting down by surfaceWidth maps the portrait point (x, y) to (y,
        // surfaceWidth - x), so portrait geometry fills the landscape surface.
        if (rotated) {
            Matrix transformation = new Matrix();
            transformation.preRotate(-90);
            transformation.postTranslate(0, surfaceWidth);
            c.setMatrix(transformation);
        }

        // milliseconds since the view was shown, delayed by 300 ms
        long nowTime = System.nanoTime();
        // Negative during the first 300 ms after showing; for example 800 ms after showing it is
        // 500, which the clamp keeps within 0 to 1000 for the one-second grow-in.
        int iterTime = (int) ((nowTime - (showTime + 300000000L)) / 1000000L);
        int iterTimeClamped = Math.max(Math.min(iterTime, 1000), 0);

        float maxBorderSize = lerp(sharedPreferenceManager.getValueFromPref_int("bordersizelockscreen_temp"), sharedPreferenceManager.getValueFromPref_int("bordersize_temp"), unlockProgress());
        // The overshoot curve grows the border from 0 past its full size and back over that
        // second; at clamped time 0 the size is 0 and the stroke is skipped.
        float borderSize = new OvershootInterpolator().getInterpolation(iterTimeClamped / 1000.0f) * maxBorderSize;
        // The previous frame's content is cleared before anything is drawn.
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (backgroundImage != null && sharedPreferenceManager.getValueFromPref_boolean("enableimage_temp")) {
            // Centres the image in portrait coordinates; a bitmap larger than the surface gets
            // negative padding and is cropped evenly on both sides.
            int hPadding = (surfaceWidth - backgroundImage.getWidth()) / 2;
            int vPadding = (surfaceHeight - backgroundImage.getHeight()) / 2;

            // A desaturation of 0 keeps saturation 1, and 100 gives 0, which is greyscale.
            float dsatLocked = 1 - sharedPreferenceManager.getValueFromPref_int("imagedesaturationlocked_temp") / 100.0f;
            float dsatUnlocked = 1 - sharedPreferenceManager.getValueFromPref_int("imagedesaturationunlocked_temp") / 100.0f;
            // For example locked visibility 40, unlocked 100 and unlock progress 0.5 give 0.7,
            // which scales red, green and blue but leaves alpha.
            float imageVisibility = lerp(sharedPreferenceManager.getValueFromPref_int("imagevisibilitylocked_temp") / 100.0f, sharedPreferenceManager.getValueFromPref_int("imagevisibilityunlocked_temp") / 100.0f, unlockProgress());
            // setSaturation rewrites the whole matrix, so the darkening concatenated on the
            // previous frame does not pile up.
            colorMatrix.setSaturation(lerp(dsatLocked, dsatUnlocked, unlockProgress()));
            darken.setScale(imageVisibility, imageVisibility, imageVisibility, 1);
            colorMatrix.postConcat(new ColorMatrix(darken));
            imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            c.drawBitmap(backgroundImage, hPadding, vPadding, imagePaint);
        }

        // Uses the unclamped time, so the gradient keeps turning after the grow-in ends; cycle
        // speed 20 gives a divisor of 1, one degree per millisecond, a full turn in 360 ms.
        double rotationAngle = iterTime / Math.pow(21.0f - sharedPreferenceManager.getValueFromPref_int("cyclespeed_temp"), 1.3);

        Matrix transformation = new Matrix();
        transformation.preRotate((float) (rotationAngle), surfaceWidth / 2, surfaceHeight / 2);

        grad.setLocalMatrix(transformation);

        borderPaint.setStrokeWidth(borderSize);
        // The stroke is skipped while the border is effectively zero width.
        if (borderSize > 0.001f)
            c.drawPath(path, borderPaint);

        // Drawn after the border so only the inner half of the stroke stays visible.
        c.drawPath(invPath, blackFillPaint);

        holder.getSurface().unlockCanvasAndPost(c);

        // The next frame is queued at once; an early return at the top skips this, which ends the
        // loop until it is posted again.
        handler.post(drawWallpaper);
    }

    public void updateBackgroundImage() {
        // draw() skips the image while this field is null.
        backgroundImage = new ImageProvider().getImage(getContext().getApplicationContext());
    }

    /**
     * Linear blend; for example a = 10, b = 20, x = 0.25 gives 12.5.
     */
    private static float lerp(float a, float b, float x) {
        return a + x * (b - a);
    }

    private float unlockProgress() {
        // Returns 0 while locked, and 1 when the view was shown unlocked. After an unlock it ramps
        // over 120 ms if the unlock came within 200 ms of showing, else over 500 ms. For example,
        // 60 ms into the slow ramp gives 0.12.
        if (locked) {
            return 0;
        }

        if (unlockedInstantly) {
            return 1;
        }

        if (unlockTime - showTime < 200000000) {
            return Math.min(1, ((System.nanoTime() - unlockTime) / 1000000) / 120.0f);
        } else {
            return Math.min(1, ((System.nanoTime() - unlockTime) / 1000000) / 500.0f);
        }
    }

    /**
     * Runs on every frame; unlockTime is only set on the change from locked to unlocked, so the
     * unlock ramp starts at that moment.
     */
    private void updateLockState() {
        KeyguardManager keyguardManager = (KeyguardManager) getContext().getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            locked = true;
        } else if (locked) {
            locked = false;
            unlockTime = System.nanoTime();
        }
    }

    /**
     * Maps the framework's visibility callback onto the boolean version below.
     */
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        onVisibilityChanged(visibility == View.VISIBLE);
    }

    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        if (visible) {
            // Resetting showTime replays the grow-in and resets the rotation each time the view is
            // shown.
            showTime = System.nanoTime();
            updateLockState();
            unlockedInstantly = !locked;
            if (unlockedInstantly) {
                // When already unlocked, unlockProgress() returns 1 before it ever reads
                // unlockTime.
                unlockTime = 0;
            }
            handler.post(drawWallpaper);
        } else {
            handler.removeCallbacks(drawWallpaper);
        }
    }

    /**
     * Stops the frame loop and drops the preference listener; a later surfaceChanged registers a
     * new one and restarts drawing if the view is visible.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (handler != null)
            handler.removeCallbacks(drawWallpaper);
        sharedPreferenceManager.getBasicPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
