package com.actions.bluetooth.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.actions.bluetooth.ota.R;

/**
 * View binding for activity_app_update_layout, the app update prompt: new version, release notes,
 * direct download link, and the cancel and upgrade buttons, all TextViews in a vertical
 * LinearLayout.
 */
public final class ActivityAppUpdateLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView downLoad;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvNewVersion;

  @NonNull
  public final TextView tvUpdateContent;

  @NonNull
  public final TextView upgrade;

  /**
   * Private, so every instance comes from bind, which has found each view.
   */
  private ActivityAppUpdateLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView downLoad,
      @NonNull TextView tvCancel, @NonNull TextView tvNewVersion, @NonNull TextView tvUpdateContent,
      @NonNull TextView upgrade) {
    this.rootView = rootView;
    this.downLoad = downLoad;
    this.tvCancel = tvCancel;
    this.tvNewVersion = tvNewVersion;
    this.tvUpdateContent = tvUpdateContent;
    this.upgrade = upgrade;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Always the view that was given to bind.
    return rootView;
  }

  @NonNull
  public static ActivityAppUpdateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into LayoutParams until it is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppUpdateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; the explicit addView below handles attachToParent.
    View root = inflater.inflate(R.layout.activity_app_update_layout, parent, false);
    // A null parent with attachToParent true throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves down_load, tv_cancel, tv_new_version, tv_update_content and upgrade in that order and
   * stops at the first missing one.
   */
  @NonNull
  public static ActivityAppUpdateLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing id is reported below.
    int id;
    // Each break skips the return and falls through to the error below.
    missingId: {
      id = R.id.down_load;
      // findChildViewById looks among rootView's descendants, not at rootView itself.
      TextView downLoad = ViewBindings.findChildViewById(rootView, id);
      if (downLoad == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_new_version;
      TextView tvNewVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvNewVersion == null) {
        break missingId;
      }

      id = R.id.tv_update_content;
      TextView tvUpdateContent = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateContent == null) {
        break missingId;
      }

      id = R.id.upgrade;
      TextView upgrade = ViewBindings.findChildViewById(rootView, id);
      if (upgrade == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout root is not a LinearLayout.
      return new ActivityAppUpdateLayoutBinding((LinearLayout) rootView, downLoad, tvCancel,
          tvNewVersion, tvUpdateContent, upgrade);
    }
    // id holds the child id whose lookup failed, since each is assigned just before its lookup.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, not an inflate error. The message carries
    // the full resource name in package:id/entry form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
