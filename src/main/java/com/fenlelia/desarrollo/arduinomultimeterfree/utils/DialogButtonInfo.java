/*
 * Reuses the rate-prompt layout as a one-button notice: it changes the title, shows the info
 * image, labels the positive button OK and hides the negative one. Tapping OK stores true under
 * Constants.DONT_SHOW_INFO_BUTTON in the private preferences and closes the screen.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.R;

public class DialogButtonInfo extends Activity {

    private SharedPreferences pref;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_app_layout);

        //prendiamo i sharedpreferences
        pref = getSharedPreferences(Constants.MY_PREFERENCIAS, MODE_PRIVATE);
        TextView title = findViewById(R.id.alertTitleRate);
        // Only the title is null-checked. The buttons and the image are used directly, so the
        // layout must contain those ids or onCreate throws a NullPointerException.
        if(title!=null) title.setText(getString(R.string.info_main_button));
        //prendiamo il botoni
        Button buttonPos = findViewById(R.id.posButtonRate);
        Button buttonNeg = findViewById(R.id.negButtonRate);
        final ImageView infoImage = findViewById(R.id.imageInfo);
        infoImage.setVisibility(View.VISIBLE);
        buttonPos.setText(getString(R.string.ok));
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        buttonNeg.setVisibility(View.GONE);

        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(Constants.DONT_SHOW_INFO_BUTTON, true);
                editor.apply();
                infoImage.setVisibility(View.GONE);

                finish();
            }
        });


        // With a transparent window background, only the layout's own shapes are drawn around the
        // dialog.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }


    }
}
