/*
 * Collects name, location, email and password for a new account, validates them when signup is
 * pressed, and sends them along with the phone number and account type passed in by the launching
 * screen. onCreate reads those two extras and wires the privacy link. signup checks every field,
 * checks connectivity, shows a blocking progress dialog and queues the registration call. Every
 * callback path dismisses the dialog, then either clears the task and opens the login screen or
 * shows the server's message or a generic error. signin opens the login screen on top of this one.
 */
package com.lanveno.eventlover.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveno.eventlover.Connection;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.DefaultResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity {

    /**
     * Material input wrappers; errors are shown through their setError rather than on the inner
     * EditText.
     */
    TextInputLayout inputName, inputLocation, inputEmail, inputPassword;
    TextView readPrivacy;
    /**
     * phone and type come from the launching intent, not from a field on this screen, and are sent
     * unchanged with the registration.
     */
    String phone;
    int type;
    CheckBox privacy;
    private Api apiInterface;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        inputName = findViewById(R.id.InputName);
        inputLocation = findViewById(R.id.InputVillageName);
        inputEmail = findViewById(R.id.InputEmail);
        inputPassword = findViewById(R.id.InputPassword);
        privacy = findViewById(R.id.checkTCondition);
        readPrivacy = findViewById(R.id.readTermsPrivacy);

        // getExtras() returns null when the intent has no extras, so this screen relies on being
        // started with them; a missing type falls back to 0 and a missing phone leaves null.
        Bundle extras = getIntent().getExtras();
        type = extras.getInt("type", 0);
        phone = extras.getString("phone");

        readPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Opens the policy URL from string resources in whatever app handles ACTION_VIEW
                // for it.
                i.setData(Uri.parse(getResources().getString(R.string.privacyPolicyLink)));
                startActivity(i);
            }
        });
    }

    /**
     * Called from the layout's click handler, so it stays public and takes the clicked view, which
     * also anchors the offline Snackbar.
     */
    public void signup(View v) {

        // Each check below runs even after an earlier one fails, so all field errors appear at
        // once; this flag only gates the network step.
        boolean isNotValid = false;

        String name = inputName.getEditText().getText().toString().trim();
        String location = inputLocation.getEditText().getText().toString().trim();
        String email = inputEmail.getEditText().getText().toString().trim();
        // Values are trimmed, so a password typed as " abc12 " counts as five characters and is
        // rejected by the length check below.
        String password = inputPassword.getEditText().getText().toString().trim();

        if (name.isEmpty()) {
            inputName.setError("Field can't be empty");
            isNotValid = true;
        } else {
            // Clearing is needed because an error set on an earlier attempt would otherwise stay
            // visible after the field is corrected.
            inputName.setError(null);
        }

        if (email.isEmpty()) {
            inputEmail.setError(getResources().getString(R.string.FieldCantBeEmpty));
            isNotValid = true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            inputEmail.setError(getResources().getString(R.string.PleaseEnterAValidEmailAddress));
            isNotValid = true;
        } else {
            inputEmail.setError(null);
        }

        if (password.isEmpty()) {
            inputPassword.setError(getResources().getString(R.string.FieldCantBeEmpty));
            isNotValid = true;
        } else if (password.length() < 6) {
            inputPassword.setError(getResources().getString(R.string.passwordShouldbeAtleastCharacterLong));
            isNotValid = true;
        } else {
            inputPassword.setError(null);
        }

        if (location.isEmpty()) {
            inputLocation.setError(getResources().getString(R.string.FieldCantBeEmpty));
            isNotValid = true;
        } else {
            inputLocation.setError(null);
        }

        // The terms box has no inline error slot, so the reminder is a long Toast; it still counts
        // as a validation failure.
        if (!privacy.isChecked()) {
            Toast.makeText(this, "Please read & check in 'I agree to the Terms and Privacy Policy'", Toast.LENGTH_LONG).show();
            isNotValid = true;
        }

        if (!isNotValid) {

            Connection connection = new Connection(this);

            // Offline: nothing is sent and a recoloured Snackbar is shown instead; the progress
            // dialog is never created on this path.
            if (!connection.isConnected()) {
                Snackbar snackbar = Snackbar.make(v, getResources().getString(R.string.NoInternet), Snackbar.LENGTH_LONG);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.lightOrange));
                // snackbar_text is the support library's id for the Snackbar message view, looked
                // up here to recolour its text.
                TextView tv = view.findViewById(R.id.snackbar_text);
                tv.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
                snackbar.show();
            } else {

                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                // Not cancelable, so the user cannot dismiss it and submit again while the request
                // is running; each callback branch dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();

                apiInterface = RetrofitClient.getApiClient().create(Api.class);

                // Queued on Retrofit's background thread; on Android the callbacks arrive on the
                // main thread, which is why they touch views and toasts directly.
                Call<DefaultResponse> call = apiInterface.userRegistration(email, phone, password, name, location, type);

                call.enqueue(new Callback<DefaultResponse>() {
                    @Override
                    public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                        if (response.body() == null) {
                            // A missing body, as on a non-2xx reply, is routed to onFailure so the
                            // dialog is dismissed and the generic error shown.
                            onFailure(call, new Throwable(response.message()));
                            return;
                        }
                        DefaultResponse defaultResponse = response.body();
                        // Status 0 is the success code; any other value comes with a server
                        // message that is shown as is.
                        if (defaultResponse.getStatus() == 0) {

                            progressDialog.dismiss();
                            Toast.makeText(RegistrationActivity.this,
                                    getResources().getString(R.string.RegistrationSuccessful),
                                    Toast.LENGTH_LONG).show();
                            Intent i = new Intent(RegistrationActivity.this, LoginActivity.class);
                            // CLEAR_TASK with NEW_TASK drops this screen and everything under it,
                            // so Back from login cannot return to the finished form.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(RegistrationActivity.this, defaultResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<DefaultResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(RegistrationActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                        Log.e("onFailure", t.toString());
                    }
                });
            }
        }
    }

    /**
     * Opens login without finishing this activity, so Back returns to the filled form.
     */
    public void signin(View v){
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }

}
