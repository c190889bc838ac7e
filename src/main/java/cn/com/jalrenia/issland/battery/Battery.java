/*
 * Shows a full-screen battery level view, which the static startActivity opens and the static
 * finishActivity closes, both only when the battery and control settings are on. onCreate stores
 * the instance in self, creates the sound pool, finds the views into static fields, and then calls
 * init. init registers a receiver for battery broadcasts, and that receiver writes straight into
 * the static views. A start sound plays on open and an end sound on a finishActivity close, both
 * chosen by the stored sound id. onDestroy unregisters the receiver this instance registered.
 */
package cn.com.jalrenia.issland.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.StatusBarUtils;
import cn.com.jalrenia.issland.util.T;

import java.util.HashMap;
import java.util.Map;

public class Battery extends Activity {
    public static Context self;
    public static BroadcastReceiver batteryUpdateReceiver;
    // The receiver this screen registered; a newer screen replaces the static one.
    private BroadcastReceiver receiver;

    public static SoundPool soundPool;
    public static Map<String, Integer> soundPoolMap;

    public static ImageView battery_bg;
    public static TextView battery_tv;
    public static ProgressBar battery_pb;
    public static ImageView battery_header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusTransparent(Battery.this);

        setContentView(R.layout.battery);

        self = Battery.this;

        // Up to four streams can play at once on the music stream. The map starts empty and is
        // handed along with the pool to Constant.playSound.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<String, Integer>();

        // initView must run before init, because the receiver registered in init updates
        // battery_tv, battery_pb and battery_header.
        initView();
        init();
    }

    private void initView() {
        battery_bg = (ImageView) findViewById(R.id.battery_bg);
        battery_header = (ImageView) findViewById(R.id.battery_header);
        battery_tv = (TextView) findViewById(R.id.battery_tv);
        battery_pb = (ProgressBar) findViewById(R.id.battery_pb);

    }

    public void init(){
        // 注册更新监听
        registerBatteryUpdate();
        receiver = batteryUpdateReceiver;

        battery_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Battery.this.finish();
            }
        });

        // The sound key is the prefix plus the stored id: for example, id 2 gives
        // battery_sound_start_2. finishActivity uses the same id with the end prefix.
        String soundId = SPUtil.getBatterySound(self);
        if (!T.isBlank(soundId)) {
            Constant.playSound(self, soundPool, soundPoolMap, "battery_sound_start_" + soundId);
        }
    }

    public static void registerBatteryUpdate(){
        batteryUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    //当前剩余电量
                    int curPower = level * 100 / scale;
                    // curPower is an integer percentage. Level 45 of scale 50 gives 90, while
                    // level 199 of scale 200 gives 99, so the green header needs exactly 100. A
                    // missing scale extra defaults to 100, which makes the level itself the
                    // percentage.
                    battery_tv.setText(self.getString(R.string.battery_cur_level) + curPower + "%");
                    battery_pb.setProgress(curPower);
                    if (curPower >= 100) {
                        battery_header.setBackgroundTintList(ColorStateList.valueOf(0xFF4ED964));
                    } else {
                        battery_header.setBackgroundTintList(ColorStateList.valueOf(0x50FFFFFF));
                    }

                    // 20 counts as low: 20 and under get the red tint, and 21 upward get the green
                    // one.
                    if (curPower <= 20) {
                        // 低电量，改为警告色
                        battery_pb.setProgressTintList(ColorStateList.valueOf(0xFFFA2A31));
                    } else {
                        battery_pb.setProgressTintList(ColorStateList.valueOf(0xFF4ED964));
                    }
                }
            }
        };

        // 设置接收广播的类型
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers its last value
        // right away and fills the views without waiting for the next change.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // 注册广播接收
        self.registerReceiver(batteryUpdateReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 打开电量界面
     */
    public static void startActivity(Context ctx) {
        // The screen opens only when both settings are on. With AD set to "true", a user whose
        // is_vip is "false" gets one open: a stored BATTERY_TIME of 0 is raised to 1 and the
        // screen opens. A count of 1 or more shows the toast and opens AccountCenter instead.
        // Other users still have the count raised but always get through, and with AD not "true"
        // nothing is counted.
        boolean isOpenBatteryState = SPUtil.getBattery(ctx);
        boolean controlEnabled = SPUtil.getControlEnabled(ctx);
        if (isOpenBatteryState && controlEnabled) {
            String adSwitch = T.getSP(ctx, "AD", "ad", "true");
            if (adSwitch.equals("true")) {
                String flag = T.getSP(ctx, "IS_VIP", "is_vip", "false");
                int batteryTime = T.intValue(T.getSP(ctx, "BATTERY_TIME", "battery_time", "0"), 0);
                if (flag.equals("false") && batteryTime >= 1) {
                    Toast toast = Toast.makeText(ctx, R.string.try_over_toast_battery, Toast.LENGTH_LONG);
                    toast.show();
                    Intent intent = new Intent(ctx, AccountCenter.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                    return;
                }
                T.putSP(ctx, "BATTERY_TIME", "battery_time", "" + (batteryTime + 1));
            }

            Intent intent = new Intent();
            intent.setClass(ctx, Battery.class);
            // NEW_TASK lets ctx be any context, not only an activity. The screen is also kept out
            // of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            ctx.startActivity(intent);
        }
    }

    /**
     * 关闭电量界面
     */
    public static void finishActivity() {
        // Closes only a live screen while both settings are still on. If either setting was
        // switched off in the meantime, the screen stays open and no end sound plays.
        if (self != null
                && SPUtil.getBattery(self)
                && SPUtil.getControlEnabled(self)
                && !((Activity) Battery.self).isFinishing()) {
            String sound = SPUtil.getBatterySound(self);
            if (!T.isBlank(sound)) {
                Constant.playSound(self, soundPool, soundPoolMap, "battery_sound_end_" + sound);
            }
            ((Activity) Battery.self).finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on its down event finishes the screen and is consumed; onDestroy then unregisters
        // the receiver.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            Battery.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver that registerBatteryUpdate attached for this screen.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

    }


}
