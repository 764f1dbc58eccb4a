/*
 * Binds the activity_ota layout's views to typed final fields: eleven children found by id under a
 * ConstraintLayout root, one of them a RangeSeekBar widget. Both inflate overloads end in bind.
 * bind either returns a fully populated instance or throws a NullPointerException naming the first
 * id it could not find, so no field of a returned instance is null. No other state is kept.
 */
package com.actions.bluetooth.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.actions.bluetooth.ota.R;
import com.jaygoo.widget.RangeSeekBar;

public final class ActivityOtaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ConstraintLayout clDeviceInfo;

  @NonNull
  public final TextView line;

  /**
   * seekbar is typed RangeSeekBar, so the layout must declare that class under the seekbar id, or
   * the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final RangeSeekBar seekbar;

  @NonNull
  public final TextView statusBarHolderView;

  @NonNull
  public final ImageView title;

  @NonNull
  public final TextView tvCurrentAppVersion;

  @NonNull
  public final TextView tvDeviceModel;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvFirmwareVersion;

  @NonNull
  public final TextView tvUpdateStatus;

  /**
   * Private; reached only from bind once every lookup has returned a view.
   */
  private ActivityOtaBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @NonNull ConstraintLayout clDeviceInfo, @NonNull TextView line,
      @NonNull RangeSeekBar seekbar, @NonNull TextView statusBarHolderView,
      @NonNull ImageView title, @NonNull TextView tvCurrentAppVersion,
      @NonNull TextView tvDeviceModel, @NonNull TextView tvDeviceName,
      @NonNull TextView tvFirmwareVersion, @NonNull TextView tvUpdateStatus) {
    this.rootView = rootView;
    this.back = back;
    this.clDeviceInfo = clDeviceInfo;
    this.line = line;
    this.seekbar = seekbar;
    this.statusBarHolderView = statusBarHolderView;
    this.title = title;
    this.tvCurrentAppVersion = tvCurrentAppVersion;
    this.tvDeviceModel = tvDeviceModel;
    this.tvDeviceName = tvDeviceName;
    this.tvFirmwareVersion = tvFirmwareVersion;
    this.tvUpdateStatus = tvUpdateStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOtaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since the root is then added with
   * parent.addView. With attachToParent false, parent only supplies layout parameters and may be
   * null.
   */
  @NonNull
  public static ActivityOtaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so inflate returns the new layout root itself rather than
    // parent.
    View root = inflater.inflate(R.layout.activity_ota, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOtaBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing id is reported below.
    int id;
    // Each failed lookup breaks out of this block with id naming the view it wanted; only full
    // success reaches the return inside.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.cl_device_info;
      ConstraintLayout clDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (clDeviceInfo == null) {
        break missingId;
      }

      id = R.id.line;
      TextView line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.seekbar;
      RangeSeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.status_bar_holder_view;
      TextView statusBarHolderView = ViewBindings.findChildViewById(rootView, id);
      if (statusBarHolderView == null) {
        break missingId;
      }

      id = R.id.title;
      ImageView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_current_app_version;
      TextView tvCurrentAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentAppVersion == null) {
        break missingId;
      }

      id = R.id.tv_device_model;
      TextView tvDeviceModel = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceModel == null) {
        break missingId;
      }

      // Id spellings vary between entries, tv_device_name here and tvFirmwareVersion next, so
      // renaming an id in the layout means editing the matching R.id reference here.
      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvFirmwareVersion;
      TextView tvFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareVersion == null) {
        break missingId;
      }

      id = R.id.tv_update_status;
      TextView tvUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateStatus == null) {
        break missingId;
      }

      return new ActivityOtaBinding((ConstraintLayout) rootView, back, clDeviceInfo, line, seekbar,
          statusBarHolderView, title, tvCurrentAppVersion, tvDeviceModel, tvDeviceName,
          tvFirmwareVersion, tvUpdateStatus);
    }
    // Example: with back present but cl_device_info absent, the second lookup breaks out, id is
    // R.id.cl_device_info, and the message ends in a name of the form package:id/cl_device_info.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
