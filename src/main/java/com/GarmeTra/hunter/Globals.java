package com.GarmeTra.hunter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Helpers shared by the screens: the network check, the server reply parsers and the rules for
 * an object's state, heading and analog values.
 */
public class Globals {

    /**
     * The app's own strings are kept hidden; this hands its argument back as it is.
     */
    public static String HexDecryptString(String str) {
        return str;
    }

    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = (cm != null) ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Reads the objects' reply. With refresh set (the periodic refresh), a reply without
     * dataList gives a null dataList. Text that is not JSON gives null.
     */
    public static ObjectInfo.DataAndStatus getObjDataByJSON(String json, boolean refresh) {
        try {
            JSONObject root = new JSONObject(json);
            ObjectInfo.DataAndStatus ds = new ObjectInfo.DataAndStatus();
            fill(ds, root);
            if (root.has("dataList")) {
                ds.dataList = readList(root.getJSONArray("dataList"), ObjectInfo.class);
            } else if (refresh) {
                ds.dataList = null;
            }
            return ds;
        } catch (Exception e) {
            return null;
        }
    }

    public static ObjectInfo.RoutesAndStatus getRoutesByJSON(String json, boolean mhFlg) {
        try {
            JSONObject root = new JSONObject(json);
            ObjectInfo.RoutesAndStatus ras = new ObjectInfo.RoutesAndStatus();
            fill(ras, root);
            ras.routesList = readList(root.optJSONArray("routesList"), ObjectInfo.RouteInfo.class);
            for (ObjectInfo.RouteInfo route : ras.routesList) {
                route.MHFlg = mhFlg;
            }
            JSONObject total = root.optJSONObject("totalData");
            if (total != null) {
                fill(ras.totalData, total);
            }
            return ras;
        } catch (Exception e) {
            return null;
        }
    }

    public static ObjectInfo.RoutePointsAndStatus getRoutePointsByJSON(String json) {
        try {
            JSONObject root = new JSONObject(json);
            ObjectInfo.RoutePointsAndStatus rpas = new ObjectInfo.RoutePointsAndStatus();
            fill(rpas, root);
            rpas.routePointsList = readList(root.optJSONArray("routePointsList"), ObjectInfo.RoutePointsInfo.class);
            return rpas;
        } catch (Exception e) {
            return null;
        }
    }

    public static ObjectInfo.AllRoutePointsAndStatus getAllRoutePointsByJSON(String json) {
        try {
            JSONObject root = new JSONObject(json);
            ObjectInfo.AllRoutePointsAndStatus arpas = new ObjectInfo.AllRoutePointsAndStatus();
            fill(arpas, root);
            arpas.allRoutePointsList = readList(root.optJSONArray("allRoutePointsList"), ObjectInfo.AllRoutePointsInfo.class);
            return arpas;
        } catch (Exception e) {
            return null;
        }
    }

    private static <T> ArrayList<T> readList(JSONArray arr, Class<T> cls) throws Exception {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            T item = cls.getConstructor().newInstance();
            fill(item, arr.getJSONObject(i));
            list.add(item);
        }
        return list;
    }

    /**
     * Sets each plain field whose name is a key of the JSON object; missing keys keep the
     * field's value.
     */
    private static void fill(Object target, JSONObject json) throws JSONException, IllegalAccessException {
        for (Field f : target.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || !json.has(f.getName())) continue;
            f.setAccessible(true);
            Class<?> type = f.getType();
            String name = f.getName();
            if (type == int.class) f.setInt(target, json.getInt(name));
            else if (type == long.class) f.setLong(target, json.getLong(name));
            else if (type == float.class) f.setFloat(target, (float) json.getDouble(name));
            else if (type == boolean.class || type == Boolean.class) f.set(target, json.getBoolean(name));
            else if (type == String.class) f.set(target, json.getString(name));
        }
    }

    /**
     * 3 alarm (colour option 1 and one of in2..in4 on), else 2 offline, else 0 ignition on,
     * else 1.
     */
    public static void refreshObjState(ObjectInfo obj) {
        if (obj.showObjColorOnMap == 1 && (obj.in2 == 1 || obj.in3 == 1 || obj.in4 == 1)) {
            obj.state = 3;
        } else if (!obj.isOnline) {
            obj.state = 2;
        } else if (obj.ign) {
            obj.state = 0;
        } else {
            obj.state = 1;
        }
    }

    /**
     * The nearest of the eight compass points to the heading in degrees.
     */
    public static String ClosestDirection(int heading, Context context) {
        String[] directions = context.getResources().getStringArray(R.array.arrDirections);
        int index = (int) Math.round((((heading % 360) + 360) % 360) / 45.0) % 8;
        return directions[index];
    }

    /**
     * Where value lies between min (0%) and max (100%), in whole percent.
     */
    public static int getPercentage(float value, int min, int max) {
        if (max == min) return 0;
        return Math.round((value - min) * 100f / (max - min));
    }

    /**
     * The internal battery's charge in percent: 3.4 V empty, 4.2 V full.
     */
    public static int calcPercentBatLevel(float volts) {
        return Math.max(0, Math.min(100, getPercentage(volts * 1000, 3400, 4200)));
    }

    public static double round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
