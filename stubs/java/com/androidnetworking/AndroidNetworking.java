// Stand-in for the Fast Android Networking library (com.amitshekhar.android:android-networking),
// which no registry serves: only the calls this app makes.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    public static void initialize(Context context) {
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
