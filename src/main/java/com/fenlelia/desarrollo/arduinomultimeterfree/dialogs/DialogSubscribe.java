/*
 * Full-screen prompt that invites the user to subscribe through an image button, with a second
 * button that records a wish not to see it again. onCreate reuses the general alert layout, hides
 * its two unrelated buttons, sets the title and message, and picks the subscribe image by device
 * language. Tapping the image opens the subscribe_link URL through an app chooser and closes the
 * dialog. The other button stores DONT_SHOW_SUBSCRIBE as true in shared preferences and closes it.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.dialogs;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.R;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;

import java.util.Locale;

public class DialogSubscribe extends Activity {

    private String TAG = "MyLog";
    private SharedPreferences pref;
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_layout);
        pref = getSharedPreferences(Constants.MY_PREFERENCIAS, MODE_PRIVATE);
        TextView message = findViewById(R.id.alertMessage);
        TextView title = findViewById(R.id.alertTitle);
        font = Typeface.createFromAsset(getAssets(), getString(R.string.font_main));
        // Text and fonts are applied only when both views exist in the inflated layout.
        if (title != null && message != null) {
            title.setText(getResources().getString(R.string.title_alert));
            title.setTypeface(font);
            message.setTypeface(font);
            message.setText(getResources().getString(R.string.subscribe));
        }
        Button buttonSchem = findViewById(R.id.buttonShematic);
        Button buttonSketch = findViewById(R.id.buttonArdSketch);
        Button buttonNoMostrar = findViewById(R.id.buttonNoMostrar);
        buttonNoMostrar.setTypeface(font);
        buttonSchem.setTypeface(font);
        buttonSketch.setTypeface(font);
        ImageButton buttonSubscr = findViewById(R.id.buttonSubscribe);
        // The alert layout also carries schematic and sketch buttons; here only the subscribe
        // image and the don't-show button stay visible.
        buttonSubscr.setVisibility(View.VISIBLE);
        buttonSchem.setVisibility(View.GONE);
        buttonSketch.setVisibility(View.GONE);
        // English, Spanish and Russian each get their own image; any other language keeps whatever
        // image the layout declares.
        if (Locale.getDefault().getLanguage().equals("en")) {
            buttonSubscr.setImageResource(R.drawable.suscribete_en);
        } else if (Locale.getDefault().getLanguage().equals("es")) {
            buttonSubscr.setImageResource(R.drawable.suscribete_es);
        } else if (Locale.getDefault().getLanguage().equals("ru")) {
            buttonSubscr.setImageResource(R.drawable.suscribete_ru);
        }
        if(getWindow() != null){
            getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        buttonSubscr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShemWebBrowser();
            }
        });

        // The opt-out flag is saved with apply, which updates the in-memory preferences at once
        // and writes to disk in the background, and then the dialog closes.
        buttonNoMostrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(Constants.DONT_SHOW_SUBSCRIBE, true);
                editor.apply();
                finish();
            }
        });
    }

    /**
     * The chooser lets the user pick which app opens the link. It starts only if some activity can
     * handle the view Intent; with none, nothing opens, but the dialog still closes.
     */
    private void openShemWebBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = getString(R.string.subscribe_link);
        intent.setData(Uri.parse(url));

        Intent newIntent = Intent.createChooser(intent, getString(R.string.open_with));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(newIntent);
        }
        finish();
    }
}
