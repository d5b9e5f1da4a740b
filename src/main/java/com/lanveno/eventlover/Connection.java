/*
 * Reports whether the device has an active network that is connected, using the context given at
 * construction.
 */
package com.lanveno.eventlover;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connection {
    private Context context;

    public Connection(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
