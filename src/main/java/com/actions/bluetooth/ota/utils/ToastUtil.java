/*
 * Shows short toasts through one shared Toast built on first use from the application context.
 * Later calls reuse it by replacing its text and showing it again.
 */
package com.actions.bluetooth.ota.utils;

import android.widget.Toast;

import com.actions.bluetooth.ota.app.MyApplication;

public class ToastUtil {
    /**
     * Null until the first show call of either overload.
     */
    private static Toast toast;

    public static void show(String s) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.mInstance, s, Toast.LENGTH_SHORT);
        } else {
            toast.setText(s);
        }

        toast.show();
    }

    public static void show(int stringId) {
        if (toast == null) {
            toast = Toast.makeText(MyApplication.mInstance, MyApplication.mInstance.getString(stringId), Toast.LENGTH_SHORT);
        } else {
            toast.setText(MyApplication.mInstance.getString(stringId));
        }
        toast.show();
    }
}
