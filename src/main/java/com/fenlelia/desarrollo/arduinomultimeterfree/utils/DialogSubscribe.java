/*
 * Shows a subscribe prompt in the shared alert layout. It makes the image button visible, hides
 * the two text buttons and picks a language-specific image. Tapping the image offers the subscribe
 * link through a chooser when some app can view it, then closes. The don't-show button stores true
 * under Constants.DONT_SHOW_SUBSCRIBE and closes.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.R;

import java.util.Locale;

public class DialogSubscribe extends Activity {


    private SharedPreferences pref;
    private String TAG = "MyLog";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_layout);

        pref = getSharedPreferences(Constants.MY_PREFERENCIAS, MODE_PRIVATE);
        TextView message = findViewById(R.id.alertMessage);
        TextView title = findViewById(R.id.alertTitle);

        // Both texts are set only when both views exist.
        if (title != null && message != null) {
            title.setText(getResources().getString(R.string.title_alert));
            message.setText(getResources().getString(R.string.subscribe));
        }

        Button buttonCancel = findViewById(R.id.buttonShematic);
        Button buttonPos = findViewById(R.id.buttonArdSketch);
        Button buttonNoMostrar = findViewById(R.id.buttonNoMostrar);
        ImageButton subscribe = findViewById(R.id.buttonSubscribe);
        // Made visible here. DialogGraph and DialogMultimeterHelp use the same layout and never
        // touch this view.
        subscribe.setVisibility(View.VISIBLE);
        buttonCancel.setVisibility(View.GONE);
        // Only the image button and the don't-show button stay usable.
        buttonPos.setVisibility(View.GONE);
        //cambiare l'immagine in base alla lingua


        if (Locale.getDefault().getLanguage().equals("en")) {
            // getLanguage gives the bare language code, so regional variants such as es_MX also
            // match. Languages other than en, es and ru keep the layout's own image.
            subscribe.setImageResource(R.drawable.suscribete_en);
        } else if (Locale.getDefault().getLanguage().equals("es")) {
            subscribe.setImageResource(R.drawable.suscribete_es);
        } else if (Locale.getDefault().getLanguage().equals("ru")) {
            subscribe.setImageResource(R.drawable.suscribete_ru);
        }
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }




        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(getString(R.string.subscribe_link)));
                Intent chooser = Intent.createChooser(myIntent, getString(R.string.open_with));
                // The check runs on the plain intent, because the chooser intent always resolves.
                // When nothing can open the link, the dialog just closes.
                if (myIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                }
                finish();
            }
        });
        buttonNoMostrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                // Stores true under its own key, separate from the alert flag used by the other
                // dialogs.
                editor.putBoolean(Constants.DONT_SHOW_SUBSCRIBE, true);
                editor.apply();
                finish();

            }
        });
    }
}
