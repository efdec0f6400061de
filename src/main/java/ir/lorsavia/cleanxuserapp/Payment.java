package ir.lorsavia.cleanxuserapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoObject;
import com.ralrano.java.internal.RalranoResponse;

import paymentgateway.PaymentGateway;

/**
 * Online payment of an order that PrePay hands on. The gateway is asked to take Amount for
 * Description; only once it says paid is the order saved, in its Ralrano class "o", with "fp"
 * (paid in full) true. The outcome is shown in PrePay.txt_status, and this screen closes.
 */
public class Payment extends AppCompatActivity {
    /**
     * The order fields the order screens send. A screen that has no such field sends none, and
     * none is saved for it.
     */
    private static final String[] ORDER_FIELDS = {"name", "userid", "t1", "sex", "date", "t2", "mobile",
            "phone", "address", "price", "nah", "floor", "unit", "extra"};

    Bundle order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = getIntent().getExtras();

        PaymentGateway.requestPayment(this, Integer.parseInt(order.getString("Amount")),
                order.getString("Description"), order.getString("Email"), order.getString("Mobile"),
                new PaymentGateway.Callback() {
                    @Override
                    public void onPaymentResult(boolean paid, String referenceId, String message) {
                        if (paid) {
                            SaveOrder(referenceId);
                        } else {
                            PrePay.txt_status.setText("پرداخت انجام نشد: " + message);
                            finish();
                        }
                    }
                });
    }

    private void SaveOrder(final String referenceId) {
        RalranoObject paidOrder = new RalranoObject(order.getString("o"));
        for (String field : ORDER_FIELDS) {
            if (order.getString(field) != null) {
                paidOrder.put(field, order.getString(field));
            }
        }
        // Paid through the gateway: the online-payment choice, whatever the screen handed on.
        paidOrder.put("nah", "پرداخت آنلاین");
        paidOrder.put("fp", true);
        paidOrder.saveInBackground(new RalranoCallBack<Void>() {
            @Override
            public void onResponse(RalranoResponse<Void> response) {
                if (response.isSuccessful()) {
                    PrePay.txt_status.setText("پرداخت انجام شد و سفارش شما ثبت شد. کد پیگیری: " + referenceId);
                } else {
                    PrePay.txt_status.setText("پرداخت با کد پیگیری " + referenceId
                            + " انجام شد اما ثبت سفارش با مشکل مواجه شد: " + response.message());
                }
                finish();
            }
        });
    }
}
