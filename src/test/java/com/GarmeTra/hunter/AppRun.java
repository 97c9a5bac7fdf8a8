/*
 * Robolectric test helpers shared by the screen tests. startMain prepares what a good login leaves
 * behind, starts MainActivity and records it, so that stopAll in a test's teardown can end its
 * refresh loop. waitFor polls while background request threads work. send, setField and field
 * reach private handlers and fields by reflection, and send drains the main looper so effects are
 * visible when it returns. tap delivers a real touch at a view's position rather than calling its
 * click listener.
 */
package com.GarmeTra.hunter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: start the screens as the app does, and hand a server reply to a handler. */
final class AppRun {
    /**
     * Objects reply used by startMain and LoginTest. Object 11 is online with ignition, analog 1
     * in use (range 0 to 200, value 50, which getPercentage turns into 25) and output 1 named.
     * Object 12 is offline and has lastValidPos false. Only in1 is set on object 11, and
     * refreshObjState's alarm checks only in2 to in4.
     */
    static final String OBJECTS = "{\"mainStatus\":0,\"payStatus\":0,\"payDays\":0,\"userID\":7,\"userName\":\"ivan\","
            + "\"dataList\":["
            + "{\"id\":11,\"code\":\"C11\",\"name\":\"Truck\",\"regNum\":\"CA1111\",\"address\":\"Sofia\",\"lastSpeed\":40,"
            + "\"lastLat\":42.7,\"lastLong\":23.3,\"isOnline\":true,\"ign\":true,\"metrics\":\"SI\",\"heading\":90,"
            + "\"TS\":\"2026-12-17 10:00:00\",\"ina1inUse\":true,\"in1\":1,\"useAna1\":true,\"anaSignalInfo1\":\"Fuel\","
            + "\"anaMEA1\":\"l\",\"anaMinVal1\":0,\"anaMaxVal1\":200,\"lastAnalog1\":50,\"outa1inUse\":true,"
            + "\"outaSignalInfo1\":\"Lock\",\"outrSignalInfo1\":\"Unlock\"},"
            + "{\"id\":12,\"code\":\"C12\",\"name\":\"Van\",\"regNum\":\"PB2222\",\"address\":\"Plovdiv\",\"lastSpeed\":0,"
            + "\"lastLat\":42.1,\"lastLong\":24.7,\"isOnline\":false,\"ign\":false,\"metrics\":\"SI\",\"lastValidPos\":false}]}";

    /**
     * Every MainActivity built by startMain, kept so its background refresh can be stopped after
     * the test.
     */
    private static final java.util.List<MainActivity> started = new java.util.ArrayList<>();

    private AppRun() {}

    /** Ends the 20 s refresh loop of every MainActivity a test started. */
    static void stopAll() {
        // The list is cleared afterwards, so a second stopAll does not touch the same activities
        // again.
        for (MainActivity activity : started) activity.stopImmediatelyCommunication();
        started.clear();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity as LoginActivity's handler starts it after a good login reply. */
    static ActivityController<MainActivity> startMain(int psStatus, int psDays, int userID, String userName) {
        // The login handler stores the reply under AllObjsStr before starting MainActivity, as
        // LoginTest's good-reply test asserts. commit writes synchronously, so the value is
        // present before setup runs.
        context().getSharedPreferences("HunterPrefsFile", Context.MODE_PRIVATE).edit().putString("AllObjsStr", OBJECTS).commit();
        Intent intent = new Intent(context(), MainActivity.class);
        intent.putExtra("psStatus", psStatus);
        intent.putExtra("psDays", psDays);
        intent.putExtra("", "SID=1;");
        intent.putExtra("appLang", "");
        intent.putExtra("userID", userID);
        intent.putExtra("userName", userName);
        // setup drives the activity through create, start and resume, so its views exist when this
        // returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller.get());
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * An ordinary user, id 7, with payment status and days 0. DetailsTest passes user id 1 to get
     * the demo user's refusal.
     */
    static ActivityController<MainActivity> startMain() {
        return startMain(0, 0, 7, "ivan");
    }

    /** Runs the main looper until the condition holds, while the request threads work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. The sleep lets request threads
        // progress, and the idle runs whatever they posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // A final check separates a condition met on the last round from a timeout.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared by the owner's own class, not inherited ones,
        // and throws NoSuchFieldException otherwise.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Hands a message to the handler kept in the owner's field, as the request thread does. */
    static void send(Object owner, String handlerField, Bundle data) throws Exception {
        Handler handler = (Handler) field(owner, handlerField);
        // obtainMessage ties the message to this handler. Idling afterwards runs handleMessage at
        // once, so the caller can assert right after send.
        Message msg = handler.obtainMessage();
        msg.setData(data);
        handler.sendMessage(msg);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the screen where the view lies, as a finger would: whatever lies on top there takes it. */
    static void tap(Activity activity, View view) {
        int[] at = new int[2];
        // Window coordinates match those the decor view dispatches in. The 5 px offset puts the
        // point inside the view's top-left corner rather than on its edge.
        view.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
        // Advances the looper clock by one second, running messages due in that time, such as
        // those posted after a touch.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The shape a request thread hands its handler: a success flag and the reply text.
     * LoginActivity's handler reads the text under "Response", the others under "msg".
     */
    static Bundle reply(boolean success, String key, String text) {
        Bundle b = new Bundle();
        b.putBoolean("success", success);
        b.putString(key, text);
        return b;
    }

    /**
     * Takes the next intent the activity started from the shadow's record; it returns null when
     * none is left, as LoginTest asserts.
     */
    static Intent nextStarted(Activity activity) {
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
