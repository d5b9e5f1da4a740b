/*
 * Hosts the main screen: a navigation drawer over a fragment container. The drawer header shows
 * the stored user's name, phone and photo. Some menu items swap the fragment in the container and
 * update the checked item and title. Others start separate activities, and logout clears the
 * stored session and restarts at login. updateIMG reloads the header photo when the
 * ProfileInterface callback is invoked.
 */
package com.lanveno.eventlover.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.fragments.FragmentFollowingEvents;
import com.lanveno.eventlover.fragments.FragmentHome;
import com.lanveno.eventlover.fragments.FragmentMyEvents;
import com.lanveno.eventlover.fragments.FragmentMyFavourites;
import com.lanveno.eventlover.fragments.FragmentProfile;
import com.lanveno.eventlover.models.User;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainActivity extends AppCompatActivity implements FragmentProfile.ProfileInterface, NavigationView.OnNavigationItemSelectedListener {
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    CircleImageView navProfilePic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The toggle links the drawer to the toolbar's hamburger icon, and syncState aligns the
        // icon with the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        View header = navigationView.getHeaderView(0);
        navProfilePic = header.findViewById(R.id.navProfilePic);
        TextView navName = header.findViewById(R.id.navName);
        TextView navPhone = header.findViewById(R.id.navPhone);
        User user = SharedPrefManaager.getmInstance(this).getUser();
        navName.setText(user.getName());
        navPhone.setText(user.getPhone());
        // The photo is loaded only when it is non-null and non-empty; otherwise the header keeps
        // its layout image.
        if (user.getPhoto() != null && !user.getPhoto().isEmpty()) {
            updateIMG(user.getPhoto());
        }
        // Home is added only on first creation; after recreation the fragment manager restores
        // whichever fragment was shown.
        if (savedInstanceState == null) {
            showFragment(new FragmentHome(), R.id.nav_home);
        }
    }

    /**
     * Replaces the container's fragment, marks the matching menu item as checked and sets the
     * title. Home uses the app name; every other item uses its menu title.
     */
    private void showFragment(Fragment fragment, int itemId) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        navigationView.setCheckedItem(itemId);
        MenuItem item = navigationView.getMenu().findItem(itemId);
        getSupportActionBar().setTitle(itemId == R.id.nav_home ? getString(R.string.app_name) : item.getTitle());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_home:
                showFragment(new FragmentHome(), R.id.nav_home);
                return true;
            case R.id.nav_following_events:
                showFragment(new FragmentFollowingEvents(), R.id.nav_following_events);
                return true;
            case R.id.nav_my_events:
                showFragment(new FragmentMyEvents(), R.id.nav_my_events);
                return true;
            case R.id.nav_my_favourites:
                showFragment(new FragmentMyFavourites(), R.id.nav_my_favourites);
                return true;
            case R.id.nav_profile:
                GotoProfileFragment();
                return true;
            case R.id.nav_search_people:
                startActivity(new Intent(this, SearchUserActivity.class));
                return false;
            case R.id.nav_events_by_date:
                startActivity(new Intent(this, ShowPostByDateActivity.class));
                return false;
            case R.id.nav_calendar:
                startActivity(new Intent(this, CalenderViewActivity.class));
                return false;
            case R.id.nav_add_location:
                startActivity(new Intent(this, AddNewLocationActivity.class));
                return false;
            case R.id.nav_verification:
                startActivity(new Intent(this, VerificationFormActivity.class));
                return false;
            case R.id.nav_logout:
                // Clearing SharedPrefManaager ends the session, and CLEAR_TASK drops this screen
                // so Back cannot return to it.
                SharedPrefManaager.getmInstance(this).clear();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return true;
        }
        // Any id not listed falls through to false and changes nothing.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is shut.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the profile fragment through the same path as the drawer item, so the check mark and
     * title stay in step.
     */
    public void GotoProfileFragment() {
        showFragment(new FragmentProfile(), R.id.nav_profile);
    }

    @Override
    public void updateIMG(String image) {
        // The image is fitted inside the circular view and shows the progress animation while it
        // loads.
        Picasso.with(this).load(image).fit().centerInside().placeholder(R.drawable.progress_animation).into(navProfilePic);
    }
}
