/*
 * Signs a user in with a 10-character phone number and a password, or skips the form when a stored
 * login exists. login validates both fields, checks connectivity, then sends an asynchronous
 * Retrofit call. A status of 0 stores the returned user through SharedPrefManaager, copies the
 * user's three privacy flags into the default shared preferences via setDefaultPreference, and
 * restarts the app at MainActivity in a fresh task. The forgotten-password and registration
 * screens are reached by plain intents.
 */
package com.lanveno.eventlover.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveno.eventlover.Connection;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.LoginResponse;
import com.lanveno.eventlover.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    /**
     * Material input wrappers; their text is read through getEditText() and validation messages
     * are shown or cleared with setError.
     */
    TextInputLayout inputPhone,inputPassword;
    TextView forgetPassword;
    /**
     * Created anew on each login attempt that passes validation and the connectivity check; the
     * callbacks dismiss it on every outcome.
     */
    ProgressDialog progressDialog;
    private Api apiInterface;
    private SharedPreferences sharedPreferences;
    //Keys for preferences
    public static final String PREF_MAIL = "mail_pref";
    public static final String PREF_PHONE_NUMBER="phone_number_pref";
    public static final String PREF_VILLAGE="village_pref";
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        inputPhone=findViewById(R.id.textInputMobileNo);
        inputPassword=findViewById(R.id.text_input_password);
        forgetPassword=findViewById(R.id.tvForgetpassword);
        // The local "LoginInfo" preferences file is checked for an "id" key. When it is present,
        // MainActivity is opened and this activity is finished, so Back does not return to the
        // form.
        SharedPreferences sharedPreferences=getSharedPreferences("LoginInfo",MODE_PRIVATE);

        if(sharedPreferences.contains("id")){
            Intent intent=new Intent(LoginActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
         }
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Validates both fields before any network use. Each check sets or clears its own error so all
     * problems show at once, and empty ends up true if any check failed, not only when input is
     * blank.
     */
    public void login(final View v){
        String password=inputPassword.getEditText().getText().toString().trim();
        final String phone=inputPhone.getEditText().getText().toString().trim();
        boolean empty;
        empty=false;
        if(password.isEmpty()){
            empty=true;
            inputPassword.setError(getResources().getString(R.string.FieldCantBeEmpty));
        }else{
            inputPassword.setError(null);
        }
        if(phone.isEmpty()){
            empty=true;
            inputPhone.setError(getResources().getString(R.string.FieldCantBeEmpty));
        }else if((phone.length()<10)||(phone.length()>10)){
            empty=true;
            inputPhone.setError(getResources().getString(R.string.pleaseEnterDigitMobileNumber));
        }
        else{
            inputPhone.setError(null);
        }
        if(empty==false){
            Connection connection=new Connection(LoginActivity.this);
            // When offline, a long orange Snackbar is anchored to the clicked view and nothing is
            // sent.
            if(!connection.isConnected()){
                Snackbar snackbar = Snackbar.make(v,getResources().getString(R.string.NoInternet) , Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.lightOrange));
                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(LoginActivity.this,R.color.textColorPrimary));
                snackbar.show();
            }else{
                //Progress Dialog
                progressDialog=new ProgressDialog(LoginActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.LoginIN));
                // Not cancelable, so it cannot be dismissed while the request runs; only the
                // callbacks close it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                //it will show the progress dialog

                apiInterface = RetrofitClient.getApiClient().create(Api.class);
                Call<LoginResponse> call=apiInterface.userLogin(phone,password);

                // enqueue runs the request off the main thread and delivers the callbacks on it,
                // which is why UI work is done directly inside them.
                call.enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        // A missing body, as with an error HTTP status, is handled like a network
                        // failure, using the response's status message.
                        if (response.body() == null) {
                            onFailure(call, new Throwable(response.message()));
                            return;
                        }
                        LoginResponse loginResponse=response.body();
                        // Status 0 is success. The user is saved first, and then the privacy
                        // defaults are written from the same user object.
                        if(loginResponse.getStatus()==0){
                                //Save User
                                SharedPrefManaager.getmInstance(LoginActivity.this).saveUser(loginResponse.getUser());
                                User user = loginResponse.getUser();
                                setDefaultPreference(user.getEmail_privacy(), user.getPhone_privacy(),
                                        user.getLocation_privacy());
                                progressDialog.dismiss();
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // NEW_TASK with CLEAR_TASK removes this screen and anything
                                // beneath it, so Back from MainActivity leaves the app.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                        }else{
                            progressDialog.dismiss();
                            Toast.makeText(LoginActivity.this,loginResponse.getMessage(),Toast.LENGTH_LONG).show();
                            // The server message is shown as a toast and on both fields, since the
                            // response does not say which field was wrong.
                            inputPhone.setError("Error: "+loginResponse.getMessage());
                            inputPassword.setError("Error: "+loginResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(LoginActivity.this,getResources().getString(R.string.SomethingWrong),Toast.LENGTH_LONG).show();
                        Log.d("onFailure",t.toString());
                    }
                });
            }
        }
    }

    /**
     * Opens the registration chooser; this screen stays on the back stack beneath it.
     */
    public void createAccount(View view){
        Intent intent=new Intent(LoginActivity.this,ChooseRegistrationActivity.class);
        startActivity(intent);
    }

    //save the privacy information as default preference
    public void setDefaultPreference(String email_privacy,String phone_privacy,String location_privacy){
        // Each privacy flag maps "0" to values[0] and any other string to values[1], so the array
        // needs at least two entries. For example, flags "0", "1", "0" store values[0], values[1]
        // and values[0] for mail, phone and village.
        String[] values = getResources().getStringArray(R.array.privacy_pref_values);
        String pref_mail_value,pref_phone_number_value,pref_village_value;

        if (email_privacy.equals("0")) {
            pref_mail_value = values[0];
        } else {
            pref_mail_value = values[1];
        }
        if (phone_privacy.equals("0")) {
            pref_phone_number_value = values[0];
        } else {
            pref_phone_number_value = values[1];
        }
        if (location_privacy.equals("0")) {
            pref_village_value = values[0];
        } else {
            pref_village_value = values[1];
        }

        // These values go to the app's default preferences, not the "LoginInfo" file, under the
        // public PREF_* keys declared above.
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);

        // Create SharedPreferences editor
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(PREF_MAIL, pref_mail_value);
        editor.putString(PREF_PHONE_NUMBER, pref_phone_number_value);
        editor.putString(PREF_VILLAGE, pref_village_value);

        // commit writes synchronously and returns once the values are stored, so they are in place
        // before MainActivity is started.
        editor.commit();
    }
}
