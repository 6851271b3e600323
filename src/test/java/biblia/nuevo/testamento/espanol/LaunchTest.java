/*
 * Drives the launch screens under Robolectric: IntroActivity's pager of permission pages, Splash
 * started from the first launcher shortcut, and ConcupiscencPrincipal started from Splash. Each
 * test builds an activity through its full lifecycle and reads the intent it started from its
 * shadow, because the system doesn't start it. That intent is then handed to the next builder, so
 * one test walks the same path a user would. allowButton moves the pager to a page and returns
 * that page's button. The tests then check the permissions requested, the intents started, toasts
 * and stored preferences.
 */
package biblia.nuevo.testamento.espanol;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Xml;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Robolectric's application for the current test; system services, resources and preferences
     * come from it, so the shadows set up here reach the activities the test builds.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void laterRunOpensHomeThenTheShortcutsScreen() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Pressing back leaves the intro the same way skipping does, and the next started intent
        // carries Ref "IntroActivity".
        intro.onBackPressed();
        assertEquals("IntroActivity", shadowOf(intro).getNextStartedActivity().getStringExtra("Ref"));

        // The launcher's first shortcut (Favorites), read as the launcher reads it
        XmlResourceParser xml = app.getResources().getXml(R.xml.shortcuts);
        while (!"intent".equals(xml.getName())) xml.next();
        // Intent.parseIntent reads the intent element's attributes and children, so Splash gets
        // the same action, component and extras a launcher would hand it.
        Intent shortcut = Intent.parseIntent(app.getResources(), xml, Xml.asAttributeSet(xml));
        Splash splash = Robolectric.buildActivity(Splash.class, shortcut).setup().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        // Splash doesn't open the shortcut's screen itself: it forwards to ConcupiscencPrincipal
        // with Ref "Splash".
        assertEquals(ConcupiscencPrincipal.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("Ref"));

        // Built from Splash's intent, home acts on the shortcut by starting MuchaResucitado, and
        // the test expects the stored ExtraData to read as an empty string afterwards.
        ConcupiscencPrincipal main = Robolectric.buildActivity(ConcupiscencPrincipal.class, home).setup().get();
        assertEquals(MuchaResucitado.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppHelper.INSTANCE.getPreferences(app).getString("ExtraData", null));
    }

    @Test
    public void locationPageAsksThenKeepsTheLocationAndLastPageOffersNever() throws Exception {
        // The network provider is enabled and given a last known fix at latitude 40.4, so the
        // latitude asserted later can only come from this fix.
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.4);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.introPager);
        // Six pages, indexed from 0 by allowButton; this test uses page 1 for location and page 5,
        // the last, for the never-ask choice.
        assertEquals(6, pager.getAdapter().getCount());
        allowButton(pager, 1).performClick();
        assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION}, shadowOf(intro).getLastRequestedPermission().requestedPermissions);

        // The system grants it
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // Robolectric only records a permission request, so the result is delivered by hand with
        // the request code the activity used, after which the fix is expected in the static
        // PobrezaDiscipulos.location.
        intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode,
                new String[]{ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(40.4, PobrezaDiscipulos.location.getLatitude(), 0);

        TextView never = allowButton(pager, 5);
        assertEquals(intro.getString(R.string.never_permission), never.getText().toString());
        never.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button posted before neverPermissions
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHelper.INSTANCE.getPreferences(app).getBoolean("neverPermissions", false));

        // Skip also leaves with Ref "IntroActivity", the same tag a back press gives.
        intro.findViewById(R.id.introSkip).performClick();
        assertEquals("IntroActivity", shadowOf(intro).getNextStartedActivity().getStringExtra("Ref"));
    }

    @Test
    public void phoneOverlayAndAutostartPagesOpenTheirRequests() throws Exception {
        // The first of AppHelper's autostart intents is registered as an installed activity, so
        // the autostart page has a target it can start.
        ComponentName vendor = AppHelper.INSTANCE.autostartIntents[0].getComponent();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(vendor);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.introPager);

        allowButton(pager, 2).performClick();
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        // A denial is fed back, and the intro answers it with the no_permission_alert toast.
        intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode,
                new String[]{READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(intro.getString(R.string.no_permission_alert), ShadowToast.getTextOfLatestToast());

        allowButton(pager, 3).performClick();
        // The overlay page starts the system overlay settings for a result, so its intent is read
        // from the for-result queue.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(intro).getNextStartedActivityForResult().intent.getAction());

        // The autostart page starts the registered component and records pref_perm_autostart in
        // the default shared preferences.
        allowButton(pager, 4).performClick();
        assertEquals(vendor, shadowOf(intro).getNextStartedActivity().getComponent());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_perm_autostart", false));
    }

    // Shows the page as a swipe would and returns its button
    private static TextView allowButton(ViewPager pager, int page) {
        // Without smooth scrolling the switch is immediate, and idling lets the adapter create the
        // page's fragment.
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter hands back that page's fragment, whose view must already exist, which the
        // idle above ensures for the current page.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewById(R.id.allowButton);
    }
}
