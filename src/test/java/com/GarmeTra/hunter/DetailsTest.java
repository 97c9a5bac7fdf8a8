/*
 * Robolectric tests of the object details screen. Each test starts MainActivity with AppRun's
 * objects and opens an object's details by clicking a list row's child button, then finds the
 * fragment by its tag. The tests check the detail rows, input, analog and output views, the
 * periodic refresh through MainActivity's mQuerySvrHandler, and command replies handed to the
 * fragment's own handlers. The teardown stops every started refresh loop.
 */
package com.GarmeTra.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @After
    public void stop() {
        AppRun.stopAll();
    }

    /**
     * getView builds a new view for the row, and clicking its childButton opens the details. The
     * return value is null if no fragment with that tag was added.
     */
    private static ObjDetailsFragment openDetails(MainActivity activity, int row) {
        ListView list = activity.findViewById(R.id.lvObjects);
        list.getAdapter().getView(row, null, list).findViewById(R.id.childButton).performClick();
        ShadowLooper.idleMainLooper();
        return (ObjDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("OBJ_DETAILS_FRAGMENT");
    }

    /**
     * Both AlertDialog kinds show their text in android.R.id.message, so this reads whichever
     * dialog came last.
     */
    private static String lastMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void detailsShowRowsInputsAnalogsAndOutputs() {
        MainActivity activity = AppRun.startMain().get();
        ObjDetailsFragment details = openDetails(activity, 0);
        assertNotNull(details);
        assertEquals(11, details.getObjID());
        ListView rows = activity.findViewById(R.id.listDetails);
        // Object 11 gives 16 detail rows, and row 0 holds its registration number.
        assertEquals(16, rows.getAdapter().getCount());
        assertEquals("CA1111", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtValue)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listDetailsInputs).getVisibility());
        // Only analog 1 is marked in use in the reply, so only the first bar shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pbAn1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pbAn2).getVisibility());
        assertEquals(4, ((ListView) activity.findViewById(R.id.listDetailsOutputs)).getAdapter().getCount());
        // Both the up action and back are sent, and the main looper is idled. Afterwards no
        // fragment with the details tag remains.
        activity.onSupportNavigateUp();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("OBJ_DETAILS_FRAGMENT"));
    }

    @Test
    public void periodicRefreshUpdatesOpenDetails() throws Exception {
        MainActivity activity = AppRun.startMain().get();
        openDetails(activity, 0);
        // A refresh reply carrying only id 11 with a new address. Row 8 of the open details must
        // show it.
        android.os.Bundle b = AppRun.reply(true, "msg", "{\"mainStatus\":0,\"dataList\":[{\"id\":11,\"address\":\"Varna\",\"isOnline\":true}]}");
        AppRun.send(activity, "mQuerySvrHandler", b);
        ListView rows = activity.findViewById(R.id.listDetails);
        assertEquals("Varna", ((TextView) rows.getAdapter().getView(8, null, rows).findViewById(R.id.txtValue)).getText().toString());
    }

    @Test
    public void positionRowsAreRedWithoutAValidPosition() {
        MainActivity activity = AppRun.startMain().get();
        openDetails(activity, 1);
        ListView rows = activity.findViewById(R.id.listDetails);
        // Object 12 arrives with lastValidPos false, and its row 5 is expected in dark red.
        View longitude = rows.getAdapter().getView(5, null, rows);
        assertEquals(activity.getResources().getColor(R.color.dark_red),
                ((TextView) longitude.findViewById(R.id.txtValue)).getCurrentTextColor());
    }

    @Test
    public void currentStateCommandFailsAtTheHiddenAddressAndReadsReplies() throws Exception {
        MainActivity activity = AppRun.startMain().get();
        ObjDetailsFragment details = openDetails(activity, 0);
        // Confirming starts a request on another thread, which fails with the URI scheme error
        // shown through msgErrQueryRoutes. ProgressDialog extends AlertDialog, so the wait also
        // excludes it to get past the progress dialog.
        activity.findViewById(R.id.btn_get_current_state).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String expected = activity.getString(R.string.msgErrQueryRoutes, "No valid URI scheme was provided");
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals(expected, lastMessage());

        // Replies handed straight to the fragment's handlers: mainStatus 0 means success, 6 means
        // the device connection failed, and text that is not JSON gives the processing error.
        AppRun.send(details, "mWakeUpDeviceHandler", AppRun.reply(true, "msg", "{\"mainStatus\":0}"));
        assertEquals(activity.getString(R.string.msgSusseccSendedCmd), lastMessage());
        AppRun.send(details, "mSetOutputHandler", AppRun.reply(true, "msg", "{\"mainStatus\":6}"));
        assertEquals(activity.getString(R.string.msgErrConnectionDeviceFailed), lastMessage());
        AppRun.send(details, "mSetOutputHandler", AppRun.reply(true, "msg", "<html>"));
        assertEquals(activity.getString(R.string.msgErrProcessData), lastMessage());

        // the user has left the details when the reply comes
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // With the details closed, even a mainStatus 0 reply ends in the processing error.
        AppRun.send(details, "mSetOutputHandler", AppRun.reply(true, "msg", "{\"mainStatus\":0}"));
        assertEquals(activity.getString(R.string.msgErrProcessData), lastMessage());
    }

    @Test
    public void setOutputAsksForConfirmationAndDemoUserIsRefused() {
        MainActivity activity = AppRun.startMain().get();
        openDetails(activity, 0);
        ListView outs = activity.findViewById(R.id.listDetailsOutputs);
        // The first output's button asks for confirmation with the output's name from the reply,
        // here "Lock".
        outs.getAdapter().getView(0, null, outs).findViewById(R.id.btnSetOut).performClick();
        assertEquals(activity.getString(R.string.confSetOutput, "Lock"), lastMessage());
        // A second activity logged in as user id 1 is refused the current-state command before any
        // request.
        MainActivity demo = AppRun.startMain(0, 0, 1, "demo").get();
        openDetails(demo, 0);
        demo.findViewById(R.id.btn_get_current_state).performClick();
        assertEquals(demo.getString(R.string.msgErrDemoUserState), lastMessage());
    }
}
