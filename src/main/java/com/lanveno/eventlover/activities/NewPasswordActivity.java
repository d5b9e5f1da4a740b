/*
 * Lets the user choose a new password for the phone number passed in by the previous screen, then
 * sends it to the server. The launching intent supplies "phone" and a "type" code; without extras,
 * the set button is hidden and an error toast is shown. setPassword requires at least six
 * characters and a matching confirmation, checks connectivity, then calls updatePassword. On
 * status 0, type 2 returns to LoginActivity in a fresh task, while type 3 first calls clear() on
 * SharedPrefManaager.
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

public class NewPasswordActivity extends AppCompatActivity {
    TextInputLayout newPassword,confirmPassword;
    Button setPassword;
    ProgressDialog progressDialog;
    String phone;
    /**
     * Trimmed field text from the latest setPassword call; confirmPass is the value that is sent.
     */
    String newPass,confirmPass;
    /**
     * Defaults to -1 when the extra is absent; only 2 and 3 lead to navigation after success.
     */
    int type;
    private Api apiInterface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        newPassword=findViewById(R.id.inputNewPassword);
        confirmPassword=findViewById(R.id.inputConfirmPassword);
        setPassword=findViewById(R.id.btSetPassword);
        // Built once and reused by every request. setCancelable(false) keeps it on screen while a
        // call is running.
        progressDialog=new ProgressDialog(NewPasswordActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            phone=bundle.getString("phone");
            type=bundle.getInt("type",-1);
            // The button is visible only when extras arrived, so phone has been read before
            // setPassword can be triggered from it.
            setPassword.setVisibility(View.VISIBLE);
        }else{
            setPassword.setVisibility(View.INVISIBLE);
            Toast.makeText(this,getResources().getString(R.string.SomethingWrong),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both fields are validated independently so each shows its own error. For example, "abc12"
     * fails the six-character rule, and "abc123" with confirmation "abc124" fails the match rule.
     */
    public void setPassword(View view){
     newPass=newPassword.getEditText().getText().toString().trim();
     confirmPass=confirmPassword.getEditText().getText().toString().trim();
         boolean empty;
         empty=false;
        if(newPass.isEmpty()){
            empty=true;
            newPassword.setError(getResources().getString(R.string.FieldCantBeEmpty));
        }else if(newPass.length()<6){
            empty=true;
            newPassword.setError(getResources().getString(R.string.passwordShouldbeAtleastCharacterLong));
        }
        else{
            newPassword.setError(null);
        }

        if(confirmPass.isEmpty()){
            empty=true;
            confirmPassword.setError(getResources().getString(R.string.FieldCantBeEmpty));
        }else if(!confirmPass.equals(newPass)){
            empty=true;
            confirmPassword.setError(getResources().getString(R.string.passwordNotMatch));
        }
        else{
            confirmPassword.setError(null);
        }

        if(empty==false){
            Connection connection=new Connection(NewPasswordActivity.this);
            if(!connection.isConnected()){
                Snackbar snackbar = Snackbar.make(view,getResources().getString(R.string.NoInternet) , Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(ContextCompat.getColor(NewPasswordActivity.this,R.color.lightOrange));
                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(NewPasswordActivity.this,R.color.textColorPrimary));
                snackbar.show();
            }else{
                progressDialog.show();
                apiInterface = RetrofitClient.getApiClient().create(Api.class);
                // confirmPass equals newPass at this point, so sending either gives the same
                // result.
                Call<DefaultResponse> call=apiInterface.updatePassword(phone,confirmPass);
                call.enqueue(new Callback<DefaultResponse>() {
                    @Override
                    public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                        // A null body, as from an error HTTP status, goes through onFailure with
                        // the status message.
                        if (response.body() == null) {
                            onFailure(call, new Throwable(response.message()));
                            return;
                        }
                        DefaultResponse defaultResponse=response.body();
                        if(defaultResponse.getStatus()==0){
                           progressDialog.dismiss();
                           Toast.makeText(NewPasswordActivity.this,defaultResponse.getMessage(),Toast.LENGTH_LONG).show();
                           // Type 2 sends the user to log in with the new password, clearing the
                           // task so Back cannot return here.
                           if(type==2){
                               Intent intent=new Intent(NewPasswordActivity.this,LoginActivity.class);
                               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                               startActivity(intent);
                           }
                           if(type==3){
                               // Type 3 calls clear() on SharedPrefManaager before returning to
                               // login. Any other type only shows the message and stays on this
                               // screen.
                               SharedPrefManaager sharedPrefManaager=SharedPrefManaager.getmInstance(NewPasswordActivity.this);
                               sharedPrefManaager.clear();
                               Intent intent=new Intent(NewPasswordActivity.this,LoginActivity.class);
                               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                               startActivity(intent);
                           }
                        }else {
                            progressDialog.dismiss();
                            Toast.makeText(NewPasswordActivity.this,defaultResponse.getMessage(),Toast.LENGTH_LONG).show();
                            // A rejection keeps the screen open, with the server's message under
                            // the new-password field.
                            newPassword.setError(defaultResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<DefaultResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(NewPasswordActivity.this,getResources().getString(R.string.SomethingWrong),Toast.LENGTH_LONG).show();
                        Log.d("onFailure",t.toString());
                    }
                });
            }
        }
    }
}
