/*
 * Runs one database action off the UI thread, chosen by the first string passed to execute:
 * "insert", "update_content", "read" or "delete". Insert and update open the database through the
 * plain Context reference, while read and delete use the list activity reference, so the task must
 * be built with the constructor matching its action. Read rebuilds the activity's item list by
 * posting changes to the UI thread in order, and delete removes the ids the activity queued.
 * onPostExecute then closes the helper and shows a toast or refreshes the list, depending on the
 * action.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.fenlelia.desarrollo.arduinomultimeterfree.R;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.ListSavedValueActivity;

import java.lang.ref.WeakReference;

public class InsertTask extends AsyncTask<String, Void, Void> {
    private DataBaseHelper dbHelper;
    private Cursor cursor;
    private WeakReference<Context> weakReferenceNewNot;
    private WeakReference<ListSavedValueActivity> weakReference;
    private String currentAction;
    private int delCount;

    public InsertTask(WeakReference<Context> weakReferenceNewNot, String action){
        this.weakReferenceNewNot = weakReferenceNewNot;
    }

    public InsertTask(WeakReference<ListSavedValueActivity> weakReference){
        this.weakReference = weakReference;
    }

    /**
     * Argument layouts: insert takes time, name, description and value at indices 1 to 4;
     * update_content takes name, description and value, then the row id.
     */
    @Override
    protected Void doInBackground(String... strings) {
        currentAction = strings[0];
        if (strings[0].equals("insert")){
            insertar(strings);
        }
        if (strings[0].equals("read")){
            read();
        }
        if (strings[0].equals("delete")){
            delete_multy();
        }
        if (strings[0].equals("update_content")){
            updateContent(strings);
        }
        return null;
    }

    private void updateContent(String[] strings) {
        dbHelper = new DataBaseHelper(weakReferenceNewNot.get());
        String name = strings[1];
        String description = strings[2];
        String value = strings[3];
        String id = strings[4];
        ContentValues cv = new ContentValues();
        cv.put(DataBaseHelper.NAME, name);
        cv.put(DataBaseHelper.DESCRIPTION, description);
        cv.put(DataBaseHelper.VALUE, value);
        SQLiteDatabase sdb = dbHelper.getWritableDatabase();
        // Only the row whose _id equals the given id changes, and its time column is left as it
        // was.
        sdb.update(DataBaseHelper.TABLE_NAME, cv, DataBaseHelper.ID + "=?", new String[]{id});
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        dbHelper.close();

        if (weakReferenceNewNot != null && weakReferenceNewNot.get() != null) {
            // The saved toast appears only for insert; update_content finishes without a message.
            if (currentAction.equals("insert")) {
                Toast.makeText(weakReferenceNewNot.get(), weakReferenceNewNot.get().getString(R.string.saved), Toast.LENGTH_LONG).show();
            }
        }
        if (weakReference != null && weakReference.get() != null){
            if (currentAction.equals("delete")) {
                // After a delete the in-memory list is emptied and delCount, the number of rows
                // removed, is shown before refreshAdapter redraws the list.
                weakReference.get().getListItemArray().clear();
                Toast.makeText(weakReference.get(), weakReference.get().getString(R.string.deleted)+" " + delCount, Toast.LENGTH_LONG).show();
                weakReference.get().refreshAdapter();
            }
            if (weakReference.get().getAdapter() != null) {
                weakReference.get().getAdapter().notifyDataSetChanged();
            }
        }
    }

    private void insertar(String[] ar) {
        dbHelper = new DataBaseHelper(weakReferenceNewNot.get());
        String time = ar[1];
        String name = ar[2];
        String description = ar[3];
        String value = ar[4];
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.putValueToDatabase(time, name, description, value, db);
    }

    private void read() {
        // The clear is posted before any item is added, and runOnUiThread called from a background
        // thread queues runnables in order, so the list is emptied before the rows below arrive.
        weakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weakReference.get().getTextEmpty().setVisibility(View.GONE);
                weakReference.get().getListItemArray().clear();
            }
        });
        dbHelper = new DataBaseHelper(weakReference.get());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        cursor = db.query(DataBaseHelper.TABLE_NAME, new String[]{
                DataBaseHelper.ID, DataBaseHelper.TIME, DataBaseHelper.NAME, DataBaseHelper.DESCRIPTION, DataBaseHelper.VALUE}, null, null, null, null, DataBaseHelper.TIME + " ASC");
        if (cursor.moveToFirst()) {
            do {
                // _id is an integer column; getString returns it as its decimal text.
                String id = cursor.getString(cursor.getColumnIndex(DataBaseHelper.ID));
                String time = cursor.getString(cursor.getColumnIndex(DataBaseHelper.TIME));
                String name = cursor.getString(cursor.getColumnIndex(DataBaseHelper.NAME));
                String description = cursor.getString(cursor.getColumnIndex(DataBaseHelper.DESCRIPTION));
                String value = cursor.getString(cursor.getColumnIndex(DataBaseHelper.VALUE));

                final AdapterListItemClass listItem = new AdapterListItemClass();
                listItem.setId(id);
                listItem.setName(name);
                listItem.setTime(time);
                listItem.setDescription(description);
                listItem.setValue(value);

                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        weakReference.get().getListItemArray().add(listItem);
                    }
                });
            } while (cursor.moveToNext());
        }
        cursor.close();
        weakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (weakReference.get().getAdapter() != null) {
                    // This runnable is queued after every add, so an empty list here means the
                    // table had no rows, and the empty message hidden at the start is shown again.
                    if (weakReference.get().getListItemArray().size() == 0) {
                        weakReference.get().getTextEmpty().setVisibility(View.VISIBLE);
                    }
                    weakReference.get().getAdapter().notifyDataSetChanged();
                }
            }
        });
    }
    private void delete_multy(){
        // The queued ids are copied into an array for the delete arguments, and the shared list is
        // cleared before the query runs.
        int ar_count = weakReference.get().getIds_todelete_array().size();
        String [] word_array = new String[ar_count];
        for (int i=0; i<weakReference.get().getIds_todelete_array().size(); i++){
            word_array[i] = weakReference.get().getIds_todelete_array().get(i);
        }
        weakReference.get().getIds_todelete_array().clear();
        dbHelper = new DataBaseHelper(weakReference.get());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With no ids queued, no delete runs and delCount stays 0.
        if (ar_count > 0) {
            // For three ids count is 2: the two NUL chars become "?,?," and the trailing "?" gives
            // "(?,?,?)", matching the three ids bound from word_array.
            int count = ar_count - 1;
            // one "?" placeholder per id to delete
            delCount = db.delete(DataBaseHelper.TABLE_NAME,
                    DataBaseHelper.ID + " IN " + String.format("(%s)", new String(new char[count]).replace("\0", "?,") + "?"),
                    word_array);
        }
        db.close();
    }
}
