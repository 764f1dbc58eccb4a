// Stand-in for ShapeView (com.hjq.shape): a TextView usable from layout XML. The shape_*
// attributes of the real widget are not read; give it an android:background instead.
package com.hjq.shape.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShapeTextView extends TextView {
  public ShapeTextView(Context context) {
    super(context);
  }

  public ShapeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ShapeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
