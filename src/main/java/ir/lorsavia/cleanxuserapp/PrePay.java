/*
 * Shows the order type and amount received from the ordering screen. When its button is pressed
 * and the current user has an email or a phone number, it starts Payment with every received extra
 * plus the user's email and phone. All extras are read once in onCreate into fields, and the click
 * handler forwards them from there. floor, unit and extra are not sent by Paziraei, so from that
 * screen they are null and are forwarded as null.
 */
package ir.lorsavia.cleanxuserapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrano.java.internal.RalranoUser;

public class PrePay extends AppCompatActivity {
    String name;
    String o;
    String t1;
    String sex;
    String date;
    String t2;
    String phone;
    String mobile;
    String address;
    String price;
    String nah;
    String noe;
    /**
     * Amount is the int total from the sender's "amount" extra. price keeps the formatted text
     * with the currency suffix.
     */
    int Amount;
    String floor;
    String unit;
    String userid;
    TextView PreNoe;
    Button PrepayButton;

    String extra;
    TextView PrePrice;
    /**
     * This is reassigned in every onCreate, so it points to the view of the most recently created
     * instance.
     */
    public static TextView txt_status;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_pay);
        txt_status = findViewById(R.id.txt_status);
        // getExtras assumes the starting intent carries extras. A missing "amount" key gives 0.
        Amount = getIntent().getExtras().getInt("amount");
        noe = getIntent().getExtras().getString("noe");
        name = getIntent().getExtras().getString("name");
        userid= getIntent().getExtras().getString("userid");
        o = getIntent().getExtras().getString("o");
        floor = getIntent().getExtras().getString("floor");
        unit = getIntent().getExtras().getString("unit");
        extra = getIntent().getExtras().getString("extra");
        t1 = getIntent().getExtras().getString("t1");
        sex = getIntent().getExtras().getString("sex");
        date = getIntent().getExtras().getString("date");
        t2 = getIntent().getExtras().getString("t2");
        mobile = getIntent().getExtras().getString("mobile");
        phone = getIntent().getExtras().getString("phone");
        address = getIntent().getExtras().getString("address");
        price = getIntent().getExtras().getString("price");
        nah = getIntent().getExtras().getString("nah");


        PrepayButton = findViewById(R.id.prepay_btn);
        PreNoe = findViewById(R.id.prepay_noe_sefaresh);
        PrePrice = findViewById(R.id.prepay_amount);
        PreNoe.setText(noe);
        // The amount is shown as a bare number, without the suffix that price carries.
        PrePrice.setText(String.valueOf(Amount));
        PrepayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RalranoUser user = RalranoUser.getCurrentUser();
                // Either a non-empty email or a non-empty phone number is enough to continue. With
                // both empty, the click does nothing. The amount goes to Payment as a String under
                // "Amount".
                if ((!user.getEmail().equals("")) | (!user.getPhoneNumber().equals(""))) {
                    Intent intent = new Intent(PrePay.this, Payment.class);
                    intent.putExtra("Amount", String.valueOf(Amount));
                    intent.putExtra("Description", noe);
                    intent.putExtra("Email", user.getEmail());
                    intent.putExtra("Mobile", user.getPhoneNumber());
                    intent.putExtra("name", name);
                    intent.putExtra("userid", userid);
                    intent.putExtra("floor",floor);
                    intent.putExtra("unit", unit);
                    intent.putExtra("extra", extra);
                    intent.putExtra("o", o);
                    intent.putExtra("t1", t1);
                    intent.putExtra("sex", sex);
                    intent.putExtra("date", date);
                    intent.putExtra("t2", t2);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("phone", phone);
                    intent.putExtra("address", address);
                    intent.putExtra("price", price);
                    intent.putExtra("nah", nah);
                    startActivity(intent);
                }
            }
        });
    }
}
