/*
 * Stand-in for ONE of the vendor's Bluetooth LE speakers (a device, not app code). It runs inside
 * Robolectric behind the real android.bluetooth calls and plays the DEVICE side of
 * the speaker protocol in README.md: the command service (AA..EF frames answered with BB..EF notifications),
 * the OTA service (non-DBMINI) or the JieLi service (DBMINI), and its advertisement bytes.
 *
 * Configure: created by SpeakerStandIn.add(name, mac, type, version, power, off); then the setters
 * below (setName, setOff, setPower, setCharging, setVolume, setHistory, refuseConnections, silent,
 * refuseOta, ...) change its state; getters and the logs (received(), lastCommandTypes(), sent(),
 * otaLog()) let tests see what reached it. Defaults: on, volume 15, paused, sound track 0,
 * EQ 50/50/50, no TWS/matrix, pair status 2 with the first of three history sources.
 *
 * GATT behaviour: the gatt's Robolectric callback is replaced by a Link (a wrapper around the app's
 * callback). Every callback reaches the app POSTED on the main looper (never re-entrant), and not at
 * all once the app has close()d that gatt (as on a phone). Notifications are sent only to links that
 * wrote a non-zero value to the notify characteristic's CCCD (0x2902); they are delivered as on
 * API 33+: ch.setValue(v) then callback.onCharacteristicChanged(gatt, ch, v), whose default in
 * android-all 35 calls the 2-arg form, so apps overriding either form receive them.
 * OTA/JieLi error codes: 1 bad state/frame, 2 bad offset, 3 too much data, 4 length mismatch,
 * 5 CRC32 mismatch, 6 bad "UBFW <model> <type> <version>" header (or any code set by refuseOta).
 */
package com.actions.bluetooth.ota.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.actions.bluetooth.ota.ble.BleHelper;
import com.actions.bluetooth.ota.utils.CommandConstants;
import com.actions.ibluz.util.HexUtil;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public final class Speaker {
  public static final UUID CMD_SERVICE = UUID.fromString(CommandConstants.SERVICE_UUID_STR),
      C1111 = UUID.fromString(CommandConstants.NOTIFY_UUID_STR), C2222 = UUID.fromString(CommandConstants.WRITE_UUID_STR);
  public static final UUID OTA_SERVICE = UUID.fromString(CommandConstants.OTA_SERVICE);
  public static final UUID OTA_WRITE = UUID.fromString(CommandConstants.OTA_WRITE);
  public static final UUID OTA_NOTIFY = UUID.fromString(CommandConstants.OTA_READ);
  public static final UUID JL_SERVICE = u16("ae00"), JL_WRITE = u16("ae01"), JL_NOTIFY = u16("ae02");
  public static final UUID CCCD = u16("2902");
  public static final int ERR_STATE = 1, ERR_OFFSET = 2, ERR_OVERFLOW = 3, ERR_LENGTH = 4,
      ERR_CRC = 5, ERR_HEADER = 6;
  /** Connection failure status delivered when refuseConnections(true) (Android's GATT_ERROR). */
  public static final int GATT_ERROR = 133;
  private static final Set<Integer> WHILE_OFF = new HashSet<>(Arrays.asList(1, 2, 8, 9, 0x0A, 0x0C));

  final Handler main = new Handler(Looper.getMainLooper());
  private final BluetoothDevice device;
  private final String mac;
  private String name, model;
  private int type, version, power, volume = 15, soundTrack, tws, matrix, pairStatus = 2;
  private int otaRefusal, rssi = -60;
  private boolean off, charging, playing, refuse, silent;
  private final int[] eq = {50, 50, 50};
  private String pairedMac;
  private final List<String[]> history = new ArrayList<>();
  private final List<String> received = new CopyOnWriteArrayList<>(), sent = new CopyOnWriteArrayList<>(),
      otaLog = new CopyOnWriteArrayList<>();
  private final List<Integer> types = new CopyOnWriteArrayList<>();
  private final List<Link> links = new CopyOnWriteArrayList<>();
  private ByteArrayOutputStream image; // OTA/JieLi transfer in progress
  private long imageLength, imageCrc;

  Speaker(String name, String mac, int type, int version, int power, boolean off) {
    this.mac = mac.toUpperCase(Locale.ROOT);
    this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.mac);
    this.type = type;
    this.version = version;
    this.power = power;
    this.off = off;
    setName(name);
    ShadowBluetoothDevice sd = shadowOf(device);
    sd.setType(BluetoothDevice.DEVICE_TYPE_LE);
    sd.setGattConnectionInterceptor(this::onNewGatt);
    history.add(new String[] {"Alice's phone", "11:22:33:44:55:66"});
    history.add(new String[] {"Office PC", "11:22:33:44:55:77"});
    history.add(new String[] {"UB S2 Lounge", "11:22:33:44:55:88"});
    pairedMac = history.get(0)[1];
  }

  // ---- configuration (tests) ----
  public Speaker setName(String n) {
    name = n;
    model = BleHelper.getInstance().getDeviceModel(n);
    shadowOf(device).setName(n);
    return this;
  }
  public Speaker setOff(boolean v) { off = v; return this; }
  public Speaker setPower(int v) { power = v; return this; }
  public Speaker setCharging(boolean v) { charging = v; return this; }
  public Speaker setVolume(int v) { volume = clamp(v, 31); return this; }
  public Speaker setPlaying(boolean v) { playing = v; return this; }
  public Speaker setRssi(int v) { rssi = v; return this; }
  /** TWS and matrix roles (0 none, 1 A, 2 B); in a TWS pair A plays the left track, B the right. */
  public Speaker setRoles(int twsRole, int matrixRole) {
    tws = twsRole;
    matrix = matrixRole;
    soundTrack = tws == 0 ? 0 : tws == 1 ? 4 : 3;
    return this;
  }
  /** Each entry {name, mac}; the paired source becomes the first entry (status 2), or none. */
  public Speaker setHistory(List<String[]> entries) {
    history.clear();
    for (String[] e : entries) history.add(new String[] {e[0], e[1].toUpperCase(Locale.ROOT)});
    pairedMac = history.isEmpty() ? null : history.get(0)[1];
    pairStatus = history.isEmpty() ? 0 : 2;
    return this;
  }
  public Speaker setPairStatus(int status) { pairStatus = status; return this; }
  /** connectGatt then fails: onConnectionStateChange(GATT_ERROR 133, STATE_DISCONNECTED). */
  public Speaker refuseConnections(boolean v) { refuse = v; return this; }
  /** Accepts every write (and changes state) but never notifies. */
  public Speaker silent(boolean v) { silent = v; return this; }
  /** OTA prepare (82) / JieLi start (E1) answered with this code; 0 accepts again. */
  public Speaker refuseOta(int errorCode) { otaRefusal = errorCode; return this; }
  /** Unsolicited notification BB type payload EF on the command notify characteristic. */
  public void sendReport(int type, int... payload) { reply(type, payload); }
  /** The speaker drops every connection (out of range / reboot): STATE_DISCONNECTED to the app. */
  public void disconnectAll() {
    for (Link l : links) if (l.live()) shadowOf(l.gatt).notifyDisconnection(mac);
  }

  // ---- state (tests) ----
  public String name() { return name; }
  public String mac() { return mac; }
  public String model() { return model; }
  public BluetoothDevice device() { return device; }
  public boolean isOff() { return off; }
  public int power() { return power; }
  public boolean charging() { return charging; }
  public int volume() { return volume; }
  public boolean playing() { return playing; }
  public int soundTrack() { return soundTrack; }
  public int[] eq() { return eq.clone(); }
  public int tws() { return tws; }
  public int matrix() { return matrix; }
  public int pairStatus() { return pairStatus; }
  public String pairedMac() { return pairStatus == 2 ? pairedMac : null; }
  public List<String[]> history() { return new ArrayList<>(history); }
  public int version() { return version; }
  public int type() { return type; }
  /** Command frames written to the command characteristic, upper-case hex ("AA030AEF"). */
  public List<String> received() { return Collections.unmodifiableList(received); }
  public List<Integer> lastCommandTypes() { return Collections.unmodifiableList(types); }
  /** Every notification the speaker sent (all services), hex. */
  public List<String> sent() { return Collections.unmodifiableList(sent); }
  /** OTA/JieLi frames received; data packets as "03 <offset> +<n>" (or "A2 ..."). */
  public List<String> otaLog() { return Collections.unmodifiableList(otaLog); }
  public int connectedLinks() {
    int n = 0;
    for (Link l : links) if (l.live()) n++;
    return n;
  }
  boolean isMini() { return "DBMINI".equals(model); }

  // ---- advertisement ----
  byte[] advertisement() {
    byte[] n = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
    byte[] a = new byte[26 + n.length];
    a[0] = 2; a[1] = 1; a[2] = 6;
    a[3] = 0x14; a[4] = (byte) 0xFF; a[5] = (byte) 0xC0; a[6] = (byte) 0xFF;
    System.arraycopy(macBytes(mac), 0, a, 7, 6); // [13..18] stay zero
    a[19] = (byte) type;
    a[20] = (byte) bcd(version / 100);
    a[21] = (byte) bcd(version % 100);
    a[22] = (byte) clamp(power - 1, 9);
    a[23] = (byte) (off ? 1 : 0);
    a[24] = (byte) (n.length + 1); a[25] = 9;
    System.arraycopy(n, 0, a, 26, n.length);
    return a;
  }

  ScanResult scanResult() {
    return new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), rssi,
        SystemClock.elapsedRealtimeNanos());
  }

  int rssi() { return rssi; }

  void detach() { shadowOf(device).setGattConnectionInterceptor(null); }

  // ---- GATT ----
  private void onNewGatt(BluetoothGatt gatt) {
    ShadowBluetoothGatt sg = shadowOf(gatt);
    Link link = new Link(gatt, sg.getGattCallback());
    boolean mini = isMini();
    link.add(sg, service(CMD_SERVICE, mini ? C2222 : C1111, mini ? C1111 : C2222));
    link.add(sg, mini ? service(JL_SERVICE, JL_NOTIFY, JL_WRITE) : service(OTA_SERVICE, OTA_NOTIFY, OTA_WRITE));
    sg.setGattCallback(link);
    for (Link l : links) if (shadowOf(l.gatt).isClosed()) links.remove(l);
    links.add(link);
    if (refuse) link.post(() -> link.app.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED));
    else sg.notifyConnection(mac); // -> link.onConnectionStateChange(SUCCESS, CONNECTED), posted
  }

  private static BluetoothGattService service(UUID s, UUID notify, UUID write) {
    BluetoothGattService svc = new BluetoothGattService(s, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(notify,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    n.addDescriptor(new BluetoothGattDescriptor(CCCD,
        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
    svc.addCharacteristic(n);
    svc.addCharacteristic(new BluetoothGattCharacteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE
        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    return svc;
  }

  private UUID cmdWrite() { return isMini() ? C1111 : C2222; }
  private UUID cmdNotify() { return isMini() ? C2222 : C1111; }

  /** A write that reached the speaker (on the main looper); false = no such writable characteristic. */
  private boolean onWrite(UUID ch, byte[] v) {
    if (ch.equals(cmdWrite())) command(v);
    else if (ch.equals(isMini() ? JL_WRITE : OTA_WRITE)) ota(v);
    else return false;
    return true;
  }

  private void notifyAll(UUID ch, byte[] v) {
    if (silent) return;
    sent.add(hex(v));
    for (Link l : links) l.notify(ch, v);
  }

  // ---- command protocol ----
  private void command(byte[] f) {
    received.add(hex(f));
    if (f.length < 3 || (f[0] & 0xFF) != 0xAA || (f[f.length - 1] & 0xFF) != 0xEF) return;
    int t = f[1] & 0xFF;
    byte[] p = Arrays.copyOfRange(f, 2, f.length - 1);
    types.add(t);
    if (off && !WHILE_OFF.contains(t)) return;
    switch (t) {
      case 0x01: off = !off; reply(1, off ? 1 : 0); break;
      case 0x02: reply(2, clamp(power, 10), charging ? 1 : 0, off ? 1 : 0, playing ? 1 : 0, volume,
          soundTrack, tws, matrix); break;
      case 0x03: if (p.length > 0) volume = clamp(p[0] & 0xFF, 31); reply(3, volume); break;
      case 0x04: playing = !playing; reply(4, playing ? 1 : 0); break;
      case 0x05: case 0x06: playing = true; reply(4, 1); break;
      case 0x07: soundTrack = tws != 0 ? (soundTrack == 3 ? 4 : 3) : (soundTrack + 1) % 3;
        reply(7, soundTrack); break;
      case 0x08: reply(8, type, bcd(version / 100), bcd(version % 100)); break;
      case 0x09: reply(9, tws, matrix); break;
      case 0x0A: historyReply(); break;
      case 0x0B:
        if (p.length >= 6) {
          String m = macString(p);
          String[] e = find(m);
          if (e == null) e = new String[] {"", m};
          history.remove(e);
          history.add(0, e);
          pairedMac = m;
          pairStatus = 2;
        }
        classic(); break;
      case 0x0C: classic(); break;
      case 0x0D: pairStatus = 1; classic(); break;
      case 0x0E: pairStatus = 0; classic(); break;
      case 0x0F: tws = 0; if (soundTrack >= 3) soundTrack = 0; roles(); break;
      case 0x10: matrix = 0; roles(); break;
      case 0x11: case 0x12: tws = t - 0x10; soundTrack = tws == 1 ? 4 : 3; roles(); break;
      case 0x13: case 0x14: matrix = t - 0x12; roles(); break;
      case 0x15:
        if (p.length >= 3) for (int i = 0; i < 3; i++) eq[i] = clamp(p[i] & 0xFF, 100);
        reply(0x15, eq[0], eq[1], eq[2]); break;
      case 0x19: roles(); break;
      default: break; // unknown command: ignored
    }
  }

  private void roles() { reply(0x19, tws, matrix); }

  private void reply(int t, int... payload) {
    byte[] f = new byte[payload.length + 3];
    f[0] = (byte) 0xBB; f[1] = (byte) t; f[f.length - 1] = (byte) 0xEF;
    for (int i = 0; i < payload.length; i++) f[i + 2] = (byte) payload[i];
    notifyAll(cmdNotify(), f);
  }

  private void replyBytes(int t, ByteArrayOutputStream payload) {
    ByteArrayOutputStream f = new ByteArrayOutputStream();
    f.write(0xBB); f.write(t); f.write(payload.toByteArray(), 0, payload.size()); f.write(0xEF);
    notifyAll(cmdNotify(), f.toByteArray());
  }

  private void historyReply() {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    b.write(history.size());
    for (String[] e : history) entry(b, e[1], e[0]);
    replyBytes(0x0A, b);
  }

  private void classic() {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    b.write(pairStatus);
    String[] e = pairStatus == 2 && pairedMac != null ? find(pairedMac) : null;
    if (pairStatus == 2 && pairedMac != null) entry(b, pairedMac, e == null ? "" : e[0]);
    else entry(b, "00:00:00:00:00:00", "");
    replyBytes(0x0C, b);
  }

  private static void entry(ByteArrayOutputStream b, String mac, String name) {
    byte[] n = name.getBytes(StandardCharsets.UTF_8);
    int len = Math.min(n.length, 255);
    b.write(macBytes(mac), 0, 6);
    b.write(len);
    b.write(n, 0, len);
  }

  private String[] find(String m) {
    for (String[] e : history) if (e[1].equalsIgnoreCase(m)) return e;
    return null;
  }

  // ---- OTA (01/02/03/04 -> 81/82/83/84) and JieLi (A1/A2/A3 -> E1/E2/E3) ----
  private void ota(byte[] v) {
    if (v.length == 0) return;
    int raw = v[0] & 0xFF;
    boolean jl = isMini();
    int op = jl ? (raw >= 0xA1 && raw <= 0xA3 ? raw - 0x9F : 0) : raw; // A1/A2/A3 -> 2/3/4
    UUID out = jl ? JL_NOTIFY : OTA_NOTIFY;
    otaLog.add(op == 3 && v.length >= 5 ? String.format("%02X %d +%d", raw, be(v, 1), v.length - 5) : hex(v));
    switch (op) {
      case 1: if (!jl) notifyAll(out, new byte[] {(byte) 0x81, (byte) type,
          (byte) bcd(version / 100), (byte) bcd(version % 100)}); break;
      case 2: {
        int code = otaRefusal != 0 ? otaRefusal : v.length < 9 ? ERR_STATE : 0;
        image = null;
        if (code == 0) { image = new ByteArrayOutputStream(); imageLength = be(v, 1); imageCrc = be(v, 5); }
        notifyAll(out, new byte[] {(byte) (jl ? 0xE1 : 0x82), (byte) code});
        break;
      }
      case 3: {
        int code = chunk(v);
        if (jl || code != 0) notifyAll(out, new byte[] {(byte) (jl ? 0xE2 : 0x83), (byte) code});
        break;
      }
      case 4: notifyAll(out, new byte[] {(byte) (jl ? 0xE3 : 0x84), (byte) finish()}); break;
      default: break;
    }
  }

  private int chunk(byte[] v) {
    if (image == null || v.length < 5) return ERR_STATE;
    if (be(v, 1) != image.size()) return ERR_OFFSET;
    if (image.size() + v.length - 5 > imageLength) return ERR_OVERFLOW;
    image.write(v, 5, v.length - 5);
    return 0;
  }

  private int finish() {
    if (image == null) return ERR_STATE;
    byte[] img = image.toByteArray();
    image = null;
    if (img.length != imageLength) return ERR_LENGTH;
    CRC32 crc = new CRC32();
    crc.update(img);
    if (crc.getValue() != imageCrc) return ERR_CRC;
    int nl = 0;
    while (nl < img.length && nl < 128 && img[nl] != '\n') nl++;
    String[] h = new String(img, 0, nl, StandardCharsets.US_ASCII).trim().split("\\s+");
    try {
      if (nl == img.length || h.length < 4 || !h[0].equals("UBFW")) return ERR_HEADER;
      int newType = Integer.parseInt(h[2]), newVersion = Integer.parseInt(h[3]);
      model = h[1].toUpperCase(Locale.ROOT);
      type = newType;
      version = newVersion;
      return 0;
    } catch (NumberFormatException e) {
      return ERR_HEADER;
    }
  }

  // ---- helpers ----
  private static UUID u16(String s) { return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb"); }
  private static int clamp(int v, int max) { return Math.max(0, Math.min(max, v)); }
  private static int bcd(int n) { n %= 100; return (n / 10) << 4 | n % 10; }
  private static long be(byte[] b, int at) {
    long v = 0;
    for (int i = 0; i < 4; i++) v = v << 8 | (b[at + i] & 0xFF);
    return v;
  }
  static byte[] macBytes(String mac) {
    byte[] b = new byte[6];
    String[] parts = mac.split(":");
    for (int i = 0; i < 6 && i < parts.length; i++) b[i] = (byte) Integer.parseInt(parts[i], 16);
    return b;
  }
  private static String macString(byte[] b) {
    return String.format("%02X:%02X:%02X:%02X:%02X:%02X", b[0], b[1], b[2], b[3], b[4], b[5]);
  }
  public static String hex(byte[] b) { return HexUtil.encodeHexStr(b).toUpperCase(Locale.ROOT); }

  /** One app connection (BluetoothGatt): wraps the app's callback, posts everything to it. */
  final class Link extends BluetoothGattCallback {
    final BluetoothGatt gatt;
    final BluetoothGattCallback app;
    final Map<UUID, BluetoothGattCharacteristic> chars = new HashMap<>();
    final Set<UUID> subscribed = Collections.synchronizedSet(new HashSet<>());
    volatile boolean connected;

    Link(BluetoothGatt gatt, BluetoothGattCallback app) { this.gatt = gatt; this.app = app; }

    void add(ShadowBluetoothGatt sg, BluetoothGattService s) {
      sg.addDiscoverableService(s);
      for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
        chars.put(c.getUuid(), c);
        if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) sg.allowCharacteristicNotification(c);
      }
    }

    boolean live() { return connected && !shadowOf(gatt).isClosed(); }

    void post(Runnable r) {
      main.post(() -> { if (app != null && !shadowOf(gatt).isClosed()) r.run(); });
    }

    void notify(UUID ch, byte[] v) {
      BluetoothGattCharacteristic c = chars.get(ch);
      if (c == null || !live() || !subscribed.contains(ch)) return;
      byte[] copy = v.clone();
      post(() -> {
        if (!connected) return;
        c.setValue(copy);
        app.onCharacteristicChanged(gatt, c, copy);
      });
    }

    @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
      connected = status == BluetoothGatt.GATT_SUCCESS && state == BluetoothProfile.STATE_CONNECTED;
      if (!connected) subscribed.clear();
      post(() -> app.onConnectionStateChange(g, status, state));
    }
    @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
      post(() -> app.onServicesDiscovered(g, connected ? status : BluetoothGatt.GATT_FAILURE));
    }
    @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
      int m = Math.min(mtu, 512);
      post(() -> app.onMtuChanged(g, m, connected ? status : BluetoothGatt.GATT_FAILURE));
    }
    @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
      byte[] v = d.getValue() == null ? new byte[0] : d.getValue().clone();
      post(() -> {
        int st = connected ? status : BluetoothGatt.GATT_FAILURE;
        if (st == BluetoothGatt.GATT_SUCCESS && CCCD.equals(d.getUuid()) && d.getCharacteristic() != null) {
          UUID c = d.getCharacteristic().getUuid();
          if (v.length > 0 && v[0] != 0) subscribed.add(c); else subscribed.remove(c);
        }
        app.onDescriptorWrite(g, d, st);
      });
    }
    @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
      byte[] v = c.getValue() == null ? new byte[0] : c.getValue().clone(); // copy now: the app may reuse c
      UUID u = c.getUuid();
      post(() -> {
        boolean ok = connected && chars.containsKey(u) && v.length <= 512 && onWrite(u, v);
        app.onCharacteristicWrite(g, c, ok ? status : BluetoothGatt.GATT_FAILURE);
      });
    }
    @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
      byte[] v = c.getValue() == null ? new byte[0] : c.getValue().clone();
      post(() -> app.onCharacteristicRead(g, c, v, status));
    }
    @Override public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
      byte[] v = d.getValue() == null ? new byte[0] : d.getValue().clone();
      post(() -> app.onDescriptorRead(g, d, status, v));
    }
    @Override public void onReadRemoteRssi(BluetoothGatt g, int r, int status) { post(() -> app.onReadRemoteRssi(g, r, status)); }
    @Override public void onPhyRead(BluetoothGatt g, int tx, int rx, int status) { post(() -> app.onPhyRead(g, tx, rx, status)); }
    @Override public void onPhyUpdate(BluetoothGatt g, int tx, int rx, int status) { post(() -> app.onPhyUpdate(g, tx, rx, status)); }
    @Override public void onReliableWriteCompleted(BluetoothGatt g, int status) { post(() -> app.onReliableWriteCompleted(g, status)); }
    @Override public void onServiceChanged(BluetoothGatt g) { post(() -> app.onServiceChanged(g)); }
  }
}
