package biblia.nuevo.testamento.espanol;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import pub.devrel.easypermissions.PermissionRequest;

/**
 * Shared helpers of the screens: preferences, display of the stored text, messages and
 * animations, sharing, the daily alarm and verse, permissions, the remote settings and the
 * running state of the app.
 */
public class AppHelper {

    /**
     * The only instance, since the constructor is private.
     */
    public static final AppHelper INSTANCE = new AppHelper();

    // Vendors' autostart screens; the first that resolves on the device is opened
    public final Intent[] autostartIntents = {
            autostart("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            autostart("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            autostart("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            autostart("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            autostart("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
    };

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final int[] BACKGROUNDS = {R.drawable.bg_verse_1, R.drawable.bg_verse_2, R.drawable.bg_verse_3};

    private AppHelper() {
    }

    private static Intent autostart(String pkg, String cls) {
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }

    // Preferences and text settings

    public SharedPreferences getPreferences(Context context) {
        // Every setting of the app lives in this one private file. BibleDatabase.open writes
        // "bookTotal" to the same file by name, so the two names must stay equal.
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public String getLanguage(Context context) {
        return getPreferences(context).getString("language", "es");
    }

    public String getVersion(Context context) {
        return getPreferences(context).getString("version", "RV1909");
    }

    // No translation tables ship: the text is already in the language of the setting, so only
    // its display form is made (markup rendered to plain text, trimmed).
    public String translateText(String text, String lang) {
        return displayText(text);
    }

    public String formatText(String text, String version) {
        return displayText(text);
    }

    private String displayText(String text) {
        // Null becomes "". Html.fromHtml drops tags and decodes entities, and trim removes the
        // whitespace left at the ends, so "<b>Dios</b> " gives "Dios".
        return text == null ? "" : Html.fromHtml(text).toString().trim();
    }

    public String extractNumber(String text) {
        // Drops every non-digit, so separate numbers run together: "Juan 3:16" gives "316". Text
        // with no digits gives "", and null text throws.
        return text.replaceAll("\\D", "");
    }

    public Spannable colorizeText(String text, String part, int color) {
        final SpannableString span = new SpannableString(text);
        // Each search resumes after the end of the previous match, so matches never overlap: part
        // "aa" in "aaa" colours only the first two letters.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
            // A fresh span is made for each match, because setting one span object again would
            // move it instead of adding a range.
            span.setSpan(new ForegroundColorSpan(color), i, i + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    // Note dates are stored as "yyyy-MM-dd HH:mm:ss"; the day is shown as "dd/MM/yyyy"
    public String formatDate(String stored) {
        // Locale.US keeps the digits and the parsing independent of the device locale. Text in any
        // other shape comes back unchanged. Only ParseException is caught, so a null stored value
        // throws.
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(stored));
        } catch (ParseException e) {
            return stored;
        }
    }

    // Window and views

    public int dpToPx(Context context, float dp) {
        // The result is rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives
        // 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public void setupWindow(Context context, Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    // Volume keys act on the speech stream
    public void prepareActivity(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void showMessage(Context context, View view, String text, String length) {
        // Any length other than exactly "LONG" (case-sensitive, null included) gives a short
        // message.
        final Snackbar snackbar = Snackbar.make(view, text, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        snackbar.show();
    }

    // Fades the background from one colour to another. The daily row is repainted by the next
    // load like any other, so daily needs no separate handling here.
    public void animateBackground(Context context, final View view, int from, int to, int ms, int daily) {
        // ArgbEvaluator blends each channel separately, so from and to must be packed ARGB
        // colours, not resource ids.
        final ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(ms);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void animateView(View view, int ms) {
        // Alpha is reset to 0 first, so the fade always starts from invisible, even on a view that
        // is already showing.
        view.setAlpha(0f);
        // ViewPropertyAnimator starts by itself on the next frame, so no start call is needed.
        view.animate().alpha(1f).setDuration(ms);
    }

    // The row view at a list position: the child on screen, else one made by the adapter
    public View getViewByPosition(int position, ListView listView) {
        final int first = listView.getFirstVisiblePosition();
        // A row outside the visible window has no child. A detached view is built instead, with no
        // view to recycle, and it is not attached to the list.
        if (position < first || position >= first + listView.getChildCount()) {
            return listView.getAdapter().getView(position, null, listView);
        }
        // Children are counted from the first visible row: position 12 with first 10 is child 2.
        return listView.getChildAt(position - first);
    }

    // Navigation and sharing

    public void openChapter(Context context, String bookName, int chap, int bookId, int verse, int chapCount, int daily) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context must be an activity for startActivity
        // to work.
        final Intent intent = new Intent(context, ViejoServir.class);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Chap", chap);
        intent.putExtra("Book", bookId);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapCount);
        intent.putExtra("Daily", daily);
        context.startActivity(intent);
    }

    public boolean isWhatsAppInstalled(Context context) {
        try {
            // Only the presence of the package is checked, and flags 0 asks for no extra data. On
            // Android 11 and later, a package not visible to this app reads as not installed.
            context.getPackageManager().getPackageInfo("com.whatsapp", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // "FB": the quote of a link post (the link goes with the post); "WA": the reference in bold;
    // "Other": the plain text with the app's title and store link
    public String buildShareText(Context context, String kind, String book, String chap, String verse, String text) {
        // With "Juan", "3" and "16" the reference is "Juan 3:16".
        final String ref = book + " " + chap + ":" + verse;
        final String quote = "\"" + formatText(text, getVersion(context)) + "\"";
        // Any kind other than "FB" or "WA" takes the "Other" form. The kind must not be null.
        if (kind.equals("FB")) return quote + "\n\n" + ref;
        return "\u271D " + (kind.equals("WA") ? "*" + ref + "*" : ref) + "\n\n" + quote + "\n\n"
                + context.getString(R.string.title) + "\n\n" + STORE_URL + context.getPackageName();
    }

    public boolean isVolumeLow(Context context) {
        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Low means under a quarter of the maximum: with a maximum of 15, levels 0 to 3 are low
        // (3*4=12 < 15, while 4*4=16 is not).
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 4 < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No store app: open the same page on the web
            if (url.startsWith("market://")) openUrl(context, url.replace("market://", "https://play.google.com/store/apps/"));
        }
    }

    public void rateApp(Context context) {
        openUrl(context, "market://details?id=" + context.getPackageName());
    }

    // Daily verse

    public String getDefaultVerseTime() {
        // The same "HH:mm" form that scheduleAlarm splits and parses.
        return "08:00";
    }

    // Repeats every n periods (the callers pass "day") from the next hourMinute, to the receiver
    // of the app named receiverName; the time is kept under prefKey.
    public void scheduleAlarm(int code, String hourMinute, Context context, String period, String receiverName, int n, String prefKey) {
        // hourMinute needs a colon between two integers; otherwise split or parseInt throws.
        final String[] time = hourMinute.split(":");
        final Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        next.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time equal to now or already past today moves to tomorrow, so the first firing is
        // never in the past: 08:00 asked at 09:30 first fires at 08:00 the next day.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) next.add(Calendar.DAY_OF_YEAR, 1);

        // The class name is the package name plus receiverName, so the receiver must sit in a Java
        // package equal to the application id.
        final Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + receiverName);
        // The same code and intent give the same PendingIntent, so a new call replaces the earlier
        // alarm instead of adding a second one. FLAG_IMMUTABLE is required when targeting Android
        // 12 or later.
        final PendingIntent pending = PendingIntent.getBroadcast(context, code, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // n * INTERVAL_DAY is computed as a long, so it does not overflow. Repeating alarms are
        // inexact from API 19, so firings may drift from the set minute.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), n * AlarmManager.INTERVAL_DAY, pending);
        // The time is saved only after the alarm is set, so a throw above leaves the stored value
        // as it was.
        getPreferences(context).edit().putString(prefKey, hourMinute).apply();
    }

    // The verse of the day (by day of the year): ChapQuant, text, book id, book name, verse,
    // chapter, verse id, background drawable id; empty when the database holds no verse.
    public ArrayList<String> getDailyVerse(Context context) {
        final ArrayList<String> verse = new ArrayList<>();
        final BibleDatabase database = new BibleDatabase(context);
        database.open();
        final Cursor cursor = database.getAllVerses();
        // getAllVerses has already moved to the first row. With no rows the list stays empty, and
        // the receiver checks for that.
        if (cursor.getCount() > 0) {
            // The day of the year runs from 1 to 366, so only rows 1 to 366 are ever chosen when
            // there are more verses: with 1000 rows, day 45 picks row 45.
            cursor.moveToPosition(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % cursor.getCount());
            // These names are the column aliases of BibleDatabase's verse query, and
            // getColumnIndex gives -1 for a missing name.
            final int bookId = cursor.getInt(cursor.getColumnIndex("libro"));
            verse.add(String.valueOf(database.getChapterCount(bookId)));
            verse.add(formatText(cursor.getString(cursor.getColumnIndex("texto")), getVersion(context)));
            verse.add(String.valueOf(bookId));
            verse.add(translateText(database.getBookName(bookId), getLanguage(context)));
            verse.add(cursor.getString(cursor.getColumnIndex("numero")));
            verse.add(cursor.getString(cursor.getColumnIndex("capitulo")));
            verse.add(cursor.getString(cursor.getColumnIndex("_id")));
            verse.add(String.valueOf(getImageBackground(context)));
        }
        cursor.close();
        database.close();
        return verse;
    }

    // One background a day
    public int getImageBackground(Context context) {
        // Day 1 gives index 1 and day 3 gives index 0, so the three backgrounds rotate daily.
        // Adding a drawable changes which background each day gets.
        return BACKGROUNDS[Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % BACKGROUNDS.length];
    }

    // Permissions

    // True when overlays are allowed already; otherwise opens the system screen for it
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        // Before Android 6 overlays need no grant. The settings screen's result comes back to the
        // fragment's onActivityResult with request code 45.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) return true;
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), 45);
        return false;
    }

    public PermissionRequest createPermissionRequest(Context context, Fragment fragment, int code, String... perms) {
        return new PermissionRequest.Builder(fragment, code, perms)
                .setRationale(R.string.permissions_desc)
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    // Remote settings

    // Fetches the app's settings from the server and keeps the known keys in BiblePreferences
    public RequestQueue startRequest(final Context context) {
        // Volley starts the new queue at once. It is returned so the caller can cancel the request
        // by its tag.
        final RequestQueue queue = Volley.newRequestQueue(context);
        // The null body makes this a bodiless GET. The error listener is null, so a failed fetch
        // leaves the stored settings as they were.
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                context.getString(R.string.server_url) + "settings/" + context.getPackageName() + ".json", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        final SharedPreferences.Editor editor = getPreferences(context).edit();
                        // Only keys present in the answer are written, so a missing key keeps its
                        // old value or the getter's default. A value of the wrong type is stored
                        // as false or 0 by optBoolean or optInt.
                        for (String key : new String[]{"ads", "fbAds", "popups", "str", "vid"}) {
                            if (response.has(key)) editor.putBoolean(key, response.optBoolean(key));
                        }
                        for (String key : new String[]{"adProvider", "nativeMode", "exits"}) {
                            if (response.has(key)) editor.putInt(key, response.optInt(key));
                        }
                        for (String key : new String[]{"strUrl", "vidUrl"}) {
                            if (response.has(key)) editor.putString(key, response.optString(key));
                        }
                        editor.apply();
                    }
                }, null);
        // Tagged with the context, so cancelAll(context) on the returned queue drops it.
        request.setTag(context);
        queue.add(request);
        return queue;
    }

    public boolean areAdsEnabled(Context context) {
        // Ads and popups stay on until the server turns them off, while fbAds and the features
        // stay off until it turns them on.
        return getPreferences(context).getBoolean("ads", true);
    }

    // 0 none (Facebook chain), 1 Facebook, 2 AdMob, 3 web banner
    public int getAdProvider(Activity activity) {
        return getPreferences(activity).getInt("adProvider", 3);
    }

    public int getNativeAdMode(Context context) {
        return getPreferences(context).getInt("nativeMode", 0);
    }

    public boolean canShowFacebookAds(Activity activity) {
        return getPreferences(activity).getBoolean("fbAds", false);
    }

    // "str" (store) and "vid" (video)
    public boolean isFeatureEnabled(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public void openFeature(Context context, String key) {
        // The URL is stored under the key plus "Url", so "str" reads "strUrl". With none stored,
        // "" is passed on.
        openUrl(context, getPreferences(context).getString(key + "Url", ""));
    }

    public boolean canShowPopups(Context context) {
        return getPreferences(context).getBoolean("popups", true);
    }

    // Asks the user to rate the app
    public void showPopup(final Analytics analytics, final Context context, Activity activity) {
        // The androidx AlertDialog needs an activity with an AppCompat theme. The negative button
        // only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.popup_rate_title)
                .setMessage(R.string.popup_rate_msg)
                .setPositiveButton(R.string.popup_rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        analytics.sendEvent(context, "Popup", "Click", "Rate");
                        rateApp(context);
                    }
                })
                .setNegativeButton(R.string.popup_rate_no, null)
                .show();
    }

    // Running state

    // A run of the named tool starts: the app runs and no finish is pending
    public void startTool(Context context, Analytics analytics, String name) {
        // Both flags go in one edit, so they are written together.
        getPreferences(context).edit().putBoolean("isRunning", true).putBoolean("finishRequested", false).apply();
        analytics.sendEvent(context, "Tool", "Start", name);
    }

    public void setRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("isRunning", running).apply();
    }

    // True once when a finish was requested
    public boolean shouldFinish(Activity activity) {
        final SharedPreferences prefs = getPreferences(activity);
        // The flag is cleared before true is returned, so only the first screen that asks after a
        // release closes.
        if (!prefs.getBoolean("finishRequested", false)) return false;
        prefs.edit().putBoolean("finishRequested", false).apply();
        return true;
    }

    // Closes the app on the exit button, using up one of the remaining exits
    public void handleExit(int exitCount, Context context) {
        // The count is stored as one less than passed in, so 0 becomes -1. The context must be an
        // Activity, or the cast below throws after this write.
        getPreferences(context).edit().putInt("exits", exitCount - 1).apply();
        setRunning(context, false);
        ((Activity) context).finishAffinity();
    }

    // A screen lets go of the app; with finish the other screens close when they show
    public void release(boolean finish, Activity activity) {
        // release(false) also clears a finish that is still pending.
        getPreferences(activity).edit().putBoolean("finishRequested", finish).apply();
        if (finish) setRunning(activity, false);
    }

    // Home-screen shortcut

    public int getShortcutVersion(Context context) {
        try {
            // This is the app's own package, so the lookup fails only in odd cases, which give 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean canAddShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public void addShortcut(Context context, Analytics analytics) {
        // A fixed id, so repeated requests refer to the same pinned shortcut.
        final ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "pinned")
                .setShortLabel(context.getString(R.string.title))
                .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
                .setIntent(new Intent(context, Splash.class).setAction(Intent.ACTION_MAIN))
                .build();
        // True only means the request was handed to the launcher. The user may still decline, yet
        // the version is stored either way.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
            analytics.sendEvent(context, "Shortcut", "Pin", "Requested");
        }
    }
}
