// Stand-in for the edmodo Android-Image-Cropper CropImageView: loads an image from a Uri, keeps a
// rotation and a fixed aspect ratio, and crops the largest centred region of the rotated image.
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class CropImageView extends View {
    private static final String TAG = "CropImageView";
    /** Larger images are decoded subsampled, so that their longer side stays at most this. */
    private static final int MAX_DECODE_SIDE = 4096;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The decoded image, not rotated. */
    private Bitmap bitmap;
    private FutureTask<Bitmap> pendingLoad;
    private int rotatedDegrees;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixAspectRatio;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimPaint.setColor(Color.argb(119, 0, 0, 0));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.argb(170, 255, 255, 255));
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes the image behind the uri on a worker thread; the view shows it once decoded. A null
     * uri clears the view.
     */
    public void setImageUriAsync(final Uri uri) {
        if (pendingLoad != null) {
            pendingLoad.cancel(true);
            pendingLoad = null;
        }
        if (uri == null) {
            setBitmapInternal(null);
            return;
        }
        final ContentResolver resolver = getContext().getContentResolver();
        FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws IOException {
                return decode(resolver, uri);
            }
        }) {
            @Override
            protected void done() {
                final FutureTask<Bitmap> finished = this;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finished == pendingLoad) {
                            takePendingLoad();
                        }
                    }
                });
            }
        };
        pendingLoad = task;
        Thread worker = new Thread(task, "CropImageView-load");
        worker.setDaemon(true);
        worker.start();
    }

    /** Fixes the crop frame to aspectRatioX:aspectRatioY. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.fixAspectRatio = true;
        invalidate();
    }

    /** Sets the image rotation, clockwise, in degrees (kept in 0..359). */
    public void setRotatedDegrees(int degrees) {
        int normalized = ((degrees % 360) + 360) % 360;
        if (normalized != rotatedDegrees) {
            rotatedDegrees = normalized;
            invalidate();
        }
    }

    public int getRotatedDegrees() {
        return rotatedDegrees;
    }

    /**
     * Returns a new bitmap: the largest centred region of the rotated image with the set aspect
     * ratio (the whole rotated image when none is set), or null when no image is loaded. Waits
     * for an image load still in progress.
     */
    public Bitmap getCroppedImage() {
        if (pendingLoad != null) {
            takePendingLoad();
        }
        if (bitmap == null) {
            return null;
        }
        Bitmap rotated = rotate(bitmap, rotatedDegrees);
        Rect crop = cropRect(rotated.getWidth(), rotated.getHeight());
        int[] pixels = new int[crop.width() * crop.height()];
        rotated.getPixels(pixels, 0, crop.width(), crop.left, crop.top, crop.width(), crop.height());
        return Bitmap.createBitmap(pixels, crop.width(), crop.height(), Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap b = bitmap;
        if (b == null) {
            return;
        }
        float[] size = rotatedSize(b.getWidth(), b.getHeight(), rotatedDegrees);
        float availW = getWidth() - getPaddingLeft() - getPaddingRight();
        float availH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (availW <= 0 || availH <= 0) {
            return;
        }
        float scale = Math.min(availW / size[0], availH / size[1]);
        float cx = getPaddingLeft() + availW / 2f;
        float cy = getPaddingTop() + availH / 2f;

        canvas.save();
        canvas.translate(cx, cy);
        canvas.rotate(rotatedDegrees);
        canvas.scale(scale, scale);
        canvas.drawBitmap(b, -b.getWidth() / 2f, -b.getHeight() / 2f, bitmapPaint);
        canvas.restore();

        // The crop frame, over the image as shown; outside it the image is dimmed.
        float shownW = size[0] * scale;
        float shownH = size[1] * scale;
        RectF image = new RectF(cx - shownW / 2f, cy - shownH / 2f, cx + shownW / 2f, cy + shownH / 2f);
        Rect crop = cropRect(Math.round(size[0]), Math.round(size[1]));
        RectF frame = new RectF(image.left + crop.left * scale, image.top + crop.top * scale,
                image.left + crop.right * scale, image.top + crop.bottom * scale);
        canvas.drawRect(image.left, image.top, image.right, frame.top, dimPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    private void takePendingLoad() {
        FutureTask<Bitmap> task = pendingLoad;
        pendingLoad = null;
        Bitmap loaded = null;
        try {
            loaded = task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.e(TAG, "Failed to load image", e.getCause());
        } catch (java.util.concurrent.CancellationException e) {
            return;
        }
        setBitmapInternal(loaded);
    }

    private void setBitmapInternal(Bitmap b) {
        bitmap = b;
        invalidate();
    }

    /** The crop region inside an image of the given size: centred, as large as the ratio allows. */
    private Rect cropRect(int width, int height) {
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        if (!fixAspectRatio) {
            return new Rect(0, 0, w, h);
        }
        int cropW;
        int cropH;
        if ((long) w * aspectRatioY <= (long) h * aspectRatioX) {
            cropW = w;
            cropH = (int) Math.round((double) w * aspectRatioY / aspectRatioX);
        } else {
            cropH = h;
            cropW = (int) Math.round((double) h * aspectRatioX / aspectRatioY);
        }
        cropW = Math.max(1, Math.min(w, cropW));
        cropH = Math.max(1, Math.min(h, cropH));
        int left = (w - cropW) / 2;
        int top = (h - cropH) / 2;
        return new Rect(left, top, left + cropW, top + cropH);
    }

    /** Size of the bounding box of a width x height image turned by degrees. */
    private static float[] rotatedSize(int width, int height, int degrees) {
        if (degrees % 180 == 0) {
            return new float[]{width, height};
        }
        if (degrees % 90 == 0) {
            return new float[]{height, width};
        }
        double rad = Math.toRadians(degrees);
        double cos = Math.abs(Math.cos(rad));
        double sin = Math.abs(Math.sin(rad));
        return new float[]{(float) (width * cos + height * sin), (float) (width * sin + height * cos)};
    }

    /**
     * Rotates clockwise (as Matrix.setRotate and Canvas.rotate do on screen), moving the pixels
     * in Java so the result holds the image whatever the graphics backend (Robolectric's legacy
     * Bitmap keeps no pixels for Matrix transforms). Right angles are exact; other angles sample
     * the nearest source pixel and leave the corners transparent.
     */
    private static Bitmap rotate(Bitmap src, int degrees) {
        if (degrees == 0) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        int outW;
        int outH;
        int[] out;
        if (degrees % 90 == 0) {
            outW = degrees == 180 ? w : h;
            outH = degrees == 180 ? h : w;
            out = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int dx;
                    int dy;
                    if (degrees == 90) {
                        dx = h - 1 - y;
                        dy = x;
                    } else if (degrees == 180) {
                        dx = w - 1 - x;
                        dy = h - 1 - y;
                    } else {
                        dx = y;
                        dy = w - 1 - x;
                    }
                    out[dy * outW + dx] = in[y * w + x];
                }
            }
        } else {
            float[] size = rotatedSize(w, h, degrees);
            outW = Math.max(1, Math.round(size[0]));
            outH = Math.max(1, Math.round(size[1]));
            out = new int[outW * outH];
            double rad = Math.toRadians(degrees);
            double cos = Math.cos(rad);
            double sin = Math.sin(rad);
            for (int oy = 0; oy < outH; oy++) {
                double dy = oy + 0.5 - outH / 2.0;
                for (int ox = 0; ox < outW; ox++) {
                    double dx = ox + 0.5 - outW / 2.0;
                    // Inverse rotation: where this output pixel comes from in the source.
                    int sx = (int) Math.floor(dx * cos + dy * sin + w / 2.0);
                    int sy = (int) Math.floor(-dx * sin + dy * cos + h / 2.0);
                    if (sx >= 0 && sx < w && sy >= 0 && sy < h) {
                        out[oy * outW + ox] = in[sy * w + sx];
                    }
                }
            }
        }
        return Bitmap.createBitmap(out, outW, outH, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(resolver, uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded;
        try (InputStream in = open(resolver, uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("Cannot decode an image from " + uri);
        }
        return decoded;
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }
}
