/*
 * Adds the same pixel margin to all four sides of every RecyclerView item.
 */
package com.brirenia.christianmusic.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    /**
     * Reads a dimension resource in pixels. For example, 8 px gives 16 px between neighbouring
     * items and 8 px between an item and the list edge.
     */
    public ItemOffsetDecoration(Context context, int itemOffsetId) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView rvView, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, rvView, state);
        outRect.set(mItemOffset ,mItemOffset ,mItemOffset ,mItemOffset);
    }
}
