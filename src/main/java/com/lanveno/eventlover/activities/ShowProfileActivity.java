/*
 * Shows one user's profile and that user's posts. It starts from a "user_id" extra and the viewer
 * id held by SharedPrefManaager. onCreate binds the views and the two toolbars, then loadData
 * fetches the profile; on a status-0 reply it fills the header, picks the follow button state and
 * calls loadPost, which fetches the post list and wires the adapter's click callbacks. The fields
 * viewProfileResponse and postResponses are shared between these network callbacks, the click
 * listeners and the context-menu handlers, so those handlers depend on the fetches having
 * completed first. Follow and favourite actions change the screen before their request is sent and
 * report problems only by toast, while sharing renders an off-screen layout to a PNG in the cache
 * and passes it to a chooser.
 */
package com.lanveno.eventlover.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveno.eventlover.Connection;
import com.lanveno.eventlover.PhotoViewActivity;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.adapters.AdapterGetPost;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.DefaultResponse;
import com.lanveno.eventlover.models.GetPostResponse;
import com.lanveno.eventlover.models.ViewProfileResponse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowProfileActivity extends AppCompatActivity {

    /**
     * Both toolbars are set up in onCreate, and each one's navigation button finishes the
     * activity; only toolbar gets the profile name as its title in loadData.
     */
    Toolbar toolbar,toolbar2;
    RelativeLayout contentLayout,loadingLayout;
    CircleImageView cirImageProfile;
    TextView tvName,tvOrganization,tvFollowers,tvFollowing,tvMobile,tvEmail,tvType,tvVillageorCity;
    ImageButton btFollow,btFollowing;
    /**
     * user_id is the profile being shown and is -1 when the extras lack "user_id"; viewer_id is
     * the signed-in user read from SharedPrefManaager. Both are sent with the profile, post and
     * follow requests.
     */
    int user_id,viewer_id;
    ImageView userTypeImage;
    /**
     * Last successful profile reply, read later by the photo click listener and by every
     * context-menu action, which all expect it to be set by loadData.
     */
    ViewProfileResponse viewProfileResponse;
    RecyclerView recyclerView;
    ProgressBar progressBar,progressBarFirst;
    TextView somethingWrong,somethingWrongFirst;
    Button btRetry,btRetryFirst;

    AdapterGetPost adapterPost;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Posts from the most recent successful loadPost; the positions handed to the adapter
     * callbacks index straight into this list, and it is replaced on each reload.
     */
    private List<GetPostResponse> postResponses;

    /**
     * Each network method reassigns one of these before use, so neither holds state between calls:
     * apiInterface2 serves profile and favourite calls, apiInterface serves post and follow calls.
     */
    private Api apiInterface2,apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_profile);

        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar2 = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        contentLayout = findViewById(R.id.contentLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        cirImageProfile = findViewById(R.id.cirImageProfile);
        tvName = findViewById(R.id.tvName);
        tvOrganization = findViewById(R.id.tvOrganization);
        tvFollowers = findViewById(R.id.tvFollowers);
        tvFollowing = findViewById(R.id.tvFollowing);
        tvMobile = findViewById(R.id.tvMobile);
        tvEmail = findViewById(R.id.tvEmail);
        tvType = findViewById(R.id.tvType);
        tvVillageorCity = findViewById(R.id.tvVillageorCity);
        somethingWrong = findViewById(R.id.somethingWrong);
        recyclerView = findViewById(R.id.recyclerView);
        somethingWrongFirst = findViewById(R.id.somethingWrongFirst);
        progressBar = findViewById(R.id.progressBar);
        progressBarFirst = findViewById(R.id.progressBarFirst);
        btRetry = findViewById(R.id.btRetry);
        btRetryFirst = findViewById(R.id.btRetryFirst);
        userTypeImage = findViewById(R.id.userTypeImage);
        btFollowing = findViewById(R.id.btFollowing);
        btFollow = findViewById(R.id.btFollow);

        // setHasFixedSize tells the list its own size does not depend on adapter contents, and
        // nested scrolling is turned off so the list does not take part in a parent's nested
        // scroll.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // With extras present, the loading layout is shown and the profile fetch starts. Without
        // any extras, no request is made and the screen goes straight to the error state with the
        // retry button. In that case viewer_id keeps its default of 0.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // A missing "user_id" key yields -1, which loadData treats as an error instead of
            // sending a request.
            user_id = bundle.getInt("user_id",-1);
            SharedPrefManaager sharedPrefManaager = SharedPrefManaager.getmInstance(this);
            // getUser() is used directly here, so this line relies on a user having been stored
            // before this screen opens.
            viewer_id = sharedPrefManaager.getUser().getUser_id();
            contentLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            progressBarFirst.setVisibility(View.VISIBLE);
            somethingWrongFirst.setVisibility(View.INVISIBLE);
            btRetryFirst.setVisibility(View.INVISIBLE);
            loadData();
        }else{
            contentLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            progressBarFirst.setVisibility(View.INVISIBLE);
            somethingWrongFirst.setText(getResources().getString(R.string.SomethingWrong));
            somethingWrongFirst.setVisibility(View.VISIBLE);
            btRetryFirst.setVisibility(View.VISIBLE);
        }

        // The buttons swap before addFollow runs. If the request later fails, they stay swapped
        // and a toast is the only report; unfollow below works the same way in reverse.
        btFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btFollowing.setVisibility(View.VISIBLE);
                btFollow.setVisibility(View.INVISIBLE);
                addFollow(viewer_id,user_id);
            }
        });
        btFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btFollowing.setVisibility(View.INVISIBLE);
                btFollow.setVisibility(View.VISIBLE);
                unfollow(viewer_id,user_id);
            }
        });
        // btRetryFirst repeats the whole profile fetch, while btRetry below repeats only the post
        // list, so a failed post load does not reload the header.
        btRetryFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        btRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPost();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The loading layout is reset first, then one of three paths is chosen: an invalid id, no
     * connection, or an asynchronous fetch. Both error paths show the same SomethingWrong text
     * with retry, unlike loadPost, which shows NoInternet for a missing connection.
     */
    private void loadData() {
        contentLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        progressBarFirst.setVisibility(View.VISIBLE);
        somethingWrongFirst.setVisibility(View.INVISIBLE);
        btRetryFirst.setVisibility(View.INVISIBLE);
        Connection connection = new Connection(this);
        if(user_id == -1 ){
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            somethingWrongFirst.setVisibility(View.VISIBLE);
            progressBarFirst.setVisibility(View.INVISIBLE);
            somethingWrongFirst.setText(getResources().getString(R.string.SomethingWrong));
            btRetryFirst.setVisibility(View.VISIBLE);
        }else if(!connection.isConnected()){
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            somethingWrongFirst.setVisibility(View.VISIBLE);
            progressBarFirst.setVisibility(View.INVISIBLE);
            somethingWrongFirst.setText(getResources().getString(R.string.SomethingWrong));
            btRetryFirst.setVisibility(View.VISIBLE);
        }else{
            apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
            Call<ViewProfileResponse> call = apiInterface2.getUserDetails(user_id,viewer_id);
            // Retrofit on Android delivers these callbacks on the main thread, which is why they
            // can touch views directly.
            call.enqueue(new Callback<ViewProfileResponse>() {
                @Override
                public void onResponse(Call<ViewProfileResponse> call, Response<ViewProfileResponse> response) {
                    // A null body, which Retrofit gives for non-2xx replies, is passed to
                    // onFailure with the HTTP message. That way both kinds of failure share one
                    // error display and log line.
                    if (response.body() == null) {
                        onFailure(call, new Throwable(response.message()));
                        return;
                    }
                    viewProfileResponse = response.body();
                    // The title is set before the status is checked, so a non-zero status still
                    // changes the toolbar title even though the error layout is shown.
                    toolbar.setTitle(viewProfileResponse.getName());
                    // Only status 0 fills the screen; any other value shows the error text with
                    // the retry button.
                    if(viewProfileResponse.getStatus() == 0){
                        progressBarFirst.setVisibility(View.INVISIBLE);
                        somethingWrongFirst.setVisibility(View.INVISIBLE);
                        btRetryFirst.setVisibility(View.INVISIBLE);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        Picasso.with(ShowProfileActivity.this)
                                .load(viewProfileResponse.getPhoto())
                                .fit()
                                .centerInside()
                                .placeholder(R.drawable.progress_animation)
                                .into(cirImageProfile);
                        // The type, phone_privacy and email_privacy fields arrive as strings and
                        // go through Integer.parseInt, so a non-numeric value throws
                        // NumberFormatException inside this callback. Type 1 shows the
                        // organization line and star icon; any other number is shown as a person.
                        if(Integer.parseInt(viewProfileResponse.getType()) == 1){
                            tvOrganization.setVisibility(View.VISIBLE);
                            tvType.setText(getResources().getString(R.string.Organization));
                            userTypeImage.setImageDrawable(ContextCompat.getDrawable(ShowProfileActivity.this,R.drawable.ic_stars));
                        }else{
                            tvOrganization.setVisibility(View.INVISIBLE);
                            tvType.setText(getResources().getString(R.string.Person));
                            userTypeImage.setImageDrawable(ContextCompat.getDrawable(ShowProfileActivity.this,R.drawable.ic_person_blue_24dp));
                        }
                        // On one's own profile both follow buttons are hidden. Otherwise an
                        // isFollowing value of 1 shows the Following button, and any other value
                        // shows Follow.
                        if(viewer_id == user_id){
                            btFollow.setVisibility(View.INVISIBLE);
                            btFollowing.setVisibility(View.INVISIBLE);
                        }else{
                            if(viewProfileResponse.getIsFollowing() == 1){
                                btFollow.setVisibility(View.INVISIBLE);
                                btFollowing.setVisibility(View.VISIBLE);
                            }else{
                                btFollow.setVisibility(View.VISIBLE);
                                btFollowing.setVisibility(View.INVISIBLE);
                            }
                        }
                        tvFollowers.setText(Integer.toString(viewProfileResponse.getFollowers()));
                        tvFollowing.setText(Integer.toString(viewProfileResponse.getFollowing()));
                        tvName.setText(viewProfileResponse.getName());

                        // Only the displayed text gets the +91 prefix; the copy, dial and SMS
                        // actions read the raw getPhone() value.
                        tvMobile.setText("+91" + viewProfileResponse.getPhone());
                        tvEmail.setText(viewProfileResponse.getEmail());
                        tvVillageorCity.setText(viewProfileResponse.getLocation());

                        // The photo listener reads viewProfileResponse at click time, so after a
                        // reload it opens the newest photo URL with the name as the title.
                        cirImageProfile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ShowProfileActivity.this,PhotoViewActivity.class);
                                intent.putExtra("url",viewProfileResponse.getPhoto());
                                intent.putExtra("title",viewProfileResponse.getName());
                                startActivity(intent);
                            }
                        });

                        // The content is made visible before the posts arrive; loadPost then shows
                        // its own progress bar and error text inside the content area.
                        contentLayout.setVisibility(View.VISIBLE);
                        // loadPost runs only after a status-0 profile reply, so the post list is
                        // never requested for a profile that failed to load.
                        loadPost();
                        // Long-press menus for the phone and email are registered only when the
                        // matching privacy flag is 1; otherwise no context menu is attached to
                        // that field.
                        if(Integer.parseInt(viewProfileResponse.getPhone_privacy()) == 1)
                        registerForContextMenu(tvMobile);
                        if(Integer.parseInt(viewProfileResponse.getEmail_privacy()) == 1)
                        registerForContextMenu(tvEmail);
                    }else{
                        // A non-zero status shows the same error state as a network failure, so
                        // the user sees a single retry path for both.
                        loadingLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.INVISIBLE);
                        somethingWrongFirst.setVisibility(View.VISIBLE);
                        progressBarFirst.setVisibility(View.INVISIBLE);
                        somethingWrongFirst.setText(getResources().getString(R.string.SomethingWrong));
                        btRetryFirst.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<ViewProfileResponse> call, Throwable t) {
                    // This handler is reached both from a transport error and from the null-body
                    // check above; it restores the error state and logs the throwable.
                    loadingLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.INVISIBLE);
                    somethingWrongFirst.setVisibility(View.VISIBLE);
                    progressBarFirst.setVisibility(View.INVISIBLE);
                    somethingWrongFirst.setText(getResources().getString(R.string.SomethingWrong));
                    btRetryFirst.setVisibility(View.VISIBLE);
                    Log.e("onFailure",t.toString());
                }
            });
        }
    }
    /**
     * The list is hidden and the spinner shown, and then the method either shows the no-internet
     * text or enqueues the fetch. An empty list shows UserNotPosted with retry hidden, while
     * errors show retry.
     */
    private void loadPost() {
        recyclerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        somethingWrong.setVisibility(View.INVISIBLE);
        btRetry.setVisibility(View.INVISIBLE);
        Connection connection = new Connection(this);
        if(!connection.isConnected()){
            recyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            somethingWrong.setText(getResources().getString(R.string.NoInternet));
            somethingWrong.setVisibility(View.VISIBLE);
            btRetry.setVisibility(View.VISIBLE);
        }else{
            apiInterface = RetrofitClient.getApiClient().create(Api.class);
            // getMyPost takes both the profile's id and the viewer's id, so the reply can depend
            // on who is looking.
            Call<List<GetPostResponse>> call = apiInterface.getMyPost(user_id,viewer_id);
            call.enqueue(new Callback<List<GetPostResponse>>() {
                @Override
                public void onResponse(Call<List<GetPostResponse>> call, Response<List<GetPostResponse>> response) {
                    if (response.body() == null) {
                        onFailure(call, new Throwable(response.message()));
                        return;
                    }
                    postResponses = response.body();
                    if(postResponses.isEmpty()){
                        recyclerView.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.GONE);
                        somethingWrong.setText(getResources().getString(R.string.UserNotPosted));
                        somethingWrong.setVisibility(View.VISIBLE);
                        btRetry.setVisibility(View.INVISIBLE);
                    }else {
                        // A new adapter is built for every successful load, so the click listener
                        // must be attached again each time; that is done below.
                        adapterPost = new AdapterGetPost(postResponses,ShowProfileActivity.this);
                        recyclerView.setAdapter(adapterPost);
                        adapterPost.notifyDataSetChanged();
                        // This line is reached only when the list is non-empty, so get(0) exists.
                        Log.e("Response:",postResponses.get(0).getPost().getName());
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        somethingWrong.setVisibility(View.INVISIBLE);
                        btRetry.setVisibility(View.INVISIBLE);
                        // Each callback receives an adapter position and reads the matching entry
                        // of postResponses at click time.
                        adapterPost.setOnPostClickListener(new AdapterGetPost.OnPostClickListener() {
                            @Override
                            public void onIteamClick(int position) {
                                Intent intent = new Intent(ShowProfileActivity.this,ShowPostActivity.class);
                                intent.putExtra("post_id",postResponses.get(position).getPost().getPost_id());
                                startActivity(intent);
                            }

                            @Override
                            public void onProfilePicClick(int position) {
                                // Opening a profile from here starts another instance of this same
                                // activity on top of the current one, with the poster's id as
                                // "user_id".
                                Intent intent = new Intent(ShowProfileActivity.this,ShowProfileActivity.class);
                                intent.putExtra("user_id",postResponses.get(position).getPost().getUser_id());
                                startActivity(intent);
                            }

                            @Override
                            public void onNameClick(int position) {
                                Intent intent = new Intent(ShowProfileActivity.this,ShowProfileActivity.class);
                                intent.putExtra("user_id",postResponses.get(position).getPost().getUser_id());
                                startActivity(intent);
                            }

                            @Override
                            public void onFavouriteClick(int position) {
                                // This callback means the post is currently a favourite: the count
                                // drops by one and state 0 is passed, so a total of 5 shows 4
                                // before removeFavourite is sent.
                                int t = postResponses.get(position).getTotal_favourite() - 1;
                                adapterPost.changeTotalFavourite(position,t,0);
                                removeFavourite(postResponses.get(position).getPost().getPost_id());
                            }

                            @Override
                            public void onNotFavouriteClick(int position) {
                                // The reverse case: a total of 5 shows 6 with state 1, and then
                                // addFavourite is sent. The displayed count is not restored if
                                // that request fails.
                                int t = postResponses.get(position).getTotal_favourite() + 1;
                                adapterPost.changeTotalFavourite(position,t,1);
                                addFavourite(postResponses.get(position).getPost().getPost_id());
                            }

                            @Override
                            public void onNavigationClick(int position) {
                                // The post's map string is appended to a navigation URI, and the
                                // intent is limited to one package. If no activity in that package
                                // handles it, startActivity throws ActivityNotFoundException.
                                Uri gmmIntentUri = Uri.parse("google.navigation:q="+postResponses.get(position).getPost().getMap());
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                startActivity(mapIntent);
                            }

                            @Override
                            public void onShareClick(int position) {
                                // The share layout is inflated with a null root, so it is never
                                // attached to a window; setViewToBitmapImage later gives it layout
                                // params, measures it and lays it out by hand.
                                final View postView = LayoutInflater.from(ShowProfileActivity.this).inflate(R.layout.share_post_view, null);
                                final RelativeLayout layout = postView.findViewById(R.id.relativeLayout);
                                final TextView tvProfileName = postView.findViewById(R.id.tvProfileName);
                                final TextView tvPostTitle = postView.findViewById(R.id.tvPostTitle);
                                final TextView tvPostDetails = postView.findViewById(R.id.tvPostDetails);
                                final TextView tvDay = postView.findViewById(R.id.tvDay);
                                final TextView tvTime = postView.findViewById(R.id.tvTime);
                                final TextView tvPostLocation = postView.findViewById(R.id.tvPostLocation);
                                final TextView tvPostCategory = postView.findViewById(R.id.tvPostCategory);
                                tvProfileName.setText(postResponses.get(position).getPost().getUser_name());
                                // toFormat expects "yyyy-MM-dd HH:mm" strings from the server; the
                                // same formatter is reused below for the event time.
                                SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                try {
                                    toFormat.parse(postResponses.get(position).getPost().getPublish_date_time());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                tvPostTitle.setText(postResponses.get(position).getPost().getName());
                                tvPostDetails.setText(postResponses.get(position).getPost().getDetails());
                                tvPostLocation.setText(postResponses.get(position).getPost().getLocation_name());
                                tvPostCategory.setText(postResponses.get(position).getPost().getCategory());
                                tvPostLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_white,0,0,0);
                                tvPostCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spa_black_24dp,0,0,0);
                                final TextView tvAppName = postView.findViewById(R.id.appName);
                                Date date = null;
                                try {
                                    // The event time is parsed with toFormat and then shown
                                    // through two formatters. For example, an hour of 18 and
                                    // minute of 30 becomes "06:30 PM" in tvTime, while tvDay shows
                                    // the day number and short month.
                                    date = toFormat.parse(postResponses.get(position).getPost().getDate_time());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
                                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                                tvDay.setText(dateFormat.format(date));
                                tvTime.setText(timeFormat.format(date));
                                // The bitmap is rendered and shared in one step on the UI thread
                                // inside the click, so a large layout delays the click response.
                                shareBitmap(setViewToBitmapImage(postView,ShowProfileActivity.this),ShowProfileActivity.this);
                            }


                            @Override
                            public void onDateClick(int position) {
                                // The raw date_time string is passed on unparsed, in the same
                                // "yyyy-MM-dd HH:mm" form read above.
                                Intent intent = new Intent(ShowProfileActivity.this,ShowPostByDateActivity.class);
                                intent.putExtra("date",postResponses.get(position).getPost().getDate_time());
                                startActivity(intent);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<List<GetPostResponse>> call, Throwable t) {
                    // Failures show SomethingWrong with btRetry visible, which calls loadPost
                    // again without refetching the profile.
                    recyclerView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                    somethingWrong.setText(getResources().getString(R.string.SomethingWrong));
                    somethingWrong.setVisibility(View.VISIBLE);
                    btRetry.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The menu depends on which view was long-pressed. tvMobile gets items 101 to 103 and tvEmail
     * gets 104 and 105; these ids are matched in onContextItemSelected. Any other registered view
     * gets item 106.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        switch (v.getId()){
            case R.id.tvMobile:
                menu.add(0, 101, 0, "Copy");
                menu.add(1, 102, 1, "Call");
                menu.add(2, 103, 2, "Message");
                break;
            case R.id.tvEmail:
                menu.add(0, 104, 0, "Copy");
                menu.add(1, 105, 1, "Send Mail");
                break;
            default:
                menu.add(0, 106, 0, "Copy");
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Cases 101 to 105 read viewProfileResponse, which exists by then because the menus are
        // registered only after a status-0 profile reply.
        switch (item.getItemId()){
            case 101:
                // The raw phone value, without the displayed +91 prefix, goes on the clipboard
                // under the label "Copied Text".
                android.content.ClipboardManager clipboard2 = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip2 = ClipData.newPlainText("Copied Text", viewProfileResponse.getPhone());
                clipboard2.setPrimaryClip(clip2);
                Toast.makeText(this, "Copied successfully.", Toast.LENGTH_SHORT).show();
                return true;
            case 102:
                // ACTION_DIAL opens the dialer with the number filled in and places no call by
                // itself, so the call permission is not needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+viewProfileResponse.getPhone()));
                startActivity(intent);
                return true;
            case 103:
                // The SMS intent relies on the mime type plus the "address" and "sms_body" extras;
                // the body becomes "Hi " followed by the name and "..".
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("address",viewProfileResponse.getPhone());
                smsIntent.putExtra("sms_body","Hi "+viewProfileResponse.getName()+"..");
                startActivity(smsIntent);
                return true;
            case 104:
                android.content.ClipboardManager clipboard3 = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip3 = ClipData.newPlainText("Copied Text", viewProfileResponse.getEmail());
                clipboard3.setPrimaryClip(clip3);
                Toast.makeText(this, "Copied successfully.", Toast.LENGTH_SHORT).show();
                return true;
            case 105:
                // A mailto URI with ACTION_SENDTO limits the choices to apps that handle mail
                // addresses. The subject and greeting text are filled in, and the chooser lets the
                // user pick an app.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",viewProfileResponse.getEmail(), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Events Lover");
                emailIntent.putExtra(Intent.EXTRA_TEXT,"Hi "+viewProfileResponse.getName()+"...");
                startActivity(Intent.createChooser(emailIntent, "Send email"));
                return true;
            case 121:
                // The group id carries the position of the post whose text is copied
                android.content.ClipboardManager clipboard4 = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip4 = ClipData.newPlainText("Copied Text", postResponses.get(item.getGroupId()).getPost().getName()+"\n"+postResponses.get(item.getGroupId()).getPost().getDetails());
                clipboard4.setPrimaryClip(clip4);
                Toast.makeText(this, "Copied successfully.", Toast.LENGTH_SHORT).show();
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }
    /**
     * The favourite request is sent and not tracked further. A non-zero status or a failure only
     * shows a long toast, and the count the caller already changed on screen stays as it is.
     */
    private void addFavourite(int post_id) {
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call = apiInterface2.addFavourite(viewer_id,post_id);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse response2 = response.body();
                Log.e("FavouriteResponse", response2.getMessage());
                // Status 0 counts as success here, matching the profile reply; any other value
                // produces only the toast.
                if(response2.getStatus()!=0){
                    Toast.makeText(ShowProfileActivity.this,getResources().getString(R.string.SomethingWrong),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Toast.makeText(ShowProfileActivity.this,getResources().getString(R.string.SomethingWrong),Toast.LENGTH_LONG).show();
                Log.e("onFailure",t.toString());
            }
        });
    }

    /**
     * Mirrors addFavourite for removal, except that its toasts use the short duration.
     */
    private void removeFavourite(int post_id) {
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call = apiInterface2.removeFavourite(viewer_id,post_id);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse response2 = response.body();
                Log.e("FavouriteResponse", response2.getMessage());
                if(response2.getStatus()!=0){
                    Toast.makeText(ShowProfileActivity.this,getResources().getString(R.string.SomethingWrong),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Toast.makeText(ShowProfileActivity.this,getResources().getString(R.string.SomethingWrong),Toast.LENGTH_SHORT).show();
                Log.e("onFailure",t.toString());
            }
        });
    }

    /**
     * The parameters have the same names as the fields and hide them inside this method; the
     * caller passes the fields, so the viewer follows the shown user.
     */
    private void addFollow(int viewer_id, int user_id) {
        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call = apiInterface.addFollow(viewer_id,user_id);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse response2 = response.body();
                Log.e("FollowResponse", response2.getMessage());
                if(response2.getStatus()!=0){
                    Toast.makeText(ShowProfileActivity.this,getResources().getString(R.string.SomethingWrong),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Toast.makeText(ShowProfileActivity.this,getResources().getString(R.string.SomethingWrong),Toast.LENGTH_LONG).show();
                Log.e("onFailure",t.toString());
            }
        });
    }

    /**
     * Same shape as addFollow: a null body goes to onFailure, and a non-zero status or failure
     * shows a long toast while the buttons keep their swapped state.
     */
    private void unfollow(int viewer_id, int user_id) {
        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call = apiInterface.unfollow(viewer_id,user_id);
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse response2 = response.body();
                Log.e("FollowResponse", response2.getMessage());
                if(response2.getStatus()!=0){
                    Toast.makeText(ShowProfileActivity.this,getResources().getString(R.string.SomethingWrong),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Toast.makeText(ShowProfileActivity.this,getResources().getString(R.string.SomethingWrong),Toast.LENGTH_LONG).show();
                Log.e("onFailure",t.toString());
            }
        });
    }

    /**
     * The bitmap is written to cacheDir/images/image.png, overwriting the previous share. That
     * file is then exposed through FileProvider so the receiving app reads a content URI instead
     * of a file path.
     */
    public void shareBitmap(Bitmap bitmap,Context context) {
        Intent shareIntent;
        try {
            File file = new File(context.getCacheDir(),"images");
            // The return value of mkdir is ignored; it is false when the folder already exists,
            // and the write then proceeds into that folder.
            file.mkdir();
            FileOutputStream stream = new FileOutputStream(file+"/image.png");
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            File imageFile = new File(new File(context.getCacheDir(),"images"),"image.png");
            // The authority must match a provider declared for this package with a path that
            // covers the cache "images" folder. Otherwise getUriForFile throws
            // IllegalArgumentException, which the catch below turns into a toast.
            Uri uri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider",imageFile);
            if (uri != null) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                // The read-grant flag lets the chosen app open the content URI without holding
                // storage permission itself.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(uri, "image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.SharePostExtraValue));
                context.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        } catch (Exception e) {
            Log.e("Error",e + " ");
            Toast.makeText(context,getResources().getString(R.string.SomethingWrong),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The context is cast to Activity to read the display size, so passing a non-Activity context
     * throws ClassCastException. The view is measured against the display's pixel width and height
     * and laid out at its measured size. It is then drawn into a new bitmap of exactly that size.
     */
    public static Bitmap setViewToBitmapImage(View view, Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        view.measure(displayMetrics.widthPixels,displayMetrics.heightPixels);
        view.layout(0,0,view.getMeasuredWidth(),view.getMeasuredHeight());
        view.buildDrawingCache();
        // ARGB_8888 takes four bytes per pixel, so a 1080 by 1500 view needs about 6.5 MB for this
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);
        return bitmap;
    }
}
