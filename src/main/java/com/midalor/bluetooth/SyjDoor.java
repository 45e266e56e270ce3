/*
 * Wraps the device scan and implements the open-door command. OpenCmd writes its packet into a
 * ByteBuffer supplied by the BleCmd caller, then reads the three-byte reply and passes the status
 * to OpenResult.
 */
package com.midalor.bluetooth;

import java.nio.ByteBuffer;

/**
 * SYJDOOR门禁设备：扫描与开门指令
 * <p>
 * 开门指令：0xAA, 0x01, 设备MAC(6字节), 开门时长(秒,1字节), 校验(第1~8字节异或)
 * 应答：0xAA, 0x01, 状态(0为已开门，其它为设备返回的错误码)
 */
public class SyjDoor {

    static final byte HEAD = (byte) 0xAA;
    static final byte CMD_OPEN = 0x01;

    /**
     * 扫描SYJDOOR设备，结果与结束都在主线程回调
     */
    public static void scan(int second, BTDevice.ScanCallBack callBack) throws IllegalStateException {
        BTDevice.scan(second, callBack);
    }

    /**
     * 开门应答的处理
     */
    interface OpenResult {
        void onResult(int status);
    }

    /**
     * 开门指令
     */
    static class OpenCmd implements BleCmd {
        private final byte[] address;
        private final int delaySecond;
        private final OpenResult result;

        OpenCmd(byte[] address, int delaySecond, OpenResult result) {
            this.address = address;
            this.delaySecond = delaySecond;
            this.result = result;
        }

        @Override
        public void getCmdPacket(ByteBuffer buffer) {
            // Clamps the duration into one unsigned byte: 300 becomes 255 (stored as 0xFF), and -5
            // becomes 0.
            byte delay = (byte) Math.max(0, Math.min(255, delaySecond));
            // The checksum starts from CMD_OPEN and XORs in each address byte and then the delay;
            // HEAD is left out. With a 6-byte address the packet is 10 bytes long.
            byte check = CMD_OPEN;
            buffer.put(HEAD);
            buffer.put(CMD_OPEN);
            for (byte b : address) {
                buffer.put(b);
                check ^= b;
            }
            buffer.put(delay);
            check ^= delay;
            buffer.put(check);
        }

        @Override
        public void onRespond(ByteBuffer buffer) {
            // 数据不足时get()抛出BufferUnderflowException，由BTDevice等待后续数据
            byte head = buffer.get();
            byte cmd = buffer.get();
            // Masking turns the status into 0..255 instead of a negative byte.
            int status = buffer.get() & 0xFF;
            if (head != HEAD || cmd != CMD_OPEN) {
                // 不是开门应答，丢弃
                return;
            }
            result.onResult(status);
        }
    }
}
