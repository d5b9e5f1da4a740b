/*
 * Hosts the settings fragment in R.id.settingsContainer under a toolbar whose back arrow closes
 * the screen.
 */
package com.lanveno.eventlover.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lanveno.eventlover.R;
import com.lanveno.eventlover.fragments.SettingsFragments;

public class SettingsActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.settings_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The arrow simply finishes this activity, so it returns to whatever screen opened
        // settings.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Added only on first creation: after recreation the fragment manager restores the
        // fragment itself, and replacing again would build a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settingsContainer, new SettingsFragments())
                    .commit();
        }
    }
}
