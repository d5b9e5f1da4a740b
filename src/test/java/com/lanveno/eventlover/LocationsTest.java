/*
 * Drives the location chooser and the add-location screen through their views in Robolectric and
 * checks the results in the test server's store, in the saved preference list, on the home badge
 * and in the filtered feed. The helpers read what the screens show: rows of the location list,
 * chips, checkboxes and the ids saved in preferences. They block through Idle.until whenever a
 * server answer has to arrive first. setUp resets the shared store and logs in before each test,
 * so the posts and locations each test sees are only the ones it adds or the store starts with.
 */
package com.lanveno.eventlover;

import static com.lanveno.eventlover.HomeFeedTest.day;
import static com.lanveno.eventlover.HomeFeedTest.drawer;
import static com.lanveno.eventlover.HomeFeedTest.main;
import static com.lanveno.eventlover.HomeFeedTest.nextStarted;
import static com.lanveno.eventlover.HomeFeedTest.page;
import static com.lanveno.eventlover.HomeFeedTest.pull;
import static com.lanveno.eventlover.HomeFeedTest.shown;
import static com.lanveno.eventlover.HomeFeedTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.chip.ChipGroup;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanveno.eventlover.activities.AddNewLocationActivity;
import com.lanveno.eventlover.activities.MainActivity;
import com.lanveno.eventlover.activities.SearchLocationsActivity;
import com.lanveno.eventlover.fragments.FragmentCalender;
import com.lanveno.eventlover.fragments.FragmentTomorrow;
import com.lanveno.eventlover.models.LocationSelection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import eventsapi.Store;

/** Choosing the feed's locations (and the home menu badge) and adding a new location. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class LocationsTest {
    /**
     * Set in setUp; used to read the selection preferences, to catch started intents and to reach
     * the connectivity service.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The store is reached through TestServer.get() in every test, so what one test adds can
        // still be there for the next one.
        Store store = TestServer.get().store;
        // Cleared so the feed assertions only see the three posts the badge test adds.
        store.posts.clear();
        // The add test creates "Baner", while other tests expect that name to be new and a search
        // for it to find exactly one row; removing it here keeps both true whatever order the
        // tests run in.
        store.locations.removeIf(l -> l.name.equals("Baner"));
        app = RuntimeEnvironment.getApplication();
        TestServer.loggedIn(app, "Place Picker", 0);
    }

    /**
     * Waits until the adapter is set and every item has a laid-out child view. The class-level
     * h4000dp qualifier makes the screen tall enough for all rows to lay out at once; on a short
     * screen the RecyclerView would hold fewer children than items, and this wait would time out.
     */
    private static List<String> listed(SearchLocationsActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Checked again on every poll, so the wait also covers the list being refilled after the
        // filter text changes.
        Idle.until(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvLocationName)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the list as it reads once the wait has seen the expected names, so the caller's
     * assertEquals repeats a comparison that has already held; if the filter never yields the
     * expected names, Idle.until fails after ten seconds.
     */
    private static List<String> typed(SearchLocationsActivity screen, String key, List<String> expected) {
        ((EditText) screen.findViewById(R.id.edSearchLocation)).setText(key);
        Idle.until(() -> listed(screen).equals(expected));
        return listed(screen);
    }

    /**
     * Matches the exact shown name among the rows currently laid out and returns that row's
     * checkbox; a name with no visible row fails the test at once.
     */
    private static CheckBox box(SearchLocationsActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tvLocationName)).getText().toString())) {
                return row.findViewById(R.id.checkLocation);
            }
        }
        throw new AssertionError("no location " + name);
    }

    /**
     * Chip texts in the ChipGroup's child order, which the tests compare against the order in
     * which boxes were checked.
     */
    private static List<String> chips(SearchLocationsActivity screen) {
        ChipGroup group = screen.findViewById(R.id.chipGroup);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * Reads the JSON array stored under "lacationList" in the "selectedLocations" preferences and
     * returns the ids in stored order, for example [2, 3] after checking Kothrud and then Andheri.
     */
    private List<Integer> savedIds() {
        String json = app.getSharedPreferences("selectedLocations", Context.MODE_PRIVATE).getString("lacationList", null);
        List<Integer> ids = new ArrayList<>();
        for (LocationSelection l : new Gson().fromJson(json, LocationSelection[].class)) ids.add(l.getId());
        return ids;
    }

    /**
     * The last addPost argument links a post to a location id; the saved ids below show that
     * Kothrud is 2 and Andheri is 3. Choosing those two should therefore keep "Kothrud fair" and
     * "Andheri show" in the feed and drop "Nashik mela", which uses id 4.
     */
    @Test
    public void chosenLocationsShowAsChipsAreSavedCountedOnTheBadgeAndFilterTheFeed() throws Exception {
        int me = SharedPrefManaager.getmInstance(app).getUser().getUser_id();
        TestServer.addPost(me, "Kothrud fair", "Festival", day(1, "10:00:00"), 2);
        TestServer.addPost(me, "Andheri show", "Music", day(1, "18:00:00"), 3);
        TestServer.addPost(me, "Nashik mela", "Festival", day(1, "11:00:00"), 4);
        MainActivity main = main();
        // The badge is only looked up once it exists in the activity. Its parent is the clickable
        // item that opens the chooser.
        Idle.until(() -> main.findViewById(R.id.badgeCounter) != null);
        TextView badge = main.findViewById(R.id.badgeCounter);
        ((View) badge.getParent()).performClick();
        // The started intent is kept as the request, so the chooser's result can be delivered back
        // to MainActivity against that same request.
        Intent request = nextStarted(app);
        SearchLocationsActivity screen = Robolectric.buildActivity(SearchLocationsActivity.class, request).setup().get();

        assertTrue(listed(screen).containsAll(Arrays.asList("Shivaji Nagar", "Kothrud", "Andheri", "Panchavati", "Sitabuldi", "Rankala")));
        // Lower-case "kot" narrows the list to "Kothrud", so the match ignores case.
        assertEquals(Arrays.asList("Kothrud"), typed(screen, "kot", Arrays.asList("Kothrud")));
        box(screen, "Kothrud").performClick();
        assertEquals(Arrays.asList("Kothrud"), chips(screen));
        // One checkbox click already writes the selection; nothing else has to be confirmed before
        // the preference holds [2].
        assertEquals(Arrays.asList(2), savedIds());

        ((EditText) screen.findViewById(R.id.edSearchLocation)).setText("");
        Idle.until(() -> listed(screen).size() >= 6);
        assertTrue(box(screen, "Kothrud").isChecked());
        box(screen, "Andheri").performClick();
        box(screen, "Panchavati").performClick();
        assertEquals(Arrays.asList("Kothrud", "Andheri", "Panchavati"), chips(screen));
        // Unchecking removes only that chip and its saved id, leaving [2, 3] in check order.
        box(screen, "Panchavati").performClick();
        assertEquals(Arrays.asList("Kothrud", "Andheri"), chips(screen));
        assertEquals(Arrays.asList(2, 3), savedIds());

        // Back returns RESULT_OK. Robolectric does not pass the result between activities here, so
        // receiveResult hands it to main. The badge then shows the count of chosen locations, "2".
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // A pull refresh reloads the calendar page with the new choice. The tomorrow tab at index
        // 2 shows the same two posts, because all three were added for day(1).
        FragmentCalender calendar = page(main, FragmentCalender.class);
        pull(calendar);
        assertEquals(Arrays.asList("Andheri show", "Kothrud fair"), shown(calendar));
        tap(main.findViewById(R.id.fragment_container), R.id.tabs1, 2);
        assertEquals(Arrays.asList("Andheri show", "Kothrud fair"), shown(page(main, FragmentTomorrow.class)));
    }

    @Test
    public void clearAllAsksFirstThenEmptiesTheChoice() {
        // Built without an intent, unlike the badge flow; the screen still loads its full location
        // list.
        SearchLocationsActivity screen = Robolectric.buildActivity(SearchLocationsActivity.class).setup().get();
        listed(screen);
        box(screen, "Rankala").performClick();
        box(screen, "Andheri").performClick();
        assertEquals(2, chips(screen).size());

        shadowOf(screen).clickMenuItem(R.id.clearAll);
        // The negative button must leave the chips and the saved ids as they were. After the
        // positive button, savedIds reads an empty list, so the preference is rewritten as an
        // empty array rather than left with old ids.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.AreYouSure), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog's click work may be posted to the main looper, so it is idled before the
        // chips are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, chips(screen).size());
        assertEquals(2, savedIds().size());

        shadowOf(screen).clickMenuItem(R.id.clearAll);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), chips(screen));
        assertEquals(Collections.emptyList(), savedIds());
        // Clearing also unchecks the boxes of rows that are already laid out, not only the chips.
        assertFalse(box(screen, "Rankala").isChecked());
        assertFalse(box(screen, "Andheri").isChecked());
    }

    @Test
    public void aFailedSearchIsShownAndClearAllStillEmptiesTheChoice() {
        // Adding an endpoint name to failing makes the app's call to it fail. Here the location
        // search fails and the screen shows the SomethingWrong toast.
        TestServer.get().failing.add("search_location.php");
        SearchLocationsActivity screen = Robolectric.buildActivity(SearchLocationsActivity.class).setup().get();
        Idle.until(() -> screen.getString(R.string.SomethingWrong).equals(ShadowToast.getTextOfLatestToast()));
        // With no rows loaded, clear all still empties the chips and writes an empty saved list.
        shadowOf(screen).clickMenuItem(R.id.clearAll);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), chips(screen));
        assertEquals(Collections.emptyList(), savedIds());
    }

    /**
     * Spinner index 0 is the placeholder and index 1 is "Pune", as the tests below show. The
     * looper is idled so the spinner's selection reaches the screen before the click. The click
     * goes to the last child of the name field's parent, so the form's submit view has to stay
     * last in that layout.
     */
    private static AddNewLocationActivity fill(AddNewLocationActivity screen, int district, String name) {
        ((Spinner) screen.findViewById(R.id.spDistName)).setSelection(district);
        ((EditText) screen.findViewById(R.id.edVillageName)).setText(name);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup form = (ViewGroup) screen.findViewById(R.id.edVillageName).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();
        return screen;
    }

    @Test
    public void addLocationFromTheDrawerSavesANewPlaceThatChooseLocationsFinds() {
        MainActivity main = main();
        // The drawer item starts AddNewLocationActivity. The started intent is built into the
        // screen, so it opens the way the drawer opens it.
        drawer(main, R.id.nav_add_location);
        AddNewLocationActivity screen = Robolectric.buildActivity(AddNewLocationActivity.class, nextStarted(app)).setup().get();
        fill(screen, 1, "Baner");
        Idle.until(() -> "Location added successful".equals(ShadowToast.getTextOfLatestToast()));
        // A new location is appended at the end of the store's list, so the last entry is the one
        // just added, and district index 1 is saved as "Pune".
        Store.Location added = TestServer.get().store.locations.get(TestServer.get().store.locations.size() - 1);
        assertEquals("Baner", added.name);
        assertEquals("Pune", added.dist);

        // A fresh chooser has to load "Baner" from the server, which shows the new place is stored
        // there and not only on the add screen.
        SearchLocationsActivity choose = Robolectric.buildActivity(SearchLocationsActivity.class).setup().get();
        listed(choose);
        assertEquals(Arrays.asList("Baner"), typed(choose, "Baner", Arrays.asList("Baner")));
    }

    @Test
    public void addLocationRefusesThePlaceholderAnEmptyNameAnExistingPlaceAndNoNetwork() {
        // Stored before any attempt, so the final check proves that none of the four refusals
        // wrote a location.
        int before = TestServer.get().store.locations.size();
        AddNewLocationActivity screen = Robolectric.buildActivity(AddNewLocationActivity.class).setup().get();
        fill(screen, 0, "Baner");
        // The placeholder and the empty name are refused with toasts before any dialog appears, as
        // the null latest dialog shows.
        assertEquals("Please Select District ", ShadowToast.getTextOfLatestToast());
        fill(screen, 2, "");
        assertEquals("Please enter village/city name ", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestDialog());

        // "Kothrud" already exists in district 1. The refusal comes back from the server as a
        // toast and also sets an error on the name field.
        fill(screen, 1, "Kothrud");
        Idle.until(() -> "Same location Exist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Change name or District", ((EditText) screen.findViewById(R.id.edVillageName)).getError().toString());

        // A null active network means no connection. The refusal is then shown as text somewhere
        // in the window rather than as a toast, so the toast count stays the same.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int toasts = ShadowToast.shownToastCount();
        fill(screen, 1, "Baner");
        Idle.until(() -> hasText(screen.getWindow().getDecorView(), "No internet connection!"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(before, TestServer.get().store.locations.size());
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
