/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves:
 * the phone's vibrator and backlight are a device, so these do nothing here.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
    }

    public static void setLights(int num, int level) {
    }
}
