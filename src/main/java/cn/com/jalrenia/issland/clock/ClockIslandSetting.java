/*
 * Lets the user pick a clock-island style from a grid, save it as enabled in preferences, and tell
 * a listener through a broadcast to add it. On stop, a user whose stored flags read ad "true" and
 * VIP "false" loses the feature: it is switched off, a "del" broadcast is sent, a toast is shown
 * and AccountCenter is opened. Both broadcasts use the same action string built from the package
 * name, so sender and receiver must agree on it.
 */
package cn.com.jalrenia.issland.clock;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Tuotuoapp;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.util.SPUtil;
import cn.com.jalrenia.issland.util.T;

import java.util.ArrayList;
import java.util.List;

public class ClockIslandSetting extends FragmentActivity {
    /**
     * Set in onCreate and used as the Context inside the click listener and onStop.
     */
    public static ClockIslandSetting self;
    static Tuotuoapp app;
    ClockIslandAdapter clock_island_adapter;
    GridView clock_island_gv;
    List<String> nameList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_island_setting);
        self = this;
        app = (Tuotuoapp) getApplication();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        // The order matters: initGame needs the grid view from initView and the names from
        // initData.
        initView();
        initData();
        initGame();
    }

    public void initView() {
        clock_island_gv = (GridView) findViewById(R.id.clock_island_gv);
        clock_island_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Each name must have a drawable named clock_island_icon_<name>, because the adapter builds
     * its icon lookup from it.
     */
    public void initData() {
        nameList = new ArrayList<String>();
        nameList.add("default");
        nameList.add("ios1");
        nameList.add("ios2");
        nameList.add("dianzibiao");
        nameList.add("flip");
    }

    public void initGame() {
        clock_island_adapter = new ClockIslandAdapter(self, nameList);
        clock_island_gv.setAdapter(clock_island_adapter);

        clock_island_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.clock_island_item_rl);
                // This is the name stored by ClockIslandAdapter.getView, so it matches the tapped
                // tile.
                String clock_island_name = (String) rl.getTag();
                clock_island_adapter.setSelectedPosition(position);
                // Forces the grid to redraw so the tapped tile shows the red outline and the old
                // one goes gray.
                clock_island_adapter.notifyDataSetInvalidated();

                // The enabled flag and chosen name are saved before the broadcast, so a receiver
                // can read them.
                SPUtil.setClockIsland(self, true);
                SPUtil.setClockIslandName(self, clock_island_name);

                // The receiver tells the two broadcasts apart by the status extra, "add" here and
                // "del" in onStop.
                Intent intent = new Intent("from_clock_island_service" + self.getPackageName());
                intent.putExtra("status", "add");
                self.sendBroadcast(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 当界面失去焦点时调用
     */
    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // With the defaults "true" and "false", a user with neither preference saved is treated as
        // ad-supported and non-VIP, so the check below succeeds.
        String ad = T.getSP(self, "AD", "ad", "true");
        String is_vip = T.getSP(self, "IS_VIP", "is_vip", "false");
        if (ad.equals("true") && is_vip.equals("false")) {
            SPUtil.setClockIsland(self, false);
            Intent intent = new Intent("from_clock_island_service" + self.getPackageName());
            intent.putExtra("status", "del");
            self.sendBroadcast(intent);
            Toast.makeText(self, R.string.try_over_toast_clock_island, Toast.LENGTH_LONG).show();
            // Runs on every stop that passes the check, including when the user leaves for another
            // app.
            Intent it = new Intent(self, AccountCenter.class);
            self.startActivity(it);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event of Back finishes the activity. Other keys and actions go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
