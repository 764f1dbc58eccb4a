// Stand-in for XPopup (com.lxj.xpopup): the base popup. It is itself a full-screen FrameLayout
// overlay added to the activity's android.R.id.content, holding the content inflated from
// getImplLayoutId(). Shows and hides instantly (no animation), follows dismissOnBackPressed through
// the activity's OnBackPressedDispatcher and dismissOnTouchOutside for taps beside the content.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

public class BasePopupView extends FrameLayout {
  protected static final int SHADOW_COLOR = Color.argb(0x7F, 0, 0, 0);

  /** Options set by XPopup.Builder; defaults apply to a popup shown without one. */
  public PopupInfo popupInfo = new PopupInfo();
  /** The content inflated from getImplLayoutId() (or built by createImplView), set before onCreate. */
  protected View popupImplView;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final Runnable dismissTask = this::dismiss;
  private boolean showing;
  private boolean onScreen;
  private boolean created;
  private boolean downOutside;
  private OnBackPressedCallback backCallback;

  public BasePopupView(Context context) {
    super(context);
  }

  /** Layout resource of the popup content; 0 for none. */
  protected int getImplLayoutId() {
    return 0;
  }

  /** Called once, on the first show, after the content view was added. */
  protected void onCreate() {
  }

  /** Called on every show, after the popup was added to the screen. */
  protected void onShow() {
  }

  /** Called on every dismiss, after the popup was removed from the screen. */
  protected void onDismiss() {
  }

  /** Builds the content view; by default inflates getImplLayoutId() with this as layout parent. */
  protected View createImplView() {
    int id = getImplLayoutId();
    return id == 0 ? null : LayoutInflater.from(getContext()).inflate(id, this, false);
  }

  /** Shows the popup over its activity. Does nothing while already showing. */
  public BasePopupView show() {
    if (showing) {
      return this;
    }
    showing = true;
    mainHandler.removeCallbacks(dismissTask);
    runOnMain(this::attach);
    return this;
  }

  public void dismiss() {
    if (!showing) {
      return;
    }
    showing = false;
    runOnMain(this::detach);
  }

  public void delayDismiss(long delayMillis) {
    mainHandler.removeCallbacks(dismissTask);
    mainHandler.postDelayed(dismissTask, Math.max(0, delayMillis));
  }

  /**
   * In this stub this only calls dismiss(). XPopup's smartDismiss first deals with an open soft
   * keyboard rather than always dismissing at once.
   */
  public void smartDismiss() {
    dismiss();
  }

  /** True from show() until dismiss(). */
  public boolean isShow() {
    return showing;
  }

  public boolean isDismiss() {
    return !showing;
  }

  private void runOnMain(Runnable r) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      r.run();
    } else {
      mainHandler.post(r);
    }
  }

  private void attach() {
    if (!showing || onScreen) {
      return;
    }
    Activity activity = findActivity(getContext());
    ViewGroup host = activity == null ? null : activity.findViewById(android.R.id.content);
    if (host == null && activity != null) {
      host = (ViewGroup) activity.getWindow().getDecorView();
    }
    if (host == null) {
      showing = false; // nowhere to show a popup without an activity window
      return;
    }
    if (getParent() instanceof ViewGroup) {
      ((ViewGroup) getParent()).removeView(this);
    }
    onScreen = true;
    setBackgroundColor(popupInfo.hasShadowBg && drawsFullShadow() ? SHADOW_COLOR : Color.TRANSPARENT);
    host.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    if (activity instanceof ComponentActivity) {
      backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
          if (popupInfo.dismissOnBackPressed) {
            dismiss();
          }
        }
      };
      ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
    } else {
      setFocusableInTouchMode(true);
      requestFocus();
    }
    if (!created) {
      created = true;
      popupImplView = createImplView();
      if (popupImplView != null) {
        ViewGroup.LayoutParams lp = popupImplView.getLayoutParams();
        FrameLayout.LayoutParams flp = lp instanceof FrameLayout.LayoutParams
            ? (FrameLayout.LayoutParams) lp
            : lp instanceof MarginLayoutParams ? new FrameLayout.LayoutParams((MarginLayoutParams) lp)
            : lp != null ? new FrameLayout.LayoutParams(lp)
            : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (flp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
          flp.gravity = Gravity.CENTER;
        }
        addView(popupImplView, flp);
      }
      onCreate();
    }
    onShow();
  }

  private void detach() {
    if (showing || !onScreen) {
      return;
    }
    onScreen = false;
    mainHandler.removeCallbacks(dismissTask);
    if (backCallback != null) {
      backCallback.remove();
      backCallback = null;
    }
    clearFocus();
    if (getParent() instanceof ViewGroup) {
      ((ViewGroup) getParent()).removeView(this);
    }
    onDismiss();
  }

  /** Whether the shadow covers the whole overlay (false for popups drawing a partial shadow). */
  protected boolean drawsFullShadow() {
    return true;
  }

  private static Activity findActivity(Context context) {
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity) context;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }
    return null;
  }

  private boolean isOutsideContent(float x, float y) {
    View v = popupImplView;
    return v == null || x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y >= v.getBottom();
  }

  /** Consumes every touch that reaches the overlay (the popup is modal). */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downOutside = isOutsideContent(event.getX(), event.getY());
        break;
      case MotionEvent.ACTION_UP:
        if (downOutside && isOutsideContent(event.getX(), event.getY())
            && popupInfo.dismissOnTouchOutside) {
          downOutside = false;
          dismiss();
        }
        downOutside = false;
        break;
      case MotionEvent.ACTION_CANCEL:
        downOutside = false;
        break;
      default:
        break;
    }
    return true;
  }

  /** Back key reaching the focused popup directly (activities without an OnBackPressedDispatcher). */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && backCallback == null && showing) {
      if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) {
        dismiss();
      }
      return true;
    }
    return super.dispatchKeyEvent(event);
  }
}
