// Stand-in for XPopup (com.lxj.xpopup): a centred loading popup built in code: a rounded dark box
// with a spinner and an optional title below it (hidden while the title is empty).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView {
  private CharSequence title;
  private TextView titleView;

  public LoadingPopupView(Context context) {
    super(context);
  }

  /** Sets the text under the spinner; may be called before or after the popup was first shown. */
  public LoadingPopupView setTitle(CharSequence title) {
    this.title = title;
    applyTitle();
    return this;
  }

  public CharSequence getTitle() {
    return title;
  }

  private void applyTitle() {
    if (titleView != null) {
      titleView.setText(title);
      titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }
  }

  private int dp(float v) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
        getResources().getDisplayMetrics()));
  }

  @Override
  protected View createImplView() {
    Context c = getContext();
    LinearLayout box = new LinearLayout(c);
    box.setOrientation(LinearLayout.VERTICAL);
    box.setGravity(Gravity.CENTER);
    box.setMinimumWidth(dp(100));
    box.setPadding(dp(20), dp(20), dp(20), dp(20));
    GradientDrawable bg = new GradientDrawable();
    bg.setColor(Color.argb(0xE6, 0x22, 0x22, 0x22));
    bg.setCornerRadius(dp(12));
    box.setBackground(bg);
    box.addView(new Spinner(c), new LinearLayout.LayoutParams(dp(36), dp(36)));
    titleView = new TextView(c);
    titleView.setTextColor(Color.WHITE);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    titleView.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.topMargin = dp(12);
    box.addView(titleView, lp);
    applyTitle();
    return box;
  }

  /** Spinner drawn as twelve spokes of fading alpha (static, so nothing keeps the looper busy). */
  private static final class Spinner extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Spinner(Context context) {
      super(context);
      paint.setColor(Color.WHITE);
      paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      float cx = getWidth() / 2f;
      float cy = getHeight() / 2f;
      float r = Math.min(cx, cy);
      paint.setStrokeWidth(r / 5f);
      for (int i = 0; i < 12; i++) {
        paint.setAlpha(255 * (i + 1) / 12);
        canvas.save();
        canvas.rotate(i * 30f, cx, cy);
        canvas.drawLine(cx, cy - r * 0.45f, cx, cy - r * 0.9f, paint);
        canvas.restore();
      }
    }
  }
}
