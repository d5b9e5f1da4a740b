/*
 * Shows the calendar layout under a toolbar titled from the nav_calendar string, with an Up arrow
 * that only finishes the activity. Beyond setting up that toolbar, the class adds no behaviour of
 * its own.
 */
package com.lanveno.eventlover.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lanveno.eventlover.R;

public class CalenderViewActivity extends AppCompatActivity {
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender_view);
        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.nav_calendar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // finish returns to whichever screen started this one rather than opening a fixed parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
