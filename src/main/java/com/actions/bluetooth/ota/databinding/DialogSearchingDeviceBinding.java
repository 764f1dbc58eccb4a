/*
 * Holds typed references to the dialog_searching_device layout: an ImageView named animat and a
 * LinearLayout root that also serves as the volumeSeekBar field. Inflation follows the usual view
 * binding path: inflate, attach only if asked, then bind checks the one required child.
 */
package com.actions.bluetooth.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.actions.bluetooth.ota.R;

public final class DialogSearchingDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView animat;

  @NonNull
  public final LinearLayout volumeSeekBar;

  private DialogSearchingDeviceBinding(@NonNull LinearLayout rootView, @NonNull ImageView animat,
      @NonNull LinearLayout volumeSeekBar) {
    this.rootView = rootView;
    this.animat = animat;
    this.volumeSeekBar = volumeSeekBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSearchingDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSearchingDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root; addView does that only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_searching_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSearchingDeviceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only animat is looked up; if it is absent, the block is left and its resource name goes
      // into the exception.
      id = R.id.animat;
      ImageView animat = ViewBindings.findChildViewById(rootView, id);
      if (animat == null) {
        break missingId;
      }

      // volumeSeekBar is not looked up as a child: it is the root view itself, so rootView and
      // volumeSeekBar point to the same LinearLayout.
      LinearLayout volumeSeekBar = (LinearLayout) rootView;

      return new DialogSearchingDeviceBinding((LinearLayout) rootView, animat, volumeSeekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
