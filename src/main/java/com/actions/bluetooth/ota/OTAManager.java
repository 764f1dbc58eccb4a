package com.actions.bluetooth.ota;

import com.actions.ibluz.device.BluzDeviceBle;
import com.actions.ibluz.util.HexUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.CRC32;

/**
 * Sends a firmware file to the speaker on its OTA service. Frames written: 01 (version), 02 with
 * length and CRC32 (prepare), 03 with offset and data (one per packet of at most otaTimesLength
 * bytes), 04 (end). The speaker answers 81 (version), 82 (prepared), 83 (refused packet) and 84
 * (result), each with 0 for success or an error code. Each packet after the first is handed out
 * by {@link #writeSuccessAndNext()} once the previous write succeeded.
 */
public class OTAManager {
    /**
     * onStatus only ever receives PREPARING, PREPARED, TRANSFERRING and DONE. Error and cancel
     * return to IDLE without calling it.
     */
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_PREPARING = 2;
    public static final int STATUS_PREPARED = 3;
    public static final int STATUS_TRANSFERRING = 4;
    public static final int STATUS_DONE = 5;

    public interface OTAListener {
        void onStatus(int state);

        void onProgress(int progress, int total);

        void onError(int errcode, String errmsg);

        void onRemoteStatusReceived(RemoteStatus status);

        void onAudioDataReceived(int psn, int len, byte[] data);
    }

    /** Largest OTA frame, header included; set from the MTU. */
    public int otaTimesLength = 20;

    private final BluzDeviceBle.IO io;
    private OTAListener listener;
    private byte[] image;
    private int status = STATUS_IDLE;
    /**
     * Start of the next packet in image. It reaches image.length once the last packet is built.
     */
    private int offset;
    private boolean upgradeRequested;
    private boolean endSent;

    public OTAManager(BluzDeviceBle.IO io) {
        this.io = io;
    }

    public void setListener(OTAListener listener) {
        this.listener = listener;
    }

    public void removeListener(OTAListener l) {
        if (listener == l) {
            listener = null;
        }
    }

    public void setOTAFile(File file) {
        try {
            image = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            image = null;
            error(-1, "cannot read " + file + ": " + e.getMessage());
        }
    }

    public void getOTAVersion() {
        io.write(new byte[]{0x01});
    }

    public synchronized void prepare() {
        if (image == null) {
            error(-1, "no firmware file");
            return;
        }
        CRC32 crc = new CRC32();
        crc.update(image);
        // Cleared so that an upgrade() asked for before this prepare does not start the transfer
        // when this prepare's 82 arrives.
        upgradeRequested = false;
        setStatus(STATUS_PREPARING);
        // The frame is 9 bytes, big-endian: 02, the image length, then the low 32 bits of the
        // CRC32. A 0x1000-byte image gives 02 00 00 10 00 followed by the CRC.
        io.write(ByteBuffer.allocate(9).put((byte) 0x02).putInt(image.length).putInt((int) crc.getValue()).array());
    }

    /** Starts the transfer now if the speaker is prepared, else as soon as it says so. */
    public synchronized void upgrade() {
        // Set before the check so that an 82 arriving later still starts the transfer.
        upgradeRequested = true;
        if (status == STATUS_PREPARED) {
            startTransfer();
        }
    }

    private void startTransfer() {
        offset = 0;
        endSent = false;
        setStatus(STATUS_TRANSFERRING);
        // Only the first packet is written here. The rest come from writeSuccessAndNext.
        io.write(nextPacket());
    }

    /** The frame to write after the last one succeeded: the next packet, then the end frame, then null. */
    public synchronized byte[] writeSuccessAndNext() {
        // Returns null after the end frame, and also after cancel or an error, which tells the
        // writer to stop.
        if (status != STATUS_TRANSFERRING || endSent) {
            return null;
        }
        if (offset < image.length) {
            return nextPacket();
        }
        endSent = true;
        return new byte[]{0x04};
    }

    private byte[] nextPacket() {
        // The 5 header bytes (03 and a big-endian offset) leave otaTimesLength - 5 for data. At
        // 20, a 100-byte image takes six 15-byte packets and one of 10. At least one byte is taken
        // so offset always advances. An empty image yields one frame with no data.
        int size = Math.min(Math.max(otaTimesLength - 5, 1), image.length - offset);
        byte[] frame = ByteBuffer.allocate(5 + size).put((byte) 0x03).putInt(offset).put(image, offset, size).array();
        // Progress counts bytes built, before their write has succeeded.
        offset += size;
        if (listener != null) {
            listener.onProgress(offset, image.length);
        }
        return frame;
    }

    /** Handles one notification of the speaker's OTA service. */
    public synchronized void readIndicator(byte[] data) {
        if (data == null || data.length < 2) {
            return;
        }
        // The status byte, read as 0 to 255.
        int code = data[1] & 0xFF;
        switch (data[0] & 0xFF) {
            case 0x81:
                if (data.length >= 4 && listener != null) {
                    listener.onRemoteStatusReceived(new RemoteStatus(code, HexUtil.bcdVersion(data[2], data[3])));
                }
                break;
            case 0x82:
                if (code != 0) {
                    error(code, "speaker refused the update (" + code + ")");
                } else if (status == STATUS_PREPARING) {
                    // A repeated or late 82 outside PREPARING is ignored.
                    setStatus(STATUS_PREPARED);
                    if (upgradeRequested) {
                        startTransfer();
                    }
                }
                break;
            case 0x83:
                error(code, "speaker refused a packet (" + code + ")");
                break;
            case 0x84:
                // A success result counts only during a transfer.
                if (code == 0 && status == STATUS_TRANSFERRING) {
                    setStatus(STATUS_DONE);
                } else if (code != 0) {
                    error(code, "firmware check failed (" + code + ")");
                }
                break;
            default:
                break;
        }
    }

    public synchronized void cancel() {
        if (status != STATUS_DONE) {
            status = STATUS_IDLE;
        }
        upgradeRequested = false;
    }

    public synchronized void release() {
        image = null;
        listener = null;
    }

    private void error(int code, String msg) {
        status = STATUS_IDLE;
        upgradeRequested = false;
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    private void setStatus(int s) {
        status = s;
        if (listener != null) {
            listener.onStatus(s);
        }
    }
}
