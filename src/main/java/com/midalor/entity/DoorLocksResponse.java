/*
 * Returns door locks in three levels. The response holds a total and a list of Door records under
 * data. Each Door holds its location, state and ids plus a list of Bluetooth entries, and each
 * Bluetooth holds a device string and three numbers. All members are plain accessors on top of
 * BaseBean, with no checks.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

public class DoorLocksResponse extends BaseBean {

    /**
     * Set independently of data, so it need not match data.size().
     */
    private int total;

    private List<Door> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Door> getData() {
        return data;
    }

    public void setData(List<Door> data) {
        this.data = data;
    }

    public static class Door {

        /**
         * doorLockId is an int, while nodeId and communityId are strings; nothing here checks
         * those ids against other records.
         */
        private int doorLockId;

        private String nodeId;

        private String communityId;

        private String lockLocation;

        private String doorLockState;

        /**
         * Null until setBluetooths, so a Door with no Bluetooth entries may hold either null or an
         * empty list, and callers should handle both.
         */
        private List<DoorLocksResponse.Door.Bluetooth> bluetooths;

        public List<DoorLocksResponse.Door.Bluetooth> getBluetooths() {
            return bluetooths;
        }

        public void setBluetooths(List<DoorLocksResponse.Door.Bluetooth> bluetooths) {
            this.bluetooths = bluetooths;
        }

        public int getDoorLockId() {
            return doorLockId;
        }

        public void setDoorLockId(int doorLockId) {
            this.doorLockId = doorLockId;
        }

        public String getNodeId() {
            return nodeId;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public String getCommunityId() {
            return communityId;
        }

        public void setCommunityId(String communityId) {
            this.communityId = communityId;
        }

        public String getLockLocation() {
            return lockLocation;
        }

        public void setLockLocation(String lockLocation) {
            this.lockLocation = lockLocation;
        }

        public String getDoorLockState() {
            return doorLockState;
        }

        public void setDoorLockState(String doorLockState) {
            this.doorLockState = doorLockState;
        }

        /**
         * Static and nested two levels deep, so code outside refers to it as
         * DoorLocksResponse.Door.Bluetooth.
         */
        public static class Bluetooth {

            private int bluetoothId;

            private String bluetoothDevice;

            /**
             * signalStrength and delayTime are ints with no unit or range given; they are stored
             * as set and read 0 when unset.
             */
            private int signalStrength;

            private int delayTime;

            /**
             * A free string, and no set of allowed states is enforced.
             */
            private String bluetoothState;

            public int getBluetoothId() {
                return bluetoothId;
            }

            public void setBluetoothId(int bluetoothId) {
                this.bluetoothId = bluetoothId;
            }

            public String getBluetoothDevice() {
                return bluetoothDevice;
            }

            public void setBluetoothDevice(String bluetoothDevice) {
                this.bluetoothDevice = bluetoothDevice;
            }

            public int getSignalStrength() {
                return signalStrength;
            }

            public void setSignalStrength(int signalStrength) {
                this.signalStrength = signalStrength;
            }

            public int getDelayTime() {
                return delayTime;
            }

            public void setDelayTime(int delayTime) {
                this.delayTime = delayTime;
            }

            public String getBluetoothState() {
                return bluetoothState;
            }

            public void setBluetoothState(String bluetoothState) {
                this.bluetoothState = bluetoothState;
            }
        }
    }
}
