/*
 * Exercises MainActivity from a logged-in start: the home page with its date tabs, the drawer
 * header, every drawer destination, the following-events error paths and logout. setUp logs a user
 * in, builds the activity and waits for its startup server calls, so each test begins from a
 * settled home screen. Fragment changes are read after idling the main looper, and screens started
 * from the drawer are caught as intents and then built.
 */
package com.lanveno.eventlover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveno.eventlover.activities.AddNewLocationActivity;
import com.lanveno.eventlover.activities.CalenderViewActivity;
import com.lanveno.eventlover.activities.LoginActivity;
import com.lanveno.eventlover.activities.MainActivity;
import com.lanveno.eventlover.activities.SearchUserActivity;
import com.lanveno.eventlover.activities.ShowPostByDateActivity;
import com.lanveno.eventlover.activities.VerificationFormActivity;
import com.lanveno.eventlover.fragments.FragmentFollowingEvents;
import com.lanveno.eventlover.fragments.FragmentHome;
import com.lanveno.eventlover.fragments.FragmentMyEvents;
import com.lanveno.eventlover.fragments.FragmentMyFavourites;
import com.lanveno.eventlover.fragments.FragmentProfile;
import com.lanveno.eventlover.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * All four fields are set in setUp before every test.
     */
    private Application app;
    private User user;
    private MainActivity main;
    private NavigationView nav;

    @Before
    public void setUp() throws Exception {
        // Called first so the test server is in place before the login and the activity's first
        // calls.
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        user = TestServer.loggedIn(app, "Sana Shaikh", 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav = main.findViewById(R.id.nav_view);
        // Lets the home screen's first server calls answer before a test starts clicking.
        Idle.settle();
    }

    /**
     * Fragment transactions are posted to the main looper, so it is idled before the container is
     * read; otherwise the old fragment could still be there.
     */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Calls the activity's listener directly with the real menu item, without opening the drawer.
     */
    private void select(int itemId) {
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
    }

    @Test
    public void opensOnHomeWithDateTabsAndStoredUserInHeader() {
        assertTrue(shown() instanceof FragmentHome);
        TabLayout tabs = main.findViewById(R.id.tabs1);
        // Four date tabs, the last (index 3) labelled thisWeek.
        assertEquals(4, tabs.getTabCount());
        assertEquals(main.getString(R.string.thisWeek), tabs.getTabAt(3).getText().toString());
        assertEquals(main.getString(R.string.app_name), ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Sana Shaikh", ((TextView) nav.getHeaderView(0).findViewById(R.id.navName)).getText().toString());
    }

    @Test
    public void profileShortcutAndNewPhotoInHeader() {
        // The shortcut both shows the profile fragment and marks the profile drawer item as
        // checked.
        main.GotoProfileFragment();
        assertTrue(shown() instanceof FragmentProfile);
        assertTrue(nav.getMenu().findItem(R.id.nav_profile).isChecked());

        // The header starts with the default picture; a new photo starts loading into it.
        ImageView headerPic = nav.getHeaderView(0).findViewById(R.id.navProfilePic);
        assertEquals(R.drawable.ic_person_blue_24dp, shadowOf(headerPic.getDrawable()).getCreatedFromResId());
        main.updateIMG(TestServer.get().baseUrl() + "uploads/ad1.png");
        assertEquals(R.drawable.progress_animation, shadowOf(headerPic.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drawerReachesEveryDestination() {
        // Each item swaps the fragment inside MainActivity. Settling after each lets that page's
        // server call finish before the next switch. Home comes last and restores the starting
        // page.
        Object[][] inPlace = {{R.id.nav_following_events, FragmentFollowingEvents.class}, {R.id.nav_my_events, FragmentMyEvents.class},
                {R.id.nav_my_favourites, FragmentMyFavourites.class}, {R.id.nav_profile, FragmentProfile.class}, {R.id.nav_home, FragmentHome.class}};
        for (Object[] item : inPlace) {
            select((Integer) item[0]);
            assertEquals(item[1], shown().getClass());
            Idle.settle();
        }
        // These items start separate activities. Each intent is also built and set up, so every
        // target screen must be able to open from the drawer's intent.
        Object[][] screens = {{R.id.nav_search_people, SearchUserActivity.class}, {R.id.nav_events_by_date, ShowPostByDateActivity.class},
                {R.id.nav_calendar, CalenderViewActivity.class}, {R.id.nav_add_location, AddNewLocationActivity.class},
                {R.id.nav_verification, VerificationFormActivity.class}};
        for (Object[] item : screens) {
            select((Integer) item[0]);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            Robolectric.buildActivity(((Class<?>) item[1]).asSubclass(android.app.Activity.class), started).setup();
        }
    }

    /** Following events: a server error offers a retry, a failed favourite says so, and answers after leaving are dropped. */
    @Test
    public void followingEventsShowServerErrorsAndDropAnswersAfterLeaving() throws Exception {
        // The host is registered and logged in through the API to get its user id. The host is
        // then followed and given one post, so the page has exactly one row once loading succeeds.
        int host = TestServer.api().userLogin(TestServer.register("Kiran Joshi", 1), TestServer.PASSWORD).execute().body().getUser().getUser_id();
        TestServer.api().addFollow(user.getUser_id(), host).execute();
        TestServer.addPost(host, "Poetry evening", "Other", "2031-06-01 17:00:00", 2);
        // With the following-posts call failing, the page shows SomethingWrong and a visible retry
        // button.
        TestServer.get().failing.add("following_post.php");
        select(R.id.nav_following_events);
        Idle.settle();
        assertEquals(main.getString(R.string.SomethingWrong), ((TextView) main.findViewById(R.id.textNoData)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btRetry).getVisibility());

        // Retry after clearing the failure loads the single row; the next failure then makes a
        // favourite click show the SomethingWrong toast.
        TestServer.get().failing.clear();
        main.findViewById(R.id.btRetry).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerPost);
        Idle.until(() -> list.getChildCount() == 1);
        TestServer.get().failing.add("add_favourite.php");
        list.getChildAt(0).findViewById(R.id.layoutNotFavorite).performClick();
        Idle.settle();
        assertEquals(main.getString(R.string.SomethingWrong), ShadowToast.getTextOfLatestToast());

        Fragment following = shown();
        // A favourite removal and a reload are both left in flight and failing while the page is
        // replaced by home. executePendingTransactions plus settle lets those answers arrive after
        // the fragment is detached, which getActivity returning null confirms.
        TestServer.get().failing.add("following_post.php");
        TestServer.get().failing.add("remove_favourite.php");
        list.getChildAt(0).findViewById(R.id.layoutFavorite).performClick();
        main.findViewById(R.id.btRetry).performClick();
        select(R.id.nav_home);
        main.getSupportFragmentManager().executePendingTransactions();
        Idle.settle();
        assertNull(following.getActivity());
    }

    @Test
    public void logoutClearsStoredUserAndOpensLogin() {
        // Logout clears the stored login and starts LoginActivity.
        select(R.id.nav_logout);
        assertFalse(SharedPrefManaager.getmInstance(app).isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
