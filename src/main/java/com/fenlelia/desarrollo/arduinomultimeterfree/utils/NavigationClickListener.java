/*
 * Handles taps on the navigation drawer's menu by matching the item id in one if/else chain. Each
 * branch either starts the paired-devices screen, opens a web or store page through an ACTION_VIEW
 * intent, shows a Pro-only toast, or flips a flag in shared preferences and rewrites the item's
 * own title with a colored state word. The preferences and the activity's BluetoothMain are
 * captured once in the constructor, and every string, color, drawable and intent goes through the
 * MainActivity passed in. The drawer closes after every item except the two whose title changes.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.fenlelia.desarrollo.arduinomultimeterfree.MainActivity;
import com.fenlelia.desarrollo.arduinomultimeterfree.R;
import com.fenlelia.desarrollo.arduinomultimeterfree.bluetooth.BluetoothMain;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.ParedDevicesActivity;

public class NavigationClickListener implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    /**
     * Preference file holding AUTO_CONNECTION_CHECKED (read with default false) and
     * TYPE_CONNECTION_MAIN (read with default true).
     */
    private SharedPreferences pref;
    private MainActivity mainActivity;
    /**
     * Taken from the activity once at construction, so a BluetoothMain the activity creates or
     * replaces later is not seen through this field.
     */
    private BluetoothMain bluetoothMain;

    public NavigationClickListener(DrawerLayout drawer, MainActivity mainActivity) {
        this.drawer = drawer;
        this.mainActivity = mainActivity;

        pref = mainActivity.getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE);
        bluetoothMain = mainActivity.getBluetoothMain();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // An id that matches none of the branches still reaches the drawer-closing step and is
        // reported as handled.
        int id = item.getItemId();
        if (id == R.id.nav_set_bluetooth) {
            // open Paired Devices
            Intent intentPairedDevices = new Intent(mainActivity, ParedDevicesActivity.class);
            mainActivity.startActivity(intentPairedDevices);

        } else if (id == R.id.nav_autoconnection) {
            // Toggle auto connection

            SpannableStringBuilder toChangeText = new SpannableStringBuilder();
            // The title is rebuilt from scratch on every tap: the plain label and a colon, then a
            // colored state word appended below.
            SpannableString firstTextSpan = new SpannableString(mainActivity.getString(R.string.autoconnection) + ": ");
            toChangeText.append(firstTextSpan);

            SharedPreferences.Editor editor = pref.edit();
            // The stored value is the current state, so the branch writes its opposite. With
            // nothing stored, the default false means the first tap turns auto connection on,
            // shows the on string in green_light_2 and toasts it.
            if (pref.getBoolean(Constants.AUTO_CONNECTION_CHECKED, false)) {
                String off = mainActivity.getString(R.string.off);
                editor.putBoolean(Constants.AUTO_CONNECTION_CHECKED, false);
                SpannableString spannable = new SpannableString(off);
                // The span runs from 0 to the word's length and colors only the state word,
                // because the word is a SpannableString separate from the prefix.
                spannable.setSpan(
                        new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.red_light)),
                        0,
                        spannable.length(),
                        0);
                toChangeText.append(spannable);

                Toast.makeText(mainActivity, mainActivity.getString(R.string.autoconnection_toast) + off, Toast.LENGTH_SHORT).show();
            } else {
                String on = mainActivity.getString(R.string.on);
                editor.putBoolean(Constants.AUTO_CONNECTION_CHECKED, true);
                SpannableString spannable = new SpannableString(on);
                spannable.setSpan(
                        new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.green_light_2)),
                        0,
                        spannable.length(),
                        0);
                toChangeText.append(spannable);
                Toast.makeText(mainActivity, mainActivity.getString(R.string.autoconnection_toast) + on, Toast.LENGTH_SHORT).show();

            }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a quick second tap already reads the toggled value.
            editor.apply();
            item.setTitle(toChangeText);
        } else if (id == R.id.nav_video_exemple) {
            // video exemple
            Uri uri = Uri.parse("https://youtu.be/xogMNQexftU");
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (id == R.id.nav_how_to_make) {
            // how to use video

            Uri uri = Uri.parse(mainActivity.getResources().getString(R.string.how_to_use_video_link));
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (id == R.id.nav_rate) {
            // rate this app
            rateThisApp();
        } else if (id == R.id.nav_web) {
            // web
            Uri uri = Uri.parse(mainActivity.getResources().getString(R.string.my_web_link));
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (id == R.id.nav_set_pro) {
            // upgrade to Pro
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.fenlelia.desarrollo.arduinomultimetr&hl=es");
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (id == R.id.nav_privacy) {
            // privacy policy

            Uri uri = Uri.parse("https://developer-site.example/privacy-policy-mt");
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (id == R.id.nav_set_connection){
            // Only Bluetooth is available here; USB connection requires the Pro version

            SpannableStringBuilder toChangeText = new SpannableStringBuilder();
            SpannableString firstTextSpan = new SpannableString(mainActivity.getString(R.string.connection_serial) + ": ");
            toChangeText.append(firstTextSpan);

            SharedPreferences.Editor editor = pref.edit();
            // Either stored value ends the same way. TYPE_CONNECTION_MAIN is written true, the
            // title gets the bt string in resistance_color_, the icon becomes the Bluetooth
            // drawable, and a toast says USB needs the Pro version.
            if (pref.getBoolean(Constants.TYPE_CONNECTION_MAIN, true)) {
                Toast.makeText(mainActivity, "USB connection available in Pro version", Toast.LENGTH_SHORT).show();
                String bt = mainActivity.getString(R.string.bt);
                editor.putBoolean(Constants.TYPE_CONNECTION_MAIN, true);
                SpannableString spannable = new SpannableString(bt);
                spannable.setSpan(
                        new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.resistance_color_)),
                        0,
                        spannable.length(),
                        0);
                toChangeText.append(spannable);
                item.setIcon(mainActivity.getResources().getDrawable(R.drawable.ic_bt_connection));

            } else {
                String bt = mainActivity.getString(R.string.bt);
                editor.putBoolean(Constants.TYPE_CONNECTION_MAIN, true);
                SpannableString spannable = new SpannableString(bt);
                spannable.setSpan(
                        new ForegroundColorSpan(mainActivity.getResources().getColor(R.color.resistance_color_)),
                        0,
                        spannable.length(),
                        0);
                toChangeText.append(spannable);
                Toast.makeText(mainActivity, "USB connection available in Pro version", Toast.LENGTH_SHORT).show();
                item.setIcon(mainActivity.getResources().getDrawable(R.drawable.ic_bt_connection));

            }
            editor.apply();
            item.setTitle(toChangeText);
        } else if (id == R.id.nav_serial_monitor) {
            Toast.makeText(mainActivity, "Serial Monitor available in Pro version", Toast.LENGTH_SHORT).show();
        }else if (id == R.id.nav_usb_settings){
            Toast.makeText(mainActivity, "USB connection available in Pro version", Toast.LENGTH_SHORT).show();
        }

        // The two items that rewrite their own title leave the drawer open so the new state stays
        // visible. Every other id, including unmatched ones, closes the start-side drawer.
        if (id != R.id.nav_autoconnection && id != R.id.nav_set_connection) {
            drawer.closeDrawer(GravityCompat.START);
        }
        // Returning true tells NavigationView the selection was handled and lets it show the item
        // as selected.
        return true;
    }

    /***************************************************************************
     * <p>
     * Launch intent to Google Play to rate this application
     **************************************************************************/
    private void rateThisApp() {
        // The market scheme asks an installed store app to open this package's listing. The
        // package name is read from the running app rather than written into the link.
        Uri uri = Uri.parse("market://details?id=" + mainActivity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen from staying in the back stack once the user navigates
        // away from it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            mainActivity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // When no app handles the market scheme, startActivity throws
            // ActivityNotFoundException and the same listing is opened as a web page instead.
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mainActivity.getPackageName())));
        }
    }

}
