/*
 * Collects a service order (hours, staff gender preference, a Persian-calendar date, a start time,
 * two phone numbers and an address), keeps a running price, and submits the order by one of two
 * payment paths. onCreate binds the widgets, then wires the checkbox pair, the date button and the
 * two spinners. The spinner listeners share the price, sexprice, fprice and Finalprice fields,
 * which the submit paths read later. On submit the form is validated and then either passed to
 * PrePay through an Intent, or saved as a "Work" record through the Ralrano backend; after a
 * successful save, a text message is posted with Volley and a confirmation layout is shown.
 */
package ir.lorsavia.cleanxuserapp;

import android.app.TimePickerDialog;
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

public class Edari extends AppCompatActivity {
    Spinner sex, hsaat;
    PersianDatePickerDialog picker;
    Button btnpicker;
    Button finalbtn;
    EditText timepicker;
    /**
     * price holds the hour-tier amount and sexprice the gender surcharge. Both spinner listeners
     * recompute fprice as their sum, so the total is right whichever spinner changes last.
     */
    int price = 0, sexprice = 0, fprice = 0;
    RequestQueue requestQueue,EmailQueue;
    /**
     * Finalprice is fprice followed by the currency word; it is shown on the submit button and
     * sent as "price". It stays null until a spinner listener has run. nah is a fixed
     * payment-method label sent unchanged on both paths.
     */
    String Finalprice,nah="پرداخت در محل";
    CheckBox dargah, mahal;
    EditText mobile, phone, ad;
    /**
     * inserturl is the order endpoint string; Emailurl is where SendEmail posts the order text.
     */
    String inserturl = "https://api.example/service/edari.php",Emailurl="https://api.example/service/Email.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setTitle("اداری");
        // Must run before the setup calls below, because they dereference the widget fields it
        // assigns.
        findViews();
        setUpCheckboxes();
        btnpicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                date();
            }
        });
        setUpHoursSpinner();
        setUpSexSpinner();
        finalbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date button and time field count as unset while their text still equals
                // these fixed labels. The non-short-circuit | evaluates every operand, but the
                // result is the same as with ||.
                if (btnpicker.getText().toString().equals("انتخاب تاریخ") |
                        timepicker.getText().toString().equals("انتخاب ساعت") | phone.getText().toString().equals("") |
                        mobile.getText().toString().equals("") | ad.getText().toString().equals("")) {
                    Snackbar.make(v, "هیچ کدام از مقادیر نباید خالی باشد", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else if (phone.getText().toString().length() != 11 | mobile.getText().toString().length() != 11) {
                    Snackbar.make(v, "شماره تلفن ها نباید کمتر از یازده رقم باشد", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    // Connectivity is checked here but only gates the on-site path; the gateway
                    // path opens PrePay even when offline.
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    boolean internets = false;
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        internets = true;
                    }

                    // The two ifs are independent; the checkbox listeners keep exactly one box
                    // checked after any click. If neither box is checked, the click does nothing
                    // further.
                    if (dargah.isChecked()) {
                        Dargah();
                    }
                    if (mahal.isChecked()) {
                        if (internets) {
                            requestQueue = Volley.newRequestQueue(getApplicationContext());
                            OrderSend();
                        } else {

                            Snackbar.make(v, "اتصال با اینترنت برقرار نیست", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();

                        }
                    }
                }

            }
        });
    }

    /**
     * Gateway path: copies every form value into extras for PrePay, including the numeric total as
     * "amount" and the display text as "price". The current user comes from RalranoUser, so a
     * signed-in user is assumed.
     */
    private void Dargah() {
        RalranoUser currentuser = RalranoUser.getCurrentUser();
        Intent intent = new Intent(Edari.this, PrePay.class);
        intent.putExtra("name", currentuser.getFirstName() + " " + currentuser.getLastName());
        intent.putExtra("userid", currentuser.getUserId());
        intent.putExtra("amount", fprice);
        intent.putExtra("noe", "اداری");
        intent.putExtra("o", "Work");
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
     * On-site path: builds a "Work" record with the same keys the gateway path sends and saves it
     * asynchronously. The UI only changes inside the callback, so the user stays on the form until
     * the save finishes.
     */
    public void OrderSend() {
        RalranoUser currentuser = RalranoUser.getCurrentUser();
        RalranoObject work = new RalranoObject("Work");
        work.put("name", currentuser.getFirstName() + " " + currentuser.getLastName());
        work.put("userid", currentuser.getUserId());
        work.put("t1", hsaat.getSelectedItem().toString());
        work.put("sex", sex.getSelectedItem().toString());
        work.put("date", btnpicker.getText().toString());
        work.put("t2", timepicker.getText().toString());
        work.put("mobile", mobile.getText().toString());
        work.put("phone", phone.getText().toString());
        work.put("address", ad.getText().toString());
        work.put("price", Finalprice);
        work.put("nah", nah);
        work.put("fp", false);
        work.saveInBackground(new RalranoCallBack<Void>() {
            @Override
            public void onResponse(RalranoResponse<Void> response) {
                // EmailQueue must be created before SendEmail, because SendEmail adds its request
                // to that queue.
                if (response.isSuccessful()) {
                    EmailQueue = Volley.newRequestQueue(getApplicationContext());
                    SendEmail();

                    // Replacing the layout does not clear the widget fields. They still point at
                    // the old views, so SendEmail can read their values after this line.
                    setContentView(R.layout.acceptuser);
                } else {
                    Toast.makeText(Edari.this, "ارسال اطللاعات با مشکل مواجه شد، میتواند این خطا از اتصال به اینترنت یا ... باشد", Toast.LENGTH_SHORT).show();
                }
            }

        });

    }
    /**
     * Posts one form field, "message", to Emailurl. Only the order text is sent; no record id from
     * the save is included.
     */
    public void SendEmail() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, this.Emailurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is only printed, and the empty error listener drops failures,
                        // so the user sees the confirmation whether or not this post succeeds.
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
                // These values are read when Volley builds the request body, not when SendEmail is
                // called. They come from the widgets that were on screen before the layout change.
                String o="Work";String t1=hsaat.getSelectedItem().toString(),Sex=sex.getSelectedItem().toString(),date=btnpicker.getText().toString()
                        ,t2=timepicker.getText().toString(),Mobile=mobile.getText().toString(),Phone=phone.getText().toString(),address=ad.getText().toString();
                RalranoUser currentuser = RalranoUser.getCurrentUser();
                String name=currentuser.getFirstName() + " " + currentuser.getLastName();

                // One value per line, in the order: record type, user name, hours, date, gender,
                // time, mobile, phone, address, payment label, then a fixed closing line.
                String message= o+"\n"+name+"\n"+t1+"\n"+date+"\n"+
                        Sex+"\n"+t2+"\n"+Mobile+"\n"+Phone+"\n"+address+"\n"+nah+"\n"+"پرداخت انجام شد"+"\n";
                params.put("message",message);
                return params;
            }

        };
        EmailQueue.add(stringRequest);
    }

    /**
     * Fills the gender spinner with three choices and adds the surcharge to the running total. The
     * first choice adds nothing and the other two each add 6000.
     */
    public void setUpSexSpinner() {

        List<String> spinnerArray = new ArrayList<String>();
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
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                Object item = parent.getItemAtPosition(position);
                if (item != null) {
                    // Each branch sets sexprice, re-adds the hour price and refreshes the button
                    // text. Because the labels differ, only one branch matches per selection.
                    if (item.toString().equals("فرقی نمیکند")) {
                        sexprice = 0;
                        fprice = sexprice + price;
                        Finalprice = fprice + "تومان";
                        finalbtn.setText(Finalprice);
                    }
                    if (item.toString().equals("مرد")) {
                        sexprice = 6000;
                        fprice = sexprice + price;
                        Finalprice = fprice + "تومان";
                        finalbtn.setText(Finalprice);
                    }
                    if (item.toString().equals("زن")) {
                        sexprice = 6000;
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

    /**
     * Binds every widget field from the layout that onCreate sets; each id must exist there, or
     * the later setup calls fail on a null field.
     */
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
     * Maps each hour option to a base price: 44000, 62000, 80000 or 97000. For example, choosing
     * the 8-hour option with the 6000 surcharge gives fprice 86000, and the button reads 86000
     * followed by the currency word.
     */
    public void setUpHoursSpinner() {

        List<String> spinnerArray = new ArrayList<String>();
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
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                Object item = parent.getItemAtPosition(position);
                if (item != null) {
                    // Only an exact label match changes price; an unmatched item leaves the
                    // previous total in place.
                    if (item.toString().equals("۴ ساعت")) {
                        price = 44000;
                        fprice = sexprice + price;
                        Finalprice = fprice + "تومان";
                        finalbtn.setText(Finalprice);
                    }
                    if (item.toString().equals("۶ ساعت")) {
                        price = 62000;
                        fprice = sexprice + price;
                        Finalprice = fprice + "تومان";
                        finalbtn.setText(Finalprice);
                    }
                    if (item.toString().equals("۸ ساعت")) {
                        price = 80000;
                        fprice = sexprice + price;
                        Finalprice = fprice + "تومان";
                        finalbtn.setText(Finalprice);
                    }
                    if (item.toString().equals("۱۰ ساعت")) {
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


    /**
     * Opens a Persian date dialog styled with the bundled font from assets. A pick writes the date
     * into the button text, which the submit check and both order paths read back.
     */
    public void date() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/IRANSANSWEB.TTF");
        PersianCalendar today = new PersianCalendar();

        picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("باشه")
                .setNegativeButton("بیخیال")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setMaxYear(today.getPersianYear() + 1)
                .setMinYear(today.getPersianYear())
                .setTypeFace(typeface)
                .setActionTextColor(Color.GRAY)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        // Written as year/month/day with no zero padding; this text is sent as
                        // "date" exactly as shown.
                        btnpicker.setText(persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay());
                    }

                    @Override
                    public void onDisimised() {

                    }
                });

        picker.show();

    }

    /**
     * Opens a 24-hour time dialog that starts at the current time. The View parameter gives it the
     * signature of a click handler.
     */
    public void timepickervoid(View view) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // Hour and minute are joined without padding, so hour 9 and minute 5 become "9:5".
                timepicker.setText(selectedHour + ":" + selectedMinute);
            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.setTitle("انتخاب ساعت");
        mTimePicker.show();
    }

    /**
     * A click on either box sets the other to the opposite state. After any click exactly one of
     * them is checked, which lets the submit handler pick a single payment path.
     */
    public void setUpCheckboxes() {
        dargah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dargah.isChecked()) {
                    mahal.setChecked(false);
                } else {

                    mahal.setChecked(true);
                }
            }
        });
        mahal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mahal.isChecked()) {
                    dargah.setChecked(false);
                } else {

                    dargah.setChecked(true);
                }
            }
        });
    }


}
