/*
 * Shows a splash screen, asks for privacy-policy consent once, then checks a server setting on a
 * background thread before moving to the Home screen. onCreate starts a zoom animation and calls
 * initYingSiDialog. Stored consent goes straight to getServerIsAd; otherwise the dialog's agree
 * button stores consent and calls getServerIsAd, and its decline button closes the activity.
 * getServerIsAd prepares the ad objects, writes an "ad" flag from the server reply and then posts
 * a message whose handler calls jump. The ad-loading methods also end in jump when a load or
 * render fails, when there is nothing to show, or when the ad closes.
 */
package cn.com.jalrenia.issland;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.library.MDDialog;
import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.FindYouHttpPost;
import cn.com.jalrenia.issland.util.T;
import cn.com.jalrenia.issland.util.UIUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.talvelor.Home;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";

    //开屏广告加载超时时间
    private static final int AD_TIME_OUT = 3000;
    /**
     * Static reference to this activity, set in onCreate; the worker thread, the link spans and
     * the button listeners all use it as their Context.
     */
    static Context self;
    /**
     * The application object cast to Tuotuoapp in onCreate; the cast fails if the manifest names
     * another Application class.
     */
    static Tuotuoapp app;
    /**
     * Ad slot code id passed to the AdSlot builder in loadTTSplashAd.
     */
    private String mCodeId = Constant.TT_SPLASH_SID;
    private RelativeLayout container;
    /**
     * When true, loadTTSplashAd asks for four fifths of the screen height; left false, it asks for
     * the full height.
     */
    boolean mIsHalfSize = false;
    /**
     * Created in initView; loadTTSplashAd calls it directly, so initView must run first, as
     * getServerIsAd does.
     */
    private TTAdNative mTTAdNative;


    /**
     * Starts false, so the first onResume after onCreate only arms it and does not jump.
     */
    boolean isGoToHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        self = this;
        app = (Tuotuoapp) getApplication();
        // Runs before the animation setup, so the consent dialog may appear while the background
        // is still zooming.
        initYingSiDialog(self);

        ImageView splash_bg = (ImageView)findViewById(R.id.splash_bg);
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.zoon_in);
        splash_bg.startAnimation(animation1);
    }

    /**
     * 初始化view
     */
    public void initView() {
        // May be null if the layout has no such view; showSplashAd then skips the ad and calls
        // jump.
        container = findViewById(R.id.splash_container);
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears the flag again, so a resume after a pause stays here: back from the
        // privacy pages the dialog is still up, and once it is agreed the server answer moves on.
        if (isGoToHome) {
            jump();
        }
        isGoToHome = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isGoToHome = false;
    }

    /**
     * Starts Home, fades between the two screens, then finishes this activity so Back does not
     * return to the splash.
     */
    private void jump() {
        startActivity(new Intent(this, Home.class));
        //切换完成后，关闭进场动画
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Tuotuoapp.appInit and initView run on the calling (main) thread; only the version lookup and
     * the network request run on the new thread.
     */
    public void getServerIsAd() {
        Tuotuoapp.appInit(self);
        initView();
            new Thread() {
                public void run() {
                    try {
                        PackageInfo packageInfo = self.getPackageManager().getPackageInfo(
                                self.getPackageName(), 0);
                        int versionCode = packageInfo.versionCode;
                        JSONObject serverObject = FindYouHttpPost.get(Constant.APP_SERVER_URL);
                        if (null != serverObject) {
                            String noadvalue = serverObject.optString("noadvalue");
                            // def is the build number the server marks as ad-free; T.intValue is
                            // given 0 as its second argument.
                            int def = T.intValue(noadvalue, 0);//三方配置不需要广告的版本号

                            String need = serverObject.optString("ad");
                            // If T.isBlank(need) is true, nothing is written and the previously
                            // stored "ad" value stays. For example, with ad "true", def 12 and
                            // versionCode 12, "false" is stored; with versionCode 13, "true" is
                            // stored. Any value other than "true" stores "false".
                            if (!T.isBlank(need)) {
                                if ("true".equals(need)) {
                                    if (versionCode == def) {
                                        T.putSP(self,"AD","ad","false");
                                    } else {
                                        T.putSP(self,"AD","ad","true");
                                    }
                                } else {
                                    T.putSP(self,"AD","ad","false");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failed package lookup, a failed request or a bad reply only logs here;
                        // no flag is written.
                        e.printStackTrace();
                    }
                    // Sits outside the try, so the app moves on even when the request fails or
                    // returns null.
                    handler.sendEmptyMessage(0);
                }
            }.start();
    }
    /**
     * Built with the no-argument constructor during activity construction on the main thread, so
     * handleMessage runs on the main thread, where starting Home is allowed.
     */
    android.os.Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                howToShowSplash();
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Goes straight to Home without reading the stored "ad" flag.
     */
    public void howToShowSplash() {
            jump();
    }

    /**
     * 加载开屏广告
     */
    public void loadTTSplashAd() {

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        // Width is passed in dp for the express view and in pixels for the image size; the height
        // follows the same split below.
        float expressViewWidth = UIUtil.getScreenWidthDp(this);
        int expressViewAcceptedWidth = UIUtil.getScreenWidthInPx(this);

        int screenHeight = UIUtil.getScreenHeight(this);
        float expressViewHeight = UIUtil.px2dip(this, screenHeight);
        if (mIsHalfSize) {
            // Worked example: a 2400 px screen becomes 1920 px, and its dp height shrinks by the
            // same 4/5 ratio.
            expressViewHeight = expressViewHeight * 4 / 5;
            screenHeight = (int) (screenHeight * 4 / 5f);
        }

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(expressViewAcceptedWidth, screenHeight)
                .build();
        //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            // The ad is shown only after rendering succeeds; a plain load success does nothing and
            // waits for this callback.
            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                showSplashAd(ad);

            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                //开屏广告加载成功
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                // On a load failure, or after the AD_TIME_OUT of 3000 ms passed below, the user
                // goes on to Home instead of waiting on a blank splash.
                Log.i("TAG1", "onSplashLoadFail:" + error.getMsg());

                jump();
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                // A render failure also falls back to Home.
                Log.i("TAG1", "onSplashRenderFail:" + error.getMsg());

                jump();
            }
        }, AD_TIME_OUT);
    }

    /**
     * 展示开屏广告
     */
    private void showSplashAd(CSJSplashAd ad) {
        // Both the ad and the view holding it are needed; if either is missing, the user goes to
        // Home instead.
        if (ad != null && container != null) {
            //开屏广告出现后的交互回调
            ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                @Override
                public void onSplashAdClick(CSJSplashAd ad) {
                }

                // Closing the ad, whatever closeType is, leads to Home.
                @Override
                public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                    jump();
                }

                @Override
                public void onSplashAdShow(CSJSplashAd ad) {
                }
            });

            ad.showSplashView(container);
        } else {
            Log.i("TAG1", "splashAd=null:");


            jump();
        }
    }

    /**
     * 初始化显示隐私政策协议
     */
    public  void initYingSiDialog(Context self){
        // A missing key reads as "false" and shows the dialog; once agreed ("true") it goes
        // straight to the server check.
        if(T.getSP(self,"IS_AGREE_YINGSI","is_agree_yingsi","false").equals("false")){
            //尚未同意隐私政策时弹出协议对话框
            new MDDialog.Builder(self).setContentView(R.layout.dialog_yingsi)
                    .setContentViewOperator(new MDDialog.ContentViewOperator() {
                        @Override
                        public void operate(final Dialog dialog, View contentView) {
                            // Stops Back from dismissing the dialog, so the user must pick one of
                            // the two buttons.
                            dialog.setCancelable(false);
                            TextView contentTv = contentView.findViewById(R.id.dialog_yingsi_txt);

                            //默认style
                            SpannableStringBuilder style=new SpannableStringBuilder();
                            style.append(getString(R.string.dialog_yinsi_content));

                            //设置部分文字点击事件
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    //跳转网页
                                    Intent intent=new Intent();
                                    // Opens GameSettingDetail with the user-agreement page in the
                                    // "html" extra; this pauses the splash, and the dialog is
                                    // still up on return.
                                    intent.setClass(self ,GameSettingDetail.class);
                                    intent.putExtra("html",Constant.yonghuxieyi);
                                    self.startActivity(intent);
                                }
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    // Link text is drawn blue, without underline, on a white
                                    // background.
                                    ds.setColor(Color.parseColor("#3698fd"));
                                    ds.setUnderlineText(false);
                                    ds.bgColor= Color.parseColor("#FFFFFF");
                                }
                            };
                            ClickableSpan clickableSpan2 = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    //跳转网页
                                    Intent intent=new Intent();
                                    // Same as the first span, but loads the privacy page.
                                    intent.setClass(self ,GameSettingDetail.class);
                                    intent.putExtra("html",Constant.yinsi);
                                    self.startActivity(intent);
                                }
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setColor(Color.parseColor("#3698fd"));
                                    ds.setUnderlineText(false);
                                    ds.bgColor= Color.parseColor("#FFFFFF");
                                }
                            };
                            String st=getString(R.string.dialog_yinsi_content);
                            // Both link strings must appear in the content string. If the
                            // agreement text starts at index 10 and is 6 characters long, the span
                            // covers 10 up to 16, end exclusive.
                            int start=st.indexOf(getString(R.string.yonghuxieyi));
                            int end=start+getString(R.string.yonghuxieyi).length();
                            int start2=st.indexOf(getString(R.string.yinsi));
                            int end2=start2+getString(R.string.yinsi).length();
                            style.setSpan(clickableSpan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            style.setSpan(clickableSpan2,start2,end2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            //开始响应点击事件
                            contentTv.setMovementMethod(LinkMovementMethod.getInstance());
                            contentTv.setText(style);

                        }
                    })
                    .setTitle(R.string.dialog_yinsi_title)
                    .setNegativeButton(getString(R.string.dialog_yinsi_cancel), new View.OnClickListener() {
                        // Empty on purpose; the multi-click listeners set below do the work for
                        // both buttons.
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setPositiveButton(getString(R.string.dialog_yinsi_allow), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setPositiveButtonMultiListener(new MDDialog.OnMultiClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View clickedView, View contentView) {
                            // Consent is saved before getServerIsAd runs, so the next launch skips
                            // the dialog.
                            dialog.dismiss();
                            T.putSP(self,"IS_AGREE_YINGSI","is_agree_yingsi","true");
                            getServerIsAd();
                        }
                    })
                    .setNegativeButtonMultiListener(new MDDialog.OnMultiClickListener() {
                        @Override
                        public void onClick(Dialog dialog, View clickedView, View contentView) {
                            // Declining saves nothing, so the dialog appears again on the next
                            // launch.
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setWidthMaxDp(600)
                    .setShowTitle(true)
                    .setShowButtons(true)
                    .setCancelable(false)
                    .create()
                    .show();
        }else {
            getServerIsAd();
        }
    }
}
