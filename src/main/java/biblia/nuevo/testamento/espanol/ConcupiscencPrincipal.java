/*
 * Shows a grid of books loaded by a CursorLoader from one of three content URIs (all, old, new).
 * The user picks the URI with the top tabs or by swiping, and tapping a book opens a reader screen
 * with that book's number and name. onCreate reads saved preferences and records permission
 * states. On a fresh launch from the splash or intro screen it also counts runs, schedules the
 * daily alarm once and may show a popup, then wires up the tabs, the grid, the menu title and a
 * delayed request. The tab URI held in currentTab is the shared state: selectTab sets it and
 * initLoader/restartLoader then query it, so selectTab must run first. onResume opens a pending
 * screen named in the "ExtraData" preference once, and back shows an exit dialog instead of
 * closing.
 */
package biblia.nuevo.testamento.espanol;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.android.volley.RequestQueue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the loader callbacks, so the grid's cursor arrives through onLoadFinished rather than
 * a direct query.
 */
public class ConcupiscencPrincipal extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
    private Context appContext;
    private GridView booksGrid;
    /**
     * Parsed from a string resource in onCreate, this is the boundary between the old and new
     * sets. selectTab uses it to decide where to scroll and to offset lastBook in the new tab.
     */
    public static int lastBookNumber;
    /**
     * lastBook is the 1-based number of the last opened book, and alarmEnabled is 0 until the
     * alarm has been scheduled, then 1. themeMode holds an AppCompatDelegate night-mode constant.
     */
    int lastBook, alarmEnabled, runCount, themeMode, exitCount;
    private TextView allBooksView, oldBooksView, newBooksView;
    private TextView selectedBookNumberView, selectedBookNameView, toolbarTitleView;
    private VerseCursorAdapter booksAdapter;
    /**
     * Paired by index with viewIds: the "_id" column fills R.id.uqueriasEsperando and "nombre"
     * fills R.id.libro_name. The grid click reads the book number back from the first of these.
     */
    private final String[] columnNames = new String[]{"_id", "nombre"};
    private final int[] viewIds = new int[]{R.id.uqueriasEsperando, R.id.libro_name};
    /**
     * Must hold one of the three QuedabaSaludan URI constants, because clickTabButton compares it
     * with == rather than equals.
     */
    private Uri currentTab;
    /**
     * Created once in onCreate after prefs is loaded, then shared by the tab listeners and the
     * grid listener to save lastTab and lastBook.
     */
    private SharedPreferences.Editor prefsEditor;
    private final Analytics tracker = Analytics.INSTANCE;
    /**
     * Falls back to "nulo" whenever the intent carries no "Ref" extra or an empty one, so later
     * equals calls never see null.
     */
    private String referrer = "nulo";
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private RequestQueue pendingRequest;
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Assigned in the same expression that posts it, so onPause and onDestroy can remove the exact
     * Runnable. If the screen is paused within 7 seconds of onCreate, the request is skipped and
     * never posted again.
     */
    private Runnable delayedRefresh;
    private AppCompatActivity loaderContext;
    private SharedPreferences prefs;
    /**
     * Name of a screen to open on resume, read from the "ExtraData" preference. It is cleared once
     * that screen has been started.
     */
    private String extraData;
    private boolean purchased;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.senal_padre);

        // Get app context
        appContext = this;
        // Used as the owner for LoaderManager and as the context for the CursorLoader.
        loaderContext = this;

        // Set window mode
        appHelper.setupWindow(this, getWindow());

        // Get tabs
        allBooksView = findViewById(R.id.allBooks);
        oldBooksView = findViewById(R.id.oldBooks);
        newBooksView = findViewById(R.id.newBooks);
        // Throws NumberFormatException if the resource is not a plain integer.
        lastBookNumber = Integer.parseInt(appContext.getString(R.string.last_nt_book));

        final LinearLayout topMenuBar = findViewById(R.id.topMenu);
        // With fewer than 30 books the tab bar is hidden, and only the tab saved in lastTab is
        // ever used.
        if (lastBookNumber < 30)
        { // Hide tabs if books < 30
            topMenuBar.setVisibility(View.GONE);
        }

        // Initialize preferences
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Initialize preferences
        prefs = appHelper.getPreferences(appContext);
        prefs.getInt("fontSize", 0);
        lastBook = prefs.getInt("lastBook", 0);
        final String lastTab = prefs.getString("lastTab", "allBooks");
        runCount = prefs.getInt("numRun", 0);
        alarmEnabled = prefs.getInt("isAlarm", 0);
        themeMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO); // Default mode: day
        // Expected in "H:M" form, because it is split on the colon when the alarm is scheduled.
        final String verTime = sharedPref.getString("verTime", appHelper.getDefaultVerseTime());
        // The default comes from the exit_inter resource until a value has been saved under
        // "exits".
        exitCount = prefs.getInt("exits", Integer.parseInt(getString(R.string.exit_inter)));
        purchased = prefs.getBoolean("isPurchased", false);
        extraData = prefs.getString("ExtraData", "");

        // Permission states are re-read on every onCreate and written to the default preferences
        // under pref_perm_*. The overlay flag is false below API 23.
        final boolean locationGranted = EasyPermissions.hasPermissions(loaderContext.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        final boolean phoneStateGranted = EasyPermissions.hasPermissions(loaderContext.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        final boolean overlayGranted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(appContext);

        sharedPref.edit().putBoolean("pref_perm_location", locationGranted).apply();
        sharedPref.edit().putBoolean("pref_perm_state", phoneStateGranted).apply();
        sharedPref.edit().putBoolean("pref_perm_overlay", overlayGranted).apply();

        // Set default preference values
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefsEditor = prefs.edit();

        // Set theme dynamically
        AppCompatDelegate.setDefaultNightMode(themeMode);

        // Fetch intent passed params
        final Bundle extras = getIntent().getExtras();
        // getString may return null when "Ref" is absent; the next line turns that into "nulo".
        if (extras != null && !extras.isEmpty()) referrer = extras.getString("Ref");
        if (referrer == null || referrer.isEmpty()) referrer = "nulo";

        // Report section view
        if (tracker != null) tracker.sendScreen(this, "Home");

        // Set the tunable parameters based on referrer, once per launch: a recreate() or a
        // rotation keeps the intent but brings a saved state, and is not counted
        if (savedInstanceState == null && (referrer.equals("Splash") || referrer.equals("IntroActivity")))
        {
            appHelper.startTool(appContext, tracker, "tool");

            // Count runs and schedule the daily alarm
            runCount++;
            prefs.edit().putInt("numRun", runCount).apply();

            // The alarm is scheduled only while isAlarm is 0 and the notification resource is "1".
            // isAlarm is then set to 1, so later launches skip this. For example, verTime "08:05"
            // gives hour 8 and minute 5, which are passed as "8:5".
            if (alarmEnabled == 0 && getResources().getString(R.string.notification).equals("1"))
            {
                // Requires a colon in verTime; a value without one would throw when index 1 is
                // read.
                final String[] timeParams = verTime.split(":");
                final int minute = Integer.parseInt(timeParams[1]);
                final int hour = Integer.parseInt(timeParams[0]);
                appHelper.scheduleAlarm(1, hour + ":" + minute, appContext,
                        "day", "CualquieraTestificado", 1, "verTime");

                prefs.edit().putInt("isAlarm", 1).apply();
            }

            // Show the popup on selected runs
            if (runCount == 3 || runCount == 5 || runCount == 7 || runCount == 9 || runCount == 12 ||
                    runCount == 15 || runCount == 18 || runCount == 22 || runCount == 27 || runCount == 33 || runCount == 38)
            {
                // A listed run alone is not enough: canShowPopups must allow it and the tracker
                // must exist.
                if (appHelper.canShowPopups(appContext) && referrer != null)
                {
                    if (tracker != null) appHelper.showPopup(tracker, appContext, this);
                }
            }
        }

        // Set action bar layout
        final ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null)
        {
            // Inflate custom action bar view
            final View customTabView = LayoutInflater.from(this).inflate(R.layout.pecados_profetas, null);
            toolbarTitleView = customTabView.findViewById(R.id.toolbar_title);

            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setCustomView(customTabView);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setElevation(0F);

            toolbarTitleView.setText(getResources().getString(R.string.title));
        }

        booksGrid = findViewById(R.id.librosList);
        booksGrid.setTextFilterEnabled(true);
        // Must come before initLoader, so currentTab is set when onCreateLoader builds the query.
        selectTab(lastTab);

        // Start books loader
        LoaderManager.getInstance(loaderContext).initLoader(112, null, this);

        // Starts with a null cursor; rows appear once onLoadFinished swaps in the loaded cursor.
        booksAdapter = new VerseCursorAdapter(
                ConcupiscencPrincipal.this, R.layout.convocados_tropiezan, null, columnNames, viewIds, 0){

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Each time a cell is bound, its book name is re-run through formatText with the
                // current version, so the formatting follows that setting.
                final View selView = super.getView(position, convertView, parent);
                final TextView bookNameView = selView.findViewById(R.id.libro_name);

                bookNameView.setText( appHelper.formatText(bookNameView.getText().toString(),
                        appHelper.getVersion(appContext)));

                return selView;
            }
        };
        booksGrid.setAdapter(booksAdapter);

        // All books
        allBooksView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tab saves itself as lastTab, updates the tab styling and currentTab, then
                // restarts the loader. restartLoader rather than initLoader is needed so the new
                // URI is queried instead of the old cursor being reused.
                appHelper.animateView(booksGrid, 1000);

                prefsEditor.putString("lastTab", "allBooks").apply();
                selectTab("allBooks");
                LoaderManager.getInstance(loaderContext).restartLoader(112, null, ConcupiscencPrincipal.this);
            }
        });

        // Old books
        oldBooksView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                appHelper.animateView(booksGrid, 1000);

                prefsEditor.putString("lastTab", "oldBooks").apply();
                selectTab("oldBooks");
                LoaderManager.getInstance(loaderContext).restartLoader(112, null, ConcupiscencPrincipal.this);
            }
        });

        // New books
        newBooksView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                appHelper.animateView(booksGrid, 1000);

                prefsEditor.putString("lastTab", "newBooks").apply();
                selectTab("newBooks");
                LoaderManager.getInstance(loaderContext).restartLoader(112, null, ConcupiscencPrincipal.this);
            }
        });

        booksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView parent, View view,
                                    final int position, long id)
            {
                // The book number is parsed from the text bound from the "_id" column; a
                // non-numeric value would throw.
                selectedBookNumberView = view.findViewById(R.id.uqueriasEsperando);
                final int book = Integer.parseInt(selectedBookNumberView.getText().toString());
                selectedBookNameView = view.findViewById(R.id.libro_name);
                final String bookName = selectedBookNameView.getText().toString();

                // Saved so the next selectTab scrolls back to this book.
                prefsEditor.putInt("lastBook", book);
                prefsEditor.apply();

                view.setSelected(true);

                final Intent intent = new Intent(ConcupiscencPrincipal.this, EjercitosCristo.class);
                intent.putExtra("Book", book);
                intent.putExtra("BookName", bookName);
                startActivity(intent);
            }
        });

        toolbarTitleView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (tracker != null)
                {
                    tracker.sendEvent(appContext,
                            "Home title", "Click", "Play");
                    appHelper.showPopup(tracker, appContext, ConcupiscencPrincipal.this);
                }
            }
        });

        // Swiping gesture
        booksGrid.setOnTouchListener(new SwipeGestureListener(this)
        {
            @Override
            public void onSwipeRight()
            {
                clickTabButton("prev");
            }

            @Override
            public void onSwipeLeft()
            {
                clickTabButton("next");
            }
        });

        // Start the delayed request
        handler.postDelayed(delayedRefresh = new Runnable()
        {
            @Override
            public void run()
            {
                pendingRequest = appHelper.startRequest(appContext);
            }
        }, 7000);
    }

    // Adding menu items
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Inflate options menu
        MenuCompat.setGroupDividerEnabled(menu, true);
        // Divider groups are enabled before inflating, so the menu's groups are shown separated.
        getMenuInflater().inflate(R.menu.habeis_padre, menu);

        final MenuItem menuNight = menu.findItem(R.id.menu_night);
        final MenuItem menuNotes = menu.findItem(R.id.notes);
        final MenuItem menuVideo = menu.findItem(R.id.menu_video);
        final MenuItem menuAd = menu.findItem(R.id.menu_store);

        // The store and video items stay visible only while their feature flags "str" and "vid"
        // are enabled.
        if (!appHelper.isFeatureEnabled(appContext, "str")) menuAd.setVisible(false);
        if (!appHelper.isFeatureEnabled(appContext, "vid")) menuVideo.setVisible(false);

        // In night mode the toggle item is retitled with the day label, so it names the mode it
        // will switch to.
        if (themeMode == AppCompatDelegate.MODE_NIGHT_YES) menuNight.setTitle(getResources().getString(R.string.menu_day));

        return true;
    }

    // Menu listeners
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Set only by the cases that break. Cases that handle their own action return early, and
        // the rest fall through to the single startActivity at the end.
        Intent intent;

        switch (item.getItemId())
        {
            case R.id.menu_night:

                // Send analytics data
                if (tracker != null) tracker.sendEvent(appContext, "Home menu", "Click", "Night");

                // Get current theme mode and switch
                if (themeMode != AppCompatDelegate.MODE_NIGHT_NO)
                {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    themeMode = AppCompatDelegate.MODE_NIGHT_NO;
                }
                else
                {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    themeMode = AppCompatDelegate.MODE_NIGHT_YES;
                }

                // Save on preferences and restart
                prefs.edit().putInt("modType", themeMode).apply();
                // recreate() rebuilds the screen under the new mode with a saved state, so the run
                // counter is left alone.
                recreate();

                return true;

            case R.id.menu_ads:

                // Send analytics data
                if (tracker != null) tracker.sendEvent(appContext, "Home menu", "Click", "Remove ads");

                // Check billing settings
                if (getResources().getString(R.string.product_id).equals("") ||
                        getResources().getString(R.string.merchant_id).equals("")) return true;
                else intent = new Intent(this, ConformeMiembros.class);
                break;

            case R.id.menu_feedback:

                // Send analytics data
                if (tracker != null) tracker.sendEvent(appContext, "Home menu", "Click", "Feedback");

                // E-mail this app
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{getResources().getString(R.string.email)});
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.feedback_title) + ": " + getPackageName());
                // The message/rfc822 type limits the chooser to email clients.
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent,
                        getResources().getString(R.string.feedback_client)));
                return true;

            case R.id.menu_share:

                // Send analytics data
                if (tracker != null) tracker.sendEvent(appContext, "Home menu", "Click", "Share app");

                // Share this app
                final Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.share_app_title));
                // The shared text is the share body followed by a store link built from this app's
                // package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.share_app_body) +
                                "\n https://play.google.com/store/apps/details?id=" +
                                getApplicationContext().getPackageName());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,
                        getResources().getString(R.string.menu_share)));
                return true;

            case R.id.menu_fav:

                // Send analytics data
                if (tracker != null) tracker.sendEvent(appContext, "Home menu", "Click", "Favorites");

                intent = new Intent(this, MuchaResucitado.class);
                break;

            case R.id.menu_high:

                // Send analytics data
                if (tracker != null) tracker.sendEvent(appContext, "Home menu", "Click", "Marked");

                intent = new Intent(this, HighlightedActivity.class);
                break;

            case R.id.menu_notes:

                // Send analytics data
                if (tracker != null) tracker.sendEvent(appContext, "Home menu", "Click", "Notes");

                intent = new Intent(this, NotesActivity.class);
                break;

            case R.id.menu_settings:

                // Send analytics data
                if (tracker != null) tracker.sendEvent(appContext, "Home menu", "Click", "Settings");

                intent = new Intent(this, JovenJesucristo.class);
                break;

            case R.id.menu_more:

                // Send analytics data
                if (tracker != null) tracker.sendEvent(appContext, "Home menu", "Click", "More apps");

                // More apps
                intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(getResources().getString(R.string.exit_url)));
                break;

            case R.id.menu_rateus:

                // Send analytics data
                if (tracker != null) tracker.sendEvent(appContext, "Home menu", "Click", "Rate Us");

                appHelper.rateApp(appContext);
                return true;

            case R.id.menu_store:

                // Send analytics data
                if (tracker != null) tracker.sendEvent(appContext, "Home menu", "Click", "Store");

                appHelper.openFeature(appContext, "str");

                return true;

            case R.id.menu_video:

                // Send analytics data
                if (tracker != null) tracker.sendEvent(appContext, "Home menu", "Click", "Video");

                appHelper.openFeature(appContext, "vid");

                return true;

            // Unknown items are reported as handled, so they never reach the superclass.
            default: return true;
        }

        startActivity(intent);
        return true;
    }

    // Lifecycle delegates
    @Override
    public void onBackPressed()
    {
        // Show exit dialog
        final Dialog dialog = new Dialog(this, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        final LayoutInflater mInflater = LayoutInflater.from(this);
        final LinearLayout exitLayout = (LinearLayout) mInflater.inflate(R.layout.golpeado_traspasaron, null);

        final Button closeButton = exitLayout.findViewById(R.id.yes);
        final Button moreButton = exitLayout.findViewById(R.id.more);
        final Button noMore = exitLayout.findViewById(R.id.no);

        dialog.setContentView(exitLayout);
        dialog.show();

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();

                // The exit handler runs only when exitCount is positive, popups are allowed,
                // nothing has been purchased and the application's count is above 1. Otherwise the
                // app is marked not running and finishAffinity closes every activity in the task.
                if (exitCount > 0 && appHelper.canShowPopups(appContext) &&
                        !purchased && ((PobrezaDiscipulos) getApplication()).getCount() > 1)
                    appHelper.handleExit(exitCount, appContext);
                else
                {
                    appHelper.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            }
        });

        // Opens the exit_url page, then closes the task the same way as the plain exit.
        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();

                // Send analytics data
                if (tracker != null) tracker.sendEvent(appContext, "Exit menu", "Button", "More");

                // More apps
                final Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(getString(R.string.exit_url)));
                startActivity(intent);

                appHelper.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });

        noMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The same check runs again in onResume, so the screen also closes when it returns to the
        // foreground.
        if (appHelper.shouldFinish(this)) finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (appHelper.shouldFinish(this)) finish();

        // Open pending screens
        if(extraData != null && !extraData.equals(""))
        {
            Intent intent = null;
            switch (extraData)
            {
                case "Favorites": intent = new Intent(appContext, MuchaResucitado.class); break;
                case "Notes": intent = new Intent(appContext, NotesActivity.class); break;
                case "Daily":
                {
                    intent = new Intent(appContext, PuedesCiudad.class);

                    // The list is read by position: 0 is the chapter count, 1 the text, 2 the book
                    // id, 3 the book name, 4 the verse, 5 the chapter and 7 an image resource. An
                    // empty list opens the daily screen without extras.
                    final ArrayList<String> verseDb = appHelper.getDailyVerse(appContext);

                    if(verseDb.size() > 0)
                    {
                        final int chapterCount = Integer.parseInt(verseDb.get(0));
                        final String verText = verseDb.get(1);
                        final int bookID = Integer.parseInt(verseDb.get(2));
                        final String bookName = verseDb.get(3);
                        final int verNumber = Integer.parseInt(verseDb.get(4));
                        final int chapNumber = Integer.parseInt(verseDb.get(5));
                        Integer.parseInt(verseDb.get(6));
                        final int drawRes = Integer.parseInt(verseDb.get(7));

                        intent.putExtra("ChapQuant", chapterCount);
                        intent.putExtra("v_text", verText);
                        intent.putExtra("b_name", bookName);
                        intent.putExtra("v_number", verNumber);
                        intent.putExtra("c_number", chapNumber);
                        intent.putExtra("b_id", bookID);
                        intent.putExtra("imgBg", drawRes);
                        intent.putExtra("from", "daily");
                    }
                    break;
                }
                case "Random": intent = new Intent(appContext, PuedesCiudad.class); break;
                case "Settings": intent = new Intent(appContext, JovenJesucristo.class); break;
            }

            if(intent != null)
            {
                // Cleared both in the field and in preferences before starting, so the same screen
                // is not opened again on the next resume.
                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();
                // FLAG_ACTIVITY_NEW_TASK is added because the intent is built with appContext.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the 7-second request if it has not run yet.
        handler.removeCallbacks(delayedRefresh);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        appHelper.release(false, this);
        extraData = null;
        // Cancels only the Volley requests tagged with this activity.
        if (pendingRequest != null) pendingRequest.cancelAll(this);
        handler.removeCallbacks(delayedRefresh);

        // Clears the pending screen name in "BiblePreferences", so it is not carried into a later
        // launch.
        getApplicationContext().getSharedPreferences("BiblePreferences",
                Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }

    /**
     * Created at field initialisation on the main thread, so the no-argument Handler posts to the
     * main looper.
     */
    private static class WeakHandler extends Handler
    {
        public WeakHandler(ConcupiscencPrincipal activity) {
            new WeakReference<>(activity);
        }
    }

    // Loader manager delegates
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args)
    {
        // Queries the selected tab's URI with no projection, selection or sort order, so every
        // column comes back in the provider's default order.
        return new CursorLoader(loaderContext, currentTab,
                null, null, null, null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data)
    {
        // Swaps in the cursor only while it is open.
        if (!data.isClosed()) booksAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader)
    {
        // Drops the adapter's reference to the cursor when the loader is reset.
        booksAdapter.swapCursor(null);
    }

    // Custom methods
    public void selectTab(String tab)
    {
        // An unrecognised tab string matches no case, and neither the styling nor currentTab
        // changes.
        switch (tab)
        {
            case "allBooks":

                allBooksView.setBackgroundResource(R.drawable.top_border_bottom_selected);
                newBooksView.setBackgroundResource(0);
                oldBooksView.setBackgroundResource(0);
                allBooksView.setTextColor(getResources().getColor(R.color.colorYellow));
                newBooksView.setTextColor(Color.WHITE);
                oldBooksView.setTextColor(Color.WHITE);
                currentTab = QuedabaSaludan.ALL_BOOKS_URI;

                scrollToPosition(booksGrid, lastBook);

                break;

            case "oldBooks":

                oldBooksView.setBackgroundResource(R.drawable.top_border_bottom_selected);
                newBooksView.setBackgroundResource(0);
                allBooksView.setBackgroundResource(0);
                allBooksView.setTextColor(Color.WHITE);
                newBooksView.setTextColor(Color.WHITE);
                oldBooksView.setTextColor(getResources().getColor(R.color.colorYellow));
                currentTab = QuedabaSaludan.OLD_BOOKS_URI;

                // In the old tab, positions match book numbers only up to lastBookNumber. A later
                // book would be outside this tab, so the grid scrolls to the top instead.
                if (lastBook <= lastBookNumber) scrollToPosition(booksGrid, lastBook);
                else scrollToPosition(booksGrid, 0);

                break;

            case "newBooks":

                newBooksView.setBackgroundResource(R.drawable.top_border_bottom_selected);
                allBooksView.setBackgroundResource(0);
                oldBooksView.setBackgroundResource(0);
                allBooksView.setTextColor(Color.WHITE);
                newBooksView.setTextColor(getResources().getColor(R.color.colorYellow));
                oldBooksView.setTextColor(Color.WHITE);
                currentTab = QuedabaSaludan.NEW_BOOKS_URI;

                // Books after lastBookNumber are renumbered from 1 in the new tab. For example,
                // with lastBookNumber 39 and lastBook 41 the position is 2, which selects grid
                // index 1.
                if (lastBook >= lastBookNumber) scrollToPosition(booksGrid, lastBook - lastBookNumber);
                else scrollToPosition(booksGrid, 0);

                break;
        }
    }

    /**
     * Posted with a 200 ms delay on the grid itself, then run on the main thread.
     */
    public void scrollToPosition(final GridView view, final int position)
    {
        view.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // position is 1-based: for 5, index 4 is selected and checked, and the scroll
                // targets index 2 so a couple of items stay above it. For 0 nothing is selected.
                if (position > 0)
                {
                    view.setSelection(position - 1);
                    view.setItemChecked(position - 1, true);
                }
                view.smoothScrollToPositionFromTop(position - 3, 0, 120);
            }
        }, 200);
    }

    public void clickTabButton(String pos)
    {
        TextView selectedView = null;

        switch (pos)
        {
            case "prev":

                // Tabs form a cycle, all → old → new → all for "next", with "prev" going the
                // reverse way.
                if (currentTab == QuedabaSaludan.ALL_BOOKS_URI) selectedView = newBooksView;
                else if (currentTab == QuedabaSaludan.OLD_BOOKS_URI) selectedView = allBooksView;
                else if (currentTab == QuedabaSaludan.NEW_BOOKS_URI) selectedView = oldBooksView;

                break;

            case "next":

                if (currentTab == QuedabaSaludan.ALL_BOOKS_URI) selectedView = oldBooksView;
                else if (currentTab == QuedabaSaludan.OLD_BOOKS_URI) selectedView = newBooksView;
                else if (currentTab == QuedabaSaludan.NEW_BOOKS_URI) selectedView = allBooksView;

                break;
        }

        // performClick runs the tab's own listener, so a swipe saves lastTab, restyles the tabs
        // and restarts the loader exactly as a tap does. An unknown pos or an unmatched currentTab
        // does nothing.
        if (selectedView != null) selectedView.performClick();
    }
}
