/*
 * Lazily created singleton that accepts a device id only when it exactly matches one of two fixed
 * id strings.
 */
package com.qualerix.glass.mobileapp.appbase.device;

public class DeviceCenter {

    private DeviceCenter(){}

    private static DeviceCenter mInstance;

    public static DeviceCenter getInstance() {
        if (mInstance == null) {
            synchronized (DeviceCenter.class) {
                if (mInstance == null) {
                    mInstance = new DeviceCenter();
                }
            }
        }
        return mInstance;
    }

    public boolean isAvailableDevice(String deviceId) {
        // A null deviceId throws NullPointerException.
        return deviceId.equals("87EB530938A74472BF1A954EFB218EB3") ||
                deviceId.equals("913F55C800824008960EFEACC66B14CD");
    }

}
