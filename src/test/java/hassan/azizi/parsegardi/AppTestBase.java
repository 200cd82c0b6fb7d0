package hassan.azizi.parsegardi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import hassan.azizi.parsegardi.getdata.getDashboardClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server replacement on a free localhost port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    private static HttpServer fixed;

    @Before
    public void startServer() {
        // Expected Persian dates and times in the tests are for UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server = StubServer.start(0, Paths.get("stubs/server/data.txt"));
        System.setProperty(getDashboardClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        if (fixed != null) {
            fixed.stop(0);
            fixed = null;
        }
    }

    /** Points the app at a localhost server that answers every request with this body. */
    protected static void serverAnswers(String body) throws IOException {
        if (fixed != null) {
            fixed.stop(0);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fixed.start();
        System.setProperty(getDashboardClient.BASE_URL_PROPERTY, "http://localhost:" + fixed.getAddress().getPort() + "/");
    }

    /** Points the app at a localhost port where nothing listens. */
    protected static void serverOutOfReach() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(getDashboardClient.BASE_URL_PROPERTY, "http://localhost:" + port + "/");
    }

    /** Runs the main looper until the condition holds, while the app's HTTP calls complete. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and starts the activity that the intent names, as Android would. */
    protected static <T extends Activity> T open(Intent intent, Class<T> expected) {
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Opens the dashboard, taps the tile and opens the screen it starts. */
    protected static <T extends Activity> T fromTile(int tile, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tile).performClick();
        return open(nextStarted(main), screen);
    }

    protected static SharedPreferences dashboardPrefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("dashboard", Context.MODE_PRIVATE);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** With no data-usage screen on the phone, the no-internet panel's data button opens the wireless settings. */
    protected static void assertEnableDataOpensWirelessSettings(Activity screen) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS), new ResolveInfo());
        screen.findViewById(R.id.enable_data).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    protected static void assertVisible(Activity activity, int id) {
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }
}
