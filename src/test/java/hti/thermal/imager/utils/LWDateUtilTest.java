/*
 * Checks that getUTCTimeMillis adds the zone's offset including daylight saving for that date:
 * Berlin gives one hour over getTimeMillis in January, two in July.
 */
package hti.thermal.imager.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

public class LWDateUtilTest {

    @Test
    public void utcTimeAddsTheDaylightSavingOnlyWhenTheDateHasIt() {
        // The default zone is global, so it is restored in finally for other tests.
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            long hour = 3600000;
            assertEquals(LWDateUtil.getTimeMillis("2026-01-15 12:00:00") + hour, LWDateUtil.getUTCTimeMillis("2026-01-15 12:00:00"));
            assertEquals(LWDateUtil.getTimeMillis("2026-07-15 12:00:00") + 2 * hour, LWDateUtil.getUTCTimeMillis("2026-07-15 12:00:00"));
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
