/*
 * Application subclass that publishes itself and a main-thread Handler as statics and sets the
 * storage workspace at startup. A user-chosen workspace path is stored in the package-named
 * private SharedPreferences under "work_space". initWorkSpace reads it back and rebuilds the
 * LWConstant path fields, keeping the defaults when nothing is stored. The static helpers
 * dereference mInstance, so onCreate must have run first.
 */
package hti.thermal.imager.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import hti.thermal.imager.config.LWConstant;
import hti.thermal.imager.manager.api.LWAPIManeger;

import java.io.File;

public class HtiApplication extends Application {
    private static HtiApplication mInstance;
    private static Handler mMainThreadHandler = null;

    public static HtiApplication getApplication() {
        return mInstance;
    }

    /**
     * 返回Application全局唯一的Handler对象。
     **/
    public static Handler getAppMainThreadHandler() {
        return mMainThreadHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Created in onCreate, which runs on the main thread, so this Handler is bound to the main
        // looper.
        mMainThreadHandler = new Handler();
        initWorkSpace();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LWAPIManeger.getInstance().unInit();
    }

    public static void initWorkSpace() {
        String path = getWorkSpace();
        if (!TextUtils.isEmpty(path)) {
            // Example: a stored path /mnt/x yields /mnt/x/Hti-xintai, /mnt/x/Hti-xintai/Photos/
            // and /mnt/x/Hti-xintai/Videos/.
            LWConstant.APP_FILE = path + File.separator + LWConstant.LEWEI;
            LWConstant.APP_PHOTOS = LWConstant.APP_FILE + File.separator + "Photos" + File.separator;
            LWConstant.APP_VIDEOS = LWConstant.APP_FILE + File.separator + "Videos" + File.separator;
        }
    }

    private static String getWorkSpace() {
        SharedPreferences sp = mInstance.getSharedPreferences(mInstance.getPackageName(), Context.MODE_PRIVATE);
        return sp.getString("work_space", "");
    }

    public static boolean saveWorkSpace(String path) {
        boolean result = false;
        // Empty or null paths are refused and return false without touching the stored value.
        if (!TextUtils.isEmpty(path)) {
            SharedPreferences sp = mInstance.getSharedPreferences(mInstance.getPackageName(), Context.MODE_PRIVATE);
            // commit writes synchronously, so an initWorkSpace call made right after this returns
            // sees the new value.
            sp.edit().putString("work_space", path).commit();
            result = true;
        }
        return result;
    }
}
