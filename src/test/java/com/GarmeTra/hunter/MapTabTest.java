/*
 * Robolectric tests for the map tab. openMapWithTruck starts the main activity and clicks the
 * first row (object 11), which checks that object and switches to the map. The tests then read the
 * map fragment's GoogleMap from its mMap field and inspect markers, trails, info windows and saved
 * preferences. vehicles() keeps only markers that carry one of the four arrow icons, which
 * separates them from the name labels drawn next to each vehicle.
 */
package com.GarmeTra.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

    @After
    public void stop() {
        AppRun.stopAll();
    }

    private static MapFragment mapFragment(MainActivity activity) {
        // Index 2 in the fragment manager's list is taken to be the map fragment, so this depends
        // on the order in which fragments are added.
        return (MapFragment) activity.getSupportFragmentManager().getFragments().get(2);
    }

    private static GoogleMap map(MainActivity activity) throws Exception {
        // Reads the private mMap field through AppRun, because the test needs the live map
        // instance.
        return (GoogleMap) AppRun.field(mapFragment(activity), "mMap");
    }

    /** Markers of vehicles: the ones with an arrow or own-location icon. */
    private static List<Marker> vehicles(GoogleMap map) {
        List<Marker> result = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            int id = m.getIcon().getResourceId();
            if (id == R.drawable.arrow_green || id == R.drawable.arrow_blue || id == R.drawable.arrow_black || id == R.drawable.arrow_red) result.add(m);
        }
        return result;
    }

    private static MainActivity openMapWithTruck() {
        MainActivity activity = AppRun.startMain().get();
        ListView list = activity.findViewById(R.id.lvObjects);
        // Passes 11 as the row id and a freshly built row view, the same values a real click on
        // the first row would supply.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 11);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void checkedObjectIsDrawnAndItsWindowOpened() throws Exception {
        MainActivity activity = openMapWithTruck();
        GoogleMap map = map(activity);
        assertNotNull(map);
        List<Marker> markers = vehicles(map);
        // Only the checked truck is drawn as a vehicle.
        assertEquals(1, markers.size());
        Marker truck = markers.get(0);
        assertEquals(R.drawable.arrow_green, truck.getIcon().getResourceId());
        // The arrow is rotated 90 degrees, and the info window heading below reads "90" and "E".
        assertEquals(90f, truck.getRotation(), 0);
        assertEquals(42.7, truck.getPosition().latitude, 1e-5);
        // Selecting the object moves the camera to it at zoom 14.
        assertEquals(14f, map.getCameraPosition().zoom, 0);
        assertTrue(truck.isInfoWindowShown());
        View window = truck.getInfoWindow();
        assertEquals("Truck", ((TextView) window.findViewById(R.id.tv_map_info_obj)).getText().toString());
        assertEquals(activity.getString(R.string.fmtWindowHeading, "90", "E"),
                ((TextView) window.findViewById(R.id.tv_map_info_heading)).getText().toString());
        assertEquals(View.VISIBLE, window.findViewById(R.id.pbWindowAn1).getVisibility());
        // a label with the object's name stands beside the arrow while names are shown
        assertEquals(2, map.getMarkers().size());
    }

    @Test
    public void mapTypeAndLayersAreSaved() throws Exception {
        MainActivity activity = openMapWithTruck();
        ((RadioButton) activity.findViewById(R.id.rbMapHybrid)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cbTraffic)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cbBuildings)).setChecked(true);
        // Each control takes effect on the map immediately and is also saved under its own key in
        // HunterPrefsFile.
        GoogleMap map = map(activity);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        android.content.SharedPreferences prefs = AppRun.context().getSharedPreferences("HunterPrefsFile", 0);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, prefs.getInt("MapType", 0));
        assertTrue(prefs.getBoolean("MapLayerTraffic", false));
        assertTrue(prefs.getBoolean("MapLayerBuldings", false));
    }

    @Test
    public void refreshMovesMarkerAndDrawsTrailUntilUnchecked() throws Exception {
        MainActivity activity = openMapWithTruck();
        GoogleMap map = map(activity);
        Bundle b = AppRun.reply(true, "msg", "{\"mainStatus\":0,\"dataList\":[{\"id\":11,\"lastLat\":42.8,\"lastLong\":23.4,"
                + "\"isOnline\":true,\"ign\":true,\"heading\":180,\"out1\":1,\"lastAnalog1\":80}]}");
        // The reply moves the truck from latitude 42.7 to 42.8, turns it to heading 180, switches
        // out1 on and sets the first analog input to 80.
        AppRun.send(activity, "mQuerySvrHandler", b);
        Marker truck = vehicles(map).get(0);
        assertEquals(42.8, truck.getPosition().latitude, 1e-5);
        assertEquals(180f, truck.getRotation(), 0);
        // One polyline traces the trail, and its first point is the old position at 42.7.
        assertEquals(1, map.getPolylines().size());
        assertEquals(42.7, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-5);
        assertTrue(truck.isInfoWindowShown());
        // The progress bar shows lastAnalog1, which is 80, and out1 = 1 turns the output LED red.
        assertEquals(80, ((ProgressBar) truck.getInfoWindow().findViewById(R.id.pbWindowAn1)).getProgress());
        assertEquals(R.drawable.redled, shadowOf(((ImageView) truck.getInfoWindow().findViewById(R.id.imgvOut1Led)).getDrawable()).getCreatedFromResId());

        ListView list = activity.findViewById(R.id.lvObjects);
        ((RadioButton) activity.findViewById(R.id.rbUncheckAll)).setChecked(true);
        // Unchecking all removes the trail at once.
        assertEquals(0, map.getPolylines().size());
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(0);
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        // The vehicle markers go only after the tab has been left and reopened.
        ShadowLooper.idleMainLooper();
        assertTrue(vehicles(map).isEmpty());
        // Unchecking all clears only the checks; the object rows remain in the list.
        assertFalse(list.getAdapter().isEmpty());
    }

    @Test
    public void markerOfAnObjectNoLongerCheckedGoesWhenMoreAreChecked() throws Exception {
        MainActivity activity = openMapWithTruck();
        GoogleMap map = map(activity);
        ViewPager pager = activity.findViewById(R.id.container);
        pager.setCurrentItem(0);
        ((RadioButton) activity.findViewById(R.id.rbUncheckAll)).setChecked(true);
        // After unchecking all, only the second row and the own-location row are checked before
        // returning to the map.
        ListView list = activity.findViewById(R.id.lvObjects);
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.childCheckBox)).performClick();
        ((CheckBox) activity.findViewById(R.id.llMyLocation).findViewById(R.id.childCheckBox)).setChecked(true);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // No marker is left at the truck's position of 42.7, and the only vehicle marker now sits
        // at 42.1.
        for (Marker m : map.getMarkers()) assertNotEquals(42.7, m.getPosition().latitude, 1e-5);
        assertEquals(42.1, vehicles(map).get(0).getPosition().latitude, 1e-5);
    }

    @Test
    public void objectNamesSettingRemovesAndAddsLabels() throws Exception {
        MainActivity activity = openMapWithTruck();
        GoogleMap map = map(activity);
        com.google.android.material.navigation.NavigationView nav = activity.findViewById(R.id.navigation_view);
        // Opens settings from the drawer, where the object-names checkbox lives.
        nav.getMenu().performIdentifierAction(R.id.action_settings, 0);
        ShadowLooper.idleMainLooper();
        CheckBox names = activity.findViewById(R.id.cbNameObjVisualization);
        names.performClick();
        // Turning names off removes the label and leaves only the arrow; turning them on again
        // brings back the second marker.
        assertEquals(1, map.getMarkers().size());
        names.performClick();
        assertEquals(2, map.getMarkers().size());
    }
}
