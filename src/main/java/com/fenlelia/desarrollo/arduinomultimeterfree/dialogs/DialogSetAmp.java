/*
 * Full-screen dialog for setting the generator amplitude, a whole number up to 100 kept in shared
 * preferences. onCreate reuses the frequency dialog layout, retitles it, and fills the field with
 * the stored value, or 50 when none is stored. OK runs checkDialogEditText and stores the number
 * only when the check passes, then starts GeneratorActivity and closes. Cancel starts
 * GeneratorActivity without storing anything. The warning TextView is the single place where
 * validation results appear.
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

public class DialogSetAmp extends Activity {
    private EditText editAmp;
    /**
     * Preferences file named by Constants.MY_PREFERENCIAS; it is read for the starting value and
     * written when OK passes.
     */
    private SharedPreferences pref;
    private Typeface font;
    private TextView textWarrning;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Reuses the frequency layout, so the title and hint are replaced below to show amplitude.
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
        title.setText(R.string.gen_amplitude);

        Button buttonOk = findViewById(R.id.buttonGenerOk);
        Button buttonCancel = findViewById(R.id.buttonGenerCancel);
        editAmp = findViewById(R.id.editFreqValue);
        editAmp.setHint(R.string.gen_amplitude);
        // Shows the saved amplitude, or 50 if the key has never been written.
        editAmp.setText(String.valueOf(pref.getInt(Constants.AMP_GENER_VALUE, 50)));
        buttonOk.setTypeface(font);
        buttonCancel.setTypeface(font);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check leaves the dialog open with the warning visible, so the user can
                // correct the text.
                if (checkDialogEditText()) {
                    Intent intent = new Intent(DialogSetAmp.this, GeneratorActivity.class);
                    SharedPreferences.Editor editor = pref.edit();
                    // Validation has passed, so the text is a number. apply updates the in-memory
                    // preferences at once, so the GeneratorActivity started next already sees the
                    // new value.
                    editor.putInt(Constants.AMP_GENER_VALUE, Integer.parseInt(editAmp.getText().toString()));
                    editor.apply();
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
                }

            }
        });
        // Cancel hides any warning, returns to GeneratorActivity and stores nothing.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textWarrning.setVisibility(View.GONE);
                Intent intent = new Intent(DialogSetAmp.this, GeneratorActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
            }
        });
    }


    /**
     * Accepts any whole number up to 100. The first rule that fails sets the warning text, and a
     * pass hides it.
     */
    private boolean checkDialogEditText() {//метод проверки правильности ввода данных в EditText
        boolean flag_check = true;
        int value = 0;

        // Text that cannot be parsed, such as a number too long for an int, is refused with the
        // maximum; empty text gets its own warning below.
        try {
            value = Integer.parseInt(editAmp.getText().toString());
        } catch (NumberFormatException e) {
            Log.d("CheckDialogLog", "Errore : " + e);
            flag_check = false;
            textWarrning.setVisibility(View.VISIBLE);
            textWarrning.setText(R.string.max_100);
        }

        // Empty text has already failed parsing above, so this replaces the maximum warning with
        // the empty one; for "" the dialog ends showing warrning_empty and false is returned.
        if (editAmp.getText().toString().equals("")) {
            flag_check = false;
            textWarrning.setVisibility(View.VISIBLE);
            textWarrning.setText(R.string.warrning_empty);
        }

        // The bound is inclusive: 100 passes, while 101 shows the maximum warning. A value that
        // already failed parsing is skipped because flag_check is false.
        if (value > 100 && flag_check == true) {
            flag_check = false;
            textWarrning.setVisibility(View.VISIBLE);
            textWarrning.setText(R.string.max_100);
        }

        // Only a full pass hides a warning left over from an earlier attempt.
        if (flag_check == true) {
            textWarrning.setVisibility(View.GONE);
        }
        return flag_check;
    }


    /**
     * Back closes without storing and, unlike Cancel, does not start GeneratorActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
    }
}
