package com.zenronix.ultra4kwallpaper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zenronix.ultra4kwallpaper.Edge.PuzzleView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

/**
 * What a device's display gives the app's frame loops and Robolectric does not: a surface to
 * draw on (Robolectric's SurfaceView never creates one), and the display's pace. The edge
 * preview (PuzzleView) and the edge wallpaper engine draw a frame and repost themselves at once;
 * on a device the surface holds each frame until the next vsync, on the host such a loop would
 * keep the main looper busy for ever. The surface keeps the last frame posted to it.
 */
public final class HostDisplay extends ShadowSurfaceView.FakeSurfaceHolder {

    /** The surface last given to an edge preview. */
    public static HostDisplay preview;

    public Canvas lastFrame;
    private final Bitmap pixels;
    View view;
    private boolean released;
    private final Surface surface = new Surface() {
        @Override
        public boolean isValid() {
            return !released;
        }

        @Override
        public Canvas lockHardwareCanvas() {
            if (released) {
                throw new IllegalStateException("Surface has already been released.");
            }
            return new Canvas(pixels);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lastFrame = canvas;
        }
    };

    public HostDisplay(int width, int height) {
        pixels = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    /** Makes what the loop owner posts on its field "handler" run at the next frame, 16 ms on. */
    public static void pace(Object owner) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField("handler");
        field.setAccessible(true);
        field.set(owner, new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                return super.sendMessageAtTime(msg, Math.max(uptimeMillis, SystemClock.uptimeMillis() + 16));
            }
        });
    }

    /**
     * For each edge preview of a created screen: paces it, and creates its surface at its first
     * layout, before its first frame, as a SurfaceView does.
     */
    public static void attach(View view) throws ReflectiveOperationException {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                attach(((ViewGroup) view).getChildAt(i));
            }
        }
        if (!(view instanceof PuzzleView)) {
            return;
        }
        pace(view);
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                create(view);
                return true;
            }
        });
    }

    /** Gives the preview a new surface, as its SurfaceView does when its window is laid out. */
    public static HostDisplay create(View view) {
        HostDisplay display = new HostDisplay(view.getWidth(), view.getHeight());
        display.view = view;
        preview = display;
        for (SurfaceHolder.Callback callback : callbacks(view)) {
            callback.surfaceCreated(display);
            callback.surfaceChanged(display, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
        return display;
    }

    /** Takes the preview's surface away and releases it, as when its screen stops. */
    public void destroy() {
        for (SurfaceHolder.Callback callback : callbacks(view)) {
            callback.surfaceDestroyed(this);
        }
        released = true;
    }

    private static Iterable<SurfaceHolder.Callback> callbacks(View view) {
        ShadowSurfaceView shadow = Shadow.extract(view);
        return shadow.getFakeSurfaceHolder().getCallbacks();
    }

    public static void attach(Activity activity) throws ReflectiveOperationException {
        attach(activity.getWindow().getDecorView());
    }
}
