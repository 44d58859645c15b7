/*
 * Shows a full-screen alert about the graph with three buttons. One opens a video link in an
 * external viewer, one simply closes the dialog, and one stores DONT_SHOW_ALERT as true in private
 * preferences before closing; the multimeter help dialog writes the same key. All setup happens
 * only when the buttons and message view are found in alert_layout; otherwise the layout is shown
 * unconfigured and with no listeners.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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

public class DialogGraph extends Activity {
    private SharedPreferences pref;
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which locks the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_layout);
        pref = getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE);
        font = Typeface.createFromAsset(getAssets(), getString(R.string.font_main));
        // Here buttonShematic serves as the link button and buttonArdSketch as the plain OK
        // button.
        Button button1 = findViewById(R.id.buttonShematic);
        Button button2 = findViewById(R.id.buttonArdSketch);
        Button nextBtn = findViewById(R.id.buttonNoMostrar);
        TextView message = findViewById(R.id.alertMessage);
        TextView title = findViewById(R.id.alertTitle);
        if (nextBtn != null && button2 != null && button1 != null && message != null) {
            message.setText(getResources().getString(R.string.message_alert_graph));
            if (title != null){
                title.setText(getResources().getString(R.string.title_alert_graph));
            }
            title.setTypeface(font);
            message.setTypeface(font);
            button2.setTypeface(font);
            nextBtn.setTypeface(font);
            button1.setTypeface(font);
            if(getWindow() != null) {
                // A full-screen window with a transparent background, so only the layout's own
                // views cover the activity beneath.
                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            button2.setText(getResources().getString(R.string.ok));
            button1.setText(getResources().getString(R.string.link_description));
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean(Constants.DONT_SHOW_ALERT, true);
                    // apply stores the flag in the background, and finish closes the dialog
                    // without waiting.
                    editor.apply();
                    finish();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog finishes after launching, or when no app can view the link.
                    Uri webpage = Uri.parse(getString(R.string.link_video));
                    // ACTION_VIEW with the parsed link lets the system pick an app; without the
                    // catch below, a device with no such app would crash here.
                    Intent openLinkneco = new Intent(Intent.ACTION_VIEW, webpage);
                    try {
                        startActivity(openLinkneco);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });
        }
    }
}
