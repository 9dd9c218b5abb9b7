/*
 * When the sleep timer fires, clears the stored timer if it is on and sends ACTION_STOP to
 * RadioPlayerService. The stop is sent even if the timer was already off.
 */
package com.brirenia.christianmusic.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirenia.christianmusic.services.RadioPlayerService;

public class SleepTimeReceiver extends BroadcastReceiver {
    SharedPref sharedPref;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            sharedPref = new SharedPref(context);
            if(sharedPref.getIsSleepTimeOn()){
                sharedPref.setSleepTime(false, 0, 0);
            }

            Intent playerIntent = new Intent(context, RadioPlayerService.class);
            playerIntent.setAction(RadioPlayerService.ACTION_STOP);
            context.startService(playerIntent);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
