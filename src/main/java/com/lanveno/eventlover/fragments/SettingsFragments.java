/*
 * Builds the app's settings screen from an XML preference resource and keeps three privacy choices
 * (email, phone number, location) in step with the user's record on the server. When one of those
 * choices changes, the shared-preference listener either reverts it while offline, or turns the
 * chosen label into a "0"/"1" code and calls updatePrivacy. updatePrivacy sends the cached user's
 * fields with the new codes. Its reply or failure ends in setDefaultPreference, which rewrites all
 * three stored choices from codes. The listener is registered in onResume and removed in onPause,
 * so choices reach the server only while the screen is in front.
 */
package com.lanveno.eventlover.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.Gravity;
import android.widget.Toast;

import com.lanveno.eventlover.AppInfoActivity;
import com.lanveno.eventlover.Connection;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.LoginResponse;
import com.lanveno.eventlover.models.User;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragments extends PreferenceFragmentCompat {

    /**
     * Keys of the entries declared in R.xml.preference; findPreference and the change listener
     * match on these exact strings, so each must equal the key used in that resource.
     */
    public static final String PREF_LANGUAGE = "language_pref";
    /**
     * Holds the location privacy choice: both the listener and setDefaultPreference tie this key
     * to location_privacy.
     */
    public static final String PREF_VILLAGE = "village_pref";

    public static final String PREF_MAIL = "mail_pref";
    public static final String PREF_PHONE_NUMBER = "phone_number_pref";
    public static final String PREF_HELP = "help_pref";

    public static final String PREF_CONTACT = "contact_pref";
    public static final String PREF_LICENSE = "openSourceLicenses_pref";
    public  static final String PREF_APP_INFO  = "app_info_pref";
    public static final String PREF_POLICY = "policy_pref";

    /**
     * Created again on every updatePrivacy call from the shared Retrofit client.
     */
    private Api apiInterface;
    /**
     * Shared between updatePrivacy and its callbacks so the reply can dismiss the dialog; each
     * call replaces it with a new one.
     */
    ProgressDialog progressDialog;

    /**
     * Kept in a field so the same instance registered in onResume can be removed in onPause.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

        setPreferencesFromResource(R.xml.preference, s);

        // Runs once for every changed key; the three privacy branches follow the same steps,
        // differing only in which of the user's three codes they read and replace.
        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                if (key.equals(PREF_MAIL)) {

                    // The cached user supplies the current code for this field and the two codes
                    // that must be sent unchanged.
                    User user = SharedPrefManaager.getmInstance(getContext()).getUser();
                    String currentPreferenceEmail = user.getEmail_privacy();
                    boolean isConnected = new Connection(getContext()).isConnected();

                    // Offline, the change is reverted rather than queued. With a cached code of
                    // "1", pValue becomes privacyPreferenceValues[1], the summary shows it, and
                    // setDefaultPreference writes all three cached codes back. A code other than
                    // "0" or "1" leaves the summary empty here.
                    if(!isConnected){

                        String pValue = "";
                        String[] pPreferenceValues = getResources().getStringArray(R.array.privacy_pref_values);

                        if (currentPreferenceEmail.equals("0")) {

                            pValue = pPreferenceValues[0];

                        } else if (currentPreferenceEmail.equals("1")) {

                            pValue = pPreferenceValues[1];
                        }

                        Toast toast = Toast.makeText(getContext(), getActivity().getResources().getString(R.string.NetworkUnavailable), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        Preference preference = findPreference(key);
                        preference.setSummary(pValue);
                        preference.setDefaultValue(pValue);

                        setDefaultPreference(user.getEmail_privacy(), user.getPhone_privacy(), user.getLocation_privacy());


                    }else {

                        // Online, the summary shows the newly chosen label at once, before the
                        // server has answered; the callback later rewrites it from the reply.
                        Preference preference = findPreference(key);
                        preference.setDefaultValue(sharedPreferences.getString(key, ""));
                        preference.setSummary(sharedPreferences.getString(key, ""));


                        // Label to code: "Only Me" gives "0" and "Public" gives "1"; any other
                        // label keeps the cached code, so the request then resends the old value.
                        if (sharedPreferences.getString(key, "").equals("Only Me")) {

                            currentPreferenceEmail = "0";

                        } else if (sharedPreferences.getString(key, "").equals("Public")) {

                            currentPreferenceEmail = "1";

                        }

                        // Only the email code changes; phone and location codes come from the
                        // cached user, so the server receives the full set of three.
                        updatePrivacy(currentPreferenceEmail, user.getPhone_privacy(), user.getLocation_privacy());
                    }
                }

                // Same flow for the phone number choice; here only the phone code is replaced.
                if (key.equals(PREF_PHONE_NUMBER)) {
                    User user = SharedPrefManaager.getmInstance(getContext()).getUser();
                    String currentPreferencePhone = user.getPhone_privacy();
                    boolean isConnected = new Connection(getContext()).isConnected();

                    if(!isConnected){

                        String pValue = "";
                        String[] pPreferenceValues = getResources().getStringArray(R.array.privacy_pref_values);

                        if (currentPreferencePhone.equals("0")) {

                            pValue = pPreferenceValues[0];

                        } else if (currentPreferencePhone.equals("1")) {

                            pValue = pPreferenceValues[1];
                        }

                        Toast toast = Toast.makeText(getContext(), getActivity().getResources().getString(R.string.NetworkUnavailable), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        Preference preference = findPreference(key);
                        preference.setSummary(pValue);
                        preference.setDefaultValue(pValue);

                        setDefaultPreference(user.getEmail_privacy(), user.getPhone_privacy(), user.getLocation_privacy());

                    }else {

                        Preference preference = findPreference(key);
                        preference.setSummary(sharedPreferences.getString(key, ""));
                        preference.setDefaultValue(sharedPreferences.getString(key, ""));


                        if (sharedPreferences.getString(key, "").equals("Only Me")) {
                            currentPreferencePhone = "0";
                        } else if (sharedPreferences.getString(key, "").equals("Public")) {
                            currentPreferencePhone = "1";
                        }

                        // Email and location codes are passed from the cache unchanged.
                        updatePrivacy(user.getEmail_privacy(), currentPreferencePhone, user.getLocation_privacy());
                    }
                }

                // Same flow for the location choice, reading and replacing location_privacy.
                if (key.equals(PREF_VILLAGE)) {
                    Connection connection = new Connection(getContext());
                    User user = SharedPrefManaager.getmInstance(getContext()).getUser();
                    String currentPreferenceLocation = user.getLocation_privacy();

                    if (!connection.isConnected()) {
                            String pValue = "";
                            String[] pPreferenceValues = getResources().getStringArray(R.array.privacy_pref_values);

                            if (currentPreferenceLocation.equals("0")) {
                                pValue = pPreferenceValues[0];
                            } else if (currentPreferenceLocation.equals("1")) {
                                pValue = pPreferenceValues[1];
                            }

                        Toast toast = Toast.makeText(getContext(), getActivity().getResources().getString(R.string.NetworkUnavailable), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        Preference preference = findPreference(key);
                        preference.setSummary(pValue);
                        preference.setDefaultValue(pValue);

                        setDefaultPreference(user.getEmail_privacy(), user.getPhone_privacy(), user.getLocation_privacy());

                    } else {

                        Preference preference = findPreference(key);
                        preference.setSummary(sharedPreferences.getString(key, ""));
                        preference.setDefaultValue(sharedPreferences.getString(key, ""));

                        if (sharedPreferences.getString(key, "").equals("Only Me")) {
                            currentPreferenceLocation = "0";
                        } else if (sharedPreferences.getString(key, "").equals("Public")) {
                            currentPreferenceLocation = "1";
                        }

                        // Email and phone codes are passed from the cache unchanged.
                        updatePrivacy(user.getEmail_privacy(), user.getPhone_privacy(), currentPreferenceLocation);
                    }
                }

                // For the language key only the summary is refreshed and a toast shown; no server
                // call is made.
                if(key.equals(PREF_LANGUAGE)){
                    getResources().getStringArray(R.array.pref_language_entries);

                    Preference preference = findPreference(key);
                    preference.setDefaultValue(sharedPreferences.getString(key, ""));
                    preference.setSummary(sharedPreferences.getString(key, ""));

                    Toast toast = Toast.makeText(getContext(), "Coming Soon..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        } ;

        // Each click handler below returns true to mark the click as handled by this listener.
        Preference preference = findPreference(PREF_HELP);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Go To Help.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // The target URL comes from a string resource and is opened by whatever app
                // handles ACTION_VIEW for it.
                intent.setData(Uri.parse(getContext().getResources().getString(R.string.helpLink)));
                startActivity(intent);
                return true;
            }
        });

        preference = findPreference(PREF_CONTACT);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                //Go To Contact
                final Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "support@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Events Lover");
                intent.putExtra(Intent.EXTRA_TEXT, "Hi ...");
                // The mailto URI with ACTION_SENDTO limits the chooser to apps that send email,
                // with subject and body filled in.
                startActivity(Intent.createChooser(intent, "Send email"));
                return true;
            }
        });

        preference = findPreference(PREF_LICENSE);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                //Open source Information.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the license page from a string resource, as the help entry does.
                intent.setData(Uri.parse(getContext().getResources().getString(R.string.openSourceLink)));
                startActivity(intent);

                return true;
            }
        });

        preference = findPreference(PREF_POLICY);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                //Open Privacy Policy
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the privacy policy page from a string resource.
                intent.setData(Uri.parse(getContext().getResources().getString(R.string.privacyPolicyLink)));
                startActivity(intent);
                return true;
            }
        });

        preference = findPreference(PREF_APP_INFO);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                //App Information Activity.
                final Intent intent = new Intent(getContext(), AppInfoActivity.class);
                // Unlike the entries above, this opens an activity inside the app instead of a
                // URL.
                startActivity(intent);

                return true;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so edits only trigger server calls while the
        // fragment is resumed.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        getPreferenceScreen().getSharedPreferences().getString(PREF_MAIL, "");
        // Summaries are refreshed from stored values on every resume, so they show any values
        // written while the listener was not registered.
        Preference preference = findPreference(PREF_MAIL);
        preference.setSummary(getPreferenceScreen().getSharedPreferences().getString(PREF_MAIL, ""));
        preference.setDefaultValue(getPreferenceScreen().getSharedPreferences().getString(PREF_MAIL, ""));

        getPreferenceScreen().getSharedPreferences().getString(PREF_PHONE_NUMBER, "");
        preference = findPreference(PREF_PHONE_NUMBER);
        preference.setSummary(getPreferenceScreen().getSharedPreferences().getString(PREF_PHONE_NUMBER, ""));
        preference.setDefaultValue(getPreferenceScreen().getSharedPreferences().getString(PREF_PHONE_NUMBER, ""));

        getPreferenceScreen().getSharedPreferences().getString(PREF_VILLAGE, "");
        preference = findPreference(PREF_VILLAGE);
        preference.setSummary(getPreferenceScreen().getSharedPreferences().getString(PREF_VILLAGE, ""));
        preference.setDefaultValue(getPreferenceScreen().getSharedPreferences().getString(PREF_VILLAGE, ""));

        // The language summary is refreshed the same way but is never sent to the server.
        preference = findPreference(PREF_LANGUAGE);
        preference.setSummary(getPreferenceScreen().getSharedPreferences().getString(PREF_LANGUAGE, ""));
        preference.setDefaultValue(getPreferenceScreen().getSharedPreferences().getString(PREF_LANGUAGE, ""));


    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, using the same listener instance.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    int flag = 0;

    /**
     * Sends the three privacy codes ("0" or "1") to the server together with the rest of the
     * cached profile and shows a progress dialog until the reply arrives. The reply or failure
     * always ends in setDefaultPreference, either with the server's codes or with the cached ones.
     */
    public void updatePrivacy(final String email_privacy, final String phone_privacy, String location_privacy) {
        // This user, read before the request, is what the error and failure paths roll the choices
        // back to.
        User user = SharedPrefManaager.getmInstance(getContext()).getUser();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        // A cancelable dialog can be closed with back; that only hides it and the enqueued call
        // still completes.
        progressDialog.setCancelable(true);
        progressDialog.show();


        apiInterface = RetrofitClient.getApiClient().create(Api.class);

        // All arguments except the last three are the cached user's fields passed through
        // unchanged.
        Call<LoginResponse> call = apiInterface.updateUserByPhone(
                user.getPhone(),
                user.getEmail(),
                user.getName(),
                user.getLocation(),
                user.getType(),
                user.getPhoto(),
                user.getPost_status(),
                user.getAccount_status(),
                email_privacy,
                phone_privacy,
                location_privacy
        );

        // enqueue runs the request off the main thread; Retrofit on Android delivers the callbacks
        // on the main thread, where the dialog and toasts can be touched.
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // The fragment may be detached by the time the reply arrives; getActivity and
                // getResources would then fail, so the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                LoginResponse loginResponse = response.body();
                // Only a body with status 0 counts as success. A null body (HTTP error) or any
                // other status falls through to the error toast without touching the cached user,
                // and the choices are rolled back to the cached user's codes as when offline.
                if (loginResponse != null && loginResponse.getStatus() == 0) {
                    // The server's user is cached first, then its codes drive
                    // setDefaultPreference, so the stored choices match what the server returned
                    // rather than what was sent.
                    SharedPrefManaager.getmInstance(getContext()).saveUser(loginResponse.getUser());
                    User user = loginResponse.getUser();
                    setDefaultPreference(user.getEmail_privacy(), user.getPhone_privacy(), user.getLocation_privacy());

                    progressDialog.dismiss();
                    Toast toast = Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SettingSaved), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                } else {
                    progressDialog.dismiss();
                    setDefaultPreference(user.getEmail_privacy(), user.getPhone_privacy(), user.getLocation_privacy());
                    Toast toast = Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                // On a network failure the cached user keeps the old codes, and the choices are
                // rolled back to them as when offline.
                progressDialog.dismiss();
                setDefaultPreference(user.getEmail_privacy(), user.getPhone_privacy(), user.getLocation_privacy());
                Toast toast = Toast.makeText(getContext(),getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }

    /**
     * Turns three privacy codes into labels and writes them under the three privacy keys. Code "0"
     * maps to privacyPreferenceValues[0] and every other code to index 1, so ("0", "1", "7") gives
     * [0], [1], [1]. commit writes synchronously, so the values are stored before any following
     * call reads them.
     */
    public void setDefaultPreference(String email_privacy, String phone_privacy, String location_privacy) {
        String[] privacyPreferenceValues = getResources().getStringArray(R.array.privacy_pref_values);

        String pEmailPreference;
        String pPhonePreference;
        String pLocationPreference;

        if (email_privacy.equals("0")) pEmailPreference = privacyPreferenceValues[0];
        else pEmailPreference = privacyPreferenceValues[1];

        if (phone_privacy.equals("0")) pPhonePreference = privacyPreferenceValues[0];
        else pPhonePreference = privacyPreferenceValues[1];

        if (location_privacy.equals("0")) pLocationPreference = privacyPreferenceValues[0];
        else pLocationPreference = privacyPreferenceValues[1];

        // Writes to the default shared preference file rather than through the Preference objects,
        // so summaries change only when the listener or onResume refreshes them.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putString(PREF_MAIL, pEmailPreference);
        editor.putString(PREF_PHONE_NUMBER, pPhonePreference);
        editor.putString(PREF_VILLAGE, pLocationPreference);
        editor.commit();
    }


    /////////////////Language Translation//////////////////////////////////////

    private void setLocale(String language)
    {
        // Sets the process default locale and updates this context's resource configuration so
        // later resource lookups use the language.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getContext().getResources().updateConfiguration(config,getContext().getResources().getDisplayMetrics());

        // The code is saved under "My_Lang" in the private "Settings" file; apply writes it
        // asynchronously.
        SharedPreferences.Editor editor = getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("My_Lang",language);
        editor.apply();
    }

    /**
     * Reads the saved language code back from "Settings" and reapplies it through setLocale.
     */
    public void loadLocale()
    {
        SharedPreferences preferences = getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String language = preferences.getString("My_Lang","");
        setLocale(language);
    }
}
