/*
 * Collects a new event from the user and uploads it as one multipart request. Text fields are read
 * at publish time. The date, time, location and image are instead held in fields that the pickers,
 * the location search list and the crop result fill as the user goes. publish() validates
 * everything in a fixed order and checks connectivity. Only then does uploadEvent() send the
 * fields and the cropped image file, showing upload progress. A server status of 0 closes the
 * screen.
 */
package com.lanveno.eventlover.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.lanveno.eventlover.Connection;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.adapters.AdapterLocationSearch;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.Location;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateEventActivity extends AppCompatActivity implements AdapterLocationSearch.OnLocationItemClickListener {

    Toolbar toolbar;
    EditText edEventName;
    Spinner spCategory;
    TextView tvDate;
    TextView tvTime;
    EditText edLocation;
    TextView tvLocation;
    EditText edDetails;
    EditText edMap;
    Button btSelectImage;
    ImageView imEvent;
    ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private Api apiInterface;
    /**
     * Holds the latest location search results; onItemClick indexes into this list by adapter
     * position.
     */
    private List<Location> locations;

    /**
     * date and time stay null until the user picks a value, and publish() uses null to mean "not
     * chosen".
     */
    String date, time;
    /**
     * -1 means no location has been picked from the search results yet.
     */
    int location_id = -1;
    /**
     * Holds the URI of the cropped image; it stays null until a crop succeeds, which publish()
     * checks.
     */
    Uri evImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);

        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.create_event_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edEventName = findViewById(R.id.edEventName);
        spCategory = findViewById(R.id.spCategory);
        tvDate = findViewById(R.id.tvDate);
        tvTime = findViewById(R.id.tvTime);
        edLocation = findViewById(R.id.edLocation);
        tvLocation = findViewById(R.id.tvLocation);
        edDetails = findViewById(R.id.edDetails);
        edMap = findViewById(R.id.edMap);
        btSelectImage = findViewById(R.id.btSelectImage);
        imEvent = findViewById(R.id.imEvent);
        recyclerView = findViewById(R.id.recyclerLocation);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so the results list scrolls together with the surrounding
        // form.
        recyclerView.setNestedScrollingEnabled(false);

        // The spinner shows event_category, and publish() maps the chosen position into
        // event_category_values, so both arrays must keep the same order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.event_category, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategory.setAdapter(adapter);

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(CreateEventActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based, so it gets +1; month 0 with day 5
                        // becomes "-01-05" in the yyyy-MM-dd string.
                        date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                        tvDate.setText(date);
                        tvDate.setError(null);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                TimePickerDialog timePickerDialog = new TimePickerDialog(CreateEventActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Seconds are fixed at 00 for the stored value, while the label shows only
                        // hours and minutes; hour 9, minute 5 stores "09:05:00" and shows "09:05".
                        time = String.format(Locale.US, "%02d:%02d:00", hourOfDay, minute);
                        tvTime.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
                        tvTime.setError(null);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timePickerDialog.show();
            }
        });

        edLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence searchKeyword, int start, int before, int count) {
                // Every text change, including clearing the field, starts a new search request.
                fetchLocation(searchKeyword.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cropper with guidelines shown; the result comes back in
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                Intent intent = CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .getIntent(CreateEventActivity.this);
                startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        });
    }

    public void fetchLocation(String keyword) {
        // A new Api instance is created from the shared Retrofit client on each search.
        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        apiInterface.getLocations(keyword).enqueue(new Callback<List<Location>>() {
            @Override
            public void onResponse(Call<List<Location>> call, Response<List<Location>> response) {
                // A null body, for example from an unsuccessful HTTP response, is sent to
                // onFailure with the HTTP message.
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                locations = response.body();
                // An empty result hides the list.
                if (locations == null || locations.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    return;
                }
                // A new adapter is built over the fresh list, with this activity as the click
                // listener, so adapter positions match the locations field.
                AdapterLocationSearch adapterLocationSearch = new AdapterLocationSearch(locations, CreateEventActivity.this, CreateEventActivity.this);
                recyclerView.setAdapter(adapterLocationSearch);
                adapterLocationSearch.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<List<Location>> call, Throwable t) {
                Toast.makeText(CreateEventActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.d("onFailure", t.toString());
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // NO_POSITION (-1) can be reported when the clicked row is no longer bound to an adapter
        // position, so it is ignored rather than used as an index.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Location location = locations.get(position);
        location_id = location.getLocation_id();
        // Shows the picked place as "name, dist" and clears any earlier "choose location" error.
        tvLocation.setText(location.getName() + ", " + location.getDist());
        tvLocation.setError(null);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the cropper's request code is handled; any other result code, such as a cancelled
        // crop, keeps the previous image.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                evImageUri = result.getUri();
                imEvent.setImageURI(evImageUri);
                imEvent.setVisibility(View.VISIBLE);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Log.e("CropImage", String.valueOf(result.getError()));
                Toast.makeText(this, getResources().getString(R.string.create_event_image_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks the input in order, stopping at the first missing item. Empty text fields come first,
     * then category, date, time, location, image and connectivity. Only when all of these pass
     * does it call uploadEvent.
     */
    public void publish(View view) {
        String name = edEventName.getText().toString().trim();
        String details = edDetails.getText().toString().trim();
        String map = edMap.getText().toString().trim();
        // All three text fields are checked before returning, so every empty one shows its error
        // at once.
        boolean requiredfields = false;

        if (TextUtils.isEmpty(name)) {
            edEventName.setError(getResources().getString(R.string.FieldCantBeEmpty));
            requiredfields = true;
        } else {
            edEventName.setError(null);
        }
        if (TextUtils.isEmpty(details)) {
            edDetails.setError(getResources().getString(R.string.FieldCantBeEmpty));
            requiredfields = true;
        } else {
            edDetails.setError(null);
        }
        if (TextUtils.isEmpty(map)) {
            edMap.setError(getResources().getString(R.string.FieldCantBeEmpty));
            requiredfields = true;
        } else {
            edMap.setError(null);
        }

        if (requiredfields) {
            return;
        }

        int category = spCategory.getSelectedItemPosition();
        // Position 0 counts as no category chosen, and so does -1 when nothing is selected.
        if (category <= 0) {
            Toast.makeText(this, getResources().getString(R.string.create_event_choose_category), Toast.LENGTH_SHORT).show();
        } else if (date == null) {
            tvDate.setError(getResources().getString(R.string.create_event_choose_date));
            Toast.makeText(this, getResources().getString(R.string.create_event_choose_date), Toast.LENGTH_SHORT).show();
        } else if (time == null) {
            tvTime.setError(getResources().getString(R.string.create_event_choose_time));
            Toast.makeText(this, getResources().getString(R.string.create_event_choose_time), Toast.LENGTH_SHORT).show();
        } else if (location_id == -1) {
            tvLocation.setError(getResources().getString(R.string.create_event_choose_location));
            Toast.makeText(this, getResources().getString(R.string.create_event_choose_location), Toast.LENGTH_SHORT).show();
        } else if (evImageUri == null) {
            Toast.makeText(this, getResources().getString(R.string.create_event_choose_image), Toast.LENGTH_SHORT).show();
        } else if (!new Connection(this).isConnected()) {
            Snackbar snackbar = Snackbar
                    .make(view, getResources().getString(R.string.NoInternet), Snackbar.LENGTH_LONG);

            // The Snackbar's background and text colours are set by hand through its inner view.
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.lightOrange));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
            snackbar.show();
        } else {
            // The spinner position selects the matching server value; position 2 sends the third
            // entry of event_category_values.
            String categoryValue = getResources().getStringArray(R.array.event_category_values)[category];
            // date and time are joined into "yyyy-MM-dd HH:mm:ss".
            uploadEvent(name, categoryValue, date + " " + time, details, map);
        }
    }

    private void uploadEvent(String name, String category, String date_time, String details, String map) {
        // A non-cancelable horizontal dialog with a 0–100 range tracks the upload; both onResponse
        // and onError dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.create_event_publishing));
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        // The uploader's id comes from the user stored by SharedPrefManaager.
        int user_id = SharedPrefManaager.getmInstance(this).getUser().getUser_id();
        // Only the URI's path is used, as a local file path, for the multipart image part.
        File file = new File(evImageUri.getPath());

        // Posts the image and all event fields as multipart parts to "add_post.php" under the
        // client's base URL; numeric ids are sent as strings.
        AndroidNetworking.upload(RetrofitClient.getBaseUrl() + "add_post.php")
                .addMultipartFile("image", file)
                .addMultipartParameter("user_id", String.valueOf(user_id))
                .addMultipartParameter("name", name)
                .addMultipartParameter("category", category)
                .addMultipartParameter("date_time", date_time)
                .addMultipartParameter("location_id", String.valueOf(location_id))
                .addMultipartParameter("details", details)
                .addMultipartParameter("map", map)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // The ratio is computed in float before scaling; 512 of 2048 bytes gives
                        // 0.25 × 100 = 25.
                        int progress = (int) ((bytesUploaded / (float) (totalBytes)) * 100);
                        progressDialog.setProgress(progress);
                    }
                })
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // Expects a JSON object with an int "status" and a string "message". A
                            // missing key or a non-JSON body throws JSONException, which shows the
                            // generic error toast.
                            JSONObject obj = new JSONObject(response);
                            int status = obj.getInt("status");
                            String message = obj.getString("message");
                            Toast.makeText(CreateEventActivity.this, message, Toast.LENGTH_SHORT).show();
                            // Status 0 closes the screen after showing the server's message. Any
                            // other status shows the message and leaves the form open for another
                            // try.
                            if (status == 0) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(CreateEventActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network or HTTP error, the error and its raw response are logged
                        // and a generic message is shown.
                        progressDialog.dismiss();
                        Log.e("onFailure", String.valueOf(anError.fillInStackTrace()));
                        Log.d("onERROR Response:", String.valueOf(anError.getResponse()));
                        Toast.makeText(CreateEventActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
