/*
 * Shows the user's favorite verses in a list and lets them annotate, share, copy, unfavorite and
 * color-mark each one. A CursorLoader with id 112 queries QuedabaSaludan.CONTENT_URI, and the
 * result is handed to an anonymous VerseCursorAdapter, which rewrites each bound row: book number
 * to name, formatted verse text, and a background taken from the mark column. Row actions go
 * through the context menu, and the mark action opens a bottom-sheet picker; the verse id and row
 * position pass from showMarkPicker to vdijeronServidumbre through SharedPreferences. Every change
 * to bookmarkStore is followed by restarting loader 112 so the list re-queries, and bookmarkStore
 * stays open from onCreate until onDestroy.
 */
package biblia.nuevo.testamento.espanol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class MuchaResucitado extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    public Context context;
    private VerseCursorAdapter cursorAdapter;
    /**
     * Paired index by index with projection: column i of the cursor is written into view
     * viewIds[i], so "_id" lands in R.id.ver_id and "libro" in R.id.ver_book; both arrays have six
     * entries and their order must stay in step.
     */
    int[] viewIds;
    String[] projection;
    private final Analytics tracker;

    private AppCompatActivity activity;
    private TextView toolbarTitle;
    private BottomSheetDialog colorDialog;
    /**
     * Built during field initialization, before onCreate runs; it is only used later, from the
     * note menu action.
     */
    private VerseNoteDialog notes = new VerseNoteDialog(this);
    private RelativeLayout loadingContainer;
    private ListView verseList;
    /**
     * Overwritten on each getView call, so after a layout pass they point at the last row bound;
     * the menu handlers look views up in the target row instead of reading these.
     */
    private TextView verseNumText, bookText, verseText, chapterText, bookIdText, markText, verseIdText;
    /**
     * fontSize of 0, the preference default, means the layout's own text sizes are kept.
     */
    private int whiteColor, markColor, fontSize;
    private float verseTextSize, bookTextSize;
    private final AppHelper appHelper;
    private BibleDatabase bookmarkStore;
    private SharedPreferences preferences;
    private String translationName;

    public MuchaResucitado() {
        viewIds = new int[]{R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark};
        projection = new String[]{"_id", "texto", "numero", "capitulo", "libro", "mark"};
        tracker = Analytics.INSTANCE;
        appHelper = AppHelper.INSTANCE;
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed so the slide animation applies to the transition that
        // finishes this activity.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // targetView is the long-pressed row; the cast to RelativeLayout assumes the row layout's
        // root type, and position counts the list header as well.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout rl = (RelativeLayout) info.targetView;
        TextView verseIdText = rl.findViewById(R.id.ver_id);
        TextView verseNum = rl.findViewById(R.id.ver_num);
        TextView verse = rl.findViewById(R.id.ver_texto);
        TextView chapter = rl.findViewById(R.id.ver_chap);
        TextView book = rl.findViewById(R.id.ver_book);
        TextView mark = rl.findViewById(R.id.ver_mark);
        // These read the row as getView left it, so bk is already a book name and chap already
        // ends in ":"; chapter "3" and number "16" give "3:16" in shareText.
        String verseId = String.valueOf(verseIdText.getText());
        String num = String.valueOf(verseNum.getText());
        String chap = String.valueOf(chapter.getText());
        String ver = String.valueOf(verse.getText());
        String bk = String.valueOf(book.getText());
        String mk = String.valueOf(mark.getText());
        // One text is built up front and reused by the share-to-app, share and copy actions.
        String shareText = "\u271D " + bk + " " + chap + num + "\n\n" + "\"" + ver + "\"" + "\n\n" + getResources().getString(R.string.title) + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
        switch (item.getItemId()) {
            case R.id.note:
                // The verse id comes from the hidden ver_id view holding "_id", so it parses as an
                // int.
                notes.showNoteDialog(Integer.parseInt(verseId));
                return true;
            case R.id.whats:
                Intent whatsApp = new Intent();
                whatsApp.setAction(Intent.ACTION_SEND);
                // setPackage restricts the send intent to one app; onCreateContextMenu only shows
                // this item when the helper's install check passes.
                whatsApp.setPackage("com.whatsapp");
                whatsApp.putExtra(Intent.EXTRA_TEXT, shareText);
                whatsApp.setType("text/plain");
                startActivity(whatsApp);
                return true;
            case R.id.fav:
                // The true branch shows fav_ok, the false branch fav_ok_del; either way the list
                // is reloaded below so a removed favorite drops out.
                if (bookmarkStore.toggleFavorite(verseId)) {
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf
                            (getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf
                            (getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                // The current color is read before anything changes, for use as the fade's start;
                // the cast works because getView sets every row background with
                // setBackgroundColor.
                int color = ((ColorDrawable) info.targetView.getBackground()).getColor();
                // A mark of "0" means unmarked, the same test getView uses for white, so it opens
                // the picker; any other value is cleared to 0 and the row fades from its color to
                // white over 300 ms.
                if (mk.equals("0"))
                    showMarkPicker(verseId, position);
                else {
                    bookmarkStore.setMark(verseId, 0);
                    appHelper.animateBackground(context, info.targetView, color, whiteColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf
                            (getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // This reload also runs right after the picker opens, before a color is chosen;
                // vdijeronServidumbre reloads again after storing the pick.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            case R.id.share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                return true;
            case R.id.copy:
                // Uses the android.text ClipboardManager, whose setText stores plain text; the
                // null check skips copying and the message if the service is unavailable.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(shareText);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf
                            (getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
        }
        // Item ids not handled above fall through to the default handling.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concedida_gracias);
        // context and activity both alias this activity; the adapter and loader calls below use
        // them.
        context = this;
        activity = this;
        appHelper.setupWindow(MuchaResucitado.this, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            final LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null root because the action bar takes it as a custom view with its
            // own layout params.
            @SuppressLint("InflateParams") View mCustomView = inflater.inflate(R.layout.pecados_profetas, null);
            toolbarTitle = mCustomView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        if (tracker != null) tracker.sendScreen(MuchaResucitado.this, "Favorites");
        toolbarTitle.setText(getResources().getString(R.string.favorites));
        // The same preferences file holds the font size, the picker's saved verse and position,
        // and the "ExtraData" key cleared in onResume.
        preferences = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        translationName = appHelper.getVersion(context);
        fontSize = preferences.getInt("fontSize", 0);
        // Loader id 112 is shared with every restartLoader call in this class, so a restart
        // replaces this query's results.
        LoaderManager.getInstance(activity).initLoader(112, null, this);
        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);
        // Opened here and closed in onDestroy; getView, the click listeners and the menu handlers
        // all call into it while the activity lives.
        bookmarkStore = new BibleDatabase(this);
        bookmarkStore.open();
        verseList = findViewById(R.id.versiculosList);
        // A white full-screen overlay with a centered 100 by 100 progress bar covers the content
        // until onLoadFinished hides it.
        loadingContainer = new RelativeLayout(this);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        pb.setIndeterminate(true);
        // The same bar is also registered as the list's empty view.
        verseList.setEmptyView(pb);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(pb, lp);
        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingContainer);
        TextView list_header = new TextView(MuchaResucitado.this);
        list_header.setText(getResources().getString(R.string.favorites));
        list_header.setTextSize(34);
        list_header.setTextColor(getResources().getColor(R.color.colorPrimary));
        list_header.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15)
                , 0, appHelper.dpToPx(context, 15));
        list_header.setGravity(Gravity.START);
        // A TextView created in code has no layout params yet, so the else branch usually runs; a
        // list header needs AbsListView.LayoutParams.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) list_header.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        list_header.setLayoutParams(params);
        // Added as non-selectable, but it still occupies position 0, which shifts every verse's
        // adapter position by one.
        verseList.addHeaderView(list_header, null, false);
        // Starts with a null cursor; rows appear only after onLoadFinished swaps the loaded cursor
        // in.
        cursorAdapter = new VerseCursorAdapter(this, R.layout.dijeron_asimismo, null, projection, viewIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView binds the six projection columns into the row, including a
                // recycled one, so the rewriting below starts from raw column values each time.
                View v = super.getView(position, convertView, parent);
                verseIdText = v.findViewById(R.id.ver_id);
                verseText = v.findViewById(R.id.ver_texto);
                verseNumText = v.findViewById(R.id.ver_num);
                markText = v.findViewById(R.id.ver_mark);
                chapterText = v.findViewById(R.id.ver_chap);
                bookText = v.findViewById(R.id.ver_book);
                bookIdText = v.findViewById(R.id.book_id);
                final ImageView verseMenu = v.findViewById(R.id.ver_menu);
                // At this point ver_book still holds the raw "libro" number; it is copied into the
                // book_id view and then replaced by the name, so the row click reads the number
                // back from book_id.
                int bookId = Integer.parseInt(bookText.getText().toString());
                String bookName = bookmarkStore.getBookName(bookId);
                String chap = chapterText.getText().toString();
                bookName = appHelper.formatText(bookName, translationName);
                String verse = appHelper.formatText(verseText.getText().toString(), translationName);
                String mark = String.valueOf(markText.getText());
                bookIdText.setText(bookText.getText().toString());
                verseText.setText(Html.fromHtml(verse));
                bookText.setText(bookName);
                chapterText.setText(chap + ":");
                // The mark column becomes the background: 0 gives white, 1 gives markColor, and
                // any other stored value is used directly as a color int, as vdijeronServidumbre
                // stores it.
                int color = Integer.parseInt(mark);
                if (color == 1) {
                    color = markColor;
                }
                v.setBackgroundColor((mark.equals("0") ? whiteColor : color));
                // Text size in pixels divided by scaledDensity gives the size in sp.
                verseTextSize = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSize = bookText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                // With a saved size, reference parts get two sp more than the verse; a fontSize of
                // 18 gives 20 for book, chapter and number and 18 for the text.
                if (fontSize > 0) {
                    bookText.setTextSize(fontSize + 2);
                    chapterText.setTextSize(fontSize + 2);
                    verseNumText.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView verseNumText = view.findViewById(R.id.ver_num);
                        TextView bookText = view.findViewById(R.id.ver_book);
                        TextView chapterText = view.findViewById(R.id.ver_chap);
                        TextView bookIdText = view.findViewById(R.id.book_id);
                        String bookName = bookText.getText().toString();
                        // The chapter view shows text like "3:" after binding, so the digits are
                        // extracted before parsing.
                        String chapterDigits = appHelper.extractNumber(chapterText.getText().toString());
                        int chapter = Integer.parseInt(chapterDigits);
                        int bookId = Integer.parseInt(bookIdText.getText().toString());
                        int verseNumber = Integer.parseInt(verseNumText.getText().toString());
                        // Opens the verse's chapter, passing the chapter count from the store for
                        // that book id and 0 as the last argument.
                        appHelper.openChapter(context, bookName, chapter, bookId
                                , verseNumber, bookmarkStore.getChapterCount(bookId), 0);
                    }
                });
                verseMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The menu icon opens a context menu on the icon itself, as a second way
                        // in besides a long press on the row.
                        openContextMenu(view);
                    }
                });
                return v;
            }
        };
        verseList.setAdapter(cursorAdapter);
        // Long presses on rows now build their menu in onCreateContextMenu and dispatch to
        // onContextItemSelected.
        registerForContextMenu(verseList);
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row selected and reloads the favorites query.
                view.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, MuchaResucitado.this);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.oriente_evangelio, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout rl = (RelativeLayout) info.targetView;
        TextView verseIdText = rl.findViewById(R.id.ver_id);
        String verseId = String.valueOf(verseIdText.getText());
        // The listen entry from the shared menu resource is always hidden on this screen.
        listen.setVisible(false);
        if (appHelper.isWhatsAppInstalled(context))
            whatsItem.setVisible(true);
        else
            whatsItem.setVisible(false);
        // Only the favorite title is switched here; when the verse is not a favorite, the title
        // from the menu resource stays.
        if (bookmarkStore.isFavorite(verseId))
            favItem.setTitle(getResources().getText(R.string.fav_del));
        // A white background means unmarked, matching getView's rule, so the item offers mark; any
        // other color offers mark removal.
        if (((ColorDrawable) info.targetView
                .getBackground()).getColor() == whiteColor)
            markItem.setTitle(getResources().getText(R.string.mark));
        else
            markItem.setTitle(getResources().getText(R.string.mark_del));
    }

    @Override
    public void onDestroy() {
        // Closed before super.onDestroy, ending the store's use by this screen.
        bookmarkStore.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes the activity; the item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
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
        // Clears "ExtraData" to an empty string each time the screen returns to the foreground.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With null projection, selection and sort, the query asks for everything the provider
        // returns for CONTENT_URI; id and args are not used.
        @SuppressLint("Recycle")
        CursorLoader cursorLoader = new CursorLoader(this, QuedabaSaludan.CONTENT_URI, null, null, null, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Hides the loading overlay on the first and every later load.
        loadingContainer.setVisibility(View.INVISIBLE);
        // swapCursor hands the old cursor back without closing it; the loader manages the cursors
        // it delivered.
        cursorAdapter.swapCursor(cursor);
        // An empty result shows favorites_empty as a long message, while the list keeps its
        // header.
        if (cursor.getCount() == 0)
            appHelper.showMessage(context, findViewById(android.R.id.content)
                    , String.valueOf(getResources().getText(R.string.favorites_empty)), "LONG");
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader's cursor is released.
        cursorAdapter.swapCursor(null);
    }

    /**
     * The picker's handler receives only the tapped color view, so the verse id and row position
     * are saved to preferences under ver_id_color and ver_position_color for it to read back.
     */
    public void showMarkPicker(String verseId, int pos) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", pos);
        editor.apply();
        @SuppressLint("InflateParams") final View colorView = getLayoutInflater().inflate(R.layout.voluntad_limpiais, null);
        colorDialog = new BottomSheetDialog(this);
        // Kept in colorDialog so vdijeronServidumbre can dismiss it after a pick.
        colorDialog.setContentView(colorView);
        colorDialog.show();
    }

    /**
     * Handles a tap on one of the picker's color views: looks up the saved verse and row, stores
     * the chosen color as the verse's mark, animates the row, then reloads and closes the picker.
     */
    public void vdijeronServidumbre(View v) {
        // Falls back to "1" and 0 when nothing has been saved under these keys.
        String verseId = preferences.getString("ver_id_color", "1");
        int position = preferences.getInt("ver_position_color", 0);
        // The saved position came from the context menu and so includes the header row; the helper
        // maps it to the row view being animated.
        View vt = appHelper.getViewByPosition(position, verseList);
        int colorGrey = getResources().getColor(R.color.hhombreMaestros);
        int colorBlue = getResources().getColor(R.color.atestificanObras);
        int colorGreen = getResources().getColor(R.color.vdisfrutanResplandor);
        int colorSkyBlue = getResources().getColor(R.color.oexaminadoBienes);
        int colorMarineBlue = getResources().getColor(R.color.zresurreccionDenuedo);
        int colorPink = getResources().getColor(R.color.aapoderarseFuncion);
        int colorYellow = getResources().getColor(R.color.mamadosOiremos);
        int colorOrange = getResources().getColor(R.color.bvenidoHuesos);
        int colorViolet = getResources().getColor(R.color.ktruenoHombres);
        int colorBrown = getResources().getColor(R.color.uadentroEspiritu);
        // Each of the ten cases follows one pattern: when setMark returns true the row fades from
        // white to the color over 300 ms with a mark_ok message, otherwise it fades from the color
        // back to white without a message.
        switch (v.getId()) {
            case R.id.gray:
                if (bookmarkStore.setMark(verseId, colorGrey)) {
                    appHelper.animateBackground(context, vt, whiteColor, colorGrey, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf
                            (getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, vt, colorGrey, whiteColor, 300, 0);
                break;
            case R.id.blue:
                if (bookmarkStore.setMark(verseId, colorBlue)) {
                    appHelper.animateBackground(context, vt, whiteColor, colorBlue, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf
                            (getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, vt, colorBlue, whiteColor, 300, 0);
                break;
            case R.id.green:
                if (bookmarkStore.setMark(verseId, colorGreen)) {
                    appHelper.animateBackground(context, vt, whiteColor, colorGreen, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf
                            (getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, vt, colorGreen, whiteColor, 300, 0);
                break;
            case R.id.yellow:
                if (bookmarkStore.setMark(verseId, colorYellow)) {
                    appHelper.animateBackground(context, vt, whiteColor, colorYellow, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf
                            (getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, vt, colorYellow, whiteColor, 300, 0);
                break;
            case R.id.marineblue:
                if (bookmarkStore.setMark(verseId, colorMarineBlue)) {
                    appHelper.animateBackground(context, vt, whiteColor, colorMarineBlue, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf
                            (getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, vt, colorMarineBlue, whiteColor, 300, 0);
                break;
            case R.id.pink:
                if (bookmarkStore.setMark(verseId, colorPink)) {
                    appHelper.animateBackground(context, vt, whiteColor, colorPink, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf
                            (getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, vt, colorPink, whiteColor, 300, 0);
                break;
            case R.id.brown:
                if (bookmarkStore.setMark(verseId, colorBrown)) {
                    appHelper.animateBackground(context, vt, whiteColor, colorBrown, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf
                            (getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, vt, colorBrown, whiteColor, 300, 0);
                break;
            case R.id.orange:
                if (bookmarkStore.setMark(verseId, colorOrange)) {
                    appHelper.animateBackground(context, vt, whiteColor, colorOrange, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf
                            (getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, vt, colorOrange, whiteColor, 300, 0);
                break;
            case R.id.violet:
                if (bookmarkStore.setMark(verseId, colorViolet)) {
                    appHelper.animateBackground(context, vt, whiteColor, colorViolet, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf
                            (getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, vt, colorViolet, whiteColor, 300, 0);
                break;
            case R.id.skyblue:
                if (bookmarkStore.setMark(verseId, colorSkyBlue)) {
                    appHelper.animateBackground(context, vt, whiteColor, colorSkyBlue, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf
                            (getResources().getText(R.string.mark_ok)), "SHORT");
                } else
                    appHelper.animateBackground(context, vt, colorSkyBlue, whiteColor, 300, 0);
                break;
        }
        // After any tap, the view is marked selected, the list reloads so rows pick up the stored
        // mark, and the picker is dismissed if it exists.
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        if (colorDialog != null)
            colorDialog.dismiss();
    }
}
