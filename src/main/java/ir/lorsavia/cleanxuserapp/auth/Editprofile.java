/*
 * Lets the signed-in user change profile fields and send them to the Ralrano backend. onCreate
 * binds the four EditTexts and the button, hands off to Login when no user is signed in, and
 * otherwise prefills the fields. The button runs saveProfile, which copies the field text onto the
 * current user and calls updateInBackground. The screen closes only after the server reports
 * success, so a failed save leaves the edits on screen for another try.
 */
package ir.lorsavia.cleanxuserapp.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.internal.RalranoUser;

import ir.lorsavia.cleanxuserapp.R;

/**
 * Screen where the signed-in user edits first name, last name, username and phone number. The
 * fields start out filled from the current Ralrano user.
 */
public class Editprofile extends AppCompatActivity {
    EditText pename , pelastname , peusername ,pephone;
    Button pebtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_edit);

        pename = findViewById(R.id.pe_name);
        pelastname = findViewById(R.id.pe_lastname);
        peusername = findViewById(R.id.pe_username);
        pebtn = findViewById(R.id.pe_pebtn);
        pephone = findViewById(R.id.pe_phone);


        // Read here only to prefill the fields; saveProfile fetches the current user again at
        // click time instead of keeping this reference.
        RalranoUser current = RalranoUser.getCurrentUser();
        if (current == null) {
            // Signed out meanwhile: hand on to Login, as Main does.
            startActivity(new Intent(Editprofile.this, Login.class));
            finish();
            return;
        }
        pename.setText(current.getFirstName().toString());
        pelastname.setText(current.getLastName().toString());
        peusername.setText(current.getUsername().toString());
        pephone.setText(current.getPhoneNumber().toString());

        pebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });



    }

    /**
     * Field text is passed to the setters as typed, with no trimming or empty check, so a cleared
     * field is set as an empty string.
     */
    private void saveProfile() {

        RalranoUser user = RalranoUser.getCurrentUser();
        user.setFirstName(pename.getText().toString());
        user.setLastName(pelastname.getText().toString());
        user.setUsername(peusername.getText().toString());
        user.setPhoneNumber(pephone.getText().toString());

        user.updateInBackground(new RalranoCallBack<RalranoUser>() {
            @Override
            public void onResponse(RalranoResponse<RalranoUser> response) {
                // Only success finishes the activity; any other response shows an error toast and
                // keeps the form open.
                if (response.isSuccessful()){
                    Toast.makeText(Editprofile.this,"مشخصات کاربری شما با موفقیت بروز شد",Toast.LENGTH_SHORT).show();
                    Editprofile.this.finish();
                }else {
                    Toast.makeText(Editprofile.this,"تغییر مشخصات با مشکل روبرو شد لطفا دوباره تلاش کنید و از ارتباط اینترنت مطمئن شوید",Toast.LENGTH_SHORT).show();

                }
            }
        });

    }


}
