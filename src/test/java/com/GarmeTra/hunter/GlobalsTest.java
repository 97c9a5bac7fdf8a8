/*
 * Robolectric tests of Globals' reply parsers and value rules. They check that keys missing from a
 * reply keep the defaults of the target classes, and that the refresh flag decides what a missing
 * object list becomes. They also trace the order of the state rules, the compass rounding at its
 * boundaries, and the percentage and rounding arithmetic with worked numbers.
 */
package com.GarmeTra.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {

    @Test
    public void objectsReplyKeepsDefaultsForMissingKeys() {
        ObjectInfo.DataAndStatus ds = Globals.getObjDataByJSON("{\"mainStatus\":1,\"payStatus\":2,\"payDays\":3,"
                + "\"dataList\":[{\"id\":5,\"name\":\"Bus\",\"lastLat\":42.5,\"ign\":true}]}", false);
        assertEquals(1, ds.mainStatus);
        assertEquals(2, ds.payStatus);
        assertEquals(3, ds.payDays);
        // userID is absent from the reply, so its -1 default stays. The same holds for regNum's
        // empty default and lastValidPos's true default below.
        assertEquals(-1, ds.userID);
        ObjectInfo bus = ds.dataList.get(0);
        assertEquals(5, bus.id);
        assertEquals("Bus", bus.name);
        assertEquals(42.5f, bus.lastLat, 0);
        assertTrue(bus.ign);
        assertEquals("", bus.regNum);
        assertTrue(bus.lastValidPos);
    }

    @Test
    public void refreshFlagDecidesAMissingList() {
        // Without dataList, refresh true gives a null list and refresh false keeps an empty one.
        // Non-JSON and empty text make JSONObject throw, so the parser returns null.
        assertNull(Globals.getObjDataByJSON("{\"mainStatus\":0}", true).dataList);
        assertEquals(0, Globals.getObjDataByJSON("{\"mainStatus\":0}", false).dataList.size());
        assertNull(Globals.getObjDataByJSON("<html>error</html>", false));
        assertNull(Globals.getObjDataByJSON("", true));
    }

    @Test
    public void routeRepliesAreRead() {
        ObjectInfo.RoutesAndStatus ras = Globals.getRoutesByJSON("{\"mainStatus\":0,\"routesList\":[{\"id\":3,\"EngineType\":2,"
                + "\"IsTotal\":false}],\"totalData\":{\"Duration_3\":\"02:00\"}}", true);
        assertEquals(3, ras.routesList.get(0).id);
        assertEquals(2, ras.routesList.get(0).EngineType);
        // MHFlg is not read from JSON; getRoutesByJSON copies its boolean argument into every
        // route.
        assertTrue(ras.routesList.get(0).MHFlg);
        assertEquals("02:00", ras.totalData.Duration_3);
        // totalData sets only Duration_3, so Duration_1 keeps its default.
        assertEquals("", ras.totalData.Duration_1);
        assertEquals(42.1f, Globals.getRoutePointsByJSON("{\"routePointsList\":[{\"latitude\":42.1}]}").routePointsList.get(0).latitude, 0);
        assertEquals(1, Globals.getAllRoutePointsByJSON("{\"allRoutePointsList\":[{\"ign\":1}]}").allRoutePointsList.get(0).ign);
        assertNull(Globals.getRoutesByJSON("x", false));
        assertNull(Globals.getRoutePointsByJSON("x"));
        assertNull(Globals.getAllRoutePointsByJSON("x"));
    }

    @Test
    public void stateFollowsAlarmThenOfflineThenIgnition() {
        // Trace: offline with colour option 1 and in3 on gives alarm 3. Colour off gives offline
        // 2. Online gives ignition 0. Ignition off gives 1. in1 alone does not raise the alarm, so
        // the state stays 1.
        ObjectInfo o = new ObjectInfo();
        o.isOnline = false;
        o.ign = true;
        o.showObjColorOnMap = 1;
        o.in3 = 1;
        Globals.refreshObjState(o);
        assertEquals(3, o.state);
        o.showObjColorOnMap = 0;
        Globals.refreshObjState(o);
        assertEquals(2, o.state);
        o.isOnline = true;
        Globals.refreshObjState(o);
        assertEquals(0, o.state);
        o.ign = false;
        Globals.refreshObjState(o);
        assertEquals(1, o.state);
        o.showObjColorOnMap = 1;
        o.in3 = 0;
        o.in1 = 1;
        Globals.refreshObjState(o);
        assertEquals(1, o.state);
    }

    @Test
    public void closestDirectionAtBoundaries() {
        android.content.Context c = AppRun.context();
        // heading / 45 rounded picks the point: 22 gives 0.49, so N; 23 gives 0.51, so NE; 337
        // gives 7.49, so NW. 338 gives 7.51, which rounds to 8, and 8 % 8 wraps to N. 360 % 360 is
        // 0.
        assertEquals("N", Globals.ClosestDirection(0, c));
        assertEquals("N", Globals.ClosestDirection(22, c));
        assertEquals("NE", Globals.ClosestDirection(23, c));
        assertEquals("E", Globals.ClosestDirection(90, c));
        assertEquals("NW", Globals.ClosestDirection(337, c));
        assertEquals("N", Globals.ClosestDirection(338, c));
        assertEquals("N", Globals.ClosestDirection(360, c));
    }

    @Test
    public void percentagesAndRounding() {
        // (50 - 0) × 100 / 200 = 25 and (15 - 10) × 100 / 10 = 50. Equal min and max return 0
        // instead of dividing by zero.
        assertEquals(25, Globals.getPercentage(50, 0, 200));
        assertEquals(50, Globals.getPercentage(15, 10, 20));
        assertEquals(0, Globals.getPercentage(5, 7, 7));
        // 3.0 V gives (3000 - 3400) × 100 / 800 = -50, clamped to 0. 3.8 V gives 50. 4.5 V gives
        // 137.5, rounded to 138 and clamped to 100.
        assertEquals(0, Globals.calcPercentBatLevel(3.0f));
        assertEquals(50, Globals.calcPercentBatLevel(3.8f));
        assertEquals(100, Globals.calcPercentBatLevel(4.5f));
        // HALF_UP at six places turns 42.1234567 into 42.123457.
        assertEquals(42.123457, Globals.round(42.1234567, 6), 0);
    }
}
