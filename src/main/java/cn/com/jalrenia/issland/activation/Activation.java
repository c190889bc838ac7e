/*
 * Shows a setup screen with buttons that send the user to system settings for battery optimization
 * exemption and for auto-start, plus three help links that each open Help with their own help_url
 * extra. onCreate finds the views and attaches all listeners. The listeners read the static self
 * reference, which onCreate sets before any of them can fire. The back key closes the screen.
 */
package cn.com.jalrenia.issland.activation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.jalrenia.issland.Help;
import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Tuotuoapp;
import cn.com.jalrenia.issland.util.AutoStartUtil;
import cn.com.jalrenia.issland.util.Constant;

public class Activation extends Activity {
    public static Activation self;
    static Tuotuoapp app;

    Button activation_ignore_battery_btn;
    Button activation_autostart_btn;
    TextView activation_help_autostart;
    TextView activation_help_lockapp;
    TextView activation_help_battery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activation);

        // Set before the listeners are attached, because every click handler below reaches the
        // context through this static field rather than through the outer instance.
        self = Activation.this;
        app = (Tuotuoapp) Activation.this.getApplication();

        Window window = Activation.this.getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds
        // itself, so this flag must be added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        activation_ignore_battery_btn = (Button) findViewById(R.id.activation_ignore_battery_btn);
        activation_autostart_btn = (Button) findViewById(R.id.activation_autostart_btn);
        activation_help_autostart = (TextView) findViewById(R.id.activation_help_autostart);
        activation_help_lockapp = (TextView) findViewById(R.id.activation_help_lockapp);
        activation_help_battery = (TextView) findViewById(R.id.activation_help_battery);

        activation_ignore_battery_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PowerManager powerManager = (PowerManager) self.getSystemService(POWER_SERVICE);
                // Chooses between two system screens: the per-package request dialog while the app
                // is still optimized, or the general list once it is already exempt.
                boolean ignored = powerManager.isIgnoringBatteryOptimizations(self.getPackageName());

                // Not exempt yet, so ask the system dialog for this one package. The action needs
                // a "package:" data URI naming it. Guarded like the branch below.
                if (!ignored) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + self.getPackageName()));
                    if (self.getPackageManager().resolveActivity(intent, 0) != null) {
                        startActivity(intent);
                    }
                } else {
                    // Already exempt, so open the list of battery optimization settings where the
                    // user can review the choice. resolveActivity returns null when no activity
                    // handles the action, and starting it anyway would throw
                    // ActivityNotFoundException.
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    if (self.getPackageManager().resolveActivity(intent, 0) != null) {
                        startActivity(intent);
                    }
                }
            }
        });

        activation_autostart_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route to the auto-start settings is left to AutoStartUtil; this button only
                // passes it the activity.
                AutoStartUtil.startToAutoStartSetting(self);
            }
        });

        // 帮助
        activation_help_autostart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three help links builds the same explicit intent to Help and differs
                // only in the Constant URL put under the help_url key.
                Intent intent = new Intent();
                intent.setClass(self, Help.class);
                intent.putExtra("help_url", Constant.HELP_URL_ACTIVATION_AUTOSTART);
                self.startActivity(intent);
            }
        });

        activation_help_lockapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(self, Help.class);
                intent.putExtra("help_url", Constant.HELP_URL_ACTIVATION_LOCKAPP);
                self.startActivity(intent);
            }
        });

        activation_help_battery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(self, Help.class);
                intent.putExtra("help_url", Constant.HELP_URL_ACTIVATION_BATTERY);
                self.startActivity(intent);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on the down event and consumed, so the screen finishes at once; every
        // other key falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            Activation.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
