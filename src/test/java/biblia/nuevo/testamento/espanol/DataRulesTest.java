/*
 * Exercises the data layer against the bundled database: BibleDatabase methods and the
 * QuedabaSaludan URIs read through the application's ContentResolver. AppHelper's date,
 * daily-verse, alarm and finish helpers are checked against what the database returns. One
 * BibleDatabase is opened before and closed after each test. The query helper passes chapter and
 * book in the slots ViejoServir uses, and column reads one column and then closes the cursor.
 * verseId turns a book, chapter and verse number into the row id that the favourite, mark and note
 * calls take.
 */
package biblia.nuevo.testamento.espanol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The rules of the data layer and the shared helpers that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * Both fields belong to the test instance; the methods below open and close db around each
     * test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final BibleDatabase db = new BibleDatabase(app);

    @Before
    public void open() {
        db.open();
    }

    @After
    public void close() {
        db.close();
    }

    // The screens pass no projection; ViejoServir passes the chapter as selection, the book as sortOrder
    private Cursor query(Uri uri, String chapter, String book) {
        // Both arguments are plain numbers as strings, e.g. "1" and "4" for Juan 1; null in both
        // reads a URI's full set.
        return app.getContentResolver().query(uri, null, chapter, null, book);
    }

    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        // Closed here, so the returned list is all the caller gets.
        cursor.close();
        return values;
    }

    private String verseId(int book, int chap, int verse) {
        Cursor cursor = db.getVerses(book, chap);
        List<String> numbers = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            numbers.add(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
            ids.add(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
        }
        cursor.close();
        // For a verse not in the chapter indexOf gives -1, and get then throws
        // IndexOutOfBoundsException.
        return ids.get(numbers.indexOf(String.valueOf(verse)));
    }

    @Test
    public void bookTabsSplitAtLastNtBookAndTheTotalIsStored() {
        // last_nt_book is the size of the first tab, the 4 books HomeTest sees there.
        int last = Integer.parseInt(app.getString(R.string.last_nt_book));
        List<String> all = column(query(QuedabaSaludan.ALL_BOOKS_URI, null, null), "_id");
        List<String> split = column(query(QuedabaSaludan.OLD_BOOKS_URI, null, null), "_id");
        assertEquals(last, split.size());
        assertEquals("1", split.get(0));
        split.addAll(column(query(QuedabaSaludan.NEW_BOOKS_URI, null, null), "_id"));
        assertEquals(27, all.size());
        // The first tab followed by the second must equal the all-books list in the same order: 4
        // plus 23 makes 27.
        assertEquals(all, split);
        // Loading the books also stores their total in BiblePreferences under bookTotal.
        assertEquals(27, app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getInt("bookTotal", 0));
    }

    @Test
    public void chapterQueryGivesThatChapterWithHeadersAndCommentsByBookIndex() {
        // Selection "1" with sortOrder "4" asks for Juan 1, whose verses are numbered 1 to 5 here.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), column(query(QuedabaSaludan.CONTENT_URI, "1", "4"), "numero"));
        // Header and comment lookups take the index from getBookIndex, not the book number 4.
        int john = db.getBookIndex(4);
        assertEquals("El Verbo hecho carne", db.getHeader(john, 1, 1));
        assertTrue(db.getComment(john, 1, 1).contains("Logos"));
        // Null, not an empty string, when a verse has no header or comment.
        assertNull(db.getHeader(john, 1, 2));
        assertNull(db.getComment(john, 1, 2));
    }

    @Test
    public void favouriteToggleFeedsTheFavouritesQueryAndWakesItsLoader() {
        String id = verseId(4, 3, 16);
        // Without a selection CONTENT_URI gives the favourites, empty at the start.
        Cursor loaded = query(QuedabaSaludan.CONTENT_URI, null, null);
        assertEquals(0, loaded.getCount());
        final boolean[] changed = {false};
        // CursorLoader watches its cursor this way and reloads on a change
        loaded.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean self) {
                changed[0] = true;
            }
        });

        // toggleFavorite returns the new state: true once added, false once removed.
        assertTrue(db.toggleFavorite(id));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed[0]);
        loaded.close();
        assertEquals(Collections.singletonList(id), column(query(QuedabaSaludan.CONTENT_URI, null, null), "_id"));
        assertFalse(db.toggleFavorite(id));
        assertEquals(0, column(query(QuedabaSaludan.CONTENT_URI, null, null), "_id").size());
    }

    @Test
    public void markWithAColourThenZeroFollowsHighlighted() {
        String id = verseId(7, 13, 4);
        // setMark returns true for a non-zero colour, marking the verse; zero clears the mark and
        // returns false.
        assertTrue(db.setMark(id, app.getResources().getColor(R.color.colorYellow)));
        assertEquals(Collections.singletonList(id), column(query(QuedabaSaludan.HIGHLIGHTED_URI, null, null), "_id"));
        assertFalse(db.setMark(id, 0));
        assertEquals(0, column(query(QuedabaSaludan.HIGHLIGHTED_URI, null, null), "_id").size());
    }

    @Test
    public void aNoteSavedTwiceIsReplacedAndListedWithItsDate() {
        int john = db.getBookIndex(4);
        // A second save for the same verse replaces the first: one note, holding the second text.
        db.saveNote(john, 3, 16, "primera");
        db.saveNote(john, 3, 16, "segunda");
        Cursor notes = query(QuedabaSaludan.NOTES_URI, null, null);
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        assertEquals(verseId(4, 3, 16), notes.getString(notes.getColumnIndexOrThrow("_id")));
        assertEquals("segunda", notes.getString(notes.getColumnIndexOrThrow("notas")));
        // The date column is year-first: characters 0-4 the year, 5-7 the month, 8-10 the day, as
        // the slicing below uses.
        String date = notes.getString(notes.getColumnIndexOrThrow("date"));
        notes.close();

        // As VerseNoteDialog reads it
        String[] stored = db.getNote(john, 3, 16).split("\\|");
        // getNote joins the text and the date with a pipe; split takes a regex, so the pipe is
        // escaped.
        assertEquals("segunda", stored[0]);
        // formatDate turns the stored date into day/month/year.
        assertEquals(date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4),
                AppHelper.INSTANCE.formatDate(stored[1]));
        // A verse without a note gives null.
        assertNull(db.getNote(john, 3, 17));
    }

    /**
     * searchVerses limits matches to the given book and chapter, so chapter 1's verses 1 and 2 are
     * the whole answer.
     */
    @Test
    public void searchFindsTextWithinTheChapterOnly() {
        // "Dios" is also in John 3:16-17
        assertEquals(Arrays.asList("1", "2"), column(db.searchVerses(4, 1, "Dios"), "numero"));
    }

    @Test
    public void dailyVerseAgreesWithTheDatabase() {
        // Eight strings in order: the book's chapter count, text, book, book name, verse number,
        // chapter, the value getVerseCursor takes, and a drawable resource id.
        List<String> daily = AppHelper.INSTANCE.getDailyVerse(app);
        assertEquals(8, daily.size());
        int book = Integer.parseInt(daily.get(2));
        Cursor verse = db.getVerseCursor(Integer.parseInt(daily.get(6)));
        // Read without moveToFirst, so getVerseCursor must return the cursor already on its row.
        assertEquals(book, verse.getInt(verse.getColumnIndexOrThrow("libro")));
        assertEquals(String.valueOf(db.getChapterCount(book)), daily.get(0));
        assertEquals(verse.getString(verse.getColumnIndexOrThrow("texto")), daily.get(1));
        assertEquals(db.getBookName(book), daily.get(3));
        assertEquals(verse.getString(verse.getColumnIndexOrThrow("numero")), daily.get(4));
        assertEquals(verse.getString(verse.getColumnIndexOrThrow("capitulo")), daily.get(5));
        assertEquals("drawable", app.getResources().getResourceTypeName(Integer.parseInt(daily.get(7))));
        verse.close();
    }

    @Test
    public void dailyAlarmGoesToTheReceiverAtTheNextTime() {
        // As the home screen schedules it
        AppHelper.INSTANCE.scheduleAlarm(1, "8:0", app, "day", "CualquieraTestificado", 1, "verTime");
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        long now = System.currentTimeMillis();
        // The trigger is the next 8:00, so it is later than now and at most one day ahead,
        // whatever the time of the run.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(CualquieraTestificado.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aRequestedFinishClosesTheNextHomeScreenOnce() {
        AppHelper helper = AppHelper.INSTANCE;
        // release(true, ...) leaves a request that the next home screen finish itself.
        helper.release(true, Robolectric.buildActivity(Splash.class).get());

        // Home reached without a new start (no Splash/Intro referrer) honours it at start
        ConcupiscencPrincipal home = Robolectric.buildActivity(ConcupiscencPrincipal.class).setup().get();
        // Built without a referrer, the home screen finishes on start, and shouldFinish is false
        // afterwards, so the request is used once.
        assertTrue(home.isFinishing());
        assertFalse(helper.shouldFinish(home));
    }
}
