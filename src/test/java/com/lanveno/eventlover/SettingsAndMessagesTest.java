/*
 * Drives the settings screen, push message handling and the notifications screen under Robolectric
 * against the shared test server, checking both what the app keeps locally and what the server's
 * user store holds. Each test first calls TestServer.get() so the previous test's app state is
 * cleared, then logs a user in through the server. It builds activities or the messaging service
 * and inspects toasts, started intents and posted notifications. Answers that arrive later are
 * awaited with Idle.until, and started activities are taken one at a time from the application
 * shadow's queue.
 */
package com.lanveno.eventlover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.ListPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lanveno.eventlover.activities.MainActivity;
import com.lanveno.eventlover.activities.NotificationActivity;
import com.lanveno.eventlover.activities.SettingsActivity;
import com.lanveno.eventlover.fragments.SettingsFragments;
import com.lanveno.eventlover.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import eventsapi.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndMessagesTest {
    /**
     * Reassigned in setUp for every test, because each Robolectric test gets a fresh Application;
     * prefs is that Application's default preferences, which the settings fragment reads and
     * writes.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Must run before the Application is read: it starts the server on first use, points the
        // app at it and clears the SharedPrefManaager singleton kept from an earlier test.
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one started
     * activity and consecutive calls yield consecutive launches in order.
     */
    private Intent nextStarted() {
        // One-element array so the lambda, which may capture only effectively final locals, can
        // hand the polled intent back out.
        final Intent[] next = new Intent[1];
        Idle.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Linear search of the server's user list by id; returns null once the record has been
     * removed, as the rollback test does on purpose.
     */
    private Store.User stored(int id) {
        for (Store.User u : TestServer.get().store.users) if (u.user_id == id) return u;
        return null;
    }

    /** Logs in with the email kept private, storing the user and the privacy choices as LoginActivity does. */
    private User loggedInWithPrivateEmail(String name) throws Exception {
        User user = TestServer.loggedIn(app, name, 0);
        // Sets one privacy flag to "0" through the phone-keyed update and keeps the user object
        // the server sends back, so the copy saved next matches the server.
        user = TestServer.api().updateUserByPhone(user.getPhone(), null, null, null, null, null, null, null, "0", null, null)
                .execute().body().getUser();
        SharedPrefManaager.getmInstance(app).saveUser(user);
        // commit rather than apply, so the values are written before the settings fragment reads
        // them at creation.
        prefs.edit().putString("mail_pref", "Only Me").putString("phone_number_pref", "Public")
                .putString("village_pref", "Public").commit();
        return user;
    }

    private SettingsFragments settings() {
        // setup() runs create, start and resume, so the fragment is attached and its preferences
        // are bound before the caller looks them up by key.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsFragments) screen.getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
    }

    /**
     * Hands a hand-built RemoteMessage straight to onMessageReceived without going through
     * Firebase, then reads back only the notification posted with id 1.
     */
    private Notification push(String title, String body) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", title);
        data.putString("gcm.n.body", body);
        Robolectric.buildService(MyMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    /**
     * Changing one privacy choice must send all three flags to the server together, keep the name
     * unchanged and update both the locally saved user and the summary.
     */
    @Test
    public void privacyChoiceIsSavedOnTheServerAndLinksOpen() throws Exception {
        User me = loggedInWithPrivateEmail("Deepa Gokhale");
        SettingsFragments fragment = settings();
        ListPreference mail = (ListPreference) fragment.findPreference("mail_pref");
        ListPreference phone = (ListPreference) fragment.findPreference("phone_number_pref");
        // The summaries come from the values committed in loggedInWithPrivateEmail, which shows
        // that the fragment reads the preferences when it is created.
        assertEquals("Only Me", mail.getSummary().toString());
        assertEquals("Public", phone.getSummary().toString());

        phone.setValue("Only Me");
        // The server is read only after the saved toast appears, because the update finishes
        // asynchronously.
        Idle.until(() -> app.getString(R.string.SettingSaved).equals(ShadowToast.getTextOfLatestToast()));
        Store.User server = stored(me.getUser_id());
        // "Only Me" maps to "0" and "Public" to "1": phone was just changed to "0", email must
        // still be "0" from login, and village stays "1", so the update must carry the unchanged
        // choices too.
        assertEquals("0", server.phone_privacy);
        assertEquals("0", server.email_privacy);
        assertEquals("1", server.location_privacy);
        assertEquals("Deepa Gokhale", server.name);
        assertEquals("0", SharedPrefManaager.getmInstance(app).getUser().getPhone_privacy());
        assertEquals("Only Me", phone.getSummary().toString());

        ((ListPreference) fragment.findPreference("language_pref")).setValue("Marathi");
        // Checked right away, with no wait, so this toast must be shown without any server round
        // trip.
        assertEquals("Coming Soon..", ShadowToast.getTextOfLatestToast());

        // Each link preference starts exactly one activity; if one of them started an extra
        // intent, every later nextStarted check would be shifted by one.
        fragment.findPreference("help_pref").performClick();
        assertEquals(app.getString(R.string.helpLink), nextStarted().getDataString());
        fragment.findPreference("contact_pref").performClick();
        // The mail intent arrives wrapped inside the started intent's EXTRA_INTENT, so the address
        // is read from the inner intent's data.
        Intent mail2 = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail2.getData().getSchemeSpecificPart());
        fragment.findPreference("openSourceLicenses_pref").performClick();
        assertEquals(app.getString(R.string.openSourceLink), nextStarted().getDataString());
        fragment.findPreference("policy_pref").performClick();
        assertEquals(app.getString(R.string.privacyPolicyLink), nextStarted().getDataString());
        fragment.findPreference("app_info_pref").performClick();
        Intent info = nextStarted();
        assertEquals(AppInfoActivity.class.getName(), info.getComponent().getClassName());
        // Built from the intent that was actually started, so the screen sees the same extras the
        // app gave it.
        AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class, info).setup().get();
        assertEquals("Events Lover", ((TextView) about.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tvAppVersion)).getText().toString());
    }

    /**
     * Two failure paths: offline, the change is refused before any request and every copy keeps
     * "Public"/"1"; online with the record gone, the server's refusal leaves the saved user
     * unchanged.
     */
    @Test
    public void privacyChoiceRollsBackOfflineAndOnAServerRefusal() throws Exception {
        User me = loggedInWithPrivateEmail("Eknath Joshi");
        SettingsFragments fragment = settings();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A null active network is how the offline state is simulated; the connected info is kept
        // so it can be restored later.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListPreference village = (ListPreference) fragment.findPreference("village_pref");
        village.setValue("Only Me");
        assertEquals(app.getString(R.string.NetworkUnavailable), ShadowToast.getTextOfLatestToast());
        assertEquals("Public", prefs.getString("village_pref", null));
        assertEquals("Public", village.getSummary().toString());
        assertEquals("1", stored(me.getUser_id()).location_privacy);

        // With the record removed and the network back up, the next update fails on the server
        // side, which exercises the refusal branch rather than the offline one.
        TestServer.get().store.users.remove(stored(me.getUser_id()));
        shadowOf(cm).setActiveNetworkInfo(connected);
        ((ListPreference) fragment.findPreference("mail_pref")).setValue("Public");
        Idle.until(() -> app.getString(R.string.SomethingWrong).equals(ShadowToast.getTextOfLatestToast()));
        // Email privacy stays "0" locally, so the refused switch from "Only Me" to "Public" never
        // reached the saved user.
        assertEquals("0", SharedPrefManaager.getmInstance(app).getUser().getEmail_privacy());
    }

    @Test
    public void leavingSettingsBeforeThePrivacySaveAnswersKeepsTheAppRunning() throws Exception {
        User me = loggedInWithPrivateEmail("Gopal Shinde");
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsFragments fragment = (SettingsFragments) screen.get().getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
        ((ListPreference) fragment.findPreference("phone_number_pref")).setValue("Only Me");
        screen.pause().stop().destroy();
        Idle.settle();
        assertEquals("0", stored(me.getUser_id()).phone_privacy);
    }

    @Test
    public void pushMessagePostsANotificationOnTheAppChannel() {
        // No screen has been opened yet, so the channel must already exist from app start.
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("MyNotifications"));
        // The manifest must route the messaging action to MyMessagingService as the first match in
        // this package.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(MyMessagingService.class.getName(), services.get(0).serviceInfo.name);

        Notification notification = push("Concert tonight", "Doors open at 7");
        assertEquals("MyNotifications", notification.getChannelId());
        assertEquals("Concert tonight", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Doors open at 7", notification.extras.getString(Notification.EXTRA_TEXT));
        // FLAG_AUTO_CANCEL is what makes a tap dismiss the notification.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void notificationsScreenFromTheHomeMenuListsActiveNotificationsOrSaysNone() throws Exception {
        TestServer.loggedIn(app, "Farah Shaikh", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        Intent intent = nextStarted();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        // Before the push nothing is active, so the empty text shows and the list is gone.
        NotificationActivity empty = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvNoNotifications).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.listNotifications).getVisibility());

        push("Fair on Sunday", "Stalls from 10 am");
        // A second screen is built from the same intent after the push, so its setup sees the
        // newly posted notification.
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listNotifications);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoNotifications).getVisibility());
        // Passing a null convertView makes the adapter inflate a new row, whose two standard text
        // views carry the title and the body.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Fair on Sunday", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Stalls from 10 am", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
