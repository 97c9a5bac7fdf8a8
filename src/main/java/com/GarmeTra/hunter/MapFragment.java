/*
 * Shows a list of tracked objects on a Google Map as rotated arrow markers, with optional
 * text-label markers, blue route segments and waypoint markers, and a custom info window for each
 * marker. The host activity supplies data through setCheckedObjs, setSelectedObj and
 * updateLocation. setUserVisibleHint matches the markers to the current list and moves the camera,
 * while updateLocation draws segments and then hands each matching marker to refreshMapObj. Four
 * hash maps hold the markers, segments, waypoints and labels, and most lookups scan them by object
 * id. Map type, traffic and buildings choices are saved in the "HunterPrefsFile" preferences and
 * applied once the map arrives asynchronously.
 */
package com.GarmeTra.hunter;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The GoogleMap arrives later through onMapReady, after getMapAsync in onCreateView; until then
 * mMap is null, and the layer listeners and updateLocation skip their map work.
 */
public class MapFragment extends Fragment implements
		OnMapReadyCallback {

	/**
	 * The host activity must implement this, because onAttach casts the activity to it.
	 * onCreateView calls InitObjsOnMap before the layer widgets are looked up and before the map
	 * is ready.
	 */
	public interface OnCreatedFragment {
		void InitObjsOnMap();
	}

	/**
	 * Assigned in onAttach, so it is set before onCreateView calls it.
	 */
	OnCreatedFragment mOnCreatedFragment;
	private SlidingUpPanelLayout spMain;
	private GoogleMap mMap;
	private RadioGroup mrgMapLayers;
	private CheckBox mcbBuildings, mcbTraffic;

	/**
	 * Set when the fragment becomes visible before the map exists. onMapReady reads it, replays
	 * setUserVisibleHint(true) and then clears it.
	 */
	private boolean RedrawAfterMapReady;
	/**
	 * Object markers mapped to a separate ObjectInfo built from the caller's object. refreshMapObj
	 * writes live values into that instance, and the info window reads from it.
	 */
	private Map<Marker, ObjectInfo> MapMarkersArr;
	/**
	 * Each route segment is stored under its own freshly built ObjectInfo, so one object id can
	 * own many entries. Removal finds them by scanning keys for the id, not by get.
	 */
	private Map<ObjectInfo, Polyline> MapPolylinesArr;
	/**
	 * Waypoint markers share their key instance with the segment drawn in the same updateLocation
	 * step.
	 */
	private Map<ObjectInfo, Marker> MapWaypointsArr;
	/**
	 * Label markers, keyed by the ObjectInfo passed to addObjLabel and located by id scans.
	 */
	private Map<ObjectInfo, Marker> MapObjLabelArr;
	/**
	 * A separate copy made in setSelectedObj. refreshMapObj keeps its position fields current, and
	 * the camera follows it.
	 */
	private ObjectInfo selectedObject;
	/**
	 * The list reference handed to setCheckedObjs, null until the first call. setUserVisibleHint
	 * does nothing with markers while it is null, and refreshMapObj and addRemoveObjName(false)
	 * call size() on it.
	 */
	private ArrayList<ObjectInfo> showObjsOnMapArr;
	/**
	 * When true, addNewMapObj also creates a label marker for each new object.
	 */
	private boolean addObjName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMap = null;
		RedrawAfterMapReady = false;

		// The maps are created here, before onCreateView, because addRemoveObjName at the end of
		// onCreateView iterates MapMarkersArr.
		MapMarkersArr = new HashMap<Marker, ObjectInfo>();
		MapPolylinesArr = new HashMap<ObjectInfo, Polyline>();
		MapWaypointsArr = new HashMap<ObjectInfo, Marker>();

		MapObjLabelArr = new HashMap<ObjectInfo, Marker>();
		showObjsOnMapArr = null;
		addObjName = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map, container, false);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		FragmentManager fm = getChildFragmentManager();
		// The SupportMapFragment is nested in this fragment's layout, so it is found through the
		// child manager. A missing fragment would leave mapFragment null and make getMapAsync
		// throw a NullPointerException.
		SupportMapFragment mapFragment = (SupportMapFragment) fm
				.findFragmentById(R.id.map);
		ft.commit();
		mapFragment.getMapAsync(this);

		mOnCreatedFragment.InitObjsOnMap();

		spMain = view.findViewById(R.id.sliding_layout);

		mrgMapLayers = view.findViewById(R.id.rgMapLayers);
		// Clearing first makes the later check(resID) a real change that fires the listener. On
		// first creation mMap is still null, so the listener does nothing; onMapReady reads the
		// checked button instead.
		mrgMapLayers.clearCheck();
		mrgMapLayers
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
												 int checkedId) {
						if (mMap != null) {
							// The chosen map type is saved before it is applied, so it is restored
							// the next time the view is created.
							int mapType = GetMapTypeByResID(checkedId);

							SharedPreferences.Editor editor = getContext()
									.getSharedPreferences("HunterPrefsFile",
											MODE_PRIVATE).edit();
							editor.putInt("MapType", mapType).apply();

							mMap.setMapType(mapType);
						}
					}
				});

		SharedPreferences sharedPref = getContext().getSharedPreferences(
				"HunterPrefsFile", MODE_PRIVATE);
		// MAP_TYPE_NORMAL is the fallback when nothing has been saved yet.
		int mapType = sharedPref.getInt("MapType",
				GoogleMap.MAP_TYPE_NORMAL);

		// resID starts at rbMapNormal, so a stored value outside the four cases, for example
		// MAP_TYPE_NONE, selects the normal button.
		int resID = R.id.rbMapNormal;
		switch (mapType) {
		case GoogleMap.MAP_TYPE_NORMAL:
			resID = R.id.rbMapNormal;
			break;
		case GoogleMap.MAP_TYPE_SATELLITE:
			resID = R.id.rbMapSatellite;
			break;
		case GoogleMap.MAP_TYPE_TERRAIN:
			resID = R.id.rbMapTerrain;
			break;
		case GoogleMap.MAP_TYPE_HYBRID:
			resID = R.id.rbMapHybrid;
			break;
		}

		mrgMapLayers.check(resID);

		mcbTraffic = view.findViewById(R.id.cbTraffic);
		mcbTraffic
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// Saves and applies only while the map exists. Before that, onMapReady copies
					// the checkbox state to the map.
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (mMap != null) {
							mMap.setTrafficEnabled(isChecked);

							SharedPreferences.Editor editor = getContext()
									.getSharedPreferences("HunterPrefsFile",
											MODE_PRIVATE).edit();
							editor.putBoolean("MapLayerTraffic", isChecked)
									.apply();
						}
					}
				});

		mcbBuildings = view.findViewById(R.id.cbBuildings);
		mcbBuildings
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// The key written here, "MapLayerBuldings", must match the one read back
					// below, or the choice would not be restored.
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (mMap != null) {
							mMap.setBuildingsEnabled(isChecked);

							SharedPreferences.Editor editor = getContext()
									.getSharedPreferences("HunterPrefsFile",
											MODE_PRIVATE).edit();
							editor.putBoolean("MapLayerBuldings", isChecked)
									.apply();
						}
					}
				});

		boolean bMapLayerTraffic = getContext().getSharedPreferences(
				"HunterPrefsFile", MODE_PRIVATE).getBoolean("MapLayerTraffic",
				false);
		// Only true is applied, because the checkbox starts unchecked. setChecked(true) fires the
		// listener, which does nothing while mMap is null.
		if (bMapLayerTraffic)
			mcbTraffic.setChecked(true);

		boolean bMapLayerBuildings = getContext().getSharedPreferences("HunterPrefsFile",
				MODE_PRIVATE).getBoolean("MapLayerBuldings", false);
		if (bMapLayerBuildings)
			mcbBuildings.setChecked(true);

		SharedPreferences prefs = getContext().getSharedPreferences(
				"HunterPrefsFile", MODE_PRIVATE);
		// Labels default to shown. With true, every marker already in MapMarkersArr gets a label;
		// with false, labels are removed for the objects in showObjsOnMapArr.
		addRemoveObjName(prefs.getBoolean("MapShowObjName", true));

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that does not implement the interface fails here with a ClassCastException
			// naming the activity.
			mOnCreatedFragment = (OnCreatedFragment) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnCreatedFragment");
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		// Interactive controls are enabled, while the map toolbar and the my-location button are
		// turned off.
		if (mMap != null) {
			UiSettings settings = mMap.getUiSettings();
			settings.setZoomControlsEnabled(true);
			settings.setTiltGesturesEnabled(true);
			settings.setRotateGesturesEnabled(true);
			settings.setScrollGesturesEnabled(true);
			settings.setCompassEnabled(true);
			settings.setMapToolbarEnabled(false);

			settings.setMyLocationButtonEnabled(false);

			// The checkbox and radio states restored in onCreateView are applied here, because
			// their listeners skipped the map while it was null.
			mMap.setTrafficEnabled(mcbTraffic.isChecked());
			mMap.setBuildingsEnabled(mcbBuildings.isChecked());

			mMap.setMapType(GetMapTypeByResID(mrgMapLayers
					.getCheckedRadioButtonId()));

			// getInfoWindow builds the whole window itself. When it returns null, the library asks
			// getInfoContents, and because that also returns null the default info window is used.
			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoWindow(Marker marker) {
					LayoutInflater inflater = getLayoutInflater(null);

					// A new view is inflated on every call with no parent, so each window starts
					// from the layout's default visibilities.
					View convertView = inflater.inflate(
							R.layout.map_info_window, null);

					boolean shown = false;
					TextView tvObjName = convertView
							.findViewById(R.id.tv_map_info_obj);
					TextView tvRegNum = convertView
							.findViewById(R.id.tv_map_info_reg_num);
					TextView tvEngine = convertView
							.findViewById(R.id.tv_map_info_engine);
					TextView tvSpeed = convertView
							.findViewById(R.id.tv_map_info_speed);
					TextView tvAccDec = convertView
							.findViewById(R.id.tv_map_info_acc_dec);
					TextView tvOdometer = convertView
							.findViewById(R.id.tv_map_info_odometer);
					TextView tvAlt = convertView
							.findViewById(R.id.tv_map_info_alt);
					TextView tvHeading = convertView
							.findViewById(R.id.tv_map_info_heading);
					TextView tvDate = convertView
							.findViewById(R.id.tv_map_info_date);
					View vDivider = convertView
							.findViewById(R.id.dvDivider);

					ImageView imgvIn1Led = convertView
							.findViewById(R.id.imgvIn1Led);
					ImageView imgvIn2Led = convertView
							.findViewById(R.id.imgvIn2Led);
					ImageView imgvIn3Led = convertView
							.findViewById(R.id.imgvIn3Led);
					ImageView imgvIn4Led = convertView
							.findViewById(R.id.imgvIn4Led);
					ImageView imgvOut1Led = convertView
							.findViewById(R.id.imgvOut1Led);
					ImageView imgvOut2Led = convertView
							.findViewById(R.id.imgvOut2Led);
					ImageView imgvOut3Led = convertView
							.findViewById(R.id.imgvOut3Led);
					ImageView imgvOut4Led = convertView
							.findViewById(R.id.imgvOut4Led);

					LinearLayout llGroupboxSignals = convertView
							.findViewById(R.id.llGroupboxSignals);

					TextView tvDiIns = convertView
							.findViewById(R.id.tvDigitalIns);
					TextView tvDiOuts = convertView
							.findViewById(R.id.tvDigitalOuts);

					LinearLayout llDiIns = convertView
							.findViewById(R.id.llDigitalInLeds);
					LinearLayout llDiOuts = convertView
							.findViewById(R.id.llDigitalOutLeds);
					TextView tvAnaOuts = convertView
							.findViewById(R.id.tvSignals);

					TextView tvAnaSignal1 = convertView
							.findViewById(R.id.tvWindowAn1);
					TextView tvAnaMinVal1 = convertView
							.findViewById(R.id.tvWindowMinVal1);
					TextView tvAnaMaxVal1 = convertView
							.findViewById(R.id.tvWindowMaxVal1);
					TextView tvAnaValProgress1 = convertView
							.findViewById(R.id.tvWindowTxtProgress1);
					ProgressBar pbAnSignal1 = convertView
							.findViewById(R.id.pbWindowAn1);

					TextView tvAnaSignal2 = convertView
							.findViewById(R.id.tvWindowAn2);
					TextView tvAnaMinVal2 = convertView
							.findViewById(R.id.tvWindowMinVal2);
					TextView tvAnaMaxVal2 = convertView
							.findViewById(R.id.tvWindowMaxVal2);
					TextView tvAnaValProgress2 = convertView
							.findViewById(R.id.tvWindowTxtProgress2);
					ProgressBar pbAnSignal2 = convertView
							.findViewById(R.id.pbWindowAn2);

					TextView tvAnaSignal3 = convertView
							.findViewById(R.id.tvWindowAn3);
					TextView tvAnaMinVal3 = convertView
							.findViewById(R.id.tvWindowMinVal3);
					TextView tvAnaMaxVal3 = convertView
							.findViewById(R.id.tvWindowMaxVal3);
					TextView tvAnaValProgress3 = convertView
							.findViewById(R.id.tvWindowTxtProgress3);
					ProgressBar pbAnSignal3 = convertView
							.findViewById(R.id.pbWindowAn3);

					TextView tvAnaSignal4 = convertView
							.findViewById(R.id.tvWindowAn4);
					TextView tvAnaMinVal4 = convertView
							.findViewById(R.id.tvWindowMinVal4);
					TextView tvAnaMaxVal4 = convertView
							.findViewById(R.id.tvWindowMaxVal4);
					TextView tvAnaValProgress4 = convertView
							.findViewById(R.id.tvWindowTxtProgress4);
					ProgressBar pbAnSignal4 = convertView
							.findViewById(R.id.pbWindowAn4);

					// Only object markers are keys of MapMarkersArr. Waypoint and label markers
					// take the else branch.
					ObjectInfo marker2oi = MapMarkersArr.get(marker);
					if (marker2oi != null) {
						tvObjName.setText(marker2oi.name);
						tvRegNum.setText(getString(R.string.fmtWindowRegNum,
								marker2oi.regNum));
						tvEngine.setText(getString(R.string.fmtWindowEngine,
								(marker2oi.ign ? getString(R.string.ignOn)
										: getString(R.string.ignOff))));
						tvSpeed.setText(getString(R.string.fmtWindowSpeed,
								String.valueOf(marker2oi.lastSpeed), " km/h"));
						tvAccDec.setText(getString(R.string.fmtWindowAccDec,
								String.valueOf(marker2oi.lastAcc),
								String.valueOf(marker2oi.lastDec), " m/s2"));
						tvOdometer.setText(getString(
								R.string.fmtWindowOdometer,
								(String.valueOf(marker2oi.lastOdometer) + " km")));
						// The odometer line is hidden when the reading is exactly 0.
						tvOdometer.setVisibility(View.VISIBLE);
						if (marker2oi.lastOdometer == 0) {
							tvOdometer.setVisibility(View.GONE);
						}
						tvAlt.setText(getString(R.string.fmtWindowAlt,
								String.valueOf(marker2oi.lastAlt), " m"));
						tvHeading.setText(getString(R.string.fmtWindowHeading,
								String.valueOf(marker2oi.heading),
								Globals.ClosestDirection(marker2oi.heading,
										getContext())));

						// The fallback text is the current time in whole seconds. It is replaced
						// only when TS parses with the server format, and the parsed date is then
						// formatted with the app's language format.
						String strDate = String.valueOf((System
								.currentTimeMillis() / 1000));
						DateFormat fmtDate = ((MainActivity) getActivity())
								.getDateFmtFromSvr();
						Date date1 = null;
						try {
							date1 = fmtDate.parse(marker2oi.TS);
							fmtDate = ((MainActivity) getActivity())
									.getAppDateFmtByLang(true);
							strDate = fmtDate.format(date1);
						} catch (ParseException pe) {
						}

						tvDate.setText(getString(R.string.fmtWindowDate,
								strDate));

						if (marker2oi.ina1inUse || marker2oi.ina2inUse
								|| marker2oi.ina3inUse || marker2oi.ina4inUse) {
							tvDiIns.setVisibility(View.VISIBLE);
							llDiIns.setVisibility(View.VISIBLE);

							// Each LED is gray when its input is not in use, red when it is in use
							// with a non-zero value, and green when it is in use with a value of
							// 0. For example, ina2inUse true with in2 = 1 gives redled.
							int resID = (marker2oi.ina1inUse ? (marker2oi.in1 != 0 ? R.drawable.redled
									: R.drawable.greenled)
									: R.drawable.grayled);
							imgvIn1Led.setImageResource(resID);
							resID = (marker2oi.ina2inUse ? (marker2oi.in2 != 0 ? R.drawable.redled
									: R.drawable.greenled)
									: R.drawable.grayled);
							imgvIn2Led.setImageResource(resID);
							resID = (marker2oi.ina3inUse ? (marker2oi.in3 != 0 ? R.drawable.redled
									: R.drawable.greenled)
									: R.drawable.grayled);
							imgvIn3Led.setImageResource(resID);
							resID = (marker2oi.ina4inUse ? (marker2oi.in4 != 0 ? R.drawable.redled
									: R.drawable.greenled)
									: R.drawable.grayled);
							imgvIn4Led.setImageResource(resID);

							// shown records whether any digital section is visible. The signals
							// group box and its header follow it.
							shown = true;
						} else {
							tvDiIns.setVisibility(View.GONE);
							llDiIns.setVisibility(View.GONE);
						}

						// Output LEDs follow the same gray, red and green rule using the
						// outaNinUse flags and outN values.
						if (marker2oi.outa1inUse || marker2oi.outa2inUse
								|| marker2oi.outa3inUse
								|| marker2oi.outa4inUse) {
							tvDiOuts.setVisibility(View.VISIBLE);
							llDiOuts.setVisibility(View.VISIBLE);

							int resID = (marker2oi.outa1inUse ? (marker2oi.out1 != 0 ? R.drawable.redled
									: R.drawable.greenled)
									: R.drawable.grayled);
							imgvOut1Led.setImageResource(resID);
							resID = (marker2oi.outa2inUse ? (marker2oi.out2 != 0 ? R.drawable.redled
									: R.drawable.greenled)
									: R.drawable.grayled);
							imgvOut2Led.setImageResource(resID);
							resID = (marker2oi.outa3inUse ? (marker2oi.out3 != 0 ? R.drawable.redled
									: R.drawable.greenled)
									: R.drawable.grayled);
							imgvOut3Led.setImageResource(resID);
							resID = (marker2oi.outa4inUse ? (marker2oi.out4 != 0 ? R.drawable.redled
									: R.drawable.greenled)
									: R.drawable.grayled);
							imgvOut4Led.setImageResource(resID);

							shown = true;
						} else {
							tvDiOuts.setVisibility(View.GONE);
							llDiOuts.setVisibility(View.GONE);
						}

						// The group box and its header are visible when either the input or the
						// output section is in use.
						llGroupboxSignals
								.setVisibility((shown ? View.VISIBLE
										: View.GONE));
						tvAnaOuts.setVisibility((shown ? View.VISIBLE
								: View.GONE));

						// From here on, shown is overwritten with whether any analog channel is
						// visible. The divider uses it together with the group box visibility.
						if (marker2oi.useAna1 || marker2oi.useAna2
								|| marker2oi.useAna3 || marker2oi.useAna4) // Enable
						{
							if (marker2oi.useAna1) {
								pbAnSignal1.setVisibility(View.VISIBLE);
								tvAnaSignal1.setVisibility(View.VISIBLE);
								tvAnaMinVal1.setVisibility(View.VISIBLE);
								tvAnaMaxVal1.setVisibility(View.VISIBLE);
								tvAnaValProgress1.setVisibility(View.VISIBLE);

								// The bar's maximum is anaMaxVal1 and its progress is the rounded
								// reading. The minimum is not applied to the bar, and ProgressBar
								// clamps progress into its range. For example, with max 100 and
								// lastAnalog1 = 57.6, the progress is 58.
								tvAnaSignal1.setText(marker2oi.anaSignalInfo1
										+ " (" + marker2oi.anaMEA1 + ")");
								pbAnSignal1.setMax(marker2oi.anaMaxVal1);
								tvAnaMinVal1.setText(String
										.valueOf(marker2oi.anaMinVal1));
								tvAnaMaxVal1.setText(String
										.valueOf(marker2oi.anaMaxVal1));
								// The reading is shown with two decimals in the default locale. A
								// percentage from Globals.getPercentage follows unless anaType1 is
								// 4, so a reading of 12.5 with type 4 shows "12.50 " with nothing
								// after it.
								tvAnaValProgress1.setText(String.format(
										"%1$.2f %2$s", marker2oi.lastAnalog1,
										(marker2oi.anaType1 != 4 ? " ("
												+ Globals.getPercentage(
														marker2oi.lastAnalog1,
														marker2oi.anaMinVal1,
														marker2oi.anaMaxVal1)
												+ "%)" : "")));
								pbAnSignal1.setProgress(Math
										.round(marker2oi.lastAnalog1));
							} else {
								pbAnSignal1.setVisibility(View.GONE);
								tvAnaSignal1.setVisibility(View.GONE);
								tvAnaMinVal1.setVisibility(View.GONE);
								tvAnaMaxVal1.setVisibility(View.GONE);
								tvAnaValProgress1.setVisibility(View.GONE);
							}

							if (marker2oi.useAna2) {
								pbAnSignal2.setVisibility(View.VISIBLE);
								tvAnaSignal2.setVisibility(View.VISIBLE);
								tvAnaMinVal2.setVisibility(View.VISIBLE);
								tvAnaMaxVal2.setVisibility(View.VISIBLE);
								tvAnaValProgress2.setVisibility(View.VISIBLE);

								tvAnaSignal2.setText(marker2oi.anaSignalInfo2
										+ " (" + marker2oi.anaMEA2 + ")");
								pbAnSignal2.setMax(marker2oi.anaMaxVal2);
								tvAnaMinVal2.setText(String
										.valueOf(marker2oi.anaMinVal2));
								tvAnaMaxVal2.setText(String
										.valueOf(marker2oi.anaMaxVal2));
								tvAnaValProgress2.setText(String.format(
										"%1$.2f %2$s", marker2oi.lastAnalog2,
										(marker2oi.anaType2 != 4 ? " ("
												+ Globals.getPercentage(
														marker2oi.lastAnalog2,
														marker2oi.anaMinVal2,
														marker2oi.anaMaxVal2)
												+ "%)" : "")));
								pbAnSignal2.setProgress(Math
										.round(marker2oi.lastAnalog2));
							} else {
								pbAnSignal2.setVisibility(View.GONE);
								tvAnaSignal2.setVisibility(View.GONE);
								tvAnaMinVal2.setVisibility(View.GONE);
								tvAnaMaxVal2.setVisibility(View.GONE);
								tvAnaValProgress2.setVisibility(View.GONE);
							}

							if (marker2oi.useAna3) {
								pbAnSignal3.setVisibility(View.VISIBLE);
								tvAnaSignal3.setVisibility(View.VISIBLE);
								tvAnaMinVal3.setVisibility(View.VISIBLE);
								tvAnaMaxVal3.setVisibility(View.VISIBLE);
								tvAnaValProgress3.setVisibility(View.VISIBLE);

								tvAnaSignal3.setText(marker2oi.anaSignalInfo3
										+ " (" + marker2oi.anaMEA3 + ")");
								pbAnSignal3.setMax(marker2oi.anaMaxVal3);
								tvAnaMinVal3.setText(String
										.valueOf(marker2oi.anaMinVal3));
								tvAnaMaxVal3.setText(String
										.valueOf(marker2oi.anaMaxVal3));
								tvAnaValProgress3.setText(String.format(
										"%1$.2f %2$s", marker2oi.lastAnalog3,
										(marker2oi.anaType3 != 4 ? " ("
												+ Globals.getPercentage(
														marker2oi.lastAnalog3,
														marker2oi.anaMinVal3,
														marker2oi.anaMaxVal3)
												+ "%)" : "")));
								pbAnSignal3.setProgress(Math
										.round(marker2oi.lastAnalog3));
							} else {
								pbAnSignal3.setVisibility(View.GONE);
								tvAnaSignal3.setVisibility(View.GONE);
								tvAnaMinVal3.setVisibility(View.GONE);
								tvAnaMaxVal3.setVisibility(View.GONE);
								tvAnaValProgress3.setVisibility(View.GONE);
							}

							if (marker2oi.useAna4) {
								pbAnSignal4.setVisibility(View.VISIBLE);
								tvAnaSignal4.setVisibility(View.VISIBLE);
								tvAnaMinVal4.setVisibility(View.VISIBLE);
								tvAnaMaxVal4.setVisibility(View.VISIBLE);
								tvAnaValProgress4.setVisibility(View.VISIBLE);

								tvAnaSignal4.setText(marker2oi.anaSignalInfo4
										+ " (" + marker2oi.anaMEA4 + ")");
								pbAnSignal4.setMax(marker2oi.anaMaxVal4);
								tvAnaMinVal4.setText(String
										.valueOf(marker2oi.anaMinVal4));
								tvAnaMaxVal4.setText(String
										.valueOf(marker2oi.anaMaxVal4));
								tvAnaValProgress4.setText(String.format(
										"%1$.2f %2$s", marker2oi.lastAnalog4,
										(marker2oi.anaType4 != 4 ? " ("
												+ Globals.getPercentage(
														marker2oi.lastAnalog4,
														marker2oi.anaMinVal4,
														marker2oi.anaMaxVal4)
												+ "%)" : "")));
								pbAnSignal4.setProgress(Math
										.round(marker2oi.lastAnalog4));
							} else {
								pbAnSignal4.setVisibility(View.GONE);
								tvAnaSignal4.setVisibility(View.GONE);
								tvAnaMinVal4.setVisibility(View.GONE);
								tvAnaMaxVal4.setVisibility(View.GONE);
								tvAnaValProgress4.setVisibility(View.GONE);
							}
							
							shown = true;
						} else // Disable
						{
							pbAnSignal1.setVisibility(View.GONE);
							tvAnaSignal1.setVisibility(View.GONE);
							tvAnaMinVal1.setVisibility(View.GONE);
							tvAnaMaxVal1.setVisibility(View.GONE);
							tvAnaValProgress1.setVisibility(View.GONE);

							pbAnSignal2.setVisibility(View.GONE);
							tvAnaSignal2.setVisibility(View.GONE);
							tvAnaMinVal2.setVisibility(View.GONE);
							tvAnaMaxVal2.setVisibility(View.GONE);
							tvAnaValProgress2.setVisibility(View.GONE);

							pbAnSignal3.setVisibility(View.GONE);
							tvAnaSignal3.setVisibility(View.GONE);
							tvAnaMinVal3.setVisibility(View.GONE);
							tvAnaMaxVal3.setVisibility(View.GONE);
							tvAnaValProgress3.setVisibility(View.GONE);

							pbAnSignal4.setVisibility(View.GONE);
							tvAnaSignal4.setVisibility(View.GONE);
							tvAnaMinVal4.setVisibility(View.GONE);
							tvAnaMaxVal4.setVisibility(View.GONE);
							tvAnaValProgress4.setVisibility(View.GONE);

							shown = false;
						}

						// Example: with no digital signals but analog channel 2 in use, the group
						// box is gone and shown is true, so the divider is visible.
						vDivider.setVisibility(((llGroupboxSignals.getVisibility() == View.VISIBLE || shown) ? View.VISIBLE
								: View.GONE));

						return convertView;
					} else {
						// Waypoints are matched by scanning, and shown marks a hit. Engine,
						// heading and all signal views are hidden for waypoints.
						for (ObjectInfo key : MapWaypointsArr.keySet()) {
							Marker wpMarker = MapWaypointsArr.get(key);
							// Waypoints are compared with Marker.equals. The loop keeps scanning
							// after a match.
							if (wpMarker.equals(marker)) {
								shown = true;

								tvObjName.setText(key.name);
								tvRegNum.setText(getString(R.string.fmtWindowRegNum,
										key.regNum));
								// Waypoints show the stored snapshot values but no engine or
								// heading line.
								tvEngine.setVisibility(View.GONE);
								tvSpeed.setText(getString(R.string.fmtWindowSpeed,
										String.valueOf(key.lastSpeed), " km/h"));
								tvAccDec.setText(getString(R.string.fmtWindowAccDec,
										String.valueOf(key.lastAcc),
										String.valueOf(key.lastDec), " m/s2"));
								tvAlt.setText(getString(R.string.fmtWindowAlt,
										String.valueOf(key.lastAlt), " m"));
								tvHeading.setVisibility(View.GONE);

								// The date text uses the same fallback and reformatting as the
								// object branch.
								String strDate = String
										.valueOf((System.currentTimeMillis() / 1000));
								DateFormat fmtDate = ((MainActivity) getActivity())
										.getDateFmtFromSvr();
								Date date1 = null;
								try {
									date1 = fmtDate.parse(key.TS);
									fmtDate = ((MainActivity) getActivity())
											.getAppDateFmtByLang(true);
									strDate = fmtDate.format(date1);
								} catch (ParseException pe) {
								}

								tvDate.setText(getString(R.string.fmtWindowDate,
										strDate));

								imgvIn1Led.setVisibility(View.GONE);
								imgvIn2Led.setVisibility(View.GONE);
								imgvIn3Led.setVisibility(View.GONE);
								imgvIn4Led.setVisibility(View.GONE);
								imgvOut1Led.setVisibility(View.GONE);
								imgvOut2Led.setVisibility(View.GONE);
								imgvOut3Led.setVisibility(View.GONE);
								imgvOut4Led.setVisibility(View.GONE);
								llGroupboxSignals.setVisibility(View.GONE);
								tvDiIns.setVisibility(View.GONE);
								tvDiOuts.setVisibility(View.GONE);
								llDiIns.setVisibility(View.GONE);
								llDiOuts.setVisibility(View.GONE);
								tvAnaOuts.setVisibility(View.GONE);
								vDivider.setVisibility(View.GONE);

								pbAnSignal1.setVisibility(View.GONE);
								tvAnaSignal1.setVisibility(View.GONE);
								tvAnaMinVal1.setVisibility(View.GONE);
								tvAnaMaxVal1.setVisibility(View.GONE);
								tvAnaValProgress1.setVisibility(View.GONE);

								pbAnSignal2.setVisibility(View.GONE);
								tvAnaSignal2.setVisibility(View.GONE);
								tvAnaMinVal2.setVisibility(View.GONE);
								tvAnaMaxVal2.setVisibility(View.GONE);
								tvAnaValProgress2.setVisibility(View.GONE);

								pbAnSignal3.setVisibility(View.GONE);
								tvAnaSignal3.setVisibility(View.GONE);
								tvAnaMinVal3.setVisibility(View.GONE);
								tvAnaMaxVal3.setVisibility(View.GONE);
								tvAnaValProgress3.setVisibility(View.GONE);

								pbAnSignal4.setVisibility(View.GONE);
								tvAnaSignal4.setVisibility(View.GONE);
								tvAnaMinVal4.setVisibility(View.GONE);
								tvAnaMaxVal4.setVisibility(View.GONE);
								tvAnaValProgress4.setVisibility(View.GONE);
							}
						}

						// A label marker matches nothing, so it gets null here and the library's
						// default window.
						return (shown ? convertView : null);
					}
				}

				@Override
				public View getInfoContents(Marker marker) {
					return null;
				}
			});

			// Replays the redraw that was requested before the map existed. The flag is cleared
			// even when no replay was needed.
			if (RedrawAfterMapReady) {
				this.setUserVisibleHint(true);
			}

			RedrawAfterMapReady = false;
		}
	}

	/**
	 * Copies the live fields from objInfo into the marker's own copy, and into selectedObject when
	 * the ids match. Fields not listed here, the object's settings, keep the values from when the
	 * marker was added.
	 */
	private void refreshMapObj(ObjectInfo objInfoMarker, ObjectInfo objInfo,
							   Marker marker) {
		// selectedObject receives the same live fields as the marker copy, except for out1 to out4
		// and lastAnalog1 to lastAnalog4.
		if (selectedObject != null && objInfo.id == selectedObject.id) {
			selectedObject.TS = objInfo.TS;
			selectedObject.address = objInfo.address;
			selectedObject.lastSpeed = objInfo.lastSpeed;
			selectedObject.lastAcc = objInfo.lastAcc;
			selectedObject.lastDec = objInfo.lastDec;
			selectedObject.lastLong = objInfo.lastLong;
			selectedObject.lastLat = objInfo.lastLat;
			selectedObject.heading = objInfo.heading;
			selectedObject.ign = objInfo.ign;
			selectedObject.isOnline = objInfo.isOnline;
			selectedObject.lastAlt = objInfo.lastAlt;
			selectedObject.battery = objInfo.battery;
			selectedObject.lastStatus = objInfo.lastStatus;
			selectedObject.state = objInfo.state;
			selectedObject.showObjColorOnMap = objInfo.showObjColorOnMap;
			selectedObject.in1 = objInfo.in1;
			selectedObject.in2 = objInfo.in2;
			selectedObject.in3 = objInfo.in3;
			selectedObject.in4 = objInfo.in4;
			selectedObject.lastOdometer = objInfo.lastOdometer;
		}

		objInfoMarker.TS = objInfo.TS;
		objInfoMarker.address = objInfo.address;
		objInfoMarker.lastSpeed = objInfo.lastSpeed;
		objInfoMarker.lastAcc = objInfo.lastAcc;
		objInfoMarker.lastDec = objInfo.lastDec;
		objInfoMarker.lastLong = objInfo.lastLong;
		objInfoMarker.lastLat = objInfo.lastLat;
		objInfoMarker.heading = objInfo.heading;
		objInfoMarker.ign = objInfo.ign;
		objInfoMarker.isOnline = objInfo.isOnline;
		objInfoMarker.lastAlt = objInfo.lastAlt;
		objInfoMarker.battery = objInfo.battery;
		objInfoMarker.lastStatus = objInfo.lastStatus;
		objInfoMarker.state = objInfo.state;
		objInfoMarker.showObjColorOnMap = objInfo.showObjColorOnMap;
		objInfoMarker.in1 = objInfo.in1;
		objInfoMarker.in2 = objInfo.in2;
		objInfoMarker.in3 = objInfo.in3;
		objInfoMarker.in4 = objInfo.in4;
		objInfoMarker.out1 = objInfo.out1;
		objInfoMarker.out2 = objInfo.out2;
		objInfoMarker.out3 = objInfo.out3;
		objInfoMarker.out4 = objInfo.out4;
		objInfoMarker.lastAnalog1 = objInfo.lastAnalog1;
		objInfoMarker.lastAnalog2 = objInfo.lastAnalog2;
		objInfoMarker.lastAnalog3 = objInfo.lastAnalog3;
		objInfoMarker.lastAnalog4 = objInfo.lastAnalog4;
		objInfoMarker.lastOdometer = objInfo.lastOdometer;

		LatLng latLng = new LatLng(objInfoMarker.lastLat,
				objInfoMarker.lastLong);

		// Only the first label whose key id matches is moved.
		for (ObjectInfo key : MapObjLabelArr.keySet()) {
			Marker labelMarker = MapObjLabelArr.get(key);
			if (key.id == objInfoMarker.id) {
				labelMarker.setPosition(latLng);
				break;
			}
		}

		marker.setPosition(latLng);
		// The marker is hidden while either coordinate is exactly 0. It is centred, flat and
		// rotated by the heading in degrees, so the arrow turns with the map.
		marker.setVisible(objInfoMarker.lastLat != 0 && objInfoMarker.lastLong != 0);
		marker.setRotation(objInfoMarker.heading);
		marker.setAnchor(0.5f, 0.5f);
		marker.setFlat(true);
		marker.setIcon(BitmapDescriptorFactory
				.fromResource(getResIconMarker(objInfoMarker.state,
						objInfoMarker.id)));

		// Hiding and reshowing makes the library call getInfoWindow again, so an open window shows
		// the values just copied.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			marker.showInfoWindow();
		}

		// The camera follows the object at the current zoom when it is the selected one or the
		// only listed one. This needs showObjsOnMapArr and mMap to be non-null.
		if ((selectedObject != null && selectedObject.id == objInfoMarker.id)
				|| (showObjsOnMapArr.size() == 1)) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(objInfoMarker.lastLat, objInfoMarker.lastLong),
					mMap.getCameraPosition().zoom));
		}

		// Segments and waypoints are drawn by updateLocation only while the state is 0. Any other
		// state removes that object's trail.
		if (objInfoMarker.state != 0)
		{
			if (MapPolylinesArr.size() != 0) {
				removePolylinesByObj(objInfoMarker.id);
			}

			if (MapWaypointsArr.size() != 0) {
				removeWaypointsByObj(objInfoMarker.id);
			}
		}
	}

	private void removePolylinesByObj(long objID) {
		// Matches are collected first and removed after the loop, because removing entries while
		// iterating keySet would throw ConcurrentModificationException. Each polyline is also
		// taken off the map with remove().
		if (MapPolylinesArr != null && MapPolylinesArr.size() != 0) {
			ArrayList<Polyline> arrPoly = new ArrayList<Polyline>();

			for (ObjectInfo key : MapPolylinesArr.keySet()) {
				Polyline polyLine = MapPolylinesArr.get(key);
				if (polyLine != null && key.id == objID) {
					polyLine.remove();
					arrPoly.add(polyLine);
				}
			}

			for (int a = 0; a < arrPoly.size(); a++) {
				// values().remove drops one entry whose value equals this polyline, so each
				// collected polyline removes its own entry.
				MapPolylinesArr.values().remove(arrPoly.get(a));
			}
		}
	}

	private void removeWaypointsByObj(long objID) {
		// Same collect-then-remove pattern as for polylines. Here each waypoint marker is taken
		// off the map and its entry dropped.
		if (MapWaypointsArr != null && MapWaypointsArr.size() != 0) {
			ArrayList<Marker> arrWps = new ArrayList<Marker>();

			for (ObjectInfo key : MapWaypointsArr.keySet()) {
				Marker wpMarker = MapWaypointsArr.get(key);
				if (wpMarker != null && key.id == objID) {
					wpMarker.remove();
					arrWps.add(wpMarker);
				}
			}

			for (int a = 0; a < arrWps.size(); a++) {
				MapWaypointsArr.values().remove(arrWps.get(a));
			}
		}
	}

	private void removeLabelByObj(long objID) {
		// Same collect-then-remove pattern, used for label markers.
		if (MapObjLabelArr != null && MapObjLabelArr.size() != 0) {
			ArrayList<Marker> arrLabels = new ArrayList<Marker>();

			for (ObjectInfo key : MapObjLabelArr.keySet()) {
				Marker labelMarker = MapObjLabelArr.get(key);
				if (labelMarker != null && key.id == objID) {
					labelMarker.remove();
					arrLabels.add(labelMarker);
				}
			}

			for (int a = 0; a < arrLabels.size(); a++) {
				MapObjLabelArr.values().remove(arrLabels.get(a));
			}
		}
	}

	/**
	 * Clears the segments and waypoints of every object that has a marker. Object markers and
	 * labels stay.
	 */
	public void deleteOldMapRoute() {
		for (Marker key : MapMarkersArr.keySet()) {
			ObjectInfo objInfo = MapMarkersArr.get(key);

			removePolylinesByObj(objInfo.id);
			removeWaypointsByObj(objInfo.id);
		}
	}

	private void addNewMapObj(ObjectInfo objInfo, LatLngBounds.Builder latLngBounds) {
		// The position is added to the caller's bounds builder, so setUserVisibleHint can fit the
		// camera around new markers.
		MarkerOptions options = new MarkerOptions().position(new LatLng(
				objInfo.lastLat, objInfo.lastLong));

		latLngBounds.include(options.getPosition());

		// The info window anchor depends on heading through GetAnchorY, and markers are drawn at
		// 0.6 alpha.
		options.icon(
				BitmapDescriptorFactory.fromResource(getResIconMarker(
						objInfo.state, objInfo.id))).rotation(objInfo.heading)
				.alpha(0.6f)
				.infoWindowAnchor(0.5f, GetAnchorY(objInfo.heading));
		options.flat(true);
		options.anchor(0.5f, 0.5f);
		options.visible(objInfo.lastLat != 0 && objInfo.lastLong != 0);

		Marker newMarker = mMap.addMarker(options);
		// The marker keeps its own ObjectInfo built from objInfo. refreshMapObj then updates that
		// instance, not the caller's list item.
		ObjectInfo oiNew = new ObjectInfo(objInfo);
		MapMarkersArr.put(newMarker, oiNew);

		// The label text is the registration number and the name on two lines, keyed by the
		// caller's objInfo.
		if (addObjName) {
			addObjLabel(objInfo, (objInfo.regNum + "\n" + objInfo.name),
					new LatLng(objInfo.lastLat, objInfo.lastLong));
		}
	}

	/**
	 * A linear scan by id that returns the first marker whose stored object has the same id, or
	 * null if none does.
	 */
	private Marker GetMarkerByOI(ObjectInfo objInfo) {
		for (Marker key : MapMarkersArr.keySet()) {
			ObjectInfo oiTemp = MapMarkersArr.get(key);
			if (objInfo.id == oiTemp.id) {
				return key;
			}
		}

		return null;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// If the map is not ready yet, the redraw is deferred until onMapReady.
		if (isVisibleToUser && mMap == null) {
			RedrawAfterMapReady = true;
		} else if (isVisibleToUser && mMap != null && showObjsOnMapArr != null) {
			int iCount = showObjsOnMapArr.size();

			LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
			LatLng curPos = null;

			if (MapMarkersArr != null && MapMarkersArr.size() > 0) {
				// Markers whose id is no longer listed are removed.
				ArrayList<Marker> arrMarkersNotIncluded = new ArrayList<Marker>();

				// First pass: markers whose object is still listed are refreshed and their
				// positions are added to the bounds.
				for (Marker key : MapMarkersArr.keySet()) {
					ObjectInfo objInfoMarker = MapMarkersArr.get(key);

					boolean found = false;
					for (int a = 0; a < iCount; a++) {
						ObjectInfo objInfoIns = showObjsOnMapArr.get(a);

						if (objInfoIns.id == objInfoMarker.id) {
							if (key.isInfoWindowShown()) {
								key.hideInfoWindow();
							}

							refreshMapObj(objInfoMarker, objInfoIns, key);

							curPos = new LatLng(objInfoMarker.lastLat,
									objInfoMarker.lastLong);
							latLngBounds.include(key.getPosition());
							found = true;
							break;
						}
					}

					if (!found) {
						arrMarkersNotIncluded.add(key);
					}
				}

				// Unlisted markers are dropped from the map and from MapMarkersArr after the scan,
				// so the key set is not changed while it is iterated.
				for (int a = 0; a < arrMarkersNotIncluded.size(); a++) {
					Marker keyRemove = arrMarkersNotIncluded.get(a);
					MapMarkersArr.remove(keyRemove);
					keyRemove.remove();
				}

				// Second pass: every listed object either refreshes its existing marker again or
				// gets a new marker. curPos ends at the last object handled.
				for (int a = 0; a < iCount; a++) {
					ObjectInfo objInfoIns = showObjsOnMapArr.get(a);

					boolean found = false;
					for (Marker key : MapMarkersArr.keySet()) {
						ObjectInfo objInfoMarker = MapMarkersArr.get(key);

						if (objInfoIns.id == objInfoMarker.id) {
							if (key.isInfoWindowShown()) {
								key.hideInfoWindow();
							}

							refreshMapObj(objInfoMarker, objInfoIns, key);

							curPos = new LatLng(objInfoMarker.lastLat,
									objInfoMarker.lastLong);
							latLngBounds.include(key.getPosition());
							found = true;
							break;
						}
					}

					if (!found) {
						curPos = new LatLng(objInfoIns.lastLat,
								objInfoIns.lastLong);
						addNewMapObj(objInfoIns, latLngBounds);
					}
				}
			} else {
				// With no markers yet, every listed object gets a new marker.
				for (int a = 0; a < iCount; a++) {
					ObjectInfo objInfoIns = showObjsOnMapArr.get(a);

					curPos = new LatLng(objInfoIns.lastLat, objInfoIns.lastLong);
					addNewMapObj(objInfoIns, latLngBounds);
				}
			}

			// A selection takes precedence: the camera goes to zoom 14 on it and its info window
			// opens. Otherwise one object gives zoom 14 on curPos, several are fitted inside the
			// bounds with 100 px padding, and none leave the camera unchanged.
			if (selectedObject != null) {
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(selectedObject.lastLat,
								selectedObject.lastLong), 14));

				Marker selMarker = GetMarkerByOI(selectedObject);
				if (selMarker != null && !selMarker.isInfoWindowShown()) {
					selMarker.showInfoWindow();
				}
			} else if (iCount != 0) {
				mMap.animateCamera(iCount == 1 ? CameraUpdateFactory
						.newLatLngZoom(curPos, 14) : CameraUpdateFactory
						.newLatLngBounds(latLngBounds.build(), 100));
			}
		}
	}

	public void updateLocation(ArrayList<ObjectInfo> arrObjects,
							   boolean bShowPath) {
		// Works only when object markers exist and the map is ready. Each incoming object is
		// matched to markers by id.
		if (MapMarkersArr != null && MapMarkersArr.size() != 0 && mMap != null) {
			for (int a = 0; a < arrObjects.size(); a++) {
				ArrayList<LatLng> currentPoints = new ArrayList<LatLng>();

				PolylineOptions lineOptions = new PolylineOptions();

				MarkerOptions mOptions = new MarkerOptions();

				ObjectInfo objInfoIns = arrObjects.get(a);

				for (Marker key : MapMarkersArr.keySet()) {
					ObjectInfo objInfoMarker = MapMarkersArr.get(key);

					if (objInfoIns.id == objInfoMarker.id) {
						// When bShowPath is false and the new state is 0, a segment is drawn from
						// the marker copy's stored position to the new one. This must happen
						// before refreshMapObj overwrites that stored position.
						if (!bShowPath && objInfoIns.state == 0) {
							LatLng currentLatLng = new LatLng(
									objInfoMarker.lastLat, objInfoMarker.lastLong);

							currentPoints.add(currentLatLng);

							mOptions.position(currentLatLng);
							mOptions.anchor(0.5f, 0.5f);
							mOptions.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.waypoint));

							// Example: with the copy at A and the incoming position B, a segment A
							// to B and a waypoint at A are added. The next update to C adds B to C
							// with a waypoint at B.
							currentPoints.add(new LatLng(objInfoIns.lastLat,
									objInfoIns.lastLong));

							lineOptions.addAll(currentPoints);
							lineOptions.color(Color.BLUE);
							lineOptions.width(6);

							ObjectInfo oiNew = new ObjectInfo(objInfoMarker);
							Polyline newPolyline = mMap.addPolyline(lineOptions);
							MapPolylinesArr.put(oiNew, newPolyline);

							boolean bFirstWayPoint = true;
							// The first waypoint stored for an id uses first_waypoint, and later
							// ones use the plain waypoint icon.
							for (ObjectInfo key1 : MapWaypointsArr.keySet()) {
								if (key1.id == oiNew.id) {
									bFirstWayPoint = false;
									break;
								}
							}
							mOptions.icon(BitmapDescriptorFactory
									.fromResource((bFirstWayPoint ? R.drawable.first_waypoint
											: R.drawable.waypoint)));

							Marker newMarkerWayPoints = mMap.addMarker(mOptions);
							MapWaypointsArr.put(oiNew, newMarkerWayPoints);
						}

						// The copy, marker, label and camera are refreshed after the segment is
						// drawn.
						refreshMapObj(objInfoMarker, objInfoIns, key);
					}
				}
			}
		}
	}

	private void addObjLabel(ObjectInfo objInfo, CharSequence txtLbl,
							 LatLng location) {
		// Nothing is drawn or stored while the map is null.
		if (mMap != null) {
			// IconGenerator renders the bold, blue, 13 sp centred text into a bitmap with a
			// transparent background.
			IconGenerator tc = new IconGenerator(getContext());
			TextView textView = new TextView(getContext());

			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(getResources().getColor(R.color.blue));
			textView.setText(txtLbl);
			textView.setTextSize(13);
			textView.setTypeface(null, Typeface.BOLD);
			tc.setContentView(textView);
			tc.setBackground(new ColorDrawable(Color.TRANSPARENT));
			Bitmap bmapIcon = tc.makeIcon(txtLbl);

			Marker newMarkerObjLabel;
			MarkerOptions options = new MarkerOptions();

			options.icon(BitmapDescriptorFactory.fromBitmap(bmapIcon));
			options.position(location);
			// An anchor y of 1.4 places the label's bottom edge above the position, so the label
			// sits over the arrow instead of on it.
			options.anchor(0.5f, 1.4f);

			newMarkerObjLabel = mMap.addMarker(options);
			MapObjLabelArr.put(objInfo, newMarkerObjLabel);
		}
	}

	public void setSelectedObj(ObjectInfo objSelected) {
		// The selection is kept as a separate ObjectInfo, and null clears it.
		selectedObject = (objSelected != null ? new ObjectInfo(objSelected)
				: null);
	}

	public void setCheckedObjs(ArrayList<ObjectInfo> itemsChecked) {
		// Objects that drop out of the new list lose their label, segments and waypoints here.
		// Their markers are removed in the next setUserVisibleHint pass.
		if (showObjsOnMapArr != null) {
			for (int a = 0; a < showObjsOnMapArr.size(); a++) {
				ObjectInfo objInfo = showObjsOnMapArr.get(a);

				boolean isExist = false;
				for (int b = 0; b < itemsChecked.size(); b++) {
					if (itemsChecked.get(b).id == objInfo.id) {
						isExist = true;
						break;
					}
				}

				if (!isExist) {
					removeLabelByObj(objInfo.id);
					removePolylinesByObj(objInfo.id);
					removeWaypointsByObj(objInfo.id);
				}
			}
		}

		// The list reference itself is kept, so later changes to it by the caller are seen on the
		// next redraw.
		showObjsOnMapArr = itemsChecked;
	}

	public void addRemoveObjName(boolean mapShowObjName) {
		addObjName = mapShowObjName;

		if (mapShowObjName) {
			// Labels are built from each marker's own copy, using its current position.
			for (Marker key : MapMarkersArr.keySet()) {
				ObjectInfo objInfo = MapMarkersArr.get(key);

				addObjLabel(objInfo, (objInfo.regNum + "\n" + objInfo.name),
						new LatLng(objInfo.lastLat, objInfo.lastLong));
			}
		} else {
			for (int a = 0; a < showObjsOnMapArr.size(); a++) {
				ObjectInfo objInfo = showObjsOnMapArr.get(a);

				removeLabelByObj(objInfo.id);
			}
		}
	}

	/**
	 * The info window sits at the bottom edge when the heading is strictly between 90 and 270, and
	 * at the top edge otherwise. For example, 180 gives 1.0, while 90 and 270 give 0.
	 */
	private float GetAnchorY(int heading) {
		if (heading > 90 && heading < 270) {
			return 1.0f;
		}

		return 0f;
	}

	/**
	 * Any other id, such as the -1 that getCheckedRadioButtonId returns when nothing is checked,
	 * maps to the normal type.
	 */
	private int GetMapTypeByResID(int resID) {
		switch (resID) {
		case R.id.rbMapNormal:
			return GoogleMap.MAP_TYPE_NORMAL;
		case R.id.rbMapSatellite:
			return GoogleMap.MAP_TYPE_SATELLITE;
		case R.id.rbMapTerrain:
			return GoogleMap.MAP_TYPE_TERRAIN;
		case R.id.rbMapHybrid:
			return GoogleMap.MAP_TYPE_HYBRID;
		}

		return GoogleMap.MAP_TYPE_NORMAL;
	}

	private int getResIconMarker(int state, long objID) {
		// The id -2 always gets this icon, whatever its state.
		if (objID == -2) {
			return R.drawable.myloc; // my loc
		}

		int resID = R.drawable.arrow_blue;
		// States 0 to 3 give green, blue, black and red arrows, and any other state keeps the blue
		// default.
		switch (state) {
		case 0:
			resID = R.drawable.arrow_green;
			break;
		case 1:
			resID = R.drawable.arrow_blue;
			break;
		case 2:
			resID = R.drawable.arrow_black;
			break;
		case 3:
			resID = R.drawable.arrow_red;
			break;
		}

		return resID;
	}
}
