/*
 * Holds app-wide values: the API endpoint addresses and key suffix, Intent extra names for the
 * alarm days, and the keys for recently played stations. It also holds mutable static playback
 * state that any class in the process can read and change.
 */
package com.brirenia.christianmusic.utils;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.brirenia.christianmusic.models.ItemRadio;

import java.io.Serializable;
import java.util.ArrayList;

public class Constant implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int DELAY_REFRESH_SHORT = 1000; //  1 second
    public static final int DELAY_PROGRESS = 1000; //  1 second

    public static final String URL_RECENT_RADIO = "https://radio.example/app//services/api.php?get_recent_radio";
    public static final String URL_CATEGORY_RADIO = "https://radio.example/app//services/api.php?get_category_index";
    /**
     * This constant and URL_RADIO_SEARCH end in "=", so the caller appends the category id or
     * search text. SECURITY_KEY starts with "&" and goes after that value.
     */
    public static final String URL_RADIO_BY_CATEGORY = "https://radio.example/app//services/api.php?category_id=";
    public static final String URL_PRIVACY_POLICY = "https://radio.example/app//services/api.php?get_privacy_policy";
    public static final String URL_PACKAGE_NAME = "https://radio.example/app//services/api.php?get_package_name";
    public static final String URL_RADIO_SEARCH = "https://radio.example/app//services/api.php?search=";
    public static final String JSON_ARRAY_NAME = "YourRadioApp";

    public static final String SECURITY_KEY = "&api_key=YOUR_API_KEY";

    /**
     * These statics live only as long as the process and are not saved. SharedPref stores the
     * shuffle and repeat settings, and the defaults here match its defaults.
     */
    public static String metadata;
    public static Boolean is_playing = false;
    public static Boolean radio_type = true;
    public static Boolean is_app_open = false;
    public static SimpleExoPlayer simpleExoPlayer;
    public static ArrayList<ItemRadio> currentPlayList = new ArrayList<>();
    public static int playerItemPosition = 0;
    public static boolean isShuffleEnabled = false;
    public static int playerRepeatMode = Player.REPEAT_MODE_ALL;
    //Alarm

    public static final String RECURRING = "RECURRING";
    public static final String MONDAY = "MONDAY";
    public static final String TUESDAY = "TUESDAY";
    public static final String WEDNESDAY = "WEDNESDAY";
    public static final String THURSDAY = "THURSDAY";
    public static final String FRIDAY = "FRIDAY";
    public static final String SATURDAY = "SATURDAY";
    public static final String SUNDAY = "SUNDAY";

    /**
     * These strings equal the column names in DatabaseHandler's tables.
     */
    public static final String RECENT_RADIO_ID = "radio_id";
    public static final String RECENT_RADIO_NAME = "radio_name";
    public static final String RECENT_RADIO_IMAGE = "radio_image";
    public static final String RECENT_RADIO_URL = "radio_url";
    public static final String RECENT_CATEGORY_NAME = "category_name";
    
}
