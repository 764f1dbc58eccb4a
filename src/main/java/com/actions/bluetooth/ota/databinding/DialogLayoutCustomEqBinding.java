/*
 * Binds the dialog_layout_custom_eq layout. A TextView, an EditText and two more TextViews are
 * looked up by id under the root, and the root itself is exposed twice, as rootView and as
 * volumeSeekBar. inflate creates the tree and bind checks it. bind throws a NullPointerException
 * with the first absent id's name, so a returned instance has every field set.
 */
package com.actions.bluetooth.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.actions.bluetooth.ota.R;

public final class DialogLayoutCustomEqBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView confirm;

  @NonNull
  public final EditText etName;

  @NonNull
  public final TextView line;

  @NonNull
  public final TextView tvContent;

  /**
   * Holds the same object as rootView: bind casts the root to ConstraintLayout for both, so
   * getRoot and this field return one instance.
   */
  @NonNull
  public final ConstraintLayout volumeSeekBar;

  private DialogLayoutCustomEqBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView confirm, @NonNull EditText etName, @NonNull TextView line,
      @NonNull TextView tvContent, @NonNull ConstraintLayout volumeSeekBar) {
    this.rootView = rootView;
    this.confirm = confirm;
    this.etName = etName;
    this.line = line;
    this.tvContent = tvContent;
    this.volumeSeekBar = volumeSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLayoutCustomEqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayoutCustomEqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the dialog layout's own root comes back; parent, if
    // given, only supplies layout parameters unless attachToParent adds the root to it.
    View root = inflater.inflate(R.layout.dialog_layout_custom_eq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLayoutCustomEqBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.confirm;
      TextView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      // etName is an EditText; a plain TextView under et_name would fail this assignment with a
      // ClassCastException rather than the missing-id error.
      id = R.id.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.line;
      TextView line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // The root is used directly here with no lookup, so this entry can never be the one reported
      // missing; it only requires the root to be a ConstraintLayout.
      ConstraintLayout volumeSeekBar = (ConstraintLayout) rootView;

      return new DialogLayoutCustomEqBinding((ConstraintLayout) rootView, confirm, etName, line,
          tvContent, volumeSeekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
