/*
 * Shows upcoming posts for the next 365 days, filtered by a category tab and by location ids saved
 * in shared preferences, with an advertisement slider above the list. onCreateView builds the
 * tabs, then starts loadPostData and loadAdvertisement, and tab changes and pull-to-refresh call
 * loadPostData again with the selectedCategory field as it stands. Each post answer is shuffled
 * and shown through AdapterGetPost, whose click listener opens other screens, updates favourite
 * counts locally before calling addFavourite or removeFavourite, or renders a share card to a
 * bitmap that shareBitmap sends out. The ad slider is driven by a Timer that posts to a
 * main-thread Handler every five seconds, and the page change listener redraws the dot row;
 * onDestroy stops both.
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
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanveno.eventlover.adapters.SliderAdapter;
import com.lanveno.eventlover.api.Api;
import com.lanveno.eventlover.api.RetrofitClient;
import com.lanveno.eventlover.models.Advertisement;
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
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fields are shared between the lifecycle methods and the asynchronous Retrofit callbacks,
 * which read them when the answer arrives rather than when the request was sent.
 */
public class FragmentCalender extends Fragment {

    RecyclerView recyclerView;
    /**
     * An empty string means the first tab ("All"); it is sent as is to getPost and also compared
     * in the post callback to drop answers for a tab no longer selected.
     */
    String selectedCategory = "";
    TabLayout tabLayout;
    RelativeLayout progressLayout, noData;
    SwipeRefreshLayout swipeRefreshLayout;
    ShimmerFrameLayout shimmerFrameLayout;
    AdapterGetPost adapterPost;
    /**
     * viewer_id is read once in onCreateView, sent with every post and favourite request, and
     * compared with a post owner's id to tell the viewer's own posts apart.
     */
    int tabSize, viewer_id;
    /**
     * Index of the next slide the timer will show; it is reset to 0 when it reaches the
     * advertisement count.
     */
    private int current_position = 0;
    /**
     * Parallel arrays indexed by tab position: categorys gives the labels for tabs 1 and up,
     * category_values gives the value sent to the server for the same position.
     */
    String[] categorys, category_values;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The last list shown; every click handler and the context menu look up posts here by
     * position, so it must be in the order the adapter displays.
     */
    private List<GetPostResponse> postResponses;
    /**
     * Both are created anew for each request; apiInterface is used for posts and ads,
     * apiInterface2 for favourite calls.
     */
    private Api apiInterface, apiInterface2;
    /**
     * Replaced by the list decoded from preferences on each loadPostData call that finds a stored
     * list.
     */
    private List<LocationSelection> selected = new ArrayList<>();
    private ViewPager viewPager;
    private List<Advertisement> advertisements;
    private SliderAdapter sliderAdapter;
    private LinearLayout dotsLayout;
    RelativeLayout adsLayout;
    /**
     * Dot index for prepareDots; onPageSelected sets it from the pager index before each use.
     */
    private int dotsPosition = 0;
    /**
     * timer, handler and runnable stay null until createSlideShow runs after a non-empty
     * advertisement answer.
     */
    private Timer timer;
    private Handler handler;
    private Runnable runnable;
    TextView textNoData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_calender, container, false);
        tabLayout = view.findViewById(R.id.categoryTab);
        progressLayout = view.findViewById(R.id.progressLayout);
        shimmerFrameLayout = view.findViewById(R.id.shimmerViewContainer);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerPost);
        viewPager = view.findViewById(R.id.viewPager);
        adsLayout = view.findViewById(R.id.adsLayout);
        dotsLayout = view.findViewById(R.id.dotsContainer);
        noData = view.findViewById(R.id.noData);
        textNoData = view.findViewById(R.id.textNoData);
        // Only the empty-answer branch of loadPostData makes this view visible again.
        noData.setVisibility(View.INVISIBLE);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // The user is read from SharedPrefManaager at view creation; a later change of user is not
        // picked up until the view is rebuilt.
        viewer_id = SharedPrefManaager.getmInstance(getContext()).getUser().getUser_id();
        categorys = getActivity().getResources().getStringArray(R.array.event_category);
        category_values = getActivity().getResources().getStringArray(R.array.event_category_values);
        tabSize = categorys.length;
        // Tab 0 gets the "All" label instead of categorys[0], and the loop starts at 1, so tab
        // position i always maps to categorys[i] and category_values[i]; with five array entries
        // there are five tabs.
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.All)));
        for (int i = 1; i < tabSize; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(categorys[i]));
        }
        // On the first load the progress layout is shown and the swipe layout hidden; the post
        // callback swaps them back when any answer or failure arrives.
        progressLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.INVISIBLE);
        loadPostData();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Later tab changes use the swipe spinner instead of the progress layout, and the
                // list is hidden so posts from the previous category are not seen while the new
                // ones load.
                progressLayout.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                shimmerFrameLayout.stopShimmer();
                swipeRefreshLayout.setRefreshing(true);
                recyclerView.setVisibility(View.INVISIBLE);
                // Position 0 clears the filter; any other position takes its value, so selecting
                // tab 2 sends category_values[2].
                if (tab.getPosition() == 0) {
                    selectedCategory = "";
                    loadPostData();
                } else {
                    int position = tab.getPosition();
                    String selected = category_values[position];
                    selectedCategory = selected;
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
        // The refresh spinner cycles through these four colours.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.lightOrange, R.color.deepGreen, R.color.lightPink);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads with the current tab's category and the location list stored at
                // that moment.
                progressLayout.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(true);
                shimmerFrameLayout.stopShimmer();
                loadPostData();

            }
        });

        // The ad area stays hidden until loadAdvertisement receives a non-empty list.
        adsLayout.setVisibility(View.INVISIBLE);
        loadAdvertisement();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The shimmer runs only while the fragment is resumed; each post answer or failure also
        // stops it.
        shimmerFrameLayout.startShimmer();
    }

    @Override
    public void onPause() {
        super.onPause();
        shimmerFrameLayout.stopShimmer();
    }


    @Override
    public void onDestroy() {
        // The slide show only exists once advertisements have loaded
        if (timer != null) {
            // The timer is cancelled first so no further tasks post the runnable, then any run
            // already queued on the handler is removed.
            timer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    /**
     * Builds the query from stored locations, the selected category and a one-year date window,
     * then fills the list asynchronously; callers set the spinner state beforehand and the
     * callbacks restore it.
     */
    public void loadPostData() {
        SharedPreferences prefs = getActivity().getSharedPreferences("selectedLocations", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // The preference file and key names must match the ones the location list was stored
        // under, spelling included.
        String json = prefs.getString("lacationList", null);
        String selectedLocationId = "";
        // With no stored list, an empty location string is sent.
        if (prefs.getString("lacationList", null) != null) {
            Type type = new TypeToken<ArrayList<LocationSelection>>() {
            }.getType();
            selected = gson.fromJson(json, type);
            // Ids are joined with commas and the trailing comma is cut off: ids 3 and 7 give
            // "3,7," and then "3,7"; a stored empty list gives an empty string.
            for (int i = 0; i < selected.size(); i++) {
                selectedLocationId = selectedLocationId + String.valueOf(selected.get(i).getId()) + ",";
            }
            selectedLocationId = selectedLocationId.replaceAll(",$", "");
        } else {
            selectedLocationId = "";
        }
        Calendar cal = Calendar.getInstance();
        // Locale.US keeps the digits ASCII regardless of device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The window runs from midnight today to midnight 365 days later; adding to DAY_OF_YEAR
        // rolls into the next year, so a call made on day D spans D 00:00:00.000 to D+365
        // 00:00:00.000.
        String today = dateFormat.format(cal.getTime()) + " 00:00:00" + ".000";
        cal.add(Calendar.DAY_OF_YEAR, 365);
        String nextdate = dateFormat.format(cal.getTime()) + " 00:00:00" + ".000";
        Log.e("query:", selectedLocationId + selectedCategory + today + nextdate + String.valueOf(viewer_id));
        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        Call<List<GetPostResponse>> call = apiInterface.getPost(selectedLocationId, selectedCategory, today, nextdate, viewer_id);
        // The category at send time is captured here, because selectedCategory may change before
        // the answer arrives.
        final String category = selectedCategory;
        call.enqueue(new Callback<List<GetPostResponse>>() {
            @Override
            public void onResponse(Call<List<GetPostResponse>> call, Response<List<GetPostResponse>> response) {
                // The callback can arrive after the fragment has left its activity; then no view
                // or resource is touched.
                if (getActivity() == null) {
                    return;
                }
                // A missing body, as with an error status, is routed through onFailure so the
                // spinner is reset and a toast shown.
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
                // An empty list shows the no-data message and hides the list; postResponses is
                // still replaced, so old positions no longer apply.
                if (postResponses.isEmpty()) {
                    textNoData.setText(getActivity().getResources().getString(R.string.NoEentsAvailableAddEvents));
                    noData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    shimmerFrameLayout.stopShimmer();
                } else {
                    // The list is shuffled in place, so the order differs on every load and every
                    // position used below refers to this shuffled order.
                    Collections.shuffle(postResponses);
                    // A new adapter, and with it a new click listener, is built for each answer.
                    adapterPost = new AdapterGetPost(postResponses, getContext());
                    recyclerView.setAdapter(adapterPost);
                    adapterPost.notifyDataSetChanged();
                    progressLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    shimmerFrameLayout.stopShimmer();
                    recyclerView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.INVISIBLE);
                    adapterPost.setOnPostClickListener(new AdapterGetPost.OnPostClickListener() {
                        @Override
                        public void onIteamClick(int position) {
                            Intent intent = new Intent(getContext(), ShowPostActivity.class);
                            // The post id is handed to ShowPostActivity under the "post_id" extra.
                            intent.putExtra("post_id", postResponses.get(position).getPost().getPost_id());
                            startActivity(intent);
                        }


                        @Override
                        public void onProfilePicClick(int position) {
                            int id = postResponses.get(position).getPost().getUser_id();
                            // For the viewer's own post, the host activity is cast to MainActivity
                            // and switches to its profile fragment instead of opening
                            // ShowProfileActivity.
                            if (viewer_id == id) {
                                ((MainActivity) getActivity()).GotoProfileFragment();
                            } else {
                                Intent intent1 = new Intent(getContext(), ShowProfileActivity.class);
                                intent1.putExtra("user_id", postResponses.get(position).getPost().getUser_id());
                                startActivity(intent1);
                            }
                        }

                        @Override
                        public void onNameClick(int position) {
                            // Same choice as a profile picture click: own posts go to the profile
                            // fragment, others open ShowProfileActivity with the owner's id.
                            int id = postResponses.get(position).getPost().getUser_id();
                            if (viewer_id == id) {
                                ((MainActivity) getActivity()).GotoProfileFragment();
                            } else {
                                Intent intent1 = new Intent(getContext(), ShowProfileActivity.class);
                                intent1.putExtra("user_id", postResponses.get(position).getPost().getUser_id());
                                startActivity(intent1);
                            }
                        }


                        @Override
                        public void onFavouriteClick(int position) {
                            // The count is lowered locally before removeFavourite is called, so 5
                            // becomes 4 at once; if the request fails only a toast appears and the
                            // local count stays changed.
                            int fav = postResponses.get(position).getTotal_favourite() - 1;
                            adapterPost.changeTotalFavourite(position, fav, 0);
                            removeFavourite(postResponses.get(position).getPost().getPost_id());
                        }

                        @Override
                        public void onNotFavouriteClick(int position) {
                            // The count is raised locally before addFavourite is called, so 5
                            // becomes 6 at once; a failed request only shows a toast.
                            int fav = postResponses.get(position).getTotal_favourite() + 1;
                            adapterPost.changeTotalFavourite(position, fav, 1);
                            addFavourite(postResponses.get(position).getPost().getPost_id());
                        }

                        @Override
                        public void onNavigationClick(int position) {
                            // The post's map string becomes the navigation query, and the intent
                            // is limited to the maps app package so no other app receives it.
                            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + postResponses.get(position).getPost().getMap());
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);

                        }

                        @Override
                        public void onShareClick(int position) {

                            // The share card is inflated with no parent, filled from the post,
                            // rendered to a bitmap and passed to shareBitmap.
                            LayoutInflater inflater = LayoutInflater.from(getContext());
                            View view = inflater.inflate(R.layout.share_post_view, null);
                            RelativeLayout relativeLayout = view.findViewById(R.id.relativeLayout);
                            TextView tvProfileName = view.findViewById(R.id.tvProfileName);
                            TextView tvPostTitle = view.findViewById(R.id.tvPostTitle);
                            TextView tvPostDetails = view.findViewById(R.id.tvPostDetails);
                            TextView tvDay = view.findViewById(R.id.tvDay);
                            TextView tvTime = view.findViewById(R.id.tvTime);
                            TextView tvLocationName = view.findViewById(R.id.tvPostLocation);
                            TextView tvCategory = view.findViewById(R.id.tvPostCategory);
                            tvProfileName.setText(postResponses.get(position).getPost().getUser_name());
                            // This pattern uses the device's default locale and must match the
                            // server's date strings; a mismatch throws ParseException.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            try {
                                dateFormat.parse(postResponses.get(position).getPost().getPublish_date_time());

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            tvPostTitle.setText(postResponses.get(position).getPost().getName());
                            tvPostDetails.setText(postResponses.get(position).getPost().getDetails());
                            tvLocationName.setText(postResponses.get(position).getPost().getLocation_name());
                            tvCategory.setText(postResponses.get(position).getPost().getCategory());
                            tvLocationName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_white, 0, 0, 0);
                            tvCategory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spa_black_24dp, 0, 0, 0);
                            TextView appName = view.findViewById(R.id.appName);
                            // If the event date fails to parse, post_dates stays null and both the
                            // day and time fields are left blank.
                            Date post_dates = null;
                            try {
                                post_dates = dateFormat.parse(postResponses.get(position).getPost().getDate_time());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
                            tvDay.setText(post_dates == null ? "" : sdf.format(post_dates));
                            // A 12-hour pattern: an event at 18:30 is shown as "06:30 PM" in an
                            // English locale.
                            SimpleDateFormat times = new SimpleDateFormat("hh:mm a");
                            tvTime.setText(post_dates == null ? "" : times.format(post_dates));
                            // The card has no parent, so setViewToBitmapImage measures and lays it
                            // out itself before drawing.
                            Bitmap objBitmap = setViewToBitmapImage(view, getContext());
                            shareBitmap(objBitmap, getContext());
                        }

                        @Override
                        public void onDateClick(int position) {
                            Intent intent = new Intent(getContext(), ShowPostByDateActivity.class);
                            // The raw date_time string is passed on unparsed under the "date"
                            // extra.
                            intent.putExtra("date", postResponses.get(position).getPost().getDate_time());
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
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                shimmerFrameLayout.stopShimmer();
                // The list hidden by a tab change comes back unless the no-data view is shown.
                recyclerView.setVisibility(noData.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);


                // The toast text is a fixed English string, unlike the resource strings used
                // elsewhere.
                Toast.makeText(getContext(), "Something Wrong!", Toast.LENGTH_LONG).show();
                Log.d("onFailure", t.toString());
            }
        });
    }

    /**
     * Renders a view that is not attached to a window into a bitmap; the context must be an
     * Activity, since it is cast to one to read the screen metrics.
     */
    public static Bitmap setViewToBitmapImage(View objView, Context objContext) {

        DisplayMetrics objDisplayMetrics = new DisplayMetrics();
        ((Activity) objContext).getWindowManager().getDefaultDisplay().getMetrics(objDisplayMetrics);

        // Specify the view layout
        objView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The raw pixel counts are passed as measure specs; their mode bits are zero, which is
        // UNSPECIFIED, so the view takes the size its content asks for.
        objView.measure(objDisplayMetrics.widthPixels, objDisplayMetrics.heightPixels);

        // Layout, drawing and the bitmap size all follow the measured size from the previous step,
        // so a card taller than the screen is drawn whole.
        objView.layout(0, 0, objView.getMeasuredWidth(), objView.getMeasuredHeight());

        objView.buildDrawingCache();
        // The bitmap takes the measured size, not the screen size. At 4 bytes per
        // ARGB_8888 pixel, a 1080 x 2000 result needs about 8.6 MB.
        Bitmap objBitmap = Bitmap.createBitmap(
                objView.getMeasuredWidth(),
                objView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        // The canvas draws straight into the new bitmap, so the returned bitmap holds the rendered
        // view.
        Canvas objCanvas = new Canvas(objBitmap);

        objView.draw(objCanvas);

        return objBitmap;
    }

    /**
     * Writes a bitmap as a JPEG at quality 90 into a saved_images folder on external storage;
     * errors are only printed.
     */
    public static void SaveImage(Bitmap finalBitmap, Context context) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        // The name takes a random number from 0 to 9999, so 42 gives "Image-42.jpg"; a file
        // already holding that name is deleted and overwritten.
        n = generator.nextInt(n);
        String fname = "Image-" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            // The toast joins the word and the file name with no space between them.
            Toast.makeText(context, "Successful" + fname, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a PNG into the app cache and offers it to other apps through a share
     * chooser with a text extra; any exception is logged and shown as a toast.
     */
    public void shareBitmap(Bitmap bitmap, Context context) {

        try {
            File file = new File(context.getCacheDir(), "images");
            // mkdir returns false when the folder already exists, and that result is ignored, so
            // repeated shares reuse the folder.
            file.mkdir();
            // Every share writes to the same images/image.png, replacing the previous card.
            FileOutputStream outputStream = new FileOutputStream(file + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            File newFile = new File(context.getCacheDir(), "images");
            File mFile = new File(newFile, "image.png");

            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared in the manifest whose paths cover the cache images folder; otherwise
            // getUriForFile throws and the catch below shows the error toast.
            final Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", mFile);

            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The read grant lets the receiving app open the content URI without storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.SharePostExtraValue));
                context.startActivity(Intent.createChooser(intent, "Share with"));
            }

        } catch (Exception e) {
            Log.e("Error", e + " ");
            Toast.makeText(context, getActivity().getResources().getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * The Timer runs on a background thread, so each tick posts the runnable to a Handler made
     * here on the main thread, where the pager may be changed; the first slide change comes after
     * 1 s, then every 5 s.
     */
    private void createSlideShow() {
        if (getActivity() != null) {

            handler = new Handler();

            runnable = new Runnable() {
                @Override
                public void run() {
                    // The wrap check comes before the move, so with 3 ads the pager shows 0, 1, 2
                    // and then 0 again.
                    if (current_position == advertisements.size()) {
                        current_position = 0;
                    }
                    // The item is set without animation, then current_position advances to the
                    // next index.
                    viewPager.setCurrentItem(current_position++, false);
                }
            };

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(runnable);
                }
            }, 1000, 5000);

        }
    }

    /**
     * Rebuilds the whole dot row on each call, one dot per advertisement, with the dot at
     * currentSlidePosition active; an index outside the list leaves every dot inactive.
     */
    private void prepareDots(int currentSlidePosition) {
        if (getActivity() != null) {
            ImageView[] dots;

            if (dotsLayout.getChildCount() > 0) {
                dotsLayout.removeAllViews();
            }

            dots = new ImageView[advertisements.size()];

            for (int i = 0; i < advertisements.size(); i++) {
                dots[i] = new ImageView(getContext());
                if (i == currentSlidePosition) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dots));
                } else {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.inactive_dots));

                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the 4-unit gaps do not scale with screen density.
                layoutParams.setMargins(4, 0, 4, 0);
                dotsLayout.addView(dots[i], layoutParams);
            }
        }
    }

    private void loadAdvertisement() {
        apiInterface = RetrofitClient.getApiClient().create(Api.class);
        Call<List<Advertisement>> call = apiInterface.getAdvertisement();
        call.enqueue(new Callback<List<Advertisement>>() {
            @Override
            public void onResponse(Call<List<Advertisement>> call, Response<List<Advertisement>> response) {
                // A late answer after the fragment has left its activity is ignored.
                if (getActivity() == null) {
                    return;
                }
                // An error or an empty list leaves the ad area hidden, as a failure does.
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }

                advertisements = response.body();
                // Logging the first image is safe from index errors because the empty case
                // returned above.
                Log.e("Image:", advertisements.get(0).getImage());
                adsLayout.setVisibility(View.VISIBLE);
                sliderAdapter = new SliderAdapter(advertisements, getContext());
                viewPager.setAdapter(sliderAdapter);
                // The first dot is highlighted for slide 0 before the timer moves the pager.
                prepareDots(dotsPosition++);
                createSlideShow();
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // The highlighted dot follows the selected index i, whichever way the
                        // pager moved.
                        dotsPosition = i;
                        // An index past the last ad highlights the first dot instead.
                        if (dotsPosition > advertisements.size() - 1) {
                            dotsPosition = 0;
                        }
                        prepareDots(dotsPosition++);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

            }

            @Override
            public void onFailure(Call<List<Advertisement>> call, Throwable t) {
                // The ad area is hidden on failure, and on a missing or empty list routed here
                // from onResponse.
                adsLayout.setVisibility(View.INVISIBLE);
                Log.e("onFailure", t.toString());
            }
        });
    }

    /**
     * Sends the favourite to the server; the count is already raised by the click handler, and a
     * non-zero status or a failure only shows a long toast.
     */
    private void addFavourite(int post_id) {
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
                DefaultResponse response1 = response.body();
                Log.e("FavouriteResponse", response1.getMessage());
                // Status 0 is treated as success; any other value shows the error toast.
                if (response1.getStatus() != 0) {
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
     * Mirrors addFavourite for removal, with short toasts; the count is already lowered by the
     * click handler.
     */
    private void removeFavourite(int post_id) {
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
                DefaultResponse response1 = response.body();
                Log.e("FavouriteResponse", response1.getMessage());
                if (response1.getStatus() != 0) {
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

    /*******
     *     menu item select listener
     *****/

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu selections are offered to each fragment in turn, so one not visible to the
        // user returns false and leaves the item to the visible one.
        if (!getUserVisibleHint()) return false;

        switch (item.getItemId()) {
            // Item id 121 is handled here; its group id carries the list position of the post the
            // menu was opened for.
            case 121:

                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the post title and details, separated by a newline, from postResponses at
                // that position.
                ClipData clip = ClipData.newPlainText("Copied Text", postResponses.get(item.getGroupId()).getPost().getName() + "\n" + postResponses.get(item.getGroupId()).getPost().getDetails());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.Copiedsuccessfully), Toast.LENGTH_SHORT).show();

                return true;
        }

        // Any other item id is passed on to the default handling.
        return super.onContextItemSelected(item);
    }

}
