/*
 * Computes rate-prompt timing: random day and count ranges, a check against the stored day, and
 * the next prompt time.
 */
package com.brirenia.christianmusic.utils;

import java.util.Calendar;
import java.util.Random;

public class Utils {

    public static int RATE_TYPE_PLAY = 1;
    public static int RATE_TYPE_BACK = 0;

    private static int randomDay() {
        Random random = new Random();
        // nextInt(3) gives 0 to 2, so the result is 2 to 4 days.
        return random.nextInt(3) + 2;
    }

    public static int randomTimesRange() {
        Random random = new Random();
        return random.nextInt(5) + 3;
    }

    public static boolean isNextDay(SharedPref pref) {
        Calendar c = Calendar.getInstance();
        // Month is zero-based, so 5 March gives "5/2".
        String day = c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.MONTH);
        return !pref.getNotNowDM().equals(day);
    }

    public static long generateNextAppRateTime() {
        long randomDay = randomDay() * 86400000L;
        long nowTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        long hourToMillis = calendar.get(Calendar.HOUR_OF_DAY) * 3600000L;
        long minToMillis = calendar.get(Calendar.MINUTE) * 60000L;
        // Subtracts today's elapsed hours and minutes, so 14:30 plus 3 days lands near midnight
        // three days on.
        return nowTime + randomDay - (hourToMillis + minToMillis);
    }

}
