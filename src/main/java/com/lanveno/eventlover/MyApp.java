package com.lanveno.eventlover;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs once at process start, before any activity, so the networking library is ready on
        // every screen.
        AndroidNetworking.initialize(getApplicationContext());

    }

}
