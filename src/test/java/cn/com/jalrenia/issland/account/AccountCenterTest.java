/*
 * Checks the account screen reached by tapping Main's account header, first with no stored account
 * and then with one pinned in Parse's local datastore. openFromMain is the shared route: it builds
 * Main, waits until the VIP label has moved off the no-ad text whenever an account id is stored,
 * taps the header and builds the started AccountCenter. The test expects sign-in and payment to
 * end in the unspecified-failure toast and leave IS_VIP at "false", and a pinned paid account to
 * show its nickname, VIP level and expiry date.
 */
package cn.com.jalrenia.issland.account;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.com.jalrenia.issland.Main;
import cn.com.jalrenia.issland.PinnedAccount;
import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.Screens;
import cn.com.jalrenia.issland.util.T;

import static cn.com.jalrenia.issland.FeatureIsland.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen as Main's account header opens it. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens Main, lets its header settle (a pinned account is read in the background), taps the header. */
    private AccountCenter openFromMain() throws Exception {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        // An empty id means no account is stored, so there is nothing to wait for.
        final String id = T.getSP(app, "ACCOUNT_ID", "account_id", "");
        // Short-circuits when no id is stored; otherwise it waits until the background read has
        // replaced the no-ad label, and a false result after the ten-second limit fails the test.
        assertTrue(Screens.waitFor(() -> id.isEmpty() || !text(main.findViewById(R.id.main_account_vip))
                .equals(app.getString(R.string.account_noad))));
        // Main's click handler starts the account screen, and follow builds it from that intent.
        main.findViewById(R.id.main_account_rl).performClick();
        return follow(main, AccountCenter.class);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String login(AccountCenter center) {
        // A visible login row means not signed in; any other state reads as "details".
        return center.findViewById(R.id.account_info_login_rl).getVisibility() == View.VISIBLE ? "login" : "details";
    }

    @Test
    public void signInAndPayAlwaysFailAndTheScreenShowsTheStateMainDerived() throws Exception {
        AccountCenter center = openFromMain();
        // No account id is stored yet, so the login row shows.
        assertEquals("login", login(center));
        center.findViewById(R.id.account_info_login_rl).performClick();
        assertEquals(app.getString(R.string.unspecified_failure), ShadowToast.getTextOfLatestToast());
        center.findViewById(R.id.account_vip_money_4_rl).performClick();
        // Tapping a price row outlines it red and the others grey, checked through the drawable
        // resource id Robolectric records for each background.
        assertEquals(R.drawable.rect_outline_red,
                shadowOf(center.findViewById(R.id.account_vip_money_4_rl).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.rect_outline_gray,
                shadowOf(center.findViewById(R.id.account_vip_money_1_rl).getBackground()).getCreatedFromResId());
        // Cleared so the next check sees the pay toast, not the one left by the sign-in tap.
        ShadowToast.reset();
        center.findViewById(R.id.account_vip_pay_rl).performClick();
        assertEquals(app.getString(R.string.unspecified_failure), ShadowToast.getTextOfLatestToast());
        // Re-runs the resume path so the screen re-reads its state after the failed payment.
        center.onResume();
        assertEquals("login", login(center));
        assertEquals("false", T.getSP(app, "IS_VIP", "is_vip", "false"));

        // A paid account (pinned by this test only) shows as VIP with its expiry.
        Date expireAt = new Date(System.currentTimeMillis() + 30L * 86400000L);
        // Thirty days ahead is 30 × 86,400,000 = 2,592,000,000 ms, past the int range, hence the
        // long literals; pin also stores ACCOUNT_ID, so openFromMain now waits for the header.
        PinnedAccount.pin("monthly", 1, expireAt);
        final AccountCenter paid = openFromMain();
        // The expiry is filled in after a background read, so the comparisons wait until it is
        // non-empty.
        assertTrue(Screens.waitFor(() -> text(paid.findViewById(R.id.account_info_detail_expire)).length() > 0));
        assertEquals("details", login(paid));
        assertEquals("Tester", text(paid.findViewById(R.id.account_info_detail_nickname)));
        assertEquals(app.getString(R.string.account_vip_1), text(paid.findViewById(R.id.account_info_detail_vip)));
        // The expected date uses the same yyyy-MM-dd pattern with Locale.US, so the digits match
        // what the screen prints.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(expireAt),
                text(paid.findViewById(R.id.account_info_detail_expire)));
    }
}
