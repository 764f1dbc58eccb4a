// Stand-in for RangeSeekBar (com.jaygoo.widget): a horizontal seek bar over 0..100 with two thumbs
// (range mode) or one thumb with progress drawn from the start (single mode). Draws its track, the
// progress and the thumbs, and drags the thumbs on touch.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
  public static final int SEEKBAR_MODE_SINGLE = 1;
  public static final int SEEKBAR_MODE_RANGE = 2;

  protected SeekBar leftSB;
  protected SeekBar rightSB;
  /** The thumb being dragged, or the one dragged or chosen last. */
  protected SeekBar currTouchSB;
  /** Set by canControlOutsideThumb on touch down; when true the gesture is ignored. */
  protected boolean isOutSide;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int seekBarMode = SEEKBAR_MODE_RANGE;
  private float minProgress = 0f;
  private float maxProgress = 100f;
  private float trackHeight;
  private int trackColor = Color.rgb(0xD7, 0xD7, 0xD7);
  private int progressColor = Color.rgb(0xC3, 0x4B, 0x30);
  private boolean lastChangedLeft = true;
  private boolean tracking;
  private OnRangeChangedListener callback;

  public RangeSeekBar(Context context) {
    this(context, null);
  }

  public RangeSeekBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initSeekBar(attrs);
  }

  /** Creates both thumbs (left at min, right at max); called from the constructors. */
  protected void initSeekBar(AttributeSet attrs) {
    trackHeight = 3 * getResources().getDisplayMetrics().density;
    leftSB = new SeekBar(this, true);
    rightSB = new SeekBar(this, false);
    // Only rsb_mode, rsb_min and rsb_max are read here; other attributes of RangeSeekBar, such as
    // rsb_progress_color or rsb_progress_height, are ignored. Track height stays 3dp and colors
    // stay at the defaults above unless set in code.
    if (attrs != null) {
      for (int i = 0; i < attrs.getAttributeCount(); i++) {
        String name = attrs.getAttributeName(i);
        if ("rsb_mode".equals(name)) {
          String v = attrs.getAttributeValue(i);
          boolean single = "single".equalsIgnoreCase(v)
              || attrs.getAttributeIntValue(i, SEEKBAR_MODE_RANGE) == SEEKBAR_MODE_SINGLE;
          seekBarMode = single ? SEEKBAR_MODE_SINGLE : SEEKBAR_MODE_RANGE;
        } else if ("rsb_min".equals(name)) {
          minProgress = attrs.getAttributeFloatValue(i, minProgress);
        } else if ("rsb_max".equals(name)) {
          maxProgress = attrs.getAttributeFloatValue(i, maxProgress);
        }
      }
    }
    leftSB.progress = minProgress;
    rightSB.progress = maxProgress;
  }

  // ---- values ----

  public void setOnRangeChangedListener(OnRangeChangedListener listener) {
    callback = listener;
  }

  public void setSeekBarMode(int mode) {
    seekBarMode = mode == SEEKBAR_MODE_SINGLE ? SEEKBAR_MODE_SINGLE : SEEKBAR_MODE_RANGE;
    invalidate();
  }

  public int getSeekBarMode() {
    return seekBarMode;
  }

  /** Sets the value range and clamps both thumbs into it. */
  public void setRange(float min, float max) {
    if (max <= min) {
      throw new IllegalArgumentException("max must be greater than min");
    }
    minProgress = min;
    maxProgress = max;
    setProgress(leftSB.progress, rightSB.progress);
  }

  public float getMinProgress() {
    return minProgress;
  }

  public float getMaxProgress() {
    return maxProgress;
  }

  public SeekBar getLeftSeekBar() {
    return leftSB;
  }

  public SeekBar getRightSeekBar() {
    return rightSB;
  }

  /** Single value: puts the bar in single mode (progress drawn from min to the one thumb). */
  public void setProgress(float value) {
    seekBarMode = SEEKBAR_MODE_SINGLE;
    setProgress(value, maxProgress);
  }

  /** The left (in single mode the only) thumb's value. */
  public float getProgress() {
    return leftSB.progress;
  }

  /**
   * Sets both values, clamped to the range (right no lower than left), and reports them with
   * isFromUser false.
   */
  public void setProgress(float leftValue, float rightValue) {
    float l = clamp(leftValue);
    float r = seekBarMode == SEEKBAR_MODE_SINGLE ? maxProgress : Math.max(l, clamp(rightValue));
    boolean leftChanged = l != leftSB.progress;
    boolean rightChanged = r != rightSB.progress;
    if (leftChanged != rightChanged) {
      lastChangedLeft = leftChanged;
    } else if (leftChanged) {
      lastChangedLeft = currTouchSB != rightSB;
    }
    leftSB.progress = l;
    rightSB.progress = r;
    invalidate();
    dispatchRangeChanged(false);
  }

  /** Whether the thumb changed last (by drag or setProgress) is the left one. */
  public boolean isLeftSB() {
    return lastChangedLeft;
  }

  private float clamp(float v) {
    return Math.max(minProgress, Math.min(maxProgress, v));
  }

  private void dispatchRangeChanged(boolean fromUser) {
    if (callback != null) {
      callback.onRangeChanged(this, leftSB.progress, rightSB.progress, fromUser);
    }
  }

  private void dispatchTracking(boolean start) {
    boolean isLeft = currTouchSB == leftSB;
    if (callback != null) {
      if (start) {
        callback.onStartTrackingTouch(this, isLeft);
      } else {
        callback.onStopTrackingTouch(this, isLeft);
      }
    }
  }

  // ---- geometry and drawing ----

  private float thumbRadius() {
    return Math.max(leftSB.getThumbRadius(), rightSB.getThumbRadius());
  }

  private float trackStart() {
    return getPaddingLeft() + thumbRadius();
  }

  private float trackEnd() {
    return Math.max(trackStart(), getWidth() - getPaddingRight() - thumbRadius());
  }

  float progressToX(float value) {
    float span = maxProgress - minProgress;
    return trackStart() + (trackEnd() - trackStart()) * (value - minProgress) / span;
  }

  private float xToProgress(float x) {
    float width = trackEnd() - trackStart();
    if (width <= 0) {
      return minProgress;
    }
    return clamp(minProgress + (x - trackStart()) / width * (maxProgress - minProgress));
  }

  private float centerY() {
    return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int desiredHeight = (int) Math.ceil(2 * thumbRadius() + 2) + getPaddingTop() + getPaddingBottom();
    int desiredWidth = (int) Math.ceil(8 * thumbRadius()) + getPaddingLeft() + getPaddingRight();
    setMeasuredDimension(resolveSize(Math.max(desiredWidth, getSuggestedMinimumWidth()),
        widthMeasureSpec), resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()),
        heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float cy = centerY();
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeWidth(trackHeight);
    paint.setColor(trackColor);
    canvas.drawLine(trackStart(), cy, trackEnd(), cy, paint);
    boolean range = seekBarMode == SEEKBAR_MODE_RANGE;
    float from = range ? leftSB.getCenterX() : trackStart();
    float to = range ? rightSB.getCenterX() : leftSB.getCenterX();
    if (to > from) {
      paint.setColor(progressColor);
      canvas.drawLine(from, cy, to, cy, paint);
    }
    paint.setStrokeCap(Paint.Cap.BUTT);
    drawLeftSB(canvas);
    if (range) {
      drawRightSB(canvas);
    }
  }

  protected void drawLeftSB(Canvas canvas) {
    leftSB.draw(canvas, paint, centerY());
  }

  protected void drawRightSB(Canvas canvas) {
    rightSB.draw(canvas, paint, centerY());
  }

  public void setProgressColor(int color) {
    progressColor = color;
    invalidate();
  }

  public void setProgressDefaultColor(int color) {
    trackColor = color;
    invalidate();
  }

  // ---- touch ----

  /** x of the current thumb (the left one when none was chosen yet). */
  protected float getOffSet() {
    return (currTouchSB != null ? currTouchSB : leftSB).getCenterX();
  }

  protected float getEventX(MotionEvent event) {
    return event.getX();
  }

  /**
   * Decides on touch down whether a touch away from the thumb may move it; sets isOutSide, and
   * the gesture is ignored when it is true. By default any touch on the bar moves a thumb.
   */
  protected void canControlOutsideThumb(MotionEvent event) {
    isOutSide = false;
  }

  /** The current thumb if the touch is on it, else the nearer thumb (single mode: the one). */
  private SeekBar pickThumb(float x) {
    if (seekBarMode == SEEKBAR_MODE_SINGLE) {
      return leftSB;
    }
    float lx = leftSB.getCenterX();
    float rx = rightSB.getCenterX();
    if (lx == rx) {
      return x < lx ? leftSB : x > rx ? rightSB : currTouchSB != null ? currTouchSB : leftSB;
    }
    if (currTouchSB != null && Math.abs(x - currTouchSB.getCenterX()) <= 2 * thumbRadius()) {
      return currTouchSB;
    }
    return Math.abs(x - lx) <= Math.abs(x - rx) ? leftSB : rightSB;
  }

  private void moveCurrentTo(float x) {
    float v = xToProgress(x);
    if (currTouchSB == rightSB) {
      v = Math.max(v, leftSB.progress);
    } else if (seekBarMode == SEEKBAR_MODE_RANGE) {
      v = Math.min(v, rightSB.progress);
    }
    if (v == currTouchSB.progress) {
      return;
    }
    currTouchSB.progress = v;
    lastChangedLeft = currTouchSB == leftSB;
    invalidate();
    dispatchRangeChanged(true);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }
    float x = getEventX(event);
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        canControlOutsideThumb(event);
        if (isOutSide) {
          return false;
        }
        currTouchSB = pickThumb(x);
        tracking = true;
        if (getParent() != null) {
          getParent().requestDisallowInterceptTouchEvent(true);
        }
        dispatchTracking(true);
        moveCurrentTo(x);
        return true;
      case MotionEvent.ACTION_MOVE:
        if (!tracking) {
          return false;
        }
        // Overlapping thumbs: the one that can move in the drag direction is taken.
        if (seekBarMode == SEEKBAR_MODE_RANGE && leftSB.progress == rightSB.progress) {
          float at = leftSB.getCenterX();
          if (x > at && currTouchSB == leftSB) {
            currTouchSB = rightSB;
          } else if (x < at && currTouchSB == rightSB) {
            currTouchSB = leftSB;
          }
        }
        moveCurrentTo(x);
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (!tracking) {
          return false;
        }
        tracking = false;
        if (getParent() != null) {
          getParent().requestDisallowInterceptTouchEvent(false);
        }
        dispatchTracking(false);
        return true;
      default:
        return tracking;
    }
  }
}
