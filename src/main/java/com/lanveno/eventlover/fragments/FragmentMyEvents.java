/*
 * Shows the signed-in user's own event posts in a pull-to-refresh list and handles the actions on
 * each post. onCreateView binds the views, reads the viewer id from shared preferences and calls
 * loadData. loadData checks connectivity, fetches the posts over Retrofit and switches the screen
 * between the loading list, the filled list and a no-data panel that offers either a retry or a
 * create-event button. Each successful load builds a new adapter over the fetched list and
 * installs a click listener whose callbacks use the adapter position as an index into the shared
 * postResponses field. Favourite toggles, deletes, sharing as a rendered image and clipboard copy
 * all start from that listener or the context menu, and they report their results through toasts.
 */
package com.lanveno.eventlover.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveno.eventlover.Connection;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.activities.CreateEventActivity;
import com.lanveno.eventlover.activities.MainActivity;
import com.lanveno.eventlover.activities.ShowPostActivity;
import com.lanveno.eventlover.activities.ShowPostByDateActivity;
import com.lanveno.eventlover.adapters.AdapterMyPost;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.DefaultResponse;
import com.lanveno.eventlover.models.GetPostResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentMyEvents extends Fragment {

    /**
     * Views bound in onCreateView. loadData and its callbacks switch their visibility so that
     * either the refresh layout holding the list or the noData panel is showing.
     */
    RecyclerView recyclerPost;
    Button btCreateNewEvent, btRetry;
    ProgressBar progressBar;
    TextView textNoData;
    RelativeLayout noData;
    AdapterMyPost adapterPost;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Id of the stored user, read once in onCreateView and sent with the post and favourite
     * requests.
     */
    int viewer_id;
    private Api apiInterface;
    /**
     * Reassigned by each removePost, addFavourite and removeFavourite call, so it only holds the
     * service built for the latest of them.
     */
    private Api apiInterface2;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Latest list returned by getMyPost. Positions from the click listener and the context-menu
     * group id are used as indexes into this list.
     */
    private List<GetPostResponse> postResponses;

    public FragmentMyEvents() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_my_events, container, false);

        noData = view.findViewById(R.id.noData);
        recyclerPost = view.findViewById(R.id.recyclerPost);
        textNoData = view.findViewById(R.id.textNoData);
        btCreateNewEvent = view.findViewById(R.id.btCreateNewEvent);
        btRetry = view.findViewById(R.id.btRetry);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Starts in the loading state, with the spinner showing and the list hidden until loadData
        // has a result.
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        recyclerPost.setVisibility(View.INVISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        noData.setVisibility(View.INVISIBLE);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerPost.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to its items do not change its own size, so it can skip
        // relayout of itself on item updates.
        recyclerPost.setHasFixedSize(true);

        // Requires a user stored in shared preferences before this fragment is shown.
        viewer_id = SharedPrefManaager.getmInstance(getContext()).getUser().getUser_id();

        // Runs on every view creation, so a re-created view fetches the list again.
        loadData();
        btRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry first restores the loading state, because the failure paths hid the
                // refresh layout that holds the list.
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                recyclerPost.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(true);
                noData.setVisibility(View.INVISIBLE);
                loadData();
            }
        });

        btCreateNewEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CreateEventActivity.class);
                startActivity(intent);
            }
        });

        // The spinner cycles through these four colours while refreshing.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.lightOrange, R.color.deepGreen, R.color.lightPink);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadData also sets refreshing, so this call is repeated but harmless.
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });

        return view;
    }

    /**
     * Fetches the viewer's posts and leaves the screen in one of three end states: the list, an
     * empty panel with a create button, or an error panel with a retry button. Every end state
     * clears the refresh spinner.
     */
    public void loadData() {
        swipeRefreshLayout.setRefreshing(true);
        // Offline: no request is sent. The panel shows the NoInternet text with Retry visible and
        // the create button hidden.
        if (!new Connection(getContext()).isConnected()){
            textNoData.setText(getActivity().getResources().getString(R.string.NoInternet));
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setVisibility(View.INVISIBLE);
            noData.setVisibility(View.VISIBLE);
            btRetry.setVisibility(View.VISIBLE);
            btCreateNewEvent.setVisibility(View.INVISIBLE);
        }
        else {
            // A fresh service is created on each load.
            apiInterface = RetrofitClient.getApiClient().create(Api.class);
            // viewer_id is passed as both arguments of getMyPost.
            apiInterface.getMyPost(viewer_id, viewer_id)
                    .enqueue(new Callback<List<GetPostResponse>>() {
                        @Override
                        public void onResponse(Call<List<GetPostResponse>> call, Response<List<GetPostResponse>> response) {
                            // The callback can arrive after the fragment has detached. The later
                            // lines call getActivity().getResources(), so the response is dropped
                            // in that case.
                            if (getActivity() == null) {
                                return;
                            }
                            // Retrofit leaves body() null for unsuccessful HTTP responses, so
                            // those go through onFailure with the HTTP message and show the error
                            // panel.
                            if (response.body() == null) {
                                onFailure(call, new Throwable(response.message()));
                                return;
                            }
                            postResponses = response.body();
                            // An empty list shows the create button instead of Retry, since
                            // nothing failed.
                            if (postResponses.isEmpty()) {
                                textNoData.setText(getActivity().getResources().getString(R.string.YouHaventPostedAnyUpcomingEvents));
                                swipeRefreshLayout.setRefreshing(false);
                                swipeRefreshLayout.setVisibility(View.INVISIBLE);
                                noData.setVisibility(View.VISIBLE);
                                btRetry.setVisibility(View.INVISIBLE);
                                btCreateNewEvent.setVisibility(View.VISIBLE);
                            } else {
                                // A new adapter is built over the same list object that
                                // postResponses refers to, replacing the adapter from any earlier
                                // load.
                                adapterPost = new AdapterMyPost(postResponses, getContext());
                                recyclerPost.setAdapter(adapterPost);
                                adapterPost.notifyDataSetChanged();
                                // get(0) is only reached with at least one post in the list.
                                Log.e("Response:", postResponses.get(0).getPost().getName());
                                noData.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setRefreshing(false);
                                recyclerPost.setVisibility(View.VISIBLE);

                                // The listener belongs to the new adapter, so it is set again on
                                // every successful load.
                                adapterPost.setOnPostClickListener(new AdapterMyPost.OnPostClickListener() {
                                    @Override
                                    public void onIteamClick(int position) {
                                        Intent intent = new Intent(getContext(), ShowPostActivity.class);
                                        // ShowPostActivity receives the post's id under the key
                                        // "post_id".
                                        intent.putExtra("post_id", postResponses.get(position).getPost().getPost_id());
                                        startActivity(intent);
                                    }

                                    // The position is not read. MainActivity is asked to switch to
                                    // its profile fragment.
                                    @Override
                                    public void onProfilePicClick(int position) {
                                        ((MainActivity) getActivity()).GotoProfileFragment();
                                    }

                                    // Same as onProfilePicClick: MainActivity shows its profile
                                    // fragment.
                                    @Override
                                    public void onNameClick(int position) {
                                        ((MainActivity) getActivity()).GotoProfileFragment();
                                    }

                                    @Override
                                    public void onFavouriteClick(int position) {
                                        // The adapter count changes before the request is sent, so
                                        // the tap shows at once. For example, 5 favourites becomes
                                        // 4, passed with a third argument of 0.
                                        int totalFavourite = postResponses.get(position).getTotal_favourite() - 1;
                                        adapterPost.changeTotalFavourite(position, totalFavourite, 0);
                                        removeFavourite(postResponses.get(position).getPost().getPost_id());
                                    }

                                    @Override
                                    public void onNotFavouriteClick(int position) {
                                        // Mirror of onFavouriteClick: 5 favourites becomes 6,
                                        // passed with 1, and then the add request is sent.
                                        int totalFavourite = postResponses.get(position).getTotal_favourite() + 1;
                                        adapterPost.changeTotalFavourite(position, totalFavourite, 1);
                                        addFavourite(postResponses.get(position).getPost().getPost_id());
                                    }

                                    @Override
                                    public void onNavigationClick(int position) {
                                        // Builds a google.navigation URI with the post's map field
                                        // as the query. setPackage limits the intent to the Google
                                        // Maps app.
                                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + postResponses.get(position).getPost().getMap());
                                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                        mapIntent.setPackage("com.google.android.apps.maps");
                                        startActivity(mapIntent);
                                    }

                                    @Override
                                    public void onShareClick(int position) {
                                        //share code
                                        View view = LayoutInflater.from(getContext()).inflate(R.layout.share_post_view, null);
                                        // The share card is inflated with no parent, filled with
                                        // this post's fields and then rendered off screen into a
                                        // bitmap.
                                        RelativeLayout layout = view.findViewById(R.id.relativeLayout);
                                        TextView tvProfileName = view.findViewById(R.id.tvProfileName);
                                        TextView tvPostTitle = view.findViewById(R.id.tvPostTitle);
                                        TextView tvPostDetails = view.findViewById(R.id.tvPostDetails);
                                        TextView tvDay = view.findViewById(R.id.tvDay);
                                        TextView tvTime = view.findViewById(R.id.tvTime);
                                        TextView tvPostLocation = view.findViewById(R.id.tvPostLocation);
                                        TextView tvPostCategory = view.findViewById(R.id.tvPostCategory);

                                        tvProfileName.setText(postResponses.get(position).getPost().getUser_name());

                                        // Server times are expected as "yyyy-MM-dd HH:mm". A
                                        // ParseException is printed and dateTime keeps its current
                                        // value.
                                        SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                        Date dateTime = null;
                                        try {
                                            dateTime = datetimeFormat.parse(postResponses.get(position).getPost().getPublish_date_time());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        tvPostTitle.setText(postResponses.get(position).getPost().getName());
                                        tvPostDetails.setText(postResponses.get(position).getPost().getDetails());
                                        tvPostLocation.setText(postResponses.get(position).getPost().getLocation_name());
                                        tvPostCategory.setText(postResponses.get(position).getPost().getCategory());
                                        // Adds a left icon to the location and category lines and
                                        // no icons on the other sides.
                                        tvPostLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_white, 0, 0, 0);
                                        tvPostCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spa_black_24dp, 0, 0, 0);

                                        dateTime = null;
                                        try {
                                            // The event's date_time, not its publish time,
                                            // supplies the day and time shown on the card.
                                            dateTime = datetimeFormat.parse(postResponses.get(position).getPost().getDate_time());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        SimpleDateFormat myFormat = new SimpleDateFormat("dd MMM");
                                        tvDay.setText(myFormat.format(dateTime));
                                        // The 12-hour pattern turns 14:30 into 02:30 followed by
                                        // the locale's PM marker.
                                        myFormat = new SimpleDateFormat("hh:mm a");
                                        tvTime.setText(myFormat.format(dateTime));
                                        // Needs an Activity context, because setViewToBitmapImage
                                        // casts it to reach the window manager.
                                        Bitmap bitmap = setViewToBitmapImage(view, getContext());

                                        shareBitmap(bitmap, getContext());
                                    }

                                    @Override
                                    public void onDateClick(int position) {
                                        Intent intent = new Intent(getContext(), ShowPostByDateActivity.class);
                                        // The raw date_time string is passed on unparsed under the
                                        // key "date".
                                        intent.putExtra("date", postResponses.get(position).getPost().getDate_time());
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onDeleteClick(final int position) {
                                        // Deletion only happens after the OK button. The dialog is
                                        // cancelable, so back or an outside tap also dismisses it
                                        // without deleting.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setMessage(getActivity().getResources().getString(R.string.AreYouSureDelete));
                                        builder.setCancelable(true);
                                        builder.setPositiveButton(getActivity().getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // position is captured as final when the delete icon
                                                // is tapped.
                                                deleteEvents(position);
                                            }
                                        });
                                        builder.setNegativeButton(getActivity().getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<List<GetPostResponse>> call, Throwable t) {
                            // Same detach guard as onResponse, because the lines below need the
                            // activity's resources.
                            if (getActivity() == null) {
                                return;
                            }
                            // Shows the error panel with SomethingWrong and Retry. The create
                            // button is hidden because the load did not complete.
                            swipeRefreshLayout.setRefreshing(false);
                            swipeRefreshLayout.setVisibility(View.INVISIBLE);
                            noData.setVisibility(View.VISIBLE);
                            btRetry.setVisibility(View.VISIBLE);
                            btCreateNewEvent.setVisibility(View.INVISIBLE);
                            textNoData.setText(getActivity().getResources().getString(R.string.SomethingWrong));
                        }
                    });
        }
    }

    /**
     * Deletes a post on the server and, on status 0, removes the row at position from the adapter.
     * The Deleting toast shows before the request is sent, and the list is not refetched
     * afterwards.
     */
    private void removePost(final int post_id, final int position){
        Toast.makeText(getContext(), getActivity().getResources().getString(R.string.Deleting), Toast.LENGTH_SHORT).show();
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        apiInterface2.removePost(post_id).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.body() == null) {
                    // A null body, such as from an HTTP error, is treated like a network failure
                    // and shows the SomethingWrong toast.
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse defaultResponse = response.body();
                Log.e("FavouriteResponse", defaultResponse.getMessage());
                // Status 0 is the only value treated as success. Any other status keeps the row
                // and shows an error toast.
                if (defaultResponse.getStatus() == 0) {
                    adapterPost.removeItem(position);
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.DeletedSuccessfully), Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                Log.e("onFailure", t.toString());
            }
        });
    }

    /**
     * Sends the favourite to the server after the adapter has already shown the new count. Only a
     * non-zero status or a failure is reported, with a long toast.
     */
    private void addFavourite(int post_id){
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        apiInterface2.addFavourite(viewer_id, post_id).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                // A null body goes through onFailure, so it gets the same toast and log entry as a
                // network error.
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse defaultResponse = response.body();
                Log.e("FavouriteResponse", defaultResponse.getMessage());
                if (defaultResponse.getStatus() != 0){
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                }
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

    /**
     * Counterpart of addFavourite for an un-favourite tap. Errors are reported with a short toast,
     * and the adapter count is left as already changed.
     */
    private void removeFavourite(int post_id){
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        apiInterface2.removeFavourite(viewer_id, post_id).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                // A null body goes through onFailure, so it gets the same toast and log entry as a
                // network error.
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse defaultResponse = response.body();
                Log.e("FavouriteResponse", defaultResponse.getMessage());
                if (defaultResponse.getStatus() != 0){
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                Log.e("onFailure", t.toString());
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only menu item id 121 is handled here. The item's group id is used as the index into
        // postResponses, so the menu must be built with the post's position as its group.
        switch (item.getItemId()){
            case 121:
                //copy
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip holds the post name and its details, separated by a newline.
                ClipData clip = ClipData.newPlainText("Copied Text", postResponses.get(item.getGroupId()).getPost().getName() + "\n" + postResponses.get(item.getGroupId()).getPost().getDetails());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.Copiedsuccessfully), Toast.LENGTH_SHORT).show();
                return true;
        }
        // Any other item id goes to the default handling, which returns false unless another
        // handler consumes it.
        return super.onContextItemSelected(item);
    }

    /**
     * Looks up the post id at the given position in the list and hands it, together with that
     * position, to removePost.
     */
    public void deleteEvents(int position) {
        removePost(postResponses.get(position).getPost().getPost_id(),position);
    }

    /**
     * Writes the bitmap as a PNG into the app cache and offers it to other apps through a share
     * chooser. Any exception is logged and reported with a SomethingWrong toast.
     */
    public void shareBitmap(Bitmap bitmap, Context context) {
        try {
            File file = new File(context.getCacheDir(), "images");
            // mkdir returns false when the folder already exists. That result is not checked, so
            // repeated shares reuse the folder.
            file.mkdir();
            // The file name is fixed, so each share overwrites the previous image.
            FileOutputStream outputStream = new FileOutputStream(file + "/image.png");
            // PNG is lossless, and Android ignores the quality argument for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();

            File imagePath = new File(context.getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the cache "images" folder. Otherwise getUriForFile throws IllegalArgumentException,
            // which the catch below handles.
            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                shareIntent.setDataAndType(contentUri, "image/*");
                // EXTRA_STREAM carries the image, and EXTRA_TEXT adds the share caption alongside
                // it.
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.SharePostExtraValue));
                // The chooser lets the user pick the receiving app each time instead of using a
                // default.
                context.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        } catch (Exception e) {
            // Covers file write errors and provider misconfiguration alike.
            Log.e("Error", e + " ");
            Toast.makeText(context, getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders a detached view at its measured size into a new bitmap. c must be an Activity
     * context, since it is cast to reach the window manager.
     */
    public static Bitmap setViewToBitmapImage(View v, Context c) {
        // Screen size in pixels, used as the measure bounds for a view that has no parent.
        final DisplayMetrics dm = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(dm);
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The raw pixel counts are passed as measure specs. Their mode bits are clear, which reads
        // as UNSPECIFIED, so the view takes the size its content asks for.
        v.measure(dm.widthPixels, dm.heightPixels);
        // Lays the view out at the origin with its measured size, so drawing has valid bounds.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();

        // ARGB_8888 uses 4 bytes per pixel. A 1080 by 600 card takes 1080 × 600 × 4 = 2,592,000
        // bytes.
        Bitmap b = Bitmap.createBitmap(
                v.getMeasuredWidth(),
                v.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(b);
        // Draws the whole view tree into the bitmap through the canvas.
        v.draw(canvas);
        return b;
    }
}
