/*
 * Applies one pixel offset, computed once from dp, to all four sides of every cell, so
 * neighbouring cells end up twice that far apart.
 */
package com.meltazo.usbcamera.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of the given dp around every cell.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpace;

    public SpaceItemDecoration(Context context, int dp) {
        // The offset is dp times display density, truncated; for example, 4 dp at density 2.0
        // gives 8 px.
        mSpace = (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
