/*
 * Passes a public key to the Paystack SDK for the payments started after it.
 */
package com.cyvaren.app.tools;

import co.paystack.android.PaystackSdk;

/** Payment gateway set-up. */
public class Bootstrap {

    /** The Paystack public key of the school's account that takes the next charge. */
    public static void setPaystackKey(String publicKey) {
        PaystackSdk.setPublicKey(publicKey);
    }
}
