/*
 * Shows a rate prompt as a borderless activity with a transparent window background and records
 * the user's answer in the app's private preferences. The positive button stores true under
 * Constants.DONT_SHOW_RATE, opens the store listing through rateThisApp, then closes. The negative
 * button writes zero under Constants.RATE_APPER_COUNT and closes.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.fenlelia.desarrollo.arduinomultimeterfree.R;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;

public class DialogRateApp extends Activity {

    private SharedPreferences pref;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_app_layout);

        //prendiamo i sharedpreferences
        pref = getSharedPreferences(Constants.MY_PREFERENCIAS, MODE_PRIVATE);

        //prendiamo il botoni
        Button buttonPos = findViewById(R.id.posButtonRate);
        Button buttonNeg = findViewById(R.id.negButtonRate);

        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag goes in before the store is opened, so it is stored even if the user
                // never comes back to this screen.
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(Constants.DONT_SHOW_RATE, true);
                editor.apply();
                rateThisApp();
                finish();
            }
        });


        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        buttonNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset the rate counter
                SharedPreferences.Editor editor = pref.edit();
                // The counter is set back to 0 rather than removed, so anything that reads it gets
                // 0 either way.
                editor.putInt(Constants.RATE_APPER_COUNT, 0);
                editor.apply();
                finish();

            }
        });

    }


    /**
     * Tries the market: scheme first. If no installed app handles it, startActivity throws
     * ActivityNotFoundException and the same package id is opened as a web page instead.
     */
    private void rateThisApp() {

        String appPackage = getPackageName();
        Uri marketUri = Uri.parse("market://details?id=" + appPackage);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY drops the store screen from the back stack once the user leaves it.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }

}
