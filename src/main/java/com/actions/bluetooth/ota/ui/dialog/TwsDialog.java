/*
 * Runs a popup that walks a list of speaker devices one at a time. Each device is connected if it
 * is not already, switched on if its cached state says off, and set to TWS A bond status if it is
 * the first handled or B otherwise. The walk starts in onShow and recurses through tws, directly
 * for connected devices and from the connect callback for others. When the list runs out, the
 * completion listener fires and the popup closes five seconds later. A failed connect shows a
 * toast and closes the popup at once.
 */
package com.actions.bluetooth.ota.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.actions.bluetooth.ota.R;
import com.actions.bluetooth.ota.ble.UBSpeakerDevice;
import com.actions.bluetooth.ota.models.UBDeviceConnectListener;
import com.actions.bluetooth.ota.utils.ToastUtil;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;

public class TwsDialog extends CenterPopupView {
    private CompleteListener completeListener;
    /**
     * This list is consumed by tws, which removes entries from it, so the caller's list ends
     * empty after a full run.
     */
    private final ArrayList<UBSpeakerDevice> twsDevices;
    private TextView tvMsg;
    /**
     * Holds the latest message so that text set before onCreate finds the view is applied there.
     */
    private String hintText;
    private int total;

    public TwsDialog(@NonNull Context context, ArrayList<UBSpeakerDevice> devices, CompleteListener listener) {
        super(context);
        this.completeListener = listener;
        twsDevices = devices;
        total = twsDevices.size();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvMsg = findViewById(R.id.tv_content);
        setContent(hintText);
    }
    /**
     * Shared by both branches of tws; the first device handled, connected or not, clears it.
     */
    boolean isFirst = true;
    private void tws(ArrayList<UBSpeakerDevice> twsDevices) {
        if (twsDevices != null && twsDevices.size() > 0) {
            setContent("TWS..");
            UBSpeakerDevice nextDevice = twsDevices.remove(0);
            // An already connected device is handled synchronously, so each device in a run of
            // connected devices nests the call one level deeper.
            if (nextDevice.isConnected) {
                if (isFirst) {
                    if (nextDevice.getCacheData().isOff) {
                        nextDevice.onOff();
                    }
                    nextDevice.toTwsABondStatus();
                    isFirst = false;
                } else {
                    if (nextDevice.getCacheData().isOff) {
                        nextDevice.onOff();
                    }
                    nextDevice.toTwsBBondStatus();
                }

                tws(twsDevices);
            } else {
                nextDevice.connectOnlyWrite(new UBDeviceConnectListener() {
                    @Override
                    public void onConnectSuccess(UBSpeakerDevice device, BleDevice bleDevice) {
                        if (isFirst) {
                            if (nextDevice.getCacheData().isOff) {
                                nextDevice.onOff();
                            }
                            nextDevice.toTwsABondStatus();
                            isFirst = false;
                        } else {
                            if (nextDevice.getCacheData().isOff) {
                                nextDevice.onOff();
                            }
                            nextDevice.toTwsBBondStatus();
                        }

                        tws(twsDevices);
                    }

                    @Override
                    public void onConnectFail(BleDevice device, BleException exception) {
                        ToastUtil.show(R.string.later_try);
                        dismiss();
                    }
                });
            }
        } else {
            // Also reached at once when the list is null or empty at show time.
            if (completeListener != null) {
                completeListener.onComplete();
            }
            delayDismiss(5000);
        }
    }

    public void setContent(String txt) {
        hintText = txt;
        if (tvMsg != null) {
            tvMsg.setText(txt);
        }
    }

    public void setContent(int resourceId) {
        hintText = getContext().getString(resourceId);
        if (tvMsg != null) {
            tvMsg.setText(getContext().getString(resourceId));
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        tws(twsDevices);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_layout_matrix;
    }
}
