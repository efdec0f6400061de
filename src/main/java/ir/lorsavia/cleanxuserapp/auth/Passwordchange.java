/*
 * Changes the signed-in user's password, with the current one checked on the server. The button
 * runs ChangePass, which reads both fields and returns to Login if nobody is signed in. Otherwise
 * it calls changePasswordInBackground with the old and new values. Success closes the screen, a
 * 403 is reported as a wrong current password, and any other status is reported as a likely
 * connectivity problem.
 */
package ir.lorsavia.cleanxuserapp.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrano.java.HttpStatusCode;
import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.internal.RalranoUser;

import ir.lorsavia.cleanxuserapp.R;

public class Passwordchange extends AppCompatActivity {
    EditText cupass;
    EditText newpass;
    Button chbtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passchange);

        cupass = findViewById(R.id.ch_cupass);
        newpass = findViewById(R.id.ch_newpass);
        chbtn = findViewById(R.id.ch_chbtn);

        chbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ChangePass();

            }
        });


    }

    private void ChangePass() {

        // Both values are taken as typed, with no local comparison or length rule, so whether an
        // empty or unchanged new password is accepted depends on the server's response.
        String CurrentPassword = cupass.getText().toString();
        String NewPassword = newpass.getText().toString();

        RalranoUser user = RalranoUser.getCurrentUser();
        if (user == null) {
            // Signed out meanwhile: hand on to Login, as Main does.
            startActivity(new Intent(Passwordchange.this, Login.class));
            finish();
            return;
        }
        user.changePasswordInBackground(CurrentPassword, NewPassword, new RalranoCallBack<Void>() {
            @Override
            public void onResponse(RalranoResponse<Void> response) {
                // Here 403 is mapped to a wrong current password, while Login maps 401 to bad
                // credentials; keep the two status checks distinct when editing either screen.
                if (response.isSuccessful()) {
                    // Password was changed successfully
                    Toast.makeText(Passwordchange.this,"رمز عبور شما با موفقیت تغییر کرد",Toast.LENGTH_SHORT).show();
                    Passwordchange.this.finish();

                } else if (response.code() == HttpStatusCode.Forbidden.code()) {
                    // CurrentPassword param is not set correctly.
                    Toast.makeText(Passwordchange.this,"پسورد فعلی صحیح نمی باشد",Toast.LENGTH_SHORT).show();
                } else {
                    // Password change failed for other reasons like network issues
                    Toast.makeText(Passwordchange.this,"درخواست لغو شد، ممکن است ارتباط با اینترنت برقرار نباشد",Toast.LENGTH_SHORT).show();

                }
            }
        });

    }


}
