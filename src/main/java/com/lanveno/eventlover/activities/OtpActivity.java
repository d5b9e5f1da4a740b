/*
 * Verifies a phone number with a six-digit code sent by SMS, then routes on according to the type
 * extra. onCreate takes the number and type from the intent, or falls back to the logged-in user's
 * number with type -1. It then builds the code and hands it to SmsSender, and verify(View)
 * compares what the user typed with that kept code. Types 0, 1 and 2 open a registration or
 * new-password screen carrying phone and type, and type 4 changes the account's number on the
 * server through changePhoneNumber and then refreshUser. Those two calls share progressDialog and
 * apiInterface, so refreshUser may only run from changePhoneNumber's success path.
 */
package com.lanveno.eventlover.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.DefaultResponse;
import com.lanveno.eventlover.models.LoginResponse;

import java.security.SecureRandom;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import smsgateway.SmsSender;

public class OtpActivity extends AppCompatActivity {
    TextInputLayout inputOtp;
    TextView tvOtpInfo;
    ProgressDialog progressDialog;
    String phone;
    /**
     * Kept only in memory; a recreated activity runs onCreate again, which builds and sends a new
     * code.
     */
    String otp;
    /**
     * -1 when the extra is absent; it selects the branch taken in verify.
     */
    int type;
    private Api apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        inputOtp = findViewById(R.id.inputOtp);
        tvOtpInfo = findViewById(R.id.tvOtpInfo);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phone = bundle.getString("phone");
            // A bundle without "type" gives -1, which verify handles like the no-extras case: a
            // toast, then finish.
            type = bundle.getInt("type", -1);
        } else {
            // Without extras the logged-in user's own number is verified.
            phone = SharedPrefManaager.getmInstance(this).getUser().getPhone();
            type = -1;
        }
        tvOtpInfo.setText(getResources().getString(R.string.OtpSentTo, phone));
        // nextInt(1000000) yields 0 to 999999 and %06d pads it to six digits, e.g. 4271 becomes
        // "004271"; Locale.US keeps the digits ASCII so they can equal what the user types.
        otp = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
        SmsSender.send(this, phone, getResources().getString(R.string.OtpMessage, otp));
    }

    public void verify(View view) {
        // Trimmed so spaces around a pasted code still match; the check below is exact string
        // equality, so leading zeros must be typed.
        String typed = inputOtp.getEditText().getText().toString().trim();
        if (typed.isEmpty()) {
            inputOtp.setError(getResources().getString(R.string.FieldCantBeEmpty));
        } else if (!typed.equals(otp)) {
            inputOtp.setError(getResources().getString(R.string.WrongOtp));
        } else {
            // Clears a WrongOtp or empty-field error left by an earlier attempt.
            inputOtp.setError(null);
            Intent intent;
            switch (type) {
                case 0:
                    intent = new Intent(OtpActivity.this, RegistrationActivity.class);
                    break;
                case 1:
                    intent = new Intent(OtpActivity.this, OrganizationRegistrationActivity.class);
                    break;
                case 2:
                    intent = new Intent(OtpActivity.this, NewPasswordActivity.class);
                    break;
                // Type 4 starts no screen here; the outcome arrives in the Retrofit callbacks,
                // which start MainActivity only after both server calls succeed.
                case 4:
                    changePhoneNumber();
                    return;
                // Reached for -1 and for every type not listed above, 3 included.
                default:
                    Toast.makeText(OtpActivity.this, getResources().getString(R.string.PhoneVerified), Toast.LENGTH_LONG).show();
                    finish();
                    return;
            }
            // The next screen gets the verified number and the same type, so it knows which
            // account and flow it serves.
            intent.putExtra("phone", phone);
            intent.putExtra("type", type);
            startActivity(intent);
            // Finishing keeps Back from returning to a code that was already used.
            finish();
        }
    }

    private void changePhoneNumber() {
        // The dialog cannot be cancelled, which blocks further taps until a callback dismisses it;
        // on success it stays up through refreshUser.
        progressDialog = new ProgressDialog(OtpActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Stored in the field because refreshUser reuses this instance.
        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        // The stored session's user_id picks the account that receives the new number.
        int user_id = SharedPrefManaager.getmInstance(this).getUser().getUser_id();
        Call<DefaultResponse> call = apiInterface.changePhoneNumber(phone, user_id);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                // Retrofit gives a null body for non-2xx or empty replies; routing them to
                // onFailure dismisses the dialog and shows the same error.
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse defaultResponse = response.body();
                // Status 0 is success. The dialog is deliberately left showing here, because
                // refreshUser dismisses it once the user info arrives.
                if (defaultResponse.getStatus() == 0) {
                    Toast.makeText(OtpActivity.this, defaultResponse.getMessage(), Toast.LENGTH_LONG).show();
                    // Reloads the account by its new number so the saved session matches the
                    // server.
                    refreshUser();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(OtpActivity.this, defaultResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(OtpActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.d("onFailure", t.toString());
            }
        });
    }

    /**
     * Fetches the account under the new phone, saves it and restarts at MainActivity; it depends
     * on apiInterface and progressDialog set by changePhoneNumber.
     */
    private void refreshUser() {
        Call<LoginResponse> call = apiInterface.getUserInfo(phone);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                progressDialog.dismiss();
                LoginResponse loginResponse = response.body();
                if (loginResponse.getStatus() == 0) {
                    // Only a status 0 reply replaces the saved user; with another status the saved
                    // user keeps the old phone, yet MainActivity still starts below.
                    SharedPrefManaager.getmInstance(OtpActivity.this).saveUser(loginResponse.getUser());
                }
                Intent intent = new Intent(OtpActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK drops this screen and the ones before it, so Back
                // cannot reach the change-number flow again.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Dismissed here as well, since the dialog was left open by changePhoneNumber's
                // success branch.
                progressDialog.dismiss();
                Toast.makeText(OtpActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.d("onFailure", t.toString());
            }
        });
    }
}
