/*
 * Keeps a static reference to the running Application and sets up the utility library, Android log
 * output and the BLE manager when the process starts.
 */
package com.actions.bluetooth.ota.app;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.clj.fastble.BleManager;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

public class MyApplication extends Application {
    public static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Utils.init(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
        BleManager.getInstance().init(this);
    }
}
