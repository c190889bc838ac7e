/*
 * Lets the user set lock-screen options: pick one of three built-in backgrounds, reset the
 * background, choose or reset the lock-screen text color, jump to system screens for turning off
 * the system lock, and install the lock-screen package. Every choice is written straight to
 * preferences through SPUtil. When the screen is built, onCreate reads the stored background name
 * back to decide which single check mark is shown. The static self reference, set in onCreate, is
 * the Context used by all listeners and dialog callbacks. A color picker dialog starts from the
 * stored font color, and onActivityResult records a wallpaper result that arrives under
 * SET_WALLPAPER_REQUEST_CODE.
 */
package cn.com.jalrenia.issland.lockscreen;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;

import cn.com.jalrenia.issland.Help;
import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Tuotuoapp;
import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;

import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.flag.BubbleFlag;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

public class LockScreenSetting extends FragmentActivity {
    /**
     * Application object cast to Tuotuoapp, assigned again on every onCreate.
     */
    static Tuotuoapp app;
    /**
     * Request code matched in onActivityResult; results that carry any other code go only to the
     * superclass.
     */
    public static final int SET_WALLPAPER_REQUEST_CODE = 99;
    Button lockscreen_setting_disable_btn, lockscreen_setting_wallpaper_btn, lockscreen_setting_color_btn,
            lockscreen_setting_wallpaper_reset_btn, lockscreen_setting_color_reset_btn, lockscreen_setting_download;
    RelativeLayout lockscreen_bg_thumb_0, lockscreen_bg_thumb_1, lockscreen_bg_thumb_2,  lockscreen_setting_download_rl;
    TextView lockscreen_setting_disable_help;
    ImageView  lockscreen_setting_right_0, lockscreen_setting_right_1, lockscreen_setting_right_2;

    /**
     * Points at the most recently created instance; onCreate must run before any listener or
     * openColorDialog uses it as a Context.
     */
    public static LockScreenSetting self;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockscreen_setting);

        self  = this;
        app = (Tuotuoapp) getApplication();

        // 设置沉浸式
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws its own system bar
        // backgrounds, so this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        lockscreen_setting_disable_btn = (Button) findViewById(R.id.lockscreen_setting_disable_btn);
        lockscreen_setting_wallpaper_btn = (Button) findViewById(R.id.lockscreen_setting_wallpaper_btn);
        lockscreen_setting_color_btn = (Button) findViewById(R.id.lockscreen_setting_color_btn);
        lockscreen_setting_wallpaper_reset_btn = (Button) findViewById(R.id.lockscreen_setting_wallpaper_reset_btn);
        lockscreen_setting_color_reset_btn = (Button) findViewById(R.id.lockscreen_setting_color_reset_btn);
        lockscreen_setting_download = (Button) findViewById(R.id.lockscreen_setting_download);
        lockscreen_setting_download_rl = (RelativeLayout) findViewById(R.id.lockscreen_setting_download_rl);

        lockscreen_bg_thumb_0 = (RelativeLayout) findViewById(R.id.lockscreen_bg_thumb_0);
        lockscreen_bg_thumb_1 = (RelativeLayout) findViewById(R.id.lockscreen_bg_thumb_1);
        lockscreen_bg_thumb_2 = (RelativeLayout) findViewById(R.id.lockscreen_bg_thumb_2);
        lockscreen_setting_disable_help = (TextView) findViewById(R.id.lockscreen_setting_disable_help);
        lockscreen_setting_right_0 = (ImageView) findViewById(R.id.lockscreen_setting_right_0);
        lockscreen_setting_right_1 = (ImageView) findViewById(R.id.lockscreen_setting_right_1);
        lockscreen_setting_right_2 = (ImageView) findViewById(R.id.lockscreen_setting_right_2);

        String wallpaperTheme = SPUtil.getLockscreenWallpaperName(self);
        // Exactly one of the three check marks ends up visible; for example a stored "2" shows
        // right_2 only, and any other value, including what the reset button writes, shows
        // right_0.
        if ("1".equals(wallpaperTheme)) {
            lockscreen_setting_right_0.setVisibility(View.INVISIBLE);
            lockscreen_setting_right_1.setVisibility(View.VISIBLE);
            lockscreen_setting_right_2.setVisibility(View.INVISIBLE);
        } else if ("2".equals(wallpaperTheme)) {
            lockscreen_setting_right_0.setVisibility(View.INVISIBLE);
            lockscreen_setting_right_1.setVisibility(View.INVISIBLE);
            lockscreen_setting_right_2.setVisibility(View.VISIBLE);
        } else {
            lockscreen_setting_right_0.setVisibility(View.VISIBLE);
            lockscreen_setting_right_1.setVisibility(View.INVISIBLE);
            lockscreen_setting_right_2.setVisibility(View.INVISIBLE);
        }

        lockscreen_bg_thumb_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the choice first, then mirrors it in the check marks so the screen already
                // matches what the next onCreate would show.
                SPUtil.setLockscreenWallpaperName(self, "0");
                lockscreen_setting_right_0.setVisibility(View.VISIBLE);
                lockscreen_setting_right_1.setVisibility(View.INVISIBLE);
                lockscreen_setting_right_2.setVisibility(View.INVISIBLE);
            }
        });

        lockscreen_bg_thumb_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtil.setLockscreenWallpaperName(self, "1");
                lockscreen_setting_right_0.setVisibility(View.INVISIBLE);
                lockscreen_setting_right_1.setVisibility(View.VISIBLE);
                lockscreen_setting_right_2.setVisibility(View.INVISIBLE);
            }
        });

        lockscreen_bg_thumb_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtil.setLockscreenWallpaperName(self, "2");
                lockscreen_setting_right_0.setVisibility(View.INVISIBLE);
                lockscreen_setting_right_1.setVisibility(View.INVISIBLE);
                lockscreen_setting_right_2.setVisibility(View.VISIBLE);
            }
        });

        //如何关闭系统锁屏
        lockscreen_setting_disable_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(self, Help.class);
                // Help receives the page to open through the "help_url" extra.
                intent.putExtra("help_url", Constant.HELP_URL_LOCKSCREEN_DISABLE);
                self.startActivity(intent);
            }
        });


        //关闭系统锁屏按钮
        lockscreen_setting_disable_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDevelopmentActivity();
            }
        });

        //设置壁纸
        lockscreen_setting_wallpaper_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //恢复默认壁纸
        lockscreen_setting_wallpaper_reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the preference is cleared; the check marks keep showing the earlier
                // selection until onCreate runs again, which then shows right_0.
                SPUtil.setLockscreenWallpaperName(self, "");
                Toast.makeText(self, R.string.lockscreen_setting_wallpaper_default_succuss, Toast.LENGTH_SHORT).show();
            }
        });

        //设置字体颜色
        lockscreen_setting_color_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openColorDialog();
            }
        });
        //恢复默认字体颜色
        lockscreen_setting_color_reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores opaque white as an int color, the same value the dialog's negative button
                // writes.
                SPUtil.setLockscreenFontColor(self, Color.parseColor("#FFFFFF"));
                Toast.makeText(self, R.string.lockscreen_setting_textcolor_default_succuss, Toast.LENGTH_SHORT).show();
            }
        });

        //下载锁屏程序
        lockscreen_setting_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the lock-screen package name to T.installApp.
                T.installApp(self, "cn.com.jalrenia.lockscreen");
            }
        });

        // Reads the ad setting through T.getSP with "true" as the default; only the exact string
        // "false" hides the download row, so an unset value keeps it visible.
        boolean showAd = !T.getSP(self, "AD", "ad", "true").equals("false");
        if (showAd) {
            lockscreen_setting_download_rl.setVisibility(View.VISIBLE);
        } else {
            lockscreen_setting_download_rl.setVisibility(View.GONE);
        }



    }




    private void startDevelopmentActivity() {
        Intent intent;
        // Tries three routes to the developer options screen in turn and stops at the first
        // startActivity that doesn't throw; if all three throw, nothing happens and no message is
        // shown.
        intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        try {
            self.startActivity(intent);
            return;
        } catch (Exception e) { // 抛出异常就直接打开设置页面
            try {
                // The second route names the Settings app's DevelopmentSettings component
                // explicitly instead of relying on an action.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
                intent = new Intent();
                intent.setComponent(cn);
                intent.setAction("android.intent.action.View");
                self.startActivity(intent);
            } catch (Exception ex) { // 如果再次异常，说明还有没有方法跳转到设置中心
                try {
                    // The last route uses the Settings app's own action string.
                    intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    self.startActivity(intent);
                } catch (Exception exe) {
                }
            }
        }
    }

    public void startWallpaperPicker() {
    }

    /**
     * Calls WallpaperManager's isSetWallpaperAllowed through reflection. Any exception, such as a
     * null manager, the method not being found on the runtime class, or a failed invoke, returns
     * true. Callers therefore treat wallpaper changes as permitted by default.
     */
    public static boolean isWallpaperAllowed(Context context) {
        try {
            WallpaperManager wm = context.getSystemService(WallpaperManager.class);
            Method method = wm.getClass().getDeclaredMethod("isSetWallpaperAllowed");
            return (Boolean) method.invoke(wm);
        } catch (Exception e) {
            return true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both the matching request code and a non-null data Intent; the result code plays
        // no part. The stored name is then neither "1" nor "2", so the next onCreate shows the
        // first check mark.
        if (requestCode == SET_WALLPAPER_REQUEST_CODE && data != null) {
            SPUtil.setLockscreenWallpaperName(self, "xxx");
            Toast.makeText(self, R.string.lockscreen_setting_wallpaper_succuss, Toast.LENGTH_LONG).show();
        }
    }

    public void openColorDialog() {
        // The positive button stores the picked color and the negative button stores white; both
        // show the same success toast.
        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(self)
                .setTitle(R.string.text_color_dialog_title)
                .setPositiveButton(R.string.text_color_dialog_set, new ColorEnvelopeListener() {
                    @Override
                    public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                        SPUtil.setLockscreenFontColor(self, envelope.getColor());
                        Toast.makeText(self, R.string.lockscreen_setting_textcolor_succuss, Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.text_color_dialog_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SPUtil.setLockscreenFontColor(self, Color.parseColor("#FFFFFF"));
                        Toast.makeText(self, R.string.lockscreen_setting_textcolor_succuss, Toast.LENGTH_LONG).show();
                    }
                }
                );
        // The picker is seeded with the stored color before show(), so it opens on the current
        // setting.
        int color  = SPUtil.getLockscreenFontColor(self);
        builder.getColorPickerView().setInitialColor(color);
        builder.getColorPickerView().setFlagView(new BubbleFlag(self));
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // A back press ends the activity on its down event and consumes it; other keys, and back
        // events with other actions, go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    finish();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
