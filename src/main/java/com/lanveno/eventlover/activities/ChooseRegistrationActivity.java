/*
 * Opens the registration choice screen and passes the picked account kind on to the phone-number
 * step as an int extra.
 */
package com.lanveno.eventlover.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanveno.eventlover.R;

/**
 * Both handlers open NewPhoneNumberActivity. Only the "type" extra differs: 1 for organization,
 * 0 for user.
 */
public class ChooseRegistrationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_registration);
    }

    /**
     * The public signature with a View argument is the form Android needs for a handler named in a
     * layout's onClick attribute.
     */
    public void organization(View view) {
        Intent intent = new Intent(this, NewPhoneNumberActivity.class);
        intent.putExtra("type",1);
        // This activity is not finished, so pressing Back on the phone-number screen returns here
        // to choose again.
        startActivity(intent);
    }

    public void user(View view) {
        Intent intent = new Intent(this, NewPhoneNumberActivity.class);
        intent.putExtra("type",0);
        startActivity(intent);
    }
}
