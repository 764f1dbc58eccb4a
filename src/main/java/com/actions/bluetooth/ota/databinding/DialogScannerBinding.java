/*
 * Holds typed references to the views of the dialog_scanner layout: a device list and a scan
 * progress bar under a RelativeLayout root. Callers either inflate the layout through an inflate
 * overload or bind a view that is already inflated, and both paths end in bind, which looks up
 * each child by ID and builds the holder only when all of them are found.
 */
package com.actions.bluetooth.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.actions.bluetooth.ota.R;

public final class DialogScannerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView listViewDevices;

  @NonNull
  public final ProgressBar progressBarScan;

  private DialogScannerBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView listViewDevices, @NonNull ProgressBar progressBarScan) {
    this.rootView = rootView;
    this.listViewDevices = listViewDevices;
    this.progressBarScan = progressBarScan;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against the parent so it gets the parent's layout parameters, but the
    // inflater never attaches it; addView below attaches it only when asked, so the root is added
    // at most once.
    View root = inflater.inflate(R.layout.dialog_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogScannerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before it is checked, so breaking out of this block leaves
    // the ID of the first missing view for the error message.
    missingId: {
      id = R.id.listViewDevices;
      ListView listViewDevices = ViewBindings.findChildViewById(rootView, id);
      if (listViewDevices == null) {
        break missingId;
      }

      id = R.id.progressBarScan;
      ProgressBar progressBarScan = ViewBindings.findChildViewById(rootView, id);
      if (progressBarScan == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so bind expects the layout's own root view, not one of
      // its children.
      return new DialogScannerBinding((RelativeLayout) rootView, listViewDevices, progressBarScan);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
