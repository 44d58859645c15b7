/*
 * Shows the multimeter instructions in a full-screen alert built from alert_layout. The link
 * button is hidden, and the second button opens a how-to video through an app chooser. The third
 * button stores DONT_SHOW_ALERT as true in private preferences, the same key the graph dialog
 * writes, before closing. Each button closes the dialog when tapped.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.R;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;

//Diálogo con las instrucciones del multímetro
public class DialogMultimeterHelp extends Activity {
    private SharedPreferences pref;
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_layout);
        pref = getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE);
        font = Typeface.createFromAsset(getAssets(), getString(R.string.font_main));
        TextView messageAlert = findViewById(R.id.alertMessage);
        TextView title = findViewById(R.id.alertTitle);
        title.setTypeface(font);
        messageAlert.setTypeface(font);
        title.setText(getResources().getString(R.string.title_alert));
        messageAlert.setText(getResources().getString(R.string.message_alert));
        Button button1 = findViewById(R.id.buttonShematic);
        Button button2 = findViewById(R.id.buttonArdSketch);
        Button nextBtn = findViewById(R.id.buttonNoMostrar);
        nextBtn.setTypeface(font);
        button1.setTypeface(font);
        button2.setTypeface(font);
        // Hiding buttonShematic leaves only the video and don't-show buttons visible; its listener
        // below stays attached, but the button cannot be tapped while it is gone.
        button1.setVisibility(View.GONE);
        if(getWindow() != null) {
            // A full-screen transparent window, so the layout draws over the activity beneath.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(Constants.DONT_SHOW_ALERT, true);
                // apply commits asynchronously, so finish does not wait on disk.
                editor.apply();
                finish();
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse(getString(R.string.link)));
                Intent i = Intent.createChooser(sendIntent, getString(R.string.open_with));
                // resolveActivity is checked on the plain view intent, not the chooser, so the
                // chooser opens only when some installed app can show the link; either way the
                // dialog finishes.
                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }finish();

            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse(getString(R.string.how_to_use_video_link)));
                Intent i = Intent.createChooser(sendIntent, getString(R.string.open_with));
                // Same check as the link button: when no app can handle the video link, the dialog
                // just closes without opening anything.
                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }finish();
            }
        });
    }
}
