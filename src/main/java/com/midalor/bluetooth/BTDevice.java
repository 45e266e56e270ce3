/*
 * Drives a BLE door device. It scans for devices whose names start with "SYJDOOR-", connects over
 * GATT, finds one fixed service/characteristic pair and sends queued commands through it one at a
 * time. exec queues a BleCmd, and tryExecCmd writes the next packet only when no command is in
 * flight. onCharacteristicWrite clears the in-flight command and starts the next, so writes never
 * overlap. Reads gather into the shared buffer until the current command can parse them, while
 * notifications are parsed by sentCmd. connect must succeed before exec, because tryExecCmd uses
 * the gatt and characteristic set during connection and service discovery.
 */
package com.midalor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class BTDevice {

	private static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
	private static final String CHARACTERISTIC_UUID = "0000fff6-0000-1000-8000-00805f9b34fb";

	/**
	 * Devices found in the current scan. The list is cleared when each scan starts and is used to
	 * drop repeated addresses.
	 */
	private static ArrayList<BTDevice> btDevices = new ArrayList<BTDevice>();

	/**
	 * Set false only by the timed stop task, so a second scan started before the timeout throws.
	 */
	private static boolean scanning;
	private static ScanCallBack scanCallBack;

	private ConnectCallback connectCallback;
	private Context context;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;

	/**
	 * Pending commands; 5 is only the starting capacity, and the deque grows as needed.
	 */
	private ArrayDeque<BleCmd> cmdQueue = new ArrayDeque<BleCmd>(5);
	/**
	 * One 32-byte buffer shared by packet building and by gathering read data.
	 */
	private ByteBuffer buffer = ByteBuffer.allocate(BleCmd.MAX_CMD_PACKET_LENGTH);
	private BleCmd cmd;
	/**
	 * The last command written. cmd is cleared as soon as the write completes, so replies that
	 * arrive later as notifications are handed to this one.
	 */
	private BleCmd sentCmd;
	/**
	 * Guards the callbacks: services are discovered only on the first connect after a disconnected
	 * state, and disconnected is reported only if connected was reached.
	 */
	private int state = BluetoothProfile.STATE_DISCONNECTED;
	private boolean isReConnect;
	private int RRSI;

	public interface ConnectCallback {
		void connected(BTDevice device);

		void disconnected(BTDevice device);

		void serviceNotFound(BTDevice device);
	}

	public BTDevice(BluetoothDevice device, int rssi) {
		this.device = device;
		address = toAddressBytes(this.device.getAddress());
		this.RRSI = rssi;
	}

	public int getRRSI() {
		return RRSI;
	}

	public void setRRSI(int RRSI) {
		this.RRSI = RRSI;
	}

	private byte[] toAddressBytes(String address) {
		return macToBytes(address);
	}

	/**
	 * Expects the colon form "AA:BB:CC:DD:EE:FF" and reads the pairs at 0, 3, …, 15. For example
	 * "0a:1b:…" upper-cases to 0x0A, 0x1B. A shorter string throws
	 * StringIndexOutOfBoundsException.
	 */
	public static byte[] macToBytes(String mac) {
		mac = mac.toUpperCase();

		return new byte[] { (byte) ((hexToByte(mac.charAt(0), mac.charAt(1)))), (byte) ((hexToByte(mac.charAt(3), mac.charAt(4)))),
				(byte) ((hexToByte(mac.charAt(6), mac.charAt(7)))), (byte) ((hexToByte(mac.charAt(9), mac.charAt(10)))),
				(byte) ((hexToByte(mac.charAt(12), mac.charAt(13)))), (byte) ((hexToByte(mac.charAt(15), mac.charAt(16)))) };
	}

	/**
	 * Takes a digit or an upper-case letter; for example 'A','F' gives (10 << 4) | 15 = 175, which
	 * is -81 as a byte.
	 */
	private static byte hexToByte(char a, char b) {
		int i, j;

		i = a >= 'A' ? a - 'A' + 10 : a - '0';
		j = b >= 'A' ? b - 'A' + 10 : b - '0';

		return (byte) ((i << 4) | j);
	}

	public interface ScanCallBack {
		void deviceScaned(BTDevice btDevice);

		void scanFinish();
	}

	public final BluetoothDevice device;
	public final byte[] address;

	/**
	 * Clears earlier results and starts an LE scan. Each new matching device is reported on the
	 * main thread. After second seconds the scan stops, scanFinish runs and the callback is
	 * dropped.
	 */
	public static void scan(final int second, final ScanCallBack callBack) throws IllegalStateException {

		if (scanning)
			throw new IllegalStateException("正在扫描...");

		scanning = true;

		scanCallBack = callBack;

		btDevices.clear();

		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		final Handler handler = new Handler(Looper.getMainLooper());

		final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(final BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
				final String deviceName = bluetoothDevice.getName();
				// Devices with no name are skipped along with non-matching ones.
				if (!TextUtils.isEmpty(deviceName) && deviceName.startsWith("SYJDOOR-")) {
					// 已发现过的设备不再重复回调
					for (BTDevice btDevice : btDevices) {
						if (btDevice.device.getAddress().equals(bluetoothDevice.getAddress()))
							return;
					}
					final BTDevice btDevice = new BTDevice(bluetoothDevice, rssi);
					btDevices.add(btDevice);

					handler.post(new Runnable() {
						@Override
						public void run() {
							// The null check covers a post that runs after the stop task has
							// already cleared the callback.
							if (scanCallBack != null)
								scanCallBack.deviceScaned(btDevice);
						}
					});
				}
			}
		};

		boolean succ = adapter.startLeScan(leScanCallback);
		Log.v("ZZLH", "scan:" + succ);

		// The delay is in milliseconds, so second = 10 stops the scan after 10000 ms.
		handler.postDelayed(new Runnable() {
			private int time = second;

			@Override
			public void run() {
				Log.v("scanning", "STOP");
				scanning = false;
				adapter.stopLeScan(leScanCallback);

				scanCallBack.scanFinish();
				scanCallBack = null;
			}
		}, second * 1000);
	}

	/**
	 * Does nothing while a command is in flight or the queue is empty. Otherwise it builds the
	 * packet big-endian into buffer, flips it and copies exactly the written bytes, so a command
	 * that puts 5 bytes sends 5 bytes.
	 */
	private void tryExecCmd() {
		if (cmd == null) {
			cmd = cmdQueue.poll();
			if (cmd != null) {
				sentCmd = cmd;
				buffer.clear();
				buffer.order(ByteOrder.BIG_ENDIAN);
				cmd.getCmdPacket(buffer);
				buffer.flip();

				byte[] data = new byte[buffer.remaining()];
				buffer.get(data);
				// Local notification delivery is switched on again before each write, so the reply
				// can be handed to onCharacteristicChanged.
				gatt.setCharacteristicNotification(characteristic, true);
				characteristic.setValue(data);
				buffer.clear();
				gatt.writeCharacteristic(characteristic);
			}
		}
	}

	/**
	 * Sends at once when idle, otherwise waits for the previous write to finish. Needs a connected
	 * gatt and a found characteristic, because tryExecCmd dereferences both.
	 */
	public void exec(BleCmd cmd) {
		cmdQueue.offer(cmd);
		tryExecCmd();
	}

	public void connect(Context context, ConnectCallback callback) {
		this.context = context;
		this.connectCallback = callback;

		// autoConnect false makes a direct connection attempt instead of waiting in the
		// background.
		gatt = device.connectGatt(context, false, new GattCallback());
	}

	public void disconnect() {
		// state is reset before disconnecting, so the disconnect event that follows does not call
		// connectCallback.disconnected.
		state = BluetoothProfile.STATE_DISCONNECTED;
		if (gatt == null) {
			Log.w("ZZLH", "BluetoothAdapter not initialized");
			return;
		}
		gatt.disconnect();
	}

	public void close() {
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
	}

	public boolean isReConnect() {
		return isReConnect;
	}

	public void setReConnect(boolean reConnect) {
		isReConnect = reConnect;
	}

	private class GattCallback extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.i("blue", "blue state:" + state + "," + newState + "," + BTDevice.this);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if (state == BluetoothProfile.STATE_DISCONNECTED) {
					state = BluetoothProfile.STATE_CONNECTED;
					gatt.discoverServices();
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The gatt is released and the in-flight command is dropped; commands still in
				// cmdQueue stay queued.
				close();
				cmd = null;
				if (state == BluetoothProfile.STATE_CONNECTED) {
					state = BluetoothProfile.STATE_DISCONNECTED;
					connectCallback.disconnected(BTDevice.this);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.v("blue", "onServicesDiscovered");

			List<BluetoothGattService> gattServices = gatt.getServices();
			// The first matching characteristic enables notifications and, when a callback is set,
			// reports connected and returns.
			for (BluetoothGattService gattService : gattServices) {
				if (gattService.getUuid().toString().equals(SERVICE_UUID)) {
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
						if (gattCharacteristic.getUuid().toString().equals(CHARACTERISTIC_UUID)) {
							characteristic = gattCharacteristic;
							gatt.setCharacteristicNotification(gattCharacteristic, true);
							if (connectCallback != null) {
								connectCallback.connected(BTDevice.this);
								return;
							}
						}
					}
				}
			}

			// Reached when no match is found or no callback is set. Because disconnect resets
			// state first, only serviceNotFound is reported, not disconnected as well.
			disconnect();
			connectCallback.serviceNotFound(BTDevice.this);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Read chunks are appended after any bytes kept from earlier reads.
				buffer.put(characteristic.getValue());

				int end = buffer.position();
				buffer.flip();

				try {
					cmd.onRespond(buffer);
				} catch (BufferUnderflowException e) {
					// 数据不完整,等待后续数据
					buffer.limit(buffer.capacity());
					buffer.position(end);
					return;
				}

				cmd = null;
				buffer.clear();
				tryExecCmd();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			Log.e("blue", "value length = " + value.length);
			// Each notification is parsed on its own from a fresh buffer and handed to the last
			// command written (cmd is already null once its write completed). It neither clears
			// cmd nor starts the next command.
			BleCmd respondCmd = sentCmd;
			if (respondCmd == null)
				return;
			// Each notification is parsed in its own buffer, so unlike reads, its bytes are not
			// joined with later notifications.
			ByteBuffer respond = ByteBuffer.allocate(BleCmd.MAX_CMD_PACKET_LENGTH);
			respond.put(value);

			respond.flip();
			respond.mark();

			try {
				respondCmd.onRespond(respond);
			} catch (BufferUnderflowException e) {
				// A notification that is too short for the command is dropped.
				respond.reset();
				return;
			}

		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			Log.e("ZZLH", "onCharacteristicWrite");
			// The in-flight command is cleared whatever the write status is, so a failed write
			// still moves the queue on.
			cmd = null;
			buffer.clear();

			tryExecCmd();
		}
	}
}
