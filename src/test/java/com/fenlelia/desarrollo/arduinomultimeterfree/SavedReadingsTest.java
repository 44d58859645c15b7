/*
 * Drives the save, list, edit and delete flows on Robolectric by following each activity that a
 * click starts. Each test begins with a MainActivity whose preference flags are set and whose
 * start-up intents are cleared. The helpers rows and insert work on the readings table directly
 * through DataBaseHelper, so the tests can seed the table and check it without the UI. open and
 * openList rebuild the next started activity from its intent, and row renders one list item as
 * text. Toasts, adapter loads and table writes are polled with waitFor instead of asserted at
 * once.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.fenlelia.desarrollo.arduinomultimeterfree.Eventually.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.database.DataBaseHelper;
import com.fenlelia.desarrollo.arduinomultimeterfree.dialogs.DialogSaveValue;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.Constants;
import com.fenlelia.desarrollo.arduinomultimeterfree.utils.ListSavedValueActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Saved readings on Robolectric's SQLite, through MainActivity, the save dialog and the list. */
@RunWith(RobolectricTestRunner.class)
public class SavedReadingsTest {
    private Context context;
    private MainActivity main;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Written with commit, which is synchronous, before setupActivity so both flags are
        // already stored when MainActivity is created.
        context.getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.DONT_SHOW_ALERT, true).putBoolean(Constants.DONT_SHOW_SUBSCRIBE, true).commit();
        main = Robolectric.setupActivity(MainActivity.class);
        // Drops any intents started while MainActivity was being set up, so open() only sees
        // activities started by the test's own clicks.
        shadowOf(main).clearNextStartedActivities();
    }

    /** Rows as "_id|time|name|description|value", by _id. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        DataBaseHelper helper = new DataBaseHelper(context);
        // A null column list returns every column in table order, which getString(0) to
        // getString(4) below rely on.
        try (Cursor c = helper.getReadableDatabase().query(DataBaseHelper.TABLE_NAME, null, null, null, null, null, DataBaseHelper.ID)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
            }
        }
        // Closed after the try block has closed the cursor, so each call opens its own connection.
        helper.close();
        return rows;
    }

    private void insert(String time, String name, String value) {
        DataBaseHelper helper = new DataBaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The description is always "about " plus the name, which the edit test reads back as
        // "about second".
        helper.putValueToDatabase(time, name, "about " + name, value, db);
        helper.close();
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checks the target class before building, so the test fails here if the click started
        // some other activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private ListSavedValueActivity openList(int rows) {
        main.onClickLista(null);
        ListSavedValueActivity list = open(ListSavedValueActivity.class);
        // Waits for both the count and the empty-text state: for example, rows 2 needs 2 adapter
        // items and the empty text GONE, while rows 0 needs it VISIBLE.
        waitFor(() -> list.getAdapter().getCount() == rows && list.getTextEmpty().getVisibility() == (rows == 0 ? View.VISIBLE : View.GONE));
        return list;
    }

    private static String row(ListView listView, int position) {
        // A null convertView makes the adapter inflate a fresh row instead of reusing one.
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.textListTime)).getText() + "|"
                + ((TextView) row.findViewById(R.id.textListValue)).getText() + "|"
                + ((TextView) row.findViewById(R.id.textListName)).getText();
    }

    @Test
    public void saveStoresTheShownReading() {
        main.getDigitText().setText("25");
        main.getTextDigit3().setText("kΩ");
        // Saving pauses the screen first, so the reading the dialog receives is the frozen one.
        main.onClickSave(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageViewPause).getVisibility());
        assertTrue(main.isScreenPaused());

        DialogSaveValue dialog = open(DialogSaveValue.class);
        assertEquals("25 kΩ", ((TextView) dialog.findViewById(R.id.textValue)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editNameValue)).setText("R1");
        ((EditText) dialog.findViewById(R.id.editValueDescription)).setText("pull-up");
        dialog.findViewById(R.id.buttonSave).performClick();
        assertTrue(dialog.isFinishing());
        // The toast may be shown after performClick returns, so it is polled rather than read
        // once.
        waitFor(() -> context.getString(R.string.saved).equals(ShadowToast.getTextOfLatestToast()));

        List<String> rows = rows();
        assertEquals(1, rows.size());
        // Robolectric starts each test with an empty database, so the first row gets _id 1. The
        // value joins the digit text and the unit text with a space, giving "25 kΩ".
        assertTrue(rows.get(0), rows.get(0).matches("1\\|\\d\\d/\\d\\d/\\d{4} / \\d\\d:\\d\\d:\\d\\d\\|R1\\|pull-up\\|25 kΩ"));

        main.onClickSave(null);
        DialogSaveValue cancelled = open(DialogSaveValue.class);
        cancelled.findViewById(R.id.buttonCancel).performClick();
        assertTrue(cancelled.isFinishing());
        // Runs any pending main-looper work from the cancel click, so the count of 1 proves that
        // nothing was written.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows().size());
    }

    @Test
    public void listShowsRowsByTimeTextOrEmpty() {
        ListSavedValueActivity empty = openList(0);
        empty.onClickClose(null);
        assertTrue(empty.isFinishing());

        // Inserted newest first, so "second" gets _id 1. Seeing "first" at position 0 shows that
        // the list sorts by the time text, not by _id.
        insert("17/12/2026 / 09:00:00", "second", "5 V");
        insert("16/12/2026 / 10:00:00", "first", "220 Ω");
        ListView listView = openList(2).findViewById(R.id.listViewValue);
        assertEquals("16/12/2026 / 10:00:00|220 Ω|first", row(listView, 0));
        assertEquals("17/12/2026 / 09:00:00|5 V|second", row(listView, 1));
    }

    @Test
    public void tappingARowEditsThatRowOnly() {
        insert("16/12/2026 / 10:00:00", "first", "220 Ω");
        insert("17/12/2026 / 09:00:00", "second", "5 V");
        ListSavedValueActivity list = openList(2);
        ListView listView = list.findViewById(R.id.listViewValue);
        // Position 1 is "second", which has _id 2. The list finishes itself and passes that row to
        // the dialog in the started intent.
        shadowOf(listView).performItemClick(1);
        assertTrue(list.isFinishing());

        Intent intent = shadowOf(list).getNextStartedActivity();
        DialogSaveValue dialog = Robolectric.buildActivity(DialogSaveValue.class, intent).setup().get();
        assertEquals("second", ((EditText) dialog.findViewById(R.id.editNameValue)).getText().toString());
        assertEquals("about second", ((EditText) dialog.findViewById(R.id.editValueDescription)).getText().toString());
        assertEquals("5 V", ((TextView) dialog.findViewById(R.id.textValue)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editNameValue)).setText("battery");
        ((EditText) dialog.findViewById(R.id.editValueDescription)).setText("AA cell");
        dialog.findViewById(R.id.buttonSave).performClick();

        // Row 1 is unchanged and row 2 is updated in place. A third row with _id 3 would make this
        // comparison fail.
        List<String> expected = new ArrayList<>();
        expected.add("1|16/12/2026 / 10:00:00|first|about first|220 Ω");
        expected.add("2|17/12/2026 / 09:00:00|battery|AA cell|5 V");
        waitFor(() -> rows().equals(expected));
    }

    @Test
    public void deleteRemovesEveryCheckedRow() {
        insert("01/12/2026 / 10:00:00", "a", "1 V");
        insert("02/12/2026 / 10:00:00", "b", "2 V");
        insert("03/12/2026 / 10:00:00", "c", "3 V");
        ListSavedValueActivity list = openList(3);
        ListView listView = list.findViewById(R.id.listViewValue);
        listView.setItemChecked(0, true);
        listView.setItemChecked(2, true);
        // Checking items starts the ListView's multi-choice ActionMode, which is kept in a private
        // field. Its title holds the checked count, so checking positions 0 and 2 gives "2".
        ActionMode mode = ReflectionHelpers.getField(listView, "mChoiceActionMode");
        assertEquals("2", mode.getTitle());
        assertTrue(mode.getMenu().performIdentifierAction(R.id.menu_delete, 0));

        waitFor(() -> (context.getString(R.string.deleted) + " 2").equals(ShadowToast.getTextOfLatestToast())
                && list.getAdapter().getCount() == 1);
        // Only the unchecked middle row "b" is left, now at position 0.
        assertEquals("02/12/2026 / 10:00:00|2 V|b", row(listView, 0));
        assertEquals(1, rows().size());

        // A second delete of the last row checks the empty case: the empty text shows, the adapter
        // has no items and the table is empty.
        listView.setItemChecked(0, true);
        ActionMode again = ReflectionHelpers.getField(listView, "mChoiceActionMode");
        again.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        waitFor(() -> list.getTextEmpty().getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 0);
        assertArrayEquals(new String[0], rows().toArray());
    }
}
