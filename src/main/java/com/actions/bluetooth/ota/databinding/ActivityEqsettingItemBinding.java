/*
 * Binds the activity_eqsetting_item layout, whose only view is its TextView root. bind rejects
 * null, casts the root and stores that single object twice, as rootView and item, so the binding
 * has no lookups that can fail by id.
 */
package com.actions.bluetooth.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.actions.bluetooth.ota.R;

/**
 * A view binding class for the layout file {@code R.layout.activity_eqsetting_item}.
 */
public final class ActivityEqsettingItemBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    /**
     * Refers to the same TextView as rootView; the two fields only differ in how callers reach it.
     */
    @NonNull
    public final TextView item;

    private ActivityEqsettingItemBinding(@NonNull TextView rootView, @NonNull TextView item) {
        this.rootView = rootView;
        this.item = item;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityEqsettingItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEqsettingItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if given, only supplies layout params here; it is not attached yet.
        View root = inflater.inflate(R.layout.activity_eqsetting_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityEqsettingItemBinding bind(@NonNull View rootView) {
        // Explicit because nothing else dereferences rootView: a null would pass the cast
        // silently.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The layout root must be a TextView, or this cast throws ClassCastException.
        TextView item = (TextView) rootView;

        return new ActivityEqsettingItemBinding((TextView) rootView, item);
    }
}
