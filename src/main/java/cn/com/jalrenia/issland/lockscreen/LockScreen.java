package cn.com.jalrenia.issland.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;

import com.talvelor.entity.Notification;
import com.talvelor.services.MAccessibilityService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Full-screen lock page opened by the island service when the screen goes off. It shows the
 * time, the date and the number of unread notifications over the background chosen in
 * LockScreenSetting, in the chosen font colour. A tap or a swipe up unlocks, which only closes
 * the page. The open page is kept in self, so the static updateUnreadWidget can reach it.
 */
public class LockScreen extends Activity {
    public static LockScreen self;

    ImageView lock_home_bg_back, lock_home_bg_front;
    TextView lock_home_time_hour_1, lock_home_time_hour_2, lock_home_time_maohao, lock_home_time_min_1,
            lock_home_time_min_2, lock_home_date, lock_home_widget_unread_value, lock_screen_home_text;
    BroadcastReceiver timeReceiver;
    float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setShowWhenLocked(true);
        setContentView(R.layout.lockscreen);
        self = this;

        lock_home_bg_back = (ImageView) findViewById(R.id.lock_home_bg_back);
        lock_home_bg_front = (ImageView) findViewById(R.id.lock_home_bg_front);
        lock_home_time_hour_1 = (TextView) findViewById(R.id.lock_home_time_hour_1);
        lock_home_time_hour_2 = (TextView) findViewById(R.id.lock_home_time_hour_2);
        lock_home_time_maohao = (TextView) findViewById(R.id.lock_home_time_maohao);
        lock_home_time_min_1 = (TextView) findViewById(R.id.lock_home_time_min_1);
        lock_home_time_min_2 = (TextView) findViewById(R.id.lock_home_time_min_2);
        lock_home_date = (TextView) findViewById(R.id.lock_home_date);
        lock_home_widget_unread_value = (TextView) findViewById(R.id.lock_home_widget_unread_value);
        lock_screen_home_text = (TextView) findViewById(R.id.lock_screen_home_text);

        // "1" and "2" pick the second and third background; "0", the reset value "" and anything
        // else show the first, as LockScreenSetting's check marks do.
        String wallpaperName = SPUtil.getLockscreenWallpaperName(self);
        if ("1".equals(wallpaperName)) {
            lock_home_bg_back.setImageResource(R.drawable.lockscreen_bg_back_1);
            lock_home_bg_front.setImageResource(R.drawable.lockscreen_bg_front_1);
        } else if ("2".equals(wallpaperName)) {
            lock_home_bg_back.setImageResource(R.drawable.lockscreen_bg_back_2);
            lock_home_bg_front.setImageResource(R.drawable.lockscreen_bg_front_2);
        } else {
            lock_home_bg_back.setImageResource(R.drawable.lockscreen_bg_back_0);
            lock_home_bg_front.setImageResource(R.drawable.lockscreen_bg_front_0);
        }

        int fontColor = SPUtil.getLockscreenFontColor(self);
        TextView[] texts = {lock_home_time_hour_1, lock_home_time_hour_2, lock_home_time_maohao, lock_home_time_min_1,
                lock_home_time_min_2, lock_home_date, lock_home_widget_unread_value, lock_screen_home_text};
        for (TextView text : texts) {
            text.setTextColor(fontColor);
        }

        updateTime();
        updateUnreadWidget();

        // TIME_TICK arrives every minute and only to receivers registered in code.
        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateTime();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeReceiver, filter);
    }

    /**
     * Shows the time as four digits around a colon, and the date in the lockscreen_date_format
     * pattern.
     */
    void updateTime() {
        Date now = new Date();
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now);
        lock_home_time_hour_1.setText(String.valueOf(time.charAt(0)));
        lock_home_time_hour_2.setText(String.valueOf(time.charAt(1)));
        lock_home_time_maohao.setText(":");
        lock_home_time_min_1.setText(String.valueOf(time.charAt(3)));
        lock_home_time_min_2.setText(String.valueOf(time.charAt(4)));
        lock_home_date.setText(new SimpleDateFormat(getString(R.string.lockscreen_date_format), Locale.getDefault()).format(now));
    }

    /**
     * A release close to where the finger went down is a tap; one well above it is a swipe up.
     * Both unlock. A swipe down does nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float up = downY - event.getY();
            int slop = ViewConfiguration.get(self).getScaledTouchSlop();
            if (Math.abs(up) < slop || up > slop * 4) {
                finish();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(timeReceiver);
        if (self == this) {
            self = null;
        }
    }

    /**
     * Opens the lock page when the lock screen feature and the island are both on. ctx is the
     * island service, hence NEW_TASK.
     */
    public static void startActivity(Context ctx) {
        if (SPUtil.getLockScreen(ctx) && SPUtil.getControlEnabled(ctx)) {
            // As Battery's BATTERY_TIME, LOCKSCREEN_TIME counts opens: a non-VIP user gets the first
            // page and is sent to AccountCenter after that. The lock screen is a VIP feature in both
            // ad modes, so only VIP is read.
            String flag = T.getSP(ctx, "IS_VIP", "is_vip", "false");
            int lockscreenTime = T.intValue(T.getSP(ctx, "LOCKSCREEN_TIME", "lockscreen_time", "0"), 0);
            if (flag.equals("false") && lockscreenTime >= 1) {
                Toast toast = Toast.makeText(ctx, R.string.try_over_toast_lockscreen, Toast.LENGTH_LONG);
                toast.show();
                Intent intent = new Intent(ctx, AccountCenter.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
                return;
            }
            T.putSP(ctx, "LOCKSCREEN_TIME", "lockscreen_time", "" + (lockscreenTime + 1));

            Intent intent = new Intent(ctx, LockScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // A page still open from an earlier screen-off is kept instead of stacking a second one,
            // so one tap always unlocks.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ctx.startActivity(intent);
        }
    }

    /**
     * Shows the number of notifications on the island: each notification from other apps counts
     * once, a group as many as it holds. Local items (widgets such as the lock item) are not
     * counted. Does nothing while no lock page is open.
     */
    public static void updateUnreadWidget() {
        if (self == null) {
            return;
        }
        int count = 0;
        for (Notification notifi : MAccessibilityService.list_small_island) {
            if (!notifi.isLocal) {
                count += Math.max(1, notifi.keyMap.size());
            }
        }
        self.lock_home_widget_unread_value.setText(String.valueOf(count));
    }
}
