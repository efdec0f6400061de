/*
 * Asks the Ralrano backend to start a password reset for the typed username. The button calls
 * sendPasswordReset, which passes the EditText text to forgotPasswordInBackground. On success the
 * screen logs, shows a toast and closes. On failure it stays open showing the response message, so
 * the user can correct the name and retry.
 */
package ir.lorsavia.cleanxuserapp.auth;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.internal.RalranoUser;

import ir.lorsavia.cleanxuserapp.R;

public class ForgotPass extends AppCompatActivity{
    EditText fousername;
    Button fobtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgotpass);

        fousername = findViewById(R.id.fo_username);
        fobtn = findViewById(R.id.fo_fobtn);

        fobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPasswordReset();
            }
        });


    }

    private void sendPasswordReset() {

        RalranoUser.forgotPasswordInBackground(fousername.getText().toString(), new RalranoCallBack<Void>() {
            @Override
            public void onResponse(RalranoResponse<Void> response) {
                // Log lines reuse the tag constant from Register, so reset messages appear under
                // the same tag as registration logs.
                if (response.isSuccessful()) {
                    // success
                    Log.d(Register.TAG, "به ایمیل خود بروید و درخواست خود را تأیید کنید.");
                    Toast.makeText(ForgotPass.this, "به ایمیل خود بروید و درخواست خود را تأیید کنید.",Toast.LENGTH_SHORT).show();
                    ForgotPass.this.finish();
                } else {
                    // failed
                    Log.d(Register.TAG, "failed; " + response.message());
                    // The failure toast appends the server's message after a fixed prefix, so the
                    // reason is visible without reading logs.
                    Toast.makeText(ForgotPass.this, "failed; " + response.message(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


}
