/*
 * Shows the verification form layout, and its next() handler opens OtpActivity on top of it
 * without finishing this screen.
 */
package com.lanveno.eventlover.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanveno.eventlover.R;

public class VerificationFormActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_form);
    }

    /**
     * Takes a View so it can be bound from the layout's onClick attribute.
     */
    public void next(View view) {
        Intent intent = new Intent(VerificationFormActivity.this,OtpActivity.class);
        startActivity(intent);
    }
}
