/*
 * Maps the views of the speaker combination layout onto typed final fields, so screens reach them
 * without their own id lookups. Both inflate paths build the view tree detached, attach it to the
 * parent only on request, then pass the root to bind. bind finds each required child by id and
 * builds the binding only when all seven exist. A missing child ends in a NullPointerException
 * naming that id, and each call makes a new binding object.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.actions.bluetooth.ota.R;

/**
 * View binding for activity_device_combination: the speaker list with its scan spinner, the back
 * button and the OK / TWS / MATRIX action buttons under a status bar spacer.
 */
public final class ActivityDeviceCombinationBinding implements ViewBinding {
  /**
   * The layout root, held privately and handed out only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ProgressBar pbSearching;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView statusBarHolderView;

  @NonNull
  public final TextView tvMatrix;

  @NonNull
  public final TextView tvOk;

  @NonNull
  public final TextView tvTws;

  /**
   * Private, so bind is the only way in; it reaches here only after every child lookup returned
   * non-null.
   */
  private ActivityDeviceCombinationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView back, @NonNull ProgressBar pbSearching, @NonNull RecyclerView recyclerView,
      @NonNull TextView statusBarHolderView, @NonNull TextView tvMatrix, @NonNull TextView tvOk,
      @NonNull TextView tvTws) {
    this.rootView = rootView;
    this.back = back;
    this.pbSearching = pbSearching;
    this.recyclerView = recyclerView;
    this.statusBarHolderView = statusBarHolderView;
    this.tvMatrix = tvMatrix;
    this.tvOk = tvOk;
    this.tvTws = tvTws;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceCombinationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the view comes back unattached and without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceCombinationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false so bind runs on the layout's own root rather than
    // on the parent.
    View root = inflater.inflate(R.layout.activity_device_combination, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves back, pb_searching, recyclerView, status_bar_holder_view, tv_matrix, tv_ok and tv_tws
   * in that order and stops at the first missing one.
   */
  @NonNull
  public static ActivityDeviceCombinationBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing id is reported below.
    int id;
    // A break leaves this block with id still holding the lookup that failed, skipping the return
    // below.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.pb_searching;
      ProgressBar pbSearching = ViewBindings.findChildViewById(rootView, id);
      if (pbSearching == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.status_bar_holder_view;
      TextView statusBarHolderView = ViewBindings.findChildViewById(rootView, id);
      if (statusBarHolderView == null) {
        break missingId;
      }

      id = R.id.tv_matrix;
      TextView tvMatrix = ViewBindings.findChildViewById(rootView, id);
      if (tvMatrix == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      TextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.tv_tws;
      TextView tvTws = ViewBindings.findChildViewById(rootView, id);
      if (tvTws == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityDeviceCombinationBinding((ConstraintLayout) rootView, back, pbSearching,
          recyclerView, statusBarHolderView, tvMatrix, tvOk, tvTws);
    }
    // Gives the full "package:type/entry" name of the missing id, for example ending in
    // "id/tv_ok".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
