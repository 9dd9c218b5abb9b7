/*
 * Reads and writes app settings in the private "setting" preferences file: theme colours,
 * sleep-timer state, player shuffle and repeat modes, rate-the-app prompt state and alarm state.
 * Each setter writes with apply, which updates the in-memory values at once and saves to disk in
 * the background. Each getter returns a fixed default when its key was never written.
 */
package com.brirenia.christianmusic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.Player;
import com.brirenia.christianmusic.R;

public class SharedPref {

    private final SharedPreferences sharedPreferences;
    private final Context context;

    public SharedPref(Context ctx) {
        context = ctx;
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public int getFirstColor() {
        // With no saved colour, this returns the theme's colorPrimaryDark, and getSecondColor
        // returns colorPrimary.
        return sharedPreferences.getInt("first", ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public int getSecondColor() {
        return sharedPreferences.getInt("second", ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Clears the timer once its stored time has passed. With sleepTime 1000 and the clock at 5000,
     * it resets all three values. A missing time reads as 0, so in that case it also writes the
     * off state again.
     */
    public void setCheckSleepTime() {
        long sleepTime = getSleepTime();
        long currentTime = System.currentTimeMillis();
        if(sleepTime <= currentTime){
            setSleepTime(false,0, 0 );
        }
    }
    /**
     * time is compared with System.currentTimeMillis, so it is an epoch time in milliseconds. The
     * three values are written in one edit so they change together.
     */
    public void setSleepTime(Boolean isTimerOn, long time, int sleepTimerID) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isTimerOn", isTimerOn);
        editor.putLong("sleepTime", time);
        editor.putInt("sleepTimeID",sleepTimerID);
        editor.apply();
    }

    public Boolean getIsSleepTimeOn() {
        return sharedPreferences.getBoolean("isTimerOn", false);
    }

    public long getSleepTime() {
        return sharedPreferences.getLong("sleepTime",0);
    }

    public int getSleepID(){
        return sharedPreferences.getInt("sleepTimeID",0);
    }

    public void setIsPlayerShuffleEnabled(boolean isShuffleEnabled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isShuffleEnabled", isShuffleEnabled);
        editor.apply();
    }

    public boolean getIsPlayerShuffleEnabled() {
        return sharedPreferences.getBoolean("isShuffleEnabled", false);
    }

    public void setPlayerRepeatMode(int repeatMode) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("playerRepeatMode", repeatMode);
        editor.apply();
    }

    /**
     * The defaults for shuffle and repeat match the statics in Constant.
     */
    public int getPlayerRepeatMode() {
        return sharedPreferences.getInt("playerRepeatMode", Player.REPEAT_MODE_ALL);
    }

    public boolean getHasRatedApp() {
        return sharedPreferences.getBoolean("has_rated_app", false);
    }

    public void setHasRatedApp() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("has_rated_app", true);
        editor.apply();
    }

    /**
     * This method returns -1, the day-month text and the count return "-1" and -1, and the counter
     * returns 0, until a value is saved.
     */
    public long getNextRateDate() {
        return sharedPreferences.getLong("next_rate_app_date", -1);
    }
    public void setNextRateDate(long date) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("next_rate_app_date", date);
        editor.apply();
    }

    public String getNotNowDM() {
        return sharedPreferences.getString("not_now_day_month", "-1");
    }
    public void setNotNowDM(String date) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("not_now_day_month", date);
        editor.apply();
    }

    public int getNextRateCounter() {
        return sharedPreferences.getInt("next_rate_app_counter", 0);
    }
    public void setNextRateCounter(int count) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("next_rate_app_counter", count);
        editor.apply();
    }

    public int getNextRateCount() {
        return sharedPreferences.getInt("next_rate_app_count", -1);
    }
    public void setNextRateCount(int count) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("next_rate_app_count", count);
        editor.apply();
    }

    /**
     * The one-shot alarm: whether it is set and the favourite station it plays.
     */
    public void setAlarm(Boolean isAlarmOn, String radioId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isAlarmOn", isAlarmOn);
        editor.putString("alarmRadioId", radioId);
        editor.apply();
    }

    public Boolean getIsAlarmOn() {
        return sharedPreferences.getBoolean("isAlarmOn", false);
    }

    public String getAlarmRadioId() {
        return sharedPreferences.getString("alarmRadioId", "");
    }
}
