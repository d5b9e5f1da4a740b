/*
 * Keeps the logged-in user's profile in the "LoginInfo" SharedPreferences file through a lazily
 * created, process-wide instance. saveUser writes every User field under its own key, and getUser
 * rebuilds a User from those keys. isLoggedIn tests only the stored user_id, and clear wipes the
 * file to log out.
 */
package com.lanveno.eventlover;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanveno.eventlover.models.User;

public class SharedPrefManaager {
    private static final String SHARED_PREF_NAME = "LoginInfo";
    private static SharedPrefManaager mInstance;
    /**
     * Always an application Context, set once by getmInstance.
     */
    private Context context;

    private SharedPrefManaager(Context context) {
        this.context = context;
    }

    /**
     * synchronized so that two threads calling this first cannot create two instances.
     */
    public static synchronized SharedPrefManaager getmInstance(Context context) {
        if (mInstance == null) {
            // Only the first caller's application Context is kept. Contexts passed on later calls
            // are ignored for the rest of the process.
            mInstance = new SharedPrefManaager(context.getApplicationContext());
        }
        return mInstance;
    }

    //this method will store the user data in shared preferences
    public void saveUser(User user) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("user_id", user.getUser_id());
        editor.putString("email", user.getEmail());
        editor.putString("phone", user.getPhone());
        editor.putString("name", user.getName());
        editor.putString("location", user.getLocation());
        editor.putString("type", user.getType());
        editor.putString("photo", user.getPhoto());
        editor.putString("post_status", user.getPost_status());
        editor.putString("account_status", user.getAccount_status());
        editor.putString("email_privacy", user.getEmail_privacy());
        editor.putString("phone_privacy", user.getPhone_privacy());
        editor.putString("location_privacy", user.getLocation_privacy());

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getUser or isLoggedIn already sees the new values.
        editor.apply();
    }

    //this method will check whether user is already logged in or not
    public boolean isLoggedIn() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        // -1 is the marker for an absent user, so a user saved with user_id -1 also counts as
        // logged out.
        return sharedPreferences.getInt("user_id", -1) != -1;
    }

    //this method will give the logged in user
    public User getUser() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        // Missing keys come back as -1 for user_id and null for every string, so after clear()
        // this yields a User with id -1 and all-null fields rather than null.
        User user = new User(
                sharedPreferences.getInt("user_id", -1),
                sharedPreferences.getString("email", null),
                sharedPreferences.getString("phone", null),
                sharedPreferences.getString("name", null),
                sharedPreferences.getString("location", null),
                sharedPreferences.getString("type", null),
                sharedPreferences.getString("photo", null),
                sharedPreferences.getString("post_status", null),
                sharedPreferences.getString("account_status", null),
                sharedPreferences.getString("email_privacy", null),
                sharedPreferences.getString("phone_privacy", null),
                sharedPreferences.getString("location_privacy", null)
        );
        return user;
    }

    //this method will logout the user
    public void clear() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key in LoginInfo, so isLoggedIn returns false right after apply().
        editor.clear();
        editor.apply();
    }

}
