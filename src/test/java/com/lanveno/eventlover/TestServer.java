package com.lanveno.eventlover;

import android.app.Application;
import android.content.Context;
import android.support.v4.content.FileProvider;

import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.User;

import eventsapi.ApiServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the API stand-in once per JVM on a free port and points the app at it. Call it at the
 * start of each test: it also forgets what SharedPrefManaager and FileProvider kept of an earlier
 * test's Application.
 */
public class TestServer {
    public static final String PASSWORD = "secret1";
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));
    private static ApiServer server;
    private static Application lastApp;

    public static synchronized ApiServer get() {
        if (server == null) {
            server = ApiServer.start(0);
        }
        // Each Robolectric sandbox has its own stand-in; the app's non-Retrofit calls read this.
        System.setProperty("eventlover.api", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        if (app == lastApp) {
            return server;
        }
        // A new test: the last test's server calls end, and their answers are dropped unseen.
        lastApp = app;
        long end = System.currentTimeMillis() + 10000;
        while (Idle.busy() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        ShadowPausedLooper.resetLoopers();
        server.failing.clear();
        try {
            Field instance = SharedPrefManaager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            // FileProvider keeps the first test's cache folder; each test has its own.
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** Registers a new account (type 0 person, 1 organization) on the stand-in and returns its phone. */
    public static String register(String name, int type) throws IOException {
        String phone = "9" + String.format("%09d", phones.incrementAndGet());
        api().userRegistration(name.toLowerCase().replace(' ', '.') + "@mail.example", phone, PASSWORD, name, "Pune", type).execute();
        return phone;
    }

    /** Registers an account and stores it as the logged-in user, as LoginActivity does. */
    public static User loggedIn(Context context, String name, int type) throws IOException {
        User user = api().userLogin(register(name, type), PASSWORD).execute().body().getUser();
        SharedPrefManaager.getmInstance(context).saveUser(user);
        return user;
    }

    public static Api api() {
        get();
        return RetrofitClient.getApiClient().create(Api.class);
    }

    /**
     * Publishes an event through the stand-in's create-event upload, as CreateEventActivity does,
     * and returns its post id. dateTime is "yyyy-MM-dd HH:mm:ss"; location ids 1-6 are seeded.
     */
    public static int addPost(int userId, String name, String category, String dateTime, int locationId) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", "event.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{(byte) 0x89, 'P', 'N', 'G'}))
                .addFormDataPart("user_id", String.valueOf(userId))
                .addFormDataPart("name", name)
                .addFormDataPart("category", category)
                .addFormDataPart("date_time", dateTime)
                .addFormDataPart("location_id", String.valueOf(locationId))
                .addFormDataPart("details", name + " details")
                .addFormDataPart("map", "Town hall, Pune")
                .build();
        new OkHttpClient().newCall(new Request.Builder().url(get().baseUrl() + "add_post.php").post(body).build()).execute().close();
        List<eventsapi.Store.Post> posts = get().store.posts;
        return posts.get(posts.size() - 1).post_id;
    }
}
