/*
 * Robolectric tests for the people features: the signed-in user's profile inside MainActivity, the
 * profile edit dialog, changing the profile picture through the permission screen and the cropper,
 * the followers and following tabs, people search, and other users' profile screens. Each test
 * signs in through TestServer and seeds users, follows and posts through its API. It then drives
 * the views with performClick and waits with Idle for the outcome. Outcomes are checked both on
 * screen and in the server's store. Failure cases add endpoint script names to TestServer's
 * failing set and then expect the SomethingWrong toast.
 */
package com.lanveno.eventlover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.ListPreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.lanveno.eventlover.activities.MainActivity;
import com.lanveno.eventlover.activities.PasswordVerifyActivity;
import com.lanveno.eventlover.activities.SearchUserActivity;
import com.lanveno.eventlover.activities.SettingsActivity;
import com.lanveno.eventlover.activities.ShowPostActivity;
import com.lanveno.eventlover.activities.ShowProfileActivity;
import com.lanveno.eventlover.activities.ViewFollowersActivity;
import com.lanveno.eventlover.fragments.SettingsFragments;
import com.lanveno.eventlover.models.User;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import eventsapi.Store;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    /**
     * Application under test; its shadow supplies the started intents and permission grants.
     */
    private Application app;
    /**
     * The test server's store, read directly so tests can check what each request changed on the
     * server side.
     */
    private Store store;

    @Before
    public void setUp() {
        store = TestServer.get().store;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A lambda can only capture effectively final locals, so the one-element array lets the
     * condition store the intent it fetched. When Idle.until returns, next[0] holds the first
     * non-null started intent, and its target class must match. Each call consumes one intent from
     * the shadow's queue, so calls must follow the order in which the code under test starts
     * activities.
     */
    private Intent nextStarted(String className) {
        final Intent[] next = new Intent[1];
        Idle.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(className, next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Looks up a registered user's id by logging in with the shared test password, because
     * TestServer.register hands back only the phone number.
     */
    private static int idOf(String phone) throws Exception {
        return TestServer.api().userLogin(phone, TestServer.PASSWORD).execute().body().getUser().getUser_id();
    }

    /**
     * Linear scan of the store's users; returns null when no user has the id. The picture test
     * relies on that result to remove the user.
     */
    private Store.User stored(int id) {
        for (Store.User u : store.users) if (u.user_id == id) return u;
        return null;
    }

    /**
     * True only if the store holds a follow row for exactly this user and followed-user pair; the
     * direction matters.
     */
    private boolean follows(int userId, int followingId) {
        for (Store.Follow f : store.follows) if (f.user_id == userId && f.following_id == followingId) return true;
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * RecyclerView binds rows asynchronously, so this waits until the holder for the position
     * exists before returning its item view.
     */
    private static View row(RecyclerView list, int position) {
        Idle.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clearing the active network info makes the app see no connection. The search test relies on
     * this to take its offline branch.
     */
    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /**
     * Opens the profile fragment on a freshly built MainActivity and waits for the follow counts
     * layout to become visible as the sign that the profile loaded. The null check comes first so
     * the condition does not throw before the fragment's views are inflated.
     */
    private MainActivity profile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idle.settle();
        main.GotoProfileFragment();
        Idle.until(() -> main.findViewById(R.id.followLayout) != null
                && main.findViewById(R.id.followLayout).getVisibility() == View.VISIBLE);
        return main;
    }

    /**
     * Fills the three editable fields of the edit dialog and presses update. The dialog is
     * returned so callers can either wait for it to close or read the field errors left on it.
     */
    private Dialog editDialog(MainActivity main, String name, String email, String location) {
        main.findViewById(R.id.btEditProfile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edFullName)).setText(name);
        ((EditText) dialog.findViewById(R.id.edEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.edLocation)).setText(location);
        dialog.findViewById(R.id.btUpdate).performClick();
        return dialog;
    }

    @Test
    public void myProfileShowsTheUserAndCountsAndOpensItsScreens() throws Exception {
        // The trailing 1 gives an account that the profile shows as Organization; tests passing 0
        // get a plain user.
        User me = TestServer.loggedIn(app, "Nisha Organisers", 1);
        // Seeds exactly one follower and no followings, which the counts of 1 and 0 below check.
        TestServer.api().addFollow(idOf(TestServer.register("Fan One", 0)), me.getUser_id()).execute();
        MainActivity main = profile();
        assertEquals("Nisha Organisers", text(main, R.id.tvName));
        // The mobile number is shown with the +91 prefix added to the stored phone.
        assertEquals("+91" + me.getPhone(), text(main, R.id.tvMobile));
        assertEquals(me.getEmail(), text(main, R.id.tvEmail));
        assertEquals("Pune", text(main, R.id.tvVillageorCity));
        assertEquals("Organization", text(main, R.id.tvType));
        assertEquals("1", text(main, R.id.tvFollowers));
        assertEquals("0", text(main, R.id.tvFollowing));

        main.findViewById(R.id.followersLayout).performClick();
        // The counts go to the followers screen as intent extras; the request extra is 0 here.
        Intent followers = nextStarted(ViewFollowersActivity.class.getName());
        assertEquals(1, followers.getIntExtra("followers", -1));
        assertEquals(0, followers.getIntExtra("following", -1));
        assertEquals(0, followers.getIntExtra("request", -1));
        main.findViewById(R.id.cirImageProfile).performClick();
        assertEquals("Nisha Organisers", nextStarted(PhotoViewActivity.class.getName()).getStringExtra("title"));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        nextStarted(SettingsActivity.class.getName());
        shadowOf(main).clickMenuItem(R.id.action_change_password);
        // Both menu items open the same verification screen and differ only by the type extra: 3
        // for changing the password, 4 for changing the phone number.
        assertEquals(3, nextStarted(PasswordVerifyActivity.class.getName()).getIntExtra("type", -1));
        shadowOf(main).clickMenuItem(R.id.action_Change_phoneNo);
        assertEquals(4, nextStarted(PasswordVerifyActivity.class.getName()).getIntExtra("type", -1));
    }

    @Test
    public void editDialogSavesThroughUpdateUser() throws Exception {
        User me = TestServer.loggedIn(app, "Omkar Bhide", 0);
        MainActivity main = profile();
        Dialog dialog = editDialog(main, "Omkar B", "omkar@mail.example", "Nashik");
        // The dialog closes only after a successful update. The checks that follow cover the
        // toast, the on-screen name and location, the server record and the locally cached user.
        Idle.until(() -> !dialog.isShowing());
        assertEquals(app.getString(R.string.SuccessfullyUpdated), ShadowToast.getTextOfLatestToast());
        assertEquals("Omkar B", text(main, R.id.tvName));
        assertEquals("Nashik", text(main, R.id.tvVillageorCity));
        assertEquals("omkar@mail.example", stored(me.getUser_id()).email);
        assertEquals("Nashik", SharedPrefManaager.getmInstance(app).getUser().getLocation());
    }

    @Test
    public void privacyChoiceMadeInSettingsSurvivesALaterProfileEdit() throws Exception {
        User me = TestServer.loggedIn(app, "Prakash Gore", 0);
        MainActivity main = profile();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Robolectric records a started activity without creating it, so the settings screen is
        // built from the captured intent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                nextStarted(SettingsActivity.class.getName())).setup().get();
        ((ListPreference) ((SettingsFragments) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settingsContainer)).findPreference("mail_pref")).setValue("Only Me");
        // Waiting for the SettingSaved toast ensures the preference change reached the server
        // before the store is checked; "Only Me" is stored as "0".
        Idle.until(() -> app.getString(R.string.SettingSaved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", stored(me.getUser_id()).email_privacy);
        settings.finish();

        // The email is left unchanged and only the location differs, so the check that follows
        // shows the profile update leaves email_privacy at "0".
        Dialog dialog = editDialog(main, "Prakash Gore", me.getEmail(), "Satara");
        Idle.until(() -> !dialog.isShowing());
        assertEquals("Satara", stored(me.getUser_id()).location);
        assertEquals("0", stored(me.getUser_id()).email_privacy);
    }

    @Test
    public void newPictureIsPickedThroughTheCropperUploadedAndStored() throws Exception {
        User me = TestServer.loggedIn(app, "Pooja Sane", 0);
        MainActivity main = profile();
        ImageView header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.navProfilePic);
        Drawable headerBefore = header.getDrawable();
        main.findViewById(R.id.profilePicChange).performClick();
        // Without the storage permission, the click first goes to the permission activity.
        Intent askPermission = nextStarted(DexterActivity.class.getName());
        // The grant is made before the permission activity is built, so it finds the permission
        // and goes on to start the cropper.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(DexterActivity.class, askPermission).setup();
        Intent cropIntent = nextStarted(CropImageActivity.class.getName());

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The cropper asks for content itself. Its GET_CONTENT intent is answered below with a
        // temp file, as if the user had picked an image.
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = File.createTempFile("picked", ".png");
        // A few bytes are enough to act as the picked file's content.
        Files.write(picked.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Once it receives the picked file, the cropper finishes and leaves its result code and
        // intent set.
        assertTrue(cropper.isFinishing());
        // The cropper's result is handed back to MainActivity as the reply to the crop request,
        // which starts the upload.
        shadowOf(main).receiveResult(cropIntent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Idle.until(() -> "Profile picture updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        String photo = stored(me.getUser_id()).photo;
        // The stored photo becomes a URL under the test server's uploads path. The same value must
        // reach the cached user, the navigation header image and the full-size photo viewer.
        assertTrue(photo.startsWith(TestServer.get().baseUrl() + "uploads/"));
        assertEquals(photo, SharedPrefManaager.getmInstance(app).getUser().getPhoto());
        assertNotSame(headerBefore, header.getDrawable());
        main.findViewById(R.id.cirImageProfile).performClick();
        assertEquals(photo, nextStarted(PhotoViewActivity.class.getName()).getStringExtra("url"));
    }

    @Test
    public void editDialogRefusesBadFieldsAndUploadShowsTheServerRefusal() throws Exception {
        User me = TestServer.loggedIn(app, "Rohan Desai", 0);
        MainActivity main = profile();
        // A blank name, a malformed email and an empty location each get their own error. The
        // dialog stays open and the stored name is unchanged, so no update was sent.
        Dialog dialog = editDialog(main, " ", "not-an-email", "");
        String empty = app.getString(R.string.FieldCantBeEmpty);
        assertEquals(empty, ((EditText) dialog.findViewById(R.id.edFullName)).getError().toString());
        assertEquals(app.getString(R.string.PleaseEnterAValidEmailAddress), ((EditText) dialog.findViewById(R.id.edEmail)).getError().toString());
        assertEquals(empty, ((EditText) dialog.findViewById(R.id.edLocation)).getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals("Rohan Desai", stored(me.getUser_id()).name);
        dialog.findViewById(R.id.btCancel).performClick();

        // Removing the user from the store makes the server refuse the later upload, so the app
        // shows the server's "User not found" message.
        store.users.remove(stored(me.getUser_id()));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission was already granted, so the click goes straight to the cropper without
        // the permission activity.
        main.findViewById(R.id.profilePicChange).performClick();
        Intent cropIntent = nextStarted(CropImageActivity.class.getName());
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        // The cropper activity is skipped here: its success result with the file is delivered
        // directly to MainActivity.
        shadowOf(main).receiveResult(cropIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Idle.until(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        // The refused upload leaves the cached user's photo null.
        assertNull(SharedPrefManaager.getmInstance(app).getUser().getPhoto());
    }

    @Test
    public void followersAndFollowingTabsListUsersAndFollowOrUnfollow() throws Exception {
        User me = TestServer.loggedIn(app, "Sameer Kulkarni", 0);
        int fan = idOf(TestServer.register("Tanvi Fan", 0));
        int idol = idOf(TestServer.register("Usha Idol", 1));
        TestServer.api().addFollow(fan, me.getUser_id()).execute();
        TestServer.api().addFollow(me.getUser_id(), idol).execute();
        // Counts of 1 in each extra build the tabs; with these extras the pager opens on the
        // second tab, index 1.
        Intent intent = new Intent(app, ViewFollowersActivity.class)
                .putExtra("followers", 1).putExtra("following", 1).putExtra("request", 1);
        ViewFollowersActivity screen = Robolectric.buildActivity(ViewFollowersActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals("Followers (1)", tabs.getTabAt(0).getText().toString());
        assertEquals("Following (1)", tabs.getTabAt(1).getText().toString());

        // The following tab's first row is the only followed user. Unfollowing goes through a
        // confirmation dialog that names that user, and afterwards the row switches back to its
        // Follow button.
        View idolRow = row(screen.findViewById(R.id.recyclerFollowing), 0);
        assertEquals("Usha Idol", ((TextView) idolRow.findViewById(R.id.profileName)).getText().toString());
        assertEquals("Organization", ((TextView) idolRow.findViewById(R.id.profileType)).getText().toString());
        idolRow.findViewById(R.id.btFollowing).performClick();
        Dialog unfollow = ShadowDialog.getLatestDialog();
        assertEquals("Usha Idol", ((TextView) unfollow.findViewById(R.id.tvProfileName)).getText().toString());
        unfollow.findViewById(R.id.btUnfollow).performClick();
        Idle.until(() -> !follows(me.getUser_id(), idol));
        assertEquals(View.VISIBLE, idolRow.findViewById(R.id.btFollow).getVisibility());

        View fanRow = row(screen.findViewById(R.id.recyclerFollowers), 0);
        assertEquals("Tanvi Fan", ((TextView) fanRow.findViewById(R.id.profileName)).getText().toString());
        // Following back a follower from its row creates the reverse follow; tapping the row
        // itself opens that user's profile by user_id.
        fanRow.findViewById(R.id.btFollow).performClick();
        Idle.until(() -> follows(me.getUser_id(), fan));
        fanRow.performClick();
        assertEquals(fan, nextStarted(ShowProfileActivity.class.getName()).getIntExtra("user_id", -1));
    }

    @Test
    public void profileShowsServerErrorsForCountsAndEditAndSurvivesLeavingEarly() throws Exception {
        TestServer.loggedIn(app, "Gauri Naik", 0);
        String wrong = app.getString(R.string.SomethingWrong);
        // Failing the follow count request makes the profile show the SomethingWrong toast instead
        // of the counts.
        TestServer.get().failing.add("follow_count.php");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idle.settle();
        main.GotoProfileFragment();
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        // Settling and resetting before the next failure keeps the earlier toast from satisfying
        // the next wait.
        Idle.settle();
        ShadowToast.reset();
        TestServer.get().failing.add("update_user.php");
        Dialog dialog = editDialog(main, "Gauri N", "gauri@mail.example", "Goa");
        Idle.until(() -> !dialog.isShowing());
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        // A failed update keeps the old name on screen even though the dialog closed.
        assertEquals("Gauri Naik", text(main, R.id.tvName));

        // Reopening the profile and leaving for home before settling checks that pending responses
        // arriving after the fragment is gone do not throw; the test has no assertion after this.
        main.GotoProfileFragment();
        main.getSupportFragmentManager().executePendingTransactions();
        EventsTest.leave(main, R.id.nav_home);
        Idle.settle();
    }

    @Test
    public void followTabsShowServerErrorsAndSurviveClosingEarly() throws Exception {
        User me = TestServer.loggedIn(app, "Dinesh Rane", 0);
        int fan = idOf(TestServer.register("Esha Fan", 0));
        int idol = idOf(TestServer.register("Farhan Idol", 1));
        TestServer.api().addFollow(fan, me.getUser_id()).execute();
        TestServer.api().addFollow(me.getUser_id(), idol).execute();
        String wrong = app.getString(R.string.SomethingWrong);
        Intent intent = new Intent(app, ViewFollowersActivity.class)
                .putExtra("followers", 1).putExtra("following", 1).putExtra("request", 0);
        ViewFollowersActivity screen = Robolectric.buildActivity(ViewFollowersActivity.class, intent).setup().get();
        // Both rows are fetched before the failures are switched on, because loading the lists
        // needs the endpoints that are not failing yet.
        View fanRow = row(screen.findViewById(R.id.recyclerFollowers), 0);
        View idolRow = row(screen.findViewById(R.id.recyclerFollowing), 0);
        TestServer.get().failing.add("add_follow.php");
        TestServer.get().failing.add("unfollow.php");
        // Each of the four actions below fails on the server. The toast is reset between them
        // because the same SomethingWrong text would otherwise satisfy the next wait at once.
        fanRow.findViewById(R.id.btFollow).performClick();
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        fanRow.findViewById(R.id.btFollowing).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btUnfollow).performClick();
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        idolRow.findViewById(R.id.btFollowing).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btUnfollow).performClick();
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        idolRow.findViewById(R.id.btFollow).performClick();
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // The failed unfollow left the original follow in the store.
        assertTrue(follows(me.getUser_id(), idol));

        // With both list endpoints failing, a new screen shows one toast per failed load, giving
        // the count of 2.
        TestServer.get().failing.add("followers.php");
        TestServer.get().failing.add("following.php");
        ShadowToast.reset();
        Robolectric.buildActivity(ViewFollowersActivity.class, intent).setup();
        Idle.settle();
        assertEquals(2, ShadowToast.shownToastCount());
        // This screen is torn down at once, so list responses that arrive later must not fail the
        // test.
        ActivityController<ViewFollowersActivity> closed = Robolectric.buildActivity(ViewFollowersActivity.class, intent).setup();
        closed.pause().stop().destroy();
        Idle.settle();
    }

    @Test
    public void searchPeopleFromTheDrawerFollowsUnfollowsAndOpensProfiles() throws Exception {
        // The nanoTime remainder gives a suffix from 0 to 99999 (for example "Vora4217"), so the
        // keyword matches only the users registered here. Under that keyword the signed-in user's
        // own row comes first and the club second.
        String word = "Vora" + System.nanoTime() % 100000;
        User me = TestServer.loggedIn(app, word + " Viewer", 0);
        int other = idOf(TestServer.register(word + " Club", 1));
        TestServer.api().addFollow(idOf(TestServer.register("Wasim Fan", 0)), other).execute();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer item is triggered through the activity's listener, not by a click, and it
        // starts the search screen.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_search_people));
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class,
                nextStarted(SearchUserActivity.class.getName())).setup().get();
        ((EditText) search.findViewById(R.id.edSearchLocation)).setText(word);
        search.findViewById(R.id.btSearch).performClick();

        RecyclerView list = search.findViewById(R.id.recycler);
        View own = row(list, 0);
        // The signed-in user's own row hides both follow buttons.
        assertEquals(View.INVISIBLE, own.findViewById(R.id.btFollow).getVisibility());
        assertEquals(View.INVISIBLE, own.findViewById(R.id.btFollowing).getVisibility());
        View club = row(list, 1);
        assertEquals(word + " Club", ((TextView) club.findViewById(R.id.profileName)).getText().toString());
        assertEquals("Organization", ((TextView) club.findViewById(R.id.profileType)).getText().toString());
        // The club has one follower, seeded by the registration above, which shows as "1
        // Followers".
        assertEquals("1 Followers", ((TextView) club.findViewById(R.id.followers)).getText().toString());
        club.findViewById(R.id.btFollow).performClick();
        Idle.until(() -> follows(me.getUser_id(), other));
        club.findViewById(R.id.btFollowing).performClick();
        // Unfollowing from search also asks for confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btUnfollow).performClick();
        Idle.until(() -> !follows(me.getUser_id(), other));
        club.performClick();
        assertEquals(other, nextStarted(ShowProfileActivity.class.getName()).getIntExtra("user_id", -1));
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndSaysWhenNothingMatchesOrTheNetworkIsOff() throws Exception {
        TestServer.loggedIn(app, "Yash Patil", 0);
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.edSearchLocation);
        TextView message = search.findViewById(R.id.noResultFound);
        // Searching with an empty keyword sets the SearchbyName error on the field.
        search.findViewById(R.id.btSearch).performClick();
        assertEquals(app.getString(R.string.SearchbyName), keyword.getError().toString());

        keyword.setText("nobody-is-called-this");
        search.findViewById(R.id.btSearch).performClick();
        Idle.until(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.NoResultFound), message.getText().toString());

        offline();
        keyword.setText("Yash");
        search.findViewById(R.id.btSearch).performClick();
        // With no network, the message is set straight away, with no wait, and the result list is
        // hidden.
        assertEquals(app.getString(R.string.NoInternet), message.getText().toString());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.recycler).getVisibility());
    }

    @Test
    public void anotherUsersProfileShowsWhatPrivacyAllowsFollowsAndListsTheirEvents() throws Exception {
        User me = TestServer.loggedIn(app, "Zaid Khan", 0);
        String phone = TestServer.register("Aarti Events", 1);
        int other = idOf(phone);
        // The trailing string arguments change the stored user's settings; the screen below is
        // expected to show the mobile number and location but an empty email.
        TestServer.api().updateUserByPhone(phone, null, null, null, null, null, null, null, "0", "1", "1").execute();
        TestServer.api().addFollow(idOf(TestServer.register("Bela Fan", 0)), other).execute();
        // The returned post id is matched later against the favourite row and the ShowPostActivity
        // extra.
        int post = TestServer.addPost(other, "Garden concert", "Music", "2031-05-01 18:30:00", 1);

        ShowProfileActivity screen = Robolectric.buildActivity(ShowProfileActivity.class,
                new Intent(app, ShowProfileActivity.class).putExtra("user_id", other)).setup().get();
        // The name view stays empty until the profile response arrives.
        Idle.until(() -> !text(screen, R.id.tvName).isEmpty());
        assertEquals("Aarti Events", text(screen, R.id.tvName));
        assertEquals("Organization", text(screen, R.id.tvType));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvOrganization).getVisibility());
        assertEquals("1", text(screen, R.id.tvFollowers));
        assertEquals("+91" + phone, text(screen, R.id.tvMobile));
        assertEquals("", text(screen, R.id.tvEmail));
        assertEquals("Pune", text(screen, R.id.tvVillageorCity));

        // On another user's profile, following and unfollowing use the header buttons, and unlike
        // the lists the unfollow needs no confirmation dialog.
        screen.findViewById(R.id.btFollow).performClick();
        Idle.until(() -> follows(me.getUser_id(), other));
        screen.findViewById(R.id.btFollowing).performClick();
        Idle.until(() -> !follows(me.getUser_id(), other));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btFollow).getVisibility());

        View event = row(screen.findViewById(R.id.recyclerView), 0);
        assertEquals("Garden concert", ((TextView) event.findViewById(R.id.tvPostTitle)).getText().toString());
        // Tapping the not-favourite layout adds a favourite for the signed-in user and this post
        // on the server.
        event.findViewById(R.id.layoutNotFavorite).performClick();
        Idle.until(() -> store.favourites.stream().anyMatch(f -> f.user_id == me.getUser_id() && f.post_id == post));
        // The favourite rebinds the row: let the list lay out again before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row(screen.findViewById(R.id.recyclerView), 0).performClick();
        // Tapping the post row opens it by post_id.
        assertEquals(post, nextStarted(ShowPostActivity.class.getName()).getIntExtra("post_id", -1));
    }

    @Test
    public void searchShowsWhenTheServerFailsAFollowOrUnfollow() throws Exception {
        String word = "Ela" + System.nanoTime() % 100000;
        User me = TestServer.loggedIn(app, "Farhan Shaikh", 0);
        int other = idOf(TestServer.register(word + " Club", 1));
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edSearchLocation)).setText(word);
        search.findViewById(R.id.btSearch).performClick();
        View club = row(search.findViewById(R.id.recycler), 0);
        TestServer.get().failing.addAll(Arrays.asList("add_follow.php", "unfollow.php"));
        club.findViewById(R.id.btFollow).performClick();
        Idle.until(() -> app.getString(R.string.SomethingWrong).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        club.findViewById(R.id.btFollowing).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btUnfollow).performClick();
        Idle.until(() -> app.getString(R.string.SomethingWrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(follows(me.getUser_id(), other));
    }

    @Test
    public void profileShowsServerErrorsOnItsLoadsFavouritesAndFollows() throws Exception {
        User me = TestServer.loggedIn(app, "Dilip Rao", 0);
        int other = idOf(TestServer.register("Esha Events", 1));
        TestServer.addPost(other, "Flute recital", "Music", "2031-04-02 18:00:00", 1);
        Intent intent = new Intent(app, ShowProfileActivity.class).putExtra("user_id", other);
        String wrong = app.getString(R.string.SomethingWrong);
        // A failed profile load shows the first-level retry button and message.
        TestServer.get().failing.add("view_profile_byid.php");
        ShowProfileActivity failed = Robolectric.buildActivity(ShowProfileActivity.class, intent).setup().get();
        Idle.until(() -> failed.findViewById(R.id.btRetryFirst).getVisibility() == View.VISIBLE);
        assertEquals(wrong, text(failed, R.id.somethingWrongFirst));

        TestServer.get().failing.clear();
        // A failed post load shows the separate lower retry button. Retrying after the failures
        // are cleared fills the event list.
        TestServer.get().failing.add("get_post_byuserid.php");
        ShowProfileActivity screen = Robolectric.buildActivity(ShowProfileActivity.class, intent).setup().get();
        Idle.until(() -> screen.findViewById(R.id.btRetry).getVisibility() == View.VISIBLE);
        assertEquals(wrong, text(screen, R.id.somethingWrong));
        TestServer.get().failing.clear();
        screen.findViewById(R.id.btRetry).performClick();
        View event = row(screen.findViewById(R.id.recyclerView), 0);

        // Failing favourite, follow and unfollow together: each action shows the SomethingWrong
        // toast, and no follow is left in the store.
        TestServer.get().failing.addAll(Arrays.asList("add_favourite.php", "add_follow.php", "unfollow.php"));
        event.findViewById(R.id.layoutNotFavorite).performClick();
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        screen.findViewById(R.id.btFollow).performClick();
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        screen.findViewById(R.id.btFollowing).performClick();
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(follows(me.getUser_id(), other));
    }

    @Test
    public void profileWithoutUserIdShowsRetryAndOwnProfileHidesFollowButtons() throws Exception {
        User me = TestServer.loggedIn(app, "Chetan More", 0);
        // With no user_id extra, the error and retry appear at once without waiting. Retrying
        // leads back to the same state and the content stays hidden.
        ShowProfileActivity missing = Robolectric.buildActivity(ShowProfileActivity.class).setup().get();
        assertEquals(View.VISIBLE, missing.findViewById(R.id.somethingWrongFirst).getVisibility());
        assertEquals(View.VISIBLE, missing.findViewById(R.id.btRetryFirst).getVisibility());
        missing.findViewById(R.id.btRetryFirst).performClick();
        Idle.until(() -> missing.findViewById(R.id.btRetryFirst).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, missing.findViewById(R.id.contentLayout).getVisibility());

        // On the signed-in user's own profile the email is shown and both follow buttons are
        // hidden.
        ShowProfileActivity own = Robolectric.buildActivity(ShowProfileActivity.class,
                new Intent(app, ShowProfileActivity.class).putExtra("user_id", me.getUser_id())).setup().get();
        Idle.until(() -> own.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        assertEquals(me.getEmail(), text(own, R.id.tvEmail));
        assertEquals(View.INVISIBLE, own.findViewById(R.id.btFollow).getVisibility());
        assertEquals(View.INVISIBLE, own.findViewById(R.id.btFollowing).getVisibility());
    }
}
