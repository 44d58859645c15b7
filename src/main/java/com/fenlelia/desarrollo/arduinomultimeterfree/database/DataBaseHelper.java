/*
 * Manages the SQLite file that stores saved multimeter readings in one five-column table. The
 * table is created on first open, and it is dropped and rebuilt when the schema version rises.
 * Callers open a database through the inherited getWritableDatabase and pass it to
 * putValueToDatabase, which inserts one row per reading.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "MultimeterDigitalNeco.db";
    public static final String TABLE_NAME = "multimeter_neco";
    public static final String ID = "_id";
    public static final String TIME = "time";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String VALUE = "value";

    private SQLiteDatabase sqLiteDatabase;
    /**
     * ID is an integer primary key, so SQLite assigns it on insert when no value is given, as
     * putValueToDatabase does; every other column is text and must not be null.
     */
    private static final String CREATE_TABLE =
            "create table " + TABLE_NAME + " ("+
            ID+" integer primary key , " +
            TIME + " text not null, "+
            NAME+" text not null, "+
            DESCRIPTION+" text not null, "+
            VALUE+" text not null)";

    final String LOG_TAG = "myLogs";

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(LOG_TAG, "--- onCreate database ---");
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("SQLite", "Обновляемся с версии " + oldVersion + " на версию " + newVersion);
        // Dropping the table discards every stored reading, and onCreate then rebuilds it empty;
        // this runs only when DATABASE_VERSION is raised above the stored version.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void putValueToDatabase(String time, String name, String description, String value, SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put(TIME, time);
        values.put(NAME, name);
        values.put(DESCRIPTION, description);
        values.put(VALUE, value);


        try {
            // insert reports a rejected row as -1 instead of throwing, so the logged index is -1
            // when, for example, a null value breaks a NOT NULL column.
            long index = db.insert(TABLE_NAME, null, values);
            Log.d(LOG_TAG, "Insertado en index "+index);
        }catch (SQLException e){
            e.printStackTrace();
            Log.d(LOG_TAG, "Errore ha ocurrido Insertado  ");
        }
    }

}
