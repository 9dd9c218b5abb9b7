package com.brirenia.christianmusic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {
    private final Context _context;

    public Tools(Context _context) {
        this._context = _context;
    }

    private onItemClickListener onItemClickListener;

    public Tools(Context _context, Tools.onItemClickListener onItemClickListener) {
        this._context = _context;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Function to display simple Toast Message
     */
    public void showToast(String toast_text) {
        Toast.makeText(_context, toast_text, Toast.LENGTH_LONG).show();
    }

    /**
     * Formats a position as "mm:ss", with an "h:" prefix only when the current playlist item's own
     * duration is an hour or more. For example, 3725000 ms gives "1:02:05" for such an item and
     * "02:05" otherwise. Constant.playerItemPosition must be a valid index into
     * Constant.currentPlayList.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // Minutes are taken within the hour, so they stay between 0 and 59.
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // hours are shown only if the current item's own duration has hours
        String actualDuration = Constant.currentPlayList.get(Constant.playerItemPosition).getDuration();
        int x = (int) (calculateTime(actualDuration) / (1000 * 60 * 60));

        // Add hours if there
        if (x != 0) {
            finalTimerString = finalTimerString + hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        if (minutes < 10) {
            finalTimerString = finalTimerString + "0" + minutes + ":" + secondsString;
        } else {
            finalTimerString = finalTimerString + minutes + ":" + secondsString;
        }
        // return time string
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration current position in milliseconds
     * @param totalDuration   total duration in milliseconds
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        // Both values are cut to whole seconds first. For example, 45500 of 180000 ms becomes 45
        // of 180, which gives 25.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     *
     * @param progress      progress in percent
     * @param totalDuration total duration in milliseconds
     * @return current duration in milliseconds
     */
    public static long getSeekFromPercentage(int progress, long totalDuration) {
        long currentDuration = 0;
        // The result is in whole seconds. For example, 25 percent of 180500 ms becomes 45 of 180
        // s, which returns 45000.
        int totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        currentDuration = (long) progress * totalSeconds / 100;

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Parses "m.s", "m:s", "h.m.s" or "h:m:s" into milliseconds. For example, "4.14" gives 254000
     * and "4:22:30" gives 15750000.
     */
    public static int calculateTime(String mTime) {
        //time is string duration like this : 4.14 or 4:22:30 or 3:15
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        try {
            // A ":" string stays one token here, so parseInt throws and the ":" split below runs.
            // Input that fails both splits throws to the caller.
            StringTokenizer st = new StringTokenizer(mTime, ".");
            if (st.countTokens() == 3) {
                hours = Integer.parseInt(st.nextToken());
            }
            minutes = Integer.parseInt(st.nextToken());
            seconds = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            StringTokenizer st = new StringTokenizer(mTime, ":");
            if (st.countTokens() == 3) {
                hours = Integer.parseInt(st.nextToken());
            }
            minutes = Integer.parseInt(st.nextToken());
            seconds = Integer.parseInt(st.nextToken());
        }
        int duration = 0;
        duration = (hours * 60 * 60) + (minutes * 60) + (seconds);
        duration = duration * 1000;


        return duration;
    }

    public long convertToMilliSeconds(String mTime) {
        //time is string duration like this : 4.14 or 4:22:30 or 3:15
        long minutes = 0;
        long seconds = 0;
        Pattern t;
        // Returns 0 unless the whole string is two digit runs around one character. The first run
        // counts as hours and the second as minutes.
        if (mTime.contains("\\:")) {
            t = Pattern.compile("(\\d+):(\\d+)");
        } else {
            t = Pattern.compile("(\\d+).(\\d+)");
        }
        Matcher m = t.matcher(mTime);
        if (m.matches()) {
            minutes = Integer.parseInt(m.group(1)) * 60L * 60L * 1000L;
            seconds = Integer.parseInt(m.group(2)) * 60 * 1000;
        }

        return minutes + seconds;
    }

    /**
     * To get Next or previous Song in queue or the same item if there is one song
     */

    public void getPosition(Boolean isNext) {
        // Picks a random index different from the current one. With a single item that item is
        // kept, and an empty list makes nextInt throw.
        if (Constant.isShuffleEnabled) {
            int previousItem = Constant.playerItemPosition;
            int x = Constant.currentPlayList.size();
            int y = previousItem;
            while (x != 1 && y == previousItem) {
                Random random = new Random();
                y = random.nextInt(x);
            }
            Constant.playerItemPosition = y;
        } else {
            if (isNext) {
                // Both directions wrap around the ends of the playlist.
                if (Constant.playerItemPosition != Constant.currentPlayList.size() - 1) {
                    Constant.playerItemPosition++;
                } else {
                    Constant.playerItemPosition = 0;
                }
            } else {
                if (Constant.playerItemPosition != 0) {
                    Constant.playerItemPosition--;
                } else {
                    Constant.playerItemPosition = Constant.currentPlayList.size() - 1;
                }
            }
        }
    }

    /**
     * To check if we are connected to the internet
     *
     * @return connection available will return {@code true}
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // This is null when there is no default network.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Receives a result code that can be polled with {@link #getResult()}.
     */
    public class IMMResult extends ResultReceiver {
        public volatile int result = -1;

        public IMMResult() {
            // With no Handler, onReceiveResult runs on whichever thread delivers the result, not
            // on a looper.
            super(null);
        }

        @Override
        public void onReceiveResult(int r, Bundle data) {
            result = r;
        }

        // poll result value for up to 500 milliseconds
        public int getResult() {
            try {
                int sleepTotal = 0;
                while (result == -1 && sleepTotal < 500) {
                    Thread.sleep(100);
                    sleepTotal += 100;
                }
            } catch (InterruptedException e) {
                Log.e("IMMResult", e.getMessage());
            }
            return result;
        }
    }

    public interface onItemClickListener {
        public void onClick(int position, String value);

    }

    /**
     * Forwards a click to the registered listener
     */
    public void clickListener(int pos, String id) {
        onItemClickListener.onClick(pos, id);
    }
}
