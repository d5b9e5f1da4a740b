/*
 * Runs the home screen as a four-page tab pager for calendar, today, tomorrow and this week, and
 * handles its options menu. Changing tabs shows the matching floating button and recolors the
 * toolbar, tab strip, that button and the status bar. Menu items open notifications, location
 * search, event creation, an email chooser and three web links. The count on the location badge
 * comes from a JSON list in shared preferences, parsed with Gson. It is refreshed when the menu is
 * built and when location search returns RESULT_OK. The four buttons and the create-event menu
 * item share createNewEvent, which checks the stored user's post status before opening the
 * creation screen.
 */
package com.lanveno.eventlover.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanveno.eventlover.BlockActivity;
import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.activities.CreateEventActivity;
import com.lanveno.eventlover.activities.NotificationActivity;
import com.lanveno.eventlover.activities.SearchLocationsActivity;
import com.lanveno.eventlover.models.LocationSelection;
import com.lanveno.eventlover.models.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FragmentHome extends Fragment{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * One button per tab. showRightFab keeps only one of them visible at a time, and every one of
     * them calls createNewEvent.
     */
    public FloatingActionButton fabAddEventsCalender,fabAddEventsToday,fabAddEventsThisweek,fabAddEventsTomorrow;

    /**
     * The toolbar and navigation view are looked up in the host activity, not in this fragment's
     * layout, so the host must contain views with those ids.
     */
    Toolbar toolbar;
    NavigationView navigationView;
    TextView badgeCounter;
    /**
     * LOCATION_SET_REQUEST_CODE ties the startActivityForResult call for location search to the
     * check in onActivityResult.
     */
    int LOCATION_SET_REQUEST_CODE=1,pendingNotification=0;
    /**
     * Kept in a field so the click listener on the custom action view can pass this same item to
     * onOptionsItemSelected.
     */
    MenuItem menuItem;
    /**
     * Replaced by the list parsed in setupLocationBadge; its size is the number shown on the
     * badge.
     */
    private List<LocationSelection> selected = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked, so there would be no menu and no badge.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("Outside",""+requestCode);
        // Only the location search result refreshes the badge. A cancelled search or any other
        // request code leaves the badge as it was.
        if(requestCode==LOCATION_SET_REQUEST_CODE){
            Log.i("Inside",""+resultCode);
            if(resultCode==Activity.RESULT_OK){
                Log.i("Inside1",""+requestCode);
                setupLocationBadge();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.home_menu, menu);
        menuItem = menu.findItem(R.id.action_create_locations);
        // Show the selected-locations count as a badge on the menu item
        menuItem.setActionView(R.layout.location_badge);
        // An action view replaces the item's default view, so taps on it no longer reach
        // onOptionsItemSelected on their own; the listener below forwards them.
        View actionView = menuItem.getActionView();
        badgeCounter =  actionView.findViewById(R.id.badgeCounter);
        // Filled as soon as the menu exists, so any count already saved in preferences shows
        // without opening location search.
        setupLocationBadge();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled id returns true to consume the event; any other id falls through to the
        // superclass.
        switch (item.getItemId()){
            case R.id.action_notifications:

                Intent intent = new Intent(getContext(),NotificationActivity.class);
                startActivity(intent);
                return true;

            case R.id.action_create_locations:
                Intent intent2 = new Intent(getContext(),SearchLocationsActivity.class);
                // Started for a result so that onActivityResult can refresh the badge count when
                // the user confirms a selection.
                startActivityForResult(intent2,LOCATION_SET_REQUEST_CODE);
                return true;
            case R.id.action_create_event:
                createNewEvent();
                return true;
            case R.id.action_contactUs:
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the
                // subject and body are filled in beforehand.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","support@mail.example", null));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Events Lover");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi ...");
                startActivity(Intent.createChooser(sendIntent, "Send email"));
                return true;
            case R.id.action_aboutUs:
                // The three link items read their URL from string resources and open it with
                // ACTION_VIEW, so changing a resource changes the target page.
                Intent i1 = new Intent(Intent.ACTION_VIEW);
                i1.setData(Uri.parse(getContext().getResources().getString(R.string.aboutUsLink)) );
                startActivity(i1);
                return true;
            case R.id.action_privacyPolicy:
                Intent i3 = new Intent(Intent.ACTION_VIEW);
                i3.setData(Uri.parse(getContext().getResources().getString(R.string.privacyPolicyLink)) );
                startActivity(i3);
                return true;
            case R.id.action_help:
                Intent i2 = new Intent(Intent.ACTION_VIEW);
                i2.setData(Uri.parse(getContext().getResources().getString(R.string.helpLink)) );
                startActivity(i2);
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // The tab listener recolors this toolbar, so it must be found before any tab is selected.
        toolbar = getActivity().findViewById(R.id.toolbar);

        viewPager = view.findViewById(R.id.viewpager1);
        // The adapter is set before setupWithViewPager so that the tabs are built from the
        // adapter's page titles.
        setupViewPager(viewPager);

        tabLayout = view.findViewById(R.id.tabs1);
        tabLayout.setupWithViewPager(viewPager);

        navigationView = getActivity().findViewById(R.id.nav_view);

        fabAddEventsCalender = view.findViewById(R.id.fab_add_events_calender);
        fabAddEventsToday = view.findViewById(R.id.fab_add_events_today);
        fabAddEventsTomorrow = view.findViewById(R.id.fab_add_events_tomorrow);
        fabAddEventsThisweek = view.findViewById(R.id.fab_add_events_thisweek);

        // These visibilities match page 0 by hand. The tab listener is added only after the first
        // tab is already selected, so it does not run for that tab.
        fabAddEventsCalender.setVisibility(View.VISIBLE);
        fabAddEventsToday.setVisibility(View.INVISIBLE);
        fabAddEventsTomorrow.setVisibility(View.INVISIBLE);
        fabAddEventsThisweek.setVisibility(View.INVISIBLE);

        // All four buttons start the same flow; only their color and visibility differ by tab.
        fabAddEventsCalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewEvent();
            }
        });

        fabAddEventsToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewEvent();
            }
        });

        fabAddEventsTomorrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewEvent();
            }
        });

        fabAddEventsThisweek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewEvent();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Positions follow the order used in setupViewPager. For example, position 2 sets
                // deepGreen on the toolbar, the tab strip and the tomorrow button, and darkGreen
                // on the status bar. Any position above 3 takes the pink branch here, while
                // showRightFab's default shows the calendar button.
                showRightFab(tab.getPosition());
                if(tab.getPosition()==0){

                    toolbar.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
                    tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
                    fabAddEventsCalender.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),R.color.colorPrimary)));
                    // setStatusBarColor exists only from API 21 (Lollipop), so on older devices
                    // the status bar keeps its color while the other views change.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(),R.color.colorPrimaryDark));}
                }
                else if(tab.getPosition()==1) {
                    toolbar.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.lightOrange));
                    tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.lightOrange));
                    fabAddEventsToday.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),R.color.lightOrange)));
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(),R.color.deepOrange));}

                }
                else if(tab.getPosition()==2) {
                    toolbar.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.deepGreen));
                    tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.deepGreen));
                    fabAddEventsTomorrow.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),R.color.deepGreen)));
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(),R.color.darkGreen));}

                }
                else {
                    toolbar.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.lightPink));
                    tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.lightPink));
                    fabAddEventsThisweek.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),R.color.lightPink)));
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(),R.color.deepPink));}

                }
                // Moves the pager when a tab is tapped. The page-change listener added below
                // covers the other direction.
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // A swipe selects the matching tab, which calls onTabSelected, so recoloring and button
        // switching also happen on swipes.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        return  view;
    }
    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages are nested inside this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // The order of these calls fixes positions 0 to 3, which showRightFab and the tab listener
        // depend on.
        adapter.addFragment(new FragmentCalender(), getContext().getResources().getString(R.string.calender));
        adapter.addFragment(new FragmentToday(),getContext().getResources().getString(R.string.today));
        adapter.addFragment(new FragmentTomorrow(),getContext().getResources().getString(R.string.tomorrow));
        adapter.addFragment(new FragmentThisWeek(),getContext().getResources().getString(R.string.thisWeek));
        viewPager.setAdapter(adapter);
    }
    /**
     * A static nested class, so it holds no reference to the outer fragment. Its two lists are
     * parallel and share one index per page.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions from 0 to getCount() minus 1, so the index stays
            // within the list.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds to both lists in the same call, so a page and its title always share an index.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each hidden button's layout space. The default case repeats
     * case 0.
     */
    public void showRightFab(int position){
        switch (position){
            case 0:
                fabAddEventsCalender.setVisibility(View.VISIBLE);
                fabAddEventsToday.setVisibility(View.INVISIBLE);
                fabAddEventsTomorrow.setVisibility(View.INVISIBLE);
                fabAddEventsThisweek.setVisibility(View.INVISIBLE);
                break;
            case 1:
                fabAddEventsCalender.setVisibility(View.INVISIBLE);
                fabAddEventsToday.setVisibility(View.VISIBLE);
                fabAddEventsTomorrow.setVisibility(View.INVISIBLE);
                fabAddEventsThisweek.setVisibility(View.INVISIBLE);
                break;
            case 2:
                fabAddEventsCalender.setVisibility(View.INVISIBLE);
                fabAddEventsToday.setVisibility(View.INVISIBLE);
                fabAddEventsTomorrow.setVisibility(View.VISIBLE);
                fabAddEventsThisweek.setVisibility(View.INVISIBLE);
                break;
            case 3:
                fabAddEventsCalender.setVisibility(View.INVISIBLE);
                fabAddEventsToday.setVisibility(View.INVISIBLE);
                fabAddEventsTomorrow.setVisibility(View.INVISIBLE);
                fabAddEventsThisweek.setVisibility(View.VISIBLE);
                break;
            default:
                fabAddEventsCalender.setVisibility(View.VISIBLE);
                fabAddEventsToday.setVisibility(View.INVISIBLE);
                fabAddEventsTomorrow.setVisibility(View.INVISIBLE);
                fabAddEventsThisweek.setVisibility(View.INVISIBLE);
                break;


        }
    }
    public void createNewEvent(){
        // Reads the cached user from SharedPrefManaager each time, so a change to the stored
        // status applies on the next tap.
        User user = SharedPrefManaager.getmInstance(getContext()).getUser();
        String post_status = user.getPost_status();
        // Declared final so the anonymous dialog listener below can capture it.
        final int user_id = user.getUser_id();
        // Only a post status equal to "1" shows the blocked toast and dialog; any other value
        // opens CreateEventActivity directly.
        if (post_status.equals("1")){
            int duration = Toast.LENGTH_SHORT;
            Toast.makeText(getContext(), "You can't publish any event. " , duration).show();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("You are blocked!!");
            builder.setMessage("You can't publish any event.For unblock send a request.");
            // A cancelable dialog can also be closed with back or an outside tap, which has the
            // same effect as the cancel button.
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Request",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            // BlockActivity receives the user id, type 1 and a message as extras.
                            Intent intent = new Intent(getContext(),BlockActivity.class);
                            intent.putExtra("user_id",user_id);
                            intent.putExtra("type",1);
                            intent.putExtra("message","You can't publish any event");
                            startActivity(intent);
                        }
                    });

            builder.setNegativeButton(
                    "cancel",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            // The toast and the dialog appear together; the toast is shown before the dialog is
            // built.
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
        else{
            Intent intent = new Intent(getContext(), CreateEventActivity.class);
            startActivity(intent);
        }
    }
    public void setupLocationBadge() {
        // Reads the "lacationList" key from the private preferences file "selectedLocations"; that
        // key holds the JSON list of selected locations.
        SharedPreferences shre = getActivity().getSharedPreferences("selectedLocations", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = shre.getString("lacationList", null);
        // A missing key gives 0 and a hidden badge, the same as an empty list.
        if(shre.getString("lacationList", null)!=null) {

            // The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList
            // of LocationSelection and not plain maps.
            Type type = new TypeToken<ArrayList<LocationSelection>>() {
            }.getType();

            selected = gson.fromJson(json, type);
            // For example, three saved locations show "3" on a visible badge, while an empty list
            // hides the badge and leaves "0" behind it.
            if (selected.isEmpty()) {
                badgeCounter.setText(String.valueOf(0));
                badgeCounter.setVisibility(View.INVISIBLE);
            } else {
                badgeCounter.setText(String.valueOf(selected.size()));
                badgeCounter.setVisibility(View.VISIBLE);
            }
        }else{
            badgeCounter.setText(String.valueOf(0));
            badgeCounter.setVisibility(View.INVISIBLE);
        }
    }
}
