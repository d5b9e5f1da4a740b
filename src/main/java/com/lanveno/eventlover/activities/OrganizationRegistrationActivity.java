/*
 * Registers a new account from a name, location, email and password, combined with the phone
 * number and account type passed in by the previous screen. onCreate reads the "phone" and "type"
 * extras and wires the privacy-policy text to open its link with ACTION_VIEW. signUp validates
 * every field and the terms checkbox, checks connectivity, then calls userRegistration. Status 0
 * returns to LoginActivity in a fresh task, while other statuses and failures only show a toast
 * and keep the form open.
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

public class OrganizationRegistrationActivity extends AppCompatActivity {
    /**
     * Material input wrappers read through getEditText(); errors are shown or cleared with
     * setError.
     */
    TextInputLayout inputName,inputEmail,inputLocation,inputPassword;
    CheckBox privacy;

    TextView readPrivacy;
    ProgressDialog progressDialog;
    /**
     * Supplied by the launching intent and sent unchanged with the registration; it is not entered
     * on this screen.
     */
    String phone;
    /**
     * Account type from the "type" extra, defaulting to 0, forwarded as the last argument of
     * userRegistration.
     */
    int type;
    private Api apiInterface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_registration);
        inputName=findViewById(R.id.textInputOName);
        inputLocation=findViewById(R.id.textInputOVillageName);
        inputEmail=findViewById(R.id.textInputOEmail);
        inputPassword=findViewById(R.id.textInputOPassword);
        privacy=findViewById(R.id.checkOTermCondition);
        readPrivacy=findViewById(R.id.textOTermsPrivacy);
        Bundle bundle= getIntent().getExtras();
        // getExtras() is used directly, so this screen expects to be launched with extras.
        type=bundle.getInt("type",0);
        phone=bundle.getString("phone");
        readPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.privacyPolicyLink)));
                startActivity(intent);
            }
        });
    }

    /**
     * Runs every check before deciding, so all invalid fields show errors in one pass; empty ends
     * up true if any check fails.
     */
    public void signUp(View v){
        String name=inputName.getEditText().getText().toString().trim();
        String villageName=inputLocation.getEditText().getText().toString().trim();
        String email=inputEmail.getEditText().getText().toString().trim();
        String password=inputPassword.getEditText().getText().toString().trim();
        boolean empty=false;

        if(name.isEmpty()){
            empty=true;
            inputName.setError(getResources().getString(R.string.FieldCantBeEmpty));
        }else{
            inputName.setError(null);
        }
        if(email.isEmpty()){
            empty=true;
            inputEmail.setError(getResources().getString(R.string.FieldCantBeEmpty));
        }else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            empty=true;
            inputEmail.setError(getResources().getString(R.string.PleaseEnterAValidEmailAddress));
        }else{
            inputEmail.setError(null);
        }
        if(password.isEmpty()){
            empty=true;
            inputPassword.setError(getResources().getString(R.string.FieldCantBeEmpty));
        }else if(password.length()<6){
            empty=true;
            inputPassword.setError(getResources().getString(R.string.passwordShouldbeAtleastCharacterLong ));
        }else {
            inputPassword.setError(null);
        }
        if(villageName.isEmpty()){
            empty=true;
            inputLocation.setError(getResources().getString(R.string.FieldCantBeEmpty));
        }else{
            inputLocation.setError(null);
        }
        // An unchecked terms box also blocks submission, reported by a toast instead of a field
        // error.
        if(privacy.isChecked()==false){
            empty=true;
            Toast.makeText(this,"Please read & check in 'I agree to the Terms and Privacy Policy'",Toast.LENGTH_LONG).show();}
        if(empty==false){
            Connection connection=new Connection(OrganizationRegistrationActivity.this);
            if(!connection.isConnected()){
                Snackbar snackbar = Snackbar.make(v,getResources().getString(R.string.NoInternet) , Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(ContextCompat.getColor(OrganizationRegistrationActivity.this,R.color.lightOrange));
                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(OrganizationRegistrationActivity.this,R.color.textColorPrimary));
                snackbar.show();
            }else{
                //Progress Dialog
                progressDialog=new ProgressDialog(OrganizationRegistrationActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                // Not cancelable, so it stays on screen until a callback dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                //it will show the progress dialog
                apiInterface = RetrofitClient.getApiClient().create(Api.class);
                // The argument order is email, phone, password, name, location, type, and it must
                // match the Api method's parameter order.
                Call<DefaultResponse> call=apiInterface.userRegistration(email,phone,password,name,villageName,type);
                call.enqueue(new Callback<DefaultResponse>() {
                    @Override
                    public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                        // A missing body is routed to onFailure with the HTTP status message.
                        if (response.body() == null) {
                            onFailure(call, new Throwable(response.message()));
                            return;
                        }
                        DefaultResponse defaultResponse=response.body();
                        if(defaultResponse.getStatus()==0){
                            progressDialog.dismiss();
                            Toast.makeText(OrganizationRegistrationActivity.this,getResources().getString(R.string.RegistrationSuccessful),Toast.LENGTH_LONG).show();
                            Intent intent=new Intent(OrganizationRegistrationActivity.this,LoginActivity.class);
                            // Success clears the task, so Back from the login screen cannot reach
                            // the registration screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }else{
                            progressDialog.dismiss();
                            Toast.makeText(OrganizationRegistrationActivity.this,defaultResponse.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<DefaultResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        // Unlike the other screens, a failure shows the throwable's own text in
                        // the toast.
                        Toast.makeText(OrganizationRegistrationActivity.this,"Error on:"+t.toString(),Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Opens LoginActivity without clearing flags, so this form stays underneath it on the back
     * stack.
     */
    public void signin(View view){
        Intent intent=new Intent(OrganizationRegistrationActivity.this,LoginActivity.class);
        startActivity(intent);
    }
}
