/*
 * Implements a booking form for a residential cleaning order: the user picks hours, a gender
 * preference, a Persian calendar date, a time, phone numbers and an address. It then either hands
 * the order to a payment screen or saves it to the Ralrano backend. The two spinner listeners
 * share the price, sexprice, fprice and Finalprice fields and recompute the total on every
 * selection. The submit handler validates the form first, and the saved-order path must create
 * EmailQueue before SendEmail runs. The two checkboxes are kept mutually exclusive by their click
 * listeners.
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

public class Home extends AppCompatActivity {
    /**
     * Base price for the chosen hour count; set only by the hours spinner listener and added to
     * sexprice to form fprice.
     */
    int price = 0;
    /**
     * Surcharge for the gender spinner: 0 for the first option, 6000 for either of the other two.
     */
    int sexprice = 0;
    /**
     * Numeric total, sexprice + price, sent as the int "amount" extra to PrePay.
     */
    int fprice = 0;
    Spinner sex;
    Spinner hsaat;
    Button finalbtn;
    CheckBox dargah;
    CheckBox mahal;
    EditText timepicker;
    Button btnpicker;
    PersianDatePickerDialog picker;
    EditText mobile;
    EditText phone;
    EditText ad;
    RequestQueue requestQueue;
    RequestQueue EmailQueue;
    /**
     * Display form of fprice with a unit word appended; shown on finalbtn and stored as "price" in
     * both submit paths. It stays null until a spinner listener fires.
     */
    String Finalprice;
    /**
     * Fixed text sent as the "nah" field in the intent, the saved object and the email message
     * alike.
     */
    String nah = "پرداخت در محل";

    String inserturl = "https://backend.example/api/maskooni.php";
    String Emailurl = "https://backend.example/api/Email.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setTitle("مسکونی");

        // Must run before the listener setup below, because those methods dereference the view
        // fields it assigns.
        findViews();

        // Installs listeners on dargah and mahal, so both boxes must already be found.
        setUpCheckboxes();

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
                // Each condition is evaluated with the non-short-circuit `|`. The date and time
                // fields count as empty while they still show their fixed labels, since the
                // pickers overwrite those labels with a chosen value.
                if (btnpicker.getText().toString().equals("انتخاب تاریخ") |
                        timepicker.getText().toString().equals("انتخاب ساعت") |
                        phone.getText().toString().equals("") |
                        mobile.getText().toString().equals("") |
                        ad.getText().toString().equals("")
                        ) {
                    Snackbar.make(view, "هیچ کدام از مقادیر نباید خالی باشد", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else if (
                        phone.getText().toString().length() != 11 |
                                mobile.getText().toString().length() != 11
                        ) {
                    // Reached only when every field is filled but the phone or mobile text is not
                    // exactly 11 characters, whether shorter or longer.
                    Snackbar.make(view, "شماره تلفن ها نباید کمتر از یازده رقم باشد", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    //Internet connectivity
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    // An active network must exist and report connected; a null active network
                    // counts as offline.
                    boolean con = activeNetwork != null && activeNetwork.isConnected();
                    //Internet Connectivity

                    if (dargah.isChecked()) {
                        // The payment path does not check connectivity here; it just starts PrePay
                        // with the order data.
                        Dargah();
                    }

                    if (mahal.isChecked()) {
                        if (con) {
                            // A new queue is built on every submit using the application context,
                            // so it does not hold a reference to this activity.
                            requestQueue = Volley.newRequestQueue(Home.this.getApplicationContext());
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
     * Packs the current form values and the logged-in user's name and id into extras for PrePay.
     * "amount" carries the numeric fprice, while "price" carries the formatted Finalprice string.
     */
    private void Dargah() {
        RalranoUser currentuser = RalranoUser.getCurrentUser();
        Intent i = new Intent(Home.this, PrePay.class);
        i.putExtra("name", currentuser.getFirstName() + " " + currentuser.getLastName());
        i.putExtra("userid", currentuser.getUserId());
        i.putExtra("amount", fprice);
        i.putExtra("noe", "مسکونی");
        i.putExtra("o", "Home");
        i.putExtra("t1", hsaat.getSelectedItem().toString());
        i.putExtra("sex", sex.getSelectedItem().toString());
        i.putExtra("date", btnpicker.getText().toString());
        i.putExtra("t2", timepicker.getText().toString());
        i.putExtra("mobile", mobile.getText().toString());
        i.putExtra("phone", phone.getText().toString());
        i.putExtra("address", ad.getText().toString());
        i.putExtra("price", Finalprice);
        i.putExtra("nah", nah);
        startActivity(i);
    }

    /**
     * Saves the order as a "Home" object on the backend in the background, using the same keys as
     * the PrePay extras plus fp set to false. Only a successful save triggers the email and the
     * confirmation layout.
     */
    public void OrderSend() {
        RalranoUser currentuser = RalranoUser.getCurrentUser();
        RalranoObject p = new RalranoObject("Home");
        p.put("name", currentuser.getFirstName() + " " + currentuser.getLastName());
        p.put("userid", currentuser.getUserId());
        p.put("t1", hsaat.getSelectedItem().toString());
        p.put("sex", sex.getSelectedItem().toString());
        p.put("date", btnpicker.getText().toString());
        p.put("t2", timepicker.getText().toString());
        p.put("mobile", mobile.getText().toString());
        p.put("phone", phone.getText().toString());
        p.put("address", ad.getText().toString());
        p.put("price", Finalprice);
        p.put("nah", nah);
        p.put("fp", false);
        p.saveInBackground(new RalranoCallBack<Void>() {
            @Override
            public void onResponse(RalranoResponse<Void> response) {
                if (response.isSuccessful()) {
                    // EmailQueue has to exist before SendEmail, which adds its request to this
                    // queue.
                    EmailQueue = Volley.newRequestQueue(Home.this.getApplicationContext());
                    SendEmail();
                    // Replaces the form with the confirmation layout. The view fields still point
                    // to the old widgets, so SendEmail's getParams can still read their values.
                    setContentView(R.layout.acceptuser);
                } else {
                    Toast.makeText(Home.this, "ارسال اطللاعات با مشکل مواجه شد، میتواند این خطا از اتصال به اینترنت یا ... باشد", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * POSTs a single "message" form parameter to Emailurl. The success listener only prints the
     * server reply, and the error listener does nothing.
     */
    public void SendEmail() {

        StringRequest str_Email = new StringRequest(Request.Method.POST, Emailurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response.toString());
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the values are read
                // from the views at send time rather than when the request is created.
                Map<String, String> params = new HashMap<>();
                String o = "Home";
                String t1 = hsaat.getSelectedItem().toString();
                String Sex = sex.getSelectedItem().toString();
                String date = btnpicker.getText().toString();
                String t2 = timepicker.getText().toString();
                String Mobile = mobile.getText().toString();
                String Phone = phone.getText().toString();
                String address = ad.getText().toString();
                RalranoUser currentuser = RalranoUser.getCurrentUser();
                String name = currentuser.getFirstName() + " " + currentuser.getLastName();
                // Joins the type, user name, hours, date, gender choice, time, mobile, phone,
                // address, payment text and a fixed status line, each followed by a newline.
                String message = o + "\n" + name + "\n" + t1 + "\n" + date + "\n" + Sex + "\n" + t2 + "\n" + Mobile + "\n" + Phone + "\n" + address + "\n" + nah + "\n" + "پرداخت انجام شد" + "\n";
                params.put("message", message);

                return params;
            }
        };
        EmailQueue.add(str_Email);
    }


    /**
     * Fills the gender spinner with three fixed options. Its listener sets sexprice and recomputes
     * the total using whatever price the hours spinner last set.
     */
    public void setUpSexSpinner() {
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("فرقی نمیکند");
        spinnerArray.add("مرد");
        spinnerArray.add("زن");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner sItems = findViewById(R.id.hsex);
        sItems.setAdapter(adapter);

        sItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                Object item = adapterView.getItemAtPosition(i);
                if (item != null) {
                    // The options are matched by exact text, so renaming an entry in spinnerArray
                    // without updating these checks leaves the price unchanged.
                    if (item.toString().equals("فرقی نمیکند")) {
                        sexprice = 0;
                        fprice = sexprice + price;
                        Finalprice = fprice + "تومان";
                        finalbtn.setText(Finalprice);
                    }
                    if (item.toString().equals("مرد")) {
                        // For example, with 6 hours (62000) selected, choosing this option gives
                        // fprice 68000, and Finalprice becomes "68000" followed by the unit word.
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
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Binds every view field from the layout; the later setup methods and the submit handler
     * depend on these references being set.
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
     * Fills the hours spinner with four fixed labels and maps each one to a base price: 4 to
     * 44000, 6 to 62000, 8 to 80000 and 10 to 97000. It then recomputes fprice with the current
     * sexprice.
     */
    public void setUpHoursSpinner() {
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("۴ ساعت");
        spinnerArray.add("۶ ساعت");
        spinnerArray.add("۸ ساعت");
        spinnerArray.add("۱۰ ساعت");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner sItems = findViewById(R.id.hsaat);
        sItems.setAdapter(adapter);

        sItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                Object item = adapterView.getItemAtPosition(i);
                if (item != null) {
                    // The labels use Persian digits, so the comparison strings must match the list
                    // entries character for character.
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
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    public void date() {

        // Loads the font asset on every call; it is passed to the dialog through setTypeFace.
        Typeface typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/IRANSANSWEB.TTF");
        PersianCalendar today = new PersianCalendar();
        // The selectable range runs from the current Persian year to the next year.
        picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("انتخاب")
                .setNegativeButton("بیخیال")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setMaxYear(today.getPersianYear() + 1)
                .setMinYear(today.getPersianYear())
                .setTypeFace(typeFace)
                .setActionTextColor(Color.GRAY)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {

                        // Writes year/month/day without zero padding, such as 1402/7/3. The submit
                        // check relies on this text replacing the button's fixed label.
                        btnpicker.setText(persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay());
                    }

                    @Override
                    public void onDisimised() {

                    }
                });

        picker.show();

    }


    /**
     * Opens a 24-hour time dialog preset to the current hour and minute. The chosen time is
     * written into the timepicker field.
     */
    public void timepickervoid(View v) {

        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);


        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // The numbers are not padded, so 9:05 is stored as "9:5".
                String time = selectedHour + ":" + selectedMinute;
                timepicker.setText(time);
            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.setTitle("انتخاب ساعت");
        mTimePicker.show();
    }

    /**
     * Each click sets the other box to the opposite of the clicked box's new state, so user clicks
     * leave exactly one of the two checked. The submit handler relies on this to choose between
     * payment and the saved order.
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
}
