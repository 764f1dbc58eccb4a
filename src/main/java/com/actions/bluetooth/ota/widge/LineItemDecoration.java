/*
 * Draws a horizontal divider below RecyclerView items. getItemOffsets leaves dividerHeight pixels
 * under every item, and onDraw fills that space under each attached child across the padded width
 * in the configured colour.
 */
package com.actions.bluetooth.ota.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LineItemDecoration extends RecyclerView.ItemDecoration {
    private Paint linePaint;
    private int dividerHeight;
    private boolean isDrawLast = false;

    /**
     * The arguments come as dimension then colour, the reverse of GridItemDecoration's
     * constructor.
     */
    public LineItemDecoration(Context context, int dimenId, int colorId) {
        this(context, dimenId, colorId, false);
    }

    public LineItemDecoration(Context context, int dimenId, int colorId, boolean isDrawLast) {
        linePaint = new Paint();
        this.isDrawLast = isDrawLast;
        // A colour id of 0 falls back to the platform white.
        if (colorId == 0) {
            colorId = android.R.color.white;
        }
        linePaint.setColor(context.getResources().getColor(colorId));
        dividerHeight = context.getResources().getDimensionPixelSize(dimenId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // When false, the last attached child gets no strip, though the space under it is still
        // reserved.
        if (!isDrawLast) {
            childCount = childCount - 1;
        }
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int top = view.getBottom();
            int bottom = view.getBottom() + dividerHeight;
            c.drawRect(left, top, right, bottom, linePaint);
        }
    }
}
