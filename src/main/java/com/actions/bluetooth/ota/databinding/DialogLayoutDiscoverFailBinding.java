/*
 * Binds the dialog_layout_discover_fail layout, whose root is a ConstraintLayout holding four
 * required TextViews. The inflate overloads create the tree, add it to a parent if asked, and pass
 * it to bind. bind looks the four up in order and either builds the instance or throws a
 * NullPointerException naming the first absent id. The root is exposed both through getRoot and as
 * volumeSeekBar.
 */
package com.actions.bluetooth.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.actions.bluetooth.ota.R;

public final class DialogLayoutDiscoverFailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView line;

  /**
   * tv1 is bound from the id tv_1 and tvCancel from tv_cancel; the field names drop the
   * underscores, so a search by field name will not find the layout ids.
   */
  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final ConstraintLayout volumeSeekBar;

  private DialogLayoutDiscoverFailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView line, @NonNull TextView tv1, @NonNull TextView tvCancel,
      @NonNull TextView tvContent, @NonNull ConstraintLayout volumeSeekBar) {
    this.rootView = rootView;
    this.line = line;
    this.tv1 = tv1;
    this.tvCancel = tvCancel;
    this.tvContent = tvContent;
    this.volumeSeekBar = volumeSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLayoutDiscoverFailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayoutDiscoverFailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true. It is passed with attachToRoot false,
    // so the call returns the dialog root itself.
    View root = inflater.inflate(R.layout.dialog_layout_discover_fail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLayoutDiscoverFailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.line;
      TextView line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.tv_1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // This entry needs no lookup: the root is cast and reused, so volumeSeekBar and rootView are
      // the same object and this step cannot raise the missing-id error.
      ConstraintLayout volumeSeekBar = (ConstraintLayout) rootView;

      return new DialogLayoutDiscoverFailBinding((ConstraintLayout) rootView, line, tv1, tvCancel,
          tvContent, volumeSeekBar);
    }
    // Example: if line and tv_1 are present but tv_cancel is absent, id holds R.id.tv_cancel here
    // and the message ends in a name of the form package:id/tv_cancel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
