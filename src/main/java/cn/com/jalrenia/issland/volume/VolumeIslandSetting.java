/*
 * Lets the user choose which screen side the two volume images sit on and how far from the top
 * each one sits, previewing both sides live and saving a VolumeIslandPosition as JSON through
 * SPUtil after each change. The static part, genVolumeIsland, keeps one full-screen overlay in
 * static fields, re-reads the saved position on every call and slides the plus or minus image out
 * on a down action and back on an up action. onCreate must find the views before loading the
 * settings and must attach the listeners last. onResume enables the feature; onStop may disable it
 * for non-VIP users with ads.
 */
package cn.com.jalrenia.issland.volume;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.com.jalrenia.issland.Main;
import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Tuotuoapp;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.StatusBarUtils;
import cn.com.jalrenia.issland.util.T;

import com.google.gson.Gson;

public class VolumeIslandSetting extends FragmentActivity {

    /**
     * Set in onCreate to the newest instance and used as the Context for preferences, broadcasts
     * and toasts; being static, it keeps pointing at that instance until the next onCreate
     * replaces it.
     */
    public static VolumeIslandSetting self;
    static Tuotuoapp app;

    /**
     * Loaded in initVolumeIslandSetting and null before that; the listeners change it and save()
     * writes the whole object, so every stored field is the latest value in memory.
     */
    VolumeIslandPosition islandPosition = null;

    /**
     * Both sides' images always get the same top margins, so switching sides keeps the chosen
     * positions.
     */
    ImageView volume_island_setting_left_1;
    ImageView volume_island_setting_left_2;
    ImageView volume_island_setting_right_1;
    ImageView volume_island_setting_right_2;

    /**
     * Set to the left or right pair from islandPosition's side and reassigned on every radio change;
     * all slide animations here act on these two.
     */
    ImageView cur_volume_pluse_iv; // 左 或 右
    ImageView cur_volume_minus_iv; // 左 或 右

    RadioGroup volume_island_setting_rg;
    RadioButton volume_island_setting_rb_left;
    RadioButton volume_island_setting_rb_right;

    SeekBar volume_island_setting_pluse_sb;
    SeekBar volume_island_setting_minus_sb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.fullScreen(this);
        setContentView(R.layout.volume_island_setting);
        // self must be set before initVolumeIslandSetting, which passes it to SPUtil.
        self = this;
        app = (Tuotuoapp) getApplication();

        initView();
        initVolumeIslandSetting();
        // The listeners are attached last, so the setChecked and setProgress calls in
        // initVolumeIslandSetting trigger none of them: loading neither saves nor animates.
        initClickListener();

        // getWidth() is 0 until the images are laid out, so the hint slide waits 500 ms; if layout
        // has not happened by then, the slide covers 0 pixels. The no-argument Handler posts to
        // this thread's looper, which is the main one here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initPressAniReverse();
            }
        }, 500);
    }

    public void initView(){
        volume_island_setting_rg = (RadioGroup) findViewById(R.id.volume_island_setting_rg);
        volume_island_setting_rb_left = (RadioButton) findViewById(R.id.volume_island_setting_rb_left);
        volume_island_setting_rb_right = (RadioButton) findViewById(R.id.volume_island_setting_rb_right);

        volume_island_setting_pluse_sb = (SeekBar) findViewById(R.id.volume_island_setting_pluse_sb);
        volume_island_setting_minus_sb = (SeekBar) findViewById(R.id.volume_island_setting_minus_sb);

        volume_island_setting_left_1 = (ImageView) findViewById(R.id.volume_island_setting_left_1);
        volume_island_setting_left_2 = (ImageView) findViewById(R.id.volume_island_setting_left_2);
        volume_island_setting_right_1 = (ImageView) findViewById(R.id.volume_island_setting_right_1);
        volume_island_setting_right_2 = (ImageView) findViewById(R.id.volume_island_setting_right_2);

    }

    /**
     * Reads the saved JSON and falls back to defaults when Gson yields null, then uses it to place
     * the preview images and to set the radio buttons, the current pair and the seek bars.
     */
    public void initVolumeIslandSetting(){
        String volumeIslandPositionGson = SPUtil.getVolumeIslandPositionGson(self);
        islandPosition = new Gson().fromJson(volumeIslandPositionGson, VolumeIslandPosition.class);
        if (islandPosition == null)islandPosition = new VolumeIslandPosition();

        // The plus Y goes to both _1 images and the minus Y to both _2 images.
        setLayoutParamsY(volume_island_setting_left_1, islandPosition.getVolumePluseY());
        setLayoutParamsY(volume_island_setting_left_2, islandPosition.getVolumeMinusY());
        setLayoutParamsY(volume_island_setting_right_1, islandPosition.getVolumePluseY());
        setLayoutParamsY(volume_island_setting_right_2, islandPosition.getVolumeMinusY());

        // position
        if (islandPosition.getVolumePosition() == 0){
            volume_island_setting_rb_left.setChecked(true);
            volume_island_setting_rb_right.setChecked(false);
            // 设置第一个
            cur_volume_pluse_iv = volume_island_setting_left_1;
            cur_volume_minus_iv = volume_island_setting_left_2;
        }else {
            volume_island_setting_rb_left.setChecked(false);
            volume_island_setting_rb_right.setChecked(true);
            // 设置第一个
            cur_volume_pluse_iv = volume_island_setting_right_1;
            cur_volume_minus_iv = volume_island_setting_right_2;
        }

        // One range for both bars: screen height minus the plus image's height, e.g. 2400 - 120 =
        // 2280. A stored Y above it is clamped by setProgress. The height comes from the layout
        // params: the view is not laid out yet, so getHeight() would still be 0.
        int max = T.getScreenHeight(self) - cur_volume_pluse_iv.getLayoutParams().height;
        volume_island_setting_pluse_sb.setMax(max);
        volume_island_setting_pluse_sb.setProgress(islandPosition.getVolumePluseY());

        volume_island_setting_minus_sb.setMax(max);
        volume_island_setting_minus_sb.setProgress(islandPosition.getVolumeMinusY());
    }

    // 播放一次左右方向的动画
    public void initPressAniReverse(){
        // Left-side images slide right by their width and return, right-side ones slide left; e.g.
        // a width of 120 on the left gives translationX 0, 120, 0 over 800 ms.
        if (islandPosition.getVolumePosition() == 0){
            pressAniReverse(cur_volume_pluse_iv, cur_volume_pluse_iv.getWidth());
            pressAniReverse(cur_volume_minus_iv, cur_volume_minus_iv.getWidth());
        }else{
            pressAniReverse(cur_volume_pluse_iv, -cur_volume_pluse_iv.getWidth());
            pressAniReverse(cur_volume_minus_iv, -cur_volume_minus_iv.getWidth());
        }
    }

    public void initClickListener(){
        // Points the current pair at the chosen side, plays the hint slide there and saves the
        // side at once; any checked id other than the left button is handled as right.
        volume_island_setting_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.volume_island_setting_rb_left){
                    cur_volume_pluse_iv = volume_island_setting_left_1;
                    cur_volume_minus_iv = volume_island_setting_left_2;
                    pressAniReverse(cur_volume_pluse_iv, cur_volume_pluse_iv.getWidth());
                    pressAniReverse(cur_volume_minus_iv, cur_volume_minus_iv.getWidth());

                    islandPosition.setVolumePosition(0);
                    save();
                }else {
                    cur_volume_pluse_iv = volume_island_setting_right_1;
                    cur_volume_minus_iv = volume_island_setting_right_2;
                    pressAniReverse(cur_volume_pluse_iv, -cur_volume_pluse_iv.getWidth());
                    pressAniReverse(cur_volume_minus_iv, -cur_volume_minus_iv.getWidth());

                    islandPosition.setVolumePosition(1);
                    save();
                }
            }
        });

        volume_island_setting_pluse_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move the images, live on both sides; the value is stored on
                // release in onStopTrackingTouch, so a drag writes preferences once.
                if (fromUser){
                    setLayoutParamsY(volume_island_setting_left_1, progress);
                    setLayoutParamsY(volume_island_setting_right_1, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, the current plus image slides out by its width, positive on the
                // left and negative on the right, and slides back on release; getWidth() is valid
                // here because the screen is laid out by the time a touch arrives.
                if (islandPosition.getVolumePosition() == 0){
                    pressAniToW(cur_volume_pluse_iv, cur_volume_pluse_iv.getWidth());
                }else{
                    pressAniToW(cur_volume_pluse_iv, -cur_volume_pluse_iv.getWidth());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (islandPosition.getVolumePosition() == 0){
                    pressAniTo0(cur_volume_pluse_iv, cur_volume_pluse_iv.getWidth());
                }else{
                    pressAniTo0(cur_volume_pluse_iv, -cur_volume_pluse_iv.getWidth());
                }
                // Stores the final progress as the plus image's top margin.
                islandPosition.setVolumePluseY(seekBar.getProgress());
                save();
            }
        });

        // Same flow as the plus bar, acting on the _2 images and the minus Y.
        volume_island_setting_minus_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setLayoutParamsY(volume_island_setting_left_2, progress);
                    setLayoutParamsY(volume_island_setting_right_2, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (islandPosition.getVolumePosition() == 0){
                    pressAniToW(cur_volume_minus_iv, cur_volume_minus_iv.getWidth());
                }else{
                    pressAniToW(cur_volume_minus_iv, -cur_volume_minus_iv.getWidth());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (islandPosition.getVolumePosition() == 0){
                    pressAniTo0(cur_volume_minus_iv, cur_volume_minus_iv.getWidth());
                }else{
                    pressAniTo0(cur_volume_minus_iv, -cur_volume_minus_iv.getWidth());
                }
                islandPosition.setVolumeMinusY(seekBar.getProgress());
                save();
            }
        });
    }

    /**
     * Sets y pixels as the top margin; the cast needs each image's parent to be a RelativeLayout,
     * or a ClassCastException is thrown. setLayoutParams triggers a new layout, so the move shows.
     */
    public static void setLayoutParamsY(ImageView iv, int y){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        lp.topMargin = y;
        iv.setLayoutParams(lp);
    }

    /**
     * Keyframes 0, disW, 0 over 800 ms with one decelerating curve across the whole run, so the
     * image ends where it started. Each call starts a new animator without stopping an earlier one
     * on the same view.
     */
    public static void pressAniReverse(final ImageView iv, final int disW) {
        ObjectAnimator slide = ObjectAnimator.ofFloat(iv, "translationX", 0f, disW, 0f);
        slide.setRepeatCount(0);
        slide.setDuration(800);
        slide.setInterpolator(new DecelerateInterpolator());
        slide.start();
    }

    /**
     * Slides from 0 to disW in 500 ms and leaves the image there until pressAniTo0 runs.
     */
    public static void pressAniToW(final ImageView iv, final int disW) {
        ObjectAnimator slide = ObjectAnimator.ofFloat(iv, "translationX", 0f, disW);
        slide.setRepeatCount(0);
        slide.setDuration(500);
        slide.setInterpolator(new DecelerateInterpolator());
        slide.start();
    }

    /**
     * Starts at disW, not at the current offset, so an image that is still sliding out jumps to
     * the full distance before returning to 0.
     */
    public static void pressAniTo0(final ImageView iv, final int disW) {
        ObjectAnimator slide = ObjectAnimator.ofFloat(iv, "translationX", disW, 0f);
        slide.setRepeatCount(0);
        slide.setDuration(500);
        slide.setInterpolator(new DecelerateInterpolator());
        slide.start();
    }

    /**
     * Writes the whole object, so the side and both margins are saved together whichever one
     * changed.
     */
    public void save(){
        String gson = new Gson().toJson(islandPosition);
        SPUtil.setVolumeIslandPositionGson(self, gson);
    }

    /**
     * Static overlay state shared by all genVolumeIsland calls; floating_window_fullscreen is null
     * until an overlay is built and again after it is removed.
     */
    public static View floating_window_fullscreen;
    public static WindowManager windowManager;
    public static WindowManager.LayoutParams lp_wm;

    public static ImageView volume_island_left_1;
    public static ImageView volume_island_left_2;
    public static ImageView volume_island_right_1;
    public static ImageView volume_island_right_2;

    /**
     * Does its work only when both the volume island flag and the control flag are on, and
     * otherwise tears the overlay down. action is compared with equals, so it must not be null; an
     * action that matches none of the four constants only reapplies the stored margins.
     */
    public static void genVolumeIsland(Context context, String action){
        boolean volumeIsland = SPUtil.getVolumeIsland(context);
        boolean control_enabled = SPUtil.getControlEnabled(context);
        if (volumeIsland && control_enabled){
            // The layout is inflated and its images looked up once; later calls reuse them.
            if (floating_window_fullscreen == null){
                floating_window_fullscreen = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.floating_window_fullscreen, null);
                volume_island_left_1 = (ImageView) floating_window_fullscreen.findViewById(R.id.volume_island_left_1);
                volume_island_left_2 = (ImageView) floating_window_fullscreen.findViewById(R.id.volume_island_left_2);
                volume_island_right_1 = (ImageView) floating_window_fullscreen.findViewById(R.id.volume_island_right_1);
                volume_island_right_2 = (ImageView) floating_window_fullscreen.findViewById(R.id.volume_island_right_2);
            }
            // windowManager and lp_wm are replaced, and the view is added, only when this check
            // returns false.
            if(!T.isViewInFloatingWindow(floating_window_fullscreen)){
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                lp_wm = new WindowManager.LayoutParams();

                lp_wm.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp_wm.height = WindowManager.LayoutParams.MATCH_PARENT;
                // This window type is granted only to an accessibility service, so the context
                // passed in must belong to one.
                lp_wm.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                // Not focusable and not touchable, so keys and touches go to whatever lies
                // beneath; it is laid out in and beyond the screen, so top margins count from the
                // physical top edge.
                lp_wm.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                lp_wm.format = PixelFormat.TRANSLUCENT;
                // Lets the overlay draw into a display cutout: ALWAYS from API 30, SHORT_EDGES
                // below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    lp_wm.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                }else {
                    lp_wm.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }

                windowManager.addView(floating_window_fullscreen, lp_wm);
            }

            // Re-read on every call, so margins and a side saved by the settings screen take
            // effect on the next key event.
            String volumeIslandPositionGson = SPUtil.getVolumeIslandPositionGson(context);
            VolumeIslandPosition islandPosition = new Gson().fromJson(volumeIslandPositionGson, VolumeIslandPosition.class);
            if (islandPosition == null)islandPosition = new VolumeIslandPosition();

            setLayoutParamsY(volume_island_left_1, islandPosition.getVolumePluseY());
            setLayoutParamsY(volume_island_left_2, islandPosition.getVolumeMinusY());
            setLayoutParamsY(volume_island_right_1, islandPosition.getVolumePluseY());
            setLayoutParamsY(volume_island_right_2, islandPosition.getVolumeMinusY());

            ImageView iv_pluse;
            ImageView iv_minus;
            if (islandPosition.getVolumePosition() == 0){
                iv_pluse = volume_island_left_1;
                iv_minus = volume_island_left_2;
            }else{
                iv_pluse = volume_island_right_1;
                iv_minus = volume_island_right_2;
            }
            // Down presses slide the image out, up presses slide it back; the sign follows the
            // side as in the settings screen. The width comes from the layout params, as the
            // first press can come before the new overlay is laid out.
            if (action.equals(SPUtil.VOLUME_PLUSE_DOWN)){
                if (islandPosition.getVolumePosition() == 0){
                    pressAniToW(iv_pluse, iv_pluse.getLayoutParams().width);
                }else{
                    pressAniToW(iv_pluse, -iv_pluse.getLayoutParams().width);
                }
            }else if (action.equals(SPUtil.VOLUME_PLUSE_UP)){
                if (islandPosition.getVolumePosition() == 0){
                    pressAniTo0(iv_pluse, iv_pluse.getLayoutParams().width);
                }else{
                    pressAniTo0(iv_pluse, -iv_pluse.getLayoutParams().width);
                }
            }else if (action.equals(SPUtil.VOLUME_MINUS_DOWN)){
                if (islandPosition.getVolumePosition() == 0){
                    pressAniToW(iv_minus, iv_minus.getLayoutParams().width);
                }else{
                    pressAniToW(iv_minus, -iv_minus.getLayoutParams().width);
                }
            }else if (action.equals(SPUtil.VOLUME_MINUS_UP)){
                if (islandPosition.getVolumePosition() == 0){
                    pressAniTo0(iv_minus, iv_minus.getLayoutParams().width);
                }else{
                    pressAniTo0(iv_minus, -iv_minus.getLayoutParams().width);
                }
            }
        }else {
            // Removes the overlay and clears the statics, so the next enabled call inflates and
            // adds a new one; when nothing was built, this branch does nothing.
            if (floating_window_fullscreen != null){
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(floating_window_fullscreen);
                floating_window_fullscreen = null;

                volume_island_left_1 = null;
                volume_island_left_2 = null;
                volume_island_right_1 = null;
                volume_island_right_2 = null;
            }
        }
    }

    @Override
    protected void onResume() {
        // Every resume turns the feature on and sends a broadcast with status add, on an action
        // built from the package name.
        super.onResume();
        SPUtil.setVolumeIsland(self, true);
        Intent intent = new Intent("from_volume_island_service"+self.getPackageName());
        intent.putExtra("status", "add");
        self.sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Runs whenever this screen stops, including when another activity covers it. With no
        // stored values the defaults "true" and "false" apply, so the feature is switched off, a
        // del broadcast is sent, a toast is shown and AccountCenter is opened; the feature stays
        // on only when ad is not "true" or is_vip is not "false".
        super.onStop();
        String ad = T.getSP(self, "AD", "ad", "true");
        String is_vip = T.getSP(self, "IS_VIP", "is_vip", "false");
        if (ad.equals("true") && is_vip.equals("false")){
            SPUtil.setVolumeIsland(self, false);
            Intent intent = new Intent("from_volume_island_service"+self.getPackageName());
            intent.putExtra("status", "del");
            self.sendBroadcast(intent);

            Toast.makeText(self, R.string.try_over_toast_volume_island, Toast.LENGTH_LONG).show();
            Intent tuotuo = new Intent(self, AccountCenter.class);
            self.startActivity(tuotuo);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Pushes the container down by the status bar height on each focus change; the value is
        // the same each time, so repeats change nothing.
        super.onWindowFocusChanged(hasFocus);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.volume_island_setting_rl);
        RelativeLayout.LayoutParams rl_lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        rl_lp.topMargin = StatusBarUtils.getStatusBarHeight(self);
        rl.setLayoutParams(rl_lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key; volume key downs call
        // Main.checkIslandEnabled and still go on to super, so default key handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            Main.checkIslandEnabled();
        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){
            Main.checkIslandEnabled();
        }
        return super.onKeyDown(keyCode, event);
    }
}
