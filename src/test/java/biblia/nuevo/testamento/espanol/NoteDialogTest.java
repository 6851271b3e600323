/*
 * Checks the note dialog that the verse list screens open from a row's context menu.
 * VerseListsTest seeds the database, opens a list with one row and picks a menu item, and
 * ChapterTest.text reads the labels. One test follows a saved note through display, edit and OK,
 * which also opens the chapter. One shows that blank text stores nothing. The last counts open
 * SQLite connections to see that the dialog's own database is closed on both cancel and back.
 */
package biblia.nuevo.testamento.espanol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The note dialog as the lists' context menus open it, over Juan 3:16 (book index 43). */
@RunWith(RobolectricTestRunner.class)
public class NoteDialogTest {

    @Test
    public void showsVerseNoteAndDateThenSavesAndOpensTheChapter() throws Exception {
        BibleDatabase db = VerseListsTest.db();
        // The seeded text contains a bar, the separator a saved note puts before its date (see the
        // check after OK), yet the field shows it in full.
        db.saveNote(43, 3, 16, "Amor|paz");
        NotesActivity screen = VerseListsTest.open(NotesActivity.class, 1);
        VerseListsTest.menu(screen, R.id.note);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        assertEquals("Juan", ChapterTest.text(content, R.id.ver_book));
        assertTrue(ChapterTest.text(content, R.id.ver_texto).startsWith("Porque de tal manera"));
        // The date label is today's date as dd/MM/yyyy in brackets; Locale.US keeps the expected
        // digits independent of the default locale.
        assertEquals("(" + new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()) + ")",
                ChapterTest.text(content, R.id.note_date));
        EditText note = dialog.findViewById(R.id.ver_nota);
        assertEquals("Amor|paz", note.getText().toString());

        note.setText("Dios es amor");
        dialog.findViewById(R.id.ok).performClick();
        // After OK the stored value starts with the new text and a bar, followed by the date part
        // the save appends.
        assertTrue(db.getNote(43, 3, 16).startsWith("Dios es amor|"));
        // OK also starts ViejoServir at Juan 3:16, just as a row click does.
        VerseListsTest.assertOpensJuan316(screen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anEmptyNoteIsNotSaved() throws Exception {
        BibleDatabase db = VerseListsTest.db();
        // A favourite, not a note, gives the list a Juan 3:16 row with no note, so the date label
        // is hidden.
        db.toggleFavorite("25");
        MuchaResucitado screen = VerseListsTest.open(MuchaResucitado.class, 1);
        VerseListsTest.menu(screen, R.id.note);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.note_date).getVisibility());
        ((EditText) dialog.findViewById(R.id.ver_nota)).setText("  ");
        // Whitespace-only text counts as empty: nothing is stored and no chapter is opened, yet
        // the dialog still closes.
        dialog.findViewById(R.id.ok).performClick();
        assertNull(db.getNote(43, 3, 16));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelAndBackCloseTheDialogsDatabase() throws Exception {
        VerseListsTest.db().saveNote(43, 3, 16, "Amor");
        NotesActivity screen = VerseListsTest.open(NotesActivity.class, 1);
        // Runs twice, closing first with the Cancel button and then with back.
        for (boolean back : new boolean[]{false, true}) {
            List<SQLiteDatabase> before = openDatabases();
            VerseListsTest.menu(screen, R.id.note);
            Dialog dialog = ShadowDialog.getLatestDialog();
            List<SQLiteDatabase> opened = openDatabases();
            // Removing the connections that were open before leaves exactly the one the dialog
            // opened.
            opened.removeAll(before);
            assertEquals(1, opened.size());
            if (back) dialog.onBackPressed(); else dialog.findViewById(R.id.cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertFalse(opened.get(0).isOpen());
        }
    }

    // The databases open in this process: SQLiteDatabase keeps each one here until it is closed
    static List<SQLiteDatabase> openDatabases() {
        // getActiveDatabases isn't public API, so it is called through Robolectric's
        // ReflectionHelpers.
        return ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
    }
}
