/*
 * Robolectric tests that drive the account screens end to end against TestServer: registration,
 * forgotten and changed passwords, and changing the phone number. Each test builds an activity,
 * types into its TextInputLayouts, clicks, and waits with Idle.until for the asynchronous Retrofit
 * callbacks. Robolectric records started intents without opening them, so nextStarted and follow
 * pull the next recorded intent and build that screen by hand. Results are checked in the server's
 * store, in SharedPrefManaager's session, and through toasts and field errors. Several tests add
 * names to TestServer.get().failing to make an endpoint fail.
 */
package com.lanveno.eventlover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanveno.eventlover.activities.ChooseRegistrationActivity;
import com.lanveno.eventlover.activities.ForgetPasswordActivity;
import com.lanveno.eventlover.activities.LoginActivity;
import com.lanveno.eventlover.activities.MainActivity;
import com.lanveno.eventlover.activities.NewPasswordActivity;
import com.lanveno.eventlover.activities.NewPhoneNumberActivity;
import com.lanveno.eventlover.activities.OrganizationRegistrationActivity;
import com.lanveno.eventlover.activities.OtpActivity;
import com.lanveno.eventlover.activities.PasswordVerifyActivity;
import com.lanveno.eventlover.activities.RegistrationActivity;
import com.lanveno.eventlover.models.User;

import eventsapi.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Seeded from the clock so numbers differ between runs, and advanced per call so they never
     * repeat within a run; a seed of 123456 makes the first freshPhone() "8000123457".
     */
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));
    private Application app;

    @Before
    public void setUp() {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A leading "8" plus nine zero-padded digits gives ten digits, the length the phone screen
     * accepts (nine digits are refused).
     */
    static String freshPhone() {
        return "8" + String.format("%09d", phones.incrementAndGet());
    }

    static Intent nextStarted() {
        // A one-element array lets the lambda store the intent. getNextStartedActivity removes
        // what it returns, so successive calls yield started screens in order, and each intent is
        // consumed once.
        final Intent[] next = new Intent[1];
        Idle.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next started screen, checks its class and opens it with its intent. */
    static <T extends Activity> T follow(Class<T> screen) {
        return open(nextStarted(), screen);
    }

    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // Comparing names first makes a wrong route fail with both class names shown; setup() then
        // runs the lifecycle, so onCreate reads the intent's extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The id must name a TextInputLayout; the text goes into its inner EditText, the same place
     * the screens read from.
     */
    static void type(Activity a, int id, String text) {
        ((TextInputLayout) a.findViewById(id)).getEditText().setText(text);
    }

    static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        // Returns null when the field shows no error, so assertNull can check that a field is
        // clear.
        return e == null ? null : e.toString();
    }

    static void click(Activity a, int id) {
        // performClick runs the view's click handler, such as an activity's verify(View).
        a.findViewById(id).performClick();
    }

    /** The last SMS text the stand-in posted: "SMS to +91<phone>" and the message with the code. */
    static String[] lastSms() {
        List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Uses the most recently posted notification; with none posted, get(-1) throws.
        Notification n = all.get(all.size() - 1);
        return new String[]{n.extras.getCharSequence(Notification.EXTRA_TITLE).toString(),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()};
    }

    /** Reads the code from the SMS notification sent to phone, types it and presses Verify. */
    static void enterSentCode(OtpActivity otp, String phone) {
        String[] sms = lastSms();
        assertEquals("SMS to +91" + phone, sms[0]);
        // The first run of six digits is the code, matching the %06d format OtpActivity uses.
        Matcher code = Pattern.compile("\\d{6}").matcher(sms[1]);
        assertTrue(code.find());
        type(otp, R.id.inputOtp, code.group());
        click(otp, R.id.btVerify);
    }

    /** NewPhoneNumberActivity (already started) → user_exist → OTP screen → the screen after the code. */
    private Intent verifyNewPhone(String phone, int type) {
        NewPhoneNumberActivity entry = follow(NewPhoneNumberActivity.class);
        // The type is checked at each hop, since OtpActivity routes on whatever value reaches it.
        assertEquals(type, entry.getIntent().getIntExtra("type", -1));
        type(entry, R.id.inputMobile, phone);
        click(entry, R.id.btNext);
        OtpActivity otp = follow(OtpActivity.class);
        assertEquals(phone, otp.getIntent().getStringExtra("phone"));
        assertEquals(type, otp.getIntent().getIntExtra("type", -1));
        enterSentCode(otp, phone);
        // The screen started after a correct code: the registration form for types 0 and 1, or
        // MainActivity for 4 once both server calls succeed.
        return nextStarted();
    }

    /**
     * A linear search of the server's stored users; returns null if none has the phone, so callers
     * that read a field fail with a NullPointerException.
     */
    static Store.User stored(String phone) {
        for (Store.User u : TestServer.get().store.users) {
            if (phone.equals(u.phone)) return u;
        }
        return null;
    }

    /** Logs in on the login screen; returns the started screen's class name, or the password field's error. */
    private String logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.textInputMobileNo, phone);
        type(login, R.id.text_input_password, password);
        // Calls the screen's login handler directly with a view from the screen instead of
        // clicking a button.
        login.login(login.findViewById(R.id.textInputMobileNo));
        final Intent[] next = new Intent[1];
        // Waits for whichever comes first, a started screen or an error under the password field.
        Idle.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null || error(login, R.id.text_input_password) != null);
        return next[0] != null ? next[0].getComponent().getClassName() : error(login, R.id.text_input_password);
    }

    /**
     * The ids are positional: name, place, email, password, terms checkbox. The place is always
     * "Pune".
     */
    private void fillForm(Activity form, int[] ids, String name, String email, String password, boolean agree) {
        type(form, ids[0], name);
        type(form, ids[1], "Pune");
        type(form, ids[2], email);
        type(form, ids[3], password);
        ((CheckBox) form.findViewById(ids[4])).setChecked(agree);
        click(form, R.id.btSignUp);
    }

    /**
     * Both arrays follow fillForm's order, so the same helper fills the person form and the
     * organization form.
     */
    private static final int[] PERSON = {R.id.InputName, R.id.InputVillageName, R.id.InputEmail, R.id.InputPassword, R.id.checkTCondition};
    private static final int[] ORGANIZATION = {R.id.textInputOName, R.id.textInputOVillageName, R.id.textInputOEmail, R.id.textInputOPassword, R.id.checkOTermCondition};

    @Test
    public void personRegistersFromLoginWithTheSmsCodeAndLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btCreateAccount);
        click(follow(ChooseRegistrationActivity.class), R.id.btPerson);
        String phone = freshPhone();
        Intent next = verifyNewPhone(phone, 0);
        assertEquals(phone, next.getStringExtra("phone"));
        assertEquals(0, next.getIntExtra("type", -1));
        RegistrationActivity form = open(next, RegistrationActivity.class);
        fillForm(form, PERSON, "Nisha Pawar", "nisha@mail.example", "nisha123", true);

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(form.getString(R.string.RegistrationSuccessful), ShadowToast.getTextOfLatestToast());
        Store.User user = stored(phone);
        assertEquals("Nisha Pawar", user.name);
        assertEquals("nisha@mail.example", user.email);
        assertEquals("Pune", user.location);
        // Registering as a person (type 0) must store type "0", which the organization test
        // contrasts with "1".
        assertEquals("0", user.type);
        assertEquals(MainActivity.class.getName(), logIn(phone, "nisha123"));
    }

    @Test
    public void organizationRegistersWithTheSmsCode() {
        ChooseRegistrationActivity choose = Robolectric.buildActivity(ChooseRegistrationActivity.class).setup().get();
        click(choose, R.id.btOrganization);
        String phone = freshPhone();
        OrganizationRegistrationActivity form = open(verifyNewPhone(phone, 1), OrganizationRegistrationActivity.class);
        fillForm(form, ORGANIZATION, "Pune Music Club", "club@mail.example", "club123", true);

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(form.getString(R.string.RegistrationSuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals("1", stored(phone).type);
        assertEquals(MainActivity.class.getName(), logIn(phone, "club123"));
    }

    @Test
    public void phoneEntryAndCodeRefuseBadInput() throws Exception {
        Intent intent = new Intent(app, NewPhoneNumberActivity.class).putExtra("type", 0);
        NewPhoneNumberActivity entry = open(intent, NewPhoneNumberActivity.class);
        // Nine digits are refused before any request, so the error can be asserted without
        // waiting.
        type(entry, R.id.inputMobile, "987654321");
        click(entry, R.id.btNext);
        assertEquals(entry.getString(R.string.pleaseEnterDigitMobileNumber), error(entry, R.id.inputMobile));

        String taken = TestServer.register("Ajay Shinde", 0);
        type(entry, R.id.inputMobile, taken);
        click(entry, R.id.btNext);
        // The taken-number check needs a server reply, so this waits until the field error
        // appears.
        Idle.until(() -> entry.getString(R.string.UserExistOnThisNumber).equals(error(entry, R.id.inputMobile)));
        assertEquals(entry.getString(R.string.UserExistOnThisNumber), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen stops at its connectivity check, shows a snackbar and
        // starts nothing. The network stays off for the rest of this test, and the OTP screen
        // below does not check it.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(entry, R.id.inputMobile, freshPhone());
        click(entry, R.id.btNext);
        Idle.until(() -> entry.findViewById(R.id.snackbar_text) != null);
        assertEquals(entry.getString(R.string.NoInternet), ((TextView) entry.findViewById(R.id.snackbar_text)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        OtpActivity otp = open(new Intent(app, OtpActivity.class).putExtra("phone", freshPhone()).putExtra("type", 0), OtpActivity.class);
        click(otp, R.id.btVerify);
        assertEquals(otp.getString(R.string.FieldCantBeEmpty), error(otp, R.id.inputOtp));
        // Keeps only the digits of the message text, which is then used to pick a code that cannot
        // be right.
        String code = lastSms()[1].replaceAll("\\D", "");
        // If the real code is "000000", "000001" is typed instead; either way the typed code
        // differs from the sent one.
        type(otp, R.id.inputOtp, code.equals("000000") ? "000001" : "000000");
        click(otp, R.id.btVerify);
        assertEquals(otp.getString(R.string.WrongOtp), error(otp, R.id.inputOtp));
        // A wrong code leaves the screen open for another try.
        assertFalse(otp.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void registrationFormsRefuseBadInputAndShowTheServersRefusal() throws Exception {
        // The count is taken before register so the check below shows the refused form added no
        // user.
        int users = TestServer.get().store.users.size();
        String taken = TestServer.register("Sunil More", 0);
        RegistrationActivity person = open(new Intent(app, RegistrationActivity.class).putExtra("phone", taken).putExtra("type", 0), RegistrationActivity.class);
        // A bad email, a five-character password and an unchecked terms box are all reported in
        // one click.
        fillForm(person, PERSON, "Sunil", "sunil-at-mail", "abc12", false);
        assertEquals(person.getString(R.string.PleaseEnterAValidEmailAddress), error(person, R.id.InputEmail));
        assertEquals(person.getString(R.string.passwordShouldbeAtleastCharacterLong), error(person, R.id.InputPassword));
        assertEquals("Please read & check in 'I agree to the Terms and Privacy Policy'", ShadowToast.getTextOfLatestToast());

        OrganizationRegistrationActivity organization = open(new Intent(app, OrganizationRegistrationActivity.class)
                .putExtra("phone", freshPhone()).putExtra("type", 1), OrganizationRegistrationActivity.class);
        fillForm(organization, ORGANIZATION, "", "club@mail", "", false);
        // The person screen's getString is used because both forms read the same app resources.
        assertEquals(person.getString(R.string.FieldCantBeEmpty), error(organization, R.id.textInputOName));
        assertEquals(person.getString(R.string.FieldCantBeEmpty), error(organization, R.id.textInputOPassword));
        // Cleared so the wait below can only be satisfied by a toast from the server's reply.
        ShadowToast.reset();

        // A valid form on an already registered number reaches the server, which refuses it.
        fillForm(person, PERSON, "Sunil", "sunil@mail.example", "sunil123", true);
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("User already exists on this number", ShadowToast.getTextOfLatestToast());
        assertEquals(users + 1, TestServer.get().store.users.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String phone = TestServer.register("Pooja Desai", 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvForgetpassword);
        ForgetPasswordActivity forget = follow(ForgetPasswordActivity.class);
        type(forget, R.id.inputMobile, phone);
        click(forget, R.id.btNext);
        OtpActivity otp = follow(OtpActivity.class);
        // Type 2 is what sends the correct code on to NewPasswordActivity.
        assertEquals(2, otp.getIntent().getIntExtra("type", -1));
        enterSentCode(otp, phone);
        NewPasswordActivity reset = follow(NewPasswordActivity.class);
        type(reset, R.id.inputNewPassword, "fresh123");
        type(reset, R.id.inputConfirmPassword, "fresh123");
        click(reset, R.id.btSetPassword);

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), logIn(phone, "fresh123"));
        // Logging in through the API with the old password must now return status 1.
        assertEquals(1, TestServer.api().userLogin(phone, TestServer.PASSWORD).execute().body().getStatus());
    }

    @Test
    public void changePasswordClearsTheSessionAndTheNewOneWorks() {
        User user = loggedIn("Rahul Jadhav");
        PasswordVerifyActivity verify = open(new Intent(app, PasswordVerifyActivity.class).putExtra("type", 3), PasswordVerifyActivity.class);
        type(verify, R.id.inputPassword, TestServer.PASSWORD);
        click(verify, R.id.btVerify);
        NewPasswordActivity reset = follow(NewPasswordActivity.class);
        assertEquals(user.getPhone(), reset.getIntent().getStringExtra("phone"));
        type(reset, R.id.inputNewPassword, "newpass1");
        type(reset, R.id.inputConfirmPassword, "newpass1");
        click(reset, R.id.btSetPassword);

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Changing the password from a session (type 3) must log the user out before LoginActivity
        // starts.
        assertFalse(SharedPrefManaager.getmInstance(app).isLoggedIn());
        assertEquals("newpass1", stored(user.getPhone()).password);
        assertEquals(MainActivity.class.getName(), logIn(user.getPhone(), "newpass1"));
    }

    @Test
    public void passwordScreensRefuseBadInput() throws Exception {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.inputMobile, freshPhone());
        click(forget, R.id.btNext);
        Idle.until(() -> error(forget, R.id.inputMobile) != null);
        // An unknown number is refused with a field error after the server replies.
        assertEquals(forget.getString(R.string.NoUserOnThisNumber), error(forget, R.id.inputMobile));

        loggedIn("Vikas Gore");
        PasswordVerifyActivity verify = open(new Intent(app, PasswordVerifyActivity.class).putExtra("type", 3), PasswordVerifyActivity.class);
        click(verify, R.id.btVerify);
        assertEquals(verify.getString(R.string.FieldCantBeEmpty), error(verify, R.id.inputPassword));
        type(verify, R.id.inputPassword, "wrong-password");
        click(verify, R.id.btVerify);
        Idle.until(() -> error(verify, R.id.inputPassword) != null);
        // The server's own refusal text is shown under the password field.
        assertEquals("Invalid phone number or password", error(verify, R.id.inputPassword));

        NewPasswordActivity reset = open(new Intent(app, NewPasswordActivity.class).putExtra("phone", freshPhone()).putExtra("type", 2), NewPasswordActivity.class);
        type(reset, R.id.inputNewPassword, "abc12");
        type(reset, R.id.inputConfirmPassword, "abc123");
        click(reset, R.id.btSetPassword);
        assertEquals(reset.getString(R.string.passwordShouldbeAtleastCharacterLong), error(reset, R.id.inputNewPassword));
        // A short password and a mismatch are both reported locally, without a request.
        assertEquals(reset.getString(R.string.passwordNotMatch), error(reset, R.id.inputConfirmPassword));
        type(reset, R.id.inputNewPassword, "abc123");
        click(reset, R.id.btSetPassword);
        Idle.until(() -> error(reset, R.id.inputNewPassword) != null);
        // The lengths now pass, so the request goes out, and the unregistered number comes back as
        // the server's "User not found".
        assertEquals("User not found", error(reset, R.id.inputNewPassword));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void changePhoneNumberRefreshesTheStoredUser() {
        User user = loggedIn("Sneha Kulkarni");
        PasswordVerifyActivity verify = open(new Intent(app, PasswordVerifyActivity.class).putExtra("type", 4), PasswordVerifyActivity.class);
        type(verify, R.id.inputPassword, TestServer.PASSWORD);
        click(verify, R.id.btVerify);
        String phone = freshPhone();
        // Type 4 runs through the phone screen and the code, ending in changePhoneNumber and
        // refreshUser.
        Intent main = verifyNewPhone(phone, 4);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Phone number changed successfully", ShadowToast.getTextOfLatestToast());
        // refreshUser must have saved the account under its new number.
        assertEquals(phone, SharedPrefManaager.getmInstance(app).getUser().getPhone());
        // The change keeps the same account id instead of creating a new user.
        assertEquals(user.getUser_id(), stored(phone).user_id);
        assertEquals(MainActivity.class.getName(), logIn(phone, TestServer.PASSWORD));
    }

    @Test
    public void changePhoneNumberRefusesTheSameOrATakenNumber() throws Exception {
        User user = loggedIn("Amit Bhosale");
        Intent intent = new Intent(app, NewPhoneNumberActivity.class).putExtra("user_id", user.getUser_id()).putExtra("type", 4);
        NewPhoneNumberActivity entry = open(intent, NewPhoneNumberActivity.class);
        type(entry, R.id.inputMobile, user.getPhone());
        click(entry, R.id.btNext);
        // Entering the current number again is refused on the phone screen itself.
        assertEquals(entry.getString(R.string.SamePhoneNumberNotAllowed), error(entry, R.id.inputMobile));

        // A number taken between the phone screen and the code is refused by the server.
        String taken = TestServer.register("Deepa Naik", 0);
        // Opening the code screen directly with a taken number skips the phone screen's check, so
        // the refusal has to come from the change-number call.
        OtpActivity otp = open(new Intent(app, OtpActivity.class).putExtra("phone", taken).putExtra("type", 4), OtpActivity.class);
        enterSentCode(otp, taken);
        Idle.until(() -> "User already exists on this number".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the saved session keeps the old number.
        assertEquals(user.getPhone(), SharedPrefManaager.getmInstance(app).getUser().getPhone());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void registrationFormsShowAServerError() {
        // Registration requests fail from here on; both forms must dismiss their dialog and show
        // an error.
        TestServer.get().failing.add("register.php");
        RegistrationActivity person = open(new Intent(app, RegistrationActivity.class).putExtra("phone", freshPhone()).putExtra("type", 0), RegistrationActivity.class);
        fillForm(person, PERSON, "Lata Mane", "lata@mail.example", "lata123", true);
        Idle.until(() -> person.getString(R.string.SomethingWrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        OrganizationRegistrationActivity organization = open(new Intent(app, OrganizationRegistrationActivity.class)
                .putExtra("phone", freshPhone()).putExtra("type", 1), OrganizationRegistrationActivity.class);
        fillForm(organization, ORGANIZATION, "Lata Club", "club@mail.example", "club123", true);
        // The organization form reports the failure with a toast starting "Error on:", not with
        // SomethingWrong.
        Idle.until(() -> ShadowToast.getTextOfLatestToast().startsWith("Error on:"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void passwordAndPhoneScreensShowAServerError() throws Exception {
        User user = loggedIn("Gita Sawant");
        // Each of these screens must show SomethingWrong when its endpoint fails.
        TestServer.get().failing.addAll(Arrays.asList("user_exist.php", "login.php", "change_password.php", "change_phone_number.php"));
        String wrong = app.getString(R.string.SomethingWrong);
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.inputMobile, user.getPhone());
        click(forget, R.id.btNext);
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        NewPhoneNumberActivity entry = open(new Intent(app, NewPhoneNumberActivity.class).putExtra("type", 4), NewPhoneNumberActivity.class);
        type(entry, R.id.inputMobile, freshPhone());
        click(entry, R.id.btNext);
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        PasswordVerifyActivity verify = open(new Intent(app, PasswordVerifyActivity.class).putExtra("type", 3), PasswordVerifyActivity.class);
        type(verify, R.id.inputPassword, TestServer.PASSWORD);
        click(verify, R.id.btVerify);
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        NewPasswordActivity reset = open(new Intent(app, NewPasswordActivity.class).putExtra("phone", user.getPhone()).putExtra("type", 3), NewPasswordActivity.class);
        type(reset, R.id.inputNewPassword, "fresh123");
        type(reset, R.id.inputConfirmPassword, "fresh123");
        click(reset, R.id.btSetPassword);
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // The failed change leaves the stored password as it was.
        assertEquals(TestServer.PASSWORD, stored(user.getPhone()).password);

        ShadowToast.reset();
        String phone = freshPhone();
        enterSentCode(open(new Intent(app, OtpActivity.class).putExtra("phone", phone).putExtra("type", 4), OtpActivity.class), phone);
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // A failed change-number call leaves the saved session's phone as it was.
        assertEquals(user.getPhone(), SharedPrefManaager.getmInstance(app).getUser().getPhone());

        // The number is changed, but the changed account cannot be read back.
        ShadowToast.reset();
        TestServer.get().failing.remove("change_phone_number.php");
        TestServer.get().failing.add("get_user_info.php");
        enterSentCode(open(new Intent(app, OtpActivity.class).putExtra("phone", phone).putExtra("type", 4), OtpActivity.class), phone);
        Idle.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // refreshUser's onFailure must dismiss the dialog that changePhoneNumber left open, and
        // MainActivity must not start.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private User loggedIn(String name) {
        // Turns the checked IOException into an AssertionError so the tests need no throws clause.
        try {
            return TestServer.loggedIn(app, name, 0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
