/*
 * Edits the note for one verse. It reads book id, chapter, number and text from the verse cursor,
 * gets the translated book name and the book index from the book id, and loads the note keyed by
 * book index, chapter and verse. OK saves a non-empty note under the same key and opens
 * ViejoServir at that verse with a fade.
 */
package biblia.nuevo.testamento.espanol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

public class VerseNoteDialog {

    private final AppHelper utils = AppHelper.INSTANCE;
    private Context context;
    private EditText noteInput;
    /**
     * Kept in a field so the OK and cancel listeners can close it after showNoteDialog returns.
     */
    private BibleDatabase database;

    public VerseNoteDialog(Context context) {
        this.context = context;
    }

    public void showNoteDialog(int verseId) {

        // The database is opened here and stays open while the dialog is up; OK and any cancel
        // (the button, back, a touch outside) close it and the verse cursor.
        database = new BibleDatabase(context);
        database.open();

        Cursor verseCursor = database.getVerseCursor(verseId);

        utils.getPreferences(context);
        final String lang = utils.getLanguage(context);

        float dp = context.getResources().getDisplayMetrics().scaledDensity;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.delante_todos, null);
        // 3000 divided by scaledDensity; at a scaledDensity of 3 that is 1000 px.
        scrollView.setMinimumHeight(((int) (3000 / dp)));

        String verseNumber = verseCursor.getString(verseCursor.getColumnIndex("numero"));
        int bookId = Integer.parseInt(verseCursor.getString(verseCursor.getColumnIndex("libro")));
        String chapterNumber = verseCursor.getString(verseCursor.getColumnIndex("capitulo"));

        final String bookName = utils.translateText(database.getBookName(bookId), lang);
        // Notes are keyed by this index, while the intent below carries the raw bookId as "Book".
        final int bookNumber = database.getBookIndex(bookId);
        String verseText = utils.translateText(verseCursor.getString(verseCursor.getColumnIndex("texto")), lang);
        final int chapNumber = Integer.parseInt(chapterNumber);
        final int verseNum = Integer.parseInt(verseNumber);

        String note = database.getNote(bookNumber, chapNumber, verseNum);

        TextView verText = scrollView.findViewById(R.id.ver_texto);
        TextView verNumber = scrollView.findViewById(R.id.ver_num);
        TextView verChap = scrollView.findViewById(R.id.ver_chap);
        TextView verBook = scrollView.findViewById(R.id.ver_book);
        noteInput = scrollView.findViewById(R.id.ver_nota);
        TextView noteDate = scrollView.findViewById(R.id.note_date);
        Button ok = scrollView.findViewById(R.id.ok);
        Button cancel = scrollView.findViewById(R.id.cancel);

        verBook.setText(bookName);
        verChap.setText(chapterNumber + ":");
        verNumber.setText(verseNumber);
        verText.setText(verseText);

        if (note != null) {
            // Stored note format: "text|date"; the text may hold "|" too, so it splits at the last
            String[] verseNote = note.split("\\|(?=[^|]*$)");
            // For a stored value "a|b|X", the split gives "a|b" and "X". A stored note must
            // contain at least one "|", because index 1 is read.
            noteInput.setText(verseNote[0]);
            noteDate.setText("(" + utils.formatDate(verseNote[1]) + ")");
        } else {
            noteDate.setVisibility(View.GONE);
        }

        dialog.setContentView(scrollView);
        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is trimmed before the check and before saving, so surrounding
                // whitespace is never stored.
                String note = noteInput.getText().toString().trim();

                // An empty or whitespace-only note is not saved and ViejoServir is not opened;
                // the dialog still closes.
                if (!note.equals("")) {
                    database.saveNote(bookNumber, Integer.parseInt(chapterNumber), Integer.parseInt(verseNumber), note);

                    final Intent activity = new Intent(context, ViejoServir.class);
                    activity.putExtra("Book", bookId);
                    activity.putExtra("Chap", Integer.parseInt(chapterNumber));
                    // The chapter count is read here, before the database is closed below.
                    activity.putExtra("ChapQuant", database.getChapterCount(bookId));
                    activity.putExtra("BookName", bookName);
                    activity.putExtra("Ver", Integer.parseInt(verseNumber));

                    context.startActivity(activity);
                    ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                // dismiss does not fire the cancel listener, so these two closes are the only ones
                // on the OK path.
                dialog.dismiss();
                verseCursor.close();
                database.close();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel is used rather than dismiss so the cancel listener runs and closes the
                // cursor and the database.
                dialog.cancel();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                verseCursor.close();
                database.close();
            }
        });
    }

}
