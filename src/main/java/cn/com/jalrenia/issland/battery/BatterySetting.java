/*
 * Lets the user switch the battery sound on or off and pick one of four sounds. The choice is
 * saved through SPUtil as an id string from "1" to "4", or as an empty string when the sound is
 * off. onCreate finds the views and calls init, which sets the toggle, the radio list's visibility
 * and the checked radio from the stored id before it attaches any listener, so restoring state
 * neither writes it back nor plays a sample. Picking a radio saves its id and plays that sound's
 * start clip, then its end clip. The sound pool exists only between onResume and onPause.
 */
package cn.com.jalrenia.issland.battery;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Tuotuoapp;
import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;

import java.util.HashMap;
import java.util.Map;

public class BatterySetting extends FragmentActivity {
    public static BatterySetting self;
    static Tuotuoapp app;

    ToggleButton battery_setting_sound_toggle;
    RadioGroup battery_setting_sound_rg;
    RadioButton battery_setting_sound_rb_1;
    RadioButton battery_setting_sound_rb_2;
    RadioButton battery_setting_sound_rb_3;
    RadioButton battery_setting_sound_rb_4;
    LinearLayout battery_setting_sound_ll;

    Button battery_setting_download;

    SoundPool soundPool = null;
    Map<String, Integer> soundPoolMap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.battery_setting);

        self = BatterySetting.this;
        app = (Tuotuoapp) BatterySetting.this.getApplication();

        Window window = BatterySetting.this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        battery_setting_sound_ll = (LinearLayout) findViewById(R.id.battery_setting_sound_ll);
        battery_setting_sound_toggle = (ToggleButton) findViewById(R.id.battery_setting_sound_toggle);
        battery_setting_sound_rg = (RadioGroup) findViewById(R.id.battery_setting_sound_rg);
        battery_setting_sound_rb_1 = (RadioButton) findViewById(R.id.battery_setting_sound_rb_1);
        battery_setting_sound_rb_2 = (RadioButton) findViewById(R.id.battery_setting_sound_rb_2);
        battery_setting_sound_rb_3 = (RadioButton) findViewById(R.id.battery_setting_sound_rb_3);
        battery_setting_sound_rb_4 = (RadioButton) findViewById(R.id.battery_setting_sound_rb_4);

        battery_setting_download = (Button) findViewById(R.id.battery_setting_download);

        init();
    }

    public void init(){
        String soundId = SPUtil.getBatterySound(self);
        // The blank branch turns the toggle off and hides the radio list. Any other id turns the
        // toggle on, and an id outside "1" to "4" leaves no radio checked.
        if (T.isBlank(soundId)) {
            battery_setting_sound_toggle.setChecked(false);
            battery_setting_sound_ll.setVisibility(View.GONE);
        } else {
            battery_setting_sound_toggle.setChecked(true);
            battery_setting_sound_ll.setVisibility(View.VISIBLE);
            if (soundId.equals("1")) {
                battery_setting_sound_rb_1.setChecked(true);
            } else if (soundId.equals("2")) {
                battery_setting_sound_rb_2.setChecked(true);
            } else if (soundId.equals("3")) {
                battery_setting_sound_rb_3.setChecked(true);
            } else if (soundId.equals("4")) {
                battery_setting_sound_rb_4.setChecked(true);
            }
        }

        battery_setting_sound_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed limits saving to changes made by touch, so a programmatic setChecked
                // does not write the setting. Turning the sound on saves the id of the checked
                // radio. If none is checked, getCheckedRadioButtonId returns -1, no branch
                // matches, and nothing is written until a radio is picked.
                if (buttonView.isPressed()) {
                    if (!isChecked) {
                        SPUtil.setBatterySound(self, "");
                        battery_setting_sound_ll.setVisibility(View.GONE);
                    } else {
                        battery_setting_sound_ll.setVisibility(View.VISIBLE);
                        int checkedId = battery_setting_sound_rg.getCheckedRadioButtonId();
                        if (checkedId == R.id.battery_setting_sound_rb_1) {
                            SPUtil.setBatterySound(self, "1");
                        } else if (checkedId == R.id.battery_setting_sound_rb_2) {
                            SPUtil.setBatterySound(self, "2");
                        } else if (checkedId == R.id.battery_setting_sound_rb_3) {
                            SPUtil.setBatterySound(self, "3");
                        } else if (checkedId == R.id.battery_setting_sound_rb_4) {
                            SPUtil.setBatterySound(self, "4");
                        }
                    }
                }
            }
        });

        battery_setting_sound_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice saves its id and plays a sample with its own gap before the end
                // clip. For example, option 3 plays battery_sound_start_3, then
                // battery_sound_end_3 4000 ms later.
                if (checkedId == R.id.battery_setting_sound_rb_1) {
                    SPUtil.setBatterySound(self, "1");
                    playSampleSound("1", 500);
                } else if (checkedId == R.id.battery_setting_sound_rb_2) {
                    SPUtil.setBatterySound(self, "2");
                    playSampleSound("2", 3000);
                } else if (checkedId == R.id.battery_setting_sound_rb_3) {
                    SPUtil.setBatterySound(self, "3");
                    playSampleSound("3", 4000);
                } else if (checkedId == R.id.battery_setting_sound_rb_4) {
                    SPUtil.setBatterySound(self, "4");
                    playSampleSound("4", 4200);
                }

            }
        });

        battery_setting_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName ="cn.com.jalrenia.batterysaver";
                T.installApp(self, packageName);
            }
        });

    }

    /**
     * Plays the start clip now and posts the end clip after time milliseconds on a Handler bound
     * to the calling thread's looper, which is the main thread here since the listeners call it.
     * The posted runnable reads the soundPool field when it runs, so after a pause and resume in
     * between it uses the pool made by the latest onResume.
     */
    public void playSampleSound(String soundId, int time) {
        Constant.playSound(self, soundPool, soundPoolMap, "battery_sound_start_" + soundId);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Constant.playSound(self, soundPool, soundPoolMap, "battery_sound_end_" + soundId);
            }
        }, time);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new pool and an empty map are made on every resume and handed to Constant.destroySound
        // on every pause. They exist only while the screen is in front, so samples can only play
        // during that time.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<String, Integer>();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Constant.destroySound(soundPool, soundPoolMap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen on its down event and is consumed; onPause then passes the pool
        // to Constant.destroySound.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            BatterySetting.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
