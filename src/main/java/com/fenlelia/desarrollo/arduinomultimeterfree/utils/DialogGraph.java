/*
 * Shows a notice about the graph in the shared alert layout, which has three buttons. OK closes.
 * The button relabelled with the link description opens a video link from string resources and
 * then closes. The don't-show button stores true under Constants.DONT_SHOW_ALERT and closes. If
 * any of the three buttons or the message view is missing, onCreate returns right after setting
 * the content, leaving the layout's default text and no click handlers.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.utils;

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
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.R;

public class DialogGraph extends Activity {

    private SharedPreferences pref;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_layout);
        pref = getSharedPreferences(Constants.MY_PREFERENCIAS, MODE_PRIVATE);
        Button buttonCancel = findViewById(R.id.buttonShematic);
        Button buttonPos = findViewById(R.id.buttonArdSketch);
        Button buttonNoMostrar = findViewById(R.id.buttonNoMostrar);
        TextView message = findViewById(R.id.alertMessage);
        TextView title = findViewById(R.id.alertTitle);
        // The title is optional and checked separately. Everything below needs these four views.
        if(buttonNoMostrar==null || buttonPos==null || buttonCancel==null || message==null) return;
        message.setText(getResources().getString(R.string.message_alert_graph));
        if(title!=null) title.setText(getResources().getString(R.string.title_alert_graph));

        // This runs only when the guard passed, so an early return keeps the default window
        // background.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        buttonPos.setText(getResources().getString(R.string.ok));
        // The view with id buttonShematic serves here as the link button, so its id does not match
        // its role.
        buttonCancel.setText(getResources().getString(R.string.link_description));


        buttonNoMostrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                // DialogMultimeterHelp writes the same key, so either dialog sets the one shared
                // flag.
                editor.putBoolean(Constants.DONT_SHOW_ALERT, true);
                editor.apply();
                finish();
            }
        });

        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no installed app can open this link, the dialog just closes.
                Uri webpage = Uri.parse(getString(R.string.link_video));
                Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                try {
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Runs whether or not the link opened, so the dialog always closes after a tap.
                finish();

            }
        });

    }
}
