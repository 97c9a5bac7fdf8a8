/*
 * Shows the details of one route, passed in the fragment arguments, as a list of rows that each
 * have an icon, a title and a value. onCreateView inflates the layout and installs its toolbar as
 * the activity's action bar with an up button. onViewCreated reads the route and object name from
 * the arguments, fills the header text views, and calls initRouteDetails. initRouteDetails builds
 * three parallel arrays for DetailsListAdapter and then asks MainActivity to size the list. MHFlg
 * switches several titles and values between two sets of string resources.
 */
package com.GarmeTra.hunter;

import adapter.DetailsListAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class RouteDetailsFragment extends Fragment {

    /**
     * Assigned in onViewCreated, so initRouteDetails must not run before the view exists or
     * setAdapter fails on null.
     */
    ListView detailList;

    public RouteDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_route_details, container, false);
        Toolbar tb = mView.findViewById(R.id.tbRouteDetailsF);

        // The cast needs the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(tb);

        ActionBar supportActionBar  = activity.getSupportActionBar();
        if(supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        return mView;

    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        detailList = v.findViewById(R.id.listRouteDetails);

        ObjectInfo.RouteInfo rtInfo;

        TextView objName = v.findViewById(R.id.tvRouteName);
        TextView rtNum = v.findViewById(R.id.tvRouteNum);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "RouteDetails" argument must hold an ObjectInfo.RouteInfo or the cast fails; if
            // the key is absent the result is null and the list and route number are left empty.
            rtInfo = (ObjectInfo.RouteInfo) getArguments().get("RouteDetails");
            // The object name is set even when no route info was passed.
            objName.setText(getArguments().getString("objName"));
            if (rtInfo != null) {
                initRouteDetails(rtInfo);
                // A num of 0 is treated as "no number", so rtNum keeps whatever text the layout
                // gives it.
                if(rtInfo.num != 0){
                    rtNum.setText(getString(R.string.routeNum, rtInfo.num));
                }
            }
        }
    }

    public void initRouteDetails(ObjectInfo.RouteInfo rtInfo) {
        // titles, icons and info are parallel: index i of each forms row i, so all three must keep
        // the same 16 entries in the same order, and adding a row means adding to all three.
        String titles[] = new String[]{
                getRTTotalInfo(1, rtInfo.MHFlg),
                getRTTotalInfo(2, rtInfo.MHFlg),
                getString(R.string.descTotal),
                getString(R.string.descBeginTS),
                getString(R.string.descFromAddr),
                getString(R.string.descEndTS),
                getString(R.string.descToAddr),
                getString(rtInfo.MHFlg ? R.string.descEngine : R.string.descStatus),
                getString(R.string.descDuration),
                getString(R.string.descDistance),
                getString(R.string.descAvrgSpeed),
                getString(R.string.descMaxSpeed),
                getString(R.string.descMaxAccDec),
                getString(R.string.descStill1),
                getString(R.string.descStill2),
                getString(R.string.descConsumeOnMove)
        };

        Integer icons[] = new Integer[]{
                R.drawable.total_move,
                R.drawable.total_stay,
                R.drawable.total,
                R.drawable.begin_ts,
                R.drawable.begin_addr,
                R.drawable.end_ts,
                R.drawable.end_addr,
                R.drawable.route_type,
                R.drawable.clock,
                R.drawable.distance,
                R.drawable.speed,
                R.drawable.max_speed,
                R.drawable.accdec,
                R.drawable.still1,
                R.drawable.still2,
                R.drawable.fuel_consumption
        };

        // The start address is shown only when the active type field equals 1 (EngineType when
        // MHFlg is set, RouteType otherwise); for example MHFlg false with RouteType 2 gives an
        // empty string.
        String info[] = new String[]{
                rtInfo.AdditionalTotalDuration1,
                rtInfo.AdditionalTotalDuration2,
                rtInfo.AdditionalTotalDuration3,
                rtInfo.sTS,
                (rtInfo.MHFlg ? (rtInfo.EngineType == 1 ? rtInfo.sPlace : "") : (rtInfo.RouteType == 1 ? rtInfo.sPlace : "")),
                rtInfo.eTS,
                rtInfo.ePlace,
                getRTValInfo(rtInfo.RouteType, rtInfo.EngineType, rtInfo.MHFlg),
                rtInfo.Duration,
                rtInfo.Distance,
                rtInfo.AvgSpeed,
                rtInfo.MaxSpeed,
                rtInfo.MaxAccDec,
                rtInfo.PercentIdle,
                rtInfo.IdleTime,
                rtInfo.Expense_1
        };

        DetailsListAdapter adapter = new DetailsListAdapter(getActivity(), icons, titles, info, true);
        detailList.setAdapter(adapter);

        // Casts the host to MainActivity, so this fragment only works inside it; the height is
        // computed after setAdapter so the filled adapter is measured.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.calculateAndSetListViewHeight(detailList);
    }

    /**
     * Picks the route-type text: with MHFlg set, EngineType 1 gives rtIGNOn and any other value
     * gives rtIGNOff; without it, RouteType 1 gives rtDrive and anything else gives rtStay.
     */
    private String getRTValInfo(int RouteType, int EngineType, boolean MHFlg) {
        return getString(MHFlg ? (EngineType == 1 ? R.string.rtIGNOn : R.string.rtIGNOff) : (RouteType == 1 ? R.string.rtDrive : R.string.rtStay));
    }

    /**
     * Titles for rows 0 and 1: item 1 selects the first string and any other item the second;
     * without MHFlg these are the same rtDrive/rtStay strings used by getRTValInfo.
     */
    private String getRTTotalInfo(int item, boolean MHFlg) {
        return getString(MHFlg ? (item == 1 ? R.string.rtTotalIGNOn : R.string.rtTotalIGNOff) : (item == 1 ? R.string.rtDrive : R.string.rtStay));
    }
}
