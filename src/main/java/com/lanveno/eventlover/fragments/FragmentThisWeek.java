/*
 * Shows a pull-to-refresh list of posts, split into category tabs, covering today through the end
 * of the current Sunday-to-Saturday week and filtered by the locations saved in shared
 * preferences. onCreateView builds the tabs and listeners, then calls loadPostData, which each tab
 * change and each refresh call again. loadPostData sends the location ids, the category, the date
 * range and the viewer id to the API, then rebuilds the list from the answer. The accepted list is
 * held in postResponses; the item listener, the favourite handlers and the context-menu copy all
 * index into it by position. Sharing draws one post into an offscreen layout, turns that into a
 * bitmap and sends it as a PNG through a FileProvider.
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

public class FragmentThisWeek extends Fragment {

    /**
     * Tab labels read from resources. Tab i shows categorys[i], except tab 0, which shows the All
     * string in place of categorys[0].
     */
    String[] categorys;
    /**
     * API values that run parallel to categorys: tab position i sends category_values[i]. Both
     * resource arrays must keep the same order and length, or a tab sends the wrong value or
     * indexes past the end.
     */
    String[] category_values;
    int tabSize;
    ProgressBar progressBar;
    RelativeLayout progressLayout,contentLayout,noData;
    TabLayout tabLayout;
    /**
     * Category filter used by the next load. The empty string is what the All tab sends and is
     * also the starting value, so the first load covers every category.
     */
    String selectedCategory="";
    /**
     * Set once in onCreateView. addFavourite and removeFavourite read this field; loadPostData
     * reads its own local copy.
     */
    int viewer_id;
    TextView textNoData;
    /**
     * List from the latest accepted load. The adapter listeners and the context menu use adapter
     * positions as indexes into it, so it has to match the adapter on screen.
     */
    private List<GetPostResponse> postResponses;
    /**
     * apiInterface serves post loads and apiInterface2 serves favourite calls; each is rebuilt
     * from RetrofitClient on every call.
     */
    private Api apiInterface,apiInterface2;
    SwipeRefreshLayout swipeRefreshLayout;
    ShimmerFrameLayout shimmerFrameLayout;
    RecyclerView recyclerView;
    AdapterGetPost adapterPost;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Locations decoded from preferences in loadPostData. The list is replaced only when the
     * preference key exists.
     */
    private List<LocationSelection> selected = new ArrayList<>();

    public FragmentThisWeek() {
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
        View view=inflater.inflate(R.layout.fragment_this_week, container, false);
        tabLayout=view.findViewById(R.id.categoryTab);
        progressLayout=view.findViewById(R.id.progressLayout);
        contentLayout=view.findViewById(R.id.contentLayout);
        progressBar=view.findViewById(R.id.progressBar);
        shimmerFrameLayout=view.findViewById(R.id.shimmerViewContainer);
        swipeRefreshLayout=view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerPost);
        noData=view.findViewById(R.id.noData);
        textNoData=view.findViewById(R.id.textNoData);
        // The no-data panel starts hidden and is shown only when a load returns an empty list.
        noData.setVisibility(View.INVISIBLE);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The RecyclerView's own size doesn't depend on the adapter's contents, so a new list
        // doesn't force a relayout of the view.
        recyclerView.setHasFixedSize(true);

        // Reads the logged-in user from SharedPrefManaager. The chain assumes a saved user and
        // fails with a NullPointerException if getUser returns null.
        viewer_id= SharedPrefManaager.getmInstance(getContext()).getUser().getUser_id();
        categorys=getActivity().getResources().getStringArray(R.array.event_category);
        category_values=getActivity().getResources().getStringArray(R.array.event_category_values);
        int size = categorys.length;
        // Tab 0 is always All. The loop starts at 1 so categorys[0] never becomes a label, which
        // keeps each tab position equal to its index in category_values.
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.All)));
        for(int i = 1;i<size;i++){
            tabLayout.addTab(tabLayout.newTab().setText(categorys[i]));
        }
        tabSize = size;

        // The first load shows the progress layout, which holds the shimmer, and hides the content
        // until the callback swaps them.
        progressLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        loadPostData();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Changing tab takes the full-loading path: shimmer on, list hidden. The swipe
                // spinner is turned off so the two loading indicators don't show together.
                progressLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.INVISIBLE);
                shimmerFrameLayout.startShimmer();
                swipeRefreshLayout.setRefreshing(false);
                if (tab.getPosition() == 0){
                    selectedCategory = "";
                    loadPostData();
                }
                else {
                    int current_position = tab.getPosition();
                    // The position indexes straight into category_values. For example, tab 2 sends
                    // category_values[2], while tab 0 never reaches this branch and sends "".
                    String item_valume = category_values[current_position];
                    selectedCategory = item_valume;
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
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.lightOrange,R.color.deepGreen,R.color.lightPink);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh keeps the current list visible and uses the swipe spinner as its
                // only indicator, so the shimmer is stopped and its layout hidden.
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
        // The shimmer animates only while the fragment is resumed. onPause stops it, and a load in
        // flight restarts nothing on its own.
        shimmerFrameLayout.startShimmer();
    }
    @Override
    public void onPause() {
        super.onPause();
        shimmerFrameLayout.stopShimmer();
    }
    /**
     * Builds the query from preferences and the calendar, then sends it asynchronously. The
     * callback shows the answer, or the no-data panel, or a failure toast, and finally clears
     * every loading indicator.
     */
    public void loadPostData(){

        //get current location from shared preference
        String current_location ="";
        // Locations are stored as a Gson JSON list of LocationSelection under "lacationList" in
        // the "selectedLocations" file. If the key is absent, current_location stays "" and
        // selected keeps its previous contents.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("selectedLocations",Context.MODE_PRIVATE);
        Gson gson =new Gson();
        String json =sharedPreferences.getString("lacationList",null);
        if (sharedPreferences.getString("lacationList",null)!= null) {
            Type type = new TypeToken<ArrayList<LocationSelection>>(){}.getType();
            selected = gson.fromJson(json, type);
            // Joins the ids with commas and strips the single trailing comma. Ids 3 and 7 give
            // "3,7," and then "3,7". An empty JSON list leaves "".
            for (int i=0; i<selected.size(); i++){
                current_location += String.valueOf(selected.get(i).getId())+",";
            }
            current_location = current_location.replaceAll(",$", "");
        }

        // This local shadows the field, and the click listeners below capture this copy for the
        // own-profile check.
        int viewer_id = SharedPrefManaager.getmInstance(getContext()).getUser().getUser_id();

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The start is today at midnight, formatted with Locale.US so the digits stay ASCII. For
        // example, a Wednesday gives that Wednesday's date followed by " 00:00:00.000".
        String startDate=sdf.format(calendar.getTime())+" 00:00:00.000";
        // end of the range: the day after this week's Saturday, with weeks from Sunday to Saturday
        // whatever the locale's first day of the week
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        calendar.add(Calendar.DAY_OF_YEAR,1);
        // Continuing the example, a Wednesday moves to the Saturday of the same week and then one
        // day on to the next Sunday. A Sunday moves six days on to Saturday and then to the
        // following Sunday.
        String endtDate=sdf.format(calendar.getTime())+" 00:00:00.000";
        Log.e("query:",current_location+selectedCategory+startDate+endtDate + String.valueOf(viewer_id));
        apiInterface= RetrofitClient.getApiClient().create(Api.class);

        // Each call makes a fresh callback. A later tab or refresh load replaces postResponses and
        // the adapter when its answer arrives; the answer for a tab no longer selected is dropped.
        final String category = selectedCategory;
        // Arguments go in the order location ids, category, start, end, viewer, matching the
        // Api.getPost signature. Retrofit runs the callbacks on the main thread, so they can touch
        // views directly.
        apiInterface.getPost(current_location,selectedCategory,startDate,endtDate,viewer_id).enqueue(new Callback<List<GetPostResponse>>() {
            @Override
            public void onResponse(Call<List<GetPostResponse>> call, Response<List<GetPostResponse>> response) {
                // A null activity means the fragment was detached before the answer arrived.
                // Returning here keeps the callback away from views and resources that no longer
                // belong to a screen.
                if (getActivity() == null) {
                    return;
                }
                // A missing body, such as on an HTTP error status, goes through onFailure with the
                // response message. That way it gets the same indicator reset and toast as a
                // network error.
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                if (!category.equals(selectedCategory)) {
                    return;
                }
                Log.e("Response:",response.body().toString());
                postResponses=response.body();
                // With an empty list the old adapter, if any, stays attached but the RecyclerView
                // is hidden. postResponses is still replaced by the empty list.
                if (postResponses.isEmpty()){
                    textNoData.setText( getActivity().getResources().getString(R.string.NoEentsAvailableAddEvents) );
                    noData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    shimmerFrameLayout.stopShimmer();
                }
                else {
                    // Each non-empty answer gets a new adapter, and a new listener is attached
                    // below. The listener's positions therefore always refer to this same
                    // postResponses list.
                    adapterPost=new AdapterGetPost(postResponses,getContext());
                    recyclerView.setAdapter(adapterPost);
                    adapterPost.notifyDataSetChanged();
                    progressLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    shimmerFrameLayout.stopShimmer();
                    noData.setVisibility(View.INVISIBLE);

//                    add listener
                    adapterPost.setOnPostClickListener(new AdapterGetPost.OnPostClickListener() {
                        // Opens the post's detail screen, passing only its post_id.
                        @Override
                        public void onIteamClick(int position) {
                            Intent intent = new Intent(getContext(),ShowPostActivity.class);
                            intent.putExtra("post_id",
                                    postResponses.get(position).getPost().getPost_id());
                            startActivity(intent);
                        }

                        @Override
                        public void onProfilePicClick(int position) {
//                           profilePic click
                            int post_user_id = postResponses.get(position).getPost().getUser_id();
                            // If the post belongs to the viewer, the host activity is cast to
                            // MainActivity to switch to its profile fragment. Any other host
                            // activity throws a ClassCastException. Other users open
                            // ShowProfileActivity with their user_id.
                            if (viewer_id == post_user_id){
                                ((MainActivity)getActivity()).GotoProfileFragment();
                            }
                            else {
                                Intent intent = new Intent(getContext(), ShowProfileActivity.class);
                                intent.putExtra("user_id", postResponses.get(position).getPost().getUser_id());
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onNameClick(int position) {
//                       name Click
                            int post_user_id = postResponses.get(position).getPost().getUser_id();
                            // Follows the same own-profile rule as the profile picture click.
                            if (viewer_id == post_user_id){
                                ((MainActivity)getActivity()).GotoProfileFragment();
                            }
                            else {
                                Intent intent = new Intent(getContext(), ShowProfileActivity.class);
                                intent.putExtra("user_id", postResponses.get(position).getPost().getUser_id());
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFavouriteClick(int position) {
                            //                       Favourite Click
                            int current_total_fav = postResponses.get(position).getTotal_favourite() - 1;
                            adapterPost.changeTotalFavourite(position,current_total_fav,0);
                            removeFavourite(postResponses.get(position).getPost().getPost_id());
                        }

                        @Override
                        public void onNotFavouriteClick(int position) {
//                       Not Favourite Click
                            int current_total_fav = postResponses.get(position).getTotal_favourite() + 1;
                            adapterPost.changeTotalFavourite(position,current_total_fav,1);
                            addFavourite(postResponses.get(position).getPost().getPost_id());
                        }

                        @Override
                        public void onNavigationClick(int position) {
//                       Navigation Click
                            String uri = "google.navigation:q="+postResponses.get(position).getPost().getMap();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            intent.setPackage("com.google.android.apps.maps");
                            startActivity(intent);

                        }

                        @Override
                        public void onShareClick(int position) {
//                       Share Click
//                        Share Post as an Image
//                            stap-1 //View set and Layout inflater
                            final View view = LayoutInflater.from(getContext()).inflate(R.layout.share_post_view, null);
                            final RelativeLayout relativeLayout = view.findViewById(R.id.relativeLayout);
                            final TextView tvProfileName = view.findViewById(R.id.tvProfileName);
                            final TextView tvPostTitle = view.findViewById(R.id.tvPostTitle);
                            final TextView tvPostDetails = view.findViewById(R.id.tvPostDetails);
                            final TextView tvDate = view.findViewById(R.id.tvDay);
                            final TextView tvTime = view.findViewById(R.id.tvTime);
                            final TextView tvLocation = view.findViewById(R.id.tvPostLocation);
                            final TextView tvCategory = view.findViewById(R.id.tvPostCategory);

//                            stap-2 // set Layout value (text and Image) from data set
//                            profile name
                            tvProfileName.setText(postResponses.get(position).getPost().getUser_name());
//                            time
                            String string = postResponses.get(position).getPost().getPublish_date_time();
                            // The pattern has no explicit locale and so follows the default one.
                            // The result of this first parse is not used for any of the shared
                            // text.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date date = null;
                            try {
                                date = format.parse(string);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
//                            post name
                            tvPostTitle.setText(postResponses.get(position).getPost().getName());
//                            post details
                            tvPostDetails.setText(postResponses.get(position).getPost().getDetails());
//                            post location
                            tvLocation.setText(postResponses.get(position).getPost().getLocation_name());
//                            post category
                            tvCategory.setText(postResponses.get(position).getPost().getCategory());
//                            Drawable image setting with text
                            tvLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_white,0,0,0);
                            tvCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spa_black_24dp,0,0,0);

                            Date date2 = null;
                            try {
                                // The event's date_time fills the day and time fields. If parsing
                                // fails, date2 stays null and both fields show an empty string, so
                                // the share still goes ahead.
                                date2 = format.parse(postResponses.get(position).getPost().getDate_time());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
                            // A value such as "yyyy-MM-dd HH:mm" displays as day plus short month
                            // name, and on the next line as 12-hour time with an AM/PM marker.
                            tvDate.setText(date2 == null ? "" : dateFormat.format(date2));
                            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                            tvTime.setText(date2 == null ? "" : timeFormat.format(date2));

//                            stap-3 // Layout view convert to bitmap Image
                            Bitmap bitmap = setViewToBitmapImage(view, getContext());

//                            stap-4 // bitmap Image convert to Uri and send it to other apps
                            shareBitmap(bitmap, getContext());
                        }

                        @Override
                        public void onDateClick(int position) {
                            // Passes the raw date_time string from the post unchanged, with no
                            // formatting.
                            Intent intent = new Intent(getContext(),ShowPostByDateActivity.class);
                            intent.putExtra("date",
                                    postResponses.get(position).getPost().getDate_time());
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
// turn off the loading
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                shimmerFrameLayout.stopShimmer();
                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.d("onFailure", t.toString());
            }
        });
    }

    private void addFavourite(int post_id){
        // Uses the viewer_id field rather than the local copy in loadPostData; both come from the
        // same saved user.
        apiInterface2= RetrofitClient.getApiClient().create(Api.class);
        apiInterface2.addFavourite(viewer_id,post_id).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                // A null body is routed to onFailure, as in loadPostData, so it shows the same
                // long toast.
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse defaultResponse=response.body();
                Log.e("FavouriteResponse",defaultResponse.getMessage());
                // A status of 0 counts as success and needs no further action. Any other status
                // shows the generic error toast, and the count already shown is left as it is.
                if (defaultResponse.getStatus() == 0){

                }
                else {
                    Toast.makeText(getContext(),getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getContext(),getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
                Log.e("onFailure",t.toString());
            }
        });
    }
    private void removeFavourite(int post_id){
        apiInterface2= RetrofitClient.getApiClient().create(Api.class);
        // Mirrors addFavourite on the remove endpoint, except that its error toasts are short.
        apiInterface2.removeFavourite(viewer_id,post_id).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                DefaultResponse defaultResponse=response.body();
                Log.e("FavouriteResponse",defaultResponse.getMessage());
                // Status 0 is treated as success; any other value only shows a toast.
                if (defaultResponse.getStatus() == 0){

                }
                else {
                    Toast.makeText(getContext(),getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getContext(),getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                Log.e("onFailure",t.toString());
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu selections are delivered to every fragment in the activity. Returning false
        // while this one isn't visible lets the selection reach the fragment that owns the menu.
        if (!getUserVisibleHint()) return false;
        // Item id 121 is the copy action. Its group id is used as the index into postResponses, so
        // it must hold the position of the post.
        if (item.getItemId() == 121) {
            // Copies the post name and its details, joined by a newline, to the clipboard as plain
            // text.
            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

            //Getting the selected item name and details
            ClipData clipData = ClipData.newPlainText("Copied Text", postResponses.get(item.getGroupId()).getPost().getName()+"\n"+postResponses.get(item.getGroupId()).getPost().getDetails());

            //setting clip data on the clipboard
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(getContext(), "Copied successfully.", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Saves the bitmap as a PNG in the app cache and shares it with ACTION_SEND through a chooser.
     * Any exception during writing or sharing is logged and shown as the generic error toast.
     */
    public void shareBitmap(Bitmap bitmap, Context con){ //---Pass the Bitmap---
        try {
            Bitmap b = bitmap; //---Retrieve the Bitmap---

            File file = new File(con.getCacheDir(),"images");
            // The return value is ignored; mkdir returns false when the folder already exists, and
            // the write below still works.
            file.mkdir();
            // The file name is fixed, so each share overwrites the previous image instead of
            // adding files to the cache.
            FileOutputStream fOut=new FileOutputStream(file + "/image"+".png"); //---Save bitmap to cache directory---
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            //---Share File---
            File f = new File(con.getCacheDir(),"images");
            File file1 = new File(f, "image"+".png");
            // The authority must match a FileProvider declared in the manifest with packageName
            // plus ".provider", and its paths must cover cache/images. Otherwise getUriForFile
            // throws an exception, which the catch block turns into a toast.
            Uri uri = FileProvider.getUriForFile(con, con.getApplicationContext().getPackageName() + ".provider", file1);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Grants the receiving app temporary read access to the content URI, which it
                // could not open otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Adds a text extra alongside the image stream; receivers that accept both can
                // show them together.
                intent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.SharePostExtraValue));
                con.startActivity(Intent.createChooser(intent, "Share with"));
            }
        } catch (Exception e) {
            Log.e("Error",e+" ");
            Toast.makeText(con, getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders a view that was never attached to a window into a new bitmap: it measures the view,
     * lays it out at the origin, then draws it onto a canvas backed by that bitmap.
     */
    public static Bitmap setViewToBitmapImage(View v, Context context){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The cast means the context must be an Activity; any other Context throws a
        // ClassCastException.
        Activity con = (Activity) context;
        con.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(layoutParams);
        // The display's pixel width and height are passed directly as the two measure specs.
        v.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // layout must run after measure. Without it the view has zero bounds and draws nothing.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        // The bitmap is exactly the measured size, in ARGB_8888 format, so its size tracks how
        // much text the post holds.
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // The bitmap is drawn synchronously on the calling thread and owned by the caller.
        // shareBitmap only compresses it and does not recycle it.
        v.draw(c);
        return bitmap;
    }
}
