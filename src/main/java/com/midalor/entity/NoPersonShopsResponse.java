/*
 * Response listing nearby unattended shops: data holds NoPersonShop entries with an id, name,
 * address, map coordinates and the door's Bluetooth device name.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * 附近的无人店列表。
 */
public class NoPersonShopsResponse extends BaseBean {
    private List<NoPersonShop> data;

    public List<NoPersonShop> getData() {
        return data;
    }

    /**
     * bluetoothDevice 为店门蓝牙设备名，为空时不能扫码开门。
     */
    public static class NoPersonShop {
        private int shopId;
        private String shopName;
        private String shopAddress;
        /**
         * Latitude and longitude both default to 0 when absent, which is a real coordinate and not
         * a marker for missing data.
         */
        private double shopLatitude;
        private double shopLongitude;
        private String bluetoothDevice;

        public int getShopId() {
            return shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public String getShopAddress() {
            return shopAddress;
        }

        public double getShopLatitude() {
            return shopLatitude;
        }

        public double getShopLongitude() {
            return shopLongitude;
        }

        public String getBluetoothDevice() {
            return bluetoothDevice;
        }
    }
}
