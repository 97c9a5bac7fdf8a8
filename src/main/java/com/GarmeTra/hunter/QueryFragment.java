/*
 * Drives a route-history screen. The user picks a tracked object and a date and time range, the
 * fragment fetches a report of that object's routes, lists them in a sliding result panel, and
 * draws either one chosen route or all routes on a Google Map. Each network request runs a
 * blocking SyncHttpClient call on a new worker thread. Its outcome is packed into a Bundle and
 * posted to one of three Handler subclasses (report, single route, all routes), which update the
 * list and map on the handler's thread. The report handler fills the list and clicks its first
 * row, which in turn starts the single-route request; markers are kept in two marker-keyed maps so
 * one shared info-window adapter can tell the two kinds of point apart. Map settings are stored in
 * shared preferences and applied once onMapReady delivers the map, and setUserVisibleHint defers
 * its work until then.
 */
package com.GarmeTra.hunter;

import adapter.MapQueryListAdapter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the map through OnMapReadyCallback and per-row button presses from MapQueryListAdapter
 * through customButtonListener.
 */
public class QueryFragment extends Fragment implements
        OnMapReadyCallback, MapQueryListAdapter.customButtonListener {

  /**
   * One progress dialog shared by every request. Worker threads cancel it when a request throws,
   * while click listeners and handlers show and cancel it on the UI side, hence volatile. It is
   * created in onCreate and made non-cancelable in onCreateView.
   */
  public volatile ProgressDialog mDialog;
  /**
   * Blocking client: each get call runs to completion, callbacks included, on the thread that
   * issued it, which is why every request is wrapped in a new Thread. The session cookie is set on
   * it once in onCreateView.
   */
  private SyncHttpClient HttpClient;
  private CheckBox cbMapQMapSettings;

  private SlidingUpPanelLayout spResult;
  private SlidingUpPanelLayout spMain;
  private ListView lv_mq_result;
  private Spinner spChooseObj;

  private GoogleMap mMap;
  private MapQueryListAdapter listAdapter;
  private RadioGroup mrgMapQLayers;
  private CheckBox mcbQTraffic;
  private CheckBox mcbQBuildings;
  private RadioGroup rgMapQMapSettings;

  private Button btnBuildReport;
  private CheckBox cb_show_addresses;
  private ImageButton btnShowAllRoutes, btnScrollTop, btnScrollDown;


  private ImageButton btnFromDate, btnToDate;
  private ImageButton btnFromTime, btnToTime;
  private TextView tvFromTime, tvToTime;
  private TextView tvFromDate, tvToDate;

  /**
   * Spinner rows built from the activity's object list. This stays null when that list was null,
   * and setUserVisibleHint checks for that before using it.
   */
  private ArrayList<ObjectInfo.ShortInfoObjs> objList;

  /**
   * Totals of the most recent report; ReportHandler copies them into the synthetic totals row it
   * appends to the list.
   */
  private ObjectInfo.RouteTotalInfo rti;

  /**
   * End and start of the last submitted range, each a yyyy-MM-dd date plus the raw time text,
   * written by sendRequestToSvr. The all-routes request reuses them instead of rereading the
   * fields.
   */
  private String ets;
  private String sts;
  /**
   * Id of the object in the last submitted report, as text. It is empty until the first request
   * and is parsed back to an int by the info-window adapter.
   */
  private String sObjID;
  /**
   * Name of that object; it is stamped on every drawn route point and passed on to the route
   * details screen.
   */
  private String sObjName;
  /**
   * MH flag of that object. It selects how the report JSON is parsed and which type field marks a
   * row as a stay.
   */
  private boolean objMHFlg;
  /**
   * Id of the last clicked route row, -1 before any click; RouteHandler uses it to find the
   * Duration of the stay being drawn.
   */
  private int routeNum;

  /**
   * Set when the fragment becomes visible before the map exists, so that onMapReady can replay
   * setUserVisibleHint(true).
   */
  private boolean RedrawAfterMapReady;
  /**
   * Single-route markers mapped to their point data, which the info-window adapter reads back when
   * a marker is tapped.
   */
  private Map<Marker, ObjectInfo.RoutePointsInfo> MapMarkersArr;
  /**
   * All-routes markers mapped to their point data; the info-window adapter falls back to this map
   * when the first one has no entry.
   */
  private Map<Marker, ObjectInfo.AllRoutePointsInfo> MapMarkersGVArr;

  /**
   * Each handler holds the fragment only through a WeakReference. Because it is created with the
   * fragment, it delivers messages on the thread that constructed the fragment.
   */
  private final RouteHandler mRouteHandler = new RouteHandler(this);
  private final ReportHandler mHandler = new ReportHandler(this);
  private final AllRoutesHandler mAllRoutesHandler = new AllRoutesHandler(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The map starts null, so every listener that touches the map skips its work until onMapReady
    // runs. The progress dialog needs the context that getContext supplies once the fragment is
    // attached.
    super.onCreate(savedInstanceState);
    mMap = null;
    RedrawAfterMapReady = false;
    MapMarkersArr = new HashMap<>();
    MapMarkersGVArr = new HashMap<>();
    mDialog = new ProgressDialog(getContext());
  }

  /**
   * Sets how far the result panel opens when anchored: 0.65 of its height in landscape and 0.35 in
   * portrait. Any other orientation value leaves the anchor unchanged. The panel listener below
   * also uses this value to size the list.
   */
  private void refreshConfig() {
    switch (getResources().getConfiguration().orientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
        spResult.setAnchorPoint(0.65f);
        break;
      case Configuration.ORIENTATION_PORTRAIT:
        spResult.setAnchorPoint(0.35f);
        break;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    refreshConfig();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_query, container,
            false);

    FragmentTransaction fm = getFragmentManager().beginTransaction();
    // The map is a child fragment declared in fragment_query. getMapAsync returns at once and
    // hands the GoogleMap to onMapReady later, so mMap is still null for the rest of this method.
    SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
            .findFragmentById(R.id.mapQuery);
    fm.commit();

    mapFragment.getMapAsync(this);

    // One blocking client per created view. The Cookie header carries the activity's session id on
    // every request made with it.
    HttpClient = new SyncHttpClient();
    HttpClient.setConnectTimeout(10);
    HttpClient.setTimeout(20000);
    HttpClient.setURLEncodingEnabled(true);
    HttpClient.addHeader("Cookie", ((MainActivity) getActivity()).getSessionID());

    spMain = rootView.findViewById(R.id.mq_sliding_layout_filter);
    spResult = rootView.findViewById(R.id.mq_sliding_layout_result);
    lv_mq_result = rootView.findViewById(R.id.lv_mq_result);
    // Multiple-choice mode lets rows show as selected; the adapter is also told the selected
    // position on each click.
    lv_mq_result.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    spChooseObj = rootView.findViewById(R.id.spChooseObj);
    btnFromDate = rootView.findViewById(R.id.btnFromDate);
    btnToDate = rootView.findViewById(R.id.btnToDate);
    btnFromTime = rootView.findViewById(R.id.btnFromTime);
    btnToTime = rootView.findViewById(R.id.btnToTime);
    tvFromDate = rootView.findViewById(R.id.etFromDate);
    tvFromTime = rootView.findViewById(R.id.etFromTime);
    tvToDate = rootView.findViewById(R.id.etToDate);
    tvToTime = rootView.findViewById(R.id.etToTime);
    cbMapQMapSettings = rootView.findViewById(R.id.cbMapQMapSettings);
    rgMapQMapSettings = rootView.findViewById(R.id.rgMapQMapSettings);
    rgMapQMapSettings.setVisibility(View.GONE);
    btnBuildReport = rootView.findViewById(R.id.btnBuildReport);
    cb_show_addresses = rootView.findViewById(R.id.cb_show_addresses);
    btnShowAllRoutes = rootView.findViewById(R.id.btn_global_view);
    btnScrollTop = rootView.findViewById(R.id.btn_scroll_top);
    btnScrollDown = rootView.findViewById(R.id.btn_scroll_down);

    // Reset on each view creation: no object has been submitted and no route row clicked.
    sObjID = "";
    objMHFlg = false;
    routeNum = -1;

    mDialog.setCancelable(false);

    refreshConfig();

    // Both date fields start at today in the activity's short date format. check() later parses
    // date plus time with the long format, and sendRequestToSvr reparses the date with this short
    // one.
    DateFormat df = ((MainActivity) getActivity()).getAppDateFmtByLang(false);
    tvFromDate.setText(df.format(Calendar.getInstance().getTime()));
    tvToDate.setText(df.format(Calendar.getInstance().getTime()));

    // The from-time starts at midnight today. The value is passed through Time and String.format
    // into the field, and the time buttons later read the field back with Time.valueOf.
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.AM_PM, 0);
    Time time = new Time(c.getTimeInMillis());
    tvFromTime.setText(String.format("", time.getTime()));

    // clear() wipes the date fields as well, so this calendar carries only the end-of-day time of
    // day set below.
    c.clear();
    c.set(Calendar.HOUR, 23);
    c.set(Calendar.MINUTE, 59);
    c.set(Calendar.SECOND, 59);
    c.set(Calendar.AM_PM, 0);
    time = new Time(c.getTimeInMillis());
    tvToTime.setText(String.format("", time.getTime()));

    // Opens the date dialog seeded with the date already in the field. If the text does not parse,
    // the exception is swallowed and no dialog opens.
    btnFromDate.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        SimpleDateFormat df =
                ((MainActivity) getActivity()).getAppDateFmtByLang(false);
        try {
          Date dt = df.parse(String.valueOf(tvFromDate.getText()));
          Calendar c = Calendar.getInstance();
          c.setTime(dt);
          datePicker(R.id.etFromDate, c);
        } catch (Exception ignored) {
        }
      }
    });

    // Same as the from-date button, but it reads and targets the to-date field.
    btnToDate.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        SimpleDateFormat df =
                ((MainActivity) getActivity()).getAppDateFmtByLang(false);
        try {
          Date dt = df.parse(String.valueOf(tvToDate.getText()));
          Calendar c = Calendar.getInstance();
          c.setTime(dt);
          datePicker(R.id.etToDate, c);
        } catch (Exception ignored) {
        }
      }
    });

    // Time.valueOf expects hh:mm:ss text. The parsed time of day seeds the picker, so the dialog
    // opens at the time currently shown.
    btnFromTime.setOnClickListener(new OnClickListener() {
      @SuppressWarnings("deprecation")
      @Override
      public void onClick(View v) {
        Time t = Time.valueOf(String.valueOf(tvFromTime.getText()));
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        timePicker(R.id.etFromTime, c);
      }
    });

    // Same as the from-time button, for the to-time field.
    btnToTime.setOnClickListener(new OnClickListener() {
      @SuppressWarnings("deprecation")
      @Override
      public void onClick(View v) {
        Time t = Time.valueOf(String.valueOf(tvToTime.getText()));
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        timePicker(R.id.etToTime, c);
      }
    });

    // Builds one short spinner row per object from the activity. When that list is null the
    // spinner gets no adapter, and check() then finds no selected item and shows its object error.
    ArrayList<ObjectInfo> myObjectsList =
            ((MainActivity) getActivity()).GetResponce();
    if (myObjectsList != null) {
      objList = new ArrayList<>();
      for (int i = 0; i < myObjectsList.size(); i++) {
        ObjectInfo oTmp = myObjectsList.get(i);
        objList.add(new ObjectInfo.ShortInfoObjs(oTmp.id, oTmp.code,
                oTmp.name, oTmp.regNum, oTmp.mhFlg));
      }
      ArrayAdapter<ObjectInfo.ShortInfoObjs> adapter = new ArrayAdapter<>(getContext(),
              android.R.layout.simple_spinner_item, objList);
      adapter
              .setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
      spChooseObj.setAdapter(adapter);
    }

    // The map-type radio group starts hidden and is shown only while the settings box is ticked.
    cbMapQMapSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        rgMapQMapSettings.setVisibility(isChecked ? View.VISIBLE : View.GONE);
      }
    });

    mrgMapQLayers = rootView.findViewById(R.id.rgMapQLayers);
    mrgMapQLayers.clearCheck();
    // A map type is persisted and applied only once the map exists. Changes made before that,
    // including the restore call below, reach the map through onMapReady, which reads the checked
    // button.
    mrgMapQLayers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (mMap != null) {
          int mapType = GetMapTypeByResID(checkedId);
          getContext().getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE)
                  .edit().putInt("MapQType", mapType).apply();
          mMap.setMapType(mapType);
        }
      }
    });

    // Restores the saved map type into the radio group. For example, a saved MAP_TYPE_SATELLITE
    // checks rbMapQSatellite, and a missing or unknown value falls back to the normal-map button.
    int resID;
    switch (getContext()
            .getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE)
            .getInt("MapQType", GoogleMap.MAP_TYPE_NORMAL)) {
      case GoogleMap.MAP_TYPE_HYBRID:
        resID = R.id.rbMapQHybrid;
        break;
      case GoogleMap.MAP_TYPE_SATELLITE:
        resID = R.id.rbMapQSatellite;
        break;
      case GoogleMap.MAP_TYPE_TERRAIN:
        resID = R.id.rbMapQTerrain;
        break;
      case GoogleMap.MAP_TYPE_NORMAL:
      default:
        resID = R.id.rbMapQNormal;
        break;
    }
    mrgMapQLayers.check(resID);

    mcbQTraffic = rootView.findViewById(R.id.cbQTraffic);
    // Like the layer group, this toggle writes to the map and to preferences only after the map is
    // ready.
    mcbQTraffic
            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(CompoundButton buttonView,
                                           boolean isChecked) {
                if (mMap != null) {
                  mMap.setTrafficEnabled(isChecked);
                  getContext().getSharedPreferences(
                          "HunterPrefsFile", Context.MODE_PRIVATE)
                          .edit().putBoolean("MapQLayerTraffic", isChecked)
                          .apply();
                }
              }
            });

    // Buildings toggle. Its preference key is spelled MapQLayerBuldings for both the write here
    // and the read below, and the two must stay identical.
    mcbQBuildings = rootView.findViewById(R.id.cbQBuildings);
    mcbQBuildings
            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(CompoundButton buttonView,
                                           boolean isChecked) {
                if (mMap != null) {
                  mMap.setBuildingsEnabled(isChecked);
                  getContext().getSharedPreferences(
                          "HunterPrefsFile", Context.MODE_PRIVATE)
                          .edit().putBoolean("MapQLayerBuldings",
                          isChecked).apply();
                }
              }
            });

    // Ticking the boxes here happens before the map exists, so the listeners skip it and nothing
    // is rewritten. onMapReady then copies the box states onto the map.
    if (getContext().getSharedPreferences("HunterPrefsFile",
            Context.MODE_PRIVATE).getBoolean("MapQLayerTraffic", false)) {
      mcbQTraffic.setChecked(true);
    }
    if (getContext().getSharedPreferences("HunterPrefsFile",
            Context.MODE_PRIVATE).getBoolean("MapQLayerBuldings", false)) {
      mcbQBuildings.setChecked(true);
    }

    // Validates first. On success it clears the previous list and map before the new request, so
    // old rows and markers do not stay beside the new result while the dialog waits.
    btnBuildReport.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (check()) {
          lv_mq_result.setAdapter(null);
          if (mMap != null) {
            mMap.clear();
          }
          mDialog.setMessage(getString(R.string.msgWait));
          mDialog.show();
          sendRequestToSvr(mDialog);
        }
      }
    });

    // On a row click, marks the row in the adapter. For a real route it starts a background
    // request for that route's points; for the totals row it only clears the map.
    lv_mq_result.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, final View view,
                              int position, long id) {
        view.setSelected(true);
        listAdapter.setSelectedPosition(position);
        listAdapter.notifyDataSetInvalidated();
        ObjectInfo.RouteInfo item = (ObjectInfo.RouteInfo) (parent.getAdapter())
                .getItem(position);
        // A route counts as a stay when its type field equals 2, where MH objects use EngineType
        // and others RouteType. For example, MHFlg false with RouteType 2 makes RouteHandler draw
        // only a single stay marker.
        boolean isStay = (item.MHFlg ? item.EngineType : item.RouteType) == 2;
        // Stored before the request so that RouteHandler can look up this row's Duration.
        routeNum = item.id;
        if (!item.IsTotal) {
          mDialog.setMessage(getString(R.string.msgWaitQueryRoute));
          mDialog.show();
          try {
            Runnable runnable = new Runnable() {
              @Override
              public void run() {
                try {
                  // The query carries the object id plus the row's start and end ids and
                  // timestamps. On success the body is decoded with the platform default charset
                  // and forwarded together with the stay flag.
                  HttpClient
                          .get(
                                  String.format(
                                          Globals.HexDecryptString(""),
                                          "", sObjID, item.sID, item.eID,
                                          item.sTS, item.eTS),
                                  new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(
                                            int statusCode,
                                            Header[] headers,
                                            byte[] responseBody) {
                                      String response = new String(
                                              responseBody);
                                      threadMsg(true,
                                              response, isStay);
                                    }

                                    @Override
                                    public void onFailure(
                                            int statusCode,
                                            Header[] headers,
                                            byte[] responseBody,
                                            Throwable error) {
                                      // On failure only the error message is passed on. Stay is
                                      // false because nothing will be drawn.
                                      String response = error.getMessage();
                                      threadMsg(false,
                                              response, false);
                                    }
                                  });
                } catch (Throwable ignored) {
                  // A throw before any callback runs means no message is posted, so the dialog is
                  // cancelled here instead of by RouteHandler.
                  mDialog.cancel();
                }
              }

              private void threadMsg(boolean status, String msg,
                                     boolean stay) {
                // Packs the outcome under success, msg and stay, the keys RouteHandler reads.
                Message msgObj = mRouteHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putBoolean("success", status);
                b.putString("msg", msg);
                b.putBoolean("stay", stay);
                msgObj.setData(b);
                mRouteHandler.sendMessage(msgObj);
              }
            };

            (new Thread(runnable)).start();
          } catch (Exception e) {
            mDialog.cancel();
          }
        } else {
          // The totals row has no points of its own, so choosing it just empties the map.
          mMap.clear();
        }
      }
    });

    // Between press and release, asks the sliding panel not to intercept touches, so the list
    // scrolls instead of dragging the panel. The event is then fed to the list itself and always
    // reported as consumed.
    lv_mq_result.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            v.getParent().requestDisallowInterceptTouchEvent(true);
            break;
          case MotionEvent.ACTION_UP:
            v.getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }
        v.onTouchEvent(event);
        return true;
      }
    });

    spResult.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
      @Override
      public void onPanelSlide(View panel, float slideOffset) {
      }

      @Override
      public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Resizes the list to the visible part of the panel. Anchored gives panel height times
        // anchor point, for example 1000 px × 0.35 = 350 px in portrait. Expanded fills the
        // parent, and other states keep the previous height; the width is reset to match the
        // parent each time.
        ViewGroup.LayoutParams lParams = lv_mq_result.getLayoutParams();
        if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
          lParams.height =
                  (int) (spResult.getHeight() * spResult.getAnchorPoint());
        }
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
          lParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        lParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lv_mq_result.setLayoutParams(lParams);
        lv_mq_result.requestFocus();
      }
    });

    // Draws all routes of the loaded report. It needs a non-empty list and reuses sObjID, sts and
    // ets from that report rather than whatever the fields show now.
    btnShowAllRoutes.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (lv_mq_result.getAdapter() != null) {
          if (lv_mq_result.getAdapter().getCount() > 0) {
            lv_mq_result.setSelection(-1);
            mDialog.setMessage(getString(R.string.msgWaitQueryRoute));
            mDialog.show();
            try {
              Runnable runnable = new Runnable() {
                @Override
                public void run() {
                  try {
                    HttpClient
                            .get(
                                    String.format(
                                            Globals.HexDecryptString(""), "", sObjID, sts, ets),
                                    new AsyncHttpResponseHandler() {
                                      @Override
                                      public void onSuccess(
                                              int statusCode,
                                              Header[] headers,
                                              byte[] responseBody) {
                                        String response = new String(responseBody);
                                        // On success the body goes to AllRoutesHandler; on failure
                                        // it posts without a message text.
                                        threadMsg(true, response);
                                      }

                                      @Override
                                      public void onFailure(
                                              int statusCode,
                                              Header[] headers,
                                              byte[] responseBody,
                                              Throwable error) {
                                        threadMsg(false, "");
                                      }
                                    });
                  } catch (Throwable ignored) {
                    mDialog.cancel();
                  }
                }

                private void threadMsg(boolean status, String msg) {
                  // Uses the same success and msg keys as the other requests, without a stay flag.
                  Message msgObj = mAllRoutesHandler.obtainMessage();
                  Bundle b = new Bundle();
                  b.putBoolean("success", status);
                  b.putString("msg", msg);
                  msgObj.setData(b);
                  mAllRoutesHandler.sendMessage(msgObj);
                }
              };

              (new Thread(runnable)).start();
            } catch (Exception e) {
              mDialog.cancel();
            }
          }
        }
      }
    });

    // Only stores the choice. Its effect is the 1 or 0 flag that the next report request sends.
    cb_show_addresses.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getContext().getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE)
                .edit().putBoolean("MapQShowAddresses", isChecked).apply();
      }
    });
    if (getContext().getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE)
            .getBoolean("MapQShowAddresses", false)) {
      cb_show_addresses.setChecked(true);
    }

    // Jumps to the first row; the down button below jumps to the last, at count minus one. Both do
    // nothing when the adapter is missing or empty.
    btnScrollTop.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (lv_mq_result.getAdapter() != null) {
          if (lv_mq_result.getAdapter().getCount() != 0) {
            lv_mq_result.setSelection(0);
          }
        }
      }
    });
    btnScrollDown.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (lv_mq_result.getAdapter() != null) {
          if (lv_mq_result.getAdapter().getCount() != 0) {
            lv_mq_result.setSelection(lv_mq_result.getAdapter().getCount() - 1);
          }
        }
      }
    });


    return rootView;
  }

  /**
   * Adds the fragment into the activity's main frame and pushes the transaction on the back stack,
   * so Back removes it and shows this screen again. Arguments are attached before commit, and any
   * exception is only printed.
   */
  public void switchFragment(Fragment fragment, Bundle arg, String FragmentTag) {
    try {
      FragmentTransaction ftTransaction = getFragmentManager()
              .beginTransaction();
      ftTransaction.add(R.id.main_frame_layout, fragment, FragmentTag);
      if (arg != null) {
        fragment.setArguments(arg);
      }
      ftTransaction.addToBackStack(null);
      ftTransaction.commit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onButtonClickListener(ObjectInfo.RouteInfo tmp) {
    openRouteDetailsFragment(tmp);
  }

  /**
   * The route travels as a Parcelable under RouteDetails, together with the name of the object
   * from the last submitted report.
   */
  private void openRouteDetailsFragment(ObjectInfo.RouteInfo tmp) {
    RouteDetailsFragment rdf = new RouteDetailsFragment();
    Bundle args = new Bundle();
    args.putParcelable("RouteDetails", tmp);
    args.putString("objName", sObjName);
    switchFragment(rdf, args, "ROUTE_DETAILS_FRAGMENT");
  }

  /**
   * On a new worker thread, reads the range and selected object from the views, stores them in
   * fields for later requests, and makes the blocking report request. Success posts the body and
   * the object's MH flag to ReportHandler; failure posts the error message. The parameter shadows
   * the field but refers to the same dialog.
   */
  private void sendRequestToSvr(final ProgressDialog mDialog) {
    try {
      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          try {
            SimpleDateFormat appDateFmtByLang = ((MainActivity) getActivity()).getAppDateFmtByLang(false);
            // Converts each date from the app's display format to yyyy-MM-dd and appends the time
            // text unchanged. The result stays in sts and ets for the all-routes button.
            String sFmt = "yyyy-MM-dd";
            SimpleDateFormat outFmt = new SimpleDateFormat(sFmt);
            sts = outFmt.format(appDateFmtByLang.parse(String.valueOf(tvFromDate.getText()))) +
                    " " + tvFromTime.getText();
            ets = outFmt.format(appDateFmtByLang.parse(String.valueOf(tvToDate.getText()))) +
                    " " + tvToTime.getText();
            // The selected object is captured here on the worker thread, so sObjID, sObjName and
            // objMHFlg describe the report whose result arrives next.
            final ObjectInfo.ShortInfoObjs o = (ObjectInfo.ShortInfoObjs) spChooseObj.getSelectedItem();
            sObjID = String.valueOf(o.id);
            sObjName = o.name;
            objMHFlg = o.mhFlg;

            // The last query argument is 1 when addresses should be included and 0 otherwise.
            HttpClient
                    .get(
                            String.format(
                                    Globals.HexDecryptString(""), "", sObjID, sts, ets, cb_show_addresses.isChecked() ? "1" : "0"),
                            new AsyncHttpResponseHandler() {
                              @Override
                              public void onSuccess(
                                      int statusCode,
                                      Header[] headers,
                                      byte[] responseBody) {
                                String response = new String(responseBody);
                                threadMsg(true, response, objMHFlg);
                              }

                              @Override
                              public void onFailure(
                                      int statusCode,
                                      Header[] headers,
                                      byte[] responseBody,
                                      Throwable error) {
                                String response = error.getMessage();
                                threadMsg(false, response, false);
                              }
                            });
          } catch (Throwable ignored) {
            // A parse failure or a null selection lands here. The dialog is cancelled and no
            // message is posted.
            mDialog.cancel();
          }
        }

        // The flag is stored under the same key that ReportHandler reads it back from.
        private void threadMsg(boolean status, String msg, boolean flg) {
          Message msgObj = mHandler.obtainMessage();
          Bundle b = new Bundle();
          b.putBoolean("success", status);
          b.putString("msg", msg);
          b.putBoolean("", flg);
          msgObj.setData(b);
          mHandler.sendMessage(msgObj);
        }
      };

      (new Thread(runnable)).start();
    } catch (Exception e) {
      mDialog.cancel();
    }
  }

  /**
   * Validation rules: an object must be selected and have a non-zero id, the start must not be
   * after the end, and the span must stay under 15 whole days for the demo account (user 1 named
   * demo) or 60 days otherwise. Each failure shows a message and returns false. A parse failure is
   * caught and validation passes.
   */
  private boolean check() {
    ObjectInfo.ShortInfoObjs o =
            (ObjectInfo.ShortInfoObjs) spChooseObj.getSelectedItem();
    if (o == null || o.id == 0) {
      ((MainActivity) getActivity())
              .showMsg(getString(R.string.checkMsgErrObj));
      return false;
    } else {
      String sts = tvFromDate.getText() + " " + tvFromTime.getText();
      String ets = tvToDate.getText() + " " + tvToTime.getText();
      SimpleDateFormat df = ((MainActivity) getActivity())
              .getAppDateFmtByLang(true);
      try {
        Date dtS = df.parse(sts);
        Date dtE = df.parse(ets);

        if (dtS.compareTo(dtE) > 0) {
          ((MainActivity) getActivity())
                  .showMsg(getString(R.string.checkMsgErrDates));
          return false;
        }

        // Long division by the milliseconds in a day truncates to whole days before widening to
        // float. For example, a start at midnight and an end 15 days and 23:59:59 later give
        // 1,382,399,000 / 86,400,000 = 15. That is rejected for the demo account (15 >= 15) and
        // accepted otherwise.
        float daysBetween = (dtE.getTime() - dtS.getTime()) / (1000 * 60 * 60 * 24);
        boolean Demo = (((MainActivity) getActivity()).userID == 1) &&
                (((MainActivity) getActivity()).userName.equals("demo"));
        int Days = Demo ? 15 : 60;
        if (daysBetween >= Days) {
          ((MainActivity) getActivity()).showMsg(getString(
                  R.string.checkMsgErrMaxPeriod, Demo ? 15 : 60));
          return false;
        }
      } catch (Exception e) {
      }
    }
    return true;
  }

  /**
   * Factory for DatePickerDlg. It stores which field is targeted and the calendar's year,
   * zero-based month and day as arguments, which the dialog's onCreate reads back.
   */
  public static DatePickerDlg newDateInstance(boolean fromDate, Calendar c) {
    DatePickerDlg d = new DatePickerDlg();

    Bundle args = new Bundle();
    args.putBoolean("fromDate", fromDate);
    args.putInt("year", c.get(Calendar.YEAR));
    args.putInt("month", c.get(Calendar.MONTH));
    args.putInt("day", c.get(Calendar.DAY_OF_MONTH));
    d.setArguments(args);

    return d;
  }

  /**
   * Shows the date dialog that DateTimeUI builds for the given field id; that dialog writes the
   * chosen date.
   */
  public void datePicker(int id, Calendar c) {
    DateTimeUI.newDateInstance(id, c).show(getFragmentManager(),
            "datePicker");
  }

  /**
   * Date dialog whose view is replaced by a spinner layout. Its Set button reads that spinner
   * rather than the dialog's own picker and writes the formatted date into the activity's
   * from-date or to-date field.
   */
  public static class DatePickerDlg extends DialogFragment implements
          DatePickerDialog.OnDateSetListener {
    DatePicker picker = null;
    private boolean fromDate = true;
    private int nyear = 0;
    private int nmonth = 0;
    private int nday = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      // Requires arguments as set by newDateInstance; without them getArguments() returns null
      // here.
      super.onCreate(savedInstanceState);
      fromDate = getArguments().getBoolean("fromDate");
      nyear = getArguments().getInt("year");
      nmonth = getArguments().getInt("month");
      nday = getArguments().getInt("day");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      LayoutInflater inflater = getActivity().getLayoutInflater();
      View parent = inflater.inflate(R.layout.date_spinner, null);

      // The Set button passes the spinner's current values to onDateSet. clearFocus runs first so
      // that a value still being edited in the spinner is taken before it is read.
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          picker.clearFocus();
          onDateSet(picker, picker.getYear(), picker.getMonth(),
                  picker.getDayOfMonth());
        }
      };

      // The dialog is built with this as its listener and the stored date, and its view is then
      // swapped for the inflated spinner layout.
      DatePickerDialog dlg = new DatePickerDialog(getActivity(), this,
              nyear, nmonth, nday);
      picker = parent.findViewById(R.id.spinnerdate);
      picker.updateDate(nyear, nmonth, nday);

      dlg.setCancelable(true);
      dlg.setCanceledOnTouchOutside(true);
      dlg.setView(parent);
      dlg.setButton(DialogInterface.BUTTON_POSITIVE,
              getString(R.string.btnSet), listener);
      // Tells the dialog the spinner's starting date so that its state matches what the spinner
      // shows.
      dlg.onDateChanged(picker, picker.getYear(), picker.getMonth(),
              picker.getDayOfMonth());

      // The custom title reads as the from-date or to-date caption, depending on the argument.
      View v = LayoutInflater.from(
              getActivity().getApplicationContext()).inflate(
              R.layout.date_time_spinner_title, null);
      ((TextView) v)
              .setText(getString(fromDate ? R.string.tvFromDate
                      : R.string.tvToDate));
      dlg.setCustomTitle(v);
      return (dlg);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
      // Builds the chosen date, formats it with the short app format and writes it to a field
      // looked up by id in the activity's views, not through a reference to the fragment.
      Calendar c = new GregorianCalendar(year, monthOfYear, dayOfMonth);
      DateFormat df = ((MainActivity) getActivity())
              .getAppDateFmtByLang(false);
      TextView tv = getActivity().findViewById(
              fromDate ? R.id.etFromDate : R.id.etToDate);
      tv.setText(df.format(c.getTime()));
    }
  }

  /**
   * Counterpart of newDateInstance. It stores the target field with the hour of day (0 to 23) and
   * the minute.
   */
  public static TimePickerDlg newTimeInstance(boolean fromTime, Calendar c) {
    TimePickerDlg d = new TimePickerDlg();

    Bundle args = new Bundle();
    args.putBoolean("fromTime", fromTime);
    args.putInt("hour", c.get(Calendar.HOUR_OF_DAY));
    args.putInt("min", c.get(Calendar.MINUTE));
    d.setArguments(args);

    return d;
  }

  /**
   * Shows DateTimeUI's time dialog for the given field id.
   */
  public void timePicker(int id, Calendar c) {
    DateTimeUI.newTimeInstance(id, c).show(getFragmentManager(),
            "timePicker");
  }

  /**
   * Time dialog. On API levels above LOLLIPOP_MR1 it swaps in a 24-hour spinner layout with a Set
   * button that reads that spinner; on older levels it keeps the stock dialog, also in 24-hour
   * mode.
   */
  public static class TimePickerDlg extends DialogFragment implements
          TimePickerDialog.OnTimeSetListener {
    TimePicker picker = null;
    private boolean fromTime = true;
    int nhour = 0;
    int nminute = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      // Requires arguments as set by newTimeInstance.
      super.onCreate(savedInstanceState);
      fromTime = getArguments().getBoolean("fromTime");
      nhour = getArguments().getInt("hour");
      nminute = getArguments().getInt("min");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

      // Used only on the newer-API branch. It reads hour and minute from the spinner through the
      // deprecated getters.
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          picker.clearFocus();
          onTimeSet(picker, picker.getCurrentHour(),
                  picker.getCurrentMinute());
        }
      };

      TimePickerDialog dlg;
      int currentApiVersion = Build.VERSION.SDK_INT;

      // LOLLIPOP_MR1 is API 22, so the spinner layout is used from API 23 upward.
      if (currentApiVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View parent = inflater.inflate(R.layout.time_spinner, null);
        dlg = new TimePickerDialog(getActivity(), this, nhour, nminute, true);
        dlg.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.btnSet), listener);
        picker = parent.findViewById(R.id.spinnertime);
        picker.setIs24HourView(true);
        picker.setCurrentHour(nhour);
        picker.setCurrentMinute(nminute);

        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setView(parent);
        dlg.onTimeChanged(picker, picker.getCurrentHour(),
                picker.getCurrentMinute());
      } else {
        dlg = new TimePickerDialog(getActivity(), this, nhour, nminute, true);
      }

      View v = LayoutInflater.from(
              getActivity().getApplicationContext()).inflate(
              R.layout.date_time_spinner_title, null);
      ((TextView) v).setText(getString(fromTime ? R.string.from
              : R.string.to));
      dlg.setCustomTitle(v);
      return (dlg);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
      // Only hour and minute come from the picker; the calendar's date part is a placeholder. The
      // formatted value goes into the from-time or to-time field found by id in the activity.
      Calendar c = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
      c.set(Calendar.HOUR_OF_DAY, hourOfDay);
      c.set(Calendar.MINUTE, minute);
      TextView tv = getActivity().findViewById(
              fromTime ? R.id.etFromTime : R.id.etToTime);
      tv.setText(String.format("", c.getTimeInMillis()));
    }
  }

  /**
   * Adds a text label marker: bold black text on green for the begin point or red for the end, at
   * 0.6 alpha. It is anchored at its bottom centre so it sits above the point. It is put in
   * neither marker map, so the info-window adapter gives it no custom view.
   */
  private void addPointLabel(ObjectInfo.RoutePointsInfo tmp,
                             CharSequence label, LatLng latLng, boolean bBegin) {
    if (mMap != null) {
      IconGenerator iconFactory = new IconGenerator(getContext());

      TextView tv = new TextView(getContext());
      tv.setGravity(Gravity.CENTER);
      tv.setTextColor(getResources().getColor(R.color.black));
      tv.setText(label);
      tv.setTextSize(13);
      tv.setTypeface(null, Typeface.BOLD);
      tv.setBackgroundColor(bBegin ? Color.GREEN : Color.RED);
      iconFactory.setContentView(tv);

      mMap.addMarker(new MarkerOptions().icon(
              BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()))
              .position(latLng).anchor(0.5f, 1f).alpha(0.6f));
    }
  }

  /**
   * Adds a flat, centred marker for one route point and records the point's data under the marker
   * for the info window. A zero latitude or longitude hides the marker, for example (0.0, 34.8);
   * its position has already been added to the camera bounds either way.
   */
  private Marker addNewMapPoint(ObjectInfo.RoutePointsInfo tmp,
                                LatLngBounds.Builder bndsBuilder, int idRes) {
    MarkerOptions mo =
            new MarkerOptions().position(new LatLng(tmp.latitude,
                    tmp.longitude));
    bndsBuilder.include(mo.getPosition());
    mo.icon(BitmapDescriptorFactory.fromResource(idRes));
    mo.flat(true);
    mo.anchor(0.5f, .5f);
    boolean bVis = (tmp.latitude != 0) && (tmp.longitude != 0);
    mo.visible(bVis);
    Marker m = mMap.addMarker(mo);
    MapMarkersArr.put(m, new ObjectInfo.RoutePointsInfo(tmp));
    return m;
  }

  /**
   * All-routes variant. It also rotates the icon to the point's heading and takes a z-index, which
   * the caller sets to 1 for the start, 2 for the end and 0 for markers in between. The data goes
   * into the all-routes map.
   */
  private Marker addNewMapPoint(ObjectInfo.AllRoutePointsInfo tmp,
                                LatLngBounds.Builder bndsBuilder, int idRes, int zIndex) {
    MarkerOptions mo =
            new MarkerOptions().position(new LatLng(tmp.latitude,
                    tmp.longitude));
    bndsBuilder.include(mo.getPosition());

    mo.icon(BitmapDescriptorFactory.fromResource(idRes));
    mo.rotation(tmp.heading);
    mo.anchor(.5f, .5f);
    mo.flat(true);
    mo.zIndex(zIndex);
    boolean bVis = (tmp.latitude != 0) && (tmp.longitude != 0);
    mo.visible(bVis);

    Marker m = mMap.addMarker(mo);
    MapMarkersGVArr.put(m, new ObjectInfo.AllRoutePointsInfo(tmp));
    return m;
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    // Stores the map and applies gesture and toolbar settings. It then applies the current
    // traffic, buildings and map-type controls, which their listeners could not apply while the
    // map was null.
    mMap = googleMap;
    if (mMap != null) {
      UiSettings mUiSettings = mMap.getUiSettings();
      mUiSettings.setZoomControlsEnabled(true);
      mUiSettings.setTiltGesturesEnabled(true);
      mUiSettings.setRotateGesturesEnabled(true);
      mUiSettings.setScrollGesturesEnabled(true);
      mUiSettings.setCompassEnabled(true);
      mMap.getUiSettings().setMapToolbarEnabled(false);
      mUiSettings.setMyLocationButtonEnabled(false);

      mMap.setTrafficEnabled(mcbQTraffic.isChecked());
      mMap.setBuildingsEnabled(mcbQBuildings.isChecked());
      mMap.setMapType(GetMapTypeByResID(mrgMapQLayers.getCheckedRadioButtonId()));

      // One adapter serves both marker kinds and inflates a fresh view for each marker shown.
      // Returning null passes the decision on to getInfoContents, which also returns null.
      mMap.setInfoWindowAdapter(new InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
          View v = getActivity().getLayoutInflater().inflate(
                  R.layout.map_query_info_window, null);
          TextView tvObjName = v.findViewById(R.id.tv_map_query_info_obj);
          TextView tvSpeed = v.findViewById(R.id.tv_map_query_info_speed);
          TextView tvAccDec = v.findViewById(R.id.tv_map_query_info_acc_dec);
          TextView tvOdo = v.findViewById(R.id.tv_map_query_info_odometer);
          TextView tvAlt = v.findViewById(R.id.tv_map_query_info_alt);
          TextView tvDate = v.findViewById(R.id.tv_map_query_info_date);
          TextView tvStsStay = v.findViewById(R.id.tv_map_query_sts_stay);
          TextView tvEtsStay = v.findViewById(R.id.tv_map_query_ets_stay);
          TextView tvStay = v.findViewById(R.id.tv_map_query_stay);

          View dvDivider = v.findViewById(R.id.dvmap_query_Divider);

          ImageView imgIn1 = v.findViewById(R.id.imgvmap_query_In1Led);
          ImageView imgIn2 = v.findViewById(R.id.imgvmap_query_In2Led);
          ImageView imgIn3 = v.findViewById(R.id.imgvmap_query_In3Led);
          ImageView imgIn4 = v.findViewById(R.id.imgvmap_query_In4Led);

          ImageView imgOut1 = v.findViewById(R.id.imgvmap_query_Out1Led);
          ImageView imgOut2 = v.findViewById(R.id.imgvmap_query_Out2Led);
          ImageView imgOut3 = v.findViewById(R.id.imgvmap_query_Out3Led);
          ImageView imgOut4 = v.findViewById(R.id.imgvmap_query_Out4Led);

          LinearLayout gbSignal = v.findViewById(R.id.llmap_query_GroupboxSignals);
          TextView tvDigitalIns = v.findViewById(R.id.tvmap_query_DigitalIns);
          TextView tvDigitalOuts = v.findViewById(R.id.tvmap_query_DigitalOuts);
          LinearLayout llDigitalIns = v.findViewById(R.id.llmap_query_DigitalInLeds);
          LinearLayout llDigitalOuts = v.findViewById(R.id.llmap_query_DigitalOutLeds);
          TextView tvAnaInputs = v.findViewById(R.id.tv_map_query_Signals);

          TextView tvAnalogName1 = v.findViewById(R.id.tvmap_query_WindowAn1);
          TextView tvAnalogMin1 = v
                  .findViewById(R.id.tvmap_query_WindowMinVal1);
          TextView tvAnalogMax1 = v
                  .findViewById(R.id.tvmap_query_WindowMaxVal1);
          TextView tvAnalogValue1 = v
                  .findViewById(R.id.tvmap_query_WindowTxtProgress1);

          ProgressBar pbAnalog1 = v.findViewById(R.id.pbmap_query_WindowAn1);

          TextView tvAnalogName2 = v.findViewById(R.id.tvmap_query_WindowAn2);
          TextView tvAnalogMin2 = v
                  .findViewById(R.id.tvmap_query_WindowMinVal2);
          TextView tvAnalogMax2 = v
                  .findViewById(R.id.tvmap_query_WindowMaxVal2);
          TextView tvAnalogValue2 = v
                  .findViewById(R.id.tvmap_query_WindowTxtProgress2);

          ProgressBar pbAnalog2 = v.findViewById(R.id.pbmap_query_WindowAn2);

          TextView tvAnalogName3 = v.findViewById(R.id.tvmap_query_WindowAn3);
          TextView tvAnalogMin3 = v
                  .findViewById(R.id.tvmap_query_WindowMinVal3);
          TextView tvAnalogMax3 = v
                  .findViewById(R.id.tvmap_query_WindowMaxVal3);
          TextView tvAnalogValue3 = v
                  .findViewById(R.id.tvmap_query_WindowTxtProgress3);

          ProgressBar pbAnalog3 = v.findViewById(R.id.pbmap_query_WindowAn3);

          TextView tvAnalogName4 = v.findViewById(R.id.tvmap_query_WindowAn4);
          TextView tvAnalogMin4 = v
                  .findViewById(R.id.tvmap_query_WindowMinVal4);
          TextView tvAnalogMax4 = v
                  .findViewById(R.id.tvmap_query_WindowMaxVal4);
          TextView tvAnalogValue4 = v
                  .findViewById(R.id.tvmap_query_WindowTxtProgress4);

          ProgressBar pbAnalog4 = v.findViewById(R.id.pbmap_query_WindowAn4);

          // Single-route data for the marker, or null, in which case the all-routes map is tried
          // below. The object's signal configuration comes from the activity by the id of the last
          // submitted report.
          ObjectInfo.RoutePointsInfo tmp = MapMarkersArr.get(marker);
          ObjectInfo objI = ((MainActivity) getActivity())
                  .GetObjInfoByID(Integer.valueOf(sObjID));

          boolean bVis = false;
          if (tmp != null) {
            bVis = true;
            tvObjName.setText(tmp.objName);

            tvSpeed.setText(getString(R.string.fmtMQWindowSpeed,
                    String.valueOf(tmp.speed), ""));
            tvAccDec.setText(getString(R.string.fmtWindowAccDec,
                    String.valueOf(tmp.acc),
                    String.valueOf(tmp.dec), ""));
            tvOdo.setText(getString(R.string.fmtWindowOdometer,
                    String.valueOf(tmp.odometer) + ""));
            // The odometer line is shown unless the reading is zero.
            tvOdo.setVisibility(View.VISIBLE);
            if (tmp.odometer == 0) {
              tvOdo.setVisibility(View.GONE);
            }

            tvAlt.setText(getString(R.string.fmtMQWindowAlt,
                    String.valueOf(tmp.altitude), ""));
            // The fallback date text is the current Unix time in seconds. It is replaced by the
            // point's timestamp when that parses with the long app format.
            String sDate = String.valueOf(System.currentTimeMillis() / 1000);
            try {
              Date date = ((MainActivity) getActivity())
                      .getAppDateFmtByLang(true).parse(tmp.ts);
              sDate = ((MainActivity) getActivity()).getAppDateFmtByLang(true)
                      .format(date);
            } catch (ParseException ignored) {
            }
            tvDate.setText(getString(R.string.fmtMQWindowDate, sDate));

            // Everything is hidden first. A stay point, with a non-empty stay start, shows its
            // start, end and duration; an ordinary point shows date, speed and acceleration
            // instead.
            tvStsStay.setVisibility(View.GONE);
            tvEtsStay.setVisibility(View.GONE);
            tvStay.setVisibility(View.GONE);

            tvDate.setVisibility(View.GONE);
            tvSpeed.setVisibility(View.GONE);
            tvAccDec.setVisibility(View.GONE);

            if (!tmp.stsStay.isEmpty()) {
              tvStsStay.setVisibility(View.VISIBLE);
              tvStsStay.setText(getString(R.string.fmtMQWindowStsStay,
                      tmp.stsStay));
            } else {
              tvDate.setVisibility(View.VISIBLE);
              tvSpeed.setVisibility(View.VISIBLE);
              tvAccDec.setVisibility(View.VISIBLE);
            }
            if (!tmp.etsStay.isEmpty()) {
              tvEtsStay.setVisibility(View.VISIBLE);
              tvEtsStay.setText(getString(R.string.fmtMQWindowEtsStay,
                      tmp.etsStay));
            }
            if (!tmp.stay.isEmpty()) {
              tvStay.setVisibility(View.VISIBLE);
              tvStay.setText(getString(R.string.fmtMQWindowStay, tmp.stay));
            }
            boolean anySignalsInUse = false, anyAnalogaInUse = false;
            if (objI != null) {
              // For each of the four digital inputs: gray when unused, green when in use and
              // reading 0, red for any other reading. The outputs below follow the same rule.
              if ((objI.ina1inUse) || (objI.ina2inUse) || (objI.ina3inUse)
                      || (objI.ina4inUse)) {
                anySignalsInUse = true;
                tvDigitalIns.setVisibility(View.VISIBLE);
                llDigitalIns.setVisibility(View.VISIBLE);
                if (objI.ina1inUse) {
                  imgIn1.setImageResource(objI.in1 == 0 ? R.drawable.greenled
                          : R.drawable.redled);
                } else {
                  imgIn1.setImageResource(R.drawable.grayled);
                }
                if (objI.ina2inUse) {
                  imgIn2.setImageResource(objI.in2 == 0 ? R.drawable.greenled
                          : R.drawable.redled);
                } else {
                  imgIn2.setImageResource(R.drawable.grayled);
                }
                if (objI.ina3inUse) {
                  imgIn3.setImageResource(objI.in3 == 0 ? R.drawable.greenled
                          : R.drawable.redled);
                } else {
                  imgIn3.setImageResource(R.drawable.grayled);
                }
                if (objI.ina4inUse) {
                  imgIn4.setImageResource(objI.in4 == 0 ? R.drawable.greenled
                          : R.drawable.redled);
                } else {
                  imgIn4.setImageResource(R.drawable.grayled);
                }
              } else {
                tvDigitalIns.setVisibility(View.GONE);
                llDigitalIns.setVisibility(View.GONE);
                anySignalsInUse = false;
              }

              if ((objI.outa1inUse) || (objI.outa2inUse)
                      || (objI.outa3inUse) || (objI.outa4inUse)) {
                anySignalsInUse = true;
                tvDigitalOuts.setVisibility(View.VISIBLE);
                llDigitalOuts.setVisibility(View.VISIBLE);
                if (objI.outa1inUse) {
                  imgOut1.setImageResource(objI.out1 == 0 ? R.drawable.greenled
                          : R.drawable.redled);
                } else {
                  imgOut1.setImageResource(R.drawable.grayled);
                }
                if (objI.outa2inUse) {
                  imgOut2.setImageResource(objI.out2 == 0 ? R.drawable.greenled
                          : R.drawable.redled);
                } else {
                  imgOut2.setImageResource(R.drawable.grayled);
                }
                if (objI.outa3inUse) {
                  imgOut3.setImageResource(objI.out3 == 0 ? R.drawable.greenled
                          : R.drawable.redled);
                } else {
                  imgOut3.setImageResource(R.drawable.grayled);
                }
                if (objI.outa4inUse) {
                  imgOut4.setImageResource(objI.out4 == 0 ? R.drawable.greenled
                          : R.drawable.redled);
                } else {
                  imgOut4.setImageResource(R.drawable.grayled);
                }
              } else {
                tvDigitalOuts.setVisibility(View.GONE);
                llDigitalOuts.setVisibility(View.GONE);
              }
              // The signals box and its caption appear when any digital input or output is in use.
              gbSignal.setVisibility(anySignalsInUse ? View.VISIBLE
                      : View.GONE);
              tvAnaInputs.setVisibility(anySignalsInUse ? View.VISIBLE
                      : View.GONE);

              // When no analog channel is enabled, all four analog rows are hidden and the divider
              // stays hidden.
              if (!(objI.useAna1 || objI.useAna2 || objI.useAna3 || objI.useAna4)) {
                anyAnalogaInUse = false;
                pbAnalog1.setVisibility(View.GONE);
                tvAnalogName1.setVisibility(View.GONE);
                tvAnalogMin1.setVisibility(View.GONE);
                tvAnalogMax1.setVisibility(View.GONE);
                tvAnalogValue1.setVisibility(View.GONE);

                pbAnalog2.setVisibility(View.GONE);
                tvAnalogName2.setVisibility(View.GONE);
                tvAnalogMin2.setVisibility(View.GONE);
                tvAnalogMax2.setVisibility(View.GONE);
                tvAnalogValue2.setVisibility(View.GONE);

                pbAnalog3.setVisibility(View.GONE);
                tvAnalogName3.setVisibility(View.GONE);
                tvAnalogMin3.setVisibility(View.GONE);
                tvAnalogMax3.setVisibility(View.GONE);
                tvAnalogValue3.setVisibility(View.GONE);

                pbAnalog4.setVisibility(View.GONE);
                tvAnalogName4.setVisibility(View.GONE);
                tvAnalogMin4.setVisibility(View.GONE);
                tvAnalogMax4.setVisibility(View.GONE);
                tvAnalogValue4.setVisibility(View.GONE);

              } else {
                anyAnalogaInUse = true;
                // A channel row shows only when the channel is enabled and its reading at this
                // point is non-zero. The bar's maximum is the channel's configured maximum and its
                // progress is the rounded reading, so 12.6 gives 13.
                if ((tmp.an1 != 0) && (objI.useAna1)) {
                  pbAnalog1.setVisibility(View.VISIBLE);
                  tvAnalogName1.setVisibility(View.VISIBLE);
                  tvAnalogMin1.setVisibility(View.VISIBLE);
                  tvAnalogMax1.setVisibility(View.VISIBLE);
                  tvAnalogValue1.setVisibility(View.VISIBLE);

                  tvAnalogName1.setText(objI.anaSignalInfo1 + " ("
                          + objI.anaMEA1 + ")");
                  pbAnalog1.setMax(objI.anaMaxVal1);
                  tvAnalogMin1.setText(String.valueOf(objI.anaMinVal1));
                  tvAnalogMax1.setText(String.valueOf(objI.anaMaxVal1));
                  tvAnalogValue1.setText(String.format("",
                          tmp.an1, ""));
                  pbAnalog1.setProgress(Math.round(tmp.an1));
                } else {
                  pbAnalog1.setVisibility(View.GONE);
                  tvAnalogName1.setVisibility(View.GONE);
                  tvAnalogMin1.setVisibility(View.GONE);
                  tvAnalogMax1.setVisibility(View.GONE);
                  tvAnalogValue1.setVisibility(View.GONE);
                }
                if ((tmp.an2 != 0) && (objI.useAna2)) {
                  pbAnalog2.setVisibility(View.VISIBLE);
                  tvAnalogName2.setVisibility(View.VISIBLE);
                  tvAnalogMin2.setVisibility(View.VISIBLE);
                  tvAnalogMax2.setVisibility(View.VISIBLE);
                  tvAnalogValue2.setVisibility(View.VISIBLE);
                  tvAnalogName2.setText(objI.anaSignalInfo2 + " ("
                          + objI.anaMEA2 + ")");
                  pbAnalog2.setMax(objI.anaMaxVal2);
                  tvAnalogMin2.setText(String.valueOf(objI.anaMinVal2));
                  tvAnalogMax2.setText(String.valueOf(objI.anaMaxVal2));
                  tvAnalogValue2.setText(String.format("",
                          tmp.an2, ""));
                  pbAnalog2.setProgress(Math.round(tmp.an2));
                } else {
                  pbAnalog2.setVisibility(View.GONE);
                  tvAnalogName2.setVisibility(View.GONE);
                  tvAnalogMin2.setVisibility(View.GONE);
                  tvAnalogMax2.setVisibility(View.GONE);
                  tvAnalogValue2.setVisibility(View.GONE);
                }
                if ((tmp.an3 != 0) && (objI.useAna3)) {
                  pbAnalog3.setVisibility(View.VISIBLE);
                  tvAnalogName3.setVisibility(View.VISIBLE);
                  tvAnalogMin3.setVisibility(View.VISIBLE);
                  tvAnalogMax3.setVisibility(View.VISIBLE);
                  tvAnalogValue3.setVisibility(View.VISIBLE);
                  tvAnalogName3.setText(objI.anaSignalInfo3 + " ("
                          + objI.anaMEA3 + ")");
                  pbAnalog3.setMax(objI.anaMaxVal3);
                  tvAnalogMin3.setText(String.valueOf(objI.anaMinVal3));
                  tvAnalogMax3.setText(String.valueOf(objI.anaMaxVal3));
                  tvAnalogValue3.setText(String.format("",
                          tmp.an3, ""));
                  pbAnalog3.setProgress(Math.round(tmp.an3));
                } else {
                  pbAnalog3.setVisibility(View.GONE);
                  tvAnalogName3.setVisibility(View.GONE);
                  tvAnalogMin3.setVisibility(View.GONE);
                  tvAnalogMax3.setVisibility(View.GONE);
                  tvAnalogValue3.setVisibility(View.GONE);
                }
                if ((tmp.an4 != 0) && (objI.useAna4)) {
                  pbAnalog4.setVisibility(View.VISIBLE);
                  tvAnalogName4.setVisibility(View.VISIBLE);
                  tvAnalogMin4.setVisibility(View.VISIBLE);
                  tvAnalogMax4.setVisibility(View.VISIBLE);
                  tvAnalogValue4.setVisibility(View.VISIBLE);
                  tvAnalogName4.setText(objI.anaSignalInfo4 + " ("
                          + objI.anaMEA4 + ")");
                  pbAnalog4.setMax(objI.anaMaxVal4);
                  tvAnalogMin4.setText(String.valueOf(objI.anaMinVal4));
                  tvAnalogMax4.setText(String.valueOf(objI.anaMaxVal4));
                  tvAnalogValue4.setText(String.format("",
                          tmp.an4, ""));
                  pbAnalog4.setProgress(Math.round(tmp.an4));
                } else {
                  pbAnalog4.setVisibility(View.GONE);
                  tvAnalogName4.setVisibility(View.GONE);
                  tvAnalogMin4.setVisibility(View.GONE);
                  tvAnalogMax4.setVisibility(View.GONE);
                  tvAnalogValue4.setVisibility(View.GONE);
                }
              }
              // The divider appears when any analog channel is enabled, even if every reading at
              // this point is zero.
              dvDivider.setVisibility(anyAnalogaInUse ? View.VISIBLE : View.GONE);
            }
          } else {
            // For all-routes markers a window appears only when the point has a non-empty title.
            // It shows the title, the date and, when present, the duration; the other rows are
            // hidden.
            ObjectInfo.AllRoutePointsInfo gvTmp = MapMarkersGVArr.get(marker);
            if (gvTmp != null) {
              if (!gvTmp.title.isEmpty()) {
                bVis = true;
                tvObjName.setText(gvTmp.title);
                String sDate = String.valueOf(System.currentTimeMillis() / 1000);
                try {
                  Date date = ((MainActivity) getActivity()).getAppDateFmtByLang(true).parse(gvTmp.ts);
                  sDate = ((MainActivity) getActivity()).getAppDateFmtByLang(true).format(date);
                } catch (ParseException ignored) {
                }
                tvDate.setText(getString(R.string.fmtMQWindowDate, sDate));
                if (!gvTmp.duration.isEmpty()) {
                  tvStay.setText(getString(R.string.fmtMQWindowStay, gvTmp.duration));
                } else {
                  tvStay.setVisibility(View.GONE);
                }

                tvSpeed.setVisibility(View.GONE);
                tvAccDec.setVisibility(View.GONE);
                tvAlt.setVisibility(View.GONE);

                tvStsStay.setVisibility(View.GONE);
                tvEtsStay.setVisibility(View.GONE);

                dvDivider.setVisibility(View.GONE);

                pbAnalog1.setVisibility(View.GONE);
                tvAnalogName1.setVisibility(View.GONE);
                tvAnalogMin1.setVisibility(View.GONE);
                tvAnalogMax1.setVisibility(View.GONE);
                tvAnalogValue1.setVisibility(View.GONE);

                pbAnalog2.setVisibility(View.GONE);
                tvAnalogName2.setVisibility(View.GONE);
                tvAnalogMin2.setVisibility(View.GONE);
                tvAnalogMax2.setVisibility(View.GONE);
                tvAnalogValue2.setVisibility(View.GONE);

                pbAnalog3.setVisibility(View.GONE);
                tvAnalogName3.setVisibility(View.GONE);
                tvAnalogMin3.setVisibility(View.GONE);
                tvAnalogMax3.setVisibility(View.GONE);
                tvAnalogValue3.setVisibility(View.GONE);

                pbAnalog4.setVisibility(View.GONE);
                tvAnalogName4.setVisibility(View.GONE);
                tvAnalogMin4.setVisibility(View.GONE);
                tvAnalogMax4.setVisibility(View.GONE);
                tvAnalogValue4.setVisibility(View.GONE);

                gbSignal.setVisibility(View.GONE);
                tvDigitalOuts.setVisibility(View.GONE);
                llDigitalOuts.setVisibility(View.GONE);
                tvAnaInputs.setVisibility(View.GONE);
              }
            }
          }

          // A false bVis covers label markers and untitled all-routes points; for those a null
          // view is returned.
          return bVis ? v : null;
        }

        @Override
        public View getInfoContents(Marker marker) {
          return null;
        }
      });

      // Replays a visibility request that arrived before the map was ready, then clears the flag.
      if (RedrawAfterMapReady) {
        setUserVisibleHint(true);
      }
      RedrawAfterMapReady = false;
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // When the fragment becomes visible but the map is not ready, it only sets the flag and
    // returns. Otherwise it selects the spinner row whose id matches the activity's selected
    // object (if ids repeat, the last match wins) or row 0 when nothing is selected. The filter
    // panel is anchored open while there are no results.
    super.setUserVisibleHint(isVisibleToUser);
    if ((isVisibleToUser) && (mMap == null)) {
      RedrawAfterMapReady = true;
      return;
    }
    if (isVisibleToUser) {
      ObjectInfo obj1 =
              ((MainActivity) getActivity()).getSelectedObj();
      if ((obj1 != null) && (objList != null)) {
        for (int i = 0; i < objList.size(); i++) {
          if (objList.get(i).id == obj1.id) {
            spChooseObj.setSelection(i);
          }
        }
      } else {
        if (objList != null && objList.size() > 0) {
          spChooseObj.setSelection(0);
        }
      }
      if (lv_mq_result.getAdapter() == null ||
              lv_mq_result.getAdapter().getCount() == 0) {
        spMain.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
      }
    }
  }

  /**
   * Maps a radio-button id to a GoogleMap type constant, with the normal map as default. It is the
   * inverse of the restore switch in onCreateView.
   */
  private int GetMapTypeByResID(int resID) {
    int ret;
    switch (resID) {
      case R.id.rbMapQHybrid:
        ret = GoogleMap.MAP_TYPE_HYBRID;
        break;
      case R.id.rbMapQSatellite:
        ret = GoogleMap.MAP_TYPE_SATELLITE;
        break;
      case R.id.rbMapQTerrain:
        ret = GoogleMap.MAP_TYPE_TERRAIN;
        break;
      case R.id.rbMapQNormal:
      default:
        ret = GoogleMap.MAP_TYPE_NORMAL;
        break;
    }
    return ret;
  }

  /**
   * Turns a report response into list rows. It holds the fragment weakly and does nothing if the
   * fragment has been collected.
   */
  private static class ReportHandler extends Handler {
    private final WeakReference<QueryFragment> WRQueryFragment;

    ReportHandler(QueryFragment f) {
      WRQueryFragment = new WeakReference<>(f);
    }

    @Override
    public void handleMessage(Message msg) {
      QueryFragment qf = WRQueryFragment.get();
      if (qf != null) {
        // The dialog is cancelled before the guards, so it closes even when the fragment is
        // detached or the activity has suspended its threads.
        qf.mDialog.cancel();
        if (!qf.isAdded() || ((MainActivity) qf.getActivity()).suspendAllThreads) {
          return;
        }
        Bundle b = msg.getData();
        boolean status = b.getBoolean("success");
        String msgString = b.getString("msg");
        boolean flg = b.getBoolean("");
        if (status) {
          // The body is parsed with the MH flag sent alongside it. A null parse shows a processing
          // error, a non-zero main status shows a query failure, and an empty route list shows the
          // no-routes message and collapses the result panel.
          ObjectInfo.RoutesAndStatus ras =
                  Globals.getRoutesByJSON(msgString, flg);
          if (ras != null) {
            //noinspection IfStatementWithTooManyBranches
            if (ras.mainStatus == 0) {
              ArrayList<ObjectInfo.RouteInfo> routes =
                      new ArrayList<>(ras.routesList);
              if (routes.size() > 0) {
                qf.rti = new ObjectInfo.RouteTotalInfo(ras.totalData);
                // Appends a totals row after the real routes. It has num 0, IsTotal set, empty
                // timestamps and the report totals; clicking it only clears the map.
                ObjectInfo.RouteInfo tmp = new ObjectInfo.RouteInfo();
                tmp.num = 0;
                tmp.AdditionalTotalStatus1 = qf.rti.Status_1;
                tmp.AdditionalTotalStatus2 = qf.rti.Status_2;
                tmp.AdditionalTotalStatus3 = qf.rti.Status_3;
                tmp.AdditionalTotalDuration1 = qf.rti.Duration_1;
                tmp.AdditionalTotalDuration2 = qf.rti.Duration_2;
                tmp.AdditionalTotalDuration3 = qf.rti.Duration_3;
                tmp.Distance = qf.rti.Distance;
                tmp.AvgSpeed = qf.rti.AvgSpeed;
                tmp.MaxSpeed = qf.rti.MaxSpeed;
                tmp.MaxAccDec = qf.rti.MaxAccDec;
                tmp.PercentIdle = qf.rti.PercentIdle;
                tmp.IdleTime = qf.rti.IdleTime;
                tmp.ConsumeByM = qf.rti.ConsumeByM;
                tmp.ConsumeByM_AVR = qf.rti.ConsumeByM_AVR;
                tmp.Expense_1 = qf.rti.Expense_1;
                tmp.Expense_2 = qf.rti.Expense_2;
                tmp.sTS = "";
                tmp.eTS = "";
                tmp.IsTotal = true;
                tmp.MHFlg = flg;
                routes.add(tmp);
                qf.listAdapter =
                        new MapQueryListAdapter(qf.getActivity(), routes,
                                ((MainActivity) qf.getActivity()).getAppLang(),
                                ras.totalData, flg);
                qf.listAdapter.setCustomButtonListner(qf);
                qf.lv_mq_result.setAdapter(qf.listAdapter);
                // Clicking row 0, which is a real route because the list was non-empty before the
                // totals row was added, runs the row listener and so starts the route request for
                // the first route.
                qf.lv_mq_result.performItemClick(
                        qf.lv_mq_result.getAdapter().getView(0, null, null), 0,
                        qf.lv_mq_result.getAdapter().getItemId(0));

                // Shows the results half-open and folds the filter panel away.
                qf.spResult.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                qf.spMain.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
              } else {
                ((MainActivity) qf.getActivity()).
                        showMsg(qf.getString(R.string.msgErrRoutes));
                qf.spResult.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
              }
            } else {
              ((MainActivity) qf.getActivity()).showMsg(qf.getString(
                      R.string.msgErrQueryRoutesFailed));
            }
          } else {
            ((MainActivity) qf.getActivity()).showMsg(
                    qf.getString(R.string.msgErrProcessData));
          }
        } else {
          ((MainActivity) qf.getActivity()).showMsg(
                  String.format(qf.getString(R.string.msgErrQueryRoutes), msgString));
        }
      }
    }
  }

  /**
   * Draws one route's points. It holds the fragment weakly and does nothing if the fragment has
   * been collected.
   */
  private static class RouteHandler extends Handler {
    private final WeakReference<QueryFragment> WRQueryFragment;

    RouteHandler(QueryFragment f) {
      WRQueryFragment = new WeakReference<>(f);
    }

    @Override
    public void handleMessage(Message msg) {
      QueryFragment qf = WRQueryFragment.get();
      if (qf != null) {
        qf.mDialog.cancel();
        if (!qf.isAdded() || ((MainActivity) qf.getActivity()).suspendAllThreads) {
          return;
        }
        Bundle b = msg.getData();
        boolean status = b.getBoolean("success");
        String msgString = b.getString("msg");
        boolean bStay = b.getBoolean("stay");

        if (status) {
          // The map is emptied only on success, so a failed request leaves the previous drawing in
          // place.
          qf.mMap.clear();
          ObjectInfo.RoutePointsAndStatus rpas =
                  Globals.getRoutePointsByJSON(msgString);
          if (rpas != null) {
            //noinspection IfStatementWithTooManyBranches
            if (rpas.mainStatus == 0) {
              ArrayList<ObjectInfo.RoutePointsInfo> routePoints =
                      new ArrayList<>(rpas.routePointsList);
              if (routePoints.size() > 0) {
                LatLngBounds.Builder bndsBuilder = new LatLngBounds.Builder();
                PolylineOptions flightPath = new PolylineOptions();
                flightPath.color(Color.BLUE);
                flightPath.width(6);
                Marker tmpM = null;
                String dPrev = "";
                String sTotalStay = "";
                // For a stay, finds the clicked row by routeNum to use its Duration as the stay
                // length. If no row matches, the length stays empty and the stay line is hidden.
                if (bStay) {
                  if (qf.lv_mq_result.getAdapter() != null) {
                    for (int i = 0; i < qf.lv_mq_result.getAdapter()
                            .getCount(); i++) {
                      ObjectInfo.RouteInfo tmp =
                              (ObjectInfo.RouteInfo) (qf.lv_mq_result.getAdapter())
                                      .getItem(i);
                      if (tmp.id == qf.routeNum) {
                        sTotalStay = tmp.Duration;
                      }
                    }
                  }
                }
                // In stay mode only the last point gets a marker, carrying the first timestamp as
                // stay start, the last as stay end and the row's duration. For example, three
                // points give one marker at the third. Otherwise every point joins the polyline,
                // with distinct icons and Begin/End labels at the two ends.
                for (int i = 0; i < routePoints.size(); i++) {
                  ObjectInfo.RoutePointsInfo tmpR = routePoints.get(i);

                  boolean bFirst = (i == 0);
                  boolean bLast = (i == routePoints.size() - 1);
                  tmpR.objName = qf.sObjName;

                  if (bStay) {
                    if (i == 0) {
                      dPrev = tmpR.ts;
                    }
                    if (i == routePoints.size() - 1) {
                      tmpR.stsStay = dPrev;
                      tmpR.etsStay = tmpR.ts;
                      tmpR.stay = sTotalStay;
                      tmpM = qf.addNewMapPoint(tmpR, bndsBuilder, R.drawable.stay_point);
                    }
                  } else {
                    LatLng latLng =
                            new LatLng(tmpR.latitude, tmpR.longitude);
                    flightPath.add(latLng);
                    qf.addNewMapPoint(tmpR, bndsBuilder,
                            bFirst ? R.drawable.first_waypoint : bLast
                                    ? R.drawable.last_waypoint : R.drawable.waypoint);
                    if (bFirst) {
                      qf.addPointLabel(tmpR, qf.getString(R.string.captionBegin)
                              + tmpR.ts, latLng, true);
                    }
                    if (bLast) {
                      qf.addPointLabel(tmpR, qf.getString(R.string.captionEnd)
                              + tmpR.ts, latLng, false);
                    }
                  }
                }
                // In stay mode the polyline has no points. The bounds always include at least one
                // point here because the list is non-empty, and the camera fits them with 100 px
                // padding.
                qf.mMap.addPolyline(flightPath);
                qf.mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        bndsBuilder.build(), 100));
                // tmpM is set only in stay mode, so a stay opens its info window automatically.
                if (tmpM != null) {
                  tmpM.showInfoWindow();
                }
              } else {
                ((MainActivity) qf.getActivity()).
                        showMsg(qf.getString(R.string.msgErrRoutes));
              }
            } else {
              ((MainActivity) qf.getActivity()).showMsg(qf.getString(
                      R.string.msgErrQueryRoutesFailed));
            }
          } else {
            ((MainActivity) qf.getActivity()).showMsg(
                    qf.getString(R.string.msgErrProcessData));
          }
        } else {
          ((MainActivity) qf.getActivity()).showMsg(
                  qf.getString(R.string.msgErrQueryRoutes, msgString));
        }
      }
    }
  }

  /**
   * Draws every route of the report as one dashed line with sparse markers. It holds the fragment
   * weakly and does nothing if the fragment has been collected.
   */
  private static class AllRoutesHandler extends Handler {
    private final WeakReference<QueryFragment> WRQueryFragment;

    AllRoutesHandler(QueryFragment f) {
      WRQueryFragment = new WeakReference<>(f);
    }

    @Override
    public void handleMessage(Message msg) {
      QueryFragment qf = WRQueryFragment.get();
      if (qf != null) {
        qf.mDialog.cancel();
        if (!qf.isAdded() || ((MainActivity) qf.getActivity()).suspendAllThreads) {
          return;
        }
        Bundle b = msg.getData();
        boolean status = b.getBoolean("success");
        String msgString = b.getString("msg");
        if (status) {
          qf.mMap.clear();
          ObjectInfo.AllRoutePointsAndStatus rpas =
                  Globals.getAllRoutePointsByJSON(msgString);
          if (rpas != null) {
            //noinspection IfStatementWithTooManyBranches
            if (rpas.mainStatus == 0) {
              ArrayList<ObjectInfo.AllRoutePointsInfo> routePoints =
                      new ArrayList<>(rpas.allRoutePointsList);
              if (routePoints.size() > 0) {
                LatLngBounds.Builder bndsBuilder = new LatLngBounds.Builder();
                PolylineOptions flightPath = new PolylineOptions();

                // The dashed pattern alternates a 30 px dash with a 20 px gap.
                List<PatternItem> dotted = Arrays.asList(new Dash(30), new Gap(20),
                        new Dash(30), new Gap(20));
                flightPath.pattern(dotted);
                flightPath.color(Color.BLUE);
                flightPath.width(6);

                // Counts ignition-on points in the middle since the last middle marker. An
                // ignition-off point gets a stay marker and resets the count. After 20 such
                // points, the next ignition-on point gets a blue arrow, so with no stays arrows
                // land at indices 21, 41, 61 and so on.
                int nFlg = 0;
                for (int i = 0; i < routePoints.size(); i++) {
                  ObjectInfo.AllRoutePointsInfo tmpR = routePoints.get(i);
                  LatLng latLng = new LatLng(tmpR.latitude, tmpR.longitude);
                  flightPath.add(latLng);
                  boolean bFirst = (i == 0);
                  boolean bLast = (i == routePoints.size() - 1);
                  if (bFirst) {
                    qf.addNewMapPoint(tmpR, bndsBuilder, R.drawable.mq_start, 1);
                  } else {
                    // The last point shows an end icon when the ignition is off and a green arrow
                    // when it is on, drawn above the other markers.
                    if (bLast) {
                      qf.addNewMapPoint(tmpR, bndsBuilder,
                              tmpR.ign == 0 ? R.drawable.mq_end : R.drawable.mq_arrow_green, 2);
                    } else {
                      if ((tmpR.ign == 0) || (nFlg == 20)) {
                        qf.addNewMapPoint(tmpR, bndsBuilder,
                                tmpR.ign == 0 ? R.drawable.stay_point : R.drawable.mq_arrow_blue, 0);
                        nFlg = 0;
                      }
                    }
                  }
                  // Counted after the check, so the point that just received a marker starts the
                  // next run at 1.
                  if (!bFirst && !bLast && (tmpR.ign != 0)) {
                    nFlg++;
                  }
                }
                qf.mMap.addPolyline(flightPath);
                qf.mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        bndsBuilder.build(), 100));
              } else {
                ((MainActivity) qf.getActivity()).
                        showMsg(qf.getString(R.string.msgErrRoutes));
              }
            } else {
              ((MainActivity) qf.getActivity()).showMsg(qf.getString(
                      R.string.msgErrQueryRoutesFailed));
            }
          } else {
            ((MainActivity) qf.getActivity()).showMsg(
                    qf.getString(R.string.msgErrProcessData));
          }
        } else {
          ((MainActivity) qf.getActivity()).showMsg(
                  qf.getString(R.string.msgErrQueryRoutes, msgString));
        }
      }
    }
  }
}
