/*
 * Stand-in for the Ping++ payment screen (a billing service, not rebuilt): it takes no money and
 * at once hands back the answer Pingpp holds, "cancel" unless a test changed it.
 * Declared in the manifest as com.pingplusplus.android.PaymentActivity.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", Pingpp.payResult);
        result.putExtra("error_msg", "success".equals(Pingpp.payResult) ? "" : "unpaid");
        result.putExtra("extra_msg", "");
        setResult(RESULT_OK, result);
        finish();
    }
}
