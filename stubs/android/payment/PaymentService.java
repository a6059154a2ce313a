// Stand-in for the payment service (a billing service that can't be had here): see README, "Stand-ins".
// It takes a recharge order and answers unpaid; only a test's own call may make it answer paid.
package payment;

import android.content.Context;

public class PaymentService {
    private static boolean answerPaid;

    /** For tests only. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Pays the recharge order; true when it was paid. */
    public static boolean pay(Context context, String orderNum, String amount, String notifyUrl) {
        return answerPaid;
    }
}
