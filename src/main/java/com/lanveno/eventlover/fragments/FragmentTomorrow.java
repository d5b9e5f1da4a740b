/*
 * Shows the events for the next calendar day, filtered by the user's saved locations and by a
 * category tab. onCreateView builds one tab per category, with the first tab labelled All, and
 * calls loadPostData; tab changes and swipe refreshes call it again. loadPostData reads the saved
 * location ids, builds a one-day date window and queries the server. Its callback either fills the
 * RecyclerView or shows an empty message, and wires item clicks to profile and post screens,
 * favourite toggling, map navigation and image sharing. The fields selectedCategory and
 * postResponses are shared between the listeners and the asynchronous callbacks.
 */
package com.lanveno.eventlover.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.activities.MainActivity;
import com.lanveno.eventlover.activities.ShowPostActivity;
import com.lanveno.eventlover.activities.ShowPostByDateActivity;
import com.lanveno.eventlover.activities.ShowProfileActivity;
import com.lanveno.eventlover.adapters.AdapterGetPost;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.DefaultResponse;
import com.lanveno.eventlover.models.GetPostResponse;
import com.lanveno.eventlover.models.LocationSelection;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for the next day's events. Its views are only bound in onCreateView, so loadPostData
 * and the lifecycle methods depend on that having run first.
 */
public class FragmentTomorrow extends Fragment {

    AdapterGetPost adapterPost;
    RecyclerView recyclerView;

    TabLayout tabLayout;
    RelativeLayout progressLayout, noData;
    RelativeLayout contentLayout;
    ProgressBar progressBar;
    TextView textNoData;
    ShimmerFrameLayout shimmerFrameLayout;
    SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * The list from the latest accepted response; the click handlers index into it by adapter
     * position, so it must be the same list the adapter was built from.
     */
    private List<GetPostResponse> postResponses;
    String[] categorys;
    String[] category_values;
    /**
     * Category value sent to the server; the empty string stands for the All tab, meaning no
     * category filter.
     */
    String selectedCategory="";
    int tabSize;
    private Api apiInterface;
    private Api apiInterface2;
    /**
     * The logged-in user's id, set in onCreateView and sent with the add and remove favourite
     * calls.
     */
    int viewer_id;


    /**
     * Locations last read from the "lacationList" preference; replaced on each loadPostData call
     * that finds a saved list.
     */
    private List<LocationSelection> selected = new ArrayList<>();


    public FragmentTomorrow() {
        // Required empty public constructor


    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds every view before any data is loaded, because loadPostData and its callbacks use
        // these fields directly.
        View view = inflater.inflate(R.layout.fragment_tomorrow, container, false);
        tabLayout = view.findViewById(R.id.categoryTab);
        progressLayout = view.findViewById(R.id.progressLayout);
        contentLayout = view.findViewById(R.id.contentLayout);
        progressBar = view.findViewById(R.id.progressBar);
        shimmerFrameLayout = view.findViewById(R.id.shimmerViewContainer);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        recyclerView = view.findViewById(R.id.recyclerPost);
        noData = view.findViewById(R.id.noData);
        textNoData = view.findViewById(R.id.textNoData);
        // The empty-state panel starts hidden and is shown only when a response comes back with an
        // empty list.
        noData.setVisibility(View.INVISIBLE);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Assumes a user is stored in SharedPrefManaager; getUser() is dereferenced with no null
        // check.
        viewer_id = SharedPrefManaager.getmInstance(this.getContext()).getUser().getUser_id();
        // The two arrays are read as parallel: the label at index i on a tab matches the server
        // value at index i in category_values.
        categorys = getActivity().getResources().getStringArray(R.array.event_category);
        category_values = getActivity().getResources().getStringArray(R.array.event_category_values);
        int TabSize = categorys.length;

        // Index 0 of the category arrays is not used for a label; the first tab always shows the
        // All string, and the loop below starts at 1. With four array entries this gives the tabs
        // All, categorys[1], categorys[2] and categorys[3].
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.All)));

        for (int i = 1; i < TabSize; i++) {

            tabLayout.addTab(tabLayout.newTab().setText(categorys[i]));
        }

        // Kept in a field so the tab count is available outside this method.
        tabSize = TabSize;


        // First load shows the progress layout and hides the content until the response arrives.
        progressLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);

        loadPostData();

        // Each newly selected tab shows the shimmer placeholder and reloads from the server;
        // reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {


                progressLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.INVISIBLE);
                shimmerFrameLayout.startShimmer();
                // Any swipe refresh spinner is cleared so only one loading indicator is shown
                // during a tab switch.
                swipeRefreshLayout.setRefreshing(false);

                // Tab 0 clears the filter; any other tab sends category_values at the same index,
                // so tab 2 sends category_values[2].
                if (tab.getPosition()==0){
                    selectedCategory="";
                    loadPostData();

                }else {
                    int position = tab.getPosition();

                    String category =category_values[position];
                    selectedCategory = category;
                    loadPostData();

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.lightOrange, R.color.deepGreen, R.color.lightPink);
        // A pull-to-refresh keeps the current list visible and shows the swipe spinner instead of
        // the shimmer placeholder.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                progressLayout.setVisibility(View.INVISIBLE);
                contentLayout.setVisibility(View.VISIBLE);

                swipeRefreshLayout.setRefreshing(true);
                shimmerFrameLayout.stopShimmer();

                loadPostData();


            }
        });


        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The shimmer is started and stopped with the fragment's visibility so the animation does
        // not run while paused.
        shimmerFrameLayout.startShimmer();
    }

    @Override
    public void onPause() {
        super.onPause();
        shimmerFrameLayout.stopShimmer();
    }

    /**
     * Requests tomorrow's posts for the saved locations and the current category, then updates the
     * views in the callback. It can be called while an earlier request is still running; the
     * response check against selectedCategory discards answers for a category that is no longer
     * chosen.
     */
    public void loadPostData() {


        // Stays empty when no location list has been saved, so the request then carries an empty
        // locations string.
        String locations = "";
        SharedPreferences sharedPreferences2 = getActivity().getSharedPreferences("selectedLocations", Context.MODE_PRIVATE);
        Gson gson2 = new Gson();
        String json2 = sharedPreferences2.getString("lacationList", null);

        // Joins the saved location ids with commas: ids 3 and 7 build "3,7," and the trailing
        // comma is then removed to give "3,7". A saved empty list leaves the string empty.
        if (sharedPreferences2.getString("lacationList", null) != null) {
            Type type1 = new TypeToken<ArrayList<LocationSelection>>() {
            }.getType();
            selected = gson2.fromJson(json2, type1);

            for (int i = 0; i < selected.size(); i++) {

                locations = locations + String.valueOf(selected.get(i).getId()) + "," ;
            }
            locations= locations.replaceAll(",$", "");

        }

        // A local copy of the user id; the click handlers below compare against it to decide
        // whether a post belongs to the viewer.
        int viewer_id = SharedPrefManaager.getmInstance(getContext()).getUser().getUser_id();


        // The window runs from midnight tomorrow to midnight the day after: run on day D, the
        // first add gives D+1 for startDate and the second gives D+2 for endDate, both suffixed
        // with " 00:00:00.000". Calendar.add rolls over month and year ends.
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String result = dateFormat.format(calendar.getTime());
        String startDate = result+" 00:00:00.000";
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String result2 = dateFormat.format(calendar.getTime());
        String endDate = result2+" 00:00:00.000";

        Log.e("query:",locations+ selectedCategory + startDate + endDate + String.valueOf(viewer_id));

        // A new Api instance is created for every load.
        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        Call<List<GetPostResponse>> call = apiInterface.getPost(locations, selectedCategory, startDate, endDate, viewer_id);
        // Captures the category this request was made for, so the callback can compare it with the
        // category selected when the answer arrives.
        final String category = selectedCategory;
        call.enqueue(new Callback<List<GetPostResponse>>() {
            @Override
            public void onResponse(Call<List<GetPostResponse>> call, final Response<List<GetPostResponse>> response) {
                // The fragment may be detached by the time the answer comes back; with no activity
                // the views and resources are not touched.
                if (getActivity() == null) {
                    return;
                }
                // A response with no body, such as an HTTP error, is handled as a failure so the
                // loading indicators are still cleared and the error toast is shown.
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                // The answer for a tab that is no longer selected is dropped.
                if (!category.equals(selectedCategory)) {
                    return;
                }

                Log.e("Response:", response.body().toString());
                postResponses = response.body();


                // An empty list shows the no-data message and hides the RecyclerView, while
                // clearing every loading indicator just as a filled list does.
                if (postResponses.isEmpty()) {

                    textNoData.setText(getActivity().getResources().getString(R.string.NoEentsAvailableAddEvents));
                    noData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);


                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    shimmerFrameLayout.stopShimmer();


                } else {

                    // A fresh adapter is built for each response rather than updating the old one,
                    // and the click listener is attached to that new adapter.
                    adapterPost = new AdapterGetPost(postResponses, getContext());
                    recyclerView.setAdapter(adapterPost);
                    adapterPost.notifyDataSetChanged();


                    progressLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    shimmerFrameLayout.stopShimmer();
                    noData.setVisibility(View.INVISIBLE);


                    // Every handler below reads postResponses by the adapter position, which
                    // matches because the adapter was built from this same list.
                    adapterPost.setOnPostClickListener(new AdapterGetPost.OnPostClickListener() {
                        @Override
                        public void onIteamClick(int position) {
                            Intent intent = new Intent(getContext(), ShowPostActivity.class);
                            intent.putExtra("post_id", postResponses.get(position).getPost().getPost_id());
                            startActivity(intent);
                        }

                        @Override
                        public void onProfilePicClick(int position) {
                            // Opening one's own profile switches MainActivity to its profile
                            // fragment; another user's profile opens ShowProfileActivity with that
                            // user_id. This cast requires the host activity to be MainActivity.
                            int getUser_id = postResponses.get(position).getPost().getUser_id();

                            if (viewer_id == getUser_id) {

                                ((MainActivity) getActivity()).GotoProfileFragment();
                            } else {

                                Intent intent = new Intent(getContext(), ShowProfileActivity.class);
                                intent.putExtra("user_id", postResponses.get(position).getPost().getUser_id());
                                startActivity(intent);
                            }

                        }

                        @Override
                        public void onNameClick(int position) {

                            // Same rule as the profile picture: the viewer's own name goes to the
                            // profile fragment, anyone else's opens ShowProfileActivity.
                            int getUser_id = postResponses.get(position).getPost().getUser_id();

                            if (viewer_id == getUser_id) {

                                ((MainActivity) getActivity()).GotoProfileFragment();
                            } else {

                                Intent intent = new Intent(getContext(), ShowProfileActivity.class);
                                intent.putExtra("user_id", postResponses.get(position).getPost().getUser_id());
                                startActivity(intent);
                            }

                        }

                        @Override
                        public void onFavouriteClick(int position) {
                            // The count is changed in the adapter at once, before the server
                            // answers: a post with 5 favourites shows 4 and the third argument is
                            // 0; the server call follows.
                            int fav = postResponses.get(position).getTotal_favourite() - 1;
                            adapterPost.changeTotalFavourite(position, fav, 0);

                            removeFavourite(postResponses.get(position).getPost().getPost_id());
                        }

                        @Override
                        public void onNotFavouriteClick(int position) {

                            // The mirror of removal: 5 favourites becomes 6 with flag 1, then
                            // addFavourite is sent to the server.
                            int fav = postResponses.get(position).getTotal_favourite() + 1;
                            adapterPost.changeTotalFavourite(position, fav, 1);

                            addFavourite(postResponses.get(position).getPost().getPost_id());
                        }

                        @Override
                        public void onNavigationClick(int position) {

                            // Hands the post's map value to the Google Maps navigation scheme and
                            // limits the intent to the Maps package.
                            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + postResponses.get(position).getPost().getMap());
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);

                        }

                        @Override
                        public void onShareClick(int position) {

                            // Builds a share card off screen from share_post_view, fills it with
                            // the post's fields, renders it to a bitmap and sends it through the
                            // share sheet.
                            LayoutInflater inflater = LayoutInflater.from(getContext());
                            @SuppressLint("InflateParams") View viewShare = inflater.inflate(R.layout.share_post_view, null);

                            RelativeLayout relativeLayout = viewShare.findViewById(R.id.relativeLayout);
                            TextView tvProfileName = viewShare.findViewById(R.id.tvProfileName);
                            TextView tvPostTitle = viewShare.findViewById(R.id.tvPostTitle);
                            TextView tvPostDetails = viewShare.findViewById(R.id.tvPostDetails);
                            TextView tvDay = viewShare.findViewById(R.id.tvDay);
                            TextView tvTime = viewShare.findViewById(R.id.tvTime);
                            TextView tvLocation = viewShare.findViewById(R.id.tvPostLocation);
                            TextView tvCategory = viewShare.findViewById(R.id.tvPostCategory);


                            tvProfileName.setText(postResponses.get(position).getPost().getUser_name());
                            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                            try {
                                spf.parse(postResponses.get(position).getPost().getPublish_date_time());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            tvPostTitle.setText(postResponses.get(position).getPost().getName());
                            tvPostDetails.setText(postResponses.get(position).getPost().getDetails());
                            tvLocation.setText(postResponses.get(position).getPost().getLocation_name());
                            tvCategory.setText(postResponses.get(position).getPost().getCategory());

                            tvLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_white, 0, 0, 0);
                            tvCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spa_black_24dp, 0, 0, 0);


                            // The event time is parsed as "yyyy-MM-dd HH:mm"; if parsing fails,
                            // date stays null and the day and time fields are set to empty
                            // strings.
                            Date date = null;
                            try {
                                date = spf.parse(postResponses.get(position).getPost().getDate_time());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // An event at 14:30 on the fifth of a month is shown as "05" followed
                            // by the short month name, and the time as "02:30 PM"; both use the
                            // default locale.
                            String dayOfMonth_str = date == null ? "" : new SimpleDateFormat("dd MMM").format(date);
                            tvDay.setText(dayOfMonth_str);

                            String time_str = date == null ? "" : new SimpleDateFormat("hh:mm a").format(date);
                            tvTime.setText(time_str);


                            // getContext() is passed on to setViewToBitmapImage, which casts it to
                            // Activity for the display size.
                            Bitmap bitmapShare = setViewToBitmapImage(viewShare, getContext());
                            shareBitmap(bitmapShare, getContext());
                        }

                        @Override
                        public void onDateClick(int position) {

                            // Passes the post's raw date_time string unchanged to
                            // ShowPostByDateActivity.
                            Intent intent = new Intent(getContext(),ShowPostByDateActivity.class);
                            intent.putExtra("date",postResponses.get(position).getPost().getDate_time());
                            startActivity(intent);


                        }
                    });


                }

            }

            @Override
            public void onFailure(Call<List<GetPostResponse>> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                shimmerFrameLayout.stopShimmer();

                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();

                Log.d("onFailure", t.toString());


            }
        });
    }

    /**
     * Sends the add request for the logged-in user; the adapter count has already been changed by
     * the caller.
     */
    private void addFavourite(int post_id) {

        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call1 = apiInterface2.addFavourite(viewer_id, post_id);
        call1.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse findResponse = response.body();

                Log.e("FavouriteResponse", findResponse.getMessage());

                // A status of 0 counts as success; any other status shows the error toast.
                if (!(findResponse.getStatus()==0)) {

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
     * The remove counterpart of addFavourite with the same status rule, but its toasts are short
     * instead of long.
     */
    private void removeFavourite(int post_id) {

        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);
        Call<DefaultResponse> call1 = apiInterface2.removeFavourite(viewer_id, post_id);
        call1.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse findResponse = response.body();

                Log.e("FavouriteResponse", findResponse.getMessage());

                if (!(findResponse.getStatus()==0)) {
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
        // Context menu selections are delivered to each fragment in turn until one returns true,
        // so a fragment that is not visible to the user passes the item on.
        if (!getUserVisibleHint()) return false;

        switch (item.getItemId()) {
            // The item's group id is used as the index into postResponses, and the post's name and
            // details are copied to the clipboard separated by a newline.
            case 121:

                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", postResponses.get(item.getGroupId()).getPost().getName() + "\n" + postResponses.get(item.getGroupId()).getPost().getDetails());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.Copiedsuccessfully), Toast.LENGTH_SHORT).show();
                return true;


            default:
                return super.onContextItemSelected(item);

        }
    }

    /**
     * Saves the bitmap as a PNG under the app cache and shares it through a FileProvider URI with
     * read permission granted to the receiving app. Any exception in writing or sharing is logged
     * and shown as a short toast.
     */
    public void shareBitmap(Bitmap bitmap, Context context) {

        try {
            File file = new File(context.getCacheDir(), "images");  //path = images/image.png
            // Creates the images folder if it is missing; the file name is fixed, so each share
            // overwrites the previous image.
            file.mkdir();
            FileOutputStream fileOutputStream = new FileOutputStream(file + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();

            File directory = new File(context.getCacheDir(), "images");
            File fileImage = new File(directory, "image.png");
            // The authority is the package name plus ".provider", so it must match a FileProvider
            // declared with that authority and a path covering the cache images folder.
            Uri fileURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", fileImage);


            if (fileURI != null) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.setDataAndType(fileURI, "image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.SharePostExtraValue));
                context.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        } catch (Exception e) {
            Log.e("Error", e + " ");
            Toast.makeText(context, getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Renders a view that is not attached to any window into a bitmap, using the display size for
     * measuring and the measured size for layout.
     */
    public static Bitmap setViewToBitmapImage(View v, Context c) {
        // The context must be an Activity, because it is cast to one to read the default display
        // size.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // A detached view has no layout params from a parent, so wrap-content params are set
        // before measuring.
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;


        v.measure(width, height);
        // Lays the view out at its measured size at the origin; that same size is used for the
        // bitmap below, so the card is drawn at its own dimensions and not at the full screen
        // size.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();

        Bitmap returnedBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c1 = new Canvas(returnedBitmap);
        v.draw(c1);
        return returnedBitmap;
    }


}
