/*
 * Checks and switches on the device's default Bluetooth adapter; when there is no adapter it is
 * null, and every method then returns false.
 */
package com.midalor.util;

import android.bluetooth.BluetoothAdapter;

/**
 * 蓝牙开关相关
 */
public class BluetoothManager {

    /**
     * 手机是否支持蓝牙
     */
    public static boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * 蓝牙是否已打开
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // isEnabled is true only once the adapter is fully on, so it stays false while the adapter
        // is still turning on.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 请求打开蓝牙，返回true表示已开始打开（完成时系统发出STATE_ON广播）
     */
    public static boolean turnOnBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.enable();
    }
}
