/*
 * Binds the activity_privacy_policy_web layout, whose four required children, two ImageViews, a
 * TextView and a WebView, sit under a ConstraintLayout root. inflate creates the layout without
 * attaching it and then adds it to parent if asked. Both paths end in bind, which builds the
 * instance only when all four lookups succeed and otherwise throws, naming the first absent id.
 */
package com.actions.bluetooth.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.actions.bluetooth.ota.R;

public final class ActivityPrivacyPolicyWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView statusBarHolderView;

  @NonNull
  public final ImageView title;

  /**
   * wb is the WebView. The binding only holds the reference, so any settings or page loading are
   * left to the caller.
   */
  @NonNull
  public final WebView wb;

  private ActivityPrivacyPolicyWebBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView back, @NonNull TextView statusBarHolderView, @NonNull ImageView title,
      @NonNull WebView wb) {
    this.rootView = rootView;
    this.back = back;
    this.statusBarHolderView = statusBarHolderView;
    this.title = title;
    this.wb = wb;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyPolicyWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyPolicyWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout's root; attaching, if asked,
    // happens on the next lines and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_privacy_policy_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyPolicyWebBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing id is reported below.
    int id;
    // Any failed lookup breaks out with id set to that view's id; for example, when the WebView is
    // absent, id is R.id.wb and the message names package:id/wb.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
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

      id = R.id.wb;
      WebView wb = ViewBindings.findChildViewById(rootView, id);
      if (wb == null) {
        break missingId;
      }

      return new ActivityPrivacyPolicyWebBinding((ConstraintLayout) rootView, back,
          statusBarHolderView, title, wb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
