/*
 * Defines the string keys used throughout the app, plus one boolean default. Most keys end with
 * the fully qualified class name of MainActivity. The rest are plain literals.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.utils;

import com.fenlelia.desarrollo.arduinomultimeterfree.MainActivity;

public class Constants {

    /**
     * The suffix is computed by a method call when the class loads. Such a key is therefore not a
     * compile-time constant and cannot be a switch case label. Renaming or moving MainActivity
     * changes every suffixed key, so values stored under the old key would no longer be found.
     */
    public static final String AUTO_CONNECTION_CHECKED = "auto_connection_checked" + MainActivity.class.getName();

    public static final String MY_PREFERENCIAS = "my_preference" + MainActivity.class.getName();

   /**
    * These three keys, and the one below, are suffixed the same way as the keys above, though
    * indented differently.
    */
   public static final  String MY_EARNED_POINTS = "my_points" + MainActivity.class.getName();
   public static final  String POINTS_PAID_USED = "points_paid_used" + MainActivity.class.getName();
   public static final  String POINTS_PAID = "points_paid" + MainActivity.class.getName();

   public static final  String DONT_SHOW_INFO_BUTTON = "dont_show_info_button" + MainActivity.class.getName();

    public static final String BLUETOOTH_DIVICE_MAC = "mac_bluetooth" + MainActivity.class.getName();
    public static final String BLUETOOTH_DIVICE_NAME = "name_bluetooth" + MainActivity.class.getName();

    /**
     * The literal part of a key does not have to match the constant's name, so look up the string
     * itself when searching stored data.
     */
    public static final String DONT_SHOW_ALERT =  "alert2" + MainActivity.class.getName();

    public static final String RATE_APPER_COUNT =  "rateapper" + MainActivity.class.getName();

    public static final String DONT_SHOW_RATE =  "dont_show_rate" + MainActivity.class.getName();
    public static final String DONT_SHOW_SUBSCRIBE =  "dont_show_subscribe" + MainActivity.class.getName();

    public static final String MY_DATA_FOR_SAVE = "my_data_for_save" + MainActivity.class.getName();

    public static final String FREQ_GENER_VALUE = "freq_gener_value" + MainActivity.class.getName();
    public static final String AMP_GENER_VALUE = "amp_gener_value" + MainActivity.class.getName();
    public static final String DUTY_GENER_VALUE = "duty_gener_value" + MainActivity.class.getName();
    public static final String IS_SINE_WAVE = "is_sine_wave" + MainActivity.class.getName();

    public static final String TYPE_CONNECTION = "type_connection" + MainActivity.class.getName();
    public static final String TYPE_CONNECTION_MAIN = "type_connection_main" + MainActivity.class.getName();

    /**
     * From here to TEXT_COLOR_KEY the keys are plain literals with no class-name suffix. They are
     * true compile-time constants and keep their value if MainActivity moves.
     */
    public static final String DEFAULT_SETTINGS_KEY = "def_settings_key";
    public static final String AUTOSCROLL_KEY = "auto_scroll_key";
    public static final String TIMESTAMP_KEY = "timestamp_key";
    public static final String BAUD_RATE_KEY = "baud_rate_key";
    public static final String DATA_BITS_KEY = "data_bits_key";
    public static final String STOP_BITS_KEY = "stop_bits_key";
    public static final String PARITY_KEY = "parity_key";
    public static final String FLOW_CONTROL_KEY = "flow_control_key";
    public static final String TEXT_SIZE_KEY = "text_size_key";
    public static final String TEXT_COLOR_KEY = "text_color_key";
    /**
     * Boolean default, false, paired by name with AUTO_CONNECTION_CHECKED.
     */
    public static final boolean AUTO_CHECKED_DEFAULT = false;
}
