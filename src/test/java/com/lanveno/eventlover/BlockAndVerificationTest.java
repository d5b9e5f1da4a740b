/*
 * Robolectric tests for the block screen and the phone verification form, run against the
 * TestServer whose store records every request the app posts. Each block test logs a user in
 * through TestServer, then opens BlockActivity through the block helper with the user_id, type and
 * message extras. It then checks views, toasts and the store's requests. Server failures are made
 * by adding endpoint names to TestServer's failing collection. Loss of network is made by giving
 * the shadow connectivity manager a null active network.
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanveno.eventlover.activities.OtpActivity;
import com.lanveno.eventlover.activities.VerificationFormActivity;
import com.lanveno.eventlover.models.User;

import eventsapi.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlockAndVerificationTest {
    private Application app;

    @Before
    public void setUp() {
        // Called before each test so the server is running before any activity sends a request;
        // the returned instance is not kept here.
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the block screen with the extras its callers send and waits for check_request's answer. */
    private BlockActivity block(int userId, int type, String message) {
        Intent intent = new Intent(app, BlockActivity.class).putExtra("user_id", userId).putExtra("type", type).putExtra("message", message);
        BlockActivity block = Robolectric.buildActivity(BlockActivity.class, intent).setup().get();
        // The wait ends on either outcome of check_request. A visible card means the user can
        // still write a request, and visible textAlreadySend means one is already stored, as the
        // tests below check.
        Idle.until(() -> block.findViewById(R.id.cardView).getVisibility() == View.VISIBLE
                || block.findViewById(R.id.textAlreadySend).getVisibility() == View.VISIBLE);
        return block;
    }

    /**
     * Scans every stored request and counts those of one user. The tests use it to show that
     * failed or refused sends stored nothing extra.
     */
    private int requests(int userId) {
        int n = 0;
        for (Store.Request r : TestServer.get().store.requests) {
            if (r.user_id == userId) n++;
        }
        return n;
    }

    @Test
    public void blockedAccountSendsAnUnblockRequestOnce() throws Exception {
        User user = TestServer.loggedIn(app, "Tanvi Sawant", 0);
        BlockActivity block = block(user.getUser_id(), 0, "Your account is blocked");
        assertEquals("Your account is blocked", ((TextView) block.findViewById(R.id.description)).getText().toString());
        assertEquals(View.VISIBLE, block.findViewById(R.id.cardView).getVisibility());
        ((EditText) block.findViewById(R.id.edRequestText)).setText("Please unblock my account");
        block.findViewById(R.id.btSendRequest).performClick();
        // The send finishes asynchronously, so the test polls for the already-sent text instead of
        // asserting straight after the click.
        Idle.until(() -> block.findViewById(R.id.textAlreadySend).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, block.findViewById(R.id.cardView).getVisibility());

        // The newest stored request is taken to be the one just sent, which holds only while
        // nothing else adds a request in between.
        Store.Request request = TestServer.get().store.requests.get(TestServer.get().store.requests.size() - 1);
        assertEquals(user.getUser_id(), request.user_id);
        assertEquals(0, request.request_type);
        assertEquals("Please unblock my account", request.description);

        // Reopening with the same user and type must skip the input card, because the stored
        // request is now found by check_request.
        BlockActivity again = block(user.getUser_id(), 0, "Your account is blocked");
        assertEquals(View.VISIBLE, again.findViewById(R.id.textAlreadySend).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.cardView).getVisibility());
    }

    @Test
    public void postingBlockRequestNeedsTextAndNetwork() throws Exception {
        User user = TestServer.loggedIn(app, "Omkar Patil", 0);
        TestServer.api().addRequest(user.getUser_id(), 0, "Please unblock my account").execute();
        // An account request does not count as a posting request: the input card shows.
        BlockActivity block = block(user.getUser_id(), 1, "You can't publish any event");
        assertEquals(View.VISIBLE, block.findViewById(R.id.cardView).getVisibility());
        EditText text = block.findViewById(R.id.edRequestText);
        // An empty text is refused with the WriteSomething error on the field before any network
        // check is made.
        block.findViewById(R.id.btSendRequest).performClick();
        assertEquals(block.getString(R.string.WriteSomething), text.getError().toString());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        text.setText("Let me publish again");
        block.findViewById(R.id.btSendRequest).performClick();
        // snackbar_text only exists once a Snackbar is shown, so the wait polls for the view
        // itself.
        Idle.until(() -> block.findViewById(R.id.snackbar_text) != null);
        assertEquals(block.getString(R.string.NoInternet), ((TextView) block.findViewById(R.id.snackbar_text)).getText().toString());
        assertNull(text.getError());
        assertEquals(View.VISIBLE, block.findViewById(R.id.cardView).getVisibility());
        // Only the seeded request is stored: neither the empty click nor the offline click added
        // one.
        assertEquals(1, requests(user.getUser_id()));
    }

    @Test
    public void blockScreenServerErrorsKeepTheCardAndSaySo() throws Exception {
        User user = TestServer.loggedIn(app, "Neha Kulkarni", 0);
        BlockActivity block = block(user.getUser_id(), 0, "Your account is blocked");
        // add_request fails only after the screen has opened, so check_request still succeeded and
        // the card is shown.
        TestServer.get().failing.add("add_request.php");
        ((EditText) block.findViewById(R.id.edRequestText)).setText("Please unblock my account");
        block.findViewById(R.id.btSendRequest).performClick();
        Idle.settle();
        assertEquals(View.VISIBLE, block.findViewById(R.id.cardView).getVisibility());
        assertEquals(block.getString(R.string.SomethingWrong), ShadowToast.getTextOfLatestToast());

        TestServer.get().failing.add("check_request.php");
        // Reopening with the same intent while check_request fails adds the second of the two
        // counted toasts.
        Robolectric.buildActivity(BlockActivity.class, block.getIntent()).setup();
        Idle.settle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, requests(user.getUser_id()));
    }

    @Test
    public void verificationFormChecksTheStoredUsersPhoneAndReturns() throws Exception {
        User user = TestServer.loggedIn(app, "Gauri Mane", 1);
        VerificationFormActivity form = Robolectric.buildActivity(VerificationFormActivity.class).setup().get();
        form.findViewById(R.id.btNext).performClick();
        Intent intent = AccountTest.nextStarted();
        // The form passes no extras, so the OTP screen has to take the phone from the stored user,
        // which tvOtpInfo then shows.
        assertNull(intent.getExtras());
        OtpActivity otp = AccountTest.open(intent, OtpActivity.class);
        assertEquals(otp.getString(R.string.OtpSentTo, user.getPhone()), ((TextView) otp.findViewById(R.id.tvOtpInfo)).getText().toString());
        AccountTest.enterSentCode(otp, user.getPhone());

        assertEquals(otp.getString(R.string.PhoneVerified), ShadowToast.getTextOfLatestToast());
        // After verification only the OTP screen finishes. The form stays open and nothing new is
        // started, so control returns to the form.
        assertTrue(otp.isFinishing());
        assertFalse(form.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
