/*
 * Checks the chapter grid end to end under Robolectric. Opening book 4, Juan, gives 21 chapters,
 * and a click on the third cell starts ViejoServir for chapter 3. A second opening checks that
 * chapter, and the toolbar title's book list opens another book.
 */
package biblia.nuevo.testamento.espanol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookTest {

    @Test
    public void chapterGridOpensChapterAndTitleOpensAnotherBook() throws Exception {
        // As the home grid opens a book
        Intent juan = new Intent(VerseListsTest.ctx(), EjercitosCristo.class).putExtra("Book", 4).putExtra("BookName", "Juan");
        EjercitosCristo screen = Robolectric.buildActivity(EjercitosCristo.class, juan).setup().get();
        GridView grid = screen.findViewById(R.id.chapterGrid);
        assertEquals(21, grid.getCount());
        // Position 2 is chapter 3, since grid positions start at 0.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent chapter = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViejoServir.class.getName(), chapter.getComponent().getClassName());
        assertEquals(3, chapter.getIntExtra("Chap", 0));
        assertEquals(21, chapter.getIntExtra("ChapQuant", 0));
        // Opened again, the book shows the chapter last read
        grid = Robolectric.buildActivity(EjercitosCristo.class, juan).setup().get().findViewById(R.id.chapterGrid);
        assertEquals(2, grid.getCheckedItemPosition());

        screen.findViewById(R.id.toolbar_title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView books = dialog.findViewById(R.id.librosListing);
        // The book list fills asynchronously, so the test waits for rows before clicking.
        Wait.until(() -> books.getChildCount() > 0);
        // Position 5 is Hechos (the header is 0)
        books.performItemClick(books.getChildAt(5 - books.getFirstVisiblePosition()), 5, 5);
        Intent book = shadowOf(screen).getNextStartedActivity();
        assertEquals(EjercitosCristo.class.getName(), book.getComponent().getClassName());
        assertEquals(5, book.getIntExtra("Book", 0));
        assertEquals("Hechos", book.getStringExtra("BookName"));
        assertFalse(dialog.isShowing());
    }
}
