/*
 * Profile page showing the current user, with links to the password and profile editors. onCreate
 * binds six TextViews and wires the two links to start Passwordchange and Editprofile. onResume
 * fills the name, username, email and phone labels from the current Ralrano user.
 */
package ir.lorsavia.cleanxuserapp.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ralrano.java.internal.RalranoUser;

import ir.lorsavia.cleanxuserapp.R;

public class Profile extends AppCompatActivity {
    TextView name,username,email,phone,chpass,editProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_page);


        //find views
        name = findViewById(R.id.user_profile_name);
        username = findViewById(R.id.user_profile_username);
        phone = findViewById(R.id.user_phone);
        email = findViewById(R.id.user_email);
        chpass = findViewById(R.id.user_editepassword) ;
        editProfile = findViewById(R.id.user_editeprofile);


        chpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Profile.this,Passwordchange.class));
            }
        });
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Profile.this,Editprofile.class));
            }
        });


    }

    /**
     * Shows the current user each time the screen comes to the front, so an edit made meanwhile
     * shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //get data
        RalranoUser user = RalranoUser.getCurrentUser();
        // With no signed-in user the labels keep their layout text. The two edit links are still
        // wired in onCreate.
        if (user != null) {
            String firstname = user.getFirstName();
            String lastname = user.getLastName();
            // First and last name are joined with one space; a null part becomes the text null
            // through string concatenation, so "A" and null give "A null".
            name.setText(firstname + " " + lastname);

            String user_name = user.getUsername();
            // The username label gets a fixed English prefix and an at sign: username jdoe shows
            // as "Username: @jdoe".
            username.setText("Username: @" + user_name);

            String user_email = user.getEmail();
            // Email and phone are shown exactly as returned; a null passed to setText leaves the
            // label empty.
            email.setText(user_email);

            String user_phone = user.getPhoneNumber();
            phone.setText(user_phone);

        }
    }
}
