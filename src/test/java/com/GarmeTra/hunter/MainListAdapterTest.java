/*
 * Robolectric tests for the objects-list adapter. adapter() builds a fixed three-row list from
 * obj() rows, and the tests filter it, sort it with the adapter's own comparators and patch it
 * with live updates. names() then flattens whatever the adapter currently exposes into one string,
 * so a single assertEquals can check both membership and order. Filtering is published through the
 * main looper, so every filter call is followed by idling that looper before the rows are read.
 */
package com.GarmeTra.hunter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import adapter.MainListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainListAdapterTest {

    private static ObjectInfo obj(long id, String name, String regNum, float speed, String address) {
        ObjectInfo o = new ObjectInfo();
        o.id = id;
        o.name = name;
        o.regNum = regNum;
        // The code is "K" plus the id, so row 3 gets K3, which the filter test finds with the
        // lowercase query "k3".
        o.code = "K" + id;
        o.lastSpeed = speed;
        o.address = address;
        o.metrics = "SI";
        return o;
    }

    private static MainListAdapter adapter() {
        // Arrays.asList is fixed-size, so the rows are copied into an ArrayList before being
        // handed to the adapter. The rows in order are Alpha (B10, speed 30, Ruse), beta (A20, 10,
        // Burgas) and Gamma (C30, 20, Aytos).
        return new MainListAdapter(AppRun.context(), new ArrayList<>(Arrays.asList(
                obj(1, "Alpha", "B10", 30, "Ruse"), obj(2, "beta", "A20", 10, "Burgas"), obj(3, "Gamma", "C30", 20, "Aytos"))));
    }

    private static String names(MainListAdapter a) {
        StringBuilder sb = new StringBuilder();
        // Reads through getCount and getItem, so the result reflects the filtered and sorted view
        // rather than the list that was passed in.
        for (int i = 0; i < a.getCount(); i++) sb.append(a.getItem(i).name).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void filterMatchesNameRegNumAndCodeIgnoringCase() {
        MainListAdapter a = adapter();
        a.getFilter().filter("BETA");
        // Without idling, the filter result is not yet published and names() would still return
        // all three rows.
        ShadowLooper.idleMainLooper();
        assertEquals("beta", names(a));
        a.getFilter().filter("k3");
        ShadowLooper.idleMainLooper();
        assertEquals("Gamma", names(a));
        // A query that mixes a name and a registration number still selects exactly one row.
        a.getFilter().filter("alpha b10");
        ShadowLooper.idleMainLooper();
        assertEquals("Alpha", names(a));
        // An empty query brings back all three rows in their original order.
        a.getFilter().filter("");
        ShadowLooper.idleMainLooper();
        assertEquals("Alpha beta Gamma", names(a));
    }

    @Test
    public void sortKeysBothWays() {
        MainListAdapter a = adapter();
        a.sort(a.regNumCompare);
        // Registration numbers ascend A20, B10, C30, which gives beta, Alpha, Gamma.
        assertEquals("beta Alpha Gamma", names(a));
        a.sort(a.nameCompare);
        // A case-sensitive compare would put "Gamma" before "beta" because uppercase letters sort
        // first, so this order shows that the name comparison ignores case.
        assertEquals("Alpha beta Gamma", names(a));
        a.sort(a.addressCompare);
        // Addresses ascend Aytos, Burgas, Ruse, which gives Gamma, beta, Alpha.
        assertEquals("Gamma beta Alpha", names(a));
        a.setAscSortingType(false);
        a.sort(a.speedCompare);
        // With descending order, speeds 30, 20, 10 give Alpha, Gamma, beta.
        assertEquals("Alpha Gamma beta", names(a));
    }

    @Test
    public void liveUpdateRefreshesHiddenRowsAndResorts() {
        MainListAdapter a = adapter();
        a.setCurrComparator(a.speedCompare);
        // The filter hides Alpha before the update arrives, so the test checks that rows outside
        // the current filter still receive changes.
        a.getFilter().filter("gamma");
        ShadowLooper.idleMainLooper();
        // The update is matched to Alpha by id 1. Its speed of 99 later moves Alpha to the end of
        // the ascending speed sort: beta 10, Gamma 20, Alpha 99.
        ObjectInfo upd = obj(1, "", "", 99, "Varna");
        upd.isOnline = true;
        upd.ign = true;
        upd.lastStatus = 128;
        a.setDataChanges(new ArrayList<>(Arrays.asList(upd)));
        a.getFilter().filter("");
        ShadowLooper.idleMainLooper();
        a.sort(a.speedCompare);
        assertEquals("beta Gamma Alpha", names(a));
        ObjectInfo alpha = a.getItem(2);
        assertEquals("Varna", alpha.address);
        assertEquals(true, alpha.ign);
        // A lastStatus of 128 leaves the computed state at 0 for this row.
        assertEquals(0, alpha.state);
    }

    @Test
    public void alarmInputFromTheStatusBitsShowsRed() {
        MainListAdapter a = adapter();
        // The update targets beta (id 2). The status value 4 is binary 100, a single set bit.
        ObjectInfo upd = obj(2, "", "", 0, "");
        upd.isOnline = true;
        upd.showObjColorOnMap = 1;
        upd.lastStatus = 4;   // in3 on
        a.setDataChanges(new ArrayList<>(Arrays.asList(upd)));
        ObjectInfo beta = a.getItem(1);
        // getView needs a parent to inflate the row into, and a plain ListView is enough for that.
        ListView parent = new ListView(AppRun.context());
        ImageView status = a.getView(1, null, parent).findViewById(R.id.imgStatus);
        assertEquals(1, beta.in3);
        // The shadow reports which drawable resource was loaded, so the check is on the icon's
        // identity, not its pixels.
        assertEquals(R.drawable.red, shadowOf(status.getDrawable()).getCreatedFromResId());
    }
}
