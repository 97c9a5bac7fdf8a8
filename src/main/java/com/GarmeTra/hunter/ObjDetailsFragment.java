/*
 * Shows the latest state of one tracked object and lets the user send two kinds of commands to its
 * device. onViewCreated reads an ObjectInfo from the arguments and passes it to refreshObjDetails.
 * That method builds three list adapters and four analog gauges, and stores the output captions
 * that later confirmation prompts use. Each command runs a blocking SyncHttpClient request on a
 * new thread and posts the result to a SendCmdToDeviceHandler, which closes the shared progress
 * dialog and shows a message. The fields filled in onCreateView and onViewCreated must exist
 * before refreshObjDetails or any command runs.
 */
package com.GarmeTra.hunter;

import adapter.DetailsListAdapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the adapter's listener so the outputs adapter can call onButtonClickListener with a
 * position and a boolean once refreshObjDetails registers this fragment on it.
 */
public class ObjDetailsFragment extends Fragment implements DetailsListAdapter.customBtnSetOutListner {
    /**
     * Identifier of the shown object, copied from the ObjectInfo argument; it stays 0 when no
     * argument is given, and every command request sends it.
     */
    long objId;
    /**
     * Blocking client: each request runs on the calling thread and calls its response handler on
     * that same thread, which is why every call below is wrapped in a new Thread.
     */
    private SyncHttpClient HttpClient;
    /**
     * Both handlers are created with the fragment and bind to the looper of the thread that builds
     * it, so handleMessage runs there and not on the request thread; they differ only in which
     * command posts to them.
     */
    private final SendCmdToDeviceHandler mWakeUpDeviceHandler = new SendCmdToDeviceHandler(this);
    private final SendCmdToDeviceHandler mSetOutputHandler = new SendCmdToDeviceHandler(this);

    /**
     * One dialog shared by both commands; it is shown before a request thread starts and is
     * cancelled by the handler when a result arrives, or by a catch block when the request throws.
     */
    public volatile ProgressDialog mDialog;

    private ListView detailList;
    private ListView detailListInputs;
    private TextView tvStatusIn;
    private ListView detailListOutputs;
    private TextView tvStatusOut;

    private ImageButton btnGetCurrentState;

    /**
     * Caption for each output's present state, set at the end of refreshObjDetails: the outr text
     * when the output is non-zero, the outa text otherwise. They are null until the first refresh
     * and feed the set-output confirmation prompt.
     */
    private String Out1SignalInfo;
    private String Out2SignalInfo;
    private String Out3SignalInfo;
    private String Out4SignalInfo;

    /**
     * Four groups of label, minimum, maximum, value text and progress bar, one per analog channel;
     * refreshObjDetails shows or hides each group as a whole.
     */
    private TextView an1;
    private TextView minVal1;
    private TextView maxVal1;
    private TextView txtProgress1;
    private ProgressBar pb1;

    private TextView an2;
    private TextView minVal2;
    private TextView maxVal2;
    private TextView txtProgress2;
    private ProgressBar pb2;

    private TextView an3;
    private TextView minVal3;
    private TextView maxVal3;
    private TextView txtProgress3;
    private ProgressBar pb3;

    private TextView an4;
    private TextView minVal4;
    private TextView maxVal4;
    private TextView txtProgress4;
    private ProgressBar pb4;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment host adds the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_obj_details, container, false);

        Toolbar myToolbar = rootView.findViewById(R.id.tbObjDetailsF);
        // The host must be an AppCompatActivity, and a MainActivity further down; any other host
        // fails the cast. The fragment's toolbar replaces the activity's action bar and gets an up
        // arrow.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.setSupportActionBar(myToolbar);

        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // The client is built here, before onViewCreated attaches the click handlers that use it.
        HttpClient = new SyncHttpClient();
        HttpClient.setConnectTimeout(10);
        HttpClient.setTimeout(20000);
        HttpClient.setURLEncodingEnabled(true);
        // The session ID string is read once and sent as a Cookie header with every request from
        // this client instance.
        HttpClient.addHeader("Cookie", ((MainActivity)getActivity()).getSessionID());

        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Resets the scroll position to the top each time the view is created.
        ScrollView topView = rootView.findViewById(R.id.svactivity_obj_details);
        topView.smoothScrollTo(0,0);

        detailList = rootView.findViewById(R.id.listDetails);
        detailListInputs = rootView.findViewById(R.id.listDetailsInputs);
        tvStatusIn = rootView.findViewById(R.id.tvStatusIn);
        detailListOutputs = rootView.findViewById(R.id.listDetailsOutputs);
        tvStatusOut = rootView.findViewById(R.id.tvStatusOuts);

        an1 = rootView.findViewById(R.id.tvAn1);
        minVal1 = rootView.findViewById(R.id.tvMinVal1);
        maxVal1 = rootView.findViewById(R.id.tvMaxVal1);
        txtProgress1 = rootView.findViewById(R.id.tvTxtProgress1);
        pb1 = rootView.findViewById(R.id.pbAn1);

        an2 = rootView.findViewById(R.id.tvAn2);
        minVal2 = rootView.findViewById(R.id.tvMinVal2);
        maxVal2 = rootView.findViewById(R.id.tvMaxVal2);
        txtProgress2 = rootView.findViewById(R.id.tvTxtProgress2);
        pb2 = rootView.findViewById(R.id.pbAn2);

        an3 = rootView.findViewById(R.id.tvAn3);
        minVal3 = rootView.findViewById(R.id.tvMinVal3);
        maxVal3 = rootView.findViewById(R.id.tvMaxVal3);
        txtProgress3 = rootView.findViewById(R.id.tvTxtProgress3);
        pb3 = rootView.findViewById(R.id.pbAn3);

        an4 = rootView.findViewById(R.id.tvAn4);
        minVal4 = rootView.findViewById(R.id.tvMinVal4);
        maxVal4 = rootView.findViewById(R.id.tvMaxVal4);
        txtProgress4 = rootView.findViewById(R.id.tvTxtProgress4);
        pb4 = rootView.findViewById(R.id.pbAn4);

        btnGetCurrentState = rootView.findViewById(R.id.btn_get_current_state);

        // Not cancelable, so the user cannot close the wait dialog; only the handler or a catch
        // block closes it.
        mDialog = new ProgressDialog( getContext() );
        mDialog.setCancelable(false);


        // The object arrives under the argument key ObjName and must be an ObjectInfo. With no
        // arguments or a null value, no header or details are set and objId stays 0.
        Bundle bundle = getArguments();
        TextView header = rootView.findViewById(R.id.tvObjName);
        if (bundle!=null) {
            ObjectInfo extras = (ObjectInfo) getArguments().get("ObjName");
            if (extras != null) {
                objId = extras.id;

                // Set the object name as the header
                if (!extras.regNum.equals("")) {
                    // Taken only when regNum is non-empty, so both regNum and name go into the
                    // format; otherwise the header shows the name alone.
                    header.setText(String.format("", extras.regNum, extras.name));
                } else {
                    header.setText(extras.name);
                }

                // Runs after every view field above is found, which refreshObjDetails needs
                // because it writes to all of them.
                refreshObjDetails(extras);
            }
        }

        // The current state cannot be queried for the system object
        btnGetCurrentState.setVisibility((objId==-2L)?View.GONE:View.VISIBLE);
        // Asks for confirmation, then sends a request for the device's current state. The handler
        // reports only a status message; the values on screen are not refreshed by this fragment.
        btnGetCurrentState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The demo account, user ID 1 named demo, gets an error message and no request is
                // sent.
                if ( ((MainActivity)getActivity()).userID==1 && ((MainActivity)getActivity()).userName.equals("demo") ) {
                    ((MainActivity)getActivity()).showMsg(getString(R.string.msgErrDemoUserState));
                    return;
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setMessage(getString(R.string.confGetCurrentState));
                // Only the Yes button starts a request; No just closes the prompt.
                dialogBuilder.setPositiveButton(getString(R.string.dialogYES), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The dialog goes up on the UI thread before the worker starts, so it is
                        // already showing when the handler later cancels it.
                        mDialog.setMessage(getString(R.string.msgWaitQueryRoute));
                        mDialog.show();

                        try {
                            Runnable action = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The query arguments are the object ID formatted as a
                                        // string plus the fixed values 10 and 0. The call blocks
                                        // this worker thread until a response or failure arrives,
                                        // and both callbacks run on it.
                                        HttpClient.get(String.format( Globals.HexDecryptString(""),
                                                        "", String.valueOf(objId), 10, 0),
                                                new AsyncHttpResponseHandler() {
                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                        String response = new String(responseBody);
                                                        // The raw body is passed on as text; parsing and all
                                                        // UI work happen later in the handler.
                                                        threadMsg(true, response);
                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                        // On failure only the exception message is passed
                                                        // on; the status code and body are dropped.
                                                        String response = error.getMessage();
                                                        threadMsg(false, response);
                                                    }
                                                });
                                    } catch (Throwable throwable) {
                                        // A request that throws sends no handler message, so the
                                        // dialog is closed here instead.
                                        mDialog.cancel();
                                    }
                                }
                                // Packs the outcome into a Bundle under the keys success and msg,
                                // which SendCmdToDeviceHandler reads, and posts it to the wake-up
                                // handler.
                                private void threadMsg(boolean success, String msg) {
                                    Message msgObj = mWakeUpDeviceHandler.obtainMessage();
                                    Bundle b = new Bundle();
                                    b.putBoolean("success", success);
                                    b.putString("msg", msg);
                                    msgObj.setData(b);
                                    mWakeUpDeviceHandler.sendMessage(msgObj);
                                }
                            };
                            // A new thread for each confirmed click; nothing joins or stops it,
                            // and the handler's checks decide whether the result still reaches the
                            // screen.
                            Thread mThread = new Thread(action);
                            mThread.start();
                        } catch (Exception e) {
                            mDialog.cancel();
                        }
                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.dialogNO), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog b = dialogBuilder.create();
                b.show();
            }
        });
    }

    @Override
    public void onButtonClickListener(final int position, final boolean value) {

        if ( ((MainActivity)getActivity()).userID==1 && ((MainActivity)getActivity()).userName.equals("demo") ) {
            ((MainActivity)getActivity()).showMsg(getString(R.string.msgErrDemoUserState));
            return;
        }

        // Positions outside 1 to 4 keep this initial value. For example, position 3 uses
        // Out3SignalInfo, the caption of that output's present state.
        String msgStr = "";

        switch (position) {
            case 1: msgStr = Out1SignalInfo;    break;
            case 2: msgStr = Out2SignalInfo;    break;
            case 3: msgStr = Out3SignalInfo;    break;
            case 4: msgStr = Out4SignalInfo;    break;
        }
        
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        // The chosen caption is filled into the confSetOutput string template.
        dialogBuilder.setMessage(getString(R.string.confSetOutput, msgStr));
        dialogBuilder.setPositiveButton(getString(R.string.dialogYES), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                mDialog.setMessage(getString(R.string.msgWaitQueryRoute));
                mDialog.show();

                try {
                    Runnable action = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The flag is inverted: true is sent as 0 and false as 1. objId
                                // and position are passed as numbers here, while the current-state
                                // request formats objId as a string.
                                HttpClient.get(String.format( Globals.HexDecryptString(""),
                                                "", objId, position, (value)?0:1),
                                        new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                String response = new String(responseBody);
                                                threadMsg(true, response);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                String response = error.getMessage();
                                                threadMsg(false, response);
                                            }
                                        });
                            } catch (Throwable throwable) {
                                mDialog.cancel();
                            }
                        }
                        private void threadMsg(boolean success, String msg) {
                            // Posts to the set-output handler, which handles results the same way
                            // as the wake-up handler, so the message must keep the same keys.
                            Message msgObj = mSetOutputHandler.obtainMessage();
                            Bundle b = new Bundle();
                            b.putBoolean("success", success);
                            b.putString("msg", msg);
                            msgObj.setData(b);
                            mSetOutputHandler.sendMessage(msgObj);
                        }
                    };
                    Thread mThread = new Thread(action);
                    mThread.start();
                } catch (Exception e) {
                    mDialog.cancel();
                }
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.dialogNO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    /**
     * Tells callers which object is shown; the value is 0 until an ObjectInfo argument has been
     * read.
     */
    public long getObjID() {
        return objId;
    }

    /**
     * Needs the view fields from onViewCreated and an attached MainActivity, and it also calls
     * getView(), so it must run after the view exists. Each section gets a new adapter rather than
     * being updated in place.
     */
    public void refreshObjDetails(@NonNull ObjectInfo myObject) {

        // Setting up adapter for the List

        // Refresh standard data
        String[] desc = {
                getString(R.string.descRegNum),
                getString(R.string.descTimestamp),
                getString(R.string.descLink),
                getString(R.string.descEngine),
                getString(R.string.descDriver),
                getString(R.string.descLongitude),
                getString(R.string.descLatitude),
                getString(R.string.descAltitude),
                getString(R.string.descAddress),
                getString(R.string.descSpeed),
                getString(R.string.descAccDec),
                getString(R.string.descHeading),
                getString(R.string.descExtSupply),
                getString(R.string.descBattery),
                getString(R.string.descOdometer),
                getString(R.string.descID)
        };

        // icon, desc and the detail array below match by index, with 16 entries each; a new row
        // must be added to all three at the same position.
        Integer[] icon = {
                R.drawable.regnum,
                R.drawable.clock,
                R.drawable.link,
                R.drawable.engine,
                R.drawable.driver,
                R.drawable.longitude,
                R.drawable.latitude,
                R.drawable.altitude,
                R.drawable.staticobj,
                R.drawable.speed,
                R.drawable.accdec,
                R.drawable.heading,
                R.drawable.extsupply,
                R.drawable.battery,
                R.drawable.odometer,
                R.drawable.id
        };

        // Row labels for the four numbered input and output rows.
        String[] desc1 = new String[]{"1: ", "2: ", "3: ", "4: "};

        // The channel numbers 1 to 4, the same values onButtonClickListener switches on; they are
        // passed only to the outputs adapter.
        Integer[] icon1 = {
                1,
                2,
                3,
                4
        };

        // Link shows connected only when isOnline is true. For the driver, an empty lastDriver
        // gives no name text; otherwise the card is appended after a comma when present, so driver
        // A with card 42 gives A,42. Heading gets Globals.ClosestDirection appended, and battery
        // gets Globals.calcPercentBatLevel.
        String[] detail = new String[]{
                    myObject.regNum,
                    getTSFormat (myObject.TS),
                    (!myObject.isOnline ? getString(R.string.notconnected) : getString(R.string.connected) ),
                    (myObject.ign ? getString(R.string.ignOn) : getString(R.string.ignOff) ),
                (myObject.lastDriver.isEmpty() ? "" : myObject.lastDriver + ((myObject.lastDriverCard.isEmpty())?"":","+myObject.lastDriverCard)),
                "" + String.valueOf(myObject.lastLong),
                "" + String.valueOf(myObject.lastLat),
                String.valueOf(myObject.lastAlt + ""),
                    String.valueOf(myObject.address),
                String.valueOf(myObject.lastSpeed) +
                        ((myObject.metrics.equals(""))?"":"") + "",
                    "+" + String.valueOf(myObject.lastAcc) + "/-" + String.valueOf(myObject.lastDec + ""),
                String.valueOf(myObject.heading + "" + Globals.ClosestDirection(myObject.heading, getContext())),
                String.valueOf(myObject.extSupply) + "",
                String.valueOf(myObject.battery) + "" + Globals.calcPercentBatLevel(myObject.battery) + " %)",
                (myObject.lastOdometer == 0f) ? "" : String.valueOf(myObject.lastOdometer) + "",
                String.valueOf(myObject.code)
        };

        // Initialization of Adapter and Setup Adapter

        DetailsListAdapter adapter = new DetailsListAdapter(getActivity(), icon, desc, detail, myObject.lastValidPos);
        // The details adapter also receives lastValidPos, while the inputs adapter passes a fixed
        // true in that place.
        detailList.setAdapter(adapter);

        ((MainActivity)getActivity()).calculateAndSetListViewHeight(detailList);


        // Refresh inputs
        Integer[] iconInputs = {
                myObject.ina1inUse ? (myObject.in1 != 0) ? R.drawable.redled : R.drawable.greenled : R.drawable.grayled,
                myObject.ina2inUse ? (myObject.in2 != 0) ? R.drawable.redled : R.drawable.greenled : R.drawable.grayled,
                myObject.ina3inUse ? (myObject.in3 != 0) ? R.drawable.redled : R.drawable.greenled : R.drawable.grayled,
                myObject.ina4inUse ? (myObject.in4 != 0) ? R.drawable.redled : R.drawable.greenled : R.drawable.grayled
        };

        // Each input row is gray with no text when unused. When in use, a non-zero value gives a
        // red LED with inaSignalInfo and zero gives a green LED with inrSignalInfo; for example,
        // ina2inUse true and in2 = 1 gives red with inaSignalInfo2.
        String[] detailInputs = {
                (myObject.ina1inUse) ? (myObject.in1 != 0) ? myObject.inaSignalInfo1 : myObject.inrSignalInfo1 : "",
                (myObject.ina2inUse) ? (myObject.in2 != 0) ? myObject.inaSignalInfo2 : myObject.inrSignalInfo2 : "",
                (myObject.ina3inUse) ? (myObject.in3 != 0) ? myObject.inaSignalInfo3 : myObject.inrSignalInfo3 : "",
                (myObject.ina4inUse) ? (myObject.in4 != 0) ? myObject.inaSignalInfo4 : myObject.inrSignalInfo4 : ""
        };

        // The inputs list and its header are hidden only when none of the four inputs is in use;
        // otherwise all four rows are listed, with unused ones in gray.
        if ( !myObject.ina1inUse && !myObject.ina2inUse && !myObject.ina3inUse && !myObject.ina4inUse ) {
            detailListInputs.setVisibility(View.GONE);
            tvStatusIn.setVisibility(View.GONE);
        } else {
            DetailsListAdapter adapterInputs = new DetailsListAdapter(getActivity(), iconInputs, desc1, detailInputs, true);
            detailListInputs.setVisibility(View.VISIBLE);
            tvStatusIn.setVisibility(View.VISIBLE);
            detailListInputs.setAdapter(adapterInputs);
            ((MainActivity)getActivity()).calculateAndSetListViewHeight(detailListInputs);
        }

        // Refresh analogs

        if (!myObject.useAna1 && !myObject.useAna2 && !myObject.useAna3 && !myObject.useAna4) {
            // tvStatusAnIn is looked up through getView() on each refresh rather than kept in a
            // field; it is hidden along with all four gauges when no analog channel is used.
            getView().findViewById(R.id.tvStatusAnIn).setVisibility(View.GONE);
            pb1.setVisibility(View.GONE);
            an1.setVisibility(View.GONE);
            minVal1.setVisibility(View.GONE);
            maxVal1.setVisibility(View.GONE);
            txtProgress1.setVisibility(View.GONE);

            pb2.setVisibility(View.GONE);
            an2.setVisibility(View.GONE);
            minVal2.setVisibility(View.GONE);
            maxVal2.setVisibility(View.GONE);
            txtProgress2.setVisibility(View.GONE);

            pb3.setVisibility(View.GONE);
            an3.setVisibility(View.GONE);
            minVal3.setVisibility(View.GONE);
            maxVal3.setVisibility(View.GONE);
            txtProgress3.setVisibility(View.GONE);

            pb4.setVisibility(View.GONE);
            an4.setVisibility(View.GONE);
            minVal4.setVisibility(View.GONE);
            maxVal4.setVisibility(View.GONE);
            txtProgress4.setVisibility(View.GONE);

        } else {
            // With at least one channel in use, each channel is shown or hidden on its own, and
            // the section header is shown at the end.
            if (myObject.useAna1) {
                pb1.setVisibility(View.VISIBLE);
                an1.setVisibility(View.VISIBLE);
                minVal1.setVisibility(View.VISIBLE);
                maxVal1.setVisibility(View.VISIBLE);
                txtProgress1.setVisibility(View.VISIBLE);

                an1.setText(myObject.anaSignalInfo1 + " (" + myObject.anaMEA1 + ")");

                // The bar runs from 0 to anaMaxVal1 and the reading is rounded; anaMinVal1 is only
                // displayed, not used as the bar minimum. For example, max 100 and reading 42.6
                // give progress 43, and ProgressBar clamps readings outside 0 to max.
                pb1.setMax(myObject.anaMaxVal1);
                minVal1.setText(String.valueOf(myObject.anaMinVal1));
                maxVal1.setText(String.valueOf(myObject.anaMaxVal1));
                // Every analog type except 4 gets the percentage from
                // Globals.getPercentage(reading, min, max) appended; type 4 shows the reading
                // alone.
                txtProgress1.setText(String.format("", myObject.lastAnalog1,
                        (myObject.anaType1 != 4) ?
                                " (" + Globals.getPercentage(myObject.lastAnalog1, myObject.anaMinVal1, myObject.anaMaxVal1) + "%)" : ""));
                pb1.setProgress(Math.round(myObject.lastAnalog1));
            } else {
                pb1.setVisibility(View.GONE);
                an1.setVisibility(View.GONE);
                minVal1.setVisibility(View.GONE);
                maxVal1.setVisibility(View.GONE);
                txtProgress1.setVisibility(View.GONE);
            }

            if (myObject.useAna2) {
                pb2.setVisibility(View.VISIBLE);
                an2.setVisibility(View.VISIBLE);
                minVal2.setVisibility(View.VISIBLE);
                maxVal2.setVisibility(View.VISIBLE);
                txtProgress2.setVisibility(View.VISIBLE);

                an2.setText(myObject.anaSignalInfo2 + " (" + myObject.anaMEA2 + ")");

                // Same scaling as channel 1: the bar runs from 0 to anaMaxVal2, the reading is
                // rounded and the minimum is shown only as text.
                pb2.setMax(myObject.anaMaxVal2);
                minVal2.setText(String.valueOf(myObject.anaMinVal2));
                maxVal2.setText(String.valueOf(myObject.anaMaxVal2));
                txtProgress2.setText(String.format("", myObject.lastAnalog2,
                        (myObject.anaType2 != 4) ?
                                " (" + Globals.getPercentage(myObject.lastAnalog2, myObject.anaMinVal2, myObject.anaMaxVal2) + "%)" : ""));
                pb2.setProgress(Math.round(myObject.lastAnalog2));
            } else {
                pb2.setVisibility(View.GONE);
                an2.setVisibility(View.GONE);
                minVal2.setVisibility(View.GONE);
                maxVal2.setVisibility(View.GONE);
                txtProgress2.setVisibility(View.GONE);
            }

            if (myObject.useAna3) {
                pb3.setVisibility(View.VISIBLE);
                an3.setVisibility(View.VISIBLE);
                minVal3.setVisibility(View.VISIBLE);
                maxVal3.setVisibility(View.VISIBLE);
                txtProgress3.setVisibility(View.VISIBLE);

                an3.setText(myObject.anaSignalInfo3 + " (" + myObject.anaMEA3 + ")");

                // Same scaling as channel 1, using the channel 3 limits and reading.
                pb3.setMax(myObject.anaMaxVal3);
                minVal3.setText(String.valueOf(myObject.anaMinVal3));
                maxVal3.setText(String.valueOf(myObject.anaMaxVal3));
                txtProgress3.setText(String.format("", myObject.lastAnalog3,
                        (myObject.anaType3 != 4) ?
                                " (" + Globals.getPercentage(myObject.lastAnalog3, myObject.anaMinVal3, myObject.anaMaxVal3) + "%)" : ""));
                pb3.setProgress(Math.round(myObject.lastAnalog3));
            } else {
                pb3.setVisibility(View.GONE);
                an3.setVisibility(View.GONE);
                minVal3.setVisibility(View.GONE);
                maxVal3.setVisibility(View.GONE);
                txtProgress3.setVisibility(View.GONE);
            }

            if (myObject.useAna4) {
                pb4.setVisibility(View.VISIBLE);
                an4.setVisibility(View.VISIBLE);
                minVal4.setVisibility(View.VISIBLE);
                maxVal4.setVisibility(View.VISIBLE);
                txtProgress4.setVisibility(View.VISIBLE);

                an4.setText(myObject.anaSignalInfo4 + " (" + myObject.anaMEA4 + ")");

                // Same scaling as channel 1, using the channel 4 limits and reading.
                pb4.setMax(myObject.anaMaxVal4);
                minVal4.setText(String.valueOf(myObject.anaMinVal4));
                maxVal4.setText(String.valueOf(myObject.anaMaxVal4));
                txtProgress4.setText(String.format("", myObject.lastAnalog4,
                        (myObject.anaType4 != 4) ?
                                " (" + Globals.getPercentage(myObject.lastAnalog4, myObject.anaMinVal4, myObject.anaMaxVal4) + "%)" : ""));
                pb4.setProgress(Math.round(myObject.lastAnalog4));
            } else {
                pb4.setVisibility(View.GONE);
                an4.setVisibility(View.GONE);
                minVal4.setVisibility(View.GONE);
                maxVal4.setVisibility(View.GONE);
                txtProgress4.setVisibility(View.GONE);
            }

            // Shown last, so the header appears only in this branch, when at least one channel is
            // in use.
            getView().findViewById(R.id.tvStatusAnIn).setVisibility(View.VISIBLE);
        }

        // Refresh outputs
        Integer[] iconOutputs = {
                myObject.outa1inUse ? (myObject.out1 != 0) ? R.drawable.redled : R.drawable.greenled : R.drawable.grayled,
                myObject.outa2inUse ? (myObject.out2 != 0) ? R.drawable.redled : R.drawable.greenled : R.drawable.grayled,
                myObject.outa3inUse ? (myObject.out3 != 0) ? R.drawable.redled : R.drawable.greenled : R.drawable.grayled,
                myObject.outa4inUse ? (myObject.out4 != 0) ? R.drawable.redled : R.drawable.greenled : R.drawable.grayled
        };

        // Outputs reverse the text choice used for inputs: non-zero picks outrSignalInfo and zero
        // picks outaSignalInfo. The LED rule is the same: gray when unused, red when non-zero,
        // green when zero.
        String[] detailOutputs = {
                (myObject.outa1inUse) ? (myObject.out1 != 0) ? myObject.outrSignalInfo1 : myObject.outaSignalInfo1 : "",
                (myObject.outa2inUse) ? (myObject.out2 != 0) ? myObject.outrSignalInfo2 : myObject.outaSignalInfo2 : "",
                (myObject.outa3inUse) ? (myObject.out3 != 0) ? myObject.outrSignalInfo3 : myObject.outaSignalInfo3 : "",
                (myObject.outa4inUse) ? (myObject.out4 != 0) ? myObject.outrSignalInfo4 : myObject.outaSignalInfo4 : ""
        };

        // statusOutputs marks which rows are in use, and imgRedGreen is true only for an output
        // that is in use and non-zero; both go to the adapter together with icon1.
        Boolean[] statusOutputs = {
                myObject.outa1inUse,
                myObject.outa2inUse,
                myObject.outa3inUse,
                myObject.outa4inUse,
        };

        Boolean[] imgRedGreen = {
                myObject.outa1inUse && (myObject.out1 != 0),
                myObject.outa2inUse && (myObject.out2 != 0),
                myObject.outa3inUse && (myObject.out3 != 0),
                myObject.outa4inUse && (myObject.out4 != 0)
        };

        // Hidden only when no output is in use. The listener is registered on the new adapter in
        // every refresh, because each refresh replaces the adapter.
        if ( !myObject.outa1inUse && !myObject.outa2inUse && !myObject.outa3inUse && !myObject.outa4inUse ) {
            detailListOutputs.setVisibility(View.GONE);
            tvStatusOut.setVisibility(View.GONE);
        } else {
            detailListOutputs.setVisibility(View.VISIBLE);
            tvStatusOut.setVisibility(View.VISIBLE);

            DetailsListAdapter adapterOutputs = new DetailsListAdapter(getActivity(), iconOutputs, desc1, detailOutputs, statusOutputs, icon1, imgRedGreen);
            detailListOutputs.setAdapter(adapterOutputs);
            adapterOutputs.setCustomButtonListner(this);
            ((MainActivity)getActivity()).calculateAndSetListViewHeight(detailListOutputs);
        }

        // Set for all four outputs regardless of the in-use flags, so onButtonClickListener always
        // finds a caption after a refresh.
        Out1SignalInfo = myObject.out1 != 0 ? myObject.outrSignalInfo1 : myObject.outaSignalInfo1;
        Out2SignalInfo = myObject.out2 != 0 ? myObject.outrSignalInfo2 : myObject.outaSignalInfo2;
        Out3SignalInfo = myObject.out3 != 0 ? myObject.outrSignalInfo3 : myObject.outaSignalInfo3;
        Out4SignalInfo = myObject.out4 != 0 ? myObject.outrSignalInfo4 : myObject.outaSignalInfo4;
    }

    /**
     * Parses a server timestamp with MainActivity's server format and formats it with
     * getAppDateFmtByLang(true); text that fails to parse is returned unchanged.
     */
    String getTSFormat(String dt) {
        String fmtDT = dt;
        try {
            // Parse the data using correct date format
            SimpleDateFormat dateFmtFromSvr = ((MainActivity)getActivity()).getDateFmtFromSvr();
            Date taskDate = dateFmtFromSvr.parse(dt);
            // Format the date for display
            SimpleDateFormat dateFormat = ((MainActivity)getActivity()).getAppDateFmtByLang(true);
            fmtDT = dateFormat.format(taskDate);

        } catch (ParseException e) {
            // Unparsable timestamps are shown as received
        }
        return fmtDT;
    }

    /**
     * Static with a weak reference, so a pending message does not keep a closed fragment alive;
     * once the fragment has been collected, the message is dropped.
     */
    private static class SendCmdToDeviceHandler extends Handler {

        private final WeakReference<ObjDetailsFragment> WRObjDetailsFragment;

        SendCmdToDeviceHandler(ObjDetailsFragment fragment) {
            WRObjDetailsFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ObjDetailsFragment fragment = WRObjDetailsFragment.get();
            if (fragment != null) {
                // The dialog is closed before the other checks, so it disappears even when the
                // fragment is detached or threads are suspended and no message is shown.
                fragment.mDialog.cancel();

                // Results are shown only while the fragment is attached and MainActivity's
                // suspendAllThreads flag is clear.
                if (fragment.isAdded() && !((MainActivity)fragment.getActivity()).suspendAllThreads) {
                    boolean status = msg.getData().getBoolean("success");
                    String errorMsg = msg.getData().getString("msg");

                    if (status) {
                        // On success the response text is parsed by Globals.getObjDataByJSON, and
                        // null means it could not be read. mainStatus 0 and 6 each get their own
                        // message, and any other status gets none.
                        ObjectInfo.DataAndStatus dataAndStatus = Globals.getObjDataByJSON(errorMsg, false);

                        if (dataAndStatus != null) {
                            if (dataAndStatus.mainStatus == 0) {
                                ((MainActivity) fragment.getActivity()).showMsg(fragment.getString(R.string.msgSusseccSendedCmd));
                            } else if ( dataAndStatus.mainStatus == 6 )
                            {
                                ((MainActivity) fragment.getActivity()).showMsg(fragment.getString(R.string.msgErrConnectionDeviceFailed));
                            }
                        } else {
                            ((MainActivity) fragment.getActivity()).showMsg(fragment.getString(R.string.msgErrProcessData));
                        }
                    } else {
                        ((MainActivity) fragment.getActivity()).showMsg(fragment.getString(R.string.msgErrQueryRoutes, errorMsg));
                    }
                }
            }
        }
    }
}
