/*
 * Covers the launch path from the splash screen through the intro, the network check, verification
 * of a stored login and the login form, under Robolectric against the shared test server. The
 * splash chooses where to go from the first-install preference, from connectivity and, when a user
 * is stored, from what the server says about that user. Each test sets these up and then reads
 * which activity was started. Login tests type into the real form fields and call the activity's
 * login method directly. They wait with Idle.until for answers that arrive later as toasts, field
 * errors or a started activity.
 */
package com.lanveno.eventlover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveno.eventlover.activities.IntroActivity;
import com.lanveno.eventlover.activities.LoginActivity;
import com.lanveno.eventlover.activities.MainActivity;
import com.lanveno.eventlover.activities.SplashScreenActivity;
import com.lanveno.eventlover.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    /**
     * Re-read in every setUp, since each test runs with its own Application.
     */
    private Application app;

    @Before
    public void setUp() {
        // Has to come first so the server is running and state kept from the previous test is
        // cleared before any activity is built.
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Each call removes one intent from the application's started-activity queue, so calls match
     * launches one to one.
     */
    private Intent nextStarted() {
        final Intent[] next = new Intent[1];
        Idle.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Writes the first-install marker the intro leaves behind, so the splash skips the intro;
     * commit makes it visible before the splash reads it.
     */
    private void introSeen() {
        app.getSharedPreferences("firstTimeInstall", Context.MODE_PRIVATE).edit().putInt("isFirstTime", 1).commit();
    }

    /**
     * Returns only the class name, enough for tests that check where the app went without reading
     * extras.
     */
    private String startedClass() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void firstLaunchOpensIntroThenIntroRecordsItAndOpensLogin() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(IntroActivity.class.getName(), startedClass());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.introViewPager);
        LinearLayout dots = intro.findViewById(R.id.introDots);
        Button next = intro.findViewById(R.id.btNext);
        assertEquals(3, dots.getChildCount());
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(intro.getString(R.string.GetStarted), next.getText().toString());
        // The splash's intro intent was already consumed by startedClass, so a non-null result
        // here would mean a Next click launched something.
        assertNull(shadowOf(app).getNextStartedActivity());
        next.performClick();
        assertEquals(LoginActivity.class.getName(), startedClass());

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), startedClass());
    }

    @Test
    public void noNetworkShowsErrorPanelAndRetryChecksAgain() {
        introSeen();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.networkError).getVisibility());
        splash.findViewById(R.id.btRetry).performClick();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.networkError).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(connected);
        splash.findViewById(R.id.btRetry).performClick();
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.networkError).getVisibility());
        assertEquals(LoginActivity.class.getName(), startedClass());
    }

    @Test
    public void storedLoginIsCheckedWithTheServer() throws Exception {
        introSeen();
        User user = TestServer.loggedIn(app, "Asha Patil", 0);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(MainActivity.class.getName(), startedClass());

        // A blocked account goes to the block screen with the splash's extras.
        TestServer.api().updateUserByPhone(user.getPhone(), user.getEmail(), "Asha P", user.getLocation(), user.getType(),
                user.getPhoto(), "0", "1", "1", "1", "1").execute();
        // Compared with statusZeroStoresTheRefreshedUser, the only different update argument is
        // the eighth, "1" here against "0" there, and that is what sends this launch to the block
        // screen.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent block = nextStarted();
        assertEquals(BlockActivity.class.getName(), block.getComponent().getClassName());
        assertEquals(user.getUser_id(), block.getIntExtra("user_id", -1));
        // Type 0 because loggedIn registered a person account; the block screen gets the id and
        // type from the splash's extras.
        assertEquals(0, block.getIntExtra("type", -1));

        // An account the server does not know goes back to login.
        TestServer.get().store.users.clear();
        // With every server user cleared, the check finds no account, and the splash must go to
        // login rather than main.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), startedClass());
    }

    @Test
    public void statusZeroStoresTheRefreshedUser() throws Exception {
        introSeen();
        User user = TestServer.loggedIn(app, "Ravi Kale", 0);
        TestServer.api().updateUserByPhone(user.getPhone(), user.getEmail(), "Ravi K", user.getLocation(), user.getType(),
                user.getPhoto(), "0", "0", "1", "1", "1").execute();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(MainActivity.class.getName(), startedClass());
        // The name was changed only on the server, so seeing it locally proves the splash saves
        // the user it received, not just the status.
        assertEquals("Ravi K", SharedPrefManaager.getmInstance(app).getUser().getName());
    }

    @Test
    public void serverErrorsOnTheStoredLoginCheckAndOnLoginAreShown() throws Exception {
        introSeen();
        TestServer.loggedIn(app, "Leela Rane", 0);
        // Adding an endpoint name to failing makes the server return an error for that call; the
        // splash then shows the error panel with a server message instead of the offline text.
        TestServer.get().failing.add("get_user_info.php");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Idle.until(() -> splash.findViewById(R.id.networkError).getVisibility() == View.VISIBLE);
        assertEquals("Unable to connect to server", ((TextView) splash.findViewById(R.id.noNetworktText)).getText().toString());

        String phone = TestServer.register("Mohan Sathe", 0);
        TestServer.get().failing.add("login.php");
        LoginActivity login = typeLogin(phone, TestServer.PASSWORD);
        Idle.until(() -> login.getString(R.string.SomethingWrong).equals(ShadowToast.getTextOfLatestToast()));
        // On a failed login the latest dialog must be closed and no activity started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Fills both fields and calls login directly with a view argument instead of clicking; the
     * activity is returned so callers can wait on its errors or toasts.
     */
    private LoginActivity typeLogin(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextInputLayout) login.findViewById(R.id.textInputMobileNo)).getEditText().setText(phone);
        ((TextInputLayout) login.findViewById(R.id.text_input_password)).getEditText().setText(password);
        login.login(login.findViewById(R.id.textInputMobileNo));
        return login;
    }

    /**
     * A type 1 account; the login must save the user and turn its privacy flags into "Public"
     * preferences before main opens.
     */
    @Test
    public void loginStoresUserAndPrivacyAndOpensMain() throws Exception {
        String phone = TestServer.register("Meera Joshi", 1);
        typeLogin(phone, TestServer.PASSWORD);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        User stored = SharedPrefManaager.getmInstance(app).getUser();
        assertEquals(phone, stored.getPhone());
        assertEquals("1", stored.getType());
        assertEquals("Public", PreferenceManager.getDefaultSharedPreferences(app).getString("mail_pref", null));
        assertEquals("Public", PreferenceManager.getDefaultSharedPreferences(app).getString("village_pref", null));
    }

    @Test
    public void loginRefusesBadInput() throws Exception {
        LoginActivity empty = typeLogin("", "");
        assertEquals(empty.getString(R.string.FieldCantBeEmpty), ((TextInputLayout) empty.findViewById(R.id.textInputMobileNo)).getError().toString());
        assertEquals(empty.getString(R.string.FieldCantBeEmpty), ((TextInputLayout) empty.findViewById(R.id.text_input_password)).getError().toString());

        LoginActivity shortPhone = typeLogin("987654321", "secret1");
        assertEquals(shortPhone.getString(R.string.pleaseEnterDigitMobileNumber),
                ((TextInputLayout) shortPhone.findViewById(R.id.textInputMobileNo)).getError().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        String phone = TestServer.register("Kiran Rao", 0);
        // A wrong password does reach the server: its message lands on the password field with an
        // "Error: " prefix, and nothing is saved or started.
        final LoginActivity wrong = typeLogin(phone, "wrong-password");
        final TextInputLayout password = wrong.findViewById(R.id.text_input_password);
        Idle.until(() -> password.getError() != null);
        assertTrue(password.getError().toString().startsWith("Error: "));
        assertFalse(SharedPrefManaager.getmInstance(app).isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
