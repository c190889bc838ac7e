package cn.com.jalrenia.issland;

import com.parse.ParseObject;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import cn.com.jalrenia.issland.util.Constant;
import cn.com.jalrenia.issland.util.T;

/**
 * Test code only: a signed-in account pinned in Parse's local datastore, the way Main reads it after a
 * sign-in. The app itself never writes one (its sign-in and pay stand-ins refuse).
 */
public final class PinnedAccount {
    private PinnedAccount() {
    }

    /** Pins account objectId with the given vip (0, 1 or 2) and expiry, and stores it as ACCOUNT_ID. */
    public static ParseObject pin(String objectId, int vip, Date expireAt) throws Exception {
        FeatureIsland.initApp();
        ParseObject account = new ParseObject(Constant.PARSE_SERVER_DB);
        account.setObjectId(objectId);
        account.put("status", 0);
        account.put("vip", vip);
        account.put("nickname", "Tester");
        if (expireAt != null) {
            account.put("expireAt", expireAt);
        }
        account.pin();
        T.putSP(RuntimeEnvironment.getApplication(), "ACCOUNT_ID", "account_id", objectId);
        return account;
    }
}
