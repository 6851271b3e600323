/*
 * Shows one chapter of a book as a verse list where the reader can mark, favorite, annotate, copy,
 * share and listen to verses, move between chapters and search inside the chapter. onCreate reads
 * the book, chapter and optional verse from the launching intent, starts loader 112 for the verse
 * cursor and builds the row adapter, which looks up headers, comments and notes per verse in the
 * database. Each change to marks or favorites restarts loader 112, so rows rebind from fresh
 * database values. The chosen verse reaches the bottom-sheet handler vdijeronServidumbre through
 * shared preferences written by showVerseActions. Text-to-speech is rebuilt on every resume and
 * released on pause, stop, back and destroy, and one banner comes from a chain of ad providers
 * that falls back on failure and ends in a web banner.
 */
package biblia.nuevo.testamento.espanol;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Activity that is also the query listener for its own action-bar SearchView and the loader
 * callback for the chapter's verse cursor; every initLoader and restartLoader call in it uses id
 * 112.
 */
public class ViejoServir extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Cursor columns bound to the row views in viewIds, matched by index: _id goes to ver_id,
     * numero to ver_numero, texto to ver_texto, mark to ver_mark and bis to ver_bis. Both arrays
     * must keep the same length and order, since the adapter pairs them position by position.
     */
    private final String[] columnNames = {"_id", "numero", "texto", "mark", "bis"};
    private final int[] viewIds = {R.id.ver_id, R.id.ver_numero, R.id.ver_texto, R.id.ver_mark, R.id.ver_bis};
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * These helpers are built at construction time with the activity as argument, before onCreate
     * has run.
     */
    private final FontSizeDialog fontSizeDialog = new FontSizeDialog(ViejoServir.this);
    private final ChapterPicker chapterPicker = new ChapterPicker(ViejoServir.this);
    private final VerseNoteDialog notesDialog = new VerseNoteDialog(ViejoServir.this);
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * Counts ad load attempts across the whole provider chain. It starts at 1, each counted
     * failure adds 1, and each loader only tries a provider while it is 6 or less; after five
     * counted failures the count is 6, one more failure makes it 7, and the next loader call goes
     * straight to loadWebBanner.
     */
    private int adAttempts = 1;
    /**
     * Both this and loaderOwner hold the activity; loaderOwner is what listeners pass to
     * LoaderManager.getInstance when restarting loader 112.
     */
    private Context context;
    private AppCompatActivity loaderOwner;
    // Config
    private SharedPreferences prefs;
    /**
     * Language code from the helper, used to translate book names for neighbouring books in
     * navigateChapter.
     */
    private String languageCode;
    /**
     * Colors are resolved once in onCreate and reused by getView, the context menu and the mark
     * animations. A fontSize of 0 keeps the layout's own text sizes; bookTotal bounds chapter
     * navigation.
     */
    private int fontSize, bookTotal, primaryColor, yellowColor, whiteColor, blackColor, markColor, imageBackground;
    /**
     * The three show flags mirror the preferences of the same names read in onCreate. searchActive
     * blocks speech while the search view is expanded or a query was submitted; ttsReady turns
     * true only once an engine has reported successful initialisation.
     */
    private boolean showComments, showNotes, showNumbers, searchActive, ttsReady;
    // TTS
    private TextToSpeech tts;
    /**
     * Voice settings read from the default preferences in onResume; rate and pitch are multipliers
     * where 1.0 is the engine's normal speed and pitch.
     */
    private String ttsLanguage, ttsVoices;
    private double speechRate, speechPitch;
    private TtsProgressListener progressListener;
    // Views
    private BibleDatabase database;
    private VerseCursorAdapter verseAdapter;
    /**
     * Values from the launching intent extras. isDaily is 1 when opened from the daily verse, and
     * verseNumber is 0 when no verse is targeted. bookIndex is fetched from the database for
     * bookId and keys the header, comment and note lookups made for each row.
     */
    private Integer bookId, chapterNumber, chapterCount, verseNumber, isDaily, bookIndex;
    private String bookName;
    private TextView titleView;
    private ListView verseList;
    private RelativeLayout loadingContainer;
    /**
     * Bottom-bar icons whose tint shows state: primary for on or idle, black for off or speaking,
     * gray for disabled.
     */
    private ImageView soundIcon, commentsIcon, notesIcon, numbersIcon;
    private BottomSheetDialog bottomSheet;
    /**
     * adContainer receives the AdMob views; nativeAdContainer holds the inflated Facebook banner
     * layout so the error paths can take it out again.
     */
    private LinearLayout topMenu, adContainer, nativeAdContainer;
    // Ads
    private UnifiedNativeAdView unifiedAdView;
    private MediaView nativeMediaView;
    private AdView bannerAd;
    private NativeBannerAd nativeBannerAd;
    private WebView bannerWebView;
    private NativeAdLayout nativeBannerLayout;

    /**
     * Called from the failure paths of the ad chain, so the count grows once per counted failure.
     */
    private void incrementAdAttempts() {
        this.adAttempts += 1;
    }

    /**
     * Adds an adaptive AdMob banner to adContainer and requests it, passing the stored location
     * when there is one. On failure it removes the banner, counts the attempt and hands over to
     * the Facebook native banner; when AdMob is off or there is no container it goes to Facebook
     * without counting. The loaders call one another on failure (AdMob native, AdMob banner,
     * Facebook native), so the attempt cap is what ends the chain, with the web banner as the last
     * stop.
     */
    private void loadAdmobBanner() {
        // Prevent recursive loading
        if (adAttempts <= 6) {
            if (PobrezaDiscipulos.admobEnabled && adContainer != null) {
                bannerAd = new AdView(context.getApplicationContext());
                bannerAd.setAdSize(getAdBannerSize());
                bannerAd.setAdUnitId(getString(R.string.admob_banner));
                adContainer.setGravity(Gravity.CENTER);

                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                if (PobrezaDiscipulos.location != null) {
                    adRequestBuilder.setLocation(PobrezaDiscipulos.location);
                }
                adContainer.addView(bannerAd);
                bannerAd.loadAd(adRequestBuilder.build());

                bannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.sendEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // The banner view was added before loading, so a failed one is taken out
                        // before the next provider adds its own view to the same container.
                        adContainer.removeView(bannerAd);
                        analytics.sendEvent(context, "Admob", "Banner", "Error: " + adError.toString());
                        incrementAdAttempts();
                        loadFacebookNativeBanner();
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.sendEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                });
            } else {
                loadFacebookNativeBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Fills the inflated AdMob native layout. The media, headline, body, call-to-action and icon
     * views are registered with the ad view first, so the getters below return those views.
     * Without an ad icon, the ad's first image is shown in the icon view; with neither, the icon
     * view keeps what was inflated. A missing body or call to action is made INVISIBLE rather than
     * GONE, so it still takes its space and the layout does not shift. setNativeAd comes last,
     * after every asset is in place.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView unifiedAdView) {
        // Set the media view.
        nativeMediaView = unifiedAdView.findViewById(R.id.admobnativead_media);
        unifiedAdView.setMediaView(nativeMediaView);

        // Set other ad assets.
        unifiedAdView.setHeadlineView(unifiedAdView.findViewById(R.id.appinstall_headline));
        unifiedAdView.setBodyView(unifiedAdView.findViewById(R.id.appinstall_body));
        unifiedAdView.setCallToActionView(unifiedAdView.findViewById(R.id.appinstall_call_to_action));
        unifiedAdView.setIconView(unifiedAdView.findViewById(R.id.appinstall_app_icon));

        // Use the first image as icon when the ad has no icon
        if (nativeAd.getIcon() == null) {
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                ((ImageView)unifiedAdView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            ((ImageView)unifiedAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        ((TextView)unifiedAdView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Hide body and call to action when missing
        if (nativeAd.getBody() == null) {
            unifiedAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            unifiedAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView)unifiedAdView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            unifiedAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            unifiedAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) unifiedAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Assign native ad object to the native view.
        unifiedAdView.setNativeAd(nativeAd);
    }

    /**
     * Stops speech, releases the engine and clears both the engine and its progress listener;
     * onResume creates them again, so any pause or stop ends a reading in progress. A second call
     * does nothing because both fields are already null.
     */
    private void stopSpeech() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        if (progressListener != null) {
            progressListener = null;
        }
    }

    /**
     * Requests a Facebook native banner when the helper allows Facebook ads, Facebook is enabled
     * and a container exists; otherwise it counts an attempt and moves on to the AdMob native ad.
     * A load error removes the inflated layout, counts an attempt and moves to AdMob native as
     * well. Past six attempts the web banner is loaded instead.
     */
    private void loadFacebookNativeBanner() {
        // Prevent recursive loading
        if (adAttempts <= 6) {
            if (appHelper.canShowFacebookAds(this) && PobrezaDiscipulos.facebookEnabled && adContainer != null) {
                nativeBannerAd = new NativeBannerAd(context.getApplicationContext(), getString(R.string.fb_native));

                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analytics.sendEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeAdContainer);
                        incrementAdAttempts();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The ad is read from the field when the callback runs, so it is checked
                        // for null first; unregisterView drops views registered with this ad by an
                        // earlier load before new ones are bound.
                        if (nativeBannerAd != null) {
                            nativeBannerAd.unregisterView();
                            // Inflate Native Banner Ad into Container
                            nativeBannerLayout = findViewById(R.id.native_banner_ad_container);
                            nativeBannerLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(ViejoServir.this);
                            // Inflated without attaching to the parent, so the null check below
                            // runs before the layout is added.
                            nativeAdContainer = (LinearLayout) inflater.inflate(R.layout.palabra_aquella, nativeBannerLayout, false);
                            if (nativeAdContainer != null && nativeBannerLayout != null) {
                                nativeBannerLayout.addView(nativeAdContainer);

                                com.facebook.ads.MediaView nativeAdIcon = nativeAdContainer.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = nativeAdContainer.findViewById(R.id.native_ad_title);
                                TextView nativeAdBody = nativeAdContainer.findViewById(R.id.native_ad_body);
                                Button nativeAdCallToAction = nativeAdContainer.findViewById(R.id.native_ad_call_to_action);

                                // Setting the Text
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());

                                //Ad choices icon
                                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                // A fresh AdOptionsView is built on each load and placed at index
                                // 0 of ad_choices_container after removeAllViews, so repeated
                                // loads leave a single icon.
                                AdOptionsView adOptionsView = new AdOptionsView(ViejoServir.this, nativeBannerAd, nativeBannerLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Register the icon, texts and CTA button to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // Only the views in clickableViews respond to ad clicks; the icon
                                // view is also passed as the ad's icon.
                                nativeBannerAd.registerViewForInteraction(nativeAdContainer, nativeAdIcon, clickableViews);
                            }
                        } else {
                            analytics.sendEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdContainer);
                            loadAdmobNativeAd();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.sendEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };

                // Load an ad
                nativeBannerAd.loadAd(
                        nativeBannerAd.buildLoadAdConfig()
                                .withAdListener(nativeAdListener)
                                .build());
            } else {
                incrementAdAttempts();
                loadAdmobNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Converts the screen width from pixels to density-independent pixels, the unit the adaptive
     * banner size takes. For example 1080 px at density 2.625 gives 411.43, which the int cast
     * truncates to 411 dp.
     */
    private AdSize getAdBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Loads an AdMob unified native ad when AdMob is on, a container exists and the helper's
     * native ad mode is 1; with any other mode it goes to the AdMob banner without counting an
     * attempt. A failed native load counts an attempt and tries the AdMob banner, and with AdMob
     * off it counts and tries Facebook. A loaded ad is inflated, bound by bindNativeAd and
     * appended to adContainer.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        // Prevent recursive loading
        if (adAttempts <= 6) {
            if (PobrezaDiscipulos.admobEnabled && adContainer != null) {
                if (appHelper.getNativeAdMode(context) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), getString(R.string.admob_native));
                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Inflated with no parent because it is added to adContainer right
                            // after binding; the field keeps it for the failure path and for
                            // onDestroy.
                            unifiedAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.padre_cuerpo, null);
                            bindNativeAd(unifiedNativeAd, unifiedAdView);
                            adContainer.addView(unifiedAdView);
                        }
                    });

                    AdLoader adLoader = builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            adContainer.removeView(unifiedAdView);
                            analytics.sendEvent(context, "Admob", "Native", "Error: " + adError.toString());
                            incrementAdAttempts();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.sendEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.sendEvent(context, "Admob", "Native", "Closed");
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder()
                            .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                            .build()).build();

                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    if (PobrezaDiscipulos.location != null) {
                        adRequestBuilder.setLocation(PobrezaDiscipulos.location);
                    }
                    adLoader.loadAd(adRequestBuilder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                incrementAdAttempts();
                loadFacebookNativeBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Shows the iframe_banner WebView and loads a page built from the server_url resource, "a/",
     * the package name and ".banner.html", but only when the helper says ads are enabled. It is
     * the last link of the ad chain and calls no other provider. Hardware layers are used from
     * KitKat (API 19) on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (appHelper.areAdsEnabled(this)) {
            bannerWebView = findViewById(R.id.iframe_banner);
            if (bannerWebView != null) {
                bannerWebView.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    // Use software render in case of api < 19
                    bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                WebSettings bannerSettings = bannerWebView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setAcceptThirdPartyCookies exists from Lollipop on, where a WebView blocks
                    // third-party cookies unless they are allowed this way.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);
                }
                bannerSettings.setJavaScriptEnabled(true);
                bannerSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                bannerSettings.setLoadWithOverviewMode(true);
                bannerSettings.setPluginState(WebSettings.PluginState.ON);
                bannerSettings.setAppCacheEnabled(true);
                bannerSettings.setDomStorageEnabled(true);
                bannerSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                bannerSettings.setSupportMultipleWindows(true);

                bannerWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // http, https and market links are handed to the helper and the banner
                        // WebView stays on its page; a null URL or any other scheme returns false,
                        // so the WebView loads it itself.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            appHelper.openUrl(context, url);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                bannerWebView.loadUrl(getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Act as the back button
        onBackPressed();
        return true;
    }

    /**
     * Opens the neighbouring chapter as a new instance of this activity after stopping any speech.
     * "next" past the book's last chapter goes to chapter 1 of bookId + 1, and "prev" before
     * chapter 1 goes to the last chapter of bookId - 1. Before opening, it saves the target
     * chapter under "last" plus the target book's name. At either end of the books, or with any
     * other argument, it returns without opening anything.
     */
    public void navigateChapter(String navigation) {
        Intent chapterNavigation;
        int enterAnim = R.anim.slide_in_left;
        int outAnim = R.anim.slide_out_right;

        switch (navigation) {
            case "next":
                if (tts != null) {
                    if (tts.isSpeaking()) {
                        tts.stop();
                    }
                }

                // If last chapter of the book
                enterAnim = R.anim.slide_in_right;
                outAnim = R.anim.slide_out_left;
                if (chapterNumber.equals(chapterCount)) {
                    // bookTotal comes from the preferences read in onCreate; when that value is 0,
                    // nextBook always exceeds it and "next" stays inside the current book.
                    int nextBook = bookId + 1;

                    if (nextBook > bookTotal) {
                        return;
                    }

                    // The neighbouring book's name is translated for languageCode, and that same
                    // string becomes both the next screen's title and the suffix of the preference
                    // key.
                    String navBookName = appHelper.translateText(database.getBookName(nextBook), languageCode);
                    int navChapCount = database.getChapterCount(nextBook);

                    // Update chapter each time is moved
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + navBookName, String.valueOf(1));
                    editor.apply();

                    chapterNavigation = new Intent(this, ViejoServir.class);
                    chapterNavigation.putExtra("Book", nextBook);
                    chapterNavigation.putExtra("Chap", 1);
                    chapterNavigation.putExtra("ChapQuant", navChapCount);
                    chapterNavigation.putExtra("BookName", navBookName);
                    // When opened from the daily verse this screen is closed before the new
                    // chapter opens; otherwise it stays on the back stack beneath it.
                    if (isDaily != 0) {
                        finish();
                    }
                    startActivity(chapterNavigation);
                } else {
                    // Update chapter each time is moved
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();

                    chapterNavigation = new Intent(this, ViejoServir.class);
                    chapterNavigation.putExtra("Book", bookId);
                    chapterNavigation.putExtra("Chap", chapterNumber + 1);
                    chapterNavigation.putExtra("ChapQuant", chapterCount);
                    chapterNavigation.putExtra("BookName", bookName);
                    if (isDaily != 0) {
                        finish();
                    }
                    startActivity(chapterNavigation);
                }
                break;
            case "prev":
                if (tts != null) {
                    if (tts.isSpeaking()) {
                        tts.stop();
                    }
                }

                // If first chapter of the book
                if (chapterNumber == 1) {
                    int prevBook = bookId - 1;
                    if (prevBook == 0) {
                        return;
                    }

                    String navBookName = appHelper.translateText(database.getBookName(prevBook), languageCode);
                    int navChapCount = database.getChapterCount(prevBook);

                    // Update chapter each time is moved
                    SharedPreferences.Editor editor = prefs.edit();
                    // Going back into the previous book opens its last chapter, so navChapCount
                    // serves as both the chapter to open and the chapter count. For example, a
                    // previous book with 28 chapters opens at chapter 28.
                    editor.putString("last" + navBookName, String.valueOf(navChapCount));
                    editor.apply();

                    chapterNavigation = new Intent(this, ViejoServir.class);
                    chapterNavigation.putExtra("Book", prevBook);
                    chapterNavigation.putExtra("Chap", navChapCount);
                    chapterNavigation.putExtra("ChapQuant", navChapCount);
                    chapterNavigation.putExtra("BookName", navBookName);
                    if (isDaily != 0) {
                        finish();
                    }
                    startActivity(chapterNavigation);
                } else {
                    // Update chapter each time is moved
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();

                    chapterNavigation = new Intent(this, ViejoServir.class);
                    chapterNavigation.putExtra("Book", bookId);
                    chapterNavigation.putExtra("Chap", chapterNumber - 1);
                    chapterNavigation.putExtra("ChapQuant", chapterCount);
                    chapterNavigation.putExtra("BookName", bookName);
                    if (isDaily != 0) {
                        finish();
                    }
                    startActivity(chapterNavigation);
                }
                break;
            default:
                return;
        }

        // The early returns skip this, so no transition plays when nothing opens. "next" uses
        // right-to-left slides, while "prev" keeps the left-to-right defaults set at the top.
        overridePendingTransition(enterAnim, outAnim);
    }

    /**
     * Flips the stored showNumbers preference and recreates the activity, whose onCreate reads the
     * new value back; the icon tint set here is then replaced by the one onCreate sets.
     */
    public void toggleNumbers() {
        boolean numbers;

        if (showNumbers) {
            numbersIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
            numbers = false;
        } else {
            numbers = true;
        }
        prefs.edit().putBoolean("showNumbers", numbers).apply();
        recreate();
    }

    /**
     * Same pattern as toggleNumbers, for showComments; getView only shows a comment when this flag
     * and the commentaries resource both allow it.
     */
    public void toggleComments() {
        boolean comments;

        if (showComments) {
            commentsIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
            comments = false;
        } else {
            comments = true;
        }

        prefs.edit().putBoolean("showComments", comments).apply();
        recreate();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cLoader, Cursor cursor) {
        // The first load hides the overlay. Each reload with id 112 swaps in a new cursor, which
        // refreshes marks and favorites, and closes the one it replaces (a search's as well).
        loadingContainer.setVisibility(View.INVISIBLE);
        verseAdapter.changeCursor(cursor);
    }

    /**
     * Reads one verse aloud: first its reference (book name, chapter and verse number), then one
     * second of silence, then the verse text. Pressing again while the engine is speaking stops
     * it, so the same action toggles. Nothing is spoken before the engine has initialised or while
     * search is active, but the low-volume hint is still shown.
     */
    public void speakVerse(String verseText, String verseNumber) {
        if (appHelper.isVolumeLow(context)) {
            appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }

        // TTS fully loaded
        if (ttsReady) {
            // Not search open
            if (!searchActive) {
                // The HashMap form of speak takes the utterance id through this key; giving the
                // verse an id lets TtsProgressListener.onDone restore the sound icon tint.
                HashMap<String, String> md = new HashMap<>();
                md.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");

                if (tts != null) {
                    if (tts.isSpeaking()) {
                        tts.stop();
                        soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    } else {
                        tts.speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, null);
                        tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                        tts.speak(verseText, TextToSpeech.QUEUE_ADD, md);
                        soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                        tts.speak(null, TextToSpeech.QUEUE_FLUSH, md);
                    }
                }
            }
        }
    }

    /**
     * Reads the whole chapter from the given cursor: the reference, one second of silence, then
     * each row's texto column followed by 800 ms of silence. Everything is queued with QUEUE_ADD,
     * so it plays in order. The analytics event and the volume hint are sent even when nothing
     * will be spoken, and a call while speaking stops the reading and resets the tint.
     */
    public void speakChapter(Cursor verseCursor) {

        if (analytics != null) {
            analytics.sendEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        }

        if (appHelper.isVolumeLow(context)) {
            appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }

        // TTS fully loaded
        if (ttsReady) {

            if (!searchActive) {
                HashMap<String, String> md = new HashMap<>();
                md.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");

                // Stop speak of a chapter (disable double tap)
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                } else {
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                    tts.speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, null);
                    tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);

                    String verseText;
                    // A null or closed cursor skips the verses, leaving only the reference and the
                    // pause queued.
                    if (verseCursor != null && !verseCursor.isClosed()) {
                        if (verseCursor.moveToFirst()) {
                            do {
                                verseText = verseCursor.getString(verseCursor.getColumnIndex("texto"));
                                tts.speak(verseText, TextToSpeech.QUEUE_ADD, md);
                                tts.playSilence(800, TextToSpeech.QUEUE_ADD, null);
                            } while (verseCursor.moveToNext());
                        }
                        tts.speak(null, TextToSpeech.QUEUE_FLUSH, md);
                    }
                }
            }
        }
    }

    /**
     * Same pattern for showNotes, which getView checks together with the notary resource.
     */
    public void toggleNotes() {
        boolean notes;

        if (showNotes) {
            notes = false;
            notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        } else {
            notes = true;
        }

        prefs.edit().putBoolean("showNotes", notes).apply();
        recreate();
    }

    /**
     * Saves the chosen verse's id, list position, current row color, number and text under the
     * ver_* preference keys, then opens the mark bottom sheet. vdijeronServidumbre reads those
     * keys back when a sheet button is pressed, so the sheet never holds the verse itself; a later
     * call overwrites the keys. The sheet layout depends on the API level, with one used from
     * Lollipop on.
     */
    public void showVerseActions(String verseId, int verPosition, int verPriorColor, String verseNumber, String verseContent) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", verPosition);
        editor.putInt("ver_prior_color", verPriorColor);
        editor.putString("ver_number", verseNumber);
        editor.putString("ver_text", verseContent);
        editor.apply();

        int markActions = R.layout.resucitado_dios;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            markActions = R.layout.voluntad_limpiais;
        }
        View parentView = getLayoutInflater().inflate(markActions, null);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(parentView);
        bottomSheet.show();
    }

    /**
     * Stops speech before leaving, so reading does not carry over to the previous screen.
     */
    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        stopSpeech();
        super.onBackPressed();
    }

    /**
     * Handles the long-press menu for one verse row. Id, text and mark come from the row's own
     * views, while the verse number comes from the cursor row at that list position. info.position
     * counts the list header, and so does getItemAtPosition, so both point at the same verse.
     * Favorite and mark changes restart loader 112 so the rows redraw with the new state.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listPosition = info.position;
        RelativeLayout targetView = (RelativeLayout) info.targetView;
        TextView idTextView = targetView.findViewById(R.id.ver_id);
        TextView verseTextView = targetView.findViewById(R.id.ver_texto);
        TextView markTextView = targetView.findViewById(R.id.ver_mark);

        String verseHasMark = String.valueOf(markTextView.getText());
        String verseIdText = String.valueOf(idTextView.getText());
        // The number cell holds "0" while numbers are hidden, so the number comes from the row
        Cursor verseRow = (Cursor) verseList.getItemAtPosition(listPosition);
        String verseNumberText = verseRow.getString(verseRow.getColumnIndex("numero"));
        String verseText = String.valueOf(verseTextView.getText());
        String fbShareText = appHelper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), verseNumberText, verseText);
        String shareText = appHelper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumberText, verseText);
        String whatsShareText = appHelper.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), verseNumberText, verseText);

        switch (item.getItemId()) {
            case R.id.fav:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Menu", "Favorites");
                }
                if (database.toggleFavorite(verseIdText)) {
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Menu", "Mark");
                }
                // getView sets every row background with setBackgroundColor, which leaves a
                // ColorDrawable, so this cast gives the row's current color as the start of the
                // animation.
                int rowColor = ((ColorDrawable) targetView.getBackground()).getColor();
                // A mark of "0" means unmarked, which opens the color sheet. Any other value is
                // cleared to 0, and the row fades to white over 300 ms.
                boolean notMarked = verseHasMark.equals("0");
                if (notMarked) {
                    showVerseActions(verseIdText, listPosition, rowColor, verseNumberText, verseText);
                } else {
                    database.setMark(verseIdText, 0);
                    appHelper.animateBackground(context, targetView, rowColor, whiteColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }

                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.note:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Menu", "Notes");
                }
                // Verse ids come from the _id column and must be numeric; parseInt throws on any
                // other text.
                int verseIdNote = Integer.parseInt(verseIdText);
                notesDialog.showNoteDialog(verseIdNote);
                return true;
            case R.id.listen:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Menu", "Listen");
                }
                speakVerse(verseText, verseNumberText);
                return true;
            case R.id.copy:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Menu", "Copy");
                }
                // The clipboard service object also implements the older text-only
                // android.text.ClipboardManager interface used here.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(shareText);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.share:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Menu", "Share");
                }
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.share_as_img:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Menu", "Share with img");
                }
                Intent shareFbIntent = new Intent(context, PuedesCiudad.class);
                shareFbIntent.putExtra("ChapQuant", chapterCount);
                shareFbIntent.putExtra("v_text", verseText);
                shareFbIntent.putExtra("b_name", bookName);
                shareFbIntent.putExtra("v_number", verseNumberText);
                shareFbIntent.putExtra("c_number", chapterNumber);
                shareFbIntent.putExtra("b_id", bookId);
                shareFbIntent.putExtra("imgBg", imageBackground);
                shareFbIntent.putExtra("ref", "Verses");
                shareFbIntent.putExtra("from", "verse");
                // A time-based action string gives each launch intent its own action, unlike any
                // intent launched before.
                shareFbIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(shareFbIntent);
                return true;
            case R.id.face:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Menu", "Facebook");
                }
                ShareLinkContent content;
                ShareLinkContent.Builder shareFbBuilder = new ShareLinkContent.Builder();
                shareFbBuilder.setQuote(fbShareText);
                // The shared link is the app's store page with a referrer whose source is app,
                // medium fb and term the package name.
                shareFbBuilder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
                content = shareFbBuilder.build();

                ShareDialog shareFbDialog = new ShareDialog(this);
                shareFbDialog.show(content);
                return true;
            case R.id.whats:
                // Only tried when the helper reports the messenger installed; if no activity
                // accepts the text, the exception is caught and nothing is shown.
                if (appHelper.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null) {
                            analytics.sendEvent(context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent whatsapp = new Intent();
                        whatsapp.setAction(Intent.ACTION_SEND);
                        whatsapp.setPackage("com.whatsapp");
                        whatsapp.putExtra(Intent.EXTRA_TEXT, whatsShareText);
                        whatsapp.setType("text/plain");
                        startActivity(whatsapp);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds the screen in order: window and action bar, preferences, ads, colors and night mode,
     * then, when intent extras exist, the list, loader, database, header, row adapter and bottom
     * bar. The loader starts before the database opens because it reads through a content URI,
     * while the database object serves getView, the filter and the menus. The filter provider, the
     * title click and the swipe handling come after the extras block and use the list and adapter
     * built inside it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bautista_hilan);
        context = this;
        loaderOwner = this;
        ActionBar actionBar = getSupportActionBar();
        topMenu = findViewById(R.id.menuTop);
        adContainer = findViewById(R.id.adLayout);
        appHelper.setupWindow(context, getWindow());
        appHelper.prepareActivity(this);
        imageBackground = appHelper.getImageBackground(context);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // Using Custom Layout in ToolBar
            View mActionBarView = LayoutInflater.from(this).inflate(R.layout.pecados_profetas, null);
            // titleView only exists when an action bar was found, because it comes from this
            // custom toolbar layout.
            titleView = mActionBarView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(mActionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        prefs = appHelper.getPreferences(context);
        languageCode = appHelper.getLanguage(context);
        // A fontSize of 0 keeps the layout sizes; any positive value sets the header, verse,
        // number, comment and note sizes relative to it.
        fontSize = prefs.getInt("fontSize", 0);
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        int modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        // Holds the shortcut version already added; a shortcut is offered again when it differs
        // from the helper's current version.
        int shortcutInstalled = prefs.getInt("ShorcutInstalled", 0);

        // openCount is a static counter, so it counts openings of this screen within the process.
        // Shortcut setup is tried from the second opening on.
        int openCounter = PobrezaDiscipulos.openCount + 1;
        PobrezaDiscipulos.openCount = openCounter;
        // Shortcut Button
        if (openCounter >= 2) {
            if (shortcutInstalled != appHelper.getShortcutVersion(context) && appHelper.canAddShortcut(context)) {
                appHelper.addShortcut(context, analytics);
            }
        }

        if (analytics != null) {
            analytics.sendScreen(this, "Verses");
        }

        LinearLayout footer = findViewById(R.id.footer);
        LinearLayout adLayout = findViewById(R.id.contenido);
        // Ads load only when the helper enables them, the banner is not turned off and nothing was
        // purchased. Providers 0 and 1 start with Facebook, and 0 first clears the container,
        // hides the footer and removes the content padding. Provider 3 loads the web banner, 2
        // starts with the AdMob native ad, and any other value loads no ad.
        if (appHelper.areAdsEnabled(context) && !noBanner && !isPurchased) {
            switch (appHelper.getAdProvider(this)) {
                case 1: // FB
                    loadFacebookNativeBanner();
                    break;
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        footer.setVisibility(View.GONE);
                        adLayout.setPadding(0, 0, 0, 0);
                    }
                    loadFacebookNativeBanner();
                    break;
                case 3: // Web
                    loadWebBanner();
                    break;
                case 2: // Admob
                    loadAdmobNativeAd();
                    break;
            }
        }

        // Remove toolTop banner
        if (noBanner || isPurchased) {
            footer.setVisibility(View.GONE);
            adLayout.setPadding(0, 0, 0, 0);
        }

        whiteColor = getResources().getColor(R.color.colorWhite);
        blackColor = getResources().getColor(R.color.colorBlack);
        markColor = getResources().getColor(R.color.colorMark);
        primaryColor = getResources().getColor(R.color.colorPrimary);
        yellowColor = getResources().getColor(R.color.colorYellow);

        // Modes for Day or Night
        AppCompatDelegate.setDefaultNightMode(modType);

        // Missing extras read as 0 for the ints and null for BookName. A Ver of 0 means there is
        // no verse to scroll to, and a Daily of 0 means an ordinary opening.
        Bundle chapterParams = getIntent().getExtras();
        if (chapterParams != null) {
            bookId = chapterParams.getInt("Book");
            chapterNumber = chapterParams.getInt("Chap");
            verseNumber = chapterParams.getInt("Ver");
            chapterCount = chapterParams.getInt("ChapQuant");
            bookName = chapterParams.getString("BookName");
            isDaily = chapterParams.getInt("Daily");
            // Update last chapter with the verse from daily reminder
            if (isDaily == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookId);
                editor.apply();

                // Cancels the notification posted with id 3010 once the chapter has been saved as
                // the last one read.
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) notificationManager.cancel(3010);
            }

            verseList = findViewById(android.R.id.list);
            verseList.setTextFilterEnabled(true);

            //Loading screen before fully show the screen
            loadingContainer = new RelativeLayout(this);
            loadingContainer.setBackgroundColor(getResources().getColor(R.color.colorWhite));

            // The same progress bar serves as the list's empty view and as the overlay's child;
            // the overlay covers the content view until onLoadFinished hides it.
            ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            progressBar.setIndeterminate(true);
            verseList.setEmptyView(progressBar);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingContainer.addView(progressBar, params);
            ((ViewGroup) findViewById(android.R.id.content)).addView(loadingContainer);
            // Loader 112 delivers the chapter's verses to onLoadFinished; until then the adapter
            // holds a null cursor.
            LoaderManager.getInstance(this).initLoader(112, null, this);

            database = new BibleDatabase(this);
            database.open();

            titleView.setText(bookName + " " + chapterNumber);
            // Fetch Book index from DB
            bookIndex = database.getBookIndex(bookId);

            // Add a header at the top of the listView
            LinearLayout headerContainer = new LinearLayout(this);
            headerContainer.setOrientation(LinearLayout.VERTICAL);

            TextView headerText = new TextView(this);
            headerText.setText(bookName + " " + chapterNumber);
            // With a custom size the header is 13 units larger than the verse text, so 18 gives
            // 31; otherwise it is 34.
            headerText.setTextSize(fontSize > 0 ? fontSize + 13 : 34);
            headerText.setTextColor(getResources().getColor(R.color.colorPrimary));
            headerText.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
            headerText.setGravity(Gravity.START);

            // ListView Header container params
            AbsListView.LayoutParams absParams = (AbsListView.LayoutParams) headerContainer.getLayoutParams();
            // A new LinearLayout has no layout params yet, so the else branch supplies the
            // AbsListView kind that a ListView header needs.
            if (absParams != null) {
                absParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                absParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                absParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            headerContainer.setPadding(0, appHelper.dpToPx(context, 10), 0, 0);
            headerContainer.setLayoutParams(absParams);

            headerContainer.addView(headerText);
            // As a non-selectable header it takes position 0, so list position N shows cursor row
            // N - 1. Context menu positions, saved sheet positions and setSelection all use this
            // header-inclusive count.
            verseList.addHeaderView(headerContainer, null, false);
            headerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chapterPicker.showChapters(bookId, chapterCount, bookName);
                }
            });

            // Row binder: super.getView fills the five viewIds views from the cursor, and this
            // override adds styling, per-verse lookups and listeners. Each bind can run up to
            // three database queries (header, comment and note).
            verseAdapter = new VerseCursorAdapter(this, R.layout.levadura_planta, null, columnNames, viewIds, 0) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView idTextView = view.findViewById(R.id.ver_id);
                    TextView verseTextView = view.findViewById(R.id.ver_texto);
                    TextView numberTextView = view.findViewById(R.id.ver_numero);
                    TextView markTextView = view.findViewById(R.id.ver_mark);
                    TextView bisTextView = view.findViewById(R.id.ver_bis);
                    TextView commentsTexView = view.findViewById(R.id.ver_com);
                    TextView notesTexView = view.findViewById(R.id.ver_nota);
                    TextView headersTexView = view.findViewById(R.id.ver_head);
                    ImageView shareIconImg = view.findViewById(R.id.ver_menu);
                    ImageView shareFbImg = view.findViewById(R.id.share_fb);

                    String verseIdString = idTextView.getText().toString();
                    String verseHasMark = String.valueOf(markTextView.getText());
                    String verseHasBis = String.valueOf(bisTextView.getText());
                    String verseTxt = String.valueOf(verseTextView.getText());
                    // The stored verse text may hold HTML markup, which is rendered here; verseTxt
                    // keeps the raw string for the share text.
                    verseTextView.setText(Html.fromHtml(verseTxt));
                    shareIconImg.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    shareFbImg.setColorFilter(getResources().getColor(R.color.colorFB));

                    // Both parses read text bound from the cursor by super.getView, which runs
                    // before the hidden-number branch below replaces the number with "0".
                    int verIdNum = Integer.parseInt(verseIdString);
                    int verseNum = Integer.parseInt(numberTextView.getText().toString());
                    // Share social code
                    String verseFB = appHelper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNum), verseTxt);

                    // Show headers text
                    if (getResources().getString(R.string.headers).equals("1")) {
                        // The headers string resource set to "1" turns this lookup on; any other
                        // value hides the header line on every row. The commentaries and notary
                        // resources switch comments and notes the same way.
                        String header = database.getHeader(bookIndex, chapterNumber, verseNum);
                        if (header != null) {
                            headersTexView.setVisibility(View.VISIBLE);
                            headersTexView.setText(header);
                            if (fontSize > 0) {
                                headersTexView.setTextSize(fontSize + 3);
                            }
                        } else {
                            headersTexView.setVisibility(View.GONE);
                        }
                    } else {
                        headersTexView.setVisibility(View.GONE);
                    }

                    // Show Comments
                    if (getResources().getString(R.string.commentaries).equals("1")) {
                        // Comments and notes are 4 units smaller than the verse text and headers 3
                        // larger, so fontSize 18 gives 14 for comments and notes and 21 for
                        // headers.
                        commentsTexView.setMovementMethod(LinkMovementHelper.getInstance());
                        String comment = database.getComment(bookIndex, chapterNumber, verseNum);

                        if (comment != null && showComments) {
                            commentsTexView.setVisibility(View.VISIBLE);
                            commentsTexView.setText(Html.fromHtml(comment));

                            if (fontSize > 0) {
                                commentsTexView.setTextSize(fontSize - 4);
                            }
                        } else {
                            commentsTexView.setVisibility(View.GONE);
                        }
                    } else {
                        commentsTexView.setVisibility(View.GONE);
                    }

                    // Show Notes
                    if (getResources().getString(R.string.notary).equals("1")) {
                        String note = database.getNote(bookIndex, chapterNumber, verseNum);

                        if (note != null && showNotes) {
                            notesTexView.setVisibility(View.VISIBLE);
                            // Only the text before the last "|" in a note is shown (the date follows).
                            String[] parts = note.split("\\|(?=[^|]*$)");
                            // For "a|b|c" the split gives "a|b" and "c", so the text before the
                            // last bar is shown; a note without any "|" stays whole in parts[0].
                            notesTexView.setText(parts[0]);

                            if (fontSize > 0) {
                                notesTexView.setTextSize(fontSize - 4);
                            }
                        } else {
                            notesTexView.setVisibility(View.GONE);
                        }
                    } else {
                        notesTexView.setVisibility(View.GONE);
                    }

                    // The daily verse gets the primary background only while it is unmarked, so a
                    // mark on it wins; verseNum == verseNumber unboxes the Integer field.
                    if (isDaily == 1 && verseNum == verseNumber && verseHasMark.equals("0")) {
                        view.setBackgroundColor(primaryColor);
                        verseTextView.setTextColor(whiteColor);
                        numberTextView.setTextColor(yellowColor);
                        shareIconImg.setColorFilter(yellowColor);
                        shareFbImg.setColorFilter(getResources().getColor(R.color.colorSoft));
                    } else {
                        view.setBackgroundColor(whiteColor);
                        verseTextView.setTextColor(blackColor);
                        numberTextView.setTextColor(primaryColor);
                        shareIconImg.setColorFilter(primaryColor);
                        shareFbImg.setColorFilter(getResources().getColor(R.color.colorFB));

                        // A mark is "0" for none, "1" for the default mark color, or an ARGB color
                        // int stored by vdijeronServidumbre, which parseInt reads back with its
                        // sign.
                        int color = Integer.parseInt(verseHasMark);
                        if (color == 1) {
                            color = markColor;
                        }
                        int rowColor = verseHasMark.equals("0") ? whiteColor : color;
                        view.setBackgroundColor(rowColor);
                    }

                    // Show italics verses
                    if (verseHasBis.equals("1")) {
                        verseTextView.setTypeface(null, Typeface.ITALIC);
                    } else {
                        verseTextView.setTypeface(null, Typeface.NORMAL);
                    }

                    if (fontSize > 0) {
                        numberTextView.setTextSize(fontSize + 2);
                        verseTextView.setTextSize(fontSize);
                    }

                    // Hidden numbers are set to "0" as well as made invisible, so every verse text
                    // starts at the same place; the menus read the number from the cursor.
                    if (!showNumbers) {
                        numberTextView.setText("0");
                        numberTextView.setVisibility(View.INVISIBLE);
                    }

                    // Send view id to dialog id
                    notesTexView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notesDialog.showNoteDialog(verIdNum);
                        }
                    });
                    shareIconImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openContextMenu(v);
                        }
                    });
                    shareFbImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (analytics != null) {
                                analytics.sendEvent(context, "Verse", "Menu", "Facebook");
                            }

                            ShareLinkContent content;
                            ShareLinkContent.Builder shareFbBuilder = new ShareLinkContent.Builder();
                            shareFbBuilder.setQuote(verseFB);
                            shareFbBuilder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
                            content = shareFbBuilder.build();

                            ShareDialog shareFbDialog = new ShareDialog(ViejoServir.this);
                            shareFbDialog.show(content);
                        }
                    });

                    return view;
                }
            };
            verseList.setAdapter(verseAdapter);

            // Posted so the selection runs after the list has taken its adapter. Because the
            // header sits at position 0, position verseNumber is cursor row verseNumber - 1, which
            // is the verse's row when rows run in order from verse 1.
            if (verseNumber != 0) {
                verseList.post(new Runnable() {
                    @Override
                    public void run() {
                        verseList.setSelection(verseNumber);
                    }
                });
            }

            ImageView homeBtn = findViewById(R.id.home);
            homeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent home = new Intent(ViejoServir.this, ConcupiscencPrincipal.class);
                    startActivity(home);
                }
            });

            // Bottom Navigation Buttons
            ImageView prev = findViewById(R.id.prev);
            ImageView next = findViewById(R.id.next);

            // The arrows are grayed at the ends: prev on book 1 chapter 1, next on the last
            // chapter of book bookTotal. navigateChapter ignores presses there on its own.
            prev.setColorFilter(bookId == 1 && chapterNumber.equals(1) ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorPrimary));
            next.setColorFilter(bookId == bookTotal && chapterNumber.equals(chapterCount) ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorPrimary));

            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateChapter("prev");
                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateChapter("next");
                }
            });

            // Chapter Sound
            soundIcon = findViewById(R.id.sound);
            soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            soundIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads whatever cursor the adapter holds at the moment of the tap, which
                    // changes with each reload.
                    speakChapter(verseAdapter.getCursor());
                }
            });

            // Chapter comments
            commentsIcon = findViewById(R.id.comments);
            // With commentaries set to "0" the icon is hidden and gets no listener; the notes icon
            // below follows the notary resource the same way.
            if (getResources().getString(R.string.commentaries).equals("0")) {
                commentsIcon.setVisibility(View.GONE);
            } else {
                commentsIcon.setColorFilter(showComments ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
                commentsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleComments();
                    }
                });
            }

            // Chapter notes
            notesIcon = findViewById(R.id.notes);
            if (getResources().getString(R.string.notary).equals("0")) {
                notesIcon.setVisibility(View.GONE);
            } else {
                notesIcon.setColorFilter(showNotes ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
                notesIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleNotes();
                    }
                });
            }

            // Chapter numbers
            numbersIcon = findViewById(R.id.numbers);
            numbersIcon.setColorFilter(showNumbers ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
            numbersIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumbers();
                }
            });

            // Font size
            ImageView text = findViewById(R.id.text);
            text.setColorFilter(getResources().getColor(R.color.colorPrimary));
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (analytics != null) {
                        analytics.sendEvent(context, "Chapter", "Click", "Font");
                    }
                    fontSizeDialog.showFontDialog(verseNumber, bookId, chapterNumber, chapterCount, bookName, isDaily);
                }
            });

            // Long-pressing a row opens the menu built in onCreateContextMenu, with its choices
            // handled by onContextItemSelected.
            registerForContextMenu(verseList);
            // A tap on an unmarked verse opens the mark sheet, and a tap on a marked one clears
            // the mark and fades the row to white. Either way loader 112 restarts, so the row
            // rebinds from the database.
            verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, View view, int position, long id) {
                    RelativeLayout verseHolder = view.findViewById(R.id.ver_holder);
                    String verseId = String.valueOf(((TextView) verseHolder.findViewById(R.id.ver_id)).getText());
                    String verseHasMark = String.valueOf(((TextView) verseHolder.findViewById(R.id.ver_mark)).getText());
                    String verseContent = String.valueOf(((TextView) verseHolder.findViewById(R.id.ver_texto)).getText());
                    Cursor verseRow = (Cursor) l.getItemAtPosition(position);
                    // This local shadows the field and holds the number text from the cursor,
                    // which stays right while numbers are hidden.
                    String verseNumber = verseRow.getString(verseRow.getColumnIndex("numero"));
                    int originalColor = ((ColorDrawable) view.getBackground()).getColor();
                    boolean notMarked = verseHasMark.equals("0");
                    if (notMarked) {
                        // Global variables used as positions
                        showVerseActions(verseId, position, originalColor, verseNumber, verseContent);
                    } else {
                        database.setMark(verseId, 0);
                        appHelper.animateBackground(context, verseHolder, originalColor, whiteColor, 300, isDaily);
                        appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                    }
                    view.setSelected(true);

                    LoaderManager.getInstance(loaderOwner).restartLoader(112, null, ViejoServir.this);
                }
            });
        }

        // When not search text return the whole chapter
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // Runs for each submitted query. Queries shorter than two characters return the
                // whole chapter, so "a" lists every verse; longer ones search within this book and
                // chapter only.
                if (constraint == null || constraint.length() == 0) {
                    return database.getVerses(bookId, chapterNumber);
                } else if (constraint.length() > 1) {
                    return database.searchVerses(bookId, chapterNumber, constraint.toString());
                }
                return database.getVerses(bookId, chapterNumber);
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chapterPicker.showChapters(bookId, chapterCount, bookName);
            }
        });

        // Swipe activity
        verseList.setOnTouchListener(new SwipeGestureListener(this) {

            // Horizontal swipes change chapter like the arrows; vertical swipes show or hide the
            // top menu.
            @Override
            public void onSwipeDown() {
                topMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeUp() {
                topMenu.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the verse menu for the pressed row. The notes item is hidden when the notary resource
     * is "0", the WhatsApp item only shows when installed, and the favorite and mark titles switch
     * to their remove forms when the verse is already a favorite or its row is not white. Any
     * non-white background counts as marked here, the daily highlight included.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.oriente_evangelio, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout targetView = (RelativeLayout) info.targetView;
        TextView idTextView = targetView.findViewById(R.id.ver_id);
        String verseId = String.valueOf(idTextView.getText());

        // If notes disabled
        if (getResources().getString(R.string.notary).equals("0")) {
            note.setVisible(false);
        }

        // only show WhatsApp if installed
        if (appHelper.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        if (database.isFavorite(verseId)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        int rowColor = ((ColorDrawable) targetView.getBackground()).getColor();
        if (rowColor == whiteColor) {
            mark.setTitle(getResources().getText(R.string.mark));
        } else {
            mark.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    /**
     * Inflates two menu resources into one menu with group dividers and wires the search view to
     * this activity. The comment, note and number items get their hide titles while the matching
     * feature is on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.salieron_codicia, menu);
        inflater.inflate(R.menu.fiesta_dice, menu);

        // Search item
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_verse) + " " + bookName + " " + chapterNumber + "...");
        if (searchManager != null) {
            // Assumes current activity is the searchable activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        menu.findItem(R.id.notes);
        MenuItem comen = menu.findItem(R.id.comen);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem number = menu.findItem(R.id.numbers);

        // Hide comments
        if (showComments) {
            comen.setTitle(getResources().getString(R.string.menu_hide_com));
        }
        // Hide notes
        if (showNotes) {
            note.setTitle(getResources().getString(R.string.menu_hide_note));
        }
        // Hide numbers
        if (showNumbers) {
            number.setTitle(getResources().getString(R.string.hide_num));
        }

        // Expanding search sets searchActive, which blocks speech, and grays the sound icon.
        // Collapsing clears the flag and restarts loader 112, so the full chapter replaces any
        // filtered cursor.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                // Reset items
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, ViejoServir.this);
                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Click", "Search");
                }
                searchActive = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorGray));
                return true;  // Return true to expand action view
            }
        });
        return true;
    }

    /**
     * Releases speech, the database and every ad view. A non-null check is needed for each ad
     * because only the chosen provider chain creates them.
     */
    @Override
    public void onDestroy() {
        // TTS
        stopSpeech();
        // Ads
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (unifiedAdView != null) {
            unifiedAdView.destroy();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (bannerWebView != null) {
            bannerWebView.destroy();
        }

        // The database is closed only here, so it stays open through pauses and resumes for the
        // whole life of the screen.
        if (adContainer != null) adContainer.removeAllViews();
        // Views
        if (nativeMediaView != null) nativeMediaView.removeAllViews();
        if (database != null) database.close();
        super.onDestroy();
    }

    /**
     * Items that open another screen only set intent and break to the shared startActivity at the
     * end; the others act and return. The default case returns early, so intent is never null when
     * it reaches startActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent = null;

        switch (item.getItemId()) {
            case R.id.menu_ads:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Remove ads");
                }
                intent = new Intent(this, ConformeMiembros.class);
                break;

            case R.id.init:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Home");
                }
                intent = new Intent(this, ConcupiscencPrincipal.class);
                break;

            case R.id.numbers:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Show numbers");
                }
                toggleNumbers();
                return true;

            case R.id.listen:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Listen");
                }
                speakChapter(verseAdapter.getCursor());
                return true;

            case R.id.comen:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Show comments");
                }
                toggleComments();
                return true;

            case R.id.note:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Show notes");
                }
                toggleNotes();
                return true;

            case R.id.menu_settings:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Settings");
                }
                intent = new Intent(this, JovenJesucristo.class);
                break;

            case R.id.favorites:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Favorites");
                }
                intent = new Intent(this, MuchaResucitado.class);
                break;

            case R.id.notes:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Notes");
                }
                intent = new Intent(this, NotesActivity.class);
                break;

            case R.id.highlighted:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Highlighted");
                }
                intent = new Intent(this, HighlightedActivity.class);
                break;

            case R.id.chapters:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Chap modal");
                }
                chapterPicker.showChapters(bookId, chapterCount, bookName);
                return true;

            case R.id.text_size:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Text size");
                }
                fontSizeDialog.showFontDialog(verseNumber, bookId, chapterNumber, chapterCount, bookName, isDaily);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }

    /**
     * Speech ends on each pause because stopSpeech shuts the engine down, and onResume builds a
     * new one. The web banner is paused only when ads are enabled, while the AdMob banner is
     * paused whenever it exists.
     */
    @Override
    public void onPause() {
        // Stop speak if app is not showing
        stopSpeech();
        // Banners
        if (appHelper.areAdsEnabled(this)) {
            if (bannerWebView != null) {
                bannerWebView.onPause();
            }
        }
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    /**
     * Creates a new engine on each resume, asking for the com.google.android.tts engine package
     * and applying voice settings from the default preferences once it has initialised.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }

        if (appHelper.areAdsEnabled(this)) {
            if (bannerWebView != null) {
                bannerWebView.onResume();
            }
        }
        // TTS init
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ttsLanguage = defaultPrefs.getString("pref_audio_lang", getString(R.string.tts_lang));
        ttsVoices = defaultPrefs.getString("pref_audio_voices", null);
        // Rate and pitch are stored as integers in tenths. 0 means unset and maps to 1.1 for rate
        // and 0.8 for pitch, while a stored 15 becomes 1.5.
        speechRate = defaultPrefs.getInt("pref_audio_speed", 0);
        speechPitch = defaultPrefs.getInt("pref_audio_voice", 0);
        // Normal is 10, move x10 to decimal chars
        speechRate = (speechRate == 0) ? 1.1 : (float) speechRate / 10f;
        speechPitch = (speechPitch == 0) ? 0.8 : (float) speechPitch / 10f;

        // The init callback runs later, so the engine is configured only once it reports SUCCESS,
        // while the progress listener below is attached at once.
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // ttsReady turns true first; language, pitch, voice and rate are then applied
                // inside the try.
                if (status == TextToSpeech.SUCCESS) {
                    ttsReady = true;
                    try {
                        Locale locale = new Locale(ttsLanguage);
                        tts.setLanguage(locale);
                        tts.setPitch((float) speechPitch);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (ttsVoices != null) {
                                // name;locale;quality;latency;requiresNetwork;features
                                if (ttsVoices.contains(";")) {
                                    // Example in the documented format:
                                    // "v1;en_US;400;200;false;[a,b]" gives language en and country
                                    // US, quality 400, latency 200, no network and features a and
                                    // b. The substring strips the surrounding brackets before the
                                    // features are split on commas.
                                    String[] voiceTmp = ttsVoices.split(";");
                                    String[] locTmp = voiceTmp[1].split("_");
                                    String featuresTmp = voiceTmp[5].substring(1, voiceTmp[5].length() - 1);
                                    String[] features = featuresTmp.split(",");
                                    // The gender taken from the name is added to the feature set,
                                    // testing "female" before "male" because any name containing
                                    // female also contains male.
                                    Set<String> featSet = new HashSet<>(Arrays.asList(features));
                                    // Add the gender feature taken from the voice name
                                    if (voiceTmp[0].contains("female")) {
                                        featSet.add("female");
                                    } else if (voiceTmp[0].contains("male")) {
                                        featSet.add("male");
                                    }
                                    Voice voice = new Voice(voiceTmp[0], new Locale(locTmp[0], locTmp[1]), Integer.parseInt(voiceTmp[2]), Integer.parseInt(voiceTmp[3]), Boolean.parseBoolean(voiceTmp[4]), featSet);
                                    tts.setVoice(voice);
                                }
                            }
                        }
                        tts.setSpeechRate((float) speechRate);
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        }, "com.google.android.tts");
        // Attached right after construction so that utterances queued with an id report back to
        // this listener.
        progressListener = new TtsProgressListener();
        tts.setOnUtteranceProgressListener(progressListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops speech again; if onPause has already released the engine, this call does nothing.
     */
    @Override
    protected void onStop() {
        stopSpeech();
        super.onStop();
    }

    /**
     * Submitting filters the adapter through the FilterQueryProvider set in onCreate, and the
     * result replaces the adapter cursor until search collapses. searchActive stays true, so
     * speech stays blocked.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        searchActive = true;
        verseAdapter.getFilter().filter(s);
        return true;
    }

    /**
     * Returning false leaves the search view to its default handling, so nothing is filtered while
     * typing, only on submit.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    /**
     * The chapter number travels in the selection argument and the book id in the sort order, both
     * as strings, so the provider behind CONTENT_URI must read them from those slots. The id is
     * not checked because 112 is the only loader id used.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri verseUri = QuedabaSaludan.CONTENT_URI;
        return new CursorLoader(this, verseUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookId));
    }

    /**
     * swapCursor detaches the old cursor without closing it, leaving that to the loader that owns
     * it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loaderCompat) {
        verseAdapter.swapCursor(null);
    }

    /**
     * Handles every button of the mark bottom sheet, told apart by the pressed view's id. It reads
     * the verse saved by showVerseActions from preferences, falling back to id "1", number "1",
     * empty text, position 0 and white. The color buttons store that color as the verse's mark;
     * the others open the note, copy, toggle the favorite, share or open the image share screen.
     * Every press ends by restarting loader 112 and dismissing the sheet.
     */
    public void vdijeronServidumbre(View v) {
        String verseId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("ver_number", "1");
        String verseText = prefs.getString("ver_text", "");
        int verPosition = prefs.getInt("ver_position_color", 0);
        int verPriorColor = prefs.getInt("ver_prior_color", whiteColor);

        // The saved position counts the list header, as both the row click and the context menu
        // record it that way.
        View listButton = appHelper.getViewByPosition(verPosition, verseList);
        String shareText = appHelper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);

        int whichButton = v.getId();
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

        // When the mark is stored animate to the chosen color, otherwise back to the prior color
        switch (whichButton) {
            case R.id.gray:
                if (database.setMark(verseId, gray)) {
                    appHelper.animateBackground(context, listButton, verPriorColor, gray, 300, isDaily);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, listButton, gray, verPriorColor, 300, isDaily);
                }
                break;
            case R.id.blue:
                if (database.setMark(verseId, blue)) {
                    appHelper.animateBackground(context, listButton, verPriorColor, blue, 300, isDaily);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, listButton, blue, verPriorColor, 300, isDaily);
                }
                break;
            case R.id.green:
                if (database.setMark(verseId, green)) {
                    appHelper.animateBackground(context, listButton, verPriorColor, green, 300, isDaily);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, listButton, green, verPriorColor, 300, isDaily);
                }
                break;
            case R.id.skyblue:
                if (database.setMark(verseId, skyblue)) {
                    appHelper.animateBackground(context, listButton, verPriorColor, skyblue, 300, isDaily);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, listButton, skyblue, verPriorColor, 300, isDaily);
                }
                break;
            case R.id.marineblue:
                if (database.setMark(verseId, marineblue)) {
                    appHelper.animateBackground(context, listButton, verPriorColor, marineblue, 300, isDaily);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, listButton, marineblue, verPriorColor, 300, isDaily);
                }
                break;
            case R.id.pink:
                if (database.setMark(verseId, pink)) {
                    appHelper.animateBackground(context, listButton, verPriorColor, pink, 300, isDaily);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, listButton, pink, verPriorColor, 300, isDaily);
                }
                break;
            case R.id.yellow:
                if (database.setMark(verseId, yellow)) {
                    appHelper.animateBackground(context, listButton, verPriorColor, yellow, 300, isDaily);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, listButton, yellow, verPriorColor, 300, isDaily);
                }
                break;
            case R.id.orange:
                if (database.setMark(verseId, orange)) {
                    appHelper.animateBackground(context, listButton, verPriorColor, orange, 300, isDaily);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, listButton, orange, verPriorColor, 300, isDaily);
                }
                break;
            case R.id.violet:
                if (database.setMark(verseId, violet)) {
                    appHelper.animateBackground(context, listButton, verPriorColor, violet, 300, isDaily);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, listButton, violet, verPriorColor, 300, isDaily);
                }
                break;
            case R.id.brown:
                if (database.setMark(verseId, brown)) {
                    appHelper.animateBackground(context, listButton, verPriorColor, brown, 300, isDaily);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(context, listButton, brown, verPriorColor, 300, isDaily);
                }
                break;
            case R.id.btn_note:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Bottom menu", "Notes");
                }
                int verseIdNum = Integer.parseInt(verseId);
                notesDialog.showNoteDialog(verseIdNum);
                break;
            case R.id.btn_copy:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // Unlike the copy in the context menu, this puts the plain verse text on the
                    // clipboard rather than the built share text.
                    clipboard.setText(verseText);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                break;
            case R.id.btn_favorites:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Bottom menu", "Favorites");
                }
                // A true result shows fav_ok and a false one fav_ok_del, the same reading the
                // context menu gives toggleFavorite.
                if (database.toggleFavorite(verseId)) {
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                break;
            case R.id.btn_share:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Menu", "Share");
                }
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sharingIntent.setType("text/plain");
                Intent share = Intent.createChooser(sharingIntent, getResources().getString(R.string.share));
                startActivity(share);
                break;
            case R.id.btn_img:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Menu", "Share as img");
                }
                Intent imgIntent = new Intent(context, PuedesCiudad.class);
                imgIntent.putExtra("ChapQuant", chapterCount);
                imgIntent.putExtra("v_text", verseText);
                imgIntent.putExtra("b_name", bookName);
                imgIntent.putExtra("v_number", verseNumber);
                imgIntent.putExtra("c_number", chapterNumber);
                imgIntent.putExtra("b_id", bookId);
                imgIntent.putExtra("imgBg", imageBackground);
                imgIntent.putExtra("ref", "Verses");
                imgIntent.putExtra("from", "verse");
                imgIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(imgIntent);
                break;
        }

        // Highlight last click
        v.setSelected(true);
        // Refresh the list so the marks are updated
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, ViejoServir.this);
        // Dismiss slide up menu
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    /**
     * Engine callbacks arrive off the main thread, so onDone posts to the UI thread before
     * touching the sound icon. It restores the primary tint when an utterance queued with an id
     * finishes; errors and starts are ignored.
     */
    public class TtsProgressListener extends UtteranceProgressListener {

        @Override
        public void onDone(String utteranceId) {
            ViejoServir.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });

        }

        @Override
        public void onError(String utteranceId) {
        }

        @Override
        public void onStart(String utteranceId) {
        }
    }

}
