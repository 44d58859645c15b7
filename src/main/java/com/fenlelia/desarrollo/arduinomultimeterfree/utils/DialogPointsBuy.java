/*
 * Lets the user spend earned points to unlock paid uses, or open a store page. The point balance
 * is read from the private preferences and shown next to the price. Comparing the two decides the
 * neutral button's label and the not_enough_points flag. The neutral handler reads that flag to
 * decide whether to deduct points and write the unlock values. The positive button opens the store
 * page and the negative button only closes.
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

public class DialogPointsBuy extends Activity {


    private SharedPreferences pref;
    /**
     * The price is shown in the title and compared with the balance. The neutral handler deducts
     * the literal 2, so both values must be changed together.
     */
    private int price_of_element = 2;
    /**
     * Set once in onCreate and read later in the neutral click handler.
     */
    private boolean not_enough_points = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_points);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }


                pref = getSharedPreferences(Constants.MY_PREFERENCIAS, MODE_PRIVATE);
                TextView title = (TextView) findViewById(R.id.alertTitlePoints);
                TextView message = (TextView) findViewById(R.id.alertMessagePoints);
                TextView myPoint = (TextView)findViewById(R.id.textViewMisPuntos);

                // Defaults to 0 when the key is absent, so a fresh install takes the not-enough
                // branch.
                int points = pref.getInt(Constants.MY_EARNED_POINTS, 0);
                myPoint.setText(getString(R.string.mis_puntos)+" "+String.valueOf(points)+" ");
                // For example, with the price at 2 the title reads "/ " followed by the f_price
                // string and " 2".
                title.setText("/ "+getString(R.string.f_price)+" "+String.valueOf(price_of_element));
                message.setText(getResources().getString(R.string.no_points));


                Button buttonPos = (Button) findViewById(R.id.posButtonPoints);
                Button buttonNeutral = (Button) findViewById(R.id.neutralButtonPoints);
                Button buttonNeg = (Button) findViewById(R.id.negButtonPoints);
                // A balance of 2 meets the price of 2 and offers use_points. A balance of 1 makes
                // the no_points message VISIBLE, relabels the button and sets the flag to true.
                if (points >= price_of_element) {
                    not_enough_points = false;
                    buttonNeutral.setText(getString(R.string.use_points));
                } else {
                    message.setVisibility(View.VISIBLE);
                    buttonNeutral.setText(getString(R.string.not_enough_points));
                    not_enough_points = true;
                }
                if (getWindow() != null) {
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }


                buttonNeg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish(); ///indica niente/ niente succede
                    }
                });

                buttonPos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri webpage = Uri.parse("https://play.google.com/store/apps/details?id=com.fenlelia.desarrollo.arduinomultimetr");
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(myIntent);
                        finish();

                    }
                });

                buttonNeutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // spend the points and unlock the paid uses
                        if (!not_enough_points) {
                            // The balance is read again at click time instead of reusing the
                            // onCreate value. For example, 5 points become 3.
                            int points = pref.getInt(Constants.MY_EARNED_POINTS, 0);
                            points = points - 2;
                            SharedPreferences.Editor editor = pref.edit();
                            // All three values go through one editor and one apply(). The balance
                            // drops, POINTS_PAID_USED becomes 3 and POINTS_PAID becomes true,
                            // together.
                            editor.putInt(Constants.POINTS_PAID_USED, 3);
                            editor.putBoolean(Constants.POINTS_PAID, true);
                            editor.putInt(Constants.MY_EARNED_POINTS, points);
                            editor.apply();
                        }
                        // Closes in both cases, so a tap without enough points just dismisses the
                        // dialog.
                        finish();
                    }
                });
    }
}
