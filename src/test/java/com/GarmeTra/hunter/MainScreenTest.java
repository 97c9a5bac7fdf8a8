/*
 * Robolectric tests for the main activity, driven through the AppRun helpers. Each test starts the
 * activity either with two default objects or with explicit start arguments. It then pushes reply
 * Bundles straight into handler fields chosen by name, performs drawer actions and presses back.
 * refresh() builds the Bundle that mQuerySvrHandler receives: the reply payload under "msg" plus a
 * PSStatus flag. Every test ends with AppRun.stopAll(), whatever its outcome.
 */
package com.GarmeTra.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Holds the most recently started activity. Some tests replace it with a second start partway
     * through.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void stop() {
        AppRun.stopAll();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bundle refresh(boolean psStatus, boolean success, String msg) {
        // The payload travels under the key "msg". With PSStatus set to true, the payment fields
        // in it reach the banner, as refreshLoggedInElsewhereAndPaymentCheck shows with 9 days.
        Bundle b = AppRun.reply(success, "msg", msg);
        b.putBoolean("PSStatus", psStatus);
        return b;
    }

    private static void drawer(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the menu item as if it had been chosen in the drawer.
        // Idling then lets any work it posted run before the caller asserts.
        nav.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mainScreenShowsObjectsTabsAndDrawer() {
        controller = AppRun.startMain();
        MainActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) assertNotNull(tabs.getTabAt(i).getIcon());
        ListView list = activity.findViewById(R.id.lvObjects);
        // The default start yields two objects, and the counter reads "visible of total", so here
        // it is "2 of 2".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2 of 2", text(activity, R.id.id_tvObjCount));
        // The payment banner stays hidden when the activity starts without payment arguments.
        assertEquals(View.GONE, activity.findViewById(R.id.tvExpired).getVisibility());
        assertTrue(text(activity, R.id.textView).startsWith("v. 2.90"));

        // turning the device keeps the screen and its objects
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange recreates the activity, so controller.get() returns the new instance
        // and the list has to be looked up again.
        controller.configurationChange();
        assertEquals(2, ((ListView) controller.get().findViewById(R.id.lvObjects)).getAdapter().getCount());
    }

    @Test
    public void paymentBannerShowsDaysAndToggles() {
        // With these arguments the banner becomes visible and shows 5 days.
        controller = AppRun.startMain(2, 5, 7, "ivan");
        MainActivity activity = controller.get();
        TextView expired = activity.findViewById(R.id.tvExpired);
        assertEquals(View.VISIBLE, expired.getVisibility());
        assertEquals(activity.getString(R.string.fmtExpiredDays, 5), expired.getText().toString());
        // Each click switches between the short day count and the longer text with contact info,
        // so two clicks return to the short text.
        expired.performClick();
        assertEquals(activity.getString(R.string.psExpiredAddDays, 5) + activity.getString(R.string.contactInfo), expired.getText().toString());
        expired.performClick();
        assertEquals(activity.getString(R.string.fmtExpiredDays, 5), expired.getText().toString());
    }

    @Test
    public void paymentStatusesExpiredAndRejected() {
        // With 3 as the first argument, an expired message appears inline. With 4, the activity
        // goes straight to login and finishes.
        controller = AppRun.startMain(3, 0, 7, "ivan");
        MainActivity activity = controller.get();
        assertTrue(text(activity, R.id.tvPSInfoMain).endsWith("expired. Please contact your dealer."));

        controller = AppRun.startMain(4, 0, 7, "ivan");
        Intent next = AppRun.nextStarted(controller.get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("LogOut", false));
        // The LogOutPS extra carries the same 4 that was passed as the first start argument.
        assertEquals(4, next.getIntExtra("LogOutPS", 0));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void refreshFailureShowsWarningAndReplyUpdatesRows() throws Exception {
        controller = AppRun.startMain();
        MainActivity activity = controller.get();
        // the refresh thread fails on its own: the warning still shows, and nothing crashes
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        ((Thread) AppRun.field(activity, "tUpdatedata")).interrupt();
        // Interrupting the tUpdatedata thread makes the refresh fail on its own. waitFor then
        // polls until either a crash is recorded or the warning icon appears.
        AppRun.waitFor(() -> crash[0] != null || activity.findViewById(R.id.imgWarning).getVisibility() == View.VISIBLE);
        // The previous handler is restored before the asserts run, so a failing assert cannot
        // leave the test handler installed for later tests.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertNull(crash[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgWarning).getVisibility());

        // A failed reply keeps the warning visible.
        AppRun.send(activity, "mQuerySvrHandler", refresh(false, false, "No valid URI scheme was provided"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgWarning).getVisibility());

        String update = "{\"mainStatus\":0,\"dataList\":[{\"id\":11,\"lastSpeed\":77,\"address\":\"Varna\",\"isOnline\":true,\"ign\":true}]}";
        // A successful reply whose dataList has an entry for id 11 updates that row and hides the
        // warning.
        AppRun.send(activity, "mQuerySvrHandler", refresh(false, true, update));
        assertEquals(View.GONE, activity.findViewById(R.id.imgWarning).getVisibility());
        // Row 0 of the response list is object 11, the one just updated.
        ObjectInfo truck = activity.GetResponce().get(0);
        assertEquals(77f, truck.lastSpeed, 0);
        assertEquals("Varna", truck.address);

        // A successful reply that has no dataList shows the warning again, but the activity keeps
        // running.
        AppRun.send(activity, "mQuerySvrHandler", refresh(false, true, "{\"mainStatus\":0}"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgWarning).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refreshLoggedInElsewhereAndPaymentCheck() throws Exception {
        controller = AppRun.startMain();
        MainActivity activity = controller.get();
        // payStatus 1 with payDays 9 rewrites the banner to 9 days.
        AppRun.send(activity, "mQuerySvrHandler", refresh(true, true, "{\"mainStatus\":0,\"payStatus\":1,\"payDays\":9}"));
        assertEquals(activity.getString(R.string.fmtExpiredDays, 9), text(activity, R.id.tvExpired));

        AppRun.send(activity, "mQuerySvrHandler", refresh(false, true, "{\"mainStatus\":7}"));
        // mainStatus 7 ends the session: the activity opens login and finishes.
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshWithoutReplyForFiveMinutesGoesToLogin() throws Exception {
        controller = AppRun.startMain();
        MainActivity activity = controller.get();
        // 301000 ms is 5 min 1 s, just past five minutes (300000 ms). With the last refresh that
        // old, a failed reply sends the user to login.
        AppRun.setField(activity, "LastRefreshTS", System.currentTimeMillis() - 301000L);
        AppRun.send(activity, "mQuerySvrHandler", refresh(false, false, "timeout"));
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersion() {
        controller = AppRun.startMain();
        MainActivity activity = controller.get();
        drawer(activity, R.id.action_about);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ABOUT_FRAGMENT"));
        assertEquals("v. 2.90\n" + activity.getString(R.string.app_copyright), text(activity, R.id.tvAbout));
        // While the about fragment is open, tapping a row's detail button does not open the object
        // details fragment.
        AppRun.tap(activity, ((ListView) activity.findViewById(R.id.lvObjects)).getChildAt(1).findViewById(R.id.childButton));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("OBJ_DETAILS_FRAGMENT"));
    }

    @Test
    public void logoutFailsAtTheHiddenAddressAndSucceedsOnReply() throws Exception {
        controller = AppRun.startMain();
        MainActivity activity = controller.get();
        drawer(activity, R.id.action_logout);
        // The logout request fails, so the unsuccessful-logout message appears, and the activity
        // still finishes.
        AppRun.waitFor(() -> activity.findViewById(R.id.tvMsgMain).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.msgUnsuccessfulLogOut), text(activity, R.id.tvMsgMain));
        assertTrue(activity.isFinishing());

        controller = AppRun.startMain();
        // logOut(true) starts a logout, and the success reply is then fed in directly with the
        // btnLogout flag set.
        controller.get().logOut(true);
        Bundle b = AppRun.reply(true, "x", "");
        b.putBoolean("btnLogout", true);
        AppRun.send(controller.get(), "mLogoutHandler", b);
        Intent next = AppRun.nextStarted(controller.get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("LogOut", false));
    }

    @Test
    public void backKeyAsksOnFirstTabAndReturnsToItElsewhere() {
        controller = AppRun.startMain();
        MainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.container);
        // From tab 2, the first back press returns to tab 0 without a dialog. Only the second
        // press on tab 0 asks for confirmation.
        pager.setCurrentItem(2);
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button closes the dialog and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitConfirmedLogsOutOrClosesWhenOffline() throws Exception {
        controller = AppRun.startMain();
        MainActivity activity = controller.get();
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming exit tries to log out; that attempt fails, shows the message and the activity
        // still finishes.
        AppRun.waitFor(() -> activity.findViewById(R.id.tvMsgMain).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.msgUnsuccessfulLogOut), text(activity, R.id.tvMsgMain));
        assertTrue(activity.isFinishing());

        controller = AppRun.startMain();
        MainActivity offline = controller.get();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) offline.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. Confirming exit then finishes at
        // once without a logout attempt, so the message stays GONE.
        shadowOf(cm).setActiveNetworkInfo(null);
        offline.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(offline.isFinishing());
        assertEquals(View.GONE, offline.findViewById(R.id.tvMsgMain).getVisibility());
    }
}
