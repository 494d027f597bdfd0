package hti.thermal.imager.utils;

import android.util.Log;

public class LWLogUtils {
    private static final String TAG = "LWLog";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
