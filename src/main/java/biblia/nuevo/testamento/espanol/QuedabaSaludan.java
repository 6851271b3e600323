package biblia.nuevo.testamento.espanol;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Read-only provider of books and verses for the screens' loaders. Each URI has fixed columns
 * (the screens pass no projection); every cursor listens on BASE_URI, which BibleDatabase
 * notifies after each write.
 */
public class QuedabaSaludan extends ContentProvider {

    /**
     * Package-private: only used as the notification URI.
     */
    static final Uri BASE_URI = Uri.parse("content://biblia.nuevo.testamento.espanol.provider");
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "versiculos");
    public static final Uri ALL_BOOKS_URI = Uri.withAppendedPath(BASE_URI, "libros");
    public static final Uri OLD_BOOKS_URI = Uri.withAppendedPath(BASE_URI, "libros/antiguos");
    public static final Uri NEW_BOOKS_URI = Uri.withAppendedPath(BASE_URI, "libros/nuevos");
    public static final Uri HIGHLIGHTED_URI = Uri.withAppendedPath(BASE_URI, "marcados");
    public static final Uri NOTES_URI = Uri.withAppendedPath(BASE_URI, "notas");

    private BibleDatabase database;

    @Override
    public boolean onCreate() {
        database = new BibleDatabase(getContext());
        database.open();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Books up to last_nt_book are the old tab, the rest the new one
        int last = Integer.parseInt(getContext().getString(R.string.last_nt_book));
        Cursor cursor;
        // Only the last segment counts: "libros/antiguos" matches "antiguos", and "versiculos"
        // falls to default.
        switch (uri.getLastPathSegment()) {
            case "libros":
                // Integer.MAX_VALUE serves as an open upper bound.
                cursor = database.getBookRange(1, Integer.MAX_VALUE);
                break;
            case "antiguos":
                cursor = database.getBookRange(1, last);
                break;
            case "nuevos":
                cursor = database.getBookRange(last + 1, Integer.MAX_VALUE);
                break;
            case "marcados":
                // The string carries both the condition and the order.
                cursor = database.verses("v.mark <> 0 ORDER BY v._id");
                break;
            case "notas":
                cursor = database.verses("n.notas IS NOT NULL ORDER BY v._id");
                break;
            default:
                // ViejoServir passes the chapter as selection and the book as sortOrder; with
                // neither (MuchaResucitado) it is the favourites
                cursor = selection != null ? database.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection))
                        : database.verses("v.fav = 1 ORDER BY v._id");
        }
        // Every cursor watches BASE_URI, so one notify there reloads every open list.
        cursor.setNotificationUri(getContext().getContentResolver(), BASE_URI);
        return cursor;
    }

    // Writes go through BibleDatabase
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
