/*
 * Shows the rows returned by the notes content URI in a ListView and lets the user open a verse's
 * chapter, copy, share, favorite, color-mark or edit the note of a verse. A CursorLoader with id
 * 112 runs the query, and onLoadFinished swaps the cursor into a VerseCursorAdapter. That
 * adapter's getView rewrites each row's bound text: the book id becomes a name, the verse text is
 * formatted and the mark value becomes a background color. Context-menu actions and color choices
 * write through BibleDatabase and then restart loader 112 so the list redraws. Choosing a color
 * takes two steps: showColorPicker stores the verse id and list position in SharedPreferences, and
 * vdijeronServidumbre reads them back when a color view is tapped.
 */
package biblia.nuevo.testamento.espanol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

// Muestra la lista de notas
public class NotesActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set to this activity in onCreate and passed to every AppHelper call that needs a context for
     * messages, animations or navigation.
     */
    public Context context;

    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final Analytics tracker = Analytics.INSTANCE;
    /**
     * Same object as this activity, kept so the LoaderManager calls inside anonymous listeners
     * reach the activity's loader manager.
     */
    private AppCompatActivity lifecycleOwner;

    /**
     * Read in onCreate; also carries the verse id and list position from showColorPicker to
     * vdijeronServidumbre.
     */
    private SharedPreferences prefs;
    private TextView toolbarTitle;

    private ListView versesList;
    /**
     * Created anew by each showColorPicker call; vdijeronServidumbre dismisses the latest one.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * White layer with a centered spinner, laid over the content until the first load finishes.
     */
    private RelativeLayout loadingOverlay;

    // uses views from adapter
    private TextView verseIdView;
    /**
     * Like the other row view fields here, this is replaced on every getView call, so it refers to
     * the row bound most recently, not to a fixed row.
     */
    private TextView verseTextView;
    private TextView verseNumView;
    private TextView markView;
    private TextView chapterView;
    private TextView bookNameView;
    private TextView bookIdView;
    private TextView bisView;

    /**
     * Opened in onCreate and closed in onDestroy; serves book names, chapter counts and favorite
     * state, and writes favorites and marks.
     */
    private BibleDatabase notesStore;
    /**
     * Built at field initialisation with this activity; opens the note editor for a verse id
     * chosen in the context menu.
     */
    private VerseNoteDialog noteHelper = new VerseNoteDialog(this);
    /**
     * From AppHelper.getVersion; passed to formatText for both book names and verse text.
     */
    private String bibleVersion;

    private VerseCursorAdapter versesAdapter;

    /**
     * Also means "unmarked": onCreateContextMenu compares a row's background with it to choose
     * between the mark and remove-mark titles.
     */
    int plainColor;
    /**
     * Background for rows whose mark column is exactly 1.
     */
    int markColor;
    /**
     * Written in getView; the sp size of the verse text in the row bound last.
     */
    float verseTextSizeSp;
    float bookTextSizeSp;
    /**
     * Saved font-size preference; the default 0 keeps the layout's own sizes.
     */
    int fontSize;

    /**
     * Cursor columns bound to views: entry i fills the view viewIds[i], so both arrays must keep
     * the same order and length. For example "libro" at index 4 fills ver_book and "mark" at index
     * 5 fills ver_mark.
     */
    String[] projection = {
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark",
            "bis",
            "notas",
            "date"
    };

    /**
     * ver_book first receives the numeric libro value; getView copies that number into book_id and
     * then replaces ver_book with the book name.
     */
    int[] viewIds = {
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark,
            R.id.ver_bis,
            R.id.ver_nota,
            R.id.note_date
    };

    @Override
    public void onBackPressed() {
        // Sets the slide animation used when Back closes this screen.
        overridePendingTransition(
                R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // position is the ListView position, which counts the non-selectable header added in
        // onCreate as 0, so the first note is position 1.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int pos = menuInfo.position;
        final RelativeLayout holder = (RelativeLayout) menuInfo.targetView;

        // Values come from the row's views, not from the cursor, so they hold what getView wrote:
        // the book name and "chap:" rather than the raw columns.
        final TextView verseIdHolder = holder.findViewById(R.id.ver_id);
        final TextView verseNumHolder = holder.findViewById(R.id.ver_num);
        final TextView verseTextHolder = holder.findViewById(R.id.ver_texto);
        final TextView chapHolder = holder.findViewById(R.id.ver_chap);
        final TextView bookHolder = holder.findViewById(R.id.ver_book);
        final TextView markHolder = holder.findViewById(R.id.ver_mark);

        final String id = String.valueOf(verseIdHolder.getText());
        final String num = String.valueOf(verseNumHolder.getText());
        final String chap = String.valueOf(chapHolder.getText());
        final String text = String.valueOf(verseTextHolder.getText());
        final String book = String.valueOf(bookHolder.getText());
        final String mark = String.valueOf(markHolder.getText());

        // With book "Juan", chap "3:" and num "16", the first line reads "✝ Juan 3:16"; the colon
        // comes from getView. The quoted verse, the app title and a store link built from the
        // package name follow.
        final String verseAppTemplate = "✝ " + book + " " + chap + num +
                "\n\n\"" + text + "\"\n\n" +
                getResources().getString(R.string.title) +
                "\n\nhttps://play.google.com/store/apps/details?id=" +
                getPackageName();

        switch (item.getItemId()) {
            case R.id.copy:
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // getSystemService can return null; then nothing is copied and no message is
                // shown.
                if (clipboard != null) {
                    clipboard.setText(verseAppTemplate);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.copy_ok)),
                            "SHORT");
                }
                return true;

            case R.id.fav:
                // The boolean from toggleFavorite picks the message: true shows the added text,
                // false the removed text.
                if (notesStore.toggleFavorite(id)) {
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok)),
                            "SHORT");
                } else {
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok_del)),
                            "SHORT");
                }
                // Reload so the row and its menu reflect the new favorite state.
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);
                return true;

            case R.id.mark:
                // Get background color
                ColorDrawable backDrawable = (ColorDrawable) holder.getBackground();
                // The background is a ColorDrawable because getView sets it with
                // setBackgroundColor; its current color is the starting point of the fade back to
                // plain.
                int color = backDrawable.getColor();

                // An unmarked verse opens the color picker, and the chosen color is saved later in
                // vdijeronServidumbre. A marked verse is cleared at once by setting its mark to 0.
                if (mark.equals("0")) {
                    showColorPicker(id, pos);
                } else {
                    notesStore.setMark(id, 0);
                    // Fades the row from its current mark color to plainColor.
                    appHelper.animateBackground(context, holder, color, plainColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok_del)),
                            "SHORT");
                }
                // For an unmarked verse this reload runs while the color sheet is still open;
                // vdijeronServidumbre restarts the loader again after it saves the color.
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);
                return true;

            case R.id.note:
                // id is the _id text bound into ver_id; parseInt throws if that text is not
                // numeric.
                noteHelper.showNoteDialog(Integer.parseInt(id));
                return true;

            case R.id.share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                shareIntent.putExtra(Intent.EXTRA_TEXT, verseAppTemplate);
                shareIntent.setType("text/plain");
                // Wrapped in a chooser so the user picks the target app.
                startActivity(Intent.createChooser(shareIntent, getResources()
                        .getString(R.string.share)));
                return true;

            case R.id.whats:
                Intent waIntent = new Intent();
                waIntent.setAction(Intent.ACTION_SEND);
                // Limits the send to one app package; onCreateContextMenu shows this item only
                // when AppHelper reports that app installed.
                waIntent.setPackage("com.whatsapp");
                waIntent.putExtra(Intent.EXTRA_TEXT, verseAppTemplate);
                waIntent.setType("text/plain");
                startActivity(waIntent);
                return true;

        }
        // Item ids not handled above fall through to the default handling.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.templo_tierra);

        context = this;
        lifecycleOwner = this;
        appHelper.setupWindow(this, this.getWindow());

        ActionBar actionBar = getSupportActionBar();
        // Enabling Up / Back navigation
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            LayoutInflater li = LayoutInflater.from(this);
            // Inflated without a parent; its toolbar_title view shows the screen title set further
            // down.
            View customView = li.inflate(R.layout.pecados_profetas, null);
            toolbarTitle = customView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Skips the screen event when no tracker instance exists.
        if (tracker != null) {
            tracker.sendScreen(this, "Notes");
        }

        toolbarTitle.setText(getResources().getString(R.string.notes));

        prefs = appHelper.getPreferences(context);
        bibleVersion = appHelper.getVersion(context);
        // A stored value above 0 overrides the row text sizes in getView.
        fontSize = prefs.getInt("fontSize", 0);

        // Start Loader
        LoaderManager.getInstance(this).initLoader(112, null, this);

        plainColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);

        // Results from the loader started above reach onLoadFinished only after this method
        // returns and the activity starts, so notesStore, versesAdapter and loadingOverlay already
        // exist by then.
        notesStore = new BibleDatabase(this);
        notesStore.open();

        versesList = findViewById(R.id.versiculosList);

        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        // Creamos ProgressBar
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        // These params are superseded when the bar is added to loadingOverlay with the 100x100
        // centered params below.
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // setEmptyView does not put the bar into the layout; it is drawn because it is also added
        // to loadingOverlay below.
        versesList.setEmptyView(progressBar);

        // Configuramos parámetros de centrado del ProgressBar
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(100, 100);
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Agregamos ProgressBar al overlay
        loadingOverlay.addView(progressBar, progressLayoutParams);

        // Agregamos el overlay a la vista principal de la actividad
        ViewGroup rootView = findViewById(android.R.id.content);
        // Added last to the content root, so it sits above the list until onLoadFinished hides it.
        rootView.addView(loadingOverlay);

        // create a header for the list
        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.notes));
        // Set in sp, the unit setTextSize(float) uses.
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.colorPrimary));
        header.setPadding(appHelper.dpToPx(context,15),
                appHelper.dpToPx(context,15), 0, appHelper.dpToPx(context, 15));
        header.setGravity(Gravity.START);

        // A newly made TextView has no layout params yet, so the else branch creates them; a
        // ListView header needs AbsListView.LayoutParams.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) header.getLayoutParams();
        if (params != null) {
            params.width = AbsListView.LayoutParams.MATCH_PARENT;
            params.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
        }
        header.setLayoutParams(params);

        // Add the header to your ListView
        versesList.addHeaderView(header, null, false);

        // Starts with a null cursor; rows appear only when onLoadFinished swaps a cursor in.
        versesAdapter = new VerseCursorAdapter(this,
                R.layout.santificado_corazon, null, projection, viewIds, 0) {

            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView binds the projection columns into the row views as text, and the
                // code below reads those strings back, so each view must still hold its raw column
                // value at this point.
                View v = super.getView(position, convertView, parent);

                verseIdView = v.findViewById(R.id.ver_id);
                verseTextView = v.findViewById(R.id.ver_texto);
                verseNumView = v.findViewById(R.id.ver_num);
                markView = v.findViewById(R.id.ver_mark);
                chapterView = v.findViewById(R.id.ver_chap);
                bookNameView = v.findViewById(R.id.ver_book);
                bookIdView = v.findViewById(R.id.book_id);
                ImageView verMenu = v.findViewById(R.id.ver_menu);
                bisView = v.findViewById(R.id.ver_bis);

                // Parses the numeric libro value just bound into ver_book; parseInt throws if that
                // column holds non-numeric text.
                int bookId = Integer.parseInt(bookNameView.getText().toString());
                String bookName = notesStore.getBookName(bookId);
                String chap = chapterView.getText().toString();
                String bookLong = appHelper.formatText(bookName, bibleVersion);
                String vers = verseTextView.getText().toString();
                String verse = appHelper.formatText(vers, bibleVersion);
                String bis = String.valueOf(bisView.getText());
                String mark = String.valueOf(markView.getText());

                // Copy the numeric book id into book_id before ver_book is overwritten with the
                // display name. Click handling reads the id from book_id, so this must run before
                // ver_book is set below.
                bookIdView.setText(bookNameView.getText().toString());

                // Html.fromHtml renders any markup in the formatted verse.
                verseTextView.setText(Html.fromHtml(verse));
                bookNameView.setText(bookLong);
                // Appending ":" makes chapter and verse number read as "3:16"; the click handler
                // and the share text both rely on this form.
                chapterView.setText(chap + ":");

                // Mark extra color
                int realcolor;
                // "0" means unmarked and gives plainColor at the next step; "1" means the default
                // markColor; any other value is a stored ARGB color, e.g. "-256" is opaque yellow
                // 0xFFFFFF00. A non-numeric mark makes parseInt throw.
                if (Integer.parseInt(mark) == 1) {
                    realcolor = markColor;
                } else {
                    realcolor = Integer.parseInt(mark);
                }

                v.setBackgroundColor(mark.equals("0") ? plainColor : realcolor);

                // Time to set bis chapter
                if (bis.equals("1")) {
                    // bis "1" gives italics and any other value normal text; both branches are
                    // needed because reused row views keep their previous typeface.
                    verseTextView.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseTextView.setTypeface(null, Typeface.NORMAL);
                }

                // Obtenemos tamaño de fuente
                verseTextSizeSp = verseTextView.getTextSize() / getResources()
                        .getDisplayMetrics().scaledDensity;
                // Pixel size divided by scaledDensity gives sp, e.g. 48 px at a scaledDensity of
                // 3.0 is 16 sp; the size is read before any override below.
                bookTextSizeSp = bookNameView.getTextSize() / getResources()
                        .getDisplayMetrics().scaledDensity;
                // With fontSize 16, the book, chapter and verse number get 18 sp and the verse
                // text 16 sp.
                if (fontSize > 0) {
                    bookNameView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseTextView.setTextSize(fontSize);
                }

                // Assign click events
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads from the tapped row's own views, so it uses the values bound into
                        // that row, not the shared row fields.
                        TextView verNumHolder = v.findViewById(R.id.ver_num);
                        TextView verBookHolder = v.findViewById(R.id.ver_book);
                        TextView verChapHolder = v.findViewById(R.id.ver_chap);
                        TextView verBookIdHolder = v.findViewById(R.id.book_id);

                        String bookTitle = verBookHolder.getText().toString();
                        String rawChap = verChapHolder.getText().toString();
                        // ver_chap holds e.g. "3:" at this point, so the number is extracted
                        // before it is parsed.
                        int chapNum = Integer.parseInt(appHelper.extractNumber(rawChap));
                        // book_id holds the numeric id copied during binding, while ver_book now
                        // holds only the display name, which is passed as the title.
                        int bookId = Integer.parseInt(verBookIdHolder.getText().toString());
                        int verse = Integer.parseInt(verNumHolder.getText().toString());
                        // Opens the chapter at this verse and passes the book's chapter count from
                        // notesStore.
                        appHelper.openChapter(context, bookTitle, chapNum, bookId,
                                verse, notesStore.getChapterCount(bookId), 0);
                    }
                });

                verMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is registered for context menus, so this request travels up to
                        // the ListView, which supplies the row's AdapterContextMenuInfo to
                        // onCreateContextMenu.
                        openContextMenu(v);
                    }
                });

                return v;
            }
        };

        versesList.setAdapter(versesAdapter);
        // Enables the long-press menu on rows as well as the icon route above.
        registerForContextMenu(versesList);

        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long row_id){
                // Marks the row selected and then reloads the list.
                view.setSelected(true);

                // Restart Loader
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112,null, NotesActivity.this);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The menu is built fresh on each opening, and its titles are adjusted below to the row's
        // state.
        getMenuInflater().inflate(R.menu.oriente_evangelio, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout holder = (RelativeLayout) info.targetView;
        TextView verseIdHolder = holder.findViewById(R.id.ver_id);
        String verseId = String.valueOf(verseIdHolder.getText());

        // The listen item is always hidden on this screen.
        listen.setVisible(false);
        if (appHelper.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        // When the verse is not a favorite, the title from the menu resource stays.
        if (notesStore.isFavorite(verseId)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        ColorDrawable backDrawable = (ColorDrawable) holder.getBackground();
        int color = backDrawable.getColor();

        // Mark state is inferred from the row's background color rather than from the mark column.
        if (color == plainColor){
            mark.setTitle(getResources().getText(R.string.mark));
        } else {
            mark.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    @Override
    public void onDestroy(){
        // Closes the database before the framework's own teardown.
        notesStore.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // With no break, control continues to the superclass call and its result is
                // returned.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Writes an empty ExtraData value each time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * LOADERS
     * When we finish loading data this will be called
     * Update list here!
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor c) {
        // Update the cursor so that the adapter can show the list of entries
        loadingOverlay.setVisibility(View.INVISIBLE);
        // Hands the loaded cursor to the adapter, which rebuilds every visible row through
        // getView.
        versesAdapter.swapCursor(c);
        // An empty result leaves the list empty, so a long message tells the user there are no
        // notes.
        if (c.getCount() == 0) {
            appHelper.showMessage(context, findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.notes_empty)),
                    "LONG");
        }
    }

    /**
     * vdijeronServidumbre receives only the tapped color view, so the verse id and list position are
     * passed through preferences. They must be stored before the sheet is shown.
     */
    public void showColorPicker(String id, int position) {
        // apply updates the in-memory preferences at once, so vdijeronServidumbre can read both
        // values even before they reach disk.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", id);
        editor.putInt("ver_position_color", position);
        editor.apply();
        // Shows the color choices in a bottom sheet; vdijeronServidumbre dismisses it after a
        // pick.
        View viewColors = getLayoutInflater().inflate(R.layout.voluntad_limpiais, null);
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(viewColors);
        bottomSheetDialog.show();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection, selection and sort: every column of each row the notes URI returns, in
        // the provider's default order.
        return new CursorLoader(this, QuedabaSaludan.NOTES_URI, null, null, null, null);
    }

    // THIS METHOD SAVES THE USER COLOR CHOICE
    @SuppressLint("NonConstantResourceId")
    public void vdijeronServidumbre(View v){
        // Get info from Sharedpreferences
        String id = prefs.getString("ver_id_color", "1");
        // The defaults "1" and 0 apply only if showColorPicker has not stored values.
        int pos = prefs.getInt("ver_position_color", 0);

        // Get ListView holder
        View holder = appHelper.getViewByPosition(pos, versesList);

        // Ends as the chosen color when setMark returns true, or as plainColor otherwise.
        int currentColor = 0;
        boolean marked = false;
        // Resource colors for the ten choices, one per case of the switch.
        int violet = getResources().getColor(R.color.ktruenoHombres);
        int skyblue = getResources().getColor(R.color.oexaminadoBienes);
        int marineblue = getResources().getColor(R.color.zresurreccionDenuedo);
        int pink = getResources().getColor(R.color.aapoderarseFuncion);
        int yellow = getResources().getColor(R.color.mamadosOiremos);
        int orange = getResources().getColor(R.color.bvenidoHuesos);
        int brown = getResources().getColor(R.color.uadentroEspiritu);
        int green = getResources().getColor(R.color.vdisfrutanResplandor);
        int blue = getResources().getColor(R.color.atestificanObras);
        int gray = getResources().getColor(R.color.hhombreMaestros);


        int viewId = v.getId();
        // Each case follows the same pattern: save the color as the mark, then fade from plain to
        // the color on success or from the color back to plain otherwise. A view with none of
        // these ids changes nothing but still reaches the reload and dismiss below.
        switch (viewId) {
            case R.id.violet:
                // The boolean from setMark decides success; only success shows the confirmation
                // message.
                marked = notesStore.setMark(id, violet);
                if (marked) {
                    currentColor = violet;
                    appHelper.animateBackground(context, holder, plainColor, currentColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    currentColor = plainColor;
                    appHelper.animateBackground(context, holder, violet, currentColor, 300, 0);
                }
                break;

            case R.id.skyblue:
                marked = notesStore.setMark(id, skyblue);
                if (marked) {
                    currentColor = skyblue;
                    appHelper.animateBackground(context, holder, plainColor, currentColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    currentColor = plainColor;
                    appHelper.animateBackground(context, holder, skyblue, currentColor, 300, 0);
                }
                break;

            case R.id.marineblue:
                marked = notesStore.setMark(id, marineblue);
                if (marked) {
                    currentColor = marineblue;
                    appHelper.animateBackground(context, holder, plainColor, currentColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    currentColor = plainColor;
                    appHelper.animateBackground(context, holder, marineblue, currentColor, 300, 0);
                }
                break;

            case R.id.pink:
                marked = notesStore.setMark(id, pink);
                if (marked) {
                    currentColor = pink;
                    appHelper.animateBackground(context, holder, plainColor, currentColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    currentColor = plainColor;
                    appHelper.animateBackground(context, holder, pink, currentColor, 300, 0);
                }
                break;

            case R.id.yellow:
                marked = notesStore.setMark(id, yellow);
                if (marked) {
                    currentColor = yellow;
                    appHelper.animateBackground(context, holder, plainColor, currentColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    currentColor = plainColor;
                    appHelper.animateBackground(context, holder, yellow, currentColor, 300, 0);
                }
                break;

            case R.id.orange:
                marked = notesStore.setMark(id, orange);
                if (marked) {
                    currentColor = orange;
                    appHelper.animateBackground(context, holder, plainColor, currentColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    currentColor = plainColor;
                    appHelper.animateBackground(context, holder, orange, currentColor, 300, 0);
                }
                break;

            case R.id.brown:
                marked = notesStore.setMark(id, brown);
                if (marked) {
                    currentColor = brown;
                    appHelper.animateBackground(context, holder, plainColor, currentColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    currentColor = plainColor;
                    appHelper.animateBackground(context, holder, brown, currentColor, 300, 0);
                }
                break;

            case R.id.green:
                marked = notesStore.setMark(id, green);
                if (marked) {
                    currentColor = green;
                    appHelper.animateBackground(context, holder, plainColor, currentColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    currentColor = plainColor;
                    appHelper.animateBackground(context, holder, green, currentColor, 300, 0);
                }
                break;

            case R.id.blue:
                marked = notesStore.setMark(id, blue);
                if (marked) {
                    currentColor = blue;
                    appHelper.animateBackground(context, holder, plainColor, currentColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    currentColor = plainColor;
                    appHelper.animateBackground(context, holder, blue, currentColor, 300, 0);
                }
                break;

            case R.id.gray:
                marked = notesStore.setMark(id, gray);
                if (marked) {
                    currentColor = gray;
                    appHelper.animateBackground(context, holder, plainColor, currentColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)),
                            "SHORT");
                } else {
                    currentColor = plainColor;
                    appHelper.animateBackground(context, holder, gray, currentColor, 300, 0);
                }
                break;
        }

        v.setSelected(true);
        // Reload so getView redraws every row from the saved mark column.
        LoaderManager.getInstance(lifecycleOwner).restartLoader(112,null, this);
        // Null only when no picker has been opened yet.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset.
        versesAdapter.swapCursor(null);
    }
}
