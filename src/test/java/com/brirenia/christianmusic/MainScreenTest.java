/*
 * Checks MainActivity's own controls and the utility classes they rely on. Repeat and shuffle are
 * kept in both SharedPref and Constant. The volume bar drives the music stream, and the rate
 * prompt is paced by date, play count and 'not now'. Some tests launch the app, while others call
 * Tools or DatabaseHandler directly and fill Constant.currentPlayList by hand.
 */
package com.brirenia.christianmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brirenia.christianmusic.activities.MainActivity;
import com.brirenia.christianmusic.models.ItemRadio;
import com.brirenia.christianmusic.utils.Constant;
import com.brirenia.christianmusic.utils.DatabaseHandler;
import com.brirenia.christianmusic.utils.SharedPref;
import com.brirenia.christianmusic.utils.Tools;
import com.brirenia.christianmusic.utils.Utils;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() throws Exception {
        // Clears Constant.currentPlayList and playerItemPosition, which the direct Tools tests
        // fill without launching anything.
        Harness.reset();
    }

    @Test
    public void shuffleAndRepeatAreReadAtStartAndKeptInPrefsAndConstant() throws Exception {
        // Stored before launch so the activity reads REPEAT_MODE_OFF from prefs at start.
        new SharedPref(RuntimeEnvironment.getApplication()).setPlayerRepeatMode(Player.REPEAT_MODE_OFF);
        MainActivity activity = Harness.launch();
        SharedPref sharedPref = new SharedPref(activity);
        TextView repeat = activity.findViewById(R.id.btn_repeat);
        assertEquals(Player.REPEAT_MODE_OFF, Constant.playerRepeatMode);
        assertEquals("Repeat off", repeat.getText().toString());
        // Each click moves the mode one step, from off to all and then to one. The new mode is
        // written to Constant and to prefs, and the button's text follows it.
        repeat.performClick();
        assertEquals(Player.REPEAT_MODE_ALL, Constant.playerRepeatMode);
        repeat.performClick();
        assertEquals(Player.REPEAT_MODE_ONE, sharedPref.getPlayerRepeatMode());
        assertEquals("Repeat one", repeat.getText().toString());
        // A single click turns shuffle on in Constant and prefs, and marks the button selected.
        activity.findViewById(R.id.btn_shuffle).performClick();
        assertTrue(Constant.isShuffleEnabled);
        assertTrue(sharedPref.getIsPlayerShuffleEnabled());
        assertTrue(activity.findViewById(R.id.btn_shuffle).isSelected());
    }

    @Test
    public void theVolumeBarSetsTheMusicVolume() throws Exception {
        MainActivity activity = Harness.launch();
        activity.findViewById(R.id.btn_volume).performClick();
        // The button opens a dialog; idling lets it show before ShadowDialog picks it up.
        Harness.idle();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar_volume);
        // The bar's maximum equals the stream's maximum, so progress maps one to one onto volume
        // steps: progress 3 sets volume 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theRateDialogIsPacedByDateCountNotNowAndRating() throws Exception {
        MainActivity activity = Harness.launch();
        SharedPref pref = new SharedPref(activity);
        // The first back check returns false and moves the next rate date more than a day ahead,
        // as the assert checks. A second check stays false while that date lies in the future.
        assertFalse(activity.shouldShowRateAppDialog(Utils.RATE_TYPE_BACK));
        assertTrue(pref.getNextRateDate() > System.currentTimeMillis() + 86400000L);
        assertFalse(activity.shouldShowRateAppDialog(Utils.RATE_TYPE_BACK));
        // A date in the past allows the back prompt.
        pref.setNextRateDate(System.currentTimeMillis() - 1);
        assertTrue(activity.shouldShowRateAppDialog(Utils.RATE_TYPE_BACK));
        // With the count set to 2, the first play check returns false and the second returns true.
        pref.setNextRateCount(2);
        assertFalse(activity.shouldShowRateAppDialog(Utils.RATE_TYPE_PLAY));
        assertTrue(activity.shouldShowRateAppDialog(Utils.RATE_TYPE_PLAY));
        Calendar c = Calendar.getInstance();
        // A 'not now' stamp holding today's day and month blocks the prompt even though the date
        // has passed. Calendar.MONTH counts from zero.
        pref.setNotNowDM(c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.MONTH));
        assertFalse(activity.shouldShowRateAppDialog(Utils.RATE_TYPE_BACK));
        // The value '-1' clears the stamp, so the last check tests only the rated flag. Once the
        // app is rated, back no longer prompts.
        pref.setNotNowDM("-1");
        pref.setHasRatedApp();
        assertFalse(activity.shouldShowRateAppDialog(Utils.RATE_TYPE_BACK));
    }

    @Test
    public void backAtTheRootAsksForARatingAndLaterPostponesItAndLeaves() throws Exception {
        MainActivity activity = Harness.launch();
        SharedPref pref = new SharedPref(activity);
        // A past date makes back at the root show the rating dialog instead of leaving at once.
        pref.setNextRateDate(System.currentTimeMillis() - 1);
        activity.onBackPressed();
        Harness.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you enjoy the app? Please rate it.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button pushes the date forward, resets the play counter to 0 and lets the
        // activity finish.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.idle();
        assertTrue(pref.getNextRateDate() > System.currentTimeMillis());
        assertEquals(0, pref.getNextRateCounter());
        assertTrue(activity.isFinishing());
    }

    /** A station as the server sends it (ItemRadio's duration has no setter). */
    private static ItemRadio item(String id, String duration) {
        JsonObject json = new JsonObject();
        json.addProperty("radio_id", id);
        json.addProperty("radio_name", "Station " + id);
        // A null duration is left out of the JSON, so Gson keeps the field's initial value of
        // '0:00'.
        if (duration != null) {
            json.addProperty("duration", duration);
        }
        return new Gson().fromJson(json, ItemRadio.class);
    }

    @Test
    public void nextAndPreviousWrapAroundAndShufflePicksAnotherStation() {
        Tools tools = new Tools(RuntimeEnvironment.getApplication());
        // Tools reads the shuffle flag, the list and the position from Constant, so the state is
        // set there.
        Constant.isShuffleEnabled = false;
        Constant.currentPlayList.add(item("1", null));
        Constant.currentPlayList.add(item("2", null));
        Constant.currentPlayList.add(item("3", null));
        // With three items, next from position 2 wraps to 0.
        Constant.playerItemPosition = 2;
        tools.getPosition(true);
        assertEquals(0, Constant.playerItemPosition);
        // Previous from position 0 wraps back to 2.
        tools.getPosition(false);
        assertEquals(2, Constant.playerItemPosition);
        Constant.isShuffleEnabled = true;
        // With shuffle on, each of twenty draws in a row must move off the current position.
        for (int i = 0; i < 20; i++) {
            int before = Constant.playerItemPosition;
            tools.getPosition(true);
            assertNotEquals(before, Constant.playerItemPosition);
        }
        // Cut down to one item, shuffle has nowhere else to go, so the position must stay at 0.
        Constant.currentPlayList.subList(1, 3).clear();
        Constant.playerItemPosition = 0;
        tools.getPosition(true);
        assertEquals(0, Constant.playerItemPosition);
        // Restored because isShuffleEnabled is static and Harness.reset does not clear it.
        Constant.isShuffleEnabled = false;
    }

    @Test
    public void timesParseBothFormatsAndShowHoursOnlyForLongItems() {
        // The form '4.14' reads as minutes.seconds: 4 × 60 + 14 = 254 s, which is 254000 ms.
        assertEquals(254000, Tools.calculateTime("4.14"));
        // The form h:m:s: 4 × 3600 + 22 × 60 + 30 = 15750 s.
        assertEquals(15750000, Tools.calculateTime("4:22:30"));
        // The form m:s: 3 × 60 + 15 = 195 s.
        assertEquals(195000, Tools.calculateTime("3:15"));
        // The timer format depends on the current item's duration, so the two items differ only in
        // that.
        Constant.currentPlayList.add(item("1", "1:00:00"));
        Constant.currentPlayList.add(item("2", "0:00"));
        Constant.playerItemPosition = 0;
        // The current item is an hour long, so 3725000 ms (3725 s) shows as 1:02:05.
        assertEquals("1:02:05", Tools.milliSecondsToTimer(3725000));
        Constant.playerItemPosition = 1;
        // The current item's duration is '0:00', so the same time drops the hour and shows 02:05.
        assertEquals("02:05", Tools.milliSecondsToTimer(3725000));
    }

    @Test
    public void recentStationsListNewestPlayFirstAndFavouritesAreAddedAndRemoved() throws Exception {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addRadio(DatabaseHandler.RECENT_TABLE_NAME, item("1", null));
        db.addRadio(DatabaseHandler.RECENT_TABLE_NAME, item("2", null));
        // Station 2 is touched first and station 1 after a short pause, so their timestamps
        // differ. Newest first puts 1 before 2.
        db.updateLastModified("2");
        Thread.sleep(5);
        db.updateLastModified("1");
        List<ItemRadio> recent = db.getAllFromTable(DatabaseHandler.RECENT_TABLE_NAME);
        assertEquals("1", recent.get(0).getRadio_id());
        assertEquals("2", recent.get(1).getRadio_id());
        // Favourites are added, looked up by radio id, read back by name and removed by id.
        db.addRadio(DatabaseHandler.FAVORITES_TABLE_NAME, item("7", null));
        assertTrue(db.radioExists(DatabaseHandler.FAVORITES_TABLE_NAME, "7"));
        assertEquals("Station 7", db.getAllFromTable(DatabaseHandler.FAVORITES_TABLE_NAME).get(0).getRadio_name());
        db.removeRadio(DatabaseHandler.FAVORITES_TABLE_NAME, "7");
        assertFalse(db.radioExists(DatabaseHandler.FAVORITES_TABLE_NAME, "7"));
    }
}
