/*
 * Runs radio playback as an Android foreground service around one ExoPlayer kept in
 * Constant.simpleExoPlayer. Intents carrying the ACTION_* strings reach onStartCommand, which
 * hands them to newPlay, next, previous, togglePlayPause or stop. newPlay turns the station URL
 * into a media source and prepares the player. The player's state callbacks then build or refresh
 * the media notification and push play/pause, buffering and title changes to MainActivity through
 * the static context. That context, the station and the notification manager are static, and are
 * set through initialize or initNewContext. Phone calls, unplugged headphones and audio focus loss
 * pause playback through the same toggle path the notification buttons use.
 */
package com.brirenia.christianmusic.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.brirenia.christianmusic.R;
import com.brirenia.christianmusic.activities.MainActivity;
import com.brirenia.christianmusic.models.ItemRadio;
import com.brirenia.christianmusic.services.parser.ParserM3UToURL;
import com.brirenia.christianmusic.utils.Constant;
import com.brirenia.christianmusic.utils.DatabaseHandler;
import com.brirenia.christianmusic.utils.SharedPref;
import com.brirenia.christianmusic.utils.Tools;
import com.brirenia.christianmusic.utils.Utils;

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource;
import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory;

public class RadioPlayerService extends Service {

    /**
     * These are the only actions onStartCommand handles. Any other action, or a null intent, does
     * nothing apart from a printed stack trace, and the service still returns START_NOT_STICKY.
     */
    public static final String ACTION_PLAY = "com.brirenia.christianmusic.action.PLAY";
    public static final String ACTION_STOP = "com.brirenia.christianmusic.action.STOP";
    public static final String ACTION_NEXT = "com.brirenia.christianmusic.action.NEXT";
    public static final String ACTION_PREVIOUS = "com.brirenia.christianmusic.action.PREVIOUS";
    public static final String ACTION_TOGGLE = "com.brirenia.christianmusic.action.TOGGLE_PLAY_PAUSE";
    /**
     * getInstance returns this static reference. createInstance fills it lazily and stop sets it
     * back to null, which makes isPlaying report false from then on.
     */
    private static RadioPlayerService service;
    private static final int NOTIFICATION_ID = 1;
    /**
     * Each UI update casts this to MainActivity inside a try block, so a null or different context
     * only prints a stack trace instead of stopping playback.
     */
    private static Context context;
    /**
     * When true, the next READY-and-playing callback stops the player instead of updating the UI,
     * then resets the flag to false.
     */
    private Boolean isCanceled = false;
    NotificationCompat.Builder mBuilder;
    MediaSessionCompat mediaSession;
    /**
     * Static, and set only by initialize or initNewContext. createNotification needs it on Android
     * O and later to register the channel, and every notify call uses it.
     */
    static NotificationManager mNotificationManager;
    RemoteViews bigViews;
    RemoteViews smallViews;
    /**
     * The station newPlay streams. next and previous replace it from Constant.currentPlayList, and
     * createNotification refuses to run while it is null.
     */
    static ItemRadio itemRadio;
    AudioManager mAudioManager;
    ComponentName componentName;
    Tools tools;
    /**
     * Makes the STATE_ENDED branch run once per ending, even if the player reports ENDED again.
     * The READY state clears it.
     */
    private boolean hasPlayerEnded = false;
    /**
     * Stops a second rate dialog from being scheduled while one is still waiting out its 5 second
     * delay.
     */
    private boolean showingRate = false;

    /**
     * Because the fields are static, values set here on any instance, including one from
     * createInstance, are seen by the service the system starts.
     */
    public void initialize(Context c, ItemRadio pRadioStation) {
        context = c;
        itemRadio = pRadioStation;
        mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Replaces only the context and the notification manager. The current station and player are
     * left as they are.
     */
    public static void initNewContext(Context ctx) {
        context = ctx;
        mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns null before createInstance has run or after stop.
     */
    public static RadioPlayerService getInstance() {
        return service;
    }

    /**
     * The object is built with new, not by the system, so Android runs no onCreate or other
     * lifecycle calls for it. Only the shared static fields tie it to the started service.
     */
    public static RadioPlayerService createInstance() {
        if (service == null) {
            service = new RadioPlayerService();
        }
        return service;
    }

    /**
     * Reports playWhenReady, which is whether playback has been requested. It stays true while the
     * stream is still buffering.
     */
    public Boolean isPlaying() {
        if (service == null) {
            return false;
        }
        if (Constant.simpleExoPlayer != null) {
            return Constant.simpleExoPlayer.getPlayWhenReady();
        } else {
            return false;
        }
    }

    @Override
    public void onCreate() {
        tools = new Tools(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once, at creation. A later loss pauses playback through
        // onAudioFocusChangeListener.
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        componentName = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(componentName);
        // Both receivers stay registered until stop or onDestroy removes them inside try blocks.
        registerReceiver(onCallIncome, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        registerReceiver(onHeadPhoneDetect, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Create a default TrackSelector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive selection lets the player choose among variant tracks, which matters for HLS
        // sources.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        //Initialize the player
        Constant.simpleExoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        Constant.simpleExoPlayer.addListener(eventListener);
        // The notification is built here only if a station was already set. Otherwise it waits for
        // the first READY state in eventListener.
        if (mBuilder == null && itemRadio != null) {
            createNotification();
        }
    }

    /**
     * Asks MainActivity whether the play-type rate prompt is due. If it is, the dialog is posted
     * 5000 ms later on the calling thread's looper, with showingRate holding back duplicates in
     * the meantime.
     */
    private void showRateAlert() {
        try {
            if (((MainActivity) context).shouldShowRateAppDialog(Utils.RATE_TYPE_PLAY) && !showingRate) {
                showingRate = true;
                new Handler().postDelayed(() -> {
                    ((MainActivity) context).rateAppDialog(Utils.RATE_TYPE_PLAY);
                    showingRate = false;
                }, 5000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Only previous and next check the network first. ACTION_PLAY starts loading without
            // that check and lets onPlayerError report failures.
            switch (intent.getAction()) {
                case ACTION_PLAY:
                    newPlay();
                    showRateAlert();
                    break;
                case ACTION_PREVIOUS:
                    if (tools.isNetworkAvailable()) {
                        previous();
                    } else {
                        tools.showToast(getString(R.string.internet_not_connected));
                    }
                    break;
                case ACTION_NEXT:
                    if (tools.isNetworkAvailable()) {
                        next();
                    } else {
                        tools.showToast(getString(R.string.internet_not_connected));
                    }
                    break;
                case ACTION_STOP:
                    stop(intent);
                    break;
                case ACTION_TOGGLE:
                    togglePlayPause();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_NOT_STICKY tells the system not to recreate the service after killing it for
        // memory.
        return START_NOT_STICKY;
    }

    /**
     * Shows paused-and-buffering in the activity, records the station in the recent table, picks a
     * media source from the URL's form, applies the repeat mode, then prepares the player. The
     * READY callback later clears the buffering state.
     */
    private void newPlay() {
        try {
            changePlayPause(false);
            ((MainActivity) context).setBuffer(true);
            ((MainActivity) context).changeSongName(Constant.currentPlayList.get(Constant.playerItemPosition).getCategory_name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DatabaseHandler db = new DatabaseHandler(this);
        // Stations are recorded only while the recent table holds fewer than 10 rows. With 9 rows
        // a new station becomes the 10th. With 10 rows neither addRadio nor updateLastModified
        // runs, so existing entries stop being refreshed too.
        if (db.getAllDataCount(DatabaseHandler.RECENT_TABLE_NAME) < 10) {
            if (!db.radioExists(DatabaseHandler.RECENT_TABLE_NAME, itemRadio.getRadio_id())) {
                db.addRadio(DatabaseHandler.RECENT_TABLE_NAME, itemRadio);
            }
            db.updateLastModified(itemRadio.getRadio_id());
        }
        String radioStreamLinkString = itemRadio.getRadio_url();
        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, null, icy);
        // This is the MediaSource representing the media to be played.
        BaseMediaSource audioSource;
        // The .m3u8 test must come first because ".m3u8" contains ".m3u". For example,
        // "…/live.m3u8" would otherwise reach the M3U playlist parser instead of the HLS source.
        if (radioStreamLinkString.contains(".m3u8")) {
            audioSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(radioStreamLinkString));
        } else {
            if (radioStreamLinkString.contains(".m3u") || radioStreamLinkString.contains("yp.shoutcast.com/sbin/tunein-station.m3u?id=")) {
                // M3U playlists, including shoutcast tune-in links, are resolved to a direct
                // stream URL synchronously on this thread before the source is built.
                radioStreamLinkString = ParserM3UToURL.parse(radioStreamLinkString, "m3u");
                audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(Uri.parse(radioStreamLinkString));
            } else if ((radioStreamLinkString.contains(".pls")) || (radioStreamLinkString.contains("listen.pls?sid=")) || radioStreamLinkString.contains("yp.shoutcast.com/sbin/tunein-station.pls?id=")) {
                // PLS playlists are resolved the same way, using the "pls" format.
                radioStreamLinkString = ParserM3UToURL.parse(radioStreamLinkString, "pls");
                audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(Uri.parse(radioStreamLinkString));
            } else {
                // Any other URL is treated as a direct stream and played with the default
                // extractors.
                audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(Uri.parse(radioStreamLinkString));
            }
        }
        SharedPref sharedPref = new SharedPref(this);
        int mode = sharedPref.getPlayerRepeatMode();
        // Only a stored Player.REPEAT_MODE_ONE reaches the player. Every other value,
        // including REPEAT_MODE_ALL, sets the player to OFF. Moving on to the next station is
        // handled in STATE_ENDED through Constant.playerRepeatMode.
        if (mode == Player.REPEAT_MODE_ONE) {
            //Repeat song
            Constant.simpleExoPlayer.setRepeatMode(mode);
        } else {
            Constant.simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        }
        // Prepare the player with the source.
        Constant.simpleExoPlayer.setPlayWhenReady(true);
        Constant.simpleExoPlayer.prepare(audioSource);

    }

    /**
     * Forwards the play/pause icon state to MainActivity. A missing or different activity only
     * prints a stack trace.
     */
    private void changePlayPause(Boolean isPlaying) {
        try {
            ((MainActivity) context).changePlayPause(isPlaying);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides by playWhenReady, not by actual audio output. Pausing always works, but resuming
     * needs a network connection and otherwise shows a toast.
     */
    private void togglePlayPause() {
        if (Constant.simpleExoPlayer.getPlayWhenReady()) {
            pause();
        } else {
            if (tools.isNetworkAvailable()) {
                play();
            } else {
                tools.showToast(getString(R.string.internet_not_connected));
            }
        }
    }

    /**
     * Keeps the player, the activity's button and the notification's play/pause action in step.
     */
    private void pause() {
        Constant.simpleExoPlayer.setPlayWhenReady(false);
        changePlayPause(false);
        updateNotiPlay(false);
    }

    /**
     * Besides the same three updates as pause, restarts the activity's seek bar updates, which
     * stop while paused.
     */
    private void play() {
        Constant.simpleExoPlayer.setPlayWhenReady(true);
        changePlayPause(true);
        updateNotiPlay(true);
        try {
            ((MainActivity) context).seekBarUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps the shared position forward through tools.getPosition(true) and plays whatever station
     * now sits there. A null entry returns without touching the player.
     */
    private void next() {
        tools.getPosition(true);
        itemRadio = Constant.currentPlayList.get(Constant.playerItemPosition);
        if (itemRadio == null) {
            return;
        }
        newPlay();
    }

    /**
     * Mirror of next, stepping the position with getPosition(false).
     */
    private void previous() {
        tools.getPosition(false);
        itemRadio = Constant.currentPlayList.get(Constant.playerItemPosition);
        if (itemRadio == null) {
            return;
        }
        newPlay();
    }

    /**
     * Does nothing when no player exists. Otherwise it releases focus, receivers and media
     * buttons, then stops the player without releasing it, clears the static reference and removes
     * the foreground notification. Releasing the player is left to onDestroy.
     */
    public void stop(Intent intent) {
        if (Constant.simpleExoPlayer != null) {
            try {
                mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
                unregisterReceiver(onCallIncome);
                unregisterReceiver(onHeadPhoneDetect);
                mAudioManager.unregisterMediaButtonEventReceiver(componentName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            changePlayPause(false);
            stopExoPlayer();
            service = null;
            stopService(intent);
            stopForeground(true);
        }
    }

    /**
     * Stops playback but keeps the player instance, so a later newPlay can prepare it again.
     */
    public void stopExoPlayer() {
        if (Constant.simpleExoPlayer != null) {
            Constant.simpleExoPlayer.stop();
            Constant.simpleExoPlayer.addListener(eventListener);
        }
    }

    /**
     * With no station set, the service takes itself out of the foreground and stops instead of
     * posting an empty notification.
     */
    private void createNotification() {
        if (itemRadio == null) {
            try {
                stopForeground(true);
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification brings MainActivity up as a launcher start.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        // Each control sends its action back to this service
        Intent previous = new Intent(this, RadioPlayerService.class);
        previous.setAction(ACTION_PREVIOUS);
        PendingIntent servicePreviousIntent = PendingIntent.getService(this, 0, previous, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Intent playPauseIntent = new Intent(this, RadioPlayerService.class);
        playPauseIntent.setAction(ACTION_TOGGLE);
        PendingIntent servicePlayIntent = PendingIntent.getService(this, 0, playPauseIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Intent next = new Intent(this, RadioPlayerService.class);
        next.setAction(ACTION_NEXT);
        PendingIntent serviceNextIntent = PendingIntent.getService(this, 0, next, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Intent stop = new Intent(this, RadioPlayerService.class);
        stop.setAction(ACTION_STOP);
        PendingIntent serviceStopIntent = PendingIntent.getService(this, 0, stop, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
        String NOTIFICATION_CHANNEL_ID = "your_radio_app_channel_001";
        mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setTicker(itemRadio.getRadio_name())
                .setContentTitle(itemRadio.getRadio_name())
                .setContentText(itemRadio.getCategory_name())
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSmallIcon(R.drawable.ic_radio_notif)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setOnlyAlertOnce(true)
        ;
        // On O and later a low-importance channel must exist before posting. The actions are added
        // as previous (0), play/pause (1), next (2), close (3). The compact view shows the first
        // three, and updateNotiPlay depends on play/pause staying at index 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_NAME = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, importance);
            mNotificationManager.createNotificationChannel(mChannel);
            mediaSession = new MediaSessionCompat(this, getString(R.string.app_name));
            mBuilder
                    .setStyle(new  // Enable media style buttons
                            androidx.media.app.NotificationCompat.MediaStyle()
                            // Attach the mediaSession for callbacks
                            .setMediaSession(mediaSession.getSessionToken())
                            // Show the cancel (x) button in lollipop and later
                            .setShowCancelButton(true)
                            // Show the previous, play/pause and next buttons in compact mode
                            .setShowActionsInCompactView(0, 1, 2)
                            // When the cancel (x) button is pressed, stop playback
                            .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP)))
                    .addAction(new NotificationCompat.Action(R.drawable.ic_noti_previous, "Previous", servicePreviousIntent))
                    .addAction(new NotificationCompat.Action(R.drawable.ic_noti_pause, "Pause", servicePlayIntent))
                    .addAction(new NotificationCompat.Action(R.drawable.ic_noti_next, "Next", serviceNextIntent))
                    .addAction(new NotificationCompat.Action(R.drawable.ic_noti_close, "Close", serviceStopIntent))
            ;
        } else {
            // Before O, custom RemoteViews layouts carry the controls instead of MediaStyle. Only
            // the large layout has play, next and previous buttons.
            bigViews = new RemoteViews(getPackageName(), R.layout.lyt_notification_large);
            smallViews = new RemoteViews(getPackageName(), R.layout.lyt_notification_small);
            bigViews.setOnClickPendingIntent(R.id.img_notification_play, servicePlayIntent);
            bigViews.setOnClickPendingIntent(R.id.img_notification_next, serviceNextIntent);
            bigViews.setOnClickPendingIntent(R.id.img_notification_previous, servicePreviousIntent);
            bigViews.setOnClickPendingIntent(R.id.img_notification_close, serviceStopIntent);
            smallViews.setOnClickPendingIntent(R.id.status_bar_collapse, serviceStopIntent);
            bigViews.setImageViewResource(R.id.img_notification_play, android.R.drawable.ic_media_pause);
            bigViews.setTextViewText(R.id.txt_notification_name, Constant.currentPlayList.get(Constant.playerItemPosition).getRadio_name());
            smallViews.setTextViewText(R.id.status_bar_track_name, Constant.currentPlayList.get(Constant.playerItemPosition).getRadio_name());
            bigViews.setImageViewResource(R.id.img_notification, R.mipmap.ic_launcher);
            smallViews.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher);
            mBuilder.setCustomContentView(smallViews);
            mBuilder.setCustomBigContentView(bigViews);
        }
        // From Android Q, the foreground service declares the media playback type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, mBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, mBuilder.build());
        }
        // The station image loads asynchronously and replaces the launcher icon once it arrives.
        updateNotifImage();
    }

    /**
     * Loads the current station's image with Picasso into an anonymous Target. When the bitmap
     * arrives it goes into the large icon on O and later, or into both RemoteViews before O, and
     * the notification is reposted. If loading fails, the notification keeps its current image.
     */
    private void updateNotifImage() {
        Picasso.with(this)
                .load("https://media.example/christianmusicV3/upload/" + Constant.currentPlayList.get(Constant.playerItemPosition).getRadio_image())
                .placeholder(R.drawable.header_image)
                .into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mBuilder.setLargeIcon(bitmap);
                } else {
                    bigViews.setImageViewBitmap(R.id.img_notification, bitmap);
                    smallViews.setImageViewBitmap(R.id.status_bar_album_art, bitmap);
                }
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    /**
     * Refreshes the title and text for the station at Constant.playerItemPosition, then reloads
     * its image and reapplies the play/pause action from playWhenReady.
     */
    private void updateNoti() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setContentTitle(Constant.currentPlayList.get(Constant.playerItemPosition).getRadio_name());
            mBuilder.setContentText(Constant.currentPlayList.get(Constant.playerItemPosition).getCategory_name());
        } else {
            bigViews.setTextViewText(R.id.txt_notification_name, Constant.currentPlayList.get(Constant.playerItemPosition).getRadio_name());
            smallViews.setTextViewText(R.id.status_bar_track_name, Constant.currentPlayList.get(Constant.playerItemPosition).getRadio_name());
        }
        updateNotifImage();
        updateNotiPlay(Constant.simpleExoPlayer.getPlayWhenReady());
    }

    private void updateNotiPlay(Boolean play) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The builder has no setter for one action, so its public action list is edited in
            // place. For example, [previous, pause, next, close] becomes [previous, next, close]
            // after remove(1), then [previous, play, next, close] after add(1, …).
            mBuilder.mActions.remove(1);
            Intent playPauseIntent = new Intent(this, RadioPlayerService.class);
            playPauseIntent.setAction(ACTION_TOGGLE);
            PendingIntent servicePlayIntent = PendingIntent.getService(this, 0, playPauseIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            if (play) {
                mBuilder.mActions.add(1, new NotificationCompat.Action(R.drawable.ic_noti_pause, "Pause", servicePlayIntent));
            } else {
                mBuilder.mActions.add(1, new NotificationCompat.Action(R.drawable.ic_noti_play, "Play", servicePlayIntent));
            }
        } else {
            if (play) {
                bigViews.setImageViewResource(R.id.img_notification_play, android.R.drawable.ic_media_pause);
            } else {
                bigViews.setImageViewResource(R.id.img_notification_play, android.R.drawable.ic_media_play);
            }
        }
        // Reposting with the same NOTIFICATION_ID replaces the existing notification instead of
        // adding a second one.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public ItemRadio getPlayingRadioStation() {
        return itemRadio;
    }


    /**
     * Built during field initialization, before onCreate, with the user agent from getUserAgent.
     * Header events are ignored. Each title change is posted to the main looper because
     * MainActivity views must be touched there.
     */
    public IcyHttpDataSourceFactory icy = new IcyHttpDataSourceFactory.Builder(getUserAgent())
            .setIcyHeadersListener(metadata -> {
            })
            .setIcyMetadataChangeListener(new IcyHttpDataSource.IcyMetadataListener() {
                @Override
                public void onIcyMetaData(IcyHttpDataSource.IcyMetadata metadata) {
                    try {
                        new Handler(Looper.getMainLooper()).postDelayed(() ->
                        {
                            try {
                                // An empty stream title falls back to the current station's
                                // category name, the same text newPlay shows while buffering.
                                if (metadata.getStreamTitle().equals("")) {
                                    ((MainActivity) context).changeSongName(Constant.currentPlayList.get(Constant.playerItemPosition).getCategory_name());
                                } else {
                                    ((MainActivity) context).changeSongName(metadata.getStreamTitle());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            ).build();

    /**
     * A ringing or off-hook phone while playing sends ACTION_TOGGLE to this service, which pauses.
     * The idle state is not handled, so playback is not resumed after the call.
     */
    BroadcastReceiver onCallIncome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (isPlaying()) {
                if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    Intent playPauseIntent = new Intent(mContext, RadioPlayerService.class);
                    playPauseIntent.setAction(ACTION_TOGGLE);
                    startService(playPauseIntent);
                }
            }
        }
    };

    /**
     * The becoming-noisy broadcast, sent for example when headphones are unplugged, pauses
     * playback only while Constant.is_playing is true.
     */
    BroadcastReceiver onHeadPhoneDetect = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.is_playing) {
                togglePlayPause();
            }
        }
    };

    /**
     * Transient and permanent focus loss are treated alike and pause through the toggle. Regaining
     * focus does nothing, so playback stays paused until the user resumes it.
     */
    AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                if (isPlaying()) {
                    togglePlayPause();
                }
                break;
        }
    };

    /**
     * Stops and releases the shared player, then undoes the registrations from onCreate. The inner
     * try keeps an unregister failure from skipping the rest, and the media session is released
     * even if the player calls threw.
     */
    @Override
    public void onDestroy() {
        try {
            //Stop the media player
            Constant.simpleExoPlayer.stop();
            //Release the media player
            Constant.simpleExoPlayer.release();
            //Remove the eventListener
            Constant.simpleExoPlayer.removeListener(eventListener);
            try {
                //Abandon audiofocus
                mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
                //Unregister the broadcast receivers
                unregisterReceiver(onCallIncome);
                unregisterReceiver(onHeadPhoneDetect);
                mAudioManager.unregisterMediaButtonEventReceiver(componentName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        super.onDestroy();
    }

    /**
     * Connects player state to the UI. READY with playWhenReady clears buffering, then builds the
     * notification the first time or refreshes it after that. ENDED is handled once per ending
     * using Constant.playerRepeatMode.
     */
    Player.EventListener eventListener =
            new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // The ended guard is cleared on every READY state, so the next ending of a
                    // prepared stream is handled again.
                    if (playbackState == Player.STATE_READY) {
                        hasPlayerEnded = false;
                    }
                    if (playbackState == Player.STATE_READY && playWhenReady) {
                        if (!isCanceled) {
                            try {
                                ((MainActivity) context).seekBarUpdate();
                                ((MainActivity) context).setBuffer(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mBuilder == null && itemRadio != null) {
                                createNotification();
                            } else {
                                updateNoti();
                            }
                            changePlayPause(true);
                        } else {
                            isCanceled = false;
                            stopExoPlayer();
                        }
                    } else if (playbackState == Player.STATE_ENDED) {
                        if (!hasPlayerEnded) {
                            // With REPEAT_MODE_ALL the next station starts. With REPEAT_MODE_OFF
                            // the controls switch to paused. REPEAT_MODE_ONE needs nothing here,
                            // because newPlay already set the player itself to repeat.
                            if (Constant.playerRepeatMode == Player.REPEAT_MODE_ALL) {
                                next();
                            } else if (Constant.playerRepeatMode == Player.REPEAT_MODE_OFF) {
                                pause();
                            }
                            hasPlayerEnded = true;
                        }

                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Cleanup runs on the main looper. It stops the player, drops the foreground
                    // notification, stops the service and resets MainActivity's buffering and play
                    // state before the error toast.
                    new Handler(Looper.getMainLooper()).postDelayed(() ->
                    {
                        stopExoPlayer();
                        stopForeground(true);
                        stopSelf();
                        try {
                            ((MainActivity) context).setBuffer(false);
                            ((MainActivity) context).changePlayPause(false);
                            tools.showToast(getString(R.string.error_loading_radio));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 0);
                    Player.EventListener.super.onPlayerError(error);
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
                }

            };

    /**
     * Sent as the HTTP user agent by the ICY data source. It is called during field
     * initialization, so it must not depend on state set in onCreate.
     */
    private String getUserAgent() {
        return "radio";
    }
}
