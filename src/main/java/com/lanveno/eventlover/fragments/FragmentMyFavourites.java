/*
 * Loads the signed-in user's favourite events from the server and shows them in a list with
 * pull-to-refresh and a retry button. onCreateView binds the views, reads the viewer id and calls
 * loadData. loadData checks connectivity, then sends an async request whose callback shows an
 * empty or error panel, or builds a new adapter and attaches one click listener for navigation,
 * profile links, favourite toggling, sharing and delete confirmation. The postResponses field
 * holds the latest server list; the click handlers, the context menu and deleteEvents all index it
 * by adapter position. addFavourite and removeFavourite send their requests and only report
 * failures, without reloading the list.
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
import com.lanveno.eventlover.activities.MainActivity;
import com.lanveno.eventlover.activities.ShowPostActivity;
import com.lanveno.eventlover.activities.ShowPostByDateActivity;
import com.lanveno.eventlover.activities.ShowProfileActivity;
import com.lanveno.eventlover.adapters.AdapterMyFavourite;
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

public class FragmentMyFavourites extends Fragment {

    private RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerPost;
    AdapterMyFavourite adapterPost;
    /**
     * Latest list from the server, indexed by adapter position. It is null until the first
     * successful load and is replaced on every reload, so handlers that read it at click time see
     * the current list.
     */
    private List<GetPostResponse> postResponses;
    RelativeLayout noData;
    TextView textNoData;
    Button btRetry;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Id of the signed-in user. It is sent with every request and compared with each post's owner
     * to decide where profile clicks go.
     */
    int viewer_id;
    /**
     * Built fresh by loadData on each load.
     */
    private Api apiInterface;
    /**
     * Shared by addFavourite and removeFavourite and rebuilt on each call, so overlapping toggles
     * do not depend on each other's instance.
     */
    private Api apiInterface2;
    public FragmentMyFavourites() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Every view used by loadData must be bound before loadData runs here. The initial state shows
     * the refresh spinner, hides the list and hides the no-data panel until the first reply
     * arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_favourites, container, false);
        noData = view.findViewById(R.id.noData);
        recyclerPost = view.findViewById(R.id.recyclerPost);
        textNoData = view.findViewById(R.id.textNoData);
        btRetry = view.findViewById(R.id.btRetry);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        recyclerPost.setVisibility(View.INVISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        noData.setVisibility(View.INVISIBLE);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerPost.setLayoutManager(layoutManager);
        recyclerPost.setHasFixedSize(true);
        // The user id is read once per view creation. It has to be set before loadData because the
        // request uses it.
        viewer_id = SharedPrefManaager.getmInstance(getContext()).getUser().getUser_id();
        loadData();
        // Retry restores the same loading state as the first load and then requests the whole list
        // again.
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
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.lightOrange, R.color.deepGreen, R.color.lightPink);
        // Pull-to-refresh reloads the whole list. A successful reply replaces the adapter rather
        // than updating the old one.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
        return view;
    }

    /**
     * Offline, no request is sent and the panel shows the no-internet text with retry visible.
     * Online, the result arrives in the callback below on the main thread, where Retrofit delivers
     * it on Android.
     */
    public void loadData(){
        swipeRefreshLayout.setRefreshing(true);
        Connection connection = new Connection(getContext());
        if(!connection.isConnected()){
            textNoData.setText(getActivity().getResources().getString(R.string.NoInternet));
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setVisibility(View.INVISIBLE);
            noData.setVisibility(View.VISIBLE);
            btRetry.setVisibility(View.VISIBLE);
        }else {

            apiInterface = RetrofitClient.getApiClient().create(Api.class);
            Call<List<GetPostResponse>> call = apiInterface.getMyFavourite(viewer_id);
            call.enqueue(new Callback<List<GetPostResponse>>() {
                @Override
                public void onResponse(Call<List<GetPostResponse>> call, Response<List<GetPostResponse>> response) {
                    // A null activity means the fragment was detached while the request was
                    // running. Touching views or resources then would fail, so the reply is
                    // dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // A reply with no body, such as one with an error HTTP status, goes through
                    // the same error path as a network failure, carrying the HTTP status message
                    // as its text.
                    if (response.body() == null) {
                        onFailure(call, new Throwable(response.message()));
                        return;
                    }
                    postResponses = response.body();
                    // An empty list is a normal result, not an error: it shows the no-favourites
                    // message with the retry button hidden.
                    if(postResponses.isEmpty()){
                        textNoData.setText(getActivity().getResources().getString(R.string.YouHaveNoFavouriteEvents));
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setVisibility(View.INVISIBLE);
                        noData.setVisibility(View.VISIBLE);
                        btRetry.setVisibility(View.INVISIBLE);

                    }else {
                        // Each successful load creates a new adapter over the new list and
                        // attaches the click listener to it afresh.
                        adapterPost = new AdapterMyFavourite(postResponses, getContext());
                        recyclerPost.setAdapter(adapterPost);
                        adapterPost.notifyDataSetChanged();
                        // Reading element 0 works because this branch runs only for a non-empty
                        // list.
                        Log.e("Response:", postResponses.get(0).getPost().getName());
                        noData.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        recyclerPost.setVisibility(View.VISIBLE);
                        // Each handler below reads postResponses by the position the adapter
                        // reports, so positions must match the list the adapter was built with.
                        adapterPost.setOnPostClickListener(new AdapterMyFavourite.OnPostClickListener() {
                            @Override
                            public void onIteamClick(int position) {
                                Intent intent = new Intent(getContext(), ShowPostActivity.class);
                                intent.putExtra("post_id", postResponses.get(position).getPost().getPost_id());
                                startActivity(intent);

                            }

                            @Override
                            public void onProfilePicClick(int position) {
                                int user_id = postResponses.get(position).getPost().getUser_id();
                                // The user's own posts open the profile tab inside the host
                                // activity, which must be MainActivity for the cast to succeed.
                                // Any other owner's profile opens in ShowProfileActivity with the
                                // user_id extra.
                                if(viewer_id == user_id){
                                    ((MainActivity)getActivity()).GotoProfileFragment();
                                }else {
                                    Intent intent = new Intent(getContext(), ShowProfileActivity.class);
                                    intent.putExtra("user_id", postResponses.get(position).getPost().getUser_id());
                                    startActivity(intent);
                                }


                            }

                            @Override
                            public void onNameClick(int position) {
                                // Same routing as the profile-picture click.
                                int user_id = postResponses.get(position).getPost().getUser_id();
                                if(viewer_id == user_id){
                                    ((MainActivity)getActivity()).GotoProfileFragment();
                                }else {
                                    Intent intent = new Intent(getContext(), ShowProfileActivity.class);
                                    intent.putExtra("user_id", postResponses.get(position).getPost().getUser_id());
                                    startActivity(intent);
                                }
                            }

                            // The displayed count changes before the server replies. For example,
                            // a total of 5 shows 4 with state 0, and then the removal request is
                            // sent. A failed request only shows a toast, so the changed count
                            // stays on screen.
                            @Override
                            public void onFavouriteClick(int position) {

                                int totalFavourite = postResponses.get(position).getTotal_favourite()-1;
                                adapterPost.changeTotalFavourite(position, totalFavourite, 0);
                                removeFavourite(postResponses.get(position).getPost().getPost_id());
                            }

                            // Mirror of the favourite click: a total of 5 shows 6 with state 1,
                            // and then the add request is sent.
                            @Override
                            public void onNotFavouriteClick(int position) {
                                int totalFavourite = postResponses.get(position).getTotal_favourite()+1;
                                adapterPost.changeTotalFavourite(position, totalFavourite, 1);
                                addFavourite(postResponses.get(position).getPost().getPost_id());

                            }

                            @Override
                            public void onNavigationClick(int position) {
                                // Builds a turn-by-turn navigation URI whose query is the post's
                                // map string as stored. The intent is limited to the Google Maps
                                // package.
                                Uri gmmIntentUri = Uri.parse("google.navigation:q="+postResponses.get(position).getPost().getMap()+"");
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                startActivity(mapIntent);

                            }

                            @Override
                            public void onShareClick(int position) {
                                LayoutInflater inflater = LayoutInflater.from(getContext());
                                final View convertView = inflater.inflate(R.layout.share_post_view, null);
                                RelativeLayout relativeLayout = convertView.findViewById(R.id.relativeLayout);
                                TextView tvProfileName = convertView.findViewById(R.id.tvProfileName);
                                TextView tvPostTitle = convertView.findViewById(R.id.tvPostTitle);
                                TextView tvPostDetails = convertView.findViewById(R.id.tvPostDetails);
                                TextView tvDay = convertView.findViewById(R.id.tvDay);
                                TextView tvTime = convertView.findViewById(R.id.tvTime);
                                TextView tvPostLocation = convertView.findViewById(R.id.tvPostLocation);
                                TextView tvPostCategory = convertView.findViewById(R.id.tvPostCategory);

                                tvProfileName.setText(postResponses.get(position).getPost().getUser_name());

                                // Server date strings are expected in the pattern yyyy-MM-dd
                                // HH:mm. A string that fails to parse leaves the Date null after
                                // the stack trace is printed.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date creationDate = null;
                                try {
                                    creationDate = sdf.parse(postResponses.get(position).getPost().getPublish_date_time());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                tvPostTitle.setText(postResponses.get(position).getPost().getName());
                                tvPostDetails.setText(postResponses.get(position).getPost().getDetails());
                                tvPostLocation.setText(postResponses.get(position).getPost().getLocation_name());
                                tvPostCategory.setText(postResponses.get(position).getPost().getCategory());

                                tvPostLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_white, 0, 0, 0);
                                tvPostCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spa_black_24dp, 0, 0, 0);


                                // The event time feeds the day and time labels below.
                                Date creationEventDate = null;
                                try {
                                    creationEventDate = sdf.parse(postResponses.get(position).getPost().getDate_time());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // dd MMM gives a two-digit day and the short month name in the
                                // default locale.
                                SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM");
                                String strDate = sdfDate.format(creationEventDate);
                                tvDay.setText(strDate);

                                // The 12-hour pattern with a marker turns 18:30 into 06:30 PM.
                                SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
                                String strTime = sdfTime.format(creationEventDate);
                                tvTime.setText(strTime);

                                // getContext() must be an Activity here, because
                                // setViewToBitmapImage casts it to read the display metrics.
                                shareBitmap(setViewToBitmapImage(convertView, getContext()), getContext());
                            }

                            @Override
                            public void onDateClick(int position) {
                                Intent intent = new Intent(getContext(), ShowPostByDateActivity.class);
                                String date = postResponses.get(position).getPost().getDate_time();
                                intent.putExtra("date", date);
                                startActivity(intent);
                            }

                            @Override
                            public void onDeleteClick(final int position) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setMessage(getActivity().getResources().getString(R.string.AreYouSureDeleteFavourit));
                                builder.setCancelable(true);

                                builder.setPositiveButton(
                                        getActivity().getResources().getString(R.string.Ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                deleteEvents(position);
                                            }
                                        });

                                builder.setNegativeButton(
                                        getActivity().getResources().getString(R.string.Cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });

                                AlertDialog alert11 = builder.create();
                                alert11.show();
                            }
                        });
                    }

                }

                // Also reached from onResponse when the body is null. It shows the generic error
                // text with retry visible and logs the cause.
                @Override
                public void onFailure(Call<List<GetPostResponse>> call, Throwable t) {
                    if (getActivity() == null) {
                        return;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setVisibility(View.INVISIBLE);
                    noData.setVisibility(View.VISIBLE);
                    btRetry.setVisibility(View.VISIBLE);
                    textNoData.setText(getActivity().getResources().getString(R.string.SomethingWrong));
                    Log.e("onFailure", t.toString());
                }

            });
        }
    }

    /**
     * A non-zero status in the body means the server refused the change, and a long toast reports
     * it. The server message is logged in every case, and the list is not reloaded.
     */
    private void addFavourite(int post_id){
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call2 = apiInterface2.addFavourite(viewer_id, post_id);
        call2.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse defaultResponse = response.body();
                Log.e("FavouriteResponse", defaultResponse.getMessage());
                if(defaultResponse.getStatus() != 0){
                    Toast.makeText(getContext(),getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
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
     * Same flow as addFavourite, except it calls the remove endpoint and shows a short toast.
     */
    private void removeFavourite(int post_id){
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call2 = apiInterface2.removeFavourite(viewer_id, post_id);
        call2.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse defaultResponse = response.body();
                Log.e("FavouriteResponse", defaultResponse.getMessage());
                if(defaultResponse.getStatus() != 0){
                    Toast.makeText(getContext(),getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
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
     * The menu item with id 121 copies the post's name and details, joined by a newline, to the
     * clipboard. The item's group id serves as the index into postResponses. Any other item falls
     * through to the default handling.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 121) {

            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", postResponses.get(item.getGroupId()).getPost().getName()+"\n"+postResponses.get(item.getGroupId()).getPost().getDetails() );
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.Copiedsuccessfully), Toast.LENGTH_SHORT).show();
            return true;

        }
        return super.onContextItemSelected(item);
    }
    /**
     * The post id is looked up before the adapter drops the row, so it belongs to the row the user
     * confirmed. The server request runs asynchronously while the row disappears at once.
     */
    public void deleteEvents(int position){
        removeFavourite(postResponses.get(position).getPost().getPost_id());
        adapterPost.removeItem(position);
    }

    /**
     * Writes the bitmap as images/image.png in the app cache, overwriting the previous share
     * image, then shares it through FileProvider. The authority is the package name plus .provider
     * and must match a provider declared in the manifest. The read grant lets the receiving app
     * open the URI. Any exception, including a failed write, is logged and shown as a toast.
     */
    public void shareBitmap(Bitmap yourbitmap, Context context) {
        try {
            File mFolder = new File(context.getCacheDir(), "images");
            // The result of mkdir is ignored, so an existing folder is fine.
            mFolder.mkdir();
            FileOutputStream fOut = new FileOutputStream(mFolder + "/" + "image.png");
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            yourbitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            File mImageDir = new File(context.getCacheDir(), "images");
            File mImage = new File(mImageDir, "image.png");
            Uri mPhotoCollectionUri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext().getPackageName() + ".provider",
                    mImage);
            if (mPhotoCollectionUri != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(mPhotoCollectionUri, "image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, mPhotoCollectionUri);

                shareIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.SharePostExtraValue));
                context.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        } catch (Exception e) {
            Log.e("Error", e + " ");
            Toast.makeText(context, getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders a view that was never attached to a window into a bitmap. The context must be an
     * Activity, because display metrics are read through its window manager.
     */
    public static Bitmap setViewToBitmapImage(View view, Context context){
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Raw pixel counts used as measure specs carry mode bits of zero, which is UNSPECIFIED, so
        // the view measures to its content size. Layout and the bitmap then take that measured
        // size.
        view.measure(dm.widthPixels, dm.heightPixels);
        // A detached view has no position or size until layout runs. Without this step it would
        // draw nothing.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1500 view needs about 6.5 MB.
        Bitmap bitmap = Bitmap.createBitmap(
                view.getMeasuredWidth()
                , view.getMeasuredHeight()
                , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing onto a canvas backed by the bitmap writes the view's pixels into it. That bitmap
        // is the return value.
        view.draw(canvas);
        return bitmap;
    }
}
