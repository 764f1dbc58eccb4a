package com.actions.ibluz.util;

/**
 * The speaker's volume runs from 0 to 31.
 */
public class VolumeUtils {
    public static final int MAX_VOLUME = 31;

    /**
     * Speaker volume step to a percentage.
     */
    public static int transformToVolume(int volume) {
        int v = Math.max(0, Math.min(MAX_VOLUME, volume));
        return Math.round(v * 100f / MAX_VOLUME);
    }
}
