/*
 * Loads the events posted by users the current viewer follows, shows them in shuffled order in a
 * RecyclerView, and handles each card's clicks. loadData is the single entry point for fetching,
 * called on first view creation, on swipe-to-refresh and on the retry button; it switches the
 * screen between a loading spinner, the list, and a message panel for no internet, an empty result
 * or a failed request. The adapter's click callbacks and the context menu both read the shared
 * postResponses list by position. Favourite toggles update the card first and then send a request.
 * Sharing inflates a separate layout, draws it into a bitmap, writes it to the cache directory and
 * hands it to other apps through a FileProvider content URI.
 */
package com.lanveno.eventlover.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.lanveno.eventlover.activities.ShowPostActivity;
import com.lanveno.eventlover.activities.ShowPostByDateActivity;
import com.lanveno.eventlover.activities.ShowProfileActivity;
import com.lanveno.eventlover.adapters.AdapterGetPost;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.DefaultResponse;
import com.lanveno.eventlover.models.GetPostResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentFollowingEvents extends Fragment {
    /**
     * apiInterface is created for each following-post request; apiInterface2 is reassigned by
     * every remove and favourite request, and each call builds a new service from RetrofitClient.
     */
    private Api apiInterface,apiInterface2;
    RecyclerView recyclerPost;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Message panel holding textNoData and btRetry; its text and the retry button's visibility are
     * set separately for the offline, empty and failure cases.
     */
    RelativeLayout noData;
    Button btRetry;
    TextView textNoData;

     private RecyclerView.LayoutManager layoutManager;
    AdapterGetPost adapterPost;
    /**
     * The last successful result, shuffled in place. Adapter callback positions and context-menu
     * group ids index into this list, so it must remain the same list the current adapter was
     * built from.
     */
    private List<GetPostResponse> postResponses;

    /**
     * Id of the logged-in viewer. It is sent with the following-post request and with both
     * favourite requests.
     */
    int viewer_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Puts the screen into its loading state (refresh spinner on, list and message panel hidden),
     * sets up the list, reads the viewer id, then starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_following_events, container, false);
        noData = view.findViewById(R.id.noData);
        recyclerPost=view.findViewById(R.id.recyclerPost);
        textNoData=view.findViewById(R.id.textNoData);
        btRetry=view.findViewById(R.id.btRetry);

        swipeRefreshLayout=view.findViewById(R.id.swipeRefreshLayout);
        // The refresh layout stays visible so its spinner shows, while the list stays invisible
        // until data arrives.
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        recyclerPost.setVisibility(View.INVISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        noData.setVisibility(View.INVISIBLE);



        layoutManager = new LinearLayoutManager(getActivity());
        recyclerPost.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to the adapter's contents never resize the RecyclerView
        // itself, so it can skip re-measuring on item updates.
        recyclerPost.setHasFixedSize(true);
        // This must run before loadData below, because the request built there sends viewer_id.
        viewer_id= SharedPrefManaager.getmInstance(getContext()).getUser().getUser_id();
        loadData();
        // Retry restores the same loading state as the first load. This is needed because
        // loadData's offline and failure branches hide the whole refresh layout, and loadData
        // itself only turns the spinner on.
        btRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                swipeRefreshLayout.setVisibility(View.VISIBLE);
                recyclerPost.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(true);
                noData.setVisibility(View.INVISIBLE);


                loadData();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.lightOrange,
                R.color.deepGreen,
                R.color.lightPink);

        // Pull-to-refresh refetches everything; on success a new adapter replaces the old one.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
        return view;
    }


    /**
     * When offline it shows the NoInternet text with the retry button and makes no request.
     * Otherwise it enqueues getFollowingPost asynchronously, and the callbacks below later choose
     * one of three states: the list, the empty message, or the error message.
     */
    public void  loadData(){

        swipeRefreshLayout.setRefreshing(true);

        Connection connection = new Connection(getContext());
        boolean connected=connection.isConnected();

        if (!connected) {

            textNoData.setText(getActivity().getResources().getString(R.string.NoInternet));
            swipeRefreshLayout.setRefreshing(false);
            // Hiding the refresh layout also removes the swipe gesture, so in this state only the
            // retry button can start a new load.
            swipeRefreshLayout.setVisibility(View.INVISIBLE);
            noData.setVisibility(View.VISIBLE);
            btRetry.setVisibility(View.VISIBLE);
        }else {

            apiInterface = RetrofitClient.getApiClient().create(Api.class);
            Call<List<GetPostResponse>> call = apiInterface.getFollowingPost(viewer_id);
            call.enqueue(new Callback<List<GetPostResponse>>() {
                @Override
                public void onResponse(Call<List<GetPostResponse>> call, Response<List<GetPostResponse>> response) {
                    // The callback can arrive after the fragment has detached. With no activity,
                    // resources and the context-based calls below cannot be used, so the result is
                    // dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // Retrofit gives a null body for non-2xx responses. Routing that case to
                    // onFailure, with the HTTP message, shows the same error panel as a network
                    // failure.
                    if (response.body() == null) {
                        onFailure(call, new Throwable(response.message()));
                        return;
                    }

                    postResponses = response.body();
                    Log.e("Response:",response.body().toString());

                    // A successful but empty list gets its own message, and the retry button is
                    // hidden because retrying the same request is not the remedy here.
                    if (postResponses.isEmpty()) {
                        textNoData.setText(getActivity().getResources().getString(R.string.NoOneNasNotPostedAnyUpcomingEvents));
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setVisibility(View.INVISIBLE);
                        noData.setVisibility(View.VISIBLE);
                        btRetry.setVisibility(View.INVISIBLE);
                    }
                    else {

                        // The list is shuffled in place before the adapter is built, so card order
                        // changes on every load, and every position used below refers to this
                        // shuffled order.
                        Collections.shuffle(postResponses);
                        // A new adapter is created for each load, so the click listener has to be
                        // attached again below each time.
                        adapterPost = new AdapterGetPost(postResponses, getContext());
                        recyclerPost.setAdapter(adapterPost);
                        adapterPost.notifyDataSetChanged();

                        // This branch only runs for a non-empty list, so get(0) always has an
                        // element.
                        Log.e("Response:",String.valueOf(postResponses.get(0).getIsFavourite()));

                        noData.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        recyclerPost.setVisibility(View.VISIBLE);
                        // Each callback receives the adapter position of the tapped card and looks
                        // it up in postResponses.
                        adapterPost.setOnPostClickListener(new AdapterGetPost.OnPostClickListener() {


                            @Override
                            public void onIteamClick(int position) {
                                Intent intent=new Intent(getContext(), ShowPostActivity.class);
                                intent.putExtra("post_id", postResponses.get(position).getPost().getPost_id());
                                startActivity(intent);
                            }

                            @Override
                            public void onProfilePicClick(int position) {


                                Intent intent=new Intent(getContext(), ShowProfileActivity.class);
                                intent.putExtra("user_id", postResponses.get(position).getPost().getUser_id());
                                startActivity(intent);

                            }

                            @Override
                            public void onNameClick(int position) {
                                Intent intent=new Intent(getContext(), ShowProfileActivity.class);
                                intent.putExtra("user_id", postResponses.get(position).getPost().getUser_id());
                                startActivity(intent);
                            }

                            // The card is currently a favourite. The count drops by one (for
                            // example 12 to 11) and flag 0 is passed, updating the card before
                            // removeFavourite runs. If that request fails, only a toast appears
                            // and the card is not changed back.
                            @Override
                            public void onFavouriteClick(int position) {

                                int total=postResponses.get(position).getTotal_favourite()-1;
                                adapterPost.changeTotalFavourite(position,total,0);
                                removeFavourite(postResponses.get(position).getPost().getPost_id());
                            }

                            // This mirrors onFavouriteClick: the count rises by one (for example
                            // 11 to 12), flag 1 is passed, and addFavourite is sent after the card
                            // is updated.
                            @Override
                            public void onNotFavouriteClick(int position) {
                                int total=postResponses.get(position).getTotal_favourite()+1;
                                adapterPost.changeTotalFavourite(position,total,1);
                                addFavourite(postResponses.get(position).getPost().getPost_id());
                            }





                            // The post's map string is appended unencoded after "q=" in a
                            // navigation URI. The intent is limited to a single maps package, so
                            // no chooser is shown.
                            @Override
                            public void onNavigationClick(int position) {

                                Uri gmmIntentUri = Uri.parse("google.navigation:q="+postResponses.get(position).getPost().getMap());
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                startActivity(mapIntent);
                            }

                            // The share layout is inflated with no parent and is never attached to
                            // the window. It is filled from the post, rendered to a bitmap and
                            // shared as an image.
                            @Override
                            public void onShareClick(int position) {
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.share_post_view, null);
                                RelativeLayout ll= view.findViewById(R.id.relativeLayout);

                                TextView pName= view.findViewById(R.id.tvProfileName);
                                TextView pTitle= view.findViewById(R.id.tvPostTitle);
                                TextView pDetails= view.findViewById(R.id.tvPostDetails);
                                TextView pDate= view.findViewById(R.id.tvDay);
                                TextView pTime= view.findViewById(R.id.tvTime);
                                TextView pLocation= view.findViewById(R.id.tvPostLocation);
                                TextView pCategory= view.findViewById(R.id.tvPostCategory);

                                pName.setText(postResponses.get(position).getPost().getUser_name());

                                // Server date strings are expected in "yyyy-MM-dd HH:mm" form. A
                                // string that does not parse throws ParseException, which is
                                // caught below.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date dateTime=null;
                                try {
                                    dateTime=dateFormat.parse(postResponses.get(position).getPost().getPublish_date_time());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                pTitle.setText(postResponses.get(position).getPost().getName());
                                pDetails.setText(postResponses.get(position).getPost().getDetails());
                                pLocation.setText(postResponses.get(position).getPost().getLocation_name());
                                pCategory.setText(postResponses.get(position).getPost().getCategory());
                                pLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_white,0,0,0);
                                pCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spa_black_24dp,0,0,0);

                                // The event's date_time is the value that gets displayed. On a
                                // parse failure dateTime is reset to null, so the day and time
                                // views stay blank instead of keeping the result of the earlier
                                // parse.
                                try {
                                    dateTime=dateFormat.parse(postResponses.get(position).getPost().getDate_time());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    dateTime=null;
                                }

                                // For example, an event at 18:30 shows "06:30 PM" in the time
                                // view, because "hh:mm a" is 12-hour time with a marker; "dd MMM"
                                // gives the day number followed by the abbreviated month.
                                String day = dateTime == null ? "" : new SimpleDateFormat("dd MMM").format(dateTime);
                                pDate.setText(day);
                                pTime.setText(dateTime == null ? "" : new SimpleDateFormat("hh:mm a").format(dateTime));



                                // getContext() here is the host activity, which satisfies the
                                // Activity cast inside setViewToBitmapImage.
                                Bitmap viewBitmap = setViewToBitmapImage(view,getContext());
                                shareBitmap(viewBitmap,getContext());
                            }

                            @Override
                            public void onDateClick(int position) {
                                // The raw date_time string is passed on unparsed, so the receiving
                                // activity gets it in the server's format.
                                Intent intent=new Intent(getContext(),ShowPostByDateActivity.class);
                                intent.putExtra("date", postResponses.get(position).getPost().getDate_time());
                                startActivity(intent);
                            }
                        });

                    }

                }

                // Reached on network errors and, through the explicit calls above, on null bodies.
                // It hides the refresh layout and leaves the retry button as the way to reload.
                @Override
                public void onFailure(Call<List<GetPostResponse>> call, Throwable t) {
                    if (getActivity() == null) {
                        return;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setVisibility(View.INVISIBLE);
                    noData.setVisibility(View.VISIBLE);
                    btRetry.setVisibility(View.VISIBLE);
                    textNoData.setText(getResources().getString(R.string.SomethingWrong));
                }
            });
        }

    }
    /**
     * Shows a "deleting" toast right away, then reports the outcome from the response status.
     * Status 0 means success; any other status, a null body or a network failure shows the generic
     * error toast.
     */
    private void removePost(int post_id, final int total_favourite) {
        Toast.makeText(getContext(),getResources().getString(R.string.Deleting), Toast.LENGTH_SHORT).show();
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call=apiInterface2.removePost(post_id);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                // A status of 0 counts as success and gets a confirmation toast; every other value
                // is treated as an error.
                DefaultResponse setFavouriteResponse = response.body();
                Log.e("FavouriteResponse",setFavouriteResponse.getMessage());

                if (setFavouriteResponse.getStatus()==0) {
                    Toast.makeText(getContext(), getResources().getString(R.string.DeletedSuccessfully), Toast.LENGTH_SHORT).show();

                }else {
                    Toast.makeText(getContext(), getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getContext(), getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                Log.e("onFailure",t.toString());
            }
        });
    }

    /**
     * Sends the favourite request without waiting to change the UI, because the click handler has
     * already updated the card. A non-zero status, a null body or a failure shows a long error
     * toast; success is silent.
     */
    private void addFavourite(int post_id) {
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call=apiInterface2.addFavourite(viewer_id,post_id);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse setFavouriteResponse = response.body();
                Log.e("FavouriteResponse",setFavouriteResponse.getMessage());

                if (setFavouriteResponse.getStatus()!=0) {

                    Toast.makeText(getContext(), getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getContext(), getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.e("onFailure",t.toString());
            }
        });
    }

    /**
     * Same flow as addFavourite, for un-favouriting, but with short error toasts.
     */
    private void removeFavourite(int post_id) {
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call=apiInterface2.removeFavourite(viewer_id,post_id);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse setFavouriteResponse = response.body();
                Log.e("FavouriteResponse",setFavouriteResponse.getMessage());

                if (setFavouriteResponse.getStatus()!=0) {

                    Toast.makeText(getContext(), getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getContext(), getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                Log.e("onFailure",t.toString());
            }
        });
    }

    /**
     * Menu item id 121 copies the post's name and details, on two lines, to the clipboard. The
     * item's group id is used as the index into postResponses, so whoever builds the menu must set
     * the group id to the card's position. Other ids go to the default handler.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 121:

                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", postResponses.get(item.getGroupId()).getPost().getName()+"\n"+ postResponses.get(item.getGroupId()).getPost().getDetails());
                clipboard.setPrimaryClip(clip);


                Toast.makeText(getContext(),getResources().getString(R.string.Copiedsuccessfully), Toast.LENGTH_SHORT).show();
                return true;
        }
        return super.onContextItemSelected(item);
    }


    //convert and share Image

    public void shareBitmap(Bitmap bitmap, Context context) {

        // Writes the bitmap to cache/images/image.png, replacing the previous share each time, and
        // turns it into a content URI. The authority is the package name plus ".provider", which
        // must match a FileProvider declared with a path that covers the cache images directory.
        // Any exception along the way is logged and shown as the generic error toast.
        try {
            File file = new File(context.getCacheDir(), "images");
            // The boolean returned by mkdir is ignored; an existing directory is fine, because the
            // stream below only needs the directory to exist.
            file.mkdir();
            FileOutputStream fOut = new FileOutputStream(file + "/" + "image.png");
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            // This builds the same path again as a File object, because FileProvider needs a File
            // rather than the string used for the stream.
            File imagePath = new File(context.getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");
            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Grants the receiving app temporary read access to the content URI; without this
                // flag it cannot open the image.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, "image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.SharePostExtraValue));
                // The chooser asks the user to pick a target app on every share, instead of using
                // a remembered default.
                context.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        } catch (Exception e) {

            Log.e("Error",e+" ");
            Toast.makeText(context, getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Draws a detached view into a new bitmap at its measured size. The context is cast to
     * Activity, so callers must pass an Activity; a fragment's getContext() is its host activity
     * while attached.
     */
    public static Bitmap setViewToBitmapImage(View view, Context activity) {

        // The display size is used as the measuring bound so that the detached layout is sized
        // against the screen.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The view was inflated with no parent and so has no layout params; WRAP_CONTENT params
        // are set here before measuring.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // A detached view never gets a layout pass, so its bounds are set here by hand; without
        // this it would have zero size and draw nothing.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // createBitmap throws IllegalArgumentException if the measured width or height is 0, so
        // the layout must measure to a non-empty size.
        Bitmap viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(viewBitmap);
        // Drawing onto a canvas backed by the new bitmap is what copies the rendered view into the
        // returned image.
        view.draw(canvas);
        return viewBitmap;
    }
}
