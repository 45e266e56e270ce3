/*
 * Shows a full-screen, title-less screen with an animated image while it tries to open a door over
 * Bluetooth, then closes itself. onCreate binds the two views and calls startOpenDoor, which
 * starts the animation and runs scanDevices. scanDevices closes the activity if Bluetooth is
 * unsupported or cannot be switched on. If Bluetooth is being switched on, it registers a receiver
 * that reruns startOpenDoor once the adapter reports STATE_ON. If Bluetooth is already on, a
 * DoorOpener scan updates the status text when the door opens, and its finish callback posts
 * message 0 to the handler, which closes the activity.
 */
package com.solnerix.app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.bluetooth.DoorOpener;
import com.midalor.util.BluetoothManager;

public class DialogActivityNew extends Activity {
    private ImageView iv_loading;
    private TextView openDoorTV;
    private Animation anim;
    /**
     * Stays null unless Bluetooth had to be switched on; onDestroy relies on that null to decide
     * whether to unregister.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dialog);
        initView();
        // Runs after initView so that iv_loading and openDoorTV are already bound when the
        // animation starts and the status text is set.
        startOpenDoor();
    }

    private void initView() {
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        openDoorTV = (TextView) findViewById(R.id.openDoorTV);
    }

    private void startOpenDoor() {
        initAnimation();
        scanDevices();
    }

    /**
     * Waits for the adapter to report it is on before scanning again; only STATE_ON acts, so the
     * other adapter states are ignored.
     */
    private void getReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra yields ERROR, which matches no case, so nothing
                // happens.
                int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        startOpenDoor();
                        break;
                }
            }
        };
        registerReceiver(receiver, intentFilter);
    }

    private void initAnimation() {
        anim = AnimationUtils.loadAnimation(DialogActivityNew.this,
                R.anim.open_door_anim);
        // The linear interpolator keeps the animation's rate constant through each cycle instead
        // of easing in and out.
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        iv_loading.startAnimation(anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so it runs only when getReceiver created one.
        if (receiver != null) unregisterReceiver(receiver);
    }

    //连接设备，开始扫描
    private void scanDevices() {
        openDoorTV.setText("正在开门中...");
        if (!BluetoothManager.isBluetoothSupported()) {//判断手机是否支持蓝牙
            Toast.makeText(this, "对不起，您的手机不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (!BluetoothManager.isBluetoothEnabled()) {//判断蓝牙是否开启
                // If switching on fails, the user is told and the screen closes; otherwise the
                // scan waits for the STATE_ON broadcast.
                if (!BluetoothManager.turnOnBluetooth()) {
                    Toast.makeText(this, "您还未打开蓝牙", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    getReceiver();
                }

            } else {
                new DoorOpener(this).scan(new DoorOpener.DoorOpenCallback() {
                    @Override
                    public void doorOpened() {
                        openDoorTV.setText("欢迎回家");
                    }

                    @Override
                    public void finish() {
                        // An unqualified finish() here would resolve to this callback's own
                        // method, so closing goes through the handler, which also runs it on the
                        // thread the handler was created on.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void doorOpenFailed(int reason) {
                    }
                });
            }
        }
    }

    /**
     * Created as the activity is constructed, so it is bound to the main thread's looper; message
     * 0 is the only signal that closes the screen after a scan.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DialogActivityNew.this.finish();
            }
        }
    };
}
