/*
 * Stand-in for the SYJDOOR Bluetooth door locks (a device that can't be had here), reached by the
 * app's own Bluetooth LE calls under Robolectric: this is the Robolectric shadow of
 * BluetoothAdapter (src/test/resources/robolectric.properties names it), Robolectric's own
 * Bluetooth shadows plus the locks.
 *
 * The locks are those the server stand-in holds: each address in a `locks` row's `bluetooths`
 * (`bluetoothDevice`, a MAC address) of State. A LE scan reports each as a device named
 * `deviceName` (default "SYJDOOR-" and the address's hex digits; the app heeds only names that
 * start with "SYJDOOR-") with signal `rssi` (default -60); an address the state doesn't hold is
 * never reported and never opens. A row with no `nodeId` is in no user's door list (parcel
 * lockers, shop doors). A connection offers the
 * lock's service (fff0) and characteristic (fff6); the open command SyjDoor writes there
 * (0xAA, 0x01, the lock's 6-byte MAC, delay in seconds, XOR of bytes 1..8) is answered by a
 * notification 0xAA, 0x01, status: 0 opened; 1 refused (the lock row or its bluetooth entry has
 * `"refuse": true`, or the state no longer holds the lock); 2 a command for another address;
 * 3 a malformed command. Switching the adapter on or off broadcasts ACTION_STATE_CHANGED as
 * Android does.
 */
package backend;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class DoorLocks extends ShadowBluetoothAdapter {

    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    static final int OPENED = 0, REFUSED = 1, OTHER_ADDRESS = 2, MALFORMED = 3;

    /** The locks the server stand-in holds now: address to its (merged) lock row and bluetooth entry. */
    static Map<String, Map<String, Object>> held() {
        State s = Backend.start().state;
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        synchronized (s) {
            for (Map<String, Object> lock : s.table("locks")) {
                Object bluetooths = lock.get("bluetooths");
                if (!(bluetooths instanceof List)) {
                    continue;
                }
                for (Object o : (List<?>) bluetooths) {
                    if (!(o instanceof Map)) {
                        continue;
                    }
                    Map<String, Object> entry = new LinkedHashMap<>(lock);
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                        entry.put(String.valueOf(e.getKey()), e.getValue());
                    }
                    String address = String.valueOf(entry.get("bluetoothDevice")).toUpperCase();
                    entry.put("refuse", Boolean.TRUE.equals(lock.get("refuse")) || Boolean.TRUE.equals(((Map<?, ?>) o).get("refuse")));
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        out.put(address, entry);
                    }
                }
            }
        }
        return out;
    }

    @Override
    @Implementation
    protected boolean startLeScan(UUID[] serviceUuids, final BluetoothAdapter.LeScanCallback callback) {
        if (!super.startLeScan(serviceUuids, callback)) {
            return false;
        }
        for (Map.Entry<String, Map<String, Object>> lock : held().entrySet()) {
            final String address = lock.getKey();
            Object name = lock.getValue().get("deviceName");
            Object rssi = lock.getValue().get("rssi");
            final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            ShadowBluetoothDevice shadow = Shadow.extract(device);
            shadow.setName(name != null ? String.valueOf(name) : "SYJDOOR-" + address.replace(":", ""));
            shadow.setGattConnectionInterceptor(gatt -> new Link(gatt, address));
            final int signal = rssi instanceof Number ? ((Number) rssi).intValue() : -60;
            main().post(() -> {
                if (getLeScanCallbacks().contains(callback)) {
                    callback.onLeScan(device, signal, new byte[0]);
                }
            });
        }
        return true;
    }

    @Override
    @Implementation
    protected boolean enable() {
        return change(BluetoothAdapter.STATE_ON, super.enable());
    }

    @Override
    @Implementation
    protected boolean disable() {
        return change(BluetoothAdapter.STATE_OFF, super.disable());
    }

    private boolean change(final int state, boolean done) {
        main().post(() -> {
            Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
            intent.putExtra(BluetoothAdapter.EXTRA_STATE, state);
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        });
        return done;
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    /** One connection to a lock: offers its service and answers the commands written to it. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final String address;
        private final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, String address) {
            this.gatt = gatt;
            this.address = address;
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(characteristic);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(characteristic);
            shadow.setGattCallback(this);
            // The lock accepts the connection a moment after connectGatt returns.
            main().post(gatt::connect);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic c, int status) {
            final byte[] command = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            final byte[] reply = {(byte) 0xAA, 0x01, (byte) answer(command)};
            main().post(() -> {
                c.setValue(reply);
                app.onCharacteristicChanged(gatt, c, reply);
            });
        }

        private int answer(byte[] command) {
            if (command == null || command.length != 10 || command[0] != (byte) 0xAA || command[1] != 0x01) {
                return MALFORMED;
            }
            byte check = 0;
            for (int i = 1; i <= 8; i++) {
                check ^= command[i];
            }
            if (check != command[9]) {
                return MALFORMED;
            }
            String target = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                    command[2], command[3], command[4], command[5], command[6], command[7]);
            if (!target.equals(address)) {
                return OTHER_ADDRESS;
            }
            Map<String, Object> lock = held().get(address);
            return lock == null || Boolean.TRUE.equals(lock.get("refuse")) ? REFUSED : OPENED;
        }
    }
}
