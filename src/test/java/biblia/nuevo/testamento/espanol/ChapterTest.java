/*
 * Drives the chapter screen, ViejoServir, under Robolectric against the bundled data. Each test
 * builds the screen from an Intent carrying book, name, chapter and chapter-count extras. It waits
 * until the list has verse rows, then acts through rows, dialogs, touch events and toolbar search.
 * Shared static helpers build the extras, open and wait, find rows by position, pick a
 * context-menu item by id and read the next Intent the screen started. Assertions read views, the
 * Intents the screen starts and, in some tests, the database directly.
 */
package biblia.nuevo.testamento.espanol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The chapter screen (ViejoServir): reading, verse actions and search, on the shipped seed. */
@RunWith(RobolectricTestRunner.class)
public class ChapterTest {

    // Extras as AppHelper.openChapter and ChapterPicker send them
    static Intent chapter(int book, String name, int chap, int count) {
        // Book is the book number as these tests use it (1 Mateo, 4 Juan, 27 Apocalipsis) and
        // ChapQuant the number of chapters in that book, e.g. 21 for Juan.
        return new Intent().putExtra("Book", book).putExtra("BookName", name).putExtra("Chap", chap).putExtra("ChapQuant", count);
    }

    // In touch mode, as a phone's window is: there ListView keeps a selection made before the verses load
    static ViejoServir open(Intent intent) throws Exception {
        // Set before the activity is built so its window starts in touch mode; the test that opens
        // at a verse relies on that selection surviving the load.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup runs the activity through create, start, postCreate, resume and visible, but the
        // verses arrive later, so loaded waits for them.
        return loaded(Robolectric.buildActivity(ViejoServir.class, intent).setup().get());
    }

    // Until the verses are on screen (before that only the list header is there)
    static ViejoServir loaded(ViejoServir screen) throws Exception {
        ListView list = list(screen);
        // More than one child means at least one verse row has been laid out below the header.
        Wait.until(() -> list.getChildCount() > 1);
        return screen;
    }

    static ListView list(ViejoServir screen) {
        return screen.findViewById(android.R.id.list);
    }

    /**
     * getChildAt counts laid-out children, not adapter positions; with the list unscrolled,
     * position 1 is the first verse row.
     */
    static View row(ViejoServir screen, int position) {
        return list(screen).getChildAt(position);
    }

    /**
     * Throws if the id is missing from the view or is not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // The verse's context menu, opened by its menu icon; picks the item
    static void menu(ViejoServir screen, int position, int itemId) {
        // Each row has its own ver_menu icon, and clicking it shows an AlertDialog whose list
        // items are MenuItem objects, so the item is matched by id rather than position.
        row(screen, position).findViewById(R.id.ver_menu).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        Adapter items = menu.getListView().getAdapter();
        // If no item has the id, nothing is clicked and the caller's next check sees no effect.
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) shadowOf(menu).clickOnItem(i);
        }
    }

    static Intent started(ViejoServir screen) {
        // getNextStartedActivity removes the Intent it returns, so each call gives the next
        // launch, or null when none was recorded.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void readsAChapterOpenedFromItsBook() throws Exception {
        // Starting from the book screen means the chapter Intent is the one the app itself builds;
        // grid item 0 is chapter 1.
        EjercitosCristo book = Robolectric.buildActivity(EjercitosCristo.class,
                new Intent().putExtra("Book", 4).putExtra("BookName", "Juan")).setup().get();
        ((GridView) book.findViewById(R.id.chapterGrid)).performItemClick(null, 0, 0);
        // The controller is kept because the toggles recreate the activity, and controller.get()
        // then returns the new instance.
        ActivityController<ViejoServir> controller = Robolectric.buildActivity(ViejoServir.class, shadowOf(book).getNextStartedActivity()).setup();
        ViejoServir screen = loaded(controller.get());
        // Row 1 is Juan 1:1, which carries both a header and a comment.
        View verse = row(screen, 1);
        assertEquals("El Verbo hecho carne", text(verse, R.id.ver_head));
        assertTrue(text(verse, R.id.ver_com).startsWith("Verbo: en griego Logos"));

        // The comments and numbers toggles recreate the screen without them
        screen.findViewById(R.id.comments).performClick();
        // Idling the main looper lets the pending recreate run before the next view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up on controller.get(), the instance recreated by the comments toggle, not on the
        // old screen.
        controller.get().findViewById(R.id.numbers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen = loaded(controller.get());
        // Comments leave the layout (GONE), while numbers turn INVISIBLE and keep their space.
        assertEquals(View.GONE, row(screen, 1).findViewById(R.id.ver_com).getVisibility());
        assertEquals(View.INVISIBLE, row(screen, 1).findViewById(R.id.ver_numero).getVisibility());
        // Hidden numbers still give the verse's own number to its menu and to its row's sheet
        menu(screen, 1, R.id.share);
        // Share wraps its Intent in a chooser, so the verse text is read from the chooser's
        // EXTRA_INTENT.
        assertTrue(((Intent) started(screen).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Juan 1:1"));
        // A plain row tap opens the verse sheet, a second way to share the same verse.
        list(screen).performItemClick(row(screen, 1), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        assertTrue(((Intent) started(screen).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Juan 1:1"));

        // Juan has 21 chapters, so next from chapter 1 asks for chapter 2 of the same book.
        screen.findViewById(R.id.next).performClick();
        assertEquals(2, started(screen).getIntExtra("Chap", 0));
        // A swipe to the right is "prev": from Juan 1 to the last chapter of Lucas
        ListView list = list(screen);
        // Down at x 20 and up at x 250 within 20 ms gives a fast 230-pixel move to the right.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 250, 150, 0));
        // Prev from a first chapter crosses to the book before, Lucas, and lands on its last
        // chapter, 24.
        Intent prev = started(screen);
        assertEquals("Lucas", prev.getStringExtra("BookName"));
        assertEquals(24, prev.getIntExtra("Chap", 0));

        screen.findViewById(R.id.home).performClick();
        assertEquals(ConcupiscencPrincipal.class.getName(), started(screen).getComponent().getClassName());
        // The title opens the chapter picker
        screen.getSupportActionBar().getCustomView().performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.chapterGrid)).performItemClick(null, 2, 2);
        // Grid positions are 0-based, so position 2 is chapter 3.
        assertEquals(3, started(screen).getIntExtra("Chap", 0));
    }

    @Test
    public void opensAtItsVerseAndStepsAcrossBooksUntilTheEnds() throws Exception {
        // With the header at position 0, verse 5 sits at list position 5, which must be the last
        // one visible.
        ViejoServir juan = open(chapter(4, "Juan", 1, 21).putExtra("Ver", 5));
        assertEquals(5, list(juan).getLastVisiblePosition());

        // Next from Mateo's last chapter crosses to the following book.
        ViejoServir mateo = open(chapter(1, "Mateo", 28, 28));
        mateo.findViewById(R.id.next).performClick();
        ViejoServir marcos = open(started(mateo));
        // The crossing Intent carries the new book's chapter count, 16 for Marcos.
        assertEquals(16, marcos.getIntent().getIntExtra("ChapQuant", 0));
        // Marcos 1:3 is stored in italics
        assertEquals(Typeface.ITALIC, ((TextView) list(marcos).getAdapter().getView(3, null, list(marcos)).findViewById(R.id.ver_texto)).getTypeface().getStyle());
        // Prev from Marcos 1 returns to book 1 at its last chapter, 28.
        marcos.findViewById(R.id.prev).performClick();
        Intent back = started(marcos);
        assertEquals(1, back.getIntExtra("Book", 0));
        assertEquals(28, back.getIntExtra("Chap", 0));

        // Nothing before Mateo 1 and nothing after the last chapter of the last book
        ViejoServir first = open(chapter(1, "Mateo", 1, 28));
        first.findViewById(R.id.prev).performClick();
        // Null means the screen started no Intent at either end.
        assertNull(started(first));
        ViejoServir last = open(chapter(27, "Apocalipsis", 22, 22));
        last.findViewById(R.id.next).performClick();
        assertNull(started(last));
    }

    @Test
    public void rowTapMarksThenUnmarksAndKeepsAFavourite() throws Exception {
        ViejoServir screen = open(chapter(4, "Juan", 3, 21));
        ListView list = list(screen);
        // ver_id holds the verse's database id as text; it is used afterwards to ask the database
        // about favourites.
        String id = text(row(screen, 1), R.id.ver_id);
        list.performItemClick(row(screen, 1), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.yellow).performClick();
        int yellow = screen.getColor(R.color.mamadosOiremos);
        // Polled because the mark is saved and the list reloaded after the click; the cast needs
        // the row background to be a ColorDrawable.
        Wait.until(() -> ((ColorDrawable) row(screen, 1).getBackground()).getColor() == yellow);

        // Tapping a marked verse clears its mark
        list.performItemClick(row(screen, 1), 1, 0);
        // A ver_mark of "0" is the unmarked state, the same zero DataRulesTest passes to setMark
        // to clear a mark.
        Wait.until(() -> text(row(screen, 1), R.id.ver_mark).equals("0"));

        list.performItemClick(row(screen, 1), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_favorites).performClick();
        // A second BibleDatabase on the same context reads what the screen wrote.
        BibleDatabase database = new BibleDatabase(screen);
        database.open();
        assertTrue(database.isFavorite(id));
    }

    @Test
    public void contextMenuActsOnTheVerse() throws Exception {
        ViejoServir screen = open(chapter(4, "Juan", 3, 21));
        // Installing a package with this name lets the messaging action find its target, and its
        // Intent is aimed at that package.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(screen.getPackageManager()).installPackage(whatsApp);
        String id = text(row(screen, 1), R.id.ver_id);
        BibleDatabase database = new BibleDatabase(screen);
        database.open();
        // fav toggles: the first click adds the verse, the second removes it, and the database is
        // checked after each.
        menu(screen, 1, R.id.fav);
        assertTrue(database.isFavorite(id));
        menu(screen, 1, R.id.fav);
        assertFalse(database.isFavorite(id));

        // The seed's first row of Juan 3 is verse 16, so the shared text names Juan 3:16.
        menu(screen, 1, R.id.share);
        Intent share = started(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Juan 3:16"));

        // This Intent is started directly, not through a chooser, and the reference is wrapped in
        // asterisks.
        menu(screen, 1, R.id.whats);
        Intent whats = started(screen);
        assertEquals("com.whatsapp", whats.getPackage());
        assertTrue(whats.getStringExtra(Intent.EXTRA_TEXT).contains("*Juan 3:16*"));

        menu(screen, 1, R.id.note);
        Dialog note = ShadowDialog.getLatestDialog();
        ((TextView) note.findViewById(R.id.ver_nota)).setText("Amor | Dios");
        // The note contains a pipe, the separator the stored note uses between text and date, and
        // the row must still show it whole.
        note.findViewById(R.id.ok).performClick();
        Wait.until(() -> text(row(screen, 1), R.id.ver_nota).equals("Amor | Dios"));
    }

    @Test
    public void searchFiltersTheChapterAndClosingRestoresIt() throws Exception {
        // Juan 1 has five verses in the seed, so with the header the full list counts six.
        ViejoServir screen = open(chapter(4, "Juan", 1, 21));
        ListView list = list(screen);
        // The search item sits on the AppCompat action bar Toolbar, found by the library's own id.
        MenuItem search = ((Toolbar) screen.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("luz", true);
        // With the header counted, three entries means two verses contain luz.
        Wait.until(() -> list.getCount() == 3);
        assertTrue(text(list.getChildAt(1), R.id.ver_texto).contains("luz"));
        // Collapsing the search view clears the filter and reloads the whole chapter.
        search.collapseActionView();
        Wait.until(() -> list.getCount() == 6);
    }
}
