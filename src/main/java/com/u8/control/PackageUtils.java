/*
 * Builds the two texts the SDK sends: the key-sorted "k=v&k=v" string that client and server both
 * sign, and a JSON object describing the app and the device.
 */
package com.u8.control;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request text and the app's ext info.
 */
public class PackageUtils {

    // "k=v&k=v", keys sorted so that client and server sign the same string
    public static String mapToString(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts by key without touching the caller's map, so {b=2, a=1} gives
        // "a=1&b=2"; a null value appears as "null", and nothing is escaped.
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    // JSON object text about the app and the device
    public static String buildExt(Activity activity) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("packageName", activity.getPackageName());
            try {
                // If the package lookup fails, only the two version fields are left out; the
                // device fields are still added.
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                ext.put("versionName", info.versionName);
                ext.put("versionCode", info.versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ext.put("brand", Build.BRAND);
            ext.put("model", Build.MODEL);
            ext.put("osVersion", Build.VERSION.RELEASE);
            ext.put("sdkInt", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext.toString();
    }
}
