/*
 * Form screen that either saves a new note or updates an existing one through InsertTask.
 * catchIntentFromMainAct picks the mode from the launching intent's extras and fills the views.
 * onClickSave then calls saveNota or updateNota, which run the task and close the screen at once
 * without waiting for it. onClickSave and onClickCancel take a View and are never registered in
 * code, which fits the signature of a layout onClick attribute.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.MainActivity;
import com.fenlelia.desarrollo.arduinomultimeterfree.R;
import com.fenlelia.desarrollo.arduinomultimeterfree.database.InsertTask;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DialogSaveValue extends Activity {


    private EditText editNameValue;
    private EditText editDescriptionValue;
    private TextView textValue;
    /**
     * Passes this activity to InsertTask through a WeakReference, so the task holds no strong
     * reference to it after it finishes.
     */
    private WeakReference<Context> weakReference;
    /**
     * Filled by getTime, and only on the new-note path.
     */
    private String time;
    private String dataValue;
    /**
     * Set only in edit mode. It stays null for a new note.
     */
    private String id;

    /**
     * Extra keys are suffixed with MainActivity's class name, e.g. "my_id_intent" +
     * "com.fenlelia.desarrollo.arduinomultimeterfree.MainActivity". Senders must build the same
     * strings.
     */
    public final String MY_DATA_FOR_SAVE = "my_data_for_save" + MainActivity.class.getName();
    public final String MY_INTENT_NAME = "my_name_intent" + MainActivity.class.getName();
    public final String MY_INTENT_DISCRIPTION = "my_discription_intent" + MainActivity.class.getName();
    public final String MY_INTENT_VALUE = "my_value_intent" + MainActivity.class.getName();
    public final String MY_INTENT_ID = "my_id_intent" + MainActivity.class.getName();
    /**
     * Decides which of saveNota or updateNota onClickSave calls.
     */
    private boolean new_note = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.start_anim_activity,R.anim.stop_anim_activity );
        setContentView(R.layout.dialog_save_activity);

        init();
        // init must run first, because catchIntentFromMainAct writes into the views that init
        // looks up.
        catchIntentFromMainAct();
    }

    private void init() {
        if (getWindow() != null) {

            // Stretches the window to the full screen, so the layout controls its own margins.
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        weakReference = new WeakReference<Context>(this);

        editNameValue = findViewById(R.id.editNameValue);
        editDescriptionValue = findViewById(R.id.editValueDescription);
        textValue = findViewById(R.id.textValue);

    }

    private void catchIntentFromMainAct(){
        Intent rec = getIntent();
        // The name extra wins. An intent that carries both a name and save data opens in edit
        // mode.
        if(rec.getStringExtra(MY_INTENT_NAME)!=null)
        {
            editNameValue.setText(rec.getStringExtra(MY_INTENT_NAME));
            // A missing description or value extra gives null, which TextView.setText shows as
            // empty text.
            editDescriptionValue.setText(rec.getStringExtra(MY_INTENT_DISCRIPTION));
            textValue.setText(rec.getStringExtra(MY_INTENT_VALUE));
            id = rec.getStringExtra(MY_INTENT_ID); // id usato per modificare il data base in updateNota
            new_note = false;
        }
        else
            if(rec.getStringExtra(MY_DATA_FOR_SAVE)!=null)
            {
                dataValue = rec.getStringExtra(MY_DATA_FOR_SAVE);
                textValue.setText(dataValue);
                new_note = true;
            }else{
                //this is an error
                dataValue = "Errore 1";
                new_note = true;
            }

    }

    public void onClickSave(View view) {
        if(new_note)
        {
            saveNota();// e per salvare la nota
        }else
        {
            updateNota();//e una modifica
        }
    }

    public void onClickCancel(View view) {
        finish();
        overridePendingTransition(R.anim.stop_anim_activity,R.anim.stop_anim_activity );
    }


    /**
     * Stamps the time first, then reads the three fields and queues an insert with the arguments
     * in the order operation, time, name, description, value.
     */
    private void saveNota()
    {
        getTime();

        String name = editNameValue.getText().toString();
        String descri = editDescriptionValue.getText().toString();
        String _value = textValue.getText().toString();

        InsertTask insertTask = new InsertTask(weakReference,"null");
        insertTask.execute("insert", time, name, descri, _value);
        finish();
        overridePendingTransition(R.anim.stop_anim_activity,R.anim.stop_anim_activity );
    }

    /**
     * No timestamp is taken here. The update arguments are ordered name, description, value, and
     * the id comes last.
     */
    private void updateNota()
    {

        String name = editNameValue.getText().toString();
        String descri = editDescriptionValue.getText().toString();
        String _value = textValue.getText().toString();

        InsertTask insertTask = new InsertTask(weakReference,"null");
        insertTask.execute("update_content", name, descri, _value, id);
        finish();
        overridePendingTransition(R.anim.stop_anim_activity,R.anim.stop_anim_activity );
    }

    /**
     * Builds "dd/MM/yyyy / HH:mm:ss" into time, on the 24-hour clock.
     */
    private void getTime()
    {
        Calendar today = Calendar.getInstance();
        today.setFirstDayOfWeek(Calendar.MONDAY);
        // The date part uses the configured locale. The time pattern below is built with the
        // default locale.
        Locale locale = getResources().getConfiguration().locale;
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy",locale);
        time = df.format(today.getTime());
        Date date = new Date();

        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        String fecha = format.format(date);
        time = time + " / " + fecha;


    }
}
