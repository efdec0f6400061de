package paymentgateway;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the online payment gateway, a billing service that is not rebuilt here. It takes no
 * money and answers "unpaid" to every request; only a test's own call to
 * {@link #answerPaidForTests(boolean)} makes it answer "paid", with a reference number of its
 * own.
 */
public final class PaymentGateway {
    private static boolean answerPaid;
    private static int lastReference = 1000;

    /**
     * The outcome of a payment request, delivered on the main thread.
     */
    public interface Callback {
        void onPaymentResult(boolean paid, String referenceId, String message);
    }

    private PaymentGateway() {
    }

    /**
     * For tests only: makes later requests answer paid (true) or unpaid (false).
     */
    public static synchronized void answerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Asks the user to pay {@code amount} (Toman) for {@code description}.
     */
    public static synchronized void requestPayment(Context context, final int amount, String description,
                                                   String email, String mobile, final Callback callback) {
        final boolean paid = answerPaid;
        final String referenceId = paid ? String.valueOf(++lastReference) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onPaymentResult(true, referenceId, amount + " paid");
                } else {
                    callback.onPaymentResult(false, null, "the gateway stand-in takes no payment");
                }
            }
        });
    }
}
