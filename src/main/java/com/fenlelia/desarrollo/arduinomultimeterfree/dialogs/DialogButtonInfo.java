/*
 * Shows a full-screen info dialog that reuses the rate layout with only an OK button and an info
 * image visible. Pressing OK stores DONT_SHOW_INFO_BUTTON as true in the app's private
 * preferences, hides the image and closes the activity.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.R;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;

public class DialogButtonInfo extends Activity {
    private SharedPreferences pref;
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be turned off before setContentView, because window features cannot
        // be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_app_layout);
        pref = getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE);
        font = Typeface.createFromAsset(getAssets(), getString(R.string.font_main));
        TextView title = findViewById(R.id.alertTitleRate);
        title.setTypeface(font);
        title.setText(getString(R.string.info_main_button));
        Button positiveBtn = findViewById(R.id.posButtonRate);
        Button negativeBtn = findViewById(R.id.negButtonRate);
        positiveBtn.setTypeface(font);
        negativeBtn.setTypeface(font);
        final ImageView infoImage = findViewById(R.id.imageInfo);
        infoImage.setVisibility(View.VISIBLE);
        positiveBtn.setText(getString(R.string.ok));
        negativeBtn.setVisibility(View.GONE);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(Constants.DONT_SHOW_INFO_BUTTON, true);
                // apply writes the flag asynchronously, so finish does not wait on disk.
                editor.apply();
                infoImage.setVisibility(View.GONE);
                finish();
            }
        });
        if(getWindow() != null) {
            // The window fills the screen and gets a transparent background (color 0), so only the
            // layout's own views are drawn over the activity beneath.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }
}
