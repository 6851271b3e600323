/*
 * Shows one book's chapters as a grid. onCreate reads the book number and name from the intent,
 * asks BibleDatabase for the chapter count, puts the name in a clickable toolbar title and lets
 * ChapterPicker fill the grid. onResume then checks the cell of the last chapter read, which it
 * takes from the shared preferences under "last" plus the book name.
 */
package biblia.nuevo.testamento.espanol;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

/**
 * The chapters of one book in a grid; a chapter opens ViejoServir, the title opens the book list.
 */
public class EjercitosCristo extends BaseActivity {

    private final AppHelper appHelper = AppHelper.INSTANCE;
    private SharedPreferences prefs;
    private GridView chapterGrid;
    private String bookName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapter_grid);
        appHelper.setupWindow(this, getWindow());
        Analytics.INSTANCE.sendScreen(this, "Chapters");

        // A missing "Book" extra gives 0, which is passed on unchanged to the database, the picker
        // and the book list.
        final int book = getIntent().getIntExtra("Book", 0);
        bookName = getIntent().getStringExtra("BookName");
        prefs = appHelper.getPreferences(this);

        BibleDatabase database = new BibleDatabase(this);
        database.open();
        int chapterCount = database.getChapterCount(book);
        // The database is opened only for the count and is closed before the grid is built.
        database.close();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View customView = LayoutInflater.from(this).inflate(R.layout.pecados_profetas, null);
            TextView titleView = customView.findViewById(R.id.toolbar_title);
            titleView.setText(bookName);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new BookListDialog(EjercitosCristo.this).showBookList(book);
                }
            });
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        chapterGrid = findViewById(R.id.chapterGrid);
        new ChapterPicker(this).fillGrid(chapterGrid, book, chapterCount, bookName, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mark the last chapter read in this book; the chapter screen updates it while reading
        int last = Integer.parseInt(prefs.getString("last" + bookName, "0"));
        // Chapters are 1-based and grid positions 0-based, so a stored "3" checks position 2 and
        // the default "0" checks nothing.
        if (last > 0) chapterGrid.setItemChecked(last - 1, true);
    }
}
