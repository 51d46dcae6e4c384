// Stand-in for the Sand pay cashier SDK's PayUtil (com.pay.paytypelibrary), which can't be had here:
// no payment is ever made; CashierPay only logs the order and opens nothing.
package com.pay.paytypelibrary;

import android.app.Activity;
import android.util.Log;

public final class PayUtil {

    private PayUtil() {
    }

    public static void CashierPay(Activity activity, String json) {
        Log.i("PayUtil", "Sand pay stand-in: no payment made for " + json);
    }
}
