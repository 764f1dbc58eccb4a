/*
 * Binds the views of the activity_main layout to typed, final fields, so callers reach them
 * without their own findViewById calls. A caller either inflates the layout through one of the
 * inflate overloads or hands an already inflated root to bind. Both paths end in bind, which looks
 * up twenty-seven children by id and builds the object through the private constructor only when
 * every one is found. If any child is absent, bind throws a NullPointerException naming the first
 * absent id, so a partly bound instance never exists. The instance keeps no state beyond these
 * view references.
 */
package com.actions.bluetooth.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.actions.bluetooth.ota.R;
import com.actions.bluetooth.ota.widge.BatteryView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The root that bind received, cast to ConstraintLayout; getRoot hands it back, and every public
   * field below is a view found under it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is final and set once by the constructor. Its declared type must match the
   * view class in the layout, since bind assigns the lookup result to that type, and a mismatch
   * ends in a ClassCastException rather than the missing-id error.
   */
  @NonNull
  public final BatteryView batterView;

  @NonNull
  public final ConstraintLayout deviceDetail;

  @NonNull
  public final ImageView ivChangeMode;

  @NonNull
  public final ImageView ivDeviceImage;

  @NonNull
  public final ImageView ivEq;

  @NonNull
  public final ImageView ivHasConnectClassics;

  @NonNull
  public final ImageView ivMoreHistory;

  @NonNull
  public final ImageView ivNext;

  @NonNull
  public final ImageView ivOnOff;

  @NonNull
  public final ImageView ivPlayPause;

  @NonNull
  public final ImageView ivPrevious;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ImageView ivVolume;

  /**
   * line is typed TextView and title below is typed ImageView; bind looks them up with these
   * types, so the layout must use matching classes under those ids.
   */
  @NonNull
  public final TextView line;

  @NonNull
  public final ImageView lrChange;

  @NonNull
  public final TextView openPermission;

  @NonNull
  public final TextView openPermissionHint;

  @NonNull
  public final ProgressBar pbSearchingHint;

  @NonNull
  public final TextView statusBarHolderView;

  @NonNull
  public final ImageView title;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvIsMatrix;

  @NonNull
  public final TextView tvIsTws;

  @NonNull
  public final TextView tvPower;

  @NonNull
  public final TextView tvRetry;

  @NonNull
  public final TextView tvSearching;

  @NonNull
  public final TextView tvSoundSourceName;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; the parameter order must match the call at the end of bind.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull BatteryView batterView,
      @NonNull ConstraintLayout deviceDetail, @NonNull ImageView ivChangeMode,
      @NonNull ImageView ivDeviceImage, @NonNull ImageView ivEq,
      @NonNull ImageView ivHasConnectClassics, @NonNull ImageView ivMoreHistory,
      @NonNull ImageView ivNext, @NonNull ImageView ivOnOff, @NonNull ImageView ivPlayPause,
      @NonNull ImageView ivPrevious, @NonNull ImageView ivSetting, @NonNull ImageView ivVolume,
      @NonNull TextView line, @NonNull ImageView lrChange, @NonNull TextView openPermission,
      @NonNull TextView openPermissionHint, @NonNull ProgressBar pbSearchingHint,
      @NonNull TextView statusBarHolderView, @NonNull ImageView title,
      @NonNull TextView tvDeviceName, @NonNull TextView tvIsMatrix, @NonNull TextView tvIsTws,
      @NonNull TextView tvPower, @NonNull TextView tvRetry, @NonNull TextView tvSearching,
      @NonNull TextView tvSoundSourceName) {
    this.rootView = rootView;
    this.batterView = batterView;
    this.deviceDetail = deviceDetail;
    this.ivChangeMode = ivChangeMode;
    this.ivDeviceImage = ivDeviceImage;
    this.ivEq = ivEq;
    this.ivHasConnectClassics = ivHasConnectClassics;
    this.ivMoreHistory = ivMoreHistory;
    this.ivNext = ivNext;
    this.ivOnOff = ivOnOff;
    this.ivPlayPause = ivPlayPause;
    this.ivPrevious = ivPrevious;
    this.ivSetting = ivSetting;
    this.ivVolume = ivVolume;
    this.line = line;
    this.lrChange = lrChange;
    this.openPermission = openPermission;
    this.openPermissionHint = openPermissionHint;
    this.pbSearchingHint = pbSearchingHint;
    this.statusBarHolderView = statusBarHolderView;
    this.title = title;
    this.tvDeviceName = tvDeviceName;
    this.tvIsMatrix = tvIsMatrix;
    this.tvIsTws = tvIsTws;
    this.tvPower = tvPower;
    this.tvRetry = tvRetry;
    this.tvSearching = tvSearching;
    this.tvSoundSourceName = tvSoundSourceName;
  }

  /**
   * Returns the same root held since construction, not a copy, so changes made through it show in
   * the live view tree.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching; without a parent, the inflater does
   * not apply the root's layout attributes from XML.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates activity_main and binds it. parent may be null only when attachToParent is false,
   * because attaching calls parent.addView directly.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout's own root rather
    // than parent, which is what bind needs; a non-null parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Adding the root here rather than through inflate keeps root pointing at the new view
    // whatever attachToParent is.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an existing view tree. rootView must be a ConstraintLayout holding all the ids below
   * with matching view classes; otherwise the call ends in the missing-id exception or a
   * ClassCastException.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing id is reported below.
    int id;
    // The labeled block lets each failed lookup jump straight to the throw with id still holding
    // the id that failed; success never falls through, because the block ends in a return.
    missingId: {
      // id is set before each lookup so that it always names the view being searched for. The
      // order is fixed, so when several ids are absent, the first in this list is the one
      // reported.
      id = R.id.batter_view;
      BatteryView batterView = ViewBindings.findChildViewById(rootView, id);
      if (batterView == null) {
        break missingId;
      }

      id = R.id.device_detail;
      ConstraintLayout deviceDetail = ViewBindings.findChildViewById(rootView, id);
      if (deviceDetail == null) {
        break missingId;
      }

      id = R.id.ivChangeMode;
      ImageView ivChangeMode = ViewBindings.findChildViewById(rootView, id);
      if (ivChangeMode == null) {
        break missingId;
      }

      id = R.id.iv_device_image;
      ImageView ivDeviceImage = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceImage == null) {
        break missingId;
      }

      id = R.id.iv_eq;
      ImageView ivEq = ViewBindings.findChildViewById(rootView, id);
      if (ivEq == null) {
        break missingId;
      }

      id = R.id.iv_has_connect_classics;
      ImageView ivHasConnectClassics = ViewBindings.findChildViewById(rootView, id);
      if (ivHasConnectClassics == null) {
        break missingId;
      }

      id = R.id.iv_more_history;
      ImageView ivMoreHistory = ViewBindings.findChildViewById(rootView, id);
      if (ivMoreHistory == null) {
        break missingId;
      }

      id = R.id.iv_next;
      ImageView ivNext = ViewBindings.findChildViewById(rootView, id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.iv_on_off;
      ImageView ivOnOff = ViewBindings.findChildViewById(rootView, id);
      if (ivOnOff == null) {
        break missingId;
      }

      id = R.id.iv_play_pause;
      ImageView ivPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayPause == null) {
        break missingId;
      }

      id = R.id.iv_previous;
      ImageView ivPrevious = ViewBindings.findChildViewById(rootView, id);
      if (ivPrevious == null) {
        break missingId;
      }

      id = R.id.ivSetting;
      ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.iv_volume;
      ImageView ivVolume = ViewBindings.findChildViewById(rootView, id);
      if (ivVolume == null) {
        break missingId;
      }

      id = R.id.line;
      TextView line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.lrChange;
      ImageView lrChange = ViewBindings.findChildViewById(rootView, id);
      if (lrChange == null) {
        break missingId;
      }

      id = R.id.openPermission;
      TextView openPermission = ViewBindings.findChildViewById(rootView, id);
      if (openPermission == null) {
        break missingId;
      }

      id = R.id.openPermissionHint;
      TextView openPermissionHint = ViewBindings.findChildViewById(rootView, id);
      if (openPermissionHint == null) {
        break missingId;
      }

      id = R.id.pb_searching_hint;
      ProgressBar pbSearchingHint = ViewBindings.findChildViewById(rootView, id);
      if (pbSearchingHint == null) {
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

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_is_matrix;
      TextView tvIsMatrix = ViewBindings.findChildViewById(rootView, id);
      if (tvIsMatrix == null) {
        break missingId;
      }

      id = R.id.tv_is_tws;
      TextView tvIsTws = ViewBindings.findChildViewById(rootView, id);
      if (tvIsTws == null) {
        break missingId;
      }

      id = R.id.tv_power;
      TextView tvPower = ViewBindings.findChildViewById(rootView, id);
      if (tvPower == null) {
        break missingId;
      }

      id = R.id.tvRetry;
      TextView tvRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvRetry == null) {
        break missingId;
      }

      id = R.id.tv_searching;
      TextView tvSearching = ViewBindings.findChildViewById(rootView, id);
      if (tvSearching == null) {
        break missingId;
      }

      id = R.id.tv_sound_source_name;
      TextView tvSoundSourceName = ViewBindings.findChildViewById(rootView, id);
      if (tvSoundSourceName == null) {
        break missingId;
      }

      // Reached only after all twenty-seven lookups succeed. The cast of rootView happens here,
      // after the lookups, so a root of the wrong class that has every id fails with a
      // ClassCastException.
      return new ActivityMainBinding((ConstraintLayout) rootView, batterView, deviceDetail,
          ivChangeMode, ivDeviceImage, ivEq, ivHasConnectClassics, ivMoreHistory, ivNext, ivOnOff,
          ivPlayPause, ivPrevious, ivSetting, ivVolume, line, lrChange, openPermission,
          openPermissionHint, pbSearchingHint, statusBarHolderView, title, tvDeviceName, tvIsMatrix,
          tvIsTws, tvPower, tvRetry, tvSearching, tvSoundSourceName);
    }
    // Example: if tv_power is absent, the lookups from batter_view through tv_is_tws succeed, id
    // still holds R.id.tv_power, and getResourceName yields a name of the form
    // package:id/tv_power.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the readable resource name instead of the raw integer id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
