/*
 * Collects a service order: floor and unit counts, optional add-ons, a choice from the sex
 * spinner, a Persian date, a time, two phone numbers and an address, and keeps a running price on
 * finalbtn. Spinner picks, add-on clicks and recognised floors/units pairs recompute fprice as
 * sexprice + price + the three extra amounts, store it with a currency suffix in Finalprice and
 * show it on finalbtn. Pressing finalbtn validates the form, then either passes the order to the
 * PrePay activity as Intent extras when dargah is checked, or saves it as a Ralrano Common object
 * when mahal is checked and a network is active. Once that save succeeds, a Volley request posts a
 * text summary and the acceptuser layout replaces the form. Dargah, OrderSend and SendEmail each
 * read the same widgets, so a new form field has to be added in all three.
 */
package ir.lorsavia.cleanxuserapp;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoObject;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.internal.RalranoUser;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Moshaat extends AppCompatActivity {

    /**
     * Form inputs whose text is read verbatim at submit time; nothing trims or parses them, so a
     * leading space or a leading zero makes a value differ from the strings it is compared with.
     */
    EditText floors, units,mobile,phone,ad;
    Spinner sex;
    Button finalbtn,btnpicker;
    /**
     * dargah and mahal pick the payment path and are kept opposite by their click listeners;
     * exbam, exparking and exhayat each add a fixed amount to the total.
     */
    CheckBox dargah,exbam,exparking,exhayat,mahal;
    /**
     * EmailQueue is created only inside the successful-save callback and must exist before
     * SendEmail adds its request to it.
     */
    RequestQueue requestQueue , EmailQueue;
    EditText timepicker;
    /**
     * price is the base from the floors/units table, and 0 marks a pair with no entry. sexprice
     * and each extra are either 0 or 6000, and fprice is their sum. For example floors 6 and units
     * 3 give 62000, a non-first spinner item adds 6000 and exparking adds 6000, so fprice becomes
     * 74000.
     */
    int unit,floor, price = 36000,sexprice = 0,fprice = 0,extraparking,extrahayat,extrabam;
    /**
     * Finalprice is fprice with the currency suffix appended and stays null until a pricing
     * listener first runs; nah is a fixed string sent unchanged with every order, Intent and
     * email.
     */
    String Finalprice , nah = "پرداخت در محل", inserturl = "https://backend.example/orders/moshaat.php",Emailurl = "https://backend.example/orders/Email.php";
    /**
     * Rebuilt on every call to date(), so each opening starts from a fresh dialog.
     */
    PersianDatePickerDialog picker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to run before findViews, because findViewById searches the current
        // layout and the fields would otherwise be null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moshaat);
        setTitle("مشاعات");
        findViews();

        // The setup calls dereference the widget fields, so they must follow findViews.
        setUpCheckboxes();
        setUpSexSpinner();
        watchFloorsAndUnits();

        //date button !
        btnpicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Persian date dialog, whose listener writes the chosen date onto this
                // same button.
                date();
            }
        });

        //the "Send order Button" -_-
        finalbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single | evaluates every operand. The order is refused if any text input is
                // empty, or if the date button or time field still equals the prompt string
                // compared here. The pickers overwrite those texts once a value is chosen.
                if (btnpicker.getText().toString().equals("انتخاب تاریخ")
                        |timepicker.getText().toString().equals("انتخاب ساعت")
                        |phone.getText().toString().equals("")
                        |mobile.getText().toString().equals("")
                        |ad.getText().toString().equals("")
                        |floors.getText().toString().equals("")
                        |units.getText().toString().equals("")
                        ){
                    Snackbar.make(v, "هیچ کدام از مقادیر نباید خالی باشد", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else if (price == 0) {
                    Snackbar.make(v, "مقدار طبقه و واحد نا صحیح می باشد", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else {

                    // Both numbers must be exactly 11 characters long; 10 and 12 characters are
                    // refused alike, and the content itself is not checked.
                    if ((phone.getText().toString().length()!=11)
                            |(mobile.getText().toString().length()!=11)){

                        Snackbar.make(v, "شماره تلفن ها نباید کمتر از یازده رقم باشد", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                    }else {

                        boolean connected;

                        // connected is worked out on every submit that passes validation but is
                        // consulted only by the mahal branch; getActiveNetworkInfo returns null
                        // when no network is active, hence the null test.
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                        if (activeNetwork != null && activeNetwork.isConnected()) {
                            //we are connected to a network
                            connected = true;
                        } else {
                            connected = false;
                        }

                        // if user accepted to pay in site
                        if (dargah.isChecked()) {


                            // Runs without consulting connected. Because this and the mahal block
                            // are separate ifs, both would run if both boxes were checked, and
                            // neither runs if neither is checked.
                            Dargah();

                        }

                        //if user accepted to pay in home
                        if (mahal.isChecked()) {

                            // check if the user has network
                            if (connected) {

                                // A network is required here because OrderSend stores the order
                                // remotely; without one the user only gets the snackbar and the
                                // form stays as filled.
                                requestQueue = Volley.newRequestQueue(getApplicationContext());
                                OrderSend();
                            } else {
                                Snackbar.make(v, "اتصال با اینترنت برقرار نیست", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Hands the order to PrePay instead of saving it here. It puts the same values OrderSend
     * stores into Intent extras and adds amount as the bare int fprice, noe as a fixed label and o
     * naming the Common class. The current user's first and last names are joined with one space
     * as name.
     */
    private void Dargah() {

        RalranoUser currentuser = RalranoUser.getCurrentUser();
        Intent i = new Intent(Moshaat.this, PrePay.class);
        i.putExtra("amount", fprice);
        i.putExtra("noe", "مشاعات");
        // Collects the labels of the checked add-ons in exhayat, exparking, exbam order.
        List<String> EXTRAS = new ArrayList<String>();

        if (exhayat.isChecked()) {
            EXTRAS.add("+ حیاط +");
        }
        if (exparking.isChecked()) {
            EXTRAS.add("+ پارکینگ +");
        }
        if (exbam.isChecked()) {
            EXTRAS.add("+ پشت بام +");
        }

        // Each label is followed by a tab. With exhayat and exbam checked the string holds two
        // labels and ends in a tab; with none checked it is empty.
        String listextra = "";
        for (String s1 : EXTRAS) {
            listextra += (s1 + "\t");
        }


        // Keys from here to nah match the keys OrderSend puts on the Common object.
        i.putExtra("name", currentuser.getFirstName() + " " + currentuser.getLastName());
        i.putExtra("userid", currentuser.getUserId());
        i.putExtra("o", "Common");
        i.putExtra("floor", floors.getText().toString());
        i.putExtra("unit", units.getText().toString());
        i.putExtra("extra", listextra);
        i.putExtra("sex", sex.getSelectedItem().toString());
        i.putExtra("date", btnpicker.getText().toString());
        i.putExtra("t2", timepicker.getText().toString());
        i.putExtra("mobile", mobile.getText().toString());
        i.putExtra("phone", phone.getText().toString());
        i.putExtra("address", ad.getText().toString());
        // price carries Finalprice, the total with its currency suffix, while amount above carries
        // the same total as an int.
        i.putExtra("price", Finalprice);
        i.putExtra("nah", nah);
        // PrePay is started on top of this activity; the form is neither cleared nor closed here.
        startActivity(i);
    }

    /**
     * Stores the order as a Ralrano object of class Common. It uses the keys Dargah sends, without
     * amount, noe and o, and adds fp. The save goes through saveInBackground, and SendEmail runs
     * only after the callback reports success.
     */
    public void OrderSend() {


            // Built the same way as in Dargah: checked add-on labels in exhayat, exparking, exbam
            // order, each followed by a tab.
            List<String> EXTRAS = new ArrayList<String>();

            if (exhayat.isChecked()) {
                EXTRAS.add("+ حیاط +");
            }
            if (exparking.isChecked()) {
                EXTRAS.add("+ پارکینگ +");
            }
            if (exbam.isChecked()) {
                EXTRAS.add("+ پشت بام +");
            }

            String listextra = "";
            for (String s1 : EXTRAS) {
                listextra += (s1 + "\t");
            }

        RalranoUser currentuser = RalranoUser.getCurrentUser();

        // The class name matches the o extra Dargah passes to PrePay.
        RalranoObject common = new RalranoObject("Common");
        common.put("name", currentuser.getFirstName() + " " + currentuser.getLastName());
        common.put("userid",currentuser.getUserId());
        common.put("floor", floors.getText().toString());
        common.put("unit", units.getText().toString());
        common.put("extra", listextra);
        common.put("sex", sex.getSelectedItem().toString());
        // date and t2 are the picker results exactly as displayed on the widgets, not parsed date
        // or time values.
        common.put("date", btnpicker.getText().toString());
        common.put("t2", timepicker.getText().toString());
        common.put("mobile", mobile.getText().toString());
        common.put("phone", phone.getText().toString());
        common.put("address", ad.getText().toString());
        common.put("price", Finalprice);
            common.put("nah", nah);
        // fp is always false on this path; the PrePay path sends no fp at all.
        common.put("fp",false);
            // The callback receives whether the save succeeded; only then is the email sent and
            // the layout swapped.
            common.saveInBackground(new RalranoCallBack<Void>() {
                @Override
                public void onResponse(RalranoResponse<Void> response) {
                    if (response.isSuccessful()) {
                        // The queue must be created before SendEmail, which adds its request to
                        // it. The layout is replaced only on success, so after a failed save the
                        // filled form stays on screen for another try.
                        EmailQueue = Volley.newRequestQueue(getApplicationContext());
                        SendEmail();
                        setContentView(R.layout.acceptuser);
                    } else {
                        // The failure toast is the only feedback; the save is not retried.
                        Toast.makeText(Moshaat.this, "ارسال اطللاعات با مشکل مواجه شد، میتواند این خطا از اتصال به اینترنت یا ... باشد", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

    /**
     * Posts one form field, message, to Emailurl. Volley builds the body by calling getParams when
     * it sends the request, so the text reflects the widgets at that moment, not at this call.
     */
    public void SendEmail(){

        //email sender
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Emailurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server reply is only printed to standard output; nothing on screen
                        // depends on it.
                        System.out.println(response.toString());
                    }
                },
                new Response.ErrorListener() {
                    // A failed email request is ignored: the order is already saved and the user
                    // sees no message.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }

        ) {
            // Runs after OrderSend has replaced the layout, but it reads the widget fields, which
            // still refer to the form's views and their submitted text.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<String, String>();
                // Same add-on list as in Dargah and OrderSend, rebuilt here because getParams runs
                // later.
                List<String> EXTRAS = new ArrayList<String>();

                if (exhayat.isChecked()) {
                    EXTRAS.add("+ حیاط +");
                }
                if (exparking.isChecked()) {
                    EXTRAS.add("+ پارکینگ +");
                }
                if (exbam.isChecked()) {
                    EXTRAS.add("+ پشت بام +");
                }

                String listextra = "";
                for (String s1 : EXTRAS) {
                    listextra += (s1 + "\t");
                }
                // The user's full name is appended as the last line of the message.
                RalranoUser currentuser = RalranoUser.getCurrentUser();
                String name = currentuser.getFirstName() + " " + currentuser.getLastName();


                // Each entry is a label, a one- or two-plus marker and the value, separated by
                // blank lines. The price comes from finalbtn's label, which the pricing listeners
                // set to Finalprice.
                String message = " طبقه " + "+" + floors.getText().toString() + "واحد " + "++" +units.getText().toString() + "\n"
                        +"\n" + "خدمات دیگر " + "++" + listextra + "\n" +"\n" + "جنسیت "  + "++" + sex.getSelectedItem().toString() + "\n" +"\n" +
                        "تاریخ " + "++" + btnpicker.getText().toString() + "\n" +"\n" + "ساعت " + "++" + timepicker.getText().toString() + "\n"
                        +"\n" +"موبایل " + "++" + mobile.getText().toString() + "\n" + "\n" +"تلفن ثابت " + "++" + phone.getText().toString() +
                        "\n" +"\n" +"آدرس " + "++" + ad.getText().toString() + "\n" + "\n" +"قیمت "+ "++"+finalbtn.getText().toString()+ "\n" +"\n"+"نحوه پرداخت "+ "++" + nah +
                        "\n" +"\n" + name+"\n";


                // message is the only parameter, so the server receives the order as one block of
                // text rather than separate fields.
                parameters.put("message", message);


                return parameters;
            }
        };

        // Volley performs the request on its own threads and delivers the listener callbacks above
        // on the main thread.
        EmailQueue.add(stringRequest);

    }

    /**
     * Attaches an identical price watcher to each field, so editing either floors or units reruns
     * the lookup with both current texts. Matching is by exact string pair, so any pair not
     * listed, such as 9 and 3, falls through to the final else.
     */
    public void watchFloorsAndUnits() {


        //if user change Floor or Unit to do :
        floors.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both texts are read fresh on every keystroke. Typing 10 into floors while units
                // holds 3 first sees the pair 1 and 3, which has no entry, so price becomes 0. The
                // second keystroke gives 10 and 3, so price becomes 97000.
                String F = floors.getText().toString();
                String U = units.getText().toString();
                // Worked case: floors 8 and units 4 set price to 97000. With the first spinner
                // item and no add-ons, fprice is 97000 and Finalprice is 97000 followed by the
                // suffix.
                if ((F.equals("4")) && U.equals("3")) {
                    price = 44000;
                    // The total keeps the current sexprice and add-on amounts, so earlier choices
                    // survive a change of base price.
                    fprice = sexprice + price + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("4")) && U.equals("4")) {
                    price = 53000;
                    fprice = sexprice + price + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("4")) && U.equals("5")) {
                    price = 62000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("5")) && U.equals("2")) {
                    price = 44000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("5")) && U.equals("3")) {
                    price = 53000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("5")) && U.equals("4")) {
                    price = 71000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("5")) && U.equals("5")) {
                    price = 80000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("6")) && U.equals("2")) {
                    price = 53000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("6")) && U.equals("3")) {
                    price = 62000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("6")) && U.equals("4")) {
                    price = 80000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("6")) && U.equals("5")) {
                    price = 89000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("7")) && U.equals("2")) {
                    price = 62000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("7")) && U.equals("3")) {
                    price = 71000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("7")) && U.equals("4")) {
                    price = 89000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("7")) && U.equals("5")) {
                    price = 97000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("8")) && U.equals("2")) {
                    price = 62000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("8")) && U.equals("3")) {
                    price = 80000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("8")) && U.equals("4")) {
                    price = 97000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("8")) && U.equals("5")) {
                    price = 107000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("9")) && U.equals("2")) {
                    price = 71000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("9")) && U.equals("4")) {
                    price = 107000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("10")) && U.equals("2")) {
                    price = 80000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("10")) && U.equals("3")) {
                    price = 97000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("10")) && U.equals("4")) {
                    price = 114000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("1")) && U.equals("1")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("1")) && U.equals("1")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("1")) && U.equals("1")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("2")) && U.equals("1")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("2")) && U.equals("2")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("3")) && U.equals("1")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("3")) && U.equals("2")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("3")) && U.equals("3")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("4")) && U.equals("1")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("4")) && U.equals("2")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else {
                    // No price for this pair: price 0 keeps the order from being sent.
                    price = 0;
                    // Only price and the label change here; fprice and Finalprice keep their
                    // previous values until a listed pair is entered again.
                    finalbtn.setText("مقدار طبقه و واحد نا صحیح می باشد");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //if user change Floor or Unit to do :
        units.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same table as the floors watcher. Both watchers are needed because a TextWatcher
                // fires only for the field it is attached to, and a price change must be made in
                // both tables.
                String F = floors.getText().toString();
                String U = units.getText().toString();
                if ((F.equals("4")) && U.equals("3")) {
                    price = 44000;
                    fprice = sexprice + price + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("4")) && U.equals("4")) {
                    price = 53000;
                    fprice = sexprice + price + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("4")) && U.equals("5")) {
                    price = 62000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("5")) && U.equals("2")) {
                    price = 44000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("5")) && U.equals("3")) {
                    price = 53000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("5")) && U.equals("4")) {
                    price = 71000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("5")) && U.equals("5")) {
                    price = 80000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("6")) && U.equals("2")) {
                    price = 53000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("6")) && U.equals("3")) {
                    price = 62000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("6")) && U.equals("4")) {
                    price = 80000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("6")) && U.equals("5")) {
                    price = 89000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("7")) && U.equals("2")) {
                    price = 62000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("7")) && U.equals("3")) {
                    price = 71000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("7")) && U.equals("4")) {
                    price = 89000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("7")) && U.equals("5")) {
                    price = 97000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("8")) && U.equals("2")) {
                    price = 62000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("8")) && U.equals("3")) {
                    price = 80000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("8")) && U.equals("4")) {
                    price = 97000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("8")) && U.equals("5")) {
                    price = 107000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("9")) && U.equals("2")) {
                    price = 71000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("9")) && U.equals("4")) {
                    price = 107000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("10")) && U.equals("2")) {
                    price = 80000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("10")) && U.equals("3")) {
                    price = 97000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else if ((F.equals("10")) && U.equals("4")) {
                    price = 114000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("1")) && U.equals("1")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("1")) && U.equals("1")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("1")) && U.equals("1")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("2")) && U.equals("1")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("2")) && U.equals("2")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("3")) && U.equals("1")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("3")) && U.equals("2")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("3")) && U.equals("3")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("4")) && U.equals("1")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                }else if ((F.equals("4")) && U.equals("2")) {
                    price = 36000;
                    fprice = sexprice + price  + extraparking + extrahayat + extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);
                } else {
                    // No price for this pair: price 0 keeps the order from being sent.
                    price = 0;
                    finalbtn.setText("مقدار طبقه و واحد نا صحیح می باشد");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //sex spinner to rais the price
    public void setUpSexSpinner() {

        // The first item adds nothing, and each of the other two adds 6000 to the total.
        List<String> spinnerArray =  new ArrayList<String>();
        spinnerArray.add("فرقی نمیکند");
        spinnerArray.add("مرد");
        spinnerArray.add("زن");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Uses the same view id as the sex field, so sex.getSelectedItem() in the order paths
        // returns the item chosen here.
        Spinner sItemss = findViewById(R.id.hsex);
        sItemss.setAdapter(adapter);

        sItemss.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The handler compares the item text with the strings added above, so renaming an
                // entry means changing the matching comparison below or the total stops updating
                // for that item.
                Object item = parent.getItemAtPosition(position);
                if (item != null) {

                    if (item.toString().equals("فرقی نمیکند")) {

                        // Example: with price 53000 and no add-ons, picking the first item gives
                        // fprice 53000.
                        sexprice = 0;
                        fprice = sexprice + price+extraparking+extrahayat+extrabam;
                        Finalprice = fprice + "تومان";
                        finalbtn.setText(Finalprice);
                    }
                    if (item.toString().equals("مرد")) {

                        // The second and third items both set the same 6000 surcharge, so
                        // switching between them leaves the total unchanged.
                        sexprice = 6000;
                        fprice = sexprice + price+extraparking+extrahayat+extrabam;
                        Finalprice = fprice + "تومان";
                        finalbtn.setText(Finalprice);
                    }
                    if (item.toString().equals("زن")) {
                        sexprice = 6000;
                        fprice = sexprice + price+extraparking+extrahayat+extrabam;
                        Finalprice = fprice + "تومان";
                        finalbtn.setText(Finalprice);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    //Persian Date Picker
    public void date(){

        // The font is loaded from assets on every call, so the file must exist at this asset path
        // for the dialog to open.
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/IRANSANSWEB.TTF");

        // The selectable range covers the current Persian year and the following one.
        PersianCalendar today = new PersianCalendar();
        picker = new PersianDatePickerDialog(Moshaat.this)
                .setPositiveButtonString("باشه")
                .setNegativeButton("بیخیال")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setMaxYear(today.getPersianYear() + 1)
                .setMinYear(today.getPersianYear())
                .setTypeFace(face)
                .setActionTextColor(Color.GRAY)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        // Year, month and day are joined with slashes and no zero padding, and
                        // this text is what the orders store as date.
                        btnpicker.setText(persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay());

                    }

                    @Override
                    public void onDisimised() {

                    }
                });

        // Nothing changes unless the user picks a date; dismissing the dialog leaves the button's
        // text as it was.
        picker.show();


    }

    //ckeckboxes
    public void setUpCheckboxes() {

        //dargah checkbox
        dargah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicking one payment box sets the other to the opposite state, so after any
                // click exactly one of dargah and mahal is checked. setChecked does not fire the
                // other box's click listener, so the two do not trigger each other.
                if (dargah.isChecked()) {

                    mahal.setChecked(false);

                }else {

                    mahal.setChecked(true);

                }

            }
        });

        //mahal checkbox

        mahal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirror of the dargah listener, with the roles of the two boxes swapped.
                if (mahal.isChecked()){

                    dargah.setChecked(false);
                }else {
                    dargah.setChecked(true);

                }
            }
        });

        //extra chekboxes
        exbam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking adds 6000 and unchecking sets 0, then the total is recomputed like
                // everywhere else. For example, price 44000 with exbam and exparking checked gives
                // 56000.
                if (exbam.isChecked()){

                    extrabam = 6000;
                    fprice = sexprice + price+extraparking+extrahayat+extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);

                }else if (exbam.isChecked() == false) {

                    extrabam = 0;
                    fprice = sexprice + price+extraparking+extrahayat+extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);

                }


            }
        });

        exhayat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as exbam, applied to extrahayat.
                if (exhayat.isChecked()){

                    extrahayat = 6000;
                    fprice = sexprice + price+extraparking+extrahayat+extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);

                }else if (exhayat.isChecked() == false) {

                    extrahayat = 0;
                    fprice = sexprice + price+extraparking+extrahayat+extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);

                }


            }
        });

        exparking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as exbam, applied to extraparking.
                if (exparking.isChecked()){

                    extraparking = 6000;
                    fprice = sexprice + price+extraparking+extrahayat+extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);

                }else if (exparking.isChecked() == false) {

                    extraparking = 0;
                    fprice = sexprice + price+extraparking+extrahayat+extrabam;
                    Finalprice = fprice + "تومان";
                    finalbtn.setText(Finalprice);

                }


            }
        });
    }

    //main
    public void findViews() {
        // widgets
        floors = findViewById(R.id.floor);
        // Every listener set up in onCreate dereferences these fields, so this must run after
        // setContentView and before any setup method.
        units = findViewById(R.id.unit);
        sex = findViewById(R.id.hsex);
        finalbtn = findViewById(R.id.finalbtn);
        dargah = findViewById(R.id.dargahch);
        mahal = findViewById(R.id.mahalch);
        timepicker = findViewById(R.id.timepickerp);
        btnpicker = findViewById(R.id.datePickerp);
        mobile = findViewById(R.id.mobileet);
        phone = findViewById(R.id.phoneet);
        ad = findViewById(R.id.adet);
        exbam = findViewById(R.id.bam);
        exhayat = findViewById(R.id.hayat);
        exparking = findViewById(R.id.parking);
    }





    /**
     * Opens a 24-hour time dialog starting at the device's current hour and minute; the View
     * argument is not used.
     */
    public void timepickervoid(View v) {

        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // Joined without zero padding, so 9 hours and 5 minutes become 9:5. The submit
                // check only compares against the prompt string, so any chosen time passes.
                timepicker.setText(selectedHour + ":" + selectedMinute);
            }
        }, hour, minute, true);//Yes 24 hour time

        // The dialog title is the same string the submit handler treats as no time chosen.
        mTimePicker.setTitle("انتخاب ساعت");

        mTimePicker.show();

    }
}
