/*
 * Shows saved values in a full-screen list with long-press multi-select deletion and tap-to-open.
 * onCreate sets up the window and views, then starts an InsertTask with "read". It installs a
 * contextual action mode that gathers the ids of checked rows into ids_todelete_array before
 * starting an InsertTask with "delete". Each task receives a weak reference to this activity, and
 * the public getters expose the adapter, backing list, empty-state label and pending ids. Tapping
 * a row opens DialogSaveValue with that item's fields as extras and closes this list.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.MainActivity;
import com.fenlelia.desarrollo.arduinomultimeterfree.R;
import com.fenlelia.desarrollo.arduinomultimeterfree.database.AdapterListItemClass;
import com.fenlelia.desarrollo.arduinomultimeterfree.database.DiarioAdapter;
import com.fenlelia.desarrollo.arduinomultimeterfree.database.InsertTask;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogSaveValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ListSavedValueActivity extends Activity {
    /**
     * Extra keys for the intent built in onItemClickListenerMy, suffixed with MainActivity's class
     * name. They are instance fields, not static.
     */
    public final String MY_INTENT_NAME = "my_name_intent" + MainActivity.class.getName();
    public final String MY_INTENT_DISCRIPTION = "my_discription_intent" + MainActivity.class.getName();
    public final String MY_INTENT_VALUE = "my_value_intent" + MainActivity.class.getName();
    public final String MY_INTENT_ID = "my_id_intent" + MainActivity.class.getName();

    /**
     * Created in init and handed to each InsertTask, so a task holds no strong reference to the
     * activity.
     */
    private WeakReference<ListSavedValueActivity> weakReference;

    private DiarioAdapter adapter;
    private TextView textEmpty;
    /**
     * Ids taken from checked rows when delete is chosen, exposed through getIds_todelete_array.
     */
    private List<String> ids_todelete_array;
    /**
     * The list given to DiarioAdapter in init, so row positions index into it.
     */
    private List<AdapterListItemClass> listItemArray;
    private ListView listView;
    private TextView title;
    private Typeface font_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.start_anim_activity,
                R.anim.stop_anim_activity);

        setContentView(R.layout.save_value_activity);

        // init must run before readFromDB and the listener setup, since both use weakReference and
        // listView that init assigns.
        init();

        // Stretches the window to full size over a transparent background.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        readFromDB();

        // Takes effect because init set CHOICE_MODE_MULTIPLE_MODAL; a long press starts this
        // action mode.
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Здесь вы реагируете на изменения выбора в режиме действий
                mode.setTitle("" + listView.getCheckedItemCount());
            }
            // Вызывается при создании нового экземпляра ActionMode
            // и дает возможность инфлейта объекта Menu
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Вызовите мэтод инфлейта меню_контекстных действий
                mode.getMenuInflater().inflate(R.menu.delete_menu, menu);

                // Returning true lets the action mode start; false would cancel it.
                return true;
            }

            // Called each time the action mode is shown. Always called after
            // onCreateActionMode but
            // may be called multiple times if the mode is invalidated.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Nothing changes on re-preparation, so the menu is left as inflated.
                return false; // Return false if nothing is done
            }

            // Вызывается в момент когда пользователь выбирает
            // одно из действий контекстного меню
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                // Walks every position and collects ids from the rows that are checked.
                // SparseBooleanArray.get returns false for positions never checked.
                if (item.getItemId() == R.id.menu_delete) {
                    SparseBooleanArray sparseBooleanArray = listView
                            .getCheckedItemPositions();

                    for (int i = 0; i < listView.getCount(); i++) {
                        if (sparseBooleanArray.get(i)) {
                            ids_todelete_array.add(listItemArray.get(i).getId());
                        }

                    }

                    // The delete command is sent with a second, empty argument.
                    new InsertTask(weakReference).execute("delete", "");
                }

                // Closing the mode also ends the selection, whether or not delete was chosen.
                mode.finish(); // выходим из режима выбора после нажатие на
                // одну из кнопок контекстного меню
                return true;
            }

            // вызывается когда пользователь покидает режим Action Mode
            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        onItemClickListenerMy();
    }

    /**
     * Wires the views, font, backing list and adapter. It also enables modal multi-select on the
     * list.
     */
    private void init() {
        weakReference = new WeakReference<>(this);
        listItemArray = new ArrayList<>();
        listView = findViewById(R.id.listViewValue);
        title = findViewById(R.id.textTitleListSave);
        // The font's asset path comes from a string resource.
        font_main = Typeface.createFromAsset(getAssets(), getString(R.string.font_main));
        textEmpty = findViewById(R.id.textEmpty);
        textEmpty.setTypeface(font_main);
        title.setTypeface(font_main);
        ids_todelete_array = new ArrayList<>();
        adapter = new DiarioAdapter(this, R.layout.list_content, listItemArray, getLayoutInflater());
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
    }

    /**
     * Its View parameter matches the signature a layout's android:onClick handler needs.
     */
    public void onClickClose(View view) {
        finish();
        // Called after finish so the given exit animation applies to this close.
        overridePendingTransition(R.anim.stop_anim_activity, R.anim.stop_anim_activity);
    }

    private void readFromDB() {
        new InsertTask(weakReference).execute("read");
    }

    public DiarioAdapter getAdapter() {
        return adapter;
    }

    public List<AdapterListItemClass> getListItemArray() {
        return listItemArray;
    }

    public TextView getTextEmpty() {
        return textEmpty;
    }

    public List<String> getIds_todelete_array() {
        return ids_todelete_array;
    }

    /**
     * Empties the adapter, then starts a fresh read task.
     */
    public void refreshAdapter(){
        adapter.clear();
        new InsertTask(weakReference).execute("read");
    }

    private void onItemClickListenerMy() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // The position maps directly to the adapter's item.
                AdapterListItemClass itemClass = adapter.getItem(position);

                Intent intent = new Intent(ListSavedValueActivity.this,DialogSaveValue.class);
                intent.putExtra(MY_INTENT_NAME, itemClass.getName());
                intent.putExtra(MY_INTENT_VALUE,itemClass.getValue());
                intent.putExtra(MY_INTENT_DISCRIPTION,itemClass.getDescription());
                intent.putExtra(MY_INTENT_ID, itemClass.getId());
                startActivity(intent);
                // This list closes once DialogSaveValue starts, so the dialog replaces it on the
                // back stack.
                finish();
                overridePendingTransition(R.anim.start_anim_activity,
                        R.anim.stop_anim_activity);
            }
        });
    }
}
