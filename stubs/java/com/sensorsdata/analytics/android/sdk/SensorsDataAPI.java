// Stand-in for the SensorsData analytics SDK (com.sensorsdata.analytics.android.sdk), written for
// this project: one shared instance that keeps its configuration and the login id and writes the
// events it is given to the log instead of sending them.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import org.json.JSONObject;

public class SensorsDataAPI {
    private static final String TAG = "SensorsDataAPI";
    private static SensorsDataAPI instance;

    public enum DebugMode {
        DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK
    }

    private String serverUrl;
    private String configureUrl;
    private DebugMode debugMode = DebugMode.DEBUG_OFF;
    private String loginId;

    private SensorsDataAPI() {
    }

    /**
     * Initialises the shared instance once; later calls return it unchanged.
     */
    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl,
            String configureUrl, DebugMode debugMode) {
        if (instance == null || instance.serverUrl == null) {
            SensorsDataAPI api = sharedInstance(context);
            api.serverUrl = serverUrl;
            api.configureUrl = configureUrl;
            api.debugMode = debugMode;
        }
        return instance;
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        if (instance == null) {
            instance = new SensorsDataAPI();
        }
        return instance;
    }

    /**
     * Both track methods only log, while the SensorsData SDK stores events and sends them to
     * serverUrl.
     */
    public void track(String eventName, JSONObject properties) {
        Log.d(TAG, debugMode + " track " + eventName + " user " + loginId + " " + properties
                + " -> " + serverUrl);
    }

    public void trackInstallation(String eventName, JSONObject properties) {
        Log.d(TAG, debugMode + " installation " + eventName + " " + properties + " -> " + serverUrl);
    }

    public void login(String loginId) throws InvalidDataException {
        if (TextUtils.isEmpty(loginId)) {
            throw new InvalidDataException("login id is empty");
        }
        this.loginId = loginId;
    }

    public void logout() {
        loginId = null;
    }
}
