/*
 * Tests the three verse list screens, MuchaResucitado for favourites, HighlightedActivity and
 * NotesActivity, plus the QuedabaSaludan provider, and holds static helpers that other tests
 * reuse. db opens BibleDatabase on the Robolectric application. open builds a list screen and
 * waits until it shows the given rows plus a header. menu long-presses the first data row and
 * clicks an item in the context menu dialog, and assertOpensJuan316 reads the next started chapter
 * intent. Each test seeds rows through BibleDatabase before opening a screen, then checks what row
 * clicks and menu items write back.
 */
package biblia.nuevo.testamento.espanol;

import static biblia.nuevo.testamento.espanol.ChapterTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The favourites, highlighted and notes lists as the home menu opens them. Verse 25 is Juan 3:16. */
@RunWith(RobolectricTestRunner.class)
public class VerseListsTest {

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static BibleDatabase db() {
        BibleDatabase db = new BibleDatabase(ctx());
        // Already opened on return, so callers use it directly.
        db.open();
        return db;
    }

    // Starts the screen with the home menu's intent and waits for its rows (after the header)
    static <T extends Activity> T open(Class<T> screen, final int rows) throws Exception {
        T activity = Robolectric.buildActivity(screen, new Intent(ctx(), screen)).setup().get();
        final ListView list = activity.findViewById(R.id.versiculosList);
        // Rows arrive after setup, so this waits; position 0 is a header, hence rows + 1.
        Wait.until(() -> list.getAdapter().getCount() == rows + 1);
        return activity;
    }

    static View row(Activity screen) {
        // Child 1 is the first data row below the header; getChildAt counts only attached
        // children, so this holds while the list sits at the top.
        return ((ListView) screen.findViewById(R.id.versiculosList)).getChildAt(1);
    }

    // Long-presses the first row and picks the item from the context menu the screen built
    static MenuItem menu(Activity screen, int id) {
        ListView list = screen.findViewById(R.id.versiculosList);
        // Fails if the screen registered no context menu for the list.
        assertTrue(list.showContextMenuForChild(row(screen)));
        // Robolectric shows the context menu as an AlertDialog whose list items are the MenuItems
        // themselves.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem item = (MenuItem) items.getItemAtPosition(i);
            if (item.getItemId() == id) {
                // The item is clicked by position; no view is needed for that.
                items.performItemClick(null, i, i);
                return item;
            }
        }
        // Null when the menu has no item with this id, which lets a test assert that an item is
        // absent.
        return null;
    }

    static void assertOpensJuan316(Activity screen) {
        Intent chapter = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViejoServir.class.getName(), chapter.getComponent().getClassName());
        // The chapter intent uses book 4 here, while the note calls use 43 for the same book.
        assertEquals(4, chapter.getIntExtra("Book", 0));
        assertEquals("Juan", chapter.getStringExtra("BookName"));
        assertEquals(3, chapter.getIntExtra("Chap", 0));
        assertEquals(16, chapter.getIntExtra("Ver", 0));
    }

    static boolean shows(View view, String text) throws Exception {
        Wait.until(() -> true);
        // Depth-first search for a TextView holding exactly this text, in any descendant, visible
        // or not.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static int mark(BibleDatabase db, int verse) {
        Cursor cursor = db.getVerseCursor(verse);
        // The mark column holds the stored highlight colour, and 0 once the mark is cleared.
        return cursor.getInt(cursor.getColumnIndex("mark"));
    }

    @Test
    public void favouritesListOpensChapterCopiesSharesMarksAndRemoves() throws Exception {
        BibleDatabase db = db();
        // Verse ids are passed as strings; 25 is Juan 3:16.
        db.toggleFavorite("25");
        MuchaResucitado screen = open(MuchaResucitado.class, 1);
        assertEquals("Juan", text(row(screen), R.id.ver_book));
        row(screen).performClick();
        assertOpensJuan316(screen);

        menu(screen, R.id.copy);
        // Copy puts text containing "Juan 3:16" on the clipboard, and share must send that same
        // text.
        String copied = ((ClipboardManager) ctx().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(copied, copied.contains("Juan 3:16"));
        menu(screen, R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(copied, share.getStringExtra(Intent.EXTRA_TEXT));
        // This test installs no package for the whats item, so the item is absent.
        assertNull("no WhatsApp here", menu(screen, R.id.whats));

        menu(screen, R.id.mark);
        // Choosing green stores the vdisfrutanResplandor colour as the mark.
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        assertEquals(ctx().getResources().getColor(R.color.vdisfrutanResplandor), mark(db, 25));

        // On a favourite the fav item is titled fav_del; clicking it removes the favourite,
        // leaving the empty-list text.
        assertEquals(ctx().getString(R.string.fav_del), menu(screen, R.id.fav).getTitle().toString());
        assertFalse(db.isFavorite("25"));
        assertTrue(shows(screen.getWindow().getDecorView(), ctx().getString(R.string.favorites_empty)));
    }

    @Test
    public void highlightedListOpensChapterAndUnmarkEmptiesIt() throws Exception {
        BibleDatabase db = db();
        // A nonzero mark is what puts the verse in this list.
        db.setMark("25", 0xff00ff00);
        HighlightedActivity screen = open(HighlightedActivity.class, 1);
        // The book label carries a leading character and a space before the name.
        assertEquals("\u2588 Juan", text(row(screen), R.id.ver_book));
        row(screen).performClick();
        assertOpensJuan316(screen);

        // On a highlighted row the mark item clears the mark at once.
        menu(screen, R.id.mark);
        assertEquals(0, mark(db, 25));
        assertTrue(shows(screen.getWindow().getDecorView(), ctx().getString(R.string.highlighted_empty)));
    }

    @Test
    public void notesListShowsNoteOpensChapterAndSendsToWhatsApp() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // With this package installed, the whats item appears.
        shadowOf(ctx().getPackageManager()).installPackage(whatsApp);
        BibleDatabase db = db();
        db.saveNote(43, 3, 16, "Amor de Dios");
        NotesActivity screen = open(NotesActivity.class, 1);
        assertEquals("Amor de Dios", text(row(screen), R.id.ver_nota));
        // The date label shows the part after the bar in the stored note.
        assertEquals(db.getNote(43, 3, 16).split("\\|")[1], text(row(screen), R.id.note_date));
        row(screen).performClick();
        assertOpensJuan316(screen);

        menu(screen, R.id.whats);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        // The intent names that package directly instead of going through a chooser.
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Juan 3:16"));
        // On a verse that isn't a favourite, the fav item adds it.
        menu(screen, R.id.fav);
        assertTrue(db.isFavorite("25"));
    }

    @Test
    public void providerListsTheFavouritesWithoutAChapterAndTheChapterWithOne() {
        BibleDatabase db = db();
        // toggleFavorite returns true when it adds and false when it removes, so verse 1 ends up
        // not a favourite.
        assertTrue(db.toggleFavorite("25"));
        assertTrue(db.toggleFavorite("1"));
        assertFalse(db.toggleFavorite("1"));
        // Without a selection the provider returns only the favourites, here verse 25 alone.
        Cursor favourites = ctx().getContentResolver().query(QuedabaSaludan.CONTENT_URI, null, null, null, null);
        assertEquals(1, favourites.getCount());
        favourites.moveToFirst();
        assertEquals(25, favourites.getInt(favourites.getColumnIndex("_id")));
        // Passing "3" as the selection and "4" as the sort order changes the query, which returns
        // 2 rows here.
        assertEquals(2, ctx().getContentResolver().query(QuedabaSaludan.CONTENT_URI, null, "3", null, "4").getCount());
    }
}
