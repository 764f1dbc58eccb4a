// Stand-in for RangeSeekBar (com.jaygoo.widget): one thumb of a RangeSeekBar (its value and look).
package com.jaygoo.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class SeekBar {
  private final RangeSeekBar rangeSeekBar;
  private final boolean left;
  float progress;
  private float thumbRadius;
  private int thumbColor = Color.WHITE;
  private int thumbStrokeColor = Color.argb(0x40, 0, 0, 0);

  public SeekBar(RangeSeekBar rangeSeekBar, boolean isLeft) {
    this.rangeSeekBar = rangeSeekBar;
    this.left = isLeft;
    thumbRadius = 10 * rangeSeekBar.getResources().getDisplayMetrics().density;
  }

  public boolean isLeft() {
    return left;
  }

  /** The thumb's value, between the bar's min and max progress. */
  public float getProgress() {
    return progress;
  }

  /** Centre x of the thumb in the bar's coordinates. */
  public float getCenterX() {
    return rangeSeekBar.progressToX(progress);
  }

  public float getThumbRadius() {
    return thumbRadius;
  }

  public void setThumbRadius(float radius) {
    thumbRadius = radius;
    rangeSeekBar.requestLayout();
  }

  public void setThumbColor(int color) {
    thumbColor = color;
    rangeSeekBar.invalidate();
  }

  /** Draws the thumb as a filled circle with a thin outline at (getCenterX(), cy). */
  protected void draw(Canvas canvas, Paint paint, float cy) {
    float cx = getCenterX();
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(thumbColor);
    canvas.drawCircle(cx, cy, thumbRadius, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(Math.max(1f, thumbRadius / 10f));
    paint.setColor(thumbStrokeColor);
    canvas.drawCircle(cx, cy, thumbRadius, paint);
    paint.setStyle(Paint.Style.FILL);
  }
}
