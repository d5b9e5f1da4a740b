/*
 * Robolectric tests for creating events, showing their details, favouriting, commenting on and
 * reporting them, driven through the real activities against TestServer. TestServer's store holds
 * the users, posts, comments, favourites and reports the asserts read back. Static helpers wrap
 * the repeated waits and view lookups, and most checks wait with Idle.until on a condition so
 * asynchronous server answers can land first. Each test logs a user in, seeds data with
 * TestServer.api() or addPost, opens an activity, then checks views, toasts, started intents and
 * the store. Error paths are made by naming endpoints in the failing collection, removing the
 * active network, or deleting the user from the store.
 */
package com.lanveno.eventlover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanveno.eventlover.activities.CreateEventActivity;
import com.lanveno.eventlover.activities.MainActivity;
import com.lanveno.eventlover.activities.ShowPostActivity;
import com.lanveno.eventlover.activities.ShowProfileActivity;
import com.lanveno.eventlover.models.User;
import com.theartofdev.edmodo.cropper.CropImage;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.List;

import eventsapi.Store;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private Application app;

    @Before
    public void setUp() {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so the first non-null
     * result is kept in a one-element array. A lambda cannot assign a local variable.
     */
    static Intent nextStarted(Application app) {
        final Intent[] next = new Intent[1];
        Idle.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Scrolls so the row is laid out, then on each poll advances the main looper by 20 ms so
     * layout and pending posts run. It stops once a holder exists for that adapter position.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Idle.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position);
    }

    static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * isShown also requires every ancestor to be visible. The null check covers views that are not
     * inflated yet, such as a fragment still loading.
     */
    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).itemView.findViewById(R.id.tvPostTitle)).getText().toString();
    }

    /**
     * Settles first so the current page's pending server answers are handled before the switch.
     * leave is for switching while they are still pending.
     */
    static void drawer(MainActivity main, int id) {
        Idle.settle();
        leave(main, id);
    }

    /** Picks a drawer item at once, before the shown page's server answers are handled. */
    static void leave(MainActivity main, int id) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
        // Runs the fragment transaction at once, so the new page's views can be looked up right
        // after the call.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private void fillForm(CreateEventActivity form) {
        ((EditText) form.findViewById(R.id.edEventName)).setText("Book fair");
        ((EditText) form.findViewById(R.id.edDetails)).setText("Old and new books");
        ((EditText) form.findViewById(R.id.edMap)).setText("Kothrud depot");
    }

    /**
     * Picks tomorrow and 18:30 through the real dialogs, idling after each positive click so the
     * listener results land in the form. It returns the date as yyyy-MM-dd with Locale.US, the
     * form the tests compare with tvDate and with the stored date_time.
     */
    private String pickDateTime(CreateEventActivity form) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        form.findViewById(R.id.tvDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.tvTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime());
    }

    private void pickLocation(CreateEventActivity form) {
        ((EditText) form.findViewById(R.id.edLocation)).setText("Kothrud");
        // Typing a place name starts the location search; the first result row is waited for and
        // clicked, which sets tvLocation, for example to "Kothrud, Pune".
        row(form.findViewById(R.id.recyclerLocation), 0).itemView.performClick();
    }

    /**
     * Clicking select must start the crop activity, checked by class name. The test then writes an
     * 8x8 PNG to the cache dir and returns it as a RESULT_OK result with the file's Uri, as the
     * cropper would. The file is returned so callers can compare it with the uploaded bytes.
     */
    private File pickImage(CreateEventActivity form) throws Exception {
        form.findViewById(R.id.btSelectImage).performClick();
        Intent cropper = shadowOf(app).getNextStartedActivity();
        assertEquals("com.theartofdev.edmodo.cropper.CropImageActivity", cropper.getComponent().getClassName());
        File image = new File(app.getCacheDir(), "cropped1.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(cropper, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return image;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createEventFromMyEventsUploadsItAndListsIt() throws Exception {
        User me = TestServer.loggedIn(app, "Neha Kulkarni", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main, R.id.nav_my_events);
        Idle.until(() -> shown(main, R.id.btCreateNewEvent));
        // With no events posted, My events shows the empty text and the create button.
        assertEquals(main.getString(R.string.YouHaventPostedAnyUpcomingEvents), text(main, R.id.textNoData).getText().toString());
        main.findViewById(R.id.btCreateNewEvent).performClick();
        Intent start = nextStarted(app);
        assertEquals(CreateEventActivity.class.getName(), start.getComponent().getClassName());
        CreateEventActivity form = Robolectric.buildActivity(CreateEventActivity.class, start).setup().get();
        fillForm(form);
        ((Spinner) form.findViewById(R.id.spCategory)).setSelection(3);
        String day = pickDateTime(form);
        assertEquals(day, text(form, R.id.tvDate).getText().toString());
        assertEquals("18:30", text(form, R.id.tvTime).getText().toString());
        pickLocation(form);
        assertEquals("Kothrud, Pune", text(form, R.id.tvLocation).getText().toString());
        File image = pickImage(form);
        assertEquals(View.VISIBLE, form.findViewById(R.id.imEvent).getVisibility());
        form.findViewById(R.id.btPublish).performClick();
        // The form finishing is the sign that the publish answer came back successful.
        Idle.until(form::isFinishing);
        assertEquals("Event published successfully", ShadowToast.getTextOfLatestToast());
        List<Store.Post> posts = TestServer.get().store.posts;
        Store.Post post = posts.get(posts.size() - 1);
        assertEquals(me.getUser_id(), post.user_id);
        assertEquals("Book fair", post.name);
        assertEquals("Education", post.category);
        // The picked 18:30 is stored with seconds appended, giving day plus " 18:30:00".
        assertEquals(day + " 18:30:00", post.date_time);
        assertEquals(2, post.location_id);
        assertEquals("Old and new books", post.details);
        assertEquals("Kothrud depot", post.map);
        // Downloads the image from the URL stored with the post and compares it byte for byte with
        // the file fed back from the crop result.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(post.image).build()).execute().body().bytes();
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(image.toPath()), served));
        // Reopening My events reloads the list, and the new event is expected at position 0.
        drawer(main, R.id.nav_my_events);
        Idle.until(() -> shown(main, R.id.recyclerPost));
        RecyclerView list = main.findViewById(R.id.recyclerPost);
        assertEquals("Book fair", title(list, 0));
        row(list, 0).itemView.performClick();
        ShowPostActivity details = Robolectric.buildActivity(ShowPostActivity.class, nextStarted(app)).setup().get();
        Idle.until(() -> shown(details, R.id.coordinatorLayout));
        assertEquals("Book fair", text(details, R.id.postTitle).getText().toString());

        drawer(main, R.id.nav_home);
        // Both the list and its adapter are waited for, since the adapter may still be null while
        // the feed is loading.
        Idle.until(() -> main.findViewById(R.id.recyclerPost) != null && ((RecyclerView) main.findViewById(R.id.recyclerPost)).getAdapter() != null);
        RecyclerView feed = main.findViewById(R.id.recyclerPost);
        boolean inFeed = false;
        // Reads titles from row 0 up to itemCount minus 2 and stops at the first "Book fair".
        for (int i = 0; i < feed.getAdapter().getItemCount() - 1 && !inFeed; i++) {
            inFeed = "Book fair".equals(title(feed, i));
        }
        assertTrue(inFeed);
    }

    @Test
    public void createEventRefusesMissingFieldsInTurn() throws Exception {
        TestServer.loggedIn(app, "Amit Deshmukh", 0);
        int before = TestServer.get().store.posts.size();
        CreateEventActivity form = Robolectric.buildActivity(CreateEventActivity.class).setup().get();
        View publish = form.findViewById(R.id.btPublish);
        // An empty form sets the same error on all three text fields in one click, before any
        // other check.
        publish.performClick();
        String empty = form.getString(R.string.FieldCantBeEmpty);
        assertEquals(empty, ((EditText) form.findViewById(R.id.edEventName)).getError());
        assertEquals(empty, ((EditText) form.findViewById(R.id.edDetails)).getError());
        assertEquals(empty, ((EditText) form.findViewById(R.id.edMap)).getError());

        fillForm(form);
        publish.performClick();
        // With the spinner left at its initial item, publish is refused with the choose-category
        // toast.
        assertEquals(form.getString(R.string.create_event_choose_category), ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.spCategory)).setSelection(1);
        publish.performClick();
        // Each later check is reached only after the one before it passes: date, then location,
        // then image.
        assertEquals(form.getString(R.string.create_event_choose_date), text(form, R.id.tvDate).getError());
        pickDateTime(form);
        assertNull(text(form, R.id.tvDate).getError());
        publish.performClick();
        assertEquals(form.getString(R.string.create_event_choose_location), text(form, R.id.tvLocation).getError());
        pickLocation(form);
        publish.performClick();
        assertEquals(form.getString(R.string.create_event_choose_image), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        // After every refusal the form stays open and no post was stored.
        assertEquals(before, TestServer.get().store.posts.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createEventReportsCropErrorNoNetworkAndServerRefusal() throws Exception {
        User me = TestServer.loggedIn(app, "Pooja Jadhav", 0);
        int before = TestServer.get().store.posts.size();
        CreateEventActivity form = Robolectric.buildActivity(CreateEventActivity.class).setup().get();
        form.findViewById(R.id.btSelectImage).performClick();
        shadowOf(form).receiveResult(shadowOf(app).getNextStartedActivity(), CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, new IllegalStateException("unreadable")));
        assertEquals(form.getString(R.string.create_event_image_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.imEvent).getVisibility());

        fillForm(form);
        ((Spinner) form.findViewById(R.id.spCategory)).setSelection(2);
        pickDateTime(form);
        pickLocation(form);
        pickImage(form);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline check.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        form.findViewById(R.id.btPublish).performClick();
        Idle.until(() -> form.findViewById(R.id.snackbar_text) != null);
        assertEquals(form.getString(R.string.NoInternet), text(form, R.id.snackbar_text).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        // A failing location search is reported with the SomethingWrong toast while the user
        // types.
        TestServer.get().failing.add("search_location.php");
        ((EditText) form.findViewById(R.id.edLocation)).setText("Kot");
        Idle.until(() -> form.getString(R.string.SomethingWrong).equals(ShadowToast.getTextOfLatestToast()));
        TestServer.get().failing.clear();
        // Deleting the logged-in user from the store makes the server refuse the publish with
        // "User not found". The form stays open and no post is added.
        TestServer.get().store.users.removeIf(u -> u.user_id == me.getUser_id());
        form.findViewById(R.id.btPublish).performClick();
        Idle.until(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals(before, TestServer.get().store.posts.size());
    }

    /**
     * Registers and logs in another user through the API alone, without the app, so they can act
     * as an author or guest. The logged-in user of the app is not passed in here.
     */
    static User user(String name) throws Exception {
        return TestServer.api().userLogin(TestServer.register(name, 0), TestServer.PASSWORD).execute().body().getUser();
    }

    private ShowPostActivity openPost(int postId) {
        ShowPostActivity post = Robolectric.buildActivity(ShowPostActivity.class,
                new Intent(app, ShowPostActivity.class).putExtra("post_id", postId)).setup().get();
        // Waits for either the event content or the error view, so the helper also serves the
        // error tests.
        Idle.until(() -> shown(post, R.id.coordinatorLayout) || shown(post, R.id.somethingWrong));
        return post;
    }

    /**
     * Builds a real context menu by asking the view to fill it. Tests can then find items by id
     * and pass them to onContextItemSelected as a long press would.
     */
    static Menu contextMenu(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

    private String clipboard() {
        // Reads the text of the first item of the primary clip, which a copy action is expected to
        // have set.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private boolean favourite(int userId, int postId) {
        return TestServer.get().store.favourites.stream().anyMatch(f -> f.user_id == userId && f.post_id == postId);
    }

    @Test
    public void eventDetailsShowTheEventAndLeadToItsActions() throws Exception {
        User me = TestServer.loggedIn(app, "Sara Shaikh", 0);
        User author = user("Omkar Pawar");
        int postId = TestServer.addPost(author.getUser_id(), "Jazz night", "Music", "2031-06-01 19:00:00", 3);
        ShowPostActivity post = openPost(postId);
        assertEquals("Jazz night", text(post, R.id.postTitle).getText().toString());
        // The stored date_time is shown as a weekday-day-month-year date and a 12-hour time, as
        // these two asserts show.
        assertEquals("Sunday 01 Jun,2031", text(post, R.id.postDate).getText().toString());
        assertEquals("07:00 PM", text(post, R.id.postTime).getText().toString());
        assertEquals("Music", text(post, R.id.postCategory).getText().toString());
        assertEquals("Andheri", text(post, R.id.postLocation).getText().toString());
        assertEquals("Omkar Pawar", text(post, R.id.userName).getText().toString());
        assertEquals("Jazz night details", text(post, R.id.postDetails).getText().toString());
        assertEquals("0", text(post, R.id.totalFavourites).getText().toString());
        assertTrue(shown(post, R.id.report));

        // The count and the favourite button change at once on click; the store is updated later,
        // so the test polls it.
        post.findViewById(R.id.fabNotFavourite).performClick();
        assertEquals("1", text(post, R.id.totalFavourites).getText().toString());
        assertTrue(shown(post, R.id.fabFavourite));
        Idle.until(() -> favourite(me.getUser_id(), postId));
        post.findViewById(R.id.fabFavourite).performClick();
        assertEquals("0", text(post, R.id.totalFavourites).getText().toString());
        Idle.until(() -> !favourite(me.getUser_id(), postId));

        // Selecting item 301 of the details' context menu is expected to copy the details text.
        post.onContextItemSelected(contextMenu(post.findViewById(R.id.postDetails)).findItem(301));
        assertEquals("Jazz night details", clipboard());

        post.findViewById(R.id.profileLayout).performClick();
        Intent profile = nextStarted(app);
        assertEquals(ShowProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(author.getUser_id(), profile.getIntExtra("user_id", -1));

        post.findViewById(R.id.report).performClick();
        Intent report = nextStarted(app);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(postId, report.getIntExtra("post_id", -1));

        post.findViewById(R.id.fabNevigation).performClick();
        Intent navigation = nextStarted(app);
        // The navigation intent carries the post's map text and an explicit package.
        assertEquals("google.navigation:q=Town hall, Pune", navigation.getData().toString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());

        post.findViewById(R.id.fabShare).performClick();
        // The share intent is wrapped in a chooser, so the actual ACTION_SEND intent is read from
        // EXTRA_INTENT. Its stream Uri uses the app's provider authority.
        Intent share = nextStarted(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.lanveno.eventlover.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        post.findViewById(R.id.postImage).performClick();
        Intent photo = nextStarted(app);
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        // addPost appended this post last, so the last stored image URL is this post's.
        assertEquals(TestServer.get().store.posts.get(TestServer.get().store.posts.size() - 1).image, photo.getStringExtra("url"));
        PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get();
        assertEquals("Jazz night", view.getSupportActionBar().getTitle());
        assertNotNull(((ImageView) view.findViewById(R.id.photoView)).getDrawable());
    }

    @Test
    public void commentsAreAddedCopiedAndOnlyOwnRemoved() throws Exception {
        User me = TestServer.loggedIn(app, "Rohan Gokhale", 0);
        User author = user("Tanvi Bhosale");
        int postId = TestServer.addPost(author.getUser_id(), "Food walk", "Festival", "2031-07-02 10:00:00", 1);
        TestServer.api().addComment(author.getUser_id(), postId, "Bring water").execute();
        ShowPostActivity post = openPost(postId);
        RecyclerView comments = post.findViewById(R.id.recyclerView);
        assertEquals("Bring water", ((TextView) row(comments, 0).itemView.findViewById(R.id.comment)).getText().toString());

        post.findViewById(R.id.imSend).performClick();
        // An empty comment is refused with a toast and no request.
        assertEquals("Type Something!", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.writeComment)).setText("Count me in");
        post.findViewById(R.id.imSend).performClick();
        Idle.until(() -> comments.getAdapter().getItemCount() == 2);
        // After the comment is stored and listed, the input field is cleared.
        assertEquals("", ((EditText) post.findViewById(R.id.writeComment)).getText().toString());
        Store.Comment stored = TestServer.get().store.comments.get(TestServer.get().store.comments.size() - 1);
        assertEquals(me.getUser_id(), stored.user_id);
        assertEquals("Count me in", stored.comment_text);

        Menu others = contextMenu(row(comments, 0).itemView);
        // Another user's comment offers one item, copy (121). The user's own comment offers two,
        // where 122 deletes it.
        assertEquals(1, others.size());
        post.onContextItemSelected(others.findItem(121));
        assertEquals("Bring water", clipboard());
        Menu own = contextMenu(row(comments, 1).itemView);
        assertEquals(2, own.size());
        post.onContextItemSelected(own.findItem(122));
        Idle.until(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals("Comment deleted.", ShadowToast.getTextOfLatestToast());
        assertFalse(TestServer.get().store.comments.contains(stored));
    }

    @Test
    public void ownEventHidesReportAndLetsTheAuthorRemoveAnyComment() throws Exception {
        User me = TestServer.loggedIn(app, "Isha Naik", 0);
        User guest = user("Varun Shinde");
        int postId = TestServer.addPost(me.getUser_id(), "Run for all", "Sports", "2031-08-03 06:30:00", 6);
        TestServer.api().addComment(guest.getUser_id(), postId, "Route?").execute();
        ShowPostActivity post = openPost(postId);
        assertFalse(shown(post, R.id.report));
        RecyclerView comments = post.findViewById(R.id.recyclerView);
        // Someone else's event, opened on top, leaves this list's delete rights as they were.
        int other = TestServer.addPost(guest.getUser_id(), "Swim meet", "Sports", "2031-08-04 07:00:00", 6);
        TestServer.api().addComment(guest.getUser_id(), other, "Lanes?").execute();
        openPost(other);
        Idle.settle();
        // The event's author may delete a guest's comment; removing the only one shows the "No
        // comments" text.
        post.onContextItemSelected(contextMenu(row(comments, 0).itemView).findItem(122));
        Idle.until(() -> shown(post, R.id.noComments));
        assertEquals("No comments", text(post, R.id.noComments).getText().toString());
        assertTrue(TestServer.get().store.comments.stream().noneMatch(c -> c.post_id == postId));
    }

    @Test
    public void eventDetailsShowErrorForUnknownIdAndNoNetwork() throws Exception {
        TestServer.loggedIn(app, "Kavya Pillai", 0);
        ShowPostActivity unknown = openPost(987654);
        // An id with no stored post shows SomethingWrong in place of the content.
        assertEquals(unknown.getString(R.string.SomethingWrong), text(unknown, R.id.somethingWrong).getText().toString());
        assertFalse(shown(unknown, R.id.coordinatorLayout));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ShowPostActivity offline = openPost(1);
        // With no network the details screen shows NoInternet in the same error view.
        assertEquals(offline.getString(R.string.NoInternet), text(offline, R.id.somethingWrong).getText().toString());
    }

    @Test
    public void eventDetailsShowServerErrors() throws Exception {
        User me = TestServer.loggedIn(app, "Mira Joshi", 0);
        int postId = TestServer.addPost(user("Anand Kale").getUser_id(), "Poetry evening", "Other", "2031-10-06 17:00:00", 2);
        TestServer.api().addComment(me.getUser_id(), postId, "See you").execute();
        // When the details request fails, the whole screen shows the error view.
        TestServer.get().failing.add("show_post_details_byid.php");
        ShowPostActivity failed = openPost(postId);
        assertEquals(failed.getString(R.string.SomethingWrong), text(failed, R.id.somethingWrong).getText().toString());
        assertFalse(shown(failed, R.id.coordinatorLayout));

        TestServer.get().failing.clear();
        TestServer.get().failing.add("get_comments.php");
        ShowPostActivity post = openPost(postId);
        // When only the comments request fails, the details show but the comment area offers a
        // retry with the error text.
        Idle.until(() -> shown(post, R.id.btRetry));
        assertEquals(post.getString(R.string.SomethingWrong), text(post, R.id.noComments).getText().toString());
        TestServer.get().failing.clear();
        // Retrying after the failure is cleared loads the one seeded comment.
        post.findViewById(R.id.btRetry).performClick();
        RecyclerView comments = post.findViewById(R.id.recyclerView);
        Idle.until(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1);

        // All four write endpoints fail; each action must report the failure and undo nothing in
        // the store.
        TestServer.get().failing.addAll(Arrays.asList("add_favourite.php", "remove_favourite.php", "add_comment.php", "remove_comment.php"));
        post.findViewById(R.id.fabNotFavourite).performClick();
        Idle.until(() -> post.getString(R.string.SomethingWrong).equals(ShadowToast.getTextOfLatestToast()));
        // The toast record is reset so the next wait sees a new toast rather than the identical
        // one already shown.
        ShadowToast.reset();
        post.findViewById(R.id.fabFavourite).performClick();
        Idle.until(() -> post.getString(R.string.SomethingWrong).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) post.findViewById(R.id.writeComment)).setText("Running late");
        post.findViewById(R.id.imSend).performClick();
        Idle.until(() -> "Something Wrong!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed send keeps the typed comment in the field.
        assertEquals("Running late", ((EditText) post.findViewById(R.id.writeComment)).getText().toString());
        ShadowToast.reset();
        post.onContextItemSelected(contextMenu(row(comments, 0).itemView).findItem(122));
        Idle.until(() -> "Something Wrong!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed delete leaves the comment in the list.
        assertEquals(1, comments.getAdapter().getItemCount());
    }

    private ReportActivity openReport(int postId) {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent(app, ReportActivity.class).putExtra("post_id", postId)).setup().get();
        // Idles once so the screen's posted setup work has run before the test touches the
        // spinner.
        shadowOf(Looper.getMainLooper()).idle();
        return report;
    }

    @Test
    public void reportSendsTheChosenProblem() throws Exception {
        User me = TestServer.loggedIn(app, "Nikhil More", 0);
        int postId = TestServer.addPost(user("Ritu Sawant").getUser_id(), "Car expo", "Business", "2031-09-04 11:00:00", 4);
        ReportActivity report = openReport(postId);
        ((Spinner) report.findViewById(R.id.spProblem)).setSelection(2);
        // Idling delivers the spinner's selection callback before the send click.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) report.findViewById(R.id.edReportText)).setText("It is a sale, not an expo");
        report.findViewById(R.id.btSendReport).performClick();
        Idle.until(report::isFinishing);
        assertEquals("Send successful", ShadowToast.getTextOfLatestToast());
        Store.Report stored = TestServer.get().store.reports.get(TestServer.get().store.reports.size() - 1);
        assertEquals(me.getUser_id(), stored.user_id);
        assertEquals(postId, stored.post_id);
        assertEquals("Fake event", stored.type);
        assertEquals("It is a sale, not an expo", stored.description);
    }

    @Test
    public void reportRefusesPlaceholderEmptyTextServerErrorAndNoNetwork() throws Exception {
        TestServer.loggedIn(app, "Gauri Kale", 0);
        int before = TestServer.get().store.reports.size();
        ReportActivity report = openReport(TestServer.addPost(user("Sunil Rane").getUser_id(), "Bike rally", "Sports", "2031-09-05 08:00:00", 5));
        View send = report.findViewById(R.id.btSendReport);
        send.performClick();
        // Checks come in turn: the empty text error first, then the placeholder problem toast.
        assertEquals("Write something", ((EditText) report.findViewById(R.id.edReportText)).getError());
        ((EditText) report.findViewById(R.id.edReportText)).setText("Looks wrong");
        send.performClick();
        assertEquals("Please select a problem", ShadowToast.getTextOfLatestToast());

        ((Spinner) report.findViewById(R.id.spProblem)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.get().failing.add("add_report.php");
        send.performClick();
        Idle.settle();
        // A server failure shows a toast and keeps the screen open.
        assertEquals("Something wrong!", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send.performClick();
        Idle.until(() -> report.findViewById(R.id.snackbar_text) != null);
        // With no network a Snackbar reports it, and nothing reaches the server.
        assertEquals("No internet connection!", text(report, R.id.snackbar_text).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(report.isFinishing());
        // No refused, failed or offline send stored a report.
        assertEquals(before, TestServer.get().store.reports.size());
    }
}
