/*
 * Runs a local HttpServer on port 8080 that answers the settings path with a fixed JSON body, then
 * checks what ConcupiscencPrincipal does with that answer. The handler counts requests in asked,
 * blocks until release opens, writes SETTINGS and then opens answered, so a test can hold a
 * request in flight while it closes the activity. idle moves the main looper's clock and then lets
 * real time pass for the request thread. One test checks the delay before the request and its
 * effect on the menu and the chapter banner. The other checks that destroying home stops the
 * request both before it is sent and while it waits.
 */
package biblia.nuevo.testamento.espanol;

import static biblia.nuevo.testamento.espanol.HomeTest.home;
import static biblia.nuevo.testamento.espanol.HomeTest.menu;
import static biblia.nuevo.testamento.espanol.HomeTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The settings server named by R.string.server_url (http://localhost:8080/), served here. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {

    /**
     * Ads off, store and video on, plus the address the store menu item must open.
     */
    private static final byte[] SETTINGS = ("{\"ads\":false,\"str\":true,\"vid\":true,"
            + "\"strUrl\":\"https://example.com/tienda\"}").getBytes();
    private final AtomicInteger asked = new AtomicInteger();
    /**
     * release lets the handler answer; answered opens once a response has been fully written.
     */
    private final CountDownLatch release = new CountDownLatch(1), answered = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Backlog 0 lets the system choose its default; the port has to match the server address
        // in resources.
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/settings/biblia.nuevo.testamento.espanol.json", exchange -> {
            asked.incrementAndGet();
            try {
                // Waits at most 10 seconds; if release never opens, the handler answers anyway
                // once the wait times out.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The length given is the body's byte count, so the response is sent with a fixed
            // length.
            exchange.sendResponseHeaders(200, SETTINGS.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(SETTINGS);
            }
            // Counted down only after the body stream is closed, so a waiter knows the whole
            // response went out.
            answered.countDown();
        });
        server.start();
    }

    @After
    public void stop() {
        // Delay 0 frees the port at once for the next test's server.
        server.stop(0);
    }

    private static void idle(int seconds) throws InterruptedException {
        // Robolectric's paused looper advances the app's clock by this many seconds and runs what
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(300); // what the request thread posts meanwhile runs too
        // A second idle runs what the request thread posted during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Book 1, chapter 1, opened from the home grid through the book's chapter grid. */
    private static ViejoServir chapter(ConcupiscencPrincipal main) throws Exception {
        GridView books = main.findViewById(R.id.librosList);
        // Waits for the grid to hold 27 books before clicking the first.
        Wait.until(() -> books.getCount() == 27);
        // performItemClick needs a row view, so one is made from the adapter for position 0.
        books.performItemClick(books.getAdapter().getView(0, null, books), 0, 0);
        EjercitosCristo book = Robolectric.buildActivity(EjercitosCristo.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView chapters = book.findViewById(R.id.chapterGrid);
        chapters.performItemClick(chapters.getAdapter().getView(0, null, chapters), 0, 0);
        return Robolectric.buildActivity(ViejoServir.class, shadowOf(book).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theAnswerSevenSecondsAfterHomeShowsStoreAndVideoAndStopsTheChapterBanner() throws Exception {
        // Opened first, so the handler answers at once.
        release.countDown();
        ConcupiscencPrincipal main = home("").get();
        // Before any settings arrive, the chapter shows its banner.
        assertEquals(View.VISIBLE, chapter(main).findViewById(R.id.iframe_banner).getVisibility());
        // Six seconds after home nothing has been asked, and one more second brings the request,
        // matching a seven-second delay.
        idle(6);
        assertEquals(0, asked.get());
        idle(1);
        // The test waits for the ads key to appear in prefs before reading the menu.
        Wait.until(() -> prefs().contains("ads"));

        assertTrue(menu(main).findItem(R.id.menu_store).isVisible());
        assertTrue(menu(main).findItem(R.id.menu_video).isVisible());
        ShadowActivity home = shadowOf(main);
        home.clickMenuItem(R.id.menu_store);
        assertEquals("https://example.com/tienda", home.getNextStartedActivity().getDataString());
        // With ads false in the answer, a newly opened chapter hides its banner.
        assertEquals(View.GONE, chapter(main).findViewById(R.id.iframe_banner).getVisibility());
    }

    @Test
    public void leavingHomeCancelsTheRequestBeforeAndWhileItRuns() throws Exception {
        // Destroyed inside the delay, so even after the full seven seconds no request reaches the
        // server.
        home("").pause().stop().destroy();
        idle(7);
        assertEquals(0, asked.get());

        ActivityController<ConcupiscencPrincipal> controller = home("");
        idle(7);
        // The handler now holds this request, because release is still closed.
        Wait.until(() -> asked.get() == 1);
        controller.pause().stop().destroy();
        // Opening release only after destroy makes the answer arrive after home has gone.
        release.countDown();
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        idle(0);
        // Nothing from that late response is stored.
        assertFalse(prefs().contains("ads"));
    }
}
