/*
 * Stand-in for the JieLi OTA library's com.jieli.jl_bt_ota.model.BluetoothOTAConfigure: the OTA options.
 * Only mtu and firmwareFilePath drive the stand-in's transfer; priority, device authentication,
 * MTU change and JieLi-server choices are stored and otherwise ignored.
 */
package com.jieli.jl_bt_ota.model;

public class BluetoothOTAConfigure {
    private int priority;
    private boolean useAuthDevice;
    private int mtu = 20;
    private boolean needChangeMtu;
    private boolean useJLServer;
    private String firmwareFilePath;

    public void setPriority(int priority) { this.priority = priority; }

    public void setUseAuthDevice(boolean useAuthDevice) { this.useAuthDevice = useAuthDevice; }

    /** The link's negotiated MTU; OTA data packets carry mtu - 19 - 5 firmware bytes. */
    public int getMtu() { return mtu; }

    public void setMtu(int mtu) { this.mtu = mtu; }

    public void setNeedChangeMtu(boolean needChangeMtu) { this.needChangeMtu = needChangeMtu; }

    public void setUseJLServer(boolean useJLServer) { this.useJLServer = useJLServer; }

    public String getFirmwareFilePath() { return firmwareFilePath; }

    public void setFirmwareFilePath(String firmwareFilePath) { this.firmwareFilePath = firmwareFilePath; }

    @Override
    public String toString() {
        return "BluetoothOTAConfigure{priority=" + priority + ", useAuthDevice=" + useAuthDevice + ", mtu=" + mtu
                + ", needChangeMtu=" + needChangeMtu + ", useJLServer=" + useJLServer + ", firmwareFilePath=" + firmwareFilePath + "}";
    }
}
