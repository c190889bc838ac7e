/*
 * Grid screen where the user picks a pet; the choice is announced by broadcast and, for ad-mode
 * non-VIP users, withdrawn when the screen stops. onCreate builds the grid, fills the fixed name
 * list and hands it to PetAdapter. The adapter draws each name as an icon and stores the name as
 * the row tag. A tap reads that tag back, marks the row selected in the adapter and broadcasts
 * "add" with the pet name on an action made from "from_pet_service" plus the package name. onStop
 * sends the matching "del" and opens AccountCenter.
 */
package cn.com.jalrenia.issland.pet;

import android.app.Activity;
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

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Tuotuoapp;
import cn.com.jalrenia.issland.account.AccountCenter;
import cn.com.jalrenia.issland.util.T;

import java.util.ArrayList;
import java.util.List;

public class Pet extends Activity {

    /**
     * Static reference set in onCreate; the item listener and onStop use it as the Context.
     */
    public static Pet self;
    static Tuotuoapp app;

    List<String> nameList;
    PetAdapter pet_adapter;
    GridView pet_gv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pet);
        self = this;
        app = (Tuotuoapp) getApplication();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        // The order matters: initGame needs pet_gv from initView and nameList from initData.
        initView();
        initData();
        initGame();
    }

    public void initView() {
        pet_gv = (GridView) findViewById(R.id.pet_gv);
        // A transparent selector hides the default press highlight; the selected cell is marked by
        // the adapter's red outline instead.
        pet_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    public void initData() {
        // Each entry needs a drawable named "pet_icon_" plus the entry, because PetAdapter looks
        // the icon up by that name at runtime; list order is the grid order.
        nameList = new ArrayList<>();

        nameList.add("zhanglang");
        nameList.add("shit");
        nameList.add("qiuqian");
        nameList.add("kulutou");
        nameList.add("zhizhuxia");
        nameList.add("qintianwawa");
        nameList.add("qintianwawa1");
        nameList.add("shedeng");
        nameList.add("kaoshibiguo");
        nameList.add("jinbangtiming");
        nameList.add("haohaoxuexi");
        nameList.add("leg");
        nameList.add("yanhua");
        nameList.add("aixin");
        nameList.add("denglong");
        nameList.add("tudenglong");
        nameList.add("qixi");
        nameList.add("fengshan");
        nameList.add("yingwu");
        nameList.add("bianfu");
        nameList.add("shuidi");
        nameList.add("shuidi2");
        nameList.add("chaboli");
        nameList.add("fozhu2");
        nameList.add("kongtiao");
        nameList.add("yongdongqiu");
        nameList.add("huocairen");
        nameList.add("maoxianqiu");
        nameList.add("duck");
        nameList.add("cat");
        nameList.add("maozhua");
        nameList.add("nangua");

    }

    public void initGame() {

        pet_adapter = new PetAdapter(self, nameList);
        pet_gv.setAdapter(pet_adapter);

        pet_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The name comes from the tag PetAdapter.getView set on this row for this
                // position, so it matches the cell that was drawn.
                RelativeLayout pet_item_rl = (RelativeLayout) view.findViewById(R.id.pet_item_rl);
                String petName = (String) pet_item_rl.getTag();

                pet_adapter.setSelectedPosition(position);
                // Invalidating redraws every visible cell, so the previous choice falls back to
                // the gray outline and the tapped one turns red.
                pet_adapter.notifyDataSetInvalidated();

                Intent intent = new Intent("from_pet_service" + self.getPackageName());
                intent.putExtra("status", "add");
                // The name travels only with "add"; the "del" broadcast in onStop carries no name.
                intent.putExtra("petName", petName);
                self.sendBroadcast(intent);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();

        String ad = T.getSP(self, "AD", "ad", "true");
        String isVip = T.getSP(self, "IS_VIP", "is_vip", "false");
        // As in OuoSetting, this revoke runs on every stop, including after back finishes the
        // activity, and only when ad is exactly "true" and VIP exactly "false".
        if(ad.equals("true")){
            if(isVip.equals("false")) {

                Intent intent = new Intent("from_pet_service" + self.getPackageName());
                intent.putExtra("status", "del");
                self.sendBroadcast(intent);

                Toast.makeText(self, R.string.try_over_toast_pet, Toast.LENGTH_LONG).show();
                Intent intentAccountCenter = new Intent(self, AccountCenter.class);
                self.startActivity(intentAccountCenter);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
