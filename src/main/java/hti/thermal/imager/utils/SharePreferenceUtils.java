package hti.thermal.imager.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one preferences file.
 */
public class SharePreferenceUtils {
    private static SharePreferenceUtils mInstance;
    private final SharedPreferences sp;

    private SharePreferenceUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("lw_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SharePreferenceUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharePreferenceUtils(context);
        }
        return mInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
