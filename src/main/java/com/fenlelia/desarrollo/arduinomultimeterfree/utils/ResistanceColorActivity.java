/*
 * Works out a resistor's value from color bands picked one at a time. Each color button passes its
 * color code to addToResult: 0 to 9 for black through white, 10 for gold and 11 for silver.
 * addToResult paints the next band layout and stores the code, and the enter button turns four or
 * five stored codes into a scaled value with a K, M, G or Ω suffix plus a tolerance label.
 * enterCount is the shared cursor: it names the next band to fill and also tells calcularResult
 * how many bands were entered. Delete resets the codes, the cursor and the views, and an ad banner
 * follows the activity's pause, resume and destroy.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenlelia.desarrollo.arduinomultimeterfree.R;

import java.text.DecimalFormat;

/*******************************************************************************
 * Activity that calculates resistance values from the selected band colors.
 ******************************************************************************/
public class ResistanceColorActivity extends Activity {

    private LinearLayout layoutCol1, layoutCol2, layoutCol3, layoutCol4, layoutCol5;
    /**
     * Band layouts in left-to-right order; slot enterCount - 1 is the one painted next.
     */
    private LinearLayout[] layoutArray;
    private TextView textViewResult, textViewTolerance;
    /**
     * Value in ohms, then divided in place down to the unit being shown.
     */
    private float result;
    private String resultText = "";
    /**
     * One-based index of the next band: 1 before any pick, 5 after four bands, 6 after five.
     * calcularResult acts only on 5 or 6.
     */
    private int enterCount = 1;

    /**
     * Color code per band, indexed like layoutArray.
     */
    private int[] resistanceValuesArray = new int[5];
    /**
     * colorArray, colorMultiplerArray and toleranceValueText are all indexed by the same color
     * code. For example, code 2 (red) gives the red swatch, a ×100 multiplier and "±2%".
     */
    private int[] colorArray;
    private float colorMultiplerArray[];
    private String[] toleranceValueText;


    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, since Android refuses a window feature requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        overridePendingTransition(R.anim.start_anim_activity,R.anim.stop_anim_activity);
        setContentView(R.layout.resistance_color_value_layout);
        clearArrayRsistance();
        // init must finish before any click, because addToResult and the delete handler use the
        // layoutArray and colorArray it builds.
        init();

        addAds();
    }

    /*************************************************************************************************************
     *                                     METHODS CLICEABLE LAYOUT COLOR
     ************************************************************************************************************/
    public void onClickBlack(View view) {
        addToResult(0);
    }

    public void onClickCafe(View view) {
        addToResult(1);
    }

    public void onClickRed(View view) {
        addToResult(2);
    }

    public void onClickOrange(View view) {
        addToResult(3);
    }

    public void onClickAmarillo(View view) {
        addToResult(4);
    }

    public void onClickPlata(View view) {
        // Gold and silver are accepted only from the third band on, so they can never be one of
        // the first two digits. A tap while filling band 1 or 2 is ignored.
        if (enterCount > 2)
            addToResult(11);
    }

    public void onClickAzul(View view) {
        addToResult(6);
    }

    public void onClickVioleta(View view) {
        addToResult(7);
    }

    public void onClickGris(View view) {
        addToResult(8);
    }

    public void onClickBlanco(View view) {
        addToResult(9);
    }

    public void onClickOro(View view) {
        if (enterCount > 2)
            addToResult(10);
    }

    public void onClickVerde(View view) {
        addToResult(5);
    }

    /**************************************************************************
     *                       METHODS BY INITIALIZE VARIABLES
     *************************************************************************/

    private void init() {

        textViewResult = findViewById(R.id.textViewValorResistance);
        textViewTolerance = findViewById(R.id.textViewTolerance);

        layoutCol1 = findViewById(R.id.layoutCol1);
        layoutCol2 = findViewById(R.id.layoutCol2);
        layoutCol3 = findViewById(R.id.layoutCol3);
        layoutCol4 = findViewById(R.id.layoutCol4);
        layoutCol5 = findViewById(R.id.layoutCol5);

        layoutArray = new LinearLayout[]{layoutCol1, layoutCol2, layoutCol3, layoutCol4, layoutCol5};
        colorArray = new int[]{
                getResources().getColor(R.color.resistence_value_black),       //0
                getResources().getColor(R.color.resistance_color_cafe),        //1
                getResources().getColor(R.color.resistance_color_red),         //2
                getResources().getColor(R.color.resistance_value_orange),      //3
                getResources().getColor(R.color.resistance_color_amarillo),    //4
                getResources().getColor(R.color.resistance_color_verde),       //5
                getResources().getColor(R.color.resistance_color_azul),        //6
                getResources().getColor(R.color.resistance_color_violeta),     //7
                getResources().getColor(R.color.resistance_color_gris),        //8
                getResources().getColor(R.color.resistance_color_white),       //9
                getResources().getColor(R.color.resistance_color_dorado),      //10
                getResources().getColor(R.color.resistance_color_plata)};      //11

        // The multiplier is 10 raised to the code for codes 0 to 9, then 0.1 for gold and 0.01 for
        // silver.
        colorMultiplerArray = new float[]{
                1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000, 0.1f, 0.01f};

        // Codes 0, 3, 4 and 9 map to an empty string, so picking one of them as the tolerance band
        // leaves the tolerance view blank.
        toleranceValueText = new String[]{"",
                "±1%", "±2%", "", "",
                "±0.5%", "±0.25%", "±0.1%",
                "±0.05%", "", "±5%", "±10%"};


    }

    /**************************************************************************
     * Add selected colors to variable and apply background to indicated Layout
     *************************************************************************/
    private void addToResult(int i) {
        Log.d("MyLog", "Calcular result :" + enterCount);


        // Cursor 5 means four bands are in, so this branch decides on the optional fifth band, and
        // at cursor 6 every tap is ignored. A gold or silver third band can only act as a
        // multiplier, because the five-band reading uses slot 2 as a digit.
        if (enterCount > 4) {
            Log.d("MyLog", "Calcular result :" + enterCount);

            // The fifth band is only accepted when the third band is not gold or silver
            if (enterCount < 6 && resistanceValuesArray[2] < 10) {
                layoutArray[enterCount - 1].setBackgroundColor(colorArray[i]);
                resistanceValuesArray[enterCount - 1] = i;
                enterCount++;
            }

        } else if (enterCount < 6) {
            // Cursors 1 to 4 fill their band with any code that reached this method.
            layoutArray[enterCount - 1].setBackgroundColor(colorArray[i]);  // Set selected color to my layout
            resistanceValuesArray[enterCount - 1] = i;
            enterCount++;

        }
    }

    /*************************************************************************************
     * Method to calculate result in Ohms
     *************************************************************************************/
    private void calcularResult() {
        // enterCount minus one is the number of bands entered. With fewer than four bands neither
        // case matches and enter changes nothing.
        switch (enterCount) {
            case 5: // Four bands: two digits, multiplier, tolerance
                resultText = "";
                resultText += resistanceValuesArray[0];      // Concatenate the digit bands
                resultText += resistanceValuesArray[1];
                try {
                    // The two digit codes form a decimal string: yellow then violet gives "47",
                    // and a leading black just drops, as "05" parses to 5. With a red third band,
                    // 47 × 100 = 4700.
                    result = Integer.parseInt(resultText) * colorMultiplerArray[resistanceValuesArray[2]];
                    // The range picks the unit: 4700 is above 999, so it becomes 4.7 and shows
                    // "4.7K". One decimal is kept and a whole number drops its point, so 10000
                    // shows "10K". DecimalFormat rounds half-even and uses the default locale's
                    // decimal separator.
                    if (result > 999 && result < 1000000) {
                        result = result / 1000;
                        resultText = new DecimalFormat("##.#").format(result);
                        resultText += "K";
                        textViewResult.setText(resultText);
                    } else if (result >= 1000000 && result < 1000000000) {
                        result = result / 1000000;
                        resultText = new DecimalFormat("##.#").format(result);
                        resultText += "M";
                        textViewResult.setText(resultText);
                    } else if (result >= 1000000000) {
                        result = result / 1000000000;
                        resultText = new DecimalFormat("##.#").format(result);
                        resultText += "G";
                        textViewResult.setText(resultText);
                    } else {
                        // Two decimals keep a silver multiplier's hundredths: 0.47Ω.
                        resultText = new DecimalFormat("##.##").format(result);
                        resultText += "Ω";
                        textViewResult.setText(resultText);
                    }
                    // The fourth band's code picks the tolerance label, e.g. gold (10) gives
                    // "±5%".
                    textViewTolerance.setText(toleranceValueText[resistanceValuesArray[3]]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                break;

            case 6:  // Five bands: three digits, multiplier, tolerance
                resultText = "";
                resultText += resistanceValuesArray[0];      // Concatenate the digit bands
                resultText += resistanceValuesArray[1];
                // The third band is sure to be a digit 0 to 9 here, because addToResult accepts a
                // fifth band only when slot 2 holds a code below 10.
                resultText += resistanceValuesArray[2];
                try {
                    // Example: brown, black, black, red, brown gives "100" × 100 = 10000, shown as
                    // "10K" with "±1%". Two decimals keep the third digit: 1240 shows "1.24K".
                    result = Integer.parseInt(resultText) * colorMultiplerArray[resistanceValuesArray[3]];
                    if (result > 999 && result < 1000000) {
                        result = result / 1000;
                        // Five-band values keep two decimals in every unit, one more than the
                        // four-band case.
                        resultText = new DecimalFormat("##.##").format(result);
                        resultText += "K";
                        textViewResult.setText(resultText);
                    } else if (result >= 1000000 && result < 1000000000) {
                        result = result / 1000000;
                        resultText = new DecimalFormat("##.##").format(result);
                        resultText += "M";
                        textViewResult.setText(resultText);
                    } else if (result >= 1000000000) {
                        result = result / 1000000000;
                        resultText = new DecimalFormat("##.##").format(result);
                        resultText += "G";
                        textViewResult.setText(resultText);
                    } else {
                        resultText = new DecimalFormat("##.##").format(result);
                        resultText += "Ω";
                        textViewResult.setText(resultText);
                    }
                    // In this layout the tolerance comes from the fifth band, not the fourth.
                    textViewTolerance.setText(toleranceValueText[resistanceValuesArray[4]]);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**************************************************************************************
     * Method to clear array where the values are saved
     * **************************************************************************************/
    private void clearArrayRsistance() {
        // Zeroes all five band codes. enterCount and the views are reset separately by the delete
        // handler.
        for (int i = 0; i < 5; i++) {
            resistanceValuesArray[i] = 0;
        }
    }

    /*************************************************************************************
     *                         CLICKABLE METHOD BY BUTTONS
     ***********************************************************************************/
    public void onClickenter(View view) {
        calcularResult();
    }

    public void onClickDelete(View view) {
        clearArrayRsistance();
        // The cursor goes back to 1 so the next color tap fills the first band; otherwise taps at
        // cursor 6 would stay ignored.
        enterCount = 1;
        resultText = "";
        textViewResult.setText("0.0");
        textViewTolerance.setText("");
        // Clears every band's color, not just the ones that were filled.
        for (int i = 0; i < 5; i++) {
            layoutArray[i].setBackgroundColor(Color.TRANSPARENT);
        }

    }


    public void onClickCloseActivity(View view) {
        finish();
    }

    /*************************************************************************************
     *                                   ADD ADS
     ***********************************************************************************/

    private void addAds() {
        // The layout may lack this view, so this and each lifecycle handler check for null before
        // touching the banner.
        mAdView = findViewById(R.id.adView4);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (mAdView != null) {
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Releases the banner along with the activity.
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // The banner pauses while the activity is in the background and resumes in onResume.
        if (mAdView != null) {
            mAdView.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }


}
