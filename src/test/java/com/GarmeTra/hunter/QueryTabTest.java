/*
 * Robolectric tests for the query (report) tab. openQuery switches the pager to its third page and
 * takes the fourth fragment. period fills the four date and time fields from "MM/dd/yyyy HH:mm:ss"
 * strings. buildReport clicks the build button and waits for the failure dialog. The canned JSON
 * replies ROUTES and POINTS are then pushed into the fragment's handlers mHandler, mRouteHandler
 * and mAllRoutesHandler, and lastMessage reads the text of the most recent dialog.
 */
package com.GarmeTra.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QueryTabTest {

    @After
    public void stop() {
        AppRun.stopAll();
    }
    /**
     * Two routes of types 1 and 2 plus a totalData block. The result list shows them as three
     * rows, the last one marked IsTotal. Only the first route carries places.
     */
    private static final String ROUTES = "{\"mainStatus\":0,\"routesList\":["
            + "{\"id\":1,\"num\":1,\"sTS\":\"2026-12-01 08:00:00\",\"eTS\":\"2026-12-01 09:00:00\",\"sPlace\":\"Sofia\",\"ePlace\":\"Pernik\","
            + "\"RouteType\":1,\"Duration\":\"01:00\",\"Distance\":\"30 km\",\"sID\":\"100\",\"eID\":\"200\",\"IsTotal\":false},"
            + "{\"id\":2,\"num\":2,\"sTS\":\"2026-12-01 09:00:00\",\"eTS\":\"2026-12-01 10:00:00\",\"RouteType\":2,\"Duration\":\"01:00\",\"IsTotal\":false}],"
            + "\"totalData\":{\"Duration_1\":\"01:00\",\"Duration_2\":\"01:00\",\"Duration_3\":\"02:00\",\"Distance\":\"30 km\"}}";
    /**
     * Three points of a single route. The polyline joins all three, and the first and last points
     * get the waypoint markers.
     */
    private static final String POINTS = "{\"mainStatus\":0,\"routePointsList\":["
            + "{\"ts\":\"2026-12-01 08:00:00\",\"latitude\":42.7,\"longitude\":23.3,\"speed\":0},"
            + "{\"ts\":\"2026-12-01 08:30:00\",\"latitude\":42.65,\"longitude\":23.2,\"speed\":50},"
            + "{\"ts\":\"2026-12-01 09:00:00\",\"latitude\":42.6,\"longitude\":23.05,\"speed\":0}]}";

    private static QueryFragment openQuery(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        // Index 3 in the fragment manager's list is taken to be the query fragment, so this
        // depends on the order fragments are added.
        return (QueryFragment) activity.getSupportFragmentManager().getFragments().get(3);
    }

    /**
     * substring(0, 10) takes the date part of the string, and substring(11) skips the space to
     * reach the time part.
     */
    private static void period(MainActivity activity, String from, String to) {
        ((TextView) activity.findViewById(R.id.etFromDate)).setText(from.substring(0, 10));
        ((TextView) activity.findViewById(R.id.etFromTime)).setText(from.substring(11));
        ((TextView) activity.findViewById(R.id.etToDate)).setText(to.substring(0, 10));
        ((TextView) activity.findViewById(R.id.etToTime)).setText(to.substring(11));
    }

    /** Asks for the report as the user does; the hidden address answers with a failure. */
    private static void buildReport(MainActivity activity) throws Exception {
        period(activity, "12/01/2026 00:00:00", "12/01/2026 23:59:59");
        activity.findViewById(R.id.btnBuildReport).performClick();
        String failed = activity.getString(R.string.msgErrQueryRoutes, "No valid URI scheme was provided");
        // The request fails with its error text formatted into msgErrQueryRoutes. The null check
        // comes first so the wait does not read the message view before the dialog has one.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null && lastMessage().equals(failed));
    }

    /** The query tab after a report request, with the routes reply handed to its handler. */
    private static QueryFragment routesReport(MainActivity activity) throws Exception {
        QueryFragment query = openQuery(activity);
        buildReport(activity);
        AppRun.send(query, "mHandler", report(ROUTES));
        return query;
    }

    private static String lastMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static Bundle report(String text) {
        Bundle b = AppRun.reply(true, "msg", text);
        b.putBoolean("", false);
        return b;
    }

    @Test
    public void periodChecksRefuseBadRanges() {
        MainActivity activity = AppRun.startMain().get();
        openQuery(activity);
        // The object spinner starts at position 0.
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spChooseObj)).getSelectedItemPosition());
        period(activity, "12/10/2026 00:00:00", "12/01/2026 00:00:00");
        // A start later than the end is refused with the date-order message.
        activity.findViewById(R.id.btnBuildReport).performClick();
        assertEquals(activity.getString(R.string.checkMsgErrDates), lastMessage());
        period(activity, "01/01/2026 00:00:00", "12/01/2026 00:00:00");
        // A span of about eleven months is refused, and the message is formatted with 60.
        activity.findViewById(R.id.btnBuildReport).performClick();
        assertEquals(activity.getString(R.string.checkMsgErrMaxPeriod, 60), lastMessage());
        MainActivity demo = AppRun.startMain(0, 0, 1, "demo").get();
        openQuery(demo);
        period(demo, "11/10/2026 00:00:00", "12/01/2026 00:00:00");
        // For the demo login, the limit formatted into the message is 15, and a span of about
        // three weeks already exceeds it.
        demo.findViewById(R.id.btnBuildReport).performClick();
        assertEquals(demo.getString(R.string.checkMsgErrMaxPeriod, 15), lastMessage());
    }

    @Test
    public void reportFailsAtTheHiddenAddressThenRoutesAndPointsShow() throws Exception {
        ActivityController<MainActivity> controller = AppRun.startMain();
        MainActivity activity = controller.get();
        QueryFragment query = openQuery(activity);
        GoogleMap loaded = (GoogleMap) AppRun.field(query, "mMap");
        // Clearing mMap makes the report request arrive before the map exists. onMapReady hands
        // the map back before the routes reply is delivered.
        AppRun.setField(query, "mMap", null);   // the report is asked for before the map has loaded
        buildReport(activity);
        query.onMapReady(loaded);
        AppRun.send(query, "mHandler", report(ROUTES));
        ListView routes = activity.findViewById(R.id.lv_mq_result);
        assertEquals(3, routes.getAdapter().getCount());
        assertTrue(((ObjectInfo.RouteInfo) routes.getAdapter().getItem(2)).IsTotal);
        // After the reply, routeNum is 1, the first route.
        assertEquals(1, (int) AppRun.field(query, "routeNum"));

        AppRun.send(query, "mRouteHandler", AppRun.reply(true, "msg", POINTS));
        GoogleMap map = (GoogleMap) AppRun.field(query, "mMap");
        assertEquals(1, map.getPolylines().size());
        // The points reply draws one polyline through all three points.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        int first = 0, last = 0;
        for (Marker m : map.getMarkers()) {
            if (m.getIcon().getResourceId() == R.drawable.first_waypoint) first++;
            if (m.getIcon().getResourceId() == R.drawable.last_waypoint) last++;
        }
        assertEquals(1, first);
        assertEquals(1, last);
        assertEquals(5, map.getMarkers().size());
        // The begin and end captions each end with a space, so they can be joined directly.
        assertEquals("Start: End: ", activity.getString(R.string.captionBegin) + activity.getString(R.string.captionEnd));

        AppRun.send(query, "mHandler", report("{\"mainStatus\":0,\"routesList\":[]}"));
        // An empty routesList gives the no-routes message, mainStatus 3 gives the query-failed
        // message, and text that is not JSON gives the processing error.
        assertEquals(activity.getString(R.string.msgErrRoutes), lastMessage());
        AppRun.send(query, "mHandler", report("{\"mainStatus\":3}"));
        assertEquals(activity.getString(R.string.msgErrQueryRoutesFailed), lastMessage());
        AppRun.send(query, "mHandler", report("not json"));
        assertEquals(activity.getString(R.string.msgErrProcessData), lastMessage());

        // a reply that comes after the screen has closed is dropped
        controller.pause().stop().destroy();
        // After destroy, replies to all three handlers are delivered; the test passes as long as
        // none of them throws.
        AppRun.send(query, "mHandler", report(ROUTES));
        AppRun.send(query, "mRouteHandler", AppRun.reply(true, "msg", POINTS));
        AppRun.send(query, "mAllRoutesHandler", AppRun.reply(true, "msg", POINTS));
    }

    @Test
    public void stayRouteShowsItsStayPointWindow() throws Exception {
        MainActivity activity = AppRun.startMain().get();
        QueryFragment query = routesReport(activity);
        ListView routes = activity.findViewById(R.id.lv_mq_result);
        // Row 1 is the second route, which has no places. The loop checks that each text view and
        // the caption to its left share the same visibility.
        View row = routes.getChildAt(1);
        for (int id : new int[]{R.id.mq_tv_beginTS, R.id.mq_tv_sPlace, R.id.mq_tv_endTS, R.id.mq_tv_ePlace}) {
            View text = row.findViewById(id);
            ViewGroup line = (ViewGroup) text.getParent();
            assertEquals(text.getVisibility(), line.getChildAt(line.indexOfChild(text) - 1).getVisibility());
        }
        AppRun.tap(activity, row);
        Bundle b = AppRun.reply(true, "msg", POINTS);
        b.putBoolean("stay", true);
        // With the stay flag set, the reply is drawn as a single stay-point marker. Its window
        // shows 01:00, the second route's duration.
        AppRun.send(query, "mRouteHandler", b);
        GoogleMap map = (GoogleMap) AppRun.field(query, "mMap");
        assertEquals(1, map.getMarkers().size());
        Marker stay = map.getMarkers().get(0);
        assertEquals(R.drawable.stay_point, stay.getIcon().getResourceId());
        assertTrue(stay.isInfoWindowShown());
        assertEquals(activity.getString(R.string.fmtMQWindowStay, "01:00"),
                ((TextView) stay.getInfoWindow().findViewById(R.id.tv_map_query_stay)).getText().toString());
    }

    @Test
    public void datePickerFillsTheDateField() {
        MainActivity activity = AppRun.startMain().get();
        openQuery(activity);
        ((TextView) activity.findViewById(R.id.etToDate)).setText("12/05/2026");
        // The picker opens on the date already in the field, so the day is 5.
        activity.findViewById(R.id.btnToDate).performClick();
        ShadowLooper.idleMainLooper();
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        android.widget.DatePicker picker = dialog.findViewById(R.id.spinnerdate);
        assertEquals(5, picker.getDayOfMonth());
        // DatePicker months start at 0, so 10 is November and the field shows "11/20/2026".
        picker.updateDate(2026, 10, 20);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("11/20/2026", ((TextView) activity.findViewById(R.id.etToDate)).getText().toString());
    }

    @Test
    public void allRoutesDrawADashedPath() throws Exception {
        MainActivity activity = AppRun.startMain().get();
        QueryFragment query = routesReport(activity);
        AppRun.send(query, "mAllRoutesHandler", AppRun.reply(true, "msg", "{\"mainStatus\":0,\"allRoutePointsList\":["
                + "{\"latitude\":42.7,\"longitude\":23.3,\"ign\":1},{\"latitude\":42.6,\"longitude\":23.2,\"ign\":0,\"title\":\"Stop\"},"
                + "{\"latitude\":42.5,\"longitude\":23.1,\"ign\":0}]}"));
        // Starts on a point with ign 1, passes a point with ign 0 that has a title, and ends on
        // another point with ign 0.
        GoogleMap map = (GoogleMap) AppRun.field(query, "mMap");
        assertEquals(1, map.getPolylines().size());
        // The line's pattern has four elements, which is what makes the path dashed.
        assertEquals(4, map.getPolylines().get(0).getPattern().size());
        assertEquals(R.drawable.mq_start, map.getMarkers().get(0).getIcon().getResourceId());
        assertEquals(R.drawable.stay_point, map.getMarkers().get(1).getIcon().getResourceId());
        assertEquals(R.drawable.mq_end, map.getMarkers().get(2).getIcon().getResourceId());
        // The middle point's info window shows its title, "Stop".
        map.getMarkers().get(1).showInfoWindow();
        assertEquals("Stop", ((TextView) map.getMarkers().get(1).getInfoWindow().findViewById(R.id.tv_map_query_info_obj)).getText().toString());
    }

    @Test
    public void routeDetailsAndSavedSettings() throws Exception {
        MainActivity activity = AppRun.startMain().get();
        QueryFragment query = routesReport(activity);
        ListView routes = activity.findViewById(R.id.lv_mq_result);
        // The details button on the first route row opens the route details fragment with route
        // number 1.
        routes.getAdapter().getView(0, null, routes).findViewById(R.id.mq_childButton).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ROUTE_DETAILS_FRAGMENT"));
        assertEquals(activity.getString(R.string.routeNum, 1), ((TextView) activity.findViewById(R.id.tvRouteNum)).getText().toString());
        assertTrue(((ListView) activity.findViewById(R.id.listRouteDetails)).getAdapter().getCount() > 0);

        ((CheckBox) activity.findViewById(R.id.cb_show_addresses)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.rbMapQSatellite)).setChecked(true);
        // Both controls are saved to HunterPrefsFile at once, and the satellite choice is also
        // applied to the live map.
        android.content.SharedPreferences prefs = AppRun.context().getSharedPreferences("HunterPrefsFile", 0);
        assertTrue(prefs.getBoolean("MapQShowAddresses", false));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, prefs.getInt("MapQType", 0));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, ((GoogleMap) AppRun.field(query, "mMap")).getMapType());
    }
}
