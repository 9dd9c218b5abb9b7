/*
 * Main screen that sets up the catalogue tabs, the player bar, and the drawer's sleep-timer and
 * alarm entries. Player state lives in static Constant fields. Taps turn into intents to
 * RadioPlayerService through playerAction, and the public setters for buffering, song name, play
 * state and elapsed time update the bar. Shuffle, repeat, the sleep timer, the alarm and the rate
 * dialog keep their state in SharedPref. A scheduled alarm reaches the activity as a broadcast
 * that is registered in onCreate and unregistered in onDestroy.
 */
package com.brirenia.christianmusic.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.brirenia.christianmusic.R;
import com.brirenia.christianmusic.adapters.AlarmAdapterCategory;
import com.brirenia.christianmusic.databinding.LytTabBinding;
import com.brirenia.christianmusic.databinding.LytVolumeBinding;
import com.brirenia.christianmusic.databinding.SwitchItemBinding;
import com.brirenia.christianmusic.fragments.AllTabFragment;
import com.brirenia.christianmusic.fragments.FavouritesTabFragment;
import com.brirenia.christianmusic.models.ItemRadio;
import com.brirenia.christianmusic.services.MyIntentService;
import com.brirenia.christianmusic.services.RadioPlayerService;
import com.brirenia.christianmusic.utils.Constant;
import com.brirenia.christianmusic.utils.DatabaseHandler;
import com.brirenia.christianmusic.utils.SharedPref;
import com.brirenia.christianmusic.utils.SleepTimeReceiver;
import com.brirenia.christianmusic.utils.Tools;
import com.brirenia.christianmusic.utils.Utils;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * The hub: tabs over the station catalogue, the player bar, and the drawer with the sleep timer and
 * the alarm. RadioPlayerService calls back into it while it plays.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set right after MobileAds.initialize in onCreate and never reset here.
     */
    public static boolean isMobileAdsInitializeCalled = false;
    /**
     * A fixed request code, so a new alarm replaces the pending one and cancel finds it.
     */
    private static final int ALARM_REQUEST_CODE = 100;

    private SharedPref sharedPref;
    private AlarmManager alarmManager;
    private DrawerLayout drawerLayout;
    private SwitchItemBinding alarmBinding;
    private TextView txt_radio_name, txt_song_name, txt_time;
    private ProgressBar progress_buffer;
    private Button btn_play, btn_shuffle, btn_repeat;
    /**
     * Bound to the main looper, so the progress runnable updates views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPref = new SharedPref(this);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Loaded before showShuffleRepeat at the end of the button setup, so the buttons start in
        // the saved state.
        Constant.isShuffleEnabled = sharedPref.getIsPlayerShuffleEnabled();
        Constant.playerRepeatMode = sharedPref.getPlayerRepeatMode();
        sharedPref.setCheckSleepTime();

        MobileAds.initialize(this);
        isMobileAdsInitializeCalled = true;

        LytTabBinding tabBinding = LytTabBinding.inflate(getLayoutInflater(), findViewById(R.id.tab_container), true);
        setSupportActionBar(tabBinding.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, tabBinding.toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab reaches the resumed
        // state. The adapter calls getItem only for a position whose fragment is not already in
        // the fragment manager.
        tabBinding.viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new AllTabFragment() : new FavouritesTabFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_all : R.string.tab_favourites);
            }
        });
        tabBinding.tabs.setupWithViewPager(tabBinding.viewpager);

        txt_radio_name = findViewById(R.id.txt_radio_name);
        txt_song_name = findViewById(R.id.txt_song_name);
        txt_time = findViewById(R.id.txt_time);
        progress_buffer = findViewById(R.id.progress_buffer);
        btn_play = findViewById(R.id.btn_play);
        btn_shuffle = findViewById(R.id.btn_shuffle);
        btn_repeat = findViewById(R.id.btn_repeat);
        btn_play.setOnClickListener(v -> {
            // With a live service, the button toggles play and pause. Without one, it restarts the
            // remembered position, but only when a playlist was loaded earlier.
            if (RadioPlayerService.getInstance() != null) {
                playerAction(RadioPlayerService.ACTION_TOGGLE);
            } else if (!Constant.currentPlayList.isEmpty()) {
                clickPlay(Constant.playerItemPosition, true);
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(v -> playerAction(RadioPlayerService.ACTION_NEXT));
        findViewById(R.id.btn_previous).setOnClickListener(v -> playerAction(RadioPlayerService.ACTION_PREVIOUS));
        btn_shuffle.setOnClickListener(v -> {
            Constant.isShuffleEnabled = !Constant.isShuffleEnabled;
            sharedPref.setIsPlayerShuffleEnabled(Constant.isShuffleEnabled);
            showShuffleRepeat();
        });
        btn_repeat.setOnClickListener(v -> {
            // All, then one, then off, then all again.
            Constant.playerRepeatMode = Constant.playerRepeatMode == Player.REPEAT_MODE_ALL ? Player.REPEAT_MODE_ONE
                    : Constant.playerRepeatMode == Player.REPEAT_MODE_ONE ? Player.REPEAT_MODE_OFF : Player.REPEAT_MODE_ALL;
            sharedPref.setPlayerRepeatMode(Constant.playerRepeatMode);
            showShuffleRepeat();
        });
        findViewById(R.id.btn_volume).setOnClickListener(v -> showVolume());
        showShuffleRepeat();

        NavigationView navigationView = findViewById(R.id.nav_view);
        alarmBinding = SwitchItemBinding.inflate(getLayoutInflater());
        // The switch sits in the alarm menu item's action view, so its state shows in the drawer.
        navigationView.getMenu().findItem(R.id.nav_alarm).setActionView(alarmBinding.getRoot());
        alarmBinding.drawerAlarmSwitch.setChecked(sharedPref.getIsAlarmOn());
        alarmBinding.drawerAlarmSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            // Comparing with the stored flag makes setChecked calls from code do nothing. The
            // receiver and the cancel listeners set the switch to match a flag that is already
            // false, so no second cancel or station picker follows.
            if (isChecked && !sharedPref.getIsAlarmOn()) {
                chooseAlarmStation();
            } else if (!isChecked && sharedPref.getIsAlarmOn()) {
                alarmManager.cancel(alarmIntent());
                sharedPref.setAlarm(false, "");
            }
        });
        navigationView.setNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.nav_sleep_timer) {
                drawerLayout.closeDrawer(GravityCompat.START);
                showSleepTimer();
            } else {
                // Any item other than the sleep timer toggles the switch, which runs the listener
                // above.
                alarmBinding.drawerAlarmSwitch.toggle();
            }
            return true;
        });
        IntentFilter alarmFilter = new IntentFilter(MyIntentService.ACTION_START_ALARM);
        // From API 33, the three-argument overload limits the receiver to broadcasts from this
        // app. Older versions only have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(alarmReceiver, alarmFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(alarmReceiver, alarmFilter);
        }

        // A new activity while the service plays (e.g. opened from the notification) takes over
        // its callbacks.
        if (RadioPlayerService.getInstance() != null) {
            RadioPlayerService.initNewContext(this);
            changePlayPause(Constant.is_playing);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering and removing the pending runnable stops callbacks from reaching views of a
        // destroyed activity.
        unregisterReceiver(alarmReceiver);
        handler.removeCallbacks(progressUpdate);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && shouldShowRateAppDialog(Utils.RATE_TYPE_BACK)) {
            rateAppDialog(Utils.RATE_TYPE_BACK);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Plays Constant.currentPlayList at position; isRadio is kept in Constant.radio_type.
     */
    public void clickPlay(int position, boolean isRadio) {
        Constant.radio_type = isRadio;
        Constant.playerItemPosition = position;
        // position must be a valid index into Constant.currentPlayList, or get throws. The service
        // instance is created and given this activity and the item before the play intent is sent.
        RadioPlayerService.createInstance().initialize(this, Constant.currentPlayList.get(position));
        playerAction(RadioPlayerService.ACTION_PLAY);
    }

    private void playerAction(String action) {
        // ACTION_PLAY always starts the service. Any other action is sent only when an instance
        // exists, so next or previous with nothing playing never starts it.
        if (action.equals(RadioPlayerService.ACTION_PLAY) || RadioPlayerService.getInstance() != null) {
            Intent intent = new Intent(this, RadioPlayerService.class);
            intent.setAction(action);
            startService(intent);
        }
    }

    public void setBuffer(boolean isBuffering) {
        progress_buffer.setVisibility(isBuffering ? ProgressBar.VISIBLE : ProgressBar.GONE);
    }

    /**
     * Shows the song under the name of the station now at Constant.playerItemPosition.
     */
    public void changeSongName(String songName) {
        // Reads the station at Constant.playerItemPosition, which must still be a valid index.
        txt_radio_name.setText(Constant.currentPlayList.get(Constant.playerItemPosition).getRadio_name());
        txt_song_name.setText(songName);
    }

    public void changePlayPause(boolean isPlaying) {
        Constant.is_playing = isPlaying;
        btn_play.setText(isPlaying ? R.string.pause : R.string.play);
    }

    /**
     * Keeps the elapsed time current while playing; it stops by itself once playback stops.
     */
    public void seekBarUpdate() {
        // Removing before posting keeps exactly one update chain running, however often this is
        // called.
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
    }

    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            // The chain ends at the first tick after is_playing turns false or the player is gone.
            // It then needs another seekBarUpdate call to restart.
            if (Constant.is_playing && Constant.simpleExoPlayer != null) {
                txt_time.setText(Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition()));
                handler.postDelayed(this, Constant.DELAY_PROGRESS);
            }
        }
    };

    private void showShuffleRepeat() {
        btn_shuffle.setSelected(Constant.isShuffleEnabled);
        btn_repeat.setText(Constant.playerRepeatMode == Player.REPEAT_MODE_ALL ? R.string.repeat_all
                : Constant.playerRepeatMode == Player.REPEAT_MODE_ONE ? R.string.repeat_one : R.string.repeat_off);
    }

    private void showVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        LytVolumeBinding volumeBinding = LytVolumeBinding.inflate(getLayoutInflater());
        // The seek bar runs from 0 to the music stream's maximum. Flags of 0 set the volume
        // without showing the system volume panel.
        volumeBinding.seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBinding.seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeBinding.seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        new AlertDialog.Builder(this).setView(volumeBinding.getRoot()).show();
    }

    private void showSleepTimer() {
        if (sharedPref.getIsSleepTimeOn()) {
            // Minutes are rounded up by truncating and adding one. For example, 90,000 ms left
            // gives 1 + 1 = 2 minutes.
            long minutesLeft = (sharedPref.getSleepTime() - System.currentTimeMillis()) / 60000 + 1;
            new AlertDialog.Builder(this).setTitle(R.string.sleep_timer)
                    .setMessage(getString(R.string.sleep_time_left, minutesLeft))
                    .setPositiveButton(R.string.cancel_timer, (dialog, which) -> {
                        // The stored id rebuilds a PendingIntent with the same request code, which
                        // lets cancel match the scheduled one.
                        alarmManager.cancel(sleepIntent(sharedPref.getSleepID()));
                        sharedPref.setSleepTime(false, 0, 0);
                    }).show();
        } else {
            int[] minutes = getResources().getIntArray(R.array.sleep_time_minutes);
            new AlertDialog.Builder(this).setTitle(R.string.sleep_timer)
                    .setItems(R.array.sleep_time_names, (dialog, which) -> {
                        // The long literal keeps the product in long arithmetic. For example, 30
                        // minutes adds 1,800,000 ms to the current time.
                        long time = System.currentTimeMillis() + minutes[which] * 60000L;
                        // A random non-negative request code, kept in SharedPref so the timer can
                        // be cancelled later.
                        int id = new Random().nextInt(Integer.MAX_VALUE);
                        sharedPref.setSleepTime(true, time, id);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, time, sleepIntent(id));
                    }).show();
        }
    }

    private PendingIntent sleepIntent(int id) {
        return PendingIntent.getBroadcast(this, id, new Intent(this, SleepTimeReceiver.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void chooseAlarmStation() {
        // Only favourite stations can be chosen, shown three per row. With no favourites, the only
        // way out is to cancel, which turns the switch back off.
        List<ItemRadio> favourites = new DatabaseHandler(this).getAllFromTable(DatabaseHandler.FAVORITES_TABLE_NAME);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        AlarmAdapterCategory adapter = new AlarmAdapterCategory(this, favourites);
        recyclerView.setAdapter(adapter);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.alarm_choose_station).setView(recyclerView)
                .setOnCancelListener(d -> alarmBinding.drawerAlarmSwitch.setChecked(false)).show();
        adapter.setOnItemClickListener((view, radio) -> {
            dialog.dismiss();
            chooseAlarmTime(radio);
        });
    }

    private void chooseAlarmTime(ItemRadio radio) {
        Calendar now = Calendar.getInstance();
        TimePickerDialog picker = new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            Calendar alarm = Calendar.getInstance();
            alarm.set(Calendar.HOUR_OF_DAY, hourOfDay);
            alarm.set(Calendar.MINUTE, minute);
            alarm.set(Calendar.SECOND, 0);
            alarm.set(Calendar.MILLISECOND, 0);
            // A time already past today rings tomorrow.
            if (alarm.getTimeInMillis() <= System.currentTimeMillis()) {
                alarm.add(Calendar.DAY_OF_MONTH, 1);
            }
            // The alarm flag and station id are saved before the alarm is scheduled. The receiver
            // later finds the station through this id.
            sharedPref.setAlarm(true, radio.getRadio_id());
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(), alarmIntent());
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        picker.setOnCancelListener(d -> alarmBinding.drawerAlarmSwitch.setChecked(false));
        picker.show();
    }

    private PendingIntent alarmIntent() {
        Intent intent = new Intent(this, MyIntentService.class);
        intent.setAction(MyIntentService.ACTION_START_ALARM);
        // RECURRING is false, so the alarm fires once. The receiver also clears it after it fires.
        intent.putExtra(Constant.RECURRING, false);
        return PendingIntent.getService(this, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * MyIntentService relays the alarm here; the one-shot alarm goes off and its station plays as
     * after a tap.
     */
    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Looks the station up again by the stored id in the favourites table. If it was
            // removed from favourites since, the list is empty and nothing plays.
            List<ItemRadio> radios = new DatabaseHandler(MainActivity.this).getRadio(DatabaseHandler.FAVORITES_TABLE_NAME, sharedPref.getAlarmRadioId());
            // The alarm state is cleared before the switch is unchecked, so the switch listener
            // sees a matching flag and does nothing.
            sharedPref.setAlarm(false, "");
            alarmBinding.drawerAlarmSwitch.setChecked(false);
            if (!radios.isEmpty()) {
                // The current playlist is replaced by the alarm's station, so clickPlay(0, true)
                // plays exactly that station.
                Constant.currentPlayList.clear();
                Constant.currentPlayList.addAll(radios);
                clickPlay(0, true);
            }
        }
    };

    /**
     * Returns whether the rate dialog is due. Only non-back types count plays, and only after the
     * next rate date has passed.
     */
    public boolean shouldShowRateAppDialog(int type) {
        // Never after rating, nor again on a day "not now" was chosen.
        if (sharedPref.getHasRatedApp() || !Utils.isNextDay(sharedPref)) {
            return false;
        }
        // The first time only sets the date from which the dialog may show.
        if (sharedPref.getNextRateDate() == -1) {
            sharedPref.setNextRateDate(Utils.generateNextAppRateTime());
            return false;
        }
        if (System.currentTimeMillis() < sharedPref.getNextRateDate()) {
            return false;
        }
        if (type == Utils.RATE_TYPE_BACK) {
            return true;
        }
        // Plays are counted up to a random count.
        if (sharedPref.getNextRateCount() == -1) {
            sharedPref.setNextRateCount(Utils.randomTimesRange());
        }
        int counter = sharedPref.getNextRateCounter() + 1;
        sharedPref.setNextRateCounter(counter);
        // Example: with a count of 3, the third call that reaches this point returns true. The
        // counter is reset only by the later choice.
        return counter >= sharedPref.getNextRateCount();
    }

    public void rateAppDialog(int type) {
        new AlertDialog.Builder(this).setTitle(R.string.rate_title).setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    sharedPref.setHasRatedApp();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                })
                .setNeutralButton(R.string.rate_not_now, (dialog, which) -> {
                    Calendar c = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, so 5 March is stored as "5/2". The stored
                    // value is what Utils.isNextDay compares against.
                    sharedPref.setNotNowDM(c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.MONTH));
                })
                .setNegativeButton(R.string.rate_later, (dialog, which) -> {
                    // Later starts over: a new date, a zeroed counter and a new random count.
                    sharedPref.setNextRateDate(Utils.generateNextAppRateTime());
                    sharedPref.setNextRateCounter(0);
                    sharedPref.setNextRateCount(Utils.randomTimesRange());
                })
                // Back at the root still leaves the app once the dialog is answered.
                .setOnDismissListener(dialog -> {
                    if (type == Utils.RATE_TYPE_BACK) {
                        finish();
                    }
                }).show();
    }
}
