/*
 * Takes an order for a service from a form and either hands it to the PrePay screen or saves it
 * straight to the backend. The hours and sex spinners each set one price part. Their listeners add
 * the parts into fprice and Finalprice, and show the total on the submit button. The submit
 * handler checks the fields first. It then calls Dargah, or, when online, OrderSend, which saves a
 * "Paz" record and on success posts a summary through SendEmail. findViews must run before every
 * setup method, because each listener reads the fields it fills.
 */
package ir.lorsavia.cleanxuserapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Paziraei extends AppCompatActivity {
    /**
     * dargah and mahal are kept as an opposite pair by setUpCheckboxes. At submit, dargah leads to
     * PrePay and mahal saves the order from this screen.
     */
    CheckBox dargah;
    CheckBox mahal;
    Spinner sex;
    Spinner hsaat;
    PersianDatePickerDialog picker;
    EditText timepicker;
    Button btnpicker;
    /**
     * price is the hours part and sexprice the sex part. fprice is their sum and Finalprice that
     * sum with the currency suffix. For example, the six-hour item (62000) plus a male or female
     * choice (6000) gives fprice 68000. Both stay at their defaults (0 and null) until a spinner
     * listener runs.
     */
    int price = 0;
    int sexprice = 0;
    int fprice = 0;
    EditText mobile;
    EditText phone;
    EditText ad;
    Button finalbtn;
    String Finalprice;
    RequestQueue requestQueue;
    /**
     * EmailQueue is created in the save-success callback just before SendEmail, which adds its
     * request to it.
     */
    RequestQueue EmailQueue;

    /**
     * nah goes unchanged into the PrePay extras, the saved record and the email text.
     */
    String nah = "پرداخت در محل";
    String Emailurl ="https://backend.example/app/Email.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paziraei);
        setTitle("پذیرایی");
        findViews();
        setUpCheckboxes();
        // The date is only chosen through the dialog, which writes it into the button's own text;
        // the submit check reads that text back.
        btnpicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date();
            }
        });
        setUpHoursSpinner();
        setUpSexSpinner();
        finalbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A field counts as empty if the date button or time field still shows its
                // starting label, or if any text box is blank. The whole test is true if any one
                // part is true.
                if (btnpicker.getText().toString().equals("انتخاب تاریخ") |
                        timepicker.getText().toString().equals("انتخاب ساعت") |
                        phone.getText().toString().equals("") |
                        mobile.getText().toString().equals("") |
                        ad.getText().toString().equals("")) {
                    Snackbar.make(view, "هیچ کدام از مقادیر نباید خالی باشد", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else if ((phone.getText().toString().length() != 11) |
                        (mobile.getText().toString().length() != 11)) {
                    Snackbar.make(view, "شماره تلفن ها نباید کمتر از یازده رقم باشد", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Online if a network, mobile or wifi, is connected; a device may have no mobile radio
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    boolean connected = activeNetwork != null && activeNetwork.isConnected();
                    // These are two separate checks. If neither box is checked, a valid submit
                    // does nothing.
                    if (dargah.isChecked()) {
                        // Dargah starts PrePay without looking at the connection state.
                        Dargah();
                    }
                    if (mahal.isChecked()) {
                        if (connected) {
                            // Each submit that reaches this branch builds a new queue.
                            requestQueue = Volley.newRequestQueue(getApplicationContext());
                            OrderSend();
                        } else {
                            Snackbar.make(view, "اتصال با اینترنت برقرار نیست", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the form into extras for PrePay, which passes them on to Payment. amount is the int
     * fprice, while price is the Finalprice text with its suffix. o carries the "Paz" tag that
     * also names the record class in OrderSend.
     */
    private void Dargah() {
        RalranoUser user = RalranoUser.getCurrentUser();
        Intent intent = new Intent(Paziraei.this, PrePay.class);
        intent.putExtra("name", user.getFirstName() + " " + user.getLastName());
        intent.putExtra("userid", user.getUserId());
        intent.putExtra("amount", fprice);
        intent.putExtra("noe", "پذیرایی");
        intent.putExtra("o", "Paz");
        intent.putExtra("t1", hsaat.getSelectedItem().toString());
        intent.putExtra("sex", sex.getSelectedItem().toString());
        intent.putExtra("date", btnpicker.getText().toString());
        intent.putExtra("t2", timepicker.getText().toString());
        intent.putExtra("mobile", mobile.getText().toString());
        intent.putExtra("phone", phone.getText().toString());
        intent.putExtra("address", ad.getText().toString());
        intent.putExtra("price", Finalprice);
        intent.putExtra("nah", nah);
        startActivity(intent);
    }

    /**
     * Builds a record in the "Paz" class, using the same keys as Dargah's extras, with fp set to
     * false. saveInBackground returns at once, and the callback reports the outcome later. Only a
     * successful save leads to the email and the confirmation layout. On failure a toast is shown
     * and the form stays as it was.
     */
    public void OrderSend() {
        RalranoUser user = RalranoUser.getCurrentUser();
        RalranoObject Paz = new RalranoObject("Paz");
        Paz.put("name", user.getFirstName() + " " + user.getLastName());
        Paz.put("userid", user.getUserId());
        Paz.put("t1", hsaat.getSelectedItem().toString());
        Paz.put("sex", sex.getSelectedItem().toString());
        Paz.put("date", btnpicker.getText().toString());
        Paz.put("t2", timepicker.getText().toString());
        Paz.put("mobile", mobile.getText().toString());
        Paz.put("phone", phone.getText().toString());
        Paz.put("address", ad.getText().toString());
        Paz.put("price", Finalprice);
        Paz.put("nah", nah);
        Paz.put("fp", false);
        Paz.saveInBackground(new RalranoCallBack<Void>() {
            @Override
            public void onResponse(RalranoResponse<Void> response) {
                if (response.isSuccessful()) {
                    // The queue must exist before SendEmail runs, since SendEmail adds to it
                    // directly.
                    EmailQueue = Volley.newRequestQueue(getApplicationContext());
                    SendEmail();
                    // The layout is swapped after the request is queued. getParams still reads the
                    // old form views, because the fields keep their references.
                    setContentView(R.layout.acceptuser);
                } else {
                    Toast.makeText(Paziraei.this, "ارسال اطللاعات با مشکل مواجه شد،" +
                            " میتواند این خطا از اتصال به اینترنت یا ... باشد", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts one form parameter, "message", to Emailurl. A reply is only printed to standard
     * output, and errors are ignored. Volley calls getParams when it builds the request body, so
     * the form values are read at send time, not when this method runs.
     */
    public void SendEmail() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Emailurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response.toString());

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                String o = "Paz";
                String t1 = hsaat.getSelectedItem().toString();
                String Sex = sex.getSelectedItem().toString();
                String date = btnpicker.getText().toString();
                String t2 = timepicker.getText().toString();
                String Mobile = mobile.getText().toString();
                String Phone = phone.getText().toString();
                String address = ad.getText().toString();
                RalranoUser user = RalranoUser.getCurrentUser();
                String name = user.getFirstName() + " " + user.getLastName();
                // The message lists these items one per line, in this order: tag, name, hours,
                // date, sex, time, mobile, phone, address, nah, then a fixed status line. Every
                // line, the last one too, ends with a newline.
                String message = o+ "\n" + name + "\n" + t1 + "\n" + date + "\n" + Sex + "\n" + t2 + "\n" + Mobile + "\n" + Phone + "\n" + address + "\n" + nah + "\n" + "پرداخت انجام شد" + "\n";
                params.put("message", message);
                return params;
            }
        };
        EmailQueue.add(stringRequest);
    }

    public void findViews() {
        sex = findViewById(R.id.hsex);
        hsaat = findViewById(R.id.hsaat);
        finalbtn = findViewById(R.id.finalbtn);
        dargah = findViewById(R.id.dargahch);
        mahal = findViewById(R.id.mahalch);
        timepicker = findViewById(R.id.timepickerp);
        btnpicker = findViewById(R.id.datePickerp);
        mobile = findViewById(R.id.mobileet);
        phone = findViewById(R.id.phoneet);
        ad = findViewById(R.id.adet);
    }

    /**
     * A click on either box sets the other box to the opposite state. After any click, exactly one
     * of the two is checked.
     */
    public void setUpCheckboxes() {
        dargah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dargah.isChecked()) {
                    mahal.setChecked(false);
                } else {
                    mahal.setChecked(true);
                }
            }
        });
        mahal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mahal.isChecked()) {
                    dargah.setChecked(false);
                } else {
                    dargah.setChecked(true);
                }
            }
        });
    }

    /**
     * Opens a Persian date dialog that allows the current Persian year and the next one only. The
     * font is loaded from assets on each call.
     */
    public void date()
    {
        final Typeface iransansweb = Typeface.createFromAsset(getAssets(), "fonts/IRANSANSWEB.TTF");
        PersianCalendar initialDate = new PersianCalendar();
        picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("انتخاب")
                .setNegativeButton("بیخیال")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setMaxYear(initialDate.getPersianYear() + 1)
                .setMinYear(initialDate.getPersianYear())
                .setTypeFace(iransansweb)
                .setActionTextColor(Color.GRAY)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        // The text is built as year/month/day with no zero padding, so a one-digit
                        // month or day shows as one digit.
                        btnpicker.setText(persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay());
                    }

                    @Override
                    public void onDisimised() {

                    }
                });
        picker.show();
    }

    public void setUpHoursSpinner() {
        // These labels must match the strings compared in the listener below, or no price is set
        // for that item.
        List<String> spinnerArray =  new ArrayList<String>();
        spinnerArray.add("۴ ساعت");
        spinnerArray.add("۶ ساعت");
        spinnerArray.add("۸ ساعت");
        spinnerArray.add("۱۰ ساعت");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner sItems = findViewById(R.id.hsaat);
        sItems.setAdapter(adapter);
        sItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each branch sets price and then recomputes fprice, Finalprice and the button
                // text from the current sexprice. The labels differ, so at most one branch runs
                // even though the ifs are not chained with else. The price grows with the hours:
                // 44000, 62000, 80000, 97000.
                Object item = parent.getItemAtPosition(position);
                if (item != null) {
                    if (item.toString().equals("۴ ساعت")) {
                        price =  44000;
                        fprice = sexprice + price;
                        Finalprice = fprice + "تومان";
                        finalbtn.setText(Finalprice);
                    }
                    if (item.toString().equals("۶ ساعت")) {
                        price = 62000;
                        fprice = sexprice + price;
                        Finalprice = fprice + "تومان";
                        finalbtn.setText(Finalprice);
                    }if (item.toString().equals("۸ ساعت")) {
                        price = 80000;
                        fprice = sexprice + price;
                        Finalprice = fprice + "تومان";
                        finalbtn.setText(Finalprice);
                    }if (item.toString().equals("۱۰ ساعت")) {
                        price = 97000;
                        fprice = sexprice + price;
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

    public void setUpSexSpinner() {
        List<String> spinnerArray =  new ArrayList<String>();
        spinnerArray.add("فرقی نمیکند");
        spinnerArray.add("مرد");
        spinnerArray.add("زن");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner sItems = findViewById(R.id.hsex);
        sItems.setAdapter(adapter);
        sItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first choice adds nothing, and either of the other two adds 6000. The total
                // is rebuilt with the current hours price, so the order in which the two spinners
                // are used does not matter.
                Object item = parent.getItemAtPosition(position);
                if (item != null) {
                    if (item.toString().equals("فرقی نمیکند")) {
                        sexprice = 0;
                        fprice = sexprice + price;
                        Finalprice = fprice + "تومان";
                        finalbtn.setText(Finalprice);

                    }
                    if (item.toString().equals("مرد")) {
                        sexprice =6000;
                        fprice = sexprice + price;
                        Finalprice = fprice + "تومان";
                        finalbtn.setText(Finalprice);
                    }if (item.toString().equals("زن")) {
                        sexprice =6000;
                        fprice = sexprice + price;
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
}
