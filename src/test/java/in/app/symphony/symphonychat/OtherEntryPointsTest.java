/*
 * Robolectric tests for three entry points outside the main screens: an admin screen that flags
 * the day's notifications for sending, the receiver for the install referrer broadcast, and the
 * users screen writing a last-seen value when paused. The referrer test starts a local HTTP
 * server, which records each request in a queue that the test thread waits on. The server field is
 * shared with tearDown, which stops it only when a test created it.
 */
package in.app.symphony.symphonychat;

import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import in.app.symphony.symphonychat.HomeScreen.UsersActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OtherEntryPointsTest {

    /**
     * Set only by the referrer test; it stays null in the other tests, which is why tearDown
     * checks it.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // A delay of 0 stops the server at once and frees port 8086 for the next run.
            server.stop(0);
        }
    }

    @Test
    public void sendNotifsMarksEveryNotificationOfTheDay() {
        // Two entries with titles only; after the click, each should get send = 1 with its title
        // unchanged.
        TestSupport.db().child("notifsDay").child("morning").child("title").setValue("Good morning!");
        TestSupport.db().child("notifsDay").child("evening").child("title").setValue("New quiz tonight");
        NotifAdminActivity admin = Robolectric.buildActivity(NotifAdminActivity.class).setup().get();
        admin.findViewById(R.id.sendNotifs).performClick();
        TestSupport.idle();
        assertEquals(1L, TestSupport.read("notifsDay/morning/send"));
        assertEquals(1L, TestSupport.read("notifsDay/evening/send"));
        assertEquals("Good morning!", TestSupport.read("notifsDay/morning/title"));
    }

    @Test
    public void installReferrerIsReportedByItsTerm() throws Exception {
        final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8086), 0);
        server.createContext("/install/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Records the method and URI on the server's thread; the blocking queue passes
                // them to the test, which waits up to 10 seconds for each.
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                // A length of -1 sends the 200 status with no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();

        String admedx = "utm_source=google&utm_medium=cpc&utm_term=admedx&utm_campaign=launch";
        referrer(admedx);
        // A term of admedx selects the /install/admedx path; the query is app_name=Symphony
        // followed by the whole referrer string.
        assertEquals("GET /install/admedx?app_name=Symphony&" + admedx, requests.poll(10, TimeUnit.SECONDS));

        String other = "utm_source=google&utm_medium=cpc&utm_term=search&utm_campaign=launch";
        referrer(other);
        // Any other term selects /install/electra.
        assertEquals("GET /install/electra?app_name=Symphony&" + other, requests.poll(10, TimeUnit.SECONDS));

        // An organic install has no campaign term.
        String organic = "utm_source=google-play&utm_medium=organic";
        referrer(organic);
        assertEquals("GET /install/electra?app_name=Symphony&" + organic, requests.poll(10, TimeUnit.SECONDS));

        String blank = "utm_source=google&utm_medium=cpc&utm_term=admedx&utm_content=";
        referrer(blank);
        // The empty utm_content value leaves the choice to the term alone, so admedx is still
        // picked.
        assertEquals("GET /install/admedx?app_name=Symphony&" + blank, requests.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void leavingTheUsersScreenRecordsLastSeen() {
        TestSupport.signIn("me", "Mia Lane");
        Robolectric.buildActivity(UsersActivity.class).setup().pause();
        TestSupport.idle();
        // Pausing should leave a number in Users/me/online.
        assertTrue(TestSupport.read("Users/me/online") instanceof Long);
    }

    /** The store's broadcast after an install, delivered to the manifest's receiver. */
    private static void referrer(String referrer) {
        // The action and package route the broadcast to this app's receiver declared in its
        // manifest.
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", referrer);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        TestSupport.idle();
    }
}
