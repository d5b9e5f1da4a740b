/*
 * Shows the posts for one calendar day, fetched from the server, and lets the user act on each
 * post. onCreate sets up the views and limits the calendar to a range starting now. It then loads
 * a day at once when a "date" extra is passed, or waits for the user to pick one. Each pick calls
 * loadData, which turns the day into a start-to-next-start range and enqueues a Retrofit request.
 * Each response replaces postResponses and the adapter. The item listeners, the share path and
 * onContextItemSelected all index into that shared list, and viewer_id goes with every request.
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
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveno.eventlover.Connection;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.adapters.AdapterGetPost;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.DefaultResponse;
import com.lanveno.eventlover.models.GetPostResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowPostByDateActivity extends AppCompatActivity {
    /**
     * Latest list returned by getPostByDate; adapter positions, listener callbacks and
     * context-menu group ids all index into it, so it must stay the same list the current adapter
     * was built from.
     */
    private List<GetPostResponse> postResponses;
    private Api apiInterface;
    /**
     * Service used only by addFavourite and removeFavourite; each of those calls overwrites it
     * with a fresh instance.
     */
    private Api apiInterface2;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    ProgressBar progressBar;
    TextView tvMessage;
    RelativeLayout noData;
    RelativeLayout contentLayout;
    /**
     * Raw "date" extra, set only when the activity was started with extras; later calendar picks
     * do not update it.
     */
    String date;
    CalendarView calendarView;
    AdapterGetPost adapterPost;
    /**
     * Id of the stored user, read once in onCreate and sent with the date query and with every
     * favourite add or remove.
     */
    int viewer_id;
    Toolbar toolbar;
    TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_post_by_date);

        toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        noData = findViewById(R.id.noData);
        calendarView = findViewById(R.id.calendarView);
        contentLayout = findViewById(R.id.contentLayout);
        progressBar = findViewById(R.id.progressBar);
        tvMessage = findViewById(R.id.tvMessage);

        text = findViewById(R.id.text);

        recyclerView = findViewById(R.id.recyclerView);

        // Start in the loading state: posts hidden, noData panel shown with the progress bar and
        // without a message; every later outcome flips these four views together.
        contentLayout.setVisibility(View.INVISIBLE);
        noData.setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);


        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Expects a user already saved in shared preferences; the id is cached here rather than
        // re-read per request.
        viewer_id = SharedPrefManaager.getmInstance(this).getUser().getUser_id();

        // Final because the date-change listener below captures it; also parses the extra, which
        // must therefore be in "yyyy-MM-dd HH:mm" form.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Calendar calendar = Calendar.getInstance();
        long currentDay = calendar.getTimeInMillis();
        // Setting the calendar's own year, month and day leaves the time of day untouched, so
        // after adding 365 days maxday is exactly one year of days after the current moment.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        calendar.add(Calendar.DATE, 365);
        long maxday = calendar.getTimeInMillis();

        calendarView.setMaxDate(maxday);
        // The minimum is the current instant, so days before today cannot be selected.
        calendarView.setMinDate(currentDay);

        Bundle extras = getIntent().getExtras();

        // With extras the title shows the day as "dd MMM yyyy", the calendar jumps to it and posts
        // load immediately; loadData reparses the full string, so its hour and minute are dropped
        // there.
        if(extras!=null){
            date = extras.getString("date");
            Date data = null;
            try {
                data = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat d = new SimpleDateFormat("dd MMM yyyy");
            String d1 = d.format(data);
            getSupportActionBar().setTitle(d1);

            calendarView.setDate(data.getTime());
            loadData(date);

        }
        else{
            getSupportActionBar().setTitle(getResources().getString(R.string.SelectDate));
            contentLayout.setVisibility(View.INVISIBLE);
            noData.setVisibility(View.VISIBLE);
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(getResources().getString(R.string.PleaseSelectDateFromCalendar));
            progressBar.setVisibility(View.GONE);
            // Moves the calendar to now without animation and centres it (the second and third
            // arguments).
            calendarView.setDate(Calendar.getInstance().getTimeInMillis() , false , true);
        }

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {

                // CalendarView months are zero-based, hence the +1; no zero-padding is added, e.g.
                // month 2 day 5 gives "...-3-5 00:00", which SimpleDateFormat still parses because
                // numeric fields accept fewer digits than the pattern shows.
                String TempDate = year + "-" + (month+1) + "-" + dayOfMonth +" 00:00";
                Date data = null;
                try {
                    data = sdf.parse(TempDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat d = new SimpleDateFormat("dd MMM yyyy");
                String d1 = d.format(data);
                getSupportActionBar().setTitle(d1);
                // The extra ":00" seconds are harmless: DateFormat.parse(String) stops after the
                // minutes in loadData's pattern and ignores the trailing text.
                loadData(year + "-" + (month+1) + "-" + dayOfMonth +" 00:00:00");

            }
        });


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    /**
     * Shows the loading state, derives the day's range, then either reports no connection or
     * queries the server; called from onCreate and from every calendar pick.
     */
    public void loadData(String date){
        contentLayout.setVisibility(View.INVISIBLE);
        noData.setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // The query range is from the picked day's midnight to the next day's midnight;
        // Calendar.add rolls month and year, so the last day of a month yields the first of the
        // next month as the upper bound.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date data = null;
        try {
            data = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        // Only the date part is kept and a fixed " 00:00:00.000" is appended, so any hour in the
        // input is discarded.
        String pickedDate = sdf2.format(data)+" 00:00:00.000";
        calendar.setTime(data);
        calendar.add(Calendar.DATE, 1);
        String pickedDate2 = sdf2.format(calendar.getTime())+" 00:00:00.000";

        Connection connection = new Connection(this);

        // When offline no request is sent and the noData panel shows the no-internet text instead
        // of the spinner.
        if (!connection.isConnected()) {

            contentLayout.setVisibility(View.INVISIBLE);
            noData.setVisibility(View.VISIBLE);
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(getResources().getString(R.string.NoInternet));
            progressBar.setVisibility(View.GONE);

        } else {
            Log.e("quary",pickedDate + " , " + pickedDate2);
            apiInterface = RetrofitClient.getApiClient().create(Api.class);
            // Asynchronous; Retrofit on Android delivers these callbacks on the main thread, so
            // the views can be changed directly inside them.
            apiInterface.getPostByDate(pickedDate, pickedDate2, viewer_id).enqueue(new Callback<List<GetPostResponse>>() {
                @Override
                public void onResponse(Call<List<GetPostResponse>> call, Response<List<GetPostResponse>> response) {
                    // A null body, which Retrofit gives for unsuccessful HTTP codes, is routed
                    // through onFailure so it ends in the same error panel as a network failure.
                    if (response.body() == null) {
                        onFailure(call, new Throwable(response.message()));
                        return;
                    }
                    postResponses = response.body();
                    Log.e("response",response.body().toString());
                    // An empty list is a normal result and gets the no-events message, not the
                    // error text.
                    if (postResponses.isEmpty()) {

                        contentLayout.setVisibility(View.INVISIBLE);
                        noData.setVisibility(View.VISIBLE);
                        tvMessage.setVisibility(View.VISIBLE);
                        tvMessage.setText(getResources().getString(R.string.NoEventsAvailable));
                        progressBar.setVisibility(View.GONE);

                    }

                    else {

                        // A new adapter is built for each response, so listeners must be attached
                        // again below every time.
                        adapterPost = new AdapterGetPost(postResponses, ShowPostByDateActivity.this);
                        recyclerView.setAdapter(adapterPost);

                        adapterPost.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.INVISIBLE);
                        tvMessage.setVisibility(View.INVISIBLE);

                        // All callback positions are indexes into postResponses, which this
                        // response has just replaced.
                        adapterPost.setOnPostClickListener(new AdapterGetPost.OnPostClickListener() {
                            @Override
                            public void onIteamClick(int position) {
                                Intent intent = new Intent(ShowPostByDateActivity.this,ShowPostActivity.class);
                                intent.putExtra("post_id",postResponses.get(position).getPost().getPost_id());
                                startActivity(intent);
                            }

                            @Override
                            public void onProfilePicClick(int position) {

                                Intent intent = new Intent(ShowPostByDateActivity.this,ShowProfileActivity.class);
                                intent.putExtra("user_id",postResponses.get(position).getPost().getUser_id());
                                startActivity(intent);

                            }

                            @Override
                            public void onNameClick(int position) {

                                Intent intent = new Intent(ShowPostByDateActivity.this,ShowProfileActivity.class);
                                intent.putExtra("user_id",postResponses.get(position).getPost().getUser_id());
                                startActivity(intent);

                            }

                            @Override
                            public void onFavouriteClick(int position) {
                                // Optimistic update: the count shown is changed locally before the
                                // server call, with flag 0 here and 1 in onNotFavouriteClick; if
                                // the server call fails, only a toast is shown and the local count
                                // stays as set.
                                int totalFavourite = postResponses.get(position).getTotal_favourite() - 1;
                                adapterPost.changeTotalFavourite(position,totalFavourite,0);
                                removeFavourite(postResponses.get(position).getPost().getPost_id());
                            }

                            @Override
                            public void onNotFavouriteClick(int position) {
                                int totalFavourite = postResponses.get(position).getTotal_favourite() + 1;
                                adapterPost.changeTotalFavourite(position,totalFavourite,1);
                                addFavourite(postResponses.get(position).getPost().getPost_id());
                            }

                            @Override
                            public void onDateClick(int position) {

                            }


                            @Override
                            public void onNavigationClick(int position) {

                                // Builds a google.navigation URI with the post's map value as the
                                // query and restricts the intent to the Google Maps package.
                                Uri gmmIntentUri = Uri.parse("google.navigation:q="+postResponses.get(position).getPost().getMap());
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                startActivity(mapIntent);
                            }

                            @Override
                            public void onShareClick(int position) {
                                // Inflates a share card with no parent so it is never shown on
                                // screen; it is filled from the tapped post, rendered to a bitmap
                                // and handed to shareBitmap.
                                View view2 = LayoutInflater.from(ShowPostByDateActivity.this)
                                        .inflate(R.layout.share_post_view, null);

                                RelativeLayout relativeLayout = view2.findViewById(R.id.relativeLayout);
                                TextView profileName = view2.findViewById(R.id.tvProfileName);
                                TextView postTitle = view2.findViewById(R.id.tvPostTitle);
                                TextView postDetails = view2.findViewById(R.id.tvPostDetails);
                                TextView tvday = view2.findViewById(R.id.tvDay);
                                TextView tvTime = view2.findViewById(R.id.tvTime);
                                TextView tvLocation = view2.findViewById(R.id.tvPostLocation);
                                TextView postCategory = view2.findViewById(R.id.tvPostCategory);
                                profileName.setText(postResponses.get(position).getPost().getUser_name());

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date data = null;
                                try {
                                    data = sdf.parse(postResponses.get(position).getPost().getPublish_date_time());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                postTitle.setText(postResponses.get(position).getPost().getName());
                                postDetails.setText(postResponses.get(position).getPost().getDetails());
                                tvLocation.setText(postResponses.get(position).getPost().getLocation_name());
                                postCategory.setText(postResponses.get(position).getPost().getCategory());
                                // Sets only a left icon on each of these two labels; the zeros
                                // mean no top, right or bottom drawable.
                                tvLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_white, 0, 0, 0);
                                postCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spa_black_24dp, 0, 0, 0);
                                TextView appNme = view2.findViewById(R.id.appName);
                                // The event's own date_time, not its publish time, drives the day
                                // label ("dd MMM") and the 12-hour time label ("hh:mm a").
                                Date date2 = null;
                                try {
                                    date2 = sdf.parse(postResponses.get(position).getPost().getDate_time());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                SimpleDateFormat df2 = new SimpleDateFormat("dd MMM");
                                tvday.setText(df2.format(date2));

                                SimpleDateFormat dft = new SimpleDateFormat("hh:mm a");
                                tvTime.setText(dft.format(date2));
                                Bitmap bitmap = setViewToBitmapImage(view2, ShowPostByDateActivity.this);

                                shareBitmap(bitmap, ShowPostByDateActivity.this);

                            }
                        });
                    }

                }

                @Override
                public void onFailure(Call<List<GetPostResponse>> call, Throwable t) {
                    contentLayout.setVisibility(View.INVISIBLE);
                    noData.setVisibility(View.VISIBLE);
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(getResources().getString(R.string.SomethingWrong));
                    progressBar.setVisibility(View.GONE);
                    Log.e("onFailure",t.toString());
                }
            });
        }
    }

    /**
     * Renders a view that was never attached to a window into a bitmap, so it must be measured and
     * laid out by hand first; the context must be an Activity because of the cast used to reach
     * the window manager.
     */
    public static Bitmap setViewToBitmapImage(View view, Context context) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The raw pixel counts have zero mode bits, so they act as UNSPECIFIED MeasureSpecs and
        // the view measures to its content size, not to the screen size.
        view.measure(displaymetrics.widthPixels, displaymetrics.heightPixels);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The bitmap matches the measured size exactly, and drawing onto its canvas produces the
        // image independent of the screen.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
    /**
     * Writes the bitmap as a PNG and opens a share chooser for it; each call overwrites the single
     * cache file, so only the latest image is kept.
     */
    public void shareBitmap(Bitmap bitmap, Context context) {
        try {
            File file = new File(context.getCacheDir(), "images");
            // The result is not checked; an existing directory is fine, and if creation fails the
            // stream constructor below throws into the catch block.
            file.mkdir();
            FileOutputStream outputStream = new FileOutputStream(file + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            File imagePath = new File(context.getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");

            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared in the manifest whose paths cover the cache "images" folder, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext().getPackageName() + ".provider",
                    newFile);

            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Grants the receiving app temporary read access to the content URI, without which
                // it cannot open the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.SharePostExtraValue));

                context.startActivity(Intent.createChooser(intent, "Share with"));
            }
        } catch (Exception e) {
            Log.e("Error", e + " ");
            Toast.makeText(context, "Error Loading", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tells the server the viewer favourited the post; a status of 0 is treated as success and
     * left silent, while any other status, a null body or a network failure shows a long error
     * toast.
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
                DefaultResponse responsedata = response.body();
                Log.e("FavouriteResponse", responsedata.getMessage());
                if (responsedata.getStatus() == 0) {

                } else {

                    Toast.makeText(ShowPostByDateActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Toast.makeText(ShowPostByDateActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.e("onFailure", t.toString());
            }
        });
    }

    /**
     * Same flow as addFavourite against the remove endpoint, but its error toasts are short.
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
                DefaultResponse responsedata = response.body();
                Log.e("FavouriteResponse", responsedata.getMessage());

                if (responsedata.getStatus() == 0) {

                } else {

                    Toast.makeText(ShowPostByDateActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Toast.makeText(ShowPostByDateActivity.this, getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                Log.e("onFailure", t.toString());
            }
        });


    }
    /**
     * Menu item 121 copies the post's name and details, separated by a newline, to the clipboard;
     * the item's group id is used as the index into postResponses.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (item.getItemId() == 121) {

            ClipboardManager clipboard = (ClipboardManager) ShowPostByDateActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", postResponses.get(item.getGroupId()).getPost().getName()+"\n"+postResponses.get(item.getGroupId()).getPost().getDetails());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(this, "Copied successfully.", Toast.LENGTH_SHORT).show();

        } else {
            // Any other item falls through to the default handling and its result.
            return super.onContextItemSelected(item);
        }

        // Returning true marks the copy item as consumed.
        return true;

    }


}
