/*
 * Tests paying for a residential order through PaymentGateway and listing orders in MyOrders.
 * payThroughGateway fills a Home order, checks the gateway option, goes through PrePay and returns
 * the Payment screen. Whether that order is then saved depends on the static answer set with
 * answerPaidForTests, which is reset after each test. orders queries the SDK for a user's orders
 * of one kind, and listed reads how many rows MyOrders shows.
 */
package ir.lorsavia.cleanxuserapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ralrano.java.internal.RalranoObject;
import com.ralrano.java.internal.RalranoQuery;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.internal.RalranoUser;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import paymentgateway.PaymentGateway;

public class PaymentTest extends AppTestBase {

    @After
    public void gatewayAnswersUnpaidAgain() {
        // The gateway's answer is static, so it is set back to unpaid after every test and cannot
        // carry over.
        PaymentGateway.answerPaidForTests(false);
    }

    @Test
    public void unpaidOrderIsNotSaved() {
        RalranoUser user = signIn();
        // No paid answer is set here, so the gateway reports the payment as failed.
        Payment payment = payThroughGateway();

        await(payment::isFinishing);
        // PrePay's status view is a static field. It still holds the result after Payment
        // finishes.
        assertTrue(PrePay.txt_status.getText().toString().startsWith("پرداخت انجام نشد"));
        // A failed payment leaves no Home order for this user.
        assertTrue(orders(user, "Home").isEmpty());
    }

    @Test
    public void paidOrderIsSavedWithItsFieldsAndListedInMyOrders() {
        RalranoUser user = signIn();
        PaymentGateway.answerPaidForTests(true);
        Payment payment = payThroughGateway();

        await(payment::isFinishing);
        assertTrue(PrePay.txt_status.getText().toString().startsWith("پرداخت انجام شد و سفارش شما ثبت شد"));
        RalranoObject order = orders(user, "Home").get(0);
        // hsaat at position 0 gives the 4-hour duration and 44000. fp is true, and the payment
        // method is the online one.
        assertEquals("۴ ساعت 44000تومان true پرداخت آنلاین",
                order.get("t1") + " " + order.get("price") + " " + order.get("fp") + " " + order.get("nah"));
        // A residential order carries no floor field.
        assertFalse(order.containsKey("floor"));

        MyOrders myOrders = launch(MyOrders.class);
        // The list fills after a background load, so the test waits for its single row.
        await(() -> listed(myOrders) == 1);
    }

    @Test
    public void myOrdersListsEveryKindOfOrder() {
        RalranoUser user = signIn();
        // One order of each kind is saved directly through the SDK. Common gets no t1 duration,
        // which tests the missing-field case.
        for (String kind : new String[]{"Home", "Work", "Common", "Paz"}) {
            RalranoObject order = new RalranoObject(kind);
            order.put("userid", user.getUserId());
            order.put("address", "Tehran");
            order.put("date", "1396/1/1");
            order.put("nah", "پرداخت در محل");
            if (!kind.equals("Common")) {
                order.put("t1", "۴ ساعت");
            }
            final AtomicReference<RalranoResponse<Void>> saved = new AtomicReference<>();
            order.saveInBackground(saved::set);
            // Each save is awaited before the next starts.
            await(() -> saved.get() != null);
        }

        MyOrders myOrders = launch(MyOrders.class);
        await(() -> listed(myOrders) == 4);
        ListView list = myOrders.findViewById(R.id.myorders_listview);
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            entries.append(list.getAdapter().getItem(i));
        }
        // The items' texts are joined. The Common entry must show "-" where the duration is
        // missing.
        assertTrue(entries.toString().contains("نوع سفارش مشاعات \nآدرس: Tehran\nمدت نظافت: -"));
    }

    /**
     * Orders a residential cleaning with the gateway checked, goes through PrePay and gives the
     * Payment screen it opens.
     */
    private Payment payThroughGateway() {
        Home home = launch(Home.class);
        // Position 0 of hsaat is the choice that PrePay must show as 44000.
        OrderTest.select(home, R.id.hsaat, 0);
        OrderTest.fillOrder(home, null, "02122334455");
        // Checks the gateway option, so finalbtn goes to PrePay instead of placing the order on
        // site.
        click(home, R.id.dargahch);
        click(home, R.id.finalbtn);

        PrePay prePay = next(home, PrePay.class);
        assertTrue(shows(prePay, "مسکونی") && shows(prePay, "44000"));
        click(prePay, R.id.prepay_btn);
        return next(prePay, Payment.class);
    }

    private static List<RalranoObject> orders(RalranoUser user, String kind) {
        RalranoQuery query = new RalranoQuery(kind);
        // Only orders whose userid matches this user are returned.
        query.whereEqualTo("userid", user.getUserId());
        final AtomicReference<RalranoResponse<List<RalranoObject>>> found = new AtomicReference<>();
        query.findInBackground(found::set);
        await(() -> found.get() != null);
        return found.get().body();
    }

    private static int listed(MyOrders myOrders) {
        ListView list = myOrders.findViewById(R.id.myorders_listview);
        // The adapter is null until the first load completes, which counts as 0 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }
}
