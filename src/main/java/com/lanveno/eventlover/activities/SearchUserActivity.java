/*
 * Searches users by name and lets the viewer open a profile, follow or unfollow people from the
 * results. onCreate reads the signed-in user's id, hides the spinner, message and list, and wires
 * the search button. That button rejects an empty keyword or a missing connection before calling
 * loadData. loadData shows one state at a time: the spinner while waiting, the message view for no
 * results or errors, or the result list. Row clicks index into the stored result list by position,
 * and follow changes go out as separate calls that report only failures.
 */
package com.lanveno.eventlover.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveno.eventlover.Connection;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.adapters.AdapterSearchUser;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.DefaultResponse;
import com.lanveno.eventlover.models.SearchUsersResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchUserActivity extends AppCompatActivity {

    /**
     * The keyword is read from this field only when the search button is pressed, not while
     * typing.
     */
    EditText edSearchLocation;
    Button btSearch;
    RecyclerView recycler;
    ProgressBar progressBar;
    TextView noResultFound;
    Toolbar toolbar;

    private Api apiInterface;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The last reply's list; row click callbacks index into it, so it has to match the adapter
     * currently set.
     */
    private List<SearchUsersResponse> searchUsersResponses;
    String keyword;
    /**
     * Id of the signed-in user from SharedPrefManaager, sent with each search and as the first id
     * in follow and unfollow calls; read once in onCreate.
     */
    int viewer_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_user);

        edSearchLocation = findViewById(R.id.edSearchLocation);
        btSearch = findViewById(R.id.btSearch);
        progressBar = findViewById(R.id.progressBar);
        recycler = findViewById(R.id.recycler);
        noResultFound = findViewById(R.id.noResultFound);

        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.Search));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        recycler.setHasFixedSize(true);

        viewer_id = SharedPrefManaager.getmInstance(this).getUser().getUser_id();
        // All three result areas start hidden until the first search; INVISIBLE keeps their space
        // in the layout.
        progressBar.setVisibility(View.INVISIBLE);
        noResultFound.setVisibility(View.INVISIBLE);
        recycler.setVisibility(View.INVISIBLE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Connection connection = new Connection(SearchUserActivity.this);
                keyword = edSearchLocation.getText().toString();

                // Empty keyword: only the field error is shown and no request is made. Input is
                // not trimmed, so a single space is sent as a search.
                if (keyword.isEmpty()) {
                    edSearchLocation.setError(getResources().getString(R.string.SearchbyName));
                } else if (!connection.isConnected()) {
                    noResultFound.setText(getResources().getString(R.string.NoInternet));
                    noResultFound.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    recycler.setVisibility(View.INVISIBLE);
                    edSearchLocation.setError(null);
                } else {
                    edSearchLocation.setError(null);
                    loadData();
                }
            }
        });

    }

    public void loadData() {

        // Switches to the loading state before the request so an earlier list or message does not
        // stay on screen.
        noResultFound.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        recycler.setVisibility(View.INVISIBLE);

        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        Log.e("onFailure",keyword);
        // keyword and viewer_id are read from the fields at call time; a new button press
        // overwrites keyword for the next call.
        Call<List<SearchUsersResponse>> call = apiInterface.getSearchUser(keyword, viewer_id);

        call.enqueue(new Callback<List<SearchUsersResponse>>() {
            @Override
            public void onResponse(Call<List<SearchUsersResponse>> call, Response<List<SearchUsersResponse>> response) {
                progressBar.setVisibility(View.GONE);
                searchUsersResponses = response.body();

                Log.e("onFailure",String.valueOf(response.body()));

                // A null body, including an unsuccessful HTTP reply, is shown as no results rather
                // than as an error; an empty list still shows the list view with no rows.
                if (searchUsersResponses ==null) {
                    noResultFound.setText(getResources().getString(R.string.NoResultFound));
                    noResultFound.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.INVISIBLE);
                } else {

                    // A new adapter is built for each search and given viewer_id along with the
                    // rows.
                    AdapterSearchUser adapterSearchUser = new AdapterSearchUser(searchUsersResponses, SearchUserActivity.this, viewer_id);
                    recycler.setAdapter(adapterSearchUser);
                    adapterSearchUser.notifyDataSetChanged();
                    noResultFound.setVisibility(View.INVISIBLE);
                    recycler.setVisibility(View.VISIBLE);

                    // The listener is attached right after setAdapter on the main thread, before
                    // the user can tap any row.
                    adapterSearchUser.setOnItemClickListener(new AdapterSearchUser.OnItemClickListener() {
                        @Override
                        public void onIteamClick(int position) {

                            Intent i = new Intent(SearchUserActivity.this, ShowProfileActivity.class);
                            // Passes the tapped user's id under the "user_id" extra.
                            i.putExtra("user_id", searchUsersResponses.get(position).getUser_id());
                            startActivity(i);
                        }

                        @Override
                        public void onFollowClick(int position) {

                            // Follow and unfollow both send the viewer as the first id and the
                            // row's user as the second.
                            addFollow(viewer_id, searchUsersResponses.get(position).getUser_id());
                        }

                        @Override
                        public void onFollowingClick(int position) {

                            unfollow(viewer_id, searchUsersResponses.get(position).getUser_id());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<List<SearchUsersResponse>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                noResultFound.setText(getResources().getString(R.string.SomethingWrong));
                noResultFound.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.INVISIBLE);
                Log.e("onFailure", t.toString());
            }
        });
    }

    /**
     * Fire-and-forget: success shows nothing and the list is not reloaded; a null body, a non-zero
     * status or a transport failure shows the generic error toast.
     */
    private void addFollow(int viewer_id, int user_id) {

        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call = apiInterface.addFollow(viewer_id, user_id);

        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                // The server message is only logged; it is read after the null check, so
                // getMessage is not called on a null body.
                Log.e("FollowResponse",response.body().getMessage());
                if (response.body().getStatus() != 0) {
                    Toast.makeText(SearchUserActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Toast.makeText(SearchUserActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.e("onFailure", t.toString());
            }
        });
    }

    /**
     * Mirrors addFollow against the unfollow endpoint, with the same status and error handling.
     */
    private void unfollow(int viewer_id, int user_id) {

        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call = apiInterface.unfollow(viewer_id, user_id);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                Log.e("FollowResponse",response.body().getMessage());
                if (response.body().getStatus() != 0) {
                    Toast.makeText(SearchUserActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Toast.makeText(SearchUserActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.e("onFailure", t.toString());
            }
        });
    }
}
