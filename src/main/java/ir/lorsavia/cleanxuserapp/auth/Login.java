/*
 * Entry screen that signs the user in and routes to registration or password recovery. One onClick
 * handles all three clickable views by comparing view ids. The login button sends the typed
 * username and password through loginInBackground, while the two text links only open Register or
 * ForgotPass on top of this screen. A successful login opens Main and finishes this activity, so
 * Back from Main does not return to the login form.
 */
package ir.lorsavia.cleanxuserapp.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrano.java.HttpStatusCode;
import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.internal.RalranoUser;
import com.ralrano.java.internal.LoginResponse;

import ir.lorsavia.cleanxuserapp.Main;
import ir.lorsavia.cleanxuserapp.R;

public class Login extends AppCompatActivity implements View.OnClickListener {

    EditText username;
    EditText password;
    Button loginbtn;
    TextView registerbtn;
    TextView forgotpass;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_login);


        //register element
        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        loginbtn= findViewById(R.id.login_loginbtn);
        registerbtn = findViewById(R.id.login_registerbtn);
        forgotpass= findViewById(R.id.login_forgotpassword);

        loginbtn.setOnClickListener(this);
        registerbtn.setOnClickListener(this);
        forgotpass.setOnClickListener(this);

    }

    /**
     * Ids are checked in order, and an id that matches no branch does nothing, so any new view
     * given this listener needs its own branch here.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_loginbtn) {
            String loginusername = username.getText().toString();
            final String loginpassword = password.getText().toString();

            RalranoUser.loginInBackground(loginusername, loginpassword, new RalranoCallBack<LoginResponse>() {
                @Override
                public void onResponse(RalranoResponse<LoginResponse> response) {
                    // Three outcomes: success navigates away, a 401 (HttpStatusCode.Unauthorized)
                    // is reported as bad credentials, and every other status, including network
                    // failures, gets a generic toast. In both failure cases the form keeps its
                    // text.
                    if (response.isSuccessful()) {
                        // Login was successful
                        Intent intent = new Intent(Login.this, Main.class);
                        Login.this.startActivity(intent);
                        Login.this.finish();
                    } else if (response.code() == HttpStatusCode.Unauthorized.code()) {
                        // Either username or password is wrong
                        Toast.makeText(Login.this,"نام کاربری یا رمز عبور اشتباه است",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Login.this,"ورود به سیستم به دلایل دیگری مانند مسائل مربوط به شبکه انجام نشد",Toast.LENGTH_SHORT).show();
                        // Login failed for other reasons like network issues
                    }
                }
            });
        } else if (view.getId() == R.id.login_registerbtn) {
            // Register is started above Login without finishing it, so leaving Register returns
            // here; Register signs in and opens Main itself on success.
            startActivity(new Intent(this, Register.class));
        }else if(view.getId() == R.id.login_forgotpassword){
            startActivity(new Intent(this,ForgotPass.class));
        }
    }

}
