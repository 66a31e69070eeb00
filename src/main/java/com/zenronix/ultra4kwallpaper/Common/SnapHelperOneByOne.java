/*
 * Chooses where a fling lands in a RecyclerView: it picks the first visible, last visible or
 * currently snapped item from the horizontal velocity, and it keeps that choice in currentPos so
 * callers can read it through getCurrentPos.
 */
package com.zenronix.ultra4kwallpaper.Common;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SnapHelperOneByOne extends LinearSnapHelper {
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {

        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }

        final View currentView = findSnapView(layoutManager);

        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        // The cast assumes a LinearLayoutManager; any other ScrollVectorProvider layout throws
        // ClassCastException here.
        LinearLayoutManager myLayoutManager = (LinearLayoutManager) layoutManager;
        int firstVisiblePosition = myLayoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = myLayoutManager.findLastVisibleItemPosition();
        final int currentPosition = layoutManager.getPosition(currentView);

        int nextPosition;
        // Only horizontal velocity is read; anything above 400 moves to the last visible item,
        // anything below -400 to the first, and a slower fling stays.
        if (velocityX > 400) {
            nextPosition = lastVisiblePosition;
        } else if (velocityX < -400) {
            nextPosition = firstVisiblePosition;
        } else {
            nextPosition = currentPosition;
        }

        // The visible-position lookups return NO_POSITION when nothing is visible; that value is
        // returned unchanged, so currentPos keeps its earlier value.
        if (nextPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        currentPos = nextPosition;
        return nextPosition;
    }

    /**
     * Starts at 0 and changes only when a fling resolves to a valid position.
     */
    private int currentPos;

    public int getCurrentPos() {
        return currentPos;
    }
}
