package biblia.nuevo.testamento.espanol;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog of a book's chapter numbers; a choice opens that chapter.
 */
public class ChapterPicker {

    private final Context context;

    public ChapterPicker(Context context) {
        this.context = context;
    }

    public void showChapters(int bookId, int chapterCount, String bookName) {
        GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.chapter_grid, null);
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setView(grid)
                .show();
        // The grid is filled after show(); passing the dialog lets a choice close it.
        fillGrid(grid, bookId, chapterCount, bookName, dialog);
    }

    // Fills a grid with the chapter numbers; a choice closes the dialog (if any), is remembered as
    // "last" + bookName and opens that chapter. EjercitosCristo's grid shares it.
    public void fillGrid(GridView grid, final int bookId, final int chapterCount, final String bookName, final Dialog dialog) {
        String[] chapters = new String[chapterCount];
        // Cells hold 1 to chapterCount, so position 0 is chapter 1. A count of 0 gives an empty
        // grid, and a negative count throws.
        for (int i = 0; i < chapterCount; i++) chapters[i] = String.valueOf(i + 1);
        grid.setAdapter(new ArrayAdapter<>(context, R.layout.chapter_cell, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null) dialog.dismiss();
                AppHelper.INSTANCE.getPreferences(context).edit()
                        .putString("last" + bookName, String.valueOf(position + 1)).apply();
                AppHelper.INSTANCE.openChapter(context, bookName, position + 1, bookId, 0, chapterCount, 0);
            }
        });
    }
}
