/*
 * Shows one event post fetched by id, along with its author, the viewer's favourite state, a
 * shareable image card and a comment thread. onCreate binds the views, reads post_id from the
 * intent and the viewer from shared preferences, then calls loadData. Its success path fills the
 * screen, wires the handlers that need the post, and then starts the comment load. Favourite,
 * comment and delete requests all use the shared post_id and viewer_id, while the comment handlers
 * index into commentResponses, the list last received. Every request goes through Retrofit's
 * enqueue, and four views (loadingLayout, coordinatorLayout, somethingWrong, progressBar) switch
 * between the loading, error and content states.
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
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveno.eventlover.Connection;
import com.lanveno.eventlover.PhotoViewActivity;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.ReportActivity;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.adapters.AdapterGetComments;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.CommentResponse;
import com.lanveno.eventlover.models.DefaultResponse;
import com.lanveno.eventlover.models.ShowPostResponse;
import com.lanveno.eventlover.models.User;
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

public class ShowPostActivity extends AppCompatActivity {

    /**
     * Client for the post-details request; loadData creates a new one on each call.
     */
    private Api apiInterface;
    /**
     * Shared by the favourite, comment-list, add-comment and delete-comment requests; each of
     * those methods replaces it with a fresh client before building its call.
     */
    private Api apiInterface2;

    /**
     * Post to show; it is -1 when the intent extra is missing, and loadData treats that as an
     * error instead of sending a request.
     */
    int post_id;
    /**
     * Signed-in viewer's id. It is sent with every request and compared with the post author's id
     * to decide whether the report icon shows and what isMyPost is.
     */
    int viewer_id;
    /**
     * Favourite total shown on screen. It starts from the server response and then changes by one
     * on each local fab click, without a new fetch.
     */
    int countFavourites;
    /**
     * Viewer's photo URL, loaded into viewerPic next to the comment box.
     */
    String photo;

    /**
     * Server reply for the post. Only element 0 is ever read, and the list stays null until a
     * successful response, so every handler that reads it depends on loadData having succeeded.
     */
    private List<ShowPostResponse> showPostResponses;
    /**
     * Comments last loaded. Adapter positions and context-menu group ids index into this list, so
     * it must match what the RecyclerView shows.
     */
    private List<CommentResponse> commentResponses;

    Toolbar toolbar;
    Toolbar toolbar1;
    CollapsingToolbarLayout collapsingToolbarLayout;
    AppBarLayout appBarLayout;
    CoordinatorLayout coordinatorLayout;

    RelativeLayout loadingLayout;
    TextView somethingWrong;
    ProgressBar progressBar;

    RelativeLayout profileLayout;

    ImageView postImage;
    TextView postTitle, postDate, postTime, postCategory, postLocation, userName, publishDateTime, postDetails, totalFavourites;
    FloatingActionButton fabFavourite, fabNotFavourite, fabNevigation, fabShare;

    CircleImageView userPic, viewerPic;
    EditText writeComment;
    RecyclerView recyclerView;
    TextView noComments;
    ProgressBar commentProgressBar;
    Button btRetry;
    ImageView imSend, report;


    private RecyclerView.LayoutManager layoutManager;
    private AdapterGetComments adapterGetComments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_post);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // setSupportActionBar is called for both toolbars, and the second call leaves toolbar1 as
        // the action bar; each toolbar still gets its own navigation listener below.
        toolbar1 = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbarLayout = findViewById(R.id.collapsingToolbar);
        appBarLayout = findViewById(R.id.appBarLayout);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        somethingWrong = findViewById(R.id.somethingWrong);
        progressBar = findViewById(R.id.progressBar);
        profileLayout = findViewById(R.id.profileLayout);

        postTitle = findViewById(R.id.postTitle);
        postDate = findViewById(R.id.postDate);
        postTime = findViewById(R.id.postTime);
        postCategory = findViewById(R.id.postCategory);
        postLocation = findViewById(R.id.postLocation);
        publishDateTime = findViewById(R.id.publishDateTime);
        userName = findViewById(R.id.userName);
        postDetails = findViewById(R.id.postDetails);
        totalFavourites = findViewById(R.id.totalFavourites);

        fabNotFavourite = findViewById(R.id.fabNotFavourite);
        fabFavourite = findViewById(R.id.fabFavourite);

        fabNevigation = findViewById(R.id.fabNevigation);
        fabShare = findViewById(R.id.fabShare);

        postImage = findViewById(R.id.postImage);
        userPic = findViewById(R.id.userPic);
        viewerPic = findViewById(R.id.viewerPic);

        writeComment = findViewById(R.id.writeComment);
        recyclerView = findViewById(R.id.recyclerView);
        noComments = findViewById(R.id.noComments);
        commentProgressBar = findViewById(R.id.commentProgressBar);
        btRetry = findViewById(R.id.btRetry);
        imSend = findViewById(R.id.imSend);
        report = findViewById(R.id.report);

        // The title is drawn by the toolbars rather than the collapsing layout, so the offset
        // listener added in loadData can switch it.
        collapsingToolbarLayout.setTitleEnabled(false);
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        toolbar1.setTitle("Events Lover");

        // The comment area starts blank; loadCommentsFirstTime shows the spinner once the post has
        // loaded.
        noComments.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        commentProgressBar.setVisibility(View.INVISIBLE);
        btRetry.setVisibility(View.INVISIBLE);

        //recyclerView
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Adapter updates never change the list's own size.
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is off, so the list does not scroll by itself and moves with the
        // surrounding page instead.
        recyclerView.setNestedScrollingEnabled(false);

        //get data from intent
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no post id, so the error state is shown and no request is made.
        if (bundle != null) {
            // Defaults to -1 when the key is missing; loadData checks for that value.
            post_id = bundle.getInt("post_id", -1);

            User viewer = SharedPrefManaager.getmInstance(this).getUser();
            viewer_id = viewer.getUser_id();
            photo = viewer.getPhoto();

            // Shows the spinner over the hidden content until the post request returns.
            loadingLayout.setVisibility(View.VISIBLE);
            coordinatorLayout.setVisibility(View.INVISIBLE);
            somethingWrong.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            loadData();

        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            coordinatorLayout.setVisibility(View.INVISIBLE);
            somethingWrong.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            somethingWrong.setText(getResources().getString(R.string.SomethingWrong));
        }

        // The send icon posts the text in writeComment; addComment does the checks.
        imSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });

        // Retry shows the comment spinner again before reloading, unlike the plain reload that
        // follows an add or a delete.
        btRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCommentsFirstTime();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar1.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the image full-screen with its URL and title. This listener is set before any
        // response arrives, so it relies on showPostResponses having been filled by a successful
        // loadData.
        postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ShowPostActivity.this, PhotoViewActivity.class);
                i.putExtra("url", showPostResponses.get(0).getPost().getImage());
                i.putExtra("title", showPostResponses.get(0).getPost().getName());

                startActivity(i);
            }
        });
    }

    //loadData Function
    public void loadData() {

        // Puts the screen into its loading state, then takes one of three paths: a missing post id
        // or no connection shows an error message, and otherwise the details request is sent. The
        // report icon stays hidden until a successful response decides whether this viewer may
        // report the post.
        loadingLayout.setVisibility(View.VISIBLE);
        coordinatorLayout.setVisibility(View.INVISIBLE);
        somethingWrong.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        report.setVisibility(View.INVISIBLE);

        Connection connection = new Connection(this);

        // -1 comes from onCreate when the intent had no post_id.
        if (post_id == -1) {
            loadingLayout.setVisibility(View.VISIBLE);
            coordinatorLayout.setVisibility(View.INVISIBLE);
            somethingWrong.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            somethingWrong.setText(getResources().getString(R.string.SomethingWrong));
        } else if (!connection.isConnected()) {
            loadingLayout.setVisibility(View.VISIBLE);
            coordinatorLayout.setVisibility(View.INVISIBLE);
            somethingWrong.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            somethingWrong.setText(getResources().getString(R.string.NoInternet));
        } else {
            // The viewer id goes with the post id so the reply can state whether this viewer has
            // favourited the post.
            apiInterface = RetrofitClient.getApiClient().create(Api.class);
            Call<List<ShowPostResponse>> call = apiInterface.loadPostDetails(post_id, viewer_id);

            // Retrofit delivers this callback on the main thread, so views are changed directly
            // inside it.
            call.enqueue(new Callback<List<ShowPostResponse>>() {
                @Override
                public void onResponse(Call<List<ShowPostResponse>> call, Response<List<ShowPostResponse>> response) {
                    // A null body, as from an HTTP error, or an empty list cannot supply element
                    // 0, so both are routed to onFailure with the HTTP reason message.
                    if (response.body() == null || response.body().isEmpty()) {
                        onFailure(call, new Throwable(response.message()));
                        return;
                    }

                    showPostResponses = response.body();
                    // Status 0 is the success code here; any other value shows the generic error
                    // and logs the server message.
                    if (showPostResponses.get(0).getStatus() == 0) {

                        //postImage
                        Picasso.with(ShowPostActivity.this).load(showPostResponses.get(0).getPost().getImage()).fit().centerInside().placeholder(R.drawable.progress_animation).into(postImage);

                        //postTitle
                        postTitle.setText(showPostResponses.get(0).getPost().getName());

                        //postDateTime
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        // The stored event time is parsed with the pattern yyyy-MM-dd HH:mm and
                        // shown as a date line and a separate 12-hour time line.
                        Date date = null;
                        try {
                            date = sdf.parse(showPostResponses.get(0).getPost().getDate_time());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // These formats use the default locale, so day names, month names and the
                        // AM/PM marker follow the device language; for example 18:30 is shown by
                        // hh:mm a as 06:30 PM.
                        SimpleDateFormat format = new SimpleDateFormat("EEEE dd MMM,yyyy");
                        String dateR = format.format(date);
                        postDate.setText(dateR);

                        SimpleDateFormat format2 = new SimpleDateFormat("hh:mm a");
                        String dateR2 = format2.format(date);
                        postTime.setText(dateR2);


                        //postCategory
                        postCategory.setText(showPostResponses.get(0).getPost().getCategory());

                        //postLocation
                        postLocation.setText(showPostResponses.get(0).getPost().getLocation_name());

                        //userName
                        userName.setText(showPostResponses.get(0).getPost().getUser_name());

                        //postUserPic
                        Picasso.with(ShowPostActivity.this).load(showPostResponses.get(0).getPost().getUser_photo()).fit().centerInside().placeholder(R.drawable.progress_animation).into(userPic);

                        //publishDateTime
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        // The publish time uses the same input pattern and is shown as a single
                        // "dd MMM yyyy,hh:mm a" line.
                        Date date2 = null;
                        try {
                            date2 = sdf2.parse(showPostResponses.get(0).getPost().getPublish_date_time());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat format3 = new SimpleDateFormat("dd MMM yyyy,hh:mm a");
                        String dateR3 = format3.format(date2);
                        publishDateTime.setText(dateR3);


                        //postDetails
                        postDetails.setText(showPostResponses.get(0).getPost().getDetails());

                        //totalFavourites
                        countFavourites = showPostResponses.get(0).getTotal_favourite();
                        // countFavourites keeps this value so the fab handlers can adjust it
                        // locally.
                        totalFavourites.setText(Integer.toString(countFavourites));

                        Log.e("TotalFavourite", Integer.toString(showPostResponses.get(0).getTotal_favourite()));

                        // 0 shows the not-favourite button and 1 shows the favourite one; any
                        // other value leaves both buttons as the layout set them.
                        if (showPostResponses.get(0).getIsFavourite() == 0) {
                            fabFavourite.setVisibility(View.INVISIBLE);
                            fabNotFavourite.setVisibility(View.VISIBLE);
                        }
                        if (showPostResponses.get(0).getIsFavourite() == 1) {
                            fabFavourite.setVisibility(View.VISIBLE);
                            fabNotFavourite.setVisibility(View.INVISIBLE);
                        }

                        //viewer_pic
                        Picasso.with(ShowPostActivity.this).load(photo).fit().centerInside().placeholder(R.drawable.progress_animation).into(viewerPic);


                        //report
                        if (viewer_id == showPostResponses.get(0).getPost().getUser_id()) {
                            // The report icon shows only when the viewer and the post's author
                            // differ.
                            report.setVisibility(View.INVISIBLE);

                        } else {
                            report.setVisibility(View.VISIBLE);
                        }

                        // Content becomes visible only now, after every field is filled.
                        loadingLayout.setVisibility(View.INVISIBLE);
                        coordinatorLayout.setVisibility(View.VISIBLE);
                        somethingWrong.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);

                        // The listeners below read showPostResponses at click time, so they are
                        // registered only after it is known to hold a post.
                        profileLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                //show profile activity
                                Intent intent = new Intent(ShowPostActivity.this, ShowProfileActivity.class);
                                intent.putExtra("user_id", showPostResponses.get(0).getPost().getUser_id());
                                startActivity(intent);
                            }
                        });

                        // Favouriting updates the count and buttons before the request is sent, so
                        // the screen changes at once. A failed request shows a toast and leaves
                        // them as they are.
                        fabNotFavourite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                countFavourites++;
                                totalFavourites.setText(Integer.toString(countFavourites));

                                fabFavourite.setVisibility(View.VISIBLE);
                                fabNotFavourite.setVisibility(View.INVISIBLE);

                                addFavourite();

                            }
                        });

                        // Mirror of the handler above: it decrements the count, swaps the buttons
                        // back and sends the removal.
                        fabFavourite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                countFavourites--;
                                totalFavourites.setText(Integer.toString(countFavourites));

                                fabFavourite.setVisibility(View.INVISIBLE);
                                fabNotFavourite.setVisibility(View.VISIBLE);

                                removeFavourite();
                            }
                        });

                        fabNevigation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The post's map string becomes the google.navigation query.
                                // setPackage makes the Maps app the only target, so no chooser is
                                // shown.
                                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + showPostResponses.get(0).getPost().getMap());
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                startActivity(mapIntent);

                            }
                        });

                        fabShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Builds the share card: a separate layout is inflated with no
                                // parent, filled from the post, drawn to a bitmap and passed to
                                // shareBitmap. The card is never shown on this screen.
                                LayoutInflater inflater = LayoutInflater.from(ShowPostActivity.this);
                                View profileView = inflater.inflate(R.layout.share_post_view, null);

                                RelativeLayout relativeLayout = profileView.findViewById(R.id.relativeLayout);
                                TextView tvProfileName = profileView.findViewById(R.id.tvProfileName);
                                TextView tvPostTitle = profileView.findViewById(R.id.tvPostTitle);
                                TextView tvPostDetails = profileView.findViewById(R.id.tvPostDetails);
                                TextView tvDay = profileView.findViewById(R.id.tvDay);
                                TextView tvTime = profileView.findViewById(R.id.tvTime);
                                TextView tvPostLocation = profileView.findViewById(R.id.tvPostLocation);
                                TextView tvPostCategory = profileView.findViewById(R.id.tvPostCategory);

                                tvProfileName.setText(showPostResponses.get(0).getPost().getUser_name());


                                // DateTime format convert..
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date date = null;
                                try {
                                    date = sdf.parse(showPostResponses.get(0).getPost().getPublish_date_time());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                tvPostTitle.setText(showPostResponses.get(0).getPost().getName());
                                tvPostDetails.setText(showPostResponses.get(0).getPost().getDetails());
                                tvPostLocation.setText(showPostResponses.get(0).getPost().getLocation_name());
                                tvPostCategory.setText(showPostResponses.get(0).getPost().getCategory());

                                // Left-side icons for the card's location and category lines.
                                tvPostLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_white, 0, 0, 0);
                                tvPostCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spa_black_24dp, 0, 0, 0);

                                // DateTime format convert..
                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                // The event time, not the publish time, feeds the card's day ("dd
                                // MMM") and time ("hh:mm a") lines.
                                Date date2 = null;
                                try {
                                    date2 = sdf2.parse(showPostResponses.get(0).getPost().getDate_time());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                SimpleDateFormat format = new SimpleDateFormat("dd MMM");
                                String dateR = format.format(date2);
                                tvDay.setText(dateR);

                                SimpleDateFormat format2 = new SimpleDateFormat("hh:mm a");
                                String dateR2 = format2.format(date2);
                                tvTime.setText(dateR2);

                                // ShowPostActivity.this is passed because setViewToBitmapImage
                                // casts its context to Activity to read the display size.
                                Bitmap bitmap = setViewToBitmapImage(profileView, ShowPostActivity.this);
                                shareBitmap(bitmap, ShowPostActivity.this);

                            }
                        });

                        // Shows the post title in toolbar only when the app bar is fully
                        // collapsed, and blanks it otherwise.
                        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                            // isShow records whether the title is currently set, so the blank
                            // title is applied once per expand rather than on every offset change.
                            boolean isShow = true;
                            // -1 means the range is not yet measured; it is read on the first
                            // callback and then kept.
                            int scrollRange = -1;

                            @Override
                            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                                if (scrollRange == -1) {
                                    scrollRange = appBarLayout.getTotalScrollRange();
                                }
                                // verticalOffset runs from 0 when expanded down to minus the
                                // scroll range when collapsed. With a range of 400, an offset of
                                // -400 gives 0 and sets the title, while -399 does not.
                                if (scrollRange + verticalOffset == 0) {
                                    toolbar.setTitle(showPostResponses.get(0).getPost().getName());
                                    isShow = true;
                                } else if (isShow) {
                                    // A space replaces the title when the bar is not fully
                                    // collapsed; setting isShow to false stops this from repeating
                                    // until the title is set again.
                                    toolbar.setTitle(" ");
                                    isShow = false;
                                }
                            }
                        });

                        report.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                //show report activity
                                Intent intent = new Intent(ShowPostActivity.this, ReportActivity.class);
                                // Sends the post id taken from the response rather than the
                                // post_id field.
                                intent.putExtra("post_id", showPostResponses.get(0).getPost().getPost_id());
                                startActivity(intent);

                            }
                        });

                        // Long-pressing the details text opens the context menu built in
                        // onCreateContextMenu, whose copy item has id 301.
                        registerForContextMenu(postDetails);

                        // Comments load only after the post has succeeded, because loadComments
                        // reads the author id from showPostResponses.
                        loadCommentsFirstTime();

                    } else {
                        loadingLayout.setVisibility(View.VISIBLE);
                        coordinatorLayout.setVisibility(View.INVISIBLE);
                        somethingWrong.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        somethingWrong.setText(getResources().getString(R.string.SomethingWrong));

                        Log.e("onNegativeResponse", showPostResponses.get(0).getMessage().toString());

                    }
                }

                // Also reached directly from onResponse for a null or empty body, so every failure
                // ends in the same error state.
                @Override
                public void onFailure(Call<List<ShowPostResponse>> call, Throwable t) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    coordinatorLayout.setVisibility(View.INVISIBLE);
                    somethingWrong.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    somethingWrong.setText(getResources().getString(R.string.SomethingWrong));

                    Log.e("onFailure", t.toString());
                }
            });
        }
    }

    // addFavourite Function...
    private void addFavourite() {
        // Sends the viewer and post ids to mark the favourite. Status 0 needs no UI change because
        // the click handler already updated the screen; any other status, or a failure, shows a
        // long toast.
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call = apiInterface2.addFavourite(viewer_id, post_id);

        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse defaultResponse = response.body();
                Log.e("FavouriteResponse", defaultResponse.getMessage());
                if (defaultResponse.getStatus() == 0) {

                } else {
                    Toast.makeText(ShowPostActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Toast.makeText(ShowPostActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.e("onFailure", t.toString());
            }
        });

    }

    // removeFavourite Function...
    private void removeFavourite() {
        // Same as addFavourite but for removal, and it uses short toasts.
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call = apiInterface2.removeFavourite(viewer_id, post_id);

        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse defaultResponse = response.body();
                Log.e("FavouriteResponse", defaultResponse.getMessage());
                if (defaultResponse.getStatus() == 0) {

                } else {
                    Toast.makeText(ShowPostActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Toast.makeText(ShowPostActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                Log.e("onFailure", t.toString());
            }
        });

    }

    //loadComments Function
    private void loadComments() {
        // Fetches the comment list without showing the spinner first, so callers that want the
        // loading look use loadCommentsFirstTime instead. The result picks one of three states:
        // the "No comments" text, the filled list, or an error text with the retry button. Retry
        // shows for a lost connection and for failures, but not for an empty list.
        Connection connection = new Connection(this);

        if (!connection.isConnected()) {
            noComments.setText(getResources().getString(R.string.NoInternet));
            noComments.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            commentProgressBar.setVisibility(View.GONE);
            btRetry.setVisibility(View.VISIBLE);
        } else {
            apiInterface2 = RetrofitClient.getApiClient().create(Api.class);

            Call<List<CommentResponse>> call = apiInterface2.getComments(post_id);
            call.enqueue(new Callback<List<CommentResponse>>() {
                @Override
                public void onResponse(Call<List<CommentResponse>> call, Response<List<CommentResponse>> response) {
                    // A null body goes to the failure path, which shows the error text and retry.
                    if (response.body() == null) {
                        onFailure(call, new Throwable(response.message()));
                        return;
                    }
                    commentResponses = response.body();
                    // An empty list shows "No comments" with no retry, since the request itself
                    // succeeded.
                    if (commentResponses.isEmpty()) {
                        noComments.setText("No comments");
                        noComments.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);
                        commentProgressBar.setVisibility(View.GONE);
                        btRetry.setVisibility(View.INVISIBLE);
                    } else {

                        // isMyPost tells the adapter that the viewer wrote the post. It needs
                        // showPostResponses, which is set before loadComments first runs.
                        boolean isMyPost = (showPostResponses.get(0).getPost().getUser_id() == viewer_id);
                        // A new adapter is built on each load, so the click listener below is
                        // attached again each time.
                        adapterGetComments = new AdapterGetComments(commentResponses, ShowPostActivity.this, isMyPost, viewer_id);
                        recyclerView.setAdapter(adapterGetComments);
                        adapterGetComments.notifyDataSetChanged();

                        noComments.setVisibility(View.INVISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        commentProgressBar.setVisibility(View.GONE);
                        btRetry.setVisibility(View.INVISIBLE);


                        // Tapping either a commenter's name or photo opens that commenter's
                        // profile, found by the tapped position in commentResponses.
                        adapterGetComments.setOnItemClickListener(new AdapterGetComments.OnItemClickListener() {
                            @Override
                            public void onUserNameClick(int position) {
                                Intent intent = new Intent(ShowPostActivity.this, ShowProfileActivity.class);
                                intent.putExtra("user_id", commentResponses.get(position).getUser_id());
                                startActivity(intent);
                            }

                            @Override
                            public void onProfilePicClick(int position) {
                                Intent intent = new Intent(ShowPostActivity.this, ShowProfileActivity.class);
                                intent.putExtra("user_id", commentResponses.get(position).getUser_id());
                                startActivity(intent);
                            }
                        });

                    }
                }

                @Override
                public void onFailure(Call<List<CommentResponse>> call, Throwable t) {
                    noComments.setText(getResources().getString(R.string.SomethingWrong));
                    noComments.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    commentProgressBar.setVisibility(View.GONE);
                    btRetry.setVisibility(View.VISIBLE);

                    Log.e("onFailureComments", t.toString());
                }
            });
        }
    }

    //loadCommentsFirstTime Function
    private void loadCommentsFirstTime() {
        // Resets the comment area to the spinner and hides retry, then loads; it is used for the
        // first load and for retry.
        noComments.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        commentProgressBar.setVisibility(View.VISIBLE);
        btRetry.setVisibility(View.INVISIBLE);
        loadComments();
    }


    /**
     * Gives the details text "Copy text" (id 301) and any other registered view "Copy" (id 106).
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.postDetails) {
            menu.add(0, 301, 0, "Copy text");
        } else {
            menu.add(0, 106, 0, "Copy");
        }
    }

    /**
     * Ids 121 and 122 carry the comment's position in their group id, which indexes
     * commentResponses for copying or deleting. Id 301 copies the post details, and other ids go
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 121:
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", commentResponses.get(item.getGroupId()).getComment_text());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "Copied successfully.", Toast.LENGTH_SHORT).show();
                return true;
            case 122:
                Toast.makeText(this, "Deleting...", Toast.LENGTH_SHORT).show();
                removeComment(item.getGroupId());
                return true;
            case 301:
                ClipboardManager clipboard1 = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip1 = ClipData.newPlainText("Copied Text", showPostResponses.get(0).getPost().getDetails());
                clipboard1.setPrimaryClip(clip1);
                Toast.makeText(this, "Copied successfully.", Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    // removeComment Function...
    private void removeComment(int p) {
        // p is a position in commentResponses and that comment's id is sent; on status 0 the list
        // is reloaded so the positions match the server again.
        int comment_id = commentResponses.get(p).getComment_id();
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call = apiInterface2.removeComment(comment_id);

        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse defaultResponse = response.body();
                Log.e("CommentResponse", defaultResponse.getMessage());
                // Status 0 reloads the list, so the deleted comment disappears and later positions
                // shift to match.
                if (defaultResponse.getStatus() == 0) {
                    loadComments();
                    Toast.makeText(ShowPostActivity.this, "Comment deleted.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ShowPostActivity.this, "Something Wrong!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Toast.makeText(ShowPostActivity.this,"Something Wrong!", Toast.LENGTH_SHORT).show();
                Log.e("onFailure", t.toString());
            }
        });

    }


    //addComment Function...
    private void addComment() {

        // The keyboard is hidden before the input is checked, so it closes even when the comment
        // is rejected. An empty box or no connection only shows a toast; text of only spaces is
        // not empty and is sent.
        Connection connection = new Connection(this);
        String input = writeComment.getText().toString();

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(coordinatorLayout.getWindowToken(), 0);

        if (input.isEmpty()) {
            Toast.makeText(ShowPostActivity.this, "Type Something!", Toast.LENGTH_SHORT).show();
        } else if (!connection.isConnected()) {
            Toast.makeText(ShowPostActivity.this, "No internet!", Toast.LENGTH_SHORT).show();
        } else {

            Toast.makeText(ShowPostActivity.this, "Posting...", Toast.LENGTH_SHORT).show();

            apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
            Call<DefaultResponse> call = apiInterface2.addComment(viewer_id, post_id, input);

            call.enqueue(new Callback<DefaultResponse>() {
                @Override
                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                    if (response.body() == null) {
                        onFailure(call, new Throwable(response.message()));
                        return;
                    }
                    DefaultResponse defaultResponse = response.body();
                    Log.e("CommentResponse", defaultResponse.getMessage());
                    if (defaultResponse.getStatus() == 0) {

                        // The box is cleared only after the server accepts the comment, so a
                        // failed post keeps the typed text.
                        writeComment.getText().clear();
                        writeComment.clearFocus();

                        // Reloads without the spinner; the new comment appears when the list
                        // arrives.
                        loadComments();

                        recyclerView.setFocusable(true);

                        Toast.makeText(ShowPostActivity.this, "Added", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ShowPostActivity.this,"Something Wrong!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                    Toast.makeText(ShowPostActivity.this, "Something Wrong!", Toast.LENGTH_SHORT).show();
                    Log.e("onFailure", t.toString());
                }
            });
        }
    }

    // this fun is to Share a bitmap
    public void shareBitmap(Bitmap bitmap, Context context) {
        // Writes the bitmap as images/image.png in the cache directory, replacing the previous
        // share image, then shares it through FileProvider. The authority packageName +
        // ".provider" must match a provider declared in the manifest whose paths cover that
        // folder; otherwise getUriForFile throws and the catch shows a toast.
        try {
            File file = new File(context.getCacheDir(), "images");
            // mkdir returns false when the folder already exists; the result is ignored, and a
            // folder that cannot be created shows up as the stream throwing.
            file.mkdir();

            FileOutputStream fOut = new FileOutputStream(file + "/image.png");
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();

            File imagePath = new File(context.getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");

            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Grants the receiving app read access to the content URI, which it could not
                // otherwise open.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, "image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // Share text goes along with the image; each receiving app decides which it uses.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.SharePostExtraValue));

                // The chooser lets the user pick the target app each time.
                context.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        } catch (Exception e) {
            Log.e("Error", e + " ");
            Toast.makeText(context, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
        }

    }

    // to make the BitmapFile from xml view
    public static Bitmap setViewToBitmapImage(View view, Context context) {
        // Needs an Activity as its context, since the context is cast to read the default
        // display's metrics; any other context throws ClassCastException.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // WRAP_CONTENT params let the detached view size itself to its content.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // The screen size in pixels bounds the measure pass; layout takes the measured size.
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        view.measure(width, height);
        // Lays the view out from the origin at its measured size, so drawing covers exactly the
        // bitmap.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();

        // ARGB_8888 uses four bytes per pixel, so a 1080 by 1500 card needs about 6.5 MB. A
        // measured width or height of zero makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draw the view on the canvas
        view.draw(canvas);

        return bitmap;
    }


}
