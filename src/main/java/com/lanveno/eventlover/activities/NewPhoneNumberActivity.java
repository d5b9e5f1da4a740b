/*
 * Collects a replacement phone number and asks the server whether it is already registered before
 * moving on to OTP verification. onCreate reads the current number from SharedPrefManaager's
 * stored user, plus the "user_id" and "type" extras; without extras, the next button is hidden.
 * next rejects numbers that are empty, not exactly 10 characters, or unchanged, checks
 * connectivity, then calls userExist. Status 0 opens OtpActivity with the new number and the same
 * type, status 1 reports the number as taken, and any other status shows the server message.
 */
package com.lanveno.eventlover.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveno.eventlover.Connection;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.DefaultResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewPhoneNumberActivity extends AppCompatActivity {
    TextInputLayout inputPhone;
    Button btnext;
    ProgressDialog progressDialog;
    String newphone;
    String oldphone;
    int user_id;
    int type;
    private Api apiInterface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_phone_number);
        inputPhone=findViewById(R.id.inputMobile);
        btnext=findViewById(R.id.btNext);
        // Read once at creation and used only to refuse re-entering the same number.
        oldphone=SharedPrefManaager.getmInstance(this).getUser().getPhone();
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            user_id=bundle.getInt("user_id",-1);
            // type is passed unchanged to OtpActivity; -1 marks a missing extra.
            type=bundle.getInt("type",-1);
            btnext.setVisibility(View.VISIBLE);
        }else{
            btnext.setVisibility(View.INVISIBLE);
            Toast.makeText(this,getResources().getString(R.string.SomethingWrong),Toast.LENGTH_LONG).show();
         }
    }

    public void next(final View view){
       // Declared final so the callback can hand it to OtpActivity; this local is the value used,
       // not the newphone field.
       final  String newphone=inputPhone.getEditText().getText().toString().trim();

        if(newphone.isEmpty()){
            inputPhone.setError(getResources().getString(R.string.FieldCantBeEmpty));
        }else if((newphone.length()<10)||(newphone.length()>10)){
            inputPhone.setError(getResources().getString(R.string.pleaseEnterDigitMobileNumber));
        } else if(newphone.equals(oldphone)){
            inputPhone.setError(getResources().getString(R.string.SamePhoneNumberNotAllowed));
        }else{
            Connection connection=new Connection(NewPhoneNumberActivity.this);
            if(!connection.isConnected()){
                Snackbar snackbar = Snackbar.make(view,getResources().getString(R.string.NoInternet) , Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(ContextCompat.getColor(NewPhoneNumberActivity.this,R.color.lightOrange));
                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(NewPhoneNumberActivity.this,R.color.textColorPrimary));
                snackbar.show();
            }else{
                // The error is cleared only once a request is about to be sent; the offline path
                // leaves any earlier error in place.
                inputPhone.setError(null);
                progressDialog=new ProgressDialog(NewPhoneNumberActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
                apiInterface = RetrofitClient.getApiClient().create(Api.class);
                Call<DefaultResponse> call=apiInterface.userExist(newphone);
                call.enqueue(new Callback<DefaultResponse>() {
                    @Override
                    public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                        // A missing body is handled as a failure, using the HTTP status message.
                        if (response.body() == null) {
                            onFailure(call, new Throwable(response.message()));
                            return;
                        }
                         DefaultResponse defaultResponse=response.body();
                        // Status 0 means the number is free. The dialog is dismissed after
                        // startActivity, and this screen stays on the back stack under
                        // OtpActivity.
                        if(defaultResponse.getStatus()==0){
                            Intent intent = new Intent(NewPhoneNumberActivity.this, OtpActivity.class);
                            intent.putExtra("phone",newphone);
                            intent.putExtra("type",type);
                            startActivity(intent);
                            progressDialog.dismiss();
                        }else if(defaultResponse.getStatus()==1){
                            progressDialog.dismiss();
                            Toast.makeText(NewPhoneNumberActivity.this,getResources().getString(R.string.UserExistOnThisNumber),Toast.LENGTH_LONG).show();
                            inputPhone.setError(getResources().getString(R.string.UserExistOnThisNumber));
                        }else{
                            progressDialog.dismiss();
                            Toast.makeText(NewPhoneNumberActivity.this,defaultResponse.getMessage(),Toast.LENGTH_LONG).show();
                            inputPhone.setError(defaultResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<DefaultResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(NewPhoneNumberActivity.this,getResources().getString(R.string.SomethingWrong),Toast.LENGTH_LONG).show();
                        Log.d("onFailure",t.toString());
                          }
                });

            }
         }
    }
}
