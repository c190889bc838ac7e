/*
 * Keeps the account screen in step with stored state: each resume, and each successful sign-in or
 * payment, calls refreshAccount. refreshAccount first fills the details at once from the
 * ACCOUNT_ID and IS_VIP prefs. It then fetches the pinned object in the background and fills
 * nickname, VIP kind and expiry when it arrives. The offer rows share selectedOffer with the pay
 * button: selectOffer stores the number and re-outlines every row, and the pay handler passes that
 * number on.
 */
package cn.com.jalrenia.issland.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Tuotuoapp;
import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.T;
import cn.com.jalrenia.issland.widget.datepicker.DateFormatUtils;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;

/**
 * The account screen: sign-in state, VIP state with its expiry, and the four VIP offers. It only
 * shows the VIP state that Main derives (T pref IS_VIP and the pinned account object); signing in
 * and paying are left to AccountService, and nothing here writes IS_VIP.
 */
public class AccountCenter extends Activity {
    public static AccountCenter self;
    static Tuotuoapp app;

    RelativeLayout account_info_login_rl;
    LinearLayout account_info_detail_ll;
    TextView account_info_detail_nickname;
    TextView account_info_detail_vip;
    TextView account_info_detail_expire;
    RelativeLayout account_vip_pay_rl;

    /**
     * Row order defines the offer numbers: index i is offer i + 1, and offers is sized from this
     * array.
     */
    static final int[] OFFER_IDS = {
            R.id.account_vip_money_1_rl, R.id.account_vip_money_2_rl,
            R.id.account_vip_money_3_rl, R.id.account_vip_money_4_rl};
    RelativeLayout[] offers = new RelativeLayout[OFFER_IDS.length];
    // 1..4, the offer the pay button buys.
    int selectedOffer = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_center);
        self = this;
        app = (Tuotuoapp) getApplication();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        account_info_login_rl = (RelativeLayout) findViewById(R.id.account_info_login_rl);
        account_info_detail_ll = (LinearLayout) findViewById(R.id.account_info_detail_ll);
        account_info_detail_nickname = (TextView) findViewById(R.id.account_info_detail_nickname);
        account_info_detail_vip = (TextView) findViewById(R.id.account_info_detail_vip);
        account_info_detail_expire = (TextView) findViewById(R.id.account_info_detail_expire);
        account_vip_pay_rl = (RelativeLayout) findViewById(R.id.account_vip_pay_rl);

        account_info_login_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountService.login(self)) {
                    refreshAccount();
                } else {
                    Toast.makeText(self, R.string.unspecified_failure, Toast.LENGTH_LONG).show();
                }
            }
        });

        for (int i = 0; i < OFFER_IDS.length; i++) {
            offers[i] = (RelativeLayout) findViewById(OFFER_IDS[i]);
            // The number is captured per row; for example the third row, i = 2, selects offer 3.
            final int offer = i + 1;
            offers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOffer(offer);
                }
            });
        }
        // Matches the initial selectedOffer, so the first row is outlined red before any tap.
        selectOffer(1);

        account_vip_pay_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On true the account is re-read; on false only the generic toast shows and the
                // selection is kept.
                if (AccountService.pay(self, selectedOffer)) {
                    refreshAccount();
                } else {
                    Toast.makeText(self, R.string.unspecified_failure, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume picks up changes to the prefs or the pinned object made while
        // another screen was in front.
        refreshAccount();
    }

    /**
     * Outlines the chosen offer in red and the others in gray.
     */
    public void selectOffer(int offer) {
        selectedOffer = offer;
        for (int i = 0; i < offers.length; i++) {
            // For offer 2 only index 1 is red and indices 0, 2 and 3 gray; a number outside 1 to 4
            // leaves every row gray.
            offers[i].setBackgroundResource(i + 1 == offer ? R.drawable.rect_outline_red : R.drawable.rect_outline_gray);
        }
    }

    /**
     * No ACCOUNT_ID: the sign-in row. Otherwise the account details: first the VIP state Main last
     * stored, then nickname, kind of VIP and expiry from the pinned account object. An account
     * whose status is not 0 is shown as signed out (Main clears it on its next resume).
     */
    public void refreshAccount() {
        String accountId = T.getSP(self, "ACCOUNT_ID", "account_id", "");
        // A missing key reads as the default "", which shows the sign-in row.
        if (T.isBlank(accountId)) {
            showSignedOut();
            return;
        }
        // Read once and captured as final, so the callback pairs the object's vip with the pref
        // value from this refresh.
        final boolean isVip = T.getSP(self, "IS_VIP", "is_vip", "false").equals("true");
        account_info_login_rl.setVisibility(View.GONE);
        account_info_detail_ll.setVisibility(View.VISIBLE);
        // Cleared so values from an earlier refresh do not show while the lookup runs; if it fails
        // they stay empty.
        account_info_detail_nickname.setText("");
        account_info_detail_vip.setText(isVip ? R.string.account_vip_1 : R.string.account_vip_0);
        account_info_detail_expire.setText("");

        ParseQuery<ParseObject> query = ParseQuery.getQuery(Constant.PARSE_SERVER_DB);
        // Looks up the pinned copy by object id in the local datastore only, with no server
        // request.
        query.fromLocalDatastore();
        query.getInBackground(accountId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject account, ParseException e) {
                // On any error the screen keeps the first fill: VIP text from the pref, blank
                // nickname and expiry.
                if (e != null) {
                    return;
                }
                if (account.getInt("status") != 0) {
                    showSignedOut();
                    return;
                }
                String nickname = account.getString("nickname");
                account_info_detail_nickname.setText(nickname == null ? "" : nickname);

                int vip = account.getInt("vip");
                // The object's vip shows only when the pref also says VIP: vip 2 with IS_VIP
                // "false" shows account_vip_0.
                if (vip == 2 && isVip) {
                    account_info_detail_vip.setText(R.string.account_vip_2);
                } else if (vip == 1 && isVip) {
                    account_info_detail_vip.setText(R.string.account_vip_1);
                } else {
                    account_info_detail_vip.setText(R.string.account_vip_0);
                }
                Date expireAt = account.getDate("expireAt");
                // Expiry is shown for vip 1 only, without checking IS_VIP; vip 2 never shows a
                // date.
                if (vip == 1 && expireAt != null) {
                    account_info_detail_expire.setText(DateFormatUtils.long2Str(expireAt.getTime(), false));
                }
            }
        });
    }

    private void showSignedOut() {
        account_info_login_rl.setVisibility(View.VISIBLE);
        account_info_detail_ll.setVisibility(View.GONE);
    }
}
