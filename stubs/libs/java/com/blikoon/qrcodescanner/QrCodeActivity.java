package com.blikoon.qrcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * STAND-IN for the QR code scanner library's scanning screen (not served by any registry; there is
 * no camera here). The code "on the card" is handed to it in its intent (extra {@link #EXTRA_CODE})
 * or typed into its field; it returns that code as the scan result. With no code it returns the
 * library's error result, as when no QR code could be decoded.
 */
public class QrCodeActivity extends Activity {

    public static final String EXTRA_CODE = "com.blikoon.qrcodescanner.code";
    private static final String RESULT = "com.blikoon.qrcodescanner.got_qr_scan_relult";
    private static final String ERROR = "com.blikoon.qrcodescanner.error_decoding_image";

    private EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String handed = getIntent().getStringExtra(EXTRA_CODE);
        if (handed != null) {
            finishWith(handed);
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        code = new EditText(this);
        code.setHint("Code on the card");
        Button scan = new Button(this);
        scan.setText("Scan");
        scan.setOnClickListener(v -> finishWith(code.getText().toString().trim()));
        layout.addView(code);
        layout.addView(scan);
        setContentView(layout);
    }

    private void finishWith(String scanned) {
        Intent data = new Intent();
        if (scanned.isEmpty()) {
            data.putExtra(ERROR, "No QR code found");
            setResult(RESULT_CANCELED, data);
        } else {
            data.putExtra(RESULT, scanned);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
