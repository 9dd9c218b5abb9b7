package com.brirenia.christianmusic;

import static com.brirenia.christianmusic.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirenia.christianmusic.activities.MainActivity;
import com.brirenia.christianmusic.utils.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @After
    public void tearDown() throws Exception {
        Harness.reset();
    }

    @Test
    public void tappingAStationPlaysItWithSongNameAndNotification() throws Exception {
        MainActivity activity = Harness.launch();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        waitFor("categories", () -> grid.getAdapter().getItemCount() == 3);
        Harness.tap(grid, 0);
        waitFor("stations", () -> activity.getSupportFragmentManager().findFragmentByTag("Worship") != null
                && ((RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("Worship").requireView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3);
        RecyclerView stations = activity.getSupportFragmentManager().findFragmentByTag("Worship").requireView().findViewById(R.id.recyclerView);
        Harness.tap(stations, 0);
        TextView song = activity.findViewById(R.id.txt_song_name);
        waitFor("playing", () -> Constant.is_playing);
        waitFor("stream title", () -> "Amazing Grace".contentEquals(song.getText()));
        assertEquals("Grace Radio", ((TextView) activity.findViewById(R.id.txt_radio_name)).getText().toString());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Grace Radio", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(4, notification.actions.length);
    }
}
