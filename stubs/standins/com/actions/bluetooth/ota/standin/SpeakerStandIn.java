/*
 * Stand-in for the vendor's Bluetooth LE speakers (devices, not app code), running inside
 * Robolectric (4.18.1, SDK 35) behind the real android.bluetooth API the app calls. It plays the
 * device side of the speaker protocol in README.md: each added Speaker advertises (a ScanResult with the
 * advertisement layout of that protocol, re-sent every ADVERTISE_INTERVAL_MS on the main looper to every ACTIVE
 * BluetoothLeScanner scan and legacy startLeScan callback), accepts connectGatt, offers its GATT
 * services and answers command, OTA and JieLi frames from its own state (see Speaker.java).
 *
 * Configure (main thread, e.g. in a test's @Before or the app's start):
 *   SpeakerStandIn s = SpeakerStandIn.install();      // enables the adapter, starts advertising
 *   Speaker k = s.add("LE_UB_S1#Kitchen", "C0:FF:EE:00:00:01", 1, 65, 8, false);
 *   k.setVolume(20).refuseOta(3);                      // then Speaker setters / getters
 *   s.uninstall();                                     // stops advertising
 * Nothing happens unless the main looper runs (Robolectric PAUSED mode: shadowOf(mainLooper).idle()
 * or idleFor(...)); every GATT callback and notification is posted there.
 */
package com.actions.bluetooth.ota.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public final class SpeakerStandIn {
  public static final long ADVERTISE_INTERVAL_MS = 500;
  private static volatile SpeakerStandIn current;

  private final Handler main = new Handler(Looper.getMainLooper());
  private final List<Speaker> speakers = new CopyOnWriteArrayList<>();
  private volatile boolean advertising;
  private final Runnable tick = new Runnable() {
    @Override public void run() {
      if (!advertising) return;
      advertiseNow();
      main.postDelayed(this, ADVERTISE_INTERVAL_MS);
    }
  };

  private SpeakerStandIn() {}

  /** Main thread only. Replaces any previous instance (Robolectric keeps statics between tests). */
  public static SpeakerStandIn install() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("SpeakerStandIn.install() must run on the main thread");
    }
    if (current != null) current.uninstall();
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    shadowOf(adapter).setEnabled(true);
    SpeakerStandIn s = new SpeakerStandIn();
    s.advertising = true;
    s.main.post(s.tick);
    current = s;
    return s;
  }

  public static SpeakerStandIn current() { return current; }

  /**
   * Adds a speaker. name carries the model token ("LE_UB_S1#Kitchen", "UB DBMINI#Desk"); mac
   * "AA:BB:CC:DD:EE:FF"; type 1 AAC / 2 MATRIX; version as the speaker counts it (65); power 1..10.
   */
  public Speaker add(String name, String mac, int type, int version, int power, boolean off) {
    Speaker old = speaker(mac);
    if (old != null) remove(old);
    Speaker sp = new Speaker(name, mac, type, version, power, off);
    speakers.add(sp);
    return sp;
  }

  public Speaker speaker(String mac) {
    for (Speaker s : speakers) if (s.mac().equalsIgnoreCase(mac)) return s;
    return null;
  }

  public List<Speaker> speakers() { return new ArrayList<>(speakers); }

  /** The speaker vanishes: no more advertisements, new connections are no longer answered. */
  public void remove(Speaker s) {
    speakers.remove(s);
    s.detach();
  }

  /** Stops advertising (speakers stay connectable). */
  public void uninstall() {
    advertising = false;
    main.removeCallbacks(tick);
    if (current == this) current = null;
  }

  public void stop() { uninstall(); }

  /** One advertisement round now (also done every ADVERTISE_INTERVAL_MS while installed). */
  public void advertiseNow() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter == null || !adapter.isEnabled() || speakers.isEmpty()) return;
    BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
    List<ShadowBluetoothLeScanner.ScanParams> scans = scanner == null
        ? new ArrayList<>() : new ArrayList<>(shadowOf(scanner).getActiveScans());
    List<BluetoothAdapter.LeScanCallback> legacy = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
    for (Speaker sp : speakers) {
      // Like the real speakers, one stops advertising while a phone is connected to it.
      if (sp.connectedLinks() > 0) continue;
      ScanResult r = sp.scanResult();
      for (ShadowBluetoothLeScanner.ScanParams p : scans) {
        ScanCallback cb = p.scanCallback();
        if (cb == null || !matches(p.scanFilters(), r)) continue;
        // Every match goes to onScanResult as CALLBACK_TYPE_ALL_MATCHES, whatever callback type or
        // report delay the scan's ScanSettings ask for. On Android, a scan with a report delay
        // gets batched onBatchScanResults calls instead.
        cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
      }
      for (BluetoothAdapter.LeScanCallback cb : legacy) {
        cb.onLeScan(sp.device(), sp.rssi(), r.getScanRecord().getBytes());
      }
    }
  }

  private static boolean matches(List<ScanFilter> filters, ScanResult r) {
    if (filters == null || filters.isEmpty()) return true;
    for (ScanFilter f : filters) if (f.matches(r)) return true;
    return false;
  }
}
