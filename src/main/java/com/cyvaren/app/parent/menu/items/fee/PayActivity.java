/*
 * Hosts the card payment in the BaseActivity shell with the menu hidden, and keeps process-wide
 * statics that the fee screens write before starting it. The statics live as long as the process,
 * nothing here resets them, and the last screen to write a value wins.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

/**
 * Host of the card payment (PayFee), which reads this activity's extras payment_type,
 * session_termid, termData and publicKey. The statics carry the amounts from the fee screens.
 */
public class PayActivity extends BaseActivity {

    /** Currency symbol put in front of every amount; FeeFragment loads it. */
    public static String currency = "";
    /** Amount to charge, set by the fee popups. */
    public static double payableFee;
    /** What stays owed after this payment, set by the school-fee popup. */
    public static int outstandingAmount;
    /** Session of the fee whose popup opened last. */
    public static int session;
    /** Whether the last online payment was recorded with the fee. */
    public static boolean onlinepayFlag;

    @Override
    public Fragment getCurrentFragment() {
        return new PayFee();
    }

    @Override
    public String getCurrentName() {
        return PayActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 1;
    }

    /**
     * Returning GONE hides the menu for the whole payment screen.
     */
    @Override
    public int menuVisibility() {
        return View.GONE;
    }
}
