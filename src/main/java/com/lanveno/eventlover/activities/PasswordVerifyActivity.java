/*
 * Re-checks the logged-in user's password by sending the stored phone and the typed password to
 * the login endpoint. On a successful reply it hands off to the screen chosen by the type extra.
 * verify(View) checks locally first (empty field, then Connection), and only then shows a blocking
 * dialog while the call runs. The Retrofit callback dismisses the dialog and either starts the
 * next screen or shows the server's message under the field.
 */
package com.lanveno.eventlover.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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

/**
 * Asks for the current password before a change: type 3 leads to a new password, type 4 to a new
 * phone number.
 */
public class PasswordVerifyActivity extends AppCompatActivity {
    TextInputLayout inputPassword;
    ProgressDialog progressDialog;
    /**
     * -1 when the extra is missing; verify then routes it like 4, since only 3 is tested.
     */
    int type;
    private Api apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_verify);
        inputPassword = findViewById(R.id.inputPassword);
        type = getIntent().getIntExtra("type", -1);
    }

    public void verify(View view) {
        String password = inputPassword.getEditText().getText().toString().trim();
        // Read before validation and declared final so the callback below uses this same phone and
        // user_id.
        final User user = SharedPrefManaager.getmInstance(this).getUser();
        if (password.isEmpty()) {
            inputPassword.setError(getResources().getString(R.string.FieldCantBeEmpty));
        } else if (!new Connection(PasswordVerifyActivity.this).isConnected()) {
            Snackbar.make(view, getResources().getString(R.string.NoInternet), Snackbar.LENGTH_LONG).show();
        } else {
            inputPassword.setError(null);
            progressDialog = new ProgressDialog(PasswordVerifyActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
            apiInterface = RetrofitClient.getApiClient().create(Api.class);
            // Logging in again is how the password is checked; only the reply's status is used,
            // and the user it returns is not saved.
            Call<LoginResponse> call = apiInterface.userLogin(user.getPhone(), password);
            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // A null body (non-2xx or empty reply) goes through onFailure, which dismisses
                    // the dialog and shows SomethingWrong.
                    if (response.body() == null) {
                        onFailure(call, new Throwable(response.message()));
                        return;
                    }
                    progressDialog.dismiss();
                    LoginResponse loginResponse = response.body();
                    if (loginResponse.getStatus() == 0) {
                        Intent intent;
                        // Only 3 selects the password screen; every other value, -1 included,
                        // leads to the phone-number screen.
                        if (type == 3) {
                            intent = new Intent(PasswordVerifyActivity.this, NewPasswordActivity.class);
                            // NewPasswordActivity is keyed by phone, while NewPhoneNumberActivity
                            // receives user_id instead.
                            intent.putExtra("phone", user.getPhone());
                        } else {
                            intent = new Intent(PasswordVerifyActivity.this, NewPhoneNumberActivity.class);
                            intent.putExtra("user_id", user.getUser_id());
                        }
                        // The type travels on so the following screens keep the same flow; the
                        // tests expect 4 to reach OtpActivity unchanged.
                        intent.putExtra("type", type);
                        startActivity(intent);
                        finish();
                    } else {
                        // A refused password keeps this screen open and shows the server's text,
                        // e.g. "Invalid phone number or password".
                        inputPassword.setError(loginResponse.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(PasswordVerifyActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                    Log.d("onFailure", t.toString());
                }
            });
        }
    }
}
