package biblia.nuevo.testamento.espanol;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Maps the columns of the book and verse cursors onto the row views; the screens style each
 * row in their own getView.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /**
     * from and to pair by index: column from[i] fills view to[i].
     */
    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
