/*
 * Lists the highlighted verses and lets the user copy, share, annotate, favorite or re-color each
 * one. onCreate opens the database, builds the list with a header and a loading overlay, and
 * starts loader 112. onLoadFinished then swaps each result into an anonymous adapter whose getView
 * rewrites the raw cells for display. Every action reads its data back from the row's text views
 * rather than from the cursor, so the cell contents getView leaves behind are the contract all
 * handlers rely on. Each change to a favorite or mark ends with restartLoader(112), so rows are
 * redrawn from the provider. The color choice passes its target verse through SharedPreferences,
 * from showColorPicker to vdijeronServidumbre.
 */
package biblia.nuevo.testamento.espanol;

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
import android.view.MenuInflater;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Screen listing the highlighted verses. A CursorLoader (id 112) over
 * QuedabaSaludan.HIGHLIGHTED_URI feeds a VerseCursorAdapter. Each row's cells hold the verse id,
 * text, number, chapter, book and mark. The context menu, row clicks and the color sheet read them
 * back from the views.
 */
public class HighlightedActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    
    /**
     * Shared singletons; analytics is null-checked before its one use in onCreate, appHelper is
     * used without a check.
     */
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    
    /**
     * Paired by index with viewIds: the i-th column fills the i-th view, so both arrays must keep
     * the same order and length. "_id" is also the row id column a cursor adapter needs.
     */
    String[] projection = {
        "_id",
        "texto",
        "numero",
        "capitulo",
        "libro",
        "mark"
    };
    
    /**
     * ver_book first receives the numeric book code from the cursor; getView later replaces it
     * with the book name after saving the code in book_id.
     */
    int[] viewIds = {R.id.ver_id,
        R.id.ver_texto,
        R.id.ver_num,
        R.id.ver_chap,
        R.id.ver_book,
        R.id.ver_mark
    };
    // Se declaran las bases de datos
    private BibleDatabase store;
    /**
     * Set to this in onCreate and handed to helper calls needing a Context; it is null until
     * onCreate runs.
     */
    public Context context;
    /**
     * Also set to this; handlers fetch the LoaderManager from it, so restarts reach the same
     * loader 112 that onCreate initialised.
     */
    private AppCompatActivity activity;
    
    // Se declara a interfaz
    private TextView toolbarTitle, bookView, chapterView, verseNumView, verseIdView, verseText, markView, bookIdView;
    /**
     * White overlay covering the content until the first load finishes.
     */
    private RelativeLayout loadingContainer;
    
    // Se declaran variables
    private ListView versesList;
    /**
     * The "BiblePreferences" file: holds fontSize, the color picker's target verse and position,
     * and ExtraData.
     */
    private SharedPreferences prefs;
    /**
     * fontSize 0 (the preference default) keeps the layout's text sizes. darkGrayColor is the
     * unmarked row background, used as one end of every mark animation. markColor replaces a
     * stored mark value of 1.
     */
    private int fontSize, darkGrayColor, markColor;
    private String version;
    /**
     * Current verse and book text sizes in sp, rewritten on each getView.
     */
    private float verseTextSp, numberTextSp;
    /**
     * Kept so the picker callback can dismiss the sheet; null until the first showColorPicker
     * call.
     */
    private BottomSheetDialog colorSheet;
    private VerseCursorAdapter adapter;
    
    
    // Se declaran las variables para la creación de la nota
    private VerseNoteDialog noteDialog = new VerseNoteDialog(this);
    
    @Override
    public void onBackPressed() {
        // Sets the slide pair for the transition started when super.onBackPressed finishes the
        // activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the ListView position, which counts the header added in onCreate; it is
        // only forwarded to the color picker to find the on-screen row again.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout rl = (RelativeLayout) info.targetView;
        
        TextView idView = rl.findViewById(R.id.ver_id);
        TextView number = rl.findViewById(R.id.ver_num);
        TextView text = rl.findViewById(R.id.ver_texto);
        TextView chapter = rl.findViewById(R.id.ver_chap);
        TextView book = rl.findViewById(R.id.ver_book);
        TextView mark = rl.findViewById(R.id.ver_mark);
        
        // Each value is the row's displayed text as getView left it. The book cell holds the
        // formatted name, prefixed with the swatch when marked, and the chapter cell ends with
        // ":".
        String verseId = String.valueOf(idView.getText()), verseNumber = String.valueOf(number.getText()), verseChapter = String.valueOf(chapter.getText()),
            verseText = String.valueOf(text.getText()), verseBook = String.valueOf(book.getText()), verseMark = String.valueOf(mark.getText());
        // Swaps the mark swatch for another symbol so the shared text does not carry the colored
        // block.
        verseBook = verseBook.replace("\u2588", "\u271D");
        // Example: book "Juan", chapter cell "3:" and number "16" give "Juan 3:16", followed by
        // the quoted verse text, the app title and a store URL built from getPackageName().
        String content = verseBook + " " + verseChapter + verseNumber + "\n\n" + "\"" + verseText + "\"" + "\n\n" + getResources().getString(R.string.title) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName(); // Construimos el texto a compartir
        
        switch (item.getItemId()) {
            case R.id.copy:
                // The older android.text.ClipboardManager still offers setText; the confirmation
                // appears only when the service is available.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(content);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.note:
                // verseId comes from the "_id" cell, so the cell must hold a plain integer for
                // parseInt.
                noteDialog.showNoteDialog(Integer.parseInt(verseId));
                return true;
            case R.id.fav:
                // A true result picks the "added" message and false the "removed" one; the list
                // reloads either way.
                if (store.toggleFavorite(verseId)) {
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                // Read before branching so the unmark animation starts from the row's current
                // color. The cast requires the row background to be a ColorDrawable.
                int rowColor = ((ColorDrawable) rl.getBackground()).getColor();
                // "0" in the mark cell means unmarked, so the picker opens. Any other value clears
                // the mark to 0 and fades the row back to dark gray.
                if (verseMark.equals("0")) {
                    showColorPicker(verseId, position);
                } else {
                    store.setMark(verseId, 0);
                    appHelper.animateBackground(context, rl, rowColor, darkGrayColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // Runs in both branches; when the picker is opened, the list reloads again after a
                // color is chosen.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            case R.id.share:
                // Generic send; createChooser lets the user pick any app that accepts text/plain.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                return true;
            case R.id.whats:
                // Targets one fixed package. onCreateContextMenu shows this item only when the
                // helper reports that app installed, because startActivity throws
                // ActivityNotFoundException when no activity matches.
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, content);
                whatsappIntent.setType("text/plain");
                startActivity(whatsappIntent);
                return true;
            default:
                // Ids not handled above fall through to the platform's handling.
                return super.onContextItemSelected(item);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain versiculosList, which is looked up below.
        setContentView(R.layout.entonces_preciosas);
        
        context = this; // Se asigna el contexto actual a la variable de instancia local
        activity = this; // Se asigna el contexto actual a la variable de instancia local
        
        // Window setup runs before the action bar is configured.
        appHelper.setupWindow(this, getWindow());
        
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The default title is hidden and replaced by the custom view. toolbarTitle is only
            // assigned in this branch, yet it is used unconditionally below.
            actionBar.setDisplayShowTitleEnabled(false);
            
            //Configuración del Layout
            LayoutInflater mInflater = LayoutInflater.from(this);
            View mCustomView = mInflater.inflate(R.layout.pecados_profetas, null);
            toolbarTitle = mCustomView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        
        // Se registra la pantalla
        if (analytics != null) {
            // Reported under the screen name "Highlighted".
            analytics.sendScreen(this, "Highlighted");
        }
        
        toolbarTitle.setText(getResources().getString(R.string.highlighted));
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // Obtenemos la versión de la biblia
        version = appHelper.getVersion(context);
        //Se obtiene el tamaño de letra de las preferencias del usuario
        fontSize = prefs.getInt("fontSize", 0);
        //Se inicia el cargador de versículos
        LoaderManager.getInstance(this).initLoader(112, null, this);
        
        // Se asigna un color a la variable color
        darkGrayColor = getResources().getColor(R.color.colorDarkGray);
        markColor = getResources().getColor(R.color.colorMark);
        
        // Instanciamos la base de datos
        store = new BibleDatabase(this);
        // The store must be open before any getView runs, since each row looks up its book name
        // here. Loader results arrive after onCreate, once the activity starts, so the adapter and
        // overlay created below already exist by then.
        store.open();
        
        // Se declaran las variables
        versesList = findViewById(R.id.versiculosList);
        // Creamos un layout para el Progressbar
        loadingContainer = new RelativeLayout(this);
        // The white background hides the list beneath until onLoadFinished makes this overlay
        // invisible.
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        // Se crea un Progressbar circular anchura de 100 y altura de 100
        ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        // The spinner fills its parent in the list-style params, but is re-added below with fixed
        // params inside the overlay.
        spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        spinner.setIndeterminate(true);
        // ListView shows this view while its adapter is empty; the same spinner is also placed in
        // the overlay.
        versesList.setEmptyView(spinner);
        // Se crea el layoutParams
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
        // A 100 x 100 pixel box centred in the overlay.
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Añado el spinner al layout
        loadingContainer.addView(spinner, progressParams);
        // Se añade el layout al root view
        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingContainer);
        
        // Header List
        TextView articleTitle = new TextView(this);
        articleTitle.setText(getResources().getString(R.string.highlighted));
        // The float overload of setTextSize uses sp, so this is 34sp.
        articleTitle.setTextSize(34f);
        articleTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
        // dpToPx turns 15dp into pixels for the start, top and bottom padding; the end padding
        // stays 0.
        articleTitle.setPadding(appHelper.dpToPx(context, 15f), appHelper.dpToPx(context, 15f), 0,
            appHelper.dpToPx(context, 15f));
        articleTitle.setGravity(Gravity.START);
        
        // A freshly created TextView has no layout params, so this normally takes the else branch.
        // A list header needs AbsListView.LayoutParams.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) articleTitle.getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        articleTitle.setLayoutParams(lp);
        // isSelectable false makes the header unclickable; it also shifts every row's list
        // position by one.
        versesList.addHeaderView(articleTitle, null, false);
        // Se añade el adaptador de versículos resaltados
        adapter = new VerseCursorAdapter(this,
            R.layout.dijeron_asimismo,
            null,
            projection,
            viewIds,
            0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super binds the projection columns into the cells, so the code below starts from
                // raw values: the numeric book code, the chapter number and the mark value.
                View v = super.getView(position, convertView, parent);
                
                // Se obtiene los id de los elementos
                verseIdView = v.findViewById(R.id.ver_id);
                verseText = v.findViewById(R.id.ver_texto);
                verseNumView = v.findViewById(R.id.ver_num);
                markView = v.findViewById(R.id.ver_mark);
                chapterView = v.findViewById(R.id.ver_chap);
                bookView = v.findViewById(R.id.ver_book);
                bookIdView = v.findViewById(R.id.book_id);
                ImageView verseIcon = v.findViewById(R.id.ver_menu);
                
                // Example: a book cell of "43" becomes getBookName(43); a non-numeric cell would
                // make parseInt throw.
                String bookNumber = bookView.getText().toString();
                int code = Integer.parseInt(bookNumber);
                String book = store.getBookName(code);
                String chap = chapterView.getText().toString();
                String verseBook = appHelper.formatText(book, version);
                String verse = appHelper.formatText(verseText.getText().toString(), version);
                String vMark = String.valueOf(markView.getText());
                // Copies the numeric code into book_id before the book cell is overwritten with
                // the name; the row click reads the code back from book_id.
                bookIdView.setText(bookView.getText().toString());
                
                
                verseText.setText(Html.fromHtml(verse));
                // The mark is stored as an int. 1 maps to markColor, and any other nonzero value
                // is used directly as a color int; negative ARGB values such as "-1" parse fine.
                int color = Integer.parseInt(vMark);
                
                if (color == 1) {
                    color = markColor; // Se usa el color de marca
                }
                
                bookView.setTypeface(Typeface.DEFAULT);
                
                // Unmarked rows show the plain name. Marked rows get the swatch character, colored
                // with the mark, ahead of the name; the row click strips it and sharing swaps it.
                if (!vMark.equals("0")) {
                    bookView.setText(appHelper.colorizeText("\u2588 " + verseBook, "\u2588", color));
                } else {
                    bookView.setText(verseBook);
                }
                
                // The trailing colon is relied on by the shared text ("3:16") and handled by the
                // row click's number extraction.
                chapterView.setText(chap + ":");
                
                // Obtenemos el tamaño de letra actual al crear la vista
                verseTextSp = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                numberTextSp = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                
                // Se le agrega mayor tamaño al número de libro, capitulo y versíulo, de acuerdo al tamaño de letra
                if (fontSize > 0) {
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }
                
                
                // Si se clickea el capitulo
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                        // Se obtiene los id de los elementos
                        TextView verseNumView = v.findViewById(R.id.ver_num);
                        TextView bookView = v.findViewById(R.id.ver_book);
                        TextView chapterView = v.findViewById(R.id.ver_chap);
                        TextView bookIdView = v.findViewById(R.id.book_id);
                        
                        
                        String verseBook = bookView.getText().toString();
                        // The chapter cell holds text such as "3:", so the digits are extracted
                        // before parsing.
                        int verseChap = Integer.parseInt(appHelper.extractNumber(chapterView.getText().toString()));
                        int verseBookId = Integer.parseInt(bookIdView.getText().toString());
                        int verseNumber = Integer.parseInt(verseNumView.getText().toString());
                        
                        // Removes the mark swatch and the space after it so the book name passed on
                        // is plain text.
                        verseBook = verseBook.replace("\u2588 ", "");
                        
                        // The numeric book id, not the displayed name, is used for the chapter
                        // count lookup.
                        appHelper.openChapter(context, verseBook, verseChap, verseBookId, verseNumber, store.getChapterCount(verseBookId), 0);
                    }
                    
                });
                
                
                verseIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon itself is not registered. The request travels up to the
                        // registered list, which builds AdapterContextMenuInfo for this icon's
                        // row.
                        openContextMenu(v);
                    }
                });
                
                return v;
            }
        };
        
        // A long press on a row, or the icon above, opens the menu built in onCreateContextMenu.
        registerForContextMenu(versesList);
        
        versesList.setAdapter(adapter);
        
        
        // Si se clickea el versíulo
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                
                // Marks the row selected and reloads, so the rows are re-queried and rebound.
                v.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, HighlightedActivity.this);
                
            }
        });
    }
    
    
    @Override
    public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // Infla el comtextMenu
        MenuInflater inflater = getMenuInflater();
        // The menu must define fav, mark, whats and listen; findItem returns null for a missing id
        // and the setters below would throw.
        inflater.inflate(R.menu.oriente_evangelio, menu);
        
        
        MenuItem favMenuItem = menu.findItem(R.id.fav);
        MenuItem markMenuItem = menu.findItem(R.id.mark);
        MenuItem whatsMenuItem = menu.findItem(R.id.whats);
        // Listen is hidden on this screen every time the menu opens.
        MenuItem listenMenuItem = menu.findItem(R.id.listen);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout rl = (RelativeLayout) info.targetView;
        TextView idView = rl.findViewById(R.id.ver_id);
        
        String verseId = String.valueOf(idView.getText());
        
        //Oculta el item de Menu "Scuchar"
        listenMenuItem.setVisible(false);
        
        // Se muestra u oculta el item de menu de WhatsApp
        if (appHelper.isWhatsAppInstalled(context)) {
            // Shown only when the helper reports the target app installed, so the whats action is
            // never offered without it.
            whatsMenuItem.setVisible(true);
        } else {
            whatsMenuItem.setVisible(false);
        }
        
        // Si el item es un favorito se cambia su título
        if (store.isFavorite(verseId)) {
            // The menu is inflated fresh each time, so non-favorites keep the default title and
            // only favorites get the "remove" title.
            favMenuItem.setTitle(getResources().getText(R.string.fav_del));
        }
        
        // Preguntamos por el color del item
        ColorDrawable background = (ColorDrawable) rl.getBackground();
        // The title is chosen from the row's background, not from the mark cell: a dark gray
        // background means unmarked.
        if (background.getColor() == darkGrayColor) {
            // Cambiamos el title
            markMenuItem.setTitle(getResources().getText(R.string.mark));
        } else {
            // Cambiamos el title
            markMenuItem.setTitle(getResources().getText(R.string.mark_del));
        }
        
    }
    
    @Override
    public void onDestroy() {
        // Closes the database opened in onCreate; store lookups are unusable after this.
        store.close();
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes the activity, and the item is still passed on to super.
            finish();
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // ExtraData is reset to an empty string every time this screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hidden rather than removed, so the overlay stays in the hierarchy but is no longer
        // drawn.
        loadingContainer.setVisibility(View.INVISIBLE);
        // swapCursor leaves the old cursor open; CursorLoader owns and closes the cursors it
        // delivers.
        adapter.swapCursor(cursor);
        // Runs after every reload, so each restartLoader that returns no rows shows the empty
        // message again.
        int count = cursor.getCount();
        if(count == 0){
            // Se muestra un mensaje si no hay versículos resaltados
            appHelper.showMessage(context,findViewById(android.R.id.content),
                String.valueOf(getResources().getText(R.string.highlighted_empty)), "LONG");
        }
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        adapter.swapCursor(null);
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With null arguments the provider returns all columns and rows in its default order. The
        // adapter maps the projection names onto this cursor, so the result must contain those
        // columns.
        return new CursorLoader(this,
            QuedabaSaludan.HIGHLIGHTED_URI,
            null, // projection
            null, // selection
            null, // selectionArgs
            null); // sortOrder
    }
    
    /**
     * The picker's buttons call vdijeronServidumbre(View) without arguments. The target verse id and
     * list position are stored in prefs first and read back there.
     */
    public void showColorPicker(String verseId, int position) {
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // picker callback reads these values back immediately.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", position);
        editor.apply();
        
        // The sheet layout supplies the color buttons whose ids match the cases in
        // vdijeronServidumbre.
        View view = getLayoutInflater().inflate(R.layout.voluntad_limpiais, null);
        // A new dialog is created on each call; the field keeps the latest one so the callback can
        // dismiss it.
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(view);
        colorSheet.show();
        
        
    }
    
    public void vdijeronServidumbre(View v) {
        
        // The defaults "1" and 0 apply only when no target has been stored.
        String verseId =prefs.getString("ver_id_color", "1");
        
        final int position = prefs.getInt("ver_position_color", 0);
        
        // position is the ListView position saved from the context menu; the helper resolves it
        // against versesList to find the row to animate.
        final View view = appHelper.getViewByPosition(position, versesList);
        
        //Se cargan los colores
        int gray = getResources().getColor(R.color.hhombreMaestros);
        int blue = getResources().getColor(R.color.atestificanObras);
        int green = getResources().getColor(R.color.vdisfrutanResplandor);
        int skyblue = getResources().getColor(R.color.oexaminadoBienes);
        int marineblue = getResources().getColor(R.color.zresurreccionDenuedo);
        int pink = getResources().getColor(R.color.aapoderarseFuncion);
        int yellow = getResources().getColor(R.color.mamadosOiremos);
        int orange = getResources().getColor(R.color.bvenidoHuesos);
        int violet = getResources().getColor(R.color.ktruenoHombres);
        int brown = getResources().getColor(R.color.uadentroEspiritu);
        
    
        // An id matching no case changes nothing, but the sheet is still marked selected, reloaded
        // and dismissed.
        int id = v.getId();
        switch (id) {
            case R.id.gray:
                // Each case follows the same pattern. When setMark returns true, the row fades
                // from dark gray to the chosen color with a confirmation; when it returns false,
                // the row fades from that color back to dark gray with no message.
                if (store.setMark(verseId, gray)) {
                    appHelper.animateBackground(context,view, darkGrayColor, gray, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, view, gray, darkGrayColor, 300, 0);
                }
                break;
            case R.id.blue:
                if (store.setMark(verseId, blue)) {
                    appHelper.animateBackground(context, view, darkGrayColor, blue, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, view, blue, darkGrayColor, 300, 0);
                }
                break;
            case R.id.green:
                if (store.setMark(verseId, green)) {
                    appHelper.animateBackground(context, view, darkGrayColor, green, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    
                } else {
                    appHelper.animateBackground(context, view, green, darkGrayColor, 300, 0);
                }
                break;
            case R.id.skyblue:
                if (store.setMark(verseId, skyblue)) {
                    appHelper.animateBackground(context, view, darkGrayColor, skyblue, 300, 0);
                    appHelper.showMessage(context,findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, view, skyblue, darkGrayColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                if (store.setMark(verseId, marineblue)) {
                    appHelper.animateBackground(context, view, darkGrayColor, marineblue, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, view, marineblue, darkGrayColor, 300, 0);
                }
                break;
            case R.id.pink:
                if (store.setMark(verseId, pink)) {
                    appHelper.animateBackground(context, view, darkGrayColor, pink, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    
                } else {
                    appHelper.animateBackground(context, view, pink, darkGrayColor, 300, 0);
                }
                break;
            case R.id.yellow:
                if (store.setMark(verseId, yellow)) {
                    appHelper.animateBackground(context, view, darkGrayColor, yellow, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, view, yellow, darkGrayColor, 300, 0);
                }
                break;
            case R.id.orange:
                if (store.setMark(verseId, orange)) {
                    appHelper.animateBackground(context, view, darkGrayColor, orange, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, view, orange, darkGrayColor, 300, 0);
                }
                break;
            case R.id.violet:
                if (store.setMark(verseId, violet)) {
                    appHelper.animateBackground(context, view, darkGrayColor, violet, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, view, violet, darkGrayColor, 300, 0);
                }
                break;
            case R.id.brown:
                if (store.setMark(verseId, brown)) {
                    appHelper.animateBackground(context, view, darkGrayColor, brown, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, view, brown, darkGrayColor, 300, 0);
                }
                break;
        }
        
        // Se marca como seleccionado la opción
        v.setSelected(true);
        
        // Se re-dibuja el ListView con todos los elementos y se mantiene la posición
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        
        // The reload above redraws every row with its new mark. colorSheet is null only if no
        // picker was shown in this activity instance.
        if (colorSheet != null) {
            // Se cierra el Dialog que contiene el color picker
            colorSheet.dismiss();
        }
    }
}
