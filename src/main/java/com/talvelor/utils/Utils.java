/*
 * Per-service helper held in MAccessibilityService.utils: the island's text and background colours,
 * the phone's battery level and image, the earbuds battery, the ringer mode, dates and bitmaps.
 * The colours start from the stored settings and the service updates them when the settings
 * change.
 */
package com.talvelor.utils;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.BatteryManager;

import androidx.core.content.ContextCompat;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.util.BitmapUtil;
import cn.com.jalrenia.issland.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Sent by the system Bluetooth stack when a connected headset reports its battery. The action
     * and extra are not public constants of the SDK, so they are spelled out here.
     */
    public static final String ACTION_BATTERY_LEVEL_CHANGED = "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED";
    public static final String EXTRA_BATTERY_LEVEL = "android.bluetooth.device.extra.BATTERY_LEVEL";

    private static final int[] BATTERY_IMAGES = {
            R.drawable.battery_00, R.drawable.battery_01, R.drawable.battery_02, R.drawable.battery_03,
            R.drawable.battery_04, R.drawable.battery_05, R.drawable.battery_06, R.drawable.battery_07,
            R.drawable.battery_08, R.drawable.battery_09, R.drawable.battery_10};

    private static final int[] AIRBUG_IMAGES = {
            R.drawable.airbug_00, R.drawable.airbug_01, R.drawable.airbug_02, R.drawable.airbug_03,
            R.drawable.airbug_04, R.drawable.airbug_05, R.drawable.airbug_06, R.drawable.airbug_07,
            R.drawable.airbug_08, R.drawable.airbug_09, R.drawable.airbug_10};

    private Context mContext;
    private int tileColor;
    private int bgColor;

    /** Last battery level a headset reported, -1 while none is known. */
    private int airPodLevel = -1;

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_BATTERY_LEVEL_CHANGED.equals(intent.getAction())) {
                airPodLevel = intent.getIntExtra(EXTRA_BATTERY_LEVEL, -1);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                airPodLevel = -1;
            }
        }
    };

    public Utils(Context context) {
        this.mContext = context;
        this.tileColor = SPUtil.getTextDefaultColor(context);
        this.bgColor = SPUtil.getBgDefaultColor(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BATTERY_LEVEL_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        ContextCompat.registerReceiver(context, headsetReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    /** Stops listening for the headset battery; the service calls it when it is destroyed. */
    public void release() {
        mContext.unregisterReceiver(headsetReceiver);
    }

    public int getTileColor() {
        return tileColor;
    }

    public void setTileColor(int tileColor) {
        this.tileColor = tileColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Battery percentage from the sticky ACTION_BATTERY_CHANGED. Example: level 45 of scale 50
     * gives 90. When no sticky broadcast is held yet, BatteryManager's capacity is used.
     */
    public int getBatteryLevel() {
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            BatteryManager batteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (scale <= 0) scale = 100;
        return level * 100 / scale;
    }

    /**
     * battery_00 .. battery_10 by the rounded tenth of the level. Example: 57 % gives battery_06.
     */
    public int getBatteryImage() {
        return BATTERY_IMAGES[tenth(getBatteryLevel())];
    }

    /**
     * airbug_00 .. airbug_10 for the headset's last reported level, or -1 when none is known.
     */
    public int getAirpodsBatteryImage() {
        if (airPodLevel < 0) return -1;
        return AIRBUG_IMAGES[tenth(airPodLevel)];
    }

    public int getAirPodLevel() {
        return airPodLevel;
    }

    /**
     * The ringer mode: 0 silent, 1 vibrate, 2 normal (AudioManager.RINGER_MODE_*).
     */
    public int getRingerMode() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }

    /**
     * Post time as HH:mm, e.g. "09:05".
     */
    public String getFormatedDate(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Decodes a PNG/JPEG byte array; a missing array gives null.
     */
    public Bitmap getBitmapFromByteArray(byte[] bytes) {
        return BitmapUtil.getBitmapFromByteArray(bytes);
    }

    private static int tenth(int level) {
        int index = (level + 5) / 10;
        if (index < 0) index = 0;
        if (index > 10) index = 10;
        return index;
    }
}
