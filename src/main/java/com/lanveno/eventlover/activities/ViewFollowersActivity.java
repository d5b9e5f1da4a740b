/*
 * Shows two tabs, followers and following, for the logged-in user, with the counts passed in the
 * intent shown in the tab titles. The pager is filled through FragmentHome.ViewPagerAdapter, and
 * the order of the addFragment calls fixes each tab's index. The request extra picks the tab that
 * opens first.
 */
package com.lanveno.eventlover.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lanveno.eventlover.R;
import com.lanveno.eventlover.SharedPrefManaager;
import com.lanveno.eventlover.fragments.FragmentFollowers;
import com.lanveno.eventlover.fragments.FragmentFollowing;
import com.lanveno.eventlover.fragments.FragmentHome;


public class ViewFollowersActivity extends AppCompatActivity {

    Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * All three stay 0 when there are no extras, because int fields start at 0.
     */
    int followers, following, request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_followers);

        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        // The title is the stored user's name, so a logged-in session is needed before this screen
        // opens.
        getSupportActionBar().setTitle(SharedPrefManaager.getmInstance(this).getUser().getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            followers = bundle.getInt("followers", 0);
            following = bundle.getInt("following", 0);
            request = bundle.getInt("request", 0);
        }

        viewPager = findViewById(R.id.viewPager);
        FragmentHome.ViewPagerAdapter adapter = new FragmentHome.ViewPagerAdapter(getSupportFragmentManager());
        // Each count is formatted into its tab's title string, e.g. followers 12 fills
        // R.string.followers_tab with 12; followers is index 0 and following index 1.
        adapter.addFragment(new FragmentFollowers(), getResources().getString(R.string.followers_tab, followers));
        adapter.addFragment(new FragmentFollowing(), getResources().getString(R.string.following_tab, following));
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.tabs);
        // Called after setAdapter so that the tabs are built from the pager's adapter.
        tabLayout.setupWithViewPager(viewPager);

        // request 1 opens the following tab at index 1; any other value, the default 0 included,
        // opens followers.
        viewPager.setCurrentItem(request == 1 ? 1 : 0);
    }
}
