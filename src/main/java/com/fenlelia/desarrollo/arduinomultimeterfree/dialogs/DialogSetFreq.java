/*
 * Full-screen dialog for setting the generator frequency, an int from 20 to 20000 kept in shared
 * preferences. onCreate binds the layout, fills the field with the saved frequency or 1500, and
 * wires OK and Cancel. OK runs checkDialogEditText and, on success, stores the number and returns
 * to GeneratorActivity. Cancel returns there without storing anything.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.dialogs;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.GeneratorActivity;
import com.fenlelia.desarrollo.arduinomultimeterfree.R;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;

public class DialogSetFreq extends Activity {
    private EditText editFreq;
    private SharedPreferences pref;
    private Typeface font;
    private TextView textWarrning;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.set_freq_dialog);
        if (getWindow() != null) {
            getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        pref = getSharedPreferences(Constants.MY_PREFERENCIAS, MODE_PRIVATE);
        font = Typeface.createFromAsset(getAssets(), getString(R.string.font_main));
        textWarrning = findViewById(R.id.textWarning);
        title = findViewById(R.id.textFreqTitle);
        textWarrning.setTypeface(font);
        title.setTypeface(font);

        Button buttonOk = findViewById(R.id.buttonGenerOk);
        Button buttonCancel = findViewById(R.id.buttonGenerCancel);
        editFreq = findViewById(R.id.editFreqValue);
        editFreq.setHint(R.string.gen_amplitude);
        // Shows the stored frequency, or 1500 when the key has never been written.
        editFreq.setText(String.valueOf(pref.getInt(Constants.FREQ_GENER_VALUE, 1500)));
        buttonOk.setTypeface(font);
        buttonCancel.setTypeface(font);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDialogEditText()) {
                    Intent intent = new Intent(DialogSetFreq.this, GeneratorActivity.class);
                    SharedPreferences.Editor editor = pref.edit();
                    // Reached only after the check, which passes only text that parsed to a number
                    // from 20 to 20000, so this parse gives that same number.
                    editor.putInt(Constants.FREQ_GENER_VALUE, Integer.parseInt(editFreq.getText().toString()));
                    editor.apply();
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
                }

            }
        });
        // Cancel hides any warning and reopens GeneratorActivity with the stored value unchanged.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textWarrning.setVisibility(View.GONE);
                Intent intent = new Intent(DialogSetFreq.this, GeneratorActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
            }
        });
    }


    private boolean checkDialogEditText() {// метод проверки правильности ввода данных в EditText
        boolean flag_check = true;
        int value = 0;

        // A parse failure only logs, and value stays 0, so the lower-bound rule rejects it: "abc"
        // or a number too long for an int shows the less-than-20 warning.
        try {
            value = Integer.parseInt(editFreq.getText().toString());
        } catch (NumberFormatException e) {
            Log.d("CheckDialogLog", "Errore : " + e);
        }

        // Empty text also fails parsing; clearing flag_check here stops the range rules from
        // replacing the empty warning.
        if (editFreq.getText().toString().equals("")) {
            flag_check = false;
            textWarrning.setVisibility(View.VISIBLE);
            textWarrning.setText(R.string.warrning_empty);
        }

        // Both bounds are inclusive: 20 and 20000 pass, while 19 and 20001 fail with their own
        // warnings. Only one range rule can fire, since each needs flag_check still true.
        if (value < 20 && flag_check == true) {
            flag_check = false;
            textWarrning.setVisibility(View.VISIBLE);
            textWarrning.setText(R.string.warrning_less_20);
        }
        if (value > 20000 && flag_check == true) {
            flag_check = false;
            textWarrning.setVisibility(View.VISIBLE);
            textWarrning.setText(R.string.warrning_more_20k);
        }

        // A full pass hides any warning from an earlier attempt.
        if (flag_check == true) {
            textWarrning.setVisibility(View.GONE);
        }
        return flag_check;
    }


    /**
     * Back closes with no write and no return to GeneratorActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
    }
}
