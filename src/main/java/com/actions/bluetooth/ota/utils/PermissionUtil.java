/*
 * Gathers checks of Bluetooth, location and storage permissions, a runtime request helper and hint
 * popups. The has-methods query the application's package manager, so MyApplication.mInstance must
 * already be set. requireLocationPermission asks through PermissionUtils and reports back via
 * OnPermissionGranted. The show methods build XPopup dialogs that an outside touch or the back key
 * cannot close.
 */
package com.actions.bluetooth.ota.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.actions.bluetooth.ota.R;
import com.actions.bluetooth.ota.app.MyApplication;
import com.actions.bluetooth.ota.ui.dialog.HintDialog;
import com.actions.bluetooth.ota.ui.dialog.OnButtonClickListener;
import com.actions.bluetooth.ota.ui.dialog.RequirePermissionHintDialog;
import com.blankj.utilcode.util.PermissionUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

import java.util.List;

public class PermissionUtil {

    public static boolean hasBluetoothPermission(){
        PackageManager pm = MyApplication.mInstance.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later, all three of BLUETOOTH_CONNECT, BLUETOOTH_SCAN and
            // ACCESS_FINE_LOCATION must be granted; a single missing one makes the result false.
            return !(pm.checkPermission(Manifest.permission.BLUETOOTH_CONNECT, MyApplication.mInstance.getPackageName()) != PackageManager.PERMISSION_GRANTED
                    || pm.checkPermission(Manifest.permission.BLUETOOTH_SCAN, MyApplication.mInstance.getPackageName()) != PackageManager.PERMISSION_GRANTED
                    || pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MyApplication.mInstance.getPackageName()) != PackageManager.PERMISSION_GRANTED);
        } else {
            // Before Android 12, only fine location is checked.
            return pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MyApplication.mInstance.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean hasStorePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 the check is all-files access rather than a runtime permission, so a
            // grant of WRITE_EXTERNAL_STORAGE alone does not make this true.
            return Environment.isExternalStorageManager();
        } else {
            PackageManager pm = MyApplication.mInstance.getPackageManager();
            return pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, MyApplication.mInstance.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static void requireLocationPermission(FragmentActivity activity, OnPermissionGranted permissionGranted) {
        // Uses the same set as hasBluetoothPermission on Android 12 and later; earlier versions
        // request coarse and fine location together.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION} :
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        PermissionUtils.SingleCallback callback = new PermissionUtils.SingleCallback() {
            @Override
            public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                // Any permission the user has refused permanently sends the caller to settings,
                // even if others were granted. Otherwise onGranted fires only when every requested
                // permission is in granted, and an ordinary refusal calls neither method.
                if (!deniedForever.isEmpty()) {
                    permissionGranted.toSetting();
                } else if (permissions.length == granted.size()) {
                    permissionGranted.onGranted();
                }
            }
        };

        PermissionUtils.permission(permissions).callback(callback).request();
    }

    public static void showRationaleDialog(Activity activity, OnButtonClickListener onConfirmClickListener) {
        HintDialog dialog = new HintDialog(activity).addConfirmClickListener(onConfirmClickListener);
        dialog.setContent(R.string.permission_hint_common);
        new XPopup.Builder(activity)
                .dismissOnTouchOutside(false).hasShadowBg(false).popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .dismissOnBackPressed(false)
                .asCustom(dialog)
                .show();
    }

    public static void showRequirePermissionDialog(Activity activity, RequirePermissionHintDialog.PermissionType type, OnButtonClickListener onConfirmClickListener) {
        new XPopup.Builder(activity)
                .dismissOnTouchOutside(false).hasShadowBg(false).popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .dismissOnBackPressed(false)
                .asCustom(new RequirePermissionHintDialog(activity, type).addConfirmClickListener(onConfirmClickListener))
                .show();
    }

    /**
     * Without a type, the dialog keeps its COMMON default and shows the common hint.
     */
    public static void showRequirePermissionDialog(Activity activity, OnButtonClickListener onConfirmClickListener) {
        new XPopup.Builder(activity)
                .dismissOnTouchOutside(false).hasShadowBg(false).popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .dismissOnBackPressed(false)
                .asCustom(new RequirePermissionHintDialog(activity).addConfirmClickListener(onConfirmClickListener))
                .show();
    }

    /**
     * Works like the shorter overload, but the content and both button texts come from the given
     * resource ids.
     */
    public static void showRationaleDialog(Activity activity, int contentTxtId, int titleCancelTxtId, int titleConfirmTxtId, OnButtonClickListener onConfirmClickListener) {
        HintDialog dialog = new HintDialog(activity);
        dialog.addConfirmClickListener(onConfirmClickListener);
        dialog.setConfirmButtonText(titleConfirmTxtId);
        dialog.setCancelButtonText(titleCancelTxtId);
        dialog.setContent(contentTxtId);
        new XPopup.Builder(activity)
                .dismissOnTouchOutside(false).hasShadowBg(false).popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .dismissOnBackPressed(false)
                .asCustom(dialog)
                .show();
    }

    /**
     * Callback for requireLocationPermission: onGranted after a full grant, toSetting after any
     * permanent refusal.
     */
    public interface OnPermissionGranted{
        void onGranted();
        void toSetting();
    }

    public static boolean isLocationEnable(Context context){
        boolean isOpen = false;
        try {
            // A missing LOCATION_MODE setting is swallowed, so the method then reports location as
            // off.
            isOpen = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
        }catch (Settings.SettingNotFoundException ignored){}
        return isOpen;
    }
}
