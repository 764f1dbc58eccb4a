/*
 * The app's start here, with Robolectric as its host (there is no phone): Android creates
 * MyApplication and MainActivity from the manifest, the speaker stand-in advertises
 * start.count speakers of model start.model, and the update-server stand-in serves on 127.0.0.1.
 * With channel "inner" the privacy popup comes first and is agreed to, as a user would, and the
 * search is started from the main screen's retry button. It runs until a speaker is connected and
 * has answered, or the scan has ended, prints what the main screen shows and writes the window to
 * target/start-screen.png. Run: mvn -q test-compile exec:exec@start (README).
 */
package com.actions.bluetooth.ota.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.actions.bluetooth.ota.R;
import com.actions.bluetooth.ota.ble.BleHelper;
import com.actions.bluetooth.ota.ble.UBSpeakerDevice;
import com.actions.bluetooth.ota.models.FirmWareVersionInfo;
import com.actions.bluetooth.ota.ui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class AppHost {
  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(AppHost.class);
    for (Failure f : result.getFailures()) {
      System.out.println(f.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    String model = System.getProperty("start.model", "S1");
    int count = Integer.getInteger("start.count", 1);
    try (UpdateServer server = Phone.startUpdateServer()) {
      Phone.grantAll();
      Phone.setChannel(System.getProperty("start.channel", "inner"));
      SpeakerStandIn speakers = SpeakerStandIn.install();
      FirmWareVersionInfo firmware = FirmWareVersionInfo.S1_1;
      for (FirmWareVersionInfo info : FirmWareVersionInfo.values()) {
        if (info.deviceModel.equalsIgnoreCase(model)) {
          firmware = info;
          break;
        }
      }
      for (int i = 1; i <= count; i++) {
        speakers.add("LE_UB_" + firmware.deviceModel + "#Speaker " + i, String.format("C0:FF:EE:00:00:%02X", i),
            firmware.firmWareType, firmware.firmWareVersion, 9 - i % 9, false);
      }
      System.out.println("Update server: " + server.baseUrl() + ", speakers: " + count + " x " + firmware.deviceModel);

      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      View root = activity.getWindow().getDecorView();
      Phone.run(300);
      View agree = root.findViewById(R.id.upgrade);
      if (agree != null && agree.isShown()) {
        System.out.println("Privacy policy popup: agreed");
        agree.performClick();
        Phone.run(300);
        activity.findViewById(R.id.tvRetry).performClick();
      }
      Phone.runUntil(20000, () -> {
        UBSpeakerDevice d = BleHelper.getInstance().getCurrentConnectedDevice();
        return d != null ? d.getCacheData().historyDevices.size() > 0 : activity.findViewById(R.id.tvRetry).isShown();
      });
      Phone.run(1000);

      System.out.println("Main screen:");
      print(activity, "Speaker", R.id.tvDeviceName);
      print(activity, "Battery", R.id.tv_power);
      print(activity, "Source", R.id.tv_sound_source_name);
      print(activity, "Status", R.id.tv_searching);
      int[] buttons = {R.id.iv_play_pause, R.id.iv_previous, R.id.iv_next, R.id.iv_volume, R.id.iv_on_off, R.id.iv_eq,
          R.id.iv_has_connect_classics, R.id.iv_more_history, R.id.ivChangeMode, R.id.ivSetting, R.id.lrChange,
          R.id.tv_is_tws, R.id.tv_is_matrix, R.id.tvRetry, R.id.openPermission};
      StringBuilder shown = new StringBuilder();
      for (int id : buttons) {
        if (activity.findViewById(id).isShown()) {
          shown.append(' ').append(activity.getResources().getResourceEntryName(id));
        }
      }
      System.out.println("  shown:" + shown);
      android.content.Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
      while (next != null) {
        System.out.println("Screen opened on top: " + next.getComponent().getShortClassName());
        next = Shadows.shadowOf(activity).getNextStartedActivity();
      }

      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screenshot: target/start-screen.png");
    }
  }

  private static void print(MainActivity activity, String label, int id) {
    TextView view = activity.findViewById(id);
    System.out.println("  " + label + ": " + (view.isShown() ? view.getText() : "(hidden)"));
  }
}
