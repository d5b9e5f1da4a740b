/*
 * Lets the user report a post, given by the post_id extra, by picking a problem from a spinner and
 * writing extra text. The spinner listener records the choice in the two one-element arrays, which
 * sendReport reads. sendReport checks the text, the choice and the connection in that order before
 * posting the report with the stored user's id. A status of 0 from the server closes the screen,
 * and other answers leave it open for another try.
 */
package com.lanveno.eventlover;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.DefaultResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportActivity extends AppCompatActivity {

    Button btSendReport;
    Spinner spProblem;
    EditText edReportText;

    /**
     * One-element holders written by the spinner listener. problem[0] keeps the last real choice,
     * and problemChosen[0] is 0 while the placeholder entry is selected.
     */
    final String[] problem = {""};
    final int[] problemChosen = {1};

    String extraText;

    ProgressDialog progressDialog;
    Toolbar toolbar;

    private Api apiInterface;
    private DefaultResponse defaultResponse;

    int post_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        toolbar = findViewById(R.id.toolbar1);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Report Post");

        spProblem = findViewById(R.id.spProblem);
        edReportText = findViewById(R.id.edReportText);
        btSendReport = findViewById(R.id.btSendReport);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Defaults to -1 when the extras lack the key; the send button is still shown in that
            // case.
            post_id = bundle.getInt("post_id",-1);
            btSendReport.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "Something wrong!", Toast.LENGTH_SHORT).show();
            // Without extras there is no post to report, so the send button is hidden rather than
            // the screen closed.
            btSendReport.setVisibility(View.INVISIBLE);
        }

        // Entries come from the report_problem array resource. The listener below spots the
        // placeholder only by the exact text "Select a problem", so that entry and the comparison
        // must stay in step.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.report_problem, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spProblem.setAdapter(adapter);

        spProblem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapterView.getItemAtPosition(i).equals("Select a problem")) {
                    // placeholder entry: no problem chosen yet
                    problemChosen[0] = 0;
                } else {
                    //on selecting a spinner item
                    problemChosen[0] = 1;
                    // problem[0] is not reset when the placeholder is picked again; problemChosen[0]
                    // blocks sending until a real entry is chosen.
                    problem[0] = adapterView.getItemAtPosition(i).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The home arrow only finishes the activity, returning to the caller without sending
        // anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each failed check only gives feedback and returns without a request. Reaching the else
     * branch makes exactly one addReport call per invocation.
     */
    public void sendReport(View view) {
        extraText = edReportText.getText().toString();
        Connection connection = new Connection(this);

        if (extraText.isEmpty()) {

            edReportText.setError("Write something");

        } else if (problemChosen[0] == 0) {

            // The text is valid here, so any earlier "Write something" error is cleared before the
            // problem toast.
            edReportText.setError(null);
            Toast.makeText(this, "Please select a problem", Toast.LENGTH_SHORT).show();

        } else if (!connection.isConnected()){

            Snackbar snackbar = Snackbar
                    .make(view, "No internet connection!", Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(this,R.color.lightOrange));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(this,R.color.textColorPrimary));
            snackbar.show();

        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();

            // Reads the logged-in user from SharedPrefManaager; getUser yields user_id -1 when
            // nothing is stored.
            int user_id = SharedPrefManaager.getmInstance(ReportActivity.this).getUser().getUser_id();

            apiInterface = RetrofitClient.getApiClient().create(Api.class);

            Log.e("quary",user_id+","+post_id+","+problem[0]+","+extraText);

            Call<DefaultResponse> call = apiInterface.addReport(user_id,post_id,problem[0],extraText);

            call.enqueue(new Callback<DefaultResponse>() {
                @Override
                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                    // A null body from an unsuccessful HTTP reply goes through onFailure, which
                    // dismisses the dialog and shows the error toast.
                    if (response.body() == null) {
                        onFailure(call, new Throwable(response.message()));
                        return;
                    }
                    progressDialog.dismiss();
                    defaultResponse = response.body();

                    // Status 0 is success for this endpoint, so finish() closes the report screen
                    // after the toast.
                    if (defaultResponse.getStatus() == 0){
                        Toast.makeText(ReportActivity.this, "Send successful", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ReportActivity.this, "Something wrong!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(ReportActivity.this, "Something wrong!", Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

}
