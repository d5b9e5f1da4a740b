/*
 * Shows the app's name and its installed version on a screen whose toolbar back arrow closes it.
 */
package com.lanveno.eventlover;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class AppInfoActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView tvAppName;
    TextView tvAppVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        toolbar = findViewById(R.id.toolbar1);
        // The toolbar must be set as the support action bar before getSupportActionBar() can
        // return it for the title and up-arrow calls below.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_info_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvAppName = findViewById(R.id.tvAppName);
        tvAppVersion = findViewById(R.id.tvAppVersion);

        tvAppName.setText(getResources().getString(R.string.app_name));
        try {
            // Looks up this app's own package with flags 0, which is enough to read versionName.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // app_info_version is a format string, and versionName fills its placeholder.
            tvAppVersion.setText(getResources().getString(R.string.app_info_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
