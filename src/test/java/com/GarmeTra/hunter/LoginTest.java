/*
 * Robolectric tests of LoginActivity. They cover the start form, input checks, a failing login
 * request, the reply statuses handed to mLoginHandler, the offline case, remember-me, returning
 * after logout, and the language flag. They read and seed the same HunterPrefsFile preferences
 * that AppRun writes before starting MainActivity. Each reply reaches the handler through
 * AppRun.send under the "Response" key, as the login thread would deliver it.
 */
package com.GarmeTra.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static SharedPreferences prefs() {
        return AppRun.context().getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE);
    }

    /**
     * A null intent lets Robolectric build a default one. Tests that need extras pass their own.
     */
    private static LoginActivity start(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static String text(LoginActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void fill(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.etUsername)).setText(user);
        ((EditText) activity.findViewById(R.id.etPass)).setText(password);
    }

    @Test
    public void startShowsTheLoginForm() {
        LoginActivity activity = start(null);
        // On a plain start, both inputs, the remember box, the login button and both flags show,
        // while the loading logo and message stay hidden.
        for (int id : new int[]{R.id.etUsername, R.id.etPass, R.id.cbRememberMe, R.id.buttonLogin, R.id.imvflag_bg, R.id.imvflag_en}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.Loading_logo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvMsg).getVisibility());
    }

    @Test
    public void emptyUsernameOrPasswordIsRefusedWithoutRequest() {
        LoginActivity activity = start(null);
        // An empty username is refused first. A password of one space then counts as empty too,
        // and the logo never appears, so no request starts.
        activity.findViewById(R.id.buttonLogin).performClick();
        assertEquals(activity.getString(R.string.msgEnterUsename), ((EditText) activity.findViewById(R.id.etUsername)).getError().toString());
        fill(activity, "ivan", " ");
        activity.findViewById(R.id.buttonLogin).performClick();
        assertEquals(activity.getString(R.string.msgEnterPassword), ((EditText) activity.findViewById(R.id.etPass)).getError().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.Loading_logo).getVisibility());
    }

    @Test
    public void loginRequestFailsAtTheHiddenAddress() throws Exception {
        LoginActivity activity = start(null);
        fill(activity, "ivan", "secret");
        activity.findViewById(R.id.buttonLogin).performClick();
        // The logo shows while the request runs. Once it fails, the unsuccessful message appears,
        // the logo hides and the button returns.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Loading_logo).getVisibility());
        AppRun.waitFor(() -> activity.findViewById(R.id.tvMsg).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.msgUnsuccessfulLogin), text(activity, R.id.tvMsg));
        assertEquals(View.GONE, activity.findViewById(R.id.Loading_logo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonLogin).getVisibility());

        // the request itself throws on the login thread
        AppRun.setField(activity, "HttpClient", new SyncHttpClient() {
            @Override
            public RequestHandle get(String url, ResponseHandlerInterface handler) {
                throw new IllegalStateException("network down");
            }
        });
        activity.findViewById(R.id.buttonLogin).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.Loading_logo).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.msgUnsuccessfulLogin), text(activity, R.id.tvMsg));
    }

    @Test
    public void goodReplyStartsMainActivityWithTheSession() throws Exception {
        LoginActivity activity = start(null);
        // The reply's pay status 2 and pay days 5 travel as extras, user id and name come from the
        // reply, and the whole reply is stored under AllObjsStr before LoginActivity finishes.
        String reply = AppRun.OBJECTS.replace("\"payStatus\":0,\"payDays\":0", "\"payStatus\":2,\"payDays\":5");
        AppRun.send(activity, "mLoginHandler", AppRun.reply(true, "Response", reply));
        Intent next = AppRun.nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("psStatus", -1));
        assertEquals(5, next.getIntExtra("psDays", -1));
        assertEquals(7, next.getIntExtra("userID", -1));
        assertEquals("ivan", next.getStringExtra("userName"));
        assertEquals(reply, prefs().getString("AllObjsStr", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replyStatusesShowTheirMessages() throws Exception {
        LoginActivity activity = start(null);
        // Each mainStatus from 2 to 5 maps to its own message.
        int[][] cases = {{2, R.string.msgErrEmptyUsername}, {3, R.string.msgErrEmptyPass},
                {4, R.string.msgErrInvalidUserOrPass}, {5, R.string.msgErrMaxLoginTray}};
        for (int[] c : cases) {
            AppRun.send(activity, "mLoginHandler", AppRun.reply(true, "Response", "{\"mainStatus\":" + c[0] + "}"));
            assertEquals(activity.getString(c[1]), text(activity, R.id.tvMsg));
        }
        // Status 1 with payStatus 4 shows the payment notice instead of a plain message.
        AppRun.send(activity, "mLoginHandler", AppRun.reply(true, "Response", "{\"mainStatus\":1,\"payStatus\":4}"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvPSInfoLogin).getVisibility());
        assertTrue(text(activity, R.id.tvPSInfoLogin).endsWith("rejected. Please contact your dealer."));
        // Non-JSON text and a failed request both give the unsuccessful-login message, and nothing
        // is started.
        AppRun.send(activity, "mLoginHandler", AppRun.reply(true, "Response", "<html>"));
        assertEquals(activity.getString(R.string.msgUnsuccessfulLogin), text(activity, R.id.tvMsg));
        AppRun.send(activity, "mLoginHandler", AppRun.reply(false, "Response", "Failed"));
        assertEquals(activity.getString(R.string.msgUnsuccessfulLogin), text(activity, R.id.tvMsg));
        assertNull(AppRun.nextStarted(activity));
    }

    @Test
    public void withoutNetworkNoRequestIsMade() {
        LoginActivity activity = start(null);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Globals.isDeviceOnline returns false, so the login stops with
        // msgNotConnected before any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill(activity, "ivan", "secret");
        activity.findViewById(R.id.buttonLogin).performClick();
        assertEquals(activity.getString(R.string.msgNotConnected), text(activity, R.id.tvMsg));
        assertEquals(View.GONE, activity.findViewById(R.id.Loading_logo).getVisibility());
    }

    @Test
    public void rememberMeRestoresAndLogsInOrClears() throws Exception {
        // With saved credentials and the remember flag, the form is refilled, the box checked and
        // the login sent at once. After the failure, the saved password is kept.
        prefs().edit().putString("username", "ivan").putString("password", "secret").putBoolean("login_remember", true).commit();
        LoginActivity activity = start(null);
        assertEquals("ivan", ((EditText) activity.findViewById(R.id.etUsername)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbRememberMe)).isChecked());
        // the saved login is sent at once; the hidden address answers with a failure
        AppRun.waitFor(() -> activity.findViewById(R.id.tvMsg).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.msgUnsuccessfulLogin), text(activity, R.id.tvMsg));
        assertEquals("secret", prefs().getString("password", ""));

        prefs().edit().clear().commit();
        LoginActivity second = start(null);
        fill(second, "ivan", "secret");
        second.findViewById(R.id.buttonLogin).performClick();
        // The fallback values "x" and true prove the keys were written: logging in without
        // remember stores an empty username and a false flag.
        assertEquals("", prefs().getString("username", "x"));
        assertFalse(prefs().getBoolean("login_remember", true));
    }

    @Test
    public void backAfterLogoutClearsPasswordAndShowsPaymentInfo() {
        prefs().edit().putString("username", "ivan").putString("password", "secret").putBoolean("login_remember", true).commit();
        // Returning after logout with payment status 5 restores the username, clears the password
        // in the field and in the preferences, skips the automatic login and shows the
        // technical-problem notice with contact info.
        Intent intent = new Intent(AppRun.context(), LoginActivity.class).putExtra("LogOut", true).putExtra("LogOutPS", 5);
        LoginActivity activity = start(intent);
        assertEquals("ivan", ((EditText) activity.findViewById(R.id.etUsername)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.etPass)).getText().toString());
        assertEquals("", prefs().getString("password", "x"));
        assertEquals(View.GONE, activity.findViewById(R.id.Loading_logo).getVisibility());
        assertEquals(activity.getString(R.string.psTechnicalProblem) + activity.getString(R.string.contactInfo), text(activity, R.id.tvPSInfoLogin));
    }

    @Test
    public void languageFlagSavesTheTagAndRecreates() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // The preference is changed after setup so the click must overwrite it. The English flag
        // replaces the saved language value and sets changeLang to true.
        prefs().edit().putString("language", "xx").commit();
        controller.get().findViewById(R.id.imvflag_en).performClick();
        assertEquals("", prefs().getString("language", "x"));
        assertTrue(prefs().getBoolean("changeLang", false));
    }
}
