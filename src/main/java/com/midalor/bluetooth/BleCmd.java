/*
 * Contract for a BLE command: it builds its request packet and parses its reply.
 */
package com.midalor.bluetooth;

import java.nio.ByteBuffer;

public interface BleCmd {
	int MAX_CMD_PACKET_LENGTH = 32;

	void getCmdPacket(ByteBuffer buffer);

	void onRespond(ByteBuffer buffer);
}
