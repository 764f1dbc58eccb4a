/*
 * Shows a centered permission hint popup whose message is chosen from a PermissionType when the
 * popup is created. The cancel button always dismisses it. The confirm button asks the caller's
 * listener and dismisses only when that listener returns true. The type must be set, through the
 * constructor or the public field, before onCreate runs, because the message is picked only there.
 */
package com.actions.bluetooth.ota.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.actions.bluetooth.ota.R;
import com.lxj.xpopup.core.CenterPopupView;

public class RequirePermissionHintDialog extends CenterPopupView {
    public enum PermissionType {
        COMMON,
        STORAGE,
        LOCATION,
        LOCATION_ON_OFF,
        BLUETOOTH_SCAN,

        ALL_PERMISSION_DENIED_TO_SETTING,
    }
    /**
     * Defaults to COMMON, which the one-argument constructor keeps.
     */
    public PermissionType permissionType = PermissionType.COMMON;

    public RequirePermissionHintDialog(@NonNull Context context, PermissionType type) {
        super(context);
        permissionType = type;
    }

    public RequirePermissionHintDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Each type maps to one string resource except ALL_PERMISSION_DENIED_TO_SETTING, which
        // sets a literal text. The message is set only here, so changing the type after creation
        // does not change the shown text.
        switch (permissionType){
            case COMMON :
                ((TextView)findViewById(R.id.tv_content)).setText(getContext().getString(R.string.permission_hint_common));
                break;
            case LOCATION:
                ((TextView)findViewById(R.id.tv_content)).setText(getContext().getString(R.string.permission_hint_location));
                break;
            case BLUETOOTH_SCAN:
                ((TextView)findViewById(R.id.tv_content)).setText(getContext().getString(R.string.permission_hint_common_scan));
                break;
            case LOCATION_ON_OFF:
                ((TextView)findViewById(R.id.tv_content)).setText(getContext().getString(R.string.permission_hint_common_switch));
                break;
            case STORAGE:
                ((TextView)findViewById(R.id.tv_content)).setText(getContext().getString(R.string.permission_hint_storage));
                break;
            case ALL_PERMISSION_DENIED_TO_SETTING:
                ((TextView)findViewById(R.id.tv_content)).setText("程序正常运行需要位置与扫描权限，即将跳转设置页手动设置");
                break;
        }

        findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, confirm does nothing and the popup stays open.
                if (onConfirmClickListener != null) {
                    if (onConfirmClickListener.onClick(v)) {
                        dismiss();
                    }
                }
            }
        });
    }

    private OnButtonClickListener onConfirmClickListener;

    /**
     * Returns this so the call can be chained into XPopup's asCustom, as the show methods in
     * PermissionUtil do.
     */
    public RequirePermissionHintDialog addConfirmClickListener(OnButtonClickListener listener) {
        onConfirmClickListener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_layout_require_permission_hint;
    }
}
