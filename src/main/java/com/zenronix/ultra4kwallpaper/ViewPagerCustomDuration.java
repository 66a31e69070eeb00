/*
 * Changes the speed of a ViewPager's page animations by swapping its internal Scroller for one
 * that multiplies every requested scroll duration by a factor, which is 1 by default.
 */
package com.zenronix.ultra4kwallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page changes take setScrollDurationFactor times as long as usual.
 */
public class ViewPagerCustomDuration extends ViewPager {

    private ScrollerCustomDuration mScroller;

    public ViewPagerCustomDuration(Context context) {
        super(context);
        postInitViewPager();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /**
     * ViewPager keeps its Scroller in a private field, so the slower one is put there by
     * reflection.
     */
    private void postInitViewPager() {
        try {
            // If ViewPager has no field with this name, mScroller stays null. The exception is
            // only printed, the pager keeps its normal speed, and setScrollDurationFactor does
            // nothing.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            mScroller = new ScrollerCustomDuration(getContext(), new DecelerateInterpolator());
            scroller.set(this, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        if (mScroller != null) {
            mScroller.factor = scrollFactor;
        }
    }

    private static class ScrollerCustomDuration extends Scroller {
        double factor = 1;

        ScrollerCustomDuration(Context context, DecelerateInterpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The factor is applied to each scroll as it starts, so a 250 ms settle with factor 2
            // runs 500 ms. The product is truncated to int.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
