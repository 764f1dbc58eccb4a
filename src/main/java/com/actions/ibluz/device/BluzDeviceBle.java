package com.actions.ibluz.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * BLE side of a speaker for the OTA engine: its io hands each OTA frame to the writer on the main
 * thread, where all Bluetooth calls of the app run.
 */
public class BluzDeviceBle {
    public interface Writer {
        void write(byte[] data);
    }

    public static class IO {
        private final Writer writer;
        private final Handler handler = new Handler(Looper.getMainLooper());

        IO(Writer writer) {
            this.writer = writer;
        }

        public void write(byte[] data) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                writer.write(data);
            } else {
                handler.post(() -> writer.write(data));
            }
        }
    }

    private final IO io;

    /** OTA frames go out through the writer; the context is not needed for that. */
    public BluzDeviceBle(Context context, Writer writer) {
        this.io = new IO(writer);
    }

    public IO getIo() {
        return io;
    }
}
