/*
 * Hosts the main screen after login: it restores the cached object list, shows subscription
 * status, and runs a background loop that polls the server every 20 seconds for object data and
 * every 2 hours for subscription status. The loop thread makes blocking HTTP calls and hands each
 * result to a main-thread Handler. That handler updates the list adapter, the map fragment and any
 * open details fragment, or restarts to the login screen after five minutes without good data.
 * Lifecycle callbacks share volatile flags with the loop: onStop suspends it, onPostResume
 * restarts it or forces a relogin, and logout or restart stops it through a separate flag. Child
 * fragments reach each other only through this activity's callback methods, which find siblings by
 * tag or by fixed position in the fragment list, and device locations flow the same way.
 */
package com.GarmeTra.hunter;

import adapter.MainListAdapter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements the callbacks of the objects, settings and map fragments, so each can drive its
 * siblings without holding references to them.
 */
public class MainActivity extends AppCompatActivity implements ObjectsFragment.OnObjClick, SettingsFragment.OnCheckMapObjName, MapFragment.OnCreatedFragment {

    /**
     * Session value from the login intent extras, installed once in onCreate as the Cookie header
     * on HttpClient and exposed through getSessionID.
     */
    private String sessionID;
    /**
     * -1 until the login intent extras supply an id.
     */
    public int userID;
    public String userName;
    public volatile boolean suspendAllThreads = false;   //if set, stop all thread routines immediately
    public volatile boolean isManualRestarted = false;   //set on manual restart; also, do not show warning mark

    /**
     * isPaused is set in onPause and cleared in onPostResume; it gates location forwarding and
     * tells onPostResume that the activity came back from the background. resumedForFirstTime
     * makes the polling loop fire on its next pass instead of waiting out the 20-second interval.
     */
    private boolean isPaused, resumedForFirstTime;
    /**
     * OnStopTS is written in onCreate and onStop and measures time spent in the background;
     * LastRefreshTS is the time of the last response that carried object data and drives the
     * five-minute relogin rule.
     */
    private Long OnStopTS, LastRefreshTS;
    /**
     * Toggle for tvExpired: true while the long subscription message is shown.
     */
    private boolean clickedExpDays;
    /**
     * psStatus is the subscription code from the server or login intent: 1 and 2 set psExpired and
     * show the days tag, 3 shows the expired notice, and 4 and 5 force a logout. psDays is the day
     * count shown alongside.
     */
    private int psStatus, psDays;
    private boolean psExpired;
    private String lang;
    private TextView psInfo;
    private TextView tvExpired;
    private TextView tvMsg;
    private ImageView imgWarning;

    /**
     * SyncHttpClient runs each request on the calling thread and invokes its response handler
     * before get returns, so it is called only from the polling and logout threads.
     */
    private SyncHttpClient HttpClient;
    private ProgressDialog mLogOutDialog;   //the logout spinner, dismissed when the logout ends
    /**
     * Set by stopImmediatelyCommunication; the loop checks it on every pass and exits. Nothing in
     * this class clears it, so any loop thread started later also exits on its first pass.
     */
    private boolean stopImmediatelyFlg;
    private volatile Thread tUpdatedata;  //thread for periodic server requests

    /**
     * Body of the polling thread. It wakes every 100 ms, fires the data request when 20 seconds
     * have passed or the app has just returned from the background, and fires the subscription
     * request every 2 hours. Each request blocks this thread until its handler has run, so at most
     * one request is in flight at a time.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            try {
                // Both timers start when the thread starts, so the first data request comes 20
                // seconds later unless a resume sets resumedForFirstTime first.
                Long lastCheckTS = System.currentTimeMillis(), lastLongCheckTS = lastCheckTS;
                while (true) {
                    if (stopImmediatelyFlg){
                        break;
                    }
                    Long currCheckTS = System.currentTimeMillis();
                    if (currCheckTS - lastCheckTS >= 20000L || resumedForFirstTime) {  //every 20 secs if not in frozen mode, otherwise after restoring from background
                        // Example: resumed 180,000 ms after onStop; that is at least 120,000, so
                        // the map route is cleared when this response is handled.
                        boolean deleteOldMapRoute = (resumedForFirstTime && System.currentTimeMillis() - OnStopTS >= 120 * 1000);   //if in background for more than 2 minutes, delete old map route
                        // Cleared at once so the next 100 ms pass waits for the normal 20-second
                        // interval again.
                        resumedForFirstTime = false;
                        if (!suspendAllThreads) {
                            // Runs synchronously; the result carries the route flag so the handler
                            // knows whether to clear the old route.
                            HttpClient.get(String.format(Globals.HexDecryptString(""), "", "1"), new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    String resp = new String(response);
                                    threadMsg(false, true, resp, deleteOldMapRoute);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                                    // Sent with success false; the handler then shows the warning
                                    // icon and applies the five-minute relogin rule.
                                    String errMsg = throwable.getMessage();
                                    threadMsg(false, false, errMsg, false);
                                }
                            });
                        } else if (suspendAllThreads) {
                            stopCommunication();
                            return;
                        }
                        lastCheckTS = currCheckTS;
                    }
                    // This timer is separate from the 20-second one, so both requests can fire in
                    // the same pass, one after the other.
                    if (currCheckTS - lastLongCheckTS >= 7200000L) {  //per 2 hrs check PS status
                        if (!suspendAllThreads) {
                            // Its result is tagged PSStatus, so the handler updates only the
                            // subscription display and never the object data.
                            HttpClient.get(String.format(Globals.HexDecryptString(""), ""), new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    String resp = new String(response);
                                    threadMsg(true, true, resp, false);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                                    String errMsg = throwable.getMessage();
                                    threadMsg(true, false, errMsg, false);
                                }
                            });
                        }
                        lastLongCheckTS = currCheckTS;
                    }

                    // The 100 ms sleep bounds how long the loop takes to notice stopImmediatelyFlg
                    // or resumedForFirstTime. It is also where an interrupt from stopCommunication
                    // surfaces as InterruptedException.
                    Thread.sleep(100);
                }
                // Reached only after stopImmediatelyFlg breaks the loop.
                stopCommunication();
            } catch (Throwable e) {
                // Any exception, including the InterruptedException from stopCommunication, ends
                // the thread. The warning icon appears only when the stop was not caused by onStop
                // or by a manual restart.
                if (!suspendAllThreads && !isManualRestarted){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            imgWarning.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
        // Packs a result into a Bundle and posts it to mQuerySvrHandler on the main thread,
        // because this code runs on the polling thread and cannot touch views.
        private void threadMsg(boolean psStatus, boolean success, String errMsg, boolean mapRouteDelete) {
            Message msg = mQuerySvrHandler.obtainMessage();
            Bundle bun = new Bundle();
            bun.putBoolean("PSStatus", psStatus);
            bun.putBoolean("success", success);
            bun.putString("msg", errMsg);
            bun.putBoolean("mapRouteDelete", mapRouteDelete);
            msg.setData(bun);
            mQuerySvrHandler.sendMessage(msg);
        }
    };

    private ArrayList<ObjectInfo> arrResponse;
    /**
     * Location timing in milliseconds: updates every 10 seconds, never faster than every 5
     * seconds, and batched for at most 15 seconds.
     */
    private static final long MY_LOCATION_INTERVAL = 10 * 1000;
    private static final long MY_LOCATION_FASTEST_INTERVAL = 5 * 1000;
    private static final long MY_LOCATION_MAX_WAIT_TIME_MS = 15 * 1000;
    /**
     * Non-null only while updates are registered; stopLocationUpdates uses it as the on/off
     * marker.
     */
    private FusedLocationProviderClient locationProviderClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language is applied before setContentView, so the layout inflates with that
        // locale's strings.
        SharedPreferences sp = getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE);
        String prefLang = sp.getString("language", "");
        onLangChange(prefLang);

        setContentView(R.layout.activity_main);

        isPaused = false;
        resumedForFirstTime = false;
        // Both timestamps start at creation, so the five-minute checks measure from launch until a
        // stop or a good refresh updates them.
        OnStopTS = LastRefreshTS = System.currentTimeMillis();
        clickedExpDays = false;
        psStatus = psDays = 0;
        psExpired = false;
        lang = "";

        HttpClient = new SyncHttpClient();
        psInfo = findViewById(R.id.tvPSInfoMain);
        tvExpired = findViewById(R.id.tvExpired);
        tvMsg = findViewById(R.id.tvMsgMain);
        imgWarning = findViewById(R.id.imgWarning);

        sessionID = "";
        userID = -1;
        userName = "";

        stopImmediatelyFlg = false;

        HttpClient.setConnectTimeout(10);
        HttpClient.setURLEncodingEnabled(true);
        HttpClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());

        // The object list cached by the previous screen is read once and cleared right away, so a
        // later onCreate never reuses it. An empty parsed list sends the user back to login; a
        // null parse leaves an empty list in place.
        ObjectInfo.DataAndStatus dsData = Globals.getObjDataByJSON(getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE).getString("AllObjsStr", ""), false);
        getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE).edit().putString("AllObjsStr", "").apply();

        if (dsData != null) {
            arrResponse = dsData.dataList;
            if (arrResponse.size() == 0) {
                RestartApp(false, false);
                this.finish();
            }
        } else {
            ObjectInfo.DataAndStatus dsTmp = new ObjectInfo.DataAndStatus();
            arrResponse = dsTmp.dataList;
        }

        Bundle bun = getIntent().getExtras();
        // When extras exist they must carry psStatus, psDays and userID as ints; the casts unbox
        // them, so a missing key throws.
        if (bun != null) {
            psStatus = (int) bun.get("psStatus");
            psDays = (int) bun.get("psDays");
            // Example: psStatus 2 with psDays 5 sets psExpired, and changePSSettings shows a
            // yellow tag with the day count.
            psExpired = (psStatus == 1 || psStatus == 2);
            lang = bun.getString("appLang");
            userID = (int) bun.get("userID");
            userName = bun.getString("userName");
            sessionID = bun.getString("");
            // Every later request on this client, from both the polling and the logout threads,
            // sends this Cookie header.
            HttpClient.addHeader("Cookie", sessionID);

            // Applies the status at once; statuses 4 and 5 leave for the login screen here.
            changePSSettings();
        }

        // The params object is shared with the click listener below, which moves the icon by
        // changing the gravity and reapplying the params.
        LinearLayout.LayoutParams LLParamsImgWarn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LLParamsImgWarn.gravity = Gravity.CENTER;
        LLParamsImgWarn.setMargins(0, 0, 5, 5);
        imgWarning.setLayoutParams(LLParamsImgWarn);
        imgWarning.setVisibility(View.GONE);
        // Each click toggles between the full subscription message with contact details and the
        // short days text. Status 1 chooses the not-expired wording; any other status chooses the
        // add-days wording.
        tvExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickedExpDays) {
                    clickedExpDays = true;
                    tvExpired.setText(((psStatus == 1) ? getString(R.string.psNotExpired, psDays) : getString(R.string.psExpiredAddDays, psDays)) + getString(R.string.contactInfo));
                    LLParamsImgWarn.gravity = Gravity.RIGHT | Gravity.END;
                } else {
                    clickedExpDays = false;
                    tvExpired.setText((psExpired ? getString(R.string.fmtExpiredDays, psDays) : ""));
                    LLParamsImgWarn.gravity = Gravity.CENTER;
                }
                imgWarning.setLayoutParams(LLParamsImgWarn);
            }
        });

        tvMsg.setVisibility(View.GONE);

        // Only on a fresh start: after recreation the FragmentManager restores the existing
        // fragments, and adding another would stack a second view pager.
        if (savedInstanceState == null) {
            switchFragment(new ViewPagerFragment(), "VIEW_PAGER_FRAGMENT");
        }

        // onPostResume calls this again; the alive check keeps it to a single thread.
        periodicallySendRequests();
    }

    public String getAppLang(){
        return lang;
    }

    /**
     * A new instance per call means callers on different threads never share one SimpleDateFormat,
     * which is not thread-safe.
     */
    public SimpleDateFormat getDateFmtFromSvr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Day-first dotted format by default; month-first with slashes when lang is empty. For
     * example, 5 March in the date-only form reads 05.03.yyyy or 03/05/yyyy.
     */
    public SimpleDateFormat getAppDateFmtByLang(boolean isDateTime) {
        SimpleDateFormat dtFormatByLang;

        dtFormatByLang = (isDateTime) ? new SimpleDateFormat("dd.MM.yyyy HH:mm:ss") : new SimpleDateFormat("dd.MM.yyyy");

        if (lang.equalsIgnoreCase("")) {
            dtFormatByLang = (isDateTime) ? new SimpleDateFormat("MM/dd/yyyy HH:mm:ss") : new SimpleDateFormat("MM/dd/yyyy");
        }

        return dtFormatByLang;
    }

    /**
     * Both strings must match getAppDateFmtByLang(true). The result is fromDate minus toDate, so
     * fromDate is expected to be the later time. If either fails to parse, every part stays zero.
     */
    public String twoDatesBetweenTime(String fromDate, String toDate) {
        int years = 0, months = 0, days = 0, hours = 0, minutes = 0, seconds = 0;
        try {
            SimpleDateFormat dateFormat = getAppDateFmtByLang(true);

            Date StartDate = dateFormat.parse(fromDate);
            Date EndDate = dateFormat.parse(toDate);

            Long startT = StartDate.getTime();
            Long endT = EndDate.getTime();
            Long diff = startT - endT;

            // The difference is read as a time after the epoch, so the calendar fields give
            // elapsed units: YEAR minus 1970 is whole years, the zero-based MONTH is whole months,
            // and DAY_OF_MONTH minus 1 is whole days.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(diff);

            years = c.get(Calendar.YEAR) - 1970;
            months = c.get(Calendar.MONTH);
            days = c.get(Calendar.DAY_OF_MONTH) - 1;
            // Hours, minutes and seconds come from the raw milliseconds. Example: 90,061,000 ms is
            // 25 whole hours, so hours is 25 % 24 = 1; minutes is 1,501 - 1,500 = 1; seconds is
            // 90,061 - 90,060 = 1.
            hours = (int) (TimeUnit.MILLISECONDS.toHours(diff) % 24);
            minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)));
            seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Larger units are prepended only when needed. Days appear if days or months are nonzero,
        // months if months or years are nonzero, and years if nonzero, so a zero between two
        // nonzero units is still printed.
        String ret = hours + "" + minutes + " min " + seconds + " sec ";
        if (days != 0 || months != 0) {
            ret = days + " days " + ret;
        }
        if (months != 0 || years != 0) {
            ret = months + " months " + ret;
        }
        if (years != 0) {
            ret = years + " years " + ret;
        }
        return ret;
    }

    /**
     * Stores the status only; changePSSettings must run afterwards to refresh the views, as the
     * query handler does.
     */
    public void setPSSettings(int psStatus, int psDays, boolean psExpired){
        this.psStatus = psStatus;
        this.psDays = psDays;
        this.psExpired = psExpired;
    }

    /**
     * Shows the notice for status 3, forces logout to the login screen for 4 and 5, and shows or
     * hides the days tag from psExpired; any other status leaves the notice hidden.
     */
    public void changePSSettings() {
        String sPsInfo = "";
        switch (psStatus) {
            case 3:
                sPsInfo = getString(R.string.psExpired) + getString(R.string.contactInfo);
                break;

            case 4:
            case 5:
                // Both flags are true, so LoginActivity receives LogOut and the status under
                // LogOutPS.
                RestartApp(true, true);
                this.finish();
                break;
        }

        psInfo.setVisibility((!sPsInfo.isEmpty()) ? View.VISIBLE : View.GONE);
        psInfo.setText(sPsInfo);

        if (psExpired) {
            tvExpired.setVisibility(View.VISIBLE);
            // Status 2 gets the yellow background; status 1, the only other psExpired case, gets
            // green.
            tvExpired.setBackgroundResource((psStatus == 2) ? R.drawable.rounded_corners_yellow : R.drawable.rounded_corners_green);
            tvExpired.setText(getString(R.string.fmtExpiredDays, psDays));
        } else {
            tvExpired.setText("");
            tvExpired.setVisibility(View.GONE);
        }
    }

    /**
     * Adds rather than replaces, so the previous fragment stays underneath and the back stack
     * entry lets back remove the new one. findFragmentById on the frame then returns the newest
     * fragment.
     */
    public void switchFragment(Fragment newFragment, String tagName) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.add(R.id.main_frame_layout, newFragment, tagName);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // isPaused tells a return from onPause apart from the first resume after onCreate.
        if (isPaused) {
            // 300,000 ms is five minutes since OnStopTS: a return after 6 minutes relogins, while
            // a return after 4 minutes resumes and polls at once.
            if (System.currentTimeMillis() - OnStopTS > 300000L){  //if stayed in background for more than a certain time, go to login window and relogin
                RestartApp(false, false);
                this.finish();
            }else {
                resumedForFirstTime = true;
                CheckUseMyLocationAndStartLocating();   //onPause stopped the location updates
            }
        }

        // Cleared only after the checks above have read it.
        isPaused = false;
        // Restarts the loop if onStop's suspend flag ended it.
        periodicallySendRequests();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared before any resume, so a still-running loop thread keeps polling instead of
        // stopping at its next 20-second tick.
        suspendAllThreads = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location callbacks and UpdateLocalOI ignore results while this is set.
        isPaused = true;
        stopLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loop sees this at its next 20-second tick and ends. Open progress dialogs in the
        // query and details fragments are cancelled, and the stop time is stored for the relogin
        // and route-clearing rules.
        suspendAllThreads = true;
        stopQueryRoutesVProcess();
        stopObjDetailsVProcess();
        stopLocationUpdates();
        OnStopTS = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        stopLocationUpdates();
        // Also ends the polling loop at its next tick if it is still running.
        suspendAllThreads = true;
    }

    /**
     * Cancels the query fragment's progress dialog when the view pager exists; it expects mDialog
     * to be set by then.
     */
    void stopQueryRoutesVProcess(){
        QueryFragment fr = getMapQueryFragment();
        if (fr != null){
            fr.mDialog.cancel();
        }
    }

    void stopObjDetailsVProcess(){
        ObjDetailsFragment fr = getObjDetailsFragment();
        if (fr != null){
            fr.mDialog.cancel();
        }
    }

    /**
     * Stops the loop through stopImmediatelyFlg and opens LoginActivity; callers finish this
     * activity themselves. LogOutPS is added only when writeExitResult is set, and it carries the
     * current psStatus.
     */
    private void RestartApp(boolean toLogout, boolean writeExitResult) {
        stopImmediatelyCommunication();
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        intent.putExtra("LogOut", toLogout);
        if (writeExitResult) {
            intent.putExtra("LogOutPS", psStatus);
        }
        startActivity(intent);
    }

    /**
     * Ends the loop by interrupt and returns to login without a server logout.
     */
    public void ManualRestartApp(){
        isManualRestarted = true;   //before the interrupt, so the refresh thread shows no warning
        stopCommunication();
        RestartApp(false, false);
        this.finish();
    }

    /**
     * Returns the list restored in onCreate, not the latest polled data, which goes straight to
     * the list adapter.
     */
    public ArrayList<ObjectInfo> GetResponce() {
        return arrResponse;
    }

    @Override
    public void onBackPressed() {
        // The top fragment of the main frame, found by its tag, decides what back does.
        Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
        String sFrTag = (currFragment != null) ? currFragment.getTag() : "";
        if (sFrTag.equalsIgnoreCase("VIEW_PAGER_FRAGMENT")) {
            ViewPagerFragment frViewPager = (ViewPagerFragment) currFragment;
            // On the first page, back asks before exiting; on any other page it returns to the
            // first page.
            if (frViewPager.viewPager.getCurrentItem() == 0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.msgExitConfirmation)).setMessage(getString(R.string.msgExitApp)).setPositiveButton(getString(R.string.dialogYES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Online: logOut(false) tells the server and finishes without opening
                        // login. Offline: the session cookie header is dropped and the activity
                        // finishes at once.
                        if (Globals.isDeviceOnline(getContext())) {
                            logOut(false);
                        } else{
                            HttpClient.removeAllHeaders();
                            finish();
                        }
                    }
                }).setNegativeButton(getString(R.string.dialogNO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            } else {
                frViewPager.viewPager.setCurrentItem(0);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs the logout request on a new thread because HttpClient blocks, then shows a
     * non-cancelable spinner. With btnLogout true, a success reopens login; with false, it just
     * finishes.
     */
    public void logOut(final boolean btnLogout) {
        try {
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        MainActivity.this.HttpClient.get(String.format(Globals.HexDecryptString(""), ""), new AsyncHttpResponseHandler() {
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                threadMsg(btnLogout, true);
                            }

                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                threadMsg(false, false);
                            }
                        });
                    } catch (Throwable th) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                MainActivity.this.setMsg(R.string.msgUnsuccessfulLogOut);
                                mLogOutDialog.dismiss();
                            }
                        });
                    }
                }
                // Posts the outcome to mLogoutHandler; a failure always carries btnLogout false.
                private void threadMsg(boolean btnLogout, boolean success) {
                    Message msgObj = MainActivity.this.mLogoutHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putBoolean("btnLogout", btnLogout);
                    b.putBoolean("success", success);
                    msgObj.setData(b);
                    MainActivity.this.mLogoutHandler.sendMessage(msgObj);
                }
            };
            // The thread starts before the dialog exists, but its result reaches the UI only
            // through the main thread queue. That queue cannot run until this method returns, so
            // mLogOutDialog is assigned before anything dismisses it.
            Thread logOutThr = new Thread(runnable);
            logOutThr.start();

            mLogOutDialog = new ProgressDialog(this);
            mLogOutDialog.setMessage(getString(R.string.msgLoginOff));
            mLogOutDialog.setIndeterminate(true);
            mLogOutDialog.setCancelable(false);
            mLogOutDialog.show();
        } catch (Exception e) {
            setMsg(R.string.msgUnsuccessfulLogOut);
        }
    }
    /**
     * Handles the logout result on the main thread; messages that arrive while the activity is
     * stopped are dropped.
     */
    private static class LogoutHandler extends Handler {
        private final WeakReference<MainActivity> WRMainActivity;  //to avoid possible memory leaks caused by nested non-static classes

        LogoutHandler(MainActivity activity) {
            WRMainActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = WRMainActivity.get();
            if (activity != null) {
                if (!activity.suspendAllThreads) {
                    boolean success = msg.getData().getBoolean("success");
                    boolean btnLogout = msg.getData().getBoolean("btnLogout");
                    // On success, btnLogout opens login in logout mode, and the polling loop stops
                    // either way; a failure shows an error. In both cases the spinner closes and
                    // the activity finishes.
                    if (success) {
                        if (btnLogout) {
                            activity.RestartApp(true, false);
                        }
                        activity.stopImmediatelyCommunication();
                    } else {
                        activity.setMsg(R.string.msgUnsuccessfulLogOut);
                    }
                    activity.mLogOutDialog.dismiss();
                    activity.finish();
                }
            }
        }
    }

    /**
     * Starts a loop thread only if none exists or the last one ended, so repeated calls from
     * onCreate and onPostResume never run two loops.
     */
    private void periodicallySendRequests() {
        if ((tUpdatedata == null || !tUpdatedata.isAlive())){
            tUpdatedata = new Thread(runnable);
            tUpdatedata.start();
        }
    }
    /**
     * Both handlers are created while the activity is constructed on the main thread, so they
     * deliver messages on the main looper.
     */
    private final LogoutHandler mLogoutHandler = new LogoutHandler(this);

    private final QuerySvrHandler mQuerySvrHandler = new QuerySvrHandler(this);   //to avoid possible memory leaks caused by nested non-static classes
    /**
     * Applies polling results on the main thread. Subscription results update status only; data
     * results update the list, map and details fragments; failures and empty data count toward the
     * five-minute relogin.
     */
    private static class QuerySvrHandler extends Handler {
        private final WeakReference<MainActivity> WRMainActivity;

        QuerySvrHandler(MainActivity activity) {
            WRMainActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = WRMainActivity.get();
            if (activity != null) {
                boolean psStatus = msg.getData().getBoolean("PSStatus");
                boolean success = msg.getData().getBoolean("success");
                String respFromSvr = msg.getData().getString("msg");
                boolean mapRouteDelete = msg.getData().getBoolean("mapRouteDelete");

                Long currCheckTS = System.currentTimeMillis();
                // Any HTTP success hides the warning before the body is parsed; a null parse does
                // nothing further.
                if (success) {
                    activity.imgWarning.setVisibility(View.GONE);

                    ObjectInfo.DataAndStatus dsData = Globals.getObjDataByJSON(respFromSvr, true);
                    if (dsData != null) {
                        if (psStatus) {
                            // Only main statuses 0 and 1 carry usable subscription data, and the
                            // return skips the data branch entirely.
                            if (dsData.mainStatus == 0 || dsData.mainStatus == 1) {
                                boolean psExpired = (dsData.payStatus == 1 || dsData.payStatus == 2);
                                activity.setPSSettings(dsData.payStatus, dsData.payDays, psExpired);
                                activity.changePSSettings();
                            }
                            return;
                        } else {
                            if (dsData.mainStatus == 7) { //USER_LOGGED_IN_OTHERWHERE
                                activity.ManualRestartApp();
                            } else {
                                // A successful response without a list counts as a failed refresh.
                                // The warning stays on, and once 300,000 ms have passed since
                                // LastRefreshTS, the app relogins.
                                if (dsData.dataList == null) {
                                    activity.imgWarning.setVisibility(View.VISIBLE);
                                    if (currCheckTS - activity.LastRefreshTS >= 300000L) {
                                        activity.RestartApp(false, false);
                                        activity.finish();
                                    }
                                } else {
                                    activity.imgWarning.setVisibility(View.GONE);
                                    // Only a response with a list resets the five-minute timer.
                                    activity.LastRefreshTS = currCheckTS;

                                    // The list view exists only while the objects page is laid
                                    // out; its adapter is expected to be a MainListAdapter.
                                    ListView listView = activity.findViewById(R.id.lvObjects);
                                    if (listView != null) {
                                        MainListAdapter adapter = (MainListAdapter) listView.getAdapter();
                                        adapter.setDataChanges(dsData.dataList);
                                    }

                                    Fragment currFragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
                                    if (currFragment != null) {
                                        if (currFragment.getTag().equalsIgnoreCase("VIEW_PAGER_FRAGMENT")) {
                                            // Position 2 in the fragment manager's list is taken
                                            // to be the map fragment, the same index
                                            // getMapFragment uses.
                                            Fragment frMap = currFragment.getFragmentManager().getFragments().get(2);
                                            if (frMap != null) {
                                                // Cleared first, so after a long background stay the
                                                // updated positions start a new route.
                                                if (mapRouteDelete) {
                                                    ((MapFragment) frMap).deleteOldMapRoute();
                                                }
                                                ((MapFragment) frMap).updateLocation(dsData.dataList, mapRouteDelete);
                                            }
                                        }
                                        // When the details fragment is on top, it is refreshed
                                        // with the object whose id matches, read from the adapter
                                        // just updated above.
                                        if (currFragment.getTag().equalsIgnoreCase("OBJ_DETAILS_FRAGMENT") && listView != null) {
                                            ObjDetailsFragment frObjDetails = (ObjDetailsFragment) currFragment;
                                            long currObjID = frObjDetails.getObjID();

                                            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                                                ObjectInfo obj = (ObjectInfo) listView.getAdapter().getItem(i);
                                                if (obj.id == currObjID) {
                                                    frObjDetails.refreshObjDetails(obj);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Example: with the last good data at time t, each failure shows the warning,
                    // and the first failure at or after t + 300,000 ms restarts to login.
                    activity.imgWarning.setVisibility(View.VISIBLE);
                    if (currCheckTS - activity.LastRefreshTS >= 300000L) {
                        activity.RestartApp(false, false);
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Resource id 0 hides the message bar; any other id shows its text.
     */
    void setMsg(int resID) {
        tvMsg.setVisibility((resID == 0) ? View.GONE : View.VISIBLE);
        if (resID != 0) {
            tvMsg.setText(getString(resID));
        }
    }

    /**
     * Saves the language, sets the default locale and pushes a new configuration into the base
     * context's resources, so later getString calls use it.
     */
    private void onLangChange(String lang) {
        getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE).edit().putString("language", lang).apply();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Returns null when the view pager is absent; otherwise it casts the third fragment of that
     * manager, so the map fragment must keep that position.
     */
    private MapFragment getMapFragment() {
        MapFragment fr = null;
        Fragment frTmp = getSupportFragmentManager().findFragmentByTag("VIEW_PAGER_FRAGMENT");
        if (frTmp != null) {
            fr = (MapFragment) (frTmp.getFragmentManager().getFragments().get(2));
        }
        return fr;
    }

    /**
     * Same lookup, using index 1 for the objects fragment.
     */
    private ObjectsFragment getObjsFragment() {
        ObjectsFragment fr = null;
        Fragment frTmp = getSupportFragmentManager().findFragmentByTag("VIEW_PAGER_FRAGMENT");
        if (frTmp != null) {
            fr = (ObjectsFragment) (frTmp.getFragmentManager().getFragments().get(1));
        }
        return fr;
    }

    /**
     * Found by the tag given when the fragment was added; null when it is not present.
     */
    private ObjDetailsFragment getObjDetailsFragment() {
        return (ObjDetailsFragment) getSupportFragmentManager().findFragmentByTag("OBJ_DETAILS_FRAGMENT");
    }

    private SettingsFragment getSettingsFragment() {
        return (SettingsFragment) getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
    }

    /**
     * Index 3 is taken to be the query fragment.
     */
    private QueryFragment getMapQueryFragment() {
        QueryFragment fr = null;
        Fragment frTmp = getSupportFragmentManager().findFragmentByTag("VIEW_PAGER_FRAGMENT");
        if (frTmp != null) {
            fr = (QueryFragment) (frTmp.getFragmentManager().getFragments().get(3));
        }
        return fr;
    }

    /**
     * Null when the view pager is absent; otherwise whatever the objects fragment reports.
     */
    public ObjectInfo getSelectedObj() {
        ObjectInfo obj = null;
        ObjectsFragment fr = getObjsFragment();
        if (fr != null) {
            obj = fr.getSelectedObj();
        }
        return obj;
    }

    /**
     * Fragment callbacks are forwarded to the sibling that needs them; each does nothing when the
     * target fragment is not found.
     */
    @Override
    public void SelectedObj(ObjectInfo selObj) {
        MapFragment fr = getMapFragment();
        if (fr != null) {
            fr.setSelectedObj(selObj);
        }
    }

    @Override
    public void CheckedObjs(ArrayList<ObjectInfo> arrCheckObjs) {
        MapFragment fr = getMapFragment();
        if (fr != null) {
            fr.setCheckedObjs(arrCheckObjs);
        }
    }

    /**
     * Id -2 marks the device's own object, so only a details fragment showing it is refreshed. The
     * map gets a one-item list with route deletion off, so the existing route is kept.
     */
    @Override
    public void UpdMyLocationData(ObjectInfo objTmp) {
        ObjDetailsFragment frObjDetailsFr = getObjDetailsFragment();
        if (frObjDetailsFr != null) {
            if (frObjDetailsFr.getObjID() == -2L){  //my location object
                frObjDetailsFr.refreshObjDetails(objTmp);
            }
        }
        MapFragment fr = getMapFragment();
        if (fr != null){
            ArrayList<ObjectInfo> arrObjForUpdate = new ArrayList<>();
            arrObjForUpdate.add(objTmp);
            fr.updateLocation(arrObjForUpdate, false);
        }
    }

    @Override
    public void OnCheckMyLocationBtn(boolean useMyLocationChildChecked) {
        if (useMyLocationChildChecked) {
            tryStartLocationUpdates();
        } else {
            stopLocationUpdates();
        }
    }

    /**
     * Lets the map fragment, once created, ask the objects fragment to set up its checked objects.
     */
    @Override
    public void InitObjsOnMap() {
        ObjectsFragment fr = getObjsFragment();
        if (fr != null) {
            fr.initCheckedObjs();
        }
    }

    @Override
    public void AddRemoveMapObjName(boolean isChecked) {
        MapFragment fr = getMapFragment();
        if (fr != null) {
            fr.addRemoveObjName(isChecked);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the back key; the super call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Null when the objects fragment is absent.
     */
    public ObjectInfo GetObjInfoByID(int id){
        ObjectsFragment fr = getObjsFragment();
        if (fr != null){
            return fr.getObjByID(id);
        }else{
            return null;
        }
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * Sizes a list view so all rows show without scrolling: each row is inflated and measured
     * unconstrained, and padding and dividers are added. Example: padding 8 and 8, three rows of
     * 50 px and a 2 px divider give 16 + 150 + 2 × 2 = 170.
     */
    public int calculateAndSetListViewHeight(ListView lv){
        // Get list adapter to enter the views into.
        ListAdapter myListAdapter = lv.getAdapter();

        // Total height of the list
        int totalHeight = 0;

        // padding top and bottom of the list
        totalHeight += lv.getPaddingTop() + lv.getPaddingBottom();

        // Enter the views into the list and increment the height with each list entry.
        for (int i = 0; i < lv.getCount(); i++) {
            View listItem = myListAdapter.getView(i, null, lv);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }

        // Add the dividers between the entries
        totalHeight += lv.getDividerHeight() * (myListAdapter.getCount() - 1);

        // Apply increased height of all items to listview layout parameters.
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = totalHeight;
        lv.requestLayout();

        return totalHeight;
    }

    /**
     * Shows a modal alert that back or an outside touch cannot dismiss; its button only closes it.
     */
    public void showMsg(String msgText) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setMessage(msgText)
                .setCancelable(false)
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        // do nothing
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Ends the loop on its next 100 ms pass without an interrupt, so no warning icon appears.
     */
    public void stopImmediatelyCommunication(){
        stopImmediatelyFlg = true;
    }

    /**
     * Interrupts the loop thread. The interrupt surfaces in its sleep, and the catch block decides
     * whether to show the warning icon.
     */
    private void stopCommunication(){
        if (tUpdatedata != null && tUpdatedata.isAlive()){
            tUpdatedata.interrupt();
        }
    }

    /**
     * Called on resume; starts location updates only when the objects fragment's my-location
     * checkbox is checked.
     */
    public void CheckUseMyLocationAndStartLocating() {
        ObjectsFragment fr = getObjsFragment();
        if (fr != null) {
            if (fr.ml_childCheckBox.isChecked()){
                tryStartLocationUpdates();
            }
        }
    }

    /**
     * Forwards a device location to the objects fragment, which owns the local location object.
     */
    public void UpdateLocalOI(Location location) {
        if (isPaused){  //if stayed in background, do nothing
            return;
        }

        ObjectsFragment fr = getObjsFragment();
        if (fr != null) {
            fr.UpdateLocalOI(location);
        }
    }

    /**
     * With permission granted, updates start at once; otherwise request code 111 ties the system's
     * answer to onRequestPermissionsResult.
     */
    private void tryStartLocationUpdates(){
        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            _startLocationUpdates();
        }else{
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 111);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults){
        switch (requestCode) {
            case 111:  //location permission request
                // Starts updates once if any requested permission was granted.
                for (int res : grantResults) {
                    if (res == PackageManager.PERMISSION_GRANTED) {
                        _startLocationUpdates();
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new client on each call and registers mLocationCallback with the timing constants
     * and high accuracy. The null looper makes callbacks run on the calling thread's looper, here
     * the main thread. On any exception the client is cleared, so stopLocationUpdates treats
     * updates as off.
     */
    private boolean _startLocationUpdates(){
        try{
            locationProviderClient = new FusedLocationProviderClient(this);
            LocationRequest request = new LocationRequest();
            request.setInterval(MY_LOCATION_INTERVAL);
            request.setFastestInterval(MY_LOCATION_FASTEST_INTERVAL);
            request.setMaxWaitTime(MY_LOCATION_MAX_WAIT_TIME_MS);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            Task<Void> task = locationProviderClient.requestLocationUpdates(request, mLocationCallback, null);
            return task.isSuccessful();
        }catch (SecurityException se){
            locationProviderClient = null;
            return false;
        }catch (Exception e){
            locationProviderClient = null;
            return false;
        }
    }

    /**
     * Unregisters the callback and clears the client; later calls do nothing until updates start
     * again.
     */
    private void stopLocationUpdates(){
        if (locationProviderClient != null){
            locationProviderClient.removeLocationUpdates(mLocationCallback);
            locationProviderClient = null;
        }
    }

    /**
     * One result may hold several batched locations, since the maximum wait is 15 seconds. Each is
     * forwarded in order, and all are ignored while paused.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult != null && !isPaused) {  //if stayed in background, do nothing
                for (Location location : locationResult.getLocations()) {
                    UpdateLocalOI(location);
                }
            }
        }
    };

    /**
     * Returns the activity itself as the Context for dialogs and the online check.
     */
    public Context getContext() {
        return this;
    }
}
