/*
 * Turns the activity_device_info layout into an object holding typed references to its root and
 * nineteen child views. Both inflate overloads build the view tree and pass it to bind, which
 * looks up each child by id in a fixed order and calls the private constructor only when every
 * lookup found a view. Otherwise bind throws, naming the first id it could not find. The fields
 * are final and set once in the constructor, so callers read the views straight from the instance.
 */
package com.actions.bluetooth.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.actions.bluetooth.ota.R;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;

/**
 * A view binding class for the layout file {@code R.layout.activity_device_info}.
 */
public final class ActivityDeviceInfoBinding implements ViewBinding {
    /**
     * The inflated top-level view. It is exposed only through getRoot, which narrows the
     * ViewBinding return type to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public field is a child view found by bind. They are effectively non-null because bind
     * throws instead of ever passing a missing view to the constructor.
     */
    @NonNull
    public final ConstraintLayout clCurrentVersion;

    @NonNull
    public final ConstraintLayout clDeviceInfo;

    @NonNull
    public final ConstraintLayout clPolicy;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final TextView line;

    @NonNull
    public final TextView line2;

    /**
     * ShapeLinearLayout and ShapeTextView come from the com.hjq.shape library. The lookup in bind
     * is generic, so the field's declared type decides the cast, and a view of another class under
     * this id fails with ClassCastException.
     */
    @NonNull
    public final ShapeLinearLayout llNewAppVersionContent;

    @NonNull
    public final LinearLayout llNewVersionContent;

    @NonNull
    public final ShapeTextView newAppVersionTag;

    @NonNull
    public final ShapeTextView newVersionTag;

    @NonNull
    public final TextView policy;

    @NonNull
    public final TextView statusBarHolderView;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView tvAppVersion;

    @NonNull
    public final TextView tvDeviceModel;

    @NonNull
    public final TextView tvDeviceName;

    @NonNull
    public final TextView tvFirmwareVersion;

    @NonNull
    public final TextView tvSwitchModel;

    @NonNull
    public final TextView userTk;

    /**
     * Private, so instances only come from bind. The argument order must match the call in bind:
     * most parameters share the type TextView, so a swapped pair would still compile and silently
     * wire the wrong views.
     */
    private ActivityDeviceInfoBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout clCurrentVersion, @NonNull ConstraintLayout clDeviceInfo,
            @NonNull ConstraintLayout clPolicy, @NonNull ImageView ivBack, @NonNull TextView line,
            @NonNull TextView line2, @NonNull ShapeLinearLayout llNewAppVersionContent,
            @NonNull LinearLayout llNewVersionContent, @NonNull ShapeTextView newAppVersionTag,
            @NonNull ShapeTextView newVersionTag, @NonNull TextView policy,
            @NonNull TextView statusBarHolderView, @NonNull TextView title,
            @NonNull TextView tvAppVersion, @NonNull TextView tvDeviceModel,
            @NonNull TextView tvDeviceName, @NonNull TextView tvFirmwareVersion,
            @NonNull TextView tvSwitchModel, @NonNull TextView userTk) {
        this.rootView = rootView;
        this.clCurrentVersion = clCurrentVersion;
        this.clDeviceInfo = clDeviceInfo;
        this.clPolicy = clPolicy;
        this.ivBack = ivBack;
        this.line = line;
        this.line2 = line2;
        this.llNewAppVersionContent = llNewAppVersionContent;
        this.llNewVersionContent = llNewVersionContent;
        this.newAppVersionTag = newAppVersionTag;
        this.newVersionTag = newVersionTag;
        this.policy = policy;
        this.statusBarHolderView = statusBarHolderView;
        this.title = title;
        this.tvAppVersion = tvAppVersion;
        this.tvDeviceModel = tvDeviceModel;
        this.tvDeviceName = tvDeviceName;
        this.tvFirmwareVersion = tvFirmwareVersion;
        this.tvSwitchModel = tvSwitchModel;
        this.userTk = userTk;
    }

    /**
     * Returns the same view that was passed to bind.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is attached
     * nowhere.
     */
    @NonNull
    public static ActivityDeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. Passing parent only lets LayoutInflater create layout
        // params that match the parent's type for the root.
        View root = inflater.inflate(R.layout.activity_device_info, parent, false);
        // The attach is done here with addView, before bind runs. The root is therefore already in
        // parent when the binding is returned.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required view under rootView in field order and builds the binding. The first
     * missing id ends the search, so views after it are never checked. rootView must be a
     * ConstraintLayout, or the cast in the return throws ClassCastException.
     */
    @NonNull
    public static ActivityDeviceInfoBinding bind(@NonNull View rootView) {
        // Always holds the id of the lookup in progress. After a break it therefore names the view
        // that was absent, which the error path uses.
        int id;
        // Labeled block: each failed lookup breaks out of it, skipping the return and falling
        // through to the exception below. The label shares its name with a later local variable,
        // which Java allows because labels live in their own namespace.
        missingId: {
            id = R.id.clCurrentVersion;
            // findChildViewById searches the children of rootView and their subtrees, not rootView
            // itself, and returns null when nothing matches.
            ConstraintLayout clCurrentVersion = ViewBindings.findChildViewById(rootView, id);
            if (clCurrentVersion == null) {
                break missingId;
            }

            id = R.id.cl_device_info;
            ConstraintLayout clDeviceInfo = ViewBindings.findChildViewById(rootView, id);
            if (clDeviceInfo == null) {
                break missingId;
            }

            id = R.id.clPolicy;
            ConstraintLayout clPolicy = ViewBindings.findChildViewById(rootView, id);
            if (clPolicy == null) {
                break missingId;
            }

            id = R.id.ivBack;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.line;
            TextView line = ViewBindings.findChildViewById(rootView, id);
            if (line == null) {
                break missingId;
            }

            id = R.id.line2;
            TextView line2 = ViewBindings.findChildViewById(rootView, id);
            if (line2 == null) {
                break missingId;
            }

            id = R.id.llNewAppVersionContent;
            ShapeLinearLayout llNewAppVersionContent = ViewBindings.findChildViewById(rootView, id);
            if (llNewAppVersionContent == null) {
                break missingId;
            }

            id = R.id.llNewVersionContent;
            LinearLayout llNewVersionContent = ViewBindings.findChildViewById(rootView, id);
            if (llNewVersionContent == null) {
                break missingId;
            }

            id = R.id.newAppVersionTag;
            ShapeTextView newAppVersionTag = ViewBindings.findChildViewById(rootView, id);
            if (newAppVersionTag == null) {
                break missingId;
            }

            id = R.id.newVersionTag;
            ShapeTextView newVersionTag = ViewBindings.findChildViewById(rootView, id);
            if (newVersionTag == null) {
                break missingId;
            }

            id = R.id.policy;
            TextView policy = ViewBindings.findChildViewById(rootView, id);
            if (policy == null) {
                break missingId;
            }

            id = R.id.status_bar_holder_view;
            TextView statusBarHolderView = ViewBindings.findChildViewById(rootView, id);
            if (statusBarHolderView == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.tv_app_version;
            TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvAppVersion == null) {
                break missingId;
            }

            id = R.id.tv_device_model;
            TextView tvDeviceModel = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceModel == null) {
                break missingId;
            }

            id = R.id.tv_device_name;
            TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceName == null) {
                break missingId;
            }

            id = R.id.tvFirmwareVersion;
            TextView tvFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvFirmwareVersion == null) {
                break missingId;
            }

            id = R.id.tvSwitchModel;
            TextView tvSwitchModel = ViewBindings.findChildViewById(rootView, id);
            if (tvSwitchModel == null) {
                break missingId;
            }

            id = R.id.userTk;
            TextView userTk = ViewBindings.findChildViewById(rootView, id);
            if (userTk == null) {
                break missingId;
            }

            // Reached only when all nineteen lookups returned non-null.
            return new ActivityDeviceInfoBinding((ConstraintLayout) rootView, clCurrentVersion,
                    clDeviceInfo, clPolicy, ivBack, line, line2, llNewAppVersionContent,
                    llNewVersionContent, newAppVersionTag, newVersionTag, policy,
                    statusBarHolderView, title, tvAppVersion, tvDeviceModel, tvDeviceName,
                    tvFirmwareVersion, tvSwitchModel, userTk);
        }
        // getResourceName turns the int id into package:type/entry form. For example, if ivBack is
        // absent, id still equals R.id.ivBack and the message ends with ":id/ivBack".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
