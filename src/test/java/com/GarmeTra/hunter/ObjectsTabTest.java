/*
 * Robolectric tests for the objects tab, using its two default rows: the truck (id 11) and the van
 * (id 12). They cover how rows render, the text filter and its counter, the sort spinner and
 * direction button, and the check-all radios and per-row checkboxes. Check state is kept in
 * HunterPrefsFile under the object id as the key. The tests also cover row taps that open the map,
 * and the my-location row fed by simulated GPS fixes.
 */
package com.GarmeTra.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ObjectsTabTest {
    private ActivityController<MainActivity> controller;

    @After
    public void stop() {
        AppRun.stopAll();
    }

    private static ObjectInfo row(ListView list, int i) {
        // Adapter items are the ObjectInfo rows themselves, so a cast is enough to read them.
        return (ObjectInfo) list.getAdapter().getItem(i);
    }

    @Test
    public void rowsShowTheObjects() {
        controller = AppRun.startMain();
        ListView list = controller.get().findViewById(R.id.lvObjects);
        View truck = list.getAdapter().getView(0, null, list);
        // The title line is the registration number, a comma, then the name.
        assertEquals("CA1111, Truck", ((TextView) truck.findViewById(R.id.tvObjName)).getText().toString());
        assertEquals("Sofia", ((TextView) truck.findViewById(R.id.tvAddress)).getText().toString());
        // The expected text is built with the same format and default locale, so the decimal
        // separator matches. The unit string starts with a space, which gives a double space
        // before "km/h".
        assertEquals(String.format("%1$.1f %2$s ", 40f, " km/h"), ((TextView) truck.findViewById(R.id.tvSpeed)).getText().toString());
        assertEquals("50.0 l", ((TextView) truck.findViewById(R.id.tvMainAnIn1)).getText().toString());
        // The truck has a value for the first analog input only, so the second one is hidden.
        assertEquals(View.GONE, truck.findViewById(R.id.tvMainAnIn2).getVisibility());
        // The truck's status icon is green and the van's is gray.
        assertEquals(R.drawable.green, shadowOf(((android.widget.ImageView) truck.findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId());
        View van = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.gray, shadowOf(((android.widget.ImageView) van.findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void filterSortAndCheck() {
        controller = AppRun.startMain();
        MainActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lvObjects);
        ((EditText) activity.findViewById(R.id.etLookFor)).setText("van");
        // The filter is applied when the button is pressed, and idling publishes the result.
        activity.findViewById(R.id.btnFilter).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        // One of the two rows passes the "van" filter.
        assertEquals("1 of 2", ((TextView) activity.findViewById(R.id.id_tvObjCount)).getText().toString());
        activity.findViewById(R.id.btnFilterClear).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2 of 2", ((TextView) activity.findViewById(R.id.id_tvObjCount)).getText().toString());

        Spinner sort = activity.findViewById(R.id.spChooseSorting);
        sort.setSelection(1);
        ShadowLooper.idleMainLooper();
        // Spinner position 1 picks a sort key that puts the truck first, and the sort button then
        // reverses the order so the van leads.
        assertEquals("Truck", row(list, 0).name);
        activity.findViewById(R.id.imgBtnSort).performClick();
        assertEquals("Van", row(list, 0).name);

        ((RadioButton) activity.findViewById(R.id.rbCheckAll)).setChecked(true);
        // Check-all marks both rows and stores true under the truck's id, "11".
        assertTrue(row(list, 0).selected && row(list, 1).selected);
        assertTrue(AppRun.context().getSharedPreferences("HunterPrefsFile", 0).getBoolean("11", false));
        ((RadioButton) activity.findViewById(R.id.rbUncheckAll)).setChecked(true);
        assertFalse(row(list, 0).selected || row(list, 1).selected);

        View rowView = list.getAdapter().getView(1, null, list);
        ((CheckBox) rowView.findViewById(R.id.childCheckBox)).performClick();
        // After the reversed sort, row 1 is the truck (id 11), so clicking its checkbox sets that
        // key back to true.
        assertTrue(AppRun.context().getSharedPreferences("HunterPrefsFile", 0).getBoolean("11", false));
    }

    @Test
    public void rowClickSelectsChecksAndOpensTheMap() {
        controller = AppRun.startMain();
        MainActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lvObjects);
        // No sort is applied in this test, so row 1 is the van (id 12). Tapping it selects and
        // checks the van and moves the pager to the map page.
        AppRun.tap(activity, list.getChildAt(1));
        assertEquals(12, activity.getSelectedObj().id);
        assertTrue(activity.getSelectedObj().selected);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void myLocationRowFollowsTheFixes() {
        controller = AppRun.startMain();
        MainActivity activity = controller.get();
        LinearLayout myLocation = activity.findViewById(R.id.llMyLocation);
        assertEquals(View.GONE, myLocation.getVisibility());
        ((CheckBox) activity.findViewById(R.id.cbShowMyLocation)).setChecked(true);
        // The my-location row appears only once the setting is on, and the setting is saved as
        // showMyLocation.
        assertEquals(View.VISIBLE, myLocation.getVisibility());
        assertTrue(AppRun.context().getSharedPreferences("HunterPrefsFile", 0).getBoolean("showMyLocation", false));

        myLocation.performClick();
        // Without any fix, a click only shows the no-data toast.
        assertEquals(activity.getString(R.string.myLocation_NoData), ShadowToast.getTextOfLatestToast());

        // The permission is granted before the row is checked, so checking it starts location
        // updates instead of asking, unlike the next test.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((CheckBox) myLocation.findViewById(R.id.childCheckBox)).setChecked(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.5);
        fix.setLongitude(23.25);
        fix.setSpeed(10);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // The address field shows longitude, then latitude. A speed of 10 m/s is shown as 36 km/h
        // (10 × 3.6).
        assertEquals("23.25; 42.5", ((TextView) myLocation.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals(String.format("%1$.1f %2$s ", 36f, " km/h"), ((TextView) myLocation.findViewById(R.id.tvSpeed)).getText().toString());

        myLocation.performClick();
        ShadowLooper.idleMainLooper();
        // Once a fix exists, clicking the row switches to the map page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());

        // back from the background, the checked row gets fixes again
        controller.pause().stop().restart().start().resume().postResume();
        // After the full pause-to-resume cycle, a new fix at 42.75 still reaches the row, which
        // shows that updates resume after the activity returns from the background.
        fix.setLatitude(42.75);
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals("23.25; 42.75", ((TextView) myLocation.findViewById(R.id.tvAddress)).getText().toString());
    }

    @Test
    public void myLocationAsksForThePermission() {
        controller = AppRun.startMain();
        MainActivity activity = controller.get();
        LinearLayout myLocation = activity.findViewById(R.id.llMyLocation);
        ((CheckBox) myLocation.findViewById(R.id.childCheckBox)).setChecked(true);
        // Without the permission, checking the row requests it with request code 111.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
