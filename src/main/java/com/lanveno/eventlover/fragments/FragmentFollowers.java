/*
 * Shows the logged-in user's followers in a list and lets the user open, follow or unfollow each
 * one. onCreateView inflates the layout, shows a progress bar over hidden content and calls
 * loadData. loadData reads the user id from SharedPrefManaager and enqueues Api.getFollowers. Its
 * callback either shows the list through AdapterGetFollow or reveals a no-data panel, then wires
 * the row clicks. Profile clicks open ShowProfileActivity, and follow or unfollow clicks call
 * addFollow or unfollow with the stored user_id and the row's user id.
 */
package com.lanveno.eventlover.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.activities.ShowProfileActivity;
import com.lanveno.eventlover.adapters.AdapterGetFollow;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.DefaultResponse;
import com.lanveno.eventlover.models.FollowResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentFollowers extends Fragment {

    RelativeLayout contentLayout;
    ProgressBar progressBar;
    /**
     * Set in loadData before the request. The click handlers read it later, and they exist only
     * after a response arrives, so it is always filled by then.
     */
    int user_id;
    RelativeLayout noData;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Reassigned by loadData, addFollow and unfollow, each creating a fresh service from
     * RetrofitClient before its call.
     */
    private Api apiInterface;
    /**
     * Holds the last list received. The click handlers index it by adapter position, which matches
     * only because the adapter was built from this same list.
     */
    private List<FollowResponse> followResponses;

    /**
     * The framework recreates fragments through a public no-argument constructor. This one takes
     * its user from shared preferences, not from arguments.
     */
    public FragmentFollowers() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_followers, container, false);

        contentLayout = view.findViewById(R.id.contentLayout);
        progressBar = view.findViewById(R.id.progressBar);

        // Until the request ends, content is INVISIBLE, which keeps its layout space, and only the
        // spinner shows.
        contentLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        noData = view.findViewById(R.id.noData);
        // The no-data panel stays hidden unless the server returns an empty list.
        noData.setVisibility(View.INVISIBLE);

        recyclerView = view.findViewById(R.id.recyclerFollowers);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);

        // Called from onCreateView, so each time the view is recreated the followers list is
        // fetched again.
        loadData();
        return view;
    }

    private void loadData() {
        user_id = SharedPrefManaager.getmInstance(getContext()).getUser().getUser_id();
        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        // enqueue sends the request in the background. Retrofit on Android delivers callbacks on
        // the main thread, which is why they can touch views directly.
        apiInterface.getFollowers(user_id).enqueue(new Callback<List<FollowResponse>>() {
            @Override
            public void onResponse(Call<List<FollowResponse>> call, Response<List<FollowResponse>> response) {
                // The fragment may be detached when the reply arrives. A null activity means the
                // views and context must not be used.
                if (getActivity() == null) {
                    return;
                }
                // Retrofit gives a null body for non-2xx replies. Routing that case to onFailure
                // with the HTTP message reuses the single error path.
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }

                followResponses = response.body();
                // For an empty list no adapter is set: the spinner goes, the content stays
                // invisible and the no-data panel appears.
                if (followResponses.isEmpty()) {
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.INVISIBLE);
                    noData.setVisibility(View.VISIBLE);

                } else {
                    // A new adapter is built for every response, wrapping the same list the
                    // handlers below index into.
                    AdapterGetFollow adapter = new AdapterGetFollow(followResponses, getContext());
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // get(0) is reached only in this non-empty branch.
                    Log.e("Followers", followResponses.get(0).getFollowUsers().getUser_name());
                    adapter.setOnItemClickListener(new AdapterGetFollow.OnItemClickListener() {
                        @Override
                        public void onIteamClick(int position) {
                            Intent intent = new Intent(getContext(), ShowProfileActivity.class);
                            // The listed user's id is passed to ShowProfileActivity under the
                            // extra key "user_id".
                            intent.putExtra("user_id", followResponses.get(position).getFollowUsers().getUser_id());
                            startActivity(intent);
                        }

                        @Override
                        public void onFollowClick(int position) {
                            // Only the request is fired. Neither followResponses nor the adapter
                            // is updated here.
                            addFollow(user_id, followResponses.get(position).getFollowUsers().getUser_id());
                        }

                        @Override
                        public void onFollowingClick(int position) {
                            unfollow(user_id, followResponses.get(position).getFollowUsers().getUser_id());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<List<FollowResponse>> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                // On failure both the spinner and the content are hidden, and noData stays
                // invisible, so only the toast explains the blank screen.
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.INVISIBLE);
                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.d("onFailure", t.toString());
            }
        });
    }

    /**
     * The result is only logged. A nonzero status gets no toast, unlike the same method in
     * FragmentFollowing.
     */
    private void addFollow(int user_id, int following_id) {
        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        apiInterface.addFollow(user_id, following_id).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                // Unlike loadData, there is no activity check before this point. The check inside
                // onFailure is what guards the toast.
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                Log.e("FollowResponse", response.body().getMessage());
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.e("onFailure", t.toString());
            }
        });
    }

    private void unfollow(int user_id, int following_id) {
        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        apiInterface.unfollow(user_id, following_id).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                // Only the server message is logged; getStatus is not examined.
                Log.e("FollowResponse", response.body().getMessage());
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.e("onFailure", t.toString());
            }
        });
    }
}
