package com.actions.bluetooth.ota.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import androidx.databinding.ObservableField;

import com.actions.bluetooth.ota.R;
import com.actions.bluetooth.ota.models.FirmWareVersionInfo;
import com.actions.bluetooth.ota.models.UBDeviceConnectListener;
import com.actions.bluetooth.ota.utils.VersionUtils;
import com.actions.ibluz.device.OnDeviceDataBackListener;
import com.actions.ibluz.device.models.CommandAnswerData;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the current speaker and passes on what it reports: every reply goes to the registered data
 * listeners and marks {@link #currentDevice} changed, which redraws the screens watching it.
 */
public class BleHelper {
    private static final BleHelper INSTANCE = new BleHelper();

    public static BleHelper getInstance() {
        return INSTANCE;
    }

    public final ObservableField<UBSpeakerDevice> currentDevice = new ObservableField<>();

    /**
     * Copy-on-write, so a listener may add or remove itself while dataBack iterates.
     */
    private final List<OnDeviceDataBackListener> dataBackListeners = new CopyOnWriteArrayList<>();

    private final OnDeviceDataBackListener deviceDataBack = (device, data) -> {
        for (OnDeviceDataBackListener l : dataBackListeners) {
            l.dataBack(device, data);
        }
        // Runs after every listener, so watchers redraw once per reply.
        currentDevice.notifyChange();
    };

    private final UBDeviceConnectListener connectionWatcher = new UBDeviceConnectListener() {
        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            UBSpeakerDevice current = currentDevice.get();
            // Only a disconnect of the current speaker triggers a redraw.
            if (current != null && current.isSameDevice(device)) {
                currentDevice.notifyChange();
            }
        }
    };

    /** The current speaker while it is connected, else null. */
    public UBSpeakerDevice getCurrentConnectedDevice() {
        UBSpeakerDevice device = currentDevice.get();
        // A held speaker that has disconnected reads as null here, while currentDevice still holds
        // it.
        return device != null && device.isConnected ? device : null;
    }

    public void setCurrentConnectedDevice(UBSpeakerDevice device) {
        UBSpeakerDevice old = currentDevice.get();
        // Detaches from the old speaker first, so its later replies and disconnects no longer
        // reach this helper.
        if (old != null && old != device) {
            old.removeDeviceDataBackListener(deviceDataBack);
            old.removeConnectionListener(connectionWatcher);
        }
        if (device != null) {
            device.addDeviceDataBackListener(deviceDataBack);
            device.addConnectionListener(connectionWatcher);
        }
        // ObservableField.set with the same object notifies no one, so the change is forced
        // instead.
        if (old == device) {
            currentDevice.notifyChange();
        } else {
            currentDevice.set(device);
        }
    }

    public void addOnDataBackListener(OnDeviceDataBackListener l) {
        // A listener registered twice still gets each reply once.
        if (!dataBackListeners.contains(l)) {
            dataBackListeners.add(l);
        }
    }

    public void removeDataBackListener(OnDeviceDataBackListener l) {
        dataBackListeners.remove(l);
    }

    public void startScan(BleScanCallback callback) {
        BleManager.getInstance().scan(callback);
    }

    public void stopScan() {
        BleManager.getInstance().cancelScan();
    }

    /** Commands other than power go only to a connected speaker that is on. */
    public boolean canControl() {
        UBSpeakerDevice device = getCurrentConnectedDevice();
        // A disconnected or missing speaker counts as not controllable.
        return device != null && !device.getCacheData().isOff;
    }

    /**
     * The model a speaker name carries: the first part of the name, split at anything but letters
     * and digits, that is a model of FirmWareVersionInfo (ignoring case), e.g. "LE_UB_S1C#Kitchen"
     * gives "S1C"; "" when there is none.
     */
    public String getDeviceModel(String bleName) {
        if (bleName == null) {
            return "";
        }
        // Tokens are tried in name order and the first model match wins. The enum's spelling is
        // returned, so a name holding "s1c" gives "S1C".
        for (String token : bleName.split("[^A-Za-z0-9]+")) {
            for (FirmWareVersionInfo info : FirmWareVersionInfo.values()) {
                if (info.deviceModel.equalsIgnoreCase(token)) {
                    return info.deviceModel;
                }
            }
        }
        return "";
    }

    public String getCurrentDeviceModel() {
        UBSpeakerDevice device = currentDevice.get();
        return device == null ? "" : getDeviceModel(device.getBleDeviceName());
    }

    public int getSpeakerIcon(String deviceName) {
        // Models without a case here, and names with no model, get the unknown icon.
        switch (getDeviceModel(deviceName)) {
            case "S1":
                return R.drawable.speaker_s1;
            case "S1C":
                return R.drawable.speaker_s1c;
            case "S2":
                return R.drawable.speaker_s2;
            case "E2":
                return R.drawable.speaker_e2;
            case "DB":
                return R.drawable.speaker_db;
            case "DBMINI":
                return R.drawable.speaker_dbmini;
            default:
                return R.drawable.speaker_unknown;
        }
    }

    /** Icon of a classic-Bluetooth source, guessed from its name. */
    public int getCurrentDeviceSoundDeviceIcon(String name) {
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        // Tablet words are checked first, so "MacPad" gives the tablet icon. A null name gets the
        // phone icon.
        if (n.contains("pad") || n.contains("tab")) {
            return R.drawable.icon_source_tablet;
        }
        if (n.contains("pc") || n.contains("book") || n.contains("mac") || n.contains("laptop") || n.contains("desktop")) {
            return R.drawable.icon_source_computer;
        }
        return R.drawable.icon_source_phone;
    }

    /** Type digit and the version in four digits, as the speaker shows it: ("1", "66") gives "10066". */
    public String formatDeviceVersion(String type, String version) {
        return type + VersionUtils.formatVersionTo4Digits(version);
    }

    public CommandAnswerData getCurrentDeviceCacheData() {
        UBSpeakerDevice device = currentDevice.get();
        // Returns a fresh empty CommandAnswerData rather than null when there is no speaker.
        return device == null ? new CommandAnswerData() : device.getCacheData();
    }

    /** Asks the current speaker for the sources it remembers; the reply fills the returned cache. */
    public CommandAnswerData getHistoryConnectedDevice() {
        UBSpeakerDevice device = getCurrentConnectedDevice();
        return device == null ? getCurrentDeviceCacheData() : device.getHistoryConnectedDevice();
    }

    /** Whether the phone is bonded with the speaker whose BLE address is given. */
    public boolean hasBonded(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null || address.length() < 11) {
            return false;
        }
        // Compares only the last 11 characters, which are the last four octets in
        // AA:BB:CC:DD:EE:FF form. A bonded device whose first two octets differ still matches, and
        // shorter addresses never do.
        String tail = address.substring(address.length() - 11);
        for (BluetoothDevice d : adapter.getBondedDevices()) {
            if (d.getAddress().endsWith(tail)) {
                return true;
            }
        }
        return false;
    }

    /** Starts the phone's bond with the current speaker. */
    public void createBond() {
        UBSpeakerDevice device = getCurrentConnectedDevice();
        if (device != null) {
            // BluetoothDevice.createBond returns at once. The outcome arrives later through the
            // system bond broadcast.
            device.getDevice().createBond();
        }
    }
}
