/*
 * Turns the activity_eqsetting layout into an object holding typed references to its root and nine
 * child views: three EQSeekBar controls, two RecyclerViews, and image and text views. The inflate
 * overloads create the tree and hand it to bind. bind looks up each id in order and constructs the
 * binding only when all are present; otherwise it throws with the resource name of the first
 * missing id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.actions.bluetooth.ota.R;
import com.actions.bluetooth.ota.widge.EQSeekBar;

/**
 * A view binding class for the layout file {@code R.layout.activity_eqsetting}.
 */
public final class ActivityEqsettingBinding implements ViewBinding {
    /**
     * The inflated top-level view. It is returned by getRoot typed as ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView back;

    /**
     * EQSeekBar is a view class from this app's widge package. Because bind casts to the field's
     * type, a view of another class under this id fails with ClassCastException.
     */
    @NonNull
    public final EQSeekBar eqBass;

    @NonNull
    public final EQSeekBar eqMid;

    @NonNull
    public final EQSeekBar eqTreble;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Field names are the ids in camel case, so the id recyclerView_custom_eq becomes
     * recyclerViewCustomEq.
     */
    @NonNull
    public final RecyclerView recyclerViewCustomEq;

    @NonNull
    public final TextView saveAs;

    @NonNull
    public final TextView statusBarHolderView;

    /**
     * The id R.id.title is shared across layouts, but here it is bound as an ImageView, while the
     * device info binding binds it as a TextView. Each binding casts to the type used in its own
     * layout.
     */
    @NonNull
    public final ImageView title;

    /**
     * Private, so only bind creates instances. The argument order must match the call in bind,
     * because several parameters share a type and a swap would still compile.
     */
    private ActivityEqsettingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
            @NonNull EQSeekBar eqBass, @NonNull EQSeekBar eqMid, @NonNull EQSeekBar eqTreble,
            @NonNull RecyclerView recyclerView, @NonNull RecyclerView recyclerViewCustomEq,
            @NonNull TextView saveAs, @NonNull TextView statusBarHolderView,
            @NonNull ImageView title) {
        this.rootView = rootView;
        this.back = back;
        this.eqBass = eqBass;
        this.eqMid = eqMid;
        this.eqTreble = eqTreble;
        this.recyclerView = recyclerView;
        this.recyclerViewCustomEq = recyclerViewCustomEq;
        this.saveAs = saveAs;
        this.statusBarHolderView = statusBarHolderView;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityEqsettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEqsettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false only lets the inflater build layout params that
        // match the parent. Attaching happens on the next lines, and only when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.activity_eqsetting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the nine views in field order. It stops at the first absent id, so later ids are
     * not checked. The root must be a ConstraintLayout for the final cast to succeed.
     */
    @NonNull
    public static ActivityEqsettingBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out of this block, skipping the return. At that point id still
        // holds the id that was not found.
        missingId: {
            id = R.id.back;
            ImageView back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = R.id.eqBass;
            EQSeekBar eqBass = ViewBindings.findChildViewById(rootView, id);
            if (eqBass == null) {
                break missingId;
            }

            id = R.id.eqMid;
            EQSeekBar eqMid = ViewBindings.findChildViewById(rootView, id);
            if (eqMid == null) {
                break missingId;
            }

            id = R.id.eqTreble;
            EQSeekBar eqTreble = ViewBindings.findChildViewById(rootView, id);
            if (eqTreble == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.recyclerView_custom_eq;
            RecyclerView recyclerViewCustomEq = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewCustomEq == null) {
                break missingId;
            }

            id = R.id.saveAs;
            TextView saveAs = ViewBindings.findChildViewById(rootView, id);
            if (saveAs == null) {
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

            // Reached only if every lookup returned non-null.
            return new ActivityEqsettingBinding((ConstraintLayout) rootView, back, eqBass, eqMid,
                    eqTreble, recyclerView, recyclerViewCustomEq, saveAs, statusBarHolderView,
                    title);
        }
        // Converts the failed id to its package:type/entry name, e.g. ":id/eqMid" when the middle
        // seek bar is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
