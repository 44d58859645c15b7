/*
 * Reuses the rate-prompt layout to say that a feature is in the pro version. It changes the title
 * and labels the buttons go-pro and no-thanks. The positive button opens the store page as a web
 * URL and leaves this dialog open. The negative button only closes. No preferences are read or
 * written.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.utils;

import android.app.Activity;
import android.content.Intent;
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

public class DialogUpdatePro extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_app_layout);
        TextView title = findViewById(R.id.alertTitleRate);
        // Only the title is null-checked. The two buttons must exist in rate_app_layout.
        if(title!=null) title.setText(getString(R.string.disponible_en_pro));
        //prendiamo il botoni
        Button buttonPos = findViewById(R.id.posButtonRate);
        Button buttonNeg = findViewById(R.id.negButtonRate);
        buttonPos.setText(getString(R.string.go_pro));
        buttonNeg.setText(getString(R.string.no_gracias));

        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // This is an https address, not a market: one, so a browser or the store app can
              // handle it.
              Uri webpage = Uri.parse("https://play.google.com/store/apps/details?id=com.fenlelia.desarrollo.arduinomultimetr");
                Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(myIntent);
            }
        });


        // The transparent background leaves only the layout's own shape visible.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        buttonNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without recording anything, so the caller can show the dialog again next
                // time.
                finish();
            }
        });

    }
}
