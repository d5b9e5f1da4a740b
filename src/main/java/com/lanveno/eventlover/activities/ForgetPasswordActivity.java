/*
 * Checks that a 10-character phone number belongs to a registered user before starting a password
 * reset. For a registered number it opens OtpActivity with the phone and a type of 2. Otherwise it
 * shows the reason on the input field.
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
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.DefaultResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends AppCompatActivity {
    TextInputLayout inputPhone;
    ProgressDialog progressDialog;
    private Api apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        inputPhone = findViewById(R.id.inputMobile);
    }

    /**
     * The view argument serves only as the anchor for the no-internet Snackbar.
     */
    public void next(View view) {
        // Leading and trailing spaces are trimmed before the length check.
        final String phone = inputPhone.getEditText().getText().toString().trim();
        if (phone.isEmpty()) {
            inputPhone.setError(getResources().getString(R.string.FieldCantBeEmpty));
        } else if (phone.length() != 10) {
            inputPhone.setError(getResources().getString(R.string.pleaseEnterDigitMobileNumber));
        } else if (!new Connection(ForgetPasswordActivity.this).isConnected()) {
            Snackbar.make(view, getResources().getString(R.string.NoInternet), Snackbar.LENGTH_LONG).show();
        } else {
            // The previous error is cleared only once local checks pass and the request is about
            // to go out.
            inputPhone.setError(null);
            progressDialog = new ProgressDialog(ForgetPasswordActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
            apiInterface = RetrofitClient.getApiClient().create(Api.class);
            Call<DefaultResponse> call = apiInterface.userExist(phone);
            call.enqueue(new Callback<DefaultResponse>() {
                @Override
                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                    // A null body is routed to onFailure, which also dismisses the dialog, so
                    // return here to avoid dismissing twice.
                    if (response.body() == null) {
                        onFailure(call, new Throwable(response.message()));
                        return;
                    }
                    progressDialog.dismiss();
                    DefaultResponse defaultResponse = response.body();
                    // Only a registered number (status 1) can reset its password.
                    if (defaultResponse.getStatus() == 1) {
                        Intent intent = new Intent(ForgetPasswordActivity.this, OtpActivity.class);
                        intent.putExtra("phone", phone);
                        // OtpActivity receives the phone together with type 2.
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    } else if (defaultResponse.getStatus() == 0) {
                        inputPhone.setError(getResources().getString(R.string.NoUserOnThisNumber));
                    } else {
                        inputPhone.setError(defaultResponse.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                    Log.d("onFailure", t.toString());
                }
            });
        }
    }
}
