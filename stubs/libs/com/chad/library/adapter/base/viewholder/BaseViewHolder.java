// Stand-in for BaseRecyclerViewAdapterHelper 3 (com.chad.library.adapter.base): view holder with
// cached view lookup and chainable setters.
package com.chad.library.adapter.base.viewholder;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Carries only some of the library's setters. Others it offers, such as setImageDrawable or
 * setBackgroundResource, are absent here.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
  private final SparseArray<View> views = new SparseArray<>();

  public BaseViewHolder(View view) {
    super(view);
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T getViewOrNull(int viewId) {
    View view = views.get(viewId);
    if (view == null) {
      view = itemView.findViewById(viewId);
      if (view != null) {
        views.put(viewId, view);
      }
    }
    return (T) view;
  }

  /** The view with this id inside the item; throws if there is none. */
  public <T extends View> T getView(int viewId) {
    T view = getViewOrNull(viewId);
    if (view == null) {
      throw new IllegalStateException("No view found with id " + viewId);
    }
    return view;
  }

  public BaseViewHolder setText(int viewId, CharSequence value) {
    this.<TextView>getView(viewId).setText(value);
    return this;
  }

  public BaseViewHolder setText(int viewId, int strId) {
    this.<TextView>getView(viewId).setText(strId);
    return this;
  }

  public BaseViewHolder setTextColor(int viewId, int color) {
    this.<TextView>getView(viewId).setTextColor(color);
    return this;
  }

  public BaseViewHolder setTextColorRes(int viewId, int colorRes) {
    this.<TextView>getView(viewId).setTextColor(itemView.getContext().getColor(colorRes));
    return this;
  }

  public BaseViewHolder setImageResource(int viewId, int imageResId) {
    this.<ImageView>getView(viewId).setImageResource(imageResId);
    return this;
  }

  public BaseViewHolder setBackgroundColor(int viewId, int color) {
    getView(viewId).setBackgroundColor(color);
    return this;
  }

  /** VISIBLE when true, INVISIBLE when false. */
  public BaseViewHolder setVisible(int viewId, boolean isVisible) {
    getView(viewId).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    return this;
  }

  /** GONE when true, VISIBLE when false. */
  public BaseViewHolder setGone(int viewId, boolean isGone) {
    getView(viewId).setVisibility(isGone ? View.GONE : View.VISIBLE);
    return this;
  }

  public BaseViewHolder setEnabled(int viewId, boolean isEnabled) {
    getView(viewId).setEnabled(isEnabled);
    return this;
  }
}
