/*
 * Drives a one-tap door-opening screen that spins a button image while it scans for a door over
 * Bluetooth. startOpenDoor runs on first display and on each button tap; it starts the animation
 * and calls scanDevices. When Bluetooth is off, scanDevices asks to turn it on and registers a
 * receiver that calls startOpenDoor again once the adapter reports STATE_ON. The unsupported,
 * enable-failed and scan-finished paths post message 0, which stops the animation and restores the
 * tap prompt.
 */
package com.solnerix.app;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midalor.app.MyBaseActivity;
import com.midalor.bluetooth.DoorOpener;
import com.midalor.util.BluetoothManager;

public class OneKeyOpenDoorActivityNew extends MyBaseActivity implements View.OnClickListener {

    private LinearLayout erweimaLL;

    /**
     * Stays null until Bluetooth has had to be switched on; onDestroy unregisters it only when it
     * is set.
     */
    private BroadcastReceiver receiver;
    private TextView openDoorTV;
    private Animation anim;
    private RelativeLayout rl_bg_btn;
    private ImageView iv_bg_btn;

    @Override
    protected int setContent() {
        return R.layout.activity_open_door;
    }

    @Override
    protected String setTitleStr() {
        return "一键开门";
    }

    @Override
    protected void getContent(View v) {
        erweimaLL = (LinearLayout) v.findViewById(R.id.erweimaLL);
        openDoorTV = (TextView) v.findViewById(R.id.openDoorTV);
        erweimaLL.setOnClickListener(this);

        rl_bg_btn = (RelativeLayout) v.findViewById(R.id.rl_bg_btn);
        rl_bg_btn.setOnClickListener(this);
        iv_bg_btn = (ImageView) v.findViewById(R.id.iv_bg_btn);
        // Starts an attempt as soon as the views are bound, without waiting for a tap.
        startOpenDoor();

    }

    @Override
    protected void sendIntent(Intent mIntent) {

    }

    /**
     * 扫描蓝牙设备并开门
     */
    private void scanDevices() {
        if (BluetoothManager.isBluetoothSupported()) {
            if (!BluetoothManager.isBluetoothEnabled()) {
                // A true return only starts enabling; the scan waits for the receiver's STATE_ON
                // broadcast instead of running now.
                if (BluetoothManager.turnOnBluetooth()) {
                    getReceiver();
                } else {

                    Toast.makeText(this, "您还未打开蓝牙", Toast.LENGTH_SHORT).show();
                    // Message 0 resets the button so the user can tap to try again.
                    handler.sendEmptyMessage(0);
                }
            } else {
                openDoorTV.setText("正在开门...");
                //扫描到即开门
                DoorOpener doorOpener = new DoorOpener(OneKeyOpenDoorActivityNew.this);
                doorOpener.scan(new DoorOpener.DoorOpenCallback() {
                    @Override
                    public void finish() {
                        // Posted through the handler so the view reset runs on the handler's
                        // looper rather than inside the callback.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void doorOpened() {
                        // Only the label changes here; the animation is stopped only by message 0.
                        openDoorTV.setText("欢迎回家");

                    }

                    @Override
                    public void doorOpenFailed(int responseCode) {
                    }
                });
            }
        } else {
            Toast.makeText(this, "对不起，您的手机不支持蓝牙", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(0);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // anim is set by initAnimation before any scan starts, so this stops the spin
                    // on iv_bg_btn.
                    if (anim != null) {
                        iv_bg_btn.clearAnimation();
                    }
                    openDoorTV.setText("点击开门");
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    private void startOpenDoor() {
        initAnimation();
        scanDevices();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bg_btn:
                // Each tap restarts the animation and a fresh scan, even while one is already
                // running.
                startOpenDoor();
                break;
            case R.id.erweimaLL: {
                Intent i = new Intent(OneKeyOpenDoorActivityNew.this, LocAddActivity.class);
                startActivity(i);
                break;
            }

        }
    }

    /**
     * 初始化动画效果
     */
    private void initAnimation() {
        // Shown until scanDevices replaces it with the opening message or message 0 resets it.
        openDoorTV.setText("连接设备中...");
        //加载动画资源文件
        anim = AnimationUtils.loadAnimation(this,
                R.anim.open_door_anim);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        iv_bg_btn.startAnimation(anim);
    }

    /**
     * 蓝牙状态接收器
     */
    private void getReceiver() {
        // One receiver serves the screen: a later tap with Bluetooth off reuses it, and onDestroy
        // unregisters it.
        if (receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        // Because the receiver stays registered, any later STATE_ON broadcast
                        // while the screen lives also starts an attempt.
                        startOpenDoor();
                        break;
                }
            }
        };
        registerReceiver(receiver, filter);
    }

}
