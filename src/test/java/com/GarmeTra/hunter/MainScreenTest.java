package com.GarmeTra.hunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<MainActivity> controller;

    @After
    public void stop() {
        if (controller != null) controller.get().stopImmediatelyCommunication();
    }

    @Test
    public void mainScreenShowsObjectsTabsAndDrawer() {
        controller = AppRun.startMain();
        MainActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) assertNotNull(tabs.getTabAt(i).getIcon());
        ListView list = activity.findViewById(R.id.lvObjects);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2 of 2", ((TextView) activity.findViewById(R.id.id_tvObjCount)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tvExpired).getVisibility());
    }
}
