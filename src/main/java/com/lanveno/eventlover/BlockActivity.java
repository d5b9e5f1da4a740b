/*
 * Lets a user send one request text tied to a user_id and type, after asking the server whether
 * one may be sent. onCreate reads the extras and calls checking(), whose reply status decides
 * whether the request form card or the already-sent notice becomes visible. sendRequest validates
 * the text and the connection before add() posts it. Both server calls reuse the progressDialog,
 * apiInterface and defaultResponse fields and drive the same two views.
 */
package com.lanveno.eventlover;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.DefaultResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlockActivity extends AppCompatActivity {
    TextView description, textAlreadySend;
    EditText edRequestText;
    Button btSendRequest;
    /**
     * cardView holds the request form and textAlreadySend the notice; every path below leaves at
     * most one of them visible.
     */
    CardView cardView;

    String message;
    /**
     * Taken from the launching Intent and sent unchanged to checkRequest and addRequest; each is
     * -1 when the extras lack its key, and 0 when no extras arrive.
     */
    int user_id, type;
    String sendText;
    ProgressDialog progressDialog;

    private Api apiInterface;
    private DefaultResponse defaultResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);

        description = findViewById(R.id.description);
        textAlreadySend = findViewById(R.id.textAlreadySend);
        edRequestText = findViewById(R.id.edRequestText);
        btSendRequest = findViewById(R.id.btSendRequest);
        cardView = findViewById(R.id.cardView);

        // Both start hidden so that neither shows before the server has answered checking().
        cardView.setVisibility(View.INVISIBLE);
        textAlreadySend.setVisibility(View.INVISIBLE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            user_id = bundle.getInt("user_id",-1);
            type = bundle.getInt("type",-1);
            message = bundle.getString("message");

            description.setText(message);
            checking();
        } else {
            Toast.makeText(this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Status 0 means a request was already sent and shows the notice, and status 1 shows the form.
     * Any other status leaves both views as they are and shows a toast.
     */
    public void checking() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.show();

        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call = apiInterface.checkRequest(user_id,type);

        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                progressDialog.dismiss();
                // Retrofit's body() is null for an unsuccessful HTTP reply, so that case reuses
                // the onFailure toast path.
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                defaultResponse = response.body();

                if (defaultResponse.getStatus() == 0){
                    cardView.setVisibility(View.INVISIBLE);
                    textAlreadySend.setVisibility(View.VISIBLE);
                } else if (defaultResponse.getStatus() == 1){
                    cardView.setVisibility(View.VISIBLE);
                    textAlreadySend.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(BlockActivity.this, "Something wrong!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(BlockActivity.this, "Something wrong!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts sendText. Status 0 switches to the already-sent notice, while any other status, a null
     * body or a network failure keeps the form visible with a toast so the user can retry.
     */
    public void add() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.Pleasewait));
        progressDialog.show();

        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call = apiInterface.addRequest(user_id,type,sendText);

        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                // The dialog is dismissed after this check because the onFailure branch does its
                // own dismiss.
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                progressDialog.dismiss();
                defaultResponse = response.body();

                if (defaultResponse.getStatus() == 0){
                    cardView.setVisibility(View.INVISIBLE);
                    textAlreadySend.setVisibility(View.VISIBLE);
                } else {
                    cardView.setVisibility(View.VISIBLE);
                    textAlreadySend.setVisibility(View.INVISIBLE);
                    Toast.makeText(BlockActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                cardView.setVisibility(View.VISIBLE);
                textAlreadySend.setVisibility(View.INVISIBLE);
                progressDialog.dismiss();
                Toast.makeText(BlockActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks run in order: empty text marks the field with an error, and no connection shows a
     * recoloured Snackbar anchored on the given view. Only non-empty text with a connection
     * reaches add(), and whitespace-only text passes isEmpty().
     */
    public void sendRequest(View view) {
        sendText = edRequestText.getText().toString();
        Connection connection = new Connection(this);

        if (sendText.isEmpty()) {

            edRequestText.setError(getResources().getString(R.string.WriteSomething));

        } else if (!connection.isConnected()) {

            // Clears an error left by an earlier empty submit.
            edRequestText.setError(null);
            Snackbar snackbar = Snackbar
                    .make(view, getResources().getString(R.string.NoInternet), Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(this,R.color.lightOrange));
            // snackbar_text is the message TextView inside the Snackbar layout, so the text colour
            // changes along with the background.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(this,R.color.textColorPrimary));
            snackbar.show();

        } else {

            edRequestText.setError(null);
            add();

        }

    }

}
