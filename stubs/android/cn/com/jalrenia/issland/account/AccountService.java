/*
 * Stand-in for the sign-in and payment services the account screen talks to. Those services are
 * not part of this build, so this stand-in refuses every sign-in and leaves every offer unpaid;
 * it never touches ACCOUNT_ID or IS_VIP.
 */
package cn.com.jalrenia.issland.account;

import android.content.Context;

public class AccountService {

    /**
     * Starts a sign-in. Returns true once an account is signed in; this stand-in always refuses.
     */
    public static boolean login(Context context) {
        return false;
    }

    /**
     * Pays for VIP offer 1..4. Returns true once paid; this stand-in never takes a payment.
     */
    public static boolean pay(Context context, int offer) {
        return false;
    }
}
