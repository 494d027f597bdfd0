package hti.thermal.imager.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

public class DisplayUtils {

    /**
     * Grid layout for the screen: "n" is the column count, one column per 100dp of width.
     */
    public static Map<String, Object> getGridViewDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Map<String, Object> map = new HashMap<>();
        map.put("n", Math.max(1, (int) (dm.widthPixels / dm.density / 100)));
        return map;
    }
}
