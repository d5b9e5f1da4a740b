/*
 * Lets the user pick any number of locations from a server-side search and keeps that choice
 * across visits as JSON in shared preferences. onCreate restores the saved list into selected,
 * shows it as chips and runs an empty search. After that, each keystroke starts a new search whose
 * reply rebuilds the list and ticks rows whose ids are already chosen. Ticking or unticking a row
 * updates selected, redraws the chips and saves at once, and the Clear menu item empties the
 * selection after confirmation. Leaving by the up arrow or Back reports RESULT_OK with no extras;
 * the choice itself lives in the preferences.
 */
package com.lanveno.eventlover.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.chip.Chip;
import android.support.design.chip.ChipGroup;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.adapters.AdapterLocationSelection;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.LocationSelection;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchLocationsActivity extends AppCompatActivity implements AdapterLocationSelection.OnLocationItemClickListener {

    Toolbar toolbar;
    EditText searchLocation;
    ChipGroup chipGroup;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private AdapterLocationSelection adapterLocationSelection;
    private Api apiInterface;
    /**
     * Rows of the last accepted search reply; null until one arrives. Adapter positions index into
     * this list.
     */
    private List<LocationSelection> location;
    /**
     * The chosen locations, matched to search rows by id rather than by object because each reply
     * builds fresh objects; loadData replaces this initial list.
     */
    private List<LocationSelection> selected = new ArrayList<>();
    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_locations);

        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.SelectLocation));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up navigation finishes with an empty OK result, the same as onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();
            }
        });

        searchLocation = findViewById(R.id.edSearchLocation);
        chipGroup = findViewById(R.id.chipGroup);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // The selection must be restored before the chips are drawn below and before any search
        // reply runs isPresent against it.
        loadData();
        // An empty keyword matches the still-empty field, so this first reply passes the staleness
        // check in fetchLocation.
        fetchLocation("");
        chipGroupSet(selected);

        searchLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence searchKeyword, int start, int before, int count) {
                String keyword = searchKeyword.toString();
                // There is no debounce: each character typed sends its own request, and only the
                // reply for the current text is applied.
                fetchLocation(keyword);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result intent is empty; selection changes have already been written by saveData.
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Each response to the text now in the field replaces the list and the adapter; an answer to
     * older text is dropped. Results are new objects, so their ticked state is restored by
     * matching ids against selected.
     */
    public void fetchLocation(String keyword) {

        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        Call<List<LocationSelection>> list = apiInterface.getSearchLocation(keyword);

        list.enqueue(new Callback<List<LocationSelection>>() {
            @Override
            public void onResponse(Call<List<LocationSelection>> call, Response<List<LocationSelection>> response) {
                // A null body goes to onFailure before the staleness check, so it is reported even
                // when the text has changed since.
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                // Example: typing "Pa" then "Par" sends two requests; if the "Pa" reply arrives
                // last, "Pa" no longer equals the field text and the reply is ignored.
                if (!keyword.equals(searchLocation.getText().toString())) {
                    return;
                }
                // The spinner is hidden only by an accepted reply or a failure, not by a discarded
                // reply.
                progressBar.setVisibility(View.GONE);
                location = response.body();

                for (int i = 0; i < location.size(); i++) {
                    location.get(i).setSelected(isPresent(location.get(i).getId()));
                }

                // A new adapter is built for each reply instead of updating the old one; this
                // activity is passed as the checkbox click listener.
                adapterLocationSelection = new AdapterLocationSelection(location, SearchLocationsActivity.this, SearchLocationsActivity.this);
                recyclerView.setAdapter(adapterLocationSelection);
                adapterLocationSelection.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<LocationSelection>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SearchLocationsActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.d("onFailure", t.toString());
            }
        });
    }

    @Override
    public void oncheckboxClick(View checkbox, int position) {

        // The checkbox's state after the click decides whether the row's item is added or removed.
        if (((CheckBox) checkbox).isChecked()) {

            LocationSelection lfc = location.get(position);
            // The row object itself is stored, so its name is what the chip shows and its fields
            // are what saveData serializes.
            selected.add(location.get(position));
            chipGroupSet(selected);
            saveData();

        } else {

            LocationSelection lfc = location.get(position);
            // Removal goes by id because, after a new search, the row and the stored entry are
            // different objects.
            removeItemById(location.get(position).getId());
            chipGroupSet(selected);
            saveData();
        }
    }

    /**
     * Rebuilds every chip from scratch on each change; chips are display-only, with checking,
     * clicking and the close icon turned off. The group is made visible even when the list is
     * empty.
     */
    public void chipGroupSet(List<LocationSelection> lfc) {

        chipGroup.removeAllViews();

        for (int i = 0; i < lfc.size(); i++) {
            final String name = lfc.get(i).getName();
            Chip chip = new Chip(this);
            chip.setText(name);
            chip.setPadding(2, 2, 2, 2);
            chip.setChipBackgroundColorResource(R.color.skyBlue);
            chip.setCheckable(false);
            chip.setClickable(false);
            chip.setCloseIconEnabled(false);
            chipGroup.addView(chip);
        }
        chipGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Serializes the whole selection with Gson under a fixed preference key; apply writes in the
     * background while the in-memory list is used directly from then on.
     */
    private void saveData() {

        SharedPreferences sharedPreferences = getSharedPreferences("selectedLocations", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(selected);
        editor.putString("lacationList", json);
        editor.apply();
    }

    private void loadData() {
        SharedPreferences sharedPreferences = getSharedPreferences("selectedLocations", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // With no stored value json is null, Gson returns null for it, and the check below swaps
        // in an empty list.
        String json = sharedPreferences.getString("lacationList", null);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // LocationSelection objects rather than generic maps.
        Type type = new TypeToken<ArrayList<LocationSelection>>() {
        }.getType();
        selected = gson.fromJson(json, type);

        if (selected == null) {
            selected = new ArrayList<>();
        }
    }

    /**
     * Returns false while nothing has ever been saved under the key; otherwise it scans selected
     * in order for an entry with the same id.
     */
    private boolean isPresent(int id) {

        if (getSharedPreferences("selectedLocations", Context.MODE_PRIVATE).getString("lacationList", null) == null)
            return false;

        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getId() == id)
                return true;
        }

        return false;
    }

    /**
     * Deletes entries of selected whose id matches, walking the list by index.
     */
    private void removeItemById(int id) {

        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getId() == id)
                selected.remove(selected.get(i));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.clear_all, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the clearAll item is handled here; any other item goes to the default handling.
        if (item.getItemId() != R.id.clearAll) {
            return super.onOptionsItemSelected(item);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.AreYouSure));
        builder.setMessage(getResources().getString(R.string.clearAllSelectedLocations));
        builder.setCancelable(true);
        // Clearing saves an empty list, so the preference key still exists afterwards and
        // isPresent falls through to a scan that finds nothing.
        builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected.clear();
                chipGroupSet(selected);
                saveData();
                // location is null when no search reply has been accepted yet, leaving no rows to
                // untick.
                if (location == null) {
                    return;
                }

                // Re-running isPresent against the emptied selection unticks every row before the
                // list is rebuilt.
                for (int i = 0; i < location.size(); i++) {
                    location.get(i).setSelected(isPresent(location.get(i).getId()));
                }

                adapterLocationSelection = new AdapterLocationSelection(location, SearchLocationsActivity.this, SearchLocationsActivity.this);
                recyclerView.setAdapter(adapterLocationSelection);
                adapterLocationSelection.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

        return true;
    }
}
