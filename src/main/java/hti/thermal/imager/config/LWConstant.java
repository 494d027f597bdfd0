/*
 * Holds app-wide storage paths and preference key strings. The three path fields are mutable
 * statics: they start under the storage root from LWFileUtil and HtiApplication.initWorkSpace
 * rebuilds them from a saved workspace, so read them when needed rather than caching them.
 */
package hti.thermal.imager.config;

import hti.thermal.imager.utils.LWFileUtil;

import java.io.File;

public class LWConstant {


    /**
     * LEWEI is a compile-time constant, so it is already set when this initializer runs even
     * though it is declared below.
     */
    public static String APP_FILE         = LWFileUtil.getSdCardAbsolutePath() + File.separator + LWConstant.LEWEI;
    /**
     * Photo and video paths end in a separator so a file name can be appended directly.
     */
    public static String APP_PHOTOS       = APP_FILE + File.separator + "Photos" + File.separator;
    public static String APP_VIDEOS       = APP_FILE + File.separator + "Videos" + File.separator;




    public static final String LEWEI = "Hti-xintai";

    public static final String AUTO_SAVE = "auto_save";
    public static final String RIGHT_HAND = "right_hand";

    public static final String TRIM_OFFSET_1 = "trim_offset1";
    public static final String TRIM_OFFSET_2 = "trim_offset2";
    public static final String TRIM_OFFSET_3 = "trim_offset3";
    public static final String PREVIEW_720P = "preview_720P";

    public static boolean online = false;
}
