/*
 * Robolectric tests for the home feed screen and two screens reached from it. Each test seeds
 * posts into the store held by the shared TestServer, builds MainActivity, and finds the tab pages
 * among FragmentHome's child fragments. It then waits through Idle for loading to end, reads the
 * titles of the laid-out rows and asserts on them or on the intents the taps start. The store and
 * TestServer's failing set are shared by all tests. setUp clears posts and favourites only, so a
 * test that empties advertisements puts them back itself.
 */
package com.lanveno.eventlover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveno.eventlover.activities.CalenderViewActivity;
import com.lanveno.eventlover.activities.CreateEventActivity;
import com.lanveno.eventlover.activities.MainActivity;
import com.lanveno.eventlover.activities.NotificationActivity;
import com.lanveno.eventlover.activities.SearchLocationsActivity;
import com.lanveno.eventlover.activities.ShowPostByDateActivity;
import com.lanveno.eventlover.activities.ShowProfileActivity;
import com.lanveno.eventlover.fragments.FragmentCalender;
import com.lanveno.eventlover.fragments.FragmentHome;
import com.lanveno.eventlover.fragments.FragmentProfile;
import com.lanveno.eventlover.fragments.FragmentThisWeek;
import com.lanveno.eventlover.fragments.FragmentToday;
import com.lanveno.eventlover.fragments.FragmentTomorrow;
import com.lanveno.eventlover.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import eventsapi.Store;

/** The home feed: its four date tabs, rows, menu, FABs and advertisements; events by date; the calendar view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class HomeFeedTest {
    /**
     * Indexed like the tabs in tabs1: entry i is the button expected to be visible while tab i is
     * selected. It is also the button tapped on that tab.
     */
    private static final int[] FABS = {R.id.fab_add_events_calender, R.id.fab_add_events_today, R.id.fab_add_events_tomorrow, R.id.fab_add_events_thisweek};
    /**
     * Kept in tabs1 order, so PAGES.get(tab) is the page shown after tap(home, R.id.tabs1, tab).
     */
    private static final List<Class<? extends Fragment>> PAGES = Arrays.asList(FragmentCalender.class, FragmentToday.class, FragmentTomorrow.class, FragmentThisWeek.class);
    private Application app;
    private User me;
    /**
     * Only the author account's id: every seeded post except one's own uses it, and the profile
     * intent's user_id is checked against it.
     */
    private int host;

    @Before
    public void setUp() throws Exception {
        // The store lives across tests, so posts and favourites left by an earlier test would add
        // rows and favourite counts. Advertisements are kept, because the slider test expects the
        // seeded ones.
        TestServer.get().store.posts.clear();
        TestServer.get().store.favourites.clear();
        app = RuntimeEnvironment.getApplication();
        // The host account is logged in first and the reader last. The reader's User is the one
        // whose favourites favourite() looks up and who authors "My meetup".
        host = TestServer.loggedIn(app, "Event Host", 1).getUser_id();
        me = TestServer.loggedIn(app, "Feed Reader", 0);
    }

    /** "yyyy-MM-dd HH:mm:ss" on the day that is days from today. */
    static String day(int days, String time) {
        // Calendar.add on DAY_OF_YEAR carries into month and year, so day(400, ...) falls more
        // than a year ahead and day(-1, ...) gives yesterday, also across a month start.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + time;
    }

    static Intent nextStarted(Application app) {
        // A one-element array because the lambda may only capture effectively final locals.
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // call yields the next intent not yet read.
        Intent[] next = new Intent[1];
        Idle.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    static MainActivity main() {
        // setup() drives the activity through create, start and resume, so its views and fragments
        // exist when it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void drawer(MainActivity main, int item) {
        // Pending work is run first so the drawer menu is ready. The item is then handed straight
        // to the activity's listener instead of tapping the drawer.
        Idle.settle();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // The tab pages are children of FragmentHome, not of the activity. A page that has not
        // been created yet fails the test with its class name.
        FragmentHome home = (FragmentHome) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " is not loaded");
    }

    static void tap(View root, int tabLayoutId, int position) {
        // A TabLayout's first child is the strip holding one view per tab. Clicking the view at
        // position, counted from zero, selects that tab as a touch would.
        TabLayout tabs = root.findViewById(tabLayoutId);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField only sees fields declared on that exact class, so the loop climbs
        // superclasses. The lowest class declaring the name wins. After Object the class is null,
        // and the lookup fails with NoSuchFieldException.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Pulls the list down as a person does: the SwipeRefreshLayout calls its refresh listener. */
    static void pull(Fragment page) throws Exception {
        // mListener is SwipeRefreshLayout's private listener field. Calling onRefresh directly
        // runs the page's reload without a drag gesture.
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
    }

    /** Waits for the list's load to end and returns the event names its rows show, sorted. */
    static List<String> shown(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        List<String> names = new ArrayList<>();
        // A list that is not VISIBLE counts as showing nothing, so an error or empty state gives
        // an empty list.
        if (list.getVisibility() == View.VISIBLE) {
            // The wait ends once every adapter item has a child view. With the class's 4000dp-tall
            // screen, all rows of these small feeds can be laid out at once.
            Idle.until(() -> list.getChildCount() == list.getAdapter().getItemCount());
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tvPostTitle);
                // Children without a title view are skipped, so only event rows are counted.
                if (name != null) names.add(name.getText().toString());
            }
        }
        // Sorting makes comparisons independent of the order the server or adapter returns, which
        // is why expected lists are written alphabetically.
        Collections.sort(names);
        return names;
    }

    static List<String> shown(Fragment page) {
        View v = page.getView();
        SwipeRefreshLayout swipe = v.findViewById(R.id.swipeRefreshLayout);
        View progress = v.findViewById(R.id.progressLayout);
        // Both the first-load progress layout and the pull spinner must be gone, so the call works
        // after a first load and after pull().
        Idle.until(() -> progress.getVisibility() != View.VISIBLE && !swipe.isRefreshing());
        List<String> names = shown(v, R.id.recyclerPost);
        // Every read of a page also checks its empty state: noData is VISIBLE exactly when no
        // titles were found, and INVISIBLE otherwise.
        assertEquals(names.isEmpty() ? View.VISIBLE : View.INVISIBLE, v.findViewById(R.id.noData).getVisibility());
        return names;
    }

    static View row(View root, String name) {
        // Only rows currently laid out are searched. A failed lookup is an assertion error, and
        // with duplicate titles the first row wins.
        RecyclerView list = root.findViewById(R.id.recyclerPost);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvPostTitle);
            if (title != null && name.equals(title.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private boolean favourite(int postId) {
        // Reads the server store rather than the row, so a favourite counts only once the request
        // has reached the store.
        for (Store.Favourite f : TestServer.get().store.favourites) {
            if (f.user_id == me.getUser_id() && f.post_id == postId) return true;
        }
        return false;
    }

    @Test
    public void calendarTabListsTheComingYearAndCategoryTabsNarrowIt() throws Exception {
        // Of the five posts, yesterday's and the one 400 days ahead fall outside the window. The
        // first assertion therefore expects the other three, sorted.
        TestServer.addPost(host, "Morning raga", "Music", day(0, "09:00:00"), 1);
        TestServer.addPost(host, "Cricket final", "Sports", day(1, "10:00:00"), 2);
        TestServer.addPost(host, "Trade fair", "Business", day(20, "11:00:00"), 3);
        TestServer.addPost(host, "Old concert", "Music", day(-1, "20:00:00"), 1);
        TestServer.addPost(host, "Far festival", "Festival", day(400, "12:00:00"), 4);

        FragmentCalender calendar = page(main(), FragmentCalender.class);
        assertEquals(Arrays.asList("Cricket final", "Morning raga", "Trade fair"), shown(calendar));

        // Category tab 1 keeps only the Music post.
        tap(calendar.getView(), R.id.categoryTab, 1);
        assertEquals(Arrays.asList("Morning raga"), shown(calendar));

        // Category tab 3 matches none of the seeded categories, so the page shows its no-data
        // text.
        tap(calendar.getView(), R.id.categoryTab, 3);
        assertEquals(Collections.emptyList(), shown(calendar));
        assertEquals(app.getString(R.string.NoEentsAvailableAddEvents),
                ((TextView) calendar.getView().findViewById(R.id.textNoData)).getText().toString());

        // The Education post is added while category tab 3 is still selected. After the pull only
        // it is shown, so a pull reloads the selected category and not all events.
        TestServer.addPost(host, "Science talk", "Education", day(5, "18:00:00"), 5);
        pull(calendar);
        assertEquals(Arrays.asList("Science talk"), shown(calendar));
    }

    @Test
    public void dateTabsShowTheirOwnWindowsAndTheirOwnFab() throws Exception {
        TestServer.addPost(host, "Lunch gig", "Music", day(0, "12:00:00"), 1);
        TestServer.addPost(host, "Cricket final", "Sports", day(1, "10:00:00"), 2);
        TestServer.addPost(host, "Drama night", "Other", day(3, "19:00:00"), 3);
        TestServer.addPost(host, "Trade fair", "Business", day(20, "11:00:00"), 3);
        MainActivity main = main();
        View home = main.findViewById(R.id.fragment_container);

        // Trade fair, 20 days ahead, is in the calendar page only.
        assertEquals(Arrays.asList("Cricket final", "Drama night", "Lunch gig", "Trade fair"), shown(page(main, FragmentCalender.class)));
        // The Today page is read before its tab is tapped, so it is expected to be created already
        // beside the calendar page.
        assertEquals(Arrays.asList("Lunch gig"), shown(page(main, FragmentToday.class)));
        tap(home, R.id.tabs1, 2);
        assertEquals(Arrays.asList("Cricket final"), shown(page(main, FragmentTomorrow.class)));
        tap(home, R.id.tabs1, 3);
        List<String> week = new ArrayList<>(Arrays.asList("Cricket final", "Drama night", "Lunch gig"));
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so daysLeft is the number of days until
        // Saturday. On a Thursday (5) it is 2: Drama night at +3 falls after Saturday and is
        // removed. On a Saturday it is 0, and Cricket final at +1 goes too.
        int daysLeft = Calendar.SATURDAY - Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (daysLeft < 3) week.remove("Drama night");
        if (daysLeft < 1) week.remove("Cricket final");
        assertEquals(week, shown(page(main, FragmentThisWeek.class)));

        // For every tab, exactly the FAB at the same index is visible and the other three are
        // INVISIBLE.
        for (int tab = 0; tab < 4; tab++) {
            tap(home, R.id.tabs1, tab);
            for (int i = 0; i < 4; i++) {
                assertEquals(i == tab ? View.VISIBLE : View.INVISIBLE, main.findViewById(FABS[i]).getVisibility());
            }
        }
    }

    /** Favourite on/off, copy text, share, navigation, date and author on a row of the given page. */
    private void rowActions(Fragment page, String name, int postId, String dateTime) throws Exception {
        View root = page.getView();
        // The row is looked up again after every click and in each wait condition, since the list
        // may rebind its rows while a request finishes.
        row(root, name).findViewById(R.id.layoutNotFavorite).performClick();
        // Both the store and the row's count must agree. "1 Likes" relies on setUp having cleared
        // favourites and on no one else liking the post.
        Idle.until(() -> favourite(postId) && ((TextView) row(root, name).findViewById(R.id.tvFavorite)).getText().toString().equals("1 Likes"));
        assertEquals(View.VISIBLE, row(root, name).findViewById(R.id.layoutFavorite).getVisibility());
        // Unliking puts the post back to no favourites. The test runs this method twice on the
        // same posts, and each call relies on that.
        row(root, name).findViewById(R.id.layoutFavorite).performClick();
        Idle.until(() -> !favourite(postId) && ((TextView) row(root, name).findViewById(R.id.tvNotFavorite)).getText().toString().equals("0 Likes"));

        row(root, name).performLongClick();
        // The long press opens an AlertDialog whose first list entry is expected to be "Copy
        // text".
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        assertEquals("Copy text", items.getAdapter().getItem(0).toString());
        shadowOf(items).performItemClick(0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is expected to be the title, a newline, and the post's details. For seeded
        // posts the details are expected to be the title followed by " details".
        assertEquals(name + "\n" + name + " details", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied successfully.", ShadowToast.getTextOfLatestToast());

        row(root, name).findViewById(R.id.layoutShare).performClick();
        Intent chooser = nextStarted(app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, whose EXTRA_STREAM is a content URI for the
        // image cached under images/image.png.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.lanveno.eventlover.provider/images/image.png", image.toString());
        // A non-empty cache file shows the card image was written before sharing.
        assertTrue(new File(app.getCacheDir(), "images/image.png").length() > 0);

        row(root, name).findViewById(R.id.layoutNavigation).performClick();
        Intent maps = nextStarted(app);
        // The navigation intent targets the maps app with the seeded location as its query.
        assertEquals("google.navigation:q=Town hall, Pune", maps.getData().toString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());

        row(root, name).findViewById(R.id.tvDay).performClick();
        Intent byDate = nextStarted(app);
        assertEquals(ShowPostByDateActivity.class.getName(), byDate.getComponent().getClassName());
        // The by-date screen receives the post's full date-time string, not only its day.
        assertEquals(dateTime, byDate.getStringExtra("date"));

        row(root, name).findViewById(R.id.tvProfileName).performClick();
        Intent profile = nextStarted(app);
        assertEquals(ShowProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Another user's post opens ShowProfileActivity for that author.
        assertEquals(host, profile.getIntExtra("user_id", -1));
    }

    @Test
    public void everyTabsRowsFavouriteCopyShareNavigateAndLink() throws Exception {
        int today = TestServer.addPost(host, "Lunch gig", "Music", day(0, "12:00:00"), 1);
        int tomorrow = TestServer.addPost(host, "Cricket final", "Sports", day(1, "10:00:00"), 2);
        // The reader's own post, 30 days ahead, appears only in the calendar page. It is used at
        // the end to tap one's own name.
        TestServer.addPost(me.getUser_id(), "My meetup", "Other", day(30, "17:00:00"), 2);
        MainActivity main = main();
        View home = main.findViewById(R.id.fragment_container);

        Fragment calendar = page(main, FragmentCalender.class);
        // Each page is read before rowActions so its rows are laid out and findable.
        shown(calendar);
        // Cricket final is tested on both the calendar and tomorrow pages, and Lunch gig on today
        // and this week. This works because rowActions leaves each post unliked.
        rowActions(calendar, "Cricket final", tomorrow, day(1, "10:00:00"));
        Fragment todayPage = page(main, FragmentToday.class);
        shown(todayPage);
        // The page is fetched before its tab is selected, then shown before its row taps.
        tap(home, R.id.tabs1, 1);
        rowActions(todayPage, "Lunch gig", today, day(0, "12:00:00"));
        tap(home, R.id.tabs1, 2);
        Fragment tomorrowPage = page(main, FragmentTomorrow.class);
        shown(tomorrowPage);
        rowActions(tomorrowPage, "Cricket final", tomorrow, day(1, "10:00:00"));
        tap(home, R.id.tabs1, 3);
        Fragment week = page(main, FragmentThisWeek.class);
        shown(week);
        // Lunch gig is today, so it is in this week on every day of the week, unlike the later
        // posts.
        rowActions(week, "Lunch gig", today, day(0, "12:00:00"));

        // The author of one's own event is oneself: the profile fragment opens in place.
        tap(home, R.id.tabs1, 0);
        shown(calendar);
        row(calendar.getView(), "My meetup").findViewById(R.id.tvProfileName).performClick();
        // No activity is started here: the container's fragment is replaced, and the wait ends
        // once it is a FragmentProfile.
        Idle.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentProfile);
    }

    /** A server error on a feed page or a favourite is shown and a pull reloads the page; with no ads the slider stays hidden. */
    @Test
    public void feedPagesShowServerErrorsAndAPullReloadsThem() throws Exception {
        TestServer.addPost(host, "Lunch gig", "Music", day(0, "12:00:00"), 1);
        TestServer.addPost(host, "Cricket final", "Sports", day(1, "10:00:00"), 2);
        // The ads are copied before clearing so the finally block can restore them for the tests
        // that follow.
        List<Store.Advertisement> ads = new ArrayList<>(TestServer.get().store.advertisements);
        TestServer.get().store.advertisements.clear();
        // With the post endpoint failing, every page's first load fails.
        TestServer.get().failing.add("get_post.php");
        try {
            MainActivity main = main();
            View home = main.findViewById(R.id.fragment_container);
            Idle.settle();
            // With no ads, the slider layout stays INVISIBLE.
            assertEquals(View.INVISIBLE, page(main, FragmentCalender.class).getView().findViewById(R.id.adsLayout).getVisibility());
            for (int tab = 0; tab < 4; tab++) {
                tap(home, R.id.tabs1, tab);
                Idle.settle();
                View page = page(main, PAGES.get(tab)).getView();
                // After a failed load each page still shows its swipe layout and hides the
                // progress layout, so the user can pull to retry.
                assertTrue(page.findViewById(R.id.swipeRefreshLayout).isShown());
                assertFalse(page.findViewById(R.id.progressLayout).isShown());
            }
            assertEquals(app.getString(R.string.SomethingWrong), ShadowToast.getTextOfLatestToast());

            // Posts now load and only adding a favourite fails. Each page's pull must load the
            // list, and the like tap must end in the error toast.
            TestServer.get().failing.clear();
            TestServer.get().failing.add("add_favourite.php");
            // Per tab: today's event in the calendar, today and week pages, and tomorrow's in the
            // tomorrow page.
            String[] names = {"Lunch gig", "Lunch gig", "Cricket final", "Lunch gig"};
            for (int tab = 0; tab < 4; tab++) {
                tap(home, R.id.tabs1, tab);
                Fragment page = page(main, PAGES.get(tab));
                pull(page);
                assertTrue(shown(page).contains(names[tab]));
                row(page.getView(), names[tab]).findViewById(R.id.layoutNotFavorite).performClick();
                Idle.settle();
                assertEquals(app.getString(R.string.SomethingWrong), ShadowToast.getTextOfLatestToast());
            }

            // A category tab whose load fails shows the list again.
            tap(home, R.id.tabs1, 0);
            View calendar = page(main, FragmentCalender.class).getView();
            // The post endpoint fails again before a category is picked, so this load is the one
            // that errors.
            TestServer.get().failing.add("get_post.php");
            tap(calendar, R.id.categoryTab, 2);
            Idle.settle();
            assertEquals("Something Wrong!", ShadowToast.getTextOfLatestToast());
            // After the failed category load, the list and swipe layout are shown again instead of
            // being left hidden.
            assertEquals(View.VISIBLE, calendar.findViewById(R.id.recyclerPost).getVisibility());
            assertTrue(calendar.findViewById(R.id.swipeRefreshLayout).isShown());
        } finally {
            // Runs even if an assertion fails, so the slider test always finds its ads.
            TestServer.get().store.advertisements.addAll(ads);
        }
    }

    /** Answers that come after the feed was left, for its pages and favourites, are dropped. */
    @Test
    public void answersAfterTheFeedIsLeftAreDropped() throws Exception {
        TestServer.addPost(host, "Lunch gig", "Music", day(0, "12:00:00"), 1);
        MainActivity main = main();
        View home = main.findViewById(R.id.fragment_container);
        // Both pages are loaded first so their rows exist for the taps below.
        shown(page(main, FragmentCalender.class));
        shown(page(main, FragmentToday.class));
        // Both endpoints now fail, so the like taps and pulls below each start a request whose
        // answer is an error.
        TestServer.get().failing.add("get_post.php");
        TestServer.get().failing.add("add_favourite.php");
        // Only the calendar and today pages, the first two of PAGES, get a like tap and a pull
        // while their requests are still open.
        for (Class<? extends Fragment> type : PAGES.subList(0, 2)) {
            Fragment page = page(main, type);
            row(page.getView(), "Lunch gig").findViewById(R.id.layoutNotFavorite).performClick();
            pull(page);
        }
        // Selecting the last tab creates the this-week page, so all four pages can be collected.
        tap(home, R.id.tabs1, 3);
        List<Fragment> pages = new ArrayList<>();
        for (Class<? extends Fragment> type : PAGES) pages.add(page(main, type));
        // The feed is replaced by the following-events screen before the pending answers are
        // handled.
        EventsTest.leave(main, R.id.nav_following_events);
        Idle.settle();
        // After the pending work has run, every collected page is detached from the activity.
        for (Fragment page : pages) assertNull(page.getActivity());
    }

    /** This week ends on Saturday in a locale whose weeks start on Saturday; a long event's shared card is drawn whole. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void thisWeekEndsOnSaturdayWhereverWeeksStartAndALongCardIsSharedWhole() throws Exception {
        int id = TestServer.addPost(host, "Lunch gig", "Music", day(0, "12:00:00"), 1);
        for (Store.Post post : TestServer.get().store.posts) {
            // 500 repetitions of a word make the details, and so the card, much taller than the
            // screen.
            if (post.post_id == id) post.details = String.join(" ", Collections.nCopies(500, "details"));
        }
        Locale.setDefault(new Locale("en", "EG"));
        MainActivity main = main();
        tap(main.findViewById(R.id.fragment_container), R.id.tabs1, 3);
        Fragment week = page(main, FragmentThisWeek.class);
        // Today's post must appear on the this-week page under this locale.
        assertEquals(Arrays.asList("Lunch gig"), shown(week));

        row(week.getView(), "Lunch gig").findViewById(R.id.layoutShare).performClick();
        Bitmap card = BitmapFactory.decodeFile(new File(app.getCacheDir(), "images/image.png").getPath());
        // The card is taller than the 640 screen height, so it is drawn whole and not cropped to
        // the screen.
        assertTrue(card.getHeight() > 640);
        // The bottom-left pixel is fully opaque, so drawing reached the card's last row.
        assertEquals(255, Color.alpha(card.getPixel(0, card.getHeight() - 1)));
    }

    @Test
    public void homeMenuItemsBadgeAndFabsOpenTheirScreens() throws Exception {
        MainActivity main = main();
        // The badge sits in the toolbar's action view, which only appears after the menu is built.
        // The wait ends once it is found.
        Idle.until(() -> main.findViewById(R.id.badgeCounter) != null);
        TextView badge = main.findViewById(R.id.badgeCounter);
        // With nothing to count, the badge is INVISIBLE.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        ((View) badge.getParent()).performClick();
        assertEquals(SearchLocationsActivity.class.getName(), nextStarted(app).getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.action_notifications);
        assertEquals(NotificationActivity.class.getName(), nextStarted(app).getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_create_event);
        assertEquals(CreateEventActivity.class.getName(), nextStarted(app).getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_contactUs);
        // Contact us starts a chooser; the mail intent is its EXTRA_INTENT.
        Intent mail = nextStarted(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // getSchemeSpecificPart drops the mailto scheme, leaving only the recipient.
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
        shadowOf(main).clickMenuItem(R.id.action_aboutUs);
        assertEquals(app.getString(R.string.aboutUsLink), nextStarted(app).getData().toString());
        shadowOf(main).clickMenuItem(R.id.action_privacyPolicy);
        assertEquals(app.getString(R.string.privacyPolicyLink), nextStarted(app).getData().toString());
        shadowOf(main).clickMenuItem(R.id.action_help);
        assertEquals(app.getString(R.string.helpLink), nextStarted(app).getData().toString());

        View home = main.findViewById(R.id.fragment_container);
        // Whatever the tab, its own FAB opens the create-event screen.
        for (int tab = 0; tab < 4; tab++) {
            tap(home, R.id.tabs1, tab);
            main.findViewById(FABS[tab]).performClick();
            assertEquals(CreateEventActivity.class.getName(), nextStarted(app).getComponent().getClassName());
        }
    }

    @Test
    public void blockedPosterGetsTheRequestDialogInsteadOfCreateEvent() throws Exception {
        // The stored user's flags are changed through the API, and then the updated user is saved
        // locally. The app is expected to read the blocked state from the saved user.
        TestServer.api().updateUserByPhone(me.getPhone(), me.getEmail(), me.getName(), me.getLocation(), me.getType(),
                me.getPhoto(), "1", "0", "1", "1", "1").execute();
        SharedPrefManaager.getmInstance(app).saveUser(TestServer.api().getUserInfo(me.getPhone()).execute().body().getUser());
        MainActivity main = main();
        main.findViewById(R.id.fab_add_events_calender).performClick();
        // The toast comes before the dialog, and both come from the same FAB tap.
        assertEquals("You can't publish any event. ", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are blocked!!", shadowOf(dialog).getTitle().toString());
        // The positive button leads to the block request screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent block = nextStarted(app);
        assertEquals(BlockActivity.class.getName(), block.getComponent().getClassName());
        assertEquals(me.getUser_id(), block.getIntExtra("user_id", -1));
        // The block screen receives the reader's id and a type of 1.
        assertEquals(1, block.getIntExtra("type", -1));
    }

    @Test
    public void advertisementSliderHasAPagePerAdDotsFollowItSlidesAndTapOpensTheUrl() throws Exception {
        // The ads come from the store seeded by TestServer. The slider is hidden until they load,
        // so the test waits for the layout to become VISIBLE.
        View calendar = page(main(), FragmentCalender.class).getView();
        Idle.until(() -> calendar.findViewById(R.id.adsLayout).getVisibility() == View.VISIBLE);
        ViewPager slider = calendar.findViewById(R.id.viewPager);
        LinearLayout dots = calendar.findViewById(R.id.dotsContainer);
        List<Store.Advertisement> ads = TestServer.get().store.advertisements;
        // One slider page and one dot per ad. The first dot starts active.
        assertEquals(ads.size(), slider.getAdapter().getCount());
        assertEquals(ads.size(), dots.getChildCount());
        assertEquals(R.drawable.active_dots, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // Tapping a page opens that ad's url with ACTION_VIEW.
        slider.getChildAt(0).performClick();
        Intent ad = nextStarted(app);
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals(ads.get(0).url, ad.getData().toString());

        // The slider advances by itself. The wait needs at least two ads, and the dots then
        // follow: the second is active and the first inactive.
        Idle.until(() -> slider.getCurrentItem() == 1);
        assertEquals(R.drawable.active_dots, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.inactive_dots, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // With no app installed to open the link, the tap says so instead of crashing.
        shadowOf(app).checkActivities(true);
        slider.getChildAt(0).performClick();
        assertEquals(app.getString(R.string.SomethingWrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsByDateShowTheGivenDayOrAskForOneAndLoadThePickedDay() throws Exception {
        TestServer.addPost(host, "Cricket final", "Sports", day(1, "10:00:00"), 2);
        TestServer.addPost(host, "Drama night", "Other", day(3, "19:00:00"), 3);
        // Two posts on the same day, one late in the evening, so a pick of that day must return
        // both.
        TestServer.addPost(host, "Late show", "Other", day(3, "23:30:00"), 4);

        ShowPostByDateActivity given = Robolectric.buildActivity(ShowPostByDateActivity.class,
                new Intent(app, ShowPostByDateActivity.class).putExtra("date", day(1, "10:00:00"))).setup().get();
        Idle.until(() -> given.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        // Given a date extra, only that day's post is listed, not the other day's.
        assertEquals(Arrays.asList("Cricket final"), shown(given.getWindow().getDecorView(), R.id.recyclerView));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The action bar title is the given day in dd MMM yyyy form.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(tomorrow.getTime()), given.getSupportActionBar().getTitle().toString());

        MainActivity main = main();
        drawer(main, R.id.nav_events_by_date);
        // The drawer's intent carries no date, so the screen opens asking for one.
        ShowPostByDateActivity none = Robolectric.buildActivity(ShowPostByDateActivity.class, nextStarted(app)).setup().get();
        TextView message = none.findViewById(R.id.tvMessage);
        assertEquals(none.getString(R.string.SelectDate), none.getSupportActionBar().getTitle().toString());
        assertEquals(none.getString(R.string.PleaseSelectDateFromCalendar), message.getText().toString());

        CalendarView calendarView = none.findViewById(R.id.calendarView);
        // The picker listener is private in CalendarView's delegate. Two reflective reads reach
        // it.
        CalendarView.OnDateChangeListener picker = (CalendarView.OnDateChangeListener) field(field(calendarView, "mDelegate"), "mOnDateChangeListener");
        Calendar in3 = pick(picker, calendarView, 3);
        Idle.until(() -> none.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        // Both posts three days ahead are listed. The 23:30 one shows a late time still counts for
        // that day.
        assertEquals(Arrays.asList("Drama night", "Late show"), shown(none.getWindow().getDecorView(), R.id.recyclerView));
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(in3.getTime()), none.getSupportActionBar().getTitle().toString());

        // A day with no events says so; with no network nothing is asked.
        pick(picker, calendarView, 10);
        // Ten days ahead has no posts, so the message view is shown instead.
        Idle.until(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.NoEventsAvailable), message.getText().toString());
        // A null active network counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pick(picker, calendarView, 3);
        // No wait is needed: the offline message is set at once and the content layout stays
        // INVISIBLE.
        assertEquals(none.getString(R.string.NoInternet), message.getText().toString());
        assertEquals(View.INVISIBLE, none.findViewById(R.id.contentLayout).getVisibility());
    }

    @Test
    public void eventsByDateShowServerErrors() throws Exception {
        int postId = TestServer.addPost(host, "Cricket final", "Sports", day(1, "10:00:00"), 2);
        Intent intent = new Intent(app, ShowPostByDateActivity.class).putExtra("date", day(1, "10:00:00"));
        String wrong = app.getString(R.string.SomethingWrong);
        // With the by-date endpoint failing, the first screen shows the error in its message view.
        TestServer.get().failing.add("get_post_bydate.php");
        ShowPostByDateActivity failed = Robolectric.buildActivity(ShowPostByDateActivity.class, intent).setup().get();
        TextView message = failed.findViewById(R.id.tvMessage);
        Idle.until(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(wrong, message.getText().toString());

        TestServer.get().failing.clear();
        // Same intent, endpoint healthy: a fresh activity loads the list.
        ShowPostByDateActivity screen = Robolectric.buildActivity(ShowPostByDateActivity.class, intent).setup().get();
        Idle.until(() -> screen.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Cricket final"), shown(screen.getWindow().getDecorView(), R.id.recyclerView));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Both add and remove fail from here on.
        TestServer.get().failing.addAll(Arrays.asList("add_favourite.php", "remove_favourite.php"));
        list.getChildAt(0).findViewById(R.id.layoutNotFavorite).performClick();
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // The toast is cleared so the next wait needs a new error toast, not the one from the
        // first tap.
        ShadowToast.reset();
        list.getChildAt(0).findViewById(R.id.layoutFavorite).performClick();
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // Neither failing request changed the store, so the post is not a favourite.
        assertFalse(favourite(postId));
    }

    /** Taps the day that is days from today on the calendar: the CalendarView reports it to its listener. */
    private static Calendar pick(CalendarView.OnDateChangeListener picker, CalendarView view, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        // Calendar.MONTH is zero-based, which is the month form the listener expects. The Calendar
        // is returned so the caller can format the expected title.
        picker.onSelectedDayChange(view, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return day;
    }

    @Test
    public void calendarViewFromTheDrawerOpensWithItsToolbarAndUpClosesIt() {
        MainActivity main = main();
        drawer(main, R.id.nav_calendar);
        Intent started = nextStarted(app);
        assertEquals(CalenderViewActivity.class.getName(), started.getComponent().getClassName());
        CalenderViewActivity view = Robolectric.buildActivity(CalenderViewActivity.class, started).setup().get();
        // toolbar1 is the screen's own toolbar, expected to be titled "Calendar" with an up icon.
        Toolbar toolbar = view.findViewById(R.id.toolbar1);
        assertEquals("Calendar", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        assertFalse(view.isFinishing());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation icon is an ImageButton child. Clicking it is expected to
            // finish the activity.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(view.isFinishing());
    }
}
