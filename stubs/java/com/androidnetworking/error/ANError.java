// Stand-in for the Fast Android Networking library (com.amitshekhar.android:android-networking).
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {

    private Response response;

    public ANError(Response response) {
        super("HTTP " + response.code());
        this.response = response;
    }

    public ANError(Throwable throwable) {
        super(throwable);
    }

    public Response getResponse() {
        return response;
    }
}
