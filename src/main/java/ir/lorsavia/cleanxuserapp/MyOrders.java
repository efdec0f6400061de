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
     * All four callbacks share this list. Entries appear in the order responses arrive, not the
     * order the queries were sent.
     */
    List<String> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorders);

        myorderslistview=(ListView)findViewById(R.id.myorders_listview);

        SearchHome();

    }

    /**
     * Starts four independent queries, each filtered by the same userid. An unsuccessful response
     * is ignored, so that category is simply absent from the list.
     */
    public void SearchHome() {

        // Assumes a signed-in user, because getUserId is called on the result directly.
        RalranoUser user = RalranoUser.getCurrentUser();

        RalranoQuery query = new RalranoQuery("Home");
        query.whereEqualTo("userid", user.getUserId());

        query.findInBackground(new RalranoCallBack<List<RalranoObject>>() {
            @Override
            public void onResponse(RalranoResponse<List<RalranoObject>> ralranoResponse) {
                if (ralranoResponse.isSuccessful()) {
                    List<RalranoObject> result2 = ralranoResponse.body();

                    // Every record is expected to carry address, t1, date and nah fields. An empty
                    // result adds nothing but still refreshes the list.
                    for (RalranoObject bo : result2) {
                        String Address = bo.get("address").toString();
                        String Time = bo.get("t1").toString();
                        String date = bo.get("date").toString();
                        String nah = bo.get("nah").toString();

                        // Each entry is one multi-line string, shown in the single TextView of
                        // simple_list_item_1.
                        list.add("نوع سفارش مسکونی " + "\nآدرس: " + Address + "\nمدت نظافت: " + Time + "\nتاریخ: " + date + "\nنحوه پرداخت: " + nah+"\n");

                    }
                    LIst();

                }

            }
        });
        RalranoQuery query2 = new RalranoQuery("Work");
        query2.whereEqualTo("userid", user.getUserId());

        query2.findInBackground(new RalranoCallBack<List<RalranoObject>>() {
            @Override
            public void onResponse(RalranoResponse<List<RalranoObject>> ralranoResponse) {
                if (ralranoResponse.isSuccessful()) {
                    List<RalranoObject> result2 = ralranoResponse.body();

                    for (RalranoObject bo : result2) {
                        String Address = bo.get("address").toString();
                        String Time = bo.get("t1").toString();
                        String date = bo.get("date").toString();
                        String nah = bo.get("nah").toString();

                        list.add("نوع سفارش اداری "  + "\nآدرس: " + Address + "\nمدت نظافت: " + Time + "\nتاریخ: " + date + "\nنحوه پرداخت: " + nah+"\n");
                    }
                    LIst();

                }

            }
        });
        RalranoQuery query3 = new RalranoQuery("Common");
        query3.whereEqualTo("userid", user.getUserId());

        query3.findInBackground(new RalranoCallBack<List<RalranoObject>>() {
            @Override
            public void onResponse(RalranoResponse<List<RalranoObject>> ralranoResponse) {
                if (ralranoResponse.isSuccessful()) {
                    List<RalranoObject> result2 = ralranoResponse.body();

                    for (RalranoObject bo : result2) {
                        String Address = bo.get("address").toString();
                        String Time = bo.containsKey("t1") ? bo.get("t1").toString() : "-";
                        String date = bo.get("date").toString();
                        String nah = bo.get("nah").toString();

                        list.add("نوع سفارش مشاعات "  + "\nآدرس: " + Address + "\nمدت نظافت: " + Time + "\nتاریخ: " + date + "\nنحوه پرداخت: " + nah + "\n");

                    }
                    LIst();

                }

            }
        });
        RalranoQuery query4 = new RalranoQuery("Paz");
        query4.whereEqualTo("userid", user.getUserId());

        query4.findInBackground(new RalranoCallBack<List<RalranoObject>>() {
            @Override
            public void onResponse(RalranoResponse<List<RalranoObject>> ralranoResponse) {
                if (ralranoResponse.isSuccessful()) {
                    List<RalranoObject> result2 = ralranoResponse.body();

                    for (RalranoObject bo : result2) {
                        String Address = bo.get("address").toString();
                        String Time = bo.get("t1").toString();
                        String date = bo.get("date").toString();
                        String nah = bo.get("nah").toString();

                        list.add("نوع سفارش پذیرایی "  + "\nآدرس: " + Address + "\nمدت نظافت: " + Time + "\nتاریخ: " + date + "\nنحوه پرداخت: " + nah + "\n");
                    }
                    LIst();

                }

            }
        });
    }

    /**
     * Builds a fresh adapter over the shared list after each query completes, so the view shows
     * every result received so far.
     */
    private void LIst() {

        ArrayAdapter<String> mHistory = new ArrayAdapter<>(
                this,android.R.layout.simple_list_item_1,
                list);

        myorderslistview.setAdapter(mHistory);

    }

}
