/*
 * Draws grid dividers for a RecyclerView laid out by a GridLayoutManager, with colour and pixel
 * size loaded from resources in the constructor. getItemOffsets leaves dividerHeight of space
 * around each item and drops the left or top gap, or both, depending on the item's row and column.
 * onDraw fills a horizontal strip under each child that has another child a row below it. It also
 * fills a vertical strip to the right of each child that is not in the last column.
 */
package com.actions.bluetooth.ota.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private Paint linePaint;
    /**
     * The constructor always replaces this with the size of the dimension resource.
     */
    private int dividerHeight = 3;

    public GridItemDecoration(Context context, int colorId, int dimenId) {
        linePaint = new Paint();
        dividerHeight = context.getResources().getDimensionPixelSize(dimenId);
        linePaint.setColor(context.getResources().getColor(colorId));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawGridLine(c, parent);
    }

    private int getSpanCount(RecyclerView parent) {
        // Any other layout manager gives -1.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    private void drawGridLine(Canvas canvas, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        View child;
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            float top = child.getBottom();
            float bottom = child.getBottom() + dividerHeight;
            // draw horizontal line
            if (i + spanCount < childCount) {
                canvas.drawRect(left, top, right, bottom, linePaint);
            }
            // draw vertical line
            if (i % spanCount < spanCount - 1) {
                int vTop = child.getTop();
                int vRight = child.getRight();
                canvas.drawRect(vRight, vTop, vRight + dividerHeight, child.getBottom(), linePaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int position = layoutManager.getPosition(view);
        int spanCount = getSpanCount(parent);
        outRect.left = dividerHeight;
        outRect.top = dividerHeight;
        outRect.right = dividerHeight;
        outRect.bottom = dividerHeight;
        // With spanCount 3, position 0 keeps all four sides, position 1 loses its left gap,
        // position 3 its top gap, and position 4 both.
        if (position != 0) {
            // the first line
            if (position / spanCount == 0) {
                outRect.left = 0;
            } else if (position % spanCount == 0) {// first column
                outRect.top = 0;
            } else {
                outRect.left = 0;
                outRect.top = 0;
            }
        }
    }
}
