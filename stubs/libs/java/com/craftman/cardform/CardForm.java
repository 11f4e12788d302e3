// STAND-IN for the CardForm library (com.craftman.cardform), which no registry serves: a form
// with the card number, expiry (MM/YY), CVC, the amount (payment_amount) and the pay button
// (btn_pay), from its layout cardformlayout in stubs/libs/res. The pay button hands the typed
// card to the listener.
package com.craftman.cardform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CardForm extends LinearLayout {

    private OnPayBtnClickListner payBtnClickListner;

    public CardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(resource("layout", "cardformlayout"), this, true);
        findViewById(resource("id", "btn_pay")).setOnClickListener(v -> {
            if (payBtnClickListner != null) {
                payBtnClickListner.onClick(readCard());
            }
        });
    }

    public void setPayBtnClickListner(OnPayBtnClickListner listener) {
        payBtnClickListner = listener;
    }

    private Card readCard() {
        String number = text("card_number").replaceAll("[\\s-]", "");
        String[] expiry = text("expiry_date").split("/");
        Integer month = expiry.length == 2 ? parse(expiry[0]) : null;
        Integer year = expiry.length == 2 ? parse(expiry[1]) : null;
        return new Card(number, month, year, text("cvc"));
    }

    private String text(String id) {
        return ((EditText) findViewById(resource("id", id))).getText().toString().trim();
    }

    private static Integer parse(String value) {
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // The library's resources are merged into the app's package.
    private int resource(String type, String name) {
        return getResources().getIdentifier(name, type, getContext().getPackageName());
    }
}
