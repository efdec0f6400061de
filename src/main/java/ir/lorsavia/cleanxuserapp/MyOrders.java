/*
 * Lists the signed-in user's orders by sending four background queries, one per order class, each
 * filtered on userid equal to the current user's id. Each successful callback appends one
 * formatted multi-line string per result to the shared list field. It then rebinds the ListView to
 * the whole list, so the view grows as each response arrives. Entries are grouped by class in the
 * order the responses come back, not the order the queries were sent. A failed response adds
 * nothing.
 */
package ir.lorsavia.cleanxuserapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoObject;
import com.ralrano.java.internal.RalranoQuery;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.internal.RalranoUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current user's orders from the Home, Work, Common and Paz Ralrano classes in one
 * ListView.
 */
public class MyOrders extends AppCompatActivity {

    ListView myorderslistview;
    /**
     * All four callbacks share this list. It starts empty for each new activity instance and is
     * never cleared, so entries only accumulate.
     */
    List<String> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorders);

        myorderslistview=findViewById(R.id.myorders_listview);

        searchOrders();

    }

    /**
     * Sends all four queries at once without waiting between them, so this method returns before
     * any result arrives. It reads the current user's id up front for every filter.
     */
    public void searchOrders() {

        RalranoUser user = RalranoUser.getCurrentUser();

        RalranoQuery query = new RalranoQuery("Home");
        query.whereEqualTo("userid", user.getUserId());

        query.findInBackground(new RalranoCallBack<List<RalranoObject>>() {
            @Override
            public void onResponse(RalranoResponse<List<RalranoObject>> ralranoResponse) {
                // Only successful responses are read. Their body is iterated as the list of
                // matching orders.
                if (ralranoResponse.isSuccessful()) {
                    List<RalranoObject> result = ralranoResponse.body();

                    for (RalranoObject order : result) {
                        // Each order's address, t1, date and nah values are read and turned into
                        // text with toString.
                        String Address = order.get("address").toString();
                        String Time = order.get("t1").toString();
                        String date = order.get("date").toString();
                        String nah = order.get("nah").toString();

                        // Each entry is a type header followed by four labeled lines for address,
                        // t1, date and nah, ending in a newline. An order with address A, t1 3,
                        // date D and nah N therefore becomes five lines of text.
                        list.add("نوع سفارش مسکونی " + "\nآدرس: " + Address + "\nمدت نظافت: " + Time + "\nتاریخ: " + date + "\nنحوه پرداخت: " + nah+"\n");

                    }
                    // The list is rebound after every batch, so results from earlier responses
                    // stay visible alongside the new ones.
                    showList();

                }

            }
        });
        RalranoQuery query2 = new RalranoQuery("Work");
        query2.whereEqualTo("userid", user.getUserId());

        query2.findInBackground(new RalranoCallBack<List<RalranoObject>>() {
            @Override
            public void onResponse(RalranoResponse<List<RalranoObject>> ralranoResponse) {
                if (ralranoResponse.isSuccessful()) {
                    List<RalranoObject> result = ralranoResponse.body();

                    for (RalranoObject order : result) {
                        String Address = order.get("address").toString();
                        String Time = order.get("t1").toString();
                        String date = order.get("date").toString();
                        String nah = order.get("nah").toString();

                        // This entry uses the same layout as the Home entries, with a different
                        // type header.
                        list.add("نوع سفارش اداری "  + "\nآدرس: " + Address + "\nمدت نظافت: " + Time + "\nتاریخ: " + date + "\nنحوه پرداخت: " + nah+"\n");
                    }
                    showList();

                }

            }
        });
        RalranoQuery query3 = new RalranoQuery("Common");
        query3.whereEqualTo("userid", user.getUserId());

        query3.findInBackground(new RalranoCallBack<List<RalranoObject>>() {
            @Override
            public void onResponse(RalranoResponse<List<RalranoObject>> ralranoResponse) {
                if (ralranoResponse.isSuccessful()) {
                    List<RalranoObject> result = ralranoResponse.body();

                    for (RalranoObject order : result) {
                        String Address = order.get("address").toString();
                        // Common orders are the one class where t1 is optional. When the key is
                        // absent, "-" is shown as the duration.
                        String Time = order.containsKey("t1") ? order.get("t1").toString() : "-";
                        String date = order.get("date").toString();
                        String nah = order.get("nah").toString();

                        list.add("نوع سفارش مشاعات "  + "\nآدرس: " + Address + "\nمدت نظافت: " + Time + "\nتاریخ: " + date + "\nنحوه پرداخت: " + nah + "\n");

                    }
                    showList();

                }

            }
        });
        RalranoQuery query4 = new RalranoQuery("Paz");
        query4.whereEqualTo("userid", user.getUserId());

        query4.findInBackground(new RalranoCallBack<List<RalranoObject>>() {
            @Override
            public void onResponse(RalranoResponse<List<RalranoObject>> ralranoResponse) {
                if (ralranoResponse.isSuccessful()) {
                    List<RalranoObject> result = ralranoResponse.body();

                    for (RalranoObject order : result) {
                        String Address = order.get("address").toString();
                        String Time = order.get("t1").toString();
                        String date = order.get("date").toString();
                        String nah = order.get("nah").toString();

                        list.add("نوع سفارش پذیرایی "  + "\nآدرس: " + Address + "\nمدت نظافت: " + Time + "\nتاریخ: " + date + "\nنحوه پرداخت: " + nah + "\n");
                    }
                    // The Paz results arrive last only if their response happens to land last, so
                    // their position in the list varies.
                    showList();

                }

            }
        });
    }

    private void showList() {

        // Builds a new adapter over the same list on each call. simple_list_item_1 shows one row
        // per entry, and the embedded newlines make each row span several lines.
        ArrayAdapter<String> mHistory = new ArrayAdapter<>(
                this,android.R.layout.simple_list_item_1,
                list);

        myorderslistview.setAdapter(mHistory);

    }

}
