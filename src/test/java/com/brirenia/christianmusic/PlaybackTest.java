/*
 * Plays stations end to end. A test launches the app, opens a category and taps a station, then
 * waits on Constant.is_playing and the now-playing texts. Harness.waitFor meanwhile creates,
 * starts and stops the services. RadioPlayerService is driven through notification actions,
 * startService intents, broadcasts and the audio-focus listener. Each path must leave Constant and
 * the shared player in the expected state.
 */
package com.brirenia.christianmusic;

import static com.brirenia.christianmusic.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirenia.christianmusic.activities.MainActivity;
import com.brirenia.christianmusic.models.ItemRadio;
import com.brirenia.christianmusic.services.RadioPlayerService;
import com.brirenia.christianmusic.services.parser.ParserM3UToURL;
import com.brirenia.christianmusic.utils.Constant;
import com.brirenia.christianmusic.utils.DatabaseHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private MainActivity activity;

    @After
    public void tearDown() throws Exception {
        // Releases the shared player and destroys the services, so a station left playing does not
        // run on into the next test.
        Harness.reset();
    }

    /** Opens the category at categoryPosition from the All tab and returns its station list. */
    private RecyclerView openCategory(int categoryPosition, String name, int stations) throws Exception {
        // Waits for the three categories, taps the one at categoryPosition, and waits for the list
        // pushed under name to hold stations rows.
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        waitFor("categories", () -> grid.getAdapter().getItemCount() == 3);
        Harness.tap(grid, categoryPosition);
        return Harness.pushedList(activity, name, stations);
    }

    private void waitPlaying(String station, String song) throws Exception {
        TextView radioName = activity.findViewById(R.id.txt_radio_name);
        TextView songName = activity.findViewById(R.id.txt_song_name);
        // Playing means three things at once: the flag is set, the station name is shown, and the
        // song title is shown. The title comes from the stream.
        waitFor(station + " playing", () -> Constant.is_playing && station.contentEquals(radioName.getText()) && song.contentEquals(songName.getText()));
        // Once all three hold, the buffering spinner must be hidden.
        assertFalse(activity.findViewById(R.id.progress_buffer).isShown());
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification and treats it as the player's.
        return shadowOf(nm).getAllNotifications().get(0);
    }

    private void sendToService(String action) throws Exception {
        // Sends the action as a notification button would, then runs the service so the command is
        // handled before any state is read.
        activity.startService(new Intent(activity, RadioPlayerService.class).setAction(action));
        Harness.runServices();
    }

    @Test
    public void tappingAStationPlaysItWithSongNameNotificationAndRecentEntry() throws Exception {
        activity = Harness.launch();
        // Worship's row 0 is Grace Radio.
        Harness.tap(openCategory(0, "Worship", 3), 0);
        waitPlaying("Grace Radio", "Amazing Grace");
        assertEquals("Grace Radio", notification().extras.getString(Notification.EXTRA_TITLE));
        // The notification carries four actions; the next test uses all of them.
        assertEquals(4, notification().actions.length);
        // The station just played, radio id 11, is first in the recent table.
        assertEquals("11", new DatabaseHandler(activity).getAllFromTable(DatabaseHandler.RECENT_TABLE_NAME).get(0).getRadio_id());
        TextView elapsed = activity.findViewById(R.id.txt_time);
        // The elapsed time shows as mm:ss, because the station has the live default duration of
        // '0:00'.
        waitFor("elapsed time", () -> elapsed.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void m3uPlsAndHlsStationsPlay() throws Exception {
        activity = Harness.launch();
        RecyclerView worship = openCategory(0, "Worship", 3);
        // Rows 1 and 2 of Worship are tapped in turn; each must start playing.
        Harness.tap(worship, 1);
        waitPlaying("Morning Praise", "Morning Has Broken");
        Harness.tap(worship, 2);
        waitPlaying("Hope FM", "Blessed Assurance");
        // Back pops Worship so that Gospel can be opened from the grid.
        activity.onBackPressed();
        Harness.tap(openCategory(1, "Gospel", 2), 0);
        waitPlaying("Gospel Live", "Gospel");
    }

    @Test
    public void notificationActionsMoveThroughTheListWithWrapAroundPauseAndClose() throws Exception {
        activity = Harness.launch();
        Harness.tap(openCategory(0, "Worship", 3), 0);
        waitPlaying("Grace Radio", "Amazing Grace");
        // Action 0 is previous: from Grace Radio at position 0 it wraps to the last of three, Hope
        // FM.
        notification().actions[0].actionIntent.send();
        waitPlaying("Hope FM", "Blessed Assurance");
        // Action 2 is next: from position 2 it wraps back to Grace Radio at 0.
        notification().actions[2].actionIntent.send();
        waitPlaying("Grace Radio", "Amazing Grace");
        // Action 1 toggles pause. A paused state has both the app flag and the player's
        // playWhenReady off, and the action's title then reads 'Play'.
        notification().actions[1].actionIntent.send();
        waitFor("paused", () -> !Constant.is_playing && !Constant.simpleExoPlayer.getPlayWhenReady());
        assertEquals("Play", notification().actions[1].title.toString());
        // The in-app play button resumes the same station.
        activity.findViewById(R.id.btn_play).performClick();
        waitFor("resumed", () -> Constant.is_playing && Constant.simpleExoPlayer.getPlayWhenReady());
        // Action 3 closes playback: the service must be destroyed, its static instance cleared and
        // is_playing false.
        notification().actions[3].actionIntent.send();
        waitFor("closed", () -> Harness.service(RadioPlayerService.class) == null);
        assertNull(RadioPlayerService.getInstance());
        assertFalse(Constant.is_playing);
    }

    @Test
    public void atTheEndOfAStreamRepeatAllPlaysTheNextAndRepeatOffPauses() throws Exception {
        activity = Harness.launch();
        RecyclerView worship = openCategory(0, "Worship", 3);
        Harness.tap(worship, 0);
        // Grace Radio's stream ends and the next item, Morning Praise, starts, so the starting
        // mode is repeat all.
        waitPlaying("Grace Radio", "Amazing Grace");
        waitPlaying("Morning Praise", "Morning Has Broken");
        // Two clicks move the mode from all to one to off.
        activity.findViewById(R.id.btn_repeat).performClick();
        activity.findViewById(R.id.btn_repeat).performClick();
        assertEquals("Repeat off", ((TextView) activity.findViewById(R.id.btn_repeat)).getText().toString());
        // With repeat off, Hope FM, the last of three, plays to its end. The player then pauses
        // and the position stays at 2.
        Harness.tap(worship, 2);
        waitPlaying("Hope FM", "Blessed Assurance");
        waitFor("paused at the end", () -> !Constant.is_playing && !Constant.simpleExoPlayer.getPlayWhenReady());
        assertEquals(2, Constant.playerItemPosition);
    }

    @Test
    public void mediaButtonNoisyOutputCallsAndFocusLossPause() throws Exception {
        activity = Harness.launch();
        Harness.tap(openCategory(0, "Worship", 3), 0);
        waitPlaying("Grace Radio", "Amazing Grace");
        // A play/pause key press sent as an ordered broadcast toggles playback: the first press
        // pauses and the second resumes.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(activity.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        activity.sendOrderedBroadcast(press, null);
        waitFor("paused by the media button", () -> !Constant.is_playing);
        activity.sendOrderedBroadcast(press, null);
        waitFor("resumed by the media button", () -> Constant.is_playing);

        // Audio becoming noisy, as when headphones are unplugged, pauses playback.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor("paused when unplugged", () -> !Constant.is_playing);
        activity.findViewById(R.id.btn_play).performClick();
        waitFor("resumed", () -> Constant.is_playing);

        // A ringing phone state pauses playback.
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        waitFor("paused by a call", () -> !Constant.is_playing);
        activity.findViewById(R.id.btn_play).performClick();
        waitFor("resumed", () -> Constant.is_playing);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Takes the listener from the app's last focus request; a permanent loss pauses playback.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitFor("paused on focus loss", () -> !Constant.is_playing);
    }

    @Test
    public void aStationWhoseStreamFailsShowsTheErrorAndStops() throws Exception {
        activity = Harness.launch();
        // A station built by hand whose stream is expected to fail to load.
        ItemRadio broken = new ItemRadio();
        broken.setRadio_id("99");
        broken.setRadio_name("Gone FM");
        broken.setRadio_url("https://media.example/stream/99");
        Constant.currentPlayList.add(broken);
        // Plays position 0 of the shared list directly, without opening a category.
        activity.clickPlay(0, true);
        waitFor("error toast", () -> "Error loading the radio".equals(ShadowToast.getTextOfLatestToast()));
        // The service stops itself after the error, and runServices inside waitFor then destroys
        // it.
        waitFor("stopped", () -> Harness.service(RadioPlayerService.class) == null);
        assertFalse(Constant.is_playing);
    }

    @Test
    public void nextWithoutNetworkOnlyShowsTheToast() throws Exception {
        activity = Harness.launch();
        Harness.tap(openCategory(0, "Worship", 3), 0);
        waitPlaying("Grace Radio", "Amazing Grace");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed while Grace Radio plays at position 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sendToService(RadioPlayerService.ACTION_NEXT);
        // Next only shows the toast: the position stays at 0 instead of moving to 1.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Constant.playerItemPosition);
    }

    @Test
    public void playlistParserTakesTheM3uLineThePlsUrlAndTheFirstExtendedEntry() throws Exception {
        Harness.launch();
        // From an m3u the parser takes the stream line, and from a pls the URL entry.
        assertEquals("https://media.example/stream/12", ParserM3UToURL.parse("https://media.example/playlist/12.m3u", "m3u"));
        assertEquals("https://media.example/stream/13", ParserM3UToURL.parse("https://media.example/playlist/13.pls", "pls"));
        // A pls with no URL gives null.
        assertNull(ParserM3UToURL.parse("https://media.example/playlist/none.pls", "pls"));
        // A standard m3u file passed as m3u8 gives the same result as m3u.
        assertEquals("https://media.example/stream/12", ParserM3UToURL.parse("https://media.example/playlist/12.m3u", "m3u8"));
        // An entry with neither the #EXTM3U header before it nor a duration in it.
        HttpServer playlist = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers any path with an #EXTINF entry that has no duration, followed by its stream URL.
        playlist.createContext("/", exchange -> {
            byte[] body = "#EXTINF:,Hope FM\nhttps://media.example/stream/13\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        playlist.start();
        try {
            // The address uses the loopback host and the port picked at bind time; the parser must
            // return the line after #EXTINF.
            assertEquals("https://media.example/stream/13", ParserM3UToURL.parse("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + playlist.getAddress().getPort() + "/13.m3u8", "m3u8"));
        } finally {
            // Stops the server even when the assertion fails.
            playlist.stop(0);
        }
    }
}
