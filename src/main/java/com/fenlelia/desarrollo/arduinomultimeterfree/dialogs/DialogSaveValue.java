/*
 * Shows a full-screen dialog that saves a measured value as a note, either as a new record or as
 * an edit of an existing one. onCreate inflates the layout, init binds views and fonts, and
 * catchIntentFromMainAct reads the launching Intent to fill the fields and set new_note. When the
 * save button is pressed, onClickSave uses new_note to pick either saveNota, which stamps the
 * current date and time, or updateNota, which carries the stored id. Both hand the texts to an
 * InsertTask and close the activity.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.dialogs;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.MainActivity;
import com.fenlelia.desarrollo.arduinomultimeterfree.R;
import com.fenlelia.desarrollo.arduinomultimeterfree.database.InsertTask;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DialogSaveValue extends Activity {

    /**
     * Each extra key is a fixed prefix joined to MainActivity's class name, so a sender must build
     * exactly the same string for the value to be found here.
     */
    public final String MY_DATA_FOR_SAVE = "my_data_for_save" + MainActivity.class.getName();
    public final String MY_INTENT_NAME = "my_name_intent" + MainActivity.class.getName();
    public final String MY_INTENT_DISCRIPTION = "my_discription_intent" + MainActivity.class.getName();
    public final String MY_INTENT_VALUE = "my_value_intent" + MainActivity.class.getName();
    public final String MY_INTENT_ID = "my_id_intent" + MainActivity.class.getName();
    private EditText editNameValue;
    private EditText editDescriptionValue;
    private TextView textIndex;
    private TextView textValue;
    private TextView title;
    private Button bSave;
    private Button bCancel;
    private String indexValue;
    private String dataValue;
    /**
     * True means saving inserts a new record; false means it updates the record named by id.
     */
    private boolean new_note = false;
    private Typeface font_main;
    /**
     * Handed to each InsertTask so the task refers to this activity only weakly and does not keep
     * it from being collected after finish.
     */
    private WeakReference<Context> weakReference;
    /**
     * Identifier of the note being edited; set only on the edit path and passed last to the update
     * task.
     */
    private String id;
    /**
     * Filled by getTime just before an insert; the update path never sets or sends it.
     */
    private String time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.start_anim_activity, R.anim.stop_anim_activity);
        setContentView(R.layout.dialog_save_activity);
        // init must run first, because catchIntentFromMainAct writes into the views that init
        // looks up.
        init();
        catchIntentFromMainAct();
    }


    private void init() {
        // Stretches the window to the full screen and makes its background transparent, so the
        // layout draws over the previous screen without the default window frame.
        if (getWindow() != null) {
            getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        weakReference = new WeakReference<>(this);
        editNameValue = findViewById(R.id.editNameValue);
        textIndex = findViewById(R.id.textSaveIndex);
        editDescriptionValue = findViewById(R.id.editValueDescription);
        bSave = findViewById(R.id.buttonSave);
        bCancel = findViewById(R.id.buttonCancel);
        textValue = findViewById(R.id.textValue);
        title = findViewById(R.id.textSaveTitle);
        // The typeface is loaded from the asset path held in the font_main string resource, then
        // applied to the title, both buttons and both edit fields.
        font_main = Typeface.createFromAsset(getAssets(), getString(R.string.font_main));
        title.setTypeface(font_main);
        bSave.setTypeface(font_main);
        bCancel.setTypeface(font_main);
        editDescriptionValue.setTypeface(font_main);
        editNameValue.setTypeface(font_main);
    }


    private void catchIntentFromMainAct() {//банальный перехват посылки от основной активити
        Intent intent = getIntent();
        // A name extra marks the edit case: the stored name, description and value fill the
        // fields, so the value shown is the saved one rather than a new reading.
        if(intent.getStringExtra(MY_INTENT_NAME) != null) {// это в том случае если нота будет не новая а редактируемая
            editNameValue.setText(intent.getStringExtra(MY_INTENT_NAME));
            editDescriptionValue.setText(intent.getStringExtra(MY_INTENT_DISCRIPTION));
            textValue.setText(intent.getStringExtra(MY_INTENT_VALUE));
            id = intent.getStringExtra(MY_INTENT_ID);
            new_note = false;
        } else if(intent.getStringExtra(MY_DATA_FOR_SAVE) != null){
            dataValue = intent.getStringExtra(Constants.MY_DATA_FOR_SAVE);
            textValue.setText(dataValue);
            new_note = true;
        } else {
            // With neither extra the note still counts as new, and saving stores whatever
            // textValue currently shows.
            dataValue = "Errore 1";
            new_note = true;
        }
    }

    /**
     * Public with a View argument, the signature a layout's onClick attribute requires.
     */
    public void onClickSave(View view) {
        if(new_note){
            saveNota();// запускаем процесс сохранения если новая нота
        } else {//в противном случае если нота редактируется то запускаем процесс правки ноты
            updateNota();
        }
    }

    public void onClickCancel(View view) {
        finish();
        overridePendingTransition(R.anim.stop_anim_activity, R.anim.stop_anim_activity);
    }

    /**
     * getTime runs first so that time holds the current stamp; the task receives the operation
     * name followed by time, name, description and value, in that order.
     */
    private void saveNota() {
        getTime();
        String name = editNameValue.getText().toString();
        String description = editDescriptionValue.getText().toString();
        String value = textValue.getText().toString();
        new InsertTask(weakReference, "null").execute("insert", time, name, description, value);
        finish();
        overridePendingTransition(R.anim.stop_anim_activity, R.anim.stop_anim_activity);
    }

    /**
     * Sends name, description, value and then id, with no new time, so an edit does not restamp
     * the note.
     */
    private void updateNota() {
        String name = editNameValue.getText().toString();
        String description = editDescriptionValue.getText().toString();
        String value = textValue.getText().toString();
        new InsertTask(weakReference, "null").execute("update_content", name, description, value, id);
        finish();
        overridePendingTransition(R.anim.stop_anim_activity, R.anim.stop_anim_activity);
    }

    /**
     * Builds "dd/MM/yyyy / HH:mm:ss" into time, on the 24-hour clock, so 14:05:00 stays 14:05:00.
     */
    private void getTime() {
        Calendar calendar = Calendar.getInstance();
        // Only the current instant is read from this calendar, so the week start has no effect on
        // the dd/MM/yyyy text.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        // The date part follows the app's configured locale, while the time part below uses the
        // device default locale.
        Locale locale = this.getResources().getConfiguration().locale;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);
        time = simpleDateFormat.format(calendar.getTime());

        // A second clock read, so the date and time parts come from two instants taken moments
        // apart.
        Date data = new Date();
        SimpleDateFormat form = new SimpleDateFormat("HH:mm:ss");
        String time1 = form.format(data);
        time = time + " / " + time1;
    }
    /**
     * Back closes the dialog with a different animation pair from the save and cancel paths, and
     * saves nothing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.password_go_in, R.anim.password_go_out);
    }
}
