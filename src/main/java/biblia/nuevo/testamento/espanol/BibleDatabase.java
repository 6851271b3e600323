package biblia.nuevo.testamento.espanol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Scanner;

/**
 * The Bible over SQLite: books, verses, headers, comments, notes, favourites and marks. The
 * schema and seed are res/raw/biblia.sql, run one statement at a time on first open. Books are
 * keyed by _id (1..27); notes, headers and comments by the book's indice.
 */
public class BibleDatabase extends SQLiteOpenHelper {

    // Every verse query returns these columns; notas and date are null for a verse without a note
    private static final String VERSES = "SELECT v._id AS _id, v.libro AS libro, v.capitulo AS capitulo,"
            + " v.numero AS numero, v.texto AS texto, v.mark AS mark, v.bis AS bis, n.notas AS notas, n.date AS date"
            + " FROM versiculos v JOIN libros l ON l._id = v.libro LEFT JOIN notas n"
            + " ON n.indice = l.indice AND n.capitulo = v.capitulo AND n.numero = v.numero WHERE ";

    private final Context context;
    private SQLiteDatabase db;

    public BibleDatabase(Context context) {
        // Version 1, and onUpgrade does nothing, so raising the number runs no migration.
        super(context, "biblia.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement ends with ";" at the end of its line
        Scanner script = new Scanner(context.getResources().openRawResource(R.raw.biblia), "UTF-8").useDelimiter(";\\s*\\n");
        while (script.hasNext()) db.execSQL(script.next());
        script.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // One lock for all instances, so two first openings don't both run the script
        synchronized (BibleDatabase.class) {
            return super.getWritableDatabase();
        }
    }

    public void open() {
        // open must be called before any query, because db stays null until then. Every call also
        // rewrites "bookTotal".
        db = getWritableDatabase();
        // ViejoServir reads the number of books as its last-book limit
        context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit()
                .putInt("bookTotal", (int) DatabaseUtils.queryNumEntries(db, "libros")).apply();
    }

    public String getBookName(int bookId) {
        return first("SELECT nombre FROM libros WHERE _id = ?", bookId);
    }

    public int getBookIndex(int bookId) {
        // first returns null for an unknown id, and Integer.parseInt then throws
        // NumberFormatException.
        return Integer.parseInt(first("SELECT indice FROM libros WHERE _id = ?", bookId));
    }

    public int getChapterCount(int bookId) {
        return Integer.parseInt(first("SELECT capitulos FROM libros WHERE _id = ?", bookId));
    }

    // Books with _id in [from, to]
    public Cursor getBookRange(int from, int to) {
        return db.rawQuery("SELECT _id, nombre FROM libros WHERE _id BETWEEN ? AND ? ORDER BY _id", args(from, to));
    }

    // Already on the first verse
    public Cursor getAllVerses() {
        // The WHERE clause "1" is always true, so every verse is returned.
        Cursor cursor = verses("1 ORDER BY v._id");
        cursor.moveToFirst();
        return cursor;
    }

    // Already on the verse
    public Cursor getVerseCursor(int verseId) {
        Cursor cursor = verses("v._id = ?", verseId);
        // On an empty result moveToFirst returns false and leaves the cursor before the first row,
        // so callers check getCount.
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getVerses(int book, int chap) {
        return verses("v.libro = ? AND v.capitulo = ? ORDER BY v.numero", book, chap);
    }

    public Cursor searchVerses(int book, int chap, String text) {
        // A "%" or "_" typed in text also acts as a wildcard, and SQLite's LIKE ignores case only
        // for ASCII letters.
        return verses("v.libro = ? AND v.capitulo = ? AND v.texto LIKE ? ORDER BY v.numero", book, chap, "%" + text + "%");
    }

    // "text|yyyy-MM-dd HH:mm:ss", or null
    public String getNote(int bookIndex, int chap, int verse) {
        // In SQLite, || with a NULL gives NULL, so a note without a date reads as no note.
        return first("SELECT notas || '|' || date FROM notas WHERE indice = ? AND capitulo = ? AND numero = ?", bookIndex, chap, verse);
    }

    // One note a verse: a new one replaces the old
    public void saveNote(int bookIndex, int chap, int verse, String text) {
        // datetime('now', 'localtime') stores the "yyyy-MM-dd HH:mm:ss" form that
        // AppHelper.formatDate parses. The replace happens only on a unique-constraint clash.
        db.execSQL("INSERT OR REPLACE INTO notas (indice, capitulo, numero, notas, date) VALUES (?, ?, ?, ?, datetime('now', 'localtime'))",
                new Object[]{bookIndex, chap, verse, text});
        changed();
    }

    public String getHeader(int bookIndex, int chap, int verse) {
        return first("SELECT texto FROM titulos WHERE indice = ? AND capitulo = ? AND numero = ?", bookIndex, chap, verse);
    }

    public String getComment(int bookIndex, int chap, int verse) {
        return first("SELECT texto FROM comentarios WHERE indice = ? AND capitulo = ? AND numero = ?", bookIndex, chap, verse);
    }

    // True when the verse is now a favourite
    public boolean toggleFavorite(String verseId) {
        boolean favorite = !isFavorite(verseId);
        // When no row has that id, the update fails and false is returned even if the verse would
        // have become a favourite.
        return update(verseId, "fav", favorite ? 1 : 0) && favorite;
    }

    public boolean isFavorite(String verseId) {
        return "1".equals(first("SELECT fav FROM versiculos WHERE _id = ?", verseId));
    }

    // colour is an ARGB int, 0 clears; true when the verse is now marked
    public boolean setMark(String verseId, int colour) {
        return update(verseId, "mark", colour) && colour != 0;
    }

    Cursor verses(String where, Object... values) {
        return db.rawQuery(VERSES + where, args(values));
    }

    private boolean update(String verseId, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // More than zero rows means a verse with that id exists.
        boolean done = db.update("versiculos", values, "_id = ?", new String[]{verseId}) > 0;
        // The change is announced even when no row changed.
        changed();
        return done;
    }

    // The provider's cursors all listen on its base URI, so their loaders reload
    private void changed() {
        context.getContentResolver().notifyChange(QuedabaSaludan.BASE_URI, null);
    }

    // First column of the first row, or null
    private String first(String sql, Object... values) {
        Cursor cursor = db.rawQuery(sql, args(values));
        try {
            // getString gives null for an SQL NULL value as well as for no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        // Every value binds as text, and a null becomes the text "null".
        for (int i = 0; i < values.length; i++) args[i] = String.valueOf(values[i]);
        return args;
    }
}
