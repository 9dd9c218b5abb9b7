/*
 * Robolectric tests of the sleep timer and the wake-up alarm set from MainActivity's navigation
 * drawer. Each test launches the activity, works the drawer, dialogs and time picker as a user
 * would, then checks the PendingIntent held by the shadow AlarmManager and the flags kept in
 * SharedPref. Alarms are fired by sending their PendingIntent directly, without moving the clock
 * forward. Playback state such as Constant.currentPlayList and Constant.is_playing is static and
 * shared with the app, and Harness.reset runs after every test.
 */
package com.brirenia.christianmusic;

import static com.brirenia.christianmusic.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brirenia.christianmusic.activities.MainActivity;
import com.brirenia.christianmusic.models.ItemRadio;
import com.brirenia.christianmusic.services.MyIntentService;
import com.brirenia.christianmusic.services.RadioPlayerService;
import com.brirenia.christianmusic.utils.Constant;
import com.brirenia.christianmusic.utils.DatabaseHandler;
import com.brirenia.christianmusic.utils.SharedPref;
import com.brirenia.christianmusic.utils.SleepTimeReceiver;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimerAlarmTest {

    /**
     * Set by each test before any helper runs; the helpers read it, so calling one before
     * Harness.launch fails with a NullPointerException.
     */
    private MainActivity activity;
    private SharedPref sharedPref;

    @After
    public void tearDown() throws Exception {
        Harness.reset();
    }

    /**
     * Fetched anew on each call, so the list of scheduled alarms reflects the moment of the call.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * performIdentifierAction runs the drawer item's handler as a tap would, and Harness.idle
     * comes before any read of the dialog it opens.
     */
    private void drawerItem(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        Harness.idle();
    }

    /**
     * Taps the first entry of the sleep timer list; the tests treat that entry as 15 minutes, as
     * the checks on the stored time and the dialog message show.
     */
    private void setSleepTimer() {
        drawerItem(R.id.nav_sleep_timer);
        // getLatestDialog returns the most recently shown dialog, so this relies on the drawer tap
        // having just opened the choice list.
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choices.getListView()).performItemClick(0);
        Harness.idle();
    }

    @Test
    public void theSleepTimerStopsPlaybackWhenItFires() throws Exception {
        activity = Harness.launch();
        sharedPref = new SharedPref(activity);
        // The play list gets its single station before clickPlay is given position 0.
        Constant.currentPlayList.add(station());
        activity.clickPlay(0, true);
        waitFor("playing", () -> Constant.is_playing);
        setSleepTimer();
        assertTrue(sharedPref.getIsSleepTimeOn());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The PendingIntent is unwrapped to its saved Intent to confirm that it targets
        // SleepTimeReceiver.
        assertEquals(SleepTimeReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(sharedPref.getSleepTime(), alarm.triggerAtTime);
        // The stored time must lie 15 minutes (900000 ms) from now, within 5 s; for example, set
        // at t, a trigger near t + 900000 passes.
        assertTrue(Math.abs(sharedPref.getSleepTime() - System.currentTimeMillis() - 15 * 60000) < 5000);
        // Sending the PendingIntent delivers the broadcast at once instead of waiting 15 minutes.
        alarm.operation.send();
        waitFor("stopped", () -> Harness.service(RadioPlayerService.class) == null);
        assertFalse(Constant.is_playing);
        assertFalse(sharedPref.getIsSleepTimeOn());
    }

    @Test
    public void aRunningSleepTimerShowsTheTimeLeftAndCanBeCancelledAndAnExpiredOneIsClearedAtStart() throws Exception {
        // A sleep time one second in the past is stored with the flag on before launch, using the
        // application context because no activity exists yet. The next assertion expects the
        // activity's start to clear this expired timer, and the third argument is never checked.
        new SharedPref(RuntimeEnvironment.getApplication()).setSleepTime(true, System.currentTimeMillis() - 1000, 7);
        activity = Harness.launch();
        sharedPref = new SharedPref(activity);
        assertFalse(sharedPref.getIsSleepTimeOn());
        setSleepTimer();
        // Opening the item again while a timer runs is expected to show the time left. The message
        // must still read 15 min although a moment has passed since the timer was set.
        drawerItem(R.id.nav_sleep_timer);
        AlertDialog running = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Playback stops in 15 min", ((TextView) running.findViewById(android.R.id.message)).getText().toString());
        running.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertFalse(sharedPref.getIsSleepTimeOn());
        // Cancelling must remove the AlarmManager entry as well as clear the flag.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    private ItemRadio station() {
        ItemRadio radio = new ItemRadio();
        radio.setRadio_id("11");
        radio.setRadio_name("Grace Radio");
        radio.setCategory_name("Worship");
        radio.setRadio_url("https://media.example/stream/11");
        return radio;
    }

    /** Switches the alarm on, picks the one favourite and sets a time two minutes ahead. */
    private SwitchCompat setAlarm() {
        // The favourite is written straight to the database, so the list the switch opens has
        // exactly one row, and tapping row 0 picks it.
        new DatabaseHandler(activity).addRadio(DatabaseHandler.FAVORITES_TABLE_NAME, station());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        SwitchCompat alarmSwitch = nav.getMenu().findItem(R.id.nav_alarm).getActionView().findViewById(R.id.drawer_alarm_switch);
        // Checking the switch opens the favourites dialog, and the tap then opens the
        // TimePickerDialog; each one is read through getLatestDialog.
        alarmSwitch.setChecked(true);
        Harness.idle();
        RecyclerView favourites = Harness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        Harness.tap(favourites, 0);
        Harness.idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker keeps only hour and minute, so seconds are dropped and the trigger lands one
        // to two minutes ahead. For example, at 10:30:40 the picker gets 10:32, which is 80 s away
        // and passes the 60000 to 120000 ms check.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        return alarmSwitch;
    }

    @Test
    public void theAlarmPlaysTheChosenFavouriteWhenMyIntentServiceRelaysIt() throws Exception {
        activity = Harness.launch();
        SwitchCompat alarmSwitch = setAlarm();
        assertTrue(new SharedPref(activity).getIsAlarmOn());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        // The alarm targets MyIntentService with ACTION_START_ALARM rather than the player service
        // itself.
        assertEquals(MyIntentService.class.getName(), start.getComponent().getClassName());
        assertEquals(MyIntentService.ACTION_START_ALARM, start.getAction());
        long inTwoMinutes = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(inTwoMinutes > 60000 && inTwoMinutes <= 120000);
        // Sending the PendingIntent runs the alarm path at once. The test then waits for playback
        // and expects the chosen favourite's name on screen.
        alarm.operation.send();
        waitFor("alarm station playing", () -> Constant.is_playing);
        assertEquals("Grace Radio", ((TextView) activity.findViewById(R.id.txt_radio_name)).getText().toString());
        // After firing, both the switch and the stored flag must be off again.
        assertFalse(alarmSwitch.isChecked());
        assertFalse(new SharedPref(activity).getIsAlarmOn());
    }

    @Test
    public void switchingTheAlarmOffCancelsIt() throws Exception {
        activity = Harness.launch();
        SwitchCompat alarmSwitch = setAlarm();
        assertEquals(1, alarms().getScheduledAlarms().size());
        alarmSwitch.setChecked(false);
        // No idle call comes before this check, so the cancel must happen within setChecked
        // itself.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(new SharedPref(activity).getIsAlarmOn());
    }
}
