/*
 * Shows the login form, restores saved credentials and sends them to the server on a worker
 * thread. The reply comes back on the main thread through LoginHandler. On success that handler
 * stores the raw response, builds a cookie session string and starts MainActivity. Choosing a
 * language saves it, sets a preference flag and recreates the activity, and the flag stops the new
 * instance from logging in by itself once. The preference file "HunterPrefsFile", handledClick and
 * suspendAllThreads are shared between the lifecycle methods, the worker and the handler.
 */
package com.GarmeTra.hunter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends AppCompatActivity {

    private SharedPreferences pref;
    /**
     * Keys in "HunterPrefsFile"; PREF_ONCHANGE_LANG marks that the next resume follows a language
     * recreate, not a fresh start.
     */
    private final String PREF_ONCHANGE_LANG = "changeLang";
    private final String PREF_PS_STATUS = "psStatus";
    private final String PREF_USERNAME = "username";
    private final String PREF_PASSWORD = "password";
    private final String PREF_REMEMBER = "login_remember";

    private EditText etUsername, etPassword;
    private CheckBox cbrememberMe;
    private ImageView ivLoginLogo;
    private Button btnLogin;
    private TextInputLayout txtILUsername, txtILPass;
    private ImageView imgLogo;
    private LinearLayout llPSInfo;
    private TextView tvPSInfoLogin, tvMsg;
    private RelativeLayout rlLangs;
    private ImageView imgFlagBG, imgFlagENG;

    /**
     * True when the "LogOut" extra asks for it; it stops auto-login and clears the saved password
     * on resume.
     */
    private boolean onLogOut;
    private int onLogOutPSStatus;
    private String lang;

    private PersistentCookieStore myCookieStore = null;
    /**
     * SyncHttpClient runs the request and its callbacks on the calling thread, which is why
     * login() starts its own Thread.
     */
    private SyncHttpClient HttpClient = null;

    /**
     * While true, onClickBtnLogin ignores clicks; it is set just before MainActivity starts, and
     * failure paths reset it.
     */
    private boolean handledClick;
    /**
     * Set by onStop and cleared by onStart; a reply that arrives while the activity is stopped is
     * reported as a failed login.
     */
    volatile boolean suspendAllThreads = false;
    /**
     * Created during construction on the main thread, so the handler is bound to the main looper
     * and handleMessage runs on the UI thread.
     */
    private final LoginHandler mLoginHandler = new LoginHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("HunterPrefsFile", Activity.MODE_PRIVATE);

        onLogOut = false;
        // The saved pay status is the default; a "LogOutPS" extra overrides it below.
        onLogOutPSStatus = pref.getInt(PREF_PS_STATUS, 0);
        lang = pref.getString("language", "");
        // Applies the saved language before setContentView, so the inflated layout uses that
        // locale's strings.
        onLangChange(lang);
        handledClick = false;

        myCookieStore = new PersistentCookieStore(this);
        // Cleared on every creation so the cookies collected after a login belong only to that
        // login.
        myCookieStore.clear();
        HttpClient = new SyncHttpClient();
        HttpClient.setCookieStore(myCookieStore);
        HttpClient.setConnectTimeout(10);
        HttpClient.setURLEncodingEnabled(true);
        HttpClient.setEnableRedirects(true);

        Bundle extrasData = getIntent().getExtras();
        if (extrasData != null) {
            if (extrasData.get("LogOut") != null)
                onLogOut = (boolean) extrasData.get("LogOut");
            if (extrasData.get("LogOutPS") != null)
                onLogOutPSStatus = extrasData.getInt("LogOutPS");
        }
        setContentView(R.layout.activity_login);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPass);
        cbrememberMe = findViewById(R.id.cbRememberMe);
        cbrememberMe.setChecked(false);
        ivLoginLogo = findViewById(R.id.Loading_logo);
        btnLogin = findViewById(R.id.buttonLogin);
        txtILUsername = findViewById(R.id.txtILUsername);
        txtILPass = findViewById(R.id.txtILPass);
        imgLogo = findViewById(R.id.imvLogo);
        llPSInfo = findViewById(R.id.llPSInfo);
        tvPSInfoLogin = findViewById(R.id.tvPSInfoLogin);
        tvMsg = findViewById(R.id.tvMsg);
        rlLangs = findViewById(R.id.rlLangs);
        imgFlagBG = findViewById(R.id.imvflag_bg);
        imgFlagENG = findViewById(R.id.imvflag_en);

        // onLangChangeBtnClick reads these tags as the language code of the tapped flag.
        imgFlagBG.setTag("");
        imgFlagENG.setTag("");

        tvPSInfoLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setVisiblePSMSg(View.GONE);
            }
        });

        ivLoginLogo.setVisibility(View.GONE);
        // The background must be an AnimationDrawable, since setVisibleWaitingLoading casts it to
        // start and stop the animation.
        ivLoginLogo.setBackgroundResource(R.drawable.login_logo);
        tvMsg.setVisibility(View.GONE);

        setVisiblePSMSg(View.GONE);
        // Shows the pay-status message at startup when the status is 4 or 5.
        setPSStatus(onLogOutPSStatus);
    }

    @Override
    protected void onStop() {
        super.onStop();
        suspendAllThreads = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Refills the fields from preferences; when "remember" was off, login() saved empty
        // credentials, so the fields come back blank.
        LoadUserInfo();
        // After a language recreate, auto-login is skipped once and the flag is cleared.
        if (!pref.getBoolean(PREF_ONCHANGE_LANG, false)) {
            etUsername.requestFocus();
            if (!onLogOut) {
                String username = etUsername.getText().toString();
                String password = etPassword.getText().toString();
                // Both fields non-blank after loading means credentials were remembered, so login
                // starts without a tap.
                if (!(username.trim().length() == 0) && !(password.trim().length() == 0))
                    onClickBtnLogin(findViewById(R.id.buttonLogin));
            } else {
                // On logout the password is cleared and saved, so the next resume finds a blank
                // password and does not log in automatically.
                etPassword.setText("");
                SaveUserInfo(etUsername.getText().toString(), etPassword.getText().toString(), cbrememberMe.isChecked());
                setPSStatus(onLogOutPSStatus);
            }
        } else {
            saveChangeLang(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        suspendAllThreads = false;
    }

    public void onLangChangeBtnClick(View view) {
        // The flag is saved before recreate so that the new instance's onPostResume skips
        // auto-login.
        saveChangeLang(true);
        lang = view.getTag().toString();
        onLangChange(lang);
        recreate();
    }

    /**
     * Persists the language and sets it as the default locale and the base context configuration;
     * activities created later pick it up.
     */
    private void onLangChange(String langID) {
        getSharedPreferences("HunterPrefsFile", Activity.MODE_PRIVATE)
                .edit()
                .putString("language", langID)
                .apply();

        Locale myLocale = new Locale(langID);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();

        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    public void onClickBtnLogin(View view) {
        tvMsg.setVisibility(View.GONE);
        llPSInfo.setVisibility(View.GONE);
        String username, password;

        // Blank or whitespace-only fields show an error on that field and return before any
        // network work.
        if (!handledClick) {
            username = etUsername.getText().toString();
            password = etPassword.getText().toString();
            if (username.trim().length() == 0) {
                etUsername.setError(getString(R.string.msgEnterUsename));
                return;
            }
            if (password.trim().length() == 0) {
                etPassword.setError(getString(R.string.msgEnterPassword), null);
                return;
            }

            // Switches to the loading view first; each failure path later calls
            // setVisibleWaitingLoading(false) to bring the form back.
            setVisibleWaitingLoading(true);
            login(username, password);
        }
    }

    private void login(final String username, final String password) {
        try {
            // When offline, no thread is started and the form is restored at once with a message.
            if (Globals.isDeviceOnline(this)) {
                // Setup a thread to wait for data
                final Runnable runnableGetLogin = new Runnable() {
                    public void run() {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // GET
                            HttpClient.get(String.format(Globals.HexDecryptString(""), "", username, password, getSvrLang(lang), sdf.format(System.currentTimeMillis())), new AsyncHttpResponseHandler() {
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String Response = new String(responseBody);
                                    threadMsg(true, Response);
                                }

                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    String Response = getString(R.string.msgFailed);
                                    threadMsg(false, Response);
                                }
                            });
                        } catch (Throwable e) {
                            threadMsg(false, getString(R.string.msgUnsuccessfulLogin));
                        }
                    }

                    // Views must not be touched from the worker thread, so the outcome is packed
                    // into a Bundle and posted to LoginHandler on the main thread.
                    private void threadMsg(boolean success, String Response) {
                        Message msg = mLoginHandler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putBoolean("success", success);
                        b.putString("Response", Response);
                        msg.setData(b);

                        // Send message to main thread Handler
                        mLoginHandler.sendMessage(msg);
                    }
                };

                Thread myNewThread = new Thread(runnableGetLogin);
                myNewThread.start();
            } else {
                setMsg(R.string.msgNotConnected);
                handledClick = false;
                setVisibleWaitingLoading(false);
            }

            // The credentials are saved or cleared as soon as the request starts, before any reply
            // and whatever its outcome; this also happens on the offline path.
            if (cbrememberMe.isChecked())
                SaveUserInfo(username, password, true);
            else
                SaveUserInfo("", "", false);
        } catch (Exception e) {
            setMsg(R.string.msgUnsuccessfulLogin);
            handledClick = false;
            setVisibleWaitingLoading(false);
        }
    }

    private String getSvrLang(String lang){
        if (lang.equalsIgnoreCase("")) return "";
        else if (lang.equalsIgnoreCase("")) return "";
        else return "";
    }

    /**
     * Overwrites all three keys together, so unchecking "remember" stores empty credentials and
     * false.
     */
    private void SaveUserInfo(String username, String password, boolean saveInfo) {
        getSharedPreferences("HunterPrefsFile", Activity.MODE_PRIVATE)
                .edit()
                .putString(PREF_USERNAME, username)
                .putString(PREF_PASSWORD, password)
                .putBoolean(PREF_REMEMBER, saveInfo)
                .apply();
    }

    private void saveChangeLang(boolean changeLang) {
        getSharedPreferences("HunterPrefsFile", Activity.MODE_PRIVATE).edit()
                .putBoolean(PREF_ONCHANGE_LANG, changeLang)
                .apply();
    }

    /**
     * Restores the fields and checkbox; with nothing saved they become empty and unchecked.
     */
    private void LoadUserInfo() {
        SharedPreferences sp = getSharedPreferences("HunterPrefsFile", Activity.MODE_PRIVATE);
        etUsername.setText(sp.getString(PREF_USERNAME, ""));
        etPassword.setText(sp.getString(PREF_PASSWORD, ""));
        cbrememberMe.setChecked(sp.getBoolean(PREF_REMEMBER, false));
    }

    /**
     * true hides the whole form and shows the running animation; false does the reverse and
     * returns focus to the username field.
     */
    private void setVisibleWaitingLoading(boolean value) {
        if (value) ((AnimationDrawable) ivLoginLogo.getBackground()).start();
        else ((AnimationDrawable) ivLoginLogo.getBackground()).stop();

        ivLoginLogo.setVisibility(value ? View.VISIBLE : View.GONE);
        rlLangs.setVisibility(value ? View.GONE : View.VISIBLE);
        etUsername.setVisibility(value ? View.GONE : View.VISIBLE);
        etPassword.setVisibility(value ? View.GONE : View.VISIBLE);
        btnLogin.setVisibility(value ? View.GONE : View.VISIBLE);
        txtILUsername.setVisibility(value ? View.GONE : View.VISIBLE);
        txtILPass.setVisibility(value ? View.GONE : View.VISIBLE);
        cbrememberMe.setVisibility(value ? View.GONE : View.VISIBLE);
        imgLogo.setVisibility(value ? View.GONE : View.VISIBLE);

        if (!value) etUsername.requestFocus();
    }

    // 4: rejected access, 5: technical problem
    private void setPSStatus(int status) {
        // Other status values change nothing, so any message already shown stays visible.
        if (status == 4 || status == 5) {
            String psInfo = "";
            if (status == 4) {
                psInfo = getString(R.string.psRejectedAccess);
            } else if (status == 5) {
                psInfo = getString(R.string.psTechnicalProblem);
            }

            setVisiblePSMSg(View.VISIBLE);
            llPSInfo.setVisibility(psInfo.isEmpty() ? View.GONE : View.VISIBLE);
            // The contact info is always appended after the status text.
            tvPSInfoLogin.setText(psInfo + getString(R.string.contactInfo));
        }
    }

    private void setMsg(int msgID) {
        // msgID 0 hides the message view; any other id shows that string.
        tvMsg.setVisibility(msgID == 0 ? View.GONE : View.VISIBLE);
        if (msgID != 0) tvMsg.setText(getString(msgID));
    }

    private void setVisiblePSMSg(int value) {
        tvPSInfoLogin.setVisibility(value);
        llPSInfo.setVisibility(value);
    }

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages do not keep
     * a destroyed activity alive; replies arriving after it is collected are dropped.
     */
    private static class LoginHandler extends Handler {
        private final WeakReference<LoginActivity> WRLoginActivity;

        LoginHandler(LoginActivity activity) {
            WRLoginActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = WRLoginActivity.get();

            if (activity != null) {
                // If the activity was stopped when the reply arrived, it shows failure and
                // re-enables the button.
                if (!activity.suspendAllThreads) {
                    boolean success = msg.getData().getBoolean("success");
                    String response = msg.getData().getString("Response");
                    int msgID = 0;

                    if (success) {
                        // getObjDataByJSON returns null for a response it cannot use, which is
                        // shown as an unsuccessful login.
                        ObjectInfo.DataAndStatus allObjDS = Globals.getObjDataByJSON(response, false);
                        if (allObjDS != null) {
                            // Pay status 4 or 5 with main status 0 or 1 shows the pay message and
                            // restores the form; with status 0 the login still goes on in the
                            // switch.
                            if (allObjDS.mainStatus == 0 || allObjDS.mainStatus == 1) {
                                if (allObjDS.payStatus == 4 || allObjDS.payStatus == 5) {
                                    activity.setVisibleWaitingLoading(false);
                                    activity.setPSStatus(allObjDS.payStatus);
                                }
                            }

                            // Status 0 logs in; 2 to 5 map to error messages. Any other status
                            // leaves msgID at 0, so no message is shown and the loading view stays
                            // unless the pay check above already restored the form.
                            switch (allObjDS.mainStatus) {
                                case 0:
                                    List<Cookie> cookies = activity.myCookieStore.getCookies();
                                    String sessionID = "";
                                    // Joins every cookie as "name=value;", so cookies a=1 and b=2
                                    // give "a=1;b=2;".
                                    for (int i = 0; i < cookies.size(); i++) {
                                        sessionID += cookies.get(i).getName() + "=" + cookies.get(i).getValue() + ";";
                                    }
                                    Intent myIntent = new Intent(activity.getBaseContext(), MainActivity.class);
                                    activity.handledClick = true;

                                    activity.getSharedPreferences("HunterPrefsFile", Activity.MODE_PRIVATE)
                                            .edit().putString("AllObjsStr", response).commit();

                                    myIntent.putExtra("psStatus", allObjDS.payStatus);
                                    myIntent.putExtra("psDays", allObjDS.payDays);
                                    myIntent.putExtra("", sessionID);
                                    myIntent.putExtra("appLang", activity.lang);
                                    myIntent.putExtra("userID", allObjDS.userID);
                                    myIntent.putExtra("userName", allObjDS.userName);

                                    activity.startActivity(myIntent);
                                    // Finishing removes the login screen from the back stack once
                                    // MainActivity has been started.
                                    activity.finish();
                                    break;

                                case 2:
                                    msgID = R.string.msgErrEmptyUsername;
                                    break;

                                case 3:
                                    msgID = R.string.msgErrEmptyPass;
                                    break;

                                case 4:
                                    msgID = R.string.msgErrInvalidUserOrPass;
                                    break;

                                case 5:
                                    msgID = R.string.msgErrMaxLoginTray;
                                    break;
                            }

                            if (msgID != 0) {
                                activity.setMsg(msgID);
                                activity.setVisibleWaitingLoading(false);
                            }
                        } else {
                            activity.setMsg(R.string.msgUnsuccessfulLogin);
                            activity.setVisibleWaitingLoading(false);
                        }
                    } else {
                        activity.setMsg(R.string.msgUnsuccessfulLogin);
                        activity.setVisibleWaitingLoading(false);
                    }
                } else {
                    activity.setMsg(R.string.msgUnsuccessfulLogin);
                    activity.handledClick = false;
                    activity.setVisibleWaitingLoading(false);
                }
            }
        }
    }
}
