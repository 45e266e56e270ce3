/*
 * Keeps one process-wide TCP connection to a fixed server in static fields and moves text both
 * ways on background threads. connectSocket stops any earlier reader thread and closes any earlier
 * socket, then opens the new connection on one thread and starts the reading loop on another.
 * sendMsg writes through the shared PrintWriter on a fresh thread, and drops the text if no writer
 * exists yet. Each received line is posted to a Handler, which logs it.
 */
package com.solnerix.library.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Socket管理类
 */
public class SocketManager {

    private static Socket socket;
    private static Thread mThread = null;
    private static BufferedReader mBufferedReader = null;
    private static PrintWriter mPrintWriter = null;
    private static String mStrMSG = "";
    private static final String IP_ADDRESS = "192.168.0.166";
    private static final int PORT = 8081;

    /**
     * 连接Socket
     */
    public static void connectSocket() {
        // Interrupting before closing matters: closing the socket makes a readLine blocked in the
        // old loop throw, and the loop then sees the flag and stops instead of retrying.
        if (mThread != null) {
            mThread.interrupt();
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Cleared so that sendMsg drops text until the new connection thread has built fresh
        // streams.
        mBufferedReader = null;
        mPrintWriter = null;
        new Thread() {
            @Override
            public void run() {
                try {
                    socket = new Socket(IP_ADDRESS, PORT);
                    mBufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    mPrintWriter = new PrintWriter(socket.getOutputStream(), true);

                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        mThread = new Thread(mRunnable);
        mThread.start();
    }

    /**
     * 发送信息
     *
     * @param msgStr
     */
    public static void sendMsg(final String msgStr) {
        new Thread() {
            @Override
            public void run() {
                // Read once into a local, so the null check and the writes use the same writer
                // even if connectSocket clears the field in the meantime.
                PrintWriter writer = mPrintWriter;
                if (writer == null) {
                    return;
                }
                // print adds no line ending, so a receiver that reads by lines needs msgStr to
                // carry its own.
                writer.print(msgStr);
                // The writer's auto-flush fires only for println, printf and format, so print
                // needs this explicit flush.
                writer.flush();


            }
        }.start();
    }

    /**
     * 接收信息的Runnable
     */
    private static Runnable mRunnable = new Runnable() {
        public void run() {
            // 出错后继续重试（例如连接尚未建立时）
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    while (true) {
                        // readLine() drops the line ending, so one is added back. The Message
                        // carries the text as its obj.
                        if ((mStrMSG = mBufferedReader.readLine()) != null) {
                            mStrMSG += "\n";
                            mHandler.sendMessage(mHandler.obtainMessage(0, mStrMSG));
                        } else {
                            // A null line means the server closed the stream; returning ends this
                            // thread for good, and only another connectSocket call starts a new
                            // reader.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a closed socket, is only logged; the outer loop then
                    // tries again unless the thread was interrupted.
                    Log.i("socket_Exception", e.toString());
                }
            }
        }
    };

    /**
     * Created in a static initializer with the no-argument constructor, so it is bound to the
     * Looper of the thread that first loads this class.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // obj is the line text from the reader loop, ending with the newline added back there.
            Log.i("received_msg", (String) msg.obj);
        }
    };

}
