/*
 * Relays an alarm request as a broadcast. onHandleIntent runs on the IntentService worker thread.
 * For an ACTION_START_ALARM intent it copies the recurring flag and the seven weekday flags into a
 * new intent with the same action, then sends it to whatever receivers listen for that action.
 */
package com.brirenia.christianmusic.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brirenia.christianmusic.utils.Constant;

public class MyIntentService extends IntentService {
    public static final String ACTION_START_ALARM = "ACTION_START_ALARM";

    public MyIntentService() {
        super(MyIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("BABIB", "MyIntentService.onHandleIntent()");
        // Gets data from the incoming Intent
        if (intent != null) {
            String action = intent.getAction();
            // Any other action, or a null intent, does nothing.
            if (ACTION_START_ALARM.equals(action)) {
                try {
                    Log.e("BABIB", "MyIntentService.onHandleIntent() ACTION_START_ALARM=true");


                    // The new intent names no component, so only its action decides who receives
                    // it. A flag missing from the incoming intent is copied as false.
                    Intent i = new Intent();
                    i.setAction(intent.getAction());
                    i.putExtra(Constant.RECURRING, intent.getBooleanExtra(Constant.RECURRING, false));
                    i.putExtra(Constant.MONDAY, intent.getBooleanExtra(Constant.MONDAY, false));
                    i.putExtra(Constant.TUESDAY, intent.getBooleanExtra(Constant.TUESDAY, false));
                    i.putExtra(Constant.WEDNESDAY, intent.getBooleanExtra(Constant.WEDNESDAY, false));
                    i.putExtra(Constant.THURSDAY, intent.getBooleanExtra(Constant.THURSDAY, false));
                    i.putExtra(Constant.FRIDAY, intent.getBooleanExtra(Constant.FRIDAY, false));
                    i.putExtra(Constant.SATURDAY, intent.getBooleanExtra(Constant.SATURDAY, false));
                    i.putExtra(Constant.SUNDAY, intent.getBooleanExtra(Constant.SUNDAY, false));
                    sendBroadcast(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
