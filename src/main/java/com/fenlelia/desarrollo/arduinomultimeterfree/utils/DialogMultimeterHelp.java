/*
 * Shows the help notice in the shared alert layout, with its own title and message, and hides the
 * buttonShematic view. Two buttons stay usable. The positive one offers the how-to video link
 * through a chooser when some app can view it. The don't-show one stores true under
 * Constants.DONT_SHOW_ALERT. Both close the screen afterwards.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.utils;

import android.app.Activity;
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

public class DialogMultimeterHelp extends Activity {


    private SharedPreferences pref;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_layout);
        pref = getSharedPreferences(Constants.MY_PREFERENCIAS, MODE_PRIVATE);
        TextView message = findViewById(R.id.alertMessage);
        TextView title = findViewById(R.id.alertTitle);

        // Both texts are set only when both views exist. If either is missing, the layout's
        // defaults stay.
        if(title!=null && message!=null) {
            title.setText(getResources().getString(R.string.title_alert));
            message.setText(getResources().getString(R.string.message_alert));
        }

        Button buttonCancel = findViewById(R.id.buttonShematic);
        Button buttonPos = findViewById(R.id.buttonArdSketch);
        Button buttonNoMostrar = findViewById(R.id.buttonNoMostrar);
        // While the view stays GONE it cannot be tapped, so its click handler below fires only if
        // something makes it visible again.
        buttonCancel.setVisibility(View.GONE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        buttonNoMostrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                // DialogGraph writes the same key, so both dialogs share one flag.
                editor.putBoolean(Constants.DONT_SHOW_ALERT, true);
                editor.apply();
                finish();

            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(getString(R.string.link)));
                Intent chooser = Intent.createChooser(myIntent, getString(R.string.open_with));
                // The check runs on the plain intent, not on the chooser, because a chooser intent
                // always resolves to the system chooser. A null result means no app can view the
                // URI, and startActivity would then throw ActivityNotFoundException.
                if (myIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                }
                finish();

            }
        });

        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(getString(R.string.how_to_use_video_link)));
                Intent chooser = Intent.createChooser(myIntent, getString(R.string.open_with));
                // The same resolve guard applies here. When nothing can open the video link, the
                // dialog just closes.
                if (myIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                }
                finish();

            }
        });
    }
}
