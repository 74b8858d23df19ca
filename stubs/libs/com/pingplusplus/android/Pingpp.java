/*
 * Stand-in for the Ping++ payment SDK (a billing service, not rebuilt). createPayment opens
 * PaymentActivity for a result; it takes no money and answers unpaid: the caller's
 * onActivityResult gets REQUEST_CODE_PAYMENT, RESULT_OK and the extra pay_result "cancel".
 * Only a test's own call of answerForTest may change that answer (e.g. to "success").
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public final class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 0x7301;

    static String payResult = "cancel";

    private Pingpp() {
    }

    /** data: the charge the app's server made for this payment. */
    public static void createPayment(Activity activity, String data) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("charge", data);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /** For tests only: the pay_result the next payments answer with. */
    public static void answerForTest(String result) {
        payResult = result;
    }
}
