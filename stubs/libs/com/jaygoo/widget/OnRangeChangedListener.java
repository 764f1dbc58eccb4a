// Stand-in for RangeSeekBar (com.jaygoo.widget): callbacks for value changes and thumb drags.
package com.jaygoo.widget;

public interface OnRangeChangedListener {
  /** isFromUser is true for changes made by dragging, false for setProgress calls. */
  void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

  void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

  void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
