/*
 * Tests the drawer's my-events, my-favourites and following-events pages, and AdapterPost on its
 * own, against posts and favourites seeded in the test server. Each test logs in its own named
 * user and opens a fresh MainActivity through open, which waits until either the list or the
 * no-data view is shown. Endpoints added to the server's failing set drive the error paths; the
 * toasts they produce are awaited with toastAfter, and deletions go through confirm. The
 * leave-early helper checks that the page can be left for home while its load is still unanswered.
 */
package com.lanveno.eventlover;

import static com.lanveno.eventlover.EventsTest.drawer;
import static com.lanveno.eventlover.EventsTest.leave;
import static com.lanveno.eventlover.EventsTest.nextStarted;
import static com.lanveno.eventlover.EventsTest.row;
import static com.lanveno.eventlover.EventsTest.shown;
import static com.lanveno.eventlover.EventsTest.text;
import static com.lanveno.eventlover.EventsTest.title;
import static com.lanveno.eventlover.EventsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanveno.eventlover.activities.MainActivity;
import com.lanveno.eventlover.activities.ShowPostActivity;
import com.lanveno.eventlover.adapters.AdapterPost;
import com.lanveno.eventlover.fragments.FragmentHome;
import com.lanveno.eventlover.models.GetPostResponse;
import com.lanveno.eventlover.models.User;

import eventsapi.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
    /**
     * Set in setUp; used for logins, started intents, the connectivity service and the cache
     * directory.
     */
    private Application app;

    @Before
    public void setUp() {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A new MainActivity is built on every call, so a test can open the same page again to see
     * what the server now returns. The wait ends on either outcome, list with adapter or no-data
     * view, so the caller has to check which one it got.
     */
    private MainActivity open(int drawerItem) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main, drawerItem);
        Idle.until(() -> shown(main, R.id.recyclerPost) && ((RecyclerView) main.findViewById(R.id.recyclerPost)).getAdapter() != null
                || shown(main, R.id.noData));
        return main;
    }

    /**
     * Checks the latest alert's message before confirming it, so a wrong dialog fails the test
     * instead of being accepted. The idle runs the work the click posts.
     */
    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a drawer page and leaves it for home before its server call answers. */
    private static void leaveEarly(MainActivity main, int drawerItem) {
        drawer(main, drawerItem);
        leave(main, R.id.nav_home);
        // After the late answer is settled, home must still be the shown fragment.
        Idle.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentHome);
    }

    /**
     * Resetting first keeps an earlier identical toast, such as SomethingWrong from a previous
     * step, from satisfying the wait.
     */
    private static void toastAfter(Runnable action, String text) {
        ShadowToast.reset();
        action.run();
        Idle.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myEventsShowServerErrorsAndSurviveLeavingEarly() throws Exception {
        User me = TestServer.loggedIn(app, "Vinay Patwardhan", 0);
        TestServer.addPost(me.getUser_id(), "Kite day", "Festival", "2031-07-01 10:00:00", 1);
        // The my-events load fails first, so the page shows SomethingWrong with a retry button.
        TestServer.get().failing.add("get_post_byuserid.php");
        MainActivity main = open(R.id.nav_my_events);
        String wrong = main.getString(R.string.SomethingWrong);
        assertEquals(wrong, text(main, R.id.textNoData).getText().toString());
        assertTrue(shown(main, R.id.btRetry));

        TestServer.get().failing.clear();
        main.findViewById(R.id.btRetry).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerPost);
        Idle.until(() -> shown(main, R.id.recyclerPost) && list.getAdapter() != null);
        TestServer.get().failing.add("remove_post.php");
        TestServer.get().failing.add("add_favourite.php");
        row(list, 0).itemView.findViewById(R.id.delete).performClick();
        // With removal failing, the delete ends in a SomethingWrong toast and the list keeps its
        // items. One own post gives two items, just as two posts give three in the listing test.
        toastAfter(() -> confirm(main.getString(R.string.AreYouSureDelete)), wrong);
        assertEquals(2, list.getAdapter().getItemCount());
        toastAfter(() -> row(list, 0).itemView.findViewById(R.id.layoutNotFavorite).performClick(), wrong);

        // Failing again so that the reload started by leaveEarly also fails while the page is
        // being left.
        TestServer.get().failing.add("get_post_byuserid.php");
        leaveEarly(main, R.id.nav_my_events);
    }

    @Test
    public void myFavouritesShowServerErrorsAndSurviveLeavingEarly() throws Exception {
        User me = TestServer.loggedIn(app, "Wasudha Karve", 0);
        // The post belongs to another user; the logged-in user only marks it as a favourite.
        int fair = TestServer.addPost(user("Xavier Dsouza").getUser_id(), "Book fair", "Festival", "2031-08-01 10:00:00", 1);
        TestServer.api().addFavourite(me.getUser_id(), fair).execute();
        TestServer.get().failing.add("get_favourite_events.php");
        MainActivity main = open(R.id.nav_my_favourites);
        String wrong = main.getString(R.string.SomethingWrong);
        assertEquals(wrong, text(main, R.id.textNoData).getText().toString());
        assertTrue(shown(main, R.id.btRetry));

        TestServer.get().failing.clear();
        main.findViewById(R.id.btRetry).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerPost);
        Idle.until(() -> shown(main, R.id.recyclerPost) && list.getAdapter() != null);
        TestServer.get().failing.add("remove_favourite.php");
        TestServer.get().failing.add("add_favourite.php");
        // Both directions of the favourite toggle fail in turn, each ending in the SomethingWrong
        // toast.
        toastAfter(() -> row(list, 0).itemView.findViewById(R.id.layoutFavorite).performClick(), wrong);
        toastAfter(() -> row(list, 0).itemView.findViewById(R.id.layoutNotFavorite).performClick(), wrong);

        TestServer.get().failing.add("get_favourite_events.php");
        leaveEarly(main, R.id.nav_my_favourites);
    }

    /**
     * NATIVE graphics draws real pixels, and the 640dp-tall screen makes the card longer than the
     * screen. Five hundred copies of "details" stretch the card well past that height.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void myEventsShareALongEventsCardWhole() throws Exception {
        User me = TestServer.loggedIn(app, "Nandini Deo", 0);
        int id = TestServer.addPost(me.getUser_id(), "Long talk", "Education", "2031-05-01 10:00:00", 1);
        for (Store.Post post : TestServer.get().store.posts) {
            if (post.post_id == id) post.details = String.join(" ", Collections.nCopies(500, "details"));
        }
        MainActivity main = open(R.id.nav_my_events);
        row(main.findViewById(R.id.recyclerPost), 0).itemView.findViewById(R.id.layoutShare).performClick();
        // Sharing writes the card to images/image.png in the app's cache. A height above 640 shows
        // the whole card was drawn, not just the visible part. An opaque bottom-left pixel shows
        // the last row was painted and not left transparent.
        Bitmap card = BitmapFactory.decodeFile(new File(app.getCacheDir(), "images/image.png").getPath());
        assertTrue(card.getHeight() > 640);
        assertEquals(255, Color.alpha(card.getPixel(0, card.getHeight() - 1)));
    }

    @Test
    public void myEventsListsOwnEventsAndDeletesOneAfterAsking() throws Exception {
        User me = TestServer.loggedIn(app, "Manasi Patil", 0);
        // Two own posts and one post by another user give three items. The own posts come first,
        // in the order asserted.
        int yoga = TestServer.addPost(me.getUser_id(), "Yoga camp", "Sports", "2031-03-01 07:00:00", 1);
        TestServer.addPost(me.getUser_id(), "Chess meet", "Other", "2031-03-02 16:00:00", 2);
        TestServer.addPost(user("Arjun Kadam").getUser_id(), "Not mine", "Other", "2031-03-01 09:00:00", 2);
        MainActivity main = open(R.id.nav_my_events);
        RecyclerView list = main.findViewById(R.id.recyclerPost);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Yoga camp", title(list, 0));
        assertEquals("Chess meet", title(list, 1));

        // Tapping a row opens ShowPostActivity with that post's id in the "post_id" extra; -1
        // would mean the extra was missing.
        row(list, 0).itemView.performClick();
        Intent details = nextStarted(app);
        assertEquals(ShowPostActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(yoga, details.getIntExtra("post_id", -1));

        row(list, 0).itemView.findViewById(R.id.delete).performClick();
        confirm(main.getString(R.string.AreYouSureDelete));
        // After the confirmed delete, the list drops to two items, the toast says
        // DeletedSuccessfully and the post is gone from the store.
        Idle.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(main.getString(R.string.DeletedSuccessfully), ShadowToast.getTextOfLatestToast());
        assertEquals("Chess meet", title(list, 0));
        assertTrue(TestServer.get().store.posts.stream().noneMatch(p -> p.post_id == yoga));
    }

    @Test
    public void myEventsOfflineOffersRetryAndARefusedDeleteKeepsTheRow() throws Exception {
        User me = TestServer.loggedIn(app, "Swati Gore", 0);
        int gone = TestServer.addPost(me.getUser_id(), "Quiz night", "Education", "2031-04-01 20:00:00", 3);
        // The active network is saved before it is cleared, so it can be restored for the retry.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = open(R.id.nav_my_events);
        assertEquals(main.getString(R.string.NoInternet), text(main, R.id.textNoData).getText().toString());
        assertTrue(shown(main, R.id.btRetry));
        // Offline, the page shows NoInternet with retry, and the create-new-event button stays
        // hidden.
        assertFalse(shown(main, R.id.btCreateNewEvent));

        shadowOf(cm).setActiveNetworkInfo(network);
        main.findViewById(R.id.btRetry).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerPost);
        Idle.until(() -> shown(main, R.id.recyclerPost) && list.getAdapter() != null);
        assertEquals("Quiz night", title(list, 0));

        // The post is removed behind the app's back, so the app's own delete of that row is
        // refused. It ends in SomethingWrong, and the list keeps two items.
        TestServer.api().removePost(gone).execute();
        row(list, 0).itemView.findViewById(R.id.delete).performClick();
        confirm(main.getString(R.string.AreYouSureDelete));
        Idle.until(() -> main.getString(R.string.SomethingWrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void myFavouritesListsMarkedEventsAndRemovesOne() throws Exception {
        User me = TestServer.loggedIn(app, "Ketaki Joshi", 0);
        int author = user("Prakash Lele").getUser_id();
        int drama = TestServer.addPost(author, "Drama fest", "Festival", "2031-05-01 18:00:00", 1);
        TestServer.addPost(author, "Unmarked", "Festival", "2031-05-02 18:00:00", 1);
        int dance = TestServer.addPost(author, "Dance show", "Festival", "2031-05-03 18:00:00", 1);
        // Two of the three posts are marked; "Unmarked" must not appear, and the page lists three
        // items.
        TestServer.api().addFavourite(me.getUser_id(), drama).execute();
        TestServer.api().addFavourite(me.getUser_id(), dance).execute();
        MainActivity main = open(R.id.nav_my_favourites);
        RecyclerView list = main.findViewById(R.id.recyclerPost);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Drama fest", title(list, 0));
        assertEquals("Dance show", title(list, 1));

        row(list, 0).itemView.findViewById(R.id.delete).performClick();
        confirm(main.getString(R.string.AreYouSureDeleteFavourit));
        // The row is gone from the adapter as soon as the dialog is confirmed, before the server
        // removal is awaited. The store is then polled until that favourite is removed.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Dance show", title(list, 0));
        Idle.until(() -> TestServer.get().store.favourites.stream().noneMatch(f -> f.user_id == me.getUser_id() && f.post_id == drama));

        MainActivity again = open(R.id.nav_my_favourites);
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.recyclerPost)).getAdapter().getItemCount());
        // Once the last favourite is removed through the API, a fresh open shows the
        // YouHaveNoFavouriteEvents text instead of a list.
        TestServer.api().removeFavourite(me.getUser_id(), dance).execute();
        MainActivity none = open(R.id.nav_my_favourites);
        assertEquals(none.getString(R.string.YouHaveNoFavouriteEvents), text(none, R.id.textNoData).getText().toString());
    }

    @Test
    public void followingEventsShowOnlyEventsOfFollowedUsers() throws Exception {
        User me = TestServer.loggedIn(app, "Aditi Chavan", 0);
        User followed = user("Sameer Bapat");
        TestServer.addPost(followed.getUser_id(), "Poetry evening", "Other", "2031-06-01 17:00:00", 2);
        TestServer.addPost(user("Stranger Danger").getUser_id(), "Stranger's event", "Other", "2031-06-01 17:00:00", 2);
        TestServer.addPost(me.getUser_id(), "My own event", "Other", "2031-06-01 17:00:00", 2);
        // Before any follow, neither the stranger's post nor the user's own post is listed. The
        // page shows the no-upcoming-events text.
        MainActivity nobody = open(R.id.nav_following_events);
        assertEquals(nobody.getString(R.string.NoOneNasNotPostedAnyUpcomingEvents), text(nobody, R.id.textNoData).getText().toString());

        TestServer.api().addFollow(me.getUser_id(), followed.getUser_id()).execute();
        MainActivity main = open(R.id.nav_following_events);
        RecyclerView list = main.findViewById(R.id.recyclerPost);
        // After following, only the followed user's post is listed, shown under that user's name.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Poetry evening", title(list, 0));
        assertEquals("Sameer Bapat", ((TextView) row(list, 0).itemView.findViewById(R.id.tvProfileName)).getText().toString());
    }

    @Test
    public void adapterPostBindsARowOfPostItemView() throws Exception {
        User me = TestServer.loggedIn(app, "Leena Apte", 0);
        int postId = TestServer.addPost(me.getUser_id(), "Art show", "Other", "2031-10-10 12:00:00", 4);
        TestServer.api().addFavourite(me.getUser_id(), postId).execute();
        // The rows come straight from the API for the user's own posts, with no activity involved.
        List<GetPostResponse> posts = TestServer.api().getMyPost(me.getUser_id(), me.getUser_id()).execute().body();
        // Wrapping the application in AppTheme gives the row inflation the app's theme.
        Context context = new ContextThemeWrapper(app, R.style.AppTheme);
        AdapterPost adapter = new AdapterPost(posts, context);
        // The FrameLayout only serves as the parent for inflation; view type 0 is passed directly.
        AdapterPost.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        View row = holder.itemView;
        assertEquals(1, adapter.getItemCount());
        assertEquals("Art show", ((TextView) row.findViewById(R.id.tvPostTitle)).getText().toString());
        assertEquals("Leena Apte", ((TextView) row.findViewById(R.id.tvProfileName)).getText().toString());
        assertEquals("2031-10-10 12:00:00", ((TextView) row.findViewById(R.id.tvPostDateTime)).getText().toString());
        // The last addPost argument, location id 4, is shown as "Panchavati". The single favourite
        // added above is shown as "Favorite(1)". The publish date is only checked for being
        // present.
        assertEquals("Panchavati", ((TextView) row.findViewById(R.id.tvPostLocation)).getText().toString());
        assertEquals("Other", ((TextView) row.findViewById(R.id.tvPostCategory)).getText().toString());
        assertEquals("Favorite(1)", ((TextView) row.findViewById(R.id.tvFavorite)).getText().toString());
        assertNotNull(((TextView) row.findViewById(R.id.tvPublishDate)).getText());
    }
}
