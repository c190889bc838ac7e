/*
 * Presents a setup screen of toggles for granting phone-state and, from Android 12,
 * Bluetooth-connect runtime permissions, and for sending the user to system settings for
 * accessibility and notification-listener access. onResume reads the real grant state each time
 * and sets every toggle to match, so a toggle reflects the system rather than the user's tap.
 * Permission callbacks and dialog cancels route back into that same refresh. Toggle listeners act
 * only on a real press, so the setChecked calls made during refresh never reopen a request. On the
 * first visit a highlight guide and an activation dialog are shown once, gated by a stored flag.
 */
package com.talvelor.activites;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.carbs.android.library.MDDialog;
import cn.com.jalrenia.issland.Help;
import cn.com.jalrenia.issland.Main;
import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.activation.Activation;
import cn.com.jalrenia.issland.util.AD;
import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;

import com.talvelor.services.MAccessibilityService;
import com.talvelor.services.NotificationService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lib.cbz.com.innerguideviewlib.InnerGuideView;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Requesting all the permissions at once.
 */
public class PermissionsActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    public Button next_btn;
    public Button permission_auto_start_btn;
    ToggleButton toggle_phonestate;
    ToggleButton toggle_enable;
    ToggleButton toggle_notification;
    ToggleButton toggle_bluetooth_access;
    /**
     * Runtime permission set used both by the Bluetooth toggle's request and by the check in
     * onResume; BLUETOOTH_CONNECT was added in API 31, matching the SDK check that shows the
     * Bluetooth row.
     */
    public static String[] BLUETOOTH_PERMISSION = new String[]{
            Manifest.permission.BLUETOOTH_CONNECT
    };

    TextView tv_why_auto_quit;
    TextView tv_why_disable_notif;
    TextView permission_help;
    TextView permission_help_tutorial_start;
    /**
     * The activity itself, kept so the anonymous listeners can pass it as a Context or cast it to
     * Activity for EasyPermissions.
     */
    Context mContxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission);

        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws its own system bar
        // backgrounds, so this flag must be added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        mContxt = this;

        next_btn = (Button) findViewById(R.id.next_btn);
        permission_auto_start_btn = (Button) findViewById(R.id.permission_auto_start_btn);

        toggle_phonestate = (ToggleButton) findViewById(R.id.toggle_phonestate);
        toggle_enable = (ToggleButton) findViewById(R.id.toggle_enable);
        toggle_notification = (ToggleButton) findViewById(R.id.toggle_notification_access);
        toggle_bluetooth_access = (ToggleButton) findViewById(R.id.toggle_bluetooth_access);

        tv_why_auto_quit = (TextView) findViewById(R.id.tv_why_auto_quit);
        tv_why_disable_notif = (TextView) findViewById(R.id.tv_why_disable_notif);
        permission_help = (TextView) findViewById(R.id.permission_help);
        permission_help_tutorial_start = (TextView) findViewById(R.id.permission_help_tutorial_start);

        toggle_phonestate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed filters out programmatic changes such as the setChecked calls in
                // onResume, so only a user's tap starts a request; unchecking does nothing because
                // a runtime grant cannot be revoked from the app.
                if (isChecked && buttonView.isPressed()) {
                    // Request code 15; the outcome arrives in onRequestPermissionsResult, which
                    // hands it to EasyPermissions and from there to onPermissionsGranted or
                    // onPermissionsDenied.
                    EasyPermissions.requestPermissions((Activity) mContxt, PermissionsActivity.this.getString(R.string.permissions_phone_error), 15, Manifest.permission.READ_PHONE_STATE);
                }
            }
        });

        toggle_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Accessibility access cannot be granted in-app, so a tap opens an explanatory
                // dialog instead of a permission request; the toggle stays checked from the tap
                // until something re-reads the real state.
                if (isChecked && buttonView.isPressed()) {
                    final String[] msgs = new String[1];
                    msgs[0] = getString(R.string.permissions_dialog_accessibility_msg);
                    MDDialog mdDialog = new MDDialog.Builder(mContxt)
                            .setContentView(R.layout.dialog_yingsi)
                            .setIcon(R.drawable.allert)
                            .setMessages(msgs)
                            .setContentTextSizeDp(16)
                            .setTitle(getString(R.string.permissions_dialog_accessibility_title))
                            .setPositiveButton(getString(R.string.allow), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            })
                            .setPositiveButtonMultiListener(new MDDialog.OnMultiClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View clickedView, View contentView) {
                                    // Dismiss before leaving for settings; when the user returns,
                                    // onResume re-reads the accessibility state and corrects the
                                    // toggle either way.
                                    dialog.dismiss();
                                    try {
                                        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                    } catch (Exception e) {
                                        // Some devices have no activity for the accessibility
                                        // settings action; the exception is caught and a toast is
                                        // shown, and the toggle keeps its tapped state until the
                                        // next resume.
                                        Toast.makeText(mContxt, R.string.permissions_accessibility_error, Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButtonMultiListener(new MDDialog.OnMultiClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View clickedView, View contentView) {
                                    dialog.dismiss();
                                    // Cancelling undoes the optimistic check left by the tap by
                                    // resetting the toggle to the actual state. Because the dialog
                                    // is not cancelable, one of these two buttons always closes
                                    // it, so the toggle is always resynced, here or in onResume.
                                    boolean isActAbilityEnabled = SPUtil.checkAccessibilityEnabled(mContxt);
                                    toggle_enable.setChecked(isActAbilityEnabled);
                                }
                            })
                            .setWidthMaxDp(600)
                            .setShowTitle(true)
                            .setShowButtons(true)
                            .setCancelable(false)
                            .create();
                    mdDialog.show();
                }
            }
        });

        toggle_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same flow as the accessibility toggle, but aimed at notification-listener access
                // and its settings page.
                if (isChecked && buttonView.isPressed()) {
                    final String[] msgs = new String[1];
                    msgs[0] = getString(R.string.permissions_dialog_notif_msg);
                    MDDialog mdDialog = new MDDialog.Builder(mContxt)
                            .setContentView(R.layout.dialog_yingsi)
                            .setIcon(R.drawable.allert)
                            .setMessages(msgs)
                            .setContentTextSizeDp(16)
                            .setTitle(getString(R.string.permissions_dialog_notif_title))
                            .setPositiveButton(getString(R.string.allow), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            })
                            .setPositiveButtonMultiListener(new MDDialog.OnMultiClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View clickedView, View contentView) {
                                    dialog.dismiss();
                                    try {
                                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                                    } catch (Exception e) {
                                        Toast.makeText(mContxt, R.string.permissions_notif_error, Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButtonMultiListener(new MDDialog.OnMultiClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View clickedView, View contentView) {
                                    // Resets the toggle to the real notification-listener state,
                                    // undoing the checked state left by the tap.
                                    dialog.dismiss();
                                    boolean isNotifAccessEnabled = SPUtil.checkNotificationEnabled(mContxt);
                                    toggle_notification.setChecked(isNotifAccessEnabled);
                                }
                            })
                            .setWidthMaxDp(600)
                            .setShowTitle(true)
                            .setShowButtons(true)
                            .setCancelable(false)
                            .create();
                    mdDialog.show();
                }
            }
        });

        permission_auto_start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The auto-start button only opens the Activation screen; it has no toggle and no
                // state to refresh.
                mContxt.startActivity(new Intent(mContxt, Activation.class));
            }
        });

        // The Bluetooth row is made visible and given a listener only on Android 12 and later; on
        // older releases neither is done here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            findViewById(R.id.enable__bluetooth_access_rl).setVisibility(View.VISIBLE);
            toggle_bluetooth_access.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed() && isChecked) {
                        // Request code 16; results take the same EasyPermissions callback path as
                        // the phone-state request.
                        EasyPermissions.requestPermissions((Activity) mContxt, PermissionsActivity.this.getString(R.string.permissions_bluetooth_error), 16, BLUETOOTH_PERMISSION);
                    }
                }
            });
        }

        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on to Main with a slide animation and finishes this screen so Back does
                // not return to it.
                startActivity(new Intent(mContxt, Main.class));
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                finish();
            }
        });

        tv_why_auto_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the four help links opens the same Help screen and differs only in the
                // Constant URL passed under the "help_url" extra.
                Intent intent = new Intent();
                intent.setClass(mContxt, Help.class);
                intent.putExtra("help_url", Constant.HELP_URL_ACTIVATION);
                mContxt.startActivity(intent);
            }
        });

        tv_why_disable_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContxt, Help.class);
                intent.putExtra("help_url", Constant.HELP_URL_NOTIF);
                mContxt.startActivity(intent);
            }
        });

        permission_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContxt, Help.class);
                intent.putExtra("help_url", Constant.HELP_URL_QA);
                mContxt.startActivity(intent);
            }
        });

        permission_help_tutorial_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContxt, Help.class);
                intent.putExtra("help_url", Constant.HELP_URL_START);
                mContxt.startActivity(intent);
            }
        });

        AD.loadRewardVideo(mContxt);  // 激励型视频广告
        AD.loadFullVideoAd(mContxt);  // 全屏广告

        // Called last in onCreate because the guide anchors on views that must already be found
        // and wired.
        initHighLightGuide();
    }

    @Override
    protected void onResume() {
        // Called again from both permission callbacks, so this refresh is the single place that
        // syncs toggles with the system; setChecked here does not trip the listeners because
        // isPressed is false.
        boolean isPhoneState = EasyPermissions.hasPermissions(mContxt, Manifest.permission.READ_PHONE_STATE);
        toggle_phonestate.setChecked(isPhoneState);
        boolean isActAbilityEnabled = SPUtil.checkAccessibilityEnabled(mContxt);
        toggle_enable.setChecked(isActAbilityEnabled);
        // Runs on each resume while accessibility is enabled, so every return to this screen
        // cycles the accessibility service component off and on.
        if (isActAbilityEnabled) toggleAccessibilityService(mContxt); // 暂停、启动 辅助服务无障碍服务
        boolean isNotifAccessEnabled = SPUtil.checkNotificationEnabled(mContxt);
        toggle_notification.setChecked(isNotifAccessEnabled);
        if (isNotifAccessEnabled) toggleNotificationListenerService(mContxt); // 暂停、启动 通知栏服务
        // Checked on every SDK level, even though the Bluetooth row is only shown from Android 12.
        boolean isBluetoothEnabled = EasyPermissions.hasPermissions(mContxt, BLUETOOTH_PERMISSION);
        toggle_bluetooth_access.setChecked(isBluetoothEnabled);
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions needs the raw result to decide which of its callbacks on this activity
        // to invoke.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant only needs the toggles re-read, so the refresh in onResume is reused.
        onResume();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Refreshing first unchecks the toggle the user just tapped, since the permission is still
        // missing.
        onResume();
        // If the user chose not to be asked again, the system dialog will no longer appear, so the
        // app-settings dialog is offered as the only path left; otherwise a toast explains the
        // refusal.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            Toast.makeText(mContxt, R.string.permissions_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    /**
     * 辅助服务 启动 暂停
     */
    public static void stopService(Context context, int msg) {
        try {
            // Passes the int msg to MAccessibilityService under the extra key via startService;
            // any Throwable is swallowed, so a refused start gives the caller no sign of failure.
            context.startService(
                    new Intent(context, MAccessibilityService.class).
                            putExtra("com.control.center.intent.MESSAGE", msg));
        } catch (Throwable e) {
        }
        return;
    }

    /**
     * 辅助服务无障碍服务 启动 关闭
     */
    public static void toggleAccessibilityService(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // Disabling and then re-enabling the component makes the system see the service
            // removed and re-added, while DONT_KILL_APP keeps the app process running. The enable
            // call must come second so the component ends enabled; any failure is only printed.
            pm.setComponentEnabledSetting(
                    new ComponentName(ctx, MAccessibilityService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(
                    new ComponentName(ctx, MAccessibilityService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * 通知栏服务 启动 关闭
     */
    public static void toggleNotificationListenerService(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // Same disable-then-enable cycle as the accessibility toggle, applied to the
            // notification listener component so it ends enabled.
            pm.setComponentEnabledSetting(
                    new ComponentName(ctx, NotificationService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(
                    new ComponentName(ctx, NotificationService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }


    public static void showActivationDialog(Context context) {//激活对话框
        final Dialog dialog = new Dialog(context, R.style.Dialog90);
        // Not cancelable, so Back or an outside tap cannot close it; only bt_cancel dismisses it.
        dialog.setCancelable(false);
        // The content string carries a $$$$$$$ token that is replaced with the app name after the
        // layout is set, so the same text resource works under any app name.
        dialog.setContentView(R.layout.dialog_activation);
        ((TextView) dialog.findViewById(R.id.dialog_activation_content)).setText(
                context.getString(R.string.dialog_activation_content)
                        .replace("$$$$$$$", context.getString(R.string.app_name)));
        dialog.findViewById(R.id.bt_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    public void initHighLightGuide() {
        // The guide runs only when T.getSP returns "true" for these keys, with "true" passed as
        // the last argument.
        String isFirst = T.getSP(mContxt, "IS_FIRST_TIME_PERMISSION", "is_first_time_permission", "true");
        if (isFirst.equals("true")) {
            // LinkedHashMap keeps insertion order, so the views reach the guide in this order:
            // accessibility toggle, notification toggle, activation button, help link.
            Map<View, String> map = new LinkedHashMap<>();
            map.put(toggle_enable, getString(R.string.start) + getString(R.string.app_name));
            map.put(toggle_notification, getString(R.string.highlight_guide_notif));
            map.put(permission_auto_start_btn, getString(R.string.highlight_guide_activation));
            map.put(permission_help, getString(R.string.highlight_guide_help));
            // Color.argb(180, 0, 0, 0) is black at 180/255 alpha, roughly 71 percent opacity,
            // dimming everything but the highlighted views.
            InnerGuideView.Builder builder = new InnerGuideView.Builder()
                    .setColor(Color.argb(180, 0, 0, 0))
                    .setContext(mContxt)
                    .setViewsMap(map)
                    .setBorderType(2)
                    .setRoundRadius(10)
                    .setTipTextColor(Color.WHITE);
            builder.setDash(true);

            builder.build().show();

            // The activation dialog is opened right away on the same first visit.
            showActivationDialog(mContxt);

            // Writing "false" under the same keys after both are shown means later visits skip the
            // guide and the dialog.
            T.putSP(mContxt, "IS_FIRST_TIME_PERMISSION", "is_first_time_permission", "false");
        }
    }
}
