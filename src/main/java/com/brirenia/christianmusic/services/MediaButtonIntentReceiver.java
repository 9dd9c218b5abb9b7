/*
 * Turns a hardware media-button press into a play/pause toggle for the running RadioPlayerService,
 * and ignores every other broadcast.
 */
package com.brirenia.christianmusic.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    public MediaButtonIntentReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Received!", Toast.LENGTH_SHORT).show();
        String intentAction = intent.getAction();

        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        // Media-button broadcasts carry the pressed key in this extra; without it there is nothing
        // to act on.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        int action = event.getAction();

        // Only the key-down half of a press toggles, so one press and release toggles once rather
        // than twice.
        if (action == KeyEvent.ACTION_DOWN){
            // When there is no service instance, nothing is playing, and no service is started in
            // that case.
            if (RadioPlayerService.getInstance() != null){
                Intent i = new Intent(context, RadioPlayerService.class);
                i.setAction(RadioPlayerService.ACTION_TOGGLE);
                context.startService(i);
            }
        }

        abortBroadcast();
    }
}
