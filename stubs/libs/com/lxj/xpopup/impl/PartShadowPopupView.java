// Stand-in for XPopup (com.lxj.xpopup): a popup attached to the anchor given by
// XPopup.Builder.atView, filling the screen width directly below it (or directly above it for
// PopupPosition.Top). The optional shadow dims only that side of the screen.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;

public class PartShadowPopupView extends BasePopupView {
  private final Rect shadowRect = new Rect();
  private final Paint shadowPaint = new Paint();
  private int anchorTop;
  private int anchorBottom;

  public PartShadowPopupView(Context context) {
    super(context);
    setWillNotDraw(false);
    shadowPaint.setColor(SHADOW_COLOR);
  }

  @Override
  protected boolean drawsFullShadow() {
    return false;
  }

  private boolean isTop() {
    return popupInfo.popupPosition == PopupPosition.Top;
  }

  /** Finds the anchor's top and bottom relative to this overlay (which fills its parent). */
  private void locateAnchor(int height) {
    View at = popupInfo.atView;
    View parent = getParent() instanceof View ? (View) getParent() : null;
    if (at == null || parent == null) {
      anchorTop = isTop() ? height : 0;
      anchorBottom = anchorTop;
      return;
    }
    int[] a = new int[2];
    int[] p = new int[2];
    at.getLocationInWindow(a);
    parent.getLocationInWindow(p);
    anchorTop = Math.max(0, Math.min(height, a[1] - p[1]));
    anchorBottom = Math.max(anchorTop, Math.min(height, anchorTop + at.getHeight()));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int w = MeasureSpec.getSize(widthMeasureSpec);
    int h = MeasureSpec.getSize(heightMeasureSpec);
    setMeasuredDimension(w, h);
    locateAnchor(h);
    View c = popupImplView;
    if (c != null) {
      int space = isTop() ? anchorTop : h - anchorBottom;
      measureChildWithMargins(c, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0,
          MeasureSpec.makeMeasureSpec(Math.max(0, space), MeasureSpec.EXACTLY), 0);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int w = right - left;
    int h = bottom - top;
    locateAnchor(h);
    if (isTop()) {
      shadowRect.set(0, 0, w, anchorTop);
    } else {
      shadowRect.set(0, anchorBottom, w, h);
    }
    View c = popupImplView;
    if (c != null) {
      MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
      int cw = c.getMeasuredWidth();
      int ch = c.getMeasuredHeight();
      int x = Math.max(lp.leftMargin, (w - cw) / 2);
      int y = isTop() ? anchorTop - lp.bottomMargin - ch : anchorBottom + lp.topMargin;
      c.layout(x, y, x + cw, y + ch);
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    if (popupInfo.hasShadowBg && !shadowRect.isEmpty()) {
      canvas.drawRect(shadowRect, shadowPaint);
    }
    super.dispatchDraw(canvas);
  }
}
