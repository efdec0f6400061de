/*
 * Creates a Ralrano account from six form fields and then signs the new user in. The button builds
 * a RalranoUser with the Builder and calls registerInBackground. On success, loginAfterRegister
 * reads the username and password fields again and calls loginInBackground, and a successful login
 * opens Main and finishes this screen. A 409 conflict is reported as a taken username, and other
 * registration errors are logged and shown in a toast.
 */
package ir.lorsavia.cleanxuserapp.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrano.java.HttpStatusCode;
import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.internal.RalranoUser;
import com.ralrano.java.internal.LoginResponse;

import ir.lorsavia.cleanxuserapp.Main;
import ir.lorsavia.cleanxuserapp.R;

public class Register extends AppCompatActivity {
    /**
     * Package-private so other auth screens can log under the same tag; changing this value
     * changes the tag of their log lines too.
     */
    static final String TAG = "TAG";

    Button registerbtn;
    EditText firstname;
    EditText lastname;
    EditText username;
    EditText email;
    EditText password;
    EditText phonenumber;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_register);

        //register element
        registerbtn = findViewById(R.id.register_registerbtn);
        firstname = findViewById(R.id.register_firstname);
        lastname = findViewById(R.id.register_lastname);
        username = findViewById(R.id.register_username);
        email = findViewById(R.id.register_email);
        password = findViewById(R.id.register_password);
        phonenumber= findViewById(R.id.register_phonenumber);


        registerbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field goes to the builder as typed with no local validation, so empty
                // fields become empty strings and acceptance is left entirely to the registration
                // response.
                RalranoUser newUser = new RalranoUser.Builder()
                        .setFirstName(firstname.getText().toString())
                        .setLastName(lastname.getText().toString())
                        .setUsername(username.getText().toString())
                        .setEmail(email.getText().toString())
                        .setPassword(password.getText().toString())
                        .setPhoneNumber(phonenumber.getText().toString())
                        .build();
                newUser.registerInBackground(new RalranoCallBack<RalranoUser>() {
                    @Override
                    public void onResponse(RalranoResponse<RalranoUser> response) {
                        if (response.isSuccessful()) {
                            // User registered successfully
                            Toast.makeText(Register.this,"کاربر با موفقیت ایجاد شد",Toast.LENGTH_SHORT).show();
                            loginAfterRegister();
                        } else if (response.code() == HttpStatusCode.Conflict.code()) {
                            // A user with this username is already registered.
                            Toast.makeText(Register.this,"یک کاربر با این نام کاربری در حال حاضر وجود دارد",Toast.LENGTH_SHORT).show();
                        } else {
                            // Registeration failed for other reasons like network issues
                            Log.d(Register.TAG, "Registeration failed, for network or some other reasons");
                            Toast.makeText(Register.this,"ثبت نام برای شبکه یا بعضی از دلایل دیگر انجام نشد",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
    }

    /**
     * Takes the credentials from the fields again rather than from the built user, so editing the
     * form while registration is pending changes what the login uses.
     */
    private void loginAfterRegister() {
        // Declared final because the anonymous callback below captures it for the welcome log
        // line.
        final String loginusername = username.getText().toString();
        String loginpassword = password.getText().toString();


        RalranoUser.loginInBackground(loginusername, loginpassword, new RalranoCallBack<LoginResponse>() {
            @Override
            public void onResponse(RalranoResponse<LoginResponse> response) {
                // After a successful registration, login failures are only logged, not shown in a
                // toast, so the user stays on the form with the account already created and sees
                // no message beyond the earlier success toast.
                if (response.isSuccessful()) {
                    // Login was successful
                    Log.d(Register.TAG, "Wellcome " + loginusername);
                    Intent intent = new Intent(Register.this, Main.class);
                    Register.this.startActivity(intent);
                    Register.this.finish();
                } else if (response.code() == HttpStatusCode.Unauthorized.code()) {
                    // Either username or password is wrong
                    Log.d(Register.TAG, "Either username or password is wrong");
                } else {
                    // Login failed for other reasons like network issues
                    Log.d(Register.TAG, "Login failed for other reasons like network issues");
                }
            }
        });
    }

}
