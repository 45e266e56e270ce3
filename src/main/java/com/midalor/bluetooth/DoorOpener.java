/*
 * Opens a door over Bluetooth by building a one-shot Session per request. The Session scans for a
 * fixed time, hands each scanned device to a match rule, connects to the first device that
 * matches, sends the open command and waits for the reply. The three entry points differ only in
 * the match rule: the account's cached door list with a signal-strength floor, an exact MAC
 * address, or an exact device name. The done flag lets at most one success or failure reach the
 * caller. When a device was found, finish() waits until both the result is known and the scan has
 * ended.
 */
package com.midalor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.midalor.app.MainApplication;
import com.midalor.entity.DoorLocksResponse;

import java.util.ArrayList;
import java.util.List;

import util.SharedPreferencesUtil;

/**
 * 蓝牙开门：扫描SYJDOOR设备，找到目标后连接并发送开门指令。
 * <p>
 * 回调都在主线程：开门成功回调doorOpened()，开门失败回调doorOpenFailed(错误码)，错误码为设备应答的状态，
 * 或下面的负值；扫描结束（且已有结果）时回调finish()，扫描结束仍未找到目标只回调finish()。
 */
public class DoorOpener {

    private static final String TAG = "DoorOpener";

    /** 连接断开或等待应答超时 */
    private static final int ERR_DISCONNECTED = -1;
    /** 设备上没有开门服务 */
    private static final int ERR_SERVICE_NOT_FOUND = -2;
    /** 已有扫描在进行 */
    private static final int ERR_BUSY = -3;
    /** 蓝牙不可用或未打开 */
    private static final int ERR_BLUETOOTH_OFF = -4;

    /** 扫描时长（秒） */
    private static final int SCAN_SECOND = 5;
    /** 连接后等待开门应答的时长 */
    private static final long RESPOND_TIMEOUT = 10 * 1000;

    /**
     * The Session calls these on the main looper for scan-driven, posted and timeout results; a
     * failure inside start() is reported on the thread that called the scan method.
     */
    public interface DoorOpenCallback {
        void doorOpened();

        void finish();

        void doorOpenFailed(int responseCode);
    }

    private final Context context;

    public DoorOpener(Context context) {
        // Only the application context is kept, so a session that outlives an Activity does not
        // hold that Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 扫描并打开本账号门禁列表（SharedPreferences中的"doorLockList"）里信号足够强的第一个门
     */
    public void scan(DoorOpenCallback callback) {
        // The door list is read once per call, before scanning. With an empty list match never
        // returns a target, and the session ends with finish() only.
        final List<DoorLocksResponse.Door.Bluetooth> targets = readBluetooths(context);
        new Session(context, callback) {
            @Override
            Target match(BTDevice device) {
                String name = device.device.getName();
                String address = device.device.getAddress();
                for (DoorLocksResponse.Door.Bluetooth bluetooth : targets) {
                    String target = bluetooth.getBluetoothDevice();
                    if (TextUtils.isEmpty(target)) {
                        continue;
                    }
                    // An entry matches when its bluetoothDevice string equals the device name
                    // exactly or the address ignoring case. Entries are tried in list order, and
                    // the first one that also passes the signal check wins.
                    if (!target.equals(name) && !target.equalsIgnoreCase(address)) {
                        continue;
                    }
                    // signalStrength为开门所需的最低信号强度（dBm的绝对值），0表示不限制
                    int minRssi = -Math.abs(bluetooth.getSignalStrength());
                    // For example, signalStrength 70 or -70 gives minRssi -70: a device whose
                    // getRRSI() is -80 is skipped, while one at -65 is accepted. The Target keeps
                    // that entry's delayTime for the open command.
                    if (bluetooth.getSignalStrength() != 0 && device.getRRSI() < minRssi) {
                        continue;
                    }
                    return new Target(device, bluetooth.getDelayTime());
                }
                return null;
            }
        }.start();
    }

    /**
     * 打开快递柜：按MAC地址找设备
     */
    public static void scanExpress(final String macAddress, DoorOpenCallback callback) {
        // The application instance is used as context because none is passed in. A null macAddress
        // never matches, so the session just ends with finish() when the scan stops.
        new Session(MainApplication.getInstance(), callback) {
            @Override
            Target match(BTDevice device) {
                if (macAddress != null && macAddress.equalsIgnoreCase(device.device.getAddress())) {
                    return new Target(device, 0);
                }
                return null;
            }
        }.start();
    }

    /**
     * 打开无人超市的门：按设备名找设备
     */
    public static void scanNoPersonShop(final String deviceName, DoorOpenCallback callback) {
        // The name match is exact and case-sensitive; a device that reports no name never matches.
        new Session(MainApplication.getInstance(), callback) {
            @Override
            Target match(BTDevice device) {
                if (deviceName != null && deviceName.equals(device.device.getName())) {
                    return new Target(device, 0);
                }
                return null;
            }
        }.start();
    }

    /**
     * 读取登录后缓存的门禁列表中所有门的蓝牙设备
     */
    private static List<DoorLocksResponse.Door.Bluetooth> readBluetooths(Context context) {
        // Flattens every door's Bluetooth entries into one list in stored order. A missing, empty
        // or unparseable preference, or a null data list, yields an empty list instead of an
        // error, and doors without entries are skipped.
        List<DoorLocksResponse.Door.Bluetooth> list = new ArrayList<DoorLocksResponse.Door.Bluetooth>();
        Object saved = SharedPreferencesUtil.getData(context, "doorLockList", "");
        String json = saved == null ? "" : saved.toString();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        DoorLocksResponse response;
        try {
            response = new Gson().fromJson(json, DoorLocksResponse.class);
        } catch (JsonParseException e) {
            Log.w(TAG, "doorLockList: " + e);
            return list;
        }
        if (response == null || response.getData() == null) {
            return list;
        }
        for (DoorLocksResponse.Door door : response.getData()) {
            if (door.getBluetooths() == null) {
                continue;
            }
            for (DoorLocksResponse.Door.Bluetooth bluetooth : door.getBluetooths()) {
                list.add(bluetooth);
            }
        }
        return list;
    }

    /**
     * Pairs the chosen device with the open duration in seconds, which SyjDoor.OpenCmd later
     * clamps to 0..255.
     */
    private static class Target {
        final BTDevice device;
        final int delayTime;

        Target(BTDevice device, int delayTime) {
            this.device = device;
            this.delayTime = delayTime;
        }
    }

    /**
     * 一次开门：扫描、选中设备、连接、发指令、等应答
     */
    private abstract static class Session implements BTDevice.ScanCallBack, BTDevice.ConnectCallback {
        private final Context context;
        private final DoorOpenCallback callback;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Set by the first matching device; once it is set, later scan results are ignored.
         */
        private Target target;
        /**
         * Becomes true when a result is reported, or when the scan ends with no target. Every
         * later success, failure or timeout is then ignored.
         */
        private boolean done;
        /**
         * Tells succeed and fail whether they must call finish() themselves, because scanFinish
         * already ran while the connection was still pending.
         */
        private boolean scanEnded;

        /**
         * Armed when connecting begins, so the limit covers both connecting and waiting for the
         * reply. It is reported with the same code as a disconnect, and release() cancels it.
         */
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                fail(ERR_DISCONNECTED);
            }
        };

        Session(Context context, DoorOpenCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        abstract Target match(BTDevice device);

        void start() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // If Bluetooth is absent or off, or another scan is running, the failure is reported
            // synchronously. scanEnded is still false then, so finish() is not called in these
            // cases.
            if (adapter == null || !adapter.isEnabled()) {
                fail(ERR_BLUETOOTH_OFF);
                return;
            }
            try {
                SyjDoor.scan(SCAN_SECOND, this);
            } catch (IllegalStateException e) {
                fail(ERR_BUSY);
            }
        }

        @Override
        public void deviceScaned(BTDevice btDevice) {
            if (target != null || done) {
                return;
            }
            Target t = match(btDevice);
            if (t == null) {
                return;
            }
            target = t;
            Log.v(TAG, "connect " + btDevice.device.getAddress());
            // The timeout is armed before connect, so a connection that never calls back still
            // ends the session.
            handler.postDelayed(timeout, RESPOND_TIMEOUT);
            target.device.connect(context, this);
        }

        @Override
        public void scanFinish() {
            // There are three outcomes here. With no target, done is set and finish() is called
            // now. If a result was already reported, finish() is also called now. If a connection
            // is still pending, finish() is left to succeed or fail.
            scanEnded = true;
            // 扫描结束仍没有找到目标设备
            if (target == null && !done) {
                done = true;
            }
            // 开门结果已出（或没有目标）时结束；否则等结果出来再结束
            if (done) {
                callback.finish();
            }
        }

        @Override
        public void connected(final BTDevice device) {
            // Uses the delayTime of the Target chosen in deviceScaned. The reply is posted to the
            // main handler, so done and the caller's callback are touched only on the main looper.
            // Status 0 means opened; any other value goes to doorOpenFailed unchanged.
            device.exec(new SyjDoor.OpenCmd(device.address, target.delayTime, new SyjDoor.OpenResult() {
                @Override
                public void onResult(final int status) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (status == 0) {
                                succeed();
                            } else {
                                fail(status);
                            }
                        }
                    });
                }
            }));
        }

        @Override
        public void disconnected(BTDevice device) {
            // A disconnect that arrives after a result, including any that follows release(), is
            // ignored because done is already set.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fail(ERR_DISCONNECTED);
                }
            });
        }

        @Override
        public void serviceNotFound(BTDevice device) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fail(ERR_SERVICE_NOT_FOUND);
                }
            });
        }

        private void succeed() {
            // succeed and fail share one shape: mark done, cancel the timeout, close the
            // connection, report the result, then call finish() only if the scan has already
            // ended.
            if (done) {
                return;
            }
            done = true;
            release();
            callback.doorOpened();
            if (scanEnded) {
                callback.finish();
            }
        }

        private void fail(int code) {
            if (done) {
                return;
            }
            done = true;
            release();
            callback.doorOpenFailed(code);
            if (scanEnded) {
                callback.finish();
            }
        }

        private void release() {
            // target is null when failing from start(), so in that case only the timeout is
            // cancelled and there is no device to disconnect.
            handler.removeCallbacks(timeout);
            if (target != null) {
                target.device.disconnect();
                target.device.close();
            }
        }
    }
}
