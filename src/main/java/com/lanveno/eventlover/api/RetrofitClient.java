package com.lanveno.eventlover.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    // The system property "eventlover.api" points every server call at another host (e.g. the local stand-in).
    private static final String BASE_URL = "https://www.events.example/app/eventslover/";
    private static Retrofit retrofit;

    public static String getBaseUrl() {
        String url = System.getProperty("eventlover.api", BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    public static synchronized Retrofit getApiClient() {
        if (retrofit == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views, so they always run on the main thread.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
