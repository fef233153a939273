package com.android.vending.billing;

import android.content.Context;

/**
 * Stand-in for the app store's in-app billing service, which is not on this machine. It charges
 * nothing and holds no key: every purchase comes back unpaid. Only a test may set another answer,
 * with setAnswer; the app never calls it.
 */
public final class InAppBilling {

    /** Connected, or the purchase was paid. */
    public static final int RESULT_OK = 0;
    /** The purchase was not paid. */
    public static final int RESULT_UNPAID = 1;
    /** The store cannot be reached. */
    public static final int RESULT_SERVICE_UNAVAILABLE = 2;
    /** The store does not offer billing here. */
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static int answer = RESULT_UNPAID;

    private InAppBilling() {
    }

    /** For tests only. */
    public static void setAnswer(int result) {
        answer = result;
    }

    /** RESULT_OK, unless the answer is that the store or its billing is unavailable. */
    public static int connect(Context context) {
        return answer == RESULT_SERVICE_UNAVAILABLE || answer == RESULT_BILLING_UNAVAILABLE ? answer : RESULT_OK;
    }

    public static int purchase(Context context, String productId) {
        return answer;
    }
}
