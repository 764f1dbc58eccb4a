/*
 * Binds the activity_eqsetting_item2 layout, whose root is itself a single TextView. No child
 * lookup is needed: bind checks the root for null, casts it to TextView and stores the same object
 * as both rootView and item.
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
 * A view binding class for the layout file {@code R.layout.activity_eqsetting_item2}.
 */
public final class ActivityEqsettingItem2Binding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    /**
     * Always the same object as rootView, so text set through item appears on the root.
     */
    @NonNull
    public final TextView item;

    private ActivityEqsettingItem2Binding(@NonNull TextView rootView, @NonNull TextView item) {
        this.rootView = rootView;
        this.item = item;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityEqsettingItem2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEqsettingItem2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching; attaching happens only through addView below when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_eqsetting_item2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityEqsettingItem2Binding bind(@NonNull View rootView) {
        // A cast of null succeeds in Java, so without this check a null root would produce a
        // binding with two null fields.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the layout root is not a TextView.
        TextView item = (TextView) rootView;

        return new ActivityEqsettingItem2Binding((TextView) rootView, item);
    }
}
