/*
 * Shows today's events as a list filtered by category tabs and by the user's saved locations.
 * onCreateView builds one tab per category, with the first one labelled All, shows the loading
 * state and calls loadPostData. Selecting a tab or swiping to refresh calls loadPostData again,
 * after changing selectedCategory or the spinner state. loadPostData asks the API for posts
 * between today's midnight and tomorrow's midnight, then installs a new AdapterGetPost whose click
 * listener opens details or profiles, starts navigation, shares an image or toggles favourites.
 * Favourite toggles change the shown count at once and then call addFavourite or removeFavourite;
 * sharing draws a layout into a bitmap with setViewToBitmapImage and sends it through shareBitmap.
 */
package com.lanveno.eventlover.fragments;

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
 * Holds view references, the category arrays and the list behind the current adapter; nearly all
 * of it is set up in onCreateView before the first load.
 */
public class FragmentToday extends Fragment {

    TabLayout tabLayout;

    /**
     * Set to the number of entries in the category array.
     */
    int tabSize;

    RelativeLayout progressLayout;
    RelativeLayout contentLayout;
    ProgressBar progressBar;
    ShimmerFrameLayout shimmerFrameLayout;
    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    AdapterGetPost adapterPost;
    /**
     * Parallel to category_values: entry i labels tab i for i >= 1, while tab 0 shows the All
     * string instead of categorys[0].
     */
    String[] categorys;
    /**
     * Entry i is the filter sent to the API when tab i is selected; tab 0 sends the empty string
     * instead.
     */
    String[] category_values;
    RelativeLayout noData;
    TextView textNoData;

    /**
     * Replaced by the parsed saved list on each load; if nothing is saved, it keeps whatever list
     * it held before.
     */
    private List<LocationSelection> selected = new ArrayList<>();
    /**
     * The list behind the current adapter; click handlers and the context menu read it by adapter
     * position, so it must be replaced together with the adapter.
     */
    private List<GetPostResponse> postResponses;
    private Api apiInterface;
    private Api apiInterface2;
    /**
     * Empty string means all categories; reply callbacks compare it with the category captured
     * when their request was made.
     */
    String  selectedCategory = "";

    /**
     * Logged-in user's id, read once in onCreateView and sent with favourite add and remove calls.
     */
    int viewer_id;

    public FragmentToday() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_today, container, false);
        tabLayout = rootView.findViewById(R.id.categoryTab);


        //PROGRESS
        progressLayout = rootView.findViewById(R.id.progressLayout);
        // progressLayout (shimmer placeholder) and contentLayout (the list) are toggled against
        // each other to switch between loading and loaded states.
        contentLayout = rootView.findViewById(R.id.contentLayout);
        progressBar = rootView.findViewById(R.id.progressBar);
        shimmerFrameLayout = rootView.findViewById(R.id.shimmerViewContainer);

        swipeRefreshLayout =rootView.findViewById(R.id.swipeRefreshLayout);


        //EVENT
        recyclerView = rootView.findViewById(R.id.recyclerPost);

        // NO DATA
        noData = rootView.findViewById(R.id.noData);
        textNoData = rootView.findViewById(R.id.textNoData);


        // Starts hidden; only an empty reply shows it.
        noData.setVisibility(View.INVISIBLE);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Lets RecyclerView skip re-measuring itself when adapter contents change.
        recyclerView.setHasFixedSize(true);
        // GET USER ID
        viewer_id = SharedPrefManaager.getmInstance(getContext()).getUser().getUser_id();

        categorys = getActivity().getResources().getStringArray(R.array.event_category);
        category_values = getActivity().getResources().getStringArray(R.array.event_category_values);
        int size  = categorys.length;
        // Tab 0 is All; the loop starts at 1 so that tab position i lines up with
        // category_values[i].
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.All)));
        for (int i = 1; i < size; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(categorys[i]));
        }

        tabSize = size;

        // ..SET VISIBILITY OF LAYOUT..
        progressLayout.setVisibility(View.VISIBLE);
        // First load uses the shimmer placeholder instead of the swipe spinner.
        contentLayout.setVisibility(View.INVISIBLE);



        loadPostData();
        // Registered after the first loadPostData call and after the tabs exist, so adding the
        // tabs does not trigger a second load through this listener.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab changes go back to the full shimmer placeholder and cancel any swipe spinner
                // still running.
                progressLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.INVISIBLE);
                shimmerFrameLayout.startShimmer();
                swipeRefreshLayout.setRefreshing(false);

                if (tab.getPosition() == 0)
                {
                    selectedCategory = "";
                    loadPostData();
                }
                else
                {
                    // Example: selecting the third tab gives position 2, so category_values[2]
                    // becomes the filter, while tab 0 clears the filter.
                    int position = tab.getPosition();
                    String cat_value = category_values[position];

                    selectedCategory = cat_value;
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

        // Colours the swipe spinner cycles through while refreshing.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.lightOrange, R.color.deepGreen, R.color.lightPink );

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unlike a tab change, a pull-to-refresh keeps the current list visible and shows
                // only the spinner, stopping the shimmer.
                progressLayout.setVisibility(View.INVISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(true);
                shimmerFrameLayout.stopShimmer();

                loadPostData();

            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shimmer animation runs only while the fragment is resumed, paired with onPause.
        shimmerFrameLayout.startShimmer();
    }

    @Override
    public void onPause() {
        super.onPause();
        shimmerFrameLayout.stopShimmer();
    }




    /**
     * Builds the query from saved locations, selectedCategory, a one-day date window and the
     * viewer id, then fills the list asynchronously; every reply path except the detached and
     * stale ones ends the loading state.
     */
    public void loadPostData()
    {
        String for_location = "";

//      GET LOCATION SELECTION LIST
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("selectedLocations", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("lacationList", null);
        if (sharedPreferences.getString("lacationList", null) != null) {
            Type type = new TypeToken<ArrayList<LocationSelection>>() {
            }.getType();
            selected = gson.fromJson(json, type);


//      CREATE A STRING ID OF LOCATION {1 , 2, 3}
            for (int i =0 ;i < selected.size(); i++)
            {
                // Example: ids 1, 2 and 3 build "1,2,3,", and the regex below strips only the
                // final comma to give "1,2,3"; an empty list leaves "" unchanged.
                for_location = for_location +String.valueOf(selected.get(i).getId())+",";
            }
            for_location = for_location.replaceAll(",$", "");
        }

        // This local copy hides the field of the same name, and the click handlers below capture
        // it.
        int viewer_id = SharedPrefManaager.getmInstance(getContext()).getUser().getUser_id();


        // GET TODAYS DATE
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The window runs from today's midnight to tomorrow's midnight in the device time zone,
        // both as yyyy-MM-dd followed by 00:00:00.000.
        String Tdate = dateFormat.format(calendar.getTime()) + " 00:00:00.000";

        // Adding to DAY_OF_YEAR rolls over into the next month or year when today is the last day
        // of one.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String day = dateFormat.format(calendar.getTime()) + " 00:00:00.000";
        // This joined string is only written to the log below.
        String selection = for_location  +selectedCategory  + Tdate + day+String.valueOf(viewer_id);

        Log.e("query:", selection);


        // CONNECT WITH API
        apiInterface = RetrofitClient.getApiClient().create(Api.class);

        Call<List<GetPostResponse>> call = apiInterface.getPost(for_location, selectedCategory, Tdate, day, viewer_id);
        // Captures the filter used for this request so the reply can be matched against the tab
        // selected when it arrives.
        final String category = selectedCategory;
        call.enqueue(new Callback<List<GetPostResponse>>() {
            @Override
            public void onResponse(Call<List<GetPostResponse>> call, Response<List<GetPostResponse>> response) {
                // Replies can arrive after the fragment is detached; the code below needs the
                // activity for resources and views.
                if (getActivity() == null) {
                    return;
                }
                // A null body, such as from an HTTP error, is handled the same way as a network
                // failure.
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

                // An empty list shows the no-events message in place of the list and ends the
                // loading state just like the non-empty branch.
                if (postResponses.isEmpty())
                {
                    // ..SHOW NO EVENT...
                    textNoData.setText(getActivity().getResources().getString(R.string.NoEentsAvailableAddEvents));
                    noData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);

                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    shimmerFrameLayout.stopShimmer();
                }
                else
                {

                    // A new adapter is built for every reply rather than updating the old one, so
                    // the listener must be attached again each time.
                    adapterPost = new AdapterGetPost(postResponses, getContext());
                    recyclerView.setAdapter(adapterPost);
                    adapterPost.notifyDataSetChanged();

                    progressLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    shimmerFrameLayout.stopShimmer();

                    // ..SET INVISIBLE NO EVENT LAYOUT...
                    noData.setVisibility(View.INVISIBLE);


                    adapterPost.setOnPostClickListener(new AdapterGetPost.OnPostClickListener() {
                        @Override
                        public void onIteamClick(int position) {
                            Intent intent = new Intent(getContext(), ShowPostActivity.class);
                            intent.putExtra("post_id", postResponses.get(position).getPost().getPost_id() );
                            startActivity(intent);
                        }

                        @Override
                        public void onProfilePicClick(int position) {
                            int user_id = postResponses.get(position).getPost().getUser_id();
                            // The author is compared with the viewer: your own posts switch to the
                            // profile tab inside MainActivity, which requires the host activity to
                            // be a MainActivity, while other authors open ShowProfileActivity.
                            if (viewer_id == user_id) { //..GO ME.FRAGMENT.....

                                ((MainActivity)getActivity()).GotoProfileFragment();


                            }
                            else
                            {
                                Intent intent = new Intent(getContext(), ShowProfileActivity.class);

                                intent.putExtra("user_id",postResponses.get(position).getPost().getUser_id());

                                startActivity(intent);
                            }


                        }

                        @Override
                        public void onNameClick(int position) {
                            int user_id = postResponses.get(position).getPost().getUser_id();
                            if (viewer_id == user_id) { //..GO ME.FRAGMENT.....

                                ((MainActivity)getActivity()).GotoProfileFragment();

                            }
                            else
                            {
                                Intent intent = new Intent(getContext(), ShowProfileActivity.class);
                                intent.putExtra("user_id",postResponses.get(position).getPost().getUser_id());

                                startActivity(intent);
                            }

                        }

                        @Override
                        public void onFavouriteClick(int position) {

                            // The count is changed in the adapter before the server replies; the
                            // third argument is 0 here for removal and 1 below for addition, and a
                            // failed server call only shows a toast.
                            int Tf = postResponses.get(position).getTotal_favourite() - 1;
                            adapterPost.changeTotalFavourite(position, Tf, 0);

                            removeFavourite(postResponses.get(position).getPost().getPost_id());

                        }

                        @Override
                        public void onNotFavouriteClick(int position) {

                            int Tf = postResponses.get(position).getTotal_favourite()+ 1;
                            adapterPost.changeTotalFavourite(position, Tf,1);

                            addFavourite(postResponses.get(position).getPost().getPost_id());

                        }

                        @Override
                        public void onNavigationClick(int position) {

                            Uri gmmIntentUri = Uri.parse("google.navigation:q="+postResponses.get(position).getPost().getMap());
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            // Restricting the intent to the Google Maps package means
                            // startActivity throws ActivityNotFoundException if that app is not
                            // installed.
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);

                        }

                        @Override
                        public void onShareClick(int position) {
                            // Inflated with no parent and never attached to the screen; it exists
                            // only to be drawn into the shared bitmap.
                            View bitmapView = LayoutInflater.from(getContext()).inflate(R.layout.share_post_view, null);

                            RelativeLayout relativeLayout = bitmapView.findViewById(R.id.relativeLayout);
                            TextView tvProfileName = bitmapView.findViewById(R.id.tvProfileName);
                            TextView tvPostTitle = bitmapView.findViewById(R.id.tvPostTitle);
                            TextView tvPostDetails = bitmapView.findViewById(R.id.tvPostDetails);
                            TextView tvDay = bitmapView.findViewById(R.id.tvDay);
                            TextView tvTime = bitmapView.findViewById(R.id.tvTime);
                            TextView tvPostLocation = bitmapView.findViewById(R.id.tvPostLocation);
                            TextView tvPostCategory = bitmapView.findViewById(R.id.tvPostCategory);

                            tvProfileName.setText(postResponses.get(position).getPost().getUser_name());

                            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            try {
                                newFormat.parse(postResponses.get(position).getPost().getPublish_date_time());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            tvPostTitle.setText(postResponses.get(position).getPost().getName());
                            tvPostDetails.setText(postResponses.get(position).getPost().getDetails());
                            tvPostLocation.setText(postResponses.get(position).getPost().getLocation_name());
                            tvPostCategory.setText(postResponses.get(position).getPost().getCategory());
                            tvPostLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_white, 0, 0, 0);
                            tvPostCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spa_black_24dp, 0, 0, 0);

                            Date date = null;
                            try {
                                // date_time is expected as yyyy-MM-dd HH:mm; if parsing fails,
                                // date stays null and the day and time labels are left empty.
                                date = newFormat.parse(postResponses.get(position).getPost().getDate_time());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            SimpleDateFormat dayformat = new SimpleDateFormat("dd MMM");
                            String dayAndMonth = date == null ? "" : dayformat.format(date);
                            tvDay.setText(dayAndMonth);

                            // Example: a time part of 14:30 gives 02:30 PM; month names and AM/PM
                            // follow the device locale.
                            SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm a");
                            String time = date == null ? "" : timeformat.format(date);
                            tvTime.setText(time);

                            Bitmap bitmap = setViewToBitmapImage(bitmapView, getContext());
                            shareBitmap(bitmap, getContext());
                        }

                        @Override
                        public void onDateClick(int position) {
                            Intent intent = new Intent(getContext(), ShowPostByDateActivity.class);

                            // Passes the raw date_time string, not the parsed date.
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
                // Ends both the shimmer and swipe loading states so the screen is not left loading
                // after a failure.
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
     * Sends the favourite to the server for the logged-in viewer; the local count was already
     * raised by the caller.
     */
    private void addFavourite(int post_id)
    {
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);

        Call<DefaultResponse> call = apiInterface2.addFavourite(viewer_id, post_id);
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
                DefaultResponse defaultResponse = response.body();

                Log.e("FavouriteResponse",defaultResponse.getMessage());

                // A status other than 0 is treated as a server-side failure.
                if(defaultResponse.getStatus() != 0)
                {

                    Toast.makeText(getContext(),getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getContext(),getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.e("onFailure", t.toString());

            }
        });

    }

    /**
     * Mirror of addFavourite for removal, differing only in the endpoint and in using shorter
     * toasts.
     */
    private void removeFavourite(int post_id)
    {
        apiInterface2 = RetrofitClient.getApiClient().create(Api.class);

        Call<DefaultResponse> call = apiInterface2.removeFavourite(viewer_id, post_id);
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
                DefaultResponse defaultResponse = response.body();

                Log.e("FavouriteResponse",defaultResponse.getMessage());

                if(defaultResponse.getStatus() != 0)
                {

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
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu selections reach every fragment in turn until one returns true; returning
        // false when not visible lets the fragment actually on screen handle the item.
        if (!getUserVisibleHint()) return false;

        // The item's group id is used as the post's position in postResponses, so the menu must be
        // built with that position as its group.
        if (item.getItemId() == 121)
        {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the post's name and details, separated by a newline, as plain text.
            ClipData clip = ClipData.newPlainText("Copied Text", postResponses.get(item.getGroupId()).getPost().getName()+"\n" +
                    postResponses.get(item.getGroupId()).getPost().getDetails());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(getContext(), "Copied successfully.", Toast.LENGTH_SHORT).show();

            return true;
        }
        else
            return super.onContextItemSelected(item);
    }

    /**
     * Draws a view that is not on screen into a new bitmap; context must be an Activity, or the
     * cast throws ClassCastException.
     */
    public static Bitmap setViewToBitmapImage(View view, Context context){
        // Screen size of the hosting activity's display
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Measure the view against the screen size, then lay it out at its measured size
        view.measure(dm.widthPixels, dm.heightPixels);
        // Laying out at the measured size gives the view real bounds, which draw needs to produce
        // anything.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());


        view.buildDrawingCache();
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1500 view needs about 6.5 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG into the app cache and opens a share chooser for it through a
     * FileProvider URI; any failure along the way is logged and shown as a toast.
     */
    public void shareBitmap(Bitmap bitmap, Context context)
    {
        try {
            File file = new File(context.getCacheDir(), "images");

            // The return value is ignored, since mkdir returns false when the directory already
            // exists.
            file.mkdir();


            // Each share overwrites the same cache file, so only the most recent image is kept
            // there.
            FileOutputStream fOut = new FileOutputStream(file + "/image.png");
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            File imagePath = new File(context.getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");

            // The authority must match a FileProvider declared with the package name plus
            // .provider and configured to cover the cache images folder, or getUriForFile throws
            // and the catch below handles it.
            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", newFile);



            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The read grant lets the receiving app open the file behind the content URI
                // without any storage permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                shareIntent.setDataAndType(contentUri, "image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT,getActivity().getResources().getString(R.string.SharePostExtraValue));
                context.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        }
        catch (Exception e)
        {
            Log.e("Error",e+" ");
            // Uses getActivity() rather than the context argument for the string, so it assumes
            // the fragment is still attached.
            Toast.makeText(context, getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
        }
    }
}
