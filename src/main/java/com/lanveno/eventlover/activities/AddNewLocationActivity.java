/*
 * Collects a village or city name and a district from a form, checks them, and sends them to the
 * server in two chained requests. The addNewLocation click handler checks the input and the
 * network, then starts checkLocation, which posts to location_exist.php. Only when that reply's
 * data.success is not 1 does checkLocation start saveLocation, which posts to
 * add_new_location.php. Both tasks share the progressDialog and url fields, and the second request
 * reads the name and dist[0] fields as they stand when the first reply arrives.
 */
package com.lanveno.eventlover.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveno.eventlover.Connection;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.api.RetrofitClient;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewLocationActivity extends AppCompatActivity {
    /**
     * One-element arrays let the anonymous spinner listener write these values; a districtChosen of
     * 1 means a district is chosen and dist[0] holds it.
     */
    final String[] dist={""};
    final int[] districtChosen={1};
    EditText edname;
    Spinner spDistrict;
    Toolbar toolbar;
    /**
     * Shared by both tasks: each onPreExecute makes a new dialog and the matching onPostExecute
     * dismisses it, so the "Checking.." dialog closes before saveLocation opens its own.
     */
    ProgressDialog progressDialog;
    /**
     * Trimmed name from the last submit; checkLocation's onPostExecute reads this field again to
     * start saveLocation.
     */
    String name;
    /**
     * Overwritten by each background task with the endpoint it posts to.
     */
    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_location);
        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add New location");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spDistrict = findViewById(R.id.spDistName);
        edname = findViewById(R.id.edVillageName);

        // Entries come from the district_list string array. The listener below compares them with
        // the placeholder text, so that entry's wording must match exactly.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.district_list, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDistrict.setAdapter(adapter);



        // Android also calls this for the spinner's initial selection, so districtChosen is set
        // from the first entry without any user tap.
        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder entry marks the district as not chosen
                if (parent.getItemAtPosition(position).equals("Please Select District")) {
                    districtChosen[0] = 0;
                } else {
                    districtChosen[0] = 1;
                    // The entry text stored here is later sent as the dist form field.
                    dist[0]=parent.getItemAtPosition(position).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The Up arrow only finishes, returning to whatever screen started this one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both checks run before anything returns, so with no district and an empty name the user sees
     * two toasts and no request is made.
     */
    public void addNewLocation(View view) {
        int[] valid  = {1};
        // Trimming makes a name of only spaces, such as "   ", count as empty.
        name = edname.getText().toString().trim();
        if(districtChosen[0]==0){
            Toast.makeText(this,"Please Select District ",Toast.LENGTH_LONG).show();
            valid[0] =0;

        }
        if(name.length()==0){
            Toast.makeText(this,"Please enter village/city name ",Toast.LENGTH_LONG).show();
            valid[0] =0;
        }
        if(valid[0]==1) {
            // When Connection reports no network, only an orange snackbar is shown and nothing is
            // sent.
            if (!new Connection(this).isConnected()) {
                Snackbar snackbar = Snackbar.make(view,"No internet connection!",Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.lightOrange));
                // The support design library's snackbar_text id gives the message view so its
                // colour can be changed.
                TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
                snackbar.show();
            }
            else {
                // Only the existence check starts here; saving is chained from its result.
                new checkLocation().execute(name, dist[0]);
            }
        }



    }

    /**
     * The second step, started only from checkLocation's onPostExecute once the server says the
     * location is new.
     */
    public class saveLocation extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AddNewLocationActivity.this);
            progressDialog.setMessage("Wait a moment please");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            OkHttpClient client = new OkHttpClient();

            url = RetrofitClient.getBaseUrl() + "add_new_location.php";
            String name = args[0];
            String dist = args[1];
            // Form-encoded body with the same name and dist fields as the existence check.
            RequestBody build = new FormBody.Builder()
                    .add("name",name)
                    .add("dist",dist)
                    .build();


            Request request = new Request.Builder()
                    .url(url)
                    .post(build)
                    .build();

            try {
                // A blocking call is allowed because doInBackground runs off the main thread. A
                // failed connection or body read returns null, and an HTTP error status still
                // returns its body.
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }
        @Override
        protected void onPostExecute(String result) {
            // A failed request only closes the dialog and shows no message.
            if (result == null) {
                progressDialog.dismiss();
                return;
            }
            Log.e("result",result);
            progressDialog.dismiss();
            JSONObject object = null;
            try {
                object = new JSONObject(result);
            } catch (JSONException e) {
                Toast.makeText(AddNewLocationActivity.this,"Something wrong!!",Toast.LENGTH_LONG).show();
            }
            // Unparseable JSON, such as a server error page, shows the error toast. A missing
            // "data" object or a missing "success" key ends here or below with no toast.
            if (object == null) return;
            JSONObject data = object.optJSONObject("data");
            if (data == null) return;
            try {
                // A success of 1 means the location was saved; any other number, such as 0, shows
                // the error toast.
                if(data.getInt("success")==1){
                    Toast.makeText(AddNewLocationActivity.this,"Location added successful",Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(AddNewLocationActivity.this,"Something wrong!!",Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
            }


        }
    }

    // Asks the server whether the location already exists and saves it if not
    public class checkLocation extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AddNewLocationActivity.this);
            progressDialog.setMessage("Checking..");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            OkHttpClient client = new OkHttpClient();

            // Same request shape as saveLocation, but to the existence-check endpoint.
            url = RetrofitClient.getBaseUrl() + "location_exist.php";
            String name = args[0];
            String dist = args[1];
            RequestBody build = new FormBody.Builder()
                    .add("name",name)
                    .add("dist",dist)
                    .build();


            Request request = new Request.Builder()
                    .url(url)
                    .post(build)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }
        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                progressDialog.dismiss();
                return;
            }
            Log.e("result",result);
            progressDialog.dismiss();
            JSONObject object = null;
            try {
                object = new JSONObject(result);
            } catch (JSONException e) {
                Toast.makeText(AddNewLocationActivity.this,"Something wrong!!",Toast.LENGTH_LONG).show();
            }
            // Parsing follows the same rules as in saveLocation.
            if (object == null) return;
            JSONObject data = object.optJSONObject("data");
            if (data == null) return;
            try {
                // Here a success of 1 means the location already exists, the opposite sense to
                // saveLocation. The name field gets an error marker and nothing is saved.
                if(data.getInt("success")==1){
                    Toast.makeText(AddNewLocationActivity.this,"Same location Exist",Toast.LENGTH_LONG).show();
                    edname.setError("Change name or District");
                }
                else {
                    // name and dist[0] are the activity's fields read now, not this task's
                    // arguments. dist[0] holds whatever the spinner last selected, which may have
                    // changed since the check started.
                    new saveLocation().execute(name,dist[0]);
                }

            } catch (JSONException e) {
            }


        }
    }
}
